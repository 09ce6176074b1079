package com.veldania.fragments.pdp;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.home.DealsStripAdapter;
import com.veldania.adapter.pdp.SponsoredProductsAdapter;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.adapter.ProductCarouselAdapter;
import com.veldania.adapter.ProductCarouselAdapter2;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.home.DealsBean;
import com.veldania.bean.pdp.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.SponseredProductsBean;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.VipClubTooltipHelper;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.listener.WishlistListener;
import com.veldania.view.LoadingDialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Product detail screen. It handles view clicks, wishlist and cart callbacks, and combo selection,
 * and builds the recommendation, sponsored, deals and friends-likes blocks.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {
    public static String sourceTag = "pdp";
    Activity activity;
    LoadingDialog loadingDialog;
    NestedScrollView scrollView;
    private LinearLayout deliveryInfoContainer;
    private TextView productNameView;
    private RatingBar ratingBar;
    private TextView circleRating;
    private LinearLayout comboLayout;
    private LinearLayout offersLayout;
    private LinearLayout likesLayout;
    private ImageView couponIconView;
    private TextView sizeView;
    private TextView quantityView;
    private TextView tvDuration;
    private List<PersonalizeProductBean> personalizedProducts;
    private RecyclerView itemsRecycler;
    private TextView sellerTextView;
    private Button addButton, btnBuyNow;
    private View addToCartView;
    private boolean buyNowPending;
    private boolean isMoreExpanded = false;
    private ImageView inviteIcon;
    private LinearLayout friendsLikesLayout;
    private Switch vipGoldSwitch;
    private ProgressBar progressBar;
    private TextView deliveryView;
    private View detailView;
    private TextView couponView;
    private ProductInfoBean productInfo;
    private TextView buyNowText;
    private TextView brandView;
    private CountdownTimer longTimer;
    private CountdownTimer shortTimer;
    private View dividerView;
    private TextView dealText;
    private TextView fastDeliveryView;
    private TextView bundleView;
    private CountDownTimer countdownTimer;
    private String productName, productId;
    private RecyclerView promoStripRecycler;
    private View promoStripBlock;
    private View addressSection;
    private ImageView animatedIcon;
    private int animationStep = 0;
    private FriendsLikesInviteCartInfo friendsLikesInfo;

    private void showDealsStrip(List<DealsBean> deals) {
        // Returns while detached so the adapter is never built without an activity.
        if (getActivity() == null) {
            return;
        }

        promoStripBlock.setVisibility(View.VISIBLE);

        RecyclerView.Adapter adapter = new DealsStripAdapter(getActivity(), deals, 1001, 0, "", "", "");
        AppUtils.setRecyclerLayoutManager(activity, promoStripRecycler, 1);
        promoStripRecycler.setAdapter(adapter);
        // The refresh is skipped if the fragment was detached after the adapter was set.
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showNonReturnableInfo(View view) {
        VipClubTooltipHelper.showVipClubTooltip(getActivity(), couponIconView,
                "This item is Non-Returnable", "This is an international product<br><br>No cancellations are allowed after the product is dispatched from international location");
    }

    private void onFriendsLikesLoaded(int pid, FriendsLikesInviteCartInfo info, int configArrange) {
        LoadingDialog.dismiss(loadingDialog);
        // The dialog is dismissed on both paths. Only configArrange 0 keeps the info and shows the
        // likes block. Any other value hides the block and the invite icon.
        if (configArrange == 0) {
            friendsLikesInfo = info;
            showFriendsLikes(info, pid);
        } else {
            friendsLikesLayout.setVisibility(View.GONE);
            inviteIcon.setVisibility(View.GONE);
        }
    }

    private void animateWhatsAppButton(View priceView, int amount, int percent, View whatApp) {
        try {
            // Animates from amount to percent over 300 ms, and each frame goes to
            // resetPriceAnimation. Any failure, including a missing WhatsApp view, is printed and
            // the animation is skipped.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(amount, percent).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                resetPriceAnimation(priceView, animation);
            });
            whatApp.findViewById(R.id.ll_buy_on_whatsapp).setOnClickListener(v -> {
                dismissWhatsAppTooltip(whatApp, v);
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(valueAnimator);
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showAlsoBoughtBlock(PersonalizeParentBean productRec) {
        if (AppUtils2.isValid(productRec) && AppUtils2.isValid(productRec.getProducts())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, comboLayout, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            TextView titleView = view.findViewById(R.id.tv_header);
            titleView.setText(productRec.getTitle());
            comboLayout.addView(view);
            comboLayout.setVisibility(View.VISIBLE);

            PersonalizeTrackerBean tracker = createTrackerBean(productId, "ALSO_BOUGHT", "PDP");
            ProductCarouselAdapter adapter = new ProductCarouselAdapter(getActivity(), productRec, tracker);
            AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
            recyclerView.setAdapter(adapter);
        }
    }

    private void openMoreSellersClick(MoreSellersInfoBean data, String source, View view) {
        ProductShareHelper.getInstance().openMoreSellers(activity, productInfo, data, source);
    }

    private void showPersonalizeBlock(PersonalizeParentBean productRec, int personalizedCombo) {
        if (isAdded()) {
            // The combo block is shown only when "is_combo_enable" is stored true. A missing key
            // falls back to the also-bought block.
            if (PrefsHelper.getBoolean(activity, "is_combo_enable", false)) {
                showComboBlock(productRec);
            } else {
                showAlsoBoughtBlock(productRec);
            }
            // Runs after either block and reads the first product without the isValid checks those
            // blocks make. productRec and its product list must be non-null and non-empty.
            ProductTrackingEvents.trackPersonalizeAb(activity, "myapp.newserverAB", productRec.getProducts().get(0).abVariant);
        }
    }

    private void shakeView(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake));
    }

    private void showSimilarProducts(PersonalizeParentBean productRec) {
        if (AppUtils2.isValid(productRec) && AppUtils2.isValid(productRec.getProducts())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, deliveryInfoContainer, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            TextView titleView = view.findViewById(R.id.tv_header);
            titleView.setText(activity.getResources().getString(R.string.similar_products));
            deliveryInfoContainer.addView(view);
            deliveryInfoContainer.setVisibility(View.VISIBLE);

            PersonalizeTrackerBean tracker = createTrackerBean(productInfo.productName, "BEST_SELLER", "PDP");
            ProductCarouselAdapter adapter = new ProductCarouselAdapter(getActivity(), productRec, tracker);
            AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
            recyclerView.setAdapter(adapter);
        }
    }

    private void toggleVipGold(View view) {
        String pid = PrefsHelper.getString(getActivity(), "vip_gold_pid", "");
        CartProductBean product = new CartProductBean();
        product.productId = pid;
        product.mrp = 1;
        CartBean cart = new CartBean();
        cart.products = new ArrayList<>();
        cart.products.add(product);

        // Both preference flags are written before the cart call starts. Switching off only clears
        // the added flag and refetches totals for the one-item cart; nothing is removed here.
        if (vipGoldSwitch.isChecked()) {
            PrefsHelper.putBoolean(getActivity(), "auto_apply_cb", true);
            PrefsHelper.putBoolean(getActivity(), "vip_gold_added_to_cart", true);
            loadingDialog = LoadingDialog.show(activity, "", "");
            CartApi2.addToCart(activity, new VipGoldCartListener(this), product, cart, false, -1, false, 0, sourceTag, "Product View");
        } else {
            PrefsHelper.putBoolean(getActivity(), "vip_gold_added_to_cart", false);
            CartApi2.fetchCartTotals(activity, cart.products, cart, false);
        }
    }

    private void showAlsoViewed(PersonalizeUpSellParentBean productRec, int configArrangement) {
        // Nothing is shown unless the recommendation and its items pass isValid. configArrangement
        // is not used.
        if (AppUtils2.isValid(productRec) && AppUtils2.isValid(productRec.items)) {
            showAlsoViewedBlock(productRec);
        }
    }

    private void updateLikesCountdown(long dif, FriendsLikesInviteCartInfo friends) {
        if (friends == null) {
            return;
        }

        // dif is still 0 when showLikesDetails started no like timer, because likeExpiry was
        // invalid, the target was reached or that deadline had passed. So the claim window is
        // checked only when no like countdown is running.
        if (AppUtils2.isValid(friends.claimExpiry) && dif <= 0) {
            // A positive likeCount opens the claim window. With no likes the likes block is hidden
            // and the plain buy-now label is restored.
            if (friendsLikesInfo.likeCount > 0) {
                try {
                    Date date = new Date();
                    long timeStamp = date.getTime();
                    // claimExpiry is read as seconds and scaled to milliseconds to match
                    // Date.getTime(). If the expiry is 300 seconds ahead of now, diff is 300000 ms
                    // and the short timer runs for five minutes. A non-numeric value is caught and
                    // logged, and the views stay as they were.
                    long inFiveMinutes = (Long.parseLong(friends.claimExpiry)) * 1000L;
                    long diff = inFiveMinutes - timeStamp;
                    if (diff > 0) {
                        // While the claim timer runs, the add button gives way to the countdown
                        // shown with the divider.
                        shortTimer = new CountdownTimer(1, diff, 1000L, couponView);
                        shortTimer.start();
                        dividerView.setVisibility(View.VISIBLE);
                        if (addButton.getVisibility() == View.VISIBLE) {
                            addButton.setVisibility(View.GONE);
                        }
                    } else {
                        // The claim window has passed, so the divider is hidden and the label
                        // reverts to plain buy-now.
                        dividerView.setVisibility(View.GONE);
                        buyNowText.setText(getString(R.string.buy_now));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            } else {
                friendsLikesLayout.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                buyNowText.setText(getString(R.string.buy_now));
            }
        }

        // invite pricing is shown only when no liker is stored
        String liker_user_id = PrefsHelper.getString(activity, "liker_user_id", "");
        String pid = PrefsHelper.getString(activity, "liker_pid", "");
        if ((!pid.isEmpty()) || (!liker_user_id.isEmpty())) {
            buyNowText.setText(getString(R.string.buy_now));
        } else {
            // Both liker keys are empty here, so the button shows the invite payout. For example,
            // 3 likes at 10 per like gives "30".
            updateBuyNowPrice(String.valueOf(friends.likeCount * friends.amountPerLike));
            showInviteText(friendsLikesInfo);
        }
    }

    private void showSponsoredProducts(ArrayList<SponseredProductsBean> sponProd, RecyclerView recyclerView, View productView) {
        if (AppUtils2.isValid(sponProd)) {
            SponsoredProductsAdapter adapter = new SponsoredProductsAdapter(activity, sponProd, productInfo.hasEmi);
            AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
            recyclerView.setAdapter(adapter);

            productView.setVisibility(View.VISIBLE);
            // Sponsored impressions are tracked on scroll only for products without EMI. Every
            // call registers another listener on the same scroll view, so repeated calls track the
            // same list more than once.
            if (!productInfo.hasEmi)
                (scrollView).getViewTreeObserver().addOnScrollChangedListener(() -> {
                    trackSponsoredImpressions(recyclerView, sponProd);
                });
        }
    }

    private void openReferAndEarn(View view) {

        // The host activity is cast to BaseActivity, which throws if it is any other type. The
        // guard only covers a detached fragment.
        if (isAdded() && getActivity() != null) {
            ((BaseActivity) getActivity()).addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
        }

    }

    private void scrollToLikes(View view) {
        try {
            AnalyticsTracker.trackHome(activity, "pdp LikeFloat tapped", "PDP|Click|LikeFloat");
            // Scrolls to the likes block's top minus its own height, leaving one block height of
            // space above it.
            scrollView.scrollTo(scrollView.getScrollX(), friendsLikesLayout.getTop() - friendsLikesLayout.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the bottom bar to the likes layout: address hidden, add button shown, coupon and
     * buy-now hidden. Timers may then hide the add button again.
     */
    private void showLikesDetails(FriendsLikesInviteCartInfo friends) {
        if (friends == null) return;
        addressSection.setVisibility(View.GONE);
        addToCartView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        couponView.setVisibility(View.GONE);
        btnBuyNow.setVisibility(View.GONE);
        // Starts at 0 so that, without a running like timer, updateLikesCountdown sees dif <= 0
        // and evaluates the claim expiry instead.
        long dif = 0;
        if (friends.likeCount > 0) {
            dealText.setText(String.valueOf(friends.likeCount).concat(" Friends Liked"));
        } else {
            // Without likes the text shows the per-like amount and the cap, each after the
            // rupee_symbol string. For example, 10 per like and a cap of 500 gives "1 Like =
            // <symbol>10 (earn upto <symbol>500)".
            dealText.setText("1 Like = ".concat(getString(R.string.rupee_symbol)).concat(String.valueOf(friends.amountPerLike)).concat(" (earn upto ").concat(getString(R.string.rupee_symbol)).concat(String.valueOf(friends.maxEarning)).concat(")"));
        }

        if (AppUtils2.isValid(friends.likeExpiry)) {
            long inSevenDays;
            // targetLikes is parsed outside the try, so a non-numeric value throws out of this
            // method rather than being logged.
            if (Integer.parseInt(friends.targetLikes) > friends.likeCount) {
                try {
                    Date date = new Date();
                    long timeStamp = date.getTime();
                    // Seconds scaled to milliseconds. The long timer starts only while the
                    // deadline is in the future. Otherwise the timer views and the add button are
                    // hidden.
                    inSevenDays = (Long.parseLong(friends.likeExpiry)) * 1000L;
                    dif = inSevenDays - timeStamp;
                    if (dif > 0) {
                        fastDeliveryView.setVisibility(View.VISIBLE);
                        bundleView.setVisibility(View.VISIBLE);
                        longTimer = new CountdownTimer(2, dif, 1000L, bundleView, fastDeliveryView);
                        longTimer.start();
                    } else {
                        fastDeliveryView.setVisibility(View.GONE);
                        bundleView.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                fastDeliveryView.setVisibility(View.GONE);
                bundleView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            }
        }
        updateLikesCountdown(dif, friends);
    }

    private void animateCartIcon(final Context context, final ImageView iconView, int resourceId) {
        try {
            Animation animBlink = AnimationUtils.loadAnimation(context, R.anim.slide_out_right_slow);

            animBlink.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        Handler handler = new Handler();
                        // swap the icon, then animate again with the other one
                        handler.postDelayed(() -> {
                            // Clears the current drawable before the replacement for this
                            // resourceId is set. 1 gives the cart icon and any other value gives
                            // the WhatsApp logo.
                            iconView.setImageResource(0);
                            if (resourceId == 1) {
                                iconView.setImageResource(R.drawable.ic_shopping_cart_white);
                            } else {
                                iconView.setImageResource(R.drawable.ic_logo_whatsapp);
                            }

                            // Each animation end schedules the next run after 2000 ms, so the icon
                            // keeps cycling for as long as animations complete. animationStep
                            // alternates the next resourceId between 2 and 1. Later runs act on
                            // the animatedIcon field, not on the iconView passed in.
                            if (animationStep % 2 == 0) {
                                animateCartIcon(getActivity(), animatedIcon, 2);
                                animationStep = 1;
                            } else {
                                animateCartIcon(getActivity(), animatedIcon, 1);
                                animationStep = 0;
                            }
                        }, 2000);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            iconView.startAnimation(animBlink);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlsoViewedBlock(PersonalizeUpSellParentBean productRec) {
        // Calls items.get(0) before the inner check, relying on the isValid check on items in
        // showAlsoViewed.
        if (AppUtils2.isValid(productRec.items.get(0)) && AppUtils2.isValid(productRec.items.get(0).products)) {
            try {
                if (AppUtils2.isValid(productRec.items) && AppUtils2.isValid(productRec.items.get(0))) {
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, likesLayout, false);
                    RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
                    TextView titleView = view.findViewById(R.id.tv_header);
                    titleView.setText(activity.getResources().getString(R.string.also_viewed_block_title));
                    likesLayout.addView(view);
                    likesLayout.setVisibility(View.VISIBLE);

                    PersonalizeTrackerBean tracker = createTrackerBean(productId, "ALSO_VIEWED", "PDP");
                    PersonalizeUpSellResBean obj = productRec.items.get(0);
                    ProductCarouselAdapter2 adapter = new ProductCarouselAdapter2(activity, obj, tracker);
                    AppUtils.setRecyclerLayoutManager(activity, recyclerView, 1);
                    recyclerView.setAdapter(adapter);
                    ProductTrackingEvents.trackPersonalizeAb(activity, "myapp.newestserverAB", productRec.items.get(0).products.get(0).abVariant);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
