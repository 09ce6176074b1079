/*
 * Reads the app-configuration JSON returned by the server and copies its settings into
 * SharedPreferences so other screens can read them later. handleConfigResponse is the entry point.
 * It parses the raw string and passes the whole object to saveAppConfig only when the top-level
 * status is "success". saveAppConfig takes the nested "response" object and writes scalar flags,
 * numbers and strings one by one, then nested objects and arrays, some stored as JSON text or
 * comma-joined strings. All writes go through one editor that is applied in a finally block, and
 * one value also replaces the static ServiceUrls.soaApiUrl.
 */
package com.veldania.parser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; each call works only on the Activity and response string it is given, so one
 * instance can be reused for repeated config loads.
 */
public class AppConfigParser {

    /**
     * Expects the parsed root object, whose "response" member holds the settings.
     * SharedPreferences only changes keys that are put, so a key skipped here keeps the value
     * saved by an earlier load. The conditional blocks further down skip their keys when the data
     * is absent. The unconditional scalar puts always write whatever the JsonUtils helper yields,
     * even when the server omitted the field.
     */
    private void saveAppConfig(Activity activity, JSONObject jsonObject) {
        // Every put below targets this one store through a single editor, so no new value is
        // visible to readers until apply runs in the finally block.
        SharedPreferences sharedPreferences = PrefsHelper.getPrefs(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            // getJSONObject throws if "response" is missing or is not an object. The catch then
            // skips every put, and the finally applies an empty editor, leaving all stored
            // settings as they were.
            JSONObject jsonResponseObject = jsonObject.getJSONObject("response");
            // Each scalar from here is copied under a preference key equal to its JSON key unless
            // noted otherwise. The two-argument JsonUtils calls rely on that helper's own fallback
            // for absent keys.
            editor.putString("pdp_default_delivery_date", JsonUtils.optString("pdp_default_delivery_date", jsonResponseObject));
            editor.putBoolean("auto_apply_cb", JsonUtils.optBoolean("auto_apply_cb", jsonResponseObject));
            editor.putInt("vip_club_percent", JsonUtils.optInt("vip_club_percent", jsonResponseObject));
            editor.putInt("vip_gold_percent", JsonUtils.optInt("vip_gold_percent", jsonResponseObject));

            editor.putInt("vip_club_insure_percent", JsonUtils.optInt("vip_club_insure_percent", jsonResponseObject));
            editor.putInt("vip_gold_insure_percent", JsonUtils.optInt("vip_gold_insure_percent", jsonResponseObject));
            editor.putBoolean("welcome_rewards_enable", JsonUtils.optBoolean("welcome_rewards_enable", jsonResponseObject));
            editor.putString("cod_fee_text", JsonUtils.optString("cod_fee_text", jsonResponseObject));
            editor.putInt("cod_otp_limit_timer_value", JsonUtils.optInt("cod_otp_limit_timer_value", jsonResponseObject));
            editor.putString("apptimize_key", JsonUtils.optString("apptimize_key", jsonResponseObject));

            editor.putInt("story_display_time", JsonUtils.optInt("story_display_time", jsonResponseObject));
            editor.putString("change_mode_to_prepaid_msg", JsonUtils.optString("change_mode_to_prepaid_msg", jsonResponseObject));
            editor.putString("check_for_avail_offer_msg", JsonUtils.optString("check_for_avail_offer_msg", jsonResponseObject));

            editor.putInt("mfc_timer_value_in_min", JsonUtils.optInt("mfc_timer_value_in_min", jsonResponseObject));
            editor.putBoolean("one_step_checkout", JsonUtils.optBoolean("one_step_checkout", jsonResponseObject));
            editor.putBoolean("vip_gold_enabled", JsonUtils.optBoolean("vip_gold_enabled", jsonResponseObject));

            // The preference key differs from the server field ("is_seamless_enable"), so code
            // reading this setting must use "config_seamless". The same renaming applies to
            // zettata_threshold and to the config_-prefixed keys below.
            editor.putBoolean("config_seamless",JsonUtils.optBoolean("is_seamless_enable", jsonResponseObject));
            editor.putString("vip_gold_pid", JsonUtils.optString("vip_gold_pid", jsonResponseObject));

            editor.putBoolean("plp_price_sort_android", JsonUtils.optBoolean("plp_price_sort_android", jsonResponseObject));
            // The value is read from "zettata_threshold_new" but stored as "zettata_threshold", so
            // the server name and the stored name differ.
            editor.putInt("zettata_threshold", JsonUtils.optInt("zettata_threshold_new", jsonResponseObject));
            editor.putString("gpay_default_url", JsonUtils.optString("gpay_default_url", jsonResponseObject));

            editor.putBoolean("pers_enable_PDP_android", JsonUtils.optBoolean("pers_enable_PDP_android", jsonResponseObject));

            editor.putString("best_seller_cat_type", JsonUtils.optString("best_seller_cat_type", jsonResponseObject));
            editor.putString("trending_cat_type", JsonUtils.optString("trending_cat_type", jsonResponseObject));
            editor.putString("config_pdp_cashback_txt", JsonUtils.optString("pdp_cashback_txt", jsonResponseObject));
            editor.putInt("config_offline_timer", JsonUtils.optInt("offline_notification_timer", jsonResponseObject));
            editor.putBoolean("allow_both_auto_and_manual_coupon", JsonUtils.optBoolean("allow_both_auto_and_manual_coupon", jsonResponseObject));
            editor.putString("config_cart_comm_url", JsonUtils.optString("cart_comm_url", jsonResponseObject));
            editor.putString("thankyou_page_content", JsonUtils.optString("thankyou_page_content", jsonResponseObject));
            editor.putString("config_additional_cb_per", JsonUtils.optString("additional_cb_percent", jsonResponseObject));
            editor.putBoolean("show_criteo_ads", JsonUtils.optBoolean("show_criteo_ads", jsonResponseObject));
            editor.putInt("cart_summary_coupons_apply_count", JsonUtils.optInt("cart_summary_coupons_apply_count", jsonResponseObject));
            editor.putBoolean("config_category_navigation", JsonUtils.optBoolean("category_navigation", jsonResponseObject));
            editor.putInt("config_sponsor_product_count", JsonUtils.optInt("sponsors_product_count", jsonResponseObject));
            editor.putInt("category_navigation_visible_child_count", JsonUtils.optInt("category_navigation_visible_child_count", jsonResponseObject));

            // These two values arrive as JSON strings and are turned into ints by
            // NumberUtils.parseIntOrZero before storing. gc_applied_cart_limit is stored under the
            // unrelated key "prefs_limit".
            editor.putInt("emi_min_amount", NumberUtils.parseIntOrZero(JsonUtils.optString("emi_min_amount", jsonResponseObject)));
            editor.putInt("prefs_limit", NumberUtils.parseIntOrZero(JsonUtils.optString("gc_applied_cart_limit", jsonResponseObject)));

            editor.putBoolean("configFbLogin", JsonUtils.optBoolean("app_social_login_fb", jsonResponseObject));
            editor.putBoolean("configGoogleLogin", JsonUtils.optBoolean("app_social_login_google", jsonResponseObject));
            editor.putBoolean("configTCeLogin", JsonUtils.optBoolean("app_social_login_tc", jsonResponseObject));
            // These four neighbourhood and spatial-search flags are written as false on every
            // successful load, whatever the response contains, overwriting any earlier stored
            // value.
            editor.putBoolean("configSpatialSearch", false);
            editor.putBoolean("configSpatialSearchDistance", false);
            editor.putBoolean("configSimiliarProductAndroid", JsonUtils.optBoolean("show_similar_products_andriod", jsonResponseObject));
            editor.putBoolean("configShowMapNeighborhood", false);
            editor.putBoolean("configShowMerchantsNeighborhood", false);
            editor.putString("configNeighourhoodPromotionText", JsonUtils.optString("neighourhood_promotion_text", jsonResponseObject));
            editor.putInt("configNeighborhoodDistance", JsonUtils.optInt("neighborhood_distance", jsonResponseObject));
            // The server field auto_pin_city ends up as configPrefPinCodeCheckEnabled, so lookups
            // must use the preference name.
            editor.putBoolean("configPrefPinCodeCheckEnabled", JsonUtils.optBoolean("auto_pin_city", jsonResponseObject));

            // Both distance values are kept as strings even though they hold distances, so readers
            // must parse them themselves.
            editor.putString("show_distance_deals_near_me", JsonUtils.optString("show_distance_deals_near_me", jsonResponseObject));
            editor.putString("distance_deals_near_me", JsonUtils.optString("distance_deals_near_me", jsonResponseObject));
            editor.putBoolean("chat_enable", JsonUtils.optBoolean("chat_enable", jsonResponseObject));
            editor.putBoolean("chat_button_visible", JsonUtils.optBoolean("chat_button_visible", jsonResponseObject));

            // The URL is always written to preferences. The static ServiceUrls.soaApiUrl is
            // replaced only when the value passes AppUtils2.isNotEmpty. With an empty or missing
            // value, the in-memory URL keeps its earlier value for this process while the stored
            // preference is still overwritten.
            editor.putString("soa_api_url", JsonUtils.optString("soa_api_url", jsonResponseObject));
            if(AppUtils2.isNotEmpty(JsonUtils.optString("soa_api_url", jsonResponseObject))){
                ServiceUrls.soaApiUrl = JsonUtils.optString("soa_api_url", jsonResponseObject);
            }

            // From here many reads pass an explicit fallback as the last JsonUtils argument. Most
            // pass false or an empty string; notify_visitor and disable_login_via_password pass
            // true.
            editor.putBoolean("ecod_enable_for_android", JsonUtils.optBoolean("ecod_enable_for_android", jsonResponseObject ,false));
            editor.putBoolean("is_logger_enable", JsonUtils.optBoolean("is_logger_enable", jsonResponseObject ,false));
            editor.putInt("pdp_personalizedblock_status", JsonUtils.optInt("pdp_personalizedblock_status", jsonResponseObject));
            editor.putBoolean("is_combo_enable", JsonUtils.optBoolean("is_combo_enable", jsonResponseObject ,false));
            editor.putBoolean("is_show_add_variant", JsonUtils.optBoolean("is_show_add_variant", jsonResponseObject));
            editor.putString("currently_viewing_text", JsonUtils.optString("currently_viewing_text", jsonResponseObject , ""));
            editor.putString("offer_segment_text", JsonUtils.optString("offer_segment_text", jsonResponseObject , ""));

            editor.putString("offer_segment_tnc", JsonUtils.optString("offer_segment_tnc", jsonResponseObject , ""));
            // The fallback is true here, unlike the neighbouring flags, which pass false.
            editor.putBoolean("notify_visitor", JsonUtils.optBoolean("notify_visitor", jsonResponseObject , true));

            // The JSON field is the plural "sponsored_products_base_url" but the preference key is
            // singular, so the two names do not match.
            editor.putString("sponsored_product_base_url", JsonUtils.optString("sponsored_products_base_url", jsonResponseObject , "") );
            editor.putBoolean("custom_browser", JsonUtils.optBoolean("custom_browser", jsonResponseObject , false));
            editor.putInt("is_range_required", JsonUtils.optInt("is_range_required", jsonResponseObject));

            editor.putBoolean("qr_code_enabled", JsonUtils.optBoolean("qr_code_enabled", jsonResponseObject , false));
            editor.putBoolean("is_searchHcategory_enable", JsonUtils.optBoolean("is_searchHcategory_enable", jsonResponseObject, false));

            editor.putBoolean("is_replacementclone_enable", JsonUtils.optBoolean("is_replacementclone_enable", jsonResponseObject ,false));

            editor.putBoolean("nonfatal_crash_log", JsonUtils.optBoolean("nonfatal_crash_log", jsonResponseObject ,false));
            editor.putBoolean("is_user_address_autofill", JsonUtils.optBoolean("is_user_address_autofill", jsonResponseObject));
            editor.putBoolean("enable_appIndexing", JsonUtils.optBoolean("enable_appIndexing", jsonResponseObject));

            editor.putInt("cb_onregister", JsonUtils.optInt("cb_onregister", jsonResponseObject));
            editor.putBoolean("is_cb_onregister", JsonUtils.optBoolean("is_cb_onregister", jsonResponseObject));

            editor.putInt("invite_referral_cb_new", JsonUtils.optInt("invite_referral_cb_new", jsonResponseObject));
            editor.putBoolean("is_referral_enable",  JsonUtils.optBoolean("is_referral_enable", jsonResponseObject));
            editor.putBoolean("enable_trapzy", JsonUtils.optBoolean("enable_trapzy", jsonResponseObject));
            editor.putBoolean("is_sync_contact_enabled", JsonUtils.optBoolean("is_sync_contact_enabled", jsonResponseObject));
            editor.putBoolean("verify_phone_before_like", JsonUtils.optBoolean("verify_phone_before_like", jsonResponseObject));

            editor.putBoolean("show_international_info", JsonUtils.optBoolean("show_international_info", jsonResponseObject));

            editor.putString("referral_cb_text", JsonUtils.optString("referral_cb_text", jsonResponseObject));
            editor.putString("referral_user_message", JsonUtils.optString("referral_user_message", jsonResponseObject));
            editor.putString("qoo10_pixel_base_url", JsonUtils.optString("qoo10_pixel_base_url", jsonResponseObject));

            editor.putString("search_input_hint_text", JsonUtils.optString("search_input_hint_text", jsonResponseObject));
            editor.putBoolean("is_whatsapp_buy_enable", JsonUtils.optBoolean("is_whatsapp_buy_enable", jsonResponseObject));
            editor.putString("header_logo_url", JsonUtils.optString("header_logo_url", jsonResponseObject));

            // The fallback is true for this flag and false for disable_guest_login just below, so
            // the two login switches lean in opposite directions when the helper uses its
            // fallback.
            editor.putBoolean("disable_login_via_password",  JsonUtils.optBoolean("disable_login_via_password", jsonResponseObject, true));
            editor.putBoolean("disable_guest_login",  JsonUtils.optBoolean("disable_guest_login", jsonResponseObject, false));
            editor.putString("max_login_attempt_msg", JsonUtils.optString("max_login_attempt_msg", jsonResponseObject));


            // From here on, arrays are written only when AppUtils2.isNotEmpty accepts them and
            // objects only when non-null. An absent or empty entry therefore leaves the earlier
            // stored value untouched. Arrays saved with toString are JSON text that readers must
            // parse again.
            JSONArray couponArray = JsonUtils.getJsonArray("pre_applicable_coupons", jsonResponseObject);
            if(AppUtils2.isNotEmpty(couponArray)){
                editor.putString("pre_applicable_coupons",couponArray.toString());
            }

            JSONArray concern_bucket = JsonUtils.getJsonArray("feedback_mailer_concern_bucket", jsonResponseObject);
            if(AppUtils2.isNotEmpty(concern_bucket)){
                editor.putString("configFeedbackMailerConcernBucket",concern_bucket.toString());
            }

            // The nested terms object is kept whole as JSON text under a preference key that
            // differs from the server key.
            JSONObject neighborhoodTermsJsonObject = JsonUtils.getJsonObject("neighborhood_T_C", jsonResponseObject);
            if(neighborhoodTermsJsonObject!=null){
                editor.putString("configNeighborhoodTermsnConditions", neighborhoodTermsJsonObject.toString());
            }

            JSONArray csPopupArray = JsonUtils.getJsonArray("cs_issue_ids_for_popup", jsonResponseObject);
            if(AppUtils2.isNotEmpty(csPopupArray)) {
                editor.putString("cs_issue_ids_for_popup", csPopupArray.toString());
            }

            // Each entry is lower-cased and collected into a HashSet, so case variants collapse
            // and order is lost. For example ["UPI","upi","Card"] is stored as the set
            // {"upi","card"}.
            JSONArray codToPrepaidSetArray = JsonUtils.getJsonArray("codToPrepaidConfig", jsonResponseObject);
            if(AppUtils2.isNotEmpty(codToPrepaidSetArray)) {
                Set<String> set = new HashSet<>();
                for (int i = 0; i < codToPrepaidSetArray.length(); i++) {
                    set.add(codToPrepaidSetArray.getString(i).toLowerCase());
                }
                editor.putStringSet("codToPrepaidConfig", set);
            }

            // The three zone-boosting values are written only when the nested object exists.
            // "search" and "category" become two separate flags and "version" an int.
            JSONObject jsonZoneBoostingObject = JsonUtils.getJsonObject("zone_boosting", jsonResponseObject);
            if(jsonZoneBoostingObject!=null) {
                editor.putBoolean("configSearchZoneBoosting", JsonUtils.optBoolean("search", jsonZoneBoostingObject));
                editor.putBoolean("configCategoryZoneBoosting", JsonUtils.optBoolean("category", jsonZoneBoostingObject));
                editor.putInt("configZoneBoostingVersion", JsonUtils.optInt("version", jsonZoneBoostingObject));
            }

            // Every promotion field is read from the nested mobile_promotion object, not from the
            // top-level response, and written only when that object is present.
            JSONObject mobilePromotionJsonObject = JsonUtils.getJsonObject("mobile_promotion", jsonResponseObject);
            if(mobilePromotionJsonObject!=null) {
                editor.putBoolean("configMobilePromotion", JsonUtils.optBoolean("mobile_promo_status", mobilePromotionJsonObject));
                editor.putString("configPromotionImageURL", JsonUtils.optString("mobile_promo_logo", mobilePromotionJsonObject));
                editor.putString("configPromotionHeader", JsonUtils.optString("mobile_promo_header", mobilePromotionJsonObject));
                editor.putString("configPromotionSubHeader", JsonUtils.optString("mobile_promo_subheader", mobilePromotionJsonObject));
                editor.putString("configPromotionWebviewURL", JsonUtils.optString("mobile_promo_webview_url", mobilePromotionJsonObject));
                editor.putBoolean("configPromotionOpenInApp", JsonUtils.optBoolean("mobile_promo_open_in_app", mobilePromotionJsonObject));
                // app_session_expire is stored under the literal preference key "1440" rather than
                // a descriptive name, so readers must use that exact string.
                editor.putInt("1440", JsonUtils.optInt("app_session_expire", mobilePromotionJsonObject));
            }

            // Each banner entry is read as a string and the list is joined with commas, so
            // ["12","34","56"] becomes "12,34,56". Entries are neither trimmed nor de-duplicated.
            JSONArray hpThinBannersArray = JsonUtils.getJsonArray("hp_thin_banners", jsonResponseObject);
            if(AppUtils2.isNotEmpty(hpThinBannersArray)) {
                ArrayList<String> gids = new ArrayList<>();

                for (int i = 0; i < hpThinBannersArray.length(); i++) {
                    gids.add(hpThinBannersArray.getString(i));
                }
                String configPrefGIDS = TextUtils.join(",", gids);
                editor.putString("configPrefGIDS", configPrefGIDS);
            }

            JSONObject referralContentJsonObject = JsonUtils.getJsonObject("referral_content",jsonResponseObject);
            if(referralContentJsonObject!=null) {
                editor.putString("configPrefReferralButtonTxt", JsonUtils.optString("referral_buttontext", referralContentJsonObject));
                editor.putString("configPrefReferralUrl", JsonUtils.optString("referral_url", referralContentJsonObject));
                editor.putString("configPrefReferralLabelTxt", JsonUtils.optString("referral_labeltext", referralContentJsonObject));
                editor.putString("configPrefReferralMenuTxt", JsonUtils.optString("referral_menutext", referralContentJsonObject));
                // isenable_menu and isenable_checkout are stored as strings, not booleans, so
                // readers must compare the text rather than call getBoolean.
                editor.putString("configPrefReferralMenuEnabled", JsonUtils.optString("isenable_menu", referralContentJsonObject));
                editor.putString("configPrefReferralChckoutEnabled", JsonUtils.optString("isenable_checkout", referralContentJsonObject));
            }

            JSONObject homeDynamicDataJsonObject = JsonUtils.getJsonObject("app_home_dynamic_content",jsonResponseObject);
            if(homeDynamicDataJsonObject!=null) {
                editor.putString("configPrefhot_deals", JsonUtils.optString("hot_deals", homeDynamicDataJsonObject));
                editor.putString("configPrefshopclues_offers", JsonUtils.optString("veldania_offers", homeDynamicDataJsonObject));
                editor.putString("configPrefpopular_categories", JsonUtils.optString("popular_categories", homeDynamicDataJsonObject));

                editor.putString("configPrefproduct_page_promotion", JsonUtils.optString("product_page_promotion", homeDynamicDataJsonObject));
                editor.putString("configPrefthin_banner_header", JsonUtils.optString("thin_banner_header", homeDynamicDataJsonObject));
                editor.putString("configPrefapp_special_url", JsonUtils.optString("app_special_url", homeDynamicDataJsonObject));
            }

            // Reads the "deals_info" object and stores its text, url and icon under the same names
            // as the JSON fields.
            JSONObject rateAppJsonObject = JsonUtils.getJsonObject("deals_info",jsonResponseObject);
            if(rateAppJsonObject!=null){
                editor.putString("deals_text",JsonUtils.optString("deals_text", rateAppJsonObject));
                editor.putString("deals_url",JsonUtils.optString("deals_url", rateAppJsonObject));
                editor.putString("deals_icon",JsonUtils.optString("deals_icon", rateAppJsonObject));
            }

            // The comma list is built by hand. The first element is appended alone and each later
            // one is preceded by a comma, so [5,7,9] becomes "5,7,9". get(i) appends each
            // element's string form, so numeric and string ids both work.
            JSONArray idsOpenClpArray = JsonUtils.getJsonArray("idsToOpenAsClp", jsonResponseObject);
            if(AppUtils2.isNotEmpty(idsOpenClpArray)) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < idsOpenClpArray.length(); i++) {
                    if(i==0){
                        builder.append(idsOpenClpArray.get(i));
                    }else {
                        builder.append(",");
                        builder.append(idsOpenClpArray.get(i));
                    }
                }
                editor.putString("clp_category_list", builder.toString());
            }

