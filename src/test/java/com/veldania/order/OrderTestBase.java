/*
 * Base class for order-screen tests. Before each test it logs the seeded user in; openOrders then
 * opens My Orders from the account menu and sets home. The helpers find an order's laid-out row,
 * the activity an action started, and the dialog that holds a view. Others read an order or the
 * returns list from the server over plain HTTP. tab, list and row read through home's current
 * fragment, so openOrders must run before them.
 */
package com.veldania.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.login.LoginActivity;
import com.veldania.adapter.myaccount.OrderListAdapter;
import com.veldania.fragments.order.MyOrdersFragment;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp") // a phone: the order lists lay out their rows
/**
 * Logs Asha in and opens her order list as the account menu does; finds rows and the screens they start. Her seeded
 * orders (stubs/server seed.json): 160100 delivered shirts, 160101 shipped phone (parcel code SW0101), 160102 confirmed
 * shirt, 160103 delivered phone now out of stock, 160104 card payment failed, 160105 card order cancelled (refund in
 * CluesBucks), 160106 COD order with Rs 200 paid ahead, cancelled.
 */
public abstract class OrderTestBase extends ServerTestBase {
    /**
     * Set by openOrders and read by tab, list and the one-argument next; null until openOrders
     * runs.
     */
    HomeActivity home;

    @Before
    public void logIn() {
        logInAsAsha();
    }

    /** Opens My Orders as the account menu does and waits for the rows. */
    RecyclerView openOrders() {
        // Reuses the account-menu test's helpers to open the tab and click the orders view in the
        // menu's first row.
        home = com.veldania.account.AccountMenuTest.openAccountTab();
        com.veldania.account.AccountMenuTest.menuRow(home, 0, R.id.orders).performClick();
        // The && order matters: get(1) is reached only once the list holds more than one entry,
        // and tab is fetched again on every poll.
        waitFor(() -> tab(MyOrdersFragment.class) != null && tab(MyOrdersFragment.class).getView() != null
                && ((OrderListAdapter) list().getAdapter()).getOrders().size() > 1
                && "crossSell".equals(((OrderListAdapter) list().getAdapter()).getOrders().get(1).orderId)); // the list settles once its cross-sell block is in
        return list();
    }

    <F extends Fragment> F tab(Class<F> cls) {
        // Null unless the current fragment is the orders tabs fragment; otherwise returns the
        // first child fragment of the requested class, or null, which callers wait on.
        Fragment tabs = AppUtils2.getCurrentFragment(home);
        if (!(tabs instanceof OrdersTabsFragment)) return null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    RecyclerView list() {
        return tab(MyOrdersFragment.class).getView().findViewById(R.id.rv_my_orders);
    }

    /** The laid-out row of an order. */
    View row(String orderId) {
        RecyclerView list = list();
        java.util.List<com.veldania.bean.order.OrderItemBean> orders = ((OrderListAdapter) list.getAdapter()).getOrders();
        // Each position is scrolled to and the list is laid out before and after the scroll,
        // because a scroll takes effect on layout. The search ends at the first bound row whose
        // order-id text matches.
        for (int i = 0; i < orders.size(); i++) {
            laidOut(list).scrollToPosition(i);
            laidOut(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                View id = list.getChildAt(c).findViewById(R.id.tv_orderId);
                if (id != null && orderId.equals(((TextView) id).getText().toString())) return list.getChildAt(c);
            }
        }
        throw new AssertionError("order " + orderId + " not listed");
    }

    /** The order ids the list shows (the cross-sell block between rows is no order). */
    java.util.List<String> ids() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (com.veldania.bean.order.OrderItemBean o : ((OrderListAdapter) list().getAdapter()).getOrders())
            if (o.orderId.matches("\\d+")) ids.add(o.orderId);
        return ids;
    }

    /** Lays a list out on a tall surface, so that each of its rows has a view. */
    static RecyclerView laidOut(RecyclerView list) {
        // Both specs are EXACTLY, so the list takes 320 by 4000 px whatever its parent allows, and
        // many rows are bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list;
    }

    /** The text of the view, "" when there is none. */
    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The screen of this class that the activity started (permission requests and others aside), built and set up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    <T extends Activity> T next(Class<T> cls) {
        return next(home, cls);
    }

    /**
     * On each poll, an intent at the head of the queue that has no component or names another
     * class is consumed, so an earlier start such as a permission request cannot block the wait.
     * Once the head names cls the wait ends, and that intent is taken.
     */
    static Intent started(Activity from, Class<?> cls) {
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))) shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The first view of this class in the tree under v (depth first). */
    static <V> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /** The latest shown dialog that holds the view with this id (the home screen may show its own dialogs meanwhile), else an empty view. */
    static View dialogView(int id) {
        // The shown dialogs are reversed so the newest is tried first; only one still showing and
        // holding the id qualifies.
        java.util.List<android.app.Dialog> shown = new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs());
        java.util.Collections.reverse(shown);
        for (android.app.Dialog d : shown)
            if (d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null) return d.getWindow().getDecorView();
        return new View(RuntimeEnvironment.getApplication()); // none: lookups in it find nothing
    }

    /** The order as the server now holds it (its tracking answer's order_info). */
    static org.json.JSONObject orderOnServer(String orderId) {
        // The user id in the query is fixed to the seeded user's. Any read or parse failure
        // becomes an AssertionError, so the test fails at this call.
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + "/trackingorder?user_id=9001&order_id=" + orderId).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("order_info");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String statusOnServer(String orderId) {
        return orderOnServer(orderId).optString("status");
    }

    /** Answers the gallery picker the activity opened with one photo, as the chooser would. */
    static void pickPhoto(Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick;
        // Discards started-for-result entries until one carries the picker's request code.
        do {
            pick = shadowOf(from).getNextStartedActivityForResult();
        } while (pick != null && pick.requestCode != com.veldania.network.ImageUploader.PICK_REQUEST);
        // An 8 by 8 bitmap compressed to JPEG gives real image bytes; the shadow resolver serves a
        // new stream of them each time the URI is opened.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(from.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers RESULT_OK, with the URI as data, to the activity for the intent that opened the
        // picker.
        shadowOf(from).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Asha's returns as the server lists them. */
    static org.json.JSONArray returnsOnServer() {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + "/returnrequestlist?user_id=9001").openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("response").getJSONArray("return_requests");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
