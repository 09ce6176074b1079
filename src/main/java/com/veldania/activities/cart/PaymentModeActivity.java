/*
 * Lets the shopper choose how to pay for a cart and then starts the payment. onCreate reads the
 * cart and flags from the intent and calls fetchPaymentMethods. The reply reaches
 * onPaymentMethodsLoaded, where buildPaymentOptions inflates one row per PaymentMethod into
 * optionsLayout, and then an initial row is picked. Clicking a row runs bindPaymentMethod, which
 * resets the other rows and fills the shared selection fields (paymentTypeTag, paymentOptionId,
 * selectedOptionName, emiId) that onPayNowClicked later reads to place an order. Inline web
 * payment runs in MomoeWebview or the PayU custom browser: page JavaScript calls
 * PaymentJsBridge.createOrder, onOrderCreated stores the order and submits the page form, and
 * success or failure URLs open the result screen.
 */
package com.veldania.activities.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.DowntimeMsg;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.GiftCertificates;
import com.veldania.bean.cart.Installment;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.request.CartRequest;
import com.veldania.dialog.WalletLinkDialog;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.PaymentTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.HtmlImageGetter;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.UpiPaymentHandler;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.ui.CartHelper;
import com.veldania.utils.ui.CheckoutHelper;
import com.veldania.view.LoadingDialog;
import com.veldania.view.MomoeWebview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaymentModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Grid of up to six option tiles shown above a method's spinner. selectedPosition is -1 when
     * no tile is chosen. Choosing a tile resets the spinner to its placeholder, and choosing a
     * spinner entry clears the tile through setSelectedPosition(-1), so only one of the two holds
     * the choice at a time.
     */
    public class PaymentOptionAdapter extends RecyclerView.Adapter<PaymentOptionAdapter.OptionViewHolder> {

        private List<PaymentOption> options;
        int selectedPosition = -1;
        private Spinner spinner;

        PaymentOptionAdapter(List<PaymentOption> list, Spinner spinner) {
            this.options = list;
            this.spinner = spinner;
        }

        /**
         * Callback of the link-wallet dialog for a tile. An empty balance string changes nothing.
         * Otherwise the balance is parsed into option.sortOrder and maxAmount is set to 1, which
         * is the pair the bind step reads as linked with a balance. The pay button and the wallet
         * card are then filled. Example: a total of 1500 with a balance of 1000 gives an
         * add-and-place label for 500, shows 1000 used and 500 to add. A balance of 2000 shows
         * 1500 used and no add-balance row.
         */
        private void onWalletLinkResult(PaymentOption option, String balanceStr, int status) {
            if (AppUtils2.isNotEmpty(balanceStr)) {
                walletLinked = true;
                option.sortOrder = NumberUtils.parseIntOrZero(balanceStr);
                option.maxAmount = 1;
                walletBalanceCard.setVisibility(View.VISIBLE);
                // Rebinds only the chosen tile, so it drops the link icon and shows the balance.
                notifyItemChanged(selectedPosition);
                // Update pay now button based on linked wallet balance
                if (option.sortOrder < cart.total) {
                    payNowButton.setText(String.format(getString(R.string.add_and_place_order), AppUtils2.formatThousands(cart.total - option.sortOrder)));
                } else {
                    payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total)));
                }
                // Clearing the tag removes the pending link-your-wallet message that
                // onPayNowClicked would otherwise show as a toast.
                payNowButton.setTag(null);
                paymentOptionId = options.get(selectedPosition).optionId;
                selectedOptionName = options.get(selectedPosition).displayName;
                // The card carries tag 1 once balance figures have been written into it.
                walletBalanceCard.setTag(Integer.valueOf(1));
                // If the balance exceeds the total, only the total is shown as used. Otherwise the
                // whole balance is used and the shortfall row appears when it is positive.
                // Example: a total of 1000 with a balance of 1000 takes this else branch, shows
                // 1000 used, leaves a remainder of 0 and shows no row.
                if (cart.total < option.sortOrder) {
                    walletUsedText.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(cart.total)));
                } else {
                    walletUsedText.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(option.sortOrder)));
                    int remaining = cart.total - option.sortOrder;
                    if (remaining > 0) {
                        walletAddBalanceValue.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(remaining)));
                        walletAddBalanceValue.setVisibility(View.VISIBLE);
                        walletAddBalanceLabel.setVisibility(View.VISIBLE);
                    }
                }
                walletTotalText.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(cart.total)));
            }
        }

        /**
         * Tile click handler. The tile's tag holds its adapter position, set in onBindViewHolder,
         * and notifyDataSetChanged redraws every border so only this tile is orange. A wallet tile
         * with minAmount 1 and maxAmount 0 is not linked. In that case the option id is cleared so
         * paying is blocked, and the pay button tag carries the message onPayNowClicked shows
         * until the link dialog succeeds.
         */
        private void onBlockClick(View v) {
            // Resetting the spinner to its placeholder keeps the tile and the spinner from both
            // holding a choice. The spinner's position-0 branch keeps paymentOptionId while
            // selectedPosition is 0 or more.
            spinner.setSelection(0);
            selectedPosition = (Integer) v.getTag();
            notifyDataSetChanged();
            PaymentOption option = options.get(selectedPosition);
            if (option.minAmount == 1 && option.maxAmount == 0) {
                // Wallet not linked yet: ask the user to link it
                paymentOptionId = null;
                payNowButton.setTag("Please link your Wallet and pay.");
                new WalletLinkDialog().showLinkWalletDialog(PaymentModeActivity.this, isGuestUser, phone, option, cart.total,
                        (result, status) -> onWalletLinkResult(option, result, status));
            } else {
                payNowButton.setTag(null);
                paymentOptionId = options.get(selectedPosition).optionId;
                selectedOptionName = options.get(selectedPosition).displayName;
                // For a linked wallet, the button shows either the amount to add (total minus
                // balance) or the full total when the balance covers it.
                if (option.minAmount == 1 && option.maxAmount == 1) {
                    walletBalanceCard.setVisibility(View.VISIBLE);
                    if (option.sortOrder < cart.total) {
                        payNowButton.setText(String.format(getString(R.string.add_and_place_order), AppUtils2.formatThousands(cart.total - option.sortOrder)));
                    } else {
                        payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total)));
                    }
                } else {
                    // Any tile that is not a wallet hides the wallet balance card.
                    walletBalanceCard.setVisibility(View.GONE);
                    payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total)));
                }
            }
        }

        /**
         * Caps the grid at six tiles; buildPaymentOptions already passes at most six.
         */
        @Override
        public int getItemCount() {
            // Limit to 6 items (2 per row in 2-column grid = 3 rows)
            return Math.min(options.size(), 6);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            PaymentOption paymentOption = options.get(position);
            holder.tvPayment.setText(paymentOption.displayName);
            holder.itemView.setTag(Integer.valueOf(position));
            // bankCode is used as the image source for the tile icon, and default_image serves as
            // both the placeholder and the error image.
            RequestManager.loadImageWithPlaceholder(PaymentModeActivity.this, paymentOption.bankCode, holder.ivPayment, R.drawable.default_image, R.drawable.default_image);

            // Both the root view and the clickable block carry the position, so onBlockClick finds
            // the right option after views are recycled.
            holder.llPaymentBlock.setTag(Integer.valueOf(position));

            // Toggle border color based on selection
            if (position == selectedPosition) {
                holder.llPaymentBlock.setBackgroundResource(R.drawable.bg_btn_orange_border);
            } else {
                holder.llPaymentBlock.setBackgroundResource(R.drawable.bg_btn_grey_border);
            }

            // Show wallet link icon if minAmount==1 && maxAmount==0 (not linked)
            if (paymentOption.minAmount == 1 && paymentOption.maxAmount == 0) {
                holder.ivWalletLink.setVisibility(View.VISIBLE);
            } else {
                holder.ivWalletLink.setVisibility(View.GONE);
            }

            // Show balance if minAmount==1 && maxAmount==1 (linked)
            if (paymentOption.minAmount == 1 && paymentOption.maxAmount == 1) {
                holder.tvBalance.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(paymentOption.sortOrder)));
                holder.tvBalance.setVisibility(View.VISIBLE);
            } else {
                holder.tvBalance.setText("");
                holder.tvBalance.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled holder always reports its
            // current position through the tag.
            holder.llPaymentBlock.setOnClickListener(view -> onBlockClick(view));
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(PaymentModeActivity.this).inflate(R.layout.item_payment_block, parent, false);
            return new OptionViewHolder(view);
        }

        /**
         * Called with -1 to clear the tile choice when a spinner entry is picked or the method is
         * bound again. It redraws every tile.
         */
        void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPayment;
            TextView tvPayment;
            TextView tvBalance;
            View llPaymentBlock;
            ImageView ivWalletLink;

            OptionViewHolder(View view) {
                super(view);
                this.ivPayment = view.findViewById(R.id.iv_payment);
                this.tvPayment = view.findViewById(R.id.tv_payment);
                this.tvBalance = view.findViewById(R.id.tv_balance);
                this.llPaymentBlock = view.findViewById(R.id.ll_payment_block);
                this.ivWalletLink = view.findViewById(R.id.iv_wallet_link);
            }
        }
    }

    /**
     * Receives the outcomes of the PayU custom browser. Every result path checks and then sets
     * paymentCompleted, so whichever of error, failure, success, termination or a result URL
     * arrives first opens the result screen once. Later callbacks do nothing.
     */
    public class PayuBrowserCallback extends PayUCustomBrowserCallback {
        @Override
        public void onBackButton(AlertDialog.Builder builder) {
            super.onBackButton(builder);
        }

        /**
         * A browser error is reported to the result screen as a failed payment.
         */
        @Override
        public void onCBErrorReceived(int code, String s) {
            if (!PaymentModeActivity.this.paymentCompleted) {
                PaymentModeActivity.this.paymentCompleted = true;
                CartHelper.getInstance().openPaymentResultWithoutMuid(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "failed", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, isGuestUser);
                PaymentModeActivity.this.finish();
            }
        }

        @Override
        public void onPaymentFailure(String s, String s1) {
            if (!PaymentModeActivity.this.paymentCompleted) {
                PaymentModeActivity.this.paymentCompleted = true;
                CartHelper.getInstance().openPaymentResultWithoutMuid(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "failed", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, isGuestUser);
                PaymentModeActivity.this.finish();
            }
        }

        @Override
        public void onPaymentSuccess(String s, String s1) {
            if (!PaymentModeActivity.this.paymentCompleted) {
                PaymentModeActivity.this.paymentCompleted = true;
                CartHelper.getInstance().openPaymentResultWithoutMuid(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "success", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, isGuestUser);
                PaymentModeActivity.this.finish();
            }
        }

        @Override
        public void onPaymentTerminate() {
            // Termination counts as a failure only once orderId is set. With no orderId yet,
            // nothing is opened and this activity is not finished.
            if (!PaymentModeActivity.this.paymentCompleted && PaymentModeActivity.this.orderId != null) {
                PaymentModeActivity.this.paymentCompleted = true;
                CartHelper.getInstance().openPaymentResultWithoutMuid(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "failed", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, isGuestUser);
                PaymentModeActivity.this.finish();
            }
        }

        @Override
        public void setCBProperties(WebView webview, Bank bankCode) {
            // Receives the browser's WebView. It is kept in payuWebView so submitPendingForm can
            // post the form into it, and the same "app" bridge as the inline view is attached.
            // Then payuUrl is loaded; onMomoeResponse stores it just before the launch.
            PaymentModeActivity.this.payuWebView = webview;
            PaymentModeActivity.this.payuWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            PaymentModeActivity.this.payuWebView.addJavascriptInterface(new PaymentJsBridge(), "app");
            webview.setWebChromeClient(new PayUWebChromeClient(bankCode));
            webview.setWebViewClient(new PayuPageClient(bankCode, AppConfig.authKey));
            webview.loadUrl(PaymentModeActivity.this.payuUrl);
        }

        @Override
        public void onBackApprove() {
        }
    }

    /**
     * Page client for the PayU browser. Its constructor resets the session flags, so each browser
     * launch starts with the first-page script pending and with no error or completed payment
     * carried over.
     */
    private class PayuPageClient extends PayUWebViewClient {
        PayuPageClient(Bank bank, String authKey) {
            super(bank, authKey);
            PaymentModeActivity.this.payuFirstPage = true;
            PaymentModeActivity.this.payuErrorReceived = false;
            PaymentModeActivity.this.paymentCompleted = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After a load error, the inline flow is abandoned: seamlessConfig becomes false and
            // the same method row is clicked again, which binds it in its non-seamless form.
            if (PaymentModeActivity.this.payuErrorReceived) {
                PaymentModeActivity.this.seamlessConfig = false;
                PaymentModeActivity.this.selectPaymentOptionByTag(PaymentModeActivity.this.paymentTypeTag);
            } else if (PaymentModeActivity.this.payuFirstPage) {
                PaymentModeActivity.this.payuFirstPage = false;
                view.loadUrl(MomoeWebview.getJs());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This method only records the error. The fallback itself runs from onPageFinished.
            PaymentModeActivity.this.payuErrorReceived = true;
            PaymentModeActivity.this.seamlessConfig = false;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebugTag("Payment", "Url: " + url);
            // Success and failure URLs each open the result screen at most once. They then finish
            // the activity hosting the WebView and this one. Other URLs go to the PayU client, and
            // a null URL is reported as handled.
            if (url != null) {
                if (CartHelper.isSuccessUrl(url)) {
                    if (!PaymentModeActivity.this.paymentCompleted) {
                        PaymentModeActivity.this.paymentCompleted = true;
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "success", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, muid, isGuestUser);
                    }
                    ((Activity) view.getContext()).finish();
                    // Both activities are closed even when a browser callback has already opened
                    // the result.
                    PaymentModeActivity.this.finish();
                } else if (CartHelper.isFailureUrl(url)) {
                    if (!PaymentModeActivity.this.paymentCompleted) {
                        PaymentModeActivity.this.paymentCompleted = true;
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "failed", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, muid, isGuestUser);
                    }
                    ((Activity) view.getContext()).finish();
                    PaymentModeActivity.this.finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    /**
     * Methods that page JavaScript calls as "app". The bridge is attached to both the inline
     * MomoeWebview and the PayU WebView.
     */
    class PaymentJsBridge {
        PaymentJsBridge() {
        }

        /**
         * The argument is the id of the payment form on the page and is kept in formId for
         * submitPendingForm. The inline view is moved to the root layout, which onBackPressed
         * checks later. The order is then placed with the URL saved by onMomoeResponse:
         * momoeUrlType2 for tag "2" and momoeUrlOther for any other tag.
         */
        @JavascriptInterface
        public void createOrder(String html) {
            PaymentModeActivity.this.formId = html;
            if (PaymentModeActivity.this.momoeWebview != null) {
                PaymentModeActivity.this.momoeWebview.moveToRootLayout(PaymentModeActivity.this);
            }
            String url = "2".equalsIgnoreCase(PaymentModeActivity.this.paymentTypeTag) ? PaymentModeActivity.this.momoeUrlType2 : PaymentModeActivity.this.momoeUrlOther;
            new CartApi2().placeOrderWithService(PaymentModeActivity.this, "", PaymentModeActivity.this.paymentOptionId, PaymentModeActivity.this.productId, PaymentModeActivity.this.cart.cartId, PaymentModeActivity.this.cart.userId, selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, phone, url, PaymentModeActivity.this.orderId, PaymentModeActivity.this.paymentSource);
        }

        /**
         * Opens a link from the page in WebViewActivity with a fixed page title, instead of inside
         * the payment view.
         */
        @JavascriptInterface
        public void openUrl(String url) {
            Intent intent = new Intent(PaymentModeActivity.this, WebViewActivity.class);
            intent.putExtra("to_open_url", true);
            intent.putExtra("value", url);
            intent.putExtra("page_name", "RBI Guideline");
            PaymentModeActivity.this.startActivity(intent);
        }
    }

    /**
     * Read from preferences in onCreate. When true, the COD row lists ecodMessages and the
     * extra-fee text is not added to its label.
     */
    private boolean ecodEnabled;
    private String selectedOptionName;
    private List<String> ecodMessages = new ArrayList<>();
    private boolean fromPaymentResult;
    /**
     * Set when a gift certificate request is sent. The next bind of a seamless method then loads a
     * new session instead of reusing an already loaded iframe, and clears the flag.
     */
    private boolean gcRequestPending = false;
    /**
     * Taken from PaymentMethodBean.cashback. Rows with tag "6" are disabled when the cart amount
     * is below it.
     */
    private float walletThreshold;
    /**
     * Id of the concrete option to pay with. Null means nothing is chosen, and onPayNowClicked
     * then shows a prompt instead of placing an order.
     */
    private String paymentOptionId;
    private MomoeWebview momoeWebview;
    private TextView bankOfferText,vipClubTitle;
    private ImageView bankOfferIcon;
    /**
     * From the is_cod extra, default true. When false, the tag "4" row is disabled.
     */
    private boolean isCod;
    /**
     * Text of the chosen method's radio button, passed on to the order, gateway and result
     * screens.
     */
    private String selectedPaymentOption;
    private View walletBalanceCard;
    private TextView walletTotalText;
    private TextView walletUsedText;
    private TextView walletAddBalanceLabel;
    private TextView walletAddBalanceValue;
    /**
     * Response value of the bound method, which is also its radio tag. It drives the branches in
     * onPayNowClicked and the re-selection fallbacks.
     */
    private String paymentTypeTag;
    /**
     * Preference config_seamless. It is turned off for the rest of the screen's life when an
     * inline page or session load fails.
     */
    private boolean seamlessConfig;
    private BottomSheetDialog bankOffersDialog;
    private LinearLayout bankOffersList;
    private CartBean cart;
    private boolean isGuestUser = false;
    private String muid;
    private String phone;
    private String productId;
    private View bankOfferLayout;
    /**
     * Form id received from the page in createOrder. It is submitted once the order exists.
     */
    private String formId;
    private String orderId;
    private PaymentMethodBean paymentMethodBean;
    private ProgressBar progressBar;
    private LinearLayout optionsLayout;
    private TextView payNowButton;
    private String payuUrl;
    private boolean payuFirstPage = true;
    private boolean payuErrorReceived = false;
    /**
     * Guards the result screen so it opens at most once per PayU browser session.
     */
    private boolean paymentCompleted = false;
    /**
     * Chooses the PayU browser over the inline view for seamless methods other than tag "18".
     * onCreate sets it to false, and onPaymentMethodsLoaded does too when an option comes in the
     * intent.
     */
    private boolean usePayuBrowser;
    private WebView payuWebView;
    /**
     * Prompt shown when Pay is tapped with no option chosen. bindPaymentMethod sets it for each
     * method.
     */
    private String selectionErrorMessage;
    /**
     * Label of the chosen installment plan. It is required for tag "6" before paying and is
     * cleared whenever the method or the spinner entry changes.
     */
    private String emiId;
    private String momoeUrlType2;
    private String momoeUrlOther;
    private UpiRequestBean upiRequest;
    private PaymentMethod selectedPaymentMethod;
    /**
     * Coupon codes stripped because they appear in cart.priceChange.conditions. Before each cart
     * or session request they are removed again while option "61" is current, and added back for
     * any other option.
     */
    private List<String> couponsToRemove = new ArrayList<>();
    /**
     * 1 normally and 4 for instant payment. It is sent with every cart, session and order request.
     */
    private int paymentSource = 1;
    /**
     * Returned to the caller as is_wallet_link when the screen is left with back.
     */
    private boolean walletLinked = false;

    /**
     * Finds the row tagged "27" and updates its prompt and the pay button from the balance stored
     * in that method's first real option (index 1, after the spinner placeholder). Row i is
     * matched to paymentMethods[i], which holds because buildPaymentOptions adds exactly one view
     * per method, in order. Example: a total of 1200 with a balance of 700 gives an add-500 prompt
     * and button label; a balance of 1500 gives the plain total. Any exception is printed and
     * ignored.
     */
    private void refreshPaytmWalletPrompt() {
        try {
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                View rb = optionsLayout.getChildAt(i);
                RadioButton paymentMode = rb.findViewById(R.id.rb_payment_mode);
                String tag = "";
                if (paymentMode != null && paymentMode.getTag() != null) {
                    tag = paymentMode.getTag().toString();
                }

                if (tag.equalsIgnoreCase("27")) {
                    if (cart.total > paymentMethodBean.paymentMethods.get(i).options.get(1).sortOrder) {
                        paymentMode.setText(Html.fromHtml("<img src='paytm_rec.png'/><br>Add <b>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - paymentMethodBean.paymentMethods.get(i).options.get(1).sortOrder) + "</b> in your Paytm Wallet to place the Order.", new HtmlImageGetter(PaymentModeActivity.this), null));
                        payNowButton.setText(String.format(getString(R.string.add_and_place_order), AppUtils2.formatThousands(cart.total - paymentMethodBean.paymentMethods.get(i).options.get(1).sortOrder)));
                    } else {
                        payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total)));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the club banner from the cart: redirectUrl is shown as HTML body text and actionUrl as
     * the title. The banner is hidden only when both are empty. When vipClubType is non-zero, the
     * icon and colors follow hasLcTag and hasLcgTag, and without that tag the icon is hidden. A
     * null cart skips the text part.
     */
    private void updateVipClubBanner(View vipClubLayout, TextView vipClubText, View vipClubIcon, View vipClubTitleView) {
        if (cart != null) {
            boolean isVipClubHide;
            if (AppUtils2.isNotEmpty(cart.redirectUrl)) {
                vipClubText.setText(Html.fromHtml(cart.redirectUrl));
                isVipClubHide = false;
            } else {
                vipClubText.setVisibility(View.GONE);
                isVipClubHide = true;
            }
            if (AppUtils2.isNotEmpty(cart.actionUrl)) {
                ((TextView) vipClubTitleView).setText(cart.actionUrl);
                isVipClubHide = false;
            } else {
                vipClubTitleView.setVisibility(View.GONE);
            }
            if (isVipClubHide) {
                vipClubLayout.setVisibility(View.GONE);
            } else {
                vipClubLayout.setVisibility(View.VISIBLE);
            }
        }
        if (CartHelper.hasLcTag(cart)) {
            if (cart != null && cart.vipClubType != 0) {
                if (CartHelper.hasLcgTag(cart)) {
                    ((ImageView) vipClubIcon).setImageResource(R.drawable.vip_gold);
                    ((TextView) vipClubTitleView).setTextColor(getResources().getColor(R.color.gold));
                    vipClubLayout.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_gold);
                } else {
                    ((ImageView) vipClubIcon).setImageResource(R.drawable.vip_club);
                    ((TextView) vipClubTitleView).setTextColor(getResources().getColor(R.color.teal_color));
                    vipClubLayout.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_club);
                }
            }
        } else if (cart != null && cart.vipClubType != 0) {
            vipClubIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the pay button label for a new amount and refreshes the banner. Zero gives the plain
     * place-order label. When the screen was reopened from a payment result with option "61",
     * codFee is added, so 1200 with a fee of 50 shows 1250. When reopened from a result with
     * option "316", the label is left as it was.
     */
    private void updateAmountDisplay(int amount) {
        if (amount != 0) {
            if (fromPaymentResult && "61".equalsIgnoreCase(paymentOptionId)) {
                payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(amount + this.cart.codFee)));
            } else if (!fromPaymentResult || !"316".equalsIgnoreCase(paymentOptionId)) {
                payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(amount)));
            }
        } else {
            payNowButton.setText(getString(R.string.place_order));
        }
        updateVipClubBanner(findViewById(R.id.view_vip_club1), vipClubTitle, findViewById(R.id.iv_vip_club), findViewById(R.id.tv_vip_club_title));
    }

    /**
     * Prepares the inline view for one session. It keeps the view in momoeWebview, exposes the
     * "app" bridge and installs a new client. That client's loadFailed flag lives only as long as
     * the client, so each call starts with no failure recorded.
     */
    private void setupMomoeWebview(MomoeWebview momoe) {
        this.momoeWebview = momoe;
        this.momoeWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.momoeWebview.addJavascriptInterface(new PaymentJsBridge(), "app");
        this.momoeWebview.setWebViewClient(new WebViewClient() {
            boolean loadFailed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A failed load falls back to the non-seamless form of the same method.
                if (this.loadFailed) {
                    PaymentModeActivity.this.seamlessConfig = false;
                    PaymentModeActivity.this.selectPaymentOptionByTag(PaymentModeActivity.this.paymentTypeTag);
                } else {
                    // Unlike the PayU client, this client injects the script after every finished
                    // page.
                    view.loadUrl(MomoeWebview.getJs());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                this.loadFailed = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                // Success and failure URLs open the result screen and finish this activity. Every
                // other URL is loaded in this same view. Returning true always means the WebView
                // never navigates on its own.
                if (url != null) {
                    if (CartHelper.isSuccessUrl(url)) {
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "success", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, PaymentModeActivity.this.muid, isGuestUser);
                        PaymentModeActivity.this.finish();
                    } else if (CartHelper.isFailureUrl(url)) {
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentModeActivity.this, PaymentModeActivity.this.orderId, PaymentModeActivity.this.productId, "failed", selectedPaymentOption, cart, PaymentModeActivity.this.selectedOptionName, PaymentModeActivity.this.paymentOptionId, PaymentModeActivity.this.muid, isGuestUser);
                        PaymentModeActivity.this.finish();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sends a gift certificate apply or remove to the cart service, and the reply goes to
     * onGiftCertResponse with the same views. Setting gcRequestPending makes the next seamless
     * bind load a new session rather than reuse the loaded iframe.
     */
    private void applyOrRemoveGiftCert(boolean isRemove, String code, String pin, TextView error, EditText coupon, EditText pinField, TextView msg, CheckBox cb) {
        this.gcRequestPending = true;
        new CartPaymentApi().updateCart(this, cart, this.paymentSource, isRemove, code, pin, (data, status) -> onGiftCertResponse(isRemove, error, coupon, pinField, msg, cb, data, status));
    }

    /**
     * Hands the existing orderId to the gateway screen instead of placing a new order. Used when
     * the screen was reopened from a payment result.
     */
    private void proceedToGatewayWithOrder() {
        openPaymentGatewayActivity(orderId, productId);
    }

    /**
     * Checks and clicks the tag "14" row, which runs bindPaymentMethod for it, and unchecks the
     * other rows. With clearOthers, which is used when certificates cover the whole total, every
     * other row is also disabled.
     */
    private void selectGiftCertOption(boolean clearOthers) {
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            View view = optionsLayout.getChildAt(i);
            RadioButton option = view.findViewById(R.id.rb_payment_mode);
            if ("14".equalsIgnoreCase(option.getTag().toString())) {
                option.setChecked(true);
                option.setEnabled(true);
                option.performClick();
            } else {
                option.setChecked(false);
                if (clearOthers) {
                    view.setEnabled(false);
                    option.setEnabled(false);
                }
            }
        }
    }

    /**
     * Unchecks and disables the tag "4" radio. Called when a certificate covers only part of the
     * total.
     */
    private void disableCodOption() {
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            RadioButton codOption = optionsLayout.getChildAt(i).findViewById(R.id.rb_payment_mode);
            if ("4".equalsIgnoreCase(codOption.getTag().toString())) {
                codOption.setChecked(false);
                codOption.setEnabled(false);
            }
        }
    }

    /**
     * Inflates one layout_payment_mode row per method into optionsLayout, with the row's index as
     * its tag. updateOptionPricing and the gift and OTP handlers read that index back. Each row
     * gets its downtime text, gift certificate fields, an optional tile grid, a spinner of options
     * and a radio whose tag is the method's response. The disabling rules for tags "4", "14" and
     * "6" are applied here, and refreshOptionStates applies them again later. The method ends by
     * reporting the step to PaymentTracker.
     */
    private void buildPaymentOptions() {
        if (this.paymentMethodBean != null && this.paymentMethodBean.paymentMethods != null) {
            LayoutInflater inflater = getLayoutInflater();
            int index = 0;
            for (PaymentMethod method : this.paymentMethodBean.paymentMethods) {
                View paymentView = inflater.inflate(R.layout.layout_payment_mode, optionsLayout, false);
                paymentView.setTag(Integer.valueOf(index));
                index++;
                View downTimeView = paymentView.findViewById(R.id.ll_downtime_msg);
                TextView downTimeTitle = paymentView.findViewById(R.id.tv_downtime_title);
                TextView downTimeDesc = paymentView.findViewById(R.id.tv_downtime_desc);
                MomoeWebview momoeView = paymentView.findViewById(R.id.wv_momoe);
                Spinner paymentSpinner = paymentView.findViewById(R.id.spinner_payment_mode);
                LinearLayout paymentModeLayout = paymentView.findViewById(R.id.ll_payment_mode);
                LinearLayout codLayout = paymentView.findViewById(R.id.ll_cod);
                TableLayout emiTableLayout = paymentView.findViewById(R.id.tl_payment_mode);
                RadioButton paymentOptionRb = paymentView.findViewById(R.id.rb_payment_mode);
                LinearLayout gcLayout = paymentView.findViewById(R.id.ll_gc);
                LinearLayout gcParentLayout = paymentView.findViewById(R.id.rl_gc);
                EditText gcCodeText = paymentView.findViewById(R.id.et_gc);
                EditText gcPinText = paymentView.findViewById(R.id.et_pin);
                TextView applyButton = paymentView.findViewById(R.id.tv_apply);
                TextView gcErrorText = paymentView.findViewById(R.id.tv_error_apply_coupon);
                LinearLayout gcDivider = paymentView.findViewById(R.id.ll_payment_row);
                final CheckBox gcCheckbox = paymentView.findViewById(R.id.cb_payment_mode);

                applyButton.setAlpha(0.4f);
                TextView otpButton = paymentView.findViewById(R.id.tv_generate_otp);

                final TextView gcBalTextView = paymentView.findViewById(R.id.tv_gc_msg);
                final RecyclerView rvPaymentOptionBlocks = paymentView.findViewById(R.id.rv_payment_block);

                Map<String, DowntimeMsg> downTimeMsgs = this.paymentMethodBean.downtimeMessages;
                // Downtime text is filled here, but the block stays hidden until bindPaymentMethod
                // shows it for the selected method.
                if (downTimeMsgs != null) {
                    DowntimeMsg downtimeMsg = downTimeMsgs.get(method.response);
                    if (downtimeMsg != null) {
                        downTimeTitle.setText(Html.fromHtml(downtimeMsg.title));
                        downTimeDesc.setText(Html.fromHtml(downtimeMsg.message));
                    } else {
                        downTimeTitle.setVisibility(View.GONE);
                        downTimeDesc.setVisibility(View.GONE);
                    }
                }
                otpButton.setOnClickListener(view -> onGenerateOtpClick(paymentView, view));

                final EditText gcCodeFinal = gcCodeText;
                final EditText gcPinFinal = gcPinText;

                applyButton.setOnClickListener(view -> validateGiftCertInput(gcCodeFinal, gcPinFinal, gcErrorText, gcBalTextView, gcCheckbox, view));

                // Decides from the code typed so far whether a PIN is needed. A non-numeric code
                // hides the PIN and enables Apply. An empty or one-digit numeric code hides the
                // PIN and dims Apply. Two or more digits show the PIN and leave Apply's alpha to
                // the PIN watcher. Any edit clears the error text.
                gcCodeFinal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() > 0 && !NumberUtils.isNumber(s.toString())) {
                            gcPinFinal.setVisibility(View.GONE);
                            applyButton.setAlpha(1.0f);
                        } else if (s.toString().length() <= 1 || !NumberUtils.isNumber(s.toString())) {
                            gcPinFinal.setVisibility(View.GONE);
                            applyButton.setAlpha(0.4f);
                        } else {
                            gcPinFinal.setVisibility(View.VISIBLE);
                        }
                        gcErrorText.setText("");
                        gcErrorText.setVisibility(View.GONE);
                    }
                });

                // Apply is at full strength only while the PIN field has text.
                gcPinFinal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() > 0) {
                            applyButton.setAlpha(1.0f);
                            return;
                        }
                        applyButton.setAlpha(0.4f);
                    }
                });
                // Tag "27" gets only an image label drawn by HtmlImageGetter. Tag "4" adds the
                // cod_fee_text preference as a grey second line when that preference is set.
                if (method.response.equals("27")) {
                    paymentOptionRb.setText(Html.fromHtml("<img src='paytm.png'/>", new HtmlImageGetter(PaymentModeActivity.this), null));
                } else if (method.response.equals("4")) {
                    String codFeeText = PrefsHelper.getString(this, "cod_fee_text", null);
                    if (AppUtils2.isNotEmpty(codFeeText)) {
                        paymentOptionRb.setText(Html.fromHtml("<b>" + method.name + "</b>" + "<br><font face='sans-serif-medium' color='#777777'>" + codFeeText + "</font>"));
                    } else {
                        paymentOptionRb.setText(Html.fromHtml("<b>" + method.name + "</b>"));
                    }
                } else {
                    paymentOptionRb.setText(Html.fromHtml("<b>" + method.name + "</b>"));
                }
                // The row is added before its spinner and tiles are set up, so the child index in
                // optionsLayout equals the method's index in paymentMethods.
                optionsLayout.addView(paymentView);
                // options is the same list object as method.options, so removing the tiles and
                // adding the placeholder below change the method itself. From then on, index 0 is
                // the placeholder and index 1 is the first real option.
                final List<PaymentOption> options = method.options;
                paymentOptionRb.setTag("" + method.response);

                // The gift certificate method shows a checkbox instead of the radio. The hidden
                // radio still receives the clicks that bind the row.
                if ("14".equalsIgnoreCase(method.response)) {
                    gcCheckbox.setText(paymentOptionRb.getText());
                    paymentOptionRb.setVisibility(View.GONE);
                    gcCheckbox.setVisibility(View.VISIBLE);
                    CardView card = paymentView.findViewById(R.id.cv_payment_option);
                    // When reopened from a payment result, the gift row's lower part is hidden
                    // unless the cart already holds certificates.
                    if (fromPaymentResult) {
                        GiftCertificates giftCertificates = cart.giftCertificates;
                        if (giftCertificates != null) {
                            List<GiftCert> gcList = giftCertificates.giftCertificates;
                            if (gcList == null || gcList.size() <= 0) {
                                gcDivider.setVisibility(View.GONE);
                                paymentView.findViewById(R.id.ll_payment_row).setVisibility(View.GONE);
                            }
                        } else {
                            gcDivider.setVisibility(View.GONE);
                            paymentView.findViewById(R.id.ll_payment_row).setVisibility(View.GONE);
                        }
                    }
                    NestedScrollView sv = findViewById(R.id.sv_payment);
                    // Card margins are 10dp at the sides, 3dp at the top and 13dp at the bottom,
                    // converted to pixels with dpToPx.
                    int marginH1 = AppUtils2.dpToPx(this, 10.0f);
                    int marginV = AppUtils2.dpToPx(this, 3.0f);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
                    params.setMargins(marginH1, marginV, marginH1, marginH1 + marginV);
                    card.requestLayout();
                    card.setUseCompatPadding(true);

                    gcCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleGiftCertSection(sv, paymentOptionRb, gcLayout, gcParentLayout, buttonView, isChecked));
                }
                // Methods "1" and "5", and "2" or "3" when not seamless, get a two-column tile
                // grid of their first six options. The tiles are removed from method.options, so
                // the spinner lists only the rest. Example: 9 options give 6 tiles and a spinner
                // with the placeholder plus 3 entries.
                if ("1".equalsIgnoreCase(method.response)
                        || "5".equalsIgnoreCase(method.response)
                        || ("2".equalsIgnoreCase(method.response) && !this.seamlessConfig)
                        || ("3".equalsIgnoreCase(method.response) && !this.seamlessConfig)) {
                    List<PaymentOption> topPaymentOptions = new ArrayList<>();
                    int size = method.options.size();
                    if (size > 6) {
                        size = 6;
                    }
                    for (int i = 0; i < size; i++) {
                        topPaymentOptions.add(method.options.get(i));
                    }
                    method.options.removeAll(topPaymentOptions);
                    rvPaymentOptionBlocks.setLayoutManager(new GridLayoutManager(this, 2));
                    PaymentOptionAdapter adapter = new PaymentOptionAdapter(topPaymentOptions, paymentSpinner);
                    rvPaymentOptionBlocks.setAdapter(adapter);

                    // Fetch balance for linked wallet options
                    for (PaymentOption option : topPaymentOptions) {
                        // Linked wallet tiles fetch their balance right away, and
                        // onWalletBalanceResult stores it and redraws the grid.
                        if (option.minAmount == 1 && option.maxAmount == 1) {
                            CartApi2.fetchWalletBalance(this, isGuestUser, option.optionId, 0,
                                    (balance, status) -> onWalletBalanceResult(option, adapter, balance, status));
                        }
                    }
                }

                if ("19".equalsIgnoreCase(method.response)) {
                    paymentOptionRb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tez, 0, 0, 0);
                } else {
                    paymentOptionRb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // This runs before the placeholder is inserted, so index 0 is still the first real
                // option here.
                if ("27".equalsIgnoreCase(method.response) && method.options.get(0).minAmount == 1 && method.options.get(0).maxAmount == 1) {
                    paymentOptionRb.setText(Html.fromHtml("<img src='paytm_rec.png'/>", new HtmlImageGetter(PaymentModeActivity.this), null));
                }
                PaymentOption selectOption;
                // The placeholder text depends on the method. Tag "5" also gets the wallet balance
                // card, added inside this row and hidden until a linked wallet is chosen. If
                // several "5" methods exist, the fields keep only the last row's card.
                if ("5".equalsIgnoreCase(method.response)) {
                    selectOption = new PaymentOption(getString(R.string.select_wallets));
                    options.add(0, selectOption);
                    View walletView = inflater.inflate(R.layout.layout_wallet_balance, optionsLayout, false);
                    this.walletBalanceCard = walletView.findViewById(R.id.cv_wallet_balance);
                    this.walletTotalText = walletView.findViewById(R.id.tv_total_order_value_wallet);
                    this.walletAddBalanceValue = walletView.findViewById(R.id.tv_add_balance_value_wallet);
                    this.walletAddBalanceLabel = walletView.findViewById(R.id.tv_add_balance_wallet);
                    this.walletUsedText = walletView.findViewById(R.id.tv_wallet_balance_used_value);
                    this.walletBalanceCard.setVisibility(View.GONE);
                    gcDivider.addView(walletView);
                } else if ("1".equalsIgnoreCase(method.response)) {
                    selectOption = new PaymentOption("Select Other Bank");
                    options.add(0, selectOption);
                } else if ("6".equalsIgnoreCase(method.response)) {
                    selectOption = new PaymentOption(getString(R.string.select_bank));
                    options.add(0, selectOption);
                } else {
                    selectOption = new PaymentOption(getString(R.string.select_card_type));
                    options.add(0, selectOption);
                }
                ArrayAdapter<PaymentOption> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, options);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                paymentSpinner.setAdapter(arrayAdapter);
                // When only the placeholder is left, the spinner is hidden.
                if (options.size() <= 1) {
                    paymentSpinner.setVisibility(View.GONE);
                }
                // The tag "4" row is disabled when the is_cod extra is false or when its first
                // real option has isCod 0, and disabling it also clears the cart's isGiftWrap
                // flag. Otherwise, when ecod is off and the fee is non-zero, codFee is shown as an
                // extra line.
                if ("4".equalsIgnoreCase(paymentOptionRb.getTag().toString())
                        && !isCod) {
                    if (cart != null) {
                        cart.isGiftWrap = false;
                    }
                    paymentView.setEnabled(false);
                    paymentOptionRb.setEnabled(false);
                } else if ("4".equalsIgnoreCase(paymentOptionRb.getTag().toString())
                        && options.get(1).isCod == 0) {
                    if (cart != null) {
                        cart.isGiftWrap = false;
                    }
                    paymentView.setEnabled(false);
                    paymentOptionRb.setEnabled(false);
                } else if (!ecodEnabled && "4".equalsIgnoreCase(paymentOptionRb.getTag().toString()) && cart != null && cart.codFee != 0) {
                    paymentOptionRb.setText(Html.fromHtml("<b>" + method.name + "</b>" + "<br>" + "(" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.codFee) + " extra will be applicable on COD)"));
                }
                // When reopened from a payment result, the gift row cannot be chosen.
                if ("14".equalsIgnoreCase(paymentOptionRb.getTag().toString()) && fromPaymentResult) {
                    paymentView.setEnabled(false);
                    paymentOptionRb.setEnabled(false);
                }
                // Tag "6" needs the amount without shipping to reach walletThreshold. Example: a
                // total of 2000 with shipping of 100 and a threshold of 2500 gives 1900, so the
                // row is disabled.
                if (cart != null && "6".equalsIgnoreCase(paymentOptionRb.getTag().toString())
                        && cart.total - cart.totalShipping < walletThreshold) {
                    paymentView.setEnabled(false);
                    paymentOptionRb.setEnabled(false);
                }
                final Spinner finalSpinner = paymentSpinner;
                final RecyclerView finalRvBlocks = rvPaymentOptionBlocks;
                // One click handler per row binds that method together with all the views of its
                // row.
                paymentOptionRb.setOnClickListener(view -> bindPaymentMethod(method, finalSpinner, options, paymentOptionRb, finalRvBlocks, downTimeView, paymentModeLayout, momoeView, codLayout, gcLayout, gcParentLayout, gcErrorText, gcCodeFinal, gcPinFinal, gcBalTextView, gcCheckbox, paymentView, view));
                paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        // Any spinner change clears the EMI table, emiId and the pending button
                        // message. A real entry (pos above 0) sets the option, hides the wallet
                        // card, builds the EMI table for tag "6" and clears the tile choice. The
                        // placeholder clears paymentOptionId only when no tile is selected, so
                        // resetting the spinner from a tile click keeps the tile's option.
                        try {
                            emiTableLayout.removeAllViews();
                            emiId = null;
                            payNowButton.setTag(null);
                            if (pos != 0) {
                                // The wallet card only exists when a wallets method was built
                                if (walletBalanceCard != null) {
                                    walletBalanceCard.setVisibility(View.GONE);
                                }
                                paymentOptionId = options.get(pos).optionId;
                                selectedOptionName = options.get(finalSpinner.getSelectedItemPosition()).displayName;
                                if ("6".equalsIgnoreCase(method.response)) {
                                    buildEmiTable(emiTableLayout, options.get(pos).subOptions, options.get(pos).installments);
                                }
                                if (finalRvBlocks.getAdapter() != null) {
                                    ((PaymentOptionAdapter) finalRvBlocks.getAdapter()).setSelectedPosition(-1);
                                }
                            } else if (finalRvBlocks.getAdapter() == null || ((PaymentOptionAdapter) finalRvBlocks.getAdapter()).selectedPosition < 0) {
                                paymentOptionId = null;
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
            // Reports the payment step once every row exists.
            new PaymentTracker().trackPaymentStep(this, paymentMethodBean, cart);
        }
    }

    /**
     * Handles the cart service reply for a gift certificate apply or remove, passed on by
     * onGiftCertResponse. A CartBean reply replaces the cart. After an apply, a zero total selects
     * the gift row and disables all others; a remaining total selects it, asks for a second method
     * and disables COD. After a remove, the checkbox is unlocked and all rows are enabled again.
     * Any other reply shows its String, or error_gc, for an apply, and a toast for a remove.
     */
    private void onWalletLinkedResult(Object data, boolean isRemove, TextView errorText, EditText codeText, EditText pinText, TextView messageText, CheckBox gcCheckbox) {
        if (data instanceof CartBean) {
            mergeCart((CartBean) data);
            if (!isRemove) {
                // The checkbox is locked so the certificate cannot be unchecked while it is
                // applied.
                gcCheckbox.setEnabled(false);
                String bal = "";
                try {
                    if (cart.total == 0) {
                        bal = "<font color='#5ac55f'>" +
                                getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.giftCertificates.amountUsed) + " has been used from Gift Certificate.</font>";
                        selectGiftCertOption(true);
                    } else {
                        selectGiftCertOption(false);
                        bal = "<font color='#5ac55f'>" +
                                getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.giftCertificates.amountUsed) + " has been used from Gift Certificate.</font><br><font color='#db0505'>Choose a different payment option to pay " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total) + "</font>";
                        disableCodOption();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message appears only when some amount was actually used. The input fields
                // are cleared either way.
                if (cart.giftCertificates.amountUsed > 0) {
                    messageText.setText(Html.fromHtml(bal));
                    messageText.setVisibility(View.VISIBLE);
                } else {
                    messageText.setText("");
                    messageText.setVisibility(View.GONE);
                }
                codeText.setText("");
                pinText.setText("");
            } else {
                gcCheckbox.setEnabled(true);
                refreshOptionStates();
                selectGiftCertOption(false);
            }
        } else if (!isRemove) {
            String gcError = getString(R.string.error_gc);
            errorText.setText(data instanceof String ? (String) data : gcError);
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(getResources().getColor(R.color.error_color));
        } else {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
            Toast.makeText(this, "Error in removing Gift Card. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the server's cart but keeps the local cartId and userId, which order placement reads
     * from this.cart, and then relabels the pay button. A null reply is ignored.
     */
    private void mergeCart(CartBean updatedCart) {
        if (updatedCart != null) {
            updatedCart.cartId = this.cart.cartId;
            updatedCart.userId = this.cart.userId;
            this.cart = updatedCart;
            updateAmountDisplay(updatedCart.total);
        }
    }

    /**
     * Builds the screen once methods arrive, then chooses the first selection. An
     * extra_payment_option from the intent wins. Otherwise, when not seamless, the first row is
     * selected. When seamless with certificates already on the cart, the gift checkbox on the last
     * row is checked if that row is tag "14". Empty data shows a server error and finishes the
     * activity. Exceptions are logged and leave the screen as it is.
     */
    private void onPaymentMethodsLoaded(PaymentMethodBean bean) {
        try {
            if (AppUtils2.isNotEmpty(bean)) {
                this.paymentMethodBean = bean;
                this.walletThreshold = bean.cashback;
                buildPaymentOptions();
                this.progressBar.setVisibility(View.GONE);
                PaymentOption ins = getIntent().getParcelableExtra("extra_payment_option");
                if (ins != null) {
                    this.usePayuBrowser = false;
                    selectOptionFromExtra(ins);
                } else if (!this.seamlessConfig) {
                    selectFirstPaymentOption();
                } else if (!(this.cart == null || this.cart.giftCertificates == null)) {
                    List<GiftCert> gcList = this.cart.giftCertificates.giftCertificates;
                    if (gcList != null && gcList.size() > 0) {
                        // Only the last row is checked for the gift tag; other rows are left
                        // alone.
                        int total = this.optionsLayout.getChildCount();
                        View paymentView = this.optionsLayout.getChildAt(total - 1);
                        RadioButton paymentMode = paymentView.findViewById(R.id.rb_payment_mode);
                        CheckBox gcCheckbox = paymentView.findViewById(R.id.cb_payment_mode);
                        if (paymentMode.getTag() != null && paymentMode.getTag().toString().equalsIgnoreCase("14")) {
                            gcCheckbox.setChecked(true);
                        }
                    }
                }
                updateVipClubBanner(findViewById(R.id.view_vip_club1),
                    this.vipClubTitle, findViewById(R.id.iv_vip_club),
                    findViewById(R.id.tv_vip_club_title));
                // The bank offer bottom sheet is built once here. The key listener dismisses it on
                // back and consumes every key, and the close icon dismisses it too.
                if (!(this.paymentMethodBean == null || this.paymentMethodBean.bankOffers == null || this.paymentMethodBean.bankOffers.size() <= 0)) {
                    View rootView = View.inflate(this, R.layout.dialog_bottom_sheet_bank_offer, null);
                    this.bankOffersList = rootView.findViewById(R.id.ll_bank_offers_list);
                    bindBankOffers(this.paymentMethodBean.bankOffers);
                    this.bankOffersDialog = new BottomSheetDialog(this);
                    this.bankOffersDialog.setCancelable(false);
                    this.bankOffersDialog.setCanceledOnTouchOutside(true);
                    this.bankOffersDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onBankOffersKey(dialogInterface, keyCode, keyEvent));
                    this.bankOffersDialog.setContentView(rootView);
                    rootView.findViewById(R.id.iv_cross).setOnClickListener(view -> dismissBankOffers(view));
                    BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) rootView.getParent());
                    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(View bottomSheet, int newState) {
                            // A sheet dragged fully down is set back to collapsed and the dialog
                            // is dismissed, so the next show starts collapsed rather than hidden.
                            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                PaymentModeActivity.this.bankOffersDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSlide(View bottomSheet, float slideOffset) {
                        }
                    });
                }
                // The fail strip stays for 15 seconds (15000 ms), unless bindPaymentMethod hides
                // it earlier when a method is chosen.
                if (getIntent().getBooleanExtra("show_payment_fail_strip", false)) {
                    findViewById(R.id.rl_payment_fail).setVisibility(View.VISIBLE);
                    new Handler().postDelayed(() -> hidePaymentFailStrip(), 15000L);
                }
                return;
            }
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Unchecks and enables every row after a certificate is removed, then applies the COD and tag
     * "6" rules again. codStatus comes from the tag "4" method's first real option. It stays -1
     * when there is no such method or the lookup throws, and -1 leaves COD enabled unless isCod is
     * false. Here the tag "6" rule compares cart.total itself with walletThreshold.
     */
    private void refreshOptionStates() {
        int codStatus = -1;
        try {
            for (PaymentMethod method : this.paymentMethodBean.paymentMethods) {
                if ("4".equalsIgnoreCase(method.response)) {
                    codStatus = method.options.get(1).isCod;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < this.optionsLayout.getChildCount(); i++) {
            View paymentView = this.optionsLayout.getChildAt(i);
            RadioButton paymentMode = paymentView.findViewById(R.id.rb_payment_mode);
            paymentMode.setChecked(false);
            paymentMode.setEnabled(true);
            if ("4".equalsIgnoreCase(paymentMode.getTag().toString()) && !this.isCod) {
                paymentView.setEnabled(false);
                paymentMode.setEnabled(false);
            } else if ("4".equalsIgnoreCase(paymentMode.getTag().toString()) && codStatus == 0) {
                paymentView.setEnabled(false);
                paymentMode.setEnabled(false);
            }
            if (this.cart != null && "6".equalsIgnoreCase(paymentMode.getTag().toString()) && this.cart.total < this.walletThreshold) {
                paymentView.setEnabled(false);
                paymentMode.setEnabled(false);
            }
        }
    }

    /**
     * Fetches the cart again when switching to or from option "61", then reprices the given row.
     * The couponsToRemove codes are taken off appliedCoupon for "61" and added back for other
     * options. The new cart keeps the local ids and coupons. On error the loader is only
     * dismissed.
     */
    private void applyCouponAndFetchCart(int paymentOptionPosition) {
        // The chosen option id travels to the cart service in cart.currency.
        this.cart.currency = this.paymentOptionId;
        final LoadingDialog loader = LoadingDialog.show(this, "", "");
        if (AppUtils2.isNotEmpty(this.couponsToRemove) && this.cart != null) {
            if (this.cart.appliedCoupon == null) {
                this.cart.appliedCoupon = new AppliedCoupon();
            }
            if (this.cart.appliedCoupon.codes == null) {
                this.cart.appliedCoupon.codes = new ArrayList<>();
            }
            if ("61".equals(this.paymentOptionId)) {
                this.cart.appliedCoupon.codes.removeAll(this.couponsToRemove);
            } else {
                this.cart.appliedCoupon.codes.addAll(this.couponsToRemove);
            }
        }
        CartApi2.fetchCartWithService(this, ServiceUrls.cartUrl, this.cart, new CartItemListener() {
            @Override
            public void onCartError(int statusCode) {
                LoadingDialog.dismiss(loader);
            }

            @Override
            public void onCartUpdated(CartBean bean, int statusCode, boolean shouldClear, boolean isGuestLogin) {
                LoadingDialog.dismiss(loader);
                if (bean != null) {
                    if (PaymentModeActivity.this.cart != null) {
                        bean.cartId = PaymentModeActivity.this.cart.cartId;
                        bean.userId = PaymentModeActivity.this.cart.userId;
                        bean.appliedCoupon = PaymentModeActivity.this.cart.appliedCoupon;
                    }
                    PaymentModeActivity.this.cart = bean;
                    PaymentModeActivity.this.updateOptionPricing(paymentOptionPosition);
                }
            }
        }, -1, this.paymentSource);
    }

    /**
     * Fills the EMI table for the chosen card. The header row's radio is drawn without a button,
     * and one row follows per sub-option with installment and interest from installmentsMap,
     * looked up by the option label. Rows without a map entry keep the layout's own text. Each
     * row's radio carries the label, which becomes emiId when it is picked.
     */
    private void buildEmiTable(TableLayout emiTableLayout, List<PaymentOption> emiOptions, LinkedHashMap<String, Installment> installmentsMap) {
        LayoutInflater inflater = getLayoutInflater();
        TableRow titleRow = (TableRow) inflater.inflate(R.layout.view_emi_table_row, emiTableLayout, false);
        RadioButton dummyRb = titleRow.findViewById(R.id.rb_emi_option);
        dummyRb.setText(R.string.emi_plans);
        dummyRb.setButtonDrawable(android.R.color.transparent);
        dummyRb.setPadding(31, AppUtils2.dpToPx(this, 10.0f), 0, AppUtils2.dpToPx(this, 10.0f));
        ((TextView) titleRow.findViewById(R.id.tv_installment)).setText(R.string.installments);
        ((TextView) titleRow.findViewById(R.id.tv_interest)).setText(R.string.interest);
        titleRow.setBackgroundColor(getResources().getColor(R.color.bg_light));
        emiTableLayout.addView(titleRow);
        for (int i = 0; i < emiOptions.size(); i++) {
            PaymentOption emiOption = emiOptions.get(i);

            TableRow layout = (TableRow) inflater.inflate(R.layout.view_emi_table_row, emiTableLayout, false);

            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Pixels per dp on this screen. A density of 2.0 gives a top margin of -2 pixels.
            float density = Resources.getSystem().getDisplayMetrics().density;

            // Overlap rows by one pixel so their borders do not double up
            int extraSpace = (int) (-1 * density);

            tableRowParams.setMargins(0, extraSpace, 0, 0);
            layout.setLayoutParams(tableRowParams);

            Installment installment = installmentsMap.get(emiOption.label);
            if (installment != null) {
                ((TextView) layout.findViewById(R.id.tv_installment)).setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatPrice(installment.name)));
                ((TextView) layout.findViewById(R.id.tv_interest)).setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatPrice(installment.value)));
            }
            RadioButton emiOptionRb = layout.findViewById(R.id.rb_emi_option);
            emiOptionRb.setText(emiOption.displayName);
            emiOptionRb.setTag(emiOption.label);
            emiOptionRb.setOnClickListener(view -> onEmiOptionSelected(emiTableLayout, view));
            emiTableLayout.addView(layout);
        }
    }

    /**
     * Requests a new inline payment session for a seamless method. The inline view is prepared
     * unless the PayU browser will be used; tag "18" always uses the inline view. The CartRequest
     * fields carry orderId, paymentOptionId, muid and paymentSource. Coupons are adjusted for
     * option "61" as in applyCouponAndFetchCart, and the reply goes to onMomoeResponse.
     */
    private void loadMomoeSession(String paymentTag, MomoeWebview webView) {
        final LoadingDialog loading = LoadingDialog.show(this, "", "");
        if (!this.usePayuBrowser || "18".equalsIgnoreCase(paymentTag)) {
            setupMomoeWebview(webView);
        }
        GenericItemListener<Momoe> listener = (momoe, status) -> onMomoeResponse(loading, paymentTag, webView, momoe, status);
        CartRequest request = new CartRequest();
        request.productId = this.orderId;
        request.category = this.paymentOptionId;
        request.sessionId = this.muid;
        request.limit = 0;
        request.sortOrder = 0;
        request.page = this.paymentSource;
        if (AppUtils2.isNotEmpty(this.couponsToRemove) && this.cart != null) {
            if (this.cart.appliedCoupon == null) {
                this.cart.appliedCoupon = new AppliedCoupon();
            }
            if (this.cart.appliedCoupon.codes == null) {
                this.cart.appliedCoupon.codes = new ArrayList<>();
            }
            if ("61".equals(this.paymentOptionId)) {
                this.cart.appliedCoupon.codes.removeAll(this.couponsToRemove);
            } else {
                this.cart.appliedCoupon.codes.addAll(this.couponsToRemove);
            }
        }
        new CartPaymentApi().fetchMomoeDetails(this, this.cart, request, listener);
    }

    /**
     * Asks for the method list for this cart and order. The reply reaches onPaymentMethodsLoaded
     * through onPaymentMethodsResponse.
     */
    private void fetchPaymentMethods() {
        new CartPaymentApi().fetchPaymentMethods(this, this.cart, this.orderId, this.paymentSource, this.isGuestUser, this.fromPaymentResult, false, (data, status) -> onPaymentMethodsResponse(data, status));
    }

    /**
     * Path for tag "19": sends the selection and keeps the returned UPI request in upiRequest for
     * startPaymentLaunch.
     */
    private void fetchUpiRequest() {
        LoadingDialog loading = LoadingDialog.show(this, "", "");
        GenericItemListener<UpiRequestBean> listener = (data, statusCode) -> onUpiResponse(loading, data, statusCode);
        new CartPaymentApi().submitUpiPayment(this, this.cart, this.paymentOptionId,
                this.orderId, this.productId, this.selectedPaymentOption, this.selectedOptionName,
                this.phone, listener, false, this.isGuestUser, this.paymentSource);
    }

    /**
     * True when either the given id or the current paymentOptionId is "61"; with a null given id,
     * only the current one counts. bindPaymentMethod uses it to decide whether a switch needs a
     * cart fetch, and its tag "27" branch uses it to click the row again instead of fetching the
     * balance.
     */
    private boolean isSpecialPaymentOption(String optionId) {
        if (optionId != null && optionId.equals("61")) {
            return true;
        }
        if (this.paymentOptionId == null || !this.paymentOptionId.equals("61")) {
            return false;
        }
        return true;
    }

    private void onGiftCertResponse(boolean isRemove, TextView errorText, EditText codeText, EditText pinText, TextView messageText, CheckBox gcCheckbox, Object data, int statusCode) {
        onWalletLinkedResult(data, isRemove, errorText, codeText, pinText, messageText, gcCheckbox);
    }

    /**
     * Checks the code format before any request is sent. A non-numeric code must start with "gc"
     * in any case and be 17 characters long, and the PIN is sent as typed. A numeric code needs 16
     * digits and a 6-digit PIN. Anything else shows the matching error, while an empty code, or a
     * numeric code with no PIN, does nothing. Example: a 16-digit code with a 4-digit PIN shows
     * the 16-digit error.
     */
    private void validateGiftCertInput(final EditText coupon, final EditText pin, final TextView error, final TextView msg, final CheckBox cb, View view) {
        if (!coupon.getText().toString().trim().equals("") && !NumberUtils.isNumber(coupon.getText().toString().trim())) {
            if (coupon.getText().toString().toLowerCase().startsWith("gc") && coupon.getText().length() == 17) {
                applyOrRemoveGiftCert(false, coupon.getText().toString().trim(), pin.getText().toString().trim(), error, coupon, pin, msg, cb);
                AppUtils2.hideKeyboard(this);
            } else {
                error.setText(getString(R.string.plz_enter_valid_17_digit_code));
                error.setVisibility(View.VISIBLE);
            }
        } else if (!coupon.getText().toString().trim().equals("") && !pin.getText().toString().trim().equals("")) {
            if (coupon.getText().length() == 16 && pin.getText().length() == 6) {
                applyOrRemoveGiftCert(false, coupon.getText().toString().trim(), pin.getText().toString().trim(), error, coupon, pin, msg, cb);
                AppUtils2.hideKeyboard(this);
            } else {
                error.setText(getString(R.string.plz_enter_valid_16_digit_code));
                error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scrolls to the bottom so the opened gift section can be seen.
     */
    private static void scrollDownSection(NestedScrollView nestedScrollView) {
        nestedScrollView.fullScroll(View.FOCUS_DOWN);
    }

    static void handleGiftCertToggle(PaymentModeActivity activity, NestedScrollView scrollView, RadioButton paymentModeRb, LinearLayout gcLayout, LinearLayout gcParentLayout, CompoundButton buttonView, boolean isChecked) {
        activity.toggleGiftCertSection(scrollView, paymentModeRb, gcLayout, gcParentLayout, buttonView, isChecked);
    }

    /**
     * Checking the box scrolls down after 100 ms, once the section has been laid out, and clicks
     * the hidden radio to bind the gift row. Unchecking hides the fields only when the cart has no
     * certificates, so applied ones stay listed.
     */
    private void toggleGiftCertSection(NestedScrollView scrollView, RadioButton paymentModeRb, LinearLayout gcLayout, LinearLayout gcParentLayout, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            scrollView.postDelayed(() -> scrollDownSection(scrollView), 100L);
            paymentModeRb.performClick();
        } else if (this.cart == null || this.cart.giftCertificates == null || this.cart.giftCertificates.giftCertificates == null || this.cart.giftCertificates.giftCertificates.size() <= 0) {
            gcLayout.setVisibility(View.GONE);
            gcParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Balance reply for a linked wallet tile. A non-empty value is stored as in onWalletLinkResult
     * and the wallet card figures are filled. An empty value marks the tile as unlinked (balance
     * 0, maxAmount 0), so the tile shows the link icon instead. The grid is redrawn either way.
     */
    private void onWalletBalanceResult(PaymentOption option, PaymentOptionAdapter adapter, String balanceStr, int status) {
        if (AppUtils2.isNotEmpty(balanceStr)) {
            option.sortOrder = NumberUtils.parseIntOrZero(balanceStr);
            option.maxAmount = 1;
            adapter.notifyDataSetChanged();
            walletBalanceCard.setTag(Integer.valueOf(1));
            if (cart.total < option.sortOrder) {
                walletUsedText.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(cart.total)));
            } else {
                walletUsedText.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(option.sortOrder)));
                int remaining = cart.total - option.sortOrder;
                if (remaining > 0) {
                    walletAddBalanceValue.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(remaining)));
                    walletAddBalanceValue.setVisibility(View.VISIBLE);
                    walletAddBalanceLabel.setVisibility(View.VISIBLE);
                }
            }
            walletTotalText.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(cart.total)));
        } else {
            option.sortOrder = 0;
            option.maxAmount = 0;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Balance reply for the tag "27" method, stored in its first real option. When the balance is
     * at least the total, the button shows the total; otherwise the radio asks to add the
     * difference. Example: a total of 800 with a balance of 800 shows 800 to pay, and a balance of
     * 500 asks to add 300. An empty reply changes nothing.
     */
    private void onPaytmBalanceResponse(PaymentMethod method, RadioButton paymentOptionRb, String balanceStr, int status) {
        if (AppUtils2.isNotEmpty(balanceStr)) {
            method.options.get(1).sortOrder = NumberUtils.parseIntOrZero(balanceStr);
            method.options.get(1).maxAmount = 1;
            if (cart.total <= method.options.get(1).sortOrder) {
                payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total)));
                paymentOptionRb.setText(Html.fromHtml("<img src='paytm_rec.png'/>", new HtmlImageGetter(PaymentModeActivity.this), null));
            } else {
                paymentOptionRb.setText(Html.fromHtml("<img src='paytm_rec.png'/><br>Add <b>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - method.options.get(1).sortOrder) + "</b> in your Paytm Wallet to place the Order.", new HtmlImageGetter(PaymentModeActivity.this), null));
                payNowButton.setText(String.format(getString(R.string.add_and_place_order), AppUtils2.formatThousands(cart.total - method.options.get(1).sortOrder)));
            }
        }
    }

    /**
     * The remove request uses the code shown in that certificate's own row and sends no PIN.
     */
    private void removeGiftCertificate(EditText certText, TextView errorText, EditText codeText, EditText pinText, TextView messageText, CheckBox gcCheckbox, View view) {
        applyOrRemoveGiftCert(true, certText.getText().toString(), null, errorText, codeText, pinText, messageText, gcCheckbox);
    }

    /**
     * Makes the clicked row the current method. It enables Pay, picks the prompt for an empty
     * choice, clears the option fields and all rows, then shows this row's sections and picks a
     * default option id. prePaymentOptionId, the id before the click, decides the last step: the
     * same id, or a screen reopened from a result, reprices the row, and a move to or from option
     * "61" fetches the cart first.
     */
    private void bindPaymentMethod(PaymentMethod method, Spinner spinner, List<PaymentOption> options, RadioButton paymentOptionRb, RecyclerView rvPaymentOptionBlocks, View downTimeView, LinearLayout paymentModeLayout, MomoeWebview momoeView, LinearLayout codLayout, LinearLayout gcLayout, LinearLayout gcParentLayout, TextView gcErrorText, EditText gcCode, EditText gcPin, TextView gcBalText, CheckBox gcCheckbox, View paymentOptionRow, View clickedView) {
        selectedPaymentMethod = method;
        findViewById(R.id.rl_payment_fail).setVisibility(View.GONE);
        payNowButton.setEnabled(true);
        payNowButton.setAlpha(1F);
        payNowButton.setTag(null);
        // The prompt asks for a wallet, for a bank (tags "1" and "6") or for a card type for every
        // other method.
        if ("5".equalsIgnoreCase(method.response)) {
            this.selectionErrorMessage = getString(R.string.plz_select_wallets);
        } else if (!"1".equalsIgnoreCase(method.response)
                && !"6".equalsIgnoreCase(method.response)) {
            this.selectionErrorMessage = getString(R.string.plz_select_card_type);
        } else {
            this.selectionErrorMessage = getString(R.string.plz_select_bank);
        }

        final String prePaymentOptionId = this.paymentOptionId;
        this.paymentOptionId = null;
        this.selectedOptionName = null;
        this.emiId = null;
        // A spinner entry still selected from an earlier visit to this row is kept.
        if (spinner.getSelectedItemPosition() != 0) {
            this.paymentOptionId = options.get(spinner.getSelectedItemPosition()).optionId;
            this.selectedOptionName = options.get(spinner.getSelectedItemPosition()).displayName;
        }

        // The radio's text and tag define the method for order placement and for later
        // re-selection by tag.
        this.selectedPaymentOption = paymentOptionRb.getText().toString();
        this.paymentTypeTag = paymentOptionRb.getTag().toString();

        resetPaymentViews();
        // Tile methods show their grid with no tile selected.
        if ("1".equalsIgnoreCase(method.response)
                || "5".equalsIgnoreCase(method.response)
                || ("2".equalsIgnoreCase(method.response) && !this.seamlessConfig)
                || ("3".equalsIgnoreCase(method.response) && !this.seamlessConfig)) {
            rvPaymentOptionBlocks.setVisibility(View.VISIBLE);

            if (rvPaymentOptionBlocks.getAdapter() != null) {
                ((PaymentOptionAdapter) rvPaymentOptionBlocks.getAdapter()).setSelectedPosition(-1);
            }
        }

        // Paytm wallet: fetch the balance when the wallet is linked
        if ("27".equalsIgnoreCase(method.response)) {
            // If the wallet is linked, its balance is fetched, unless option "61" is involved; in
            // that case the row is clicked again after 300 ms. If it is not linked, the button
            // reads Continue.
            if (method.options.get(1).minAmount == 1 && method.options.get(1).maxAmount == 1) {
                if (!isSpecialPaymentOption(prePaymentOptionId)) {
                    CartApi2.fetchWalletBalance(this, isGuestUser, method.options.get(1).optionId, cart.total,
                            (balance, status) -> onPaytmBalanceResponse(method, paymentOptionRb, balance, status));
                } else {
                    new Handler().postDelayed(() -> paymentOptionRb.performClick(), 300L);
                }
            } else {
                this.payNowButton.setText(getString(R.string.continue_btn));
            }
        } else if (cart != null) {
            this.payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total)));
        }

        Map<String, DowntimeMsg> downtimeMessages = this.paymentMethodBean.downtimeMessages;
        if (downtimeMessages != null && downtimeMessages.get(method.response) != null) {
            downTimeView.setVisibility(View.VISIBLE);
        }
        // CheckoutHelper decides from the radio and seamlessConfig whether the bottom divider and
        // the Pay button are shown.
        if (CheckoutHelper.getInstance().isPaymentTagEnabled(paymentOptionRb, this.seamlessConfig)) {
            findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
            payNowButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.divider_bottom).setVisibility(View.GONE);
            payNowButton.setVisibility(View.GONE);
        }

        // For special tags in a form CheckoutHelper enables, the row's mode layout is shown.
        // Otherwise a fixed option id is set per tag ("162" for "2", "163" for "3", "183" for any
        // other tag). An already loaded inline page is then reused when no gift request is
        // pending; otherwise a new session is loaded.
        if (CheckoutHelper.getInstance().isSpecialPaymentTag(paymentOptionRb)) {
            if (CheckoutHelper.getInstance().isPaymentTagEnabled(paymentOptionRb, this.seamlessConfig)) {
                paymentModeLayout.setVisibility(View.VISIBLE);
            } else {
                if ("2".equals(this.paymentTypeTag)) {
                    this.paymentOptionId = "162";
                } else if ("3".equals(this.paymentTypeTag)) {
                    this.paymentOptionId = "163";
                } else {
                    this.paymentOptionId = "183";
                }
                if (momoeView.isIframeLoaded() && !this.gcRequestPending) {
                    momoeView.setVisibility(View.VISIBLE);
                    this.momoeWebview = momoeView;
                } else {
                    this.gcRequestPending = false;
                    loadMomoeSession(paymentOptionRb.getTag().toString(), momoeView);
                }
            }
        } else if (options.size() > 1) {
            // Other methods default to their first real option, index 1 after the placeholder. A
            // list holding only the placeholder leaves the id null.
            this.paymentOptionId = options.get(1).optionId;
            this.selectedOptionName = options.get(1).displayName;
        }
        // Tags "18" and "19" always get fixed option ids and no mode layout, overriding any choice
        // made above.
        if ("18".equals(this.paymentTypeTag)) {
            this.paymentOptionId = "183";
            paymentModeLayout.setVisibility(View.GONE);
        }
        if ("19".equals(this.paymentTypeTag)) {
            this.paymentOptionId = "187";
            paymentModeLayout.setVisibility(View.GONE);
        }
        if ("4".equalsIgnoreCase(paymentOptionRb.getTag().toString())) {
            codLayout.setVisibility(View.VISIBLE);
        } else {
            codLayout.setVisibility(View.GONE);
        }
        // The gift row lists each applied certificate with a remove button, which is hidden when
        // the screen was reopened from a result, followed by the used-amount message. Example: 500
        // used with a total of 0 gives only the green line, while a total of 300 adds a red line
        // asking to pay 300 another way. When some amount is used, the checkbox is checked and
        // locked.
        if ("14".equalsIgnoreCase(paymentOptionRb.getTag().toString())) {
            gcLayout.setVisibility(View.VISIBLE);
            if (CheckoutHelper.getInstance().isGiftCertAllowed(this, this.cart)) {
                gcParentLayout.setVisibility(View.VISIBLE);
            } else {
                gcParentLayout.setVisibility(View.GONE);
            }
            gcLayout.removeAllViews();
            GiftCertificates giftCertificates = this.cart.giftCertificates;
            List<GiftCert> certificates;
            if (giftCertificates != null && (certificates = giftCertificates.giftCertificates) != null) {
                for (GiftCert giftCert : certificates) {
                    View codView = LayoutInflater.from(this).inflate(R.layout.layout_gc, gcLayout, false);
                    final EditText et = codView.findViewById(R.id.et_coupon);
                    View view = codView.findViewById(R.id.tv_remove);
                    view.setOnClickListener(v -> removeGiftCertificate(et, gcErrorText, gcCode, gcPin, gcBalText, gcCheckbox, v));
                    if (this.fromPaymentResult) {
                        view.setVisibility(View.GONE);
                    }
                    et.setText(giftCert.certCode);
                    gcLayout.addView(codView);
                }
                String gcAmt;
                if (this.cart.total == 0) {
                    gcAmt = "<font color='#5ac55f'>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.giftCertificates.amountUsed) + " has been used from Gift Certificate.</font>";
                } else {
                    gcAmt = "<font color='#5ac55f'>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.giftCertificates.amountUsed) + " has been used from Gift Certificate.</font>" +
                            "<br>" +
                            "<font color='#db0505'>Choose a different payment option to pay " + getString(R.string.rupee_symbol) + this.cart.total + "</font>";
                }
                if (this.cart.giftCertificates.amountUsed > 0) {
                    gcCheckbox.setChecked(true);
                    gcCheckbox.setEnabled(false);
                    gcBalText.setText(Html.fromHtml(gcAmt));
                    gcBalText.setVisibility(View.VISIBLE);
                } else {
                    gcBalText.setText("");
                    gcBalText.setVisibility(View.GONE);
                }
            } else if (prePaymentOptionId == null || !prePaymentOptionId.equals(this.paymentOptionId)) {
                gcCode.setText("");
                gcPin.setText("");
            }
        } else {
            gcParentLayout.setVisibility(View.GONE);
            gcLayout.setVisibility(View.GONE);
        }
        paymentOptionRb.setChecked(true);
        // Reprices directly when the option is unchanged or the screen was reopened from a result.
        // A move to or from "61" fetches the cart, which reprices the row when it arrives. Other
        // switches leave the pricing as it is.
        if ((prePaymentOptionId != null && prePaymentOptionId.equals(this.paymentOptionId)) || this.fromPaymentResult) {
            updateOptionPricing((Integer) paymentOptionRow.getTag());
        } else if (isSpecialPaymentOption(prePaymentOptionId)) {
            applyCouponAndFetchCart((Integer) paymentOptionRow.getTag());
        }
    }

    /**
     * Click on the row's tv_generate_otp view, which updateOptionPricing labels as remove
     * discount. When the cart's price-change conditions match applied coupons, those coupons are
     * removed and the row is repriced. The row index comes from the row's tag.
     */
    private void onGenerateOtpClick(View paymentView, View view) {
        this.payNowButton.setAlpha(1.0f);
        if (CheckoutHelper.getInstance().hasMatchingCoupon(this.cart)) {
            removeInvalidCouponsAndRefresh((Integer) paymentView.getTag());
        }
    }

    /**
     * Back closes the sheet. Returning true consumes every key, back included.
     */
    private static boolean onBankOffersKey(DialogInterface dialog, int k, KeyEvent event) {
        if (k == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return true;
    }

    private void dismissBankOffers(View view) {
        this.bankOffersDialog.dismiss();
    }

    private void hidePaymentFailStrip() {
        findViewById(R.id.rl_payment_fail).setVisibility(View.GONE);
    }

    /**
     * Radios in different table rows are not grouped, so all of them are cleared before the picked
     * one is checked.
     */
    private void onEmiOptionSelected(TableLayout emiTableLayout, View view) {
        clearEmiSelection(emiTableLayout);
        ((RadioButton) view).setChecked(true);
        this.emiId = view.getTag().toString();
    }

    /**
     * Session reply. A non-zero status or a missing first URL drops the tag to its non-seamless
     * form. Otherwise second is kept per tag for createOrder, and first is loaded either in the
     * PayU browser, stored in payuUrl for setCBProperties, or in the inline view.
     */
    private void onMomoeResponse(LoadingDialog loadingDialog, String paymentTag, MomoeWebview webView, Momoe momoe, int status) {
        LoadingDialog.dismiss(loadingDialog);
        if (status != 0) {
            this.seamlessConfig = false;
            selectPaymentOptionByTag(paymentTag);
        } else if (momoe.first != null) {
            if ("2".equalsIgnoreCase(paymentTag)) {
                this.momoeUrlType2 = momoe.second;
            } else {
                this.momoeUrlOther = momoe.second;
            }
            if (this.usePayuBrowser && !"18".equalsIgnoreCase(paymentTag)) {
                this.payuUrl = momoe.first;
                CheckoutHelper.getInstance().launchPayuBrowser(this, momoe.first, new PayuBrowserCallback());
                return;
            }
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(momoe.first);
        } else {
            this.seamlessConfig = false;
            selectPaymentOptionByTag(paymentTag);
        }
    }

    private void onPaymentMethodsResponse(PaymentMethodBean data, int status) {
        onPaymentMethodsLoaded(data);
    }

    /**
     * Keeps the reply for startPaymentLaunch and closes the loader.
     */
    private void onUpiResponse(LoadingDialog loadingDialog, UpiRequestBean upiRequestBean, int status) {
        this.upiRequest = upiRequestBean;
        LoadingDialog.dismiss(loadingDialog);
    }

    private void showBankOffers(View view) {
        this.bankOffersDialog.show();
    }

    /**
     * Link-dialog result for the tag "27" flow started from Pay. The reply "place" means pay
     * straight away, so onPayNowClicked runs again. Any other non-empty value is a balance,
     * handled as in the tile callback, and then refreshPaytmWalletPrompt updates the row prompt.
     * An empty value changes nothing.
     */
    private void onWalletLinked(PaymentOption option, String balanceStr, int status) {
        if (AppUtils2.isNotEmpty(balanceStr)) {
            if (balanceStr.equalsIgnoreCase("place")) {
                onPayNowClicked();
            } else {
                this.walletLinked = true;
                option.sortOrder = NumberUtils.parseIntOrZero(balanceStr);
                option.maxAmount = 1;
                this.walletBalanceCard.setVisibility(View.VISIBLE);
                if (option.sortOrder < this.cart.total) {
                    this.payNowButton.setText(String.format(getString(R.string.add_and_place_order),
                            AppUtils2.formatThousands(this.cart.total - option.sortOrder)));
                } else {
                    this.payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee),
                            getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.total)));
                }
                this.payNowButton.setTag(null);

                this.walletBalanceCard.setTag(Integer.valueOf(1));
                if (this.cart.total < option.sortOrder) {
                    this.walletUsedText.setText(String.format(getString(R.string.rupee_with_text),
                            AppUtils2.formatThousands(this.cart.total)));
                } else {
                    this.walletUsedText.setText(String.format(getString(R.string.rupee_with_text),
                            AppUtils2.formatThousands(option.sortOrder)));
                    int remaining = this.cart.total - option.sortOrder;
                    if (remaining > 0) {
                        this.walletAddBalanceValue.setText(String.format(getString(R.string.rupee_with_text),
                                AppUtils2.formatThousands(remaining)));
                        this.walletAddBalanceValue.setVisibility(View.VISIBLE);
                        this.walletAddBalanceLabel.setVisibility(View.VISIBLE);
                    }
                }
                this.walletTotalText.setText(String.format(getString(R.string.rupee_with_text),
                        AppUtils2.formatThousands(this.cart.total)));
                refreshPaytmWalletPrompt();
            }
        }
    }

    /**
     * Submits the page form with id formId once the order exists. In the PayU WebView this is done
     * through a javascript: URL, and otherwise through MomoeWebview.submitForm. It needs
     * createOrder to have set formId, and setCBProperties or setupMomoeWebview to have set the
     * view.
     */
    private void submitPendingForm() {
        if (this.usePayuBrowser && !"18".equalsIgnoreCase(this.paymentTypeTag)) {
            String js = "javascript:document.getElementById('" + this.formId + "').submit()";
            this.payuWebView.loadUrl(js);
        } else {
            this.momoeWebview.submitForm(this.formId);
        }
    }

    private void clearEmiSelection(TableLayout emiTableLayout) {
        for (int i = 0; i < emiTableLayout.getChildCount(); i++) {
            ((RadioButton) emiTableLayout.getChildAt(i).findViewById(R.id.rb_emi_option)).setChecked(false);
        }
    }

    /**
     * Collapses every row before a new one is bound. Gift sections are hidden only when a method
     * other than "14" was bound before and the cart has no certificates, so applied certificates
     * stay visible. A failing lookup is logged and stops the loop.
     */
    private void resetPaymentViews() {
        try {
            for (int i = 0; i < this.optionsLayout.getChildCount(); i++) {
                View paymentView = this.optionsLayout.getChildAt(i);
                paymentView.findViewById(R.id.ll_downtime_msg).setVisibility(View.GONE);
                paymentView.findViewById(R.id.ll_payment_mode).setVisibility(View.GONE);
                if (this.paymentTypeTag != null && !this.paymentTypeTag.equalsIgnoreCase("14")) {
                    if (this.cart == null || this.cart.giftCertificates == null || this.cart.giftCertificates.giftCertificates == null || this.cart.giftCertificates.giftCertificates.size() <= 0) {
                        paymentView.findViewById(R.id.ll_gc).setVisibility(View.GONE);
                        paymentView.findViewById(R.id.rl_gc).setVisibility(View.GONE);
                        paymentView.findViewById(R.id.tv_gc_msg).setVisibility(View.GONE);
                        ((CheckBox) paymentView.findViewById(R.id.cb_payment_mode)).setChecked(false);
                    }
                }
                paymentView.findViewById(R.id.ll_cod).setVisibility(View.GONE);
                paymentView.findViewById(R.id.tv_remove_discount_msg).setVisibility(View.GONE);
                paymentView.findViewById(R.id.tv_remove_more_info).setVisibility(View.GONE);
                paymentView.findViewById(R.id.tv_generate_otp).setVisibility(View.GONE);
                if (paymentView.findViewById(R.id.wv_momoe) != null) {
                    paymentView.findViewById(R.id.wv_momoe).setVisibility(View.GONE);
                }
                paymentView.findViewById(R.id.rv_payment_block).setVisibility(View.GONE);
                // The wallet card only exists when a wallets method was built
                if (this.walletBalanceCard != null) {
                    this.walletBalanceCard.setVisibility(View.GONE);
                }
                ((RadioButton) paymentView.findViewById(R.id.rb_payment_mode)).setChecked(false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Passes the current selection and cart to PaymentGatewayActivity and closes this screen.
     */
    private void openPaymentGatewayActivity(String orderId, String productId) {
        Intent intent = new Intent(this, PaymentGatewayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("selected_payment_option", this.selectedPaymentOption);
        intent.putExtra("extra_cart", this.cart);
        intent.putExtra("selected_payment_option_name", this.selectedOptionName);
        intent.putExtra("payment_option_id", this.paymentOptionId);
        intent.putExtra("emi_id", this.emiId);
        intent.putExtra("extra_is_guest_login", this.isGuestUser);
        startActivity(intent);
        finish();
    }

    /**
     * Handles the Pay button and the "place" reply from the link dialog. With a method chosen, the
     * row not being the gift row and a non-zero total, a set paymentOptionId branches by tag: "6"
     * needs an EMI plan, "18" only logs, "19" fetches a UPI request, and "27" needs a linked
     * wallet. Other tags place the order, or open the gateway when reopened from a result. A zero
     * total, as when certificates cover everything, places the order with option "0".
     */
    private void onPayNowClicked() {
        if (this.selectedPaymentOption != null && !"14".equalsIgnoreCase(this.paymentTypeTag) && this.cart.total != 0) {
            if (this.paymentOptionId != null) {
                if ("6".equalsIgnoreCase(this.paymentTypeTag)) {
                    if (this.emiId != null) {
                        if (!this.fromPaymentResult) {
                            new CartApi2().placeOrderForPaymentWithService(this, this.emiId, this.paymentOptionId, this.productId, this.cart.cartId, this.cart.userId, this.selectedPaymentOption, this.cart, this.selectedOptionName, this.phone, this.paymentSource);
                        } else {
                            proceedToGatewayWithOrder();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.plz_select_emi_plans), Toast.LENGTH_SHORT).show();
                    }
                } else if ("18".equalsIgnoreCase(this.paymentTypeTag)) {
                    LogUtils.logDebug("PAYMENT_METHOD_TYPE_ID_FOR_UPI");
                } else if ("19".equalsIgnoreCase(this.paymentTypeTag)) {
                    fetchUpiRequest();
                } else if ("27".equalsIgnoreCase(this.paymentTypeTag)) {
                    final PaymentOption option = this.selectedPaymentMethod.options.get(1);
                    if (option.minAmount == 1 && option.maxAmount == 0) {
                        // Not linked — show the link dialog
                        payNowButton.setTag("Please link your Wallet and pay.");
                        new WalletLinkDialog().showLinkWalletDialog(this, isGuestUser, phone, option, cart.total,
                                (data, status) -> onWalletLinked(option, data, status));
                    } else {
                        // Linked or regular wallet — proceed with order
                        payNowButton.setTag(null);
                        if (!this.fromPaymentResult) {
                            new CartApi2().placeOrderForPaymentWithService(this, this.emiId, this.paymentOptionId, this.productId, this.cart.cartId, this.cart.userId, this.selectedPaymentOption, this.cart, this.selectedOptionName, this.phone, this.paymentSource);
                        } else {
                            proceedToGatewayWithOrder();
                        }
                    }
                } else if (!this.fromPaymentResult) {
                    new CartApi2().placeOrderForPaymentWithService(this, this.emiId, this.paymentOptionId, this.productId, this.cart.cartId, this.cart.userId, this.selectedPaymentOption, this.cart, this.selectedOptionName, this.phone, this.paymentSource);
                } else {
                    proceedToGatewayWithOrder();
                }
            } else if (!this.seamlessConfig || !"2".equalsIgnoreCase(this.paymentTypeTag) && !"3".equalsIgnoreCase(this.paymentTypeTag)) {
                String tag = (String) this.payNowButton.getTag();
                if (AppUtils2.isNotEmpty(tag)) {
                    Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, this.selectionErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (this.cart.total == 0) {
            new CartApi2().placeOrderForPaymentWithService(this, this.emiId, "0", this.productId, this.cart.cartId, this.cart.userId, this.selectedPaymentOption, this.cart, this.selectedOptionName, this.phone, this.paymentSource);
        } else {
            Toast.makeText(this, getString(R.string.plz_select_payment_mode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes applied coupons named in cart.priceChange.conditions and remembers them in
     * couponsToRemove for later cart and session requests. The conditions list is then emptied and
     * the row repriced. Example: applied codes [A, B] with condition B leave [A] and remember B.
     */
    private void removeInvalidCouponsAndRefresh(int paymentOptionPosition) {
        this.cart.currency = this.paymentOptionId;
        if (CheckoutHelper.getInstance().hasMatchingCoupon(this.cart)) {
            this.couponsToRemove.clear();
            for (String gcToBeremoveList : this.cart.priceChange.conditions) {
                if (!(this.cart.appliedCoupon == null || this.cart.appliedCoupon.codes == null)) {
                    for (String couponCode : this.cart.appliedCoupon.codes) {
                        if (couponCode.equalsIgnoreCase(gcToBeremoveList)) {
                            this.couponsToRemove.add(gcToBeremoveList);
                        }
                    }
                    this.cart.appliedCoupon.codes.removeAll(this.couponsToRemove);
                }
            }
        }
        updateAmountDisplay(this.cart.total);
        this.cart.priceChange.conditions.clear();
        updateOptionPricing(paymentOptionPosition);
    }

    /**
     * Shows the first offer in the summary banner and lists every offer in the sheet, while an
     * empty list hides the banner. It needs bankOffersList to be inflated first.
     */
    private void bindBankOffers(List<BankOffers> bankOffers) {
        try {
            if (bankOffers.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                this.bankOfferLayout.setVisibility(View.VISIBLE);
                this.bankOffersList.removeAllViews();
                for (int i = 0; i < bankOffers.size(); i++) {
                    if (i == 0) {
                        RequestManager.loadImageWithPlaceholder(this, bankOffers.get(i).iconUrl,
                                this.bankOfferIcon, R.drawable.default_image, R.drawable.default_image);
                        this.bankOfferText.setText(Html.fromHtml(bankOffers.get(i).offerText.trim()));
                        this.bankOfferLayout.setVisibility(View.VISIBLE);
                    }
                    if (inflater != null) {
                        View bankOfferView = inflater.inflate(R.layout.bank_offers_row, this.bankOffersList, false);
                        RequestManager.loadImageWithPlaceholder(this,
                                bankOffers.get(i).iconUrl,
                                (ImageView) bankOfferView.findViewById(R.id.im_bank_offer_icon),
                                R.drawable.loading_icon, R.drawable.loading_icon);
                        ((TextView) bankOfferView.findViewById(R.id.tv_bank_offer_text))
                                .setText(Html.fromHtml(bankOffers.get(i).offerText.trim()));
                        this.bankOffersList.addView(bankOfferView);
                    }
                }
            } else {
                this.bankOfferLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Clicks the first row whose radio tag matches, which binds that method again. The fallbacks
     * use it, and no match does nothing.
     */
    private void selectPaymentOptionByTag(String paymentTag) {
        for (int i = 0; i < this.optionsLayout.getChildCount(); i++) {
            RadioButton paymentOptionRb = this.optionsLayout.getChildAt(i).findViewById(R.id.rb_payment_mode);
            if (paymentTag.equalsIgnoreCase(paymentOptionRb.getTag().toString())) {
                paymentOptionRb.performClick();
                return;
            }
        }
    }

    /**
     * Reprices the row at the given optionsLayout index. Only the COD row (tag "4") has a
     * breakdown. If applied coupons conflict, Pay is disabled and a remove-discount prompt is
     * shown; otherwise the fee, the totals and an optional shipping offer are shown. Other rows
     * only get a new Pay label.
     */
    private void updateOptionPricing(int paymentOptionPosition) {
        try {
            View paymentView = this.optionsLayout.getChildAt(paymentOptionPosition);
            RadioButton paymentModeRb = paymentView.findViewById(R.id.rb_payment_mode);
            String paymentOptionTag = "";
            if (!(paymentModeRb == null || paymentModeRb.getTag() == null)) {
                paymentOptionTag = paymentModeRb.getTag().toString();
            }
            LinearLayout ecodMsgLayout = paymentView.findViewById(R.id.ll_ecod_msg);
            TextView grandTotal = paymentView.findViewById(R.id.tv_grand_total);
            TextView codProcessingFee = paymentView.findViewById(R.id.tv_cod_processing_fee);
            TextView payableAmount = paymentView.findViewById(R.id.tv_payable_amount);
            TextView shippingLabel = paymentView.findViewById(R.id.tv_shipping_fee);
            TextView shippingAmount = paymentView.findViewById(R.id.tv_shipping_fee_value);
            View shippingRow = paymentView.findViewById(R.id.rl_shipping_fee);
            View codRow = paymentView.findViewById(R.id.rl_cod_processing_fee);
            View userSegment = paymentView.findViewById(R.id.ll_user_segment);
            if (paymentOptionTag.equalsIgnoreCase("4")) {
                paymentView.findViewById(R.id.ll_payment_mode).setVisibility(View.GONE);
                paymentView.findViewById(R.id.ll_cod).setVisibility(View.VISIBLE);
                paymentView.findViewById(R.id.ll_gc).setVisibility(View.GONE);
                paymentView.findViewById(R.id.rl_gc).setVisibility(View.GONE);
                TextView removeCouponMoreInfo = paymentView.findViewById(R.id.tv_remove_more_info);
                TextView removeCouponMsg = paymentView.findViewById(R.id.tv_remove_discount_msg);
                TextView removeCoupon = paymentView.findViewById(R.id.tv_generate_otp);
                if (CheckoutHelper.getInstance().hasMatchingCoupon(this.cart)) {
                    this.payNowButton.setEnabled(false);
                    this.payNowButton.setAlpha(0.4f);
                    removeCouponMsg.setText(String.format(getString(R.string.msg_cod_invalid_coupon),
                            getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.total)));
                    removeCouponMoreInfo.setText(String.format(getString(R.string.discount_not_applicable_on_coupon),
                            CheckoutHelper.getInstance().joinAppliedCoupons(this.cart)));
                    removeCouponMoreInfo.setVisibility(View.VISIBLE);
                    removeCouponMsg.setVisibility(View.VISIBLE);
                    removeCouponMsg.setBackgroundResource(R.drawable.bg_btn_red_border);
                    removeCoupon.setText(getString(R.string.remove_discount));
                    removeCoupon.setVisibility(View.VISIBLE);
                    if (this.cart.appliedCoupon == null) {
                        this.cart.appliedCoupon = new AppliedCoupon();
                    }
                    if (this.cart.appliedCoupon.codes == null) {
                        this.cart.appliedCoupon.codes = new ArrayList<>();
                    }
                    // Calling removeAll before addAll keeps each condition code only once in the
                    // applied list.
                    this.cart.appliedCoupon.codes.removeAll(this.cart.priceChange.conditions);
                    this.cart.appliedCoupon.codes.addAll(this.cart.priceChange.conditions);
                    updateAmountDisplay(this.cart.total);
                } else {
                    ecodMsgLayout.removeAllViews();
                    if (this.ecodEnabled && AppUtils2.isNotEmpty(this.ecodMessages)) {
                        for (String e1 : this.ecodMessages) {
                            TextView ecodMsg = (TextView) getLayoutInflater().inflate(R.layout.row_ecod_msg, ecodMsgLayout, false);
                            ecodMsg.setText(Html.fromHtml(e1));
                            ecodMsgLayout.addView(ecodMsg);
                        }
                    }
                    this.payNowButton.setEnabled(true);
                    this.payNowButton.setAlpha(1.0f);
                    removeCouponMsg.setText("");
                    removeCouponMsg.setVisibility(View.GONE);
                    removeCouponMoreInfo.setVisibility(View.GONE);
                    removeCoupon.setVisibility(View.GONE);
                    updateAmountDisplay(this.cart.total);
                    // With the FREE_SHIPPING_PREPAID offer, shipping is also taken out of the
                    // grand total. A total of 1100 with a fee of 50 and shipping of 50 gives 1000,
                    // or 1050 without the offer.
                    String userOffer = PrefsHelper.getString(this, "user_offer", null);
                    if ("FREE_SHIPPING_PREPAID".equalsIgnoreCase(userOffer)) {
                        grandTotal.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(this.cart.total - this.cart.codFee - this.cart.totalShipping)));
                    } else {
                        grandTotal.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(this.cart.total - this.cart.codFee)));
                    }
                    codRow.setVisibility(View.VISIBLE);
                    codProcessingFee.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(this.cart.codFee)));
                    // When reopened from a result, the fee is added on top, so 1100 plus 50 shows
                    // 1150.
                    if (this.fromPaymentResult) {
                        payableAmount.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(this.cart.total + this.cart.codFee)));
                    } else {
                        payableAmount.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(this.cart.total)));
                    }
                    // The shipping line appears only for that offer and only with a positive
                    // shipping amount.
                    if (this.cart.totalShipping <= 0 || !"FREE_SHIPPING_PREPAID".equalsIgnoreCase(userOffer)) {
                        shippingRow.setVisibility(View.GONE);
                    } else {
                        shippingRow.setVisibility(View.VISIBLE);
                        shippingLabel.setText(Html.fromHtml("Place <font color='#0ABA77'>Pre-Paid</font> Order & Get shipping fee  <font color='#0ABA77'>FREE.</font>"));
                        shippingAmount.setText(String.format(getString(R.string.rupee_with_text), AppUtils2.formatThousands(this.cart.totalShipping)));
                    }

                    userSegment.setVisibility(View.VISIBLE);
                }
            } else {
                updateAmountDisplay(this.cart.total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first row for the user unless it is tag "4", which is never chosen
     * automatically. For tag "27", the option text is replaced with a fixed literal.
     */
    private void selectFirstPaymentOption() {
        try {
            View paymentView = this.optionsLayout.getChildAt(0);
            resetPaymentViews();
            RadioButton paymentOptionRb = paymentView.findViewById(R.id.rb_payment_mode);
            if (!"4".equalsIgnoreCase(paymentOptionRb.getTag().toString())) {
                paymentOptionRb.performClick();
                this.selectedPaymentOption = paymentOptionRb.getText().toString();
                this.paymentTypeTag = paymentOptionRb.getTag().toString();
                if (this.paymentTypeTag.equals("27")) {
                    this.selectedPaymentOption = "paytm";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses all rows and clicks the row whose tag equals the extra's typeId. With several
     * matches the last one wins, and with none row 0 is clicked.
     */
    private void selectOptionFromExtra(PaymentOption paymentOption) {
        try {
            int paymentIndex = 0;
            for (int i = 0; i < this.optionsLayout.getChildCount(); i++) {
                View paymentView = this.optionsLayout.getChildAt(i);
                paymentView.findViewById(R.id.ll_downtime_msg).setVisibility(View.GONE);
                paymentView.findViewById(R.id.ll_payment_mode).setVisibility(View.GONE);
                paymentView.findViewById(R.id.ll_gc).setVisibility(View.GONE);
                paymentView.findViewById(R.id.rl_gc).setVisibility(View.GONE);
                paymentView.findViewById(R.id.ll_cod).setVisibility(View.GONE);
                paymentView.findViewById(R.id.tv_remove_discount_msg).setVisibility(View.GONE);
                paymentView.findViewById(R.id.tv_remove_more_info).setVisibility(View.GONE);
                paymentView.findViewById(R.id.tv_generate_otp).setVisibility(View.GONE);
                paymentView.findViewById(R.id.tv_gc_msg).setVisibility(View.GONE);
                paymentView.findViewById(R.id.wv_momoe).setVisibility(View.GONE);
                RadioButton paymentModeRb = paymentView.findViewById(R.id.rb_payment_mode);
                paymentModeRb.setChecked(false);
                if (paymentOption != null && paymentOption.typeId.equalsIgnoreCase(paymentModeRb.getTag().toString())) {
                    paymentIndex = i;
                }
            }
            ((RadioButton) this.optionsLayout.getChildAt(paymentIndex).findViewById(R.id.rb_payment_mode)).performClick();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Public entry that records the new order's orderId and muid for the result screens, then
     * submits the pending form on the main thread, where WebView calls must run.
     */
    public void onOrderCreated(String orderId, String muid) {
        this.orderId = orderId;
        this.muid = muid;
        runOnUiThread(() -> submitPendingForm());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 107 with RESULT_OK is passed to CheckoutHelper, together with the
        // current selection.
        if (resultCode == RESULT_OK && requestCode == 107) {
            CheckoutHelper.getInstance().handlePaymentResult(this, this.cart, data, this.orderId, this.productId, this.selectedPaymentOption, this.selectedOptionName, this.paymentOptionId, this.isGuestUser);
        }
    }

    @Override
    public void onBackPressed() {
        // Once createOrder has moved the inline view to the root layout, back counts as a failed
        // payment. Otherwise the caller is told whether a wallet was linked.
        if (this.momoeWebview != null && this.momoeWebview.isAttachedToRootLayout()) {
            CartHelper.getInstance().openPaymentResultWithoutMuid(this, this.orderId, this.productId, "failed", this.selectedPaymentOption, this.cart, this.selectedOptionName, this.paymentOptionId, this.isGuestUser);
        } else {
            Intent intent = new Intent();
            intent.putExtra("is_wallet_link", this.walletLinked);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        // Turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View paramView) {
        if (paramView.getId() == R.id.tv_pay_now) {
            onPayNowClicked();
        }
    }

    /**
     * Pay starts disabled at 40% alpha until a method is bound. The cart, phone, order id, muid
     * and flags come from the intent. productId is the first product's id, or the product_id extra
     * when there is no cart. The methods request is sent last, after every view has been looked
     * up.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_payment_mode);
        setupDrawerToolbar(getString(R.string.title_payment_mode));
        this.selectionErrorMessage = getString(R.string.plz_select_card_type);
        this.bankOfferLayout = findViewById(R.id.rl_bank_offer);
        this.bankOfferIcon = findViewById(R.id.im_bank_offer_icon);
        this.bankOfferText = findViewById(R.id.tv_bank_offer_text);
        this.ecodEnabled = PrefsHelper.getBoolean(this, "ecod_enable_for_android", false);
        this.seamlessConfig = PrefsHelper.getBoolean(this, "config_seamless", false);
        this.fromPaymentResult = getIntent().getBooleanExtra("extra_from_payment_result", false);
        this.optionsLayout = findViewById(R.id.ll_payment_option);
        this.payNowButton = findViewById(R.id.tv_pay_now);
        this.payNowButton.setEnabled(false);
        this.payNowButton.setAlpha(0.4f);
        this.vipClubTitle = findViewById(R.id.tv_vip_club);
        this.progressBar = findViewById(R.id.pb_payment);
        this.payNowButton.setOnClickListener(this);
        this.orderId = getIntent().getStringExtra("orderId");
        this.muid = getIntent().getStringExtra("extra_muid");
        this.isCod = getIntent().getBooleanExtra("is_cod", true);
        this.cart = getIntent().getParcelableExtra("extra_cart");
        this.phone = getIntent().getStringExtra("extra_phone");
        this.isGuestUser = getIntent().getBooleanExtra("extra_is_guest_login", false);
        boolean instantPayment = getIntent().getBooleanExtra("is_instant_payment", false);
        // Instant payments use source 4 in every cart and order request.
        if (instantPayment) {
            this.paymentSource = 4;
        }

        PrefsHelper.getBoolean(this, "custom_browser", false);
        this.usePayuBrowser = false;
        if (this.cart != null) {
            List<CartProductBean> products = this.cart.products;
            if (products != null && products.size() > 0 && this.cart.products.get(0) != null) {
                this.productId = this.cart.products.get(0).productId;
            }
            this.payNowButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.total)));
        } else {
            this.productId = getIntent().getStringExtra("product_id");
        }
        fetchPaymentMethods();
        findViewById(R.id.tv_view_all_bank_offer).setOnClickListener(view -> showBankOffers(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks the step on every resume; the bean is still null until the methods have loaded.
        new PaymentTracker().trackPaymentStep(this, this.paymentMethodBean, this.cart);
    }

    /**
     * Starts the UPI payment with the request fetched by fetchUpiRequest and the new order id.
     */
    public void startPaymentLaunch(String orderId) {
        this.orderId = orderId;
        new UpiPaymentHandler().startUpiPayment(this, this.upiRequest, orderId, this.productId,
                this.selectedPaymentOption, this.cart, this.selectedOptionName, this.paymentOptionId, this.isGuestUser);
    }

    /**
     * Records an order id without starting any payment.
     */
    public void setOrderIdOnly(String orderId) {
        this.orderId = orderId;
    }
}
