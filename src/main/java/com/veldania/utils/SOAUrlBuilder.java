package com.veldania.utils;

import android.content.Context;
import com.veldania.properties.ServiceUrls;

public class SOAUrlBuilder {
    private static final String PERSONALIZATION_URL_BODY = "Personalizationwidget?boxType=";
    private static final String HTTP = "https://";
    public static final String CURRENT_SOA_API_VERSION = "v1/";

    public String getPinCodeApiURL(String zipcode) {
        // startsWith("http") is true for both "http" and "https" bases, and such a base is used
        // unchanged. The zip code is appended as given, with no URL encoding, so it must already
        // be URL-safe.
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "pincode?pincode="
                    + zipcode;
        else
            return HTTP + ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION
                    + "pincode?pincode=" + zipcode;
    }

    /**
     * Each coordinate goes through NumberUtils.roundTo2Places and the two results are joined with
     * a comma into the pt parameter, so both branches send the same rounded pair.
     */
    public String getZoneApiURL(double latitude, double longitude) {
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION
                    + "userzone?pt=" + NumberUtils.roundTo2Places(latitude) + "," + NumberUtils.roundTo2Places(longitude);
        else
            return HTTP + ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION
                    + "userzone?pt=" + NumberUtils.roundTo2Places(latitude) + "," + NumberUtils.roundTo2Places(longitude);
    }

    /**
     * pt is appended as one ready-made string, unlike getZoneApiURL, so the caller formats the
     * point itself.
     */
    public String merchantApiURL(String pt) {
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "merchant/nearby?pt="
                    + pt;
        else
            return HTTP + ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION
                    + "merchant/nearby?pt=" + pt;
    }

    /**
     * Uses a fixed "v2/app/" segment instead of CURRENT_SOA_API_VERSION, so changing that constant
     * leaves this URL unchanged.
     */
    public String getCarrierApiUrl(String orderId) {
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl + "v2/app/carrier/rmaServiceability?order_id="
                    + orderId;
        else
            return HTTP + ServiceUrls.soaUrl
                    + "v2/app/carrier/rmaServiceability?order_id=" + orderId;
    }

