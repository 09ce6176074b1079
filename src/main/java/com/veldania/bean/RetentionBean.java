/*
 * Builds a retention profile from one server JSON object. parse is the only public entry point. It
 * reads the cluesbuck_details block into a balance summary and copies the flat status, email and
 * object fields. It then turns the embedded offer_meta_data text into hero banner rows, converts
 * the offer code array into three parallel display arrays, and builds one SegmentConfig for each
 * of the LC, LCG and DEFAULT keys. parseOffers writes straight into the bean it is given and
 * counts through offerDisplaySize, so it relies on that counter starting at zero, which a freshly
 * created bean guarantees.
 */
package com.veldania.bean;

import android.content.Context;

import com.veldania.R;
import com.veldania.utils.ui.CartHelper;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetentionBean {

    /**
     * Hero banner rows from getHeroBannerData; after a successful parse this is a list, possibly
     * empty, never null.
     */
    public List<HeroBannerData> listData;
    /**
     * Number of recognised offer codes; parseOffers increments it and then sizes offerString,
     * offerDetails and icon from it, so after a completed parse it equals their length.
     */
    public int offerDisplaySize=0;
    public String status;
    public String email;
    /**
     * The segment array serialized as JSON text, or an empty string when the key is absent.
     */
    public String segment;
    public String objectId;
    public String objectType;
    public String objectValue;
    /**
     * offerString, offerDetails and icon are parallel arrays: index k in each describes the same
     * offer, in arrival order, with unrecognised codes dropped.
     */
    public String[] offerString;
    public String[] offerDetails;
    public String[] offer;
    public int[] icon;

    public CluesBucksBalanceDetails balanceDetails;
    /**
     * parse sets all three configs even when the server sent nothing for a key; the segment detail
     * fields then stay 0 or null.
     */
    public SegmentConfig configLc;
    public SegmentConfig configLcg;
    public SegmentConfig configDefault;

    /**
     * Maps each offer code, matched case-insensitively, to a label, a drawable and a description
     * in scratch arrays as long as the input, and counts the recognised codes. It then copies only
     * those into bean arrays of exactly that count. Example: [FREE_COD, X, CB_OFFER] fills slots 0
     * and 2, marks slot 1 na and counts 2, giving bean arrays of length 2 with the COD entry first
     * and the VIP entry second. Any exception, including one from a null array, is printed and
     * leaves the bean arrays as they were at that moment.
     */
    private static void parseOffers(Context context, JSONArray array, RetentionBean retentionBean) {
        try {

            String[] offerStr = new String[array.length()];
            String[] offerDesc = new String[array.length()];
            int[] offerImg = new int[array.length()];

            for (int i = 0; i < array.length(); i++) {
                String type =  array.getString(i);

                if("FREE_SHIPPING_PREPAID".equalsIgnoreCase(type))
                {
                    offerStr[i]= "Free Shipping on Prepaid Order";
                    offerImg[i] = R.drawable.myaccount_freeshipping;
                    offerDesc[i] = "You are now eligible for Free Shipping, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                } else if("DM_OFFER".equalsIgnoreCase(type)) {
                    offerStr[i]= "Personalized Discount";
                    offerImg[i] = R.drawable.ic_personalized_discount;
                    offerDesc[i] = "You are now eligible for special offer, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                }else if("FREE_COD".equalsIgnoreCase(type)) {
                    offerImg[i] = R.drawable.myaccount_freecod;
                    offerStr[i] = "Zero COD Shipping Fee";
                    offerDesc[i] = "You are now eligible for Free COD Shipping Fee, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                }else if("FREE_SHIPPING".equalsIgnoreCase(type)) {
                    offerStr[i]= "Free Shipping ";
                    offerImg[i] = R.drawable.myaccount_freeshipping;
                    offerDesc[i] = "You are now eligible for Free Shipping, applicable on selective products";
                    retentionBean.offerDisplaySize++;
                }else if("CB_OFFER".equalsIgnoreCase(type)) {
                    // The CB_OFFER label and icon depend on what CartHelper reports for the user
                    // at parse time, not on the JSON.
                    if(CartHelper.isLcgUser(context)){
                        offerImg[i] = R.drawable.vip_gold;
                        offerStr[i] = "VIP Gold Member";
                        offerDesc[i] = "Exclusive Offer!!! Get instant discount on every purchase";
                    }
                    else {
                        offerImg[i] = R.drawable.vip_club;
                        offerStr[i] = "VIP Club Member";
                        offerDesc[i] = "Congratulation!!! Get extra cashback on every purchase";
                    }

                    retentionBean.offerDisplaySize++;
                }
                else {
                    // No recognised branch produces the text na, so the copy loop below keeps
                    // exactly offerDisplaySize entries; the description slot stays null here.
                    offerStr[i]= "na";
                    offerImg[i] = 0;
                }


            }

            // Sized from the count rather than the input length, so the arrays have no gaps.
            retentionBean.offerString = new String[retentionBean.offerDisplaySize];
            retentionBean.icon = new int[retentionBean.offerDisplaySize];
            retentionBean.offerDetails = new String[retentionBean.offerDisplaySize];
            // removing "na" entries

            int j = 0;
            // j advances only when an entry is kept, so the surviving offers keep their relative
            // order.
            for (int i = 0; i < offerStr.length; i++) {
                if(!"na".equalsIgnoreCase(offerStr[i])){
                    retentionBean.offerString[j]= offerStr[i];
                    retentionBean.offerDetails[j]= offerDesc[i];
                    retentionBean.icon[j] = offerImg[i];
                    j++;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One banner from offer_meta_data; a field whose key was absent keeps its default, null for
     * strings and 0 for position.
     */
    public static class HeroBannerData {
        public String objectType, objectValue, objectId,imageUrl;
        public int position;
    }

    /**
     * Returns null instead of throwing when a step fails; parseOffers and getHeroBannerData catch
     * their own exceptions, so those never reach this catch.
     */
    public static RetentionBean parse(Context context, JSONObject jsonObj) {
        try {
            RetentionBean retentionBean = new RetentionBean();
            // Fetched once and reused: parseCbBalance reads its totals, and the config lookup
            // below reads its user_applicable_configurations child.
            JSONObject cluesBuckDetails = JsonUtils.getJsonObject("cluesbuck_details", jsonObj);
            retentionBean.balanceDetails = parseCbBalance(cluesBuckDetails);

            retentionBean.status = JsonUtils.optString("status", jsonObj, "");
            retentionBean.email = JsonUtils.optString("email", jsonObj, "");
            // The array is fetched twice, once to test it and once to serialize it; when it is
            // absent the result is an empty string, not null.
            retentionBean.segment = JsonUtils.getJsonArray("segment", jsonObj)!=null?
                    JsonUtils.getJsonArray("segment", jsonObj).toString(): "";

            retentionBean.objectId = JsonUtils.optString("object_id", jsonObj, "");
            retentionBean.objectType = JsonUtils.optString("object_type", jsonObj, "");
            retentionBean.objectValue = JsonUtils.optString("object_value", jsonObj, "");

            // offer_meta_data holds JSON as a string rather than as a nested object, so it is
            // passed as text and parsed inside the helper.
            retentionBean.listData = getHeroBannerData(JsonUtils.optString("offer_meta_data", jsonObj, ""));

            parseOffers(context, JsonUtils.getJsonArray("offer", jsonObj), retentionBean);


            JSONObject jsonObject = JsonUtils.getJsonObject("user_segment_details", jsonObj);
            // Limits come from cluesbuck_details, then user_applicable_configurations, then
            // possible_user_applicable_configurations; titles and expiry come from
            // user_segment_details. Both sources are keyed by segment name.
            JSONObject possibleApplicableConfig = JsonUtils.getJsonObject("possible_user_applicable_configurations", JsonUtils.getJsonObject("user_applicable_configurations", cluesBuckDetails));
            retentionBean.configLc = parseSegmentConfig(jsonObject, possibleApplicableConfig, "LC");

            retentionBean.configLcg = parseSegmentConfig(jsonObject, possibleApplicableConfig, "LCG");

            retentionBean.configDefault = parseSegmentConfig(jsonObject, possibleApplicableConfig, "DEFAULT");

            return retentionBean;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Looks up segmentName in each source, first as given and then lower-cased, so LCG matches
     * either LCG or lcg. percent and max_cap are read from the limits object even when no match
     * was found. The detail fields are set only when a detail object exists and otherwise keep 0
     * or null.
     */
    private static SegmentConfig parseSegmentConfig(JSONObject jsonObject, JSONObject possibleApplicableConfig, String segmentName) {
        JSONObject temp = JsonUtils.getJsonObject(segmentName, possibleApplicableConfig);
        if(temp==null){
            temp = JsonUtils.getJsonObject(segmentName.toLowerCase(), possibleApplicableConfig);
        }

        SegmentConfig segmentConfig = new SegmentConfig();
        segmentConfig.percent = JsonUtils.optInt("percent", temp);
        segmentConfig.maxCap = JsonUtils.optInt("max_cap", temp);


        JSONObject segmentDetails = JsonUtils.getJsonObject(segmentName, jsonObject);
        if(segmentDetails==null){
            segmentDetails = JsonUtils.getJsonObject(segmentName.toLowerCase(), jsonObject);
        }

        if(segmentDetails!=null) {
            segmentConfig.issuancePercent = JsonUtils.optInt("issuance_percent", segmentDetails);
            segmentConfig.title = JsonUtils.optString("myaccount_head_text", segmentDetails);
            // Reformats the expiry from the yyyy-MM-dd HH:mm:ss pattern to the month-name pattern
            // MMMM dd, yyyy for display.
            segmentConfig.expireOn = AppUtils2.formatDate(JsonUtils.optString("expire_on", segmentDetails), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy");
            segmentConfig.expireInDays = JsonUtils.optInt("expire_in_days", segmentDetails);
            segmentConfig.orderRemainingForLc = JsonUtils.optInt("order_remaining_for_LC", segmentDetails);
        }

        return segmentConfig;
    }

    /**
     * The field names differ from the JSON keys. non_cb_plus_total feeds balance and cb_plus_total
     * feeds pendingBalance; the percent and max_cap of user_applicable_configurations feed
     * redemptionLimit and expiredBalance.
     */
    private static CluesBucksBalanceDetails parseCbBalance(JSONObject cluesBuckDetails) {

        CluesBucksBalanceDetails result= new CluesBucksBalanceDetails();
        result.balance= JsonUtils.optInt("non_cb_plus_total",cluesBuckDetails);
        result.pendingBalance= JsonUtils.optInt("cb_plus_total",cluesBuckDetails);

        JSONObject userApplicableConfigurations = JsonUtils.getJsonObject("user_applicable_configurations",cluesBuckDetails);

        result.redemptionLimit = JsonUtils.optInt("percent", userApplicableConfigurations);
        result.expiredBalance = JsonUtils.optInt("max_cap", userApplicableConfigurations);
        return result;
    }

    /**
     * Parses the text as JSON and walks CB_OFFER.hero_home_banner, turning each element that
     * yields an object into a HeroBannerData, in array order. It always returns a list. The list
     * is empty for empty text or a missing path, and after a parse error it keeps the banners
     * added before the failure.
     */
    private static List<HeroBannerData> getHeroBannerData(String response) {
        List<HeroBannerData> list = new ArrayList<>();
        if (AppUtils2.isNotEmpty(response)) {
            try {
                JSONObject meta = new JSONObject(response);
                if (AppUtils2.isNotEmpty(meta)) {
                    JSONObject data = JsonUtils.getJsonObject("CB_OFFER", meta);
                    if (AppUtils2.isNotEmpty(data)) {
                        JSONArray node = JsonUtils.getJsonArray("hero_home_banner", data);
                        if (AppUtils2.isNotEmpty(node) && (node.length() > 0)) {
                            for (int i = 0; i < node.length(); i++) {
                                JSONObject nodeData = JsonUtils.optJsonObjectAt(node, i);
                                if (AppUtils2.isNotEmpty(nodeData)) {
                                    HeroBannerData bannerData = new HeroBannerData();

                                    // The has() checks leave absent keys at their field defaults
                                    // instead of taking whatever JsonUtils returns for a missing
                                    // key.
                                    if (nodeData.has("object_type")) {
                                        bannerData.objectType = JsonUtils.optString("object_type", nodeData);
                                    }

                                    if (nodeData.has("object_value")) {
                                        bannerData.objectValue = JsonUtils.optString("object_value", nodeData);
                                    }

                                    if (nodeData.has("pos")) {
                                        bannerData.position = JsonUtils.optInt("pos", nodeData);
                                    }

                                    if (nodeData.has("object_id")) {
                                        bannerData.objectId = JsonUtils.optString("object_id", nodeData);
                                    }

                                    if (nodeData.has("img_url")) {
                                        bannerData.imageUrl = JsonUtils.optString("img_url", nodeData);
                                    }
                                    list.add(bannerData);
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return list;
    }



}
