/*
 * Adds, lists, counts and removes wishlist products through TokenRequester POSTs. Each method
 * builds a JSON body from the stored user_id and session id, and add, fetch and remove also attach
 * the stored marketing visitor id under meta_data. Add and remove update the shared
 * AppConfig.WishlistIds collection on a 200 reply, can drop the cached wishlistUrl entry, send an
 * update_bookmark_data local broadcast on success, and post the count on EventBus under
 * WISH_LIST_UPDATE, which fetchWishlistCount posts to as well. Server messages on non-200 replies
 * are shown as toasts through showMessage.
 */
package com.veldania.utils.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.eventbus.EventBus;
import com.veldania.listener.WishlistListener;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.parser.WishlistParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.CartTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishlistApi {

    /*------------------------------------------Wishlist Api Methods Start-----------------------------------------------------------------*/
    public static void addToWishlist(final Context context, final List<WishlistBean> items,
                                     final WishlistListener listener
            , final int position, final String source) {
        // Without a connection the method only shows a toast and returns, so the listener gets no
        // callback. Otherwise it posts every item in one request and reports the outcome through
        // onAddedToWishlist with the caller's position.
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonRequestBody = new JSONObject();
        try {
            // Identity fields are added only when non-empty, so a guest request carries session_id
            // alone.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonRequestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonRequestBody.put("session_id", AppUtils2.getSessionId(context));
            }
            // Every wishlist body in this class uses cart_service_id 2, while
            // CartApi.updateCartProduct sends 5.
            jsonRequestBody.put("cart_service_id", 2);
            jsonRequestBody.put("platform", "A");

            // When items is empty, product_data is left out. Each present item is sent with amount
            // 1, so two items give [{product_id: 7, amount: 1}, {product_id: 9, amount: 1}].
            if (AppUtils2.isNotEmpty(items)) {
                JSONArray product_data = new JSONArray();
                for (final WishlistBean wishlistItem : items) {
                    JSONObject product_json = new JSONObject();
                    product_json.put("product_id", wishlistItem.productId);
                    product_json.put("amount", 1);
                    product_data.put(product_json);
                }

                jsonRequestBody.put("product_data", product_data);
            }

            // The marketing block has its own try, so a failure there is logged and the identity
            // and product fields already put are kept.
            try {

                JSONObject omtureMetaData = new JSONObject();

                String ommtureID = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");

                if (AppUtils2.isNotEmpty(ommtureID)) {
                    jsonRequestBody.put("omniture_mcid", ommtureID);
                    omtureMetaData.put("visitor_id", ommtureID);
                }

                // meta_data is sent even without a visitor id: {cart_data: {visitor_id: V}} when
                // an id is stored, and {cart_data: {}} when none is.
                JSONObject cloneJsonObject = new JSONObject();
                cloneJsonObject.put("cart_data", omtureMetaData);
                jsonRequestBody.put("meta_data", cloneJsonObject);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The one-element array lets the anonymous listener write the count in parseResponse and
        // read it later in onSuccess, because captured locals must be effectively final.
        final int[] totalCount = new int[1];
        TokenRequester<Boolean> addToWishlistRequester = new TokenRequester<Boolean>(context, new TokenRequester.Listener<Boolean>() {
            @Override
            public Boolean parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The empty default object keeps the count lookups below working when the
                    // reply has no response object.
                    JSONObject responseObject = new JSONObject();
                    try {
                        if (jsonObject.has("response")) {
                            responseObject = jsonObject.getJSONObject("response");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int wishListCount = 0;
                    try {
                        if (responseObject.has("itemCount")) {
                            wishListCount = JsonUtils.optInt("itemCount", responseObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // For example, totalCount 0 with itemCount 4 yields 4, while totalCount 6 with
                    // itemCount 4 keeps 6.
                    totalCount[0] = JsonUtils.optInt("totalCount", responseObject);
                    /* Fall back to itemCount when totalCount is missing */
                    if (totalCount[0] <= 0 && wishListCount > 0) {
                        totalCount[0] = wishListCount;
                    }

                    // Only status 200 counts as success, and a missing status throws, so the
                    // method returns false. Product ids are added to the shared WishlistIds only
                    // when absent, so repeated adds leave no duplicates.
                    if (jsonObject.getInt("status") == 200) {
                        for (WishlistBean wishlistItem : items) {
                            if (!AppConfig.WishlistIds.contains(wishlistItem.productId)) {
                                AppConfig.WishlistIds.add(wishlistItem.productId);
                            }
                        }
                        return true;
                    } else {
                        try {
                            if (jsonObject.has("message")) {
                                // The toast is posted to the UI thread through HomeActivity, so
                                // with any other context the server message is not shown.
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(() -> showMessage(context, jsonObject));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }


            @Override
            public void onSuccess(Boolean response) {
                try {
                    // CartTracker is called only for a true result, while the listener below hears
                    // the result even when it is false.
                    if (response) {
                        CartTracker.trackMoveToWishlist(items, context, source);
                    }
                    if (listener != null) {
                        // The cached wishlistUrl entry is removed before the listener runs, so a
                        // fetch the listener starts does not find the old entry.
                        RequestManager.removeCacheEntry(ServiceUrls.wishlistUrl, context);
                        listener.onAddedToWishlist(response, position);
                    }

                    if (response) {
                        Toast.makeText(context, "Added to wishlist", Toast.LENGTH_SHORT).show();

                        // Local receivers of update_bookmark_data get a bundle under data whose
                        // action is wishlist.
                        Intent intent = new Intent("update_bookmark_data");
                        final Bundle args = new Bundle();
                        args.putString("action", "wishlist");
                        intent.putExtra("data", args);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    } else {
                        Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                    // Subscribers to WISH_LIST_UPDATE receive the count captured in parseResponse,
                    // for example 4 in the fallback case above.
                    if (AppUtils2.isNotEmpty(totalCount)) {
                        EventBus.getInstance().post("WISH_LIST_UPDATE", totalCount[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure reports false for the same position and then shows a
                // server-error toast.
                if (AppUtils2.isNotEmpty(listener)) {
                    listener.onAddedToWishlist(false, position);
                }

                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        });

        addToWishlistRequester.setMethod(Request.Method.POST);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        addToWishlistRequester.setHeaders(headers);

        addToWishlistRequester.setBody(jsonRequestBody.toString());
        addToWishlistRequester.execute(ServiceUrls.addWishlistProductUrl);
    }

    /**
     * Posts a page request and passes the parsed Wishlist to onWishlistLoaded with the caller's
     * responseTag, which lets one listener tell several fetches apart. A non-200 status or a parse
     * failure makes parseResponse return null.
     */
    public static void fetchWishlist(final Context context, final WishlistListener listener, final int responseTag, int startLimit, int offset) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        TokenRequester<Wishlist> fetchWishlistRequester = new TokenRequester<Wishlist>(context, new TokenRequester.Listener<Wishlist>() {
            @Override
            public Wishlist parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only status 200 is parsed; any other status toasts the server message
                    // through HomeActivity and yields null.
                    if (jsonObject.getInt("status") == 200) {
                        try {
                            // The response must be a JSON object, and an array or any other value
                            // falls through to a null result.
                            if (jsonObject.has("response") && jsonObject.get("response") instanceof JSONObject) {
                                return WishlistParser.parseWishlist(jsonObject.getJSONObject("response"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure while parsing the wishlist empties the shared WishlistIds,
                            // the same collection that add and remove update.
                            AppConfig.WishlistIds.clear();
                        }
                    } else {
                        try {
                            if (jsonObject.has("message")) {
                                ((HomeActivity) context).runOnUiThread(() -> showMessage(context, jsonObject));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(Wishlist wishlist) {
                if (listener != null) {
                    listener.onWishlistLoaded(wishlist, responseTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onWishlistError(responseTag);
                }
            }
        });

        // The body is built after the requester is created, which is fine because only setBody and
        // execute below use it.
        JSONObject jsonRequestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonRequestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }

            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonRequestBody.put("session_id", AppUtils2.getSessionId(context));
            }

            jsonRequestBody.put("cart_service_id", 2);
            jsonRequestBody.put("platform", "A");

            // start_limit and offset are forwarded exactly as given, with no range check here.
            jsonRequestBody.put("start_limit", startLimit);
            jsonRequestBody.put("offset", offset);

            try {

                JSONObject omtureMetaData = new JSONObject();

                String ommtureID = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");

                if (AppUtils2.isNotEmpty(ommtureID)) {
                    jsonRequestBody.put("omniture_mcid", ommtureID);
                    omtureMetaData.put("visitor_id", ommtureID);
                }

                JSONObject cloneJsonObject = new JSONObject();
                cloneJsonObject.put("cart_data", omtureMetaData);
                jsonRequestBody.put("meta_data", cloneJsonObject);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        fetchWishlistRequester.setMethod(Request.Method.POST);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        fetchWishlistRequester.setHeaders(headers);

        fetchWishlistRequester.setBody(jsonRequestBody.toString());
        fetchWishlistRequester.execute(ServiceUrls.wishlistUrl);
    }

    /**
     * Posts to wishlistProductIdsUrl only to publish the count WishlistParser extracts on
     * WISH_LIST_UPDATE. There is no network check and no listener, and errors are ignored.
     */
    public static void fetchWishlistCount(final Context context) {

        JSONObject jsonRequestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonRequestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }

            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonRequestBody.put("session_id", AppUtils2.getSessionId(context));
            }

            jsonRequestBody.put("cart_service_id", 2);
            jsonRequestBody.put("platform", "A");
            // return_all 1 is the only field that sets this body apart from the other wishlist
            // requests, and no meta_data is attached.
            jsonRequestBody.put("return_all", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<Integer> fetchWishlistCountRequester = new TokenRequester<Integer>(context, new TokenRequester.Listener<Integer>() {
            @Override
            public Integer parseResponse(String response) {
                // Parsing is left entirely to WishlistParser, with a new parser instance created
                // for each reply.
                return new WishlistParser().parseWishlistCount(response);
            }

            @Override
            public void onSuccess(Integer totalCount) {
                if (AppUtils2.isNotEmpty(totalCount)) {
                    EventBus.getInstance().post("WISH_LIST_UPDATE", totalCount);

                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        fetchWishlistCountRequester.setMethod(Request.Method.POST);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        fetchWishlistCountRequester.setHeaders(headers);

        fetchWishlistCountRequester.setBody(jsonRequestBody.toString());
        fetchWishlistCountRequester.execute(ServiceUrls.wishlistProductIdsUrl);
    }

    /**
     * Removes one product by sending both product_id and item_id at the top level of the body,
     * unlike the product_data array used by add. It reports through onRemovedFromWishlist with the
     * caller's position.
     */
    public static void removeFromWishlist(final Context context, final WishlistBean item, final WishlistListener listener, final int position) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonRequestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonRequestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }

            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonRequestBody.put("session_id", AppUtils2.getSessionId(context));
            }

            jsonRequestBody.put("cart_service_id", 2);
            jsonRequestBody.put("platform", "A");
            jsonRequestBody.put("product_id", item.productId);
            jsonRequestBody.put("item_id", item.itemId);

            try {

                JSONObject omtureMetaData = new JSONObject();

                String ommtureID = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");

                if (AppUtils2.isNotEmpty(ommtureID)) {
                    jsonRequestBody.put("omniture_mcid", ommtureID);
                    omtureMetaData.put("visitor_id", ommtureID);
                }

                JSONObject cloneJsonObject = new JSONObject();
                cloneJsonObject.put("cart_data", omtureMetaData);
                jsonRequestBody.put("meta_data", cloneJsonObject);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The count is captured as in addToWishlist: parseResponse fills the array and onSuccess
        // posts it.
        final int[] totalCount = new int[1];
        TokenRequester<Boolean> removeProductRequester = new TokenRequester<Boolean>(context, new TokenRequester.Listener<Boolean>() {
            @Override
            public Boolean parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject responseObject = new JSONObject();
                    try {
                        if (jsonObject.has("response")) {
                            responseObject = jsonObject.getJSONObject("response");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int wishListCount = 0;
                    try {
                        if (responseObject.has("itemCount")) {
                            wishListCount = JsonUtils.optInt("itemCount", responseObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    totalCount[0] = JsonUtils.optInt("totalCount", responseObject);
                    /* Fall back to itemCount when totalCount is missing */
                    if (totalCount[0] <= 0 && wishListCount > 0) {
                        totalCount[0] = wishListCount;
                    }

                    if (jsonObject.getInt("status") == 200) {
                        // Only a 200 reply removes the id from the shared WishlistIds, so after a
                        // failed removal the id stays listed.
                        AppConfig.WishlistIds.remove(item.productId);
                        return true;
                    } else {
                        try {
                            if (jsonObject.has("message")) {
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(() -> showMessage(context, jsonObject));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public void onSuccess(Boolean response) {
                // This guard ends the callback on a null result, although parseResponse itself
                // returns only true or false.
                if (response == null) return;
                try {
                    // The cached wishlistUrl entry is dropped for both true and false results,
                    // before the listener runs.
                    RequestManager.removeCacheEntry(ServiceUrls.wishlistUrl, context);
                    listener.onRemovedFromWishlist(response, position);
                    if (response) {
                        Toast.makeText(context, "Removed from wishlist", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("update_bookmark_data");
                        final Bundle args = new Bundle();
                        args.putString("action", "wishlist");
                        intent.putExtra("data", args);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else Toast.makeText(context, "Something went wrong from server", Toast.LENGTH_SHORT).show();
                    if (AppUtils2.isNotEmpty(totalCount)) {
                        EventBus.getInstance().post("WISH_LIST_UPDATE", totalCount[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    // Network failures go to onWishlistError with the position, the same callback
                    // fetchWishlist uses with its responseTag.
                    listener.onWishlistError(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        removeProductRequester.setMethod(Request.Method.POST);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        removeProductRequester.setHeaders(headers);

        removeProductRequester.setBody(jsonRequestBody.toString());
        removeProductRequester.execute(ServiceUrls.removeWishlistProductUrl);
    }

    /* Shows the server's "message" field as a toast. */
    private static void showMessage(Context context, JSONObject jsonObject) {
        // Callers check has(message) before calling, and a failure to read the value is caught
        // here rather than thrown.
        try {
            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*------------------------------------------Wishlist Methods End-----------------------------------------------------------------*/
}
