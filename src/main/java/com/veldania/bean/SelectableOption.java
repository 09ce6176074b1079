/*
 * Plain holder for one selectable option, filled by Gson from JSON.
 */
package com.veldania.bean;

import com.google.gson.annotations.SerializedName;

public  class SelectableOption {
    public String type;
    public String url;
    /**
     * Gson maps the JSON key "label" to this field.
     */
    @SerializedName("label")
    public String label; //Name of the option
    public String code;
    public String iconUrl;
    public String description;
    public String id;
    public String value;
    public String filter;
    public String referral;
    public String suggestionType;

    @Override
    public String toString() {
        // Returns label as the display text, which is null if label was never set.
        return label;
    }
}
