/*
 * Builds, once, the backend addresses the app calls. Two private selectors pick a row in the
 * Environment2 and SoaEnvironment lookup tables. Those rows give the REST bases and the SOA token,
 * credential and base settings, and each endpoint constant joins one of two REST bases with a path
 * and query. Production rows pass through server(), so the veldania.server system property can
 * move them to another server. It only works if set before this class loads, because the static
 * initializer computes every final field here once, in declaration order.
 */
package com.veldania.properties;

import com.veldania.utils.AppUtils2;

/**
 * Every member shown is static, so the class is used only through its fields and static methods
 * and carries no instance state.
 */
public class ServiceUrls {


    /**
     * Selects the REST API host. Among the shown constants only PRODUCTION lacks its own case, so
     * it reaches the default branch of both lookups. That default is the only branch routed
     * through server().
     */
    public enum Environment2 {
        PRODUCTION,
        SMOKE,
        STAGING,
        FQA,
        DEBUG,
        DEBUG_PGW,
        SMOKE_FT,
        STAGING_FT,
        STAGING_ANDROID;

        /**
         * Returns the base stored in secureBaseUrl. A null argument makes the switch throw
         * NullPointerException. Non-production rows are fixed literals that ignore
         * veldania.server. A constant added to the enum without a case here silently receives the
         * production address.
         */
        static String getSecureUrl(Environment2 env) {
            switch (env) {
                case SMOKE:
                    return "https://smokeapi.store.example/api/v11/";
                case STAGING:
                    return "https://apistaging.store.example/api/v11/";
                case FQA:
                    return "https://api-qa2.store.example/api/v11/";
                case DEBUG:
                    return "https://apidebug.store.example/api/v11/";
                case DEBUG_PGW:
                    return "https://apidebugpgw.store.example/api/v11/";
                case STAGING_FT:
                    return "https://apistagingft.store.example/api/v11/";
                case SMOKE_FT:
                    return "https://smokeapift.store.example/api/v11/";
                case STAGING_ANDROID:
                    return "https://mobileappstg.store.example/api/v11/";
                default:
                    // Reached by PRODUCTION. When veldania.server is set, server() replaces the
                    // scheme and host with the property value and keeps the versioned path after
                    // it.
                    return server("https://sm.store.example/api/v11/");
            }
        }

        /**
         * Returns the base stored in baseUrl. Its table matches getSecureUrl row for row except
         * the production host and the DEBUG row, which uses plain http here. Keep both switches in
         * step when adding an environment, since a constant missing from either falls to
         * production in that one only.
         */
        static String getUrl(Environment2 env) {
            switch (env) {
                case SMOKE:
                    return "https://smokeapi.store.example/api/v11/";
                case STAGING:
                    return "https://apistaging.store.example/api/v11/";
                case FQA:
                    return "https://api-qa2.store.example/api/v11/";
                case DEBUG:
                    return "http://apidebug.store.example/api/v11/";
                case DEBUG_PGW:
                    return "https://apidebugpgw.store.example/api/v11/";
                case STAGING_FT:
                    return "https://apistagingft.store.example/api/v11/";
                case SMOKE_FT:
                    return "https://smokeapift.store.example/api/v11/";
                case STAGING_ANDROID:
                    return "https://mobileappstg.store.example/api/v11/";
                default:
                    // The production host here differs from the secure default only in its host
                    // part. With veldania.server set, server() rewrites both, so baseUrl and
                    // secureBaseUrl end up on the same configured server.
                    return server("https://api.store.example/api/v11/");
            }
        }
    }

    /**
     * Selects the SOA settings: client id, secret, grant type, token address and two base
     * addresses. Only the production and default branches go through server(), and only getUrl
     * consults the reassignable soaApiUrl.
     */
    public enum SoaEnvironment {
        SOA_PRODUCTION,
        SOA_AUTH,
        SOA_ITE,
        SOA_SMOKE,
        SOA_DEBUG;

        /**
         * SOA_AUTH, SOA_SMOKE and SOA_DEBUG share one client id and SOA_ITE has its own.
         * SOA_PRODUCTION has no case and reaches the default production id. The result is read
         * once, into soaClientId.
         */
        static String getSOAClientId(SoaEnvironment env) {
            switch (env) {
                case SOA_AUTH:
                    return "YOUR_SOA_CLIENT_ID";
                case SOA_ITE:
                    return "YOUR_SOA_ITE_CLIENT_ID";
                case SOA_SMOKE:
                case SOA_DEBUG:
                    return "YOUR_SOA_CLIENT_ID";
                default:
                    return "YOUR_SOA_PRODUCTION_CLIENT_ID";
            }
        }

