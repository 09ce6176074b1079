/*
 * Starts the app as a user would and checks that the home screen shows the server's feed. The test
 * builds the splash activity, then builds home from the intent the splash passed on. It waits
 * until the home window shows a section title from the server, and saves a picture of each screen
 * through ScreenCheck. shows walks the view tree depth first, and the same call serves as the wait
 * condition and as the final assertion.
 */
package com.veldania.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.ServerTestBase;
import com.veldania.SplashActivity;
import com.veldania.screens.ScreenCheck;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the splash screen hands on to home, and home shows the server's feed; a PNG of each screen goes to target/screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends ServerTestBase {

    /**
     * True only for a TextView whose text equals the given string char by char and that isShown,
     * so a title inside a GONE or INVISIBLE ancestor does not count.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void splashOpensHomeWithTheServersSections() throws IOException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        ScreenCheck.save(splash.getWindow().getDecorView(), "1-splash");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeStartedBy(splash)).setup().get();
        View root = home.getWindow().getDecorView();
        waitFor(() -> shows(root, "Deals of the Day"));
        assertTrue(shows(root, "Deals of the Day"));
        ScreenCheck.save(root, "2-home");
    }
}
