/*
 * Holder of three channel flags kept as strings, each with a getter and a setter and no checks.
 */
package com.veldania.bean;

/**
 * Which order-update channels (WhatsApp, SMS, Facebook) the user can be offered; "1" means shown.
 */
public class NotificationSettings {
    /**
     * Each flag stays null until set, and nothing here turns it into a boolean.
     */
    private String whatsapp;
    private String sms;
    private String facebook;

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }
}
