/*
 * Public-field record with no logic or checks. The strings start null and abFlag starts at 0 until
 * the screen or the adapter fills them.
 */
package com.veldania.bean;

/**
 * What a recommendation block reports when one of its products is tapped: the page, the block
 * type (ALSO_BOUGHT, BEST_SELLER, ...), the product the block was built for, the tapped product
 * and its A/B flag. The screen fills the first three, the adapter the last two on each tap.
 */
public class PersonalizeTrackerBean {
    public String pageName;
    public String blockName;
    public String blockProductId;
    public String clickedProductId;
    public int abFlag;
}
