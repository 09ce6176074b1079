/*
 * Robolectric test of the options popup shown when a product with options is added to the cart
 * from a product list. It opens the phones category with DeepLinkRouter and finds product 1001's
 * add icon by the ProductBean in its tag. It then waits for the popup, picks a colour in a second
 * dialog, adds to the cart and reads the cart JSON straight from the server. cartLines does this
 * with the home activity's session id.
 */
package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.bean.plp.ProductBean;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ui.DeepLinkRouter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The add-to-cart popup of a product with options (dialog.ProductVariantPopup), opened from a product list row. */
public class VariantPopupTest extends ServerTestBase {

    /** The product lines of the guest's shopping cart as the server holds them. */
    private static JSONArray cartLines(HomeActivity home) throws Exception {
        // The base URL comes from the veldania.server system property, and the session id ties the
        // request to this guest's cart.
        String url = System.getProperty("veldania.server") + "atom/cart/getcart?session_id=" + AppUtils2.getSessionId(home);
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8, and
        // the lines sit under response.products.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response").getJSONArray("products");
        }
    }

    @Test
    public void optionPickedInThePopupGoesToTheCart() throws Exception {
        HomeActivity home = ProductPageTest.home();
        DeepLinkRouter.openByType("C", home, 101, "", ""); // the phones category, as home's category rows open it
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof ProductListFragment && AppUtils2.getCurrentFragment(home).getView() != null);
        RecyclerView list = AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.rv_list);
        // A one-element array lets the waitFor lambda hand the found icon back, since a lambda can
        // only capture effectively final locals.
        View[] add = new View[1];
        waitFor(() -> {
            // Scans positions 0 to 5 and stops at the first match. Rows not yet laid out come back
            // null and are skipped, and the scan repeats on every poll while the list fills.
            for (int i = 0; i < 6 && add[0] == null; i++) {
                RecyclerView.ViewHolder row = ProductPageTest.row(list, i);
                View icon = row == null ? null : row.itemView.findViewById(R.id.img_add_to_cart);
                if (icon != null && icon.getTag() instanceof ProductBean && "1001".equals(((ProductBean) icon.getTag()).productId)) add[0] = icon;
            }
            return add[0] != null;
        });
        add[0].performClick(); // Nokta N5 has a colour option: its variants come from the server, then the popup
        // The popup is ready only once its option layout exists, which follows the variants
        // arriving from the server.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.option_list_layout) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView colour = popup.findViewById(R.id.tv_variant_value);
        assertEquals("Colour", colour.getText().toString());
        colour.performClick();
        // Tapping the colour field opened a picker, which is now the latest dialog, on top of the
        // popup.
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf((ListView) picker.findViewById(R.id.lv)).performItemClick(1); // Blue
        assertEquals("Blue", colour.getText().toString());
        popup.findViewById(R.id.add_to_cart).performClick();
        // The cart is read only after the server holds one line, since adding is asynchronous.
        waitFor(() -> AddOnsTest.cartOnServer(home, 1).size() == 1);
        JSONObject line = cartLines(home).getJSONObject(0);
        assertEquals("1001", line.getString("product_id"));
        // Under selected_options_id, the entry for key "11" must be "112", the value the picker
        // set.
        assertEquals("112", line.getJSONObject("details").getJSONObject("selected_options_id").getString("11"));
    }
}
