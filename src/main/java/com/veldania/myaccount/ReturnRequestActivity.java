/*
 * Builds and submits a return request for one item of an order. onCreate reads the order and item
 * ids from the intent and fetches the return form. The response lands in setReturnFromData, which
 * fills the screen and wires every control. Later steps (pickup pincode check, saved bank
 * accounts, sub reasons, image picking, replacement variants and the replacement eligibility
 * check) each run from their own callbacks and write into shared fields such as returnFormBean,
 * selectedIndex, selecetedReason, selectedAction, refundMode, isNss, isNssCheckFailed,
 * variantsJson and isEligibleForClone. The submit button runs sendReturnRequest, which may upload
 * images first; createReturnObject then reads that state, validates it and returns the JSON body
 * or null, and submitReturnRequest posts it. A successful response opens the confirmation screen
 * and finishes, after firing a replacement clone request when the server reports a replacement and
 * the variant check passed.
 */
package com.veldania.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.adapter.myaccount.BankListAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.myaccount.BankNamesBean;
import com.veldania.bean.PDP.PossibleCombinations;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.bean.myaccount.ReturnDetailBean;
import com.veldania.bean.myaccount.ReturnFormBean;
import com.veldania.bean.myaccount.ReturnReasonBean;
import com.veldania.bean.myaccount.ReturnReasonMain;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.UploadingHelper;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.ViewAnimations;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ImageGetter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written by one asynchronous callback and read by another (the form response, the
 * pincode check, bank lookups, bottom sheet picks, the clone check), so their values depend on
 * which responses have arrived by the time the user taps submit.
 */
public class ReturnRequestActivity extends VeldaniaBaseActivity {
    RadioButton bankAccountRadioBtn;
    /**
     * Filled as a side effect of parseBankDetailData while a GET_BANK_DETAIL response is parsed,
     * then read by that listener's onResponse to build the bank cards.
     */
    private JSONArray bankDetailArray;
    RecyclerView rvBankaccountDetails;
    /**
     * Starts empty and is handed to the first BankListAdapter in onCreate. A bank details response
     * replaces it with a freshly parsed list, and showBankList then builds a new adapter around
     * that list.
     */
    ArrayList<BankAccountBean> bankAccountBeanArrayList = new ArrayList<>();
    /**
     * isNssCheckFailed starts true, so a submit made before the carrier check answers sends
     * nssCheckFail "Y". isNss picks shipping_mode: true means the customer sends the parcel, false
     * means pickup from the shipping address.
     */
    private boolean isNss = false, isNssCheckFailed = true;
    /**
     * Stays empty until a refund mode is set, either automatically when refund_in_cb is 1 or by
     * the refund mode radio group. createReturnObject refuses to build the request while it is
     * empty. The values used are "refund_in_cb" and "refund_in_ac".
     */
    private String refundMode = "";
    private UploadingHelper uploadingHelper;
    private RadioGroup radiogrpParcel;
    private TextView parcelTextView;
    private EditText imie_editText, etUserName, etBankBranchName, etIfscCode, etComment, etAccNumber;
    private TextView txtViewImei, changeBank;
    private TextInputLayout tilUserName, tilBankBranchName, tilIfscCode, tilAccNumber, tilAccountType, tilBankName;
    /**
     * selecetedReason is cleared to null every time the main reason changes and is set only by a
     * sub reason pick. selectedAction starts as the "Refund" action and follows the
     * refund/replacement radio group.
     */
    private ReturnReasonBean selecetedReason, selectedAction;
    private Spinner sprMainReasons, sprSecReasons, spinnerBankType, spinnerBankName;
    /**
     * Set only from the manual bank form spinners. bankPaymentId is what the request sends as
     * bank_name, while bankBranchName gets the bank's display name and is not sent.
     */
    private String bankAccountType = "", bankBranchName = "", bankPaymentId = "";
    /**
     * Mirrors the pictureRequired flag of the chosen sub reason. sendReturnRequest uses it to
     * decide whether images must be uploaded before the request is built.
     */
    private boolean isImagesRequired = false;
    /**
     * Three thumbnail and three remove-button slots. setImageUploadLayout re-creates both arrays
     * and looks the views up by name, so the layout must provide iv_image1..3 and iv_remove1..3.
     */
    private ImageView[] imageViews = new ImageView[3], imageCross = new ImageView[3];
    /**
     * profileId "0" means no address was picked from the address book, so the order's own shipping
     * address id is used. Once an address comes back it holds that address id, which is sent as
     * return_address_id.
     */
    private String itemId, mainReason, profileId = "0", orderId, productImage = "";
    BankListAdapter bankListAdapter;
    private TextView btnSubmit;
    private TextView tvNonRefund, tvNotEligibleInfo2;
    RadioGroup rgOptions;
    private EditText etQuantity;
    private TextView tvChangeAddress;
    View llBankingDetails;
    private ReturnFormBean returnFormBean;
    /**
     * Holds the bucketId of the chosen main reason and is sent as meta_reason_value, next to
     * mainReason, which holds the reason's text.
     */
    private String mainReasonValue;
    private ProgressBar pgbar, pgbarVariant;
    private LoadingDialog dialog;

    private String productId = "";
    private boolean isDialogOpen = false;
    private ProgressBar progressBar;
    /**
     * Event name shared through EventBus; onCreate registers a listener that re-fetches the saved
     * bank accounts whenever it is posted.
     */
    public static final String REFRESH_BANK_LIST = "refresh_bank_list";
    public static final String IS_FROM_RETURNS = "is_from_returns";
    public static final String ORDER_ID = "order_id";
    private RelativeLayout rlVariantBlockRow1;
    private LinearLayout llvariantBlock;
    private RelativeLayout rlVariantBlock;
    private SizeChartBean sizeChartBean;
    private boolean showNextVariant;
    /**
     * Maps each option id to the chosen variant id, with "" for options not yet chosen. Its
     * insertion order is the option order, and checkForNextVaraint relies on that to pair each
     * entry with the row at the same index in llvariantBlock.
     */
    private LinkedHashMap<String, String> selecetedVariant;
    /**
     * Rebuilt from scratch by every checkForNextVaraint call, so it holds only the option/variant
     * pairs collected before the first unchosen option. It is sent as selectedVariant in the clone
     * check and as replacementVariant and variantOptions on submit.
     */
    private JSONObject variantsJson;
    /**
     * Index of the returned item inside productItems. The quantity limit, price, cartId and the
     * clone check all read the item at this index.
     */
    private int selectedIndex = 0;
    private ScrollView svReturnRequest;
    private BottomSheet bottomVariantSheet;
    private TextView tvMessage, tvMessageNovariant;
    LinearLayout llReplacemetOptions;
    /**
     * Position of the bank card selected when an edit was started, so the list rebuilt after the
     * edit preselects the same card.
     */
    private int editBankPosition = 0;

