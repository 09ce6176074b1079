/*
 * Shows a refer-and-earn screen: it downloads a list of ways to earn, builds one collapsible row
 * per entry, and lets a signed-in user see, copy and share an invite code from referral rows.
 * onCreateView opens a loading dialog and starts the list fetch, plus the referral-code fetch for
 * logged-in users. onViewCreated hands the root view to a new presenter, and onViewClick binds the
 * header views and row container that rendering needs. A successful code fetch saves the code in
 * preferences under user_referral_code, refreshes the shown code and then requests a short link,
 * which is kept in shareUrlResult for the share buttons. Expanding a row rebinds referralCodeView
 * and progressBar to that row, so later referral callbacks update whichever row was expanded last.
 */
package com.veldania.fragments.myaccount;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.MakeMoneyBean;
import com.veldania.contracters.BrandView;
import com.veldania.eventbus.EventBus;
import com.veldania.fragments.CluesBucksFragment2;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.presenters.ReferNEarnPresenter;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferAndEarnFragment extends Fragment implements BrandView, View.OnClickListener {

    private ReferredFriendsFragment makeMoneyAdapter;
    /**
     * One expand flag for the whole list, not one per row: a tap on any row collapses if the
     * previous toggle expanded, so tapping row B while row A is open runs the collapse path on B
     * and sets the flag back to false.
     */
    private boolean isExpanded = false;
    /**
     * Rebound on every expand to the expanded row's code text view; it is null until the first
     * expand, and updateReferralCodeText writes into it.
     */
    private TextView referralCodeView;
    private ReferNEarnPresenter presenter;
    /**
     * Set from max_amount in the list response, 0 when the key is absent; a later response that
     * fails the status check leaves the earlier value.
     */
    private int maxAmount = 0;
    private String heading;
    /**
     * Login state captured once in onViewClick; toggleItem uses it for row visibility, while
     * isUserLoggedIn reads preferences fresh on each call.
     */
    private boolean isLoggedIn;
    /**
     * Set by showProgressDialog and dismissed through showProgress.
     */
    private LoadingDialog loadingDialog;
    private TextView titleMessageView;
    private TextView earnUptoAmountView;
    private TextView waysToEarnView;
    private LinearLayout itemsContainer;
    /**
     * Belongs to the most recently expanded row, like referralCodeView, and is null before any
     * expand.
     */
    private ProgressBar progressBar;
    /**
     * Reused by every list parse: parseResponse clears and refills this same list and returns it,
     * so onSuccess receives this field itself.
     */
    private ArrayList<MakeMoneyBean> makeMoneyItems = new ArrayList<>();
    /**
     * Index 0 holds the short-link status, "success" or "failed", and index 1 the short URL; every
     * short-link parse writes here and the share buttons read index 1, which is null until a short
     * URL has arrived.
     */
    private String[] shareUrlResult = new String[2];

    /**
     * Copies the given text and toasts it back, e.g. a code AB12 shows "AB12 copied to clipboard";
     * any exception is only printed.
     */
    private void copyToClipboard(Context context, String label) {
        try {
            setClipText(context, label);
            Toast.makeText(getActivity(), label + " copied to clipboard", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the text on the primary clip under a fixed clip label; nothing is copied if the
     * clipboard service is unavailable.
     */
    private static void setClipText(Context context, String label) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("coupon code", label);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the earn-money list with a GET; parseResponse fills makeMoneyItems, heading and
     * maxAmount, and onSuccess draws rows only while the fragment still has a view.
     */
    private void fetchMakeMoneyData() {
        TokenRequester.Listener<ArrayList<MakeMoneyBean>> listener = new TokenRequester.Listener<ArrayList<MakeMoneyBean>>() {

            @Override
            public void onSuccess(ArrayList<MakeMoneyBean> objectList) {
                // Dismisses the loading dialog opened in onCreateView before the rows are drawn.
                showProgress();
                if (getView() != null) {
                    populateMakeMoneyList(objectList);
                }
            }

            @Override
            public ArrayList<MakeMoneyBean> parseResponse(String response) {
                try {
                    // Clearing first keeps a repeated fetch from appending to the previous rows.
                    if (makeMoneyItems.size() > 0) {
                        makeMoneyItems.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    int code = JsonUtils.optInt("code", jsonObject);
                    String message = JsonUtils.optString("message", jsonObject);
                    // Only code 200 with message "success" in any letter case yields rows; any
                    // other response returns an empty list and leaves heading and maxAmount
                    // unchanged.
                    if (code == 200 && "success".equalsIgnoreCase(message)) {
                        JSONObject obj = JsonUtils.getJsonObject("response", jsonObject);
                        maxAmount = JsonUtils.optInt("max_amount", obj, 0);
                        heading = JsonUtils.optString("heading", obj);
                        JSONArray dataArray = JsonUtils.getJsonArray("data", obj);
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = JsonUtils.optJsonObjectAt(i, dataArray);
                                MakeMoneyBean bean = new MakeMoneyBean();
                                bean.heading = JsonUtils.optString("heading", dataObj);
                                bean.subHeading = JsonUtils.optString("sub_heading", dataObj);
                                bean.msg = JsonUtils.optString("msg", dataObj);
                                bean.imageUrl = JsonUtils.optString("image_url", dataObj);
                                // isRefer keeps the bean's default unless the key is present; only
                                // rows with it true show the referral block when expanded.
                                if (dataObj != null && dataObj.has("is_refer")) {
                                    bean.isRefer = JsonUtils.optBoolean("is_refer", dataObj);
                                }
                                makeMoneyItems.add(bean);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the loop, so rows parsed before the failing entry are
                    // still returned.
                    LogUtils.logErrorTag("Refer and Earn API Exception", e.getMessage());
                }
                return makeMoneyItems;
            }

            @Override
            public void onError(VolleyError error) {
                // Failure also dismisses the dialog; no rows are drawn.
                showProgress();
                LogUtils.logErrorTag("msg", error.getMessage());
            }
        };

        TokenRequester<ArrayList<MakeMoneyBean>> requester = new TokenRequester<>(getActivity(), listener);
        requester.setMethod(Request.Method.GET);

        requester.fetch(ServiceUrls.referEarnUrl);

    }

    /**
     * Returns the child's position, or -1 when the view is not a direct child; toggleItem uses it
     * as the index into the bean list.
     */
    private int indexOfView(LinearLayout viewGroup, View view) {
        int index = viewGroup.indexOfChild(view);
        LogUtils.logDebugTag("ViewIndex", "View index is" + index);
        return index;
    }

    /**
     * Requests a short link built from the stored referral code, user name and invite amount; the
     * parsed pair lands in shareUrlResult for the share buttons.
     */
    private void createShortUrl() {

        TokenRequester.Listener<String[]> listener = new TokenRequester.Listener<String[]>() {
            @Override
            public void onSuccess(String[] result) {
                try {
                    showProgress();
                    // Stops if the context is gone or the result is empty; otherwise a "failed"
                    // status only shows a server-error toast.
                    if (!AppUtils2.isContextAlive(getContext()) || !AppUtils2.isNotEmpty(result)
                            || result.length <= 0) {
                        return;
                    }

                    if ("failed".equalsIgnoreCase(result[0])) {
                        Toast.makeText(getContext(), getContext().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public String[] parseResponse(String response) {
                // Starting as failed means an empty body, invalid JSON or a non-200 status all
                // yield {"failed", null}.
                String status = "failed";
                String shortUrl = null;
                if (AppUtils2.isNotEmpty(response)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // Only a status of 200 counts as success; short_url is taken as given.
                        if (jsonObject.has("status") && JsonUtils.optInt("status", jsonObject) == 200) {
                            shortUrl = JsonUtils.optString("short_url", jsonObject);
                            status = "success";
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                // Writes into the shared field the share buttons read, so a failed call replaces
                // an earlier link with null.
                shareUrlResult[0] = status;
                shareUrlResult[1] = shortUrl;
                return shareUrlResult;
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    showProgress();
                    // Picks the toast by connectivity: a server error when the network is up, the
                    // no-connection message otherwise.
                    if (AppUtils2.isContextAlive(getContext())) {
                        if (AppUtils2.isNetworkAvailable(getContext())) {
                            Toast.makeText(getContext(), getContext().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };

        // Without a stored code no request is made; the dialog is dismissed and the user is asked
        // to try again.
        String code = PrefsHelper.getString(getContext(), "user_referral_code", "");
        if (!code.isEmpty()) {

            try {
                // The body carries the code, user name and invite amount from preferences, the
                // amount defaulting to 0.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flag", "101");
                jsonObject.put("user_name", PrefsHelper.getString(getContext(), "user_name", ""));
                jsonObject.put("code", PrefsHelper.getString(getContext(), "user_referral_code", ""));
                jsonObject.put("amount", PrefsHelper.getInt(getContext(), "invite_referral_cb_new", 0));


                TokenRequester<String[]> requester = new TokenRequester<>(getContext(), listener);
                requester.setMethod(Request.Method.POST);
                requester.setUseCache(true);
                requester.setRequestBody(jsonObject.toString());

                requester.fetch(ServiceUrls.tinyUrlServiceUrl);


            } catch (Exception e) {
                // Only building the JSON and setting up the request are covered here; network
                // failures arrive in onError.
                Toast.makeText(getContext(), "Error while sharing", Toast.LENGTH_SHORT).show();
            }
        } else {
            showProgress();
            Toast.makeText(getContext(), "Please wait while we get referral code,then try again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the user's referral code with a token-authenticated GET to referralUserUrl followed by
     * the stored user id; a success saves the code, refreshes the shown text and requests a short
     * link.
     */
    private void fetchReferralCode() {

        TokenRequester.Listener<String> listener = new TokenRequester.Listener<String>() {

            private void showServerMessage(JSONObject rootObj) {
                Toast.makeText(getContext(),
                        JsonUtils.optString("message", rootObj),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (isAdded()) {
                        // createShortUrl reads the code that parseResponse just stored, so it runs
                        // only after a successful parse and after the text is refreshed.
                        if ("success".equalsIgnoreCase(result)) {
                            updateReferralCodeText();
                            createShortUrl();
                        } else if ("failed".equalsIgnoreCase(result)) {
                            Toast.makeText(getContext(), getContext().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public String parseResponse(String response) {
                // A response with no status field, or a status other than failed or success,
                // returns failed.
                String status = "failed";
                if (AppUtils2.isNotEmpty(response)) {
                    JSONObject rootObj;
                    try {
                        rootObj = new JSONObject(response);

                        if (rootObj.has("status")) {
                            String success = JsonUtils.optString("status", rootObj);
                            // A server "failed" shows the server's own message through
                            // runOnUiThread; onSuccess then also shows the generic server-error
                            // toast.
                            if ("failed".equals(success)) {
                                status = "failed";
                                try {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> showServerMessage(rootObj));
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                            } else if ("success".equals(success)) {
                                JSONObject data = JsonUtils.getJsonObject("response", rootObj);
                                // A success without a response object or refer_code counts as
                                // failed and leaves the stored code as it was.
                                if (data == null || !data.has("refer_code")) {
                                    status = "failed";
                                } else {
                                    // Stored here in preferences, where updateReferralCodeText and
                                    // createShortUrl read it.
                                    PrefsHelper.putString(getContext(), "user_referral_code", JsonUtils
                                            .optString("refer_code", data));
                                    status = "success";
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                return status;
            }

            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    // Hides the spinner of the last expanded row, if any row has been expanded.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    try {
                        if (AppUtils2.isNetworkAvailable(getActivity())) {
                            Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        };

        // An empty user id still sends the request, to the base URL alone.
        String user_id = PrefsHelper.getString(getContext(), "user_id", "");
        String api = ServiceUrls.referralUserUrl.concat(user_id);

        TokenRequester<String> tokenRequester = new TokenRequester<>(getContext(), listener);
        tokenRequester.setMethod(Request.Method.GET);
        tokenRequester.setUseCache(true);
        tokenRequester.setNetworkRetryAllowed(true);
        tokenRequester.setTokenAuth(true);

        tokenRequester.fetch(api);

    }

    /**
     * Both sign-in handlers go through loadData, which asks the presenter to open login.
     */
    private void onSignInRequested(View view) {
        loadData();
    }

    private void openTermsPage(View v) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("to_open_url", true);
        intent.putExtra("page_name", "Terms & Conditions");
        intent.putExtra("value", "https://cdn.veldania.com/images/banners/Work/RefralProg/Refer_tnc_mobile.html");
        startActivity(intent);
    }

    /**
     * Expands or collapses one row according to the shared isExpanded flag. The row's position
     * from indexOfView indexes makeMoneyBeanList, which holds because populateMakeMoneyList adds
     * rows in list order to an emptied container.
     */
    private void toggleItem(View parentView, ImageView imageView, List<MakeMoneyBean> makeMoneyBeanList, View view) {
        if (isExpanded) {
            isExpanded = false;
            int getIndex = indexOfView(itemsContainer, parentView);
            imageView.setImageResource(R.drawable.ic_grey_arrow_down_16dp);
            View collapsedView = itemsContainer.getChildAt(getIndex);
            // Collapsing hides the detail area and its divider but keeps the row header.
            collapsedView.findViewById(R.id.relative_layout_2).setVisibility(View.GONE);
            collapsedView.findViewById(R.id.view_2).setVisibility(View.GONE);
            TextView msg = (TextView) parentView.findViewById(R.id.msg);
            // The HTML message is set on both paths, so the text is current whichever way the row
            // toggles.
            msg.setText(Html.fromHtml(makeMoneyBeanList.get(getIndex).msg));

            // Rebinds only these two buttons; the share and leaderboard listeners set on expand
            // stay attached.
            collapsedView.findViewById(R.id.tv_sign_in).setOnClickListener(v->onSignInRequested(v));
            collapsedView.findViewById(R.id.tv_know_more).setOnClickListener(v->openTermsPage(v));

        } else {
            isExpanded = true;

            imageView.setImageResource(R.drawable.ic_grey_arrow_up_16dp);
            int getIndex = indexOfView(itemsContainer, parentView);
            View expandedView = itemsContainer.getChildAt(getIndex);
            expandedView.findViewById(R.id.relative_layout_2).setVisibility(View.VISIBLE);
            expandedView.findViewById(R.id.view_2).setVisibility(View.VISIBLE);
            TextView msg = (TextView) parentView.findViewById(R.id.msg);
            msg.setText(Html.fromHtml(makeMoneyBeanList.get(getIndex).msg));

            RelativeLayout inviteCodeLayout = (RelativeLayout) expandedView.findViewById(R.id.invite_code_rl);
            // Points the shared fields at this row so later referral callbacks update it.
            referralCodeView = (TextView) inviteCodeLayout.findViewById(R.id.tv_referral_code);
            ImageView shareInviteCodeView = (ImageView) inviteCodeLayout.findViewById(R.id.copy_invite_code);
            progressBar = (ProgressBar) inviteCodeLayout.findViewById(R.id.progress);
            // Shown on every expand; the referral callbacks hide it for logged-in users, and the
            // else branch below hides it right away otherwise.
            progressBar.setVisibility(View.VISIBLE);
            shareInviteCodeView.setOnClickListener(v->onCopyInviteCode(v));
            if (isUserLoggedIn()) {
                // Starts a network fetch and meanwhile shows whatever code is already stored,
                // possibly empty; updateReferralCodeText replaces it when the fetch succeeds.
                fetchReferralCode();
                Spannable word = new SpannableString(
                        "Invite Code: " + PrefsHelper.getString(getActivity(), "user_referral_code", ""));
                // Indices 0 to 13 cover "Invite Code: ", which is 13 characters, so only the label
                // is grey and the code keeps the default color.
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 13,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                referralCodeView.setText(word);
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Logged-out users see an exchange-rate line in the same view instead of a code.
                Spannable word = new SpannableString("1 CluesBucks = " + getResources().getString(R.string.rupee_symbol) + " 1");
                // Span 0 to 14 colors the first 14 characters, the leading 1, the unit word and
                // the equals sign; index 14, the space, stays uncolored, and 15 to the end covers
                // the rupee symbol and " 1".
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8055")), 0, 14,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#2c4764")), 15, word.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                referralCodeView.setText(word);
            }
            // Only referral rows show the invite area; for them the captured isLoggedIn picks
            // between the share block and the sign-in prompt, while other rows hide all of it.
            if (makeMoneyBeanList.get(getIndex).isRefer) {
                if (isLoggedIn) {
                    expandedView.findViewById(R.id.tv_know_more).setVisibility(View.VISIBLE);
                    expandedView.findViewById(R.id.tv_view_leaderboard).setVisibility(View.VISIBLE);
                    expandedView.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                    expandedView.findViewById(R.id.refer_options_rl).setVisibility(View.VISIBLE);
                    expandedView.findViewById(R.id.invite_code_rl).setVisibility(View.VISIBLE);
                    expandedView.findViewById(R.id.tv_sign_in).setVisibility(View.GONE);
                } else {
                    expandedView.findViewById(R.id.tv_know_more).setVisibility(View.VISIBLE);
                    expandedView.findViewById(R.id.tv_sign_in).setVisibility(View.VISIBLE);
                    expandedView.findViewById(R.id.tv_view_leaderboard).setVisibility(View.GONE);
                    expandedView.findViewById(R.id.view2).setVisibility(View.GONE);
                    expandedView.findViewById(R.id.refer_options_rl).setVisibility(View.GONE);
                    expandedView.findViewById(R.id.invite_code_rl).setVisibility(View.GONE);
                }

            } else {
                expandedView.findViewById(R.id.tv_know_more).setVisibility(View.GONE);
                expandedView.findViewById(R.id.tv_sign_in).setVisibility(View.GONE);
                expandedView.findViewById(R.id.tv_view_leaderboard).setVisibility(View.GONE);
                expandedView.findViewById(R.id.view2).setVisibility(View.GONE);
                expandedView.findViewById(R.id.refer_options_rl).setVisibility(View.GONE);
                expandedView.findViewById(R.id.invite_code_rl).setVisibility(View.GONE);
            }

            // Listeners are attached on every expand, even to views hidden above.
            expandedView.findViewById(R.id.tv_sign_in).setOnClickListener(v->onSignInClicked(v));
            expandedView.findViewById(R.id.iv_whatsapp).setOnClickListener(v->shareViaWhatsapp(v));
            expandedView.findViewById(R.id.iv_facebook).setOnClickListener(v->shareViaFacebook(v));
            expandedView.findViewById(R.id.iv_sms).setOnClickListener(v->shareViaSms(v));
            expandedView.findViewById(R.id.iv_other_options).setOnClickListener(v->shareViaOther(v));
            expandedView.findViewById(R.id.tv_know_more).setOnClickListener(v->onKnowMoreClicked(v));
            expandedView.findViewById(R.id.tv_view_leaderboard).setOnClickListener(v->openLeaderboard(v));

        }
    }

    /**
     * Copies the stored code, or an empty string if none has been saved yet.
     */
    private void onCopyInviteCode(View view) {
        if (isAdded() && getActivity() != null) {
            copyToClipboard(getContext(),
                    PrefsHelper.getString(getActivity(), "user_referral_code", ""));
        }
    }

    private void onSignInClicked(View view) {
        if (isAdded()) {
            loadData();
        }
    }

    /**
     * Sends shareUrlResult[1] as plain text to one fixed app package; if no activity handles it a
     * toast is shown, and the share is tracked either way.
     */
    private void shareViaWhatsapp(View view) {
        if (isAdded() && getActivity() != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.setPackage("com.whatsapp");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrlResult[1]);
            try {
                getActivity().startActivity(sharingIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }

            MoEngageTracker.trackReferEarn(getActivity(), "whatsapp");

        }
    }

    /**
     * Works like shareViaWhatsapp for another fixed package, but any exception, not only a missing
     * activity, shows the toast and is logged.
     */
    private void shareViaFacebook(View view) {
        if (isAdded() && getActivity() != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrlResult[1]);
            try {
                getActivity().startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Facebook have not been installed", Toast.LENGTH_SHORT).show();
                LogUtils.logErrorTag("Refer on Facebook", e.getMessage());
            }

            MoEngageTracker.trackReferEarn(getActivity(), "facebook");

        }
    }

    /**
     * Opens the messaging app through ACTION_VIEW with the link in the sms_body extra and the
     * MMS/SMS directory type.
     */
    private void shareViaSms(View view) {
        if (isAdded() && getActivity() != null) {

            Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
            sharingIntent.putExtra("sms_body", shareUrlResult[1]);
            sharingIntent.setType("vnd.android-dir/mms-sms");
            try {
                getActivity().startActivity(sharingIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occurred", Toast.LENGTH_SHORT).show();
                LogUtils.logErrorTag("Refer on SMS", e.getMessage());
            }

            MoEngageTracker.trackReferEarn(getActivity(), "sms");

        }
    }

    /**
     * Sends the link to whichever app resolves a plain-text ACTION_SEND and tracks it under
     * "other".
     */
    private void shareViaOther(View view) {
        if (isAdded() && getActivity() != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, shareUrlResult[1]);
            share.setType("text/plain");

            try {
                getActivity().startActivity(share);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occurred", Toast.LENGTH_SHORT).show();
                LogUtils.logErrorTag("Refer on SMS", e.getMessage());
            }
            MoEngageTracker.trackReferEarn(getActivity(), "other");
        }
    }

    private void onKnowMoreClicked(View view) {
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("to_open_url", true);
            intent.putExtra("page_name", "Terms & Conditions");
            intent.putExtra("value", "https://cdn.veldania.com/images/banners/Work/RefralProg/Refer_tnc_mobile.html");
            getActivity().startActivity(intent);
        }
    }

    /**
     * Opens the leaderboard fragment with from_tab set to true; the host activity must be a
     * BaseActivity or the cast throws.
     */
    private void openLeaderboard(View v) {
        if (isAdded() && getActivity() != null) {
            Fragment mReferNEarnFragment2 = new ReferAndEarnFragment2();
            Bundle args = new Bundle();
            args.putBoolean("from_tab", true);
            mReferNEarnFragment2.setArguments(args);
            ((BaseActivity) getActivity()).addFragmentOptionalBackStack(mReferNEarnFragment2, "default", true);
        }
    }

    private void loadImage(ImageView imageView, String url) {
        RequestManager.loadImage(getActivity(),
                url, imageView);
    }

    /**
     * Redraws the stored invite code into the last expanded row and hides its spinner; with no row
     * expanded yet the views are null and are skipped.
     */
    private void updateReferralCodeText() {
        if (isAdded()) {
            if (getActivity() != null) {
                Spannable word = new SpannableString(
                        "Invite Code: " + PrefsHelper.getString(getActivity(), "user_referral_code", ""));
                word.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 13,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (referralCodeView != null) {
                    referralCodeView.setText(word);
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the whole list: it clears the container, fills the header texts and inflates one
     * row per bean in list order, each row header toggling its details.
     */
    private void populateMakeMoneyList(List<MakeMoneyBean> makeMoneyBeanList) {
        itemsContainer.removeAllViews();

        if (AppUtils2.isNotEmpty(heading)) {
            titleMessageView.setText(heading);
        }

        if (AppUtils2.isNotEmpty(maxAmount)) {
            earnUptoAmountView.setText(" ₹" + maxAmount);
        }
        // The count is the list size, e.g. four beans give "4 WAYS TO EARN MONEY" between the two
        // arrows.
        waysToEarnView.setText("👇" + makeMoneyBeanList.size() + " WAYS TO EARN MONEY👇");

        for (int i = 0; i < makeMoneyBeanList.size(); i++) {
            // Inflated without attaching so the explicit layout params below take effect.
            View child = LayoutInflater.from(getActivity()).inflate(R.layout.layout_child_make_money, itemsContainer, false);

            RelativeLayout relativeLayout = (RelativeLayout) child.findViewById(R.id.relative_layout_1);
            TextView title = (TextView) relativeLayout.findViewById(R.id.title);
            ImageView collapseArrow = (ImageView) relativeLayout.findViewById(R.id.collapse_arrow);
            ImageView icon = (ImageView) relativeLayout.findViewById(R.id.icon_image_view);
            TextView amountView = (TextView) relativeLayout.findViewById(R.id.amount);
            // The lambda captures this row's view, so toggleItem looks up its position at tap
            // time.
            relativeLayout.setOnClickListener(v->toggleItem(child, collapseArrow, makeMoneyBeanList, v));

            MakeMoneyBean item = makeMoneyBeanList.get(i);
            title.setText(item.heading);
            amountView.setText(item.subHeading);
            loadImage(icon, item.imageUrl);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels: 20 on the left, top and right, none below.
            layoutParams.setMargins(20, 20, 20, 0);
            itemsContainer.addView(child, layoutParams);

        }
    }

    /**
     * Read from preferences on each call, unlike the isLoggedIn field.
     */
    public boolean isUserLoggedIn() {
        return PrefsHelper.getBoolean(getActivity(), "login_status_new", false);
    }

    /**
     * Dismisses the dialog held in loadingDialog; the list and short-link callbacks call it to
     * close the dialog opened by showProgressDialog.
     */
    @Override
    public void showProgress() {
        LoadingDialog.dismiss(loadingDialog);
    }

    /**
     * Binds the header views and row container from the given root and captures login state;
     * populateMakeMoneyList depends on these fields, which are assigned only here.
     */
    @Override
    public void onViewClick(View v) {
        isLoggedIn = PrefsHelper.getBoolean(getActivity(), "login_status_new", false);
        earnUptoAmountView = (TextView) v.findViewById(R.id.tv_earn_upto_amount);
        titleMessageView = (TextView) v.findViewById(R.id.tv_title_msg);
        waysToEarnView = (TextView) v.findViewById(R.id.tv_ways_to_earn_money);
        itemsContainer = (LinearLayout) v.findViewById(R.id.ll_2);
    }

    /**
     * Forwards the string to the presenter's shareReferralLink; it is dropped once the presenter
     * is cleared.
     */
    @Override
    public void showError(String error) {
        if (presenter != null) {
            presenter.shareReferralLink(error);
        }
    }

    /**
     * Opens the loading dialog and unregisters the presenter, which must be non-null here.
     */
    @Override
    public void hideProgress() {
        showProgressDialog();
        presenter.unregister();
    }

    /**
     * Each call replaces the field, so showProgress dismisses only the most recent dialog.
     */
    public void showProgressDialog() {
        loadingDialog = LoadingDialog.show(getActivity());
    }

    /**
     * Needs a live presenter, which exists only between onViewCreated and onDestroyView.
     */
    @Override
    public void loadData() {
        presenter.openLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result for request code 108, detaching and reattaching recreates the view, so
        // onCreateView runs again and refetches the list and referral code.
        if (getActivity() != null && requestCode == 108 && resultCode == Activity.RESULT_OK) {
            getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-in users get the balance fragment opened with from_cluesbucks_plus true and
            // from_cluesbucks false; others are sent to login.
            case R.id.tv_view_cb_plus_balance:
                if (isAdded() && getActivity() != null) {
                    if (isUserLoggedIn()) {
                        Fragment cluesBucksFragment = new CluesBucksFragment2();
                        Bundle args = new Bundle();
                        args.putBoolean("from_cluesbucks_plus", true);
                        args.putBoolean("from_cluesbucks", false);
                        cluesBucksFragment.setArguments(args);
                        ((BaseActivity) getActivity()).addFragmentOptionalBackStack(
                                cluesBucksFragment, "default", true);
                    } else {
                        loadData();
                    }
                }
                break;
            // Button in the root layout; expanded rows use onKnowMoreClicked to open the same
            // terms page.
            case R.id.tv_know_more:
                if (isAdded() && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("to_open_url", true);
                    intent.putExtra("page_name", "Terms & Conditions");
                    intent.putExtra("value", "https://cdn.veldania.com/images/banners/Work/RefralProg/Refer_tnc_mobile.html");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the two named events on the shared bus when the fragment is created.
        EventBus.getInstance().createEvent("refer_n_earn_fragment");
        EventBus.getInstance().createEvent("LOGOUT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_refer_n_earn, container, false);

        v.findViewById(R.id.tv_know_more).setOnClickListener(this);
        v.findViewById(R.id.tv_view_cb_plus_balance).setOnClickListener(this);

        // Offline, nothing is requested and no dialog appears; the list stays empty until the view
        // is rebuilt.
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            showProgressDialog();
            fetchMakeMoneyData();
            // Logged-out users skip the code fetch; expanding a referral row does not fetch it for
            // them either.
            if (isUserLoggedIn()) {
                fetchReferralCode();
            }
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("refer_n_earn_fragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (makeMoneyAdapter != null) {
            makeMoneyAdapter = null;
        }
        // After this the presenter is null, so presenter-dependent methods must not run until
        // onViewCreated builds a new one.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is made for each view and is handed the root view through its onClick.
        presenter = new ReferNEarnPresenter(this);
        presenter.onClick(view);
    }

    @Override
    public void refresh() {
        // Re-registers the presenter's event listener; needs a live presenter.
        presenter.registerEventListener();
    }
}
