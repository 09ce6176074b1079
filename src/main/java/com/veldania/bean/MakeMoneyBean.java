/*
 * Public-field holder with no logic; the strings start null and isRefer starts false until set.
 */
package com.veldania.bean;

/**
 * One "make money" card of the refer-and-earn screen, as parsed by ReferAndEarnFragment.
 */
public class MakeMoneyBean {
    public String heading;
    public String subHeading;
    public String msg;
    public String imageUrl;
    public boolean isRefer;
}
