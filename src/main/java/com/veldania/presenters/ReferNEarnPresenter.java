/*
 * Drives the refer-and-earn screen through a BrandView, listening on the "refer_n_earn_fragment"
 * channel, where "takeToLogin" calls loadData and "getReferralTinyUrl" hides progress.
 * shareReferralLink sends the link through the system chooser. openLogin launches login from the
 * view's Activity context. detachView sets the view to null, after which sharing does nothing and
 * the other view calls cannot be used.
 */
package com.veldania.presenters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldania.activities.login.LoginActivity;
import com.veldania.contracters.BrandView;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.UserNetwork;

public class ReferNEarnPresenter {
    private BrandView view;

    public ReferNEarnPresenter(BrandView view) {
        this.view = view;
    }

    public void detachView() {
        if (this.view != null) {
            view = null;
        }
    }

    public void unregister(){
        // Starts a referral code share request through the shared UserNetwork instance, handing it
        // the view.
        UserNetwork.getInstance().shareReferralCode(view);
    }
    public void onClick(View view){
        this.view.onViewClick(view);
        this.view.refresh();

    }

    public void registerEventListener() {
        // Each post is cast to String, so only string messages may be posted on this channel.
        EventBus.getInstance().register("refer_n_earn_fragment", new EventListener() {
            @Override
            protected void onEvent(Object data) {
                if (data != null) {
                    String message = (String) data;
                    // Both checks ignore case, and any other message is ignored.
                    if (AppUtils2.isNotEmpty(message) && message.equalsIgnoreCase("takeToLogin")) {
                        view.loadData();
                    } else if (AppUtils2.isNotEmpty(message) && message.equalsIgnoreCase("getReferralTinyUrl")) {
                        view.hideProgress();
                    }
                }
            }
        });
    }

    public void shareReferralLink(String strReferralPath) {
        // After detachView, or without a context, sharing silently does nothing.
        if(view != null && view.getContext() != null){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download VeldaNia app referred by your friend & Earn instant reward !");
                shareIntent.putExtra(Intent.EXTRA_TEXT, strReferralPath);
                view.getContext().startActivity(Intent.createChooser(shareIntent, "Share via"));
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }

    }

    public void openLogin(){
        // The view's context must be an Activity; the login result comes back to that Activity's
        // onActivityResult with request code 108.
        Intent intent = new Intent(view.getContext(), LoginActivity.class);
        intent.putExtra("is_from_register_now_n_earn", true);
        ((Activity) view.getContext()).startActivityForResult(intent, 108);
    }
}
