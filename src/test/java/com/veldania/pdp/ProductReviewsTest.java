/*
 * Robolectric tests that open a product page through ProductPageTest's helpers, tap into its
 * reviews and customer media screens, and check what the test server's data produces there. tap is
 * the shared step for screens started from the page. It waits for the view's click listener,
 * clicks it, reads the Intent the home activity started, checks the target class and builds that
 * activity from the same Intent. The review tests count adapter items with rows() and drive the
 * sort and filter sheets with pick(), which works on whichever dialog opened last. Scrolling tests
 * give the scroll view a size before scrolling it.
 */
package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.CustomerImagesAndVideosAcivity;
import com.veldania.activities.VideoActivity;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.activities.pdp.RatingAndReviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Ratings and reviews of a product and its customers' photos and videos, opened from the product page. */
public class ProductReviewsTest extends ServerTestBase {

    /** The product page's tap on a view, and the screen it starts. */
    static <T extends Activity> T tap(HomeActivity home, View page, int id, Class<T> screen) {
        // Clicking before the listener is attached would start nothing, so there would be no
        // Intent for started() to return.
        waitFor(() -> page.findViewById(id).hasOnClickListeners()); // some links work once their data is in
        page.findViewById(id).performClick();
        Intent next = ProductPageTest.started(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured Intent gives the new screen the extras the product page put
        // in it; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The review screen, opened by the product page's rating block. */
    static RatingAndReviewActivity openReviews(String seo) {
        HomeActivity home = ProductPageTest.home();
        return tap(home, ProductPageTest.openProduct(home, seo), R.id.rl_review_block, RatingAndReviewActivity.class);
    }

    /**
     * Counts the adapter's items, not laid-out rows, so the result does not depend on how many
     * rows fit on screen.
     */
    private static int rows(RatingAndReviewActivity a) {
        return ((RecyclerView) a.findViewById(R.id.rc_reviews)).getAdapter().getItemCount();
    }

    /**
     * Depth-first search of the view tree for the first AdapterView; returns null if there is
     * none. The loop condition re-checks instanceof, so a plain View skips the loop.
     */
    private static AdapterView<?> list(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Picks a row of the sort or filter sheet. */
    private static void pick(int row) {
        // The latest dialog is the sheet that the click just before opened, so pick must always
        // follow the click that opens its sheet.
        AdapterView<?> list = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Builds the row's view from the adapter and passes the row as position together with the
        // adapter's id, as a real tap on the list would report them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    @Test
    public void reviewsArePagedSortedAndFilteredByStars() {
        RatingAndReviewActivity a = openReviews("tava-pro-pressure-cooker-3-l");
        // The first page holds 10 of the 11 reviews that the count line reports.
        waitFor(() -> rows(a) == 10);
        assertEquals("11 Reviews", ((TextView) a.findViewById(R.id.tv_review_counts)).getText().toString());

        // scrolling to the end loads the second page
        NestedScrollView scroll = a.findViewById(R.id.nsv);
        // Measuring at exactly 480 by 300 and then laying out gives the scroll view a viewport
        // shorter than its content; without a size, scrollTo has no range and nothing reaches the
        // end.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 300);
        // 100000 is past any content height, and scrollTo clamps it to the bottom, which is what
        // triggers the next page.
        scroll.scrollTo(0, 100000);
        waitFor(() -> rows(a) == 11);

        a.findViewById(R.id.ll_filter).performClick();
        pick(0); // 5 Rating
        // Four reviews have 5 stars.
        waitFor(() -> rows(a) == 4);

        a.findViewById(R.id.ll_sort).performClick();
        pick(1); // Useful Reviews: the most useful first
        // Checked at once, without waitFor. The result is 9, not the filter's 4, so after this
        // sort the list is no longer limited to the 5-star rows.
        assertEquals(9, rows(a));
    }

    @Test
    public void scrollingTheUsefulReviewsAddsNoPageOfAllReviews() {
        RatingAndReviewActivity a = openReviews("tava-pro-pressure-cooker-3-l");
        waitFor(() -> rows(a) == 10);
        a.findViewById(R.id.ll_sort).performClick();
        pick(1); // Useful Reviews
        assertEquals(9, rows(a));

        NestedScrollView scroll = a.findViewById(R.id.nsv);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 300);
        scroll.scrollTo(0, 100000);
        // The load-more bar going GONE marks the end of any load the scroll started, so the count
        // below is read after it and not before.
        waitFor(() -> a.findViewById(R.id.load_more_progressBar).getVisibility() == View.GONE);
        assertEquals(9, rows(a));
    }

    @Test
    public void noReviewsHideTheSummaryAndAnEmptySortShowsTheEmptyView() {
        RatingAndReviewActivity none = openReviews("zento-z2-phone-32-gb");
        // The progress bar hides when the first load is done; only then do the summary's
        // visibility and the zero count mean anything.
        waitFor(() -> none.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, none.findViewById(R.id.rl_review_and_rating).getVisibility());
        assertEquals(0, rows(none));

        // a review that nobody found useful: the "Useful Reviews" sort is empty
        RatingAndReviewActivity a = openReviews("urbano-cotton-round-neck-t-shirt");
        waitFor(() -> rows(a) == 1);
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        a.findViewById(R.id.ll_sort).performClick();
        pick(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, rows(a));
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, and layout at 480 by 800 then binds view holders.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which would
     * throw on itemView.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void customersPhotosAndVideosOpenFullScreen() {
        HomeActivity home = ProductPageTest.home();
        View page = ProductPageTest.openProduct(home, "tava-pro-pressure-cooker-3-l");
        // home and page are kept so that the same product page can be tapped again further down.
        RatingAndReviewActivity a = tap(home, page, R.id.rl_review_block, RatingAndReviewActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_unboxing_images).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_unboxing_videos).getVisibility());
        RecyclerView images = a.findViewById(R.id.rv_images);
        assertEquals(2, images.getAdapter().getItemCount());
        row(images, 0).findViewById(R.id.ll_parent).performClick();

        // The viewer's Intent was started by the review screen a, not by home.
        VideoActivity viewer = Robolectric.buildActivity(VideoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> viewer.findViewById(R.id.customer_name) != null);
        assertEquals("Nisha", ((TextView) viewer.findViewById(R.id.customer_name)).getText().toString());

        // the product page's "Videos (1)" link opens every customer video in a grid
        CustomerImagesAndVideosAcivity grid = tap(home, page, R.id.header_txtView, CustomerImagesAndVideosAcivity.class);
        RecyclerView videos = grid.findViewById(R.id.recycler_view);
        assertEquals(1, videos.getAdapter().getItemCount());
        row(videos, 0).findViewById(R.id.ll_parent).performClick();
        Intent play = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The "data" extra is a parcelable list of UnBoxingVideosBean; its first entry is the
        // grid's one video.
        assertTrue(((UnBoxingVideosBean) play.getParcelableArrayListExtra("data").get(0)).url.endsWith("r8.mp4"));
    }
}