    /**
     * Builds on soaSecureUrl, as the login, signup, OTP and password builders below also do. Those
     * endpoints follow that base, while the location, zone, logger and bank builders follow
     * soaUrl.
     */
    public String getWelcomeRewardsApiUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http"))
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/dailyCredit";
        else
            return HTTP + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/dailyCredit";
    }

    /**
     * Returns only the base with its scheme, so callers that append a path rely on the base ending
     * with "/".
     */
    public String getHostNameOAuth() {
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl;
        else
            return HTTP + ServiceUrls.soaUrl;
    }

    /**
     * Returns the userzone path without the pt query, unlike getZoneApiURL, which adds the rounded
     * coordinates.
     */
    public String getuserzoneApiUrl() {
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "userzone";
        else
            return HTTP + ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "userzone";
    }

    public String getUrlForUserLocationToServer() {
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "geo/usergeo";
        else
            return HTTP + ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "geo/usergeo";
    }

    public String loggerApiURL() {
        if (ServiceUrls.soaUrl.startsWith("http"))
            return ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "logger";
        else
            return "http://" + ServiceUrls.soaUrl + CURRENT_SOA_API_VERSION + "logger";
    }

    /**
     * The bank-details builders add no version segment, so their path sits directly under the
     * base.
     */
    public String getBankingDetails(String userId) {
        if (ServiceUrls.soaUrl.startsWith("http")) {
            return ServiceUrls.soaUrl + "bankdetails?user_id=" + userId;
        } else {
            return "https://" + ServiceUrls.soaUrl + "bankdetails?user_id=" + userId;
        }
    }

    /**
     * Joins with "&", so the result is a well-formed URL only when sizeChartUrl already contains a
     * "?" query.
     */
    public String getSizeChart(String product_id) {
        return ServiceUrls.sizeChartUrl + "&product_id=" + product_id;
    }

    /**
     * All three values are concatenated raw, so they must already be URL-safe. A value holding "&"
     * or "=" would split into extra query parameters.
     */
    public String getBankingDetailsEdit(String userId, String userNeftId, String encrypt) {
        if (ServiceUrls.soaUrl.startsWith("http")) {
            return ServiceUrls.soaUrl + "bankdetails?user_id=" + userId + "&user_neft_id=" + userNeftId + "&encrypt=" + encrypt;
        } else {
            return "https://" + ServiceUrls.soaUrl + "bankdetails?user_id=" + userId + "&user_neft_id=" + userNeftId + "&encrypt=" + encrypt;
        }
    }

    public String getBankingUrl() {
        if (ServiceUrls.soaUrl.startsWith("http")) {
            return ServiceUrls.soaUrl + "bankdetails";
        } else {
            return "https://" + ServiceUrls.soaUrl + "bankdetails";
        }
    }

    /**
     * Uses the same path as getSignUpVerifyOTPApiUrl, so the two methods return identical strings.
     */
    public String verifyOtpUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        }
    }

    public String getLoginWithPasswordUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/login";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/login";
        }
    }

    public String getLoginViaOTPUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/loginviaotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/loginviaotp";
        }
    }

    public String getLoginViaOTPVerifyOTPUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/loginviaotp/verifyotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/loginviaotp/verifyotp";
        }
    }

    public String getForgotPasswordApiUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/forgotpassword";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/forgotpassword";
        }
    }

    public String getForgotPasswordViaVerifyOtpUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/forgotpassword/verifyotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/forgotpassword/verifyotp";
        }
    }

    public String getSignUpApiUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup";
        }
    }

    public String getUpdatePhoneViaVerifyOtpUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/updatephone/verifyotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/updatephone/verifyotp";
        }
    }

    public String getUpdatePhoneSendOTPUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/updatephone/sendotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/updatephone/sendotp";
        }
    }

    public String getSignUpVerifyOTPApiUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        }
    }

    public String getSignUpResendOTPApiUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup/resendotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/signup/resendotp";
        }
    }

    /**
     * The Facebook, Google and Truecaller builders differ only in the final path segment under the
     * secure base.
     */
    public String getSignUpLoginFacebookUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/fblogin";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/fblogin";
        }
    }

    public String getSignUpLoginGoogleUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/glogin";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/glogin";
        }
    }

    public String getSignUpLoginTruecallerUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/tclogin";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/tclogin";
        }
    }

    public String getChangePasswordUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/resetpassword";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/resetpassword";
        }
    }

    public String getCheckUserExistsUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/checkuserexists";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/checkuserexists";
        }
    }

    public String getPersonalizeProductsUrl(String pid, String pageType, Context context) {

        // expNum stays 10 when the preference is absent or when reading it throws. The exception
        // is only logged, and the URL is still built.
        int expNum = 10;
        try {
            expNum = PrefsHelper.getInt(context, "also_viewed_exp_num", 10);
        } catch (Exception exe) {
            LogUtils.logException(exe);
        }

        // The combo preference adds "&combo=1&proLimit=20". With pid "P1", pageType "pdp", expNum
        // 10 and combo off, the appended part reads
        // "&boxType=ALSO_BOUGHT&pid=P1&pageType=pdp&source=app&expNum=10&user_id=" followed by the
        // stored id, or nothing if none is stored.
        if (PrefsHelper.getBoolean(context, "is_combo_enable", false)) {
            return ServiceUrls.personalizationUrl + "&boxType=ALSO_BOUGHT&pid=" + pid + "&pageType=" + pageType + "&source=app&expNum=" + expNum + "&combo=1" + "&proLimit=20" + "&user_id=" + PrefsHelper.getString(context, "user_id", "");

        } else {
            return ServiceUrls.personalizationUrl + "&boxType=ALSO_BOUGHT&pid=" + pid + "&pageType=" + pageType + "&source=app&expNum=" + expNum + "&user_id=" + PrefsHelper.getString(context, "user_id", "");
        }

    }

    /**
     * Uses the same user id lookup as getPersonalizeProductsUrl, without the expNum or pageType
     * parameters.
     */
    public String getBestSellingProductUrl(String pid, Context context) {
        return ServiceUrls.personalizationUrl + "&boxType=BEST_SELLER&pid=" + pid + "&user_id=" + PrefsHelper.getString(context, "user_id", "");
    }

    public String getUpSellingProductUrl(String mpid[], Context context) {
        String pids = "";
        // Joins the ids with commas, then drops the trailing comma. For example, {"12","34"}
        // builds "12,34," and becomes "12,34". A null or empty array leaves pids empty, which
        // produces "&pid=" with no value.
        if (mpid != null && mpid.length > 0) {
            for (String pid : mpid) {
                pids += pid + ",";
            }
            pids = pids.substring(0, pids.length() - 1);
        }

        int expNum = 10;
        try {
            expNum = PrefsHelper.getInt(context, "also_viewed_exp_num", 10);
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
        // Only this builder trims the stored user id before appending it.
        return ServiceUrls.alsoViewedUrl + "&pid=" + pids + "&expNum=" + expNum + "&user_id=" + PrefsHelper.getString(context, "user_id", "").trim();
    }

    /**
     * This Facebook link-email builder and the next one use the same secure base; the second
     * differs only by the "/verifyotp" suffix for the confirmation step.
     */
    public String getFbLinkEmailUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/fblinkemail";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/fblinkemail";
        }
    }

    public String getFbLinkEmailOTPVeriyUrl() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/fblinkemail/verifyotp";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/fblinkemail/verifyotp";
        }
    }

    public String getReferralCodeVerification() {
        if (ServiceUrls.soaSecureUrl.startsWith("http")) {
            return ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/referralcodeverification";
        } else {
            return "https://" + ServiceUrls.soaSecureUrl + CURRENT_SOA_API_VERSION + "user/referralcodeverification";
        }
    }
}
