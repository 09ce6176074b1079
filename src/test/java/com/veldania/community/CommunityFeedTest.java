/*
 * Exercises the community feed that HomeActivity shows after a community link, against the test
 * server. open() clears the intents home already started and follows a link, then posts() waits
 * for the wanted post list fragment and returns its rows. row() forces a layout so that a view
 * holder exists at a position, which every click and text read relies on. Server state is checked
 * by fetching the posts directly over HTTP as user 9001, apart from the app. One test stops the
 * server and starts it again on the configured port, so later tests still have one.
 */
package com.veldania.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.account.AccountMenuTest;
import com.veldania.activities.login.LoginActivity;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.community.brand.views.BrandListFragment;
import com.veldania.community.hashtag.HashTagFragment;
import com.veldania.community.post.PostActions;
import com.veldania.community.post.views.CommunityBrandFragment;
import com.veldania.community.post.views.PostListFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.stubserver.ShopServer;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.PrefsHelper;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The community feed inside HomeActivity, opened the way a community link opens it. */
public class CommunityFeedTest extends ServerTestBase {

    private static RecyclerView.ViewHolder row(RecyclerView rows, int position) {
        // Scrolling, measuring and laying out make the list bind the holder at the position, and
        // the 480 by 4000 box leaves room for several rows; the result is null while the adapter
        // has not reached that row.
        rows.scrollToPosition(position);
        // A measure spec of 0 means UNSPECIFIED with size 0, so the list measures without limits.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        return rows.findViewHolderForAdapterPosition(position);
    }

