/*
 * Groups the product-detail page's actions behind one lazily created shared instance that holds no
 * other state. shareProduct builds a text share intent, then an image-loader callback saves the
 * first product image to the external cache, attaches it through FileProvider and opens the system
 * chooser. shareProductWithImage shows a loading dialog and fetches a product summary;
 * shareToWhatsApp then builds a WhatsApp-only intent, hands it to WhatsAppImageCallback to attach
 * an image and start it, and adds the product to the wishlist. openCartProductDetails fetches an
 * add-to-cart token and opens a wa.me chat through openWhatsAppChat. The rest are badge lookups,
 * height animations and small bean conversions.
 */
package com.veldania.utils.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.Variant;
import com.veldania.fragments.pdp.MoreSellersFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.FileUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.network.WishlistApi;
import com.veldania.view.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton utility for the product-detail page: sharing, wishlist, clipboard,
 * view animations and badge helpers.
 */
public class ProductShareHelper {
    /**
     * Created on the first getInstance call and reused after that, so all callers share one
     * helper.
     */
    private static ProductShareHelper instance;

    private ProductShareHelper() { }

    /**
     * Creates the instance only when the field is still null; every later call returns the same
     * object.
     */
    public static ProductShareHelper getInstance() {
        if (instance == null) {
            instance = new ProductShareHelper();
        }
        return instance;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // SHARE HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Opens the system share-sheet with the product text (and optional image).
     */
    public void shareProduct(Activity activity, Fragment fragment, ProductInfoBean mProductBean, String price) {
        // Starts as plain text; the type changes to image/jpg only if the loader callback attaches
        // an image.
        Intent productShareIntent = new Intent(Intent.ACTION_SEND);
        productShareIntent.setType("text/plain");
        String subject;
        // Any exception while reading the warranty field, such as a null bean, leaves the subject
        // null.
        try {
            subject = mProductBean.warranty;
        } catch (Exception e) {
            e.printStackTrace();
            subject = null;
        }
        productShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        try {
            // The text is category, " For ₹", price and a newline, then packagingInfo when it has
            // content, otherwise material; e.g. category "Mug", price "299" gives "Mug For ₹299\n"
            // followed by that text.
            if (AppUtils2.isNotEmpty(mProductBean.packagingInfo)) {
                productShareIntent.putExtra(Intent.EXTRA_TEXT,
                        mProductBean.category + " For ₹" + price + "\n" + mProductBean.packagingInfo);
            } else {
                productShareIntent.putExtra(Intent.EXTRA_TEXT,
                        mProductBean.category + " For ₹" + price + "\n" + mProductBean.material);
            }
        } catch (Exception e) {
            // On failure the exception is only logged and the intent goes out without EXTRA_TEXT.
            LogUtils.logException(e);
        }

        try {
            // Stays empty when tags is null or has no entries, and the empty string is still
            // passed to the loader.
            String imageurl = "";
            try {
                imageurl = mProductBean.tags[0];
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // Volley may call onResponse straight from get() with isImmediate true, then again when the
            // download finishes. The chooser is started from the callback once the picture is
            // ready, or with text only if the image cannot be loaded.
            RequestManager.getInstance(activity).getImageLoader(activity).get(imageurl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (isImmediate && response.getBitmap() == null)
                        return;
                    // When the fragment is no longer added, nothing is started and this response
                    // is dropped.
                    if (fragment.isAdded()) {
                        try {
                            // This return is inside the try, so the finally block still runs and
                            // the chooser opens with text only.
                            if (activity.getExternalCacheDir() == null)
                                return;
                            Bitmap mBitmap = response.getBitmap();
                            // Fixed file name, so each share overwrites the image saved by the
                            // previous one.
                            String path = activity.getExternalCacheDir() + "/product.jpg";
                            File file = new File(path);
                            FileUtils.saveBitmap(mBitmap, file);
                            // getUriForFile throws when no FileProvider is configured for this
                            // authority and path; the catch logs it, the type is still text/plain,
                            // and finally opens a text-only chooser.
                            Uri mBitmapUri = FileProvider.getUriForFile(
                                    activity, "com.veldania.fileprovider", file);
                            if (mBitmapUri != null)
                                productShareIntent.putExtra(Intent.EXTRA_STREAM, mBitmapUri);
                            // The read grant lets the receiving app open the content URI it is
                            // given.
                            productShareIntent.setType("image/jpg");
                            productShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            String productTitle = "";
                            try {
                                if (productShareIntent.getExtras() != null) {
                                    // Prefixes the text with a star-rating string built from
                                    // thumbnailUrl parsed as a float; if that throws, the plain
                                    // text is used, and if even that read fails the method returns
                                    // but finally still starts the chooser.
                                    productTitle = AppUtils2.buildStarRating(NumberUtils.parseFloatOrZero(mProductBean.thumbnailUrl))
                                            + productShareIntent.getExtras().getString(Intent.EXTRA_TEXT);
                                }
                            } catch (Exception e) {
                                try {
                                    productTitle = productShareIntent.getExtras().getString(Intent.EXTRA_TEXT);
                                } catch (Exception e1) {
                                    LogUtils.logException(e1);
                                    return;
                                }
                            }
                            productShareIntent.putExtra(Intent.EXTRA_TEXT, productTitle);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        } finally {
                            // Because this sits in finally, every response that gets past the two
                            // checks above opens exactly one chooser, whether or not the image
                            // step worked.
                            activity.startActivity(Intent.createChooser(productShareIntent, "Share via"));
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed download still shares the text-only intent, but only while the
                    // fragment is added.
                    volleyError.printStackTrace();
                    if (fragment.isAdded())
                        activity.startActivity(Intent.createChooser(productShareIntent, "Share via"));
                }
            });

        } catch (Exception e) {
            // Covers failures before the listener is registered, such as getting the loader; the
            // chooser opens at once with whatever text was set.
            LogUtils.logException(e);
            activity.startActivity(Intent.createChooser(productShareIntent, "Share via"));
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // WISHLIST HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Posts a wishlist-action for the given product.
     *
     * @param activity         host activity
     * @param mProductBean     product to wishlist
     * @param fragment         caller fragment passed on to the wishlist request
     * @param removeFromWishListNow  true  → remove the product if it is already wishlisted
     *                               otherwise → add to wishlist
     */
    public void addProductToWishlist(Activity activity, ProductInfoBean mProductBean,
                                     ProductDetailFragment fragment, boolean removeFromWishListNow) {
        // The add call takes a list and the remove call takes the single bean; both are built from
        // the same bean.
        ArrayList<WishlistBean> wishLists = new ArrayList<>();
        WishlistBean beanObj = new WishlistBean();
        // The product's productName is used as the wishlist id and its category as the display
        // name; price is rating turned into text by concatenation.
        beanObj.productId = mProductBean.productName;
        ImageBean ipmagesGridBean = new ImageBean();
        // With no tags the bean still gets an ImageBean, only with no url set.
        if (mProductBean.tags != null && mProductBean.tags.length > 0)
            ipmagesGridBean.url = mProductBean.tags[0];
        beanObj.image = ipmagesGridBean;
        beanObj.productName = mProductBean.category;
        beanObj.price = mProductBean.rating + "";

        wishLists.add(beanObj);
        // Removes only when the id is already in AppConfig.WishlistIds and the caller passed true;
        // every other case adds, so true for a product not yet listed still adds it.
        if (AppConfig.WishlistIds.contains(mProductBean.productName) && removeFromWishListNow) {
            WishlistApi.removeFromWishlist(activity, beanObj, fragment, -1);
        } else {
            WishlistApi.addToWishlist(activity, wishLists, fragment, -1, "PDP");
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CLIPBOARD
    // ══════════════════════════════════════════════════════════════════════════

    /** Copies {@code data} to the system clipboard (without showing a toast). */
    private static void copyToClipboard(Context mContext, String data) {
        try {
            // When no clipboard service is returned, the null check below skips the copy without
            // raising an error.
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is the fixed text "coupon code" whatever data holds.
            ClipData clip = ClipData
                    .newPlainText("coupon code", data);
            if (clipboard != null)
                clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies {@code data} to the system clipboard and shows a confirmation toast.
     */
    public void copyWithToast(Context mContext, String data) {
        try {
            // copyToClipboard catches its own exceptions, so the toast shows even if the copy
            // failed.
            copyToClipboard(mContext, data);
            Toast.makeText(mContext, data + " copied to clipboard", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // WHATSAPP SHARE
    // ══════════════════════════════════════════════════════════════════════════

    private void shareToWhatsApp(LoadingDialog loadingDialog, Activity activity,
                                 ProductDetailFragment fragment, ProductInfoBean mProductBean,
                                 String data, int extra) {
        // Dismissed before any check, so the dialog from shareProductWithImage closes on every
        // outcome, including empty data.
        LoadingDialog.dismiss(loadingDialog);
        // Empty summary text is treated as a server error and only a toast is shown.
        if (AppUtils2.isNotEmpty(data)) {
            try {
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, data);
                whatsappIntent.setType("text/plain");
                // Limiting the package makes resolveActivity return null when WhatsApp cannot
                // handle the send, which leads to the not-installed toast.
                whatsappIntent.setPackage("com.whatsapp");
                // The image loads asynchronously. WhatsAppImageCallback attaches it to this same
                // intent, which is started once the image is in, or with text only if it cannot be
                // loaded.
                if (whatsappIntent.resolveActivity(activity.getPackageManager()) != null)
                    RequestManager.getInstance(activity).getImageLoader(activity).get("https://images.store.example/images/ui/cashback/cashback.png", new WhatsAppImageCallback(this, fragment, activity, whatsappIntent));
                else
                    Toast.makeText(activity, "Whatsapp not  installed!", Toast.LENGTH_SHORT).show();

                // Runs whether or not WhatsApp was found. With false, the product is always added
                // and never removed.
                getInstance().addProductToWishlist(activity, mProductBean, fragment, false);

            } catch (Exception e) {
                // Also reached when the wishlist call throws, since it runs inside this try.
                LogUtils.logException(e);
                Toast.makeText(activity, "Whatsapp sharing failed!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a wa.me link with data URL-encoded as UTF-8 prefilled text, e.g. "Hi there" becomes
     * text=Hi+there; empty data does nothing at all.
     */
    public static void openWhatsAppChat(Activity activity, String data, int extra) {

        if (AppUtils2.isNotEmpty(data)) {
            String message = "";
            try {
                // If encoding fails, message stays empty and the chat opens with no prefilled
                // text.
                message = URLEncoder.encode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The chat always opens to this fixed number, whatever the caller passes.
            String phno = "915550100123";
            String url = "https://wa.me/" + phno + "?text=" + message;
            intent.setData(Uri.parse(url));
            // Starts the link only when some installed app can handle it; otherwise a toast is
            // shown instead.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
                activity.startActivity(intent);
            else
                Toast.makeText(activity, "WhatsApp not installed!", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * The dialog stays on screen until the summary callback reaches shareToWhatsApp, which
     * dismisses it whether data came back or not.
     */
    public void shareProductWithImage(Activity activity, ProductInfoBean mProductBean, ProductDetailFragment fragment) {
        LoadingDialog loadingDialog = LoadingDialog.show(activity);
        // The summary is requested by productName; the callback forwards data and extra unchanged.
        VeldaniaApiClient.getInstance().fetchProductSummary(activity, mProductBean.productName, (data, extra) -> shareToWhatsApp(loadingDialog, activity, fragment, mProductBean, data, extra));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // ANIMATIONS
    // ══════════════════════════════════════════════════════════════════════════

    /** Smoothly expands a collapsed {@link View} from height-1 to its measured height. */
    public void expandView(View view) {
        // Measures first so the target height is known before the height is forced down.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = view.getMeasuredHeight();

        // Height is set to 1 before the view becomes visible, so it grows from almost nothing
        // instead of showing at full size first.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, height);
        // Each frame writes the animated value into the layout params and requests a new layout.
        valueAnimator.addUpdateListener(animation -> applyExpandHeight(view, animation));
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores WRAP_CONTENT at the end so later content changes can resize the view
                // instead of keeping the fixed pixel height.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Nothing is restored on cancel, so a cancelled expand keeps the last animated height.
            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.start();
    }

    /** Smoothly collapses a visible {@link View} down to height 0, then sets it GONE. */
    public void collapseView(View view) {
        // Uses the last measured height, so the view must have been laid out; an unmeasured view
        // gives 0, animates from 0 to 0 and is then set GONE.
        final int heightInit = view.getMeasuredHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(heightInit, 0);
        valueAnimator.addUpdateListener(animation -> applyCollapseHeight(view, animation));
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The height stays 0 after this; expandView overwrites it with its own values, so
                // the two methods can alternate.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * The cast holds because the animator was created with ofInt and so yields Integer values.
     */
    private static void applyExpandHeight(View view, ValueAnimator animation) {
        view.getLayoutParams().height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * Same body as applyExpandHeight; it writes the shrinking value from collapseView.
     */
    private static void applyCollapseHeight(View view, ValueAnimator animation) {
        view.getLayoutParams().height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PURE HELPERS – no Activity / View dependency
    // ══════════════════════════════════════════════════════════════════════════

    /** Returns the badge drawable resource-id for a Surety badge code. */
    public int getSuretyBadgeIcon(String badge) {
        // Codes are matched ignoring case, so "s_bb" also works; null or any unknown code falls
        // through to 0, which Android never uses as a resource id.
        if ("S_BB".equalsIgnoreCase(badge)) {
            return R.drawable.surety_best_buy;
        } else if ("S_GB".equalsIgnoreCase(badge))
            return R.drawable.surety_great_buy;
        else if ("S_VB".equalsIgnoreCase(badge))
            return R.drawable.surety_value_buy;
        else if ("S_BA".equalsIgnoreCase(badge))
            return R.drawable.surety_brand_authorized;
        else if ("S_RN".equalsIgnoreCase(badge))
            return R.drawable.surety_renew;
        else if ("UBX_BC".equalsIgnoreCase(badge))
            return R.drawable.unbox_brand_certified;
        else if ("UBX_EC".equalsIgnoreCase(badge))
            return R.drawable.unbox_expert_certified;
        else if ("RFB".equalsIgnoreCase(badge))
            return R.drawable.refurbished;
        else if ("INTLS".equalsIgnoreCase(badge))
            return R.drawable.intern_pdp;
        else if ("MIND".equalsIgnoreCase(badge))
            return R.drawable.ic_made_in_india;
        else if ("SURETY".equalsIgnoreCase(badge))
            return R.drawable.ic_veldania_surety;
        else if ("ASSURED".equalsIgnoreCase(badge))
            return R.drawable.ic_veldania_assured;
        return 0;
    }

    /**
     * Returns a 3-element String array for a Surety badge code:
     * [0]=heading, [1]=sub-heading, [2]=badge group.
     */
    public String[] getSuretyBadgeLabels(String suretyBadge) {
        // Entries start null; codes with no branch here, such as MIND, ASSURED, null or unknown
        // ones, return three nulls.
        String[] result = new String[3];
        try {
            if ("S_BB".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Surety"; result[1] = "Best Buy";           result[2] = "1";
            } else if ("S_GB".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Surety"; result[1] = "Great Buy";           result[2] = "1";
            } else if ("S_VB".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Surety"; result[1] = "Value Buy";           result[2] = "1";
            } else if ("S_BA".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Surety"; result[1] = "Brand Authorized";    result[2] = "1";
            } else if ("S_RN".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Surety"; result[1] = "Re-New";              result[2] = "1";
            } else if ("UBX_BC".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Unboxed"; result[1] = "Brand Certified";    result[2] = "2";
            } else if ("UBX_EC".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Unboxed"; result[1] = "Expert Certified";   result[2] = "2";
            } else if ("RFB".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Refurbished"; result[1] = "Expert Certified"; result[2] = "2";
            } else if ("INTLS".equalsIgnoreCase(suretyBadge)) {
                // INTLS and SURETY get an empty sub-heading rather than null.
                result[0] = "International Store"; result[1] = ""; result[2] = "3";
            } else if ("SURETY".equalsIgnoreCase(suretyBadge)) {
                result[0] = "Surety Store"; result[1] = ""; result[2] = "1";
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    /**
     * Picks the deal text from the "|"-separated entry: the first part while the
     * deal is running, otherwise the second part (or the only one).
     */
    public String getDealLabel(FriendsLikesInviteCartInfo mFriendsLikesInviteCartInfo) {
        if (mFriendsLikesInviteCartInfo == null)
            return null;
        long diff = 0;
        // shareExpiryTime is taken as seconds and multiplied by 1000 to compare with the current
        // milliseconds; e.g. end 1000 and now 900000 gives diff 100000, a running deal.
        // Non-numeric text makes Long.parseLong throw, and nothing here catches it. With no
        // expiry, diff stays 0 and the deal counts as over.
        if (AppUtils2.isNotEmpty(mFriendsLikesInviteCartInfo.shareExpiryTime)) {
            long currentMillis = new Date().getTime();
            long endTime = Long.parseLong(mFriendsLikesInviteCartInfo.shareExpiryTime);
            diff = endTime * 1000 - currentMillis;
        }
        // Only the entry under key "2" is used; a missing or empty entry returns null.
        if (AppUtils2.isNotEmpty(mFriendsLikesInviteCartInfo.messageObject) && mFriendsLikesInviteCartInfo.messageObject.containsKey("2") && AppUtils2.isNotEmpty(mFriendsLikesInviteCartInfo.messageObject.get("2"))) {
            String dealPlainText = mFriendsLikesInviteCartInfo.messageObject.get("2");
            String[] despPlainText = new String[0];
            if (dealPlainText != null)
                despPlainText = dealPlainText.split(Pattern.quote("|"));
            if (AppUtils2.isNotEmpty(despPlainText)) {
                // E.g. "Ends soon|Expired" gives "Ends soon" while running and "Expired" after; a
                // single part such as "Deal" is returned in both cases.
                return diff > 0 ? despPlainText[0] :
                        (despPlainText.length == 1
                                ? despPlainText[0] :
                                (despPlainText.length > 1 ? despPlainText[1] : ""));
            } else
                return null;
        } else
            return null;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PRODUCT HELPERS
    // ══════════════════════════════════════════════════════════════════════════

    public String getSuretyBadgeInfo(Activity activity, String badge, String desc) {
        // The desc argument is kept for INTLS, MIND and SURETY, replaced by a string resource for
        // the eight listed codes, and cleared to "" for anything else, including null and ASSURED;
        // any exception returns "".
        String result = "";
        try {
            if ("S_BB".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.badge_info_best);
            } else if ("S_GB".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.badge_info_great);
            } else if ("S_VB".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.badge_info_value);
            } else if ("S_BA".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.badge_info_authorized);
            } else if ("S_RN".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.surety_renew);
            } else if ("UBX_BC".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.surety_unboxed_bc);
            } else if ("UBX_EC".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.surety_unboxed_ec);
            } else if ("RFB".equalsIgnoreCase(badge)) {
                desc = activity.getString(R.string.surety_refurbished);
            } else if (!"INTLS".equalsIgnoreCase(badge) && !"MIND".equalsIgnoreCase(badge) && !"SURETY".equalsIgnoreCase(badge)) {
                desc = "";
            }
            result = desc;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    public int getMaxIntValue(HashMap<String, Integer> data) {
        // tValue starts at 0 and only grows, so the result is never below 0 and an empty map gives
        // 0; a null value throws from toString.
        int tValue = 0;
        for (Map.Entry<String, Integer> entry : data.entrySet()) {
            if (tValue < NumberUtils.parseIntOrZero(entry.getValue().toString()))
                tValue = NumberUtils.parseIntOrZero(entry.getValue().toString());
        }
        return tValue;
    }

    public ArrayList<PersonalizeProductBean> toPersonalizeProducts(ProductInfoBean mProductBean) {
        // Always returns a list with exactly one entry.
        ArrayList<PersonalizeProductBean> productPersonalizedList = new ArrayList<>();
        PersonalizeProductBean data = new PersonalizeProductBean();
        data.productId = mProductBean.productName;
        data.productName = mProductBean.category;
        // categoryId, rating and reviewsCount fill the three price slots as text, in that order.
        data.listPrice = String.valueOf(mProductBean.categoryId);
        data.price = String.valueOf(mProductBean.rating);
        data.thirdPrice = String.valueOf(mProductBean.reviewsCount);
        // Assembled products take finalPrice from stockLevel and also carry stockLevel and
        // lowStockThreshold as special values; all others take AppUtils2.minPositive of the three
        // price fields.
        if (mProductBean.isAssembled) {
            data.specialFlag = 1;

            data.specialValue = "" + mProductBean.stockLevel;
            data.specialValueExtra = "" + mProductBean.lowStockThreshold;

            data.finalPrice = mProductBean.stockLevel;
        } else {
            data.finalPrice = AppUtils2.minPositive(mProductBean.categoryId, mProductBean.rating, mProductBean.reviewsCount);
        }

        data.productOptions = mProductBean.productOptions;

        String imageURL = "";
        try {
            // Null or empty tags are caught and leave an empty string; a null first tag becomes
            // the text "null" through String.valueOf.
            imageURL = mProductBean.tags[0];
        } catch (Exception e) {
            e.printStackTrace();

        }
        data.imageUrl = String.valueOf(imageURL);
        productPersonalizedList.add(data);
        return productPersonalizedList;
    }

    /** Builds a JSON of the selected variant per option; null unless every option has one. */
    public JSONObject buildVariantJson(ArrayList<ProductOptions> productOptions) {
        try {
            if (productOptions != null && productOptions.size() > 0) {
                JSONObject json = new JSONObject();
                int count = 0;
                for (ProductOptions productOption : productOptions) {
                    // For each option only the first selected variant with a non-null optionId is
                    // stored as optionId to variantId; a selected one with a null optionId is
                    // skipped and the search continues.
                    if (productOption.variants != null && productOption.variants.size() > 0) {
                        for (Variant option : productOption.variants) {
                            if (option.isSelected) {
                                String key = option.optionId;
                                if (key == null)
                                    continue;
                                json.put(key, option.variantId);
                                count++;
                                break;
                            }
                        }
                    }
                    // Each option adds at most one to count, so it can equal the size only after
                    // the last option and only if every option matched; e.g. three options with
                    // two selections return null. Two options with the same optionId both count,
                    // and the later variantId overwrites the key.
                    if (productOptions.size() == count) {
                        return json;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isFlaggedProduct(ProductInfoBean mProductBean) {
        // The literals are the receivers, so a null color gives false instead of throwing; "x"
        // also matches "X".
        return "1".equalsIgnoreCase(mProductBean.color) || "3".equalsIgnoreCase(mProductBean.color) || "x".equalsIgnoreCase(mProductBean.color);
    }

    public boolean isCategoryInStrip(Activity activity, String category) {
        if (AppUtils2.isNotEmpty(category)) {
            // The preference holds a comma-separated list; items are trimmed but compared exactly
            // and case-sensitively, e.g. " Shoes, Bags" matches "Bags" but not "bags".
            String stripList = PrefsHelper.getString(activity, "meta_cat_pdp_strip", "");
            if (AppUtils2.isNotEmpty(stripList)) {
                String[] items = stripList.split(",");
                for (String item : items) {
                    if (item.trim().equals(category)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void openMoreSellers(Activity activity, ProductInfoBean mProductBean, MoreSellersInfoBean moreSellersInfoBean, String prodMasterId) {
        Fragment fragment = new MoreSellersFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("more_sellers_bean", moreSellersInfoBean);
        extras.putString("product_name", mProductBean.category);
        // product_image_url is omitted when there are no tags or the first one is empty.
        if (AppUtils2.isNotEmpty(mProductBean.tags) && AppUtils2.isNotEmpty(mProductBean.tags[0])) {
            extras.putString("product_image_url", mProductBean.tags[0]);
        }
        extras.putString("prod_master_id", prodMasterId);
        extras.putString("product_id", mProductBean.productName);
        // Prices go in as text in the order categoryId, rating, reviewsCount.
        extras.putStringArray("product_price", new String[]{mProductBean.categoryId + "", mProductBean.rating + "", mProductBean.reviewsCount + ""});
        extras.putInt("amount", mProductBean.minOrderQty);

        // The next line casts to BaseActivity, so any other activity type throws
        // ClassCastException.
        fragment.setArguments(extras);
        ((BaseActivity) activity).addFragmentWithAnimation(fragment, "product_more_sellers", true, 2);
    }

    public void openCartProductDetails(Activity activity, CartProductBean bean, ProductInfoBean beanProduct) {
        try {
            // Tracking runs first, before the variant copy and the network call.
            ProductTrackingEvents.trackBuyViaWhatsapp(activity, bean, beanProduct);
            JSONObject variantList = bean.extras;
            JSONObject variantTreeSet = new JSONObject();
            if (variantList != null) {
                // Copies every key of bean.extras into a new object; if the copy fails partway,
                // the keys copied so far are kept and the request is still sent.
                try {
                    JSONArray jsonArray = variantList.names();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            variantTreeSet.put(jsonArray.getString(i), variantList.get(jsonArray.getString(i)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The token response goes to openWhatsAppChat, which opens the chat only when data is
            // non-empty.
            VeldaniaApiClient.getInstance().fetchAddToCartToken(activity, bean.productId, variantTreeSet, (data, extra) -> openWhatsAppChat(activity, data, extra));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
