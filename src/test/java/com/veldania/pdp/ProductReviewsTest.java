package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.CustomerImagesAndVideosAcivity;
import com.veldania.activities.VideoActivity;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.activities.pdp.RatingAndReviewActivity;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.utils.network.VeldaniaApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Ratings and reviews of a product, and its customers' photos and videos, against the replacement server. */
public class ProductReviewsTest extends ServerTestBase {

    /** The product as the product page holds it, read through the page's own call. */
    static ProductInfoBean product(String id) {
        ProductInfoBean[] out = new ProductInfoBean[1];
        VeldaniaApiClient.getInstance().fetchFullProductInfo(RuntimeEnvironment.getApplication(), id, (info, code) -> out[0] = info);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The review screen, opened with the extras the product page's "read all reviews" puts in. */
    static RatingAndReviewActivity openReviews(ProductInfoBean info) {
        Bundle b = new Bundle();
        b.putString("product_id", info.productId);
        b.putString("product_name", info.productName);
        b.putParcelableArrayList("images", info.demoVideos);
        b.putParcelableArrayList("videos", info.unboxingVideos);
        return Robolectric.buildActivity(RatingAndReviewActivity.class,
                new Intent().putExtra("product_info", b)).setup().get();
    }

    private static int rows(RatingAndReviewActivity a) {
        return ((RecyclerView) a.findViewById(R.id.rc_reviews)).getAdapter().getItemCount();
    }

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
        AdapterView<?> list = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    @Test
    public void reviewsArePagedSortedAndFilteredByStars() {
        RatingAndReviewActivity a = openReviews(product("3002"));
        waitFor(() -> rows(a) == 10);
        assertEquals("11 Reviews", ((TextView) a.findViewById(R.id.tv_review_counts)).getText().toString());

        // scrolling to the end loads the second page
        NestedScrollView scroll = a.findViewById(R.id.nsv);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 300);
        scroll.scrollTo(0, 100000);
        waitFor(() -> rows(a) == 11);

        a.findViewById(R.id.ll_filter).performClick();
        pick(0); // 5 Rating
        waitFor(() -> rows(a) == 4);

        a.findViewById(R.id.ll_sort).performClick();
        pick(1); // Useful Reviews: the most useful first
        assertEquals(9, rows(a));
    }

    @Test
    public void noReviewsHideTheSummaryAndAnEmptySortShowsTheEmptyView() {
        RatingAndReviewActivity none = openReviews(product("1003"));
        waitFor(() -> none.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, none.findViewById(R.id.rl_review_and_rating).getVisibility());
        assertEquals(0, rows(none));

        // a review that nobody found useful: the "Useful Reviews" sort is empty
        RatingAndReviewActivity a = openReviews(product("2001"));
        waitFor(() -> rows(a) == 1);
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        a.findViewById(R.id.ll_sort).performClick();
        pick(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, rows(a));
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void customersPhotosAndVideosOpenFullScreen() {
        ProductInfoBean info = product("3002");
        RatingAndReviewActivity a = openReviews(info);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_unboxing_images).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_unboxing_videos).getVisibility());
        RecyclerView images = a.findViewById(R.id.rv_images);
        assertEquals(2, images.getAdapter().getItemCount());
        row(images, 0).findViewById(R.id.ll_parent).performClick();

        VideoActivity viewer = Robolectric.buildActivity(VideoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> viewer.findViewById(R.id.customer_name) != null);
        assertEquals("Nisha", ((TextView) viewer.findViewById(R.id.customer_name)).getText().toString());

        // the product page's "Videos (1)" link opens every customer video in a grid
        Intent all = new Intent(RuntimeEnvironment.getApplication(), CustomerImagesAndVideosAcivity.class)
                .putParcelableArrayListExtra("unbox_videos_&_images", info.unboxingVideos).putExtra("image", false);
        CustomerImagesAndVideosAcivity grid = Robolectric.buildActivity(CustomerImagesAndVideosAcivity.class, all).setup().get();
        RecyclerView videos = grid.findViewById(R.id.recycler_view);
        assertEquals(1, videos.getAdapter().getItemCount());
        row(videos, 0).findViewById(R.id.ll_parent).performClick();
        Intent play = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(((UnBoxingVideosBean) play.getParcelableArrayListExtra("data").get(0)).url.endsWith("r8.mp4"));
    }
}
