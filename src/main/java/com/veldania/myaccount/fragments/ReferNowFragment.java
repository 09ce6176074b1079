/*
 * Renders the refer-and-earn page: the reward headline, the referral message, and either the
 * user's referral code or a currency line. showDefaultUI builds these texts from preferences and
 * string resources. When the user is logged in, it shows the progress bar and asks the presenter
 * for the code. setReferralCode then reads "user_referral_code" from preferences and hides the
 * bar. Clicks on the refer button and the terms link go straight to the presenter.
 */
package com.veldania.myaccount.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.contracters.ReferNowFragmentContracter;
import com.veldania.presenters.ReferNowFragmentPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.PrefsHelper;

import java.util.Hashtable;

public class ReferNowFragment extends Fragment implements View.OnClickListener, ReferNowFragmentContracter.Views {
    private Context context;
    private ReferNowFragmentPresenter presenter;
    /**
     * These views are bound in initViews; showDefaultUI needs them set before it runs.
     */
    private TextView tvRefererCB, tvReferralCode, tvReferralUserMessage, tvCbFriendGet, tvCbUsedMessage;
    private ProgressBar progressBar;

    /**
     * onattach life cycle method
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * oncreateview
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_now, container, false);
    }

    /**
     * view created life cycle fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews is reached through the presenter, which receives the inflated view here.
        presenter = new ReferNowFragmentPresenter(this);
        presenter.initViews(view);
    }


    /**
     * Click listener interface
     */
    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }


    /**
     * Initialize widget of refer now fragment
     */
    @Override
    public void initViews(View view) {
        tvRefererCB = view.findViewById(R.id.tv_referrer_cb);
        tvReferralCode = view.findViewById(R.id.tv_referral_code);
        progressBar = view.findViewById(R.id.progress);
        tvReferralUserMessage = view.findViewById(R.id.tv_referral_user_message);
        tvCbFriendGet = view.findViewById(R.id.tv_cb_friends_get);
        tvCbUsedMessage = view.findViewById(R.id.tv_cb_used_message);

        view.findViewById(R.id.btn_refer_now).setOnClickListener(this);
        view.findViewById(R.id.tv_read_terms).setOnClickListener(this);

        // Missing arguments count as not opened from a tab.
        boolean isFromTab = getArguments() != null ? getArguments().getBoolean("from_tab") : false;

        //remove margins of the refer button when not opened from a tab
        if (!isFromTab) {
            // The cast assumes btn_refer_now is a TextView inside a RelativeLayout; the margins
            // are changed on its existing LayoutParams object.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    ((TextView) view.findViewById(R.id.btn_refer_now)).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * omniture tracking of the referral screen
     */
    @Override
    public void trackScreen() {
        // Any tracking failure is printed and does not affect the screen.
        try {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            contextData.put("pageName.page", "Referal Page");
            contextData.put("cat.pageType", "Referal Page Viewed");
            contextData.put("cat.metaLevProp", "Referal Page");
            contextData.put("cat.subLevProp", "Referal Page");
            contextData.put("cat.leafLevProp", "Referal Page");
            OmnitureTrackingHelper.trackState(context, "Referal Page", contextData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkLoginStatus() {
        return presenter.checkLoginStatus();
    }

    @Override
    public void showProgressbar() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void showDefaultUI() {
        // The reward amount defaults to 0 when the preference is unset.
        int cbFriendsGet = PrefsHelper.getInt(context, "invite_referral_cb_new", 0);
        String cbFriend = String.format(context.getResources().getString(R.string.when_ur_friend_register), cbFriendsGet, CommonUtils.getReferralText(context));
        tvCbFriendGet.setText(cbFriend);

        String cbCanBeUsedMessage = String.format(
                context.getResources().getString(R.string.cb_can_be_used), CommonUtils.getReferralText(context));
        tvCbUsedMessage.setText(cbCanBeUsedMessage);


        // Example with an amount of 50: "Refer & Earn " fills indices 0–12, the rupee symbol is at
        // 13 and "50" at 14–15. So the range 13 to 13+2+1 = 16 covers the symbol and the digits,
        // provided rupee_symbol is a single character.
        CharSequence text01 = "Refer & Earn " + context.getResources().getString(R.string.rupee_symbol) + cbFriendsGet + " " + CommonUtils.getReferralText(context);

        Spannable spanText01 = new SpannableString(text01);
        // Indices 0–12 colour "Refer & Earn" and the space after it stays uncoloured; a different
        // amount length moves every end index after 13.
        spanText01.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText01.setSpan(new ForegroundColorSpan(Color.parseColor("#2c4764")), 13, 13 + String.valueOf(cbFriendsGet).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText01.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), String.valueOf(cbFriendsGet).length() + 13 + 1, spanText01.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The 1.2× size uses the same range as the highlight colour, so only the symbol and the
        // amount are enlarged.
        spanText01.setSpan(new RelativeSizeSpan(1.2f), 13, String.valueOf(cbFriendsGet).length() + 13 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvRefererCB.setText(spanText01);

        String referralUserMessge = PrefsHelper.getString(
                context,
                "referral_user_message",
                "Refer your friend to join VeldaNia via Whatsapp, SMS, Email etc."
        );
        tvReferralUserMessage.setText(referralUserMessge);

        // Logged-in users get their code fetched; everyone else sees a fixed conversion line in
        // the code's place.
        if (checkLoginStatus()) {
            showProgressbar();
            presenter.getReferralCode();
        } else {
            CharSequence text = "1 CluesBucks = " + context.getResources().getString(R.string.rupee_symbol) + " 1";

            Spannable spanText = new SpannableString(text);
            // "1 CluesBucks =" is 14 characters; index 14 is a space, and the second span starts
            // at 15 to colour the symbol and " 1".
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8055")), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#2c4764")), 15, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvReferralCode.setText(spanText);

        }
    }

    @Override
    public void setReferralCode() {
        // Context is null after detach, but the progress bar is hidden either way; an unset
        // preference shows an empty code.
        if (context != null) {
            tvReferralCode.setText(PrefsHelper.getString(context, "user_referral_code", ""));
        }
        hideProgressBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Activity.RESULT_OK && resultCode == 108) {
            Intent intent = new Intent(context, ReferNEarnFragment.class);
            startActivity(intent);
        }
    }


}
