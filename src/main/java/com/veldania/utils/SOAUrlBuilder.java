package com.veldania.utils;

import android.content.Context;

public class SOAUrlBuilder {
    private static final String PERSONALIZATION_URL_BODY = "Personalizationwidget?boxType=";
    private static final String HTTP = "https://";
    public static final String CURRENT_SOA_API_VERSION = "v1/";

    public String getPinCodeApiURL(String zipcode) {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "pincode?pincode="
                    + zipcode;
        else
            return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION
                    + "pincode?pincode=" + zipcode;
    }

    public String getZoneApiURL(double latitude, double longitude) {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION
                    + "userzone?pt=" + Utils.roundOff(latitude) + "," + Utils.roundOff(longitude);
        else
            return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION
                    + "userzone?pt=" + Utils.roundOff(latitude) + "," + Utils.roundOff(longitude);
    }

    public String merchantApiURL(String pt) {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "merchant/nearby?pt="
                    + pt;
        else
            return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION
                    + "merchant/nearby?pt=" + pt;
    }

    public String getCarrierApiUrl(String orderId) {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular + "v2/app/carrier/rmaServiceability?order_id="
                    + orderId;
        else
            return HTTP + Constants.SoaHostNameRegular
                    + "v2/app/carrier/rmaServiceability?order_id=" + orderId;
    }

    public String getWelcomeRewardsApiUrl() {
        if (Constants.SoaHostNameSecure.startsWith("http"))
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/dailyCredit";
        else
            return HTTP + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/dailyCredit";
    }

    public String getHostNameOAuth() {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular;
        else
            return HTTP + Constants.SoaHostNameRegular;
    }

    public String getuserzoneApiUrl() {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "userzone";
        else
            return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "userzone";
    }

    public String getUrlForUserLocationToServer() {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "geo/usergeo";
        else
            return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "geo/usergeo";
    }

    public String loggerApiURL() {
        if (Constants.SoaHostNameRegular.startsWith("http"))
            return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "logger";
        else
            return "http://" + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "logger";
    }

    public String getBankingDetails(String userId) {
        if (Constants.SoaHostNameRegular.startsWith("http")) {
            return Constants.SoaHostNameRegular + "bankdetails?user_id=" + userId;
        } else {
            return "http://" + Constants.SoaHostNameRegular + "bankdetails?user_id=" + userId;
        }
    }

    public String getSizeChart(String product_id) {
        return Constants.ApiUrl.SIZE_CHART + "&product_id=" + product_id;
    }

    public String getBankingDetailsEdit(String userId, String userNeftId, String encrypt) {
        if (Constants.SoaHostNameRegular.startsWith("http")) {
            return Constants.SoaHostNameRegular + "bankdetails?user_id=" + userId + "&user_neft_id=" + userNeftId + "&encrypt=" + encrypt;
        } else {
            return "http://" + Constants.SoaHostNameRegular + "bankdetails?user_id=" + userId + "&user_neft_id=" + userNeftId + "&encrypt=" + encrypt;
        }
    }

    public String getBankingUrl() {
        if (Constants.SoaHostNameRegular.startsWith("http")) {
            return Constants.SoaHostNameRegular + "bankdetails";
        } else {
            return "http://" + Constants.SoaHostNameRegular + "bankdetails";
        }
    }

    public String verifyOtpUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        }
    }

    public String getLoginWithPasswordUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/login";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/login";
        }
    }

    public String getLoginViaOTPUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/loginviaotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/loginviaotp";
        }
    }

    public String getLoginViaOTPVerifyOTPUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/loginviaotp/verifyotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/loginviaotp/verifyotp";
        }
    }

    public String getForgotPasswordApiUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/forgotpassword";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/forgotpassword";
        }
    }

    public String getForgotPasswordViaVerifyOtpUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/forgotpassword/verifyotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/forgotpassword/verifyotp";
        }
    }

    public String getSignUpApiUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup";
        }
    }

    public String getUpdatePhoneViaVerifyOtpUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/updatephone/verifyotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/updatephone/verifyotp";
        }
    }

    public String getUpdatePhoneSendOTPUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/updatephone/sendotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/updatephone/sendotp";
        }
    }

    public String getSignUpVerifyOTPApiUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup/verifyotp";
        }
    }

    public String getSignUpResendOTPApiUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup/resendotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup/resendotp";
        }
    }

    public String getSignUpLoginFacebookUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/fblogin";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/fblogin";
        }
    }

    public String getSignUpLoginGoogleUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/glogin";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/glogin";
        }
    }

    public String getSignUpLoginTruecallerUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/tclogin";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/tclogin";
        }
    }

    public String getChangePasswordUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/resetpassword";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/resetpassword";
        }
    }

    public String getCheckUserExistsUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/checkuserexists";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/checkuserexists";
        }
    }

    public String getPersonalizeProductsUrl(String pid, String pageType, Context context) {

        int expNum = 10;
        try {
            expNum = SharedPrefUtils.getInt(context, "also_viewed_exp_num", 10);
        } catch (Exception exe) {
            Logger.log(exe);
        }

        if (SharedPrefUtils.getBoolean(context, "is_combo_enable", false)) {
            return Constants.ApiUrl.BEST_SELLER + "&boxType=ALSO_BOUGHT&pid=" + pid + "&pageType=" + pageType + "&source=app&expNum=" + expNum + "&combo=1" + "&proLimit=20" + "&user_id=" + SharedPrefUtils.getString(context, "user_id", "");

        } else {
            return Constants.ApiUrl.BEST_SELLER + "&boxType=ALSO_BOUGHT&pid=" + pid + "&pageType=" + pageType + "&source=app&expNum=" + expNum + "&user_id=" + SharedPrefUtils.getString(context, "user_id", "");
        }

    }

    public String getBestSellingProductUrl(String pid, Context context) {
        return Constants.ApiUrl.BEST_SELLER + "&boxType=BEST_SELLER&pid=" + pid + "&user_id=" + SharedPrefUtils.getString(context, "user_id", "");
    }

    public String getUpSellingProductUrl(String mpid[], Context context) {
        String pids = "";
        if (mpid != null) {
            for (String pid : mpid) {
                pids += pid + ",";
            }
            pids = pids.substring(0, pids.length() - 1);
        }

        int expNum = 10;
        try {
            expNum = SharedPrefUtils.getInt(context, "also_viewed_exp_num", 10);
        } catch (Exception exception) {
            Logger.log(exception);
        }
        return Constants.ApiUrl.ALSO_VIEWED + "&pid=" + pids + "&expNum=" + expNum + "&user_id=" + SharedPrefUtils.getString(context, "user_id", "").trim();
    }

    public String getFbLinkEmailUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/fblinkemail";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/fblinkemail";
        }
    }

    public String getFbLinkEmailOTPVeriyUrl() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/fblinkemail/verifyotp";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/fblinkemail/verifyotp";
        }
    }

    public String getReferralCodeVerification() {
        if (Constants.SoaHostNameSecure.startsWith("https")) {
            return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/referralcodeverification";
        } else {
            return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/referralcodeverification";
        }
    }
}
