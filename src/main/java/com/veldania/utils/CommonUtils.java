/*
 * Static helpers that the app's activities and fragments share. They cover a countdown banner that
 * redraws itself once a second on the main thread, bottom-bar highlighting chosen from the
 * fragment on screen, slide animations, empty-state choice, RecyclerView setup, and category and
 * product rows built in code without layout files. Much of the state lives in PrefsHelper keys
 * that pass between these methods. getScreenWidthDimension stores "home_block_width" for
 * getHomePageBlockWidth, the Base64 deep-link reader stores "inviter_name" and
 * "invite_referral_cb_new" for genrateLocalNotofication, and logoutUser and clearReferralCode
 * reset groups of those keys. Many methods catch any Exception, log it through LogUtils and return
 * a fallback such as 0, "" or null instead of throwing.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veldania.R;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.CategoryModel;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.ProductBean;
import com.veldania.bean.TreeNode;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.fragments.myaccount.MyAccountFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.parser.CategoryParser2;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.network.PlpApiClient;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Has no fields of its own; state it reads comes from PrefsHelper keys and the AppConfig statics
 * (products, database, isLoginPending).
 */
public class CommonUtils {

    /**
     * These values match the viewType that setRecyclerViewLayoutManager tests: 1 gives a
     * horizontal list, 2 a vertical list, and 3 (or any other value) a two-column grid.
     */
    public interface LayoutManagerType{
        public static final int HORIZONTAL = 1;
        public static final int VERTICAL = 2;
        public static final int GRID = 3;
    }