        /**
         * Production is named explicitly here, so among the shown constants only SOA_ITE reaches
         * the default. The grouping therefore differs from getSOAClientId: a new constant without
         * cases would get the production id here but the ITE secret, a mismatched pair.
         */
        static String getSOAClientSecret(SoaEnvironment env) {
            switch (env) {
                case SOA_PRODUCTION:
                    return "YOUR_SOA_PRODUCTION_CLIENT_SECRET";
                case SOA_AUTH:
                case SOA_SMOKE:
                case SOA_DEBUG:
                    return "YOUR_SOA_CLIENT_SECRET";
                default:
                    return "YOUR_SOA_ITE_CLIENT_SECRET";
            }
        }

        /**
         * The four non-production environments use the OAuth 2.0 client_credentials grant, which
         * authenticates the client alone. SOA_PRODUCTION reaches the default and uses the password
         * grant, which in OAuth 2.0 also needs a user's credentials at the token request.
         */
        static String getSOAGrantType(SoaEnvironment env) {
            switch (env) {
                case SOA_AUTH:
                case SOA_ITE:
                case SOA_SMOKE:
                case SOA_DEBUG:
                    return "client_credentials";
                default:
                    return "password";
            }
        }

        /**
         * For every non-production constant this returns the same host root as getUrl. Only the
         * production default differs, naming a separate secure host with an api/ path and passing
         * it through server().
         */
        static String getSecureUrl(SoaEnvironment env) {
            switch (env) {
                case SOA_AUTH:
                    return "https://soa-qa2.store.example/";
                case SOA_ITE:
                    return "https://soastaging.store.example/";
                case SOA_SMOKE:
                    return "https://soasmoke.store.example/";
                case SOA_DEBUG:
                    return "https://soadebug.store.example/";
                default:
                    return server("https://soa-secure.store.example/api/");
            }
        }

        /**
         * SOA_DEBUG has no case here. It therefore shares the production token endpoint, rewritten
         * by server() when the property is set, while both of its base addresses point at the
         * debug host.
         */
        static String getTokenUrl(SoaEnvironment env) {
            switch (env) {
                case SOA_AUTH:
                    return "https://oauth-qa1.store.example/token.php";
                case SOA_ITE:
                    return "https://univers.store.example/token.php";
                case SOA_SMOKE:
                    return "https://authsmoke.store.example/token.php";
                default:
                    return server("https://auth.store.example/token.php");
            }
        }

        // A non-empty soaApiUrl takes precedence over the built-in production address
        static String getUrl(SoaEnvironment env) {
            // soaApiUrl is read on each call, so a later assignment changes what this method
            // returns, but soaUrl keeps the result of the single call made during class
            // initialization. At that moment soaApiUrl, declared after soaUrl, still holds null.
            // The branch taken for soaUrl thus depends on how AppUtils2.isNotEmpty treats null.
            switch (env) {
                case SOA_PRODUCTION:
                    if (AppUtils2.isNotEmpty(ServiceUrls.soaApiUrl)) {
                        return ServiceUrls.soaApiUrl;
                    }
                    return server("https://soa-www.store.example/api/");
                case SOA_AUTH:
                    return "https://soa-qa2.store.example/";
                case SOA_ITE:
                    return "https://soastaging.store.example/";
                case SOA_SMOKE:
                    return "https://soasmoke.store.example/";
                case SOA_DEBUG:
                    return "https://soadebug.store.example/";
                default:
                    // Repeats the production logic for any constant that has no case of its own.
                    if (AppUtils2.isNotEmpty(ServiceUrls.soaApiUrl)) {
                        return ServiceUrls.soaApiUrl;
                    }
                    return server("https://soa-www.store.example/api/");
            }
        }
    }

