/*
 * Handles clicks on the refer-and-earn screen for a ProductView. handleClick maps button ids to
 * actions: both refer buttons log an analytics event, then post "getReferralTinyUrl" on the
 * "refer_n_earn_fragment_new" EventBus channel when the stored login flag is set, or "takeToLogin"
 * when it is not; ReferNEarnNewPresenter's listener reacts to both messages. Shop-now logs its own
 * event and opens HomeActivity with a data uri, and the main row opens CluesBuckActivity.
 * detachView sets the view to null, so the methods that use it must not be called afterwards.
 */
package com.veldania.presenters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.contracters.ProductView;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.UserNetwork;

import java.util.Hashtable;

public class ReferNEarnClickPresenter {
    private ProductView view;

    public ReferNEarnClickPresenter(ProductView view) {
        this.view = view;
    }

    public void detachView() {
        if (this.view != null) {
            view = null;
        }
    }

    public void unregister() {
        // Starts a referral info fetch through the shared UserNetwork instance, handing it the
        // current view.
        UserNetwork.getInstance().fetchReferralInfo(view);

    }

    public void onClick(View view) {
        // Forwards the click to the view, then hides its progress indicator.
        this.view.onViewClick(view);
        this.view.hideProgress();
    }

    public boolean isLoggedIn() {
        // Reads the stored "login_status_new" flag, which counts as logged out when it is absent.
        return PrefsHelper.getBoolean(view.getContext(), "login_status_new", false);
    }

    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refernow:
                trackAttribution("RFS:Refer Now");
                break;
            case R.id.btn_refer_more:
                trackAttribution("RFS:Refer More");
                break;
            case R.id.btn_shop_now:
                try{
                    String shop_now = "RFS:Shop Now";
                    Hashtable<String, Object> shop_click_params = new Hashtable<>();
                    shop_click_params.put("appattribution",shop_now);
                    // An analytics failure is swallowed so that navigation below still happens.
                    AnalyticsTracker.trackFirebaseEvent(this.view.getContext(), shop_now, shop_click_params, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(this.view.getContext(), HomeActivity.class);
                // The string is passed to HomeActivity as intent data for it to interpret.
                intent.setData(Uri.parse("online-offers&scl=1"));
                this.view.getContext().startActivity(intent);
                break;
            case R.id.rl_main:
                Intent intent_clues_bucks = new Intent(this.view.getContext(), CluesBuckActivity.class);
                this.view.getContext().startActivity(intent_clues_bucks);
                break;
        }
    }

    /**
     * Uses the label both as the event name and as the "appattribution" parameter, e.g. "RFS:Refer
     * Now" for both.
     */
    private void trackAttribution(String stringTrackAttribute) {
        try {
            Hashtable<String, Object> refer_click_params = new Hashtable<>();
            refer_click_params.put("appattribution", stringTrackAttribute);
            AnalyticsTracker.trackFirebaseEvent(view.getContext(), stringTrackAttribute, refer_click_params, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The login flag decides which message the listening presenter receives.
        if (isLoggedIn()) {
            try {
                EventBus.getInstance().post("refer_n_earn_fragment_new", "getReferralTinyUrl");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            try {
                EventBus.getInstance().post("refer_n_earn_fragment_new", "takeToLogin");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
