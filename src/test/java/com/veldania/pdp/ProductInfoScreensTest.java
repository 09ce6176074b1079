/*
 * Opens the product page's features screen and EMI screen and checks what they render. shownHtml
 * reads the HTML last loaded into the web view of the features pager's current page, so each tab
 * switch is followed by a fresh read. The EMI test builds the first group's child row straight
 * from the list adapter rather than expanding the group on screen.
 */
package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.pdp.EMIDetailActivity;
import com.veldania.activities.pdp.ProductFeatureActivity;

import org.junit.Test;

/** The product page's features and EMI screens, opened from the page. */
public class ProductInfoScreensTest extends ServerTestBase {

    private static String shownHtml(ProductFeatureActivity a) {
        ViewPager pager = a.findViewById(R.id.vp_productdetail);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // current item's fragment is found by that tag.
        View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_productdetail + ":" + pager.getCurrentItem()).getView();
        // The shadow WebView keeps the data of the last loadDataWithBaseURL call, which lets the
        // page's HTML be read without rendering it.
        String html = shadowOf((WebView) page.findViewById(R.id.web_view_key_features)).getLastLoadDataWithBaseURL().data;
        return html;
    }

    @Test
    public void featuresSpecificationAndLegalTabs() {
        HomeActivity home = ProductPageTest.home();
        View page = ProductPageTest.openProduct(home, "nokta-n5-smartphone-64-gb");
        ProductFeatureActivity a = ProductReviewsTest.tap(home, page, R.id.tv_key_feature_view_more, ProductFeatureActivity.class);

        TabLayout tabs = a.findViewById(R.id.tabl_productdetail);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Specification", tabs.getTabAt(1).getText().toString());
        // The first tab is shown on opening, so the features HTML is read before any tab is
        // selected.
        assertTrue(shownHtml(a).contains("5000 mAh battery"));
        tabs.getTabAt(1).select();
        assertTrue(shownHtml(a).contains("Dual"));
        tabs.getTabAt(3).select();
        assertEquals("Legal Info", tabs.getTabAt(3).getText().toString());
        assertTrue(shownHtml(a).contains("Capital Gadgets"));

        // in stock: the screen's own add-to-cart hands the choice back to the page
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_btn).getVisibility());
        // The screen closes with RESULT_OK and an add_to_cart flag, leaving the adding to the
        // product page.
        a.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("add_to_cart", false));
    }

    @Test
    public void emiPlansForThePrice() {
        HomeActivity home = ProductPageTest.home();
        View page = ProductPageTest.openProduct(home, "nokta-n5-smartphone-64-gb");
        TextView emi = page.findViewById(R.id.tv_pdp_emi_options);
        // The EMI line is awaited because it may still be empty when the page first binds.
        waitFor(() -> "EMI Start at \u20B9903".equals(emi.getText().toString()));
        EMIDetailActivity a = ProductReviewsTest.tap(home, page, R.id.tv_pdp_emi_options, EMIDetailActivity.class);

        ExpandableListView list = a.findViewById(R.id.explv_emi_options);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // the card EMI group and the terms
        // getChildView builds the first child of group 0 directly, with no view to reuse and the
        // list as parent.
        View plans = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        TableLayout table = plans.findViewById(R.id.tl_emi_child);
        assertEquals(5, table.getChildCount()); // the heading row and four tenures
        TableRow threeMonths = (TableRow) table.getChildAt(1);
        assertEquals("3 months", ((TextView) threeMonths.findViewById(R.id.tv_emi_tenure)).getText().toString());
        // Only the endings are compared, leaving any currency prefix aside; three months at 3400
        // make the 10200 total checked next.
        assertTrue(((TextView) threeMonths.findViewById(R.id.tv_emi_installments)).getText().toString().endsWith(" 3400"));
        assertTrue(((TextView) threeMonths.findViewById(R.id.tv_emi_total_money)).getText().toString().endsWith(" 10200"));
    }
}
