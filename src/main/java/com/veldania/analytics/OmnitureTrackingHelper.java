/*
 * Sends app analytics through the Adobe Mobile SDK and keeps the shared identity and page context
 * that the hits carry. Callers build a keyed map, directly or with one of the two inner builders,
 * and pass it to trackState or trackAction. trackState adds user, device, date and previous-page
 * fields plus any action data deferred since the last state. trackAction adds the marketing id and
 * PII fields. Static fields, preference flags and Constants flags carry state between calls and
 * are cleared once reported, and printLogs logs each sent payload and, when a preference enables
 * it, forwards it to HTTP endpoints.
 */
package com.veldania.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.adobe.mobile.VisitorID;
import com.android.volley.Request;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.veldania.R;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helper class with generic android tracking call.
 */

public class OmnitureTrackingHelper {

    private static String pageType = "";
    /**
     * Buffer of action data deferred by the four-argument trackAction. The next trackState that
     * reaches its merge step copies every entry into its payload and then swaps in a new empty
     * map, so deferred data goes out with one state hit. It is static and shared by all callers,
     * and deferring the same key twice keeps only the last value.
     */
    private static Map<String, Object> localContextData = new HashMap<>();


    /**
     * Page type and name of the previous state call. trackState writes them into the payload as
     * myapp.prevpagetype and myapp.prevpagename before replacing them with the current page's
     * values, so each state hit carries the page that came before it.
     */
    public static String LAST_PAGE_TYPE = "";
    public static String LAST_PAGE_NAME = "";
    /**
     * Cleared to false at the start of every trackState call.
     */
    public static boolean isFromWebPayU = false;

    /**
     * Hands the Adobe SDK its Android context and turns SDK debug logging on or off from
     * AppConfig.isLoginPending. The SDK calls made by the methods below rely on this context, so
     * call this first.
     */
    public static void init(Context context) {
        Config.setContext(context);
        Config.setDebugLogging(AppConfig.isLoginPending);


    }


    /**
     * Same as the four-argument form with logging requested.
     */
    public static void trackState(final Context context, String reportSuiteId, Map<String, Object> contextData) {
        trackState(context,reportSuiteId, contextData,true);
    }


