/*
 * Plain holder for a banner image URL and its target URL.
 */
package com.veldania.bean;

public class PaymentSuccessData {
    public String bannerUrl;
    public String targetUrl;
}
