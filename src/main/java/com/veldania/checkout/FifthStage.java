/*
 * Shows the final order-confirmation screen and, for cash-on-delivery orders not yet
 * phone-verified, runs a one-time-password flow. onCreate parses the order JSON from the
 * CheckoutBean argument, and onActivityCreated hands it to showOrderConfirmation. That method
 * fills the message, referral and order-summary views, then either reveals the COD confirmation
 * layout or calls sendOtp with an empty code. An empty code opens a "sent" dialog and starts a
 * 60-second timer; if that dialog is still open when the timer fires, showOtpDialog swaps in an
 * input dialog whose buttons call sendOtp again to verify or resend. Dialogs, progress views, the
 * pending order and the timer live in static fields, shared by every instance of the class.
 */
package com.veldania.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.CategoryTracker;
import com.veldania.analytics.EventLogger;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.bean.CheckoutBean;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragments.Shoppingcart;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FifthStage extends Fragment {
    View rootView;
    CheckoutBean checkoutBean;
    JSONObject orderJson;
    /**
     * Library singleton; populateProducts initializes it with a default configuration before any
     * image is displayed.
     */
    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    DisplayImageOptions displayOptions = null;
    boolean trackingSent = false;
    /**
     * Set in onAttach and passed to PageTracker in onStart, then cleared, so only the first
     * onStart after an attach reports true.
     */
    private boolean attachedFlag = false;
    String orderIdText = "";
    /**
     * Expected code that sendOtp compares typed input against; both sides are trimmed and compared
     * ignoring case.
     */
    public  static String otp;

    /**
     * These fields are static so the timer Runnable, the dialog listeners and the task instances
     * built with new FifthStage() all reach the same dialogs, views and order data.
     */
    private static ProgressBar otpProgressBar;
    private static ImageView otpTickImage;
    static  ProgressBar resendProgressBar;
    static ImageView resendTickImage;
    static JSONObject pendingOrderJson;
    static View codConfirmationLayout;
    static String orderId;
    /**
     * True from startOtpTimer until the timer fires or showOtpDialog stops it; verification from
     * the "sent" dialog proceeds only while it is true.
     */
    static boolean otpTimerRunning = false;
    static Handler timerHandler;
    static Runnable timerRunnable;
    static AlertDialog otpSentDialog;
    static AlertDialog otpInputDialog;

    /**
     * nextInt(9000) gives 0 to 8999, and adding 1000 shifts that to 1000 to 9999, so the result is
     * always four digits, e.g. 0 becomes "1000".
     */
    public String generateOtp(){
        int otp = new SecureRandom().nextInt(9000) + 1000;
        return String.valueOf(otp);
    }

    /**
     * Swaps the "sent" dialog for the manual-entry dialog. Stopping the timer first matters:
     * otherwise a pending Runnable could fire later and open a second input dialog.
     */
    private void showOtpDialog(final Context context){
        if (otpSentDialog != null && otpSentDialog.isShowing()){
            otpSentDialog.cancel();
        }
        otpTimerRunning = false;
        try {
            if(timerHandler != null) {
                if(timerRunnable != null)
                timerHandler.removeCallbacks(timerRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.otp_input_dialog,null);
        builder.setView(dialogView);
        otpInputDialog = builder.create();
        otpInputDialog.show();
        // Back presses and outside taps cannot close it; only the "not now" button does.
        otpInputDialog.setCancelable(false);
        try{
            TextView textView = (TextView)dialogView.findViewById(R.id.textView_phone);
            // If the pending order has no "s_phone", getString throws and the layout's default
            // text stays.
            textView.setText("To confirm COD, please put the one time password (OTP) sent in SMS on "+pendingOrderJson.getString("s_phone") +".");
        }catch (JSONException e){
            e.printStackTrace();
        }

        View button = dialogView.findViewById(R.id.button_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText)dialogView.findViewById(R.id.editText_otp);
                // Empty input is ignored here, because sendOtp treats an empty code as a request
                // to send a new one.
                if (editText.getText()!=null && !editText.getText().toString().equalsIgnoreCase("")){
                    sendOtp(context,orderId,pendingOrderJson.optString("s_phone"),editText.getText().toString());
                }
            }
        });

        button = dialogView.findViewById(R.id.button_resend);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    try {
                        // An empty code makes sendOtp send again and restart the timer; if the
                        // phone key is missing, it still resends, with an empty number.
                        sendOtp(context, orderId, pendingOrderJson.getString("s_phone"), "");
                    } catch (JSONException e) {
                        sendOtp(context, orderId, "", "");
                    }

            }
        });
        button = dialogView.findViewById(R.id.button_notnow);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; the COD layout stays hidden and the order remains
                // unverified.
                otpInputDialog.cancel();
            }
        });
    }

    /**
     * Expanded state: minus icon to the right of the heading, a 5-pixel divider and visible
     * content. hideSection mirrors it with a plus icon, a 1-pixel divider and GONE.
     */
    final void showSection(View listParent, View sectionHeading, View div){
        ((TextView) sectionHeading).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minus, 0);
        div.getLayoutParams().height = 5;
        listParent.setVisibility(View.VISIBLE);
    }

    final void hideSection(View listParent, View sectionHeading, View div){
        ((TextView) sectionHeading).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
        div.getLayoutParams().height = 1;
        listParent.setVisibility(View.GONE);
    }

    /**
     * Runs once from onActivityCreated and relies on the rootView inflated in onCreateView and on
     * the JSON parsed in onCreate.
     */
    private void showOrderConfirmation(JSONObject orderJson) {
        try {
            GoogleTracker.trackScreen(getActivity(), "CheckOutStep5");
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(rootView.findViewById(R.id.navigationStatus) != null)
            rootView.findViewById(R.id.navigationStatus).setVisibility(View.GONE);
        ((LinearLayout) rootView.findViewById(R.id.main_lay)).setVisibility(View.VISIBLE);
        final TextView msgView = (TextView) rootView.findViewById(R.id.message);
        final TextView referralMessageView = (TextView) rootView.findViewById(R.id.refer_message);

        // Referral text and button label come from stored config with built-in defaults; any
        // enabled-flag value other than "1" hides the referral block.
        final String refText = AppConfig.prefs.getString("configPrefReferralLabelTxt",
                "Now that you've loved shopping on Cartova, why not share with friends and earn cash");
        referralMessageView.setText(refText);
        final String menuItemTitle = AppConfig.prefs.getString("configPrefReferralButtonTxt",
                "REFER A FRIEND");
        final TextView referButton = (TextView) rootView.findViewById(R.id.refer_to_friend);
        referButton.setText(menuItemTitle);
        if(!(AppConfig.prefs.getString("configPrefReferralChckoutEnabled","1").equals("1"))) {
            rootView.findViewById(R.id.refer_app_layout).setVisibility(View.GONE);
        }
        referButton.setOnClickListener(new ReferClickListener(this));
        rootView.findViewById(R.id.button_rate).setOnClickListener(new RateClickListener(this));
        // The order summary starts collapsed. Errors while building it are caught so the rest of
        // the confirmation still appears.
        try {
            final LinearLayout productSection = (LinearLayout) rootView.findViewById(R.id.order_summary);
            final TextView productBox = (TextView) rootView.findViewById(R.id.text_header);
            populateProducts(productSection);
            productBox.setOnClickListener(new OrderSummaryClickListener(this, productBox));
            hideSection(rootView.findViewById(R.id.layout_address_info),
                    productBox, rootView.findViewById(R.id.div_address_info));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order is placed, so the shared cart count and the activity's badge are reset to
        // zero.
        HomeActivity.cartCount = 0;
        ((TextView) getActivity().findViewById(R.id.nom_product)).setText(HomeActivity.cartCount + "");
        try {
            // A server-supplied "msg" replaces the built-in thank-you text.
            if(orderJson.has("msg")){
                msgView.setText(orderJson.getString("msg"));
            }else {
                String message = "Thank you for shopping with Cartova. \n" + "\n" +
                        " Your order number is " + orderJson.getString("order_id") + "." +
                        "\n" + "\n" + " The order confirmation is sent to you on Email and SMS.";
                msgView.setText(message);
            }

            // With a non-empty order id, the saved cart file in the app-private "mydir" directory
            // is deleted.
            if (!orderJson.getString("order_id").equalsIgnoreCase("")) {
                String FILENAME = "localCartJson.txt";
                File directory = getActivity().getDir("mydir", Context.MODE_PRIVATE);
                String myd = directory.getAbsolutePath();
                myd = myd + File.separator + FILENAME;
                com.veldania.utils.CommonUtils.deleteFile(myd);
            }
            //send otp if verified otp is 0 else show cod confirmation
            try{
                // With the feature enabled and verified_otp equal to "0", the COD layout stays
                // hidden, the order id and JSON are stored statically for the dialogs, and a code
                // is sent. In every other case the layout is shown, including when a key such as
                // "s_phone" is missing and an exception lands in the catch below.
                if(AppConfig.codOtpEnabled) {
                    if (orderJson.has("verified_otp") && orderJson.getString("verified_otp").equalsIgnoreCase("0")) {
                        codConfirmationLayout = (View) rootView.findViewById(R.id.cod_confirmation_layout);
                        codConfirmationLayout.setVisibility(View.GONE);
                        orderId = orderJson.getString("order_id");
                        pendingOrderJson = orderJson;
                        sendOtp(getActivity(),orderJson.getString("order_id"),orderJson.getString("s_phone"),"");
                    } else {
                        codConfirmationLayout = (View) rootView.findViewById(R.id.cod_confirmation_layout);
                        codConfirmationLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    codConfirmationLayout = (View) rootView.findViewById(R.id.cod_confirmation_layout);
                    codConfirmationLayout.setVisibility(View.VISIBLE);
                }
            }

            catch (Exception e){
                codConfirmationLayout = (View) rootView.findViewById(R.id.cod_confirmation_layout);
                codConfirmationLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a one-shot Runnable with a 60000 ms (60 s) delay on a Handler for the calling thread's
     * Looper. When it fires with the "sent" dialog still open, it shows the error icon, closes the
     * dialog and opens the input dialog. Each call replaces the static handler and Runnable.
     */
    private void startOtpTimer(final Context context){
        otpTimerRunning = true;
        timerHandler = new Handler();
        timerRunnable =new Runnable() {
            @Override
            public void run() {
               if(otpSentDialog != null && otpSentDialog.isShowing()) {
                   if (otpProgressBar != null){
                       otpProgressBar.setVisibility(View.GONE);
                   }
                   if (otpTickImage != null){
                       otpTickImage.setVisibility(View.VISIBLE);
                       otpTickImage.setImageResource(R.drawable.ic_action_error);
                   }
                   otpSentDialog.cancel();
                   showOtpDialog(context);
               }
               // Cleared whether or not the dialog was still showing.
               otpTimerRunning = false;
            }
        };
        timerHandler.postDelayed(timerRunnable,60000);
    }

    /**
     * The otp argument picks the mode. An empty string sends a code: it shows the "sent" dialog,
     * starts the timer and runs OtpSendTask. Anything else is checked against FifthStage.otp, e.g.
     * " 4821 " matches a stored "4821" after trimming.
     */
    public void sendOtp(final Context context, String orderId, String phoneNumber, String otp){
        if(otp.equalsIgnoreCase("")){
            //show otp sent message and start timer
            AlertDialog.Builder otpBuilder = new AlertDialog.Builder(context);
            LayoutInflater otpInflater = LayoutInflater.from(context);
            View otpDialogView = otpInflater.inflate(R.layout.cod_confirmation,null);

            otpBuilder.setView(otpDialogView);
            otpSentDialog = otpBuilder.create();
            TextView phn = (TextView) otpDialogView.findViewById(R.id.textView_phonenumber);
            phn.setText("OTP SMS sent on "+ phoneNumber);
            otpSentDialog.show();
            otpSentDialog.setCancelable(false);
            // The timer starts before the progress and tick views are looked up; that is fine
            // because the Runnable reads them only when it fires and checks them for null.
            startOtpTimer(context);
            //show confirm later button and progress bar
            View button = otpDialogView.findViewById(R.id.button_confirm_later);
            otpProgressBar = (ProgressBar) otpDialogView.findViewById(R.id.progressBar2);
            otpTickImage = (ImageView) otpDialogView.findViewById(R.id.imageView1);
            otpProgressBar.setVisibility(View.VISIBLE);
            otpTickImage.setVisibility(View.GONE);
            // The resend progress bar is the same progressBar2 view as otpProgressBar; only the
            // tick image differs (imageView2).
            resendProgressBar = (ProgressBar) otpDialogView.findViewById(R.id.progressBar2);
            resendTickImage = (ImageView) otpDialogView.findViewById(R.id.imageView2);
            button.setOnClickListener(new OtpConfirmLaterListener(this));
            // The task receives a new FifthStage rather than this one; the static fields are what
            // that instance shares with this screen.
            new OtpSendTask(new FifthStage(),orderId,phoneNumber,context).execute();
        }else{
            //verify the entered otp while the timer is still running or from the otp input dialog
            if(((otpSentDialog != null && otpSentDialog.isShowing() && FifthStage.otpTimerRunning) || (otpInputDialog != null && otpInputDialog.isShowing())) && otp.toString().trim().equalsIgnoreCase(FifthStage.otp.toString().trim())){
                otpProgressBar.setVisibility(View.GONE);
                otpTickImage.setVisibility(View.VISIBLE);
                // Uses the static orderId rather than the parameter, and passes the COD layout and
                // resend views for the task to work with.
                new OtpVerifyTask(Objects.requireNonNull(new FifthStage()), FifthStage.orderId, otp,context,codConfirmationLayout,resendProgressBar,resendTickImage,false).execute();
            }
        }
    }

    /**
     * Adds one row per entry of the "items" object (keyed, not an array) and counts the rows. It
     * then lowers the global cart count and fills the totals. The image options show a loading
     * icon, show an error icon for empty or failed URLs, cache on disk and decode as RGB_565,
     * which uses 2 bytes per pixel instead of 4.
     */
    void populateProducts(LinearLayout productSection) {
        int items = 0;
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_icon)
                .showImageForEmptyUri(R.drawable.ic_error_transparent).showImageOnFail(R.drawable.ic_error_transparent).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity().getBaseContext());
        imageLoader.init(config);
        try {
            JSONObject productsJson = orderJson.getJSONObject("items");
            Iterator<String> keyIterator = productsJson.keys();
            while (keyIterator.hasNext()) {
                items += 1;
                String currentKey = keyIterator.next();
                JSONObject currentJson = productsJson.getJSONObject(currentKey);
                View productView = getActivity().getLayoutInflater().inflate(R.layout.order_summary_products, null);
                OrderProductHolder holder = new OrderProductHolder(this);
                holder.imageView = (ImageView) productView.findViewById(R.id.item_image);
                holder.productNameView = (TextView) productView.findViewById(R.id.ProductName);
                holder.quantityView = (TextView) productView.findViewById(R.id.ProductQuantity);
                holder.subtotalView = (TextView) productView.findViewById(R.id.finalsubtotal);
                holder.priceView = (TextView) productView.findViewById(R.id.price);
                // The price view is struck through because it shows the pre-discount price.
                holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                try {
                    float densityFactor = getActivity().getResources().getDisplayMetrics().density;
                    // Screens with density below 2, e.g. 1.5, get 12sp subtotal and price text.
                    if (densityFactor < 2) {
                        holder.subtotalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.productNameView.setText(currentJson.getString("product_name"));
                holder.quantityView.setText(currentJson.getString("amount"));

                // A discount of 0 hides the struck price entirely; otherwise it shows
                // selling_price.
                if (currentJson.getInt("discount") == 0) {
                    holder.priceView.setVisibility(TextView.GONE);
                } else {
                    holder.priceView.setText("Rs. " + currentJson.getString("selling_price"));
                }
                // The row subtotal is the parsed quantity times the parsed unit price, e.g. amount
                // 2 and price 350 give 700.
                holder.subtotalView.setText("Rs. " + CommonUtils
                        .parseAmount(currentJson.getString("amount")) * CommonUtils
                        .parseAmount(currentJson.getString("price")));
                if (currentJson.has("images")) {
                    JSONObject imageJson = currentJson.getJSONObject("images");
                    JSONArray imagesArray = imageJson.getJSONArray("image_path");
                    String imageUrl = "";
                    // Only the first image path is used; an empty array leaves the URL as "",
                    // which shows the empty-URI icon set above.
                    if (imagesArray.length() >= 1) {
                        imageUrl = imagesArray.getString(0);
                    }
                    imageLoader.displayImage(imageUrl, holder.imageView, displayOptions);
                }
                productSection.addView(productView);
            }
            // Subtracts the number of rows, not units: two rows with amount 3 each lower the count
            // by 2.
            AppConfig.cartItemCount -= items;
            EventLogger.logEvent("On Fifth Checkout Stage", null, getActivity());
            EventLogger.logValue(getActivity(), "Cart_Count", AppConfig.cartItemCount + "");
            TextView subtotalView = (TextView) rootView.findViewById(R.id.subtotal);
            TextView cb_usedView = (TextView) rootView.findViewById(R.id.cb_used);
            TextView gc_usedView = (TextView) rootView.findViewById(R.id.gc_used);
            TextView shippingView = (TextView) rootView.findViewById(R.id.shipping);
            TextView final_totalView = (TextView) rootView.findViewById(R.id.final_total);
            TextView discountView = (TextView) rootView.findViewById(R.id.discount);
            TextView codFeeView = (TextView) rootView.findViewById(R.id.cod_fee);

            // A missing total key throws JSONException, skipping the remaining totals and the COD
            // fee row.
            subtotalView.setText("Rs. " + orderJson.getString("subtotal"));
            cb_usedView.setText(orderJson.getString("cb_used"));
            gc_usedView.setText(orderJson.getString("gc_used"));
            shippingView.setText("Rs. " + orderJson.getString("shipping_cost"));
            final_totalView.setText("Rs. " + orderJson.getString("total"));
            discountView.setText("Rs. " + orderJson.getString("discount"));

            try{
                codFeeView.setText("Rs. " + orderJson.getString("cod_fee"));
                // The fee row is hidden for "" or "0.00" only; any other string, such as "0",
                // keeps it visible.
                if(orderJson.getString("cod_fee").equalsIgnoreCase("") || (orderJson.getString("cod_fee") == null) || (orderJson.getString("cod_fee").equalsIgnoreCase("0.00")))
                {
                    rootView.findViewById(R.id.cod_fee_layout).setVisibility(View.GONE);
                }
                else{
                    rootView.findViewById(R.id.cod_fee_layout).setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showOrderConfirmation(orderJson);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedFlag = true;
    }

    /**
     * The bean's shipping-method string carries the whole order JSON. A non-empty order id is
     * stored through CommonUtils. Without arguments, orderJson stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            checkoutBean = extras.getParcelable("result");
            try {
                orderJson = new JSONObject(checkoutBean.getShippingMethod());
                orderIdText = orderJson.getString("order_id");
                if (!orderJson.getString("order_id").equalsIgnoreCase("")) {
                    com.veldania.utils.CommonUtils.storeOrderId(orderJson.getString("order_id"), getActivity());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns no view when there is no container; showOrderConfirmation then relies on rootView
     * being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fifth_stage, container, false);
        return rootView;
    }

    /**
     * Cancels any pending OTP timer so it cannot open a dialog after detach. It then walks the
     * fragments from newest to oldest and pops the parent controller's back stack once for each
     * non-null fragment until a Shoppingcart is reached. For example, [Shoppingcart, A, B] gives
     * two pops. The parent must be a BaseControllerFragment.
     */
    @Override
    public void onDetach() {
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        List<Fragment> fragments = this.getFragmentManager().getFragments();
        for (int i=fragments.size()-1; i>=0 ; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                if (fragment instanceof Shoppingcart) {
                    break;
                }
                ((BaseControllerFragment) (this.getParentFragment())).popBackStackIfAny();
            }
        }
        super.onDetach();
    }

    /**
     * Reports the confirmation page, a successful order_confirmation action and the checkout
     * category each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        contextData.put("co.step5", 1);
        contextData.put("pageName.page", "Home:Your order has been received");
        contextData.put("cat.metaLevProp", "Your order has been received");
        contextData.put("cat.subLevProp", "Your order has been received");
        contextData.put("cat.leafLevProp", "Your order has been received");
        PageTracker.trackPage("Home:Your order has been received", contextData, attachedFlag);
        attachedFlag = false;

        Map<String, Object> contextDataMap = new HashMap<String, Object>();
        contextDataMap.put("action_type", "order_confirmation");
        contextDataMap.put("success", String.valueOf(1));
        ActionTracker.getInstance(getActivity()).trackAction(contextDataMap);
        CategoryTracker.trackCategory(getActivity(), "Checkout successful", "");
        LogTracker.log("Checkout Fifth Stage fragment onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
