/*
 * Process-wide values shared by the older screens: fixed preference keys and one service address,
 * plus mutable static fields that screens write and read. Nothing here is persisted, so everything
 * except the final constants starts over with a new process.
 */
package com.veldania.utils;

import com.veldania.properties.ServiceUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Process-wide values of the older screens that have no twin in AppConfig or ServiceUrls:
 * preference keys, location and tracking state, and the two addresses ServiceUrls lacks.
 * All fields are static, so they reset when the process restarts.
 */
public class Constants {

    /** Preference keys of the delivery zone, as HomeParser.saveZoneFromResponse stores them. */
    public static final String currentZoneCode = "currentZone";
    public static final String currentCityId = "current_city_id";
    public static final String pincodeForZone = "pinCodeForZone";
    public static final String zoneCityName = "zoneCityName";

    /** Trending products; the caller appends &type_key=&date=&hour=. */
    public static final String TRENDING_PRODUCTS_URL = ServiceUrls.baseUrl + "trending_products?key=YOUR_API_KEY";

    /** Last fix of the location service as "lat,lng", and the addresses resolved from it. */
    public static String USER_LOCATION_CORDINATES = "";
    public static String currentAddress = "";
    public static String currentLocationAddress = "";

    /**
     * Device identifiers have no initializer, so they are null until some code assigns them,
     * unlike the location strings above, which start empty.
     */
    public static String androidId;
    public static String deviceId;
    public static String deviceToken;
    public static String networkOperator;

    public static String DEAL_TYPE = "";
    /**
     * These flags start false and stay false until a screen sets them.
     */
    public static boolean isAMPLink;
    public static boolean isFromCatOmniture;
    public static boolean omnitureTrackingActive;
    public static boolean textValue;

    /**
     * These are single mutable instances shared by every screen, so clearing or changing one is
     * seen everywhere in the process.
     */
    public static HashMap<String, Boolean> hashmap_neighbourhoodCartData = new HashMap<>();
    public static HashSet<Object> outOfStockProductSet = new HashSet<>();
    public static ArrayList<String> mfcProducts = new ArrayList<>();
}
