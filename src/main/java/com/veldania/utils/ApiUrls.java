package com.veldania.utils;

import android.content.Context;

import com.veldania.properties.ServiceUrls;

public class ApiUrls {

    public String rmaServiceabilityUrl(String order_id) {
        String url = ServiceUrls.soaUrl;
        if (url.startsWith("http"))
            return url + "v2/app/carrier/rmaServiceability?order_id=" + order_id;
        else
            return "https://" + url + "v2/app/carrier/rmaServiceability?order_id=" + order_id;
    }

    public String resetPasswordUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/resetpassword";
        else
            return "https://" + url + "v1/user/resetpassword";
    }

    public String checkUserExistsUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/checkuserexists";
        else
            return "https://" + url + "v1/user/checkuserexists";
    }

    public String fbLinkVerifyOtpUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/fblinkemail/verifyotp";
        else
            return "https://" + url + "v1/user/fblinkemail/verifyotp";
    }

    public String fbLinkEmailUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/fblinkemail";
        else
            return "https://" + url + "v1/user/fblinkemail";
    }

    public String forgotPasswordUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/forgotpassword";
        else
            return "https://" + url + "v1/user/forgotpassword";
    }
    public String forgotPasswordVerifyOtpUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/forgotpassword/verifyotp";
        else
            return "https://" + url + "v1/user/forgotpassword/verifyotp";
    }

    /**
     * Returns just the normalised soaUrl base with no path added, ending wherever the stored value
     * ends.
     */
    public String baseUrl() {
        String url = ServiceUrls.soaUrl;
        if (url.startsWith("http"))
            return url;
        else
            return "https://" + url;
    }

    public String loginViaOtpUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/loginviaotp";
        else
            return "https://" + url + "v1/user/loginviaotp";
    }

    public String loginViaOtpVerifyUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/loginviaotp/verifyotp";
        else
            return "https://" + url + "v1/user/loginviaotp/verifyotp";
    }

    public String loginUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/login";
        else
            return "https://" + url + "v1/user/login";
    }


    /**
     * pid and type are pasted into the query unencoded. The result always carries
     * boxType=ALSO_BOUGHT, source=app, the experiment number and the stored user id, which is
     * empty when none is saved.
     */
    public String alsoBoughtUrl(String pid, String type, Context mContext) {
        String also_viewed_url;
        int exp_num = 10;
        // PrefsHelper.getInt does not catch a ClassCastException for a value stored under another
        // type, so this catch keeps the default of 10 in that case.
        try {
            exp_num = PrefsHelper.getInt(mContext, "also_viewed_exp_num", 10);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        boolean isComboEnable = false;
        if (PrefsHelper.getBoolean(mContext, "is_combo_enable", false)) {
            isComboEnable = true;
        }

        // With the combo flag set, "&combo=1&proLimit=20" is inserted before user_id; otherwise
        // those two parameters are left out.
        if (isComboEnable)
            also_viewed_url = ServiceUrls.personalizationUrl + "&boxType=ALSO_BOUGHT&pid=" + pid + "&pageType=" + type + "&source=app&expNum=" + exp_num + "&combo=1&proLimit=20&user_id=" + PrefsHelper.getString(mContext, "user_id", "");
        else
            also_viewed_url = ServiceUrls.personalizationUrl + "&boxType=ALSO_BOUGHT&pid=" + pid + "&pageType=" + type + "&source=app&expNum=" + exp_num + "&user_id=" + PrefsHelper.getString(mContext, "user_id", "");

        return also_viewed_url;
    }

    public String pincodeUrl(String pincode) {
        String url = ServiceUrls.soaUrl;
        if (url.startsWith("http"))
            return url + "v1/pincode?pincode=" + pincode;
        else
            return "https://" + url + "v1/pincode?pincode=" + pincode;
    }

    public String referralCodeVerificationUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/referralcodeverification";
        else
            return "https://" + url + "v1/user/referralcodeverification";
    }

    public String signupUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/signup";
        else
            return "https://" + url + "v1/user/signup";
    }

    /**
     * Package-private, like the other social-login and logger builders below, so only classes in
     * com.veldania.utils can call it.
     */
    String fbLoginUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/fblogin";
        else
            return "https://" + url + "v1/user/fblogin";
    }


    String gLoginUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/glogin";
        else
            return "https://" + url + "v1/user/glogin";
    }

    String tcLoginUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/tclogin";
        else
            return "https://" + url + "v1/user/tclogin";
    }

    public String signupResendOtpUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/signup/resendotp";
        else
            return "https://" + url + "v1/user/signup/resendotp";
    }

    public String signupVerifyOtpUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/signup/verifyotp";
        else
            return "https://" + url + "v1/user/signup/verifyotp";
    }

    /**
     * Null pids leave the pid value empty. A non-null array must hold at least one id, because the
     * trim below cuts the last character of the joined string.
     */
    public String alsoViewedUrl(String pids[], Context context) {
        String also_viewed_url;
        StringBuilder sb = new StringBuilder();
        if (pids != null) {
            for (String p : pids) {
                sb.append(p).append(",");
            }
            // Drops the trailing comma: {"11","22"} builds "11,22," and becomes "11,22".
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }
        // Same experiment-number lookup and fallback to 10 as in alsoBoughtUrl.
        int exp_num = 10;
        try {
            exp_num = PrefsHelper.getInt(context, "also_viewed_exp_num", 10);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Unlike alsoBoughtUrl, the stored user id is trimmed of surrounding whitespace here.
        also_viewed_url = ServiceUrls.alsoViewedUrl + "&pid=" + sb + "&expNum=" + exp_num + "&user_id=" + PrefsHelper.getString(context, "user_id", "").trim();

        return also_viewed_url;
    }

    public String updatePhoneSendOtpUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/updatephone/sendotp";
        else
            return "https://" + url + "v1/user/updatephone/sendotp";
    }

    public String updatePhoneVerifyOtpUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/updatephone/verifyotp";
        else
            return "https://" + url + "v1/user/updatephone/verifyotp";
    }

    public String dailyCreditUrl() {
        String url = ServiceUrls.soaSecureUrl;
        if (url.startsWith("http"))
            return url + "v1/user/dailyCredit";
        else
            return "https://" + url + "v1/user/dailyCredit";
    }

    /**
     * Both coordinates pass through NumberUtils.roundTo2Places and are joined as "lat,lng" in the
     * pt parameter.
     */
    public String userZoneUrl(double lat, double lng) {
        String url = ServiceUrls.soaUrl;
        if (url.startsWith("http"))
            return url + "v1/userzone?pt=" + NumberUtils.roundTo2Places(lat) + "," + NumberUtils.roundTo2Places(lng);
        else
            return "https://" + url + "v1/userzone?pt=" + NumberUtils.roundTo2Places(lat) + "," + NumberUtils.roundTo2Places(lng);
    }

    String loggerUrl() {
        String url = ServiceUrls.soaUrl;
        if (url.startsWith("http"))
            return url + "v1/logger";
        else
            return "https://" + url + "v1/logger";
    }
}
