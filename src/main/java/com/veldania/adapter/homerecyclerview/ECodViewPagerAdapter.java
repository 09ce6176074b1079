/*
 * Turns retention, welcome-reward, preference and order-notification data into a flat list of
 * PagerData entries, and inflates one screen-wide card per entry when the ViewPager asks for it.
 * Callers pass data in through setRetentionBean, setWelcomeRewards and setOrderNotifications, then
 * call buildData, which rebuilds the list and notifies the pager. No page appears until buildData
 * runs. instantiateItem switches on each entry's type to choose a layout, fill it and attach a
 * click listener that opens a screen, adds a fragment or sends a tracking call. Login state and
 * CluesBucks amounts are read once in the constructor, while order clicks read the login flag
 * again when tapped.
 */
package com.veldania.adapter.homerecyclerview;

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
import com.veldania.activities.LoginActivity;
import com.veldania.activities.RegistrationActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VipClubActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.OrderNotificationBean;
import com.veldania.bean.RetentionBean;
import com.veldania.bean.WelcomeRewards;
import com.veldania.myaccount.CluesBucksFragment;
import com.veldania.myaccount.EditOrderActivity;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.utils.CartUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.ui.DeepLinkRouter;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.tracking.AccountTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One horizontal pager of home-page cards. Pages come only from buildData, in this order: welcome
 * rewards, CluesBucks+ balance, CluesBucks balance, offers, referral, register prompt, then one
 * page per order notification. Click handlers cast the activity to VeldaniaBaseActivity, and
 * order pages cast it to HomeActivity, so it must be one of those.
 */
public class ECodViewPagerAdapter extends PagerAdapter {
    /**
     * categoryName and pageName are only passed to the image loader call for order cards.
     */
    private String categoryName = null;
    private String pageName;
    private Activity activity;
    private RetentionBean retentionBean;
    private WelcomeRewards welcomeRewards;
    /**
     * These codes are compared case-insensitively with an order notification's orderType and
     * orderStatusCode. The edit pair decides both the CHANGE button and the EditOrderActivity
     * route, and STATUS_NDR decides the FEEDBACK button and the ndrUrl route.
     */
    private String STATUS_EDIT = "O";
    private String STATUS_ORDER_DETAIL = "I";
    private String STATUS_NDR = "N";
    private String STATUS_EDITORDER = "123";
    /**
     * The value stored in PagerData.type only selects the branch in instantiateItem. It does not
     * decide page order, which comes from the sequence of checks in buildData.
     */
    private static final int TYPE_WELCOME_REWARDS = 0;
    private static final int TYPE_CB = 1;
    private static final int TYPE_CB_PLUS = 2;
    private static final int TYPE_OFFER = 3;
    private static final int TYPE_REFER = 4;
    private static final int TYPE_ORDER = 5;
    private static final int TYPE_CB_ON_REGISTER = 6;

    /**
     * Read once at construction. Every card's root is forced to this pixel width so that each page
     * fills the pager, and nothing updates it afterwards.
     */
    private int screenWidth;
    /**
     * isLogin, cbONRegister, isCbONRegister and inviteReferralCb are preference snapshots taken in
     * the constructor. buildData and the card clicks use these copies, so a login after
     * construction is not reflected here; order clicks are the exception and read the preference
     * again.
     */
    private boolean isLogin = false;
    private int cbONRegister = 0;
    private boolean isCbONRegister = false;
    private int inviteReferralCb = 0;
    /**
     * Set to true both in the constructor and in setWelcomeRewards, so the welcome page depends in
     * practice only on welcomeRewards and its msg.
     */
    private boolean showWelcomeReward = false;
    /**
     * Backing data for getCount and instantiateItem. Only buildData replaces its contents.
     */
    private List<PagerData> list = new ArrayList<>();
    /**
     * Held by reference. Null means no order pages are built.
     */
    private List<OrderNotificationBean> orderNotifications;