    /**
     * Enriches the caller's map in place and sends it as an Adobe state. The work runs in two
     * guarded stages. The first adds user, device, date, out-of-stock, permission and
     * previous-page fields, and the second merges deferred action data, sets the Firebase identity
     * and sends. Each stage has its own catch, so a failure while enriching still lets the hit go
     * out with the fields added so far. No Exception escapes this method.
     */
    public static void trackState(final Context context, String reportSuiteId, Map<String, Object> contextData,boolean isLogEnabled) {

        try {

            if(isFromWebPayU) {
                isFromWebPayU = false;
            }

            // A logged-in id wins over a guest id. When both preferences are empty, no user.id is
            // added and any value the caller put there stays.
            String logged_in_user_id = PrefsHelper.getString(context, "user_id", "");
            String guestUserId = PrefsHelper.getString(context, "guest_user_id", "");

            if (!logged_in_user_id.equals("")) {
                contextData.put("user.id", logged_in_user_id);
            } else if (!guestUserId.equals("")) {
                contextData.put("user.id", guestUserId);
            }
            try {
                // Whole seconds since the epoch, truncated: 5,999 ms gives 5.
                Long tsLong = System.currentTimeMillis() / 1000;
                contextData.put("myapp.model", Build.MODEL);
                contextData.put("myapp.manufacturer", Build.MANUFACTURER);
                contextData.put("myapp.ts", tsLong);
                contextData.put("platform", "Android APP");
                contextData.put("myapp.deviceandroidid", AppUtils2.getAndroidId(context));
                String mid = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                // The email and the authenticated-state marker are added to the payload only when
                // an email is stored.
                if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "email", ""))) {
                    contextData.put("email_id", PrefsHelper.getString(context, "email", ""));
                    contextData.put("visitorIdentifiers", VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
                }
                // Syncs the stored email with the visitor service on every call, even when it is
                // empty. login_status_new alone picks authenticated or logged-out state, whether
                // or not an email exists.
                boolean isloginStatusNew = PrefsHelper.getBoolean(context, "login_status_new", false);
                Map identifiers = new HashMap();
                if (isloginStatusNew) {
                    identifiers.put("email_id", PrefsHelper.getString(context, "email", ""));
                    Visitor.syncIdentifiers(identifiers, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
                } else {
                    identifiers.put("email_id", PrefsHelper.getString(context, "email", ""));
                    Visitor.syncIdentifiers(identifiers, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT);
                }


                // The marketing id is added only when one is stored; the same preference feeds
                // Firebase further down.
                if (AppUtils2.isNotEmpty(mid)) {
                    contextData.put("mid", mid);
                }
                try {
                    // Stored gender codes map 1 to Male and 2 to Female. The default 0, or any
                    // other value, leaves user.gender unset.
                    int gender = PrefsHelper.getInt(context, "Gender", 0);
                    if (gender == 1) {
                        contextData.put("user.gender", "Male");
                    } else if (gender == 2) {
                        contextData.put("user.gender", "Female");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Both values come from one Calendar reading and use the device's default
                    // locale. The cohort is day, abbreviated month and four-digit year joined by
                    // dashes, and user.day is the full weekday name, such as Monday.
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    Calendar cal = Calendar.getInstance();
                    contextData.put("myapp.visitcohort", AppUtils2.isNotEmpty(dateFormat.format(cal.getTime())) ? dateFormat.format(cal.getTime()) : "");
                    DateFormat dayFormat = new SimpleDateFormat("EEEE");
                    contextData.put("user.day", AppUtils2.isNotEmpty(dayFormat.format(cal.getTime())) ? dayFormat.format(cal.getTime()) : "");
                    // Joins the out-of-stock products gathered elsewhere into one string with a
                    // trailing comma, in the set's iteration order. A set holding A and B gives
                    // "A,B,"; an empty set adds no key.
                    String out_of_stock_products = "";
                    for (Object product : Constants.outOfStockProductSet) {
                        out_of_stock_products = out_of_stock_products + product + ",";
                    }
                    if (!out_of_stock_products.equalsIgnoreCase("")) {
                        contextData.put("myapp.soldout_new1", out_of_stock_products);
                    }
                    // The set is replaced on every call that gets this far, empty or not, so each
                    // sold-out product is reported on one hit.
                    Constants.outOfStockProductSet = new HashSet<>();
                    // These must be written before the lines further down overwrite the statics
                    // with this page's values. Reversing the order would report the current page
                    // as its own predecessor.
                    contextData.put("myapp.prevpagename", LAST_PAGE_NAME);
                    contextData.put("myapp.prevpagetype", LAST_PAGE_TYPE);


                    //home notification permission info
                    contextData.put("user.pincode", PrefsHelper.getString(context, Constants.pincodeForZone, ""));
                    // One-shot: the permission summary goes out on the first state call after the
                    // flag is set, and the flag is then cleared. Each permission contributes its
                    // stored value or NA, so with nothing stored the value is
                    // Location:NA|SMS:NA|Storage:NA|Camera:NA.
                    boolean isPermissionUpdated = PrefsHelper.getBoolean(context, "is_permission_updated", false);
                    if (isPermissionUpdated) {
                        String data = "";
                        data += "Location:" + PrefsHelper.getString(context, android.Manifest.permission.ACCESS_FINE_LOCATION, "NA") + "|";
                        data += "SMS:" + PrefsHelper.getString(context, android.Manifest.permission.READ_SMS, "NA") + "|";
                        data += "Storage:" + PrefsHelper.getString(context, android.Manifest.permission.READ_EXTERNAL_STORAGE, "NA") + "|";
                        data += "Camera:" + PrefsHelper.getString(context, android.Manifest.permission.CAMERA, "NA");
                        contextData.put("myapp.homenotification", data);
                        PrefsHelper.putBoolean(context, "is_permission_updated", false);
                    }

                    try {
                        // Same one-shot pattern for a retained visitor id: reinstall=1 is sent
                        // once and the flag is cleared.
                        boolean isMCIDRetained = PrefsHelper.getBoolean(context, "IS_MCID_RETAINED", false);
                        if (isMCIDRetained) {
                            contextData.put("reinstall", "1");
                            PrefsHelper.putBoolean(context, "IS_MCID_RETAINED", false);
                        }
                    } catch (Exception ex) {
                    }

                    // Remembers this page for the next call. cat.pageType must be present. If it
                    // is missing, or neither a non-empty pagename.page nor a pageName.page is set,
                    // the resulting NullPointerException lands in the catch below, which blanks
                    // LAST_PAGE_NAME. When only the name is missing, LAST_PAGE_TYPE has already
                    // been updated by then.
                    LAST_PAGE_TYPE = contextData.get("cat.pageType").toString();
                    String pageName = (AppUtils2.isNotEmpty(contextData.get("pagename.page")) ? contextData.get("pagename.page") : contextData.get("pageName.page")).toString();
                    LAST_PAGE_NAME = pageName;

                } catch (Exception e) {
                    try {
                        // Blanking the name keeps the next hit from reporting a stale previous
                        // page.
                        LAST_PAGE_NAME = "";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Reached when a step before the date block fails, such as the visitor sync. The
                // hit is still sent by the block below.
                LAST_PAGE_NAME = "";
            }

            try {


                if (localContextData != null) {
                    if (localContextData.size() > 0) {

                        // Deferred values overwrite caller keys of the same name, except
                        // appfiltersort, where the deferred value is prepended. A deferred "price"
                        // and a caller "brand" give "price,brand", or just "price" when the caller
                        // set none.
                        for (Map.Entry<String, Object> entry : localContextData.entrySet()) {

                            if ("appfiltersort".equalsIgnoreCase(entry.getKey())) {
                                contextData.put(entry.getKey(), AppUtils2.isNotEmpty(contextData.get("appfiltersort")) ? entry.getValue() + "," + contextData.get("appfiltersort") : entry.getValue());
                            } else {
                                contextData.put(entry.getKey(), entry.getValue());
                            }


                        }
                        // Emptied only when something was merged, so each deferred entry is sent
                        // with one state hit.
                        localContextData = new HashMap<>();
                    }
                }

                try {
                    // One-shot flag: the AMP source tag is attached to the first state call after
                    // the flag is set.
                    if (Constants.isAMPLink) {
                        contextData.put("utm_source", "msite_amp");
                        Constants.isAMPLink = false;
                    }
                } catch (Exception ex) {
                }

                try {
                    // The Firebase user id and the user_id property both take the marketing id,
                    // which is an empty string when none is stored. Failures here are logged and
                    // do not block the Adobe send.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    String mid = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                    firebaseAnalytics.setUserProperty("user_id", mid);
                    firebaseAnalytics.setUserId(mid);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

                // The first argument becomes the state name. The data builder passes its page name
                // here, or an empty string.
                Analytics.trackState(reportSuiteId, contextData);


                // Runs after the Adobe send, so a failure in the mirroring cannot stop the hit.
                printLogs("omniTrackState", contextData, context);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a new background thread so the token lookup does not block the caller. It reads the
     * push token from preferences, and fetches and caches it from Firebase Instance ID when the
     * cached value is blank. It then registers the token as the SDK push identifier, starts
     * lifecycle collection with acspushregistration=1 and sets the notification icon. The thread
     * keeps a reference to the activity until it finishes.
     */
    public static void collectLifecycleData(final Activity activity) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, Object> data = new HashMap<String, Object>();

                    int isPiiUpdated = PrefsHelper.getInt(activity, "adobe_pii_updated", 0);
                    String refreshedToken = PrefsHelper.getString(activity, "registration_token_updated", "");

                    // The check trims first, so a whitespace-only cached token counts as missing
                    // and triggers a fresh fetch.
                    if (refreshedToken.trim().length() == 0) {
                        refreshedToken = FirebaseInstanceId.getInstance().getToken();
                        PrefsHelper.putString(activity, "registration_token_updated", refreshedToken);

                    }

                    data.put("acspushregistration", "1");
                    Config.setPushIdentifier(refreshedToken);
                    // Moves the counter from 0 to 1 the first time only; any nonzero value is left
                    // untouched.
                    if (isPiiUpdated == 0) {
                        PrefsHelper.putInt(activity, "adobe_pii_updated", ++isPiiUpdated);
                    }


                    Config.collectLifecycleData(activity, data);

                    Config.setSmallIconResourceId(R.mipmap.ic_launcher_round);
                    LogUtils.logErrorTag("registration",refreshedToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Counterpart of collectLifecycleData; SDK errors are printed rather than thrown.
     */
    public static void pauseCollectingLifecycleData() {
        try {
            Config.pauseCollectingLifecycleData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends an Adobe action only while Constants.omnitureTrackingActive is true; otherwise nothing
     * is sent or logged. Because of the unchecked cast, the caller's map must be mutable and
     * accept Object values, since mid, PII fields and platform are written into it. Unlike
     * trackState, it merges no deferred data and adds no device or page fields.
     */
    public static void trackAction(final Context context, String linkName, Map<String, ?> values) {
        @SuppressWarnings("unchecked") Map<String, Object> contextData = (Map<String, Object>) values;
        try {
            if (Constants.omnitureTrackingActive) {
                String midForAction = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(midForAction)) {
                    contextData.put("mid",midForAction);
                }
                try {
                    // PII fields are added after mid. A failure while building them is logged, and
                    // the action still goes out.
                    contextData.putAll(AppUtils2.getAdobePiiParams(context));
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

                contextData.put("platform", "Android APP");
                Analytics.trackAction(linkName,contextData);

                printLogs("omniTrackAction", contextData, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Defers instead of sending. When isDefere is true, the entries are copied into the shared
     * buffer that the next trackState merges; when it is false, the call does nothing.
     */
    public static void trackAction(final Context context, String linkName, Map<String, ?> contextData, boolean isDefere) {
        try {
            if (isDefere) {
                localContextData.putAll(contextData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Starts an SDK timed action. The Hashtable type means the map itself rejects null keys and
     * values.
     */
    public static void trackTimedActionStart(String actionName, Hashtable<String, Object> contextData) {
        try {
            Analytics.trackTimedActionStart(actionName, contextData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends the timed action. With a status, the callback adds it as co.status to the action's
     * context data and returns true, so the SDK sends the end hit. With a null status, no callback
     * is passed.
     */
    public static void trackTimedActionEnd(final String actionName, final String status) {
        try {
            Analytics.TimedActionBlock timedActionBlock = null;
            if (status != null) {
                timedActionBlock = new Analytics.TimedActionBlock<Boolean>() {
                    @Override
                    public Boolean call(long elapsedTimeMillis, long timestampMillis, Map<String, Object> contextData) {
                        contextData.put("co.status", status);
                        return true;
                    }
                };
            }
            Analytics.trackTimedActionEnd(actionName, timedActionBlock);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adds context data to a running timed action; errors are printed, not thrown.
     */
    public static void trackTimedActionUpdate(String actionName, Hashtable<String, Object> contextData) {
        try {
            Analytics.trackTimedActionUpdate(actionName, contextData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fluent builder for action payloads, sent through omniTrackAction. It is an inner class, so
     * constructing it needs an enclosing helper instance. The backing Hashtable rejects nulls.
     * Setters without a catch throw NullPointerException to the caller when given null, while
     * setters with a catch or an emptiness check simply add nothing.
     */
    public class OmnituereDataBuilderTrackAction {
        /**
         * Raw map backed by a Hashtable. It is passed as-is to the static send methods, which add
         * their own keys to it.
         */
        Map contextData;

        public OmnituereDataBuilderTrackAction() {
            contextData = new Hashtable();
        }

        public OmnituereDataBuilderTrackAction setLinkPageName(String linkName) {
            contextData.put("myapp.linkpagename", linkName);
            return this;
        }

        /**
         * Required: both omniTrackAction overloads send nothing unless this key is set, and its
         * value becomes the action name.
         */
        public OmnituereDataBuilderTrackAction setLinkName(String linkName) {
            contextData.put("myapp.linkname", linkName);
            return this;
        }

        /**
         * The Adobe SDK treats keys beginning with && as hit variables rather than context data;
         * this one carries the events list.
         */
        public OmnituereDataBuilderTrackAction setEvent(String events) {
            contextData.put("&&events", events);
            return this;
        }

        public OmnituereDataBuilderTrackAction setPFM(String pfm) {
            contextData.put("myapp.pfm", pfm);
            return this;
        }

        public OmnituereDataBuilderTrackAction setPageInfo(String pageInfo) {
            contextData.put("myapp.p_info", pageInfo);
            return this;
        }

        public OmnituereDataBuilderTrackAction setLogReg(String logReg) {
            contextData.put("user.logreg", logReg);
            return this;
        }

        public OmnituereDataBuilderTrackAction setAppAttribution(String appattribution) {
            contextData.put("appattribution", appattribution);
            return this;
        }

        public OmnituereDataBuilderTrackAction setCampAttributr(String attributr) {
            contextData.put("inte.camp_attr", attributr);
            return this;
        }

        public OmnituereDataBuilderTrackAction setMyAppReco(String myappReco) {
            contextData.put("myapp.reco", myappReco);
            return this;
        }


        /**
         * Copies the given map in, replacing values set earlier under the same keys. Null or empty
         * maps are ignored, and a null value inside makes the Hashtable throw to the caller.
         */
        public OmnituereDataBuilderTrackAction setContextData(Map<String, Object> contextData) {

            if (contextData != null) {
                if (contextData.size() > 0) {
                    this.contextData.putAll(contextData);

                }
            }

            return this;
        }

        public OmnituereDataBuilderTrackAction setPerABFlag(String perABFlag) {
            contextData.put("myapp.newestserverAB", perABFlag);
            return this;
        }

        public OmnituereDataBuilderTrackAction setMyAppAttribute(String myappAttribute) {
            contextData.put("myapp.attribute", myappAttribute);
            return this;
        }

        public OmnituereDataBuilderTrackAction setMerchantID(String merchantID) {
            contextData.put("myapp.merchantid", merchantID);
            return this;
        }

        /**
         * Writes myapp.homenotification, the key that trackState fills with its permission
         * summary.
         */
        public OmnituereDataBuilderTrackAction setGameFinishData(String gameId) {
            contextData.put("myapp.homenotification", gameId);
            return this;
        }

        /**
         * Null or empty values are skipped, so an appclick set earlier stays in place.
         */
        public OmnituereDataBuilderTrackAction setAppClick(String appclick) {
            try {
                if (AppUtils2.isNotEmpty(appclick)) {

                    contextData.put("appclick", appclick);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilderTrackAction setPageType(String pageType) {
            try {

                if (AppUtils2.isNotEmpty(pageType)) {

                    contextData.put("cat.pageType", pageType);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Builds the Adobe products string with one segment per product: a semicolon, the id, the
         * quantity, quantity times selling price, then a comma. Id 42, quantity 2 and price 150
         * give ";42;2;300,", with the total printed in the fields' numeric type. A product that
         * throws is left out and the rest are kept. An empty list adds no key.
         */
        public OmnituereDataBuilderTrackAction setProducts(List<CartProductBean> products) {
            if (AppUtils2.isNotEmpty(products)) {
                String prodString = "";

                for (int i = 0; i < products.size(); i++) {

                    CartProductBean product = products.get(i);
                    try {

                        prodString += ";" + product.productId + ";" + product.quantity + ";" + (product.quantity * product.sellingPrice) + ",";


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                contextData.put("&&products", prodString);
            }
            return this;
        }

        /**
         * Single-product form of the same segment. It replaces any &&products value set earlier.
         */
        public OmnituereDataBuilderTrackAction setProducts(CartProductBean product) {
            try {
                if (AppUtils2.isNotEmpty(product)) {

                    String prodString = "";
                    try {

                        prodString += ";" + product.productId + ";" + product.quantity + ";" + (product.quantity * product.sellingPrice) + ",";


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contextData.put("&&products", prodString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Wishlist items use a fixed quantity of 1 and the price string as given, falling back to
         * listPrice when price is empty. With neither, the price field is blank, for example
         * ";42;1;,".
         */
        public OmnituereDataBuilderTrackAction setWishListProducts(List<WishlistBean> products) {
            try {
                if (AppUtils2.isNotEmpty(products)) {
                    String prodString = "";

                    for (int i = 0; i < products.size(); i++) {

                        WishlistBean product = products.get(i);
                        try {
                            String price = "";

                            if (AppUtils2.isNotEmpty(product.price)) {
                                price = product.price;
                            } else if (AppUtils2.isNotEmpty(product.listPrice)) {
                                price = product.listPrice;
                            } else if (AppUtils2.isNotEmpty(product.price)) {
                                price = product.price;
                            }

                            prodString += ";" + product.productId + ";" + "1" + ";" + (price) + ",";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    contextData.put("&&products", prodString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Sends the built map as an action named by myapp.linkname; without that key nothing
         * happens. The map itself is handed over, so the keys that trackAction adds stay in this
         * builder.
         */
        public void omniTrackAction(Context context) {
            try {
                if (contextData.get("myapp.linkname")!=null) {
                    trackAction(context, contextData.get("myapp.linkname").toString(), contextData);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Deferred variant: with true, the map joins the buffer sent with the next state call. The
         * link name must still be set, or nothing is buffered.
         */
        public void omniTrackAction(Context context, boolean isDefereTrackAction) {
            try {
                if (contextData.get("myapp.linkname")!=null) {
                    trackAction(context, contextData.get("myapp.linkname").toString(), contextData, isDefereTrackAction);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }


    /**
     * Fluent builder for state payloads, sent through omniTrackState. Most setters skip null
     * values. Those that put directly rely on their catch when the Hashtable rejects null, so null
     * just leaves the key out. setLogReg is the exception: it has no catch and throws
     * NullPointerException to the caller.
     */
    public class OmnituereDataBuilder {
        Map contextData;

        public OmnituereDataBuilder() {
            contextData = new Hashtable();
        }

        /**
         * Stored under the lowercase pagename.page key. trackState reads this key first for the
         * page name, and omniTrackState uses it as the state name.
         */
        public OmnituereDataBuilder setPageName(String pageName) {
            try {
                contextData.put("pagename.page", pageName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setPromotionInfo(String text) {
            try {
                contextData.put("myapp.p_info", text);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;
        }

        public OmnituereDataBuilder codNotAvailReason(String text) {
            try {
                contextData.put("pagename.codna", text);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;
        }

        public OmnituereDataBuilder metaLevProp(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("cat.metalevprop", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }


        public OmnituereDataBuilder subLevpPop(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("cat.sublevprop", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder leafLevpPop(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("cat.leaflevprop", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder lev4Prop(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("cat.lev4prop", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setPageType(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("cat.pageType", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setIntCamp(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("cat.intcamp", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setLocationAttr(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("Loc.Attr", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setAPPAttr(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("appAttribution", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setServerAB(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("myapp.serverAB", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setNewServerAB(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("myapp.newserverAB", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setAPPClick(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("appclick", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Search terms are lowercased with the default locale before storing; the next two setters
         * do the same.
         */
        public OmnituereDataBuilder setQuery(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("query", pageName.toLowerCase());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setASQuery(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("searchAS", pageName.toLowerCase());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setSpellQuery(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("spellcorrect", pageName.toLowerCase());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setSearchResultCount(String searchResultCount) {
            try {
                if (searchResultCount != null) {
                    contextData.put("myapp.searchresults", searchResultCount);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            return this;
        }

        public OmnituereDataBuilder setPageInfo(String pageName) {
            try {
                contextData.put("myapp.p_info", pageName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setPLPSEO(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("plp.seoname", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setCategoryId(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("cat.category_id", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder seEmailId(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("user.emailId", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setEvents(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("&&events", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Adds an arbitrary key only when both key and value are non-null, replacing any value
         * already stored under that key.
         */
        public OmnituereDataBuilder setDynamicContextData(String contextKey, String contextValue) {
            try {
                if (contextKey != null && contextValue != null) {
                    contextData.put(contextKey, contextValue);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setAddresstype(String pageName) {
            try {
                contextData.put("myapp.address", pageName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }


        public OmnituereDataBuilder setShippingCO(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("myapp.shippingco", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setPrepaidCo(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("myapp.prepaidco", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setCodCo(String pageName) {
            try {
                if (pageName != null) {
                    contextData.put("myapp.codco", pageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Puts one name under the page name and the three category levels. A null name throws on
         * the first put, so none of the four is set.
         */
        public OmnituereDataBuilder setAllSectionName(String name) {
            try {

                contextData.put("pagename.page", name);
                contextData.put("cat.metalevprop", name);
                contextData.put("cat.sublevprop", name);
                contextData.put("cat.leaflevprop", name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setUserType(String Usertype) {
            try {
                contextData.put("myapp.usertype", Usertype);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Normalises any card type that contains "cash on delivery", in any letter case, to "Cash
         * on Delivery", so "CASH ON DELIVERY charges" becomes "Cash on Delivery". Other values
         * pass through unchanged, and null leaves the key out.
         */
        public OmnituereDataBuilder setCardtype(String Cardtype) {
            try {
                if (Cardtype.toLowerCase().contains("cash on delivery")) {
                    contextData.put("myapp.cardtype", "Cash on Delivery");
                } else {
                    contextData.put("myapp.cardtype", Cardtype);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setPaymentMethod(String PaymentMethod) {
            try {
                contextData.put("myapp.paymentmethod", PaymentMethod);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }


        public OmnituereDataBuilder setTransactionid(String transcationid) {
            try {
                contextData.put("order.purchaseid", transcationid);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setCurrentTime(String currentTime) {
            try {
                contextData.put("myapp.purchasecohort", currentTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public OmnituereDataBuilder setCouponCode(String couponCode) {
            try {
                contextData.put("coupon.code", couponCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Empty or null discounts are skipped.
         */
        public OmnituereDataBuilder setSellerDiscount(String sellerDiscount) {
            try {
                if (AppUtils2.isNotEmpty(sellerDiscount))
                    contextData.put("merchantdiscount", sellerDiscount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * Unlike its neighbours this setter has no catch, so a null value throws
         * NullPointerException from the Hashtable to the caller.
         */
        public OmnituereDataBuilder setLogReg(String logReg) {

            contextData.put("user.logreg", logReg);

            return this;

        }

        /**
         * Builds the products string from coupon discounts. Each segment is a semicolon, the id,
         * the quantity and quantity times couponDiscount, plus an optional warranty part, then a
         * comma. The category ids of products that have categoryInfo are gathered into three comma
         * lists for productDetails, so those lists can be shorter than the product list.
         */
        public OmnituereDataBuilder setProductsString(List<CartProductBean> products) {
            try {
                if (AppUtils2.isNotEmpty(products)) {
                    String prodString = "";
                    String metaCatIds = "";
                    String subCatIds = "";
                    String leafCatIds = "";

                    for (int i = 0; i < products.size(); i++) {

                        CartProductBean product = products.get(i);
                        try {

                            prodString += ";" + product.productId + ";" + product.quantity + ";" + (product.quantity * product.couponDiscount);

                            try {
                                if (product.categoryInfo != null) {
                                    metaCatIds += "," + product.categoryInfo.metaCatId;
                                    subCatIds += "," + product.categoryInfo.subCatId;
                                    leafCatIds += "," + product.categoryInfo.leafCatId;
                                }
                            } catch (Exception ex) {
                            }

                            try {
                                if (product != null) {
                                    if (product.warrantyMonths > 0) {
                                        // The two semicolons leave the events field empty, so the
                                        // warranty text sits in the merchandising slot. Seller S,
                                        // id 42 and 12 months give ";;eVar116=S_42_12". A zero or
                                        // negative warranty adds nothing.
                                        prodString += ";;eVar116=" + (product.sellerName + "_" + product.productId + "_" + product.warrantyMonths);
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }


                            prodString += ",";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    contextData.put("&&products", prodString);

                    // substring(1) strips the leading comma, so ",5,9" becomes "5,9". When no
                    // product had categoryInfo the lists are empty, substring throws, and
                    // productDetails is silently left out.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("metaCat_id", metaCatIds.substring(1));
                        jsonObject.put("subCat_id", subCatIds.substring(1));
                        jsonObject.put("leafCat_id", leafCatIds.substring(1));
                        contextData.put("productDetails", jsonObject.toString());

                    } catch (Exception ex) {
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Like setProductsString, but priced by sellingPrice and with an events field. event17 is
         * quantity times maxOrder, so quantity 2 and maxOrder 40 give ";event17=80". The warranty
         * part follows after one semicolon because the events field is already filled, for example
         * ";42;2;300;event17=80;eVar116=S_42_12,".
         */
        public OmnituereDataBuilder setProductsStringWithShipping(List<CartProductBean> products) {
            try {
                if (AppUtils2.isNotEmpty(products)) {
                    String prodString = "";
                    String metaCatIds = "";
                    String subCatIds = "";
                    String leafCatIds = "";

                    for (int i = 0; i < products.size(); i++) {

                        CartProductBean product = products.get(i);
                        try {

                            prodString += ";" + product.productId + ";" + product.quantity + ";" + (product.quantity * product.sellingPrice) + ";event17=" + (product.quantity * product.maxOrder);

                            try {
                                if (product.categoryInfo != null) {
                                    metaCatIds += "," + product.categoryInfo.metaCatId;
                                    subCatIds += "," + product.categoryInfo.subCatId;
                                    leafCatIds += "," + product.categoryInfo.leafCatId;
                                }
                            } catch (Exception ex) {

                            }


                            if(product.warrantyMonths > 0){
                                prodString += ";eVar116="+(product.sellerName+"_"+product.productId+"_"+product.warrantyMonths);
                            }




                            prodString += ",";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    contextData.put("&&products", prodString);

                    // Same leading-comma strip, and the same silent omission when no product had
                    // category info.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("metaCat_id", metaCatIds.substring(1));
                        jsonObject.put("subCat_id", subCatIds.substring(1));
                        jsonObject.put("leafCat_id", leafCatIds.substring(1));
                        contextData.put("productDetails", jsonObject.toString());

                    } catch (Exception ex) {
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Sends the map as a state named by its pagename.page value, or with an empty name when
         * that key is missing or empty. trackState adds its own fields to this same map, so
         * reusing the builder carries them into the next send.
         */
        public void omniTrackState(Context context) {
            try {
                if (AppUtils2.isNotEmpty(contextData.get("pagename.page")))
                    trackState(context, contextData.get("pagename.page").toString(), contextData);
                else
                    trackState(context, "", contextData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Empty or null values are skipped.
         */
        public OmnituereDataBuilder setBigSaleType(String pagetypecategory) {
            try {

                if (AppUtils2.isNotEmpty(pagetypecategory)) {
                    contextData.put("cat.pagetypecategory", pagetypecategory);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }
    }



    /**
     * Local mirror of each hit, active only when the is_logger_enable preference is true and data
     * is non-null. It walks the entries to build a log message and to pick up the page name, mid
     * and a short kv marker. It then sends a GET pixel to a configured base URL and POSTs the
     * whole payload as JSON. The map's iteration order is not defined, so which entries have
     * already been seen when a rule fires affects kv.
     */
    private static void printLogs(String tag, Map<String, Object> data, Context context) {
        String msg = "";
        String kv = "";
        String mid = "";
        String product_id = "";
        String page_name =  "";
        String app_attribution = "";
        String clp_cat_id = "";
        String plp_cat_id = "";
        boolean is_logger_enable = PrefsHelper.getBoolean(context,"is_logger_enable",false);
        if (data != null && is_logger_enable){
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                msg += " KEY = "+entry.getKey()+ " VALUE = " +entry.getValue().toString()+"\n";
                try {
                    // equalsIgnoreCase lets both the pagename.page and pageName.page spellings
                    // match; when both are present, the one visited later wins.
                    if ("pageName.page".equalsIgnoreCase(entry.getKey())) {
                         page_name = entry.getValue().toString();
                    }
                    try {
                        // On product pages, if the name has already been read, every Home in it
                        // becomes Home:PDP, so "Home:Mobiles" becomes "Home:PDP:Mobiles". kv then
                        // uses whatever prod.id has been seen so far, which may be none yet.
                        if ("cat.pageType".equalsIgnoreCase(entry.getKey()) && "Product View".equalsIgnoreCase(entry.getValue().toString())) {
                            page_name = page_name.replace("Home","Home:PDP");
                            kv = "page_pdp|pid_"+product_id;
                        }
                    } catch (Exception exception) {}
                    try {
                        // A product id seen after the name was tagged with :PDP refreshes kv with
                        // that id.
                        if ("prod.id".equalsIgnoreCase(entry.getKey())) {
                             product_id = entry.getValue().toString();
                            if (page_name.contains(":PDP"))
                                kv = "page_pdp|pid_"+entry.getValue().toString();
                        }
                    } catch (Exception exception) {
                    }
                    try {
                        // Any appAttribution sets a search marker. On a Search Results Page, the
                        // marker is rebuilt on every later entry from the last attribution seen.
                        if ("appAttribution".equalsIgnoreCase(entry.getKey())) {
                            app_attribution = entry.getValue().toString();
                            kv = "page_search|kew_"+entry.getValue().toString();
                        }
                        if(page_name.contains("Search Results Page"))
                           kv = "page_search|kew_"+app_attribution;

                    } catch (Exception exception) {
                    }

                    try {
                        // Both category-id holders take the same cat.category_id value. On :CLP
                        // pages, kv becomes page_clp with the id seen so far. On :Product List
                        // pages the final check runs last in each pass, so the marker ends as
                        // page_plp, for example page_plp|cat_7 for id 7.
                        if ("cat.category_id".equalsIgnoreCase(entry.getKey())) {
                            plp_cat_id = entry.getValue().toString();
                            if (page_name.contains(":Product List"))
                                kv = "page_plp|cat_"+entry.getValue().toString();
                        }

                        if (page_name.contains(":CLP"))
                            kv = "page_clp|cat_"+clp_cat_id;

                        if ("cat.category_id".equalsIgnoreCase(entry.getKey()) ) {
                            clp_cat_id = entry.getValue().toString();
                            if (page_name.contains(":Product List"))
                              kv = "page_clp|cat_"+entry.getValue().toString();
                        }

                        if (page_name.contains(":Product List")) {
                            kv = "page_plp|cat_" + plp_cat_id;
                        }


                        // The marketing id comes from the payload rather than from preferences.
                        if ("mid".equalsIgnoreCase(entry.getKey()))
                            mid = entry.getValue().toString();

                    } catch (Exception exception) {
                    }

                } catch (Exception e) {
                }
            }

            try {
                // The pixel is sent only when a base URL is stored and a page name was found.
                // Every parameter starts with &, so the stored base must already hold a query
                // string. Only the page name is URL-encoded; the other values are appended as they
                // are.
                String base_url = PrefsHelper.getString(context,"qoo10_pixel_base_url","");
                if(AppUtils2.isNotEmpty(base_url) && AppUtils2.isNotEmpty(page_name)) {

                    String url_data = base_url +
                            "&prl=" + URLEncoder.encode(page_name) +
                            "&lg=" + PrefsHelper.getString(context, "email", "") +
                            "&cn=" + PrefsHelper.getString(context, "user_id", "") +
                            "&mac_address=" + getMacAddr() +
                            "&app_code=android" +
                            "&ip=" + getIpAddress(context) +
                            "&cv=" + System.currentTimeMillis() +
                            "&mid=" + mid +
                            "&adi=" + AppUtils2.getAndroidId(context) +
                            "&kv=" + kv;

                    LogUtils.logDebugTag("qoo10", url_data);


                    // Fire-and-forget GET: the response is not inspected, and failures end in the
                    // empty catch.
                    NetworkRequest request = new NetworkRequest(context, String.class, null);
                    request.setSecureRequest(false);
                    request.setRequestMethod(Request.Method.GET);
                    request.setBodyContentType(false);
                    request.execute(url_data);
                }
            }catch (Exception ex){
            }




            try {
                // Wraps the payload in an event envelope. The session id, event id, new-party and
                // new-session flags, timestamp and event type are fixed literals; only parameters,
                // built from the data map by JSONObject, changes between calls.
                JSONObject eventJson = new JSONObject();
                eventJson.put("session_id", "0:0:0");
                eventJson.put("event_id", "A");
                eventJson.put("is_new_party", true);
                eventJson.put("is_new_session", true);
                eventJson.put("client_timestamp_iso", "2018-03-24T13:29:39.412+02:00");
                eventJson.put("event_type", "Android_Track");
                eventJson.put("parameters", new JSONObject(data));
                /** API Call */

                NetworkRequest request = new NetworkRequest(context, String.class, null);
                request.setSecureRequest(false);
                request.setRequestMethod(Request.Method.POST);
                LogUtils.logDebugTag(tag, eventJson.toString());
                request.setBody(eventJson.toString());
                request.setBodyContentType(false);
                // Posts the envelope to the tracker address resolved through ServiceUrls.server.
                // Any failure is printed and has no effect on the Adobe hit, which was sent before
                // printLogs ran.
                request.execute(ServiceUrls.server("https://tracker.retailapp.example/app_event?track_id=0:0:0"));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Logged even when the mirror is off, in which case the message is empty.
        LogUtils.logDebugTag(tag,msg);
    }


    private static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        }
        return "";
    }

    /**
     * Looks only at the interface named wlan0 and formats its hardware address as uppercase,
     * colon-separated hex pairs, so bytes 0x0A and 0x1B become "0A:1B". A wlan0 without a hardware
     * address gives an empty string. No wlan0, or any exception, gives the fixed fallback string
     * returned at the end.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if(!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X pads each byte to two digits and formats it as unsigned, so 0x05 prints
                    // as 05 and -1 as FF; the trailing colon is removed afterwards.
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

}
