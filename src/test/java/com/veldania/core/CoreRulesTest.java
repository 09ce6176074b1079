/*
 * Checks rules the app's network and storage code relies on: the logged-in user's id reaches the
 * shop server in JSON bodies and in query strings, SOA requests go to the base saved as
 * soa_api_url and carry a bearer client token that is replaced after a 401, a non-JSON SOA answer
 * takes the error path, and the recently viewed store lists each active product once, newest
 * first. A local HttpServer, started before each test and stopped after it, acts as the SOA host.
 * It records each path and Authorization header in soaSeen, and answers according to soaFault or
 * by passing the request on to the server named by the veldania.server property. The helpers
 * paymentFailure and shipment turn callback APIs into one "code result" string by polling with
 * waitFor.
 */
package com.veldania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.veldania.ServerTestBase;
import com.veldania.bean.ProductBean;
import com.veldania.db.RecentlyViewedStore;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.AddressNetworkService;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.network.GenderUpdater;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on: who the server is told asks, SOA base and client token, JSON bodies, parsers, recently viewed. */
public class CoreRulesTest extends ServerTestBase {

    /** Path and bearer token of each request that reached the SOA host the startup config named. */
    private final List<String> soaSeen = Collections.synchronizedList(new ArrayList<>());
    /** A client token the SOA host refuses (401), or "garbled": its next answer is no JSON. */
    private volatile String soaFault;
    private HttpServer soaHost;