    /**
     * activity must be non-null, because its resources and preferences are read immediately.
     */
    public ECodViewPagerAdapter(Activity currentActivity,String catName,String pName) {
        activity = currentActivity;
        categoryName = catName;
        pageName = pName;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Fetching from preference
        cbONRegister = PrefsHelper.getInt(activity, "cb_onregister", 0);
        isLogin = PrefsHelper.getBoolean(activity, "login_status_new", false);
        isCbONRegister = PrefsHelper.getBoolean(activity, "is_cb_onregister", false);
        inviteReferralCb = PrefsHelper.getInt(activity, "invite_referral_cb_new", 0);
        showWelcomeReward = true;
    }

    /**
     * Only stores the list; the pages change only after buildData is called.
     */
    public void setOrderNotifications(List<OrderNotificationBean> orders) {
        orderNotifications = orders;
    }

    /**
     * Pages are built into a local list and swapped into list only at the end, so getCount never
     * sees a half-built list. Returns true when at least one page exists. Example: logged out,
     * cbONRegister 50 and no beans or notifications gives one register page and true. With nothing
     * to show it returns false and leaves the pager empty.
     */
    public synchronized boolean buildData() {
        List<PagerData> dataList = new ArrayList<>();
        boolean isAdapterEnable = false;
        // Both welcomeRewards and its msg must be present, and the title falls back to a fixed
        // text when empty.
        if (showWelcomeReward && welcomeRewards != null
                && AppUtils2.isNotEmpty(welcomeRewards.msg)) {
            PagerData data = new PagerData();
            data.type = TYPE_WELCOME_REWARDS;
            if (AppUtils2.isNotEmpty(welcomeRewards.title)) {
                data.title = welcomeRewards.title;
            } else {
                data.title = "Welcome Rewards";
            }
            data.desc = welcomeRewards.msg;
            dataList.add(data);
        }

        if (retentionBean != null) {
            if (retentionBean.balanceDetails != null) {
                // CB+ is checked before CB, so a user with both balances sees the CluesBucks+ card
                // first. The amount reaches formatPrice as a string: cbPlus 250 becomes the rupee
                // symbol followed by formatPrice("250").
                if (retentionBean.balanceDetails.cbPlus > 0) {
                    PagerData data = new PagerData();
                    data.type = TYPE_CB_PLUS;
                    data.title = activity.getString(R.string.rupee_symbol)
                            + AppUtils2.formatPrice(""
                            + retentionBean.balanceDetails.cbPlus);
                    dataList.add(data);
                }
                if (retentionBean.balanceDetails.cb > 0) {
                    PagerData data = new PagerData();
                    data.type = TYPE_CB;
                    data.title = activity.getString(R.string.rupee_symbol)
                            + AppUtils2.formatPrice(""
                            + retentionBean.balanceDetails.cb);
                    dataList.add(data);
                }
            }
            // offerDisplaySize alone sets how many offer pages are made, so offerString,
            // offerDetails and icon must each hold at least that many entries or indexing throws.
            // With size 2, pages use index 0 and 1 of all three arrays.
            if (retentionBean.offerDisplaySize > 0) {
                for (int index = 0; index < retentionBean.offerDisplaySize; index++) {
                    PagerData data = new PagerData();
                    data.type = TYPE_OFFER;
                    data.title = retentionBean.offerString[index];
                    data.desc = retentionBean.offerDetails[index];
                    data.offerIconId = retentionBean.icon[index];
                    dataList.add(data);
                }
            }
        }

        // The referral page needs a logged-in user and the register page below needs a logged-out
        // one, so at most one of the two is ever built.
        if (isLogin && inviteReferralCb > 0) {
            PagerData data = new PagerData();
            data.type = TYPE_REFER;
            data.title = "Earn " + activity.getString(R.string.rupee_symbol)
                    + inviteReferralCb + " CluesBucks+";
            dataList.add(data);
        }

        if (!isLogin && cbONRegister > 0) {
            PagerData data = new PagerData();
            data.type = TYPE_CB_ON_REGISTER;
            // isCbONRegister chooses between the CluesBucks and CluesBucks+ wording. Title and
            // desc carry HTML bold tags that instantiateItem renders with Html.fromHtml. Example:
            // cbONRegister 100 and isCbONRegister false gives "Register to claim <b>100
            // CluesBucks+</b>".
            if (isCbONRegister) {
                data.title = "Register to claim <b>" + cbONRegister
                        + " CluesBucks</b>";
            } else {
                data.title = "Register to claim <b>" + cbONRegister
                        + " CluesBucks+</b>";
            }
            data.desc = "Each CluesBucks is equal to <b>"
                    + activity.getString(R.string.rupee_symbol) + "1.</b>";
            dataList.add(data);
        }
        // One entry is made per list element, including null elements, which instantiateItem then
        // renders as null.
        if (orderNotifications != null) {
            for (OrderNotificationBean bean : orderNotifications) {
                PagerData data = new PagerData();
                data.type = TYPE_ORDER;
                data.orderNotificationBean = bean;
                dataList.add(data);
            }
        }
        // Together with getItemPosition returning POSITION_NONE, refilling the list and calling
        // notifyDataSetChanged makes the pager discard and re-create every page.
        list.clear();
        list.addAll(dataList);
        notifyDataSetChanged();
        if (list.size() > 0) {
            isAdapterEnable = true;
        }
        return isAdapterEnable;
    }

