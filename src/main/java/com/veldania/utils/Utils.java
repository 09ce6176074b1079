/*
 * Stateless UI and network helpers for the older screens. The two discount methods fill a product
 * tile's price views through AppUtils2 and then show or hide the "N% off" label through
 * showDiscount. The other methods show an offer's terms in a dialog, remove the scheme and host
 * from a link, and find the device's first non-loopback IP address. Work with views must be done
 * on the UI thread, as the Android view classes require.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Helpers of the older screens that have no twin in AppUtils, AppUtils2 or NumberUtils; the
 * rest of that generation's helpers are called under the twins' names.
 */
public class Utils {

    /**
     * Price block of a product tile: the prices through AppUtils2.setPriceTexts, and the
     * discount as "N% off", hidden when there is none.
     */
    public static void discountSetting(int mrp, int cp, int offerPrice, TextView firstPrice, TextView finalPrice, TextView discount) {
        // null is passed for the middle price view. Index 1 of calculateDiscount's result is used
        // as the percent, and the cast to int drops any fraction, so 12.9 shows as "12% off".
        AppUtils2.setPriceTexts(firstPrice.getContext(), mrp, cp, offerPrice, firstPrice, null, finalPrice);
        showDiscount(discount, (int) AppUtils2.calculateDiscount(mrp, cp, offerPrice)[1]);
    }

    /**
     * As discountSetting, with the super price shown above the final price, which is then struck
     * through. A super price of 0 or less shows "100% off".
     */
    public static void discountSettingForSuperPrice(int mrp, int cp, int offerPrice, int superPrice, int superPercentage,
                                                    TextView firstPrice, TextView finalPrice, TextView superPriceView, TextView discount) {
        AppUtils2.setPriceTexts(firstPrice.getContext(), mrp, cp, offerPrice, firstPrice, null, finalPrice);
        superPriceView.setText("\u20B9" + AppUtils2.formatThousands(superPrice));
        superPriceView.setVisibility(View.VISIBLE);
        // The final price goes back to normal weight before it is struck through, so the super
        // price above it stands out.
        finalPrice.setTypeface(null, Typeface.NORMAL);
        finalPrice.setPaintFlags(finalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (superPrice <= 0) {
            showDiscount(discount, 100);
        } else {
            showDiscount(discount, (int) AppUtils2.calculateDiscountWithOverride(mrp, cp, offerPrice, superPrice)[1]);
        }
    }

    /**
     * A percent of 0 or less removes the label from the layout with GONE, so it also takes up no
     * space.
     */
    private static void showDiscount(TextView discount, int percent) {
        if (percent > 0) {
            discount.setText(percent + "% off");
            discount.setVisibility(View.VISIBLE);
        } else {
            discount.setVisibility(View.GONE);
        }
    }

    /**
     * Terms and conditions of an offer in a plain dialog; the text may hold HTML.
     */
    public static void showTandCDialog(Activity activity, String text) {
        // Nothing is shown when isContextAlive fails for the activity or the text is empty, so
        // callers need no checks of their own.
        if (!AppUtils2.isContextAlive(activity) || !AppUtils2.isNotEmpty(text)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Terms & Conditions")
                .setMessage(AppUtils2.fromHtmlCompat(text))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The path and query of a link without its scheme and host: "https://m.shop.example/a/b?c=1"
     * gives "/a/b?c=1". A null or unparsable link gives "".
     */
    public static String removeBaseUrl(String url) {
        if (!AppUtils2.isNotEmpty(url)) {
            return "";
        }
        // Uri.parse does not validate. For an opaque link such as "mailto:x", the encoded path is
        // null and the result is "".
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        return uri.getEncodedQuery() == null ? path : path + "?" + uri.getEncodedQuery();
    }

    /**
     * The first non-loopback address of the device, IPv4 or IPv6 as asked, or "" when none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // NetworkInterface.getNetworkInterfaces can return null. Collections.list then throws,
            // the catch below logs it, and "" is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    // The first matching address in enumeration order wins, so with several
                    // interfaces the result depends on the order the system lists them.
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    } else if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        // The IPv6 scope suffix after '%' is removed and the rest is upper-cased,
                        // so "fe80::1%wlan0" gives "FE80::1".
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }
}
