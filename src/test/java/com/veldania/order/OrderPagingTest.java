/*
 * Adds four orders to the seeded seven through the server's cart and order endpoints, then checks
 * that the list first shows ten orders and loads the eleventh on scroll. placeOrders runs before
 * openOrders so that the server already holds eleven orders when the list opens.
 */
package com.veldania.order;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Asha with eleven orders: the list shows ten and loads the last as she scrolls (the cross-sell block is no order). */
public class OrderPagingTest extends OrderTestBase {

    /** Four more cash-on-delivery orders placed from the cart, as checkout would (her home address is profile 7100). */
    static void placeOrders() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Each round adds one item to the cart and then places an order from it, so four
            // rounds make four orders.
            post("atom/cart/addproducttocart", "{\"user_id\":\"9001\",\"product_id\":\"3003\",\"amount\":1,\"product_options\":{\"31\":\"311\"}}");
            post("atom/order/placeneworder", "{\"user_id\":\"9001\",\"user_profile_id\":\"7100\",\"payment_option_id\":\"61\"}");
        }
    }

    static void post(String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Reading the response makes each request complete before the next one is sent.
        c.getInputStream().readAllBytes();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        placeOrders();
        RecyclerView list = openOrders();
        assertEquals(10, ids().size());
        waitFor(() -> {
            // Scrolls inside the wait, so each poll pushes further down until the next page
            // arrives.
            list.scrollBy(0, 2000);
            return ids().size() == 11;
        });
        // The oldest seeded order comes last, on the second page.
        assertEquals("160100", ids().get(10));
    }
}