    /**
     * The system property "veldania.server" (for example http://127.0.0.1:8089/) points the
     * production hosts at another server; unset, the addresses stay as written.
     */
    public static String server(String url) {
        // The property is read on every call, but the fields below call this only while the class
        // initializes. Setting or changing veldania.server after ServiceUrls is first touched
        // reaches only direct calls and soaApiUrl reassignments.
        String server = System.getProperty("veldania.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
    }

    /**
     * Read only by the field initializers below, and nothing shown reassigns them. They must stay
     * declared above those initializers, because Java rejects reading a static field by simple
     * name in an earlier field's initializer.
     */
    private static ServiceUrls.Environment2 environment = Environment2.PRODUCTION;
    private static ServiceUrls.SoaEnvironment soaEnvironment = SoaEnvironment.SOA_PRODUCTION;

    /**
     * These run in textual order right after the two selectors, so they see SOA_PRODUCTION and
     * store the production token address, id, secret and grant type.
     */
    public static final String tokenUrl = SoaEnvironment.getTokenUrl(soaEnvironment);
    public static final String soaClientId = SoaEnvironment.getSOAClientId(soaEnvironment);
    public static final String soaClientSecret = SoaEnvironment.getSOAClientSecret(soaEnvironment);
    public static final String soaGrantType = SoaEnvironment.getSOAGrantType(soaEnvironment);
    /**
     * Private, so outside code reaches the secure host only through the concatenated constants.
     * Like baseUrl it ends with a slash after the version segment, and paths appended to it begin
     * from there.
     */
    private static final String secureBaseUrl = Environment2.getSecureUrl(environment);
    public static final String baseUrl = Environment2.getUrl(environment);
    public static final String soaSecureUrl = SoaEnvironment.getSecureUrl(soaEnvironment);
    /**
     * The read of soaApiUrl happens inside getUrl's method body, which escapes Java's
     * forward-reference check. Because of that, soaUrl is computed while soaApiUrl, declared on
     * the next line, still has its default null, and it never sees the value assigned below.
     */
    public static final String soaUrl = SoaEnvironment.getUrl(soaEnvironment);
    /**
     * Public and non-final, so other code may reassign it, but later values reach only direct
     * calls of SoaEnvironment.getUrl. Its initial value is the same production SOA address that
     * getUrl falls back to.
     */
    public static String soaApiUrl = server("https://soa-www.store.example/api/");

    /**
     * Each endpoint constant is a fixed string formed from one base plus a path and query. Which
     * base it uses decides the host, so moving a constant between baseUrl and secureBaseUrl moves
     * its calls to the other production server.
     */
    public static final String registerGcmUrl = baseUrl + "register_gcm";
    /**
     * Ends with an open type= parameter; callers append the page type.
     */
    public static final String mobilePageUrl = baseUrl + "mobile_page?key=YOUR_API_KEY&type=";
    public static final String statesUrl = baseUrl + "atom/NSS/getStates?key=YOUR_API_KEY&platform=A";
    public static final String ifscCodeUrl = baseUrl+"atom/user/getifsccode?key=YOUR_API_KEY";
    /**
     * Carries no query string, unlike most constants here, so parameters appended to it must start
     * with a question mark.
     */
    public static final String userNotificationUrl = secureBaseUrl + "atom/communication/getUserNotification";

    public static final String orderUrl = baseUrl + "atom/order/getorder?key=YOUR_API_KEY";
    public static final String pgwRequestParamsUrl = secureBaseUrl + "atom/DoPayment/getPgwRequestParams?key=YOUR_API_KEY";
    public static final String momoeIframeUrl = secureBaseUrl + "atom/DoPayment/getMomoeIframe?key=YOUR_API_KEY&kml=1";

    public static final String cartUrl = secureBaseUrl + "atom/cart/getcart?key=YOUR_API_KEY";
    public static final String addProductToCartUrl = secureBaseUrl + "atom/cart/addProductToCart?key=YOUR_API_KEY";
    public static final String deleteProductFromCartUrl = secureBaseUrl + "atom/cart/deleteProductFromCart?key=YOUR_API_KEY";
    public static final String generateOtpUrl = secureBaseUrl + "atom/otpConfirmation/generateOtp?key=YOUR_API_KEY";
    public static final String placeNewOrderUrl = secureBaseUrl + "atom/order/placeNewOrder?key=YOUR_API_KEY";
    /**
     * Same string as placeNewOrderUrl; only the names differ.
     */
    public static final String placeNewOrderSecondaryUrl = secureBaseUrl + "atom/order/placeNewOrder?key=YOUR_API_KEY";
    public static final String verifyOtpUrl = secureBaseUrl + "atom/otpConfirmation/verifyOtp?key=YOUR_API_KEY";
    public static final String paymentDataUrl = secureBaseUrl + "atom/Payment/getPaymentData?key=YOUR_API_KEY";
    public static final String wishlistUrl = secureBaseUrl + "atom/wishlist/getWishlist?key=YOUR_API_KEY";
    public static final String addWishlistProductUrl = secureBaseUrl + "atom/wishlist/addProductToWishlist?key=YOUR_API_KEY";
    public static final String removeWishlistProductUrl = secureBaseUrl + "atom/wishlist/removeProductFromWishlist?key=YOUR_API_KEY";
    public static final String applyGiftCertificateUrl = secureBaseUrl + "atom/giftCertificates/applyGiftCertificate?key=YOUR_API_KEY";
    public static final String removeGiftCertificateUrl = secureBaseUrl + "atom/giftCertificates/removeGiftCertificate?key=YOUR_API_KEY";
    public static final String userUrl = secureBaseUrl + "atom/user/getUser?key=YOUR_API_KEY";
    public static final String editUserUrl = secureBaseUrl + "atom/user/edituser?key=YOUR_API_KEY";
    public static final String addUserUrl = secureBaseUrl + "atom/user/adduser?key=YOUR_API_KEY";
    public static final String profileUrl = secureBaseUrl + "atom/user/getprofile?key=YOUR_API_KEY";
    public static final String wishlistProductIdsUrl = secureBaseUrl + "atom/wishlist/getWishlistProductIds?key=YOUR_API_KEY";
    public static final String reorderUrl=secureBaseUrl + "atom/Order/reorder?key=YOUR_API_KEY";

    public static final String cityStateByPincodeUrl = secureBaseUrl + "atom/NSS/getCityStateByPincode?key=YOUR_API_KEY&platform=A";
    public static final String productsShippingInfoUrl = baseUrl + "atom/shipping/getProductsShippingInfo?platform=A&key=YOUR_API_KEY";
    public static final String mobileMenuUrl = baseUrl + "mobile_menu?qomenu=0&key=YOUR_API_KEY";
    public static final String hCategoryUrl = baseUrl + "hcategory?key=YOUR_API_KEY";
    public static final String productsCodInfoUrl = secureBaseUrl + "atom/Product/getProductsCODInfo?key=YOUR_API_KEY&platform=A";
    public static final String orderDetailByTokenUrl = baseUrl + "atom/order/getOrderDetailByToken?key=YOUR_API_KEY";
    public static final String userCluesBucksInfoUrl = baseUrl + "atom/cluesBucks/getUserCBInfo?key=YOUR_API_KEY&platform=A";
    public static final String cbGroupInfoUrl = secureBaseUrl + "atom/CluesBucks/getCbGroupInfo?key=YOUR_API_KEY&platform=A";
    public static final String userCbRecordsUrl = secureBaseUrl + "atom/CluesBucks/getUserCbRecords?key=YOUR_API_KEY&platform=A";
    /**
     * Refreshes through the REST secure base, separate from the SOA tokenUrl above.
     */
    public static final String refreshTokenUrl = secureBaseUrl + "atom/auth/refreshToken?key=YOUR_API_KEY&platform=A";

    /**
     * Ends with a question mark, so callers append the query string directly.
     */
    public static final String retentionUrl = secureBaseUrl + "Retention?";
    public static final String fetchOrdersUrl = secureBaseUrl + "atom/fetchOrders/fetchOrders";
    public static final String searchTrendingsUrl = secureBaseUrl + "search_trendings?key=YOUR_API_KEY";


    public static final String colorVariantUrl = baseUrl + "colorvariant?key=YOUR_API_KEY";
    /**
     * The return id is appended to the trailing return_id=.
     */
    public static final String commentsZendeskUrl = baseUrl + "commentsOsZendesk?key=YOUR_API_KEY&return_id=";
    public static final String editOrderUrl = baseUrl + "atom/order/editOrder?key=YOUR_API_KEY";
    public static final String promotionUrl = secureBaseUrl + "atom/salesbooster/getPromotion?key=YOUR_API_KEY";
    public static final String addCommentsUrl = secureBaseUrl + "addComments?key=YOUR_API_KEY";
    public static final String paymentFailedDataUrl=secureBaseUrl + "atom/Payment/getDataForPaymentFailed?key=YOUR_API_KEY&platform=A&order_id=";

    public static final String convertPrepaidToCodUrl=secureBaseUrl + "atom/order/convertPrepaidToCod?key=YOUR_API_KEY";
    /**
     * Same path and query as searchTrendingsUrl, but on baseUrl, so in production the two reach
     * different hosts.
     */
    public static final String searchTrendingsMobileUrl=baseUrl + "search_trendings?key=YOUR_API_KEY";

    public static final String tagPromotionUrl=secureBaseUrl + "atom/salesbooster/tagPromotion?key=YOUR_API_KEY";
    public static final String productPromotionsUrl=secureBaseUrl + "atom/cart/getProductPromotions?key=YOUR_API_KEY";
    public static final String categoryTreeUrl=baseUrl + "categorytree?key=YOUR_API_KEY";
    public static final String alsoViewedUrl=baseUrl + "alsoviewed?key=YOUR_API_KEY";
    public static final String personalizationUrl=baseUrl + "personalization?key=YOUR_API_KEY";
    /**
     * Identical to personalizationUrl. personalizationBoxUrl further down adds an open boxType=
     * parameter on the same path.
     */
    public static final String personalizationAltUrl=baseUrl + "personalization?key=YOUR_API_KEY";

    public static final String sizeChartUrl=secureBaseUrl + "size_chart_new?key=YOUR_API_KEY";


    /**
     * Ends with an ampersand after its fixed parameters, including to_mode=neft, so callers append
     * further key=value pairs with no separator of their own.
     */
    public static final String changeRefundModeUrl=secureBaseUrl+"atom/refund/changeRefundMode?key=YOUR_API_KEY&platform=A&source=C&to_mode=neft&";
    /**
     * The order id is appended to the trailing order_id=.
     */
    public static final String pgwResponseUrl=secureBaseUrl + "atom/DoPayment/ResponseFromPgw?key=YOUR_API_KEY&platform=A&order_id=";

    public static final String addFeedbacksUrl=baseUrl+"atom/feedbacksAndRatings/addfeedbacks?key=YOUR_API_KEY";
    public static final String feedbacksUrl=baseUrl+"atom/feedbacksAndRatings/getfeedbacks?key=YOUR_API_KEY";
    public static final String bankDetailsUrl=secureBaseUrl + "atom/user/getBankDetails?key=YOUR_API_KEY";
    public static final String addBankDetailsUrl=secureBaseUrl + "atom/user/addBankDetails?key=YOUR_API_KEY";
    public static final String ignoreFeedbacksUrl=baseUrl+"atom/feedbacksAndRatings/ignorefeedbacks?key=YOUR_API_KEY";
    public static final String resaleUserInfoUrl=secureBaseUrl + "resalemobile?key=YOUR_API_KEY&type=user_info&info_id=";
    public static final String productHashUrl=secureBaseUrl + "atom/product/getProductHash?key=YOUR_API_KEY";
    public static final String scanDeliveryQrUrl=secureBaseUrl + "scandeliveryqr?key=YOUR_API_KEY";
    public static final String npsSurveyUrl=secureBaseUrl + "nps_survey?key=YOUR_API_KEY";
    public static final String resaleDropdownUrl=secureBaseUrl + "resalemobile?key=YOUR_API_KEY&type=dropdown";
    public static final String initiatePaymentUrl=secureBaseUrl + "/atom/DoPayment/initiatePayment?key=YOUR_API_KEY";
    public static final String userSuccessPaymentInfoUrl=secureBaseUrl + "/atom/Payment/getUserSuccessPaymentInfo?key=YOUR_API_KEY";
    public static final String promotionMsgsUrl=secureBaseUrl + "/atom/GetPayment/getPromotionMsgs?key=YOUR_API_KEY&platform=A";
    public static final String ctobWidgetUrl=baseUrl + "ctobwidget?key=YOUR_API_KEY";
    public static final String checkReturnCloneUrl=baseUrl + "checkReturnCloneAvailability?key=YOUR_API_KEY";
    public static final String replacementCloneUrl=baseUrl + "replacementClone?key=YOUR_API_KEY";
    public static final String referralUserUrl=baseUrl + "referral?key=YOUR_API_KEY&user_id=";
    public static final String tinyUrlServiceUrl=baseUrl + "tinyurlservice?key=YOUR_API_KEY";
    public static final String referEarnUrl=baseUrl + "refer_earn?key=YOUR_API_KEY";
    public static final String userCbSegregationUrl=secureBaseUrl + "atom/user/getUserCBSegregation?key=YOUR_API_KEY&platform=A";
    public static final String referralCbDetailsUrl=secureBaseUrl + "atom/LoginReferralAPI/referralCBDetails?key=YOUR_API_KEY&platform=A";
    public static final String paymentGenerateOtpUrl=secureBaseUrl + "atom/DoPayment/generateOtp?key=YOUR_API_KEY";
    public static final String verifyOtpFetchBalanceUrl=secureBaseUrl + "atom/DoPayment/verifyOtpAndFetchBalance?key=YOUR_API_KEY";
    public static final String walletBalanceUrl=secureBaseUrl + "atom/DoPayment/fetchWalletBalance?key=YOUR_API_KEY";
    public static final String referralUrl=secureBaseUrl + "referral?key=YOUR_API_KEY";
    public static final String productVideosUrl=secureBaseUrl + "product_videos?key=YOUR_API_KEY";
    public static final String inviteCartInfoUrl=secureBaseUrl + "invite_cart_info?key=YOUR_API_KEY";
    public static final String inviteFriendsUrl=secureBaseUrl + "invite_friends?key=YOUR_API_KEY";
    public static final String likedUsersUrl=secureBaseUrl + "liked_users?key=YOUR_API_KEY&product_id=";
    public static final String likeDiscountUrl=secureBaseUrl + "like_discount?key=YOUR_API_KEY";

    public static final String momoeUserUrl=baseUrl + "atom/Payment/getMomoeUser?key=YOUR_API_KEY";
    public static final String myPaymentDataUrl=secureBaseUrl + "atom/Payment/getMyPaymentData?key=YOUR_API_KEY";
    public static final String delinkWalletUrl=secureBaseUrl + "atom/DoPayment/delinkWallet?key=YOUR_API_KEY";
    public static final String paymentSuccessDataUrl=secureBaseUrl + "atom/Payment/getPaymentSuccessData?key=YOUR_API_KEY";
    public static final String sendOtpUrl=secureBaseUrl + "atom/SendOtp/sendOtp?key=YOUR_API_KEY";
    public static final String otpVerificationUrl=secureBaseUrl + "atom/OtpGenerationVerification/verifyOtp?key=YOUR_API_KEY";
    public static final String allBanksUrl=secureBaseUrl + "/atom/user/getAllBanks?key=YOUR_API_KEY&platform=A";
    public static final String adzoneWrapperUrl=secureBaseUrl + "/atom/AdzoneWrapper/wrapper?key=YOUR_API_KEY";
    public static final String androidExitUrl=baseUrl + "android_exit?key=YOUR_API_KEY";

    public static final String userCbPlusInfoUrl=baseUrl + "/atom/cluesBucks/getUserCBPlusInfo?key=YOUR_API_KEY&platform=A";

    public static final String paymentDetailsUrl=secureBaseUrl+"atom/Payment/getPaymentDetails?key=YOUR_API_KEY&platform=A";

    public static final String manualSearchUrl=baseUrl+"manual_search?key=YOUR_API_KEY&type=M&platform=A";

    public static final String orderStatusUrl  = baseUrl+"atom/order/orderStatus?key=YOUR_API_KEY";

    public static final String saveInsuranceDataUrl=baseUrl+"save_insurance_data?key=YOUR_API_KEY&platform=A";

    public static final String crossSellingUrl=secureBaseUrl+"atom/cart/crossSelling?key=YOUR_API_KEY&platform=A";

    public static final String encryptOrderParamsUrl=secureBaseUrl+"/atom/order/encryptOrderParams?key=YOUR_API_KEY";
    /**
     * The state filter is fixed to all; only the order id is left for the caller to append.
     */
    public static final String ticketDetailsUrl=baseUrl+"atom/OsTicket/getTicketDetails?key=YOUR_API_KEY&platform=A&state=all&order_id=";

    public static final String qoProductWrapperUrl=baseUrl+"qoproduct_wrapper?key=YOUR_API_KEY&page=S&keyword=";

    public static final String orderTaxInvoiceUrl=baseUrl+"atom/returns/getOrderTaxInvoice?key=YOUR_API_KEY&platform=A";

    public static final String orderFaqsUrl=baseUrl+"atom/order/getOrderFaqs?key=YOUR_API_KEY&platform=A&lang_type=";

    public static final String resellerProductsUrl = secureBaseUrl + "reseller_products?key=YOUR_API_KEY&platform=A";
    /**
     * Rows pair a page key at index 0 with its address at index 1. The key help_topic appears on
     * two rows with different page parameters, so any lookup by key meets two entries for it.
     */
    public static final String[][] pageLinks = {
            {"buyer_central", baseUrl + "/pages?page=buyer_central&key=YOUR_API_KEY"},
            {"about_us", baseUrl + "/pages?page=about_us&key=YOUR_API_KEY"},
            {"contact_us", baseUrl + "/pages?page=contact_us&key=YOUR_API_KEY"},
            {"privacy_policy", baseUrl + "/pages?page=privacy_policy&key=YOUR_API_KEY"},
            {"user_agreement", baseUrl + "/pages?page=user_agreement&key=YOUR_API_KEY"},
            {"customer-support-android", baseUrl + "/pages?page=customer-support-android&key=YOUR_API_KEY"},
            {"tnc_cluesbucks", baseUrl + "/pages?page=tnc_cluesbucks&key=YOUR_API_KEY"},
            {"sell_with_us", baseUrl + "/pages?page=sell_with_us&key=YOUR_API_KEY"},
            {"help_topic", baseUrl + "/pages?page=help_topic&key=YOUR_API_KEY"},
            {"help_topic", baseUrl + "/pages?page=app-return-confirmation&key=YOUR_API_KEY"},
            {"return_faq", baseUrl + "/pages?page=return_faq&key=YOUR_API_KEY"},
            {"return_policy", baseUrl + "/pages?page=return_policy&key=YOUR_API_KEY"},
            {"App-faq", baseUrl + "/pages?page=App-faq&key=YOUR_API_KEY"}
    };
    public static final String categoryUrl = baseUrl + "category?key=YOUR_API_KEY&cat_id=";
    public static final String searchHCategoryUrl = baseUrl + "searchHcategory?key=YOUR_API_KEY&search_version=1&q=";
    public static final String searchUrl = baseUrl + "search?key=YOUR_API_KEY&search_version=1&q=";
    public static final String myAccountUrl = secureBaseUrl + "myaccount_mobile?key=YOUR_API_KEY&user_id=";
    public static final String passwordUrl = secureBaseUrl + "password?key=YOUR_API_KEY";
    public static final String profileDetailsUrl = secureBaseUrl + "profile_details?key=YOUR_API_KEY&platform=A";
    public static final String addressBookUrl = secureBaseUrl + "addressbook?key=YOUR_API_KEY";
    public static final String ordersUrl = secureBaseUrl + "orders?key=YOUR_API_KEY";
    public static final String trackingOrderUrl = secureBaseUrl + "trackingorder?key=YOUR_API_KEY";
    /**
     * Same string as ordersUrl.
     */
    public static final String ordersListUrl = secureBaseUrl + "orders?key=YOUR_API_KEY";

    public static final String menuListUrl = baseUrl + "menulist?key=YOUR_API_KEY";
    public static final String merchantDetailsUrl = baseUrl + "merchantdetails?key=YOUR_API_KEY&merchant_id=";
    public static final String similarSearchUrl = baseUrl + "similar_search?key=YOUR_API_KEY&product_id=";
    public static final String newDealsUrl = baseUrl + "new_deals?key=YOUR_API_KEY&gid=";
    public static final String homeStoryUrl = baseUrl + "home_story?key=YOUR_API_KEY&gid=";
    public static final String breadcrumbUrl = baseUrl + "getbreadcrumb?key=YOUR_API_KEY";
    public static final String cluesBucksUrl = secureBaseUrl + "cluesbucks?key=YOUR_API_KEY";
    public static final String appDataUrl = secureBaseUrl + "app_data?key=YOUR_API_KEY";
    public static final String startupConfigUrl = baseUrl + "startupconfig?key=YOUR_API_KEY";
    /** Device-info lookup: GET &android_id=<id> answers {msg:"success", response:{mcid}}. */
    public static final String mcidUrl = baseUrl + "phone_info?key=YOUR_API_KEY";
    public static final String deliveryLocationUrl = baseUrl + "deliverylocation?key=YOUR_API_KEY&pincode_no=";
    public static final String autosuggestUrl = baseUrl + "autosuggest?key=YOUR_API_KEY";
    public static final String returnFormUrl = secureBaseUrl + "returnform?key=YOUR_API_KEY&order_id=";
    public static final String cancelReturnUrl = secureBaseUrl + "cancelreturn?key=YOUR_API_KEY";
    /**
     * Unlike most constants, this one carries no key parameter; the user id is appended to the
     * trailing user_id=. rateProductDetailsUrl below likewise has no key.
     */
    public static final String userFeedbacksUrl = secureBaseUrl + "feedbacks?user_id=";
    public static final String rateProductDetailsUrl = secureBaseUrl + "/rateproductdetails?order_id=";
    public static final String submitReturnFileUrl = secureBaseUrl + "submitreturnfile?key=YOUR_API_KEY";
    public static final String returnImageUploadUrl = secureBaseUrl + "rfimageupload?key=YOUR_API_KEY";
    public static final String returnByIdUrl = secureBaseUrl + "getreturnbyid?key=YOUR_API_KEY&return_id=";
    public static final String returnRequestListUrl = secureBaseUrl + "returnrequestlist?key=YOUR_API_KEY";
    public static final String customerCareUrl = secureBaseUrl + "customercare?key=YOUR_API_KEY&platform=A";
    public static final String pageUrl = baseUrl + "getpage?key=YOUR_API_KEY&seo_name=";
    public static final String propertyUrl = baseUrl + "property?key=YOUR_API_KEY&type=seoname&name=";
    public static final String productVariantsUrl = baseUrl + "getproductvariants?key=YOUR_API_KEY&product_id=";
    public static final String merchantStoreUrl = baseUrl + "merchant_store?key=YOUR_API_KEY&company_id=";
    public static final String personalizationBoxUrl = baseUrl + "personalization?key=YOUR_API_KEY&boxType=";

    public static final String featureRecommendationUrl = baseUrl + "feature_recommendation?key=YOUR_API_KEY&product_id=";
    /**
     * The category and brand flag are fixed in the string; only brand_id is left open for the
     * caller.
     */
    public static final String productsByBrandUrl = baseUrl + "getproductbybrand?key=YOUR_API_KEY&cat_id=7068&brand=1&brand_id=";
    public static final String emiOptionsUrl = baseUrl + "emi_options?key=YOUR_API_KEY";
    public static final String productsInfoUrl = baseUrl + "products_info?key=YOUR_API_KEY&refurbished_key=1";
    public static final String productInfoUrl = secureBaseUrl + "atom/product/getProductInfo?key=YOUR_API_KEY";
    public static final String productFeaturesUrl = baseUrl + "product_features_new?key=YOUR_API_KEY";
    public static final String reviewDetailsUrl = baseUrl + "reviewdetails?key=YOUR_API_KEY";
    public static final String merchantInfoUrl = baseUrl + "merchant_info?key=YOUR_API_KEY&product_id=";
    public static final String productMoreSellersUrl = baseUrl + "product_more_sellers?key=YOUR_API_KEY&product_id=";
    public static final String siblingFeaturesUrl = baseUrl + "sibling_features?key=YOUR_API_KEY&product_id=";
    /**
     * Has neither a key nor any query string.
     */
    public static final String feedbackEmailUrl = baseUrl + "feedbackemail";
    public static final String nrhStateUrl = baseUrl + "nrh_state?key=YOUR_API_KEY";
    public static final String nrhCategoryUrl = baseUrl + "nrh_category?key=YOUR_API_KEY";
    public static final String profileDataUrl = secureBaseUrl + "profile_data?key=YOUR_API_KEY";
    public static final String genderUrl = secureBaseUrl + "gender?key=YOUR_API_KEY";
    /**
     * From here through topInfluencerUrl each constant uses baseUrl with platform=A. brandListUrl
     * leaves page= open for the caller's page number.
     */
    public static final String trendingHashTagUrl=baseUrl+"atom/Community/trendingHashTag?key=YOUR_API_KEY&platform=A";
    public static final String brandDetailsUrl=baseUrl + "atom/BrandDetails/detail?key=YOUR_API_KEY&platform=A";
    public static final String brandListUrl=baseUrl+ "atom/BrandPage/brandlist?key=YOUR_API_KEY&platform=A&page=";
    public static final String saveUserFollowUrl=baseUrl+"atom/Community/saveUserFollowData?key=YOUR_API_KEY&platform=A";
    public static final String postDataUrl=baseUrl+"atom/Community/getDataFromPostId?key=YOUR_API_KEY&platform=A";
    public static final String userBasedPostsUrl=baseUrl+"atom/wishlist/getUserBasedPosts?key=YOUR_API_KEY&platform=A";
    public static final String hashtagUrl=baseUrl+"atom/Community/hashtag?key=YOUR_API_KEY&platform=A";
    public static final String allPostsUrl=baseUrl+"atom/Community/allPosts?key=YOUR_API_KEY&platform=A";
    public static final String updateLikeUrl=baseUrl+"atom/Community/updateLike?key=YOUR_API_KEY&platform=A";
    public static final String bookmarkedUrl=baseUrl+"atom/Community/bookmarked?key=YOUR_API_KEY&platform=A";
    public static final String mostLikedUrl=baseUrl+"atom/Community/mostLiked?key=YOUR_API_KEY&platform=A";
    public static final String topInfluencerUrl=baseUrl+"atom/Community/topInfluncer?key=YOUR_API_KEY&platform=A";
    /**
     * Carries no platform parameter, unlike the community endpoints just above it.
     */
    public static final String sendMerchantNotificationUrl=baseUrl+"atom/communication/sendNotificationByMerchant?key=YOUR_API_KEY";

}
