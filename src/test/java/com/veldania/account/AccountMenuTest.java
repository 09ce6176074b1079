/*
 * Exercises the home screen's account tab, the profile screens and the address book with
 * Robolectric against the replacement server, starting each test from a fresh login.
 * AccountBooksTest imports three of its helpers. open builds and fully starts an activity, drawn
 * idles the main looper so posted work and layout run, and text reads a TextView. Started
 * activities are only recorded, so tests take the recorded intent and open it themselves. Tests
 * marked h1400dp use a tall screen so the menu list has room for its rows, which they reach
 * through menuRow.
 */
package com.veldania.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.myaccount.UpdateMyProfileActivity;
import com.veldania.activities.myaccount.ProfileDetailActivity;
import com.veldania.fragments.myaccount.MyAccountFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My account jobs, against the replacement server. */
public class AccountMenuTest extends ServerTestBase {

    @Before
    public void logIn() {
        // getNextStartedActivity removes one recorded intent per call, so the empty loop drains
        // everything the login started. After that, a test's own getNextStartedActivity returns
        // only what the test itself started.
        LoginActivity login = logInAsAsha();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the home screen the login opens
        }
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are attached when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets queued frames run, so lists lay out their rows. */
    static boolean drawn() {
        // Advances 100 ms of main-looper time. Returning true lets it sit inside && chains, so
        // every re-check of a wait condition also moves the UI forward.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return true;
    }

