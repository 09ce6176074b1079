/*
 * Builds a reward-balance snapshot for the signed-in user from one API JSON object; fromJson is
 * the only way to create an instance. It reads the balance from "cluesbuck_details", copies
 * status, email and segment, and saves the segment text to preferences. It then parses the banner
 * offers from the string field "offer_meta_data", turns the "offer" codes into display arrays, and
 * reads three tier configs. Any exception inside fromJson makes it return null. populateOffers
 * catches its own exceptions, so its arrays can stay null while the rest of the object is filled.
 */
package com.veldania.bean;

import android.content.Context;

import com.veldania.R;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ui.CartHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds parsed values only; every field is set inside fromJson and its helpers.
 */
public class CluesBucksInfo {
    public CluesBucksBalanceDetails balanceDetails;
    public List<Offer> offers;
    /**
     * Counts only the recognised offer codes; populateOffers uses it as the length of the three
     * display arrays.
     */
    public int offerCount = 0;
    /**
     * The three display arrays are parallel: index j in each describes the same offer. They stay
     * null if populateOffers throws before allocating them.
     */
    public String[] offerTitles;
    public String[] offerDescriptions;
    public int[] offerIcons;


    /**
     * Top-level object fields default to "" when the key is missing.
     */
    public String objectId;
    public String objectType;
    public String objectValue;
    public TierConfig lcgTier;
    public TierConfig lcTier;
    public TierConfig defaultTier;

    private String status;
    private String email;
    /**
     * Holds the JSON text of the "segment" array, or "" when that array is absent.
     */
    private String segment;

    /**
     * Private, so instances come only from fromJson.
     */
    private CluesBucksInfo() { }

