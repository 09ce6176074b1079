package com.veldania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldania.stubserver.ShopServer;

import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.veldania.activities.login.LoginActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventBus;
import com.veldania.listener.CartItemListener;
import com.veldania.network.ClientTokenManager;
import com.veldania.network.VolleySingleton;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.Constants;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests that run the app against the replacement shop server (stubs/server) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public abstract class ServerTestBase {

    protected static ShopServer server;

    /**
     * Each test class has its own server, seeded afresh, and stops it when it ends. The app fixes its URLs once per
     * sandbox, so every class takes the port that the first one found free.
     */
    @BeforeClass
    public static void startServer() {
        server = ShopServer.start(Integer.getInteger("veldania.test.port", 0));
        System.setProperty("veldania.test.port", String.valueOf(server.port()));
        System.setProperty("veldania.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Each test is a fresh start of the app, but static state lives on in the test JVM: a token fetch whose answer was
     * dropped with the last test's looper would keep the token manager waiting, and the wishlist ids would carry over.
     * The view models' factory keeps the first Application it saw, whose prefs belong to another test.
     */
    @Before
    public void resetProcessState() throws Exception {
        Field instance = ClientTokenManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the last test's screens still listen on the app's event bus, and would act on this test's events
        Field bus = EventBus.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
        // and on the local broadcasts: the last test's wishlist screen would reload its own session's wishlist after
        // this test's wishlist change, and its answer would replace this test's wishlist ids
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        AppConfig.WishlistIds.clear();
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // the file provider keeps the paths of the first test's app, whose files dir is gone
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        dropRequestQueue();
        restoreStatics(AppConfig.class);
        restoreStatics(Constants.class);
    }

    /**
     * The request queue of the last test's app would answer from its cache, and answers still on their way would
     * reach the next test's app (its static wishlist ids, its screens): they are cancelled when a test ends.
     */
    @After
    public void dropRequestQueue() throws Exception {
        Field volley = VolleySingleton.class.getDeclaredField("instance");
        volley.setAccessible(true);
        VolleySingleton last = (VolleySingleton) volley.get(null);
        if (last != null) {
            Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(last)).cancelAll((RequestQueue.RequestFilter) request -> true);
            ((RequestQueue) queue.get(last)).stop();
            volley.set(null, null);
        }
    }

    /** The app's Volley request queue, to watch the requests the screens send. */
    protected static RequestQueue requestQueue(Context context) throws Exception {
        Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(VolleySingleton.getInstance(context));
    }

    /** First values of the app's settable static fields, per sandbox, so that one test's settings don't reach the next. */
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();

    private static void restoreStatics(Class<?> type) throws Exception {
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            Object now = f.get(null);
            if (!FIRST_VALUES.containsKey(f)) {
                FIRST_VALUES.put(f, now instanceof Collection ? new ArrayList<>((Collection<?>) now)
                        : now instanceof Map ? new HashMap<>((Map<?, ?>) now) : now);
            } else if (now instanceof Collection && FIRST_VALUES.get(f) instanceof Collection) {
                ((Collection<Object>) now).clear();
                ((Collection<Object>) now).addAll((Collection<?>) FIRST_VALUES.get(f));
            } else if (now instanceof Map && FIRST_VALUES.get(f) instanceof Map) {
                ((Map<Object, Object>) now).clear();
                ((Map<Object, Object>) now).putAll((Map<?, ?>) FIRST_VALUES.get(f));
            } else {
                f.set(null, FIRST_VALUES.get(f));
            }
        }
    }

    /** The cart as the server now holds it, read through the app's own cart call. */
    protected static CartBean serverCart(Context context) {
        CartBean[] result = new CartBean[1];
        CartApi2.fetchCart(context, ServiceUrls.cartUrl, new CartBean(), new CartItemListener() {
            @Override
            public void onCartError(int position) {
            }

            @Override
            public void onCartUpdated(CartBean cart, int position, boolean reload, boolean error) {
                result[0] = cart;
            }
        }, -1);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Logs in through the login screen with email and password, as a shopper does; returns the finished login screen. */
    protected static LoginActivity logInAs(String email, String password) {
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "disable_login_via_password", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile_number_or_emailid)).setText(email);
        login.findViewById(R.id.tv_login_via_password).performClick();
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> email.equals(PrefsHelper.getString(login, "email", "")) && PrefsHelper.getBoolean(login, "login_status_new", false));
        return login;
    }

    /** Asha, the seeded shopper with orders, addresses and CluesBucks. */
    protected static LoginActivity logInAsAsha() {
        return logInAs("asha@example.com", "secret123");
    }

    /** The intent that the splash screen starts the home screen with once the start-up config is in; it may ask for permissions before. */
    protected static Intent homeStartedBy(Activity splash) {
        Intent[] home = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null && home[0] == null; i = shadowOf(splash).getNextStartedActivity()) {
                if (i.getComponent() != null && HomeActivity.class.getName().equals(i.getComponent().getClassName())) home[0] = i;
            }
            return home[0] != null;
        });
        return home[0];
    }

    /** Runs the main looper until the condition holds (network answers come back on it), at most 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
