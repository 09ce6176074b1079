/*
 * Fetches sales-booster promotion data for a product and renders it as a cart and/or wishlist
 * discount banner in a home list row. getSaleBooster posts a JSON body to
 * ServiceUrls.promotionUrl. The inner NetworkResponseForSaleBooster parses the reply with
 * SalesBoosterParser and hands the caller's listener either the bean with code 0 or null with code
 * 1. The caller then passes that bean to displaySaleBoosterBlock, which chooses which banner to
 * show and wires taps to open the wishlist or cart fragment and send a tracking action. One shared
 * instance is kept in a static field.
 */
package com.veldania.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.SalesBoosterParser;
import com.veldania.properties.ServiceUrls;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class SalesBoosterUnits {
    private static SalesBoosterUnits instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The instance
     * holds no state of its own, so every call works only from its arguments.
     */
    public static SalesBoosterUnits getInstance() {
        if (instance == null) {
            instance = new SalesBoosterUnits();
        }
        return instance;
    }

    public void getSaleBooster(Context context, String productId, NetworkRequestListener<SalesBoosterBean> mNetworkRequestListener) {
        JSONObject requestJson = new JSONObject();
        // Any failure while filling the body is logged, and the request is still sent with the
        // fields added so far.
        try {
            requestJson.put("platform", "A");
            String visitorId = PrefsHelper.getString(context,
                    "omniture_visiter_marketing_id", "");
            // Optional fields are added only when non-empty, so the server sees them as absent
            // rather than blank.
            if (AppUtils2.isNotEmpty(visitorId))
                requestJson.put("visitor_id", visitorId);

            requestJson.put("return_all", 1);
            // With no stored user id the default is null, and org.json's put with a null value
            // leaves the key out instead of sending null.
            requestJson.put("user_id", PrefsHelper.getString(context, "user_id", null));
            String sessionId = AppUtils2.getSessionId(context);
            if (AppUtils2.isNotEmpty(sessionId))
                requestJson.put("session_id", sessionId);
            if (AppUtils2.isNotEmpty(productId))
                requestJson.put("product_id", productId);

        } catch (Exception exception) {
            LogUtils.logException(exception);
        }

        // The wrapper listener supplies parseData, which turns the raw response string into a
        // SalesBoosterBean before the caller's listener is called.
        NetworkRequest<SalesBoosterBean> mNetworkRequest = new NetworkRequest<>(
                context, String.class, new NetworkResponseForSaleBooster(
                mNetworkRequestListener));
        // 1 = POST
        mNetworkRequest.setRequestMethod(1);
        mNetworkRequest.setBody(requestJson.toString());
        mNetworkRequest.execute(ServiceUrls.promotionUrl);
    }

    /**
     * Rebuilds holder.llMainDefault on every call. The container is emptied first, and the
     * inflated block is added back only when the bean has cart or wishlist entries, so a bean with
     * neither leaves the row empty.
     */
    public void displaySaleBoosterBlock(Context context, SalesBoosterBean mSalesBoosterResponse, NewHomeAdapter.CustomViewHolder holder, LayoutInflater inflater){
        final View mSaleBoosterBlock = inflater.inflate(
                R.layout.layout_sales_booster_view, null);

        View singleBlock = mSaleBoosterBlock.findViewById(R.id.ll_sales_booster_single);
        View singleCart = mSaleBoosterBlock.findViewById(R.id.rl_sales_booster_cart);
        View singleWishlist = mSaleBoosterBlock.findViewById(R.id.rl_sales_booster_wishlist);

        View doubleBlock = mSaleBoosterBlock.findViewById(R.id.ll_sales_booster_double);
        View doubleCart = mSaleBoosterBlock.findViewById(R.id.rl_sales_booster_cart_double);
        View doubleWishlist = mSaleBoosterBlock.findViewById(R.id.rl_sales_booster_wishlist_double);

        holder.llMainDefault.removeAllViews();

        // When both lists are non-empty, the two-column layout is chosen. Each side shows only the
        // first entry's percentageDiscountByMerchant, so a first cart entry of 30 shows "Upto
        // 30%".
        if (mSalesBoosterResponse.cart != null && !mSalesBoosterResponse.cart.isEmpty() && mSalesBoosterResponse.wishlist != null && !mSalesBoosterResponse.wishlist.isEmpty()) {
            singleBlock.setVisibility(View.GONE);
            doubleBlock.setVisibility(View.VISIBLE);

            singleCart.setVisibility(View.GONE);
            singleWishlist.setVisibility(View.GONE);


            TextView cart_percent = (TextView) doubleBlock.findViewById(R.id.tv_upto_cart);
            cart_percent.setText("Upto " + mSalesBoosterResponse.cart.get(0).percentageDiscountByMerchant + "%");

            TextView wishlist_percent = (TextView) doubleBlock.findViewById(R.id.tv_upto_wishlist);
            wishlist_percent.setText("Upto " + mSalesBoosterResponse.wishlist.get(0).percentageDiscountByMerchant + "%");
            holder.llMainDefault.addView(mSaleBoosterBlock);
        } else if (mSalesBoosterResponse.cart != null && !mSalesBoosterResponse.cart.isEmpty()) {
            singleBlock.setVisibility(View.VISIBLE);
            doubleBlock.setVisibility(View.GONE);

            singleCart.setVisibility(View.VISIBLE);
            singleWishlist.setVisibility(View.GONE);

            // The id is looked up inside singleBlock, so tv_upto_cart resolves to the single
            // layout's view, not the one inside doubleBlock.
            TextView tv_upto_cart = (TextView) singleBlock.findViewById(R.id.tv_upto_cart);
            tv_upto_cart.setText("Upto " + mSalesBoosterResponse.cart.get(0).percentageDiscountByMerchant + "%");

            holder.llMainDefault.addView(mSaleBoosterBlock);
        } else if (mSalesBoosterResponse.wishlist != null && mSalesBoosterResponse.wishlist.size() > 0) {
            singleBlock.setVisibility(View.VISIBLE);
            doubleBlock.setVisibility(View.GONE);

            singleCart.setVisibility(View.GONE);
            singleWishlist.setVisibility(View.VISIBLE);

            TextView tv_upto_wishlist = (TextView) singleBlock.findViewById(R.id.tv_upto_wishlist);
            tv_upto_wishlist.setText("Upto " + mSalesBoosterResponse.wishlist.get(0).percentageDiscountByMerchant + "%");

            holder.llMainDefault.addView(mSaleBoosterBlock);
        } else {
            singleBlock.setVisibility(View.GONE);
            doubleBlock.setVisibility(View.GONE);

            singleCart.setVisibility(View.GONE);
            singleWishlist.setVisibility(View.GONE);
        }

        // Listeners are attached to all four targets in every branch, including hidden ones. Each
        // target gets its own SaleBoosterClickListener holding the same context.
        singleWishlist.setOnClickListener(new SaleBoosterClickListener(context));
        singleCart.setOnClickListener(new SaleBoosterClickListener(context));
        doubleCart.setOnClickListener(new SaleBoosterClickListener(context));
        doubleWishlist.setOnClickListener(new SaleBoosterClickListener(context));

    }

    /**
     * onClick casts its context to VeldaniaBaseActivity. The context passed to
     * displaySaleBoosterBlock must therefore be that activity or a subclass, or a tap throws
     * ClassCastException.
     */
    class SaleBoosterClickListener implements View.OnClickListener {
        private Context context;

        public SaleBoosterClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // The single and double variants of each target share one case, so both layouts open
            // the same fragment under the same tag.
            switch (view.getId()) {
                case R.id.rl_sales_booster_wishlist:
                case R.id.rl_sales_booster_wishlist_double: {
                    ((VeldaniaBaseActivity) context).addFragment(
                            new WishlistFragment(),
                            "favourite_items");

                    trackClickEvent(context, "wishlist:SB");
                }
                break;

                case R.id.rl_sales_booster_cart:
                case R.id.rl_sales_booster_cart_double: {
                    ((VeldaniaBaseActivity) context).addFragment(
                            new CartFragment(), "cart");

                    trackClickEvent(context, "cart:SB");
                }
            }
        }
    }

    class NetworkResponseForSaleBooster implements NetworkRequest.ResponseListener<SalesBoosterBean> {
        private NetworkRequestListener<SalesBoosterBean> mNetworkRequestListener;


        public NetworkResponseForSaleBooster(NetworkRequestListener<SalesBoosterBean> mNetworkRequestListener) {
            this.mNetworkRequestListener = mNetworkRequestListener;
        }

        @Override
        public SalesBoosterBean parseData(String result) {
            SalesBoosterParser mSalesBoosterParser = new SalesBoosterParser();
            return mSalesBoosterParser.parse(result);
        }

        /**
         * A null bean from parseData is treated the same as a network error, so the listener sees
         * null with code 1 in both cases.
         */
        @Override
        public void onResponse(SalesBoosterBean message) {
            // 0 = success, 1 = error
            if (message != null) {
                mNetworkRequestListener.onResponse(message, 0);
            } else {
                mNetworkRequestListener.onResponse(null, 1);
            }
        }

        @Override
        public void onError(VolleyError error) {
            mNetworkRequestListener.onResponse(null, 1);
        }
    }

    /**
     * Sends one action whose myapp.reco value is "wishlist:SB" or "cart:SB". Any failure is only
     * logged, so tracking never interrupts the navigation that already happened.
     */
    private void trackClickEvent(Context context, String value) {

        try {
            final Map<String, Object> contextData = new Hashtable<>();
            contextData.put("myapp.reco", value);

            OmnitureTrackingHelper.trackAction(context, "Product detail share tapped", contextData);
        } catch (Exception exe) {
            LogUtils.logException(exe);
        }
    }
}
