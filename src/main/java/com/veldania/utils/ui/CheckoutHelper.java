/*
 * Helper methods for the checkout screen, reached through one shared instance that is created
 * lazily. A payment result with extras is passed to the payment API as a map of strings. A result
 * without extras goes straight to the failed-result screen through CartHelper. Other methods read
 * a CartBean to build HTML text for the applied bucks, join price-change conditions, match those
 * conditions against coupon codes, limit gift certificates against a stored limit and take spent
 * bucks off a stored total. The tag checks read a RadioButton's tag string, and launchPayuBrowser
 * configures and opens the PayU custom browser on a post URL.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.widget.RadioButton;

import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.veldania.R;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;

/**
 * 结算/支付相关的辅助方法（单例）
 */
public class CheckoutHelper {

    private static CheckoutHelper instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CheckoutHelper getInstance() {
        if (instance == null) {
            instance = new CheckoutHelper();
        }
        return instance;
    }

    /**
     * 支付结果处理：Intent 带 extras 时转成字符串 Map 提交给后端，否则直接按 "failed" 打开支付状态
     */
    public void handlePaymentResult(Activity activity, CartBean cartBean, Intent data,
                                    String transId, String trackId, String txStatus,
                                    String paySource, String payMethod, boolean isEasyOrder) {
        if (data == null || data.getExtras() == null) {
            CartHelper.getInstance().openPaymentResultWithoutMuid(activity, transId, trackId, "failed", txStatus,
                    cartBean, paySource, payMethod, isEasyOrder);
            return;
        }
        BaseBundle bundle = data.getExtras();
        HashMap<String, String> extras = new HashMap<String, String>();
        // Every extra is read, whatever its type, so values of mixed types end up in one string
        // map.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Null values are dropped, so the map holds no nulls; a non-null extra such as the
            // Integer 200 is stored as its toString form "200".
            if (value != null) {
                extras.put(key, value.toString());
            }
        }
        // Unlike the early-return path, no "failed" status is forced here; the caller's ids,
        // status and cart go along with the collected extras.
        new CartPaymentApi().submitPaymentResponse(activity, extras, transId, trackId, txStatus,
                cartBean, paySource, payMethod, isEasyOrder);
    }

    /**
     * Returns null when neither applied count is positive. It returns only the regular line when
     * just that count is positive. When the plus count is positive, it returns the plus header,
     * then the regular line if one exists, then the plus line, separated by HTML line breaks.
     */
    public String buildCluesBucksInfo(Activity activity, CartBean cartBean) {
        String regularInfo = null;
        if (cartBean.appliedSegregationNonCbPlus > 0) {
            // Returns HTML markup. The remaining count is the CB total minus the applied CB, so 100 and
            // 30 show "Remaining 70".
            regularInfo = "Applied CluesBucks : <font color='#50C25F'>" + cartBean.appliedSegregationNonCbPlus + "</font> ( Remaining <b>" + (cartBean.nonCbPlusTotal - cartBean.appliedSegregationNonCbPlus) + "</b>)";
        }
        String plusInfo = null;
        if (cartBean.appliedSegregationCbPlus > 0) {
            plusInfo = AppUtils2.isNotEmpty(regularInfo)
                    ? "<font color='#C69862'>" + activity.getString(R.string.redeemed_cb_plus_info) + "</font><br>" + regularInfo + "<br>"
                    : "<font color='#C69862'>" + activity.getString(R.string.redeemed_cb_plus_info) + "</font><br>";
            // Example: totalCbPlus 50 with 20 applied shows Remaining 30.
            plusInfo += "Applied CluesBucks+: <font color='#50C25F'>" + cartBean.appliedSegregationCbPlus + "</font> ( Remaining <b>" + (cartBean.totalCbPlus - cartBean.appliedSegregationCbPlus) + "</b>)";
        }
        // plusInfo already includes regularInfo when both exist, so returning it alone loses
        // nothing.
        if (plusInfo != null) {
            return plusInfo;
        }
        return regularInfo;
    }

    /**
     * 用 ", " 拼接支付条件列表；列表为空或出错时返回 null
     */
    public String joinAppliedCoupons(CartBean cartBean) {
        try {
            StringBuilder sb = null;
            // Example: conditions A and B give "A, B"; the first item seeds the builder, so no
            // separator comes before it. A null priceChange or list raises an exception that the
            // catch block turns into null.
            for (String condition : cartBean.priceChange.conditions) {
                if (sb == null) {
                    sb = new StringBuilder(condition);
                } else {
                    sb.append(", ").append(condition);
                }
            }
            if (sb != null) {
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void launchPayuBrowser(Activity activity, String postUrl, PayUCustomBrowserCallback callback) {
        String merchantKey = "YOUR_PAYU_MERCHANT_KEY";
        // 当前时间戳拼接固定后缀作为交易 ID
        String txnId = System.currentTimeMillis() + "3.6.72";
        // The merchant key and the timestamp-based txnId are fixed when the config is constructed;
        // the setters below adjust only its behaviour and post target.
        CustomBrowserConfig config = new CustomBrowserConfig(merchantKey, txnId);
        config.setViewPortWideEnable(false);
        config.setAutoApprove(false);
        config.setAutoSelectOTP(false);
        config.setDisableBackButtonDialog(false);
        config.setMerchantSMSPermission(true);
        config.setPostURL(postUrl);
        config.setPayuPostData("");
        CustomBrowser customBrowser = new CustomBrowser();
        // Opens the browser over the given activity; outcomes reach the caller only through the
        // supplied callback.
        customBrowser.addCustomBrowser(activity, config, callback);
    }

    /**
     * True when any non-null condition equals any applied coupon code, ignoring case, so condition
     * "save10" matches code "SAVE10". A null or empty list on either side returns false before the
     * loops run.
     */
    public boolean hasMatchingCoupon(CartBean cartBean) {
        if (cartBean == null
                || cartBean.appliedCoupon == null
                || cartBean.appliedCoupon.codes == null
                || cartBean.appliedCoupon.codes.size() <= 0) {
            return false;
        }
        if (cartBean.priceChange == null
                || cartBean.priceChange.conditions == null
                || cartBean.priceChange.conditions.size() <= 0) {
            return false;
        }
        for (String c : cartBean.priceChange.conditions) {
            for (String code : cartBean.appliedCoupon.codes) {
                if (c != null && c.equalsIgnoreCase(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isGiftCertAllowed(Activity activity, CartBean cartBean) {
        // A missing limit defaults to 1, and a stored 0 is also raised to 1.
        int allowed = PrefsHelper.getInt(activity, "prefs_limit", 1);
        if (allowed == 0) {
            allowed = 1;
        }
        int totalCerts = 0;
        if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCertificates != null) {
            totalCerts = cartBean.giftCertificates.giftCertificates.size();
        }
        // Example: a limit of 2 with one certificate returns true; with two certificates it
        // returns false.
        return allowed > totalCerts;
    }

    public boolean isSpecialPaymentTag(RadioButton rb) {
        // Compares the tag's string form with six fixed codes; a button with no tag makes
        // getTag().toString() throw a NullPointerException.
        return "2".equalsIgnoreCase(rb.getTag().toString())
                || "3".equalsIgnoreCase(rb.getTag().toString())
                || "1".equalsIgnoreCase(rb.getTag().toString())
                || "5".equalsIgnoreCase(rb.getTag().toString())
                || "18".equalsIgnoreCase(rb.getTag().toString())
                || "6".equalsIgnoreCase(rb.getTag().toString());
    }

    public boolean isPaymentTagEnabled(RadioButton rb, boolean isAntiPickup) {
        // Tags 2 and 3 are disabled only when isAntiPickup is true. Tag 18 is disabled in every
        // case, and every other tag is enabled.
        if (isAntiPickup && ("2".equalsIgnoreCase(rb.getTag().toString()) || "3".equalsIgnoreCase(rb.getTag().toString()))) {
            return false;
        }
        return !"18".equalsIgnoreCase(rb.getTag().toString());
    }

    /**
     * 从本地保存的 CluesBucks 总数中扣除本单使用的数量（不够扣时保持不变）
     *
     * @param activity 用于读写 PrefsHelper
     * @param cartBean 当前购物车
     */
    public void redeemTotalCluesBucks(Activity activity, CartBean cartBean) {
        // status is used as the number of bucks spent, so a null cart or a status of zero or less
        // leaves the stored total as it is.
        if (cartBean != null && cartBean.status > 0) {
            int totalCb = PrefsHelper.getInt(activity, "total_cluesbucks", 0);
            // Example: a stored 100 with status 30 writes 70.
            if (totalCb - cartBean.status >= 0) {
                PrefsHelper.putInt(activity, "total_cluesbucks", totalCb - cartBean.status);
            }
        }
    }
}
