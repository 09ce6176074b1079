/*
 * Plain holder for one segment's limits, display title, expiry and remaining-order values, filled
 * in RetentionBean.parseSegmentConfig.
 */
package com.veldania.bean;

public class SegmentConfig {
    public int percent, maxCap;

    public int issuancePercent;
    public String title;
    public String expireOn;
    public int expireInDays;

    public int orderRemainingForLc;
}
