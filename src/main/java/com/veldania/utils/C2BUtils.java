/*
 * Sends the C2B-flow requests through NetworkRequest from a single shared instance: resale user
 * details, product hash, order placement and add-to-cart. Results reach callers through
 * VolleyListener callbacks, except in orderPlaced, which moves to the next screen itself. State
 * passes between calls through PrefsHelper: genrateHashForC2BProduct stores product_hash_token,
 * and addToCart later reads it and sends it as product_hash, so the hash request must finish
 * before adding to cart. Stored ids, pin code, user id and session also come from preferences.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.C2B.C2BActivity;
import com.veldania.C2B.C2BOrderPlaced;
import com.veldania.R;
import com.veldania.bean.C2BInfoDatabean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.view.LoadingDialog;
import com.veldania.properties.ServiceUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class C2BUtils {

     /**
      * Holder class: INSTANCE is created only when getInstance first touches this class, and JVM
      * class initialisation makes that happen once, even across threads.
      */
     static class C2BLinsers{
        private static final C2BUtils INSTANCE=new C2BUtils();
    }

    public static C2BUtils getInstance(){
        return C2BLinsers.INSTANCE;
    }

    /**
     * Issues a GET for the stored resale_info_id and zone pin code, and hands the parsed
     * C2BInfoDatabean to the listener.
     */
    public void getUserDeatil(final Activity activity, final VolleyListener volleyListener){
        NetworkRequest.ResponseListener<C2BInfoDatabean> responseListener = new NetworkRequest.ResponseListener<C2BInfoDatabean>() {
            @Override
            public C2BInfoDatabean parseData(String json) {
                try {
                    C2BInfoDatabean c2BInfoDatabean = new C2BInfoDatabean();

                    JSONObject mainObj = new JSONObject(json);
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", mainObj);
                    // Only the first array element is read; an empty or missing array throws here
                    // and parseData returns null.
                    JSONObject object = jsonArray.getJSONObject(0);
                    c2BInfoDatabean.modelId = JsonUtils.optString("model_id", object);
                    c2BInfoDatabean.model = JsonUtils.optString("model", object);
                    c2BInfoDatabean.brandName = JsonUtils.optString("brand_name", object);
                    c2BInfoDatabean.price = JsonUtils.optString("price", object);
                    c2BInfoDatabean.pId = JsonUtils.optString("pid", object);
                    // The raw flag values stay in mobileScreenKey and mobileSwitchKey, while
                    // mobileScreen and mobileSwitch below hold display text.
                    c2BInfoDatabean.mobileScreenKey = JsonUtils.optString("mobile_screen", object);
                    c2BInfoDatabean.mobileSwitchKey = JsonUtils.optString("mobile_switch", object);
                    // The screen flag maps inversely: "N" shows as "Yes" and "Y" as "No",
                    // case-insensitively; any other value, including an empty one, is copied as
                    // is.
                    if ("N".equalsIgnoreCase(JsonUtils.optString("mobile_screen", object))) {
                        c2BInfoDatabean.mobileScreen = "Yes";
                    } else if ("Y".equalsIgnoreCase(JsonUtils.optString("mobile_screen", object))) {
                        c2BInfoDatabean.mobileScreen = "No";
                    } else {
                        c2BInfoDatabean.mobileScreen = JsonUtils.optString("mobile_screen", object);
                    }

                    // The switch flag maps directly, "Y" to "Yes" and "N" to "No", with other
                    // values copied unchanged.
                    if ("Y".equalsIgnoreCase(JsonUtils.optString("mobile_switch", object))) {
                        c2BInfoDatabean.mobileSwitch = "Yes";
                    } else if ("N".equalsIgnoreCase(JsonUtils.optString("mobile_switch", object))) {
                        c2BInfoDatabean.mobileSwitch = "No";
                    } else {
                        c2BInfoDatabean.mobileSwitch = JsonUtils.optString("mobile_switch", object);
                    }
                    return c2BInfoDatabean;
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(C2BInfoDatabean c2BInfoDatabean) {
                if(volleyListener!=null){
                    volleyListener.onResponse(c2BInfoDatabean);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(volleyListener!=null){
                    volleyListener.onError(error);
                }

            }
        };

        String pinCode=PrefsHelper.getString(activity, Constants.pincodeForZone,"");

        NetworkRequest<String> networkRequest = new NetworkRequest<>(activity, String.class,
                responseListener);
        String resaleInfoId=PrefsHelper.getString(activity,"resale_info_id","");
        networkRequest.setRequestMethod(Request.Method.GET);
        // The resale id is appended straight after the base URL, followed by pin_number; both
        // default to an empty string when not stored.
        networkRequest.execute(ServiceUrls.resaleUserInfoUrl+resaleInfoId+"&pin_number="+pinCode);
    }

    /**
     * POSTs the body to the product-hash URL and saves the returned token in preferences rather
     * than returning it, so the listener's onResponse always gets null and callers read
     * product_hash_token afterwards.
     */
    public void genrateHashForC2BProduct(final Activity activity, String body, final VolleyListener volleyListener){
        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public String parseData(String json) {
                return json;
            }

            @Override
            public void onResponse(String json) {
                try{
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
                    // A missing response object or token stores an empty string, which addToCart
                    // treats as no hash. If the JSON itself can't be parsed, the exception is
                    // ignored, the old token stays and the listener still hears success.
                    if(AppUtils2.isNotEmpty(responseObject) && responseObject.has("product_hash_token")){
                        PrefsHelper.putString(activity,"product_hash_token",JsonUtils.optString("product_hash_token",responseObject));
                    }else{
                        PrefsHelper.putString(activity,"product_hash_token","");
                    }
                }catch (Exception e){}

                if(volleyListener!=null){
                    volleyListener.onResponse(null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(volleyListener!=null){
                    volleyListener.onError(error);
                    // Clearing the token keeps addToCart from sending a hash from an earlier
                    // request; this runs only inside the listener check.
                    PrefsHelper.putString(activity,"product_hash_token","");
                }
            }
        };

        NetworkRequest<String> networkRequest = new NetworkRequest<>(activity, String.class,
                responseListener);
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setBody(body);
        networkRequest.execute(ServiceUrls.productHashUrl+"&platform=A");
    }

    /**
     * POSTs the order body behind a loading dialog and handles the result itself: a "200" status
     * opens C2BOrderPlaced, and any other status toasts the server message and returns to
     * C2BActivity. The listener hears only errors.
     */
    public void orderPlaced(final Activity activity, String body, final VolleyListener volleyListener){

        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");

        NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public String parseData(String data) {

                LogUtils.logDebug("Place Order API Response: "+data);

                return data;
            }

            @Override
            public void onResponse(String json) {

                // The dialog is closed in both callbacks so it never outlives the request; the
                // isShowing check skips it if it has already closed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A response without a "status" key does nothing beyond closing the dialog,
                    // and any parse failure, such as a missing nested order_id, is only printed.
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        if (status != null && status.equalsIgnoreCase("200")) {
                            JSONObject responseObj = jsonObject.getJSONObject("response");
                            // The order id sits in an object named order_id inside "response",
                            // which holds its own order_id field.
                            JSONObject orderObj = responseObj.getJSONObject("order_id");
                            String orderID = orderObj.getString("order_id");
                            Intent intent = new Intent(activity, C2BOrderPlaced.class);
                            intent.putExtra("orderId", orderID);
                            activity.startActivity(intent);
                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(activity, ""+message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, C2BActivity.class);
                            // CLEAR_TOP with NEW_TASK returns to an existing C2BActivity and drops
                            // the screens above it instead of stacking another copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    }catch(Exception ex1){}
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(volleyListener!=null){
                    volleyListener.onError(error);
                }
            }
        };

        NetworkRequest<String> networkRequest = new NetworkRequest<>(activity, String.class,
                responseListener);
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setBody(body);
        networkRequest.execute(ServiceUrls.placeNewOrderUrl);
    }

    /**
     * Builds a JSON body for one product and POSTs it to the add-to-cart URL with an explicit JSON
     * content type.
     */
    public void addToCart(final Context context, final CartProductBean productData, final CartBean cartBean,
                          int upsert, final VolleyListener volleyListener) {
        final boolean []isUpsert=new boolean[1];
        isUpsert[0]=false;
        // Without a connection this shows a toast and returns before any request is made, so the
        // listener is never called.
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context,context.getString(R.string.error_network_issue),Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject ObjReq = new JSONObject();
        try {
            // user_id and session_id are each added only when non-empty, so either may be sent
            // without the other.
            if(AppUtils2.isNotEmpty(PrefsHelper.getString(context,"user_id",""))){
                ObjReq.put("user_id",PrefsHelper.getString(context,"user_id",""));
            }
            if(AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                ObjReq.put("session_id", AppUtils2.getSessionId(context));
            }
            ObjReq.put("cart_service_id", 5);
            ObjReq.put("return_cart", 1);
            ObjReq.put("platform", "A");
            // The null default tells an unset segment from a stored one; a stored empty string is
            // still sent.
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                ObjReq.put("user_segment", userSegment);
            }
            JSONArray array = new JSONArray();
            JSONObject ObjProductData = new JSONObject();
            ObjProductData.put("product_id", productData.product_id);
            // This is the hash saved by genrateHashForC2BProduct; it is sent only when non-empty,
            // so an empty stored token leaves product_hash out.
            if(AppUtils2.isNotEmpty(PrefsHelper.getString(context,"product_hash_token",""))){
                ObjProductData.put("product_hash", PrefsHelper.getString(context, "product_hash_token", ""));
            }
            ObjProductData.put("amount", productData.quantity);
            ObjProductData.put("upsert", upsert);
            array.put(ObjProductData);
            ObjReq.put("product_data", array);

            JSONArray jsonArray=new JSONArray();
            if(cartBean!=null && cartBean.appliedCoupon!=null && cartBean.appliedCoupon.cart!=null){
                for(String coupon:cartBean.appliedCoupon.cart){
                    jsonArray.put(coupon);
                }
            }

            if(cartBean!=null && cartBean.userProfileId!=null){
                ObjReq.put("user_profile_id", cartBean.userProfileId);
            }
        } catch (Exception e) {
            LogUtils.logDebugTag("", "Error in requestBody creation");
            e.printStackTrace();
        }

        NetworkRequest.ResponseListener<CartBean> responseListener = new NetworkRequest.ResponseListener<CartBean>() {

            @Override
            public CartBean parseData(String data) {
                LogUtils.logDebugTag("", "updateCartProduct parseData" + data);
                // The response text is only logged; parseData returns the cartBean passed in, and
                // onResponse gives the listener null either way.
                return cartBean;
            }

            @Override
            public void onResponse(CartBean data) {
                try {
                    LogUtils.logDebugTag("", "AddToCart onResponse");
                    if (volleyListener != null) {
                        volleyListener.onResponse(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                LogUtils.logDebugTag("", "updateCartProduct onError");
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();

                if (volleyListener != null) {
                    // Errors show a generic server toast, and the listener receives null rather
                    // than the VolleyError.
                    volleyListener.onError(null);
                }
            }
        };

        NetworkRequest<Object> networkRequest = new NetworkRequest<Object>(context, String.class, responseListener);
        networkRequest.setSecureRequest(false);
        networkRequest.setRequestMethod(Request.Method.POST);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        String data=ObjReq.toString();
        LogUtils.logDebugTag("", data);
        networkRequest.setBody(ObjReq.toString());
        networkRequest.execute(ServiceUrls.addProductToCartUrl);
    }
}
