/*
 * Holds one tier's percent and cap plus optional display values; unset ints stay 0 and strings
 * null.
 */
package com.veldania.bean;

public class TierConfig {
    public int percent;
    public int maxCap;
    public int issuancePercent;
    public String headText;
    public String expireOn;
    public int expireInDays;
    public int orderRemainingForLc;
}