    /**
     * Only stores the bean. Balance and offer pages, and the offer click target, read it later.
     */
    public void setRetentionBean(RetentionBean retentionBean) {
        this.retentionBean = retentionBean;
    }

    /**
     * Stores the rewards. The welcome page needs a following buildData call to appear.
     */
    public void setWelcomeRewards(WelcomeRewards welcomeRewards) {
        this.welcomeRewards = welcomeRewards;
        showWelcomeReward = true;
    }

    /**
     * Each page key is the inflated view itself, so the object returned by instantiateItem is
     * removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Because every page reports POSITION_NONE, notifyDataSetChanged rebuilds all visible pages
     * instead of reusing old views. This is needed because buildData can change the type at any
     * position.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Each branch inflates with attachToRoot false and adds the view itself before returning it,
     * so the container holds the page by the time the pager uses it as the key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PagerData data = list.get(position);
        View view;
        if (data.type == TYPE_WELCOME_REWARDS) {
            // Logged-in users get the default welcome layout and logged-out users the blue-theme
            // one. Both must contain parent, tv_title, tv_msg and tv_sub_msg.
            if (isLogin) {
                view = LayoutInflater.from(activity).inflate(
                        R.layout.layout_welcome_rewards, container, false);
            } else {
                view = LayoutInflater.from(activity).inflate(
                        R.layout.layout_welcome_rewards_blue_theme, container,
                        false);
            }
            View relative = view.findViewById(R.id.parent);
            relative.getLayoutParams().width = screenWidth;
            TextView textViewTitle = (TextView) view
                    .findViewById(R.id.tv_title);
            TextView textViewDesc = (TextView) view.findViewById(R.id.tv_msg);
            TextView tvSubMsg = (TextView) view.findViewById(R.id.tv_sub_msg);
            textViewTitle.setText(data.title);
            textViewDesc.setText(data.desc);
            tvSubMsg.setText(Html.fromHtml("<u>Login/Register</u> to claim now!"));
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch uses the isLogin snapshot. A logged-out tap opens login and
                    // tracks the WR attribution, and a logged-in tap adds the CluesBucks fragment.
                    if (!isLogin) {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        activity.startActivity(intent);
                        Map<String, Object> map = new HashMap<>();
                        map.put("appattribution", "WR:eCOD:Login");
                        OmnitureTrackingHelper.trackAction(activity, "Home",
                                map);
                    } else {
                        CluesBucksFragment fragment = new CluesBucksFragment();
                        ((VeldaniaBaseActivity) activity).addFragment(fragment,
                                "default", true);
                    }
                }
            });
            return view;
        } else if (data.type == TYPE_CB_ON_REGISTER) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.layout_cb_on_registration, container, false);
            View relative = view.findViewById(R.id.parent);
            relative.getLayoutParams().width = screenWidth;
            TextView textViewTitle = (TextView) view
                    .findViewById(R.id.tv_cb_earn_title);
            TextView textViewDesc = (TextView) view
                    .findViewById(R.id.tv_cb_earn_msg);
            // Title and desc are built with HTML markup in buildData, so both go through
            // Html.fromHtml.
            textViewTitle.setText(Html.fromHtml(data.title));
            textViewDesc.setText(Html.fromHtml(data.desc));
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity,
                            RegistrationActivity.class);
                    activity.startActivity(intent);
                    Map<String, Object> map = new HashMap<>();
                    map.put("appattribution", "CBR:eCOD:Register");
                    OmnitureTrackingHelper.trackAction(activity, "Home", map);
                }
            });
            return view;
        } else if (data.type == TYPE_CB_PLUS) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.layout_cb_plus_home, container, false);
            View relativeLayout = view.findViewById(R.id.parent);
            relativeLayout.getLayoutParams().width = screenWidth;
            TextView tv = (TextView) view.findViewById(R.id.tv_cb_plus);
            tv.setText(data.title);
            container.addView(view);
            // The listener is set on the parent child instead of the inflated root, unlike most
            // other card types.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountTracker.trackMenuItemClick(activity, false, "Homepage_order_noti:COD");
                    CluesBucksFragment fragment = new CluesBucksFragment();
                    ((VeldaniaBaseActivity) activity).addFragment(fragment,
                            "default", true);
                }
            });
            return view;
        } else if (data.type == TYPE_CB) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.layout_cb_home, container, false);
            View relativeLayout = view.findViewById(R.id.parent);
            relativeLayout.getLayoutParams().width = screenWidth;
            TextView tv = (TextView) view.findViewById(R.id.tv_cb);
            tv.setText(data.title);
            container.addView(view);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountTracker.trackMenuItemClick(activity, false, "Homepage_order_noti:COD");
                    CluesBucksFragment fragment = new CluesBucksFragment();
                    // The CB card passes pos 1 to CluesBucksFragment, while the CB+ card adds the
                    // same fragment with no arguments.
                    Bundle args = new Bundle();
                    args.putInt("pos", 1);
                    fragment.setArguments(args);
                    ((VeldaniaBaseActivity) activity).addFragment(fragment,
                            "default", true);
                }
            });
            return view;
        } else if (data.type == TYPE_OFFER) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.layout_offer_home, container, false);
            View relative = view.findViewById(R.id.parent);
            relative.getLayoutParams().width = screenWidth;
            TextView textViewTitle = (TextView) view
                    .findViewById(R.id.tv_title);
            TextView textViewDesc = (TextView) view.findViewById(R.id.tv_msg);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.image_default);
            // The offer title is wrapped in a font tag and rendered as HTML. desc is set as plain
            // text.
            textViewTitle.setText(Html
                    .fromHtml("<font face='sans-serif-medium'>" + data.title
                            + "</font>"));
            textViewDesc.setText(data.desc);
            // offerIconId is used directly as a drawable resource id taken from
            // retentionBean.icon.
            imageView.setImageResource(data.offerIconId);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // VIP gold or LC segment users go to VipClubActivity. Everyone else is routed
                    // by the objectType, objectId and objectValue of retentionBean, which all
                    // offer pages share, so every offer card leads to the same place. objectId
                    // goes through parseIntOrZero. Any exception is logged and the tap does
                    // nothing more.
                    try {
                        if (CartUtils.isVipGoldSegment(activity)
                                || CartUtils.isLcSegment(activity)) {
                            Intent intent = new Intent(activity,
                                    VipClubActivity.class);
                            activity.startActivity(intent);
                        } else {
                            if (retentionBean != null) {
                                DeepLinkRouter.openByType(retentionBean.objectType,activity,
                                        NumberUtils.parseIntOrZero(retentionBean.objectId),
                                        "", retentionBean.objectValue);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            return view;
        }else if (data.type == TYPE_REFER) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.layout_refer_block_home, container, false);
            View relative = view.findViewById(R.id.parent);
            relative.getLayoutParams().width = screenWidth;
            TextView textViewTitle = (TextView) view
                    .findViewById(R.id.tv_refer_subtitle);
            textViewTitle.setText(data.title);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Added under the fragment tag refer_n_earn, while the CluesBucks cards use
                    // default.
                    ReferNEarnFragment fragment = new ReferNEarnFragment();
                    ((VeldaniaBaseActivity) activity).addFragment(fragment,
                            "refer_n_earn", true);
                }
            });
            return view;
        } else if (data.type == TYPE_ORDER) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.item_gallery_ecod_strip, container, false);
            View feedlayout = view.findViewById(R.id.ll_feed);
            ImageView imageDefault = (ImageView) view
                    .findViewById(R.id.image_default);
            ImageView addone = (ImageView) view.findViewById(R.id.image);
            TextView orderTitle = (TextView) view.findViewById(R.id.tv_status_title);
            TextView feed = (TextView) view.findViewById(R.id.btn_feed);
            TextView paymentMode = (TextView) view
                    .findViewById(R.id.tv_payment_mode);
            TextView productName = (TextView) view
                    .findViewById(R.id.tv_product_name);
            TextView shippingDetail = (TextView) view
                    .findViewById(R.id.tv_product_shipping_detail);
            TextView orderStatus = (TextView) view
                    .findViewById(R.id.tv_orderStatus);
            CardView parent = (CardView) view.findViewById(R.id.parent);
            // The CardView root takes the screen width, as the other card types do.
            parent.getLayoutParams().width = screenWidth;

            OrderNotificationBean bean = data.orderNotificationBean;
            // With a null bean nothing is added to the container, and control falls through to
            // return null.
            if (bean != null) {
                // The button row depends on orderType first: NDR shows FEEDBACK; otherwise the
                // edit codes in orderStatusCode and orderType show CHANGE; otherwise the row is
                // hidden.
                if (bean.orderStatus != null) {
                    if (bean.orderType.equalsIgnoreCase(STATUS_NDR)) {
                        feedlayout.setVisibility(View.VISIBLE);
                        feed.setText("FEEDBACK");
                    } else if (bean.orderStatusCode
                            .equalsIgnoreCase(STATUS_EDITORDER)
                            && bean.orderType.equalsIgnoreCase(STATUS_EDIT)) {
                        feedlayout.setVisibility(View.VISIBLE);
                        feed.setText("CHANGE");
                    } else {
                        feedlayout.setVisibility(View.GONE);
                    }
                    productName.setText(bean.productName);
                    productName.setTextSize(13);
                    productName.setMaxLines(1);

                    if(AppUtils2.isNotEmpty(bean.titleText)){
                        orderTitle.setText(bean.titleText);
                        orderTitle.setVisibility(View.VISIBLE);
                    }else{
                        orderTitle.setVisibility(View.GONE);
                    }
                    productName.setTextColor(bean.textColor);
                    // The orderStatus background is cast to GradientDrawable, so the layout must
                    // give it that type. Its fill, 1px stroke colour and 4px corner radius come
                    // from the bean.
                    GradientDrawable drawable = (GradientDrawable) orderStatus
                            .getBackground();
                    drawable.setColor(bean.backgroundColor);
                    drawable.setStroke(1, bean.strokeColor);
                    drawable.setCornerRadius(4.0f);
                    shippingDetail.setText(bean.notificationText);
                }
                // The image loads through the HomeActivity loader. Padding is 10dp converted with
                // the system density, so density 3.0 gives 30px on the left, top and bottom and
                // none on the right.
                if (bean.productImage != null) {
                    ((HomeActivity) activity).imageLoaderDisplayImage(bean.productImage, addone,null, pageName, categoryName,imageDefault,parent);
                    int padding = (int) (10.0F * Resources.getSystem()
                            .getDisplayMetrics().density);
                    addone.setPadding(padding, padding, 0, padding);
                    addone.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Unpaid eCOD orders show the pay-via-eCOD text in paymentMode. The colour's
                // integer value from ecod_payment_mode is placed into the font tag.
                if (bean.isEcodUnPaid) {
                    orderStatus.setVisibility(View.GONE);
                    paymentMode.setText(Html.fromHtml(
                            "</font></medium><font color=" + activity.getResources()
                                    .getColor(R.color.ecod_payment_mode) + ">"
                                    + activity.getString(R.string.pay_via_ecod)
                                    + "</font>"));
                    paymentMode.setVisibility(View.VISIBLE);
                } else {
                    orderStatus.setVisibility(View.GONE);
                    orderStatus.setText(bean.orderStatus);
                    orderStatus.setTextColor(bean.textColor);
                    GradientDrawable drawable = (GradientDrawable) orderStatus
                            .getBackground();
                    drawable.setColor(bean.backgroundColor);
                    drawable.setStroke(1, bean.strokeColor);
                    drawable.setCornerRadius(4.0f);
                    paymentMode.setVisibility(View.GONE);
                }
                container.addView(view);
                // The listener captures this page's bean, so each order card opens its own order.
                view.setOnClickListener(onClick(bean));
                return view;
            }
        }
        // Reached for a null order bean or an unknown type, in which case the pager gets null as
        // the page key.
        return null;
    }

    /**
     * Reads login from preferences at tap time rather than the isLogin snapshot, so a user who
     * logged in after construction still reaches the order screens. Logged-out taps start
     * LoginActivity for result with request code 2106 on the host activity.
     */
    private View.OnClickListener onClick(OrderNotificationBean bean) {
        final OrderNotificationBean orderNotificationBean = bean;
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean login = PrefsHelper.getBoolean(activity,
                        "login_status_new", false);
                if (login) {
                    String email = orderNotificationBean.email;
                    String orderId = orderNotificationBean.orderId;
                    // Every logged-in route first needs a network connection; otherwise a toast is
                    // shown and nothing opens.
                    if (AppUtils2.isNetworkAvailable(activity)) {
                        // Uses the same edit test as the CHANGE button, so both codes must match.
                        // The order id is sent under both orderId and order_id keys, as with
                        // OrderDetailsActivity below.
                        if (orderNotificationBean.orderStatusCode
                                .equalsIgnoreCase(STATUS_EDITORDER)
                                && orderNotificationBean.orderType
                                .equalsIgnoreCase(STATUS_EDIT)) {
                            Intent intent = new Intent(activity,
                                    EditOrderActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("order_id", orderId);
                            activity.startActivity(intent);
                        } else {
                            // An NDR order opens ndrUrl with ACTION_VIEW only when the URL is
                            // non-empty, and a failure to start it is logged. An NDR order without
                            // a URL falls through to order details.
                            if (STATUS_NDR
                                    .equalsIgnoreCase(orderNotificationBean.orderType)
                                    && AppUtils2.isNotEmpty(orderNotificationBean.ndrUrl)) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(orderNotificationBean.ndrUrl));
                                    activity.startActivity(i);
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                            } else {
                                Intent intent = new Intent(activity,
                                        OrderDetailsActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("order_id", orderId);
                                activity.startActivity(intent);
                            }
                        }
                    } else {
                        Toast.makeText(
                                activity, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent logInIntent = new Intent(activity,
                            LoginActivity.class);
                    activity.startActivityForResult(logInIntent,
                            2106);
                }
            }
        };
    }

    /**
     * Holds one page's content. type selects the branch, and each branch reads only its own
     * fields: offerIconId for offers and orderNotificationBean for orders.
     */
    class PagerData {
        int type;
        int offerIconId;
        String title;
        String desc;
        OrderNotificationBean orderNotificationBean;
    }
}
