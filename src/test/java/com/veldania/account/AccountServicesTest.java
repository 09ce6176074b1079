/*
 * Tests the wallet (CluesBucks history and balance), app feedback, order surveys, product rating,
 * order support and wishlist screens against the stub shop server, after logging in before each
 * test. Some tests shape the server's data by reflection: store reads the server's private store
 * field, userOnServer calls the store's user method, and the credit method of the server's
 * accounts class adds wallet entries. These tests change the shopper's record in place before a
 * screen loads it. Listeners added to the app's Volley queue record which history pages and groups
 * are requested. The server lives for the whole class, so a test that changes its data either puts
 * the old values back in a finally block or restarts the server, which seeds it afresh.
 */
package com.veldania.account;

import static com.veldania.account.AccountMenuTest.drawn;
import static com.veldania.account.AccountMenuTest.open;
import static com.veldania.account.AccountMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.NPSActivity;
import com.veldania.activities.SurveyResultActivity;
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.activities.myaccount.RateAppFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Wallet, feedback and survey jobs of my account, against the replacement server. */
public class AccountServicesTest extends ServerTestBase {

    /**
     * Runs after the base class's reset of static state; a fresh AccountMenuTest instance is made
     * only to borrow its login steps.
     */
    @Before
    public void logIn() {
        new AccountMenuTest().logIn();
    }

