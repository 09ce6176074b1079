/*
 * Exercises SearchActivity on its own. Each test builds a fresh activity and drives it through its
 * search field, lists and key events. It then reads back the result code and intent that
 * Robolectric recorded when the activity finished. The second test opens the screen twice, so the
 * recent search stored by the first instance must outlive that instance.
 */
package com.veldania.plp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The search screen: trending and type-ahead from the replacement server, recent searches, the blank-search rule. */
public class SearchFlowTest extends ServerTestBase {

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
    }

    private static String rowText(LinearLayout container, int i) {
        // Each row in the trending and recent containers is expected to hold a TextView with id
        // text1.
        return ((TextView) container.getChildAt(i).findViewById(R.id.text1)).getText().toString();
    }

    private static void pressEnter(EditText input) {
        // Only key-down is sent, and that is enough for the screen to act on Enter.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void trendingAndSuggestionPickReturnTheCategorySearch() {
        SearchActivity a = open();
        LinearLayout trending = a.findViewById(R.id.ll_trending);
        waitFor(() -> trending.getChildCount() > 0);
        assertEquals("phone", rowText(trending, 0));

        ((EditText) a.findViewById(R.id.et_search)).setText("sh");
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("sh", result.getStringExtra("search_string"));
        // Picking the first suggestion returns its category as id 200 and as the filter string
        // cid=200, while search_string keeps the typed text.
        assertEquals("200", result.getStringExtra("category_id"));
        assertEquals("cid=200", result.getStringExtra("filter"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void typedSearchIsReturnedAndShownAsRecentNextTime() {
        SearchActivity a = open();
        EditText input = a.findViewById(R.id.et_search);
        input.setText("Kurta ");
        pressEnter(input);
        // The trailing space of "Kurta " is trimmed before the search is returned.
        assertEquals("Kurta", shadowOf(a).getResultIntent().getStringExtra("search_string"));
        // The default of 0 would show up here if the auto_suggest_pos extra were missing, so -1
        // proves the extra was set.
        assertEquals(-1, shadowOf(a).getResultIntent().getIntExtra("auto_suggest_pos", 0));

        SearchActivity again = open();
        LinearLayout recent = again.findViewById(R.id.ll_recent);
        // The second instance shows the recent block, with the first instance's search at row 0.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_recent).getVisibility());
        assertEquals("Kurta", rowText(recent, 0));
    }

    @Test
    public void blankSearchClosesWithoutAResult() {
        SearchActivity a = open();
        EditText input = a.findViewById(R.id.et_search);
        input.setText("   ");
        // A search of only spaces counts as blank. The screen finishes with RESULT_CANCELED
        // instead of returning a search.
        pressEnter(input);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