    /** The SOA host the config may name: notes each request, then passes it on to the shop server. */
    @Before
    public void startSoaHost() throws IOException {
        // Port 0 lets the system pick a free loopback port; tests read it back through
        // getAddress().getPort() when they write soa_api_url.
        soaHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        soaHost.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            soaSeen.add(ex.getRequestURI().getPath() + " " + auth);
            // A refusal needs the Authorization header to equal exactly "Bearer " plus soaFault,
            // so only the token placed in soaFault is refused and any other token is forwarded.
            boolean refused = ("Bearer " + soaFault).equals(auth), garbled = "garbled".equals(soaFault);
            // Garbling happens once: clearing soaFault means only the next request gets the HTML
            // body, and later ones are forwarded again.
            if (garbled) soaFault = null;
            // substring(5) drops the five characters of "/soa/" from path and query, so
            // "/soa/v2/app/carrier/rmaServiceability?x" is forwarded as
            // "v2/app/carrier/rmaServiceability?x" on the server base; this only holds while
            // soa_api_url ends in "/soa/", as the tests set it.
            byte[] body = refused || garbled ? "<html>busy</html>".getBytes(StandardCharsets.UTF_8)
                    : new URL(System.getProperty("veldania.server") + ex.getRequestURI().toString().substring(5)).openStream().readAllBytes();
            // A refused request still gets the HTML body, now with status 401; the length is sent
            // up front so the client reads a body of fixed size.
            ex.sendResponseHeaders(refused ? 401 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        soaHost.start();
    }

    @After
    public void stopSoaHost() { soaHost.stop(0); }

    /**
     * Reads what the server itself holds, without going through the app; any I/O or parse failure
     * becomes an AssertionError, so callers need no throws clause.
     */
    private static JSONObject get(String path) {
        try {
            return new JSONObject(new String(new URL(System.getProperty("veldania.server") + path).openStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The payment-failure notice the result screen asks for (a GET whose user params go to the query). */
    private static String paymentFailure(Application app, String orderId) {
        // The callback may run on another thread, so the result is handed over through an
        // AtomicReference; the joined string is never null, even when bean is null, so a non-null
        // value marks the callback as done.
        AtomicReference<String> out = new AtomicReference<>();
        new CartPaymentApi().fetchPaymentFailure(app, orderId, (bean, code) -> out.set(code + " " + (bean == null ? null : bean.description)));
        waitFor(() -> out.get() != null);
        return out.get();
    }

    /** The address book's pickup check for a pincode (an SOA request with the client token): "code result". */
    private static String shipment(Activity screen, String pincode) {
        AtomicReference<String> out = new AtomicReference<>();
        // Only the first pincode changes between calls; the result and code arrive joined, such as
        // "0 success".
        new AddressNetworkService().checkShipment(screen, pincode, "110001", (result, code) -> out.set(code + " " + result));
        waitFor(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void theLoggedInUsersIdentityReachesTheServerInAJsonBodyAndInTheQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saving user_id makes the app act as the logged-in user 9001 for the calls that follow.
        PrefsHelper.putString(app, "user_id", "9001");
        new GenderUpdater().updateGender(app, 1); // the home screen's gender picker: {"gender":"M"} plus the user
        // The server's profile for user_id 9001 shows gender M only if the JSON body carried both
        // the gender and that user id.
        waitFor(() -> "M".equals(get("profile_data?user_id=9001").optJSONObject("msg").optString("gender")));

        // The first order in user 9001's summary, read straight from the server, is the order
        // whose failure notice is asked for.
        String order = get("orders?user_id=9001").getJSONArray("summary").getJSONObject(0).getString("order_id");
        assertEquals("0 Payment for order " + order + " was not completed", paymentFailure(app, order));
        PrefsHelper.putString(app, "user_id", "9002"); // another user is refused the owner's order: a notice with no text
        assertEquals("0 ", paymentFailure(app, order));
    }

    @Test
    public void soaRequestsCarryTheClientTokenToTheBaseTheStartupConfigNames() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0 success", shipment(screen, "560001")); // no soa_api_url: the built-in SOA base
        // An empty soaSeen shows that the request went to the built-in base and not to the local
        // host.
        assertTrue(soaSeen.isEmpty());
        String token = PrefsHelper.getString(screen, "soa_token", "");
        // The first SOA request fetched a client token and saved it as soa_token.
        assertTrue(token.startsWith("soa-"));

        PrefsHelper.putString(screen, "soa_api_url", "http://127.0.0.1:" + soaHost.getAddress().getPort() + "/soa/");
        assertEquals("0 success", shipment(screen, "560001"));
        String path = "/soa/v2/app/carrier/rmaServiceability Bearer ";
        // Exactly one request arrived, under the saved base, with the stored token, so the token
        // was reused and not fetched again.
        assertEquals(Collections.singletonList(path + token), soaSeen);

        soaFault = token; // a refused token is dropped, a fresh one fetched and the request sent once more
        assertEquals("0 success", shipment(screen, "560001"));
        String fresh = PrefsHelper.getString(screen, "soa_token", "");
        assertNotEquals(token, fresh);
        // Entry 1 is the refused attempt with the old token; the retry is read from the end of the
        // list, so the check does not depend on how many requests came in between.
        assertEquals(path + token, soaSeen.get(1));
        assertEquals(path + fresh, soaSeen.get(soaSeen.size() - 1));
    }

    @Test
    public void thePickupCheckReadsAServerAnswerAndSendsAGarbledOneToTheErrorPath() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0 success", shipment(screen, "560001"));
        assertEquals("0 fail", shipment(screen, "999999")); // status 0: an answer, read as a failure
        PrefsHelper.putString(screen, "soa_api_url", "http://127.0.0.1:" + soaHost.getAddress().getPort() + "/soa/");
        // The next SOA answer will be HTML, and shipment must then report code 1 with a null
        // result.
        soaFault = "garbled";
        assertEquals("1 null", shipment(screen, "560001"));
    }

    private static void view(RecentlyViewedStore store, String productId, String active) {
        // Each saved product differs only in its id and in the last argument, the active flag that
        // decides whether the listing shows it.
        store.saveProduct("Phone " + productId, productId, "499", "399", "0", "img/" + productId, "4", "0", "1", "11", "pdp", "0", active);
    }

    @Test
    public void recentlyViewedListsActiveProductsOncePerProductNewestFirst() {
        RecentlyViewedStore store = new RecentlyViewedStore(RuntimeEnvironment.getApplication()); // as HomeActivity opens it
        view(store, "101", "1"); view(store, "102", "1");
        view(store, "103", "0"); // out of stock: kept, not listed
        view(store, "101", "1"); // seen again: moves to the front, no second row
        List<String> ids = new ArrayList<>();
        for (ProductBean p : store.getActiveProducts()) ids.add(p.getTitle());
        // 101 was viewed last, so it comes first; 103 is stored inactive and left out; 101 appears
        // once despite two views.
        assertEquals(Arrays.asList("101", "102"), ids);
    }
}
