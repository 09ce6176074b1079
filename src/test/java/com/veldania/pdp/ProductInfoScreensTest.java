package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.pdp.EMIDetailActivity;
import com.veldania.activities.pdp.ProductFeatureActivity;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.utils.network.VeldaniaApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The product page's features and EMI screens, fed by the page's own calls to the replacement server. */
public class ProductInfoScreensTest extends ServerTestBase {

    private static String shownHtml(ProductFeatureActivity a) {
        ViewPager pager = a.findViewById(R.id.vp_productdetail);
        View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_productdetail + ":" + pager.getCurrentItem()).getView();
        String html = shadowOf((WebView) page.findViewById(R.id.web_view_key_features)).getLastLoadDataWithBaseURL().data;
        return html;
    }

    @Test
    public void featuresSpecificationAndLegalTabs() {
        ProductInfoBean info = ProductReviewsTest.product("1001");
        ProductFeaturesBean[] features = new ProductFeaturesBean[1];
        VeldaniaApiClient.getInstance().fetchProductFeatures(RuntimeEnvironment.getApplication(), "1001", (f, code) -> features[0] = f);
        waitFor(() -> features[0] != null);
        // the extras the product page's "view more" puts in
        Bundle b = new Bundle();
        b.putString("product_keyfeature", features[0].productFeatureStr);
        b.putString("product_id", "1001");
        b.putString("product_spec", info.shareUrl);
        b.putString("product_highlights", info.legalNotice);
        b.putBoolean("is_out_of_stock", false);
        b.putBoolean("is_buy_now_enable", info.isNew);
        b.putString("legal_info", info.variantKey);
        ProductFeatureActivity a = Robolectric.buildActivity(ProductFeatureActivity.class,
                new Intent().putExtra("product_features", b)).setup().get();

        TabLayout tabs = a.findViewById(R.id.tabl_productdetail);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Specification", tabs.getTabAt(1).getText().toString());
        assertTrue(shownHtml(a).contains("5000 mAh battery"));
        tabs.getTabAt(1).select();
        assertTrue(shownHtml(a).contains(">Dual<"));
        tabs.getTabAt(3).select();
        assertEquals("Legal Info", tabs.getTabAt(3).getText().toString());
        assertTrue(shownHtml(a).contains("Capital Gadgets"));

        // in stock: the screen's own add-to-cart hands the choice back to the page
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_btn).getVisibility());
        a.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("add_to_cart", false));
    }

    @Test
    public void emiPlansForThePrice() {
        EMIBean[] emi = new EMIBean[1];
        VeldaniaApiClient.getInstance().fetchEmiOptions(RuntimeEnvironment.getApplication(), "1001", "9,999", (e, code) -> emi[0] = e);
        waitFor(() -> emi[0] != null);
        Bundle b = new Bundle();
        b.putParcelable("emi_options", emi[0]);
        EMIDetailActivity a = Robolectric.buildActivity(EMIDetailActivity.class,
                new Intent().putExtra("emi_options_bundle", b)).setup().get();

        ExpandableListView list = a.findViewById(R.id.explv_emi_options);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // the card EMI group and the terms
        View plans = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        TableLayout table = plans.findViewById(R.id.tl_emi_child);
        assertEquals(5, table.getChildCount()); // the heading row and four tenures
        TableRow threeMonths = (TableRow) table.getChildAt(1);
        assertEquals("3 months", ((TextView) threeMonths.findViewById(R.id.tv_emi_tenure)).getText().toString());
        assertTrue(((TextView) threeMonths.findViewById(R.id.tv_emi_installments)).getText().toString().endsWith(" 3400"));
        assertTrue(((TextView) threeMonths.findViewById(R.id.tv_emi_total_money)).getText().toString().endsWith(" 10200"));
    }
}