    private LoadingDialog progressDialog;
    /**
     * Set only by checkReturnCloneAvailability. It gates both the replacementVariant field in the
     * request and the replacementClone call after a successful submit.
     */
    private boolean isEligibleForClone = false;
    ProductInfoBean productInfoBean;
    /**
     * Type codes telling NetworkResponseForBankingDetail which of its two requests it is handling,
     * which changes both how the response is parsed and what happens next.
     */
    private static final int GET_BANK_NAME = 0;
    private static final int GET_BANK_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_return);
        setToolBar("Request Return");

        // productImage and productId are normalised to "" so later isNotEmpty and equalsIgnoreCase
        // checks never see null. orderId and itemId are used as they arrive.
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra(ORDER_ID);
            itemId = getIntent().getStringExtra("item_id");
            productImage = (getIntent().getStringExtra("productImage") == null) ? "" : getIntent().getStringExtra("productImage");
            productId = getIntent().getStringExtra("productId");
            productId = (productId == null) ? "" : productId;
        }
        // The uploading helper owns the picked images and their upload state; onActivityResult
        // feeds picker results into it, and sendReturnRequest reads its image lists.
        uploadingHelper = new UploadingHelper(this);
        dialog = new LoadingDialog(this);
        dialog.setCancelable(true);
        // Only starts the request. Nearly all views and listeners are wired later, in
        // setReturnFromData, when the form response arrives.
        fetchReturnFromData();
        progressBar = findViewById(R.id.pb_addressCheck);
        rvBankaccountDetails = findViewById(R.id.rv_bankaccount_details);

        // The first adapter wraps the still empty list so the RecyclerView has an adapter from the
        // start; showBankList swaps in a new one once accounts are loaded.
        bankListAdapter = new BankListAdapter(this, bankAccountBeanArrayList);
        rvBankaccountDetails.setAdapter(bankListAdapter);

        changeBank = findViewById(R.id.change_bank);
        changeBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddNew();
            }
        });

        svReturnRequest = findViewById(R.id.sv_requestReturn);
        bankAccountRadioBtn = findViewById(R.id.bank_account);
        parcelTextView = findViewById(R.id.parcel_txtView);
        radiogrpParcel = findViewById(R.id.radiogrp_parcel);
        txtViewImei = findViewById(R.id.txt_view_imei);
        imie_editText = findViewById(R.id.et_imei);
        // The event is created before the listener is registered. Any later post of
        // REFRESH_BANK_LIST re-runs the bank account lookup with whatever returnFormBean holds at
        // that moment.
        EventBus.getInstance().createEvent(REFRESH_BANK_LIST);
        EventBus.getInstance().register(REFRESH_BANK_LIST, new EventListener() {
            @Override
            protected void onEvent(Object data) {
                executeGetAllBankingAccounts(returnFormBean);
            }
        });
        tvNonRefund = findViewById(R.id.tv_cb_non_refund);
        // ImageGetter turns the inline img tag into a drawable, so the info icon is drawn inside
        // the coloured label text.
        tvNonRefund.setText(Html.fromHtml("CluesBucks+ are <font color='#16a6b1'>Non-refundable <img src='info.png'></font>", new ImageGetter(this), null));
        // Tapping the label opens WebViewActivity with the terms page passed through the
        // to_open_url, page_name and value extras.
        tvNonRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent clubIntent = new Intent(ReturnRequestActivity.this, WebViewActivity.class);
                clubIntent.putExtra("to_open_url", true);
                clubIntent.putExtra("page_name", "Terms & Conditions ");
                clubIntent.putExtra("value", "https://cdn.veldania.com/images/banners/tnc_cluesbucks.html");
                startActivity(clubIntent);
            }
        });

    }

    //fetch return form data from server
    private void fetchReturnFromData() {
        // parseData turns the raw body into a ReturnFormBean. onResponse reveals the content,
        // keeps the bean in returnFormBean (read later by the bank refresh, the address picker and
        // the clone check) and builds the screen. onError hides the spinner and reuses
        // tv_returnAlreadyFiled for a generic message.
        NetworkRequest<ReturnFormBean> nwRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<ReturnFormBean>() {
            @Override
            public ReturnFormBean parseData(String response) throws JSONException {
                Log.e("Return Request Data", response);
                ReturnFormBean returnResponse = new ReturnFormBean().parseReturnFromData(new JSONObject(response));
                return returnResponse;
            }

            @Override
            public void onResponse(ReturnFormBean response) {
                findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                returnFormBean = response;
                setReturnFromData(returnFormBean);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_returnAlreadyFiled)).setText("Something went wrong.");
                findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            }
        });
        nwRequest.setRequestMethod(Request.Method.GET);
        nwRequest.setSecureRequest(true);
        // orderId is appended directly to returnFormUrl, so that constant must already end with
        // the order parameter; user_id comes from preferences and item_id from the intent.
        nwRequest.execute(ServiceUrls.returnFormUrl + orderId + "&" + "user_id=" + PrefsHelper.getString(this, "user_id", "") + "&" + "item_id=" +  itemId);
    }

    //set return Form Data
    public void setReturnFromData(final ReturnFormBean response) {


        // Stays 0 unless the item loop below finds itemId, and 0 hides the whole form further
        // down.
        int availableQuantity = 0;


        // A missing bean, order detail or item list ends the setup here with an error text, and no
        // listeners are wired, so the submit button stays without a handler.
        if (response == null || response.orderDetailItem == null || response.orderDetailItem.productItems == null || response.orderDetailItem.productItems.size() == 0) {
            ((TextView) findViewById(R.id.tv_returnAlreadyFiled)).setText("Something went wrong.");
            findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            return;
        }

        ImageView imageView = (ImageView) findViewById(R.id.iv_productImage);
        TextView tvProductName = (TextView) findViewById(R.id.tv_productName);
        TextView tvOrderId = (TextView) findViewById(R.id.tv_orderId);
        TextView tvSellingPrice = (TextView) findViewById(R.id.tv_sellingPrice);
        etQuantity = (EditText) findViewById(R.id.et_quantity);
        RelativeLayout rllayoutVariant = (RelativeLayout) findViewById(R.id.rl_variants);
        TextView txtVariant = rllayoutVariant.findViewById(R.id.tv_variants);
        // IMEI input is shown only for "Y". When the flag is empty, both views keep the visibility
        // they have in the layout.
        if (AppUtils2.isNotEmpty(response.showImeiNoOption)) {
            if (response.showImeiNoOption.equals("Y")) {
                txtViewImei.setVisibility(View.VISIBLE);
                imie_editText.setVisibility(View.VISIBLE);
            } else {
                txtViewImei.setVisibility(View.GONE);
                imie_editText.setVisibility(View.GONE);
            }
        }


        // refund_in_bank and refund_in_cb decide which refund mode buttons exist. A value other
        // than 1 hides that option, and an empty value leaves the layout default.
        if (AppUtils2.isNotEmpty(response.refund_in_bank)) {
            if (response.refund_in_bank == 1) {
                findViewById(R.id.bank_account).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_prepaidInfo).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bank_account).setVisibility(View.GONE);
                findViewById(R.id.tv_prepaidInfo).setVisibility(View.GONE);
            }
        }
        if (AppUtils2.isNotEmpty(response.refund_in_cb) ) {
            if (response.refund_in_cb == 1) {
                findViewById(R.id.rb_cluesbucks).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rb_cluesbucks).setVisibility(View.GONE);
            }
        }
        // The variant summary is built only when the intent supplied a productId.
        if(AppUtils2.isNotEmpty(response.orderDetailItem.productItems) && AppUtils2.isNotEmpty(productId)) {

            int i;
            // The loop adds one to the selectedIndex field for every non-matching item and stops
            // at the match. With items [A, B, C] and itemId B it ends at 1. It starts from the
            // field's current value instead of resetting it.
            for (i = 0; i < response.orderDetailItem.productItems.size(); i++) {
                if(itemId.equalsIgnoreCase(response.orderDetailItem.productItems.get(i).itemId)) {
                    break;
                }
                else{
                    selectedIndex ++;
                }
            }

            // Joins the item's options as "name: value" pairs in map iteration order, separated by
            // ", " and a tab. For Size→M and Color→Red the text is "Size: M, \tColor: Red".
            if (response.orderDetailItem.productItems.get(selectedIndex).options.size() > 0) {
                String variants = "";
                Iterator it = response.orderDetailItem.productItems.get(selectedIndex).options.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    ProductVariant productVariant = (ProductVariant) pair.getValue();
                    // The first pair gets no separator; every later pair is prefixed with the
                    // comma and tab.
                    if (variants.length() > 0) {
                        String tempVariants = variants;
                        variants = new StringBuilder().append(tempVariants).append(", \t").append(productVariant.optionName).append(": ").append(productVariant.variantName).toString();

                    } else {
                        String tempVariants = variants;
                        variants = new StringBuilder().append(tempVariants).append(productVariant.optionName).append(": ").append(productVariant.variantName).toString();
                    }
                }
                txtVariant.setText(variants);
                rllayoutVariant.setVisibility(View.VISIBLE);

            } else {
                rllayoutVariant.setVisibility(View.GONE);
            }
        }

        etComment = (EditText) findViewById(R.id.et_comment);
        sprMainReasons = (Spinner) findViewById(R.id.spinner_mainReasons);
        sprSecReasons = (Spinner) findViewById(R.id.spinner_secReasons);
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        TextView tvUserName = (TextView) findViewById(R.id.tv_username);
        rgOptions = (RadioGroup) findViewById(R.id.rg_optionsType);
        final RadioGroup rgRefundMODe = (RadioGroup) findViewById(R.id.rg_modeRefund);
        tvChangeAddress = (TextView) findViewById(R.id.tv_more_addresses);
        // A second pass over the items fills the image, name and default quantity from the item
        // whose itemId matches, independent of selectedIndex.
        if (!response.orderDetailItem.productItems.isEmpty()) {
            for (int i = 0; i < response.orderDetailItem.productItems.size(); i++) {
                if (response.orderDetailItem.productItems.get(i).itemId.equalsIgnoreCase(itemId)) {

                    loadImage(imageView, response.orderDetailItem.productItems.get(i).productImage);
                    tvProductName.setText(response.orderDetailItem.productItems.get(i).productName);
                    // Quantity still returnable is bought minus already returned, with non-numeric
                    // text counted as 0. For amount "3" and returnedQuantity "1" the field is
                    // prefilled with 2.
                    availableQuantity = NumberUtils.parseIntOrZero(response.orderDetailItem.productItems.get(i).amount) - NumberUtils.parseIntOrZero(response.orderDetailItem.productItems.get(i).returnedQuantity);
                    etQuantity.setText(availableQuantity + "");
                }
            }
        }

        // Nothing left to return: the form is hidden and tv_returnAlreadyFiled shows its layout
        // text, but the rest of this method still wires the hidden controls.
        if (availableQuantity == 0) {
            findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_content).setVisibility(View.GONE);
        }
        // The change-address link stays hidden until the pincode check answers; both its success
        // and error paths show it again.
        tvChangeAddress.setVisibility(View.GONE);
        tvOrderId.setText(orderId);
        tvSellingPrice.setText(getString(R.string.Rs) + response.orderDetailItem.subtotal);
        // A placeholder with an empty bucketId is inserted at position 0 of the bean's own list.
        // Position 0 therefore means "no reason": createReturnObject rejects it, and
        // setSecSpinnerData disables the sub spinner for an empty bucketId.
        ReturnReasonMain reasonDefault = new ReturnReasonMain();
        reasonDefault.bucketId = "";
        reasonDefault.reason = "Please Select Reason for Return";
        response.reasonsMain.add(0, reasonDefault);
        ArrayAdapter<ReturnReasonMain> adapterSpinner = new ArrayAdapter(this, R.layout.item_spinner, response.reasonsMain);
        sprMainReasons.setAdapter(adapterSpinner);
        // Also runs for the initial position 0 that the Spinner reports after setAdapter. Position
        // 0 leaves mainReason and mainReasonValue unchanged but still resets the sub reason list.
        sprMainReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                //setting product data
                if (arg2 != 0) {
                    mainReason = response.reasonsMain.get(arg2).toString();
                    mainReasonValue = response.reasonsMain.get(arg2).bucketId;
                }

                // Every main reason change rebuilds the sub reason spinner and clears
                // selecetedReason, so a sub reason chosen under another main reason is never
                // submitted.
                setSecSpinnerData(arg2, response.reasonsMain.get(arg2).bucketId, response);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // With no reason chosen this only clears isImagesRequired and returns, so the upload
        // buttons get no listeners until a sub reason is picked.
        setImageUploadLayout(response, null);

        tvUserName.setText(response.orderDetailItem.sAddress.firstName + " " + response.orderDetailItem.sAddress.lastName);
        tvAddress.setText(response.orderDetailItem.shippingAddress);
        // Refund is checked before the options listener below is attached, so that listener does
        // not run for it. The refund setup is therefore repeated here: refund_in_cb 1 fixes
        // refundMode and hides the mode card, otherwise the card is shown and refundMode stays
        // empty until the user picks.
        rgOptions.check(R.id.rb_refund);
        if (rgOptions.getCheckedRadioButtonId() == R.id.rb_refund) {
            if (response.refund_in_cb == 1) {
                refundMode = "refund_in_cb";
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
            }
        } else if (rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement) {
            if (response.refund_in_cb == 1) {
                refundMode = "refund_in_cb";
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
            }
        }

        // The default action must match the preselected Refund button. getActionByProperty falls
        // back to the first action when none is named "Refund".
        selectedAction = getActionByProperty(response, "Refund");
        // The checked button is classed by comparing its text with R.string.refund, so any other
        // button counts as replacement. Refund collapses the replacement panel, hides the variant
        // options and drops the variant selection; replacement expands the panel and loads product
        // info for the variant pickers.
        rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton temp = group.findViewById(checkedId);
                if (temp.getText().toString().equalsIgnoreCase(getString(R.string.refund))) {

                    selectedAction = getActionByProperty(response, "Refund");
                    ViewAnimations.collapse(findViewById(R.id.ll_replacementInfo));
                    llReplacemetOptions.setVisibility(View.GONE);
                    // A new empty map replaces the field. Variant rows already built keep writing
                    // to the map they were created with.
                    selecetedVariant = new LinkedHashMap<>();
                    if (response.refund_in_cb == 1) {
                        refundMode = "refund_in_cb";
                        findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
                    }
                    tvNonRefund.setVisibility(View.VISIBLE);
                } else {
                    // Replacement hides the non-refundable note and applies the same refund_in_cb
                    // rule as refund before switching selectedAction.
                    tvNonRefund.setVisibility(View.GONE);
                    if (response.refund_in_cb == 1) {
                        refundMode = "refund_in_cb";
                        findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
                    }
                    selectedAction = getActionByProperty(response, "Replacement");
                    ViewAnimations.expand(findViewById(R.id.ll_replacementInfo));
                    loadProductInfo();

                }
            }

        });


        rgRefundMODe.check(0);
        llBankingDetails = findViewById(R.id.ll_bankDetailWrap);
        // The refund mode is classed by comparing the button text with R.string.clues_bucks. That
        // choice sets refund_in_cb, collapses the manual bank form for COD orders, hides the saved
        // bank block and shows its info text. Any other choice sets refund_in_ac, and COD orders
        // then load the saved bank accounts.
        rgRefundMODe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton temp = group.findViewById(checkedId);
                if (temp.getText().toString().equalsIgnoreCase(getString(R.string.clues_bucks))) {
                    refundMode = "refund_in_cb";
                    if (response.isCod) {
                        ViewAnimations.collapse(llBankingDetails);
                    }
                    // The lookup and hide sit in a try so that a failure here does not stop the
                    // info block below from being shown.
                    try {
                        RelativeLayout rlBankLayout = findViewById(R.id.rl_bank);

                        rlBankLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                    findViewById(R.id.ll_cluesbucksInfo).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.ll_cluesbucksInfo).setVisibility(View.GONE);

                    // Only COD orders fetch bank accounts here; for other orders refund_in_ac is
                    // sent without bank fields.
                    refundMode = "refund_in_ac";
                    if (response.isCod) {
                        executeGetAllBankingAccounts(response);
                    }
                }
            }
        });

        // Checks whether the order's shipping zipcode supports pickup. The answer sets isNss and
        // isNssCheckFailed and re-shows the change-address link.
        checkPinCodeEligibility(orderId, response.orderDetailItem.sAddress.zipcode);
        // Opens the address book with request code 101, which onActivityResult handles.
        tvChangeAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReturnRequestActivity.this, AddressBookActivity.class);
                intent.putExtra(IS_FROM_RETURNS, true);
                try {
                    Address add = new Address();
                    // While profileId is "0" the order's shipping address id is passed, otherwise
                    // the last picked address id, so the address book can mark the current one.
                    if ("0".equalsIgnoreCase(profileId)) {
                        add.id = returnFormBean.orderDetailItem.sAddress.id;
                    } else {
                        add.id = profileId;
                    }
                    intent.putExtra("extra_address", add);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, 101);

            }
        });
        // The quantity limit is recomputed from the item at selectedIndex. If that lookup throws,
        // the exception is logged and the limit stays 0.
        int availQuantity = 0;
        try {
            availQuantity = NumberUtils.parseIntOrZero(response.orderDetailItem.productItems.get(selectedIndex).amount) - NumberUtils.parseIntOrZero(response.orderDetailItem.productItems.get(selectedIndex).returnedQuantity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            llReplacemetOptions = findViewById(R.id.ll_replacemet_options);
            tvMessage = findViewById(R.id.tv_message);
            tvMessageNovariant = findViewById(R.id.tv_message_novariant);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wires the +/- buttons with the limit just computed; the limit is captured once and never
        // refreshed.
        quantityManage(availQuantity);
        btnSubmit = (TextView) findViewById(R.id.btn_submitRequest);
        // Submit first asks for the permissions behind request code 102 and continues only when
        // they are granted.
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean granted) {

                        if (granted) {

                            // If the order redeemed a positive amount (cluesBucksRedeemed), the
                            // user must confirm before sendReturnRequest runs; Cancel drops the
                            // submit.
                            if (NumberUtils.parseIntOrZero(response.orderDetailItem.cluesBucksRedeemed)>0) {

                                new AlertDialog.Builder(ReturnRequestActivity.this)
                                        .setTitle("Are you sure?")
                                        .setMessage(Html.fromHtml("Redeemed CluesBucks+ are non-refundable on order returns."))
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                sendReturnRequest(response);
                                            }
                                        }).setNegativeButton("Cancel", null)
                                        .show();
                            } else {
                                sendReturnRequest(response);
                            }
                        }
                    }
                }, false, 102);

            }
        });
        // The button is enabled only now, after every control it depends on has been wired.
        setSubmitButtonEnable(true);

    }

    /**
     * Replacement variants appear only when the is_replacementclone_enable preference is true;
     * otherwise the options panel is hidden. A null product info response shows a toast and leaves
     * the panel as it is, and a network error is only logged.
     */
    private void loadProductInfo() {
        if (PrefsHelper.getBoolean(this, "is_replacementclone_enable", false)) {
            pgbarVariant = (ProgressBar) findViewById(R.id.pb_variant);
            pgbarVariant.setVisibility(View.VISIBLE);
            ProductDetailUtils.getInstance(this).getProductInfoForReturn(productId,
                    new VolleyListener() {
                        @Override
                        public void onResponse(VolleyResponse response) {
                            try {
                                pgbarVariant.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                            if (response == null) {
                                Toast.makeText(ReturnRequestActivity.this, "Replacement not available", Toast.LENGTH_LONG).show();

                                return;
                            }
                            productInfoBean = (ProductInfoBean) response;
                            updateUIReplacement();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            LogUtils.logException("Error in Loading Product Id on return"+productId);
                        }

                    }
            );
        } else {
            try {
                llReplacemetOptions.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Products with options get a fresh selection map and rebuilt variant rows. Products without
     * options go straight to the clone check without a loading dialog and hide the options panel,
     * so the check runs with no variants chosen.
     */
    private void updateUIReplacement() {

        if (productInfoBean != null && productInfoBean.productOptions != null && productInfoBean.productOptions.size() > 0) {

            selecetedVariant = new LinkedHashMap<>();
            rlVariantBlockRow1 = findViewById(R.id.rl_variant_block_row1);
            rlVariantBlockRow1.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
            llvariantBlock = findViewById(R.id.ll_variant_block_row2);
            rlVariantBlock = findViewById(R.id.rl_variant_block);
            setUpVariantBlock(ReturnRequestActivity.this, productInfoBean, productInfoBean.productOptions, selecetedVariant, llvariantBlock, rlVariantBlockRow1, rlVariantBlock, bottomVariantSheet);
        } else {
            tvMessageNovariant.setVisibility(View.GONE);
            checkReturnCloneAvailability(false);
            llReplacemetOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one layout_product_variant row per product option into llvariantBlock. Each option
     * with variants starts at "Select", is tagged with its optionId and gets an empty entry in the
     * selection map. A size chart request is made when showSizeChart is 1, and tapping the value
     * opens the variant bottom sheet.
     */
    private void setUpVariantBlock(final Activity activity, final ProductInfoBean productInfoBean, final List<ProductOptions> productOptions, final LinkedHashMap<String, String> selecetedVariant, final LinearLayout llvariantBlock, final RelativeLayout rlVariantBlockRow1, final RelativeLayout rlVariantBlock, final BottomSheet bottomVariantSheet) {
        LinearLayout.LayoutParams param;
        final List<ProductOptions> productOptions1 = productInfoBean.productOptions;
        param = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        param.gravity = Gravity.CENTER_VERTICAL;

        if (AppUtils2.isNotEmpty(productOptions1)) {

            // The options panel is shown only while the replacement button is checked, since this
            // can run after a quick switch back to refund.
            int uoOptions = productOptions1.size();

            if (uoOptions > 0) {
                if (rgOptions != null && rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement) {
                    llReplacemetOptions.setVisibility(View.VISIBLE);
                } else {
                    llReplacemetOptions.setVisibility(View.GONE);
                }
            } else {
                llReplacemetOptions.setVisibility(View.GONE);
            }
            // Old rows are removed first so repeated calls, for example after a quantity change,
            // do not stack duplicate rows.
            if (llvariantBlock != null) {
                llvariantBlock.removeAllViews();
            }
            // Options without variants still get a row but no map entry and no click listener.
            for (int i = 0; i < uoOptions; i++) {
                boolean hasSizeChart = productOptions1.get(i).showSizeChart == 1;
                LayoutInflater inflater = activity.getLayoutInflater();
                View layoutView = inflater.inflate(R.layout.layout_product_variant, null);
                final LinearLayout llProductVariant = (LinearLayout) layoutView
                        .findViewById(R.id.ll_layout_product_variant);
                final ProductOptions productOption = productOptions1.get(i);
                final TextView tvVariantName = (TextView) layoutView.findViewById(R.id.tv_variant_name);
                tvVariantName.setText(productOption.optionName);

                final TextView tvSizeChart = (TextView) layoutView.findViewById(R.id.tv_size_chart);

                if (AppUtils2.isNotEmpty(productOption.variants)) {
                    final TextView tvVariantValue = (TextView) layoutView.findViewById(R.id.tv_variant_value);
                    final ImageView ivColorPalette = (ImageView) layoutView.findViewById(R.id.iv_color_palette);
                    tvVariantValue.setText("Select");
                    tvVariantValue.setTag(productOption.optionId);
                    // The "" value marks this option as unchosen; checkForNextVaraint stops at the
                    // first such entry.
                    selecetedVariant.put(productOption.optionId, "");

                    //show correct size chart for apparels/footwear
                    if (hasSizeChart) {
                        // The size chart link is shown only when the response exists and its
                        // result is not "failure"; otherwise it becomes INVISIBLE.
                        ProductDetailUtils.getInstance(activity).getSizeChart(activity, productId, new NetworkRequestListener<SizeChartBean>() {


                            @Override
                            public void onResponse(SizeChartBean response, int statusCode) {
                                if (AppUtils2.isNotEmpty(response) && !"failure".equalsIgnoreCase(response.result)) {
                                    sizeChartBean = response;
                                    manageSizeChartVisibility(activity, productInfoBean, sizeChartBean, true, tvSizeChart, llvariantBlock, rlVariantBlock);
                                } else {
                                    manageSizeChartVisibility(activity, productInfoBean, sizeChartBean, false, tvSizeChart, llvariantBlock, rlVariantBlock);
                                }
                            }
                        });
                    }

                    //add click listener for variant
                    tvVariantValue.setOnClickListener(onClickVariantValue(activity, productOptions1, tvVariantValue, ivColorPalette, true, selecetedVariant, productInfoBean, bottomVariantSheet));
                }
                // Rows are added in option order, the same order as the map entries, which
                // checkForNextVaraint needs in order to pair them by index.
                llvariantBlock.addView(layoutView);
            }
            llvariantBlock.setVisibility(View.VISIBLE);
            rlVariantBlock.setVisibility(View.VISIBLE);
        } else {
            rlVariantBlock.setVisibility(View.GONE);
            llvariantBlock.setVisibility(View.GONE);
        }
        // The first variant row is always hidden; only the second-row container is used here.
        rlVariantBlockRow1.setVisibility(View.GONE);
    }

    //open color pallete and update text for selected options
    private View.OnClickListener onClickVariantValue(final Activity activity, final List<ProductOptions> productOptions, final TextView tvVariantValue, final ImageView ivColorPalette, final boolean isColorPalletRequired, final LinkedHashMap<String, String> selecetedVariant, final ProductInfoBean productInfoBean, final BottomSheet bottomVariantSheet) {
        // The tapped view's tag holds its optionId, so the listener finds that option in the list
        // and opens the sheet with its variants.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextVariant = false;

                for (int i = 0; i < productOptions.size(); i++) {

                    if (productOptions.get(i).optionId.equalsIgnoreCase(tvVariantValue.getTag().toString())) {

                        showOption(activity, productOptions.get(i).variants, tvVariantValue, productOptions.get(i).optionName, productOptions.get(i).optionId, ivColorPalette, isColorPalletRequired, selecetedVariant, productInfoBean, bottomVariantSheet);

                    }
                }

            }
        };
    }

    //open color pallete and update text for selected options
    public void showOption(final Activity activity, final ArrayList<Variant> variants, final TextView tvVariantValue, String strHeaderText, final String key, final ImageView ivColorPalette, final boolean isColorPalletRequired, final LinkedHashMap<String, String> selecetedVariant, final ProductInfoBean productInfoBean, final BottomSheet bottomVariantSheet) {
        // Each sheet item gets the variant's index as its id, so the `which` passed to the
        // listener indexes straight into variants.
        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.title(strHeaderText);

        for (int i = 0; i < variants.size(); i++) {
            try {
                // A swatch is drawn only when palette drawing is requested and the hex code is
                // non-null and not the text "null". A code containing '#' tints layer2 of
                // color_filter_drawable via Color.parseColor; any other non-blank code gets the
                // multicolor icon; a parse error falls back to a text-only item.
                if ((isColorPalletRequired) && (variants.get(i).hexColorCode != null) && (!"null".equalsIgnoreCase(variants.get(i).hexColorCode))) {
                    if (variants.get(i).hexColorCode.trim().length() > 0 && variants.get(i).hexColorCode.contains("#")) {
                        LayerDrawable layerDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
                        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layer2);
                        gradientDrawable.setColor(Color.parseColor(variants.get(i).hexColorCode));
                        builder.sheet(i, layerDrawable, variants.get(i).variantName);
                    } else {
                        builder.sheet(i, activity.getResources().getDrawable(R.drawable.multicolor_icon), variants.get(i).variantName);
                    }
                } else {
                    builder.sheet(i, variants.get(i).variantName);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                builder.sheet(i, variants.get(i).variantName);
            }
        }
        //opening bottom sheet
        builder.listener(new DialogInterface.OnClickListener() {
            // A pick hides the replacement message, sets the row's swatch and text, stores
            // variantId under the option key, and then checks whether every option now has a
            // value; only then does it run the clone check with a loading dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    tvMessage.setVisibility(View.GONE);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                }

                try {
                    // The swatch follows the same hex rules as the sheet items. If palette drawing
                    // is off or there is no hex code, the swatch is hidden.
                    if (isColorPalletRequired && ivColorPalette != null && variants.get(which).hexColorCode != null && (!"null".equalsIgnoreCase(variants.get(which).hexColorCode))) {
                        if (variants.get(which).hexColorCode.trim().length() > 0 && variants.get(which).hexColorCode.contains("#")) {
                            LayerDrawable layerDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
                            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layer2);
                            gradientDrawable.setColor(Color.parseColor(variants.get(which).hexColorCode));
                            ivColorPalette.setImageDrawable(gradientDrawable);

                        } else {
                            final Drawable colorPaletteDrawable = activity.getResources().getDrawable(R.drawable.multicolor_icon);
                            ivColorPalette.setImageDrawable(colorPaletteDrawable);
                        }
                        ivColorPalette.setVisibility(View.VISIBLE);
                    } else {
                        ivColorPalette.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                tvVariantValue.setText(variants.get(which).variantName);
                selecetedVariant.put(key, variants.get(which).variantId);
                // When an option is still empty, checkForNextVaraint opens the next sheet itself,
                // so picks chain from one option to the next until all are chosen.
                if (checkForNextVaraint(activity, productInfoBean.productOptions, ivColorPalette, isColorPalletRequired)) {
                    checkReturnCloneAvailability(true);
                }
            }
        });
        builder.show();
    }

    // check for next variant
    private boolean checkForNextVaraint(Activity activity, List<ProductOptions> productOptions, ImageView ivColorPalette, boolean isColorPalletRequired) {
        // Rebuilt on each call, so a stale pair from an earlier product or selection never
        // survives.
        variantsJson = new JSONObject();
        if (AppUtils2.isNotEmpty(selecetedVariant)) {
            // Walks the selection map in insertion order, keeping index in step with the row
            // position in llvariantBlock.
            Iterator it = selecetedVariant.entrySet().iterator();
            int index = 0;
            while (it.hasNext()) {
                try {
                    // The casts follow the row layout: the second child of the row holds the
                    // swatch at position 0 and the value text at position 1. A different row
                    // structure throws, which ends up in the catch below.
                    final TextView tvVariantValue1 = (TextView) ((LinearLayout) ((LinearLayout) llvariantBlock.getChildAt(index)).getChildAt(1)).getChildAt(1);
                    final ImageView ivColorPalette1 = (ImageView) ((LinearLayout) ((LinearLayout) llvariantBlock.getChildAt(index)).getChildAt(1)).getChildAt(0);
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = (String) pair.getKey();
                    String value = (String) pair.getValue();
                    // The first unchosen option stops the walk. Its sheet opens, and for two
                    // options Size and Color, picking a size leaves {Size:id, Color:""}, so the
                    // Color sheet opens at once and false is returned.
                    if (value.equalsIgnoreCase("")) {

                        //open bottom sheet to allow user to select the variants forcably
                        if (AppUtils2.isNotEmpty(productOptions) && AppUtils2.isNotEmpty(productOptions.get(index).optionId)) {
                            if (AppUtils2.isNotEmpty(tvVariantValue1) && productOptions.get(index).optionId.equalsIgnoreCase(tvVariantValue1.getTag().toString())) {
                                showOption(activity, productOptions.get(index).variants, tvVariantValue1, productOptions.get(index).optionName, productOptions.get(index).optionId, ivColorPalette1, isColorPalletRequired, selecetedVariant, productInfoBean, bottomVariantSheet);

                            } else {
                                showOption(activity, productOptions.get(index).variants, tvVariantValue1, productOptions.get(index).optionName, productOptions.get(index).optionId, ivColorPalette1, isColorPalletRequired, selecetedVariant, productInfoBean, bottomVariantSheet);
                            }
                        } else {
                            Toast.makeText(this, "Please select Options", Toast.LENGTH_LONG).show();
                        }
                        // Returning false here keeps the clone check and the replacementVariant
                        // field from going out with a partial selection.
                        return false;
                    }
                    // Only options with a value reach the JSON, so a false return leaves
                    // variantsJson partly filled; createReturnObject uses that to tell "other
                    // variant" from "variant".
                    variantsJson.put(key, value);
                    index++;
                } catch (Exception e) {
                    // Any failure while pairing rows with entries counts as "not all chosen".
                    Toast.makeText(this, "Please select Options", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    //Manage for visibility of size chart according to available sixe chart info in product code and update click listener
    private void manageSizeChartVisibility(final Activity activity, final ProductInfoBean productInfoBean, final SizeChartBean sizeChartBean, final boolean isAvailable, final View sizeChart, final LinearLayout llVariant, final RelativeLayout rlVariantBlock) {
        // When a chart exists, tapping the link opens SizeChartActivity with the product id, name
        // and the parcelled chart bean in one bundle. Regular products also force the variant rows
        // visible; wholesale or bulk-discount products skip that and send the product id only when
        // it is not empty.
        if (isAvailable) {
            sizeChart.setVisibility(View.VISIBLE);
            if (!productInfoBean.isWholesaleProduct && !productInfoBean.isProductOnBulkDiscount) {

                sizeChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent sizeChartIntent = new Intent(activity, SizeChartActivity.class);
                        Bundle sizeChartInfo = new Bundle();
                        sizeChartInfo.putString("product_id", productInfoBean.productId);
                        sizeChartInfo.putString("product_name", productInfoBean.productName);
                        sizeChartInfo.putParcelable("sizechart_data", sizeChartBean);
                        sizeChartIntent.putExtra("sizechart_info", sizeChartInfo);
                        startActivity(sizeChartIntent);
                    }
                });
                llVariant.setVisibility(View.VISIBLE);
                rlVariantBlock.setVisibility(View.VISIBLE);

            } else {
                sizeChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent sizeChartIntent = new Intent(activity, SizeChartActivity.class);
                        final Bundle sizeChartInfo = new Bundle();
                        if (AppUtils2.isNotEmpty(productInfoBean.productId)) {
                            sizeChartInfo.putString("product_id", productInfoBean.productId);
                        }
                        sizeChartInfo.putString("product_name", productInfoBean.productName);
                        sizeChartInfo.putParcelable("sizechart_data", sizeChartBean);
                        sizeChartIntent.putExtra("sizechart_info", sizeChartInfo);
                        startActivity(sizeChartIntent);
                    }
                });
            }
        } else {
            // INVISIBLE rather than GONE keeps the link's space, so the row layout does not shift.
            sizeChart.setVisibility(View.INVISIBLE);
        }
    }

    // check and return the action as sent by api
    private ReturnReasonBean getActionByProperty(ReturnFormBean response, String cProperty) {
        // Matching on property ignores case. When nothing matches, the first action is returned,
        // and with an empty returnActions list that get(0) throws.
        for (int i = 0; i < response.returnActions.size(); i++) {
            if (response.returnActions.get(i).property.equalsIgnoreCase(cProperty)) {
                return response.returnActions.get(i);
            }
        }
        return response.returnActions.get(0);
    }

    // set the address information as per received from other activity
    private void setAddress(Address address) {
        // Shows a picked address using Address.toString for the body text.
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        TextView tvUserName = (TextView) findViewById(R.id.tv_username);
        tvUserName.setText(address.firstName + " " + address.lastName);
        tvAddress.setText(address.toString());
    }

    // update views of quality and apply listener on +/- buttons to manage quantity
    private void quantityManage(final int quantity) {
        // quantity is the most that can be returned. The buttons get the unselected background at
        // the limits: decrease at 1, increase at quantity.
        Button btnIncrease = (Button) findViewById(R.id.btn_increase);
        Button btnDecrease = (Button) findViewById(R.id.btn_decrease);
        if (quantity <= 1) {
            btnIncrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
            btnDecrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
        }
        btnIncrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
        // Decrease never goes below 1. From 2 it goes to 1 and greys out itself while re-enabling
        // increase.
        btnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Non-numeric text counts as 0, which neither button changes: decrease needs more
                // than 1 and increase needs less than quantity.
                int value = NumberUtils.parseIntOrZero(etQuantity.getText().toString());
                if (value > 1) {
                    value = value - 1;
                    etQuantity.setText(value + "");
                    btnIncrease.setBackgroundResource(R.drawable.bg_circle_white);
                    if (value == 1) {
                        btnDecrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
                    }
                }
                // In replacement mode a quantity change rebuilds the variant rows, or loads
                // product info if it is still missing. The selection is cleared, so the clone
                // check runs again with the new returnedAmount once variants are re-picked.
                try {
                    if (((RadioButton) findViewById(R.id.rb_replacement)).isChecked()) {
                        if (productInfoBean == null) {
                            loadProductInfo();
                        } else {
                            if (productInfoBean.productOptions != null && productInfoBean.productOptions.size() > 0 && rgOptions != null && rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement) {
                                updateUIReplacement();
                            } else {
                                llReplacemetOptions.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        // With quantity 3 and the field at 2, increase sets 3 and greys itself out; from 3 nothing
        // happens.
        btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = NumberUtils.parseIntOrZero(etQuantity.getText().toString());
                // Compared with the limit captured when the listener was made, not with the
                // field's own maximum.
                if (value < quantity) {
                    value = value + 1;
                    etQuantity.setText(value + "");
                    btnDecrease.setBackgroundResource(R.drawable.bg_circle_white);
                    if (value == quantity) {
                        btnIncrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
                    }
                }
                try {
                    if (((RadioButton) findViewById(R.id.rb_replacement)).isChecked()) {
                        if (productInfoBean == null) {
                            loadProductInfo();
                        } else {
                            if (productInfoBean.productOptions != null && productInfoBean.productOptions.size() > 0 && rgOptions != null && rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement) {
                                updateUIReplacement();
                            } else {
                                llReplacemetOptions.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    //set up fields for bank account details
    private void setUpBankFrom(final ReturnFormBean returnFormBean) {
        // Shows the manual bank form and fills its two spinners. Each spinner has a placeholder at
        // position 0 that isFormValidated rejects by its text.
        llBankingDetails.setVisibility(View.VISIBLE);
        spinnerBankType = (Spinner) findViewById(R.id.spinner_bankingdetails_select_acctype);
        spinnerBankName = (Spinner) findViewById(R.id.spinner_bankingdetails_select_bank);
        // Index 0 is the placeholder and is never stored in bankAccountType.
        final List<String> arrayListAccType = new ArrayList<>();
        arrayListAccType.add("Select Account Type");
        arrayListAccType.add("Current");
        arrayListAccType.add("Savings");
        arrayListAccType.add("Other");
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(this, R.layout.item_spinner, arrayListAccType);
        spinnerBankType.setAdapter(adapterSpinner);
        // The placeholder is inserted into the bean's own bankNames list, so bank positions in the
        // spinner match list indexes directly.
        BankNamesBean bankNamesBean = new BankNamesBean();
        bankNamesBean.name = "Select Bank Name";
        returnFormBean.bankNames.add(0, bankNamesBean);
        ArrayAdapter<BankNamesBean> bankNameAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, returnFormBean.bankNames);
        spinnerBankName.setAdapter(bankNameAdapter);
        // Only positions above 0 take effect. The listener touches tilAccountType, which is
        // assigned further down; that works because a real pick happens only after this method has
        // returned.
        spinnerBankType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                //when Item is selected from spinner
                if (pos > 0) {
                    //click is not on 'Select Account Type' line
                    bankAccountType = arrayListAccType.get(pos);
                    tilAccountType.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                //when Item is selected from spinner
                if (pos > 0) {
                    //click is not on 'Select Bank Name' line
                    tilBankName.setError(null);
                    // The display name goes into bankBranchName and the payment id into
                    // bankPaymentId; only the payment id is sent, as bank_name.
                    bankBranchName = returnFormBean.bankNames.get(pos).name;
                    bankPaymentId = returnFormBean.bankNames.get(pos).getPaymentId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // The EditTexts and their TextInputLayouts are looked up here, so isFormValidated can run
        // only after this method has run at least once.
        etUserName = (EditText) findViewById(R.id.et_bankingdetails_add_username);
        etAccNumber = (EditText) findViewById(R.id.et_bankingdetails_add_accountno);
        etBankBranchName = (EditText) findViewById(R.id.et_bankingdetails_add_bankbranch);
        etIfscCode = (EditText) findViewById(R.id.et_bankingdetails_add_ifsc);
        tilUserName = (TextInputLayout) findViewById(R.id.til_bankingdetails_add_username);
        tilAccNumber = (TextInputLayout) findViewById(R.id.til_bankingdetails_add_accountno);
        tilAccountType = (TextInputLayout) findViewById(R.id.til_spinner_bankingdetails_select_acctype);
        tilBankBranchName = (TextInputLayout) findViewById(R.id.til_bankingdetails_add_bankbranch);
        tilIfscCode = (TextInputLayout) findViewById(R.id.til_bankingdetails_add_ifsc);
        tilBankName = (TextInputLayout) findViewById(R.id.til_spinner_bankingdetails_select_bank);
        // Each watcher clears its layout's error as soon as the field has text, so a corrected
        // field stops showing the old message.
        etAccNumber.addTextChangedListener(new MyTextWatcher(tilAccNumber));
        etBankBranchName.addTextChangedListener(new MyTextWatcher(tilBankBranchName));
        etIfscCode.addTextChangedListener(new MyTextWatcher(tilIfscCode));
        etUserName.addTextChangedListener(new MyTextWatcher(tilUserName));
    }

    //set up screen with new data as per new address selection or any activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled: 101 for the address book and 64 for the image
        // picker. Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Address book result: the picked address replaces the shown one and becomes
                // profileId. Its two flags replace the pincode check result, each defaulting to
                // false when absent.
                case 101:
                    try {
                        Address address = data.getParcelableExtra("extra_address");
                        isNss = data.getBooleanExtra("isNss", false);
                        isNssCheckFailed = data.getBooleanExtra("isNssCheckFailed", false);
                        profileId = address.id;
                        setAddress(address);
                        // A failed check shows the address as eligible. Otherwise isNss decides
                        // between the not-eligible texts with the FAQ link and the eligible text.
                        if (isNssCheckFailed) {
                            ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.GONE);
                            findViewById(R.id.tv_notEligibleInfo).setVisibility(View.GONE);
                        } else {
                            if (isNss) {
                                ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_notEligibleInfo).setVisibility(View.VISIBLE);
                                tvNotEligibleInfo2.setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.GONE);
                            } else {
                                ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_notEligibleInfo).setVisibility(View.GONE);
                                tvNotEligibleInfo2.setVisibility(View.GONE);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Picker result: the helper takes in the chosen images and the thumbnails are
                // redrawn. Exceptions, such as a null data intent, are only printed.
                case 64:
                    try {
                        uploadingHelper.onActivityResult(requestCode, resultCode, data);
                        setImagesOnViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    //Set up layout for image upload according to selected reason
    private void setImageUploadLayout(ReturnFormBean response, ReturnReasonBean selectedReason) {
        // Called with null on every main or sub reason reset, which clears isImagesRequired and
        // leaves the existing listeners untouched. A reason with pictureRequired "Y" shows the
        // parcel-condition question and makes images mandatory; any other reason hides that
        // question.
        final LinearLayout llUpload = (LinearLayout) findViewById(R.id.ll_imageUpload);
        if (selectedReason == null) {
            isImagesRequired = false;
            return;
        } else if ("Y".equalsIgnoreCase(selectedReason.pictureRequired)) {
            parcelTextView.setVisibility(View.VISIBLE);
            radiogrpParcel.setVisibility(View.VISIBLE);
            isImagesRequired = true;

        } else {
            parcelTextView.setVisibility(View.GONE);
            radiogrpParcel.setVisibility(View.GONE);
            isImagesRequired = false;
        }
        //open the image picker dialog after adding image
        TextView tvAddImage = (TextView) findViewById(R.id.btn_uploadImage);
        // The add button asks for the permissions behind request code 103, then opens the picker
        // with multiple selection allowed.
        tvAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions((new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean granted) {
                        if (granted) {
                            openImageSelectActivity(true);
                        }
                    }
                }), false, 103);
            }
        });

        //Add the view reference to their variables
        imageViews = new ImageView[3];
        // Slots are found by resource name, iv_image1..3. Tapping a slot opens a single-image
        // picker and records slot i-1 as the position the next picked image replaces.
        for (int i = 1; i <= imageViews.length; i++) {
            imageViews[i - 1] = (ImageView) findViewById(getResources().getIdentifier("iv_image" + i, "id", getPackageName()));
            final int position = i;
            imageViews[i - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissions(new PermissionCheckListener() {
                        @Override
                        public void onPermissionGranted(boolean granted) {
                            if (granted) {
                                openImageSelectActivity(false);
                                // Setting the replace position after launching the picker still
                                // works, because the picked image arrives later through
                                // onActivityResult.
                                uploadingHelper.setReplacePosition(position - 1);
                            }
                        }
                    }, false, 103);

                }
            });
        }

        // iv_remove1..3 delete the image at the same index if it exists, then redraw all slots, so
        // later images move one slot forward.
        imageCross = new ImageView[3];
        for (int i = 1; i <= imageCross.length; i++) {
            imageCross[i - 1] = (ImageView) findViewById(getResources().getIdentifier("iv_remove" + i, "id", getPackageName()));
            final int position = i;
            imageCross[i - 1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((position - 1) < uploadingHelper.getImages().size()) {
                        uploadingHelper.getImages().remove(position - 1);
                        setImagesOnViews();
                    }
                }
            });
        }
    }


    // open android default gallary to select image
    private void openImageSelectActivity(boolean canAddMore) {
        // Opens an image chooser through ACTION_GET_CONTENT with request code 64, which
        // onActivityResult routes to the uploading helper.
        Intent intent = new Intent();
        intent.setType("image/*");
        // Multiple selection is requested only from the add button and only where
        // EXTRA_ALLOW_MULTIPLE exists (API 18 and up); slot taps pick one image.
        if (Build.VERSION.SDK_INT >= 18 && canAddMore) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 64);
    }

    //set selected images to views
    private void setImagesOnViews() {
        // Shows at most three images. With two images, slots 0 and 1 get thumbnails and remove
        // buttons, and slot 2 is reset to the add icon with its remove button hidden.
        try {
            findViewById(R.id.ll_uploadImages).setVisibility(View.VISIBLE);
            if (uploadingHelper.getImages() != null) {
                int i = 0;
                // Images beyond the third stay in the helper but get no slot.
                if (uploadingHelper.getImages().size() > imageViews.length) {
                    i = imageViews.length;
                } else {
                    i = uploadingHelper.getImages().size();
                }
                for (int index = 0; index < i; index++) {
                    imageViews[index].setImageBitmap(uploadingHelper.getImages().get(index).icon);
                    imageCross[index].setVisibility(View.VISIBLE);
                }
                // Continues from the first empty slot, so slots emptied by a removal are reset
                // too.
                while (i < imageViews.length) {
                    imageViews[i].setImageResource(R.drawable.myaccount_add_image);
                    imageCross[i].setVisibility(View.GONE);
                    i++;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    //image load from image url
    private void loadImage(final ImageView imageView, String url) {
        // A URL without "http" is treated as a relative path and prefixed with a fixed image host.
        if (!url.contains("http")) {
            url = "http://cdn1.veldania.com/" + url;
        }
        String newUrl;
        // A non-empty productImage extra wins over the item's own image URL, which is then
        // ignored.
        if (productImage != null && !productImage.equalsIgnoreCase("")) {
            newUrl = productImage;
        } else {
            newUrl = url;
        }

        // Volley's ImageLoader may call onResponse first with a null bitmap when the image is not
        // cached, then again with the loaded bitmap; errors are only logged.
        VolleySingleton.getInstance(this).getImageLoader().get(newUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                LogUtils.logException(error);
            }
        });
    }

    //update data in sub reason spinner according to selected main reason
    public void setSecSpinnerData(final int pos, final String bucketId, final ReturnFormBean response) {
        // Builds the sub reason list for one bucket: a placeholder at 0, then the property text of
        // every returnReason whose trimmed bucketId matches, ignoring case.
        final List<String> specifics = new ArrayList<>();
        specifics.clear();
        specifics.add("Please Select Sub Reason for Return");
        // Cleared before the list is rebuilt so a sub reason from the previous bucket cannot be
        // submitted.
        selecetedReason = null;
        sprSecReasons.setEnabled(true);
        // An empty bucketId (the main reason placeholder) leaves only the placeholder and disables
        // the spinner.
        if (!bucketId.equalsIgnoreCase("")) {
            for (int i = 0; i < response.returnReason.size(); i++) {
                if (response.returnReason.get(i).bucketId.trim().equalsIgnoreCase(bucketId)) {
                    specifics.add(response.returnReason.get(i).property);
                    setImageUploadLayout(response, null);
                }
            }
        } else {
            // The spinner stays disabled until a real main reason is chosen, because
            // setEnabled(true) above runs only on the next call.
            sprSecReasons.setEnabled(false);
        }


        final ArrayAdapter<String> adapterSpinner = new ArrayAdapter(this, R.layout.item_spinner, specifics);
        adapterSpinner.setDropDownViewResource(R.layout.item_spinner);
        sprSecReasons.setAdapter(adapterSpinner);
        // A pick is mapped back to its reason by property text. The loop does not stop at a match,
        // so if two reasons share the same text the last one wins, and that reason also decides
        // whether images are required.
        sprSecReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int subPos, long arg3) {
                //setting product data
                if (subPos != 0) {
                    // Position 0 is the placeholder and leaves selecetedReason null, which blocks
                    // submit.
                    for (int i = 0; i < response.returnReason.size(); i++) {
                        if (response.returnReason.get(i).property.equalsIgnoreCase(specifics.get(subPos))) {
                            selecetedReason = response.returnReason.get(i);
                            setImageUploadLayout(response, response.returnReason.get(i));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    //Check Pincode eligibility
    private void checkPinCodeEligibility(String orderId, String zoneCode) {

        // Hides all eligibility texts and the change-address link before asking the carrier
        // service whether the shipping zipcode allows pickup.
        final TextView tvAddressEligible = (TextView) findViewById(R.id.tv_addressEligible);
        final TextView tvAddressNotEligible = (TextView) findViewById(R.id.tv_addressNotEligible);
        final TextView tvNotEligibleInfo = (TextView) findViewById(R.id.tv_notEligibleInfo);
        tvNotEligibleInfo2 = (TextView) findViewById(R.id.tv_notEligibleInfo2);
        tvAddressEligible.setVisibility(View.GONE);
        tvAddressNotEligible.setVisibility(View.GONE);
        tvNotEligibleInfo.setVisibility(View.GONE);
        tvNotEligibleInfo2.setVisibility(View.GONE);
        // isDialogOpen and disabling the link keep repeated taps from starting a second FAQ
        // request; displayData re-enables the link.
        tvNotEligibleInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    fetchFaqs();
                    isDialogOpen = true;
                    tvNotEligibleInfo2.setEnabled(false);
                }
            }
        });
        tvChangeAddress.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // parseData returns the raw JSON; onResponse derives both eligibility flags from it.
        NetworkRequest<JSONObject> nwRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                return jsonObject;
            }

            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                // status 0, or a missing status, marks the check as failed, which is sent as
                // nssCheckFail "Y".
                int status = JsonUtils.optInt("status", response, 0);
                if (status == 0) {
                    isNssCheckFailed = true;
                } else {
                    isNssCheckFailed = false;
                }
                String message = JsonUtils.optString("message", response, "");
                // Pickup counts as available only when message is "Success" and a data array
                // exists. Status and message are read separately, so
                // {"status":0,"message":"Success","data":[…]} gives isNss false but
                // isNssCheckFailed true.
                if (message.equalsIgnoreCase("Success") && JsonUtils.getJsonArray("data", response) != null) {
                    isNss = false;
                    tvAddressEligible.setVisibility(View.VISIBLE);
                    tvAddressNotEligible.setVisibility(View.GONE);
                    tvNotEligibleInfo.setVisibility(View.GONE);
                    tvNotEligibleInfo2.setVisibility(View.GONE);
                } else {
                    isNss = true;
                    tvAddressEligible.setVisibility(View.GONE);
                    tvAddressNotEligible.setVisibility(View.VISIBLE);
                    tvNotEligibleInfo.setVisibility(View.VISIBLE);
                    tvNotEligibleInfo2.setVisibility(View.VISIBLE);
                    tvAddressEligible.setVisibility(View.GONE);

                }

                // The change-address link appears once an answer is in, whatever the outcome.
                tvChangeAddress.setVisibility(View.VISIBLE);


            }

            @Override
            public void onError(VolleyError error) {
                // On error the check counts as failed, and isNss keeps its earlier value, false
                // unless an address pick changed it.
                progressBar.setVisibility(View.GONE);
                isNssCheckFailed = true;
                LogUtils.logException(error);
                if (tvChangeAddress != null) {
                    tvChangeAddress.setVisibility(View.VISIBLE);
                }
            }

        });
        nwRequest.setRequestMethod(Request.Method.GET);
        nwRequest.setSoaRequest(true);
        // The SOA URL is built from the order id, with the shipping zipcode as source_zipcode and
        // a fixed shipment_type appended.
        nwRequest.execute(new SOAUrlBuilder().getCarrierApiUrl(orderId) + "&source_zipcode=" + zoneCode + "&shipment_type=3");
    }

    //create post object and send request to server
    private JSONObject createReturnObject(ReturnFormBean returnFormBean, List<String> uploadedImages) {
        // Returns the request body, or null after showing a toast (or a field error) for the first
        // failed rule, so every caller must check for null. Checks run in order: bank data, main
        // reason, sub reason, action, replacement variants, refund mode, IMEI and parcel
        // condition.
        JSONObject returnObject = new JSONObject();
        // With the manual bank form hidden, the bank fields start blank and are filled from the
        // selected saved card when the card list is visible.
        if (findViewById(R.id.ll_bankDetailWrap).getVisibility() == View.GONE) {
            JsonUtils.putData("bank_name", "", returnObject);
            JsonUtils.putData("other_bank", "", returnObject);
            JsonUtils.putData("bank_type", "", returnObject);
            JsonUtils.putData("account_no", "", returnObject);
            JsonUtils.putData("ifsc_code", "", returnObject);
            JsonUtils.putData("bank_branch", "", returnObject);
            // Saved card values replace the blanks, and neftIdSelected is added from the adapter.
            if (findViewById(R.id.rv_bankaccount_details).getVisibility() == View.VISIBLE && AppUtils2.isNotEmpty(bankListAdapter)) {
                BankAccountBean bankAccountBean = bankListAdapter.getSelectedBank();
                if (AppUtils2.isNotEmpty(bankAccountBean)) {
                    try {
                        JsonUtils.putData("bank_id", bankAccountBean.userBankId, returnObject);
                        JsonUtils.putData("bank_name", bankAccountBean.paymentOptionId, returnObject);
                        JsonUtils.putData("other_bank", "", returnObject);
                        JsonUtils.putData("bank_type", bankAccountBean.userBankAccType, returnObject);
                        JsonUtils.putData("account_no", bankAccountBean.userBankAccNo, returnObject);
                        JsonUtils.putData("ifsc_code", bankAccountBean.userBankIfsc, returnObject);
                        JsonUtils.putData("bank_branch", bankAccountBean.userBankBranch, returnObject);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                JsonUtils.putData("neftIdSelected", bankListAdapter.getSelectedNeftId(), returnObject);
            }
        } else {
            // The manual form must be VISIBLE and pass isFormValidated. Any other state, including
            // INVISIBLE, returns null without a toast; isFormValidated shows its own field errors.
            if (findViewById(R.id.ll_bankDetailWrap).getVisibility() == View.VISIBLE && isFormValidated()) {
                JsonUtils.putData("bank_name", bankPaymentId, returnObject);
                JsonUtils.putData("other_bank", "", returnObject);
                JsonUtils.putData("bank_type", bankAccountType, returnObject);
                JsonUtils.putData("account_no", etAccNumber.getText().toString(), returnObject);
                JsonUtils.putData("ifsc_code", etIfscCode.getText().toString(), returnObject);
                JsonUtils.putData("bank_branch", etBankBranchName.getText().toString(), returnObject);
            } else {
                return null;
            }
        }
        // user_id comes from the form response, not from preferences.
        JsonUtils.putData("order_id", orderId, returnObject);
        JsonUtils.putData("user_id", returnFormBean.userId, returnObject);
        // Position 0 is the inserted placeholder reason.
        if (sprMainReasons.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select reason", Toast.LENGTH_LONG).show();
            sprMainReasons.requestFocus();
            return null;
        }
        // approval flags and picture_req are copied from the chosen sub reason, and payment_id
        // from the order.
        if (this.selecetedReason != null) {
            JsonUtils.putData("apv_req", selecetedReason.approvalRequired, returnObject);
            JsonUtils.putData("mc_apv_req", selecetedReason.merchantApprovalRequired, returnObject);
            JsonUtils.putData("picture_req", selecetedReason.pictureRequired, returnObject);
            JsonUtils.putData("payment_id", returnFormBean.orderDetailItem.paymentId, returnObject);
        } else {
            Toast.makeText(this, "Please select sub reason", Toast.LENGTH_LONG).show();
            return null;
        }
        // selectedAction starts as the Refund action, so this null branch is reached only if
        // getActionByProperty returned null.
        if (selectedAction != null) {
            JsonUtils.putData("cust_msg", selectedAction.customerMessage, returnObject);
            JsonUtils.putData("action", selectedAction.propertyId, returnObject);
        } else {
            Toast.makeText(this, "Please select a method", Toast.LENGTH_LONG).show();
            return null;
        }
        // For replacements with options, the variant selection must be complete and the clone
        // check must have passed. checkForNextVaraint gets a throwaway ImageView and no palette,
        // and may open a sheet for the first unchosen option.
        if (rgOptions != null && rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement) {

            if (productInfoBean != null && productInfoBean.productOptions != null && productInfoBean.productOptions.size() > 0) {
                // Both conditions must hold; an incomplete selection can still leave variantsJson
                // non-empty, which takes the next branch.
                if (isEligibleForClone && checkForNextVaraint(this, productInfoBean.productOptions, new ImageView(this), false)) {
                    JsonUtils.putData("replacementVariant", variantsJson.toString(), returnObject);
                } else if (variantsJson != null && variantsJson.length() > 0) {
                    Toast.makeText(this, "Please select other variant", Toast.LENGTH_SHORT).show();
                    return null;
                } else {
                    Toast.makeText(this, "Please select variant", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
        }
        // Always sent; an empty comment goes out as "".
        JsonUtils.putData("username", returnFormBean.fName + " " + returnFormBean.lName, returnObject);
        if (!etComment.getText().toString().isEmpty()) {
            JsonUtils.putData("comment", etComment.getText().toString(), returnObject);
        } else {
            JsonUtils.putData("comment", "", returnObject);
        }
        JsonUtils.putData("key", "API_KEY_PLACEHOLDER", returnObject);
        JsonUtils.putData("meta_reason", this.mainReason, returnObject);
        JsonUtils.putData("meta_reason_value", this.mainReasonValue, returnObject);
        JsonUtils.putData("return_address_id", profileId, returnObject);
        // Pickup flags come from the last pincode check or address pick: failed check → "Y", and
        // isNss switches shipping_mode between the customer sending the parcel and pickup from the
        // address.
        if (isNssCheckFailed) {
            JsonUtils.putData("nssCheckFail", "Y", returnObject);
        } else {
            JsonUtils.putData("nssCheckFail", "N", returnObject);
        }
        // isNss true means pickup is not offered, so the customer ships the parcel.
        if (isNss) {
            JsonUtils.putData("shipping_mode", "cust_will_send_product", returnObject);
        } else {
            JsonUtils.putData("shipping_mode", "pick_up_frm_my_shipping_add", returnObject);
        }
        // Empty means no refund mode has been set by the refund_in_cb rule or the mode radio
        // group.
        if (refundMode == null || "".equalsIgnoreCase(refundMode)) {
            Toast.makeText(this, "Please select the refund mode", Toast.LENGTH_LONG).show();
            return null;
        } else {
            JsonUtils.putData("refund_mode", refundMode, returnObject);

        }

        // Uploaded image paths go in as a JSON array, empty when no images were needed.
        JSONArray uploadRmaPics = new JSONArray();
        for (int i = 0; i < uploadedImages.size(); i++) {
            uploadRmaPics.put(uploadedImages.get(i));
        }
        JsonUtils.putData("upload_rma_pic", uploadRmaPics, returnObject);

        // The item block is keyed by the item's cartId. For cartId "c1" and quantity 2 it becomes
        // {"returns":{"c1":{"product_id":…,"chosen":"Y","amount":"2",…}}} with "items":["c1"].
        JSONObject productData = new JSONObject();
        JSONObject data = new JSONObject();
        JsonUtils.putData("product_id", productId, data);
        JsonUtils.putData("chosen", "Y", data);
        JsonUtils.putData("amount", etQuantity.getText().toString(), data);
        //reason
        if (selecetedReason != null) {
            JsonUtils.putData("reason", selecetedReason.propertyId, data);
            JsonUtils.putData("reason_name", selecetedReason.property, data);
        }
        // available_amount carries the item price taken from productItems at selectedIndex.
        JsonUtils.putData("available_amount", returnFormBean.orderDetailItem.productItems.get(selectedIndex).price, data);
        //add data to cartId node
        JsonUtils.putData(returnFormBean.orderDetailItem.productItems.get(selectedIndex).cartId, data, productData);
        JsonUtils.putData("returns", productData, returnObject);
        // items lists only the one cartId being returned.
        JSONArray array = new JSONArray();
        try {
            array.put(0, returnFormBean.orderDetailItem.productItems.get(selectedIndex).cartId);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        JsonUtils.putData("items", array, returnObject);
        JsonUtils.putData("key", "API_KEY_PLACEHOLDER", returnObject);
        // IMEI is optional; if any non-space text was entered it must be exactly 15 characters
        // after trimming.
        if (imie_editText.getText().toString().trim().length() > 0) {
            if (imie_editText.getText().toString().trim().length() != 15) {
                Toast.makeText(this, "Enter valid IMEI number", Toast.LENGTH_SHORT).show();
                return null;
            } else {
                JsonUtils.putData("imei_no", imie_editText.getText().toString().trim(), returnObject);
            }
        }


        // The parcel-condition question is required only while visible, that is for reasons with
        // pictureRequired "Y"; the checked button's text "Yes" maps to "Y", anything else to "N".
        if (radiogrpParcel.getVisibility() == View.VISIBLE) {
            if (radiogrpParcel.getCheckedRadioButtonId() == -1) {
                Toast.makeText(this, "Select value for parcel condition", Toast.LENGTH_SHORT).show();
                return null;

            } else {
                Integer idSelelcted = radiogrpParcel.getCheckedRadioButtonId();
                if (((RadioButton) findViewById(idSelelcted)).getText().toString().trim().equals("Yes")) {
                    JsonUtils.putData("parcel_received_in_intact_condition", "Y", returnObject);
                } else {
                    JsonUtils.putData("parcel_received_in_intact_condition", "N", returnObject);

                }


            }

        }

        // Reaching here means every rule passed and the body is complete.
        return returnObject;
    }

    //check eligibility for important required field before send request to server
    private boolean isFormValidated() {
        // Checks the manual bank form field by field. The first failure sets that field's error,
        // moves focus there and returns false; earlier fields that passed have their errors
        // cleared.
        if (etUserName.getText().toString().trim().isEmpty()) {
            tilUserName.setError(getResources().getString(R.string.invalid_banking_username));
            requestFocus(etUserName);
            return false;

        } else {
            tilUserName.setError(null);
        }
        // Compares the selected item's text with the placeholder text, so the placeholder's name
        // must stay exactly "Select Bank Name".
        if ("Select Bank Name".equalsIgnoreCase(spinnerBankName.getSelectedItem().toString())) {
            tilBankName.setError(getString(R.string.invalid_banking_bankname));
            requestFocus(spinnerBankName);
            return false;

        } else {
            tilBankName.setError(null);
        }
        if ("Select Account Type".equalsIgnoreCase(spinnerBankType.getSelectedItem().toString())) {
            tilAccountType.setError(getString(R.string.invalid_banking_acctype));
            requestFocus(spinnerBankType);
            return false;

        } else {
            tilAccountType.setError(null);

        }
        // Account numbers must be 8 to 28 characters after trimming; "1234567" fails and
        // "12345678" passes.
        if (etAccNumber.getText().toString().trim().isEmpty() || (etAccNumber.getText().toString().trim().length() < 8) || (etAccNumber.getText().toString().trim().length() > 28)) {
            tilAccNumber.setError(getResources().getString(R.string.invalid_banking_bankaccnumber));
            requestFocus(etAccNumber);
            return false;

        } else {
            tilAccNumber.setError(null);

        }
        // IFSC must be 11 characters: four letters, then 0, then six letters or digits, with '*'
        // also allowed outside the fifth place. "ABCD0123456" passes, "ABCD1123456" fails.
        if (etIfscCode.getText().toString().trim().isEmpty() || !etIfscCode.getText().toString().trim().matches("[A-Za-z*]{4}[0][0-9A-Za-z*]{6}")) {
            tilIfscCode.setError(getResources().getString(R.string.invalid_banking_bankifsccode));
            requestFocus(etIfscCode);
            return false;

        } else {
            tilAccNumber.setError(null);

        }
        // Branch name only needs non-space text.
        if (etBankBranchName.getText().toString().trim().isEmpty()) {
            tilBankBranchName.setError(getResources().getString(R.string.invalid_banking_bankbranchname));
            requestFocus(etBankBranchName);
            return false;

        } else {
            tilBankBranchName.setError(null);

        }
        return true;
    }

    //request focus for invalid or blank field
    private void requestFocus(View view) {
        // The keyboard is forced open only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //Validate form and check connection status to create post and call server api by overriding methods
    private void sendReturnRequest(ReturnFormBean returnFormBean) {
        // Stops a COD refund to an account when no saved bank card is on screen and the manual
        // form is hidden. Everything else goes through the image rules below.
        if (rvBankaccountDetails.getChildCount() == 0 && bankAccountRadioBtn.isChecked() && returnFormBean.isCod && llBankingDetails.getVisibility() != View.VISIBLE) {
            // A COD refund to an account needs a saved bank account or the manual form. Non-COD
            // orders take the image checks in the other branch.
            if (returnFormBean.isCod) {
                Toast.makeText(this, "Enter Bank Details First", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject obj = createReturnObject(returnFormBean, new ArrayList<String>());
                if (obj != null) {
                    submitReturnRequest(obj);
                }
            }
        } else {
            // Reasons without pictures build the body right away with no images.
            if (!isImagesRequired) {
                JSONObject obj = createReturnObject(returnFormBean, new ArrayList<String>());
                if (obj != null) {
                    submitReturnRequest(obj);
                }
            } else if (!uploadingHelper.getUploadedImagesPath().isEmpty()) {
                // Images uploaded by an earlier attempt are reused instead of uploading again.
                JSONObject obj = createReturnObject(returnFormBean, uploadingHelper.getUploadedImagesPath());
                if (obj != null) {
                    submitReturnRequest(obj);
                }
            } else if (uploadingHelper.getImages().isEmpty()) {
                // Pictures are required but none were picked.
                Toast.makeText(this, "Please add some images", Toast.LENGTH_SHORT).show();
            } else {
                // Picked but not yet uploaded: the loading dialog shows and the button is locked
                // while the helper queues and uploads the images; the body is built only after the
                // last upload reports its URLs.
                dialog.show();
                setSubmitButtonEnable(false);
                uploadingHelper.addImagesToQueue();
                uploadingHelper.uploadImages();
                // The body is built only after every upload has returned its URL.
                uploadingHelper.setOnAllImagesUploaded(new UploadingHelper.OnAllImagesUploaded() {
                    @Override
                    public void onImagesUploaded(List<String> url) {

                        JSONObject obj = createReturnObject(returnFormBean, url);
                        if (obj != null) {
                            Toast.makeText(ReturnRequestActivity.this, "Images Uploaded", Toast.LENGTH_SHORT).show();
                            submitReturnRequest(obj);
                        } else {
                            // A null body after uploading means validation failed, so the dialog
                            // is closed and submit enabled again; the uploaded paths stay in the
                            // helper for the next attempt.
                            dialog.dismiss();
                            setSubmitButtonEnable(true);
                        }
                    }
                });
            }
        }
    }

    //Manage submit button status and text
    private void setSubmitButtonEnable(boolean enable) {
        // The button text shows the in-progress state while disabled, so both states always change
        // together.
        btnSubmit.setEnabled(enable);
        if (!enable) {
            btnSubmit.setText("Submitting your request...");
        } else {
            btnSubmit.setText(getString(R.string.text_submit));
        }
    }

    //submit the return request to server
    public void submitReturnRequest(JSONObject postObj) {
        // Locks the button, logs the analytics event and shows a progress dialog before posting
        // the JSON body to submitReturnFileUrl with a secure body and retry off;
        // MyNetworkResponseForReturn handles the answer.
        setSubmitButtonEnable(false);
        GoogleTracker.trackEvents("ReturnForm", "Click", "Submit Form", ReturnRequestActivity.this);
        progressDialog = LoadingDialog.show(ReturnRequestActivity.this, "", "");
        NetworkRequest<String> nwRequest = new NetworkRequest<>(this, String.class, new MyNetworkResponseForReturn());
        nwRequest.setRequestMethod(Request.Method.POST);
        nwRequest.setBody(postObj.toString());
        nwRequest.setBodyContentType(false);
        nwRequest.setSecureRequest(true);
        nwRequest.setSecureBody(true);
        nwRequest.setRetry(false);
        nwRequest.execute(ServiceUrls.submitReturnFileUrl);
    }

    /**
     * Handles the submit response. Both loading dialogs are closed and the button re-enabled
     * whatever happens, and any response posts the return_filed event.
     */
    class MyNetworkResponseForReturn implements NetworkRequest.ResponseListener<String> {

        @Override
        public String parseData(String response) {
            return response;
        }

        @Override
        public void onResponse(String result) {
            LoadingDialog.dismiss(progressDialog);
            LoadingDialog.dismiss(dialog);
            setSubmitButtonEnable(true);
            //Updating return filed list (via Notifier pattern)
            EventBus.getInstance().post("return_filed", "");
            // The body must be JSON with a status. "success" leads on only when a response object
            // is present; any other status shows the first message from the response array.
            if (result != null) {
                try {
                    JSONObject objResponse = new JSONObject(result);
                    String status = JsonUtils.optString("status", objResponse);
                    if (status != null) {
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject jsonSuccessResponse = JsonUtils.getJsonObject("response", objResponse);
                            if (jsonSuccessResponse != null){
                                try {
                                    // A replacement clone is requested only when
                                    // return_info.action is "1" and the clone check passed.
                                    // Failures here are logged and do not block the confirmation
                                    // screen.
                                    String replacment = JsonUtils.optString("action",JsonUtils.getJsonObject("return_info",jsonSuccessResponse),"");
                                    if (isEligibleForClone && "1".equalsIgnoreCase(replacment)) {
                                        replacementClone(objResponse);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                // The confirmation screen gets the success response as a JSON
                                // string, and this activity finishes so back does not return to a
                                // submitted form.
                                Bundle returnBundle = new Bundle();
                                returnBundle.putString("json_data", jsonSuccessResponse.toString());
                                Intent intentReturn = new Intent(ReturnRequestActivity.this, SubmitNotificationActivity.class);
                                intentReturn.putExtra("data", returnBundle);
                                startActivity(intentReturn);
                                finish();
                            }
                        } else {
                            // Errors arrive as a response array; only its first message is shown.
                            JSONArray arrJson = JsonUtils.getJsonArray("response", objResponse);
                            if (arrJson != null && arrJson.length() > 0) {
                                String message = (String) arrJson.getString(0);
                                if (message != null) {
                                    Toast.makeText(ReturnRequestActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    } else {
                        // A body with no status is treated as a server error.
                        Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            LoadingDialog.dismiss(dialog);
            setSubmitButtonEnable(true);
            // The error text depends on whether a network connection is available.
            if (AppUtils2.isNetworkAvailable(ReturnRequestActivity.this)) {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //fetch Faq related to return from server
    private void fetchFaqs() {
        // Shows the loading dialog only if it is not already up, since an upload may be using it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        NetworkRequest<String> request = new NetworkRequest<>(ReturnRequestActivity.this, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                // The FAQ text is the block_text of the first page_content entry under the key in
                // ServiceUrls.pageLinks[9][0], fetched from pageLinks[9][1], so both entries of
                // that row must describe the same page.
                String content = jsonObject.getJSONObject(ServiceUrls.pageLinks[9][0]).getJSONArray("page_content").getJSONObject(0).getString("block_text");
                return content;
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss(dialog);
                displayData(response);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
            }
        });
        // On error the request only logs, so isDialogOpen stays true and the FAQ link stays
        // disabled.
        request.execute(ServiceUrls.pageLinks[9][1]);
    }

    //display Faq dialog
    private void displayData(String data) {
        // Shows the FAQ HTML in a WebView inside an AlertDialog; closing the dialog clears
        // isDialogOpen so the link can open it again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View popUpLayout = getLayoutInflater().inflate(R.layout.web, null, false);
        WebView webView = (WebView) popUpLayout.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearHistory();
        // The link is re-enabled here, after the FAQ content has arrived.
        tvNotEligibleInfo2.setEnabled(true);
        webView.clearFormData();
        webView.clearCache(true);
        // The HTML is loaded as a string with an empty base URL, and history, form data and cache
        // are cleared first.
        webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", null);
        // The dialog's progress bar follows page loading and hides at 100.
        WebChromeClient webChromeClient = new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                if (popUpLayout == null) {
                    return;
                }
                ProgressBar circle = (ProgressBar) popUpLayout.findViewById(R.id.progressBar);
                if (circle == null) {
                    return;
                }
                circle.setVisibility(View.VISIBLE);
                if (progress < 100 && circle.getVisibility() == View.GONE) {
                    circle.setVisibility(View.VISIBLE);
                }
                circle.setProgress(progress);
                if (progress == 100) {
                    circle.setVisibility(View.GONE);

                }
            }

        };
        webView.setWebChromeClient(webChromeClient);
        builder.setView(popUpLayout);
        // Both Cancel and a back-press cancel reset isDialogOpen.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isDialogOpen = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogOpen = false;
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Hides the change-bank link and loads the saved bank accounts. If the bank name list is
     * already cached in preferences it goes straight to the account lookup; otherwise it fetches
     * the names first, and that listener caches them and then requests the accounts.
     */
    public void executeGetAllBankingAccounts(ReturnFormBean response) {
        changeBank.setVisibility(View.GONE);
        try {
            // pgbar must be found before the response listener is created, since its constructor
            // shows it.
            pgbar = (ProgressBar) findViewById(R.id.pb_bank_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppUtils2.isNotEmpty(PrefsHelper.getString(this, "bank_names_list", ""))) {
            getBankingAccountDetail(response);
        } else {
            // The GET_BANK_NAME listener requests the accounts after the names whether or not
            // caching worked.
            NetworkResponseForBankingDetail responseListener = new NetworkResponseForBankingDetail(GET_BANK_NAME,
                    response);
            NetworkRequest<String> request = new NetworkRequest<>(this, String.class, responseListener);
            request.setRequestMethod(Request.Method.GET);
            request.setSecureRequest(true);
            request.execute(ServiceUrls.allBanksUrl);
        }

    }

    /**
     * Falls back to the manual bank form, expanding it only for COD orders.
     */
    private void showbankForm(ReturnFormBean response) {
        setUpBankFrom(response);
        if (response.isCod) {
            ViewAnimations.expand(llBankingDetails);
        }

    }

    /*
* Calling Api for getting Bank Acc Detail
*/
    private void getBankingAccountDetail(ReturnFormBean response) {
        // Posts the user id with platform "A" to bankDetailsUrl; the GET_BANK_DETAIL listener
        // parses the answer into bankDetailArray.
        String userID = PrefsHelper.getString(this, "user_id", "");
        NetworkResponseForBankingDetail responseListener = new NetworkResponseForBankingDetail(GET_BANK_DETAIL,
                response);
        NetworkRequest<String> networkRequest = new NetworkRequest<>(this, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.POST);
        JSONObject inputObject = new JSONObject();
        try {
            inputObject.put("key", "API_KEY_PLACEHOLDER");
            inputObject.put("platform", "A");
            inputObject.put("user_id", userID);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        networkRequest.setBody(inputObject.toString());
        networkRequest.setSecureRequest(true);
        networkRequest.execute(ServiceUrls.bankDetailsUrl);
    }

    /*
 * Call Method For showing list of bankingDetails added by user
 */
    private void showBankList(ArrayList<BankAccountBean> list) {
        // Replaces the manual form with a horizontal list of saved bank cards, preselecting
        // editBankPosition, plus an add-new link.
        llBankingDetails.setVisibility(View.GONE);

        RelativeLayout rlBankLayout = findViewById(R.id.rl_bank);

        rlBankLayout.setVisibility(View.VISIBLE);

        rvBankaccountDetails.setVisibility(View.VISIBLE);
        TextView addNewDetail = findViewById(R.id.tv_add_new_bank);
        addNewDetail.setVisibility(View.VISIBLE);
        addNewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddNew();
            }
        });

        // A new adapter replaces the one made in onCreate, so later reads in createReturnObject
        // use this one's selection.
        bankListAdapter = new BankListAdapter(this, list);
        rvBankaccountDetails.setAdapter(bankListAdapter);
        bankListAdapter.setSelectedPosition(editBankPosition);
        bankListAdapter.setIsShowFooter(false);
        bankListAdapter.setIsFromReturn(true);
        bankListAdapter.setToShowOptions(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvBankaccountDetails.setLayoutManager(layoutManager);

        // Edit clicks remember the current selection, then fetch that account's details for
        // editing.
        bankListAdapter.setOnItemClickListener(new BankListAdapter.CustomOnClickListener() {
            @Override
            public void setOnClickListener(View v, int position) {
                if (v.getId() == R.id.tv_bankingdetails_editaccount) {
                    try {
                        editBankPosition = bankListAdapter.getSelectedPosition();
                        editBankAccountDetails(bankListAdapter.getUserBankDetails().get(position).userNeftId);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        });
    }

    /*
* openAddNewActivity
*/
    private void openAddNew() {
        // No result is awaited; the card list refreshes only when REFRESH_BANK_LIST is posted.
        Intent i = new Intent(this, BankingDetailsActivity.class);
        i.putExtra("IS_FOR_RETURN", true);
        startActivity(i);
    }


    /*
 * Parse for Bank Details
 */
    private String parseBankDetailData(final String result) {

        // Returns "success" only for a status of 200, storing response.bank_details in
        // bankDetailArray as a side effect. Null input, any other status or a parse error returns
        // "fail".
        try {
            if (null != result) {

                JSONObject jsonObj = new JSONObject(result);
                int status = JsonUtils.optInt("status", jsonObj);
                String message = JsonUtils.optString("message", jsonObj);
                if (status == 200) {
                    JSONObject detailsObject = JsonUtils.getJsonObject("response", jsonObj);
                    JSONArray jsonArray = JsonUtils.getJsonArray("bank_details", detailsObject);
                    bankDetailArray = jsonArray;
                    return "success";
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "fail";
    }

    /**
     * One listener serves both bank requests. type decides the parsing (raw text for names,
     * "success"/"fail" for details) and the follow-up. A network error of either type falls back
     * to the manual form.
     */
    class NetworkResponseForBankingDetail implements NetworkRequest.ResponseListener<String> {
        private int type;
        private ReturnFormBean response;

        /**
         * The progress bar is shown as soon as the listener is created, just before its request
         * runs.
         */
        public NetworkResponseForBankingDetail(int type, ReturnFormBean response) {
            this.type = type;
            this.response = response;
            try {
                pgbar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String parseData(String result) {
            if (type == GET_BANK_NAME) {
                return result;
            } else if (type == GET_BANK_DETAIL) {
                return parseBankDetailData(result);
            } else {
                return result;
            }
        }

        @Override
        public void onResponse(String result) {
            try {
                pgbar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A status of "200" caches the names in preferences so later lookups skip this
            // request; the account lookup follows in every case.
            if (type == GET_BANK_NAME) {
                if (result != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.has("status")) {
                            String status = JsonUtils.optString("status", jsonObj);
                            if (status != null && status.equalsIgnoreCase("200")) {
                                PrefsHelper.putString(ReturnRequestActivity.this, "bank_names_list", jsonObj.toString());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                getBankingAccountDetail(response);
            } else if (type == GET_BANK_DETAIL) {
                LoadingDialog.dismiss(progressDialog);
                // Saved accounts become bank cards. When the lookup fails or returns none, the
                // change-bank link is shown instead, and it opens the add-bank screen.
                if (result != null && result.equalsIgnoreCase("success")) {
                    if (bankDetailArray != null && bankDetailArray.length() > 0) {
                        try {
                            bankAccountBeanArrayList = (ArrayList<BankAccountBean>) BankAccountBean.parseBankAccountData(bankDetailArray, true);
                            showBankList(bankAccountBeanArrayList);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    } else {
                        changeBank.setVisibility(View.VISIBLE);
                    }
                } else {
                    changeBank.setVisibility(View.VISIBLE);

                }
            }
        }

        /**
         * A network error hides the progress bar and shows the manual bank form.
         */
        @Override
        public void onError(VolleyError error) {
            try {
                pgbar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showbankForm(response);
        }
    }

    //TextWatcher for all EditText for clearing Error on input
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;

        }

        public void beforeTextChanged(CharSequence charSequence, int start, int before, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * The watched view must be a TextInputLayout; its error is cleared once the field has any
         * text and is left as is when the field is emptied.
         */
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0)

                ((TextInputLayout) view).setError(null);
        }

    }

    /**
     * Handles the single-account lookup started by editBankAccountDetails and opens the bank
     * screen in edit mode with the returned JSON.
     */
    class BankAccountDetail implements NetworkRequest.ResponseListener<String> {
        private String userNeftId = "";

        public BankAccountDetail(String userNeftId) {
            this.userNeftId = userNeftId;

        }

        //called on successfully completion of api calling

        public void onResponse(String result) {
            // The progress dialog from editBankAccountDetails is closed first; a null body then
            // does nothing more.
            LoadingDialog.dismiss(progressDialog);
            if (result != null) {
                try {
                    JSONObject data = new JSONObject(result);
                    Intent bankingDetailActivity = new Intent(ReturnRequestActivity.this, BankingDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The raw response, the edit flag and user_bank_id go in one bundle;
                    // IS_FOR_RETURN and IS_BANK_EDIT_RETURN are separate extras.
                    bundle.putString("edit_bank_json", data.toString());
                    bundle.putBoolean("isedit_bankingdetails", true);
                    bundle.putString("user_bank_id", userNeftId);
                    bankingDetailActivity.putExtra("IS_FOR_RETURN", true);
                    bankingDetailActivity.putExtra("IS_BANK_EDIT_RETURN", true);
                    bankingDetailActivity.putExtras(bundle);
                    startActivity(bankingDetailActivity);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        //called on failure response to server

        public void onError(VolleyError error) {
            // The error text depends on whether a network connection is available.
            LoadingDialog.dismiss(progressDialog);
            if (AppUtils2.isNetworkAvailable(ReturnRequestActivity.this)) {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public String parseData(String data) {
            return data;
        }
    }

    /**
     * Uses the same endpoint as the account list but adds user_neft_id, so the response describes
     * one account.
     */
    private void editBankAccountDetails(String userNeftId) {
        String userID = PrefsHelper.getString(this, "user_id", "");
        progressDialog = LoadingDialog.show(ReturnRequestActivity.this, "", "");
        BankAccountDetail responseListener = new BankAccountDetail(userNeftId);
        NetworkRequest<String> networkRequest = new NetworkRequest<>(this, String.class, responseListener);
        networkRequest.setRequestMethod(Request.Method.POST);
        JSONObject inputObject = new JSONObject();
        try {
            inputObject.put("key", "API_KEY_PLACEHOLDER");
            inputObject.put("platform", "A");
            inputObject.put("user_id", userID);
            inputObject.put("user_neft_id", userNeftId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        networkRequest.setBody(inputObject.toString());
        networkRequest.setSecureRequest(true);
        networkRequest.execute(ServiceUrls.bankDetailsUrl);
    }

    private boolean isInPossibleCombination(String selecetedVariant) {
        List<PossibleCombinations> possibleCombinationsList = null;
        if (productInfoBean.possibleCombinationsList != null) {
            possibleCombinationsList = productInfoBean.possibleCombinationsList;
        }


        if (possibleCombinationsList != null) {
            for (int i = 0; i < possibleCombinationsList.size(); i++) {
                PossibleCombinations possibleCombinations = possibleCombinationsList.get(i);
                if (selecetedVariant.equalsIgnoreCase(possibleCombinations.combination)) {
                    if (NumberUtils.parseIntOrZero(possibleCombinations.amount) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }


            }
        }
        return false;


    }

    /**
     * Asks the server whether the returned item can be replaced with the selected variants. The
     * answer sets isEligibleForClone, shows or hides the replacement messages and collapses or
     * expands the replacement panel. isRefresh shows a loading dialog for calls triggered by a
     * variant pick.
     */
    public void checkReturnCloneAvailability(final boolean isRefresh) {

        if (isRefresh) {
            progressDialog = LoadingDialog.show(this, "", "");
        }
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (isRefresh) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                try {
                    // Only a "failure" status means not eligible; any other parseable status
                    // counts as eligible.
                    JSONObject responseJson = new JSONObject(response);
                    String status = JsonUtils.optString("status", responseJson);
                    if ("failure".equalsIgnoreCase(status)) {
                        // With variants chosen, the user is told to pick another variant or switch
                        // to refund. Without variants, refund is selected through performClick,
                        // which runs the options listener, and the replacement button is disabled.
                        if (variantsJson != null && variantsJson.length() > 0) {
                            tvMessage.setText("Replacement is not availabe for this product. Select Refund or choose other Size/Color");
                            tvMessage.setVisibility(View.VISIBLE);
                        } else {
                            ((RadioButton) findViewById(R.id.rb_refund)).performClick();
                            final RadioButton radioButton = (RadioButton) findViewById(R.id.rb_replacement);
                            radioButton.setClickable(false);
                            radioButton.setEnabled(false);
                            tvMessageNovariant.setText("Replacement is not availabe for this product.\nYou will be refunded for this product.");
                            tvMessageNovariant.setVisibility(View.VISIBLE);
                        }
                        // Set false on every failure path, so a failed check always blocks
                        // replacementVariant and the clone call.
                        isEligibleForClone = false;
                        if (findViewById(R.id.ll_replacementInfo).getVisibility() == View.VISIBLE && rgOptions != null && rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement) {
                            ViewAnimations.collapse(findViewById(R.id.ll_replacementInfo));
                        }
                    } else {
                        // Eligible: messages hidden, and the panel is expanded only if it is
                        // collapsed while replacement is still checked.
                        tvMessage.setVisibility(View.GONE);
                        tvMessageNovariant.setVisibility(View.GONE);
                        isEligibleForClone = true;
                        if (findViewById(R.id.ll_replacementInfo).getVisibility() == View.GONE && rgOptions != null && rgOptions.getCheckedRadioButtonId() == R.id.rb_replacement) {
                            ViewAnimations.expand(findViewById(R.id.ll_replacementInfo));
                        }
                    }
                } catch (Exception e) {
                    // An unparseable body counts as not eligible.
                    LogUtils.logException(e);
                    isEligibleForClone = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    if (isRefresh) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                // A network error also counts as not eligible and hides both messages.
                try {
                    tvMessage.setVisibility(View.GONE);
                    tvMessageNovariant.setVisibility(View.GONE);
                    isEligibleForClone = false;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public String parseData(String response) throws JSONException {
                return response;
            }
        };

        // Each put that fails is logged and the request is sent with whatever was added.
        // returnedAmount is the quantity text as shown, so a quantity change needs a new check.
        JSONObject jObectrequest = new JSONObject();
        try {
            jObectrequest.put("productId", productId);
            jObectrequest.put("orderId", orderId);
            jObectrequest.put("userId", returnFormBean.userId);
            try {
                // Uses the item at selectedIndex.
                jObectrequest.put("itemId", returnFormBean.orderDetailItem.productItems.get(selectedIndex).itemId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            jObectrequest.put("returnedAmount", etQuantity.getText().toString());
            // variantsJson may be null when no variants were ever checked.
            jObectrequest.put("selectedVariant", variantsJson);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        NetworkRequest networkRequest = new NetworkRequest<>(this, String.class, responseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(jObectrequest.toString());
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.execute(ServiceUrls.checkReturnCloneUrl);
    }


    /**
     * Fire-and-forget request made right before the activity finishes. Its result is only logged,
     * so a failure never reaches the user.
     */
    public void replacementClone(JSONObject submitResponse) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                LogUtils.logDebug("Replacement Clone" + response);
                return response;
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logDebug("Replacement Clone success");
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebug("Replacement Clone error");
            }


        };
        JSONObject cloneRequestObj = new JSONObject();
        try {

            // Reads ids from the submit response through ReturnDetailBean and takes product, item,
            // merchant and price from the first product item, not from selectedIndex.
            ReturnDetailBean returnDetailBean = new ReturnDetailBean().parseReturnFromData(submitResponse);
            if (returnDetailBean != null) {
                // Each field has its own try so one missing value drops only that field. orderId,
                // reason and variantOptions sit in the outer try, and a failure there skips the
                // fields after it.
                try {
                    cloneRequestObj.put("returnId", returnDetailBean.returnId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                cloneRequestObj.put("orderId", returnDetailBean.orderId);
                try {
                    cloneRequestObj.put("productId", returnDetailBean.orderDetailItem.productItems.get(0).productId);

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    cloneRequestObj.put("itemId", returnDetailBean.orderDetailItem.productItems.get(0).itemId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    cloneRequestObj.put("merchantId", returnDetailBean.orderDetailItem.productItems.get(0).companyId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    // Quantity comes from the screen field, with non-numeric text sent as 0.
                    cloneRequestObj.put("quantity", NumberUtils.parseIntOrZero(etQuantity.getText().toString()));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    cloneRequestObj.put("orderPrice", returnDetailBean.orderDetailItem.productItems.get(0).price);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    cloneRequestObj.put("action", selectedAction.propertyId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                if (selecetedReason != null) {
                    cloneRequestObj.put("reason", selecetedReason.propertyId);
                    cloneRequestObj.put("reason_name", selecetedReason.property);
                }

                // Sends the last selection collected by checkForNextVaraint, the same one checked
                // for eligibility.
                cloneRequestObj.put("variantOptions", variantsJson);
                try {
                    cloneRequestObj.put("user_id", returnDetailBean.userId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                // The body is sent even if building it failed part way, possibly as {}.
                cloneRequestObj.put("is_automated", 1);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        NetworkRequest networkRequest = new NetworkRequest<>(this, String.class, responseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(cloneRequestObj.toString());
        LogUtils.logDebugTag("ReplacementTest", "Request : " + cloneRequestObj.toString());
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.execute(ServiceUrls.replacementCloneUrl);
    }


}
