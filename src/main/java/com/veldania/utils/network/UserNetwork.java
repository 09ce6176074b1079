/*
 * Handles referral-related user calls: the referral leaderboard, a shortened share link for the
 * user's referral code, and referral cashback details. Each method reads the user's details from
 * PrefsHelper and sets up a TokenRequester listener. That listener parses the body into an
 * intermediate value: a repackaged JSONObject, a two-slot String array, or a PagedList. onSuccess
 * and onError then update the given callback or view, or show toasts. The singleton is created on
 * first use.
 */
package com.veldania.utils.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.PagedList;
import com.veldania.bean.myaccount.LBDataBean;
import com.veldania.contracters.BrandView;
import com.veldania.contracters.ProductView;
import com.veldania.fragments.myaccount.LeaderBoardFragment;
import com.veldania.network.TokenRequester;
import com.veldania.parser.CashbackParser;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNetwork {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserNetwork instance;

    public static UserNetwork getInstance() {
        if (instance == null) {
            synchronized (UserNetwork.class) {
                instance = new UserNetwork();
            }
        }
        return instance;
    }

    /**
     * The callback is called only when a successful reply arrives with a readable user list.
     * Non-success replies are parsed to null and ignored in onSuccess, and onError does nothing.
     * As a result, the callback hears nothing at all on failure.
     */
    public void fetchLeaderboard(final Context context, String lb, final LeaderBoardFragment.LeaderBoardCallback callback) {
        TokenRequester.Listener<JSONObject> listener = new TokenRequester.Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null && response != null) {
                    try {
                        // If the reply had no "response" array, the put below stored nothing under
                        // "users_list", because org.json drops null values. getJSONArray then
                        // throws JSONException, which is logged, and the callback is skipped.
                        List<LBDataBean> dataList = LBDataBean.getLeaderList(response.getJSONArray("users_list"));
                        callback.onDataLoaded(dataList, JsonUtils.optString("user_rank", response));

                    } catch (JSONException e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public JSONObject parseResponse(String responseString) {
                if (AppUtils2.isNotEmpty(responseString)) {
                    try {
                        JSONObject response = new JSONObject(responseString);
                        // The reply is repackaged into a small object holding only the list and
                        // the caller's rank, so onSuccess reads fixed keys.
                        JSONObject jsonObject = new JSONObject();
                        if ("success".equalsIgnoreCase(JsonUtils.optString("status", response))) {
                            jsonObject.put("users_list", JsonUtils.getJsonArray("response", response));
                            jsonObject.put("user_rank", JsonUtils.optString("user_rank", response));
                            return jsonObject;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                return null;
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // The leaderboard URL carries the stored user id (empty if none) and the lb selector
        // passed in.
        String url = ServiceUrls.referralUrl + "&user_id=" + PrefsHelper.getString(context, "user_id", "") +
                "&lb=" + lb;
        TokenRequester<JSONObject> requester = new TokenRequester<>(context, listener);
        requester.setMethod(Request.Method.GET);
        // The request uses a cached, token-authenticated GET that may retry on network failure.
        requester.setUseCache(true);
        requester.setNetworkRetryAllowed(true);
        requester.setTokenAuth(true);
        requester.fetch(url);
    }

    /**
     * A shortened link is requested only when a referral code is stored. Without one, showProgress
     * is called and the user is asked to try again later. The POST body carries flag "101", the
     * user name, the referral code and the stored invite amount, which defaults to 0.
     */
    public void shareReferralCode(final BrandView brandView) {
        TokenRequester.Listener<String[]> listener = new TokenRequester.Listener<String[]>() {

            @Override
            public void onSuccess(String[] response) {
                if (brandView != null) {
                    try {
                        brandView.showProgress();
                        // A "success" result passes the short URL to brandView.showError. A
                        // "failed" result shows the generic server error toast.
                        if (AppUtils2.isNotEmpty(response[0]) && "success".equalsIgnoreCase(response[0])) {
                            brandView.showError(response[1]);
                        } else if (AppUtils2.isNotEmpty(response) && "failed".equalsIgnoreCase(response[0])) {
                            Toast.makeText(brandView.getContext(), brandView.getContext().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public String[] parseResponse(String responseString) {
                // Slot 0 holds the outcome and slot 1 the short URL. Slot 0 starts as "failed" and
                // becomes "success" only when the integer "status" is 200. For example,
                // {"status":200,"short_url":"x"} gives ["success","x"], and anything else gives
                // ["failed", null].
                String[] response = new String[2];
                response[0] = "failed";
                if (AppUtils2.isNotEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has("status")) {
                            int status = JsonUtils.optInt("status", jsonObject);
                            if (status == 200) {
                                String res = JsonUtils.optString("short_url", jsonObject);
                                response[0] = "success";
                                response[1] = res;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                return response;
            }

            @Override
            public void onError(VolleyError error) {
                if (brandView != null) {
                    try {
                        brandView.showProgress();
                        // Connectivity is checked after the failure so the toast can tell "no
                        // internet" apart from a server error.
                        if (AppUtils2.isNetworkAvailable(brandView.getContext())) {
                            Toast.makeText(brandView.getContext(), brandView.getContext().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(brandView.getContext(), brandView.getContext().getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        };
        String refCodeString = PrefsHelper.getString(brandView.getContext(), "user_referral_code", "");
        if (!refCodeString.isEmpty()) {

            try {
                JSONObject defaultRequestObj = new JSONObject();
                defaultRequestObj.put("flag", "101");
                defaultRequestObj.put("user_name", PrefsHelper.getString(brandView.getContext(), "user_name", ""));
                defaultRequestObj.put("code", PrefsHelper.getString(brandView.getContext(), "user_referral_code", ""));
                defaultRequestObj.put("amount", PrefsHelper.getInt(brandView.getContext(), "invite_referral_cb_new", 0));

                TokenRequester<String[]> tokenRequester = new TokenRequester<>(brandView.getContext(), listener);
                tokenRequester.setMethod(Request.Method.POST);
                tokenRequester.setUseCache(true);
                tokenRequester.setRequestBody(defaultRequestObj.toString());
                tokenRequester.fetch(ServiceUrls.tinyUrlServiceUrl);
            } catch (Exception e) {
                // A failure while building the body or starting the request shows a plain toast
                // and sends nothing.
                Toast.makeText(brandView.getContext(), "Error while sharing", Toast.LENGTH_SHORT).show();
            }

        } else {
            brandView.showProgress();
            Toast.makeText(brandView.getContext(), "Please wait while we get referral code,then try again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * POSTs the stored user id to the cashback details URL. The reply is parsed by CashbackParser
     * only when the integer "status" is 200, otherwise the result is null. showProgress is called
     * first on every outcome. A result with items goes to showItem, while null or an empty result
     * calls setLoading(true).
     */
    public void fetchReferralInfo(final ProductView productView) {
        TokenRequester.Listener<PagedList> responseListener = new TokenRequester.Listener<PagedList>() {

            @Override
            public void onSuccess(PagedList response) {
                if (productView != null) {
                    try {
                        productView.showProgress();
                        // A null result and an empty one are handled the same way.
                        if (response != null && !response.items.isEmpty()) {
                            productView.showItem(response);
                        } else {
                            productView.setLoading(true);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public PagedList parseResponse(String responseString) {
                if (AppUtils2.isNotEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has("status")) {
                            int status = JsonUtils.optInt("status", jsonObject);
                            if (status == 200) {
                                return new CashbackParser().parseCashbackBalance(jsonObject);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                if (productView != null) {
                    try {
                        productView.showProgress();
                        // The toast names either a server error or a lost connection, depending on
                        // current connectivity.
                        if (AppUtils2.isNetworkAvailable(productView.getContext())) {
                            Toast.makeText(productView.getContext(), productView.getContext().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(productView.getContext(), productView.getContext().getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            // If this put fails, the failure is only logged, and the request still goes out with
            // whatever the body holds.
            jsonObject.put("user_id", PrefsHelper.getString(productView.getContext(), "user_id", ""));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester<PagedList> requester = new TokenRequester<>(productView.getContext(), responseListener);
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(jsonObject.toString());
        requester.setNetworkRetryAllowed(true);
        requester.setTokenAuth(true);
        requester.fetch(ServiceUrls.referralCbDetailsUrl);
    }
}
