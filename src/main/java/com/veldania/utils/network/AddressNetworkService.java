/*
 * Wraps the backend's address, profile and shipment calls. Each method builds one TokenRequester
 * whose listener parses the raw body in parseResponse and then reports to a GenericItemListener or
 * the UI. The class keeps no state; the user id is read from PrefsHelper's "user_id" on every
 * call. The listener's second argument is 0 with a parsed result, which may be null or "fail", and
 * 1 with null after a network error or, for pincode lookups, after a parse failure. addAddress can
 * hand the user straight to checkout instead of reporting a result.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.R;
import com.veldania.bean.myaccount.Address;
import com.veldania.dialog.AddressUpdateDialog;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CheckoutSessionHelper;
import com.veldania.view.LoadingDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class AddressNetworkService {

    /**
     * The caller supplies progressDialog, and either callback dismisses it. parseResponse yields
     * one of three values: a profile id, null, or "fail". null means checkout has already been
     * opened.
     */
    public void addAddress(final Activity activity, String requestBody, final String email, final String mobile, final boolean saveSession, final LoadingDialog progressDialog, final GenericItemListener<String> listener) {

        TokenRequester.Listener<String> mListener = new TokenRequester.Listener<String>() {

            @Override
            public String parseResponse(String result) {
                try {
                    JSONObject order = new JSONObject(result);
                    String status = order.getString("status");
                    // The status is compared as the text "200", ignoring case.
                    if (status.equalsIgnoreCase("200")) {
                        JSONObject responseJson = order.getJSONObject("response");
                        String userId = responseJson.getString("user_id");
                        String profileId = responseJson.getString("profile_id");

                        if (saveSession) {
                            try {
                                // A user id that is empty or the literal "false" skips the
                                // checkout hand-off, and the method falls through to "fail".
                                if (AppUtils2.isNotEmpty(userId) && !userId.equals("false")) {
                                    CheckoutSessionHelper.getInstance().saveLoginDetails(activity, email, userId, mobile);
                                    CheckoutSessionHelper.getInstance().openCheckout(activity, profileId);
                                    // Returning null tells onSuccess to stay silent, since
                                    // checkout was already opened.
                                    return null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            return profileId;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "fail";
            }

            @Override
            public void onSuccess(String profileId) {
                try {
                    LoadingDialog.dismiss(progressDialog);

                    // A real profile id goes to the listener with code 0, and "fail" shows the
                    // add-address error toast. null does nothing.
                    if (profileId != null && !profileId.equalsIgnoreCase("fail")) {
                        listener.onResult(profileId, 0);
                    } else if (profileId != null) {
                        Toast.makeText(activity, activity.getString(R.string.error_add_address), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    LoadingDialog.dismiss(progressDialog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        TokenRequester<String> requester = new TokenRequester<>(activity, mListener);
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(requestBody);
        requester.setUseTokenParams(true);

        // editUserUrl is used unless saveSession is set and no user_id is stored. For example, a
        // guest with saveSession true posts to addUserUrl.
        if (!saveSession) {
            requester.fetch(ServiceUrls.editUserUrl);
        } else {
            String userId = PrefsHelper.getString(activity, "user_id", null);
            if (AppUtils2.isNotEmpty(userId)) {
                requester.fetch(ServiceUrls.editUserUrl);
            } else {
                requester.fetch(ServiceUrls.addUserUrl);
            }
        }
    }

    /**
     * Looks up the city for a pincode with a GET, appending the pincode to the URL as given. The
     * result array is [city_name, code].
     */
    public void fetchCityByPincode(Activity activity, String pincode, final GenericItemListener<String[]> objListener) {
        TokenRequester.Listener<String[]> mListener = new TokenRequester.Listener<String[]>() {
            @Override
            public void onSuccess(String[] object) {
                if (object != null) {
                    objListener.onResult(object, 0);
                } else {
                    objListener.onResult(null, 1);
                }
            }

            @Override
            public String[] parseResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject response = jsonObject.getJSONObject("response");
                    // If either field is missing, getString throws and the method returns null,
                    // which onSuccess reports as code 1.
                    String[] cityArray = new String[2];
                    cityArray[0] = response.getString("city_name");
                    cityArray[1] = response.getString("code");
                    return cityArray;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                objListener.onResult(null, 1);
            }
        };

        TokenRequester<String[]> requester = new TokenRequester<>(activity, mListener);
        requester.setMethod(Request.Method.GET);
        requester.fetch(ServiceUrls.cityStateByPincodeUrl + "&pincode=" + pincode);
    }

    /**
     * Shows its own loading dialog, and both callbacks dismiss it after notifying the listener.
     */
    public void checkShipment(Activity activity, String customerZipCode, String cluesZipCode, final GenericItemListener<String> listener) {
        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");
        TokenRequester<String> requester = new TokenRequester<>(activity, new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String response) {
                listener.onResult(response, 0);
                progressDialog.dismiss();
            }

            @Override
            public String parseResponse(String result) throws JSONException {
                // Returns "success" only when status is non-zero and message equals "Success",
                // ignoring case. A missing status counts as 0, and everything else returns "fail",
                // still delivered with code 0.
                String errorStr = "fail";
                JSONObject jObject = new JSONObject(result);
                int status = JsonUtils.optInt("status", jObject, 0);
                if (status == 0) {
                    return errorStr;
                } else {
                    String message = JsonUtils.optString("message", jObject, "");
                    if (message.equalsIgnoreCase("Success")) {
                        return "success";
                    } else {
                        return errorStr;
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
                progressDialog.dismiss();
            }
        });

        requester.setMethod(Request.Method.GET);
        requester.setTokenAuth(true);

        // Starts from the serviceability URL for the customer's zipcode, then adds the source
        // zipcode and shipment_type=3.
        String shipUrl = new ApiUrls().rmaServiceabilityUrl(customerZipCode) + "&source_zipcode=" + cluesZipCode + "&shipment_type=3";
        requester.fetch(shipUrl);
    }

    /**
     * Uses Gson to turn the "response" array into Address objects. A parse failure returns null,
     * and onSuccess still passes it on with code 0, so callers must handle a null list.
     */
    public void fetchAddressList(Activity activity, final GenericItemListener<List<Address>> listener) {
        TokenRequester.Listener<List<Address>> mListener = new TokenRequester.Listener<List<Address>>() {
            @Override
            public void onSuccess(List<Address> object) {
                listener.onResult(object, 0);
            }

            @Override
            public List<Address> parseResponse(String result) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    JSONArray array = jObject.getJSONArray("response");
                    Type listType = new TypeToken<List<Address>>() {
                    }.getType();
                    return new Gson().fromJson(array.toString(), listType);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
                Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };

        JSONObject requestBody = new JSONObject();
        // A failed put is only logged, and the request is still sent with whatever fields were
        // added. The user_id and platform are also repeated in the URL.
        try {
            requestBody.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            requestBody.put("cart_service_id", 1);
            requestBody.put("platform", "A");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        String userId = PrefsHelper.getString(activity, "user_id", "");
        String url = ServiceUrls.profileUrl + "&user_id=" + userId + "&platform=A";
        TokenRequester<List<Address>> requester = new TokenRequester<>(activity, mListener);
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(requestBody.toString());
        requester.setUseTokenParams(true);
        requester.fetch(url);
    }

    /**
     * Fetches the default address, narrowed to the last selected profile when one is stored. Parse
     * failures arrive as null with code 0. onError is empty, so the listener is never called after
     * a network failure.
     */
    public void fetchDefaultAddress(Activity activity,final GenericItemListener<Address> listener) {
        TokenRequester.Listener<Address> mListener = new TokenRequester.Listener<Address>() {
            @Override
            public void onSuccess(Address address) {
                listener.onResult(address, 0);
            }

            @Override
            public Address parseResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        JSONObject jobj = jObject.getJSONObject("response");
                        return new Gson().fromJson(jobj.toString(), Address.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        String userId = PrefsHelper.getString(activity, "user_id", "");

        String url = ServiceUrls.userUrl + "&user_id=" + userId + "&platform=A";
        String profileId = PrefsHelper.getString(activity, "last_selected_profile_id", null);
        if (AppUtils2.isNotEmpty(profileId)) {
            url += "&profile_id=" + profileId;
        }

        TokenRequester<Address> requester = new TokenRequester<>(activity, mListener);
        requester.setMethod(Request.Method.GET);
        requester.setUseTokenParams(true);
        requester.fetch(url);
    }

    /**
     * Posts the order id and the new shipping fields, nested under "user_info" with s_-prefixed
     * keys, to editOrderUrl. profile_id is sent only when the address has an id. If a put throws,
     * the remaining fields are skipped but the request is still sent. The parsed reply and the
     * address go to AddressUpdateDialog.
     */
    public void updateOrderAddress(final Activity activity, final Address address, String orderId){
        JSONObject body = new JSONObject();
        String userId = PrefsHelper.getString(activity, "user_id", "");

        try {
            body.put("platform", "A");
            body.put("order_id", orderId);
            body.put("user_id", userId);
            if(address.id != null) {
                body.put("profile_id", address.id);
            }
            body.put("address_type", address.addressType);

            JSONObject address_data = new JSONObject();
            address_data.put("s_phone", address.phone);
            address_data.put("s_firstname", address.firstName);
            address_data.put("s_lastname", address.lastName);
            address_data.put("s_address", address.address1);
            address_data.put("s_address_2", address.address2);
            address_data.put("s_zipcode", address.zipcode);
            address_data.put("s_city", address.city);
            address_data.put("s_state", address.state);
            body.put("user_info", address_data);
        }  catch (JSONException e) {
            e.printStackTrace();
        }

        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");

        TokenRequester<JSONObject> requester = new TokenRequester<>(activity, new TokenRequester.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LoadingDialog.dismiss(progressDialog);
                new AddressUpdateDialog().showAddressUpdateResult(activity, jsonObject, address);
            }

            @Override
            public JSONObject parseResponse(String result) throws JSONException {
                return new  JSONObject(result);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                LoadingDialog.dismiss(progressDialog);
                Toast.makeText(activity, "Something went wrong...!!", Toast.LENGTH_LONG).show();
            }
        } );
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(body.toString());
        requester.fetch(ServiceUrls.editOrderUrl);
    }
}