    static String text(Activity a, int id) {
        // Casts without checking, so callers wait for the view to exist before reading it.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static HomeActivity openAccountTab() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        // The tab is entered by clicking the bottom navigation item, and the fragment swap is
        // awaited rather than assumed.
        home.findViewById(R.id.tv_bottom_nav_account).performClick();
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof MyAccountFragment);
        return home;
    }

    /** The menu's rows, laid out: the home screen's generated header views leave its list no height on the default screen. */
    public static View menuRow(HomeActivity home, int position, int view) {
        androidx.recyclerview.widget.RecyclerView menu = home.findViewById(R.id.rv_my_account_list);
        // First waits for a laid-out row and enough adapter items. Then it scrolls and waits again
        // for the holder, because RecyclerView keeps holders only for rows it has laid out.
        waitFor(() -> drawn() && menu.getChildCount() > 0 && menu.getAdapter().getItemCount() > position);
        menu.scrollToPosition(position);
        waitFor(() -> drawn() && menu.findViewHolderForAdapterPosition(position) != null);
        return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    public void accountTabShowsTheMenu() {
        HomeActivity home = openAccountTab();
        assertTrue(AppUtils2.getCurrentFragment(home) instanceof MyAccountFragment);
        // Row 0 is the header, which carries the greeting, both balances and the sign-in buttons.
        assertEquals("Hello, Asha", ((TextView) menuRow(home, 0, R.id.tv_name)).getText().toString());
        TextView cbPlus = (TextView) menuRow(home, 0, R.id.tvCbPlus);
        // This balance arrives after the header is first drawn, so its text is awaited before it
        // is read.
        waitFor(() -> drawn() && cbPlus.getText().toString().endsWith("100"));
        assertEquals("\u20B9250", ((TextView) menuRow(home, 0, R.id.tvCb)).getText().toString());
        // For a logged-in user both sign-in and sign-up buttons stay hidden.
        assertFalse(menuRow(home, 0, R.id.btn_header_signin).isShown() || menuRow(home, 0, R.id.btn_header_signup).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    public void referAndEarnListsTheWaysToEarn() {
        HomeActivity home = openAccountTab();
        // Row 8 holds several links; refer-and-earn, help and goodybag are all reached through it
        // in these tests.
        menuRow(home, 8, R.id.referNEarn).performClick();
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof com.veldania.fragments.myaccount.ReferAndEarnFragment
                && home.findViewById(R.id.tv_ways_to_earn_money) != null && text(home, R.id.tv_ways_to_earn_money).contains("WAYS"));
        assertTrue(text(home, R.id.tv_earn_upto_amount).endsWith("1000"));
        // Rejects a zero count of ways in either text form the page might show.
        assertFalse(text(home, R.id.tv_ways_to_earn_money).contains(" 0 WAYS") || text(home, R.id.tv_ways_to_earn_money).startsWith("👇0"));
    }

    @Test
    public void emptyWishlistShowsItsEmptyState() {
        HomeActivity home = openAccountTab();
        // Opens the wishlist straight from the activity rather than through a menu row.
        home.showWishlist(false, null, null);
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof com.veldania.fragments.WishlistFragment
                && home.findViewById(R.id.llWishListEmpty) != null
                && home.findViewById(R.id.llWishListEmpty).getVisibility() == android.view.View.VISIBLE);
        // With nothing saved, the empty-state layout shows and the list layout is gone.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.rlWishList).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    public void helpPageShowsTheServersText() {
        HomeActivity home = openAccountTab();
        menuRow(home, 8, R.id.helpAndSupport).performClick();
        // The page is loaded as data with a base URL, so the wait checks the last
        // loadDataWithBaseURL call rather than a URL load.
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof com.veldania.fragments.myaccount.StaticPageFragment
                && home.findViewById(R.id.webView) != null
                && shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null
                && shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data != null);
        // The data is HTML, so the ampersand appears escaped.
        assertTrue(shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Help &amp; Support"));
    }

    @Test
    public void profileShowsDetailsAndLogsOut() {
        ProfileDetailActivity profile = open(ProfileDetailActivity.class, new Intent());
        waitFor(() -> text(profile, R.id.tv_name).trim().length() > 0);
        assertTrue(text(profile, R.id.tv_name).startsWith("Asha "));
        profile.findViewById(R.id.rl_profiledetails_signout).performClick();
        // The sign-out confirmation is a custom dialog, with its positive button found by id.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Sign-out clears both the login flag and the stored user id. The flag is awaited, and the
        // id is checked once the flag has flipped.
        waitFor(() -> !PrefsHelper.getBoolean(profile, "login_status_new", false));
        assertEquals("", PrefsHelper.getString(profile, "user_id", ""));
    }

    @Test
    public void editedLastNameReachesTheServer() {
        ProfileDetailActivity profile = open(ProfileDetailActivity.class, new Intent());
        waitFor(() -> text(profile, R.id.tv_name).trim().length() > 0);
        profile.findViewById(R.id.iv_edit_my_profile).performClick();
        UpdateMyProfileActivity edit = open(UpdateMyProfileActivity.class, shadowOf(profile).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.lastName)).setText("Menon");
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        // A fresh activity fetches the profile again, so the new surname shows that the save
        // reached the server.
        ProfileDetailActivity again = open(ProfileDetailActivity.class, new Intent());
        waitFor(() -> text(again, R.id.tv_name).trim().length() > 0);
        assertEquals("Asha Menon", text(again, R.id.tv_name).trim());
    }

    @Test
    public void profileEditRefusesBadFields() {
        ProfileDetailActivity profile = open(ProfileDetailActivity.class, new Intent());
        waitFor(() -> text(profile, R.id.tv_name).trim().length() > 0);
        profile.findViewById(R.id.iv_edit_my_profile).performClick();
        UpdateMyProfileActivity edit = open(UpdateMyProfileActivity.class, shadowOf(profile).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.firstName)).setText("");
        ((EditText) edit.findViewById(R.id.lastName)).setText("Rao Menon");
        ((EditText) edit.findViewById(R.id.phone)).setText("0987654321");
        // one field at a time, the first wrong one on each tap
        edit.findViewById(R.id.save).performClick();
        // Each tap stops at the first failing check, so fixing the fields in order (first name,
        // then last name, then phone) brings out each message in turn. The form stays open
        // throughout.
        assertEquals("First name should not be empty", error(edit, R.id.til_first_name));
        ((EditText) edit.findViewById(R.id.firstName)).setText("Asha");
        edit.findViewById(R.id.save).performClick();
        assertEquals("Last name should be a single word", error(edit, R.id.til_last_name));
        ((EditText) edit.findViewById(R.id.lastName)).setText("Rao");
        edit.findViewById(R.id.save).performClick();
        assertEquals(edit.getString(R.string.mobile_not_start_with_zero), error(edit, R.id.til_phone));
        assertFalse(edit.isFinishing());
    }

    private static String error(Activity a, int layout) {
        // String.valueOf turns a null error into "null", so an assertion failure shows a readable
        // value.
        return String.valueOf(((com.google.android.material.textfield.TextInputLayout) a.findViewById(layout)).getError());
    }

    /** The address count the book's tab shows, as in "Office (1)". */
    private static int tabCount(AddressBookActivity book, int tab) {
        // Worked example: a title "Office (1)" gives the text between '(' and ')', which is "1",
        // parsed to 1. Tab 0 counts all addresses and tab 2 office ones. A title without both
        // brackets makes substring throw.
        String title = String.valueOf(((androidx.viewpager.widget.ViewPager) book.findViewById(R.id.view_pager)).getAdapter().getPageTitle(tab));
        return Integer.parseInt(title.substring(title.indexOf('(') + 1, title.indexOf(')')));
    }

    private static AddressBookActivity openBook() {
        AddressBookActivity book = open(AddressBookActivity.class, new Intent().putExtra("IS_FROM_MY_ACCOUNT", true));
        // Waits only for the progress bar, so unlike AccountBooksTest's openBook no saved row has
        // to exist.
        waitFor(() -> book.findViewById(R.id.pb_address).getVisibility() != android.view.View.VISIBLE);
        return book;
    }

    @Test
    public void addedAddressShowsInTheBook() {
        AddressBookActivity book = openBook();
        // Counts are read before the add, so the check below holds whatever other tests left
        // saved.
        int all = tabCount(book, 0), office = tabCount(book, 2);
        book.findViewById(R.id.rl_add_new_address).performClick();
        AddAddressActivity add = open(AddAddressActivity.class, shadowOf(book).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.et_first_name)).setText("Asha Rao");
        ((EditText) add.findViewById(R.id.et_address1)).setText("12 Lake Road");
        ((EditText) add.findViewById(R.id.et_address2)).setText("Near the park");
        ((EditText) add.findViewById(R.id.et_contact)).setText("9876543210");
        ((EditText) add.findViewById(R.id.et_pincode)).setText("110001");
        android.widget.Spinner state = add.findViewById(R.id.spinner_state);
        // Position 0 is the prompt, so saving waits until a real state is selected.
        waitFor(() -> state.getSelectedItemPosition() > 0);
        add.findViewById(R.id.rb_office).performClick();
        add.findViewById(R.id.tv_save).performClick();
        waitFor(add::isFinishing);
        AddressBookActivity after = openBook();
        // The new office address raises both the all-addresses tab and the office tab by one.
        assertEquals(all + 1, tabCount(after, 0));
        assertEquals(office + 1, tabCount(after, 2));
    }

    @Test
    public void addressWithoutPincodeIsRefused() {
        AddressBookActivity book = openBook();
        book.findViewById(R.id.rl_add_new_address).performClick();
        AddAddressActivity add = open(AddAddressActivity.class, shadowOf(book).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.et_first_name)).setText("Asha Rao");
        ((EditText) add.findViewById(R.id.et_address1)).setText("12 Lake Road");
        ((EditText) add.findViewById(R.id.et_contact)).setText("9876543210");
        add.findViewById(R.id.tv_save).performClick();
        // The pincode message sits in its own TextView, not in a TextInputLayout error.
        assertEquals(add.getString(R.string.pin_code_must_be_6_digit), text(add, R.id.tv_pincode_error));
        assertFalse(add.isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    public void notificationsOpenFromTheMenu() {
        HomeActivity home = openAccountTab();
        // The goodybag link starts NotificationActivity, whose action bar title is checked once
        // the activity is built from the recorded intent.
        menuRow(home, 8, R.id.myGoodyBag).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(com.veldania.activities.myaccount.NotificationActivity.class.getName(), intent.getComponent().getClassName());
        com.veldania.activities.myaccount.NotificationActivity inbox = open(com.veldania.activities.myaccount.NotificationActivity.class, intent);
        assertEquals("My Goodybag", String.valueOf(inbox.getSupportActionBar().getTitle()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    public void leaderboardRanksTheUser() {
        HomeActivity home = openAccountTab();
        menuRow(home, 8, R.id.referNEarn).performClick();
        // The list's children are added after the page opens, so the first child is awaited before
        // its invite row is clicked.
        waitFor(() -> home.findViewById(R.id.ll_2) != null && ((android.widget.LinearLayout) home.findViewById(R.id.ll_2)).getChildCount() > 0);
        // the invite row opens on the code, the share options and the leaderboard link
        ((android.widget.LinearLayout) home.findViewById(R.id.ll_2)).getChildAt(0).findViewById(R.id.relative_layout_1).performClick();
        home.findViewById(R.id.tv_view_leaderboard).performClick();
        waitFor(() -> AppUtils2.getCurrentFragment(home) instanceof com.veldania.fragments.myaccount.ReferAndEarnFragment2
                && home.findViewById(R.id.tv_rank) != null && text(home, R.id.tv_rank).length() > 0);
        assertEquals("1", text(home, R.id.tv_rank));
        // Each assertion applies only to its own fragment type, among the child fragments the page
        // has created.
        for (androidx.fragment.app.Fragment tab : AppUtils2.getCurrentFragment(home).getChildFragmentManager().getFragments()) {
            if (tab instanceof com.veldania.fragments.myaccount.LeaderBoardFragment) {
                // every shopper, the most referrals first
                assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) tab.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
            }
            if (tab instanceof com.veldania.fragments.myaccount.ReferredFriendsFragment) {
                // Ravi, who joined with her code, and the date he joined
                androidx.recyclerview.widget.RecyclerView friends = tab.getView().findViewById(R.id.recyclerview);
                // Waits for the friends list's adapter and its first laid-out row before reading
                // the join date.
                waitFor(() -> drawn() && friends.getAdapter() != null && friends.findViewHolderForAdapterPosition(0) != null);
                String joined = ((TextView) friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_joined_on)).getText().toString();
                // The actual text is the failure message, so a wrong date format shows what was
                // drawn.
                assertTrue(joined, joined.matches("Joined on \\d\\d-\\d\\d-\\d{4}"));
            }
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    public void faqOpensFromTheMoreLinks() {
        HomeActivity home = openAccountTab();
        // Row 9 holds the expandable groups of further links.
        android.widget.ExpandableListView links = (android.widget.ExpandableListView) menuRow(home, 9, R.id.expandableListView);
        links.expandGroup(1); // "More": Buyer Central, Faq (Help), ...
        // The packed position of child 1 in group 1 is turned into the flat index that
        // performItemClick expects, and the click is sent without a row view.
        links.performItemClick(null, links.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        com.veldania.activities.myaccount.WebViewActivity faq = open(com.veldania.activities.myaccount.WebViewActivity.class, shadowOf(home).getNextStartedActivity());
        android.webkit.WebView page = faq.findViewById(R.id.webView);
        // The FAQ page also arrives as data with a base URL, so the wait looks for that call
        // before reading its content.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Frequently asked questions"));
    }
}
