package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.pdp.MerchantDetailFragment;
import com.veldania.fragments.pdp.MoreSellersFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.ProductShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Other sellers of a product and a seller's profile and store, opened the way the product page opens them. */
public class SellersAndOffersTest extends ServerTestBase {

    private HomeActivity home;
    private ProductInfoBean phone;

    @Before
    public void guestOnThePhonesPage() {
        AppUtils2.initSessionId(RuntimeEnvironment.getApplication());
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        phone = ProductReviewsTest.product("1001");
    }

    private Fragment current() {
        return AppUtils2.getCurrentFragment(home);
    }

    /** The page's "Available with 1 more seller" link: the sellers call, then the sellers screen. */
    private MoreSellersFragment openSellers() {
        MoreSellersInfoBean[] sellers = new MoreSellersInfoBean[1];
        VeldaniaApiClient.getInstance().fetchMoreSellers(home, phone.seller, "", (bean, code) -> sellers[0] = bean);
        waitFor(() -> sellers[0] != null);
        assertEquals(2, sellers[0].totalCount);
        ProductShareHelper.getInstance().openMoreSellers(home, phone, sellers[0], phone.seller);
        waitFor(() -> current() instanceof MoreSellersFragment && current().getView() != null);
        return (MoreSellersFragment) current();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void buyFromAnotherSeller() {
        View screen = openSellers().getView();
        RecyclerView list = screen.findViewById(R.id.recyclerview_more_sellers);
        View other = row(list, 1);
        assertEquals("Lakeview Mobiles", ((TextView) other.findViewById(R.id.tv_pdp_seller_name)).getText().toString());
        assertEquals("Kolkata, West Bengal", ((TextView) other.findViewById(R.id.tv_pdp_seller_location)).getText().toString());
        assertEquals(" \u20B99799", ((TextView) other.findViewById(R.id.tv_price)).getText().toString());
        other.findViewById(R.id.rb_select_seller).performClick();
        screen.findViewById(R.id.btn_buy_now).performClick();

        waitFor(() -> current() instanceof CartFragment);
        CartBean[] cart = new CartBean[1];
        CartApi2.fetchCart(home, ServiceUrls.cartUrl, new CartBean(), new CartItemListener() {
            @Override
            public void onCartError(int position) {
            }

            @Override
            public void onCartUpdated(CartBean c, int position, boolean reload, boolean error) {
                cart[0] = c;
            }
        }, -1);
        waitFor(() -> cart[0] != null);
        assertEquals("1011", cart[0].products.get(0).productId);
    }

    @Test
    public void aSellerMustBeChosenAndThePincodeGiven() {
        View screen = openSellers().getView();
        screen.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Please select a seller first", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_check_delivery)).setText(" ");
        screen.findViewById(R.id.btn_check_delivery).performClick();
        assertEquals("Please enter the pincode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellerProfileOpensTheSellersStore() {
        MerchantInfoBean[] seller = new MerchantInfoBean[1];
        VeldaniaApiClient.getInstance().fetchMerchantInfo(home, phone.productName, (m, code) -> seller[0] = m);
        waitFor(() -> seller[0] != null);
        // the page's "about the seller"
        VeldaniaApiClient.getInstance().showMerchantRatings(home, seller[0]);
        waitFor(() -> current() instanceof MerchantDetailFragment && current().getView() != null);
        View profile = current().getView();
        assertEquals("Capital Gadgets", ((TextView) profile.findViewById(R.id.company_name)).getText().toString());
        assertTrue(((TextView) profile.findViewById(R.id.seller_text)).getText().toString().startsWith("Top Rated Merchant"));

        profile.findViewById(R.id.view_store).performClick();
        // task by task: the list screen keeps laying itself out, so the looper is never idle there
        long end = System.currentTimeMillis() + 15000;
        while (!(current() instanceof ProductListFragment && current().getView() != null)) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) SystemClock.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        RecyclerView products = current().getView().findViewById(R.id.rv_list);
        assertEquals(5, products.getAdapter().getItemCount());
    }
}