    /** Opens the CluesBucks screen and waits for a full first page of its history. */
    private androidx.recyclerview.widget.RecyclerView openHistoryOfTwentyRows() {
        // Opens the screen and waits for exactly 20 rows, the size of the first history page, so a
        // log shorter than that never gets past this wait.
        CluesBuckActivity cb = open(CluesBuckActivity.class, new Intent());
        // A one-element array lets the wait's lambda keep the list it found.
        androidx.recyclerview.widget.RecyclerView[] list = new androidx.recyclerview.widget.RecyclerView[1];
        waitFor(() -> drawn() && (list[0] = cb.findViewById(R.id.rv_user_log)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getItemCount() == 20);
        return list[0];
    }

    /** The page numbers of the history requests queued from now on. */
    private static java.util.List<String> historyPagesAskedFor(View inScreen) throws Exception {
        // Records the page_number query value of each history request queued from now on; the
        // listener stays on this queue for the rest of the test, so the list keeps growing as the
        // screen asks for pages.
        java.util.List<String> pages = new java.util.ArrayList<>();
        requestQueue(inScreen.getContext()).addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("getUserCbRecords")) {
                pages.add(android.net.Uri.parse(request.getUrl()).getQueryParameter("page_number"));
            }
        });
        return pages;
    }

    /** The replacement server's in-memory store. */
    private static Object store() throws Exception {
        // The field is read by reflection from the running server, so it gives the data the server
        // answers from.
        java.lang.reflect.Field field = server.getClass().getDeclaredField("store");
        field.setAccessible(true);
        return field.get(server);
    }

    /** A user's record in the server's store. */
    private static java.util.Map<String, Object> userOnServer(Object store, String phone) throws Exception {
        // The returned map is the user's record itself; the tests change it in place, and the
        // server's later answers show those changes.
        java.lang.reflect.Method user = store.getClass().getDeclaredMethod("user", String.class);
        user.setAccessible(true);
        return (java.util.Map<String, Object>) user.invoke(store, phone);
    }

    /**
     * Checks that the history pager has tabs, that the first one is the earned group, and that its
     * list fills from the server.
     */
    @Test
    public void cluesBucksHistoryShowsItsGroups() {
        CluesBuckActivity cb = open(CluesBuckActivity.class, new Intent());
        androidx.viewpager.widget.ViewPager pager = cb.findViewById(R.id.vp_cluesbucks);
        waitFor(() -> pager.getAdapter().getCount() > 0);
        assertTrue(String.valueOf(pager.getAdapter().getPageTitle(0)).startsWith("Earned"));
        waitFor(() -> drawn() && cb.findViewById(R.id.rv_user_log) != null
                && ((androidx.recyclerview.widget.RecyclerView) cb.findViewById(R.id.rv_user_log)).getAdapter() != null
                && ((androidx.recyclerview.widget.RecyclerView) cb.findViewById(R.id.rv_user_log)).getAdapter().getItemCount() > 0);
    }

    /** While a page of the history is on its way, scrolling on at the end asks for no further page. */
    @Test
    public void cluesBucksHistoryAsksForOnePageAtATime() throws Exception {
        // The credit method is looked up by its signature: the store, the user's record, an
        // amount, a description and an id.
        Object store = store();
        java.lang.reflect.Method credit = Class.forName("com.veldania.stubserver.ShopAccounts")
                .getDeclaredMethod("credit", store.getClass(), java.util.Map.class, int.class, String.class, String.class);
        credit.setAccessible(true);
        java.util.Map<String, Object> asha = userOnServer(store, "9001");
        java.util.List<Object> log = (java.util.List<Object>) asha.get("cb_log");
        // The seeded log and balance are copied first, so that the finally block can put them back
        // for the later tests of this class.
        java.util.List<Object> seeded = new java.util.ArrayList<>(log);
        Object balance = asha.get("cb");
        try {
            // 24 order rewards besides the welcome reward: a full first page of 20 and 5 more
            for (int i = 1; i <= 24; i++) credit.invoke(null, store, asha, 10, "Reward for order " + (7000 + i), String.valueOf(7000 + i));
            androidx.recyclerview.widget.RecyclerView[] list = {openHistoryOfTwentyRows()};
            java.util.List<String> pages = historyPagesAskedFor(list[0]);
            // down a little at a time until the last rows show and the next page is asked for, then on to the end before it has come
            for (int step = 0; step < 100 && pages.isEmpty(); step++) list[0].scrollBy(0, 40);
            // Ten more scrolls are made while page 2 is still on its way, each reaching the end of
            // the list again.
            for (int step = 0; step < 10; step++) list[0].scrollBy(0, 40);
            waitFor(() -> drawn() && list[0].getAdapter().getItemCount() == 25);
            // A second request for page 2, sent from those extra scrolls, would make the list
            // ["2", "2"] and fail the check.
            assertEquals(java.util.Arrays.asList("2"), pages);
        } finally {
            log.clear();
            log.addAll(seeded);
            asha.put("cb", balance);
        }
    }

    /** A page of the history that fails to come loses its loading row and is asked for again by the next scroll. */
    @Test
    public void cluesBucksHistoryAsksAgainForAFailedPage() throws Exception {
        // The same 1 + 24 = 25 rows are built here by repeating the first log entry. Nothing is
        // restored afterwards, because the server restart below seeds a new store.
        java.util.List<Object> log = (java.util.List<Object>) userOnServer(store(), "9001").get("cb_log");
        for (int i = 0; i < 24; i++) log.add(log.get(0)); // a full first page of 20 and 5 more
        androidx.recyclerview.widget.RecyclerView[] list = {openHistoryOfTwentyRows()};
        java.util.List<String> pages = historyPagesAskedFor(list[0]);
        // Stopping the server after the first page has arrived makes the page 2 request fail.
        server.stop(); // the network is gone when page 2 is asked for
        try {
            for (int step = 0; step < 100 && pages.isEmpty(); step++) list[0].scrollBy(0, 40);
            // While page 2 is loading, the list holds 21 rows with its loading row; a count of 20
            // shows that the failed page removed it.
            waitFor(() -> list[0].getAdapter().getItemCount() == 20); // the loading row goes when the page fails
        } finally {
            // The server is restarted on the port the class uses, so the app's fixed URLs reach it
            // again.
            server = com.veldania.stubserver.ShopServer.start(Integer.getInteger("veldania.test.port")); // seeded afresh
        }
        // Scrolling back up and then down again reaches the end of the list a second time, which
        // is what asks for the page again.
        list[0].scrollBy(0, -200);
        for (int step = 0; step < 100 && pages.size() < 2; step++) list[0].scrollBy(0, 40);
        // Both requests are for page 2: the failed page is asked for again, and no page is
        // skipped.
        assertEquals(java.util.Arrays.asList("2", "2"), pages);
    }

    /** The history's answers come after the screen is gone (her "Spent" tab is empty): they are dropped, and the app stays up. */
    @Test
    public void cluesBucksHistoryAnsweredAfterLeavingIsDropped() throws Exception {
        // The activity is only built here; setup is called after the listener is in place, so the
        // screen's first requests are seen.
        org.robolectric.android.controller.ActivityController<CluesBuckActivity> screen =
                org.robolectric.Robolectric.buildActivity(CluesBuckActivity.class, new Intent());
        java.util.List<String> groups = new java.util.ArrayList<>(), answered = new java.util.ArrayList<>();
        requestQueue(org.robolectric.RuntimeEnvironment.getApplication()).addRequestEventListener((request, event) -> {
            if (!request.getUrl().contains("getUserCbRecords")) return;
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                // On the first queued history request, the screen is taken down at the front of
                // the main queue, so it is gone before any answer can be delivered on the main
                // looper.
                if (groups.isEmpty()) // the screen is left before any answer can come
                    new android.os.Handler(android.os.Looper.getMainLooper()).postAtFrontOfQueue(() -> screen.pause().stop().destroy());
                groups.add(android.net.Uri.parse(request.getUrl()).getQueryParameter("group_id"));
            } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.add(request.getUrl());
            }
        });
        screen.setup();
        // Waits until every history request that was queued has finished. An answer that reached
        // the destroyed screen and failed would end the test there.
        waitFor(() -> !groups.isEmpty() && answered.size() == groups.size());
        // The check also needs group 4 to be among the groups that were asked for.
        assertTrue(groups.contains("4"));
    }

    @Test
    public void appFeedbackIsSent() {
        // the issue types come with the start-up config the splash screen loads
        com.veldania.SplashActivity splash = open(com.veldania.SplashActivity.class, new Intent());
        // The feedback screen's issue types come from the start-up config, so the test waits until
        // it has been saved in the prefs.
        waitFor(() -> !com.veldania.utils.PrefsHelper.getString(splash, "configFeedbackMailerConcernBucket", "").isEmpty());
        RateAppFeedbackActivity feedback = open(RateAppFeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.feedback_contactno)).setText("9876543210");
        ((Spinner) feedback.findViewById(R.id.feedback_select_issue)).setSelection(1);
        ((EditText) feedback.findViewById(R.id.feedback_mainmessage)).setText("The app is quick.");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> "Thanks, We shall get back to you soon.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackNeedsATenDigitMobile() {
        // A 5-digit number is rejected at once on submit, before any request is sent.
        RateAppFeedbackActivity feedback = open(RateAppFeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.feedback_contactno)).setText("98765");
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Enter valid mobile number",
                String.valueOf(((TextInputLayout) feedback.findViewById(R.id.til_rateapp_mobileno)).getError()));
    }

    private NPSActivity openSurvey(String orderId) {
        // Opens the survey for the given order and waits until its questions have been added to
        // the layout; each test passes its own order id.
        NPSActivity nps = open(NPSActivity.class, new Intent().putExtra("product_id", "101").putExtra("order_id", orderId)
                .putExtra("token", "t").putExtra("nps_rating", "9"));
        waitFor(() -> ((LinearLayout) nps.findViewById(R.id.question_layout)).getChildCount() > 0);
        return nps;
    }

    @Test
    public void answeredSurveyShowsTheResult() {
        NPSActivity nps = openSurvey("5001");
        LinearLayout questions = nps.findViewById(R.id.question_layout);
        for (int i = 0; i < questions.getChildCount(); i++) {
            // Answers every question with the same option.
            questions.getChildAt(i).findViewById(R.id.mode_5).performClick();
        }
        LinearLayout more = nps.findViewById(R.id.more_question_layout);
        for (int i = 0; i < more.getChildCount(); i++) {
            ((Spinner) more.getChildAt(i).findViewById(R.id.more_questions_spinner)).setSelection(1);
        }
        nps.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(nps).peekNextStartedActivity() != null);
        Intent result = shadowOf(nps).getNextStartedActivity();
        assertEquals(SurveyResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen is opened with the intent the survey sent, so its message comes from
        // what the survey passed on.
        SurveyResultActivity done = open(SurveyResultActivity.class, result);
        assertEquals("Thanks for your feedback", text(done, R.id.tv_msg));
    }

    @Test
    public void unansweredSurveyIsNotSent() {
        NPSActivity nps = openSurvey("5002");
        nps.findViewById(R.id.tv_submit).performClick();
        // The error shows and no screen is started, and both are checked at once, since the survey
        // refuses to send with nothing answered.
        assertEquals(View.VISIBLE, nps.findViewById(R.id.tv_error_nps).getVisibility());
        assertTrue(shadowOf(nps).peekNextStartedActivity() == null);
    }

    @Test
    public void pendingPurchaseIsRated() {
        com.veldania.activities.myaccount.RateYourPurchaseActivity rate = open(com.veldania.activities.myaccount.RateYourPurchaseActivity.class, new Intent());
        waitFor(() -> drawn() && rate.findViewById(R.id.tv_showDetails) != null);
        rate.findViewById(R.id.tv_showDetails).performClick();
        // The product screen is started for a result, so that its answer can be handed back to the
        // list below.
        Intent toRate = shadowOf(rate).getNextStartedActivityForResult().intent;
        com.veldania.activities.myaccount.RateProductActivity product = open(com.veldania.activities.myaccount.RateProductActivity.class, toRate);
        waitFor(() -> product.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE);
        product.findViewById(R.id.Submit).performClick();
        // Submitting without stars gives a toast at once, with no request sent.
        assertEquals("Please rate the product.", ShadowToast.getTextOfLatestToast());
        ((android.widget.RatingBar) product.findViewById(R.id.product_rating)).setRating(4);
        ((EditText) product.findViewById(R.id.product_comment)).setText("Works well.");
        product.findViewById(R.id.Submit).performClick();
        waitFor(product::isFinishing);
        // the rating's answer reaches the list, which thanks the shopper
        shadowOf(rate).receiveResult(toRate, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
        assertEquals(com.veldania.activities.RatingThankYouActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        // Reopening the same product with the same intent now shows that it has already been
        // reviewed, read back from the server.
        com.veldania.activities.myaccount.RateProductActivity again = open(com.veldania.activities.myaccount.RateProductActivity.class, toRate);
        waitFor(() -> again.findViewById(R.id.tv_alreadyReviewed).getVisibility() == View.VISIBLE);
    }

    private com.veldania.activities.myaccount.CustomerSupportActivity openOrderHelp() {
        // The screen needs the order both as a number in the bundle and as a parcelable order
        // object under the "data" extra.
        com.veldania.bean.order.OrderItemBean order = new com.veldania.bean.order.OrderItemBean();
        order.orderId = "160100";
        android.os.Bundle data = new android.os.Bundle();
        data.putString("order_number", "160100");
        data.putParcelable("orderObj", order);
        com.veldania.activities.myaccount.CustomerSupportActivity help =
                open(com.veldania.activities.myaccount.CustomerSupportActivity.class, new Intent().putExtra("data", data));
        // Waits for the help topics to load and then opens the first one, which brings up the
        // message form.
        waitFor(() -> ((LinearLayout) help.findViewById(R.id.ll_faq)).getChildCount() > 0);
        ((LinearLayout) help.findViewById(R.id.ll_faq)).getChildAt(0).performClick();
        return help;
    }

    @Test
    public void orderIssueIsRaised() {
        com.veldania.activities.myaccount.CustomerSupportActivity help = openOrderHelp();
        ((EditText) help.findViewById(R.id.message)).setText("The parcel was damaged.");
        help.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(help).peekNextStartedActivity() != null);
        assertEquals(com.veldania.activities.myaccount.SubmitCustomerSupportActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyIssueIsNotSent() {
        com.veldania.activities.myaccount.CustomerSupportActivity help = openOrderHelp();
        help.findViewById(R.id.submit).performClick();
        // An empty message sets the error on the field at once and starts no screen.
        assertEquals(help.getString(R.string.describe_your_issue), String.valueOf(((EditText) help.findViewById(R.id.message)).getError()));
        assertTrue(shadowOf(help).peekNextStartedActivity() == null);
    }

    @Test
    public void wishlistShowsSavedProductsAndPosts() {
        com.veldania.HomeActivity home = open(com.veldania.HomeActivity.class, new Intent());
        // saved as the product page's heart and a post's bookmark save them
        java.util.List<com.veldania.bean.cart.WishlistBean> items = new java.util.ArrayList<>();
        for (String id : new String[]{"1001", "1002", "1004", "1005"}) {
            com.veldania.bean.cart.WishlistBean item = new com.veldania.bean.cart.WishlistBean();
            item.productId = id;
            items.add(item);
        }
        // Four products are saved with no listener; the test waits on the static wishlist ids
        // instead, which the base class clears before each test.
        com.veldania.utils.network.WishlistApi.addToWishlist(home, items, null, -1, "PDP");
        waitFor(() -> com.veldania.properties.AppConfig.WishlistIds.size() == 4);
        com.veldania.community.post.viewmodels.PostViewModel posts = new com.veldania.community.post.viewmodels.PostViewModel(home.getApplication());
        posts.fetchPosts(new com.veldania.community.post.models.request.AllPostRequest(1, null, null, "9001", false, null, false));
        waitFor(() -> posts.getPosts().getValue() != null);
        // The page status is cleared so that the wait below only ends on the value the bookmark
        // call sets.
        posts.getPageStatus().setValue(null);
        // Bookmarks the last post of the fetched page.
        posts.toggleBookmark(1, "1", posts.getPosts().getValue().getPosts().size() - 1);
        waitFor(() -> posts.getPageStatus().getValue() != null);

        home.findViewById(R.id.rl_wishlist).performClick();
        waitFor(() -> drawn() && home.findViewById(R.id.rvSavedPost) != null
                && ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.rvSavedPost)).getAdapter() != null
                && home.findViewById(R.id.rlWishList).getVisibility() == View.VISIBLE);
        // Exactly one saved post and four saved products are expected, and the post's row has to
        // be laid out, not only counted.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.rvSavedPost)).getAdapter().getItemCount());
        assertNotNull(((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.rvSavedPost)).findViewHolderForAdapterPosition(0)); // the post is laid out
        assertEquals(4, ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.rvWishList)).getAdapter().getItemCount());
        View card = ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.rvWishList)).findViewHolderForAdapterPosition(0).itemView;
        // The first product card must not show the sold-out label.
        assertFalse(card.findViewById(R.id.tvSoldOut).isShown()); // no code says the product is sold out
        // more than three products: "view all" opens the whole list
        home.findViewById(R.id.tvWishListViewAll).performClick();
        // The full list replaces the home fragment and shows all four products.
        waitFor(() -> com.veldania.utils.AppUtils2.getCurrentFragment(home) instanceof com.veldania.fragments.WishlistFragment2 && drawn()
                && home.findViewById(R.id.rv_list) != null && ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.rv_list)).getAdapter() != null
                && ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 4);
    }

    /**
     * The h1400dp qualifier runs this test on a screen at least 1400dp tall.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    public void cluesBucksBalanceShowsWithItsExpiry() {
        com.veldania.HomeActivity home = AccountMenuTest.openAccountTab();
        AccountMenuTest.menuRow(home, 0, R.id.cluesbucks).performClick();
        // Waits until the balance holds more than the currency sign, so the server's amount has
        // arrived.
        waitFor(() -> home.findViewById(R.id.cb_balance_amt) != null && text(home, R.id.cb_balance_amt).startsWith("₹")
                && text(home, R.id.cb_balance_amt).length() > 2);
        assertEquals("₹250", text(home, R.id.cb_balance_amt));
        // The expiry line has to read as the same amount, then a two-digit day and a capitalised
        // three-letter month; the actual text is the failure message.
        assertTrue(text(home, R.id.expiring_date_amount), text(home, R.id.expiring_date_amount).matches("₹250 expiring on \\d\\d [A-Z][a-z]{2}"));
        // the recent list holds her CluesBucks log (group 2)
        assertEquals(home.getString(R.string.recent_cb_activity), text(home, R.id.recent_cb_textView));
    }
}
