/*
 * Robolectric tests of the market tabs and of category landing pages, opened through
 * DeepLinkRouter as home opens them, on the home and current() provided by PlpTestBase. The market
 * test taps a state tile with real touch events, waits for the market header to show, and follows
 * a market banner to that seller's product list. The landing tests check a subcategory list that
 * opens products, and a category shown as a feed when the start config names it.
 */
package com.veldania.plp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.SplashActivity;
import com.veldania.adapter.plp.ProductListAdapter;
import com.veldania.bean.plp.ProductBean;
import com.veldania.fragments.MarketTabsFragment;
import com.veldania.fragments.plp.CategoryListFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ui.DeepLinkRouter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The market tabs (markets by state) and a category landing page, opened as home's rows and banners open them. */
public class MarketAndLandingTest extends PlpTestBase {

    /**
     * Sends a down and an up event 50 ms apart at the view's centre in window coordinates, through
     * the root view. The tap therefore goes through touch dispatch, unlike performClick, which
     * only runs a click listener.
     */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aStateOfTheMarketTabsShowsItsMarketAndTheMarketItsProducts() {
        DeepLinkRouter.openByType("NRH", home, 0, "", "");
        waitFor(() -> current() instanceof MarketTabsFragment && current().getView() != null);
        // A height above zero shows that the tabs screen has been laid out, which the touch below
        // needs in order to hit anything.
        assertTrue(current().getView().getHeight() > 0);
        // The first child fragment holds the grid of states.
        RecyclerView grid = current().getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_nrhView);
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Delhi", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_nrhItemTitle)).getText().toString());

        tap(grid.findViewHolderForAdapterPosition(1).itemView);
        // Each poll advances the main looper 20 ms so that the callbacks posted for the next frame
        // run.
        waitFor(() -> { // the grid redraws on the next frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return grid.findViewHolderForAdapterPosition(0) != null && grid.findViewHolderForAdapterPosition(0).itemView.getVisibility() == View.VISIBLE;
        });
        View header = grid.findViewHolderForAdapterPosition(0).itemView;
        // Once the state is tapped, position 0 becomes the market header.
        assertEquals("Delhi (1 market)", ((TextView) header.findViewById(R.id.tv_marketName)).getText().toString());
        ((ViewGroup) header.findViewById(R.id.ll_marketBanners)).getChildAt(0).performClick();

        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        assertEquals(5, shownProducts().size()); // Capital Gadgets' own listings
        // The action bar shows the market's name in upper case.
        assertEquals("CAPITAL GADGETS", String.valueOf(home.getSupportActionBar().getTitle()));
    }

    @Test
    public void aLandingCategoryShowsItsSubcategoriesAndOneOpensItsProducts() {
        DeepLinkRouter.openByType("C", home, 500, "", "");
        waitFor(() -> current() instanceof CategoryListFragment && current().getView() != null);
        ListView rows = current().getView().findViewById(R.id.listView);
        // The header count is added so that first is the index of the first real row and not of a
        // header.
        int first = rows.getHeaderViewsCount();
        assertEquals("Notebooks", rows.getItemAtPosition(first));
        // No row view and an id of 0 are passed; the list reads the tapped row from its position.
        rows.performItemClick(null, first, 0);
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        assertEquals("Inkwell Ruled Notebook A5", shownProducts().get(0));
    }

    private static boolean shows(View v, String text) {
        // Counts only if isShown(), that is the view and all its ancestors are visible, so text in
        // a hidden view does not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    @Config(qualifiers = "h1600dp") // the feed's row sits below the category's title block
    public void aCategoryTheConfigOpensAsAFeedShowsItsOwnRows() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        home = Robolectric.buildActivity(HomeActivity.class, homeStartedBy(splash)).setup().get(); // the start config names the categories shown as a feed
        // Routes the category the way the drawer's group does, so the start config can show it as
        // a feed.
        DeepLinkRouter.getInstance().routeCategoryOrSearch(home, "C", "home-kitchen", 300, false, "", "Home & Kitchen", ""); // as the drawer's group does
        // This is com.veldania.fragments.CategoryListFragment, not the plp CategoryListFragment
        // imported above.
        waitFor(() -> current() instanceof com.veldania.fragments.CategoryListFragment && current().getView() != null);
        waitFor(() -> shows(current().getView(), "Best of Home & Kitchen"));
    }
}
