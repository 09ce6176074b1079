/*
 * Static helpers shared by the app's screens, with no state of their own beyond what they keep
 * through PrefsHelper. Many methods write a preference key that another reads:
 * setAppUpdateAvailable feeds isAppUpdateAvailable, which updateBottomBar checks, and
 * cacheScreenWidth stores the width that getBlockWidth reuses. Other methods set up views,
 * recycler layouts, slide animations, the status bar, a notification and a per-second countdown
 * posted on the main looper. Deep-link and install-referrer strings are Base64-decoded, split on
 * '&' and matched by key prefix before their values are stored. Many methods catch every
 * exception, log it through LogUtils and return a neutral value such as false, 0, "" or null
 * instead of throwing.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.bean.EmptyViewBean;
import com.veldania.community.post.views.PostListFragment;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.myaccount.MyAccountFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.properties.AppConfig;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses warnings from the deprecated display-metrics, getDrawable, getColor and
 * Html.fromHtml calls used below.
 */
@SuppressWarnings({"deprecation"})
public class AppUtils {


    /**
     *
     * @param ctx ApplicationContext
     * @return true if GooglePlayServices are available
     */
    public static boolean isPlayServicesAvailable(Context ctx) {
        // Any exception from the availability check is logged, and the method then reports false.
        try {
            int result_code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
            // Only SUCCESS counts as available; every other result code, such as a missing or
            // outdated service, yields false.
            return (result_code == ConnectionResult.SUCCESS);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     *
     * @param ctx ApplicationContext
     * @return true if app install is new
     */
    public static boolean consumeNewInstall(Context ctx) {
        try {
            // The default is true, so the first call after a fresh install reads true.
            boolean is = PrefsHelper.getBoolean(ctx, "is_new_install", true);
            // The first call flips the flag and records the install time in milliseconds, so it
            // returns true once and every later call returns false.
            if (is) {
                PrefsHelper.putBoolean(ctx, "is_new_install", false);
                PrefsHelper.putLong(ctx, "new_install_time", System.currentTimeMillis());
            }
            return is;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Reached only when preference access throws; the install is then reported as not new.
        return false;
    }

    /**
     *
     * @param ctx ApplicationContext
     * @return true if app update is available
     */
    public static boolean isAppUpdateAvailable(Context ctx) {
        // Reads false when the key was never written; setAppUpdateAvailable is the writer.
        return PrefsHelper.getBoolean(ctx, "app_update_available", false);
    }

    /**
     *
     * @param ctx ApplicationContext
     */
    public static void clearUserData(Context ctx) {
        // Each session and identity key is overwritten with "", 0, 0L or false rather than
        // removed.
        PrefsHelper.putString(ctx, "user_segment", "");
        PrefsHelper.putString(ctx, "user_offer", "");
        PrefsHelper.putBoolean(ctx, "login_status_new", false);
        PrefsHelper.putString(ctx, "last_login_type", "");
        PrefsHelper.putString(ctx, "user_id", "");
        PrefsHelper.putString(ctx, "guest_user_id", "");
        PrefsHelper.putString(ctx, "user_name", "");
        PrefsHelper.putString(ctx, "email", "");
        PrefsHelper.putString(ctx, "token", "");
        PrefsHelper.putString(ctx, "phone_verify", "");
        PrefsHelper.putInt(ctx, "Gender", 0);
        PrefsHelper.putString(ctx, "ttl", "");
        PrefsHelper.putInt(ctx, "user_verified", 0);
        PrefsHelper.putInt(ctx, "user_exists", 0);
        PrefsHelper.putString(ctx, "extra_email", "");
        PrefsHelper.putString(ctx, "email_account_list", "");
        PrefsHelper.putBoolean(ctx, "is_continue_without_password", false);
        PrefsHelper.putLong(ctx, "token_expiry_time", 0L);
        PrefsHelper.putString(ctx, "access_token", "");
        PrefsHelper.putLong(ctx, "soa_token_expires_time", 0L);
        PrefsHelper.putString(ctx, "soa_token", "");
        PrefsHelper.putString(ctx, "secret", "");
        PrefsHelper.putInt(ctx, "total_cluesbucks", 0);
        PrefsHelper.putBoolean(ctx, "is_secret_key", false);
        // This key is set to 1, not to a zero value like the keys around it.
        PrefsHelper.putInt(ctx,"adobe_pii_updated",1);
        PrefsHelper.putString(ctx,"user_referral_code","");
    }

    /**
     *
     * @param ctx ApplicationContext
     */
    public static void clearLikerData(Context ctx) {
        // Clears only these two liker keys; liker_cat_id, which ReferralCodeTask writes, is left
        // as it is.
        PrefsHelper.putString(ctx, "liker_pid", "");
        PrefsHelper.putString(ctx, "liker_user_id", "");
    }

    /**
     *
     * @param mContext ApplicationContext
     * @param usercache visitor cache id
     */
    public static void setAlsoViewedExpNum(Context mContext, String usercache) {
        // A null context makes this a no-op.
        if (mContext == null)
            return;
        // A null or empty id leaves any previously stored experiment number unchanged.
        if (usercache != null && usercache.length() > 0) {
            try {
                // The last character is read as a decimal digit and mapped into 1..3. An id ending
                // in '7' gives 7 % 3 + 1 = 2, and one ending in '9' gives 1. A non-digit last
                // character makes parseInt throw, which is logged and stores nothing.
                int ecpnum = (Integer.parseInt(Character.toString(usercache.charAt(usercache.length() - 1))) % 3) + 1;
                PrefsHelper.putInt(mContext, "also_viewed_exp_num", ecpnum);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     *
     * @param view view which needs to be elevated
     * @param value of elevation required
     */
    public static void setViewElevation(View view, float value) {
        // A null view is skipped without logging.
        if (view != null)
            try {
                ViewCompat.setElevation(view, value);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
    }

    /**
     *
     * @param view A view that comes ahead
     * @param viewBack A view that comes behind
     * @param elevation value of elevation
     */
    public static void setElevationAndHideOther(View view, View viewBack, float elevation) {
        try {
            if (view != null) {
                // An elevation of exactly 14 is lowered to 10 before it is applied; every other
                // value passes through unchanged.
                if (elevation == 14)
                    elevation = 10.0F;
                ViewCompat.setElevation(view, elevation);
            }
            // The back view is set to GONE, which also removes it from layout, whether or not the
            // front view was null.
            if (viewBack != null) {
                viewBack.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     *
     * @param mContext ApplicationContext
     * @param mRecyclerView A recyclerview
     * @param layoutManagerNumber orientation of layout manager
     */
    public static void setRecyclerLayoutManager(Context mContext, RecyclerView mRecyclerView, int layoutManagerNumber) {
        // A null context returns before any work; a null recycler throws inside the try and is
        // only logged.
        if (mContext == null)
            return;
        try {
            // 1 gives a horizontal list and 2 a vertical list. 3 gives a 2-column grid and 4 a
            // 4-column grid. Any other value falls through to a 3-column grid.
            if (layoutManagerNumber == 1) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(linearLayoutManager);
            } else if (layoutManagerNumber == 2) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                mRecyclerView.setLayoutManager(linearLayoutManager);
            } else if (layoutManagerNumber == 3) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
                mRecyclerView.setLayoutManager(gridLayoutManager);
            } else if (layoutManagerNumber == 4) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
                mRecyclerView.setLayoutManager(gridLayoutManager);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
                mRecyclerView.setLayoutManager(gridLayoutManager);
            }
            // A new DefaultItemAnimator replaces any animator already on the recycler each time
            // this runs.
            DefaultItemAnimator animator = new DefaultItemAnimator();
            mRecyclerView.setItemAnimator(animator);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     *
     * @param context ApplicationContext
     * @param value whether app update available or not
     */
    public static void setAppUpdateAvailable(Context context, boolean value) {
        // isAppUpdateAvailable reads this value back, and updateBottomBar uses it to switch the
        // account tab icon variant.
        PrefsHelper.putBoolean(context, "app_update_available", value);
    }

    /**
     *
     * @param view view which needs to be slided
     * @param direction direction of slide, up to down,right to left etc
     * @param duration time to complete animation
     */
    public static void slideView(final View view, final int direction, int duration) {
        // Stays null for any direction outside 1..4, and the check below then skips the animation
        // entirely.
        Animation slideAnimation = null;
        // Offsets are fractions of the view's own size. Direction 1 slides in from one width to
        // the right, and 2 slides out one width to the right. Direction 3 slides up from one
        // height below, and 4 slides down by one height.
        if (direction == 1) {
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else if (direction == 2) {
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else if (direction == 3) {
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else if (direction == 4) {
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
        }
        if (slideAnimation != null && view != null) {
            slideAnimation.setDuration(duration);
            // Fill-after holds the view at the end offset when the animation finishes, until
            // clearAnimation is called in the end callback.
            slideAnimation.setFillAfter(true);
            slideAnimation.setFillEnabled(true);
            view.startAnimation(slideAnimation);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only a slide-out to the right (direction 2) hides the view. Clearing the
                    // animation then drops the held offset, so directions 1, 3 and 4 leave the
                    // view visible at its laid-out position.
                    if (direction == 2)
                        view.setVisibility(View.INVISIBLE);
                    view.clearAnimation();
                }

            });
        }
    }

    // Package-visible wrapper so ReferralCodeTask can reach the private decodeBase64; input that
    // is not valid Base64 comes back unchanged.
    static String decode(String string) {
        return decodeBase64(string);
    }

    /**
     *
     * @param context AppContext
     * @param show value of true or false
     */
    public static void updateBottomBar(Activity context, boolean show) {
        // A null activity makes this a no-op.
        if (context == null) {
            return;
        }

        // The activity's layout must contain both ids, because the results are used below without
        // a null check.
        View bottom_bar = context.findViewById(R.id.bottombar);
        View view_separator_upward=context.findViewById(R.id.view_layout_seperator_upward);

        // Hiding takes the else branch, which only sets both views to GONE and leaves the tab
        // styling as it was.
        if (show) {
            bottom_bar.setVisibility(View.VISIBLE);
            view_separator_upward.setVisibility(View.VISIBLE);
            Fragment container_fragment = null;

            try {
                // A failed lookup is logged and leaves container_fragment null, which keeps the
                // bar visible but skips all restyling.
                container_fragment = AppUtils2.getCurrentFragment(context);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // Tabs are restyled only when the current fragment is a Wishlist, Home, MyAccount,
            // Browser or PostList fragment. Any other fragment returns here with the bar shown and
            // the previous highlights untouched.
            if (container_fragment != null) {
                if (!(container_fragment instanceof WishlistFragment)) {
                    if (!(container_fragment instanceof HomeFragment)) {
                        if (!(container_fragment instanceof MyAccountFragment)) {
                            if (!(container_fragment instanceof BrowserFragment)) {
                                if (!(container_fragment instanceof PostListFragment)) {
                                    return;
                                }
                            }
                        }
                    }
                }

                TextView home = (TextView) bottom_bar.findViewById(R.id.tv_bottom_nav_home);
                TextView wishlist = (TextView) bottom_bar.findViewById(R.id.tv_bottom_nav_wishlist);
                TextView account = (TextView) bottom_bar.findViewById(R.id.tv_bottom_nav_account);
                TextView category = (TextView) bottom_bar.findViewById(R.id.tv_bottom_nav_cat);
                TextView refer = (TextView) bottom_bar.findViewById(R.id.tv_bottom_nav_refer);
                View ll_wishlist = bottom_bar.findViewById(R.id.rl_wishlist);

                // Every tab is first reset to its inactive icon, default text colour and normal
                // background. Then at most one tab matching the fragment is highlighted, so a
                // stale highlight never survives a screen change.
                home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_home_inactive, 0, 0);
                account.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_inactive, 0, 0);
                category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category, 0, 0);
                refer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_community, 0, 0);


                // With an update flagged, the account tab gets an alternate inactive icon,
                // overriding the plain one set just above.
                if (isAppUpdateAvailable(context)) {
                    account.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_inactive_1, 0, 0);
                } else {
                    account.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_inactive, 0, 0);
                }

                account.setTextColor(ContextCompat.getColor(context, R.color.price_one));
                home.setTextColor(ContextCompat.getColor(context, R.color.price_one));
                wishlist.setTextColor(ContextCompat.getColor(context, R.color.price_one));
                category.setTextColor(ContextCompat.getColor(context, R.color.price_one));
                refer.setTextColor(ContextCompat.getColor(context, R.color.price_one));

                // The wishlist slot can carry the label "Offers". Its icon set is chosen from the
                // visible label text, compared ignoring case, not from the fragment type.
                if (wishlist.getText().toString().equalsIgnoreCase("Offers"))
                    wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offer_line, 0, 0);
                else
                    wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_wishlist_inactive, 0, 0);

                home.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                category.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                refer.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                ll_wishlist.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));
                account.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_normal));

