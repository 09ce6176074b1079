/*
 * Fetches sales-booster promotion data and draws it as a promo panel in a home list row.
 * fetchSalesBooster POSTs a JSON body with platform, visitor, user, session and product fields to
 * the promotion URL. SalesBoosterCallback parses the reply with SaleBoosterParser and passes the
 * bean to the listener. bindSalesBooster turns such a bean into a panel for cart discounts,
 * wishlist discounts, both, or neither. Its click listener opens the cart or wishlist screen and
 * records an analytics action. The singleton is created on first use.
 */
package com.veldania.utils.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.fragments.WishlistFragment;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.SaleBoosterParser;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class SalesBoosterNetwork {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SalesBoosterNetwork instance;

    public static SalesBoosterNetwork getInstance() {
        if (instance == null) {
            instance = new SalesBoosterNetwork();
        }

        return instance;
    }

    /**
     * Records an analytics action whose only data entry is "myapp.reco" mapped to the click label,
     * for example "cart:SB". Any exception is logged, so a tracking failure never breaks the
     * click.
     */
    private void trackShareTap(Context context, String click) {
        try {
            Map<String, Object> shareTapData = new Hashtable<>();
            shareTapData.put("myapp.reco", click);
            AnalyticsTracker.trackAction(context, "Product detail share tapped", shareTapData);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * An inner class, so it is tied to the outer instance. Its context must be a BaseActivity,
     * otherwise the cast in onClick throws ClassCastException.
     */
    class SalesBoosterClickListener implements View.OnClickListener {
        private Context context;

        SalesBoosterClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The single and double layouts each have their own cart and wishlist views. Both
            // versions of a target are mapped to the same action, so either layout behaves the
            // same.
            switch (v.getId()) {
                // Cart taps open CartFragment under the tag "cart" and then record "cart:SB".
                case R.id.rl_sales_booster_cart:
                case R.id.rl_sales_booster_cart_double:
                    ((BaseActivity) context).addFragmentUnique(new CartFragment(), "cart");
                    trackShareTap(context, "cart:SB");
                    break;
                // Wishlist taps open WishlistFragment under the tag "favourite_items" and then
                // record "wishlist:SB".
                case R.id.rl_sales_booster_wishlist:
                case R.id.rl_sales_booster_wishlist_double:
                    ((BaseActivity) context).addFragmentUnique(new WishlistFragment(), "favourite_items");
                    trackShareTap(context, "wishlist:SB");
                    break;
            }
        }
    }

    /**
     * The layout is chosen by which lists are non-empty, checked in this order: both lists give
     * the double panel, cart only gives the single cart panel, wishlist only gives the single
     * wishlist panel, and neither adds nothing. Each "Upto N%" label uses the first item's
     * merchant discount. For example, a first cart item at 40 and a first wishlist item at 25 give
     * the double panel with "Upto 40%" and "Upto 25%".
     */
    public void bindSalesBooster(Context context, SalesBoosterBean salesBooster, HomeAdapter.SectionViewHolder viewHolder, LayoutInflater mInflater) {

        // The view is inflated with the container as parent but not attached, because it is added
        // only when one of the branches below matches.
        final View salesBView = mInflater.inflate(R.layout.layout_sales_booster_view, viewHolder.container, false);

        View sbSingleLl = salesBView.findViewById(R.id.ll_sales_booster_single);
        View sbSingleCartRl = salesBView.findViewById(R.id.rl_sales_booster_cart);
        View sbSingleWishListRl = salesBView.findViewById(R.id.rl_sales_booster_wishlist);
        View sbDoubleLl = salesBView.findViewById(R.id.ll_sales_booster_double);
        View sbDoubleCartRl = salesBView.findViewById(R.id.rl_sales_booster_cart_double);
        View sbDoubleWlRl = salesBView.findViewById(R.id.rl_sales_booster_wishlist_double);

        // The container is cleared before any add, so rebinding a reused holder does not stack
        // panels. When no list has items, the row is left empty.
        viewHolder.container.removeAllViews();
        if (salesBooster.cart != null && !salesBooster.cart.isEmpty() && salesBooster.wishlist != null && !salesBooster.wishlist.isEmpty()) {
            sbSingleLl.setVisibility(View.GONE);
            sbDoubleLl.setVisibility(View.VISIBLE);
            sbSingleCartRl.setVisibility(View.GONE);
            sbSingleWishListRl.setVisibility(View.GONE);

            ((TextView) sbDoubleLl.findViewById(R.id.tv_upto_cart)).setText("Upto " + salesBooster.cart.get(0).percentageDiscountByMerchant + "%");
            ((TextView) sbDoubleLl.findViewById(R.id.tv_upto_wishlist)).setText("Upto " + salesBooster.wishlist.get(0).percentageDiscountByMerchant + "%");

            viewHolder.container.addView(salesBView);
        } else if (salesBooster.cart != null && !salesBooster.cart.isEmpty()) {
            sbSingleLl.setVisibility(View.VISIBLE);
            sbDoubleLl.setVisibility(View.GONE);
            sbSingleCartRl.setVisibility(View.VISIBLE);
            sbSingleWishListRl.setVisibility(View.GONE);

            ((TextView) sbSingleLl.findViewById(R.id.tv_upto_cart)).setText("Upto " + salesBooster.cart.get(0).percentageDiscountByMerchant + "%");
            viewHolder.container.addView(salesBView);
        } else if (salesBooster.wishlist != null && salesBooster.wishlist.size() > 0) {
            sbSingleLl.setVisibility(View.VISIBLE);
            sbDoubleLl.setVisibility(View.GONE);
            sbSingleCartRl.setVisibility(View.GONE);
            sbSingleWishListRl.setVisibility(View.VISIBLE);

            ((TextView) sbSingleLl.findViewById(R.id.tv_upto_wishlist)).setText("Upto " + salesBooster.wishlist.get(0).percentageDiscountByMerchant + "%");
            viewHolder.container.addView(salesBView);
        } else {
            sbSingleLl.setVisibility(View.GONE);
            sbDoubleLl.setVisibility(View.GONE);
            sbSingleCartRl.setVisibility(View.GONE);
            sbSingleWishListRl.setVisibility(View.GONE);
        }

        // Listeners are attached to all four tap targets whatever branch ran. Only the visible
        // ones can receive taps.
        sbSingleWishListRl.setOnClickListener(new SalesBoosterClickListener(context));
        sbSingleCartRl.setOnClickListener(new SalesBoosterClickListener(context));
        sbDoubleCartRl.setOnClickListener(new SalesBoosterClickListener(context));
        sbDoubleWlRl.setOnClickListener(new SalesBoosterClickListener(context));
    }

    /**
     * Builds the request body. The fields "platform":"A" and "return_all":1 are always set.
     * visitor_id, session_id and product_id are added only when they are not empty. user_id
     * defaults to null, and org.json's put drops a key whose value is null, so a missing user id
     * leaves user_id out of the body.
     */
    public void fetchSalesBooster(Context context, String productId, GenericItemListener<SalesBoosterBean> listener) {
        JSONObject request = new JSONObject();
        try {
            request.put("platform", "A");
            String omnitureVisitor = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
            if (AppUtils2.isNotEmpty(omnitureVisitor)) {
                request.put("visitor_id", omnitureVisitor);
            }

            request.put("return_all", 1);
            request.put("user_id", PrefsHelper.getString(context, "user_id", null));

            String sessionIdPrefs = AppUtils2.getSessionId(context);
            if (AppUtils2.isNotEmpty(sessionIdPrefs)) {
                request.put("session_id", sessionIdPrefs);
            }

            if (AppUtils2.isNotEmpty(productId)) {
                request.put("product_id", productId);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        SalesBoosterCallback callback = new SalesBoosterCallback(listener);
        TokenRequester<SalesBoosterBean> tokenRequester = new TokenRequester<>(context, callback);
        // The JSON goes in the POST body as a string, not as URL parameters.
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(request.toString());
        tokenRequester.fetch(ServiceUrls.promotionUrl);
    }

    /**
     * Sends code 0 with a bean, or code 1 with null when parsing yields null or the request fails.
     * It keeps the caller's listener and assumes it is not null.
     */
    static class SalesBoosterCallback implements TokenRequester.Listener<SalesBoosterBean> {

        private GenericItemListener<SalesBoosterBean> listener;

        SalesBoosterCallback(GenericItemListener<SalesBoosterBean> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(SalesBoosterBean response) {
            if (response != null) {
                listener.onResult(response, 0);
            } else {
                listener.onResult(null, 1);
            }
        }

        @Override
        public SalesBoosterBean parseResponse(String responseString) {
            SaleBoosterParser parser = new SaleBoosterParser();

            return parser.parseSalesBooster(responseString);
        }

        @Override
        public void onError(VolleyError error) {
            listener.onResult(null, 1);
        }
    }
}
