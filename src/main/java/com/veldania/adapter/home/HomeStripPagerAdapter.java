/*
 * Builds and shows a swipeable strip of home-screen pages: welcome rewards, balance amounts,
 * offers, a referral or registration prompt, and recent orders. The constructor reads the screen
 * width and login and reward values from preferences once. Callers pass data in through setDeals,
 * setHomeData and setWelcomeRewards, then call buildItems, which turns that data into an ordered
 * list of StripItem records and notifies the pager. instantiateItem inflates a layout for each
 * record's type and attaches a click handler that opens a fragment, an activity or a deep link.
 * The hosting activity must be a HomeActivity for image loading and a BaseActivity for fragment
 * pages.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.login.RegistrationActivity;
import com.veldania.activities.myaccount.VipClubActivity;
import com.veldania.activities.order.EditOrderActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.CluesBucksInfo;
import com.veldania.bean.WelcomeRewards;
import com.veldania.bean.home.Deal;
import com.veldania.fragments.CluesBucksFragment2;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CartHelper;
import com.veldania.utils.ui.DeepLinkRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeStripPagerAdapter extends PagerAdapter {
    /**
     * Pages currently shown, in display order; buildItems replaces the whole list, and getCount
     * and instantiateItem read it.
     */
    private List<StripItem> stripItems = new ArrayList<>();
    private List<Deal> deals;
    private CluesBucksInfo homeData;
    private Activity activity;
    /**
     * Status and payment-mode codes compared case-insensitively against each Deal. Status "N"
     * offers a feedback action, and payment mode "123" with status "O" offers a change action,
     * both in the page's button label and in onOrderClicked.
     */
    private String statusCodeO = "O";
    private String statusCodeN = "N";
    private WelcomeRewards welcomeRewards;
    /**
     * cbOnRegister is the amount offered for registering; isCbOnRegister chooses whether the
     * registration page calls it CluesBucks or CluesBucks+.
     */
    private int cbOnRegister;
    private boolean isCbOnRegister;
    /**
     * Login state read once, in the constructor. It chooses the welcome-rewards layout, which of
     * the referral and registration pages appears, and the branch taken in onLoginClicked, while
     * onOrderClicked reads the preference again on each tap.
     */
    private boolean loggedIn;
    private boolean rewardsPending;
    private String sourceTagA;
    private String sourceTagB;
    private String paymentModeCode = "123";
    private int inviteReferralCb;
    /**
     * Width in pixels given to each page's root or parent view, so that each page fills the screen
     * width.
     */
    private int screenWidth;

    /**
     * Package-private. The preference values are read here only and are not updated afterwards in
     * this class, and no pages exist until buildItems is called.
     */
    HomeStripPagerAdapter(Activity activity, String sourceTagA, String sourceTagB) {
        this.activity = activity;
        this.sourceTagA = sourceTagA;
        this.sourceTagB = sourceTagB;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        this.cbOnRegister = PrefsHelper.getInt(activity, "cb_onregister", 0);
        this.loggedIn = PrefsHelper.getBoolean(activity, "login_status_new", false);
        this.isCbOnRegister = PrefsHelper.getBoolean(activity, "is_cb_onregister", false);
        this.inviteReferralCb = PrefsHelper.getInt(activity, "invite_referral_cb_new", 0);
        this.rewardsPending = true;
    }

    /**
     * The setters only store data and none of them rebuilds pages, so buildItems must run
     * afterwards for a change to appear.
     */
    void setDeals(List<Deal> deals) {
        this.deals = deals;
    }

    void setHomeData(CluesBucksInfo homeData) {
        this.homeData = homeData;
    }

    void setWelcomeRewards(WelcomeRewards welcomeRewards) {
        this.welcomeRewards = welcomeRewards;
        this.rewardsPending = true;
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container.equals(object);
    }

    /**
     * Inflates a layout chosen by the item's type, fills it, adds it to the container and returns
     * it as the page key that isViewFromObject compares against. Types 0, 6, 2, 1, 3 and 4 each
     * show text from the item, and type 5 shows a deal. Any other type, or a type-5 item whose
     * deal is null, gets a bare View that is not added to the container.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StripItem stripItem = stripItems.get(position);
        // Welcome-rewards page: logged-in users get the default layout and others the blue-themed
        // one, and the sub-message is fixed underlined HTML.
        if (stripItem.type == 0) {
            View convertView;
            if (loggedIn) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.layout_welcome_rewards, container, false);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.layout_welcome_rewards_blue_theme, container, false);
            }
            ViewGroup.LayoutParams layoutParams = convertView.findViewById(R.id.parent).getLayoutParams();
            layoutParams.width = screenWidth;

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            TextView tvSubMsg = (TextView) convertView.findViewById(R.id.tv_sub_msg);
            tvTitle.setText(stripItem.title);
            tvMsg.setText(stripItem.message);
            tvSubMsg.setText(Html.fromHtml("<u>Login/Register</u> to claim now!"));

            container.addView(convertView);
            convertView.setOnClickListener(this::onLoginClicked);
            return convertView;
        } else if (stripItem.type == 6) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_cb_on_registration, container, false);
            ViewGroup.LayoutParams layoutParams = convertView.findViewById(R.id.parent).getLayoutParams();
            layoutParams.width = screenWidth;

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_cb_earn_title);
            TextView tvMsg = (TextView) convertView.findViewById(R.id.tv_cb_earn_msg);
            tvTitle.setText(Html.fromHtml(stripItem.title));
            tvMsg.setText(Html.fromHtml(stripItem.message));

            container.addView(convertView);
            convertView.setOnClickListener(this::onRegisterClicked);
            return convertView;
        } else if (stripItem.type == 2) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_cb_plus_home, container, false);
            View parent = convertView.findViewById(R.id.parent);
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.width = screenWidth;
            TextView tvCbPlus = (TextView) convertView.findViewById(R.id.tv_cb_plus);
            tvCbPlus.setText(stripItem.title);
            container.addView(convertView);
            parent.setOnClickListener(this::onCbPlusClicked);
            return convertView;
        } else if (stripItem.type == 1) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_cb_home, container, false);
            View parent = convertView.findViewById(R.id.parent);
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.width = screenWidth;
            TextView tvCb = (TextView) convertView.findViewById(R.id.tv_cb);
            tvCb.setText(stripItem.title);
            container.addView(convertView);
            parent.setOnClickListener(this::onCbClicked);
            return convertView;
        } else if (stripItem.type == 3) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_offer_home, container, false);
            ViewGroup.LayoutParams layoutParams = convertView.findViewById(R.id.parent).getLayoutParams();
            layoutParams.width = screenWidth;

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
            ImageView image_default = (ImageView) convertView.findViewById(R.id.image_default);

            // The title is wrapped in a font tag so it renders in the medium sans-serif face, and
            // imageRes is the offer icon copied in buildItems.
            tvTitle.setText(Html.fromHtml("<font face='sans-serif-medium'>" + stripItem.title + "</font>"));
            tvMsg.setText(stripItem.message);
            image_default.setImageResource(stripItem.imageRes);

            container.addView(convertView);
            convertView.setOnClickListener(this::onVipClubClicked);
            return convertView;
        } else if (stripItem.type == 4) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_refer_block_home, container, false);
            ViewGroup.LayoutParams layoutParams = convertView.findViewById(R.id.parent).getLayoutParams();
            layoutParams.width = screenWidth;
            TextView tvSubTitle = (TextView) convertView.findViewById(R.id.tv_refer_subtitle);
            tvSubTitle.setText(stripItem.title);
            container.addView(convertView);
            convertView.setOnClickListener(this::onReferClicked);
            return convertView;
        } else if (stripItem.type == 5) {
            // Order page: shows one Deal with its image, product name, status text and an optional
            // action button.
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_ecod_strip, container, false);
            View linearLayout = convertView.findViewById(R.id.ll_feed);
            ImageView imageDefault = (ImageView) convertView.findViewById(R.id.image_default);
            ImageView productPic = (ImageView) convertView.findViewById(R.id.image);
            TextView textViewStatusTitle = (TextView) convertView.findViewById(R.id.tv_status_title);
            TextView feedback = (TextView) convertView.findViewById(R.id.btn_feed);
            TextView textViewPaymentMode = (TextView) convertView.findViewById(R.id.tv_payment_mode);
            TextView productTitle = (TextView) convertView.findViewById(R.id.tv_product_name);
            TextView shippingDetail = (TextView) convertView.findViewById(R.id.tv_product_shipping_detail);
            TextView orderStatus = (TextView) convertView.findViewById(R.id.tv_orderStatus);
            CardView parent = (CardView) convertView.findViewById(R.id.parent);
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.width = screenWidth;

            Deal deal = stripItem.deal;
            if (deal != null) {

                // The action row and status styling are applied only when the deal has an order
                // status. Status "N" shows a FEEDBACK button, and payment mode "123" with status
                // "O" shows a CHANGE button, matching the branches in onOrderClicked. statusCode
                // is the receiver of the call here, so it must be non-null whenever orderStatus is
                // set.
                if (deal.orderStatus != null) {
                    if (deal.statusCode.equalsIgnoreCase(statusCodeN)) {
                        linearLayout.setVisibility(View.VISIBLE);
                        feedback.setText(activity.getString(R.string.feedback).toUpperCase());
                    } else if (deal.paymentMode.equalsIgnoreCase(paymentModeCode) && deal.statusCode.equalsIgnoreCase(statusCodeO)) {
                        linearLayout.setVisibility(View.VISIBLE);
                        feedback.setText(activity.getString(R.string.Change).toUpperCase());
                    } else {
                        linearLayout.setVisibility(View.GONE);
                    }
                    productTitle.setText(deal.productName);
                    productTitle.setTextSize(13);
                    productTitle.setMaxLines(1);
                    if (AppUtils2.isNotEmpty(deal.statusTitle)) {
                        textViewStatusTitle.setText(deal.statusTitle);
                        textViewStatusTitle.setVisibility(View.VISIBLE);
                    } else {
                        textViewStatusTitle.setVisibility(View.GONE);
                    }
                    productTitle.setTextColor(deal.statusTextColor);
                    // The background of tv_orderStatus must be a GradientDrawable because the cast
                    // is unchecked; its fill, 1-pixel stroke and corner radius are recolored for
                    // each deal.
                    GradientDrawable statusDrawable = (GradientDrawable) orderStatus.getBackground();
                    statusDrawable.setColor(deal.statusBackgroundColor);
                    statusDrawable.setStroke(1, deal.statusStrokeColor);
                    statusDrawable.setCornerRadius(4);
                    shippingDetail.setText(deal.shippingDetail);
                }
                String s = deal.imageUrl;
                if (s != null) {
                    ((HomeActivity) activity).loadImageWithCallback(s, productPic, null, sourceTagB, sourceTagA, imageDefault, parent);
                    // Converts 10 dp to pixels using the system density, giving 20 px at density
                    // 2.0; the image is padded on every side except the right.
                    int padding = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
                    productPic.setPadding(padding, padding, 0, padding);
                    productPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Both branches hide orderStatus. An eCOD deal shows a colored pay-via text, and
                // any other deal hides the payment-mode text while still setting the orderStatus
                // text and colors.
                if (deal.isEcod) {
                    orderStatus.setVisibility(View.GONE);
                    textViewPaymentMode.setText(Html.fromHtml("</font></medium><font color=" + activity.getResources().getColor(R.color.ecod_payment_mode) + ">" + activity.getString(R.string.pay_via_ecod) + "</font>"));
                    textViewPaymentMode.setVisibility(View.VISIBLE);
                } else {
                    orderStatus.setVisibility(View.GONE);

                    orderStatus.setText(deal.orderStatus);
                    orderStatus.setTextColor(deal.statusTextColor);
                    GradientDrawable statusDrawable = (GradientDrawable) orderStatus.getBackground();
                    statusDrawable.setColor(deal.statusBackgroundColor);
                    statusDrawable.setStroke(1, deal.statusStrokeColor);
                    statusDrawable.setCornerRadius(4);
                    textViewPaymentMode.setVisibility(View.GONE);
                }
                container.addView(convertView);
                // Each order page gets its own listener bound to its own deal.
                convertView.setOnClickListener(orderClickListener(deal));
                return convertView;
            }
        }
        return new View(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return stripItems.size();
    }

    /**
     * POSITION_NONE tells ViewPager that every existing page is stale, so after
     * notifyDataSetChanged all pages are destroyed and recreated from stripItems instead of being
     * matched by position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Users who are not logged in are sent to LoginActivity and an analytics action is recorded.
     * Logged-in users are shown the CluesBucks fragment.
     */
    private void onLoginClicked(View v) {
        if (!loggedIn) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            Map<String, Object> params = new HashMap<>();
            params.put("appattribution", "WR:eCOD:Login");
            AnalyticsTracker.trackAction(activity, "Home", params);
        } else {
            ((BaseActivity) activity).addFragmentOptionalBackStack(new CluesBucksFragment2(), "default", true);
        }
    }

    private void onRegisterClicked(View v) {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        activity.startActivity(intent);
        Map<String, Object> params = new HashMap<>();
        params.put("appattribution", "CBR:eCOD:Register");
        AnalyticsTracker.trackAction(activity, "Home", params);
    }

    private void onCbPlusClicked(View v) {
        AccountTracker.trackMenuItemClick(activity, false, "Homepage_order_noti:COD");
        ((BaseActivity) activity).addFragmentOptionalBackStack(new CluesBucksFragment2(), "default", true);
    }

    /**
     * Opens the same fragment as onCbPlusClicked but passes pos 1 in its arguments.
     */
    private void onCbClicked(View v) {
        AccountTracker.trackMenuItemClick(activity, false, "Homepage_order_noti:COD");
        CluesBucksFragment2 cluesBucksFragment = new CluesBucksFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", 1);
        cluesBucksFragment.setArguments(bundle);
        ((BaseActivity) activity).addFragmentOptionalBackStack(cluesBucksFragment, "default", true);
    }

    /**
     * Users who pass either CartHelper check open VipClubActivity. Otherwise, when home data is
     * present, routing is passed to DeepLinkRouter with the object type, the id parsed by
     * NumberUtils, and the object value. Any exception is logged and the tap has no further
     * effect.
     */
    private void onVipClubClicked(View v) {
        try {
            if ((CartHelper.isLcgUser(activity)) || (CartHelper.isLcUser(activity))) {
                Intent intent = new Intent(activity, VipClubActivity.class);
                activity.startActivity(intent);
            } else if (homeData != null) {
                DeepLinkRouter.openByType(homeData.objectType, activity, NumberUtils.parseIntOrZero(homeData.objectId), "", homeData.objectValue);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onReferClicked(View v) {
        ((BaseActivity) activity).addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
    }

    /**
     * Reads the login preference at tap time. Users who are not logged in get LoginActivity
     * started for a result with request code 2106. Logged-in users need a network connection:
     * payment mode "123" with status "O" opens EditOrderActivity, status "N" with a deep link
     * opens that link as an ACTION_VIEW intent, and every other order opens OrderDetailsActivity.
     * The constant is the receiver in each comparison, so a null deal field simply fails the
     * match.
     */
    private void onOrderClicked(Deal deal, View v) {
        if (PrefsHelper.getBoolean(activity, "login_status_new", false)) {
            String orderId = deal.orderId;
            if (AppUtils2.isNetworkAvailable(activity)) {
                if (paymentModeCode.equalsIgnoreCase(deal.paymentMode) && statusCodeO.equalsIgnoreCase(deal.statusCode)) {
                    Intent intent = new Intent(activity, EditOrderActivity.class);
                    // The same order id is passed under both extra keys, orderId and order_id.
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("order_id", orderId);
                    activity.startActivity(intent);
                } else if (statusCodeN.equalsIgnoreCase(deal.statusCode) && AppUtils2.isNotEmpty(deal.deepLinkUrl)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deal.deepLinkUrl));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else {
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("order_id", orderId);
                    activity.startActivity(intent);
                }
            } else {
                Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
            }
        } else {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 2106);
        }
    }

    /**
     * Captures the deal in a lambda, so each page's click reaches onOrderClicked with that page's
     * deal.
     */
    private View.OnClickListener orderClickListener(final Deal deal) {
        return v -> onOrderClicked(deal, v);
    }

    /**
     * One page of the strip. type selects the layout in instantiateItem; title is used by types 0
     * to 4 and 6, message by types 0, 3 and 6, imageRes by type 3, and deal by type 5.
     */
    static class StripItem {
        String title;
        String message;
        int type;
        int imageRes;
        Deal deal;
    }

    /**
     * Rebuilds the pages from the current data and refreshes the pager.
     * Returns whether there is any page to show.
     */
    synchronized boolean buildItems() {
        // Pages are collected in a local list and copied into stripItems only at the end, so the
        // build steps never touch the list the pager reads. The order is fixed: welcome rewards,
        // CluesBucks+ balance, CluesBucks balance, offers, referral, registration, then one page
        // per deal.
        List<StripItem> items = new ArrayList<>();
        // The welcome page needs a non-empty message; an empty title falls back to "Welcome
        // Rewards".
        if (rewardsPending && welcomeRewards != null && AppUtils2.isNotEmpty(welcomeRewards.message)) {
            StripItem stripItem = new StripItem();
            stripItem.type = 0;
            if (AppUtils2.isNotEmpty(welcomeRewards.title)) {
                stripItem.title = welcomeRewards.title;
            } else {
                stripItem.title = "Welcome Rewards";
            }
            stripItem.message = welcomeRewards.message;
            items.add(stripItem);
        }

        if (this.homeData != null) {
            if (this.homeData.balanceDetails != null) {
                // Balance pages appear only for positive amounts, titled with the rupee symbol
                // followed by the amount formatted by AppUtils2.formatThousands.
                if (this.homeData.balanceDetails.cluesBucksPlus > 0) {
                    StripItem stripItem = new StripItem();
                    stripItem.type = 2; //CluesBucks+
                    stripItem.title = activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.homeData.balanceDetails.cluesBucksPlus);
                    items.add(stripItem);
                }
                if (this.homeData.balanceDetails.cluesBucks > 0) {
                    StripItem stripItem = new StripItem();
                    stripItem.type = 1; //CluesBucks
                    stripItem.title = activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.homeData.balanceDetails.cluesBucks);
                    items.add(stripItem);
                }
            }
            // Adds one offer page for each count up to offerCount. offerTitles, offerDescriptions
            // and offerIcons must each hold at least offerCount entries, or the loop throws
            // ArrayIndexOutOfBoundsException.
            if (this.homeData.offerCount > 0) {
                for (int i = 0; i < this.homeData.offerCount; i++) {
                    StripItem stripItem = new StripItem();
                    stripItem.type = 3; //CB Offers
                    stripItem.title = this.homeData.offerTitles[i];
                    stripItem.message = this.homeData.offerDescriptions[i];
                    stripItem.imageRes = homeData.offerIcons[i];
                    items.add(stripItem);
                }
            }
        }
        // The referral and registration pages need opposite login states, so at most one of them
        // is added. With inviteReferralCb 100, the title reads "Earn ", then the rupee symbol,
        // then "100 CluesBucks+".
        if (loggedIn && inviteReferralCb > 0) {
            StripItem stripItem = new StripItem();
            stripItem.type = 4;
            stripItem.title = "Earn " + activity.getString(R.string.rupee_symbol) + inviteReferralCb + " CluesBucks+";
            items.add(stripItem);
        }
        if (!loggedIn && cbOnRegister > 0) {
            StripItem stripItem = new StripItem();
            stripItem.type = 6;
            if (isCbOnRegister) {
                stripItem.title = "Register to claim <b>" + cbOnRegister + " CluesBucks</b>";
            } else {
                stripItem.title = "Register to claim <b>" + cbOnRegister + " CluesBucks+</b>";
            }
            stripItem.message = "Each CluesBucks is equal to <b>" + activity.getString(R.string.rupee_symbol) + "1.</b>";
            items.add(stripItem);
        }
        if (this.deals != null) {
            for (Deal deal : this.deals) {
                StripItem stripItem = new StripItem();
                stripItem.type = 5;
                stripItem.deal = deal;
                items.add(stripItem);
            }
        }

        // Clearing and refilling keeps the same list instance. notifyDataSetChanged then makes the
        // pager read getCount again and, because of POSITION_NONE, recreate every page.
        stripItems.clear();
        stripItems.addAll(items);
        notifyDataSetChanged();

        // False when no rule produced a page, for example with no rewards message, no positive
        // balances or offers, no referral or registration amount, and no deals.
        return stripItems.size() > 0;
    }
}
