package com.veldania.fragments;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetFriendsLikesListner;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Product Details Fragment will hold all the detailed information regarding the selected product
 * like images, price, spec etc.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener,
        GetWishlistListener,
        GetCartListener,
        PersonalizeComboAdapter.OnCheckBoxClickLisners {
    private ProductInfoBean productInfoBean;
    private String productId;
    private String productName;
    private TextView tvProductName;
    private boolean wasNewPdp;
    private ScrollView nestedScrollView;
    private Activity activity;

    private RecyclerView recyclerViewDynamicContent;

    private ImageView ivWishlist;

    private ProgressBar pbPdp;

    private boolean havingSiblingVariant;

    private TextView tvThirdPrice;
    private TextView btnBuyNow;

    private CustomProgressDialog mProgress;
    private LinearLayout viewGetFriendLikesLayout;
    private ImageView ivLikeFloat;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
    private TextView tvGetFriendsLikesTitle;
    private TextView tvGetFriendsLikesTimerTitle;
    private TextView tvGetFriendsLikesTimerMessage;
    private TextView tvGetLikedCountTimerValue;
    private View viewRlInviteFriends;
    private Button btnInviteNow;
    private Button btnLikeNow;
    private View viewLLLikedNow;
    private TextView tvLikedCountMessage;

    private TextView tvKeyFeatureTitle;

    private View viewRlFeatureIcon;

    /**
     * call to get dynamic content for the product page
     */
    private void getData() {
        String url = "";
        // The zone code defaults to "0000" and the city id to an empty value when they are not
        // saved in preferences.
        url = Constants.mobile_page_url + "D&sc_z=" +
                SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000") + "&product_id=" + productInfoBean.productId + "&sc_p="
                + SharedPrefUtils.getString(activity, Constants.currentCityId, "");

        NetworkRequest request = new NetworkRequest<String>(getActivity(), new NetworkRequest.ResponseListener<String>() {

            List<NewHomeBean> array;

            // parseData only fills the array field and returns null. onResponse then hands that
            // field to the adapter. If parsing throws, the adapter gets whatever the field held
            // before, which is null on the first call.
            @Override
            public String parseData(String response) {
                try {
                    array = Utils.doParseNewHomeBean(new JSONArray(response), Utils.getGidForHomeAbTesting(getActivity()));

                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(final String response) {
                recyclerViewDynamicContent.setAdapter(new NewHomeAdapter(getActivity(), array, ProductDetailsFragment.this,
                        0, false, "", false, 0, "PDP", false, null));
                recyclerViewDynamicContent.setItemAnimator(new DefaultItemAnimator());
            }

            @Override
            public void onError(final VolleyError error) {
            }
        });

        request.setRequestMethod(Request.Method.GET);
        request.execute(url);
    }

    /**
     * reads the product arguments and starts loading the product info
     *
     * @param view
     */
    private void setUpBeforeNetworkCall(View view) {
        try {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).closeDialog();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            productId = bundle.getString("product_id");

            try {
                // Sponsor tracking runs only when a bean is already held from an earlier load and
                // it is not an in-house adzone item.
                if (productInfoBean != null && !productInfoBean.showInHouseAdzone) {
                    String url = bundle.getString("product_target_url", "");
                    if (!"".equals(url)) {
                        Utils.trackSponsorProduct(url, activity, true);
                    }
                }
            } catch (Exception ex) {
                Logger.log(ex);
            }


            productName = bundle.getString("product_name", "");
            tvProductName.setText(productName);
        }

        // Without a valid product_id argument, the fragment shows a toast and pops itself instead
        // of loading.
        if (Utils.objectValidator(productId)) {
            loadProductInfo(view);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_product_found), Toast.LENGTH_SHORT)
                    .show();
            ((HomeActivity) activity).popFragment();
        }
    }

    /**
     * call to get details from API
     *
     * @param v
     */
    private void loadProductInfo(final View v) {
        // When offline, only a toast is shown. No request is queued for later.
        if (!Utils.checkInternetConnection(activity)) {
            Toast.makeText(activity, activity.getResources()
                            .getString(R.string.error_network_issue),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            ProductDetailUtils.getInstance(activity).getProductInfo(productId, new VolleyListener() {
                @Override
                public void onResponse(VolleyResponse response) {
                    // The response can arrive after the fragment is detached. The guard stops view
                    // and resource access in that state.
                    if (isAdded()) {
                        productInfoBean = (ProductInfoBean) response;
                        wasNewPdp = productInfoBean.isNewPdp;

                        // The spinner is hidden before the bean is validated, so it disappears in
                        // both the found and the not-found branches.
                        if (pbPdp != null && pbPdp.isShown()) {
                            pbPdp.setVisibility(View.GONE);
                        }

                        if (Utils.objectValidator(productInfoBean)) {

                            try {
                                // A bean without a productId is logged as no longer available but
                                // is still rendered below.
                                if (productInfoBean.productId == null) {
                                    String apiPath = Constants.PRODUCTS_INFO +
                                            "&product_id=" + productId;
                                    Utils.setLogger(getActivity(), "product_detail",
                                            "products_info",
                                            200,
                                            "Product No More Available",
                                            apiPath,
                                            "",
                                            "",
                                            "INFO",
                                            "Invalid product id",
                                            productId
                                    );
                                }
                            } catch (Exception e) {
                                Logger.log(e);
                            }


                            setProductInfoValues(v);
                            trackProductDetailFragmentState();
                            // Only MFC products with a valid id are added to the shared
                            // Constants.mfcProducts.
                            if (Utils.objectValidator(productInfoBean.productId) && productInfoBean.isMFCProduct) {
                                Constants.mfcProducts.add(productInfoBean.productId);
                            }
                        } else {
                            String apiPath = Constants.PRODUCTS_INFO
                                    + "&product_id=" + productId;
                            Utils.setLogger(getActivity(), "product_detail", "products_info",
                                    200, "Product Not Found", apiPath, "",
                                    "", "INFO", "Product data not found",
                                    productId);
                            Toast toast = Toast.makeText(activity,
                                    "Product information not found, try again.",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.error_server),
                            Toast.LENGTH_LONG);
                    toast.show();
                    Logger.log("Error in Loading Product Id" + productId);
                }
            });

        }
    }

    /**
     * setting values from API call response
     *
     * @param view
     */
    private void setProductInfoValues(final View view) {
        //For Insurance PDP open insurance fields
        if (productInfoBean.pdpType.equalsIgnoreCase("R")) {
            setInsuranceView(view);
            view.findViewById(R.id.tv_proceed).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_buy_now_parent).setVisibility(View.GONE);
            view.findViewById(R.id.rl_insurance_price).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_insurance_price)).setText("Premium Payable: \u20b9" + Utils.getFinalPrice(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));

            ((TextView) view.findViewById(R.id.tv_tenure)).setText(productInfoBean.relianceFormTextSmall);


            view.findViewById(R.id.tv_proceed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    boolean isAllVarientSelected = false;

                    // Every option needs at least one selected variant. The first option without
                    // one is named in a toast and the click ends. With no options at all the flag
                    // stays false, so the generic message below is shown instead.
                    for (int i = 0; i < productInfoBean.productOptions.size(); i++) {
                        isAllVarientSelected = false;
                        for (int j = 0; j < productInfoBean.productOptions.get(i).variants.size(); j++) {
                            if (productInfoBean.productOptions.get(i).variants.get(j).isSelected) {
                                isAllVarientSelected = true;
                                break;
                            }
                        }
                        if (!isAllVarientSelected) {
                            Toast.makeText(activity, "Please select " + productInfoBean.productOptions.get(i).optionName, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if (isAllVarientSelected) {
                        // The insurance form opens only when loginCheck passes for the
                        // "is_from_insurance" flow.
                        if (loginCheck("is_from_insurance")) {
                            view.findViewById(R.id.rl_insurance_content).setVisibility(View.VISIBLE);
                            setInsuranceViewData(view);

                            // This slides the insurance form up from one view height below its
                            // place into position over 100 ms.
                            TranslateAnimation animate = new TranslateAnimation(
                                    0,
                                    0,
                                    view.getHeight(),
                                    0);
                            animate.setDuration(100);
                            view.findViewById(R.id.rl_insurance_content).startAnimation(animate);

                        }
                    } else {
                        Toast.makeText(activity, "Please select all Variants", Toast.LENGTH_LONG).show();
                    }
                }
            });



            //Make feature related fields GONE
            view.findViewById(R.id.tv_key_feature_view_more).setVisibility(View.GONE);
            view.findViewById(R.id.tv_feature_product_id).setVisibility(View.GONE);
            viewRlFeatureIcon.setVisibility(View.GONE);
            tvKeyFeatureTitle.setVisibility(View.GONE);

            (view.findViewById(R.id.tv_insurance_tnc)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_insurance_tnc)).setText(Html.fromHtml("<a href='" + productInfoBean.relianceDeclarationConditions + "'>" + "Terms & Conditions" + "</a>"));
            view.findViewById(R.id.tv_insurance_tnc).setClickable(true);
            ((TextView) view.findViewById(R.id.tv_insurance_tnc)).setMovementMethod(LinkMovementMethod.getInstance());

            view.findViewById(R.id.card_view_refer_n_earn).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.tv_key_feature_view_more).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_feature_product_id).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_view_refer_n_earn).setVisibility(View.VISIBLE);
            tvKeyFeatureTitle.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_insurance_price).setVisibility(View.GONE);
            view.findViewById(R.id.tv_insurance_tnc).setVisibility(View.GONE);
            if (Utils.objectValidator(productInfoBean.productId)) {
                viewRlFeatureIcon.setVisibility(View.VISIBLE);
            } else {
                viewRlFeatureIcon.setVisibility(View.GONE);
            }
            //Feature recommendation
            setFeatureRecommendation();
            //Promo strip block
            showPromoStripBlock();
            //Upselling block
            showUpSellingBlock();
            //Personalised block
            showPersonalisedBlock();
            //Sponsored block
            setUpSponsoredBlock();
            //bage info block
            setUpBageInfoBlock();
            //Resale block
            showResaleBlock();

            setVideos();
            //Dynamic content
            getData();
            //Whatsapp Layout
            boolean isEnable = SharedPrefUtils.getBoolean(activity, "is_whatsapp_buy_enable", false);
            if (isEnable) {
                try {
                    // The no-argument Handler posts to the looper of the calling thread. The
                    // WhatsApp layout slides in one second after the product is rendered.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SlideToAbove(view, 1);
                            } catch (Exception e) {
                                Logger.log(e);
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }

        //Sibling/Variants
        havingSiblingVariant = setUpSiblingView(view);
        RecyclerView rSbVariant1 = view.findViewById(R.id.rv_sbvariant1);
        setUpVariantView(rSbVariant1, productInfoBean.productOptions, false);



        //Bulk discount quantity
        if (
                productInfoBean.isWholesaleProduct || productInfoBean.isProductOnBulkDiscount
        ) {
            handleQtyForBulkDiscount();
        }

        setRecommendationProductOnOOS();
        Log.d("circularViewPagerData", "1");
        circularViewPagerData();
        // to update wishlist Icon
        try {
            // The wishlist icon is active only when this product id is in the shared
            // Constants.wishlistIdList.
            if (Utils.objectValidator(productInfoBean.productId) && Constants.wishlistIdList.contains(productInfoBean.productId)) {
                ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist_active);
            } else {
                ivWishlist.setImageResource(R.drawable.ic_pdp_wishlist);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // The scroll view is made visible only after every block above has been populated.
        nestedScrollView.setVisibility(View.VISIBLE);
        setProductDetails(view);

    }

    private void showGetFriendsLikedBlock(int screenName) {
        // The friends-like block is fetched only when showInviteButton is 1. Otherwise the block
        // and the floating like icon are hidden.
        if (productInfoBean.showInviteButton == 1) {
            ProductDetailUtils.getInstance(activity).getInviteCartInfoData(activity, productInfoBean.productId, new GetFriendsLikesListner() {
                @Override
                public void response(FriendsLikesInviteCartInfo tvGetFriendsLikesInfoBeanList) {

                    // Both callbacks dismiss mProgress, so a dialog shown before the call never
                    // stays on screen.
                    CustomProgressDialog.dismiss(mProgress);
                    friendsLikesInviteCartInfo = tvGetFriendsLikesInfoBeanList;

                    showUserLayoutOfFriendsLike(tvGetFriendsLikesInfoBeanList, screenName);
                }

                @Override
                public void onGetError(VolleyError error) {
                    viewGetFriendLikesLayout.setVisibility(View.GONE);
                    ivLikeFloat.setVisibility(View.GONE);
                    CustomProgressDialog.dismiss(mProgress);
                }
            });
        } else {
            viewGetFriendLikesLayout.setVisibility(View.GONE);
            ivLikeFloat.setVisibility(View.GONE);
        }
    }

    private void showUserLayoutOfFriendsLike(FriendsLikesInviteCartInfo tvGetFriendsLikesInfoBean, int screenName) {

        // The dismiss comes before the null check, so the progress dialog also closes when there
        // is no data.
        CustomProgressDialog.dismiss(mProgress);
        if (tvGetFriendsLikesInfoBean == null) {
            return;
        }
        // Running timers are cleared before the block is rebuilt, so earlier countdowns do not
        // keep updating the views.
        clearAllTimers();
        if (Utils.objectValidator(tvGetFriendsLikesInfoBean)) {
            if (tvGetFriendsLikesInfoBean.displayFeature == 1) {
                // The tracking label depends on whether a liker user id is saved: without one it
                // is INVITE NOW, with one it is LIKE NOW.
                if (SharedPrefUtils.getString(activity, "liker_user_id", "").isEmpty()) {
                    getLikeDiscountTracking("myapp.homenotification", "LDF|INVITE NOW");
                } else {
                    getLikeDiscountTracking("myapp.homenotification", "LDF|LIKE NOW");
                }
                if (Utils.objectValidator(tvGetFriendsLikesInfoBean.messageObject) && !tvGetFriendsLikesInfoBean.messageObject.isEmpty()) {
                    if (tvGetFriendsLikesInfoBean.messageObject.containsKey("1") && Utils.objectValidator(tvGetFriendsLikesInfoBean.messageObject.get("1"))) {
                        //Invite Friend to Get Discount
                        tvGetFriendsLikesTitle.setText(Html.fromHtml(tvGetFriendsLikesInfoBean.messageObject.get("1")));
                    }
                    //get 5% off when 5 of ur friend like this product
                    setDisplayMessageGetLike(tvGetFriendsLikesInfoBean);
                    if (tvGetFriendsLikesInfoBean.messageObject.containsKey("3") && Utils.objectValidator(tvGetFriendsLikesInfoBean.messageObject.get("3"))) {
                        //liked count message
                        tvLikedCountMessage.setText(Html.fromHtml(tvGetFriendsLikesInfoBean.likesCount + " "
                                + tvGetFriendsLikesInfoBean.messageObject.get("3")));
                    }
                    if (tvGetFriendsLikesInfoBean.messageObject.containsKey("4") && Utils.objectValidator(tvGetFriendsLikesInfoBean.messageObject.get("4"))) {
                        String nowData = tvGetFriendsLikesInfoBean.messageObject.get("4");
                        // The separator is passed through Pattern.quote because split takes a
                        // regex, and a bare "|" would split between every character. For example,
                        // "Hurry up|5:05" gives the title "Hurry up" and the timer "5:05". Three
                        // or more parts leave both views untouched.
                        String[] spiltArr = nowData.split(Pattern.quote("|"));

                        if (spiltArr.length == 1) {
                            tvGetFriendsLikesTimerTitle.setText(Html.fromHtml(spiltArr[0]));
                        } else if (spiltArr.length == 2) {
                            //Hurry up 5:05
                            tvGetFriendsLikesTimerTitle.setText(Html.fromHtml(spiltArr[0]));

                            tvGetLikedCountTimerValue.setText(Html.fromHtml((spiltArr[1])));
                        }
                    }
                }

                viewGetFriendLikesLayout.setVisibility(View.VISIBLE);

                //Only for Unlike
                if (SharedPrefUtils.getString(activity, "liker_user_id", "").isEmpty()) {
                    ivLikeFloat.setVisibility(View.VISIBLE);
                    ivLikeFloat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                Map<String, Object> contextData = new HashMap<>();
                                contextData.put("appattribution", "PDP|Click|LikeFloat");
                                OmnitureTrackingHelper.trackAction(activity, "pdp LikeFloat tapped", contextData);

                                // Tapping it scrolls so the friends-like block sits one block
                                // height below the top of the scroll view.
                                nestedScrollView.scrollTo(nestedScrollView.getScrollX(), viewGetFriendLikesLayout.getTop() - viewGetFriendLikesLayout.getHeight());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    ivLikeFloat.setVisibility(View.GONE);
                }


                if (Utils.objectValidator(tvGetFriendsLikesInfoBean.noOfLikesRequired)) {
                    // The block hides only when the likes count strictly exceeds the required
                    // number. With 5 required, a count of 5 still shows it and a count of 6 hides
                    // it. A non-numeric value throws NumberFormatException out of this method.
                    if (Integer.parseInt(tvGetFriendsLikesInfoBean.noOfLikesRequired) < tvGetFriendsLikesInfoBean.likesCount) {
                        viewGetFriendLikesLayout.setVisibility(View.GONE);
                        ivLikeFloat.setVisibility(View.GONE);
                        return;
                    } else {
                        // This is the default layout: the invite button is shown and the like
                        // button is hidden. The branches below may replace it.
                        viewLLLikedNow.setVisibility(View.GONE);
                        viewRlInviteFriends.setVisibility(View.VISIBLE);
                        btnInviteNow.setVisibility(View.VISIBLE);
                        tvGetLikedCountTimerValue.setVisibility(View.GONE);
                        btnLikeNow.setVisibility(View.GONE);
                        //DISPLAY SHARE NOW OPTION
                        if (tvGetFriendsLikesInfoBean.showLikeButton == 1 ||
                                !SharedPrefUtils.getString(activity, "liker_user_id", "").isEmpty()) {
                            if (SharedPrefUtils.getString(activity, "liker_user_id", "")
                                    .equalsIgnoreCase(SharedPrefUtils.getString(activity, "user_id", ""))) {
                                showFriendsLikeInviterView(friendsLikesInviteCartInfo);
                            } else {
                                btnLikeNow.setVisibility(View.VISIBLE);
                                viewLLLikedNow.setVisibility(View.GONE);
                                viewRlInviteFriends.setVisibility(View.GONE);
                                btnInviteNow.setVisibility(View.GONE);
                                tvGetLikedCountTimerValue.setVisibility(View.GONE);
                            }
                        } else {
                            showFriendsLikeInviterView(friendsLikesInviteCartInfo);
                        }

                        // The share or verification step is skipped when the saved liker is the
                        // current user.
                        if (!SharedPrefUtils.getString(activity, "liker_user_id", "")
                                .equalsIgnoreCase(SharedPrefUtils.getString(activity, "user_id", ""))) {
                            //Invite friends share api call if share time not expired
                            if (screenName == 2) {

                                Date dateToShow = new Date();
                                long currentComparingDate = dateToShow.getTime();
                                // shareExpiryTime is read as epoch seconds and scaled to
                                // milliseconds before subtracting the current time. A past expiry
                                // gives a negative remainder and stops here. A missing expiry
                                // gives 0, so the share call still goes ahead. A non-numeric value
                                // throws NumberFormatException.
                                long limitShareTimeToDisplay = Utils.objectValidator(tvGetFriendsLikesInfoBean.shareExpiryTime) ? Long.parseLong(tvGetFriendsLikesInfoBean.shareExpiryTime) * 1000 - currentComparingDate : 0;
                                if (limitShareTimeToDisplay < 0) {
                                    return;
                                }
                                // The progress dialog shown here is dismissed when the
                                // friends-like response arrives.
                                mProgress = CustomProgressDialog.show(activity);
                                getLikesInviteNowMessage();
                            } else if (screenName == 3) {
                                checkForUserPhoneVerification();
                            }
                        }
                    }
                }
            } else {
                viewGetFriendLikesLayout.setVisibility(View.GONE);
                ivLikeFloat.setVisibility(View.GONE);
            }
        } else {
            viewGetFriendLikesLayout.setVisibility(View.GONE);
            ivLikeFloat.setVisibility(View.GONE);
        }
    }

    private String setBuyNowButtonPrice(String price) {
        String productPrice = "";
        // When the fragment is detached, nothing is read or set and an empty string is returned.
        if (isAdded()) {
            productPrice = getProductPrice(tvThirdPrice);

            // A plain label is used only when both the timer message and the timer value are
            // hidden. Otherwise the price includes the like discount.
            if (tvGetFriendsLikesTimerMessage.getVisibility() != View.VISIBLE && tvGetLikedCountTimerValue.getVisibility() != View.VISIBLE) {
                btnBuyNow.setText("BUY NOw");
            } else {

                // If friendsLikesInviteCartInfo is still null, or parsing throws, the exception is
                // logged here. The button keeps its previous text, and the undiscounted price read
                // above is returned.
                try {
                    int priceInt = Utils.parseInt(productPrice);
                    //Price will be decreased on Discount
                    if (Utils.objectValidator(price)) {
                        int maxDiscountPrice = friendsLikesInviteCartInfo.maxDiscountPrice;
                        // The like discount is capped at maxDiscountPrice. With a price of 499, a
                        // discount of 60 and a cap of 50, the button shows 449. The result is
                        // clamped at 0, so a price of 30 with a discount of 50 shows 0.
                        int priceLikeDiscount = Math.min(Utils.parseInt(price), maxDiscountPrice);
                        priceInt = priceInt - priceLikeDiscount;
                    }
                    priceInt = priceInt < 0 ? 0 : priceInt;
                    productPrice = String.valueOf(priceInt);
                    btnBuyNow.setText("BUY NOW FOR " + getString(R.string.rupee_symbol) + productPrice);
                } catch (Exception ex) {
                    Logger.log(ex);
                }

            }
        }
        return productPrice;
    }
}
