/*
 * Drives the newer refer-and-earn screen through a BrandView. Its listener on the
 * "refer_n_earn_fragment_new" channel reacts to messages posted by ReferNEarnClickPresenter:
 * "takeToLogin" calls loadData and "getReferralTinyUrl" hides progress. registerEventListener must
 * run before those posts arrive, or they go unhandled here. shareReferralLink sends the link
 * through the system chooser, and openLogin starts the login screen for a result.
 */
package com.veldania.presenters;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.veldania.activities.login.LoginActivity;
import com.veldania.contracters.BrandView;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.UserNetwork;

public class ReferNEarnNewPresenter {
    private BrandView view;

    public ReferNEarnNewPresenter(BrandView view) {
        this.view = view;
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
        // The listener casts each post to String, so only string messages may be posted on this
        // channel.
        EventBus.getInstance().register("refer_n_earn_fragment_new", new EventListener() {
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
        // Without a view or context the share silently does nothing.
        if(view != null && view.getContext() != null){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download VeldaNia app referred by your friend & Earn instant reward !");
                // The subject line is fixed; only the text carries the referral link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, strReferralPath);
                view.getContext().startActivity(Intent.createChooser(shareIntent, "Share via"));
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }

    }

    /**
     * The view must be a Fragment. The result comes back to its onActivityResult with request code
     * 108, which the handler must match.
     */
    public void openLogin(){
        Intent intent = new Intent(view.getContext(), LoginActivity.class);
        intent.putExtra("is_from_register_now_n_earn", true);
        ((Fragment) view).startActivityForResult(intent, 108);
    }
}
