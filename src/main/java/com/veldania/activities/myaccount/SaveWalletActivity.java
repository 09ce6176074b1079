/*
 * Lists the user's saved wallets and lets the user link or unlink each one. onCreate binds the
 * progress bar and row container, then loadWallets posts the user id to the payment-data service.
 * The parsed PaymentMethodBean is kept in paymentMethods, and showSavedWallets inflates one row
 * for each option whose optionId is 304 or 316. Each row's link text is the state that decides
 * what a tap does: the link string opens WalletLinkDialog, and any other text asks for
 * confirmation and then runs unlinkWallet and requestUnlink. The callbacks from the balance fetch,
 * the link dialog and the unlink request all rewrite that same row's balance and link views.
 */
package com.veldania.activities.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.dialog.WalletLinkDialog;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.parser.PaymentParser;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.view.LoadingDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveWalletActivity extends BaseActivity {
    /**
     * Set in loadWallets' success callback before showSavedWallets reads it, so rows can't be
     * built before the wallet request returns.
     */
    private PaymentMethodBean paymentMethods;
    private ProgressBar progressBar;
    private LinearLayout walletContainer;

    private void showSavedWallets() {
        // Only the first payment method's options are read. loadWallets shows the no-wallet view
        // instead of calling here when this list is empty.
        List<PaymentOption> options = paymentMethods.paymentMethods.get(0).options;
        for (int i = 0; i < options.size(); i++) {
            PaymentOption option = options.get(i);
            // Options with any other id get no row at all. equalsIgnoreCase returns false for a
            // null optionId rather than throwing.
            if ("304".equalsIgnoreCase(option.optionId) || "316".equalsIgnoreCase(option.optionId)) {
                // attachToRoot is false, so the container supplies layout params but the row joins
                // it only through addView at the end of the loop body.
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_saved_wallet, walletContainer, false);
                TextView nameView = (TextView) itemView.findViewById(R.id.tv_wallet_name);
                TextView balanceView = (TextView) itemView.findViewById(R.id.tv_wallet_balance);
                TextView linkView = (TextView) itemView.findViewById(R.id.tv_link);
                ImageView walletIcon = (ImageView) itemView.findViewById(R.id.iv_wallet);

                nameView.setText(option.displayName);

                String bankCode = option.bankCode;
                // With a null bankCode no image is requested and the icon keeps whatever the
                // layout sets.
                if (bankCode != null) {
                    RequestManager.loadImageWithPlaceholder(this, bankCode, walletIcon, R.drawable.default_image, R.drawable.default_image);
                }

                // A maxAmount of 1 puts the row in the linked state: the text becomes Unlink and
                // the balance is fetched. Otherwise the text keeps the layout's value, and for 316
                // the link view is hidden. The click handler compares this text with the link
                // string, so the text set here decides which action a tap runs.
                if (option.maxAmount == 1) {
                    linkView.setVisibility(View.VISIBLE);
                    linkView.setText(R.string. unlink);
                    // The lambda captures this row's balanceView, so each result lands in its own
                    // row even though all rows are built in one loop.
                    CartApi2.fetchWalletBalance(this, false, option.optionId, 0, (balance, status) -> showWalletBalance(balanceView, balance, status));
                } else if ("316".equalsIgnoreCase(option.optionId)) {
                    linkView.setVisibility(View.GONE);
                }

                // One listener serves both linking and unlinking, choosing by the link text at the
                // moment of the tap.
                linkView.setOnClickListener(clickedView -> onWalletButtonClick(linkView, option, balanceView, clickedView));

                walletContainer.addView(itemView);
            }
        }
    }

    /**
     * Requests the user's wallet options. An empty option list shows the no-wallet view, and
     * otherwise rows are built. Exceptions on the success path are logged.
     */
    private void loadWallets() {
        TokenRequester.Listener listener = new TokenRequester.Listener<PaymentMethodBean>() {
            @Override
            public void onSuccess(PaymentMethodBean bean) {
                try {
                    paymentMethods = bean;
                    if (paymentMethods.paymentMethods.get(0).options.size() == 0) {
                        findViewById(R.id.ll_no_wallet).setVisibility(View.VISIBLE);
                    } else {
                        showSavedWallets();
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }

            @Override
            public PaymentMethodBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("response");
                    PaymentParser parser = new PaymentParser();
                    return parser.parseMethodBean(jsonObject);
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                    // A malformed body gives onSuccess a null bean. The dereference there then
                    // throws and its catch logs it.
                    return null;
                }
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SaveWalletActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                // A network failure shows a toast and closes the screen instead of leaving an
                // empty list.
                finish();
            }
        };
        JSONObject object = new JSONObject();
        try {
            // A missing stored user id is sent as an empty string. JSON put errors are only
            // printed, and the request is still sent with whatever fields were added.
            object.put("user_id", PrefsHelper.getString(this, "user_id", ""));
            object.put("platform", "A");
            object.put("guestUser", 0);
            JSONArray array = new JSONArray();
            array.put(5);
            object.put("payment_types", array);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        TokenRequester requester = new TokenRequester<>(this, listener);
        requester.setUseTokenParams(true);
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(object.toString());
        requester.fetch(ServiceUrls.myPaymentDataUrl);
    }

    private void showWalletBalance(TextView balanceView, String balance, int status) {
        // Only status 0 updates the view, and any other status leaves the earlier text. A
        // non-empty balance such as 250 is shown as the rupee symbol followed by 250, and an empty
        // one clears the text.
        if (status == 0) {
            if (AppUtils2.isNotEmpty(balance)) {
                balanceView.setText(getString(R.string.rupee_symbol) + balance);
            } else {
                balanceView.setText("");
            }
        }
    }

    /**
     * Callback from WalletLinkDialog. On status 0 it shows the balance the same way as
     * showWalletBalance and switches the text to Unlink, so the next tap starts the unlink flow.
     */
    private void onWalletLinked(TextView balanceView, TextView linkView, String balance, int status) {
        if (status == 0) {
            if (AppUtils2.isNotEmpty(balance)) {
                balanceView.setText(getString(R.string.rupee_symbol) + balance);
            } else {
                balanceView.setText("");
            }
            linkView.setText(getString(R.string.unlink));
            Toast.makeText(SaveWalletActivity.this, "Wallet linked successfully", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after the unlink request succeeds and does not read balance or status. Resetting the
     * text to the link string makes the next tap open the link dialog. For 316 the link is hidden,
     * as at row creation.
     */
    private void onWalletUnlinked(TextView balanceView, TextView linkView, PaymentOption option, String balance, int status) {
        balanceView.setText("");
        linkView.setText(getString(R.string.link));
        if ("316".equalsIgnoreCase(option.optionId)) {
            linkView.setVisibility(View.GONE);
        }
    }

    /**
     * Positive-button handler of the unlink confirmation. dialog and which come from the
     * click-listener signature.
     */
    private void unlinkWallet(PaymentOption option, TextView balanceView, TextView linkView, DialogInterface dialog, int which) {
        requestUnlink(option.optionId, (balance, status) -> onWalletUnlinked(balanceView, linkView, option, balance, status));
    }

    private static void onCancelUnlink(DialogInterface dialog, int which) {
    }

    private void onWalletButtonClick(TextView linkView, PaymentOption option, TextView balanceView, View clickedView) {
        // The visible text is the row's only record of whether the wallet is linked, so changing
        // the link or unlink strings changes which branch runs.
        if (linkView.getText().toString().equalsIgnoreCase(getString(R.string.link))) {
            String phone = PrefsHelper.getString(this, "phone", "");
            // The stored phone, or an empty string, is passed to the link dialog together with the
            // option.
            new WalletLinkDialog().showLinkWalletDialog(this, false, phone, option, 0, (s2, i) -> onWalletLinked(balanceView, linkView, s2, i));
        } else {
            new AlertDialog.Builder(clickedView.getContext()).setTitle("Unlink Wallet")
                    .setMessage("Are you sure to unlink " + option.displayName + " wallet?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> unlinkWallet(option, balanceView, linkView, dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> onCancelUnlink(dialog, which)).show();
        }
    }

    /**
     * Shows a loading dialog and posts the option id to the delink service. On success it calls
     * onResult with status 0, then dismisses the dialog and toasts. parseResponse discards the
     * response body.
     */
    private void requestUnlink(String optionId, GenericItemListener<String> onResult) {
        LoadingDialog loadingDialog = LoadingDialog.show(this, "", "");

        TokenRequester.Listener tokenListener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    onResult.onResult(response, 0);
                    LoadingDialog.dismiss(loadingDialog);
                    Toast.makeText(SaveWalletActivity.this, "Wallet unlinked successfully", Toast.LENGTH_LONG).show();
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }

            @Override
            public String parseResponse(String response) {
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the dialog is dismissed and the whole screen closes.
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(SaveWalletActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                finish();
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(this, "user_id", ""));
            object.put("platform", "A");
            object.put("guestUser", 0);
            object.put("payment_option_id", optionId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        TokenRequester requester = new TokenRequester<>(this, tokenListener);
        requester.setUseTokenParams(true);
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(object.toString());
        requester.fetch(ServiceUrls.delinkWalletUrl);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_save_wallet);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        walletContainer = (LinearLayout) findViewById(R.id.ll_wallet);
        setupDrawerToolbar("Wallets");
        loadWallets();
    }
}