    /** The rows of the post list that home shows once it is the one wanted. */
    private static RecyclerView posts(HomeActivity home, Predicate<PostListFragment> wanted) {
        // Home may show another post list first, so both the fragment's type and the predicate
        // must match, and its view must exist before its rows can be found.
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof PostListFragment
                && wanted.test((PostListFragment) AppUtils2.getCurrentFragment(home)) && AppUtils2.getCurrentFragment(home).getView() != null);
        return AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.rvCommunity);
    }

    private static String postText(RecyclerView rows, int position) {
        // The row must exist in the adapter and be bound before its text view can be read.
        waitFor(() -> rows.getAdapter().getItemCount() > position && row(rows, position) != null);
        return ((TextView) row(rows, position).itemView.findViewById(R.id.tvPost)).getText().toString();
    }

    private static void open(HomeActivity home, String link) {
        // Each getNextStartedActivity call removes one intent, so this empties the queue and a
        // later check sees only what the link starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen itself started
        }
        new DeepLinkHandler(home).handleDeepLink(link, null, false, "", true, false);
    }

    private static RecyclerView openFeed(HomeActivity home) {
        open(home, System.getProperty("veldania.server") + "community");
        // The plain feed is the post list with no filters, unlike the single-post and saved lists.
        RecyclerView rows = posts(home, feed -> !feed.hasFilters());
        // newest post, the brands row, then the two older posts
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4 && row(rows, 0) != null);
        return rows;
    }

    /** A post as the server now gives it to Asha (user 9001). */
    private static JSONObject serverPost(String id) {
        try {
            URLConnection get = new URL(System.getProperty("veldania.server") + "atom/community/allposts?user_id=9001").openConnection();
            // Turning off caches makes each poll in a wait fetch the server's current state.
            get.setUseCaches(false);
            JSONArray posts = new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("response").getJSONArray("post_details");
            for (int i = 0; i < posts.length(); i++) {
                if (id.equals(posts.getJSONObject(i).getString("id"))) {
                    return posts.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            // A network or JSON failure, or a missing post, ends the test with an AssertionError.
            throw new AssertionError(e);
        }
        throw new AssertionError("no post " + id);
    }

    @Test
    public void feedPostOpensItsProduct() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = openFeed(home);
        View shop = row(rows, 0).itemView.findViewById(R.id.tvShopProduct);
        // The shop button must be visible on the newest post before its click opens the product
        // page.
        assertEquals(View.VISIBLE, shop.getVisibility());
        shop.performClick();
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof ProductDetailFragment);
    }

    @Test
    public void likeSaveShareAPostAndFollowItsBrand() {
        new AccountMenuTest().logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View post = row(openFeed(home), 0).itemView; // post 3, by Tava Pro
        post.findViewById(R.id.ivLike).performClick();
        post.findViewById(R.id.ivBookmark).performClick();
        post.findViewById(R.id.tvFollow).performClick();
        // The like count on screen changes right away, before the server is checked below.
        assertEquals("8", ((TextView) post.findViewById(R.id.tvLike)).getText().toString());
        waitFor(() -> {
            // Like, save and follow each reach the server on their own, so the three flags are
            // polled together until all are set.
            JSONObject now = serverPost("3");
            return now.optInt("liked_by") == 1 && now.optInt("bookmarked") == 1 && now.optInt("follow") == 1;
        });
        assertEquals("8", serverPost("3").optString("like_count"));

        post.findViewById(R.id.ivShare).performClick();
        // the chooser opens once the post's image is in, and shares it with the text
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // The assignment stores the chooser intent as soon as one is started; until then the
            // main looper is moved on so the image load can finish.
            if ((started[0] = shadowOf(home).getNextStartedActivity()) != null) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Volley hands images on after 100 ms
            return false;
        });
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The post's image must have been written to post.jpg in the external cache and attached
        // as the stream.
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM) && new File(home.getExternalCacheDir(), "post.jpg").length() > 0);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.endsWith("/communitypost/3"));
        // the shared link opens that one post
        open(home, shared.substring(shared.lastIndexOf('\n') + 1));
        RecyclerView one = posts(home, PostListFragment::hasFilters);
        assertEquals("Quick recipes with the 24 cm pan.", postText(one, 0));
        assertEquals(1, one.getAdapter().getItemCount());

        // the saved posts, from the toolbar's bookmark, start with it (the newest)
        shadowOf(home).clickMenuItem(R.id.action_bookmark);
        // The saved list is told apart by its header title, and its first row is the post just
        // saved.
        assertEquals("Quick recipes with the 24 cm pan.", postText(posts(home, list -> "Saved Posts".equals(list.getHeaderTitle())), 0));
    }

    @Test
    public void saveWhileLoggedOutIsDoneAfterTheLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View post = row(openFeed(home), 3).itemView; // post 1, which no other test saves
        post.findViewById(R.id.ivBookmark).performClick();
        // A logged-out save starts the login screen and sends nothing yet, so post 1 is still
        // unsaved on the server.
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(0, serverPost("1").optInt("bookmarked"));

        // Turning this preference off lets the login screen offer the password path used below.
        PrefsHelper.putBoolean(home, "disable_login_via_password", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile_number_or_emailid)).setText("asha@example.com");
        login.findViewById(R.id.tv_login_via_password).performClick();
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        // Giving home the login's result code and intent is what makes it carry out the waiting
        // save.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor(() -> serverPost("1").optInt("bookmarked") == 1);
    }

    @Test
    public void allBrandsListOpensABrandPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = openFeed(home);
        // five brands and the "View All" tile, in the strip that the row shows once the brands are in
        waitFor(() -> {
            // The brand strip lives inside feed row 1 and is filled after its own load, so its
            // count and last tile are awaited together.
            RecyclerView strip = row(rows, 1).itemView.findViewById(R.id.rvBrandList);
            return strip.getAdapter() != null && strip.getAdapter().getItemCount() == 6 && row(strip, 5) != null;
        });
        RecyclerView brands = row(rows, 1).itemView.findViewById(R.id.rvBrandList);
        // Position 5 is the View All tile after the five brands.
        row(brands, 5).itemView.findViewById(R.id.llBrand).performClick();

        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof CommunityBrandFragment
                && AppUtils2.getCurrentFragment(home).getView() != null);
        RecyclerView all = AppUtils2.getCurrentFragment(home).getView().findViewById(R.id.rvBrand);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 6 && row(all, 0) != null);
        // The first brand in the full list is the one whose page must be titled Nokta.
        row(all, 0).itemView.findViewById(R.id.rlContainer).performClick();

        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof BrandListFragment);
        BrandListFragment page = (BrandListFragment) AppUtils2.getCurrentFragment(home);
        assertEquals("Nokta", page.getTitle());
        RecyclerView brandRows = page.getView().findViewById(R.id.rvBrand);
        // the brand's header, then the grid of its posts; a post of the grid opens on its own
        waitFor(() -> brandRows.getAdapter() != null && brandRows.getAdapter().getItemCount() == 2 && row(brandRows, 1) != null);
        // a follow of another brand (Tava Pro, from a post) leaves this brand's followers as they are; one of Nokta counts
        PostActions.INSTANCE.broadcastNotify(home.getApplication(), "follow", 1, "5");
        // Running the main looper delivers the follow broadcast before the followers text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 Followers", ((TextView) row(brandRows, 0).itemView.findViewById(R.id.tvFollowers)).getText().toString());
        PostActions.INSTANCE.broadcastNotify(home.getApplication(), "follow", 1, "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 Followers", ((TextView) row(brandRows, 0).itemView.findViewById(R.id.tvFollowers)).getText().toString());
        RecyclerView grid = row(brandRows, 1).itemView.findViewById(R.id.rvPosts);
        waitFor(() -> row(grid, 0) != null);
        // A grid post opens a post list whose header names the brand.
        row(grid, 0).itemView.findViewById(R.id.ivBrandGridItem).performClick();
        posts(home, list -> "Nokta's Post".equals(list.getHeaderTitle()));
    }

    /** Taps post 2's #summerstyle in the feed, as the tag row's touch listener does on a tap over the tag. */
    private static void tapTag(TextView tags) {
        // The tag is found by its text, and the span covering its first character is the clickable
        // one; if none covers it, the [0] throws and the test fails.
        Spanned text = (Spanned) tags.getText();
        int at = text.toString().indexOf("#summerstyle");
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(tags);
    }

    @Test
    public void postTagOpensTheHashtagPageWithItsProducts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tapTag(row(openFeed(home), 2).itemView.findViewById(R.id.tvTags)); // post 2

        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof HashTagFragment
                && AppUtils2.getCurrentFragment(home).getView() != null);
        HashTagFragment page = (HashTagFragment) AppUtils2.getCurrentFragment(home);
        assertEquals("#summerstyle", page.getTagName());
        // one section: the products that the tag's posts show
        RecyclerView sections = page.getView().findViewById(R.id.recyclerView);
        RecyclerView[] items = new RecyclerView[1];
        // The assignment keeps the section's inner list once the section row is bound and that
        // list has an adapter.
        waitFor(() -> sections.getAdapter() instanceof HomeAdapter && row(sections, 0) != null
                && (items[0] = ((HomeAdapter.SectionViewHolder) row(sections, 0)).recyclerView).getAdapter() != null);
        assertEquals(1, items[0].getAdapter().getItemCount()); // post 2's tee
    }

    @Test
    public void aHashtagPageThatCannotLoadEndsItsProgressWithNoRows() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tag view is taken while the server is still up, since the feed itself needs the
        // server to load.
        TextView tags = row(openFeed(home), 2).itemView.findViewById(R.id.tvTags);
        server.stop(); // the network is gone when the tag is tapped
        try {
            tapTag(tags);
            waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof HashTagFragment
                    && AppUtils2.getCurrentFragment(home).getView() != null);
            View page = AppUtils2.getCurrentFragment(home).getView();
            // A hidden progress bar with zero rows shows the failed load was ended rather than
            // left spinning.
            waitFor(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertEquals(0, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        } finally {
            // The server is started again in finally on the port from the system property, so
            // later tests have a server even if this one fails.
            server = ShopServer.start(Integer.getInteger("veldania.test.port"));
        }
    }
}