    /**
     * Expects exactly five records: start and end times as "yyyy-MM-dd HH:mm:ss", two values
     * passed as format arguments to the happy_hour_title string, and a flag that turns the banner
     * off when it equals "n" in any case. The banner is inflated and counts down only while the
     * current time lies between start and end inclusive; any other input, including a parse
     * failure, leaves rlHappyHour GONE.
     */
    public static void doAfterHappyHoursData(final Activity activity, final RelativeLayout rlHappyHour, String... records){
        try{
            // A null fifth record fails this test just as "n" does, so the banner is hidden.
            if (records != null && records.length == 5 && records[4] != null && !records[4].equalsIgnoreCase("n")){
                // Both bounds go through AppUtils2.parseDateMillis; if parsing throws, the catch
                // below hides the container.
                final long happyHourStartTime = AppUtils2.parseDateMillis(records[0], "yyyy-MM-dd HH:mm:ss");
                final long happyHourEndTime = AppUtils2.parseDateMillis(records[1], "yyyy-MM-dd HH:mm:ss");
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis >= happyHourStartTime && currentTimeMillis <= happyHourEndTime){
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_happy_hours, null);

                    final TextView tvH1 = (TextView) view.findViewById(R.id.tv_h1);
                    final TextView tvH2 = (TextView) view.findViewById(R.id.tv_h2);
                    final TextView tvM1 = (TextView) view.findViewById(R.id.tv_m1);
                    final TextView tvM2 = (TextView) view.findViewById(R.id.tv_m2);
                    final TextView tvS1 = (TextView) view.findViewById(R.id.tv_s1);
                    final TextView tvS2 = (TextView) view.findViewById(R.id.tv_s2);

                    TextView tvHappyHourTitle = (TextView) view.findViewById(R.id.tv_happy_hour_title);
                    // The formatted title is parsed as HTML, so markup inside the format string or
                    // inside records[2] and records[3] is rendered rather than shown as text.
                    tvHappyHourTitle.setText(Html.fromHtml(String.format(activity.getString(R.string.happy_hour_title), records[2], records[3])));

                    rlHappyHour.addView(view);
                    rlHappyHour.setVisibility(View.VISIBLE);
                    // The handler is bound to the main looper so the Runnable may touch the
                    // TextViews. The first post uses delay 0, so the first tick runs on the next
                    // pass of the main loop rather than inside this call.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Seconds left until the end time, split into hours, minutes and
                            // seconds. Example: 3725 seconds left gives hour 1, min 2, sec 5,
                            // which pads to "01:02:05".
                            long diff = (happyHourEndTime - System.currentTimeMillis()) / 1000;
                            long sec = diff % 60;
                            long min = (diff / 60) % 60;
                            long hour = diff / 3600;
                            String time = "";
                            // Each part is padded to two characters only when it has one digit.
                            // With 100 or more hours the hour part has three digits and the two
                            // hour views show only the first two, for example "10" from "100".
                            time += ("" + hour).length() == 1 ? "0" + hour : "" + hour;
                            time += ":" + (("" + min).length() == 1 ? "0" + min : min);
                            time += ":" + (("" + sec).length() == 1 ? "0" + sec : sec);
                            // Each of the six digits goes into its own TextView by splitting the
                            // padded string on ':' and taking characters 0 and 1 of each part.
                            tvH1.setText(time.split(":")[0].substring(0, 1));
                            tvH2.setText(time.split(":")[0].substring(1, 2));
                            tvM1.setText(time.split(":")[1].substring(0, 1));
                            tvM2.setText(time.split(":")[1].substring(1, 2));
                            tvS1.setText(time.split(":")[2].substring(0, 1));
                            tvS2.setText(time.split(":")[2].substring(1, 2));
                            long currentTimeMillis = System.currentTimeMillis();
                            // The Runnable reposts itself every 1000 ms while inside the window.
                            // Once the end time passes, it hides the container and stops
                            // rescheduling, which ends the loop.
                            if (currentTimeMillis >= happyHourStartTime && currentTimeMillis <= happyHourEndTime) {
                                handler.postDelayed(this, 1000);
                            } else {
                                rlHappyHour.setVisibility(View.GONE);
                            }
                        }
                    }, 0);
                    // Returning here skips the hide after the if block, which is reached only when
                    // the banner is not shown.
                    return;
                }
            }
            rlHappyHour.setVisibility(View.GONE);
        } catch (Exception e){
            LogUtils.logException(e);
            rlHappyHour.setVisibility(View.GONE);
        }
    }

    /**
     * The result is the cached or measured screen width divided by ratio and truncated. Example:
     * width 1080 and ratio 2.5 gives 432. If an exception is caught, the undivided width is
     * returned instead.
     */
    public static int getHomePageBlockWidth(Context context, float ratio){
        int width = 0;
        try {
            // A stored 0 is read as "not cached yet", which sends the call to
            // getScreenWidthDimension; that method also writes the cache.
            width = PrefsHelper.getInt(context, "home_block_width", 0);
            if (width == 0){
                width = getScreenWidthDimension(context);
            }

        } catch (Exception e){
            LogUtils.logException(e);
            return width;
        }
        return (int) (width/ratio);
    }

    /**
     * Reads widthPixels and writes it to "home_block_width" on every call with a non-null context,
     * which keeps the value used by getHomePageBlockWidth current. A null context returns 0
     * without writing anything.
     */
    public static int getScreenWidthDimension(Context context){
        int width = 0;
        try {
            if (context != null){
                width = context.getResources().getDisplayMetrics().widthPixels;
                PrefsHelper.putInt(context, "home_block_width", width);
            }
        } catch (Exception e){
            LogUtils.logException(e);
            return 0;
        }
        return width;
    }

    /**
     * A null context throws inside the try; the catch logs it and returns 0.
     */
    public static int getScreenHeightDimension(Context context){
        int height = 0;
        try {
            height = context.getResources().getDisplayMetrics().heightPixels;
        }catch (Exception e){
            LogUtils.logException(e);
            return height;
        }
        return height;
    }

    /**
     * With isVisible false, hides the bottom bar and its separator. With true, shows both and
     * then, only when the current fragment is one of the kinds tested below, resets every tab to
     * its inactive look and highlights the matching tab. It also stores a tag naming that tab on
     * the bar view. For other fragments the bar is shown but its icons keep whatever state they
     * had.
     */
    public static void changeBottomNavigationIcon(Activity activity, boolean isVisible){

        if (activity == null)
            return;

        // Both views are looked up in the activity's own layout and used without null checks, so
        // the activity must contain R.id.bottombar and R.id.view_layout_seperator_upward.
        View bottomnav_view = activity.findViewById(R.id.bottombar);
        View view_layout_seperator_upward = activity.findViewById(R.id.view_layout_seperator_upward);

        if (isVisible){
            bottomnav_view.setVisibility(View.VISIBLE);
            view_layout_seperator_upward.setVisibility(View.VISIBLE);
            boolean hidebottombar = false;

            // If the current fragment cannot be found, the failure is only logged; fragment stays
            // null and the icons are left unchanged.
            Fragment fragment = null;
            try {
                fragment = AppUtils2.getCurrentFragment(activity);
            } catch (Exception e){
                LogUtils.logException(e);
            }
            if (fragment != null){
                // A ProductListFragment passes this gate only when its page name is
                // "online-offers". A WebViewFragment passes with any page name, but a tab is
                // highlighted for it below only when the page is "all-categories".
                if ((fragment instanceof WishlistFragment) || ((fragment instanceof ProductListFragment) && "online-offers".equalsIgnoreCase(((ProductListFragment) fragment).getPageName())) || (fragment instanceof HomeFragment) || (fragment instanceof MyAccountFragment) || (fragment instanceof WebViewFragment) || (fragment instanceof ReferAndEarnFragment)){

                    TextView bottomnav_tv_home = (TextView) bottomnav_view.findViewById(R.id.tv_bottom_nav_home);
                    TextView bottomnav_tv_wishlist = (TextView) bottomnav_view.findViewById(R.id.tv_bottom_nav_wishlist);
                    // Despite its name, this variable holds the account tab's TextView; the
                    // account icons and the update-available variants are set on it.
                    TextView bottomnav_tv_cart = (TextView) bottomnav_view.findViewById(R.id.tv_bottom_nav_account);
                    TextView bottomnav_tv_category = (TextView) bottomnav_view.findViewById(R.id.tv_bottom_nav_cat);
                    TextView bottomnav_tv_refer = (TextView) bottomnav_view.findViewById(R.id.tv_bottom_nav_refer);
                    View rl_offer = bottomnav_view.findViewById(R.id.rl_wishlist);

                    // Every tab is first set to its inactive icon, colour and background. This
                    // keeps a tab highlighted by an earlier fragment from staying lit when another
                    // tab becomes active.
                    bottomnav_tv_home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_home_inactive, 0, 0);
                    bottomnav_tv_cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_inactive, 0, 0);
                    bottomnav_tv_category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category, 0, 0);
                    bottomnav_tv_refer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mm_line, 0, 0);

                    // The account icon set just above is replaced by the _1 variant when the
                    // "app_update_available" flag is set.
                    if (isUpdateAvailable(activity))
                        bottomnav_tv_cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_inactive_1, 0, 0);
                    else
                        bottomnav_tv_cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_inactive, 0, 0);

                    bottomnav_tv_cart.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                    bottomnav_tv_home.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                    bottomnav_tv_wishlist.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                    bottomnav_tv_category.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
                    bottomnav_tv_refer.setTextColor(ContextCompat.getColor(activity, R.color.price_one));

                    // The wishlist tab also serves as the offers tab, chosen by its current text
                    // compared without case. Its inactive and active icons and the bar tag
                    // ("offers" or "wishlist") follow that text.
                    if (bottomnav_tv_wishlist.getText().toString().equalsIgnoreCase("Offers"))
                        bottomnav_tv_wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offer_line, 0, 0);
                    else
                        bottomnav_tv_wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_wishlist_inactive, 0, 0);

                    bottomnav_tv_home.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                    bottomnav_tv_category.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                    bottomnav_tv_refer.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                    rl_offer.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                    bottomnav_tv_cart.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));

                    // Only the WishlistFragment branch sets hidebottombar, and that flag affects
                    // only the padding chosen for rl_offer at the end.
                    if (fragment instanceof WishlistFragment){
                        if (bottomnav_tv_wishlist.getText().toString().equalsIgnoreCase("offers")) {
                            bottomnav_view.setTag("offers");
                            bottomnav_tv_wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offer_fill, 0, 0);
                        } else {
                            bottomnav_view.setTag("wishlist");
                            bottomnav_tv_wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_wishlist_active, 0, 0);
                        }
                        bottomnav_tv_wishlist.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                        rl_offer.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                        hidebottombar = true;
                    } else if (fragment instanceof ProductListFragment){
                        if (bottomnav_tv_wishlist.getText().toString().equalsIgnoreCase("offers")) {
                            bottomnav_view.setTag("offers");
                            bottomnav_tv_wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offer_fill, 0, 0);
                        } else {
                            bottomnav_view.setTag("wishlist");
                            bottomnav_tv_wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_wishlist_active, 0, 0);
                        }
                        bottomnav_tv_wishlist.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                        rl_offer.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                    } else if (fragment instanceof HomeFragment){
                            // For HomeFragment the tag becomes "home" and only the home tab gets
                            // the active icon, colour and selected background.
                            bottomnav_view.setTag("home");
                            bottomnav_tv_home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_home_active, 0, 0);
                            bottomnav_tv_home.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                            bottomnav_tv_home.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                    } else if (fragment instanceof WebViewFragment && ((WebViewFragment) fragment).getPageName().equalsIgnoreCase("all-categories")){
                        bottomnav_view.setTag("category");
                        bottomnav_tv_category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_active, 0, 0);
                        bottomnav_tv_category.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                        bottomnav_tv_category.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                    } else if (fragment instanceof MyAccountFragment){
                        // The account tab keeps the update-available choice made during the reset:
                        // the active icon uses the _1 variant when the flag is set. The teal text
                        // colour is applied either way.
                        bottomnav_view.setTag("account");
                        if (isUpdateAvailable(activity)) {
                            bottomnav_tv_cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_active_1, 0, 0);
                            bottomnav_tv_cart.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                        } else {
                            bottomnav_tv_cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_active, 0, 0);
                            bottomnav_tv_cart.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                        }
                        bottomnav_tv_cart.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                    } else if (fragment instanceof ReferAndEarnFragment){
                            bottomnav_view.setTag("refer");
                            bottomnav_tv_refer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mm_fill, 0, 0);
                            bottomnav_tv_refer.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
                            bottomnav_tv_refer.setBackground(activity.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));

                    }
                    // Both paddings are 6dp converted to pixels by AppUtils2.dpToPx and then
                    // applied to all tabs, so every tab ends this method with the same vertical
                    // padding.
                    int paddingBottom = AppUtils2.dpToPx(activity, 6);
                    int paddingTop = AppUtils2.dpToPx(activity, 6);
                    bottomnav_tv_home.setPadding(0, paddingTop, 0, paddingBottom);
                    bottomnav_tv_category.setPadding(0, paddingTop, 0, paddingBottom);
                    bottomnav_tv_refer.setPadding(0, paddingTop, 0, paddingBottom);
                    bottomnav_tv_cart.setPadding(0, paddingTop, 0, paddingBottom);
                    if (hidebottombar)
                        rl_offer.setPadding(0, paddingTop, 0, paddingBottom);
                    else
                        rl_offer.setPadding(0, paddingBottom, 0, paddingBottom);
                }
            }
        } else{
            bottomnav_view.setVisibility(View.GONE);
            view_layout_seperator_upward.setVisibility(View.GONE);
        }

    }

    /**
     * Backed by the "app_update_available" key, which is false until setUpdateAvailable stores
     * true. changeBottomNavigationIcon reads it to pick the account tab icons.
     */
    public static boolean isUpdateAvailable(Context context){
        return PrefsHelper.getBoolean(context, "app_update_available", false);
    }

    public static void setUpdateAvailable(Context context, boolean value){
        PrefsHelper.putBoolean(context, "app_update_available", value);
    }

    /**
     * type 1 slides the view in from one view-width to the right; 2 slides it out one width to the
     * right and then makes it INVISIBLE; 3 slides it up into place from one view-height below; 4
     * slides it down by one height. Any other type, or a null view, does nothing. duration is in
     * milliseconds.
     */
    public static void slideAnimation(final View view, final int type, int duration){
        Animation animation = null;
        if (type == 1) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else if (type == 2){
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else if (type == 3){
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else if (type == 4){
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
        }

        if (animation != null && view != null) {
            animation.setDuration(duration);
            // Fill-after holds the view at its end position until onAnimationEnd calls
            // clearAnimation, which returns the drawing to the layout position. That is why type 2
            // makes the view INVISIBLE first: otherwise it would pop back on screen.
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            view.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                     if (type == 2)
                         view.setVisibility(View.INVISIBLE);
                     view.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Stores a number from 1 to 3 taken from the last character of value: that digit modulo 3,
     * plus 1. Example: a value ending in '7' gives 7 % 3 = 1, so 2 is stored. A non-digit last
     * character throws NumberFormatException, which is logged, and nothing is written.
     */
    public static void setAlsoViewedNum(Context context, String value){
        if (context == null)
            return;
        try{
            if (value != null && value.length() > 0)
                PrefsHelper.putInt(context, "also_viewed_exp_num", (Integer.parseInt(Character.toString(value.charAt(value.length() - 1)))%3) + 1);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which wraps lines and ends the output with a
     * newline. A null value throws inside the try, and null is returned.
     */
    public static String encodeToBase64(String value){
        try {
            value = Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        } catch (Exception e){
            return value;
        }
        return value;
    }

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8. Input that is not valid Base64
     * throws, and the input is returned unchanged, so callers get plain text back as is. The
     * failure is logged only while AppConfig.isLoginPending is set.
     */
    public static String decodeToBase64(String value){
        try {
            value = new String (Base64.decode(value, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (Exception e){
            if(AppConfig.isLoginPending)
                LogUtils.logException(e);
            return value;
        }
        return value;
    }

    /**
     * Returns true only on the first call after the "is_new_install" key is absent. That call sets
     * the key to false and records "new_install_time", so later calls return false, and whichever
     * caller runs first takes the true.
     */
    public static boolean isNewInstall(Context context){
        boolean isnew = false;
        try {
            isnew = PrefsHelper.getBoolean(context, "is_new_install", true);
            if (isnew){
                PrefsHelper.putBoolean(context, "is_new_install", false);
                PrefsHelper.putLong(context, "new_install_time", System.currentTimeMillis());
            }
        } catch (Exception e){
            LogUtils.logException(e);
            return false;
        }
        return isnew;
    }

    /**
     * "is_moengage_data_send" is set only when both tracker calls above it finish without
     * throwing; a failure in either leaves the flag unwritten.
     */
    public static void sendDataToMoengage(Activity activity, String mobile, String name, String email){
        try {
            MoEngageTracker.sendMoeEventWithJson("User signed in", new JSONObject(), activity);
            MoEngageTracker.trackUserAttribute(activity, mobile, name,email);
            PrefsHelper.putBoolean(activity, "is_moengage_data_send", true);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Resets the login, token, profile and referral-code keys to "", 0, 0L or false.
     * "adobe_pii_updated" is the exception: it is set to 1. Keys not listed here, such as
     * "is_new_install" or "app_install_utm_source", keep their values.
     */
    public static void logoutUser(Context context){
        PrefsHelper.putString(context, "user_segment", "");
        PrefsHelper.putString(context, "user_offer", "");
        PrefsHelper.putBoolean(context, "login_status_new", false);
        PrefsHelper.putString(context, "last_login_type", "");
        PrefsHelper.putString(context, "user_id", "");
        PrefsHelper.putString(context, "guest_user_id", "");
        PrefsHelper.putString(context, "user_name", "");
        PrefsHelper.putString(context, "email", "");
        PrefsHelper.putString(context, "token", "");
        PrefsHelper.putInt(context, "Gender", 0);
        PrefsHelper.putString(context, "ttl", "");
        PrefsHelper.putInt(context, "user_verified", 0);
        PrefsHelper.putInt(context, "user_exists", 0);
        PrefsHelper.putString(context, "extra_email", "");
        PrefsHelper.putString(context, "email_account_list", "");
        PrefsHelper.putBoolean(context, "is_continue_without_password", false);

        PrefsHelper.putLong(context, "token_expiry_time", 0l);
        PrefsHelper.putString(context, "access_token", "");
        PrefsHelper.putLong(context, "soa_token_expires_time", 0l);
        PrefsHelper.putString(context, "soa_token", "");
        PrefsHelper.putString(context, "secret", "");

        PrefsHelper.putInt(context, "total_cluesbucks", 0);

        PrefsHelper.putBoolean(context, "is_secret_key", false);
        PrefsHelper.putInt(context, "adobe_pii_updated", 1);

        PrefsHelper.putString(context, "user_referral_code", "");
    }

    /**
     * Does nothing below Lollipop or for a null activity. The translucent-status flag is cleared
     * and the draws-system-bar-backgrounds flag added so that the colour given to
     * setStatusBarColor is actually drawn.
     */
    public static void changeStatusBarColor(Activity mContext){
        if (mContext == null)
            return;
        try {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.status_bar));
        }
        catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Returns a query fragment starting with "&" for appending to an API URL, or "" for a type
     * outside 1 to 35. Example: type 2 with text "123" gives "&gid=123". Types 13 to 22, 24, 25
     * and 31 to 34 ignore text. The other types append it with concat, which needs a non-null
     * text.
     */
    public static String getGidBasedApiUrl(int type, String text){
        String url = "";
        switch (type){
            case 1:
                url = "&visitor_id=".concat(text);
                break;
            case 2:
                url = "&gid=".concat(text);
                break;
            case 3:
                // Types 3, 4, 5, 6, 11, 12 and 35 all produce the same "&pid=" parameter; types 9
                // and 10 both produce "&leaf_id=".
                url = "&pid=".concat(text);
                break;
            case 4:
                url = "&pid=".concat(text);
                break;
            case 5:
                url = "&pid=".concat(text);
                break;
            case 6:
                url = "&pid=".concat(text);
                break;
            case 7:
                url = "&pageType=".concat(text);
                break;
            case 8:
                url = "&source=".concat(text);
                break;
            case 9:
                url = "&leaf_id=".concat(text);
                break;
            case 10:
                url = "&leaf_id=".concat(text);
                break;
            case 11:
                url = "&pid=".concat(text);
                break;
            case 12:
                url = "&pid=".concat(text);
                break;
            case 13:
                url = "&sortbyPrice=1";
                break;
            case 14:
                url = "&sortbyDisc=1";
                break;
            case 15:
                url = "&cat_type=1";
                break;
            case 16:
                url = "&cat_type=2";
                break;
            case 17:
                url = "&ur=2";
                break;
            case 18:
                url = "&ur=3";
                break;
            case 19:
                url = "&ur=4";
                break;
            case 20:
                url = "&pidsUsed=2";
                break;
            case 21:
                url = "&pidsUsed=3";
                break;
            case 22:
                url = "&pidsUsed=4";
                break;
            case 23:
                url = "&expNum=".concat(text);
                break;
            case 24:
                url = "&recoCount=20";
                break;
            case 25:
                url = "&recoCount=30";
                break;
            case 26:
                url = "&meta_id=".concat(text);
                break;
            case 27:
                url = "&ltc=".concat(text);
                break;
            case 28:
                url = "&ftc=".concat(text);
                break;
            case 29:
                url = "&pin=".concat(text);
                break;
            case 30:
                url = "&carrier=".concat(text);
                break;
            case 31:
                url = "&boxType=BEST_SELLER";
                break;
            case 32:
                url = "&boxType=ALSO_BOUGHT";
                break;
            case 33:
                url = "&api_type=trending";
                break;
            case 34:
                url = "&api_type=newArrivals";
                break;
            case 35:
                url = "&pid=".concat(text);
                break;
        }
        return url;
    }

    /**
     * Despite the name, this joins product titles (getTitle), not ids, of the first one to three
     * entries of AppConfig.products, separated by commas. It returns "" when the list is null or
     * empty.
     */
    public static String getLastViewedProductId(int productNum){
        int recently_viewed_Products_size;
        int size;
        StringBuilder stringBuilder = new StringBuilder();int i;
        if (AppConfig.products != null && !AppConfig.products.isEmpty()) {
            recently_viewed_Products_size = AppConfig.products.size();
            // productNum 1 or any value other than 2 and 3 takes one entry. 2 takes two when
            // available. 3 takes up to three. Example: two stored products and productNum 3 give
            // "A,B".
            if (productNum == 1 && recently_viewed_Products_size >= 1) {
                size = 1;
            } else if (productNum == 2) {
                if (recently_viewed_Products_size > 1) {
                    size = 2;
                } else {
                    size = 1;
                }
            } else if (productNum != 3) {
                size = 1;
            } else if (recently_viewed_Products_size > 2) {
                size = 3;
            } else if (recently_viewed_Products_size > 1) {
                size = 2;
            } else {
                size = 1;
            }
            for (i = 0; i < size; i++) {
                if (i == 0) {
                    stringBuilder.append(AppConfig.products.get(i).getTitle());
                } else {
                    stringBuilder.append(",");
                    stringBuilder.append(AppConfig.products.get(i).getTitle());
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns "2" when the last character of the stored visitor id is an even digit and "1" when
     * it is odd. It returns "0" when the id is missing, or when that character is not a digit: the
     * parse failure is logged and the default is kept.
     */
    public static String getVisitorIdEvenOddStatus(Context context){
        String value = "0";
        try {
            String s = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
            if (s != null && s.length() > 0){
                value = (Integer.parseInt(Character.toString(s.charAt(s.length() - 1)))%2 == 0) ? "2" : "1";
            }
        } catch (Exception e){
            LogUtils.logException(e);
        }
        return value;
    }

    /**
     * The preference stored under key type selects the column: "meta_category_id" returns element
     * 0 of the last database row and "leaf_category_id" returns element 1. Any other stored value
     * returns "". An empty row or an exception returns null, so "" and null mean different things
     * to callers.
     */
    public static String getPidFromLocalStorage(String type, Activity context){
        String pid = "";
        try{
            String[] lastAddedRow = AppConfig.database.getLastAddedRow();
            if (AppUtils2.isNotEmpty(lastAddedRow)){
                if (PrefsHelper.getString(context, type, "").equals("meta_category_id")){
                    pid =  lastAddedRow[0];
                } else if (PrefsHelper.getString(context, type, "").equals("leaf_category_id")){
                    pid =  lastAddedRow[1];
                }
                return pid;
            }
        } catch (Exception e){
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * When offline, returns the no-connection bean whatever fragment is shown. When online, picks
     * a bean by the current fragment's type and returns null for any other fragment or when the
     * lookup throws.
     */
    public static EmptyViewBean getEmptyViewData(Activity activity){
        boolean isConnected = AppUtils2.isNetworkAvailable(activity);
        if (!isConnected)
            return new EmptyViewBean(R.drawable.ic_no_connection_view, activity.getResources().getString(R.string.noInternetConn), activity.getResources().getString(R.string.try_again));
        else {
            EmptyViewBean emptyViewBean = null;
            try {
                Fragment f = AppUtils2.getCurrentFragment(activity);
                if (f != null) {
                    if (f instanceof HomeFragment || f instanceof CategoryListFragment)
                        emptyViewBean = new EmptyViewBean(R.drawable.ic_oops, activity.getResources().getString(R.string.no_api_response), activity.getResources().getString(R.string.try_again));
                    else if (f instanceof WishlistFragment)
                        emptyViewBean = new EmptyViewBean(R.drawable.ic_wishlist_empty_screen, activity.getResources().getString(R.string.NoItemFound), activity.getResources().getString(R.string.continueshopping));
                    else if (f instanceof CartFragment)
                        emptyViewBean = new EmptyViewBean(R.drawable.empty_cart, activity.getResources().getString(R.string.empty_cart_text), activity.getResources().getString(R.string.continueshopping));
                }
            } catch (Exception e){
                LogUtils.logException(e);
                return emptyViewBean;
            }
            return emptyViewBean;
        }
    }

    /**
     * On Lollipop and later, an elevation of 14 is mapped to 10, other values are used as given,
     * and the divider is hidden because the elevation shadow separates the views. On older
     * versions only the divider is shown.
     */
    public static void setElevationOnView(View view, View divider, float paddingTop) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (view != null)
                    ViewCompat.setElevation(view, (paddingTop == 14) ? 10 : paddingTop);
                if (divider != null)
                    divider.setVisibility(View.GONE);
            } else {
                if (divider != null)
                    divider.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void setElevationOnView(View view, float elevation) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
                ViewCompat.setElevation(view, elevation);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A null context returns without change. A null recyclerView throws inside the try and is only
     * logged.
     */
    public static void setRecyclerViewLayoutManager(Context context, RecyclerView recyclerView, int viewType){
        if (context == null)
            return;
        try {
            if (viewType == 1)
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            else if (viewType == 2)
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            else
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Splits the whole URI string on "&", so the first fragment still holds the scheme, path and
     * "?". A utm_source placed right after "?" therefore does not match; only one after an "&"
     * does. The first match is stored undecoded, and the method returns.
     */
    public static void checkForUtmSource(Context context, Uri uri){
        String utm_source = null;
        if (uri == null)
            return;
        try {
            String deepLinkingUrl = uri.toString();
            if (deepLinkingUrl != null){
                String fragments[] = deepLinkingUrl.split("&");
                if (fragments != null && fragments.length > 0){
                    for (String str : fragments){
                        if (str.startsWith("utm_source=")){
                            // 11 is the length of "utm_source=", so only the value after the
                            // prefix is kept.
                            utm_source = str.substring(11);
                            PrefsHelper.putString(context, "app_install_utm_source", utm_source);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Treats deeplinkParams as Base64 text of "&"-joined key=value pairs. Because decodeToBase64
     * returns its input unchanged on failure, plain text is also parsed. Every matching pair is
     * stored, and a later repeat of a key overwrites an earlier one.
     */
    public static void checkForUtmSource(Context context, String deeplinkParams){
        String utm_source = null;
        String decodedParams = null;

        try {
            if (deeplinkParams != null) {
                decodedParams = decodeToBase64(deeplinkParams);
            }
        } catch (Exception e){
            decodedParams = deeplinkParams;
        }

        // decodedParams is null only when deeplinkParams was null, so a null input stores nothing.
        if (decodedParams == null)
            return;
        try {
            String fragments[] = decodedParams.split("&");
            if (fragments != null && fragments.length > 0) {
                for (String str : fragments) {
                    if (str.startsWith("utm_source=")){
                        utm_source = str.substring(11);
                        PrefsHelper.putString(context, "app_install_utm_source", utm_source);
                    }

                    if (str.startsWith("inviter_name=")){
                        // The substring offsets equal the prefix lengths: 13 for "inviter_name=",
                        // 14 for "referral_code=", 16 for "referral_amount=" and 9 for
                        // "platform=".
                        String inviter_name = str.substring(13);
                        PrefsHelper.putString(context, "inviter_name", inviter_name);
                    }
                    if (str.startsWith("referral_code=")){
                        String referral_code = str.substring(14);
                        PrefsHelper.putString(context, "inviter_referral_code", referral_code);
                    }
                    if (str.startsWith("referral_amount=")){
                        String referral_amount = str.substring(16);
                        // A non-numeric referral_amount throws here. Since the catch wraps the
                        // whole loop, the fragments after it are not read, though keys stored
                        // before it stay written.
                        PrefsHelper.putInt(context, "invite_referral_cb_new", Integer.parseInt(referral_amount));
                    }
                    if (str.startsWith("platform=")){
                        String platform = str.substring(9);
                        PrefsHelper.putString(context, "platform", platform);
                    }
                }

            } else {
                // fall back to the raw, undecoded parameters
                fragments = deeplinkParams.split("&");
                if (fragments != null && fragments.length > 0) {
                    for (String str : fragments) {
                        if (str.startsWith("utm_source=")) {
                            utm_source = str.substring(11);
                            PrefsHelper.putString(context, "app_install_utm_source", utm_source);
                        }
                    }
                }
            }
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Clears the inviter, referral and install-source keys that the deep-link readers store, and
     * also the user's own referral code.
     */
    public static void clearReferralCode(Context context){
        try {
            PrefsHelper.putString(context, "inviter_referral_code", "");
            PrefsHelper.putString(context, "inviter_name", "");
            PrefsHelper.putInt(context, "referral_code_validity_duration", 0);

            PrefsHelper.putString(context, "user_referral_code", "");

            PrefsHelper.putString(context, "app_install_utm_source", "");
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Formats today in the device's default time zone as yyyyMMdd and parses it as an int, giving
     * an eight-digit number whose order matches the order of days. It returns 0 if formatting or
     * parsing fails.
     */
    public static int getCurrentDate(){
        int date = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            date = Integer.parseInt(format.format(new Date()));
        } catch (Exception e){
            LogUtils.logException(e);
        }
        return date;
    }

    /**
     * Builds a welcome notification from "inviter_name" and "invite_referral_cb_new", which
     * checkForUtmSource stores from a deep link, and opens CluesBuckActivity when tapped. The
     * fixed id 1 means a repeated call replaces the earlier notification instead of adding
     * another.
     */
    public static void genrateLocalNotofication(Context context) {
        try {
            String inviter_name = PrefsHelper.getString(context, "inviter_name", "");
            int invite_referral_cb_new = PrefsHelper.getInt(context, "invite_referral_cb_new", 0);
            NotificationCompat.Builder builder = null;
            NotificationManager notificationManager = null;
            PendingIntent pIntent;
            int id = 1;
            Intent intent = new Intent(context, CluesBuckActivity.class);
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent for the same request code 0.
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder = new NotificationCompat.Builder(context, "cluesbucks_welcome");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                builder.setSmallIcon(R.drawable.notification_logo_icon_new);
                builder.setColor(context.getResources().getColor(R.color.teal_color));
            }else{
                builder.setSmallIcon(R.drawable.logo);
            }
            // setDefaults is called twice on the builder, and the second call replaces the first,
            // so the notification uses default sound and lights without default vibration.
            builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setContentTitle("Hello " + inviter_name + "! Welcome to VeldaNia!").setContentText("\u20b9" + invite_referral_cb_new + " worth CluesBucks+ have been added to your account. Shop Now.").setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setContentIntent(pIntent);
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // AppUtils2.createNotificationChannel receives the same "cluesbucks_welcome" id the
            // builder uses, and runs before notify.
            AppUtils2.createNotificationChannel(notificationManager, "cluesbucks_welcome", "Welcome");
            notificationManager.notify(id,builder.build());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Removes spaces, parentheses, "+91", hyphens, commas and slashes in that order without
     * checking length or digits. Example: "+91 (98) 765-43210" becomes "9876543210". A null input
     * throws inside the try, and null is returned.
     */
    public static String validPhoneNo(String oldphone) {
        String phone = oldphone;
        try {
            phone = phone.replace(" ", "");
            phone = phone.replace("(", "");
            phone = phone.replace(")", "");
            phone = phone.replace("+91", "");
            phone = phone.replace("-", "");
            phone = phone.replace(",", "");
            phone = phone.replace("/", "");
        } catch (Exception e) {
            LogUtils.logException(e);
            phone = oldphone;
        }
        return phone;
    }

    /**
     * Null or empty input returns false before the regex runs; otherwise the whole sequence must
     * match Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The lookbehind needs one of the listed link prefixes right before the match, and the match
     * runs until '#', '&', '?' or a newline. Example: text containing "watch?v=abc123&t=5" gives
     * "abc123". No match, or any exception, returns null.
     */
    public static String extractYTId(String ytUrl) {
        String vId = null;
        try {
            Pattern pattern = Pattern.compile(
                    "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
            Matcher matcher = pattern.matcher(ytUrl);
            if (matcher.find()) {
                vId = matcher.group();
            }
        } catch (Exception e) {
        }
        return vId;
    }

    /**
     * Submits a UrlCallable to a new single-thread executor and blocks the calling thread in get()
     * until it finishes. Any failure in the work or the wait is logged, and "" is returned.
     */
    public static String getDecodedReferrerValue(final Context context, final String url) throws IOException {
        try {
            return Executors.newSingleThreadExecutor().submit(new UrlCallable(context, url)).get();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }

    /**
     * Works on url in a fixed order. It stores the first cat_id under "liker_cat_id",
     * Base64-decodes the first referrer value, parses that as form parameters, and Base64-decodes
     * the first unique_code found there. Any missing step leaves the result as "".
     */
    static class UrlCallable implements Callable<String> {

        private String url;
        private Context context;

        UrlCallable(final Context context, final String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        public String call() throws Exception {
            String uniqueCode = "";
            Map<String, List<String>> queryParams = DeepLinkHandler2.parseQueryParams(url);
            if (queryParams != null) {
                if (queryParams.containsKey("cat_id")) {
                    List<String> catId = queryParams.get("cat_id");
                    if (catId != null && !catId.isEmpty()) {
                        PrefsHelper.putString(context, "liker_cat_id", catId.get(0));
                    }
                }
                if (queryParams.containsKey("referrer")) {
                    List<String> referrer = queryParams.get("referrer");
                    if (referrer != null && !referrer.isEmpty()) {
                        // decodeToBase64 returns the input unchanged when it is not valid Base64,
                        // so a plain-text referrer is parsed as it stands.
                        String referrerStr = CommonUtils.decodeToBase64(referrer.get(0));
                        if (AppUtils2.isNotEmpty(referrerStr)) {
                            Map<String, List<String>> referrerQueryParams = DeepLinkHandler2.parseFormParams(referrerStr);
                            if (referrerQueryParams != null) {
                                if (referrerQueryParams.containsKey("unique_code")) {
                                    List<String> uniqueCodeList = referrerQueryParams.get("unique_code");
                                    if (AppUtils2.isNotEmpty(uniqueCodeList)) {
                                        if (!uniqueCodeList.isEmpty()) {
                                            uniqueCode = CommonUtils.decodeToBase64(uniqueCodeList.get(0));
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            return uniqueCode;
        }

    }

    /**
     * Clears the liker pid and user id; "liker_cat_id", which UrlCallable writes, is left as it
     * is.
     */
    public static void resetLikerDetails(Context context) {
        PrefsHelper.putString(context, "liker_pid", "");
        PrefsHelper.putString(context, "liker_user_id", "");
    }

    /**
     * Falls back to "CB (Instant Discount)" while "referral_cb_text" has not been stored.
     */
    public static String getReferralText(Context context) {
        return PrefsHelper.getString(context, "referral_cb_text", "CB (Instant Discount)");
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other status, such as missing or
     * needing an update, and any exception from the check all return false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Opens the product list of a category: a "C" link (DeepLinkRouter.openByType) and the older category screens.
     */
    public static void openCategory(Activity activity, String categoryId) {
        // The request bean carries the category URL built by appending categoryId to
        // ServiceUrls.categoryUrl, and also passes the id itself in extraVal; loadProductList
        // receives null as its third argument.
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "category";
        getProductHelperBean.baseUrl = ServiceUrls.categoryUrl + categoryId;
        getProductHelperBean.isOpenNewPLP = true;
        getProductHelperBean.extraVal = categoryId;
        PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
    }

    /**
     * Fetches the category tree, keeps it in the category cache file that the shop-by-category
     * screen reads first (a push can clear it, see SplashActivity) and shows its rows in container
     * in place of what it held. The tree is the same for every list type asking. Nothing is shown
     * once the fragment has left its activity.
     */
    public static void loadCategories(final Activity activity, final Fragment fragment, final LinearLayout container, String type) {
        // status 0 is the only result that goes on to cache and render; any other status leaves
        // the container as it was.
        PlpApiClient.getInstance().fetchCategoryTree(activity, "", (response, status) -> {
            if (status != 0 || !fragment.isAdded()) {
                return;
            }
            // The raw response is written to the cache file before parsing, so it is kept even if
            // parsing or view building fails afterwards.
            FileUtils.appendLine(response, activity.getCacheDir().toString(), "category_cache_items_v2.cache");
            // Starts at level 0 with child groups collapsed and clear true, so earlier rows are
            // removed before the new tree is drawn.
            addCategoryViews(activity, fragment, new CategoryParser2().parseCategories(response), container, false, 0, true);
        });
    }

    /**
     * Adds a row to container for each category (CategoryModel), indented by its level. A row with
     * subcategories shows or hides their rows below it when tapped, starting shown when expanded
     * is true; a row without opens the category's product list. clear empties container first.
     */
    public static void addCategoryViews(final Activity activity, Fragment fragment, List<TreeNode> categories,
                                        LinearLayout container, boolean expanded, int level, boolean clear) {
        // Only the top-level call clears; the recursive calls pass false so that children are
        // added into their own new container.
        if (clear) {
            container.removeAllViews();
        }
        float density = activity.getResources().getDisplayMetrics().density;
        for (TreeNode node : categories) {
            // Every node is cast to CategoryModel, so a list holding another TreeNode type throws
            // ClassCastException here.
            final CategoryModel category = (CategoryModel) node;
            TextView row = new TextView(activity);
            row.setText(category.name);
            // The left padding grows by 16dp per level. Example: level 2 at density 3 gives (16 +
            // 32) × 3 = 144 px on the left, 36 px top and bottom and 48 px on the right, with
            // fractions truncated by the int cast.
            row.setPadding((int) ((16 + 16 * level) * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            container.addView(row);
            if (category.hasChildren()) {
                final LinearLayout children = new LinearLayout(activity);
                children.setOrientation(LinearLayout.VERTICAL);
                children.setVisibility(expanded ? View.VISIBLE : View.GONE);
                // The children container is added right after its parent row, which places a
                // category's subtree directly below it in the vertical container.
                container.addView(children);
                addCategoryViews(activity, fragment, category.getChildren(), children, expanded, level + 1, false);
                // A tap toggles only this row's direct children container; nested containers keep
                // their own visibility, so reopening a parent shows grandchildren in whatever
                // state they were left.
                row.setOnClickListener(v -> children.setVisibility(children.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
            } else {
                row.setOnClickListener(v -> openCategory(activity, category.catId));
            }
        }
    }

    /**
     * One section per entry of products: its title, then a row of its products (image and name)
     * that open the product page. Null when there are no products.
     */
    public static View createProductsView(HashMap<String, ArrayList<ProductBean>> products, final Activity activity,
                                          ImageLoader imageLoader, Fragment fragment, DisplayImageOptions options) {
        // Sections follow the HashMap's iteration order, which does not keep insertion order. An
        // entry with an empty list still gets its title and an empty scrolling row.
        if (products == null || products.isEmpty()) {
            return null;
        }
        LinearLayout sections = new LinearLayout(activity);
        sections.setOrientation(LinearLayout.VERTICAL);
        for (Map.Entry<String, ArrayList<ProductBean>> entry : products.entrySet()) {
            TextView title = new TextView(activity);
            title.setText(entry.getKey());
            sections.addView(title);
            HorizontalScrollView scroller = new HorizontalScrollView(activity);
            LinearLayout row = new LinearLayout(activity);
            scroller.addView(row);
            for (final ProductBean product : entry.getValue()) {
                LinearLayout cell = new LinearLayout(activity);
                cell.setOrientation(LinearLayout.VERTICAL);
                ImageView image = new ImageView(activity);
                cell.addView(image);
                TextView name = new TextView(activity);
                name.setText(product.getTitle());
                cell.addView(name);
                // The image is handed to the supplied ImageLoader with the given options, which
                // loads it into the ImageView separately from building this view.
                imageLoader.displayImage(product.getThumbnailUrl(), image, options);
                // Opens the product page with the product's id and title, an empty third value and
                // the source label "CLP".
                cell.setOnClickListener(v -> AppUtils2.openProductDetail(activity, product.getId(), product.getTitle(), "", "CLP"));
                row.addView(cell);
            }
            sections.addView(scroller);
        }
        return sections;
    }

    /**
     * The widget of a campaign link: its last path segment without ".html", as push links name
     * their page ("…/big-sale.html" gives "big-sale").
     */
    public static String getWidgetId(String link) {
        // Uri.parse keeps the query out of the path, so "shop/summer.html?x=1" gives "summer". A
        // link with no path gives "". replace removes every ".html" in the segment, not only a
        // trailing one.
        String segment = Uri.parse(link).getLastPathSegment();
        return segment == null ? "" : segment.replace(".html", "");
    }
}
