package com.veldania.fragments;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.EMIDetailActivity;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RatingAndReviewActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.listener.ZoneLisner;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private EditText etCheckDelivery;
    private ImageView ivWishlist;
    private ProgressBar pbWishlist;
    private ProgressBar pbCheckDelivery;
    private Button btnCheckDelivery;
    private CustomProgressDialog mProgress;
    private String productId;
    private String productName;
    private ProductInfoBean productInfoBean;
    private EMIBean emiBean;
    private TextView btnAddToCart;
    private TextView btnBuyNow;
    private LinearLayout llCheckDeliveryBox;
    private LinearLayout llChangePincodeBlock;
    private LinearLayout llPersonalisedBlock;
    private ScrollView nestedScrollView;
    private View viewRlCustomerAlsoViewing;
    private View viewRlEasyReturnInfoPopUp;
    private TextView tvThirdPrice;
    private TextView tvPincode;
    private RelativeLayout rlCod;
    private RelativeLayout rlShippingCharge;
    private LinearLayout viewRlReviewAndRating;
    private Activity activity;
    private boolean showNextVariant;
    private boolean isWarrentyAdd;
    private String metaCat = "";

    /**
     * Wishlist, share and read-all-reviews first check connectivity and stop with a toast when
     * offline.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Slides the customer-also-viewing block away.
                CommonUtils.slideAnimation(viewRlCustomerAlsoViewing, 2, 1500);
                break;
            case R.id.img_wishlist:
                if (!Utils.checkInternetConnection(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                // The icon is swapped for a spinner while the wishlist request is in flight.
                addWishList(true);
                ivWishlist.setVisibility(View.INVISIBLE);
                pbWishlist.setVisibility(View.VISIBLE);

                break;
            case R.id.img_similar:
                similarClick(view);
                break;
            case R.id.btn_buynow:
                // The button label doubles as state; once it reads go_to_cart, a tap opens the
                // cart instead of buying again.
                if (!btnBuyNow.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
                    isWarrentyAdd = false;
                    actionBuyNow(productInfoBean.productId);
                    showNextVariant = true;
                } else {
                    CartFragment cartFragment = new CartFragment();
                    ((VeldaniaBaseActivity) activity).addFragment(cartFragment, "cart");
                }
                break;
            case R.id.btn_add_to_cart:
                // Likewise, once the label reads shop_more, a tap opens the listing of the
                // product's leaf category instead of adding to cart.
                if (!btnAddToCart.getText().toString().equalsIgnoreCase(getString(R.string.shop_more))) {
                    isWarrentyAdd = false;
                    actionAddToCart(productInfoBean.productId, true);
                    showNextVariant = true;
                } else {
                    String categoryId = productInfoBean.leafCategoryId;
                    Logger.d("DS", "NEW PLP code Cat_ID=" + categoryId);
                    String url = Constants.subacategories_url + categoryId;
                    GetProductHelperBean helperBean = new GetProductHelperBean();
                    helperBean.baseUrlType = "category";
                    helperBean.baseUrl = url;
                    helperBean.isOpenNewPLP = true;
                    helperBean.extraVal = categoryId + "";
                    PLPNetworkUtils.getInstance(getActivity()).getProduct(getActivity(), helperBean, null);
                }
                break;
            case R.id.img_share:
                if (!Utils.checkInternetConnection(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                shareProduct();
                shake(view);
                break;
            case R.id.btn_check_delivery:
                checkDeliveryClick();
                break;
            case R.id.btn_invite_now:
                boolean loginstatus = loginCheck("is_from_get_friends_like_invite");
                if (loginstatus) {
                    mProgress = CustomProgressDialog.show(activity);
                    getLikesInviteNowMessage();
                }
                // Tracking is sent whether or not the user is logged in.
                getLikeDiscountTracking("appattribution", "LDF|INVITE NOW");

                break;
            case R.id.btn_like_now:
                boolean loginstatusN = loginCheck("is_from_get_friends_like_now");
                if (loginstatusN) {
                    checkForUserPhoneVerification();
                }
                getLikeDiscountTracking("appattribution", "LDF|LIKE NOW");
                break;
            case R.id.tv_liked_count_message:
                boolean loginstatusD = loginCheck("is_from_get_friends_liker_list");
                if (loginstatusD) {
                    mProgress = CustomProgressDialog.show(activity);
                    getLikerList();
                }
                getLikeDiscountTracking("appattribution", "LDF|LIKER LIST");
                break;
            case R.id.btn_show_offer:
                // Sends the get-likes offer path to HomeActivity as intent data.
                Intent spread_discount_link = new Intent(activity, HomeActivity.class);
                spread_discount_link.setData(Uri.parse("get-likes-get-discount-1"));
                activity.startActivity(spread_discount_link);
                getLikeDiscountTracking("appattribution", "LDF|SHOW OFFER");
                break;
            case R.id.tv_read_all_reviews:
                if (!Utils.checkInternetConnection(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                Bundle productInfo = new Bundle();
                productInfo.putString("product_id", productInfoBean.productId);
                productInfo.putString("product_name", productInfoBean.productName);
                // Without an image the bundle simply lacks product_image_url and the reviews
                // screen still opens.
                try {
                    productInfo.putString("product_image_url", productInfoBean.imageUrls[0]);
                } catch (Exception e) {
                    Logger.log(e);
                }
                Intent ratingAndReviewIntent = new Intent(activity, RatingAndReviewActivity.class);
                ratingAndReviewIntent.putExtra("product_info", productInfo);
                startActivity(ratingAndReviewIntent);
                Map<String, Object> hashMap = new Hashtable<>();
                hashMap.put("appClick", "Read All Review");
                OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", hashMap);
                break;
            case R.id.rl_easy_returns_info_normal:
            case R.id.iv_infoEasyReturnsNormal:
                showReturnInfoPopUp();
                break;
            case R.id.rl_easy_returns_info_default:
            case R.id.iv_infoEasyReturnsDefault:
                showReturnInfoPopUp();
                break;
            case R.id.rl_review_block:
                // Target is the top of the review block plus one screen height.
                nestedScrollView.scrollTo(nestedScrollView.getScrollX(), viewRlReviewAndRating.getTop() + CommonUtils.getScreenHeightDimension(activity));
                break;
            case R.id.tv_change_pincode:
                viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);//To hide easy return info Pop up if open
                llChangePincodeBlock.setVisibility(View.GONE);
                llCheckDeliveryBox.setVisibility(View.VISIBLE);
                String pincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
                etCheckDelivery.setText(pincode);
                etCheckDelivery.setSelection(pincode.length() - 1);
                if (Utils.objectValidator(pincode))
                    btnCheckDelivery.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                break;
            case R.id.tv_appliedcb:
            case R.id.iv_cb_info:
                showToolTip();
                break;
            case R.id.iv_pdp_vip_gold_info:
            case R.id.tv_pdp_vip_gold:
                showToolTipForGold();
                break;
            case R.id.tv_pdp_emi_options:
                Intent emiOpetionsIntent = new Intent(activity, EMIDetailActivity.class);
                Bundle emiOptionsBundle = new Bundle();
                emiOptionsBundle.putParcelable("emi_options", emiBean);
                emiOpetionsIntent.putExtra("emi_options_bundle", emiOptionsBundle);
                startActivity(emiOpetionsIntent);
                break;
            case R.id.card_view_refer_n_earn:
                ((VeldaniaBaseActivity) getActivity()).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                break;
            default:
        }
    }

    private void addWishList(boolean isAddToWishList) {
        List<WishlistBean> list = new ArrayList<>();
        WishlistBean bean = new WishlistBean();
        bean.product_id = productInfoBean.productId;
        list.add(bean);

        // Tapping the heart toggles it: a product already in Constants.wishlistIdList is removed,
        // otherwise it is added. With isAddToWishList false it always adds.
        if (Constants.wishlistIdList.contains(productInfoBean.productId) && isAddToWishList) {
            CartUtils.removeToWishList(activity, bean, this, -1);
        } else {
            CartUtils.addToWishList(activity, list, this, -1, "PDP");
        }
    }

    /**
     * Returns false after sending the user to login; callers act only on true.
     */
    private boolean loginCheck(String caller) {
        boolean loginStatus = SharedPrefUtils.getBoolean(activity, "login_status_new", false);
        if (!loginStatus) {
            takeMeToLogin(caller);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Login is started from the host activity, so the result for request codes 110, 111, 112 and
     * 117 arrives in the activity's onActivityResult, not this fragment's. An unknown caller
     * starts nothing.
     */
    private void takeMeToLogin(String caller) {
        Intent getLikeIntent = new Intent(activity, LoginActivity.class);
        if (caller.equalsIgnoreCase("is_from_get_friends_liker_list")) {
            getLikeIntent.putExtra("is_from_get_friends_liker_list", true);
            activity.startActivityForResult(getLikeIntent, 111);
        } else if (caller.equalsIgnoreCase("is_from_get_friends_like_invite")) {
            getLikeIntent.putExtra("is_from_get_friends_like_invite", true);
            activity.startActivityForResult(getLikeIntent, 110);
        } else if (caller.equalsIgnoreCase("is_from_get_friends_like_now")) {
            getLikeIntent.putExtra("is_from_get_friends_like_now", true);
            activity.startActivityForResult(getLikeIntent, 112);
        } else if (caller.equalsIgnoreCase("is_from_insurance")) {
            getLikeIntent.putExtra("is_from_insurance", true);
            activity.startActivityForResult(getLikeIntent, 117);
        }
    }

    private void checkDeliveryClick() {
        try {
            viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
            String pinCode = etCheckDelivery.getText().toString();
            pinCode = pinCode == null ? "" : pinCode.trim();
            if (pinCode.equals("")) {
                Toast.makeText(activity, "Please enter the pincode", Toast.LENGTH_SHORT).show();
            } else {
                // Only the trimmed length is checked here; a 6-character value goes to the zone
                // lookup as is.
                if (pinCode.length() != 6) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences pref = SharedPrefUtils.getPref(activity);
                    SharedPreferences.Editor editor = pref.edit();
                    // Final copy so the anonymous listener can use it.
                    final String pincode = pinCode;
                    editor.putString(Constants.pincodeForZone, pinCode);
                    btnCheckDelivery.setVisibility(View.GONE);
                    pbCheckDelivery.setVisibility(View.VISIBLE);
                    Utils.getUserZoneFromPincode(activity, pincode, false, new ZoneLisner() {
                        @Override
                        public void onZoneReceived() {
                            checkDeliveryForPincode(pincode);
                        }

                        @Override
                        public void onZoneError() {
                            pbCheckDelivery.setVisibility(View.GONE);
                            btnCheckDelivery.setVisibility(View.VISIBLE);
                        }
                    });
                    // The pincode is saved before the zone lookup answers, so it stays stored even
                    // if onZoneError runs.
                    editor.apply();
                    tvPincode.setText(pinCode);
                    // COD and shipping rows are hidden while the new pincode is checked; nothing
                    // in this method shows them again.
                    rlCod.setVisibility(View.GONE);
                    rlShippingCharge.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            Logger.log(e);
            btnCheckDelivery.setVisibility(View.VISIBLE);
            pbCheckDelivery.setVisibility(View.GONE);
        }

    }

    public void shake(View view) {
        Animation shake = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake);
        view.startAnimation(shake);
    }

    private void shareProduct() {
        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        String subject = null;
        try {
            subject = productInfoBean.socialShareMsg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subject may be null when the product has no share message.
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        try {
            // The price comes from the displayed text of tvThirdPrice, so it matches what the user
            // sees.
            i.putExtra(android.content.Intent.EXTRA_TEXT, productInfoBean.productName + " For ₹" + getProductPrice(tvThirdPrice) + "\n" + productInfoBean.websiteLink);
        } catch (Exception e) {
            Logger.log(e);
        }

        try {
            String imageUrl = "";
            try {
                imageUrl = productInfoBean.imageUrls[0];
            } catch (Exception e) {
                Logger.log(e);
            }
            // Volley's ImageLoader calls onResponse synchronously inside get() when the image is
            // already cached, so only in that case are the stream, image type and rating text on
            // the intent before the chooser below is built.
            VolleySingleton.getInstance(activity).getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    try {
                        // A fixed file name, so every share overwrites the same file in the
                        // external cache directory.
                        String productImgPath = "/product.jpg";
                        Utils.copy(response.getBitmap(), new File(activity.getExternalCacheDir() + productImgPath));
                        // The authority has to match the one declared for the FileProvider, or
                        // getUriForFile throws and the share goes out as text only.
                        Uri uri = FileProvider.getUriForFile(activity, "com.veldania.fileprovider", new File(activity.getExternalCacheDir() + productImgPath));
                        if (uri != null) {
                            i.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        i.setType("image/jpg");
                        // Without this grant the receiving app cannot open the content URI.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String ratingStars = "";
                        try {
                            ratingStars = Utils.getRatingInUnicode(Utils.parseFloat(productInfoBean.averageRating));
                            // Prepends the star string to the text already set above; if the
                            // rating can't be parsed, the text is put back unchanged.
                            ratingStars += i.getExtras().getString(android.content.Intent.EXTRA_TEXT);
                        } catch (Exception e) {
                            ratingStars = i.getExtras().getString(android.content.Intent.EXTRA_TEXT);
                        }
                        i.putExtra(android.content.Intent.EXTRA_TEXT, ratingStars);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
        // The chooser is started whether or not the image step succeeded.
        startActivity(Intent.createChooser(i, "Share via"));
    }


    /**
     * metaCat must appear as an entry in the comma-separated preference list, compared after
     * trimming. For example, a list "12, 34" with metaCat "34" shows the strip. An empty metaCat
     * or list shows nothing.
     */
    private void showPromoStripBlock() {
        if (Utils.objectValidator(metaCat)) {
            String metaCatListPdp = SharedPrefUtils.getString(activity, "meta_cat_pdp_strip", "");
            if (Utils.objectValidator(metaCatListPdp)) {
                String[] metacatArray = metaCatListPdp.split(",");
                boolean isStripMetaCat = false;
                for (int i = 0; i < metacatArray.length; i++) {
                    if (metacatArray[i].trim().equals(metaCat)) {
                        isStripMetaCat = true;
                        break;
                    }
                }
                if (isStripMetaCat)
                    setStripBlock();
            }
        }
    }

    /**
     * Runs only when the pers_enable_PDP_android flag is set, and asks for up-sells of this one
     * product.
     */
    private void showUpSellingBlock() {
        if (SharedPrefUtils.getBoolean(activity, "pers_enable_PDP_android", false)) {
            String[] productIdList = new String[1];
            productIdList[0] = productId;
            PersonalizeProductsUtils.getInstance().personalizeUpSellingRequest(activity, productIdList, new PersonalizeListener<PersonalizeUpSellParentBean>() {
                @Override
                public void loadPersonalizeBlock(PersonalizeUpSellParentBean personalizeParentBean) {
                    // The block is shown only when the response and its up-sell list are both
                    // present.
                    if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.upSellingResBeanList))
                        displayUpSellingBlock(personalizeParentBean);
                }
            });
        }
    }

    private void showPersonalisedBlock() {
        PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(activity, productId, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
            @Override
            public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
                // The is_combo_enable flag picks the combo layout over the plain recommendation
                // list.
                if (SharedPrefUtils.getBoolean(activity, "is_combo_enable", false))
                    displayComboPersonalizeBlock(personalizeParentBean);
                else displayPersonalisedBlock(personalizeParentBean);
                try {
                    Hashtable<String, Object> eventMap = new Hashtable<String, Object>();
                    // The A/B flag is read from the first product; an empty or missing list throws
                    // here and the tracking call is skipped.
                    eventMap.put("myapp.newserverAB", ((PersonalizeProductBean) personalizeParentBean.getPersonalizeProductBeanArrayList().get(0)).abFlag);
                    OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", eventMap, true);
                } catch (Exception e) {
                    Logger.d(e.toString());
                }

            }
        });
    }

    /**
     * Shows nothing unless the response and its product list are both present.
     */
    private void displayPersonalisedBlock(PersonalizeParentBean personalizeParentBean) {
        if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            // Inflated without a parent and appended, so each call adds another block below the
            // ones already in llPersonalisedBlock.
            View cartListItemView = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
            RecyclerView personalizedProductRecyclerView = (RecyclerView) cartListItemView.findViewById(R.id.recyclerview);
            TextView tvHeader = (TextView) cartListItemView.findViewById(R.id.tv_header);
            tvHeader.setText(personalizeParentBean.getBlockTitle());
            llPersonalisedBlock.addView(cartListItemView);
            llPersonalisedBlock.setVisibility(View.VISIBLE);

            PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
            PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(getActivity(), personalizeParentBean, personalizeTrackerBean);
            CommonUtils.setRecyclerViewLayoutManager(activity, personalizedProductRecyclerView, 1);
            personalizedProductRecyclerView.setAdapter(adapter);
        }
    }
}