    /**
     * Helper to parse offer_meta_data JSON string into Offer objects.
     */
    private static List<Offer> parseOffers(String json) {
        // Walks CB_OFFER, then hero_home_banner, then each entry, and stops quietly at any missing
        // level. The result is never null: empty input gives an empty list.
        List<Offer> offers = new ArrayList<>();
        if (AppUtils2.isNotEmpty(json)) {
            try {
                JSONObject offersJson = new JSONObject(json);
                if (AppUtils2.isNotEmpty(offersJson)) {
                    JSONObject cbOffer = JsonUtils.getJsonObject("CB_OFFER", offersJson);
                    if (AppUtils2.isNotEmpty(cbOffer)) {
                        JSONArray offerMetaData = JsonUtils.getJsonArray("hero_home_banner", cbOffer);
                        if (AppUtils2.isNotEmpty(offerMetaData)) {
                            // Entries are kept in array order; "pos" is stored but nothing sorts
                            // by it here.
                            if (offerMetaData.length() > 0) {
                                for (int i = 0; i < offerMetaData.length(); i++) {
                                    JSONObject offerObj = JsonUtils.optJsonObjectAt(offerMetaData, i);
                                    if (AppUtils2.isNotEmpty(offerObj)) {
                                        Offer o = new Offer();
                                        // Each key is copied only if present, so a missing key
                                        // leaves the Offer default (null string, position 0).
                                        if (offerObj.has("object_type"))
                                            o.objectType = (JsonUtils.optString("object_type", offerObj));
                                        if (offerObj.has("object_value"))
                                            o.objectValue = (JsonUtils.optString("object_value", offerObj));
                                        if (offerObj.has("pos"))
                                            o.position = (JsonUtils.optInt("pos", offerObj));
                                        if (offerObj.has("object_id"))
                                            o.objectId = (JsonUtils.optString("object_id", offerObj));
                                        if (offerObj.has("img_url"))
                                            o.imageUrl = (JsonUtils.optString("img_url", offerObj));
                                        offers.add(o);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A parse error keeps whatever entries were added before it, so the list can be
                // partial.
                LogUtils.logException(ex);
            }
        }
        return offers;
    }

    /**
     * Factory method to construct CluesBucksInfo from API JSON and context.
     */
    public static CluesBucksInfo fromJson(Context context, JSONObject json) {
        // One try block covers every step, so a failure in any step discards the whole object and
        // returns null.
        try {
            CluesBucksInfo info = new CluesBucksInfo();

            // 1. Details for balance and limits
            JSONObject cbDetails = JsonUtils.getJsonObject("cluesbuck_details", json);
            info.balanceDetails = parseBalance(cbDetails);

            // 2. Metadata
            info.status = JsonUtils.optString("status", json, "");
            info.email = JsonUtils.optString("email", json, "");
            // The array's own JSON text is stored, so an array ["A","B"] becomes the string
            // ["A","B"].
            info.segment = JsonUtils.getJsonArray("segment", json) != null ?
                    JsonUtils.getJsonArray("segment", json).toString() : "";
            // The user's segments, as CartHelper.isLcUser and isLcgUser read them (and the offers below).
            com.veldania.utils.PrefsHelper.putString(context, "user_segment", info.segment);

            // 3. Object info
            info.objectId = JsonUtils.optString("object_id", json, "");
            info.objectType = JsonUtils.optString("object_type", json, "");
            info.objectValue = JsonUtils.optString("object_value", json, "");

            // 4. Offers list
            String offerJson = JsonUtils.optString("offer_meta_data", json, "");
            // "offer_meta_data" is a string that holds JSON, not a nested object, so it is parsed
            // separately. If the key is missing, the "" default gives an empty list.
            info.offers = parseOffers(offerJson);

            // 5. Offer titles, descriptions and icons
            populateOffers(context, JsonUtils.getJsonArray("offer", json), info);

            // 6. Tier configurations
            JSONObject details = JsonUtils.getJsonObject("user_segment_details", json);
            // The tier configs sit two levels inside cluesbuck_details, at
            // user_applicable_configurations.possible_user_applicable_configurations. The per-user
            // values come from the top-level user_segment_details.
            JSONObject configs = JsonUtils.getJsonObject("possible_user_applicable_configurations",
                    JsonUtils.getJsonObject("user_applicable_configurations", cbDetails));

            // Each tier is parsed on its own; parseTier tries the key as given and then in lower
            // case.
            info.lcTier = parseTier(details, configs, "LC");
            info.lcgTier = parseTier(details, configs, "LCG");
            info.defaultTier = parseTier(details, configs, "DEFAULT");
            return info;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return null;
    }

    /**
     * Always returns a TierConfig. percent and maxCap come from configs; the remaining fields are
     * filled only when details has the key.
     */
    private static TierConfig parseTier(JSONObject details, JSONObject configs, String key) {
        JSONObject baseCfg = JsonUtils.getJsonObject(key, configs);
        if (baseCfg == null) {
            // Falls back to the lower-case key, so "LCG" is tried first and then "lcg".
            baseCfg = JsonUtils.getJsonObject(key.toLowerCase(), configs);
        }
        TierConfig cfg = new TierConfig();
        cfg.percent = JsonUtils.optInt("percent", baseCfg);
        cfg.maxCap = JsonUtils.optInt("max_cap", baseCfg);
        JSONObject dyn = JsonUtils.getJsonObject(key, details);
        if (dyn == null) {
            dyn = JsonUtils.getJsonObject(key.toLowerCase(), details);
        }
        // With no matching details entry, issuancePercent, expireInDays and orderRemainingForLc
        // stay 0, and headText and expireOn stay null.
        if (dyn != null) {
            cfg.issuancePercent = JsonUtils.optInt("issuance_percent", dyn);
            cfg.headText = JsonUtils.optString("myaccount_head_text", dyn);
            String rawOn = JsonUtils.optString("expire_on", dyn);
            // Reformats "yyyy-MM-dd HH:mm:ss" into the full month name, a two-digit day and a
            // four-digit year.
            cfg.expireOn = AppUtils2.formatDate(rawOn, "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy");
            cfg.expireInDays = JsonUtils.optInt("expire_in_days", dyn);
            cfg.orderRemainingForLc = JsonUtils.optInt("order_remaining_for_LC", dyn);
        }
        return cfg;
    }

    /**
     * Reads the two totals directly from cluesbuck_details. redemptionLimit and expiredBalance
     * come from its user_applicable_configurations object, the same object fromJson reaches into
     * for the tier configs.
     */
    private static CluesBucksBalanceDetails parseBalance(JSONObject cbJson) {
        CluesBucksBalanceDetails balance = new CluesBucksBalanceDetails();
        balance.balance = JsonUtils.optInt("non_cb_plus_total", cbJson);
        balance.pendingBalance = JsonUtils.optInt("cb_plus_total", cbJson);
        JSONObject appliedRedemption = JsonUtils.getJsonObject("user_applicable_configurations", cbJson);
        balance.redemptionLimit = JsonUtils.optInt("percent", appliedRedemption);
        // expiredBalance receives that object's "max_cap" value.
        balance.expiredBalance = JsonUtils.optInt("max_cap", appliedRedemption);
        return balance;
    }

    /**
     * Populate offer arrays (titles, icons, descriptions) from offer list.
     */
    private static void populateOffers(Context context, JSONArray list, CluesBucksInfo info) {
        // Works in two passes. The first fills temporary arrays sized to the whole list and marks
        // unknown codes with the title "na". The second copies the known entries into arrays of
        // exactly offerCount. For example, ["FREE_COD","XYZ","DM_OFFER"] counts 2, and the final
        // titles are the COD title and then the discount title.
        try {
            String[] tempTitles;
            int[] tempIcons;
            String[] tempDescriptions;
            tempTitles = new String[list.length()];
            tempIcons = new int[list.length()];
            tempDescriptions = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {
                String offer = list.getString(i);
                // Codes are matched ignoring case.
                if ("FREE_SHIPPING_PREPAID".equalsIgnoreCase(offer)) {
                    tempTitles[i] = "Free Shipping on Prepaid Order";
                    tempIcons[i] = R.drawable.myaccount_freeshipping;
                    tempDescriptions[i] = "You are now eligible for Free Shipping, applicable on selective products";
                    info.offerCount+=1;
                } else if ("DM_OFFER".equalsIgnoreCase(offer)) {
                    tempTitles[i] = "Personalized Discount";
                    tempIcons[i] = R.drawable.ic_personalized_discount;
                    tempDescriptions[i] = "You are now eligible for special offer, applicable on selective products";
                    info.offerCount+=1;
                } else if ("FREE_COD".equalsIgnoreCase(offer)) {
                    tempIcons[i] = R.drawable.myaccount_freecod;
                    tempTitles[i] = "Zero COD Shipping Fee";
                    tempDescriptions[i] = "You are now eligible for Free COD Shipping Fee, applicable on selective products";
                    info.offerCount+=1;
                } else if ("FREE_SHIPPING".equalsIgnoreCase(offer)) {
                    tempTitles[i] = "Free Shipping ";
                    tempIcons[i] = R.drawable.myaccount_freeshipping;
                    tempDescriptions[i] = "You are now eligible for Free Shipping, applicable on selective products";
                    info.offerCount+=1;
                }
                else if ("CB_OFFER".equalsIgnoreCase(offer)) {
                    // The CB_OFFER title, icon and description depend on
                    // CartHelper.isLcgUser(context) at parse time.
                    if (CartHelper.isLcgUser(context)) {
                        tempIcons[i] = R.drawable.vip_gold;
                        tempTitles[i] = "VIP Gold Member";
                        tempDescriptions[i] = "Exclusive Offer!!! Get instant discount on every purchase";
                    }else {
                        tempIcons[i] = R.drawable.vip_club;
                        tempTitles[i] = "VIP Club Member";
                        tempDescriptions[i] = "Congratulation!!! Get extra cashback on every purchase";
                    }
                    info.offerCount+=1;
                }
                else {
                    // An unknown code is not counted, and its description is left null. The title
                    // "na" is what the compaction pass skips.
                    tempTitles[i] = "na";
                    tempIcons[i] = 0;
                }
            }
            int j = 0;
            // These arrays can be sized from offerCount because every counted code gets a title
            // other than "na", so j ends exactly at offerCount.
            info.offerTitles = new String[info.offerCount];
            info.offerIcons = new int[info.offerCount];
            info.offerDescriptions = new String[info.offerCount];
            for (int i = 0; i < tempTitles.length; i++){
                if (!"na".equalsIgnoreCase(tempTitles[i])){
                    info.offerTitles[j] = tempTitles[i];
                    info.offerDescriptions[j] = tempDescriptions[i];
                    info.offerIcons[j] = tempIcons[i];
                    j++;
                }
            }
        }catch (Exception ex){
            // Errors here are printed rather than passed to LogUtils, and fromJson carries on with
            // the tier parsing.
            ex.printStackTrace();
        }
    }

    /**
     * One banner entry from hero_home_banner.
     */
    public static class Offer {
        public String objectType;
        public String objectValue;
        public String imageUrl;
        public String objectId;
        public int position;
    }

}