            // The joining is the same as for clp_category_list, but the result goes to
            // "meta_cat_pdp_strip", a key different from the JSON array name.
            JSONArray cat_array_ids = JsonUtils.getJsonArray("meta_cat_for_pdp_strip", jsonResponseObject);
            if(AppUtils2.isNotEmpty(cat_array_ids)) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < cat_array_ids.length(); i++) {
                    if(i==0){
                        builder.append(cat_array_ids.get(i));
                    }else {
                        builder.append(",");
                        builder.append(cat_array_ids.get(i));
                    }
                }
                editor.putString("meta_cat_pdp_strip", builder.toString());
            }

            JSONArray abResult = JsonUtils.getJsonArray("abResult", jsonResponseObject);
            if(AppUtils2.isNotEmpty(abResult)) {
                editor.putString("abResult",abResult.toString());
            }

            // Both chat values are written only when the key exists, so a response without
            // chat_threshold keeps the previously stored pair.
            if (jsonResponseObject.has("chat_threshold")) {
                int chat_threshold = JsonUtils.optInt("chat_threshold", jsonResponseObject);
                // chat_threshold is stored unchanged. chat_timestamp_threshold copies it for 0 or
                // 10; otherwise it is the current epoch milliseconds modulo 9, a value from 0 to 8
                // that varies between loads (for example a clock reading of 100 ms gives 100 % 9 =
                // 1).
                editor.putInt("chat_threshold", chat_threshold);
                // For thresholds other than 0 and 10, derive a value from the current time
                if (chat_threshold == 0 || chat_threshold == 10)
                    editor.putInt("chat_timestamp_threshold",chat_threshold);
                else
                    editor.putInt("chat_timestamp_threshold",(int)(new Date().getTime() % 9));
            }
        } catch (Exception e) {
            // A failure partway through stops the remaining puts, but the catch only prints the
            // stack trace. Values put before the failure are still saved by the finally block.
            e.printStackTrace();
        }
        finally {
            // apply runs on success and on failure alike and writes asynchronously, so a partial
            // set of settings can be committed and readers see the new values in memory at once.
            editor.apply();
        }
    }

    /**
     * Ignores a null response and stores nothing unless the top-level status equals "success"
     * ignoring case: "SUCCESS" passes, but "failure" or a missing status does not. JSON parse
     * errors are logged through LogUtils and not rethrown, so callers get no signal of failure.
     */
    public void handleConfigResponse(Activity activity, String response) {
        if(response!=null){
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = JsonUtils.optString("status", jsonObject);
                if ("success".equalsIgnoreCase(status)) {
                    saveAppConfig(activity, jsonObject);
                }
            }
            catch(Exception e){
                LogUtils.logException(e);
            }
        }
    }
}
