/*
 * Robolectric tests of a phone's other sellers and its seller profile, all starting from the
 * product page that @Before opens fresh for each test. These screens are fragments inside the home
 * activity. current() reads the top fragment, and each wait polls until the expected fragment type
 * is on top and its view exists. Buying is checked on the server's cart through
 * AddOnsTest.cartOnServer rather than on screen.
 */
package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.pdp.MerchantDetailFragment;
import com.veldania.fragments.pdp.MoreSellersFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.utils.AppUtils2;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Other sellers of a product, and the seller's profile and store, opened from the product page. */
public class SellersAndOffersTest extends ServerTestBase {

    private HomeActivity home;
    private View page;

    @Before
    public void guestOnThePhonesPage() {
        home = ProductPageTest.home();
        page = ProductPageTest.openProduct(home, "nokta-n5-smartphone-64-gb");
    }

    private Fragment current() {
        return AppUtils2.getCurrentFragment(home);
    }

    /** The page's "Available with 1 more seller" link. */
    private MoreSellersFragment openSellers() {
        TextView link = page.findViewById(R.id.tv_moreSellers);
        // The link's text arrives with the seller data; clicking before the wait could find no
        // listener or the wrong count.
        waitFor(() -> "Available with 1 more seller".equals(link.getText().toString()));
        page.findViewById(R.id.tv_moreSellers).performClick();
        // The view check is needed because a fragment can be current before its view is created,
        // and getView() would still be null.
        waitFor(() -> current() instanceof MoreSellersFragment && current().getView() != null);
        return (MoreSellersFragment) current();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        // A tall layout of 2000 lays out every seller row, so findViewHolderForAdapterPosition
        // finds row 1 instead of returning null.
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void buyFromAnotherSellerAfterAPincodeCheck() {
        View screen = openSellers().getView();
        RecyclerView list = screen.findViewById(R.id.recyclerview_more_sellers);
        ((EditText) screen.findViewById(R.id.et_check_delivery)).setText("700001");
        screen.findViewById(R.id.btn_check_delivery).performClick();
        // The rows are read only after the check button is visible again.
        waitFor(() -> screen.findViewById(R.id.btn_check_delivery).getVisibility() == View.VISIBLE);
        View other = row(list, 1);
        assertEquals("Lakeview Mobiles", ((TextView) other.findViewById(R.id.tv_pdp_seller_name)).getText().toString());
        assertEquals("Kolkata, West Bengal", ((TextView) other.findViewById(R.id.tv_pdp_seller_location)).getText().toString());
        // The expected text keeps its leading space before the rupee sign, exactly as the row
        // shows it.
        assertEquals(" \u20B99799", ((TextView) other.findViewById(R.id.tv_price)).getText().toString());
        other.findViewById(R.id.rb_select_seller).performClick();
        screen.findViewById(R.id.btn_buy_now).performClick();

        waitFor(() -> current() instanceof CartFragment);
        // The server's cart then holds only product 1011, the listing of the seller picked in row
        // 1.
        assertEquals(List.of("1011"), AddOnsTest.cartOnServer(home, 1));
    }

    @Test
    public void aSellerMustBeChosenAndThePincodeGiven() {
        View screen = openSellers().getView();
        // No seller is selected yet, so this click is refused with a toast.
        screen.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Please select a seller first", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_check_delivery)).setText(" ");
        screen.findViewById(R.id.btn_check_delivery).performClick();
        assertEquals("Please enter the pincode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellerProfileOpensTheSellersStore() {
        // The about-seller link gets its listener only once the seller's data is in.
        waitFor(() -> page.findViewById(R.id.tv_pdp_about_seller).hasOnClickListeners()); // once the seller is in
        page.findViewById(R.id.tv_pdp_about_seller).performClick();
        waitFor(() -> current() instanceof MerchantDetailFragment && current().getView() != null);
        View profile = current().getView();
        assertEquals("Capital Gadgets", ((TextView) profile.findViewById(R.id.company_name)).getText().toString());
        assertTrue(((TextView) profile.findViewById(R.id.seller_text)).getText().toString().startsWith("Top Rated Merchant"));

        profile.findViewById(R.id.view_store).performClick();
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        RecyclerView products = current().getView().findViewById(R.id.rv_list);
        // The store lists 5 products.
        assertEquals(5, products.getAdapter().getItemCount());
    }
}
