/*
 * Hosts a payment browser screen by building a Bank fragment when the view is created and placing
 * it in R.id.main_frame, passing on this fragment's arguments. The CustomBrowserConfig read from
 * those arguments decides how back presses are handled, and the same Bank instance receives back
 * presses and intents forwarded here. Because bankFragment is only assigned in onViewCreated,
 * onBackButtonClicked needs the view to have been created first, while onNewIntent checks for null
 * itself.
 */
package com.payu.custombrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.bean.CustomBrowserSingleton;
import com.payu.custombrowser.cbinterface.OnBackButtonListener;
import com.payu.custombrowser.util.CBUtils;

import org.json.JSONException;

public class CBFragment extends Fragment implements OnBackButtonListener{

    private Bank bankFragment;
    /**
     * Static, so one view is shared by every instance; onViewCreated copies it into each config it
     * reads from the arguments.
     */
    protected static View cbConfigProgressDialogView;
    CBUtils utils;
    CustomBrowserConfig config;

    public CBFragment()
    {
    }

    public static CBFragment newInstance(Bundle bundle) {
        CBFragment fragment = new CBFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init()
    {
    }

    @Override
    public void onBackButtonClicked() {
        // A missing config counts the same as disabling the dialog, so the back press goes
        // straight through and the callback, if set, gets null. Otherwise an expanded, attached
        // bottom sheet takes the press before any dialog is shown.
        if (config == null || config.getDisableBackButtonDialog() == 1) {
            bankFragment.onBackPressedWithoutDialog();
            bankFragment.addEventAnalytics("user_input", "m_back_button");
            CustomBrowserSingleton customBrowserSingleton = CustomBrowserSingleton.SINGLETON;
            if (customBrowserSingleton.getPayuCustomBrowserCallback() != null) {
                customBrowserSingleton.getPayuCustomBrowserCallback().onBackButton(null);
            }
      } else {
            if (bankFragment.isCbBottomSheetExpanded && bankFragment.bottomSheetFragment != null && bankFragment.bottomSheetFragment.isAdded()) {
                bankFragment.bottomSheetFragment.backButton();
            } else {
                bankFragment.addEventAnalytics("user_input", "payu_back_button".toLowerCase());
                bankFragment.showBackButtonDialog();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.cb_payments_fragment, container, false);
    }

    protected void onNewIntent(Intent intent) {
        // Acts only on intents whose sender extra is "snoozeService"; snooze state is cleared
        // first in both branches below.
        if (intent != null && "snoozeService".equals(intent.getStringExtra("sender")) && bankFragment!=null) {
            bankFragment.snoozeResponse = null;
            bankFragment.isSnoozeInProgress = false;
            if (intent.getExtras()!=null && intent.getExtras().getBoolean("verificationMsgReceived")) {
                try {
                    String verifyStatus= utils.getValueOfJSONKey(intent.getExtras().getString("payu_response"),getString(R.string.cb_snooze_verify_api_status));

                    // Status "1" in any letter case logs verified; a missing key giving null, or
                    // any other value, logs not verified.
                    if (verifyStatus!=null && verifyStatus.equalsIgnoreCase("1")) {
                        bankFragment.addEventAnalytics("transaction_verified_notification_click","-1");
                    }
                    else {
                        bankFragment.addEventAnalytics("transaction_not_verified_notification_click","-1");
                    }
                }
                catch (JSONException e){
                    // A parse failure only skips the analytics event; the transaction status
                    // dialog below is still shown.
                    e.printStackTrace();
                }
                bankFragment.showTransactionStatusDialog(intent.getExtras().getString("payu_response"), true);
            }
            else {
                bankFragment.addEventAnalytics("internet_restored_notification_click","-1");
                bankFragment.resumeTransaction(intent);
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bankFragment = new Bank(requireActivity());
        utils=new CBUtils();
        Bundle bundle = getArguments();
        if(bundle!=null) {
            // The config arrives as a parcelable under "cb_config"; with no arguments it stays
            // null, and a null config is still handed to utils.
            config = bundle.getParcelable("cb_config");
            if (config != null) {
                config.setProgressDialogCustomView(cbConfigProgressDialogView);
            }
        }
        utils.setCustomBrowserConfig(config);
        // Bank receives the same bundle, so it sees the same "cb_config" entry.
        bankFragment.setArguments(bundle);
        init();

        requireActivity().getSupportFragmentManager().o()
                .b(R.id.main_frame, bankFragment)
                .j();
    }
}
