/*
 * Robolectric tests cover product lists reached from home: category lists opened as links,
 * searches handed to home as activity results, paging on scroll, the filter screen, the brand
 * chips row inside the list, sorting, and the grid and list switch. The helpers drive the real
 * screens. openFilters catches the filter activity home starts, tick picks a tab and one of its
 * values, and apply hands the filter screen's result back to home as if it had returned. One test
 * gives a JSON string straight to SimilarSearchParser. Counts for category lists include the chips
 * row that sits among the products.
 */
package com.veldania.plp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.plp.PLPFilterActivity;
import com.veldania.adapter.plp.ProductListAdapter;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PDP.SimilarSearchBean;
import com.veldania.bean.plp.FilterKeyBean;
import com.veldania.bean.plp.ProductBean;
import com.veldania.fragments.plp.NpfSearchFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.parser.SimilarSearchParser;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ui.DeepLinkRouter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product lists opened from home (category rows, search), with paging, filters, sort and the view switch. */
public class ProductListTest extends PlpTestBase {

    /** Opens a category as home's category rows and banners do, and waits for its product list. */
    private RecyclerView openCategory(int id) {
        // Opens the category as link type C with the given id, then returns the list once the
        // product-list fragment has a view.
        DeepLinkRouter.openByType("C", home, id, "", "");
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        return current().getView().findViewById(R.id.rv_list);
    }

    /** Searches as SearchActivity hands a typed search back to home. */
    private void search(String text) {
        Intent typed = new Intent().putExtra("search_string", text).putExtra("auto_suggest_pos", -1);
        // The search reaches home as the result of request 1001, with -1 as the suggestion
        // position.
        home.onActivityResult(1001, Activity.RESULT_OK, typed);
    }

    @Test
    public void categoryListLoadsTheNextPageOnScrollAndStopsAtTheLast() {
        RecyclerView list = openCategory(400);
        // The first page holds 20 products.
        assertEquals(20 + 1, names(list).size()); // and the mid-list chips row
        assertEquals("Papyrus Novel Volume 1", names(list).get(0));

        // Scrolling far past the end asks for the next page, which adds four products; counting
        // the chips row, the 24th product sits at index 24.
        list.scrollBy(0, 100000);
        waitFor(() -> names(list).size() == 24 + 1);
        assertEquals("Inkwell Novel Volume 24", names(list).get(24));

        list.scrollBy(0, 100000); // the last page is in: no further request
        // The condition always holds; it only gives the waitFor step one pass before the count is
        // checked again.
        waitFor(() -> true);
        assertEquals(24 + 1, names(list).size());
    }

    @Test
    public void searchFromHomeShowsTheMatchingProducts() {
        search("kurta");
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        List<String> found = names(current().getView().findViewById(R.id.rv_list));
        assertEquals(2, found.size());
        // Every name found must contain the search word, ignoring case.
        for (String name : found) assertTrue(name, name.toLowerCase().contains("kurta"));
    }

    @Test
    public void searchWithNoMatchOpensTheNoResultsPage() {
        search("zzyzx");
        // A search with no match shows NpfSearchFragment, which keeps the search text in its
        // arguments.
        waitFor(() -> current() instanceof NpfSearchFragment);
        assertEquals("zzyzx", current().getArguments().getString("search_string"));
    }

    @Test
    public void similarSearchResponseKeepsItsProducts() throws Exception {
        // The parser is checked without the server: two products go in, and each one's product
        // field becomes its productName.
        SimilarSearchBean bean = new SimilarSearchParser().getSimilarSearchProducts(new JSONObject(
                "{\"products_count\":2,\"products\":[{\"product_id\":11,\"product\":\"Zento Tee\"},{\"product_id\":12,\"product\":\"Zento Cap\"}]}"));
        assertEquals(2, bean.similarSearchProducts.size());
        assertEquals("Zento Cap", bean.similarSearchProducts.get(1).productName);
    }

    private PLPFilterActivity openFilters() {
        current().getView().findViewById(R.id.ll_filter).performClick();
        // Home starts the filter screen, so the started intent is read from home's shadow.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PLPFilterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PLPFilterActivity.class, next).setup().get();
    }

    /** Shows a filter tab (the screen reloads its values from the server) and ticks the value of that name. */
    private static void tick(PLPFilterActivity filters, String tab, String value) {
        ListView tabs = filters.findViewById(R.id.lv_filter_list);
        for (int i = 0; i < tabs.getCount(); i++)
            if (tab.equals(((FilterKeyBean) tabs.getItemAtPosition(i)).filterName)) tabs.performItemClick(null, i, 0);
        ListView items = filters.findViewById(R.id.filter_item_list);
        waitFor(() -> indexOf(items, value) >= 0); // the tab's values come from the server
        items.performItemClick(null, indexOf(items, value), 0);
    }

