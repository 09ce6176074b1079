package com.veldania.fragments.pdp;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.veldania.R;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.pdp.AppliedCBbean;
import com.veldania.bean.pdp.DeliveryInfoBean;
import com.veldania.bean.pdp.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.PromotionBean;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.utils.AppUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.StringCapitalizer;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.view.LoadingDialog;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {

    private TextView buyButton;
    private View contentView;
    private ImageView codIcon;
    private String dob;
    private ImageView greenTick3;
    private AppliedCBbean appliedCashback;
    private RelativeLayout deliveryEstimateBlock;
    private TextView titleTextView;
    private LinearLayout deliveryCheckLayout;
    private LinearLayout changePincodeBlock;
    private TextView subtitleTextView;
    private TextView messageTextView;
    private TextView codText;
    private TextView infoTextView;
    private TextView deliveryDate;
    private View cbInfoIcon;
    private View cluesBucksPlusAnchor;
    private LinearLayout containerLayout;
    private TextView itemAvailableText;
    ImageView iconImageView;
    TextView labelTextView;
    private String pincode;
    private LinearLayout friendsLikesBlock;
    private View dividerView;
    private TextView friendsLikesInvitedMsg;
    private ImageView bannerImageView;
    private TextView headerTextView;
    private TextView inviteDeliveryMsg;
    private TextView detailTextView;
    private LinearLayout itemsLayout;
    private TextView footerTextView;
    private View itemsAvailableBlock;
    Activity activity;
    private TextView offerAmount;
    private WebView descriptionWebView;
    private View purchaseActionBlock;
    private ProductInfoBean productInfo;
    private ImageView descriptionArrow;
    private TextView inviteCouponMsg;
    private String productId;
    private EditText inputEditText;
    private Button buyNowButton;
    private String categoryId;
    private Button btnBuyNow;
    LoadingDialog loadingDialog;
    private OfferCountDownTimer dealTimer;
    private ImageView couponIconView;
    private boolean detailsExpanded;
    private ProgressBar progressBar;
    private OfferCountDownTimer offerTimer;
    private TextView statusTextView;
    private View headerView;
    private View exchangeSection;
    private FriendsLikesInviteCartInfo mFriendsLikesInfo;
    private TextView moreSellers;
    private FrameLayout frameContainer;
    private RelativeLayout relativeContainer;
    private ImageView inviteIcon;
    private View overlayView;
    private CountDownTimer countDownTimer;
    private TextView noteTextView;
    private List<PersonalizeProductBean> personalizedProducts;
    private View sectionView;
    private TextView summaryTextView;
    private View topView;
    private View arrowIcon;
    private View bottomView;
    private Boolean descriptionExpanded = Boolean.FALSE;
    private boolean dataLoaded = false;
    private boolean isProcessing = false;
    private boolean isRefreshed = false;
    private int selectedIndex = 0;
    private boolean isShown = false;
    private int quantity = 1;

    /**
     * The description is expanded whenever a legal notice exists, otherwise it is collapsed. The
     * current expanded state is not consulted.
     */
    private void toggleDescription() {
        if (AppUtils.isNotEmpty(productInfo) && AppUtils.isNotEmpty(productInfo.legalNotice)) {
            descriptionWebView.setVisibility(View.VISIBLE);
            descriptionArrow.setImageResource(R.drawable.svg_ic_up_teal);
            descriptionExpanded = true;
            // The legal notice is wrapped in a fixed viewport with zoom disabled, and images are
            // capped at the screen width. With a null base URL, relative links in the notice have
            // no base to resolve against.
            descriptionWebView.loadDataWithBaseURL(null, "<head><meta name='viewport' content='width=device-width, initial-scale=1.0, " +
                    "maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>"
                    + productInfo.legalNotice, "text/html; charset=utf-8", "UTF-8", null);
        } else {
            descriptionWebView.setVisibility(View.GONE);
            descriptionExpanded = false;
            descriptionArrow.setImageResource(R.drawable.svg_ic_down_teal);
        }
    }

    private void loadPinCodeZone() {
        // The zone widget is toggled only when a pincode was stored earlier.
        String lastPincode = PrefsHelper.getString(activity, "pinCodeForZone", "");
        if (AppUtils.isNotEmpty(lastPincode)) {
            VeldaniaApiClient.getInstance().toggleWidgetVisibility(activity, productId, arrowIcon);
        }
    }

    private void updateDateOfBirth(View rootView, DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        // DatePicker months are zero-based, so one is added before formatting. Day and month are
        // zero-padded to two digits, so selectedMonth 2 with day 7 gives "03" and "07".
        int actualMonth = selectedMonth + 1;
        String day = selectedDay < 10 ? "0" + selectedDay : "" + selectedDay;
        String month = actualMonth < 10 ? "0" + actualMonth : "" + actualMonth;

        // Create API format: YYYY-MM-DD
        dob = selectedYear + "-" + month + "-" + day;

        // Display format: DD/MM/YYYY for user
        EditText et_dob = rootView.findViewById(R.id.et_dob);
        // With a four-digit year this display text is always 10 characters, which is the length
        // submitInsuranceForm checks for. The API value in dob is kept separately and is what gets
        // submitted.
        et_dob.setText(day + "/" + month + "/" + selectedYear);
    }

    private void checkPincodeDelivery(View rootView) {
        // With no network, a toast is shown and no request is made.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchFullProductInfo(activity, productId, (response, type) -> bindProductInfo(rootView, response, type));
    }

    private void showReturnPolicy() {
        try {
            // The tooltip is shown only while the coupon icon is visible. A non-empty hsnCode
            // replaces the default return-policy text. Failures are logged rather than thrown.
            if (couponIconView.getVisibility() == View.VISIBLE) {
                String title = "";
                String message;

                if (AppUtils.isNotEmpty(productInfo.hsnCode)) {
                    message = productInfo.hsnCode;
                } else {
                    message = "If applicable customer can place a return/replacement request within 10 Days of order delivery." +
                            "<br> In case of damaged/missing/wrong product or empty parcel, the return/replacement request should be placed within 2 days of delivery.";
                }

                TooltipHelper.showVipClubTooltip(getActivity(), couponIconView, title, message);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void loadFriendsLikesList() {
        VeldaniaApiClient.getInstance().fetchFriendsLikers(activity, productId,
                (friendsLikesModal, type) -> showLikersDialog(friendsLikesModal, type));
    }

    private void showDatePicker(View rootView, View view) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view1, year1, month1, dayOfMonth) -> {
                    updateDateOfBirth(rootView, view1, year1, month1, dayOfMonth);
                },
                year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Future dates cannot be picked. The dialog opens on today's date.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void loadOtherSellers(View bottomSheetView) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchProductReviews(activity, productInfo.productName,
                "0", 0, (reviewInfo, type) -> bindOffers(bottomSheetView, reviewInfo, type));
    }

    private void showCluesBucksInfo() {
        // Each line is added only when its amount is positive. When only the CluesBucks+ amount is
        // positive, the message starts with a line break.
        if (appliedCashback != null && appliedCashback.applicableTotal > 0) {
            String tooltipMessage = "";

            if (appliedCashback.applicableCluesBucks > 0) {
                tooltipMessage += "Applicable CluesBucks : <font color='#50C25F'>" + appliedCashback.applicableCluesBucks + "</font> ( Available " + appliedCashback.availableCluesBucks + ")";
            }

            if (appliedCashback.applicableCluesBucksPlus > 0) {
                tooltipMessage += "<br>Applicable CluesBucks+: <font color='#50C25F'>" + appliedCashback.applicableCluesBucksPlus + "</font> ( Available " + appliedCashback.availableCluesBucksPlus + ")";
            }

            TooltipHelper.showVipClubTooltip(getActivity(), cbInfoIcon, tooltipMessage, null);
        } else {
            String cluesBucksPlusText = "Explore ways to earn <b>CluesBucks+</b> and get extra discount on every purchase.";
            TooltipHelper.showVipClubTooltip(getActivity(), cbInfoIcon, null, cluesBucksPlusText);
        }
    }

    /**
     * This strips the rupee symbol, the "MRP:" prefix and the thousands separators, so "MRP:
     * 1,299" becomes "1299". An empty view yields "".
     */
    private String getPriceValue(TextView view) {
        if (AppUtils.isNotEmpty(view)) {
            String value = view.getText().toString()
                    .replace(activity.getResources().getString(R.string.rupee_symbol), "")
                    .replace("MRP:", "")
                    .replaceAll(",", "")
                    .trim();
            return value;
        }
        return "";
    }

    private static void scrollInsuranceToBottom(View insuranceView) {
        ScrollView scrollView = insuranceView.findViewById(R.id.sv_insurance_content);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void bindSellerInfo(MerchantInfoBean response, View bottomSheetView) {
        if (AppUtils.isNotEmpty(bottomSheetView) && AppUtils.isNotEmpty(response)) {
            try {
                exchangeSection.setVisibility(View.VISIBLE);
                TextView tvName, tvLocation;
                RelativeLayout rl_seller_trmblock;
                tvName = bottomSheetView.findViewById(R.id.tv_pdp_seller_name);
                tvLocation = bottomSheetView.findViewById(R.id.tv_pdp_seller_location);
                rl_seller_trmblock = bottomSheetView.findViewById(R.id.rl_seller_trmblock);

                // The phone value is parsed as a number. A value that is not numeric parses to
                // zero and hides the block, the same as a phone of "0". ratingInfo is dereferenced
                // without a null check, and any exception lands in the catch below.
                if (AppUtils.isNotEmpty(response.merchantPhone) && !AppUtils.formatDecimal(NumberUtils.parseFloatOrZero(response.merchantPhone)).equalsIgnoreCase("0") &&
                        response.ratingInfo.ratingCount > 0) {
                    rl_seller_trmblock.setVisibility(View.VISIBLE);
                } else {
                    rl_seller_trmblock.setVisibility(View.GONE);
                }

                View tvViewStore = bottomSheetView.findViewById(R.id.tv_pdp_seller_store);
                View tvAbout = bottomSheetView.findViewById(R.id.tv_pdp_about_seller);

                // This runs after the phone and rating check, so a TRM merchant gets the block
                // shown even when that check hid it.
                if (response.vendorInfo != null && response.vendorInfo.isTrmMerchant) {
                    rl_seller_trmblock.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isNotEmpty(response.vendorInfo) && AppUtils.isNotEmpty(response.vendorInfo.companyName)) {
                    tvName.setText(response.vendorInfo.companyName.trim());
                }

                String location = getSellerLocation(response);
                if (AppUtils.isNotEmpty(location)) {
                    tvLocation.setText(location);
                }

                loadSellers(productInfo, moreSellers);

                tvViewStore.setOnClickListener(v -> {
                    openSellerStore(response, v);
                });

                tvAbout.setOnClickListener(v -> openSellerProfile(response, v));
                if (productInfo.isCod) {
                    callCompanyApi(response.vendorInfo.companyId);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

    }

    private void showCluesBucksPlusInfo() {
        // Nothing is shown when neither applied amount is positive.
        if (appliedCashback != null && (appliedCashback.appliedCluesBucks > 0 || appliedCashback.appliedCluesBucksPlus > 0)) {
            String tooltipMessage = "";

            if (appliedCashback.appliedCluesBucks > 0) {
                tooltipMessage += "Applicable CluesBucks : <font color='#50C25F'>" + appliedCashback.appliedCluesBucks + "</font> ( Available " + appliedCashback.availableCluesBucks + ")";
            }

            if (appliedCashback.appliedCluesBucksPlus > 0) {
                tooltipMessage += "<br>Applicable CluesBucks+: <font color='#50C25F'>" + appliedCashback.appliedCluesBucksPlus + "</font> ( Available " + appliedCashback.availableCluesBucksPlus + ")";
            }

            TooltipHelper.showVipClubTooltip(getActivity(), cluesBucksPlusAnchor, tooltipMessage, null);
        }
    }

    /**
     * The order of preference is "City, State", then city alone, then state alone. Each part is
     * trimmed and word-capitalized. Blank or missing parts are skipped, giving "" when both are
     * blank.
     */
    private String getSellerLocation(MerchantInfoBean response) {
        String sellerLocation = "";
        if (AppUtils.isNotEmpty(response.stateInfo)) {
            try {
                if (AppUtils.isNotEmpty(response.stateInfo.city) && AppUtils.isNotEmpty(response.stateInfo.state)
                        && AppUtils.isNotEmpty(response.stateInfo.city.trim()) && AppUtils.isNotEmpty(response.stateInfo.state.trim())) {
                    sellerLocation = StringCapitalizer.capitalizeWords(response.stateInfo.city.trim())
                            + ", " + StringCapitalizer.capitalizeWords(response.stateInfo.state.trim());
                } else if (AppUtils.isNotEmpty(response.stateInfo.city) && AppUtils.isNotEmpty(response.stateInfo.city.trim())) {
                    sellerLocation = StringCapitalizer.capitalizeWords(response.stateInfo.city.trim());

                } else if (AppUtils.isNotEmpty(response.stateInfo.state) && AppUtils.isNotEmpty(response.stateInfo.state.trim())) {
                    sellerLocation = StringCapitalizer.capitalizeWords(response.stateInfo.state.trim());
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return sellerLocation;
    }

    private void onInsuranceResult(View bottomSheetView, String status, int type) {
        // This callback may arrive after the fragment is detached, so nothing is touched unless it
        // is still added. On success, the form is hidden and the purchase continues.
        if (isAdded()) {
            LoadingDialog.dismiss(loadingDialog);
            if ("success".equalsIgnoreCase(status)) {
                bottomSheetView.findViewById(R.id.rl_insurance_content).setVisibility(View.GONE);
                buyNow(productId);
            }
        }
    }

    /**
     * Returns true only when logged in. Otherwise the login screen is opened and the caller should
     * stop.
     */
    private boolean requireLogin(String productId) {
        boolean isLogged = PrefsHelper.getBoolean(activity, "login_status_new", false);
        if (!isLogged) {
            openLogin(productId);
            return false;
        }
        return true;
    }

    private void loadPersonalizedProducts() {
        // Upselling is requested only when the pref flag is set. It defaults to off.
        if (PrefsHelper.getBoolean(activity, "pers_enable_PDP_android", false)) {
            String[] productIds = new String[]{productId};
            PersonalizeNetwork.getInstance().requestUpSelling(activity, productIds,
                    (response, type) -> onUpSellProductsLoaded(response, type));
        }
    }

    private void loadMerchantInfo(View rootView) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }
        VeldaniaApiClient.getInstance().fetchMerchantInfo(activity, productInfo.productName,
                (response, type) -> onMerchantInfoLoaded(rootView, response, type));
    }

    private void submitInsuranceForm(View rootView, View insuranceView) {
        RadioGroup genderGroup = rootView.findViewById(R.id.rg_gender);
        // getCheckedRadioButtonId returns -1 when no gender is checked, and findViewById(-1)
        // returns null, so the gender check below catches an empty selection.
        RadioButton selectedGender = rootView.findViewById(genderGroup.getCheckedRadioButtonId());
        EditText nameEdit = rootView.findViewById(R.id.et_name);
        EditText contactEdit = rootView.findViewById(R.id.et_contact);
        EditText dobEdit = rootView.findViewById(R.id.et_dob);

        if (nameEdit.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(activity, "Please enter Name", Toast.LENGTH_LONG).show();
            return;
        } else if (contactEdit.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(activity, "Please enter mobile number", Toast.LENGTH_LONG).show();
            return;
        } else if (contactEdit.getText().toString().trim().length() != 10) {
            Toast.makeText(activity, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
            return;
        } else if (dobEdit.getText().toString().trim().length() != 10) {
            Toast.makeText(activity, "Please select Date of Birth", Toast.LENGTH_LONG).show();
            return;
        } else if (selectedGender == null) {
            Toast.makeText(activity, "Please select gender", Toast.LENGTH_LONG).show();
            return;
        } else if (!((CheckBox) rootView.findViewById(R.id.cb_insurance)).isChecked()) {
            Toast.makeText(activity, "Please select Terms & Conditions", Toast.LENGTH_LONG).show();
            // The scroll is posted so that it runs after the pending layout pass and reaches the
            // real bottom, where the terms checkbox sits.
            rootView.findViewById(R.id.sv_insurance_content).post(() -> scrollInsuranceToBottom(rootView));
            return;
        }

        // The date sent is the yyyy-MM-dd dob field, not the displayed text. It stays null until a
        // date has been picked.
        VeldaniaApiClient.getInstance().submitBuyerDetails(activity, productId,
                nameEdit.getText().toString().trim(),
                contactEdit.getText().toString().trim(),
                dob, selectedGender.getText().toString(), (status, code) -> onInsuranceResult(rootView, status, code));
    }

    private void setupBuyButton() {
        // A tap on the buy button is routed to dismissCountdown with the tapped view.
        buyButton.setOnClickListener(v -> dismissCountdown(v));
    }

    private void showFriendsLikes(FriendsLikesInviteCartInfo campaignInfo, int type) {
        // The dialog is dismissed before the null check, so it never stays up when the response is
        // missing.
        LoadingDialog.dismiss(loadingDialog);
        if (campaignInfo == null) {
            return;
        }
        // Running countdowns are stopped before the block is rebuilt from the new campaign data.
        cancelCountdowns();

        if (AppUtils.isNotEmpty(campaignInfo)) {
            if (campaignInfo.status == 1) {

                String likerUserId = PrefsHelper.getString(activity, "liker_user_id", "");
                // The tracked label is "INVITE NOW" when no liker id is stored, otherwise "LIKE
                // NOW".
                String eventName = likerUserId.isEmpty() ? "INVITE NOW" : "LIKE NOW";
                ProductTrackingEvents.trackEvent(activity, "myapp.homenotification", "LDF|" + eventName);

                if (AppUtils.isNotEmpty(campaignInfo.messages) && !campaignInfo.messages.isEmpty()) {
                    if (campaignInfo.messages.containsKey("1") && AppUtils.isNotEmpty(campaignInfo.messages.get("1"))) {
                        friendsLikesInvitedMsg.setText(Html.fromHtml(campaignInfo.messages.get("1")));
                    }
                    showInviteText(campaignInfo);
                    if (campaignInfo.messages.containsKey("3") && AppUtils.isNotEmpty(campaignInfo.messages.get("3"))) {
                        offerAmount.setText(Html.fromHtml(campaignInfo.requiredQuantity + " " + campaignInfo.messages.get("3")));
                    }

                    if (campaignInfo.messages.containsKey("4") && AppUtils.isNotEmpty(campaignInfo.messages.get("4"))) {
                        String deliveryMsg = campaignInfo.messages.get("4");
                        // Handle pipe-separated values
                        if (deliveryMsg.split(Pattern.quote("|")).length == 1) {
                            inviteDeliveryMsg.setText(Html.fromHtml(deliveryMsg.split(Pattern.quote("|"))[0]));
                        } else if (deliveryMsg.split(Pattern.quote("|")).length == 2) {
                            inviteDeliveryMsg.setText(Html.fromHtml(deliveryMsg.split(Pattern.quote("|"))[0]));
                            inviteCouponMsg.setText(Html.fromHtml(deliveryMsg.split(Pattern.quote("|"))[1]));
                        }
                    }
                }

                // Show friends likes invite block
                friendsLikesBlock.setVisibility(View.VISIBLE);

                // Show invite icon and set click listener
                likerUserId = PrefsHelper.getString(activity, "liker_user_id", "");
                if (likerUserId.isEmpty()) {
                    inviteIcon.setVisibility(View.VISIBLE);
                    inviteIcon.setOnClickListener(v -> onInviteIconClick(v));
                } else {
                    inviteIcon.setVisibility(View.GONE);
                }

                // Compare the total quantity with the required quantity
                if (AppUtils.isNotEmpty(campaignInfo.totalQuantity)) {
                    // totalQuantity must be a decimal integer string. Anything else makes parseInt
                    // throw, and nothing in this method catches it.
                    int totalQty = Integer.parseInt(campaignInfo.totalQuantity);
                    // The purchase actions show only once the collected quantity reaches
                    // requiredQuantity. Below that, the whole invite block is hidden.
                    if (totalQty >= campaignInfo.requiredQuantity) {
                        itemsAvailableBlock.setVisibility(View.GONE);
                        purchaseActionBlock.setVisibility(View.VISIBLE);
                        buyNowButton.setVisibility(View.VISIBLE);
                        inviteCouponMsg.setVisibility(View.GONE);
                        btnBuyNow.setVisibility(View.GONE);

                        // A user who has not liked and has no liker id, or who is the liker, gets
                        // the summary. Any other user sees only the single Buy Now button.
                        if (campaignInfo.likeStatus != 1 && likerUserId.isEmpty()) {
                            showFriendsLikesSummary(mFriendsLikesInfo);
                        } else if (likerUserId.equalsIgnoreCase(PrefsHelper.getString(activity, "user_id", ""))) {
                            showFriendsLikesSummary(mFriendsLikesInfo);
                        } else {
                            // Show Buy Now button for other users
                            btnBuyNow.setVisibility(View.VISIBLE);
                            itemsAvailableBlock.setVisibility(View.GONE);
                            purchaseActionBlock.setVisibility(View.GONE);
                            buyNowButton.setVisibility(View.GONE);
                            inviteCouponMsg.setVisibility(View.GONE);
                        }

                        // Share (type 2) and like (type 3) run only when the stored liker is not
                        // the current user.
                        if (!PrefsHelper.getString(activity, "liker_user_id", "").equalsIgnoreCase(PrefsHelper.getString(activity, "user_id", ""))) {
                            if (type == 2) {
                                long now = new Date().getTime();
                                // endTime is in seconds and is converted to milliseconds before
                                // subtracting the current time. With 60 seconds left this gives
                                // 60000, so sharing goes ahead. An empty endTime counts as 0,
                                // which also shares.
                                long endTime = AppUtils.isNotEmpty(campaignInfo.endTime) ? ((Long.parseLong(campaignInfo.endTime)) * 1000) - now : 0;
                                if (endTime >= 0) {
                                    ProductShareHelper.getInstance().shareProductWithImage(activity, productInfo, this);
                                }
                            } else if (type == 3) {
                                handleLikeClick();
                            }
                        }
                    } else {
                        friendsLikesBlock.setVisibility(View.GONE);
                        inviteIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                friendsLikesBlock.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
            }
        } else {
            friendsLikesBlock.setVisibility(View.GONE);
            inviteIcon.setVisibility(View.GONE);
        }
    }
    private PersonalizeTrackerBean createTrackerBean(String pid, String algo, String fallback) {
        PersonalizeTrackerBean tracker = new PersonalizeTrackerBean();
        try {
            tracker.productId = pid;
            tracker.fallback = fallback;
            tracker.algo = algo;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return tracker;
    }

    private void onPromotionClicked(PromotionBean promotion, View view) {
        ProductShareHelper.getInstance().copyWithToast(getActivity(), promotion.couponCode);
        ProductTrackingEvents.trackCouponCopy(activity, promotion.couponCode);
    }

    /**
     * The deliveryDays values are: 0 not shippable, 1 no shipment needed, 2 invalid pincode, 3
     * deliverable with COD, 4 deliverable without COD. Any other value changes only the pincode
     * blocks at the end.
     */
    private void showDeliveryInfo(DeliveryInfoBean deliveryInfo, String pincode) {
        showPincodeDelivery();

        // Get default delivery date from prefs
        String defaultDeliveryDate = PrefsHelper.getString(getActivity(), "pdp_default_delivery_date", "Delivery in 2-5 Business days");

        if (AppUtils.isNotEmpty(deliveryInfo)) {
            switch (deliveryInfo.deliveryDays) {
                case 0:
                    greenTick3.setImageResource(R.drawable.ic_red_cross);
                    deliveryDate.setText("Product can not be shipped to this Pincode.");
                    itemAvailableText.setText(R.string.item_not_available_pincode);
                    itemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_not_available));
                    break;

                case 1:
                    greenTick3.setImageResource(R.drawable.ic_red_cross);
                    deliveryDate.setText("Shipment not required for this item");
                    break;

                case 2:
                    codText.setText("Invalid Pincode");
                    codIcon.setImageResource(R.drawable.ic_red_cross);
                    deliveryEstimateBlock.setVisibility(View.GONE);
                    itemAvailableText.setText(R.string.item_not_available_pincode);
                    itemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_not_available));
                    break;

                case 3:
                    // The range is built from deliveryDate and deliveryCity. When either one is
                    // empty, the default text from prefs is shown instead.
                    String deliveryDate1 = deliveryInfo.deliveryDate;
                    String deliveryDate2 = deliveryInfo.deliveryCity;

                    // Show delivery date range or default text
                    if (AppUtils.isNotEmpty(deliveryDate1) && AppUtils.isNotEmpty(deliveryDate2)) {
                        deliveryDate.setText("Delivery between " + deliveryDate1 + " and " + deliveryDate2);
                    } else {
                        deliveryDate.setText("\u2022 " + defaultDeliveryDate);
                    }

                    // Show COD/eCOD message based on dataLoaded
                    if (dataLoaded) {
                        codText.setText("Prepaid and eCOD available");
                        codText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_16dp, 0);
                    } else {
                        codText.setText("Prepaid and COD available");
                    }

                    greenTick3.setImageResource(R.drawable.ic_green_tick);
                    codIcon.setImageResource(R.drawable.ic_green_tick);
                    break;

                case 4:
                    String deliveryDate3 = deliveryInfo.deliveryDate;
                    String deliveryDate4 = deliveryInfo.deliveryCity;

                    // Show delivery date range or default text
                    if (AppUtils.isNotEmpty(deliveryDate3) && AppUtils.isNotEmpty(deliveryDate4)) {
                        deliveryDate.setText("Delivery between " + deliveryDate3 + " and " + deliveryDate4);
                    } else {
                        deliveryDate.setText(defaultDeliveryDate);
                    }

                    // Show "COD not available" or "eCOD not available" based on dataLoaded
                    if (dataLoaded) {
                        codText.setText("eCOD not available");
                    } else {
                        codText.setText("COD not available");
                    }

                    try {
                        // The eCOD info icon may have been set by an earlier case-3 result, so it
                        // is cleared here.
                        codText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    greenTick3.setImageResource(R.drawable.ic_green_tick);
                    codIcon.setImageResource(R.drawable.ic_red_cross);
                    break;
            }

            // For any non-null info, the pincode entry is hidden and the change-pincode block is
            // shown instead.
            changePincodeBlock.setVisibility(View.VISIBLE);
            deliveryCheckLayout.setVisibility(View.GONE);
        }
    }


}
