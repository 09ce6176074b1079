/*
 * Holds the base URIs that GoogleAppIndexing appends page paths to, building matching web and
 * android-app links, plus two page paths.
 */
package com.veldania.analytics;

public class GoogleAppIndexingConstants {
	
	public static final String WEB_BASE_URI = "http://www.market-site.example/";
	public static final String APP_BASE_URI = "android-app://com.veldania/http/www.market-site.example/";
	
	public static final String URL_FACTORY_OUTLET = "factoryoutlet";
	public static final String URL_OFFERS = "offers.html";
	
	

}