    /**
     * Returns the position of the MetacategoriesBean with that categoryName, or -1 while the tab's
     * values have not arrived; items of other types are skipped.
     */
    private static int indexOf(ListView items, String value) {
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItemAtPosition(i);
            if (item instanceof MetacategoriesBean && value.equals(((MetacategoriesBean) item).categoryName)) return i;
        }
        return -1;
    }

    private void apply(PLPFilterActivity filters) {
        filters.findViewById(R.id.btn_apply_filter).performClick();
        assertTrue(filters.isFinishing());
        // The filter screen's result code and intent are handed to home through receiveResult, as
        // if the filter screen had returned.
        shadowOf(home).receiveResult(new Intent(home, PLPFilterActivity.class), shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    @Test
    public void brandFilterKeepsOnlyThatBrandsProducts() {
        RecyclerView list = openCategory(100);
        assertEquals(5, names(list).size());
        PLPFilterActivity filters = openFilters();
        tick(filters, "Brand", "Zento");
        apply(filters);
        waitFor(() -> names(list).size() == 2);
        // Category 100 has five products, and two of them belong to the chosen brand.
        for (String name : names(list)) assertTrue(name, name.startsWith("Zento"));
    }

    @Test
    public void aFilterThatLeavesNothingKeepsTheListAndSaysSo() {
        RecyclerView list = openCategory(400);
        PLPFilterActivity filters = openFilters();
        tick(filters, "Brand", "Papyrus");
        tick(filters, "COD Available", "Yes"); // no Papyrus book is sold cash on delivery
        apply(filters);
        waitFor(() -> "No Product Found".equals(ShadowToast.getTextOfLatestToast()));
        // 21 is the unchanged first page of 20 plus the chips row: an empty filter result leaves
        // the list as it was.
        assertEquals(21, names(list).size());
    }

    @Test
    public void midListBrandChipNarrowsTheList() {
        RecyclerView list = openCategory(400);
        RecyclerView chips = chipsRow(list);
        assertEquals("Brand", ((TextView) ((View) chips.getParent()).findViewById(R.id.tvFilterName)).getText().toString());
        View inkwell = null;
        // Chips are bound only while on screen, so each position is scrolled into view before its
        // holder is read; the loop stops at the first chip labelled Inkwell.
        for (int i = 0; i < chips.getAdapter().getItemCount() && inkwell == null; i++) {
            chips.scrollToPosition(i);
            waitFor(() -> true);
            View chip = chips.findViewHolderForAdapterPosition(i).itemView;
            if ("Inkwell".contentEquals(((TextView) chip.findViewById(R.id.filter_text)).getText())) inkwell = chip;
        }
        inkwell.findViewById(R.id.filter_container).performClick();
        // 12 Inkwell products plus the chips row, whose name may be null.
        waitFor(() -> names(list).size() == 12 + 1);
        for (String name : names(list)) assertTrue(name, name == null || name.startsWith("Inkwell"));
    }

    private static RecyclerView chipsRow(RecyclerView list) {
        // The chips row sits at adapter position 6 of the list; scrolling there makes it bound.
        list.scrollToPosition(6);
        waitFor(() -> list.findViewHolderForAdapterPosition(6) != null);
        RecyclerView chips = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.rv_midfilter);
        // Two chip entries show that the brand values have loaded.
        waitFor(() -> chips.getAdapter() != null && chips.getAdapter().getItemCount() == 2);
        return chips;
    }

    @Test
    public void sortByPriceAndTheListGridSwitch() {
        RecyclerView list = openCategory(100);
        current().getView().findViewById(R.id.ll_sort).performClick();
        // The sort sheet is the latest dialog, and its list is found by walking its window's decor
        // view.
        AdapterView<?> sheet = findAdapterView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        sheet.performItemClick(null, 1, 1); // Price High to Low
        // After the sort the highest-priced phone comes first and the back cover comes last of the
        // five.
        waitFor(() -> names(list).get(0).equals("Nokta N9 Pro Smartphone 128 GB"));
        assertEquals("Nokta Silicone Back Cover for N5", names(list).get(4));

        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Before the switch the first item spans 1; after it, the item spans 2 and the toast
        // reports list view.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(0));
        current().getView().findViewById(R.id.img_grid_list_icon).performClick();
        assertEquals("List view selected", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
    }

    /**
     * Depth-first search that returns the first AdapterView in child order, or null if there is
     * none.
     */
    private static AdapterView<?> findAdapterView(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = findAdapterView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
