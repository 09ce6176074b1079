package com.veldania;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.veldania.stubserver.ShopServer;

import java.util.function.BooleanSupplier;

import com.veldania.network.ClientTokenManager;
import com.veldania.properties.AppConfig;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests that run the app against the replacement shop server (stubs/server) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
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
        AppConfig.WishlistIds.clear();
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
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
