/*
 * Holds one trending search entry; object type and id exist in both snake_case and camelCase
 * fields.
 */
package com.veldania.bean;

   public class TrendingSearch {
    public String name;
    public String url;
    public String object_type;
    public String object_id;
    public String imageUrl;
    public String seoName;
    public String objectId;
    public String objectType;
}
