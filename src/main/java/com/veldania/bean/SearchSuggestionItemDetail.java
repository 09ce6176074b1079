/*
 * Holds one search suggestion as Gson maps it, with the JSON label key filling name.
 */
package com.veldania.bean;

import com.google.gson.annotations.SerializedName;

public class SearchSuggestionItemDetail {


    public String id, filter;
    @SerializedName("label")
    public String name;
    public String suggestion_type, value, referral;

    public SearchSuggestionItemDetail() {
    }

    /**
     * Text rendering shows the label.
     */
    @Override
    public String toString() {
        return name;
    }
}
