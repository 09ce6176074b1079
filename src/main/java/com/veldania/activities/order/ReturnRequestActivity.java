package com.veldania.activities.order;

import com.veldania.analytics.GoogleTracker;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.SizeChartActivity;
import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.activities.myaccount.SubmitNotificationActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.adapter.myaccount.BankAccountAdapter;
import com.veldania.bean.myaccount.Address;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.bean.myaccount.BankNamesBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.bean.order.ReturnDetailBean;
import com.veldania.bean.order.ReturnFormBean;
import com.veldania.bean.myaccount.ReturnReasonBean;
import com.veldania.bean.order.ReturnReasonMain;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.SizeChartBeanNew;
import com.veldania.bean.pdp.Variant;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.listener.PermissionResultListener;
import com.veldania.network.ImageUploader;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.HtmlImageGetter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ViewAnimations;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnRequestActivity extends BaseActivity {
    /**
     * Assigned only in setupBankForm. validateBankDetails reads it, so the manual bank form must
     * be set up before it is validated.
     */
    private EditText accountHolderInput;
    /**
     * Filled from the "productImage" intent extra, or an empty string when that extra is absent.
     * When it is not empty, loadProductImage shows this URL instead of the image path from the
     * form.
     */
    private String productImageUrl = "";
    /**
     * Set to true when the serviceability response does not confirm the address, or from the
     * address book result. buildReturnPayload turns it into shipping_mode: cust_will_send_product
     * when true, pick_up_frm_my_shipping_add when false.
     */
    private boolean customerWillSend = false;
    /**
     * Assigned in checkAddressEligibility. Its click handler fetches the terms page, and
     * showTermsDialog enables it again.
     */
    private TextView notEligibleInfo;
    private Spinner subReasonSpinner;
    /**
     * loadSubReasons resets this to null each time the main reason changes, so the user has to
     * pick a sub reason again. buildReturnPayload stops with a toast while it is null.
     */
    private ReturnReasonBean selectedSubReason;
    private TextView cluesBucksInfo;
    /**
     * Starts as true, so the payload sends nssCheckFail "Y" unless a serviceability response
     * arrives with a nonzero status or the address book returns false for isNssCheckFailed.
     */
    private boolean nssCheckFailed = true;
    /**
     * Three preview slots. setupImageUpload rebuilds this array, and refreshImagePreviews never
     * fills more than its length.
     */
    private ImageView[] imageViews = new ImageView[3];
    private ImageView[] removeImageViews = new ImageView[3];
    private Spinner mainReasonSpinner;
    /**
     * Both come from intent extras. itemId is matched case-insensitively against the form's
     * product item ids.
     */
    private String orderId, itemId;
    /**
     * Set by setupImageUpload from the chosen sub reason's pictureRequired flag. When true,
     * submitReturnRequest refuses to continue until at least one photo is selected.
     */
    private boolean imageRequired = false;
    /**
     * An entry from form.returnActions chosen by title ("Refund" or "Replacement"). Its propertyId
     * is sent as "action" and its customerMessage as "cust_msg".
     */
    private ReturnReasonBean selectedReason;
    /**
     * Empty when the extra is missing. bindReturnForm computes variantIndex and the variant text
     * only when this is not empty.
     */
    private String productId = "";
    /**
     * Index into form.orderDetail.products of the item being returned. bindReturnForm counts it up
     * from 0, and the eligibility check, the payload and the quantity bound all read it.
     */
    private int variantIndex = 0;
    private EditText commentInput, accountNoInput, branchInput, ifscInput;
    private BankAccountAdapter bankAccountAdapter;
    private ProgressBar addressProgress, bankProgress, variantProgress;
    private ImageUploader photoUploader;
    private TextInputLayout accountHolderLayout, bankNameLayout, accountNoLayout, bankTypeLayout, branchLayout, ifscLayout;
    /**
     * refundMode holds "refund_in_cb" or "refund_in_ac", and an empty value makes
     * buildReturnPayload ask for a refund mode. bankType and bankName hold the picks from the two
     * bank spinners.
     */
    private String refundMode = "", bankType = "", bankName = "";
    private TextView moreAddressesView, changeBankView,
            replacementMessage, noVariantMessage;
    private LoadingDialog loadingDialog;
    /**
     * "0" means the order's shipping address is still in use, and onActivityResult replaces it
     * with the id from the address book. metaReason and metaReasonValue keep the last
     * non-placeholder main reason.
     */
    private String returnAddressId = "0", metaReason, metaReasonValue;
    private TextView submitButton;
    private View bankDetailWrap;
    private RadioButton bankAccountRadio;
    private RadioGroup returnTypeGroup;
    private ReturnFormBean returnForm;
    private Spinner accountTypeSpinner, bankSpinner;
    private TextView parcelLabel;
    private RadioGroup parcelConditionGroup;
    private LinearLayout replacementOptionsLayout;

    private EditText imeiInput;
    private TextView imeiLabel;
    private View replaceFlagView;
    private TextView flagTitle, flagMessage;
    /**
     * Maps each option id to its chosen variant id, with "" meaning not chosen yet. Its insertion
     * order matches the variant rows, and collectVariantSelections depends on that to find row i.
     */
    private LinkedHashMap<String, String> selectedVariants;
    private LinearLayout variantRowLayout;
    /**
     * Product info fetched for the replacement. It stays null while the replacement feature flag
     * is off or the fetch returned nothing.
     */
    private ProductInfoBean replacementProduct;
    private BottomSheet variantSheet;
    /**
     * Written by checkReplacementEligibility. A replacement with variant options can only be
     * submitted while it is true, and the replacement clone call after a successful submit also
     * needs it.
     */
    private boolean replacementAvailable = false;
    /**
     * Filled by parseBankDetails inside the requester's parseResponse, then read by
     * BankLoadListener.onSuccess when the parsed result is "success".
     */
    private JSONArray bankDetailsJson;
    /**
     * Stops repeated terms fetches while one is pending or its dialog is open. The dialog's cancel
     * handlers reset it.
     */
    private boolean termsRequested = false;
    private RecyclerView bankAccountList;
    /**
     * Remembers which saved account was selected before the edit screen opened, so
     * showBankAccounts can select it again when the list is rebuilt.
     */
    private int selectedBankIndex = 0;
    /**
     * Rebuilt on every collectVariantSelections call. It is sent as selectedVariant in the
     * eligibility check, as replacementVariant in the payload and as variantOptions in the clone
     * request.
     */
    private JSONObject selectedVariantJson;
    private EditText quantityInput;

    private ArrayList<BankAccountBean> bankAccounts = new ArrayList<>();

    /**
     * Holds the last size chart that loaded. A later failed load passes this older list, possibly
     * null, to setupSizeChartButton.
     */
    private ArrayList<SizeChartBeanNew> sizeChartList;

    /**
     * Redraws the preview strip from photoUploader's selected images. All slots are hidden first
     * and then one slot is shown per image, so after a removal no stale slot remains visible. Any
     * exception is logged and the view is left as far as it got.
     */
    private void refreshImagePreviews() {
        try {
            // The section is shown first and hidden again below when there are zero images. If
            // getSelectedImages returns null, the section stays visible.
            findViewById(R.id.ll_uploadImages).setVisibility(View.VISIBLE);

            if (photoUploader.getSelectedImages() != null) {
                // Multiple selection can return more than three images. For example, with 5
                // selected only slots 1 to 3 are filled, and the size check below hides the upload
                // button.
                final int numImages = Math.min(photoUploader.getSelectedImages().size(), imageViews.length);

                if (numImages == 0) {
                    findViewById(R.id.ll_uploadImages).setVisibility(View.GONE);
                }

                findViewById(R.id.rl_image1).setVisibility(View.GONE);
                findViewById(R.id.rl_image2).setVisibility(View.GONE);
                findViewById(R.id.rl_image3).setVisibility(View.GONE);

                for (int imageNo = 0; imageNo < numImages; imageNo++) {
                    imageViews[imageNo].setImageBitmap(photoUploader.getSelectedImages().get(imageNo).bitmap);
                    removeImageViews[imageNo].setVisibility(View.VISIBLE);
                    ((ViewGroup) removeImageViews[imageNo].getParent()).setVisibility(View.VISIBLE);
                }
                // This uses the full selection size, not numImages, so the add button also
                // disappears when more than three images are held.
                if (photoUploader.getSelectedImages().size() >= 3) {
                    findViewById(R.id.btn_uploadImage).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_uploadImage).setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds the downloaded form into the screen, and is called once from loadReturnForm's success.
     * The refund and replacement flags are read from the returnForm field and everything else from
     * the form parameter, which is the same object on that path. The order matters: the views and
     * listeners are set up first, and the final radio checks fire the listeners that pick the
     * default reason and refund mode.
     */
    private void bindReturnForm(final ReturnFormBean form) {
        // A form with no products shows the error text and returns before any listener is
        // attached, so the screen cannot be submitted.
        if (form == null || form.orderDetail == null || form.orderDetail.products == null || form.orderDetail.products.size() == 0) {
            ((TextView) findViewById(R.id.tv_returnAlreadyFiled)).setText("Something went wrong.");
            findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            return;
        }
        RadioButton radioRefund = findViewById(R.id.rb_refund), radioReplace = findViewById(R.id.rb_replacement), rbCBucks = findViewById(R.id.rb_cluesbucks), rbBankAccount = findViewById(R.id.bank_account);
        // When both are allowed, or neither, no flag card is shown and the radios keep their
        // layout visibility.
        if (returnForm.replacementAllowed && returnForm.refundAllowed) {
            //Do nothing as booth refund and replacement allowed
        } else if (returnForm.refundAllowed) {
            replaceFlagView.setVisibility(View.VISIBLE);
            flagTitle.setText("This item is eligible for refund only");
            flagMessage.setText("You can request only refund for the above item");
            findViewById(R.id.rb_refund).setVisibility(View.VISIBLE);
            findViewById(R.id.rb_replacement).setVisibility(View.GONE);
            findViewById(R.id.tv_doYouWant).setVisibility(View.GONE);
        } else if (returnForm.replacementAllowed) {
            replaceFlagView.setVisibility(View.VISIBLE);
            flagTitle.setText("This item is eligible for replacement only");
            flagMessage.setText("You can request only replacement for the above item");
            findViewById(R.id.rb_refund).setVisibility(View.GONE);
            cluesBucksInfo.setVisibility(View.GONE);
            findViewById(R.id.tv_doYouWant).setVisibility(View.GONE);
            findViewById(R.id.rb_replacement).setVisibility(View.VISIBLE);
        }
        ImageView productImage = findViewById(R.id.iv_productImage);
        TextView productName = findViewById(R.id.tv_productName);
        TextView sellingPrice = findViewById(R.id.tv_sellingPrice);
        quantityInput = findViewById(R.id.et_quantity);
        RelativeLayout rl_variants = findViewById(R.id.rl_variants);
        TextView tv_variants = rl_variants.findViewById(R.id.tv_variants);

        // "Y" shows the IMEI field and any other non-empty value hides it. An empty value leaves
        // the layout default in place.
        if (AppUtils2.isNotEmpty(form.imeiRequired)) {
            if (form.imeiRequired.equals("Y")) {
                imeiLabel.setVisibility(View.VISIBLE);
                imeiInput.setVisibility(View.VISIBLE);
            } else {
                imeiLabel.setVisibility(View.GONE);
                imeiInput.setVisibility(View.GONE);
            }
        }

        final RelativeLayout rl_orderID = findViewById(R.id.rl_orderId);
        final TextView tv_orderID = findViewById(R.id.tv_orderId);
        if (AppUtils2.isNotEmpty(orderId)) {
            rl_orderID.setVisibility(View.VISIBLE);
            tv_orderID.setText(orderId);
        }

        int available = 0;

        // prepaid == 1 offers the bank-account refund option together with its info text, and any
        // other non-empty value hides both.
        if (AppUtils2.isNotEmpty(form.prepaid)) {
            if (form.prepaid == 1) {
                findViewById(R.id.bank_account).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_prepaidInfo).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bank_account).setVisibility(View.GONE);
                findViewById(R.id.tv_prepaidInfo).setVisibility(View.GONE);
            }
        }

        if (AppUtils2.isNotEmpty(form.cluesBucksEnabled)) {
            if (form.cluesBucksEnabled == 1) {
                findViewById(R.id.rb_cluesbucks).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rb_cluesbucks).setVisibility(View.GONE);
            }
        }
        if (AppUtils2.isNotEmpty(form.orderDetail.products)) {
            if (AppUtils2.isNotEmpty(productId)) {
                // Counts the products before the first one whose itemId matches. For example, a
                // match at products[2] leaves variantIndex at 2.
                for (int i = 0; i < form.orderDetail.products.size(); i++) {
                    if (!itemId.equalsIgnoreCase(form.orderDetail.products.get(i).itemId)) {
                        variantIndex++;
                    } else {
                        break;
                    }
                }

                // Joins the variants as "Size: M, \tColor: Red": the first entry starts the
                // builder, and each later entry is added after ", \t".
                if (form.orderDetail.products.get(variantIndex).variantMap.size() > 0) {
                    Iterator<Map.Entry<String, ProductVariant>> iterator = form.orderDetail.products.get(variantIndex).variantMap.entrySet().iterator();
                    StringBuilder entries = new StringBuilder();
                    while (iterator.hasNext()) {
                        ProductVariant prod = iterator.next().getValue();
                        if (entries.length() > 0) {
                            entries.append(", \t").append(prod.optionName).append(": ").append(prod.variantName);
                        } else {
                            entries = new StringBuilder(prod.optionName + ": " + prod.variantName);
                        }
                    }
                    tv_variants.setText(entries.toString());
                    rl_variants.setVisibility(View.VISIBLE);
                } else {
                    rl_variants.setVisibility(View.GONE);
                }
            }
        }
        commentInput = findViewById(R.id.et_comment);
        mainReasonSpinner = findViewById(R.id.spinner_mainReasons);
        subReasonSpinner = findViewById(R.id.spinner_secReasons);
        TextView tv_address = findViewById(R.id.tv_address);
        TextView tv_username = findViewById(R.id.tv_username);
        returnTypeGroup = findViewById(R.id.rg_optionsType);
        RadioGroup rg_modeRefund = findViewById(R.id.rg_modeRefund);
        moreAddressesView = findViewById(R.id.tv_more_addresses);

        if (!form.orderDetail.products.isEmpty()) {
            // The loop does not break, so if several products share the itemId, the last one
            // decides the image, the name and the quantity.
            for (int i = 0; i < form.orderDetail.products.size(); i++) {
                if (form.orderDetail.products.get(i).itemId.equalsIgnoreCase(itemId)) {
                    loadProductImage(productImage, form.orderDetail.products.get(i).imagePath);
                    productName.setText(form.orderDetail.products.get(i).productName);
                    // Quantity still returnable, computed as ordered minus already returned. For
                    // example, amount "3" and returnInfo "1" give 2, and this number becomes the
                    // default quantity.
                    available = NumberUtils.parseIntOrZero(form.orderDetail.products.get(i).amount) - NumberUtils.parseIntOrZero(form.orderDetail.products.get(i).returnInfo);
                    quantityInput.setText("" + available);
                }
            }
        }

        // Zero remaining, or no product matching itemId, hides the form and shows the
        // already-filed message.
        if (available == 0) {
            findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_content).setVisibility(View.GONE);
        }

        moreAddressesView.setVisibility(View.GONE);

        sellingPrice.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(form.orderDetail.subtotal));

        // Inserts a placeholder at position 0 of form.mainReasons. buildReturnPayload treats
        // spinner position 0 as "no reason chosen".
        ReturnReasonMain mainDefault = new ReturnReasonMain();
        mainDefault.reasonCode = "";
        mainDefault.reasonName = "Please Select Reason for Return";
        form.mainReasons.add(0, mainDefault);

        ArrayAdapter<ReturnReasonMain> mainAdapter = new ArrayAdapter<>(this, R.layout.item_spinner,
                form.mainReasons);

        mainReasonSpinner.setAdapter(mainAdapter);
        mainReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 keeps the previous metaReason values but still calls loadSubReasons
                // with the placeholder's empty code, which disables the sub-reason spinner.
                if (i != 0) {
                    metaReason = form.mainReasons.get(i).toString();
                    metaReasonValue = form.mainReasons.get(i).reasonCode;
                }
                loadSubReasons(i, form.mainReasons.get(i).reasonCode, form);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A null sub reason resets imageRequired to false and wires the photo buttons before any
        // reason is picked.
        setupImageUpload(form, null);

        tv_username.setText(form.orderDetail.shippingAddress.firstName + " " + form.orderDetail.shippingAddress.lastName);
        tv_address.setText(form.orderDetail.fullAddress);

        // At this point the checked button is the layout default, because the radios are checked
        // further down.
        if (returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_refund) {
            if (form.cluesBucksEnabled == 1) {
                refundMode = "refund_in_cb";
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
            }
        } else if (returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_replacement) {
            if (form.cluesBucksEnabled == 1) {
                refundMode = "refund_in_cb";
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
            }
        }
        // Defaults to the action titled "Refund", or to the first action if none has that title.
        selectedReason = findReasonByTitle(form, "Refund");
        returnTypeGroup.setOnCheckedChangeListener((rg, i) -> onReturnTypeChanged(form, rg, i));

        // Runs before the mode listener is attached, so this change of checked id triggers no
        // onRefundModeChanged call.
        rg_modeRefund.check(0);
        bankDetailWrap = findViewById(R.id.ll_bankDetailWrap);
        rg_modeRefund.setOnCheckedChangeListener((rg, i) -> onRefundModeChanged(form, rg, i));

        // Runs the serviceability check for the shipping zip code. Its callback sets
        // customerWillSend and nssCheckFailed.
        checkAddressEligibility(orderId, form.orderDetail.shippingAddress.zipcode);

        moreAddressesView.setOnClickListener(v -> openAddressBook(v));

        // Same remaining-quantity formula, now taken from the product at variantIndex. An
        // exception leaves qty at 0, which greys both quantity buttons.
        int qty = 0;
        try {
            qty = NumberUtils.parseIntOrZero(form.orderDetail.products.get(variantIndex).amount) - NumberUtils.parseIntOrZero(form.orderDetail.products.get(variantIndex).returnInfo);
        } catch (Exception e) {
            LogUtils.logException(e);
        }


        try {
            replacementOptionsLayout = findViewById(R.id.ll_replacemet_options);
            replacementMessage = findViewById(R.id.tv_message);
            noVariantMessage = findViewById(R.id.tv_message_novariant);

        } catch (Exception e) {
            e.printStackTrace();
        }

        setupQuantityButtons(qty);
        submitButton = findViewById(R.id.btn_submitRequest);
        submitButton.setOnClickListener(v -> onSubmitClicked(form, v));
        setSubmitEnabled(true);
        // The group listeners are already attached, so checking these buttons runs
        // onReturnTypeChanged and onRefundModeChanged. That sets selectedReason and refundMode and
        // may start bank loading.
        if (radioRefund.getVisibility() == View.VISIBLE) {
            radioRefund.setChecked(true);
        } else if (radioReplace.getVisibility() == View.VISIBLE) {
            radioReplace.setChecked(true);
        }

        if (rbCBucks.getVisibility() == View.VISIBLE) {
            rbCBucks.setChecked(true);
        } else if (rbBankAccount.getVisibility() == View.VISIBLE) {
            rbBankAccount.setChecked(true);
        }

    }

    /**
     * Refills the sub-reason spinner for one main-reason code. The list starts with a placeholder,
     * and selectedSubReason is cleared. Sub reasons match when their trimmed bucketId equals the
     * code, ignoring case. An empty code (the placeholder) disables the spinner.
     */
    private void loadSubReasons(int index, String reasonId, ReturnFormBean form) {
        final List<String> subReasons = new ArrayList<>();
        subReasons.clear();
        subReasons.add("Please Select Sub Reason for Return");

        selectedSubReason = null;
        subReasonSpinner.setEnabled(true);

        if (!reasonId.equalsIgnoreCase("")) {
            for (int i = 0; i < form.subReasons.size(); i++) {
                if (form.subReasons.get(i).bucketId.trim().equalsIgnoreCase(reasonId)) {
                    subReasons.add(form.subReasons.get(i).property);
                    // Each match resets imageRequired to false and rewires the photo buttons. Only
                    // picking a sub reason can set imageRequired to true.
                    setupImageUpload(form, null);
                }
            }
        } else {
            subReasonSpinner.setEnabled(false);
        }

        ArrayAdapter<String> subAdapter = new ArrayAdapter<>(this, R.layout.item_spinner,
                subReasons);

        subAdapter.setDropDownViewResource(R.layout.item_spinner);
        subReasonSpinner.setAdapter(subAdapter);

        subReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so selectedSubReason stays null.
                if (i != 0) {
                    for (int reasonIndex = 0; reasonIndex < form.subReasons.size(); reasonIndex++) {
                        // Matches by display text. If two sub reasons share the same text, the
                        // loop keeps the last one and its picture rule.
                        if (form.subReasons.get(reasonIndex).property.equalsIgnoreCase(subReasons.get(i))) {
                            selectedSubReason = form.subReasons.get(reasonIndex);
                            setupImageUpload(form, form.subReasons.get(reasonIndex));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Called with false when a request starts, and with true again by the response listeners or
     * after a validation failure, so the user cannot submit twice at once.
     */
    private void setSubmitEnabled(boolean action) {

        submitButton.setEnabled(action);
        if (!action) {
            submitButton.setText("Submitting your request...");
        } else {
            submitButton.setText(getString(R.string.text_submit));
        }
    }

    /**
     * Shows the manual bank-details form, fills the account-type and bank spinners, and looks up
     * the input fields and their layouts for validateBankDetails. The bank spinner uses
     * form.bankNames with a placeholder inserted at index 0.
     */
    private void setupBankForm(ReturnFormBean form) {
        bankDetailWrap.setVisibility(View.VISIBLE);
        accountTypeSpinner = findViewById(R.id.spinner_bankingdetails_select_acctype);
        bankSpinner = findViewById(R.id.spinner_bankingdetails_select_bank);

        // Index 0 is a placeholder that validateBankDetails detects by its text, "Select Account
        // Type".
        final List<String> accountTypes = new ArrayList<>();
        accountTypes.add("Select Account Type");
        accountTypes.add("Current");
        accountTypes.add("Savings");
        accountTypes.add("Other");

        ArrayAdapter<String> subAdapter = new ArrayAdapter<>(this, R.layout.item_spinner,
                accountTypes);

        accountTypeSpinner.setAdapter(subAdapter);

        BankNamesBean bankDef = new BankNamesBean();
        bankDef.name = "Select Bank Name";
        form.bankNames.add(0, bankDef);

        ArrayAdapter<BankNamesBean> bankAdapter = new ArrayAdapter<>(this, R.layout.item_spinner,
                form.bankNames);

        bankSpinner.setAdapter(bankAdapter);

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Placeholder picks are ignored, so bankType keeps the last real choice.
                if (i > 0) {
                    bankType = accountTypes.get(i);
                    bankTypeLayout.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    bankNameLayout.setError(null);
                    // Stores the bank's payment option id, not its display name. That id is sent
                    // as bank_name.
                    bankName = form.bankNames.get(i).getPaymentOptionId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        accountHolderInput = findViewById(R.id.et_bankingdetails_add_username);
        accountNoInput = findViewById(R.id.et_bankingdetails_add_accountno);
        branchInput = findViewById(R.id.et_bankingdetails_add_bankbranch);
        ifscInput = findViewById(R.id.et_bankingdetails_add_ifsc);
        accountHolderLayout = findViewById(R.id.til_bankingdetails_add_username);

        accountNoLayout = findViewById(R.id.til_bankingdetails_add_accountno);
        bankTypeLayout = findViewById(R.id.til_spinner_bankingdetails_select_acctype);
        branchLayout = findViewById(R.id.til_bankingdetails_add_bankbranch);
        ifscLayout = findViewById(R.id.til_bankingdetails_add_ifsc);
        bankNameLayout = findViewById(R.id.til_spinner_bankingdetails_select_bank);

        //Setup listeners to clear errors
        accountNoInput.addTextChangedListener(new ClearErrorWatcher(accountNoLayout));
        branchInput.addTextChangedListener(new ClearErrorWatcher(branchLayout));
        ifscInput.addTextChangedListener(new ClearErrorWatcher(ifscLayout));
        accountHolderInput.addTextChangedListener(new ClearErrorWatcher(accountHolderLayout));

    }

    /**
     * Builds one row per product option from layout_product_variant. Each value view is tagged
     * with its optionId, and selectedVariants gets a "" entry per option so unchosen options can
     * be detected. Options that use a colour palette also start a size chart fetch. The
     * replacement options block is shown only while the replacement radio is checked.
     */
    private void renderProductVariants(final Activity activity, final ProductInfoBean productInfoBean, final LinkedHashMap<String, String> selectedVariants,
                                       final LinearLayout variantLayout, final RelativeLayout singleVariantLayout,
                                       final RelativeLayout variantBlockLayout, BottomSheet bottomSheet) {

        final List<ProductOptions> VariantArrayList = productInfoBean.productOptions;
        final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParam.gravity = Gravity.CENTER_VERTICAL;

        if (AppUtils2.isNotEmpty(VariantArrayList)) {
            final int length = VariantArrayList.size();

            if (length > 0 && returnTypeGroup != null && returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_replacement) {
                replacementOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                replacementOptionsLayout.setVisibility(View.GONE);
            }

            // Old rows are removed first because refreshReplacementVariants calls this again after
            // every quantity change.
            if (variantLayout != null) {
                variantLayout.removeAllViews();
            }
            for (int i = 0; i < length; i++) {
                final boolean isColor = (VariantArrayList.get(i).showColorPallet == 1);
                final View variantsRow = activity.getLayoutInflater().inflate(R.layout.layout_product_variant, null);
                final ProductOptions productOption = VariantArrayList.get(i);
                ((TextView) variantsRow.findViewById(R.id.tv_variant_name)).setText(productOption.optionName);

                final TextView sizeChartBtn = variantsRow.findViewById(R.id.tv_size_chart);

                final ArrayList<Variant> listVariantWarecode = productOption.variants;
                if (AppUtils2.isNotEmpty(listVariantWarecode)) {

                    TextView variantvalView;
                    ImageView variantImage = null;
                    variantvalView = (TextView) variantsRow.findViewById(R.id.tv_variant_value);
                    variantImage = variantsRow.findViewById(R.id.iv_color_palette);
                    variantvalView.setText(getString(R.string.select));
                    // onVariantOptionClicked later finds the option that belongs to this row by
                    // this tag.
                    variantvalView.setTag(productOption.optionId);
                    selectedVariants.put(productOption.optionId, "");

                    if (isColor) {
                        // The size chart is fetched only for colour-palette options and uses the
                        // returned item's productId.
                        VeldaniaApiClient.getInstance().fetchSizeChart(activity, productId, (sizeChart, response) -> onSizeChartLoaded(activity, productInfoBean, sizeChartBtn, variantLayout, variantBlockLayout, sizeChart, response));
                    }

                    variantvalView.setOnClickListener(createVariantClickListener(activity, VariantArrayList, variantvalView, variantImage, isColor, selectedVariants, productInfoBean, bottomSheet));
                }

                variantLayout.addView(variantsRow);
            }
            variantLayout.setVisibility(View.VISIBLE);
            variantBlockLayout.setVisibility(View.VISIBLE);
        } else {
            variantBlockLayout.setVisibility(View.GONE);
            variantLayout.setVisibility(View.GONE);
        }
        singleVariantLayout.setVisibility(View.GONE);

    }

    /**
     * Replaces the manual bank form with a horizontal list of saved accounts. A new adapter is
     * built each time and given selectedBankIndex again, so the selection survives a reload.
     * Clicks on the edit control go to onBankAccountAction.
     */
    private void showBankAccounts(ArrayList<BankAccountBean> bankAccounts) {
        bankDetailWrap.setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rl_bank)).setVisibility(View.VISIBLE);
        bankAccountList.setVisibility(View.VISIBLE);

        TextView tv_addNewBank = findViewById(R.id.tv_add_new_bank);
        tv_addNewBank.setVisibility(View.VISIBLE);
        tv_addNewBank.setOnClickListener(v -> onAddBankClicked(v));
        bankAccountAdapter = new BankAccountAdapter(this, bankAccounts);
        bankAccountList.setAdapter(bankAccountAdapter);
        bankAccountAdapter.setSelectedPosition(selectedBankIndex);
        bankAccountAdapter.setFooterVisible(false);
        bankAccountAdapter.setReturnMode(true);
        bankAccountAdapter.setSelectable(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        bankAccountList.setLayoutManager(layoutManager);
        bankAccountAdapter.setOnItemClickListener((view, position) -> onBankAccountAction(view, position));


    }

    /**
     * Opens a bottom sheet listing the variants. Each entry's id is its list index j, so the
     * callback's `which` indexes straight back into variantArrayList. Colour variants with a
     * usable hex code get a tinted swatch, other colour variants a multicolour icon, and the rest
     * plain text.
     */
    private void showVariantPicker(final Activity activity, final ArrayList<Variant> variantArrayList, final TextView variantvalView, final String variantName, final String variantCode,
                                   final ImageView variantImage, final boolean isColorVariant, final LinkedHashMap<String, String> selectedVariants, ProductInfoBean productInfoBean) {

        final BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.title(variantName);
        for (int j = 0; j < variantArrayList.size(); j++) {
            try {
                // The literal text "null" is treated like a missing colour code.
                if (isColorVariant && variantArrayList.get(j).hexColorCode != null && !"null".equalsIgnoreCase(variantArrayList.get(j).hexColorCode)) {
                    if (variantArrayList.get(j).hexColorCode.trim().length() > 0 && variantArrayList.get(j).hexColorCode.contains("#")) {
                        LayerDrawable layerDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
                        GradientDrawable gradient = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layer2);
                        gradient.setColor(Color.parseColor(variantArrayList.get(j).hexColorCode));
                        builder.sheet(j, layerDrawable, variantArrayList.get(j).variantName);
                    } else {
                        builder.sheet(j, activity.getResources().getDrawable(R.drawable.multicolor_icon), variantArrayList.get(j).variantName);
                    }
                } else {
                    builder.sheet(j, variantArrayList.get(j).variantName);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
                builder.sheet(j, variantArrayList.get(j).variantName);
            }
        }
        builder.listener((dialog, which) -> onVariantColorPicked(isColorVariant, variantImage, variantArrayList, activity, variantvalView, selectedVariants, variantCode, productInfoBean, dialog, which));
        variantSheet = builder.show();
    }

    /**
     * Both branches build the manual bank form, and only a form that requires bank details also
     * animates it open. BankLoadListener.onError uses this as its fallback.
     */
    private void initBankSection(ReturnFormBean form) {
        if (form.bankDetailsRequired) {
            setupBankForm(form);
            ViewAnimations.expand(bankDetailWrap);
        } else {
            setupBankForm(form);
        }
    }

    /**
     * Locks the submit button, logs an analytics event, shows the loading dialog and posts the
     * payload as the request body with network retry off on the requester. SubmitResponseListener
     * handles the outcome and unlocks the button.
     */
    private void submitReturn(JSONObject object) {
        setSubmitEnabled(false);
        GoogleTracker.trackEvent("ReturnForm", "Click", "Submit Form", this);
        loadingDialog.show();
        TokenRequester<String> returnRequester = new TokenRequester<>(this, new SubmitResponseListener());
        returnRequester.setMethod(Request.Method.POST);
        returnRequester.setRequestBody(object.toString());
        returnRequester.setSendJsonContentType(false);
        returnRequester.setAppendToBody(true);
        returnRequester.setUseTokenParams(true);
        returnRequester.setNetworkRetryAllowed(false);
        returnRequester.fetch(ServiceUrls.submitReturnFileUrl);
    }

    /**
     * If the replacement product has options, this starts a fresh selectedVariants map, which
     * drops earlier picks, and redraws the rows. Otherwise it runs the eligibility check without a
     * popup and hides the options block.
     */
    private void refreshReplacementVariants() {
        if ((replacementProduct != null) && (replacementProduct.productOptions != null) && (replacementProduct.productOptions.size() > 0)) {
            selectedVariants = new LinkedHashMap<>();
            final RelativeLayout variantLayout = findViewById(R.id.rl_variant_block_row1);
            variantLayout.setVisibility(View.GONE);
            replacementMessage.setVisibility(View.GONE);
            variantRowLayout = findViewById(R.id.ll_variant_block_row2);
            final RelativeLayout singleVariantLayout = findViewById(R.id.rl_variant_block);
            renderProductVariants(this, replacementProduct, selectedVariants, variantRowLayout, variantLayout, singleVariantLayout, variantSheet);
        } else {
            noVariantMessage.setVisibility(View.GONE);
            // With no options there are no chosen variants, so a "failure" answer takes the branch
            // that switches the user to refund.
            checkReplacementEligibility(false);
            replacementOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Walks selectedVariants in insertion order, using the counter i to reach the i-th row of
     * variantRowLayout and the i-th product option. At the first option still set to "" it opens
     * that option's picker and returns false. When every option is chosen it returns true, with
     * selectedVariantJson holding optionId to variantId. An empty map returns true with an empty
     * JSON object.
     */
    private boolean collectVariantSelections(final Activity activity, final List<ProductOptions> VariantArrayList, ImageView variantImageView, boolean isColorVariant) {
        selectedVariantJson = new JSONObject();

        int i = 0;
        if (AppUtils2.isNotEmpty(selectedVariants)) {
            for (Map.Entry<String, String> entry : selectedVariants.entrySet()) {

                try {
                    // Relies on the row layout nesting: the row's child 1 holds the swatch at
                    // index 0 and the value text at index 1. If that structure changes, these
                    // casts fail and the catch below shows "Please select Options".
                    final TextView variantvalView = (TextView) ((LinearLayout) ((LinearLayout) variantRowLayout.getChildAt(i)).getChildAt(1)).getChildAt(1);
                    final ImageView variantImage = (ImageView) ((LinearLayout) ((LinearLayout) variantRowLayout.getChildAt(i)).getChildAt(1)).getChildAt(0);
                    final String optionId = entry.getKey();
                    final String optionVal = entry.getValue();
                    if (optionVal.equalsIgnoreCase("")) {
                        final ProductOptions productOption;
                        if (AppUtils2.isNotEmpty(VariantArrayList) && AppUtils2.isNotEmpty(VariantArrayList.get(i).optionId)) {
                            productOption = VariantArrayList.get(i);
                            if (AppUtils2.isNotEmpty(variantvalView) && productOption.optionId.equalsIgnoreCase(variantvalView.getTag().toString())) {

                                showVariantPicker(activity, productOption.variants, variantvalView,
                                        productOption.optionName, productOption.optionId, variantImage, isColorVariant, selectedVariants, replacementProduct);
                            } else {
                                showVariantPicker(activity, productOption.variants, variantvalView,
                                        productOption.optionName, productOption.optionId, variantImage, isColorVariant, selectedVariants, replacementProduct);
                            }
                        } else {
                            Toast.makeText(this, "Please select Options", Toast.LENGTH_LONG).show();
                        }
                        // Returning false stops the caller. Picking from the opened sheet calls
                        // onVariantColorPicked, which runs this walk again and so moves on to the
                        // next unchosen option.
                        return false;
                    } else {
                        selectedVariantJson.put(optionId, optionVal);
                    }
                    i++;
                } catch (Exception e) {
                    Toast.makeText(this, "Please select Options", Toast.LENGTH_LONG).show();
                    return false;

                }
            }
        }
        return true;
    }

    /**
     * Hides all eligibility labels, shows the progress bar and requests serviceability for the
     * order and zip code. The response decides nssCheckFailed (status 0 means failed) and
     * customerWillSend (anything other than a "Success" message with a data array). A network
     * error sets nssCheckFailed and leaves customerWillSend unchanged.
     */
    private void checkAddressEligibility(String orderId, String zipcode) {
        final TextView eligibleText = findViewById(R.id.tv_addressEligible);
        final TextView notEligibleText = findViewById(R.id.tv_addressNotEligible);
        final TextView notEligibleInfoTxt = findViewById(R.id.tv_notEligibleInfo);
        notEligibleInfo = findViewById(R.id.tv_notEligibleInfo2);

        eligibleText.setVisibility(View.GONE);
        notEligibleText.setVisibility(View.GONE);
        notEligibleInfoTxt.setVisibility(View.GONE);
        notEligibleInfo.setVisibility(View.GONE);

        notEligibleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the disabled link block further fetches until showTermsDialog
                // enables the link again and the dialog's cancel handler clears the flag.
                if (!termsRequested) {
                    fetchTermsPage();
                    termsRequested = true;
                    notEligibleInfo.setEnabled(false);
                }
            }
        });
        moreAddressesView.setVisibility(View.GONE);
        addressProgress.setVisibility(View.VISIBLE);

        final TokenRequester<JSONObject> requester = new TokenRequester<>(this, new TokenRequester.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                addressProgress.setVisibility(View.GONE);
                // optInt defaults to 0, so a missing status also counts as a failed check.
                if (JsonUtils.optInt("status", response, 0) == 0) {
                    nssCheckFailed = true;
                } else {
                    nssCheckFailed = false;
                }
                // For example, {"status":1,"message":"Success","data":[]} gives nssCheckFailed
                // false, pickup shipping and the eligible label.
                if (JsonUtils.optString("message", response, "").equalsIgnoreCase("Success") && JsonUtils.getJsonArray("data", response) != null) {
                    customerWillSend = false;
                    eligibleText.setVisibility(View.VISIBLE);
                    notEligibleText.setVisibility(View.GONE);
                    notEligibleInfoTxt.setVisibility(View.GONE);
                    notEligibleInfo.setVisibility(View.GONE);
                } else {
                    customerWillSend = true;
                    eligibleText.setVisibility(View.GONE);
                    notEligibleText.setVisibility(View.VISIBLE);
                    notEligibleInfoTxt.setVisibility(View.VISIBLE);
                    notEligibleInfo.setVisibility(View.VISIBLE);
                    eligibleText.setVisibility(View.GONE);
                }
                moreAddressesView.setVisibility(View.VISIBLE);
            }

            @Override
            public JSONObject parseResponse(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onError(VolleyError error) {
                addressProgress.setVisibility(View.GONE);
                nssCheckFailed = true;
                LogUtils.logException(error);

                if (moreAddressesView != null) {
                    moreAddressesView.setVisibility(View.VISIBLE);
                }
            }
        });
        requester.setMethod(Request.Method.GET);
        requester.setTokenAuth(true);
        // The zip code and the fixed shipment_type parameter are appended to the URL that ApiUrls
        // builds for the order.
        requester.fetch(new ApiUrls().rmaServiceabilityUrl(orderId) + "&source_zipcode=" + zipcode + "&shipment_type=3");
    }

    /**
     * Asks the server whether the item can be replaced, sending the chosen variant. A "failure"
     * status sets replacementAvailable to false: if variants were chosen it asks for another size
     * or colour, otherwise it forces refund and disables the replacement radio. Any other status
     * sets replacementAvailable to true. A parse exception or network error leaves it false.
     */
    private void checkReplacementEligibility(boolean showPopUp) {

        if (showPopUp) {
            // The new dialog replaces the loadingDialog field, so later show and dismiss calls act
            // on this dialog.
            loadingDialog = LoadingDialog.show(this, "", "");
        }

        TokenRequester.Listener<String> responseListener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (showPopUp)
                    LoadingDialog.dismiss(loadingDialog);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String replacementStatus = JsonUtils.optString("status", jsonResponse);

                    if ("failure".equalsIgnoreCase(replacementStatus)) {

                        if ((selectedVariantJson != null) && (selectedVariantJson.length() > 0)) {
                            replacementMessage.setText("Replacement is not availabe for this product. Select Refund or choose other Size/Color");
                            replacementMessage.setVisibility(View.VISIBLE);
                        } else {
                            ((RadioButton) findViewById(R.id.rb_refund)).performClick();
                            findViewById(R.id.rb_replacement).setClickable(false);
                            findViewById(R.id.rb_replacement).setEnabled(false);
                            noVariantMessage.setText("Replacement is not availabe for this product.\nYou will be refunded for this product.");
                            noVariantMessage.setVisibility(View.VISIBLE);
                        }
                        replacementAvailable = false;
                        // The info panel is collapsed only while it is visible and replacement is
                        // checked, so the animation never runs on a panel that is already hidden.
                        if (findViewById(R.id.ll_replacementInfo).getVisibility() == View.VISIBLE && returnTypeGroup != null) {
                            if (returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_replacement) {
                                ViewAnimations.collapse(findViewById(R.id.ll_replacementInfo));
                            }
                        }

                    } else {
                        replacementMessage.setVisibility(View.GONE);
                        noVariantMessage.setVisibility(View.GONE);
                        replacementAvailable = true;
                        if (findViewById(R.id.ll_replacementInfo).getVisibility() == View.GONE && returnTypeGroup != null) {
                            if (returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_replacement) {
                                ViewAnimations.expand(findViewById(R.id.ll_replacementInfo));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    replacementAvailable = false;
                }
            }

            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onError(VolleyError error) {
                if (showPopUp)
                    LoadingDialog.dismiss(loadingDialog);
                try {
                    replacementMessage.setVisibility(View.GONE);
                    noVariantMessage.setVisibility(View.GONE);
                    replacementAvailable = false;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };

        JSONObject body = new JSONObject();
        try {
            body.put("productId", productId);
            body.put("orderId", orderId);
            body.put("userId", returnForm.userId);
            try {
                // Kept in its own try so that a bad variantIndex drops only itemId and the rest of
                // the body is still sent.
                body.put("itemId", returnForm.orderDetail.products.get(variantIndex).itemId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            body.put("returnedAmount", quantityInput.getText().toString());
            body.put("selectedVariant", selectedVariantJson);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<String> requester = new TokenRequester<>(this, responseListener);
        requester.setAppendToBody(true);
        requester.setRequestBody(body.toString());
        requester.setMethod(Request.Method.POST);
        requester.fetch(ServiceUrls.checkReturnCloneUrl);
    }

    /**
     * Validates the form and builds the return request. On the first invalid input it shows a
     * toast or a field error and returns null, and the callers submit only when the result is not
     * null. The checks run in this order: bank details, reason, sub reason, method, replacement
     * variants, refund mode, IMEI, parcel condition.
     */
    private JSONObject buildReturnPayload(ReturnFormBean form, List<String> imageNames) {
        final JSONObject jsonObject = new JSONObject();
        // A hidden manual form means either a saved account or no bank data, so every bank key
        // starts as "". A visible form must pass validateBankDetails. Any other visibility, such
        // as INVISIBLE, returns null.
        if (findViewById(R.id.ll_bankDetailWrap).getVisibility() == View.GONE) {
            JsonUtils.putData("bank_name", "", jsonObject);
            JsonUtils.putData("other_bank", "", jsonObject);
            JsonUtils.putData("bank_type", "", jsonObject);
            JsonUtils.putData("account_no", "", jsonObject);
            JsonUtils.putData("ifsc_code", "", jsonObject);
            JsonUtils.putData("bank_branch", "", jsonObject);
            // Saved-account fields replace the empty strings only while the account list is
            // visible and an account is selected.
            if (findViewById(R.id.rv_bankaccount_details).getVisibility() == View.VISIBLE) {
                if (AppUtils2.isNotEmpty(bankAccountAdapter)) {
                    BankAccountBean bankAccount = bankAccountAdapter.getSelectedAccount();
                    if (AppUtils2.isNotEmpty(bankAccount)) {
                        try {
                            JsonUtils.putData("bank_id", bankAccount.bankId, jsonObject);
                            JsonUtils.putData("bank_name", bankAccount.paymentOptionId, jsonObject);
                            JsonUtils.putData("other_bank", "", jsonObject);
                            JsonUtils.putData("bank_type", bankAccount.accountType, jsonObject);
                            JsonUtils.putData("account_no", bankAccount.accountNumber, jsonObject);
                            JsonUtils.putData("ifsc_code", bankAccount.ifscCode, jsonObject);
                            JsonUtils.putData("bank_branch", bankAccount.branch, jsonObject);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    JsonUtils.putData("neftIdSelected", bankAccountAdapter.getSelectedAccountId(), jsonObject);
                }
            }
        } else {
            if (findViewById(R.id.ll_bankDetailWrap).getVisibility() == View.VISIBLE) {
                if (validateBankDetails()) {
                    JsonUtils.putData("bank_name", bankName, jsonObject);
                    JsonUtils.putData("other_bank", "", jsonObject);
                    JsonUtils.putData("bank_type", bankType, jsonObject);
                    JsonUtils.putData("account_no", accountNoInput.getText().toString(), jsonObject);
                    JsonUtils.putData("ifsc_code", ifscInput.getText().toString(), jsonObject);
                    JsonUtils.putData("bank_branch", branchInput.getText().toString(), jsonObject);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        JsonUtils.putData("order_id", orderId, jsonObject);
        JsonUtils.putData("user_id", form.userId, jsonObject);

        // Position 0 is the placeholder that bindReturnForm inserted.
        if (mainReasonSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select reason", Toast.LENGTH_LONG).show();
            mainReasonSpinner.requestFocus();
            return null;
        }
        if (selectedSubReason == null) {
            Toast.makeText(this, "Please select sub reason", Toast.LENGTH_LONG).show();
            return null;
        }

        JsonUtils.putData("apv_req", selectedSubReason.approvalRequired, jsonObject);
        JsonUtils.putData("mc_apv_req", selectedSubReason.merchantApprovalRequired, jsonObject);
        JsonUtils.putData("picture_req", selectedSubReason.pictureRequired, jsonObject);
        JsonUtils.putData("payment_id", form.orderDetail.paymentId, jsonObject);

        if (selectedReason == null) {
            Toast.makeText(this, "Please select a method", Toast.LENGTH_LONG).show();
            return null;
        }
        JsonUtils.putData("cust_msg", selectedReason.customerMessage, jsonObject);
        JsonUtils.putData("action", selectedReason.propertyId, jsonObject);


        //Variant related things
        if ((returnTypeGroup != null) && returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_replacement) {
            if ((replacementProduct != null) && (replacementProduct.productOptions != null) && (replacementProduct.productOptions.size() > 0)) {
                if (!replacementAvailable || !collectVariantSelections(this, replacementProduct.productOptions, new ImageView(this), false)) {
                    // A non-empty selection here means the server rejected that combination, so
                    // the user is asked for a different one.
                    if ((selectedVariantJson != null) && (selectedVariantJson.length() > 0)) {
                        Toast.makeText(this, "Please select other variant", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Please select variant", Toast.LENGTH_SHORT).show();
                    }
                    return null;
                } else {
                    JsonUtils.putData("replacementVariant", selectedVariantJson.toString(), jsonObject);
                }

            }
        }

        JsonUtils.putData("username", form.firstName + " " + form.lastName, jsonObject);
        if (!commentInput.getText().toString().isEmpty())
            JsonUtils.putData("comment", commentInput.getText().toString(), jsonObject);
        else
            JsonUtils.putData("comment", "", jsonObject);

        JsonUtils.putData("key", "YOUR_API_KEY", jsonObject);
        JsonUtils.putData("meta_reason", metaReason, jsonObject);
        JsonUtils.putData("meta_reason_value", metaReasonValue, jsonObject);
        JsonUtils.putData("return_address_id", returnAddressId, jsonObject);
        // Sends the serviceability result as "Y" or "N".
        if (nssCheckFailed)
            JsonUtils.putData("nssCheckFail", "Y", jsonObject);
        else
            JsonUtils.putData("nssCheckFail", "N", jsonObject);
        if (customerWillSend) {
            JsonUtils.putData("shipping_mode", "cust_will_send_product", jsonObject);
        } else {
            JsonUtils.putData("shipping_mode", "pick_up_frm_my_shipping_add", jsonObject);
        }
        // All remaining fields depend on a refund mode. If none is set, the method shows a toast
        // and returns null.
        if (refundMode != null && !"".equalsIgnoreCase(refundMode)) {
            JsonUtils.putData("refund_mode", refundMode, jsonObject);

            final JSONArray imagesArray = new JSONArray();
            for (int counter = 0; counter < imageNames.size(); counter++) {
                Log.d("STOREAPP", imageNames.get(counter));
                imagesArray.put(imageNames.get(counter));
            }

            JsonUtils.putData("upload_rma_pic", imagesArray, jsonObject);
            final JSONObject returnsObject = new JSONObject();
            final JSONObject childObject = new JSONObject();

            JsonUtils.putData("product_id", productId, childObject);
            JsonUtils.putData("chosen", "Y", childObject);
            JsonUtils.putData("amount", quantityInput.getText().toString(), childObject);
            if (selectedSubReason != null) {
                JsonUtils.putData("reason", selectedSubReason.propertyId, childObject);
                JsonUtils.putData("reason_name", selectedSubReason.property, childObject);
            }

            JsonUtils.putData("available_amount", form.orderDetail.products.get(variantIndex).price, childObject);
            // Nests the item under its cart id, for example
            // {"returns":{"<cartId>":{"product_id":…,"chosen":"Y","amount":"2",…}}}, and the items
            // array below carries the same cart id.
            JsonUtils.putData(form.orderDetail.products.get(variantIndex).cartId, childObject, returnsObject);

            JsonUtils.putData("returns", returnsObject, jsonObject);

            final JSONArray itemsArray = new JSONArray();
            try {
                itemsArray.put(0, form.orderDetail.products.get(variantIndex).cartId);
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
            JsonUtils.putData("items", itemsArray, jsonObject);
            JsonUtils.putData("key", "YOUR_API_KEY", jsonObject);
            // The IMEI is optional. An empty field is skipped, and a non-empty value must be
            // exactly 15 characters after trimming. For example, 14 characters trigger the toast
            // and a null result. Only the length is checked.
            if (imeiInput.getText().toString().trim().length() > 0) {
                if (imeiInput.getText().toString().trim().length() == 15) {
                    JsonUtils.putData("imei_no", imeiInput.getText().toString().trim(), jsonObject);
                } else {
                    Toast.makeText(this, "Enter valid IMEI number", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
            // Parcel condition is needed only while the group is visible, which setupImageUpload
            // arranges for picture-required sub reasons. A button reading "Yes" sends "Y" and any
            // other button sends "N".
            if (parcelConditionGroup.getVisibility() == View.VISIBLE) {
                if (parcelConditionGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, "Select value for parcel condition", Toast.LENGTH_SHORT).show();
                    return null;
                } else if (((RadioButton) findViewById(parcelConditionGroup.getCheckedRadioButtonId())).getText().toString().trim().equals("Yes")) {
                    JsonUtils.putData("parcel_received_in_intact_condition", "Y", jsonObject);
                } else {
                    JsonUtils.putData("parcel_received_in_intact_condition", "N", jsonObject);
                }
            }

            return jsonObject;
        } else {
            Toast.makeText(this, "Please select the refund mode", Toast.LENGTH_LONG).show();
            return null;
        }

    }

    /**
     * Shows the downloaded HTML in a WebView inside an AlertDialog, with JavaScript enabled, and
     * enables the terms link again. The dialog's progress bar is visible below 100 percent and
     * hidden at 100. The cancel button and a cancel by back press both clear termsRequested.
     */
    private void showTermsDialog(String termsBody) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.web, null, false);
        final WebView webView = dialogView.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.clearHistory();
        notEligibleInfo.setEnabled(true);
        webView.clearFormData();
        webView.clearCache(true);
        webView.loadDataWithBaseURL("", termsBody, "text/html", "UTF-8", null);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (dialogView == null)
                    return;

                final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);

                if (progressBar == null)
                    return;

                progressBar.setVisibility(View.VISIBLE);
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

        });
        adb.setView(dialogView);
        adb.setNegativeButton("CANCEL", (dialog, which) -> onTermsCancelClicked(dialog, which));
        adb.setOnCancelListener(dialog -> onTermsDismissed(dialog));

        adb.create().show();
    }

    /**
     * Loads one saved account's full details by posting the user id and user_neft_id to the bank
     * details URL. EditBankListener then opens the edit screen with the response.
     */
    private void fetchEditBankAccount(String accountId) {
        final String userId = PrefsHelper.getString(this, "user_id", "");
        loadingDialog = LoadingDialog.show(this, "", "");
        final TokenRequester<String> requester = new TokenRequester<>(this, new EditBankListener(accountId));
        requester.setMethod(Request.Method.POST);
        final JSONObject object = new JSONObject();
        try {
            object.put("key", "YOUR_API_KEY");
            object.put("platform", "A");
            object.put("user_id", userId);
            object.put("user_neft_id", accountId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        requester.setRequestBody(object.toString());
        requester.setAppendToBody(true);
        requester.fetch(ServiceUrls.bankDetailsUrl);
    }

    /**
     * Hides the change-bank link while loading. If no bank list is stored under "bank_names_list",
     * it fetches all banks first (mode 0), and that listener stores the list and then loads the
     * saved accounts. Otherwise it goes straight to loadBankAccounts.
     */
    private void loadBankNames(ReturnFormBean form) {
        changeBankView.setVisibility(View.GONE);
        try {
            bankProgress = findViewById(R.id.pb_bank_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String bankNamesList = PrefsHelper.getString(this, "bank_names_list", "");
        if (!AppUtils2.isNotEmpty(bankNamesList)) {
            final BankLoadListener requestorListener = new BankLoadListener(0, form);
            final TokenRequester<String> requester = new TokenRequester<>(this, requestorListener);
            requester.setMethod(Request.Method.GET);
            requester.setAppendToBody(true);
            requester.fetch(ServiceUrls.allBanksUrl);
        } else {

            loadBankAccounts(form);
        }
    }

    /**
     * Fetches the page at ServiceUrls.pageLinks[9][1]. parseResponse reads the object under the
     * same row's key [9][0], then page_content[0].block_text, and hands that HTML to
     * showTermsDialog. On error the failure is only logged.
     */
    private void fetchTermsPage() {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        final TokenRequester<String> page = new TokenRequester<>(this, new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(loadingDialog);
                showTermsDialog(response);

            }

            @Override
            public String parseResponse(String response) throws JSONException {
                return new JSONObject(response).getJSONObject(ServiceUrls.pageLinks[9][0]).getJSONArray("page_content").getJSONObject(0).getString("block_text");
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
            }
        });

        page.fetch(ServiceUrls.pageLinks[9][1]);
    }

    /**
     * GETs the return form for orderId, the stored user_id and itemId and parses it into a
     * ReturnFormBean. Success shows the content and calls bindReturnForm. Error hides the loader
     * and shows "Something went wrong."
     */
    private void loadReturnForm() {
        final TokenRequester<ReturnFormBean> requester = new TokenRequester<>(this, new TokenRequester.Listener<ReturnFormBean>() {
            @Override
            public void onSuccess(ReturnFormBean response) {

                findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);

                returnForm = response;
                bindReturnForm(returnForm);
            }

            @Override
            public ReturnFormBean parseResponse(String response) throws JSONException {
                Log.e("Return Request Data", response);
                return new ReturnFormBean().parseForm(new JSONObject(response));
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_returnAlreadyFiled)).setText("Something went wrong.");
                findViewById(R.id.tv_returnAlreadyFiled).setVisibility(View.VISIBLE);
            }
        });
        requester.setMethod(Request.Method.GET);
        requester.setAppendToBody(true);
        // The order id is appended directly after returnFormUrl, followed by the user_id and
        // item_id parameters.
        requester.fetch(ServiceUrls.returnFormUrl + orderId + "&user_id=" + PrefsHelper.getString(this, "user_id", "") + "&item_id=" + itemId);
    }

    /**
     * Finds an action whose property equals the title, ignoring case; for example, "Refund"
     * matches "refund". Otherwise it returns the first action, which throws when returnActions is
     * empty.
     */
    private ReturnReasonBean findReasonByTitle(ReturnFormBean form, String title) {
        for (int index = 0; index < form.returnActions.size(); index++) {
            if (form.returnActions.get(index).property.equalsIgnoreCase(title)) {
                return form.returnActions.get(index);
            }
        }

        return form.returnActions.get(0);
    }

    /**
     * Posts the user id to the bank details URL in mode 1. parseResponse reduces the reply to
     * "success" or "fail" through parseBankDetails, and onSuccess then shows the saved accounts or
     * the change-bank link.
     */
    private void loadBankAccounts(ReturnFormBean form) {
        final String userId = PrefsHelper.getString(this, "user_id", "");

        final BankLoadListener requestorListener = new BankLoadListener(1, form);
        final TokenRequester<String> requester = new TokenRequester<>(this, requestorListener);
        requester.setMethod(Request.Method.POST);
        final JSONObject object = new JSONObject();
        try {
            object.put("key", "YOUR_API_KEY");
            object.put("platform", "A");
            object.put("user_id", userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        requester.setRequestBody(object.toString());
        requester.setAppendToBody(true);
        requester.fetch(ServiceUrls.bankDetailsUrl);
    }

    /**
     * Checks the manual bank fields in a fixed order and stops at the first failure, which gets an
     * error message and focus. Successful checks clear their own error. It returns true only when
     * every check passes.
     */
    private boolean validateBankDetails() {

        if (accountHolderInput.getText().toString().trim().isEmpty()) {
            accountHolderLayout.setError(getResources().getString(R.string.invalid_banking_username));
            focusField(accountHolderInput);
            return false;
        } else
            accountHolderLayout.setError(null);

        // The spinners' placeholders are detected by comparing the selected item's text with their
        // labels.
        if ("Select Bank Name".equalsIgnoreCase(bankSpinner.getSelectedItem().toString())) {
            bankNameLayout.setError(getString(R.string.invalid_banking_bankname));
            focusField(bankSpinner);
            return false;
        } else
            bankNameLayout.setError(null);
        if ("Select Account Type".equalsIgnoreCase(accountTypeSpinner.getSelectedItem().toString())) {
            bankTypeLayout.setError(getString(R.string.invalid_banking_acctype));
            focusField(accountTypeSpinner);
            return false;
        } else
            bankTypeLayout.setError(null);
        // For example, a trimmed account number of 7 or 29 characters fails, while 8 to 28 passes.
        if (accountNoInput.getText().toString().trim().isEmpty() || accountNoInput.getText().toString().trim().length() < 8 || accountNoInput.getText().toString().trim().length() > 28) {
            accountNoLayout.setError(getResources().getString(R.string.invalid_banking_bankaccnumber));
            focusField(accountNoInput);
            return false;
        } else
            accountNoLayout.setError(null);
        // Expects 11 characters: four letters (or '*'), a literal '0', then six letters, digits or
        // '*'. For example, "ABCD0123456" passes and "ABCD1123456" fails at the fifth character.
        if (ifscInput.getText().toString().trim().isEmpty() || !ifscInput.getText().toString().trim().matches("[A-Za-z*]{4}[0][0-9A-Za-z*]{6}")) {
            ifscLayout.setError(getResources().getString(R.string.invalid_banking_bankifsccode));
            focusField(ifscInput);
            return false;
        } else
            accountNoLayout.setError(null);
        if (branchInput.getText().toString().trim().isEmpty()) {
            branchLayout.setError(getResources().getString(R.string.invalid_banking_bankbranchname));
            focusField(branchInput);
            return false;
        } else
            branchLayout.setError(null);
        return true;
    }

    /**
     * Clearing the flag lets the link fetch the terms again.
     */
    private void onTermsCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        termsRequested = false;
    }

    private void onTermsDismissed(DialogInterface dialog) {
        termsRequested = false;
    }

    /**
     * Called back when the replacement product info arrives. The progress bar is hidden, a null
     * product shows "Replacement not available", and a product is stored and its variant rows
     * drawn.
     */
    private void onReplacementProductLoaded(ProductInfoBean productSource, int resultCode) {
        try {
            variantProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (productSource == null) {
            Toast.makeText(this, "Replacement not available", Toast.LENGTH_LONG).show();
        } else {
            replacementProduct = productSource;
            refreshReplacementVariants();
        }
    }

    /**
     * Finds the option whose optionId matches the clicked view's tag and opens its variant picker.
     */
    private void onVariantOptionClicked(List VariantArrayList, TextView variantvalView, Activity activity, ImageView variantImage, boolean isColorVariant, LinkedHashMap selectedVariants, ProductInfoBean productInfoBean, View view) {
        ProductOptions productOptions;
        for (int i = 0; i < VariantArrayList.size(); i++) {
            if (((ProductOptions) VariantArrayList.get(i)).optionId.equalsIgnoreCase(variantvalView.getTag().toString())) {
                productOptions = (ProductOptions) VariantArrayList.get(i);
                showVariantPicker(activity, productOptions.variants, variantvalView,
                        productOptions.optionName, productOptions.optionId, variantImage, isColorVariant, selectedVariants, productInfoBean);
            }

        }
    }

    private void onChangeBankClicked(View v) {
        openBankingDetails();

    }

    /**
     * Opens the terms page in WebViewActivity, with the page address in the "value" extra.
     */
    private void openCluesBucksTerms(View v) {
        final Intent termsIntent = new Intent(this, WebViewActivity.class);
        termsIntent.putExtra("to_open_url", true);
        termsIntent.putExtra("page_name", "Terms & Conditions ");
        termsIntent.putExtra("value", "https://cdn.store.example/images/banners/tnc_rewards.html");
        startActivity(termsIntent);
    }

    /**
     * Remove buttons pass 1-based slot numbers, which are converted to a list index here. Removing
     * shifts later images forward. For example, removing slot 2 of three moves image 3 into slot 2
     * when the previews are redrawn.
     */
    private void removeUploadedImage(int imageIndex, View v) {
        imageIndex -= 1;
        if (imageIndex < photoUploader.getSelectedImages().size()) {
            imageViews[imageIndex].setImageBitmap(null);
            photoUploader.getSelectedImages().remove(imageIndex);
            refreshImagePreviews();
        }
    }

    /**
     * Decides the branch by comparing the checked button's text with R.string.refund. Refund
     * resets selectedVariants and hides the replacement UI. It sets refund_in_cb when
     * cluesBucksEnabled or prepaid is 1, and shows the mode card in that case. Replacement shows
     * the mode card only when cluesBucksEnabled is not 1, switches selectedReason and starts
     * loading the replacement product.
     */
    private void onReturnTypeChanged(ReturnFormBean form, RadioGroup rg, int i) {
        if (((RadioButton) rg.findViewById(i)).getText().toString().equalsIgnoreCase(getString(R.string.refund))) {
            selectedReason = findReasonByTitle(form, "Refund");

            ViewAnimations.collapse(findViewById(R.id.ll_replacementInfo));
            replacementOptionsLayout.setVisibility(View.GONE);

            selectedVariants = new LinkedHashMap<>();
            if (form.cluesBucksEnabled == 1 || form.prepaid == 1) {
                refundMode = "refund_in_cb";
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
            }
            cluesBucksInfo.setVisibility(View.VISIBLE);
        } else {
            cluesBucksInfo.setVisibility(View.GONE);
            if (form.cluesBucksEnabled == 1) {
                refundMode = "refund_in_cb";
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cv_modeOfRefund).setVisibility(View.VISIBLE);
            }
            selectedReason = findReasonByTitle(form, "Replacement");
            ViewAnimations.expand(findViewById(R.id.ll_replacementInfo));
            loadReplacementProduct();
        }
    }

    /**
     * Decides by comparing the checked button's text with R.string.clues_bucks. That mode sets
     * refund_in_cb and hides the bank sections. Any other button sets refund_in_ac, and bank data
     * is loaded only when the form requires bank details.
     */
    private void onRefundModeChanged(ReturnFormBean form, RadioGroup rg, int i) {
        if (((RadioButton) rg.findViewById(i)).getText().toString().equalsIgnoreCase(getString(R.string.clues_bucks))) {
            refundMode = "refund_in_cb";
            if (form.bankDetailsRequired) {
                ViewAnimations.collapse(bankDetailWrap);
            }
            try {
                ((RelativeLayout) findViewById(R.id.rl_bank)).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.ll_cluesbucksInfo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_cluesbucksInfo).setVisibility(View.GONE);
            refundMode = "refund_in_ac";
            if (form.bankDetailsRequired) {
                loadBankNames(form);
            }
        }
    }

    /**
     * Opens the address book with the address currently in use: the shipping address while
     * returnAddressId is "0", otherwise the chosen one. Request code 122 is handled in
     * onActivityResult.
     */
    private void openAddressBook(View v) {
        final Intent intent = new Intent(this, AddressBookActivity.class);
        intent.putExtra("is_from_returns", true);
        try {
            Address selectedAddress = new Address();
            if ("0".equalsIgnoreCase(returnAddressId))
                selectedAddress.id = returnForm.orderDetail.shippingAddress.id;
            else
                selectedAddress.id = returnAddressId;
            intent.putExtra("extra_address", selectedAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, 122);
    }

    private void onConfirmSubmit(ReturnFormBean form, DialogInterface dialog, int i) {
        submitReturnRequest(form);
    }

    /**
     * If the order used cbUsed above zero, the user must confirm in a dialog first. Otherwise the
     * request goes straight to submitReturnRequest.
     */
    private void onSubmitClicked(ReturnFormBean form, View v) {

        if (NumberUtils.parseIntOrZero(form.orderDetail.cbUsed) > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Are you sure?")
                    .setMessage(Html.fromHtml("Redeemed CluesBucks+ are non-refundable on order returns."))


                    .setPositiveButton("Continue", (dialog, i) -> onConfirmSubmit(form, dialog, i)).setNegativeButton("Cancel", null).show();

        } else {
            submitReturnRequest(form);
        }
    }

    private void onSizeChartLoaded(final Activity activity, final ProductInfoBean productInfoBean, final TextView sizeChartBtn, final LinearLayout variantLayout, final RelativeLayout singleVariantLayout, ArrayList sizeChart, int response) {
        // A first entry whose unit is "failure" counts as no chart. For empty or failed results
        // the button is made invisible through setupSizeChartButton.
        if (AppUtils2.isNotEmpty(sizeChart) && !"failure".equalsIgnoreCase(((SizeChartBeanNew) sizeChart.get(0)).unit)) {
            sizeChartList = sizeChart;
            setupSizeChartButton(activity, productInfoBean, sizeChartList, true, sizeChartBtn, variantLayout, singleVariantLayout);
        } else {
            setupSizeChartButton(activity, productInfoBean, sizeChartList, false, sizeChartBtn, variantLayout, singleVariantLayout);
        }
    }

    private void onAddBankClicked(View view) {
        openBankingDetails();
    }

    /**
     * Reacts only to the edit control. The current selection is saved so the list can restore it
     * after editing.
     */
    private void onBankAccountAction(View view, int itemPosition) {
        if (view.getId() != R.id.tv_bankingdetails_editaccount) {
            return;
        }
        try {
            selectedBankIndex = bankAccountAdapter.getSelectedPosition();
            fetchEditBankAccount(bankAccountAdapter.getAccounts().get(itemPosition).neftId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs when a variant is picked from the sheet. It updates the swatch and the label and
     * records the variantId under the option's code. If every option now has a value, it runs the
     * eligibility check with a popup. Otherwise collectVariantSelections opens the next unchosen
     * option's picker, so pickers follow each other one by one.
     */
    private void onVariantColorPicked(boolean isColorVariant, ImageView variantImage, ArrayList variantArrayList, Activity activity, TextView variantvalView, LinkedHashMap selectedVariants, String variantCode, ProductInfoBean productInfoBean, DialogInterface dialog, int which) {

        try {
            replacementMessage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isColorVariant && variantImage != null && (((Variant) variantArrayList.get(which)).hexColorCode != null) && !"null".equalsIgnoreCase(((Variant) variantArrayList.get(which)).hexColorCode)) {
                if (((Variant) variantArrayList.get(which)).hexColorCode.trim().length() > 0
                        && ((Variant) variantArrayList.get(which)).hexColorCode.contains("#")) {
                    LayerDrawable layerDrawable = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
                    GradientDrawable gradient = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.layer2);
                    gradient.setColor(Color.parseColor(((Variant) variantArrayList.get(which)).hexColorCode));
                    variantImage.setImageDrawable(gradient);
                } else {
                    variantImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.multicolor_icon));
                }
                variantImage.setVisibility(View.VISIBLE);
            } else {
                variantImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        variantvalView.setText(((Variant) variantArrayList.get(which)).variantName);
        selectedVariants.put(variantCode, ((Variant) variantArrayList.get(which)).variantId);
        if (collectVariantSelections(activity, productInfoBean.productOptions, variantImage, isColorVariant)) {
            checkReplacementEligibility(true);
        }
    }

    /**
     * A path without "http" anywhere gets a fixed host prefix. The intent's productImageUrl, when
     * not empty, takes precedence over both forms.
     */
    private void loadProductImage(final ImageView productImageView, String productImage) {
        final String productPath;
        if (!productImage.contains("http")) {
            productPath = "http://cdn1.store.example/" + productImage;
        } else {
            productPath = productImage;
        }
        if (productImageUrl != null && !productImageUrl.equalsIgnoreCase("")) {
            RequestManager.loadImage(this, productImageUrl, productImageView);
        } else {
            RequestManager.loadImage(this, productPath, productImageView);
        }
    }

    /**
     * Fetches the replacement product only when the stored flag "is_replacementclone_enable" is
     * true, which defaults to false. With the flag off, replacementProduct stays null, the options
     * block is hidden and the payload carries no variant data.
     */
    private void loadReplacementProduct() {
        if (PrefsHelper.getBoolean(this, "is_replacementclone_enable", false)) {
            variantProgress = findViewById(R.id.pb_variant);
            variantProgress.setVisibility(View.VISIBLE);
            VeldaniaApiClient.fetchBasicProductInfo(this, productId, (cloneSource, resultCode) -> onReplacementProductLoaded(cloneSource, resultCode));
        } else {
            try {
                replacementOptionsLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the size chart button and makes it open SizeChartActivity with the chart list in a
     * bundle. The branch for giftable or points-eligible products adds product_id only when
     * productName is not empty and does not change the layouts' visibility. A false flag makes the
     * button invisible, so it still takes up its space.
     */
    private void setupSizeChartButton(final Activity activity, final ProductInfoBean productInfoBean, final ArrayList<SizeChartBeanNew> sizeChart, boolean showSizeChartButton, final TextView sizeChartbtn, LinearLayout varianrLayout, RelativeLayout relativeLayout) {
        if (showSizeChartButton) {
            sizeChartbtn.setVisibility(View.VISIBLE);
            if (!productInfoBean.isGiftable && !productInfoBean.isPointsEligible) {
                sizeChartbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SizeChartActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", productInfoBean.productName);
                        bundle.putString("product_name", productInfoBean.category);
                        bundle.putParcelableArrayList("sizechart_data", sizeChart);
                        intent.putExtra("sizechart_info", bundle);
                        startActivity(intent);
                    }
                });
                varianrLayout.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.VISIBLE);

            } else {
                sizeChartbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SizeChartActivity.class);
                        Bundle bundle = new Bundle();
                        if (AppUtils2.isNotEmpty(productInfoBean.productName)) {
                            bundle.putString("product_id", productInfoBean.productName);
                        }
                        bundle.putString("product_name", productInfoBean.category);
                        bundle.putParcelableArrayList("sizechart_data", sizeChart);
                        intent.putExtra("sizechart_info", bundle);
                        startActivity(intent);
                    }
                });

            }
        } else {
            sizeChartbtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns a listener that looks up the option by tag when it is clicked, so the tag set in
     * renderProductVariants decides which picker opens.
     */
    private View.OnClickListener createVariantClickListener(final Activity activity, final List VariantArrayList, final TextView variantvalView,
                                                            final ImageView variantImage, final boolean isColorVariant, final LinkedHashMap selectedVariants,
                                                            final ProductInfoBean productInfoBean, final BottomSheet bottomSheet) {
        return v -> onVariantOptionClicked(VariantArrayList, variantvalView, activity, variantImage, isColorVariant, selectedVariants, productInfoBean, v);

    }

    /**
     * Opens the bank details screen in return mode. The list reloads when a "refresh_bank_list"
     * event reaches the listener registered in onCreate.
     */
    private void openBankingDetails() {
        final Intent intent = new Intent(this, BankingDetailsActivity.class);
        intent.putExtra("IS_FOR_RETURN", true);
        startActivity(intent);
    }

    // Image upload from gallery
    private void pickImages(boolean isMultiple) {
        // Request code 64 brings the result back to onActivityResult, which passes it to
        // photoUploader.
        final Intent intent = new Intent();
        intent.setType("image/*");
        if (isMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 64);
    }

    /**
     * Runs as parseResponse for mode-1 bank loads. Only an integer status of 200 stores
     * response.bank_details in bankDetailsJson and returns "success". Any other status, a parse
     * error or a null reply returns "fail".
     */
    private String parseBankDetails(String response) {
        if (response != null) {
            try {
                final JSONObject responseJSON = new JSONObject(response);

                if (JsonUtils.optInt("status", responseJSON) == 200) {
                    bankDetailsJson = JsonUtils.getJsonArray("bank_details", JsonUtils.getJsonObject("response", responseJSON));
                    return "success";
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return "fail";
    }

    /**
     * Wires the quantity steppers between 1 and available. The field starts at available, so
     * increase starts greyed. For example, with available 3, two decrease taps go 3 to 2 to 1 and
     * grey out decrease. Each tap while replacement is checked loads the replacement product or
     * redraws its variants, which clears earlier picks.
     */
    private void setupQuantityButtons(final int available) {
        final Button increase = findViewById(R.id.btn_increase);
        final Button decrease = findViewById(R.id.btn_decrease);
        if (available <= 1) {
            increase.setBackgroundResource(R.drawable.bg_circle_white_unselected);
            decrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
        } else {
            increase.setBackgroundResource(R.drawable.bg_circle_white_unselected);
        }

        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentQty = NumberUtils.parseIntOrZero(quantityInput.getText().toString());
                // Values of 1 or less are left unchanged, so the quantity never goes below 1.
                if (currentQty > 1) {
                    quantityInput.setText(String.valueOf(currentQty - 1));
                    increase.setBackgroundResource(R.drawable.bg_circle_white);
                    if (currentQty - 1 == 1) {
                        decrease.setBackgroundResource(R.drawable.bg_circle_white_unselected);
                    }
                }
                try {
                    if (((RadioButton) findViewById(R.id.rb_replacement)).isChecked()) {
                        if (replacementProduct == null)
                            loadReplacementProduct();
                        else if ((replacementProduct.productOptions != null) && (replacementProduct.productOptions.size() > 0)
                                && (returnTypeGroup != null) && (returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                            refreshReplacementVariants();
                        } else {
                            replacementOptionsLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });

        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentQty = NumberUtils.parseIntOrZero(quantityInput.getText().toString());
                // The upper bound is the remaining quantity that bindReturnForm computed.
                if (currentQty < available) {
                    quantityInput.setText(String.valueOf(currentQty + 1));
                    decrease.setBackgroundResource(R.drawable.bg_circle_white);
                    if (currentQty + 1 == available) {
                        increase.setBackgroundResource(R.drawable.bg_circle_white_unselected);
                    }
                }
                try {
                    if (((RadioButton) findViewById(R.id.rb_replacement)).isChecked()) {
                        if (replacementProduct == null)
                            loadReplacementProduct();
                        else if ((replacementProduct.productOptions != null) && (replacementProduct.productOptions.size() > 0)
                                && (returnTypeGroup != null) && (returnTypeGroup.getCheckedRadioButtonId() == R.id.rb_replacement)) {
                            refreshReplacementVariants();
                        } else {
                            replacementOptionsLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
    }

    /**
     * After a successful replacement return, posts a clone request built from the submit response
     * through ReturnDetailBean, using its first product. Each field has its own try, so one
     * missing field leaves the others in the body. If parsing yields null, an empty body is
     * posted. The outcome is only logged.
     */
    private void submitReplacementClone(JSONObject toProcess) {
        TokenRequester.Listener<String> responseListener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.logDebug("Replacement Clone success");
            }

            @Override
            public String parseResponse(String response) {
                LogUtils.logDebug("Replacement Clone" + response);
                return response;
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebug("Replacement Clone error");
            }
        };

        JSONObject body = new JSONObject();

        try {
            ReturnDetailBean submitResponse = null;
            submitResponse = new ReturnDetailBean().parseResponse(toProcess);
            if (submitResponse != null) {
                try {
                    body.put("returnId", submitResponse.returnId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                body.put("orderId", submitResponse.orderId);
                try {
                    body.put("productId", submitResponse.orderDetail.products.get(0).productId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    body.put("itemId", submitResponse.orderDetail.products.get(0).itemId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    body.put("merchantId", submitResponse.orderDetail.products.get(0).companyId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    // The quantity comes from the live input field, not from the server response.
                    body.put("quantity", NumberUtils.parseIntOrZero(quantityInput.getText().toString()));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    body.put("orderPrice", submitResponse.orderDetail.products.get(0).price);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    body.put("action", selectedReason.propertyId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                if (selectedSubReason != null) {
                    body.put("reason", selectedSubReason.propertyId);
                    body.put("reason_name", selectedSubReason.property);
                }
                body.put("variantOptions", selectedVariantJson);
                try {
                    body.put("user_id", submitResponse.userId);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                body.put("is_automated", 1);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<String> requester = new TokenRequester<>(this, responseListener);
        requester.setAppendToBody(true);
        requester.setRequestBody(body.toString());
        LogUtils.logDebugTag("ReplacementTest", "Request : " + body.toString());
        requester.setMethod(Request.Method.POST);
        requester.fetch(ServiceUrls.replacementCloneUrl);
    }

    /**
     * If the field accepts focus, the soft keyboard is forced visible so a text field can be
     * corrected at once.
     */
    private void focusField(View field) {
        if (field.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitReturnRequest(final ReturnFormBean form) {
        // getChildCount counts item views attached to the RecyclerView, not adapter items. A list
        // not yet laid out therefore reads as zero, the same as an empty one. The request stops
        // only when the bank-account radio is checked, the form requires bank details and the
        // manual bank form is not shown.
        if (bankAccountList.getChildCount() == 0 && bankAccountRadio.isChecked() && form.bankDetailsRequired && bankDetailWrap.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, "Enter Bank Details First", Toast.LENGTH_SHORT).show();
            return;
        }
        // Names already uploaded on an earlier attempt are reused without uploading again.
        if (!photoUploader.getUploadedImageNames().isEmpty()) {
            final JSONObject jsonObject = buildReturnPayload(form, photoUploader.getUploadedImageNames());
            // A null payload leaves the button enabled, since only submitReturn disables it.
            if (jsonObject != null)
                submitReturn(jsonObject);

        } else if (!imageRequired || !photoUploader.getSelectedImages().isEmpty()) {
            if (!photoUploader.getSelectedImages().isEmpty()) {
                loadingDialog.show();
                setSubmitEnabled(false);
                // The uploader is reset and prepared before each new upload batch.
                photoUploader.resetUpload();
                photoUploader.prepareUpload();
                photoUploader.uploadImages(new ImageUploader.UploadCallback() {
                    @Override
                    public void onImagesReady(List<String> imageNames) {
                        final JSONObject jsonObject = buildReturnPayload(form, imageNames);
                        if (jsonObject != null) {
                            Toast.makeText(ReturnRequestActivity.this, "Images Uploaded", Toast.LENGTH_SHORT).show();
                            submitReturn(jsonObject);
                        } else {
                            LoadingDialog.dismiss(loadingDialog);
                            setSubmitEnabled(true);
                        }
                    }
                });
            } else {
                final JSONObject jsonObject = buildReturnPayload(form, new ArrayList<>());
                if (jsonObject != null)
                    submitReturn(jsonObject);
            }
        } else {
            // Reached only when the sub reason requires pictures and none are selected.
            Toast.makeText(this, "Please add some images", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the chosen address's name and its toString text in place of the shipping address.
     */
    private void showSelectedAddress(final Address selectedAddress) {
        final TextView addressTextView = findViewById(R.id.tv_address);
        final TextView createrView = findViewById(R.id.tv_username);
        createrView.setText(selectedAddress.firstName + " " + selectedAddress.lastName);
        addressTextView.setText(selectedAddress.toString());
    }

    /**
     * Applies the sub reason's picture rule: "Y" shows the parcel-condition question and requires
     * photos, other sub reasons hide it. A null sub reason only clears imageRequired and leaves
     * the parcel views as they were. Each call also rewires the upload button, which asks for
     * permission with request code 103, and rebuilds the preview and remove-button arrays.
     */
    private void setupImageUpload(final ReturnFormBean returnFormBean, ReturnReasonBean subReason) {

        final TextView addPhotoButton;

        findViewById(R.id.ll_imageUpload);

        if (subReason == null) {
            imageRequired = false;
        } else if ("Y".equalsIgnoreCase(subReason.pictureRequired)) {
            parcelLabel.setVisibility(View.VISIBLE);
            parcelConditionGroup.setVisibility(View.VISIBLE);
            imageRequired = true;
        } else {
            parcelLabel.setVisibility(View.GONE);
            parcelConditionGroup.setVisibility(View.GONE);
            imageRequired = false;
        }

        addPhotoButton = findViewById(R.id.btn_uploadImage);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions(new PermissionResultListener() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        if (isGranted) {
                            pickImages(true);
                        } else {
                            showMediaPermissionDialog();
                        }
                    }
                }, false, 103);
            }
        });

        imageViews = new ImageView[3];
        for (int i = 1; i <= imageViews.length; i++) {
            // Looks up the ids iv_image1 to iv_image3 by name, so those ids must exist in the
            // layout.
            imageViews[i - 1] = findViewById(getResources().getIdentifier("iv_image" + i, "id", getPackageName()));
        }

        removeImageViews = new ImageView[3];
        for (int i = 1; i <= removeImageViews.length; i++) {
            // The 1-based slot number is captured per iteration for removeUploadedImage.
            final int imgIndex = i;
            removeImageViews[i - 1] = findViewById(getResources().getIdentifier("iv_remove" + i, "id", getPackageName()));
            removeImageViews[i - 1].setOnClickListener(v -> removeUploadedImage(imgIndex, v));
        }

    }

    /**
     * Clears a TextInputLayout's error as soon as its field holds any text. Clearing the field
     * does not bring the error back. The target view must be a TextInputLayout, or the cast fails.
     */
    private static class ClearErrorWatcher implements TextWatcher {

        private View targetLayout;

        private ClearErrorWatcher(View targetLayout) {
            this.targetLayout = targetLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0)
                ((TextInputLayout) targetLayout).setError(null);
        }
    }

    /**
     * Handles results only when they are RESULT_OK. Code 122 is the address book and 64 the image
     * picker. Exceptions in either case are printed and the screen stays as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 122:
                    try {
                        final Address address = data.getParcelableExtra("extra_address");
                        // Both flags come from the address book and replace the values set by the
                        // serviceability check.
                        customerWillSend = data.getBooleanExtra("isNss", false);
                        nssCheckFailed = data.getBooleanExtra("isNssCheckFailed", false);
                        returnAddressId = address.id;
                        showSelectedAddress(address);
                        // When isNssCheckFailed is true, the eligible label is shown and the
                        // not-eligible labels are hidden. Otherwise customerWillSend picks between
                        // the two label sets.
                        if (nssCheckFailed) {
                            ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.GONE);
                            findViewById(R.id.tv_notEligibleInfo).setVisibility(View.GONE);
                        } else {
                            if (customerWillSend) {
                                ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_notEligibleInfo).setVisibility(View.VISIBLE);
                                notEligibleInfo.setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.GONE);
                            } else {
                                ((TextView) findViewById(R.id.tv_addressNotEligible)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_addressEligible)).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_notEligibleInfo).setVisibility(View.GONE);
                                notEligibleInfo.setVisibility(View.GONE);
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 64:
                    try {
                        photoUploader.handleActivityResult(requestCode, resultCode, data);
                        refreshImagePreviews();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * The status bar colour is set before super.onCreate. The form request starts before the other
     * views are looked up. That works because network callbacks arrive only after onCreate
     * returns, when replaceFlagView, cluesBucksInfo, the parcel views and the IMEI views already
     * exist for bindReturnForm.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_return);
        setupDrawerToolbar("Request Return");
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("order_id");
            itemId = getIntent().getStringExtra("item_id");
            // Missing productImage and productId extras become empty strings, so later code can
            // compare them without null checks.
            productImageUrl = getIntent().getStringExtra("productImage") == null ? "" : getIntent().getStringExtra("productImage");
            productId = getIntent().getStringExtra("productId");
            productId = productId != null ? productId : "";
        }
        photoUploader = new ImageUploader(this);
        photoUploader.setMultipleSelection(true);


        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);

        loadReturnForm();

        replaceFlagView = findViewById(R.id.cv_return_replace_flag);
        flagTitle = findViewById(R.id.tv_flag_title);
        flagMessage = findViewById(R.id.tv_flag_msg);
        addressProgress = findViewById(R.id.pb_addressCheck);
        bankAccountList = findViewById(R.id.rv_bankaccount_details);

        // An adapter over the empty list is attached now. showBankAccounts replaces it once
        // accounts load.
        bankAccountAdapter = new BankAccountAdapter(this, bankAccounts);
        bankAccountList.setAdapter(bankAccountAdapter);
        changeBankView = findViewById(R.id.change_bank);
        changeBankView.setOnClickListener(v -> onChangeBankClicked(v));
        bankAccountRadio = findViewById(R.id.bank_account);

        parcelLabel = findViewById(R.id.parcel_txtView);
        parcelConditionGroup = findViewById(R.id.radiogrp_parcel);

        imeiLabel = findViewById(R.id.txt_view_imei);
        imeiInput = findViewById(R.id.et_imei);

        // Any listener already registered under "refresh_bank_list" is removed before this one is
        // added.
        EventBus.getInstance().unregister("refresh_bank_list");
        EventBus.getInstance().register("refresh_bank_list", new EventListener() {
            @Override
            protected void onEvent(Object data) {
                // Reloads bank data with the current returnForm, which stays null until the form
                // download succeeds.
                loadBankNames(returnForm);
            }
        });

        cluesBucksInfo = findViewById(R.id.tv_cb_non_refund);
        // The inline image in the HTML is resolved by HtmlImageGetter.
        cluesBucksInfo.setText(Html.fromHtml("CluesBucks+ are <font color='#16a6b1'>Non-refundable <img src='info.png'></font>", new HtmlImageGetter(this), null));
        cluesBucksInfo.setOnClickListener(v -> openCluesBucksTerms(v));
    }

    /**
     * Handles the submit response. The dialog is always closed, the button unlocked and
     * "return_filed" posted. On "success" it may start the replacement clone, then opens
     * SubmitNotificationActivity with the response object and finishes. Any other status shows the
     * first error string from the response array.
     */
    class SubmitResponseListener implements TokenRequester.Listener<String> {

        @Override
        public void onSuccess(String response) {
            LoadingDialog.dismiss(loadingDialog);
            setSubmitEnabled(true);
            EventBus.getInstance().post("return_filed", "");
            if (response != null) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String status = JsonUtils.optString("status", responseJson);

                    if (status != null) {
                        if (status.equalsIgnoreCase("success")) {
                            final JSONObject dataJson = JsonUtils.getJsonObject("response", responseJson);

                            if (dataJson != null) {
                                try {
                                    final JSONObject returnInfo = JsonUtils.getJsonObject("return_info", dataJson);
                                    String action = JsonUtils.optString("action", returnInfo, "");
                                    // The clone request is sent only for replacements the
                                    // eligibility check allowed and whose return_info.action is
                                    // "1".
                                    if (replacementAvailable && "1".equalsIgnoreCase(action)) {
                                        submitReplacementClone(responseJson);
                                    }
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }

                                Bundle data = new Bundle();
                                data.putString("json_data", "" + dataJson.toString());
                                Intent intent = new Intent(ReturnRequestActivity.this, SubmitNotificationActivity.class);
                                intent.putExtra("data", data);
                                startActivity(intent);
                                ReturnRequestActivity.this.finish();
                            }

                        } else {
                            JSONArray errors = JsonUtils.getJsonArray("response", responseJson);
                            if (errors != null && errors.length() > 0) {
                                String error = errors.getString(0);

                                if (error != null) {
                                    Toast.makeText(ReturnRequestActivity.this, error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                    Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public String parseResponse(String response) {
            return response;
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(loadingDialog);
            setSubmitEnabled(true);
            // Picks the message from current network availability.
            if (AppUtils2.isNetworkAvailable(ReturnRequestActivity.this))
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles two kinds of bank load. Mode 0 fetches the bank list, stores it when the status
     * string is "200", and always goes on to loadBankAccounts. Mode 1 receives "success" or "fail"
     * from parseBankDetails and shows saved accounts or the change-bank link. Any error falls back
     * to the manual bank form.
     */
    class BankLoadListener implements TokenRequester.Listener<String> {

        private int requestMode;
        private ReturnFormBean returnForm;

        BankLoadListener(int requestMode, ReturnFormBean returnFormBean) {
            this.requestMode = requestMode;
            this.returnForm = returnFormBean;
            try {
                // The progress bar is shown when the listener is built, which happens just before
                // each request. bankProgress is assigned in loadBankNames.
                bankProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(String response) {

            try {
                bankProgress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (requestMode == 0) {

                if (response != null) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.has("status")) {
                            final String status = JsonUtils.optString("status", jsonObject);
                            if (status != null) {
                                if (status.equalsIgnoreCase("200"))
                                    PrefsHelper.putString(ReturnRequestActivity.this, "bank_names_list", jsonObject.toString());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                loadBankAccounts(returnForm);
            } else if (requestMode == 1) {
                LoadingDialog.dismiss(loadingDialog);

                // In mode 1 the response is the value parseResponse returned, not the raw body.
                if ("success".equalsIgnoreCase(response)) {
                    if (ReturnRequestActivity.this.bankDetailsJson != null && bankDetailsJson.length() > 0) {
                        try {
                            bankAccounts = (ArrayList<BankAccountBean>) BankAccountBean.parseAccounts(bankDetailsJson, true);
                            showBankAccounts(bankAccounts);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    } else {
                        // With no saved accounts the link is shown so the user can add one in
                        // BankingDetailsActivity.
                        changeBankView.setVisibility(View.VISIBLE);
                    }
                } else {
                    changeBankView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public String parseResponse(String response) {
            if (requestMode == 0) {
                return response;
            } else if (requestMode == 1) {
                return parseBankDetails(response);
            }
            return response;
        }

        @Override
        public void onError(VolleyError error) {
            try {
                bankProgress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initBankSection(returnForm);
        }
    }

    /**
     * Opens BankingDetailsActivity in edit-for-return mode with the fetched account JSON and its
     * id. A null response does nothing, and errors show a server or no-connection message.
     */
    class EditBankListener implements TokenRequester.Listener<String> {

        private String bankId;

        EditBankListener(String bankId) {
            this.bankId = bankId;
        }

        @Override
        public void onSuccess(String response) {
            LoadingDialog.dismiss(loadingDialog);
            if (response != null) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    final Intent editIntent = new Intent(ReturnRequestActivity.this, BankingDetailsActivity.class);
                    final Bundle data = new Bundle();
                    data.putString("edit_bank_json", jsonObject.toString());
                    data.putBoolean("isedit_bankingdetails", true);
                    data.putString("user_bank_id", bankId);
                    editIntent.putExtra("IS_FOR_RETURN", true);
                    editIntent.putExtra("IS_BANK_EDIT_RETURN", true);
                    editIntent.putExtras(data);
                    startActivity(editIntent);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public String parseResponse(String response) {
            return response;
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(loadingDialog);
            if (AppUtils2.isNetworkAvailable(ReturnRequestActivity.this))
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ReturnRequestActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }
    }

}