                // Only the Wishlist branch sets this flag, and it decides the top padding given to
                // the wishlist container at the end.
                boolean change_wishlist_bg = false;

                // The tag on bottom_bar records the selected tab: "offers", "wishlist", "home",
                // "category", "account" or "community". Branches that set no tag leave the
                // previous tag in place.
                if (container_fragment instanceof WishlistFragment) {
                    if (wishlist.getText().toString().equalsIgnoreCase("offers")) {
                        bottom_bar.setTag("offers");
                        wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offer_fill, 0, 0);
                    } else {
                        bottom_bar.setTag("wishlist");
                        wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_wishlist_active, 0, 0);
                    }
                    wishlist.setTextColor(ContextCompat.getColor(context, R.color.teal_primary));
                    ll_wishlist.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));

                    change_wishlist_bg = true;

                } else if (container_fragment instanceof ProductListFragment) {
                    if (wishlist.getText().toString().equalsIgnoreCase("offers")) {
                        bottom_bar.setTag("offers");
                        wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offer_fill, 0, 0);
                    } else {
                        bottom_bar.setTag("wishlist");
                        wishlist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_wishlist_active, 0, 0);
                    }
                    wishlist.setTextColor(ContextCompat.getColor(context, R.color.teal_primary));
                    ll_wishlist.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));

                } else if (container_fragment instanceof HomeFragment) {
                    bottom_bar.setTag("home");
                    home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_home_active, 0, 0);
                    home.setTextColor(ContextCompat.getColor(context, R.color.teal_primary));
                    home.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));

                } else if (container_fragment instanceof BrowserFragment) {
                    // A Browser fragment highlights the category tab only when its page title
                    // equals "all-categories", ignoring case. Other browser pages leave every tab
                    // inactive and the tag unchanged.
                    if (((BrowserFragment) container_fragment).getPageTitle().equalsIgnoreCase("all-categories")) {
                        bottom_bar.setTag("category");
                        category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_active, 0, 0);
                        category.setTextColor(ContextCompat.getColor(context, R.color.teal_primary));
                        category.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                    }
                } else if (container_fragment instanceof MyAccountFragment) {
                    bottom_bar.setTag("account");

                    // Both branches apply the same teal text colour; only the active icon differs
                    // with the update flag.
                    if (isAppUpdateAvailable(context)) {
                        account.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_active_1, 0, 0);
                        account.setTextColor(ContextCompat.getColor(context, R.color.teal_primary));
                    } else {
                        account.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bottomnav_myaccount_active, 0, 0);
                        account.setTextColor(ContextCompat.getColor(context, R.color.teal_primary));
                    }
                    account.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                } else if (container_fragment instanceof PostListFragment) {
                    bottom_bar.setTag("community");
                    refer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_community_active, 0, 0);
                    refer.setTextColor(ContextCompat.getColor(context, R.color.teal_primary));
                    refer.setBackground(context.getResources().getDrawable(R.drawable.bg_bottom_bar_selected));
                }

                // Both paddings come from the same 6dp converted to pixels by
                // AppUtils2.dpToPxTyped and are applied as top and bottom padding on each tab.
                int hp20 = AppUtils2.dpToPxTyped(context, 6.0F);
                int dp25 = AppUtils2.dpToPxTyped(context, 6.0F);
                home.setPadding(0, hp20, 0, dp25);
                category.setPadding(0, hp20, 0, dp25);
                refer.setPadding(0, hp20, 0, dp25);
                account.setPadding(0, hp20, 0, dp25);
                // Because hp20 and dp25 hold the same pixel count, both branches give the wishlist
                // container identical padding.
                if (change_wishlist_bg)
                    ll_wishlist.setPadding(0, hp20, 0, dp25);
                else
                    ll_wishlist.setPadding(0, dp25, 0, dp25);

            }

        } else {
            bottom_bar.setVisibility(View.GONE);
            view_separator_upward.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param context AppContext
     */
    public static void setTransparentStatusBar(Activity context) {

        // A null activity is skipped; any window error is logged.
        if (context != null) {
            try {
                Window window = context.getWindow();
                // Clearing the translucent flag and enabling system bar backgrounds lets
                // setStatusBarColor take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(context, R.color.status_bar));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     *
     * @param context AppContext
     * @param uri deep link url
     */
    public static void saveUtmSource(Context context, Uri uri) {
        if (uri != null) {
            try {
                // The whole URI string is split on '&' and the first segment starting with
                // "utm_source=" wins. For example, a query "a=1&utm_source=mail" stores "mail".
                String[] split = uri.toString().split("&");
                for (String param : split) {

                    if (param.startsWith("utm_source=")) {
                        // substring(11) strips the 11-character "utm_source=" prefix. The value is
                        // stored without URL-decoding, and break keeps only the first match.
                        PrefsHelper.putString(context, "app_install_utm_source", param.substring(11));
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
    // in order to set values for invited deeplink
    /**
     *
     * @param context AppContext
     * @param referrer referrer string, possibly Base64 encoded
     */
    public static void saveInstallReferrer(Context context, String referrer) {
        // Keeps the undecoded input for the fallback branch.
        String originalRefer = referrer;
        try {
            if (referrer != null) {
                // decodeBase64 catches its own errors and returns its input on failure, so a
                // plain-text referrer continues unchanged.
                referrer = decodeBase64(referrer);
            }
        } catch (Exception e) {
        }

        if (referrer != null) {
            try {
                // Each key=value segment is matched by prefix and the text after the prefix is
                // stored. The substring offsets 11, 13, 14, 16 and 9 equal the lengths of
                // "utm_source=", "inviter_name=", "referral_code=", "referral_amount=" and
                // "platform=".
                String[] params = referrer.split("&");
                if (params.length > 0) {
                    for (String param : params) {
                        // There is no break here, unlike saveUtmSource, so a later utm_source
                        // segment overwrites an earlier one.
                        if (param.startsWith("utm_source=")) {
                            PrefsHelper.putString(context, "app_install_utm_source", param.substring(11));
                        }
                        if (param.startsWith("inviter_name=")) {
                            PrefsHelper.putString(context, "inviter_name", param.substring(13));
                        }
                        if (param.startsWith("referral_code=")) {
                            PrefsHelper.putString(context, "inviter_referral_code", param.substring(14));
                        }
                        if (param.startsWith("referral_amount=")) {
                            // "referral_amount=50" stores the int 50. A non-numeric amount throws;
                            // the catch logs it and skips the remaining segments, but keys stored
                            // earlier in the loop stay stored.
                            PrefsHelper.putInt(context, "invite_referral_cb_new", Integer.parseInt(param.substring(16)));
                        }
                        if (param.startsWith("platform=")) {
                            PrefsHelper.putString(context, "platform", param.substring(9));
                        }
                    }
                } else {
                    params = originalRefer.split("&");
                    if (params.length > 0) {
                        for (String param : params) {
                            if (param.startsWith("utm_source=")) {
                                PrefsHelper.putString(context, "app_install_utm_source", param.substring(11));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
    // in order to clear values for invited deeplink

    /**
     *
     * @param context AppContext
     */
    public static void clearReferralData(Context context) {
        try {
            // Resets referral state to "" and 0. The amount and platform keys that
            // saveInstallReferrer writes are not touched here.
            PrefsHelper.putString(context, "inviter_referral_code", "");
            PrefsHelper.putString(context, "inviter_name", "");
            PrefsHelper.putInt(context, "referral_code_validity_duration", 0);
            PrefsHelper.putString(context, "user_referral_code", "");
            PrefsHelper.putString(context, "app_install_utm_source", "");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     *
     * @param date_time timestamp
     * @return timestamp
     */
    public static long parseDateToMillis(String date_time) {
        try {
            // Expects day-first "dd/MM/yyyy HH:mm" in the default time zone. SimpleDateFormat is
            // lenient by default, so an out-of-range field such as month 13 rolls over instead of
            // failing.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            Date date = df.parse(date_time);
            // parse throws rather than returning null on bad input, and null input also throws;
            // both cases are logged and give 0.
            if (date != null)
                return date.getTime();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    private static String decodeBase64(String text) {
        try {
            // On invalid Base64 the input text is returned unchanged. The failure is logged only
            // while AppConfig.isLoginPending is true.
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            text = new String(data, Charset.forName("UTF-8"));
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                LogUtils.logException(e);
        }
        return text;
    }

    /**
     *
     * @param context AppContext
     * @param view_happy_hours view for displaying happy hour
     * @param values different values
     */
    public static void showHappyHours(Activity context, final RelativeLayout view_happy_hours, String... values) {
        try {
            // Exactly five values are expected: start time, end time, two title arguments and an
            // on/off flag. Any other count, or null, hides the container.
            if (values == null || values.length != 5) {
                view_happy_hours.setVisibility(View.GONE);
                return;
            }
            String is_happy_hour = values[4];
            // Any flag other than "n" or "N" turns the banner on; a null flag turns it off.
            if (is_happy_hour != null && !is_happy_hour.equalsIgnoreCase("n")) {
                // Both bounds are parsed with the "yyyy-MM-dd HH:mm:ss" pattern. The window is
                // inclusive at both ends and compared against the device clock.
                final long StartTime = AppUtils2.parseDateMillis(values[0], "yyyy-MM-dd HH:mm:ss");
                final long endTime = AppUtils2.parseDateMillis(values[1], "yyyy-MM-dd HH:mm:ss");
                long serverTime = System.currentTimeMillis();
                if (serverTime >= StartTime && serverTime <= endTime) {
                    // The layout is inflated without attaching and then added explicitly, so each
                    // qualifying call adds one more child to view_happy_hours.
                    View view_layout_happy_hours = context.getLayoutInflater().inflate(R.layout.layout_happy_hours, view_happy_hours, false);

                    final TextView tv_h1 = (TextView) view_layout_happy_hours.findViewById(R.id.tv_h1);
                    final TextView tv_h2 = (TextView) view_layout_happy_hours.findViewById(R.id.tv_h2);
                    final TextView tv_m1 = (TextView) view_layout_happy_hours.findViewById(R.id.tv_m1);
                    final TextView tv_m2 = (TextView) view_layout_happy_hours.findViewById(R.id.tv_m2);
                    final TextView tv_s1 = (TextView) view_layout_happy_hours.findViewById(R.id.tv_s1);
                    final TextView tv_s2 = (TextView) view_layout_happy_hours.findViewById(R.id.tv_s2);
                    TextView tv_happy_hour_title = (TextView) view_layout_happy_hours.findViewById(R.id.tv_happy_hour_title);

                    // values[2] and values[3] fill the two placeholders of the happy_hour_title
                    // string, and the result is rendered as HTML.
                    tv_happy_hour_title.setText(Html.fromHtml(String.format(context.getString(R.string.happy_hour_title), values[2], values[3])));

                    view_happy_hours.addView(view_layout_happy_hours);
                    view_happy_hours.setVisibility(View.VISIBLE);


                    // A main-looper handler keeps the TextView updates on the UI thread. The first
                    // tick is posted with a delay of 0, so the digits fill in straight away.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            // Remaining whole seconds are split into parts. For example, 3725 s
                            // gives 1 h, 62 % 60 = 2 min and 5 s, shown as "01:02:05".
                            long time = (endTime - currentTime) / 1000;
                            long hours = time / 3600;
                            long minutes = time / 60 % 60;
                            long seconds = time % 60;
                            // each part is padded to two digits
                            StringBuilder _timer  = new StringBuilder();
                            // Single-digit parts get a leading "0", so each of the three parts
                            // normally has two characters.
                            _timer.append(("" + hours).length() == 1 ? "0" : "").append(hours).append(":");
                            _timer.append(("" + minutes).length() == 1 ? "0" : "").append(minutes).append(":");
                            _timer.append(("" + seconds).length() == 1 ? "0" : "").append(seconds);
                            String timer = _timer.toString();
                            // Each part's first and second characters go to a separate TextView,
                            // one digit per box.
                            tv_h1.setText(timer.split(":")[0].substring(0, 1));
                            tv_h2.setText(timer.split(":")[0].substring(1, 2));
                            tv_m1.setText(timer.split(":")[1].substring(0, 1));
                            tv_m2.setText(timer.split(":")[1].substring(1, 2));
                            tv_s1.setText(timer.split(":")[2].substring(0, 1));
                            tv_s2.setText(timer.split(":")[2].substring(1, 2));
                            // The window is re-checked on every tick. Inside it, the runnable
                            // reposts itself after 1000 ms; outside it, the container is hidden
                            // and the loop ends because nothing reposts.
                            long serverTime = System.currentTimeMillis();
                            if (serverTime >= StartTime && serverTime <= endTime) {
                                handler.postDelayed(this, 1000);
                            } else {
                                view_happy_hours.setVisibility(View.GONE);
                            }
                        }
                    }, 0);
                } else {
                    view_happy_hours.setVisibility(View.GONE);
                }
            } else {
                view_happy_hours.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception during setup or parsing is logged and hides the container.
            LogUtils.logException(e);
            view_happy_hours.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param text text to be encoded
     * @return encoded string
     */
    public static String encodeBase64(String text) {
        try {
            // Encodes the UTF-8 bytes. Base64.DEFAULT wraps long output and ends it with a
            // newline, so callers receive those characters too. Null input throws inside the try
            // and is returned as null.
            byte[] data = text.getBytes(Charset.forName("UTF-8"));
            text = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     *
     * @param url url
     * @return extracted text from url
     */
    public static String extractYoutubeId(String url) {
        String video_id = null;
        try {
            // A lookbehind requires one of the listed markers, such as "watch?v=", "embed/" or
            // "youtu.be/". It then takes every character up to '#', '&', '?' or a newline, so
            // "watch?v=abc123&t=5" yields "abc123".
            String regex = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*";
            Pattern compiledPattern = Pattern.compile(regex);
            // A null url throws inside the try; the stack trace is printed and null is returned.
            Matcher matcher = compiledPattern.matcher(url);
            // Only the first match is used; with no marker at all the method returns null.
            if (matcher.find()) {
                video_id = matcher.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video_id;
    }

    /**
     *
     * @param ctx AppContext
     */
    public static void showCluesBucksNotification(Context ctx) {
        try {
            // The name and amount are those saveInstallReferrer stored; if they are unset, the
            // text shows an empty name and 0.
            String referrerName = PrefsHelper.getString(ctx, "inviter_name", "");
            int cbx = PrefsHelper.getInt(ctx, "invite_referral_cb_new", 0);
            Intent intent = new Intent(ctx, CluesBuckActivity.class);
            // Tapping opens CluesBuckActivity. Request code 0 with FLAG_UPDATE_CURRENT makes
            // repeated calls reuse a single PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String channelId = "cluesbucks_welcome";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, channelId);
            mBuilder.setSmallIcon(R.drawable.notification_logo_icon_new);
            mBuilder.setColor(ctx.getResources().getColor(R.color.teal_color));
            // The second setDefaults call replaces the earlier DEFAULT_ALL, so only the sound and
            // lights defaults apply. Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setContentTitle("Hello " + referrerName + "! Welcome to VeldaNia!").setContentText("₹" + cbx + " worth CluesBucks+ have been added to your account. Shop Now.").setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setContentIntent(pendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id passed to the builder is set up through AppUtils2 before notify is
            // called.
            AppUtils2.createNotificationChannel(mNotificationManager, channelId, "Welcome");
            // The fixed id 1 means each call replaces the notification this app last posted with
            // id 1.
            mNotificationManager.notify(1, mBuilder.build());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     *
     * @param context AppContext
     * @return 47% of available screen width in pixels
     */
    public static int getPercentWidth47(Activity context) {
        Display d = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 50760 / 100 =
        // 507, with the fraction truncated.
        return ((47 * metrics.widthPixels) / 100);
    }

    /**
     *
     * @return current date in Integer
     */
    public static int getCurrentDateKey() {
        try {
            // The date is formatted as eight digits and fits in an int, so later days compare as
            // larger numbers; on failure 0 is returned.
            return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()));
        } catch (Exception e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    /**
     *
     * @param mContext AppContext
     * @param url url carrying the referrer parameter
     * @return Unique Referral Code
     */
    public static String getUniqueCodeFromUrl(Context mContext, String url) {
        try {
            // The task runs on a new single-thread executor, but task.get() blocks the caller
            // until it finishes, so the call behaves synchronously.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            FutureTask task = (FutureTask) executorService.submit(new ReferralCodeTask(mContext, url));
            // Any failure, including an exception thrown inside call() and wrapped by get(), is
            // logged and returns "".
            return (String) task.get();
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
    }

    // Callable that parses a deep link. As a side effect it stores the first cat_id value, and it
    // returns the referral unique code or "".
    static class ReferralCodeTask implements Callable<String> {

        private String url;
        private Context context;

        ReferralCodeTask(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        public String call() {
            Map<String, List<String>> parameters = DeepLinkHandler2.parseQueryParams(url);
            // The first cat_id value is saved as liker_cat_id whether or not a referrer parameter
            // is present.
            if (parameters.containsKey("cat_id")) {
                List<String> uc = parameters.get("cat_id");
                if (uc != null && !uc.isEmpty()) {
                    PrefsHelper.putString(context, "liker_cat_id", uc.get(0));
                }
            }
            // The referrer value is Base64-decoded, parsed as form parameters, and its first
            // unique_code value is decoded again before being returned. If any step finds nothing,
            // execution falls through to "".
            if (parameters.containsKey("referrer")) {
                List<String> uc = parameters.get("referrer");
                if (uc != null && !uc.isEmpty()) {
                    // decode returns its input unchanged when it is not valid Base64, so a plain
                    // referrer is parsed as it is.
                    String referrer = AppUtils.decode(uc.get(0));
                    if (AppUtils2.isNotEmpty(referrer)) {
                        Map<String, List<String>> referrerParams = DeepLinkHandler2.parseFormParams(referrer);
                        if (referrerParams != null && referrerParams.containsKey("unique_code")) {
                            uc = referrerParams.get("unique_code");
                            if (AppUtils2.isNotEmpty(uc)) {
                                if (!uc.isEmpty()) {
                                    return AppUtils.decode(uc.get(0));
                                }
                            }
                        }
                    }
                }
            }
            return "";
        }
    }

    /**
     *
     * @param ctx AppContext
     * @return emptyviewbean
     */
    public static EmptyViewBean getEmptyViewBean(Activity ctx) {
        // Offline, every screen gets the no-connection view. Online, the view depends on the
        // current fragment type.
        if (AppUtils2.isNetworkAvailable(ctx)) {
            try {
                Fragment container_fragment = AppUtils2.getCurrentFragment(ctx);
                if (container_fragment != null) {
                    // Home and category list screens share the same error image, message and
                    // try-again label.
                    if ((container_fragment instanceof HomeFragment) || (container_fragment instanceof CategoryListFragment)) {
                        return new EmptyViewBean(R.drawable.ic_oops, ctx.getResources().getString(R.string.no_api_response), ctx.getResources().getString(R.string.try_again));
                    } else if (container_fragment instanceof WishlistFragment) {
                        return new EmptyViewBean(R.drawable.ic_wishlist_empty_screen, ctx.getResources().getString(R.string.NoItemFound), ctx.getResources().getString(R.string.continueshopping));
                    } else if (container_fragment instanceof CartFragment) {
                        return new EmptyViewBean(R.drawable.empty_cart, ctx.getResources().getString(R.string.empty_cart_text), ctx.getResources().getString(R.string.continueshopping));
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            // Built without a try, so a resource lookup failure here reaches the caller.
            return new EmptyViewBean(R.drawable.ic_no_connection_view, ctx.getResources().getString(R.string.noInternetConn), ctx.getResources().getString(R.string.try_again));
        }
        // Returned for any other online fragment, a null fragment or a caught error, so callers
        // must handle null.
        return null;
    }

    /**
     *
     * @param type EXP TYPE
     * @param path EXP PARAMS
     * @return formatted url PARAMS
     */
    public static String buildQueryParam(int type, String path) {
        // Maps a type code to a query fragment that starts with '&'. Codes that take path append
        // it raw, without URL encoding, so path must be non-null for them: type 2 with "42" gives
        // "&gid=42". Fixed codes ignore path, and unknown codes return "".
        String updatedPath = "";
        switch (type) {
            case 1:
                updatedPath = "&visitor_id=".concat(path);
                break;
            case 2:
                updatedPath = "&gid=".concat(path);
                break;
            case 3:
            // These seven codes all produce the same pid parameter.
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
            case 35:
                updatedPath = "&pid=".concat(path);
                break;
            case 7:
                updatedPath = "&pageType=".concat(path);
                break;
            case 8:
                updatedPath = "&source=".concat(path);
                break;
            case 9:
            case 10:
                updatedPath = "&leaf_id=".concat(path);
                break;
            case 13:
                updatedPath = "&sortbyPrice=1";
                break;
            case 14:
                updatedPath = "&sortbyDisc=1";
                break;
            case 15:
                updatedPath = "&cat_type=1";
                break;
            case 16:
                updatedPath = "&cat_type=2";
                break;
            case 17:
                updatedPath = "&ur=2";
                break;
            case 18:
                updatedPath = "&ur=3";
                break;
            case 19:
                updatedPath = "&ur=4";
                break;
            case 20:
                updatedPath = "&pidsUsed=2";
                break;
            case 21:
                updatedPath = "&pidsUsed=3";
                break;
            case 22:
                updatedPath = "&pidsUsed=4";
                break;
            case 23:
                updatedPath = "&expNum=".concat(path);
                break;
            case 24:
                updatedPath = "&recoCount=20";
                break;
            case 25:
                updatedPath = "&recoCount=30";
                break;
            case 26:
                updatedPath = "&meta_id=".concat(path);
                break;
            case 27:
                updatedPath = "&ltc=".concat(path);
                break;
            case 28:
                updatedPath = "&ftc=".concat(path);
                break;
            case 29:
                updatedPath = "&pin=".concat(path);
                break;
            case 30:
                updatedPath = "&carrier=".concat(path);
                break;
            case 31:
                updatedPath = "&boxType=BEST_SELLER";
                break;
            case 32:
                updatedPath = "&boxType=ALSO_BOUGHT";
                break;
            case 33:
                updatedPath = "&api_type=trending";
                break;
            case 34:
                updatedPath = "&api_type=newArrivals";
                break;
            default:
                break;
        }
        return updatedPath;
    }

    /**
     *
     * @param context AppContext
     * @param size frac
     * @return cached screen width divided by size
     */
    public static int getBlockWidth(Context context, float size) {
        try {
            // A stored 0 means no width is cached yet; cacheScreenWidth then measures the width
            // and stores it. After that the stored value is reused.
            int width_cache = PrefsHelper.getInt(context, "home_block_width", 0);
            if (width_cache == 0)
                width_cache = cacheScreenWidth(context);
            // Float division then truncation: a width of 1080 with size 2.5 gives 432. A size of 0
            // yields Infinity, which casts to Integer.MAX_VALUE without throwing.
            return (int) (width_cache / size);
        } catch (Exception e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    /**
     *
     * @param multiple no.of products required
     * @return formatted product ids
     */
    public static String getProductIds(int multiple) {
        // Joins the getTitle values of the first entries in AppConfig.products with commas and no
        // spaces.
        StringBuilder product_ids = new StringBuilder();
        if (AppConfig.products != null && !AppConfig.products.isEmpty()) {
            int total_products = AppConfig.products.size();
            int max_loop = 0;
            // The request is capped by the products available: multiple 3 with two products gives
            // "a,b". Any multiple other than 1, 2 or 3 leaves max_loop at 0 and returns "".
            switch (multiple) {
                case 1:
                    max_loop = 1;
                    break;

                case 2:
                    if (total_products > 1)
                        max_loop = 2;
                    else
                        max_loop = 1;
                    break;

                case 3:
                    if (total_products > 2)
                        max_loop = 3;
                    else if (total_products > 1)
                        max_loop = 2;
                    else
                        max_loop = 1;
                    break;
            }

            for (int i = 0; i < max_loop; i++) {
                if (i == 0)
                    product_ids.append(AppConfig.products.get(i).getTitle());
                else
                    product_ids.append(",").append(AppConfig.products.get(i).getTitle());
            }

        }

        return product_ids.toString();
    }

    /**
     *
     * @param context AppContext
     * @return Half of the screen in pixels
     */
    public static int getHalfWidth(Activity context) {
        Display d = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // Integer half of the width in pixels, truncated: 1081 gives 540.
        return ((50 * metrics.widthPixels) / 100);
    }

    /**
     *
     * @param key into PREFS
     * @param activity AppContext
     * @return categoryid
     */
    public static String getCategoryIdForKey(String key, Activity activity) {
        try {
            String category_id = "";
            // Index 0 is used for a meta category and index 1 for a leaf category.
            String[] categoryIds = AppConfig.database.getAllCategories();
            if (AppUtils2.isNotEmpty(categoryIds)) {
                // The preference stored under key is compared with two literal strings. A
                // non-empty array with neither match returns "", while an empty array or an
                // exception returns null.
                if (PrefsHelper.getString(activity, key, "").equals("meta_category_id"))
                    category_id = categoryIds[0];
                else if (PrefsHelper.getString(activity, key, "").equals("leaf_category_id"))
                    category_id = categoryIds[1];
                return category_id;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     *
     * @param context AppContext
     * @return Referral Cluesbucks Text
     */
    public static String getReferralCbText(Context context) {
        // The literal default is used until the key is written.
        return PrefsHelper.getString(context, "referral_cb_text", "CB (Instant Discount)");
    }

    /**
     *
     * @param context AppContext
     * @return Screen Height in pixels
     */
    public static int getScreenHeight(Context context) {
        try {
            // Height in pixels from the resources' display metrics; any failure gives 0.
            return context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    /**
     *
     * @param context AppContext
     * @return Screen Width in Pixels
     */
    public static int cacheScreenWidth(Context context) {
        if (context != null) {
            try {
                // The width is stored under home_block_width for getBlockWidth. A null context
                // returns 0 without caching anything.
                int width = context.getResources().getDisplayMetrics().widthPixels;
                PrefsHelper.putInt(context, "home_block_width", width);
                return width;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return 0;
    }

    /**
     *
     * @param context AppContext
     * @return Statusbar Height in pixels
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // The system dimension is looked up by name in the "android" package. A returned id of
            // 0 means it was not found, and the method then returns 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    /**
     *
     * @param mContext AppContext
     * @return Bucket Id
     */
    public static String getMarketingBucket(Context mContext) {
        try {
            String usercache = PrefsHelper.getString(mContext, "omniture_visiter_marketing_id", "");
            if (usercache != null && usercache.length() > 0) {
                // Buckets on the last digit of the stored id, like setAlsoViewedExpNum but modulo
                // 2: an even digit such as 4 gives "2", an odd one gives "1". An empty id, or a
                // non-digit last character after logging, gives "0".
                return (Integer.parseInt(Character.toString(usercache.charAt(usercache.length() - 1))) % 2) == 0 ? "2" : "1";
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "0";
    }
}
