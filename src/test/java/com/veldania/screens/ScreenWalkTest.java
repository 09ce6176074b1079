/*
 * Walks the app from the splash screen on a 360 by 740 dp phone. Each screen is reached through
 * ScreenCheck.tap, which fails at once if a control can't be touched. Each screen reached is
 * settled, saved and checked, and its faults go into one list that must be empty at the end, so a
 * single run reports every screen. Home is the hub: back returns to the home fragment with the
 * drawer shut. Started intents are matched by predicate, and the others are dropped.
 */
package com.veldania.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.SplashActivity;
import com.veldania.activities.SearchActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.utils.AppUtils2;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app on a phone of 360 by 740 dp, from its first screen: each way in is taken by a finger's tap, and each screen
 * reached shows the app's controls and texts with a size, on the screen and within a tap's reach (PNGs in target/screens).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends ServerTestBase {

    private HomeActivity home;
    /**
     * Collects faults from every look, each prefixed with the screen's name; asserted empty only
     * once the walk ends.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void eachWayInFromTheStartIsShownAndReachedByTouch() throws IOException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        home = Robolectric.buildActivity(HomeActivity.class, homeStartedBy(splash)).setup().get();
        waitFor(() -> current() instanceof HomeFragment && home.findViewById(R.id.rv_section) != null);
        look(home, "home");

        tapTo(R.id.tv_bottom_nav_account, "account");
        RecyclerView menu = home.findViewById(R.id.rv_my_account_list);
        ScreenCheck.tap(menu.findViewById(R.id.location));
        // The dialog has its own window, so its decor view is checked instead of home's.
        look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "pincode-dialog");
        ShadowDialog.getLatestDialog().dismiss();
        ScreenCheck.tap(home.findViewById(R.id.btn_header_signin));
        look(started(home, LoginActivity.class), "sign-in");
        back();
        ScreenCheck.tap(home.findViewById(R.id.tv_bottom_nav_cat)); // all categories: a web page the app hands to the browser
        // Nothing is looked at here: the tap only has to start a VIEW intent, and home stays on
        // screen.
        next(home, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        tapTo(R.id.tv_bottom_nav_refer, "community");
        back();
        tapTo(R.id.rl_wishlist, "wishlist");
        back();
        tapTo(R.id.action_cart, "cart");
        back();

        ScreenCheck.tap(home.findViewById(R.id.rl_searchlayout));
        look(started(home, SearchActivity.class), "search");

        RecyclerView deals = home.findViewById(R.id.rv_section);
        waitFor(() -> deals.getChildCount() > 0);
        // Taps the first bound section row; the product screen opens as a fragment inside home.
        ScreenCheck.tap(deals.getChildAt(0).findViewById(R.id.ll_main));
        waitFor(() -> current() instanceof ProductDetailFragment);
        look(home, "product");
        back();

        Toolbar bar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every ImageButton in the toolbar is tapped; the wait below expects the start drawer
            // to open from one of them.
            if (bar.getChildAt(i) instanceof ImageButton) ScreenCheck.tap(bar.getChildAt(i)); // the drawer's button
        }
        waitFor(() -> settled() && ((DrawerLayout) home.findViewById(R.id.mDrawerLayout)).isDrawerOpen(GravityCompat.START));
        look(home, "drawer");

        assertEquals(Collections.emptyList(), faults);
    }

    private Fragment current() {
        return AppUtils2.getCurrentFragment(home);
    }

    /** Taps the control of the home screen, waits for the screen it opens and looks at it. */
    private void tapTo(int control, String name) throws IOException {
        ScreenCheck.tap(home.findViewById(control));
        // The new screen counts as open once the current fragment is no longer home and has a
        // view.
        waitFor(() -> !(current() instanceof HomeFragment) && current().getView() != null);
        look(home, name);
    }

    /** The back key, from a screen or the drawer that the home screen opened, back to home. */
    private void back() {
        home.onBackPressed();
        // settled comes first in the condition, so time passes and the drawer can finish closing
        // before it is checked.
        waitFor(() -> settled() && current() instanceof HomeFragment && !((DrawerLayout) home.findViewById(R.id.mDrawerLayout)).isDrawerVisible(GravityCompat.START));
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = next(from, intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The intent that the activity started and the test looks for, passing over others (a permission request). */
    private static Intent next(Activity from, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains started intents until one matches and keeps it across polls in found[0].
            // Intents queued after the match are left in place.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void look(Activity screen, String name) throws IOException {
        look(screen.getWindow().getDecorView(), name);
    }

    /** Lets a slice of time pass and draws the home screen, so that animations (a drawer sliding in, a screen's transition) run. */
    private boolean settled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = home.getWindow().getDecorView();
        // Only the draw pass matters; the bitmap is thrown away.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private void look(View root, String name) throws IOException {
        // Five slices, 500 ms in all, let transitions finish before the picture is saved and the
        // tree is checked.
        for (int i = 0; i < 5; i++) settled();
        ScreenCheck.save(root, name);
        for (String fault : ScreenCheck.faults(root)) faults.add(name + ": " + fault);
    }
}
