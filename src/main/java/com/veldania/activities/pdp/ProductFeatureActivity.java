/*
 * Shows a product's image, name, id and price above tabs for its highlights, key features,
 * specification and legal text. The data is read from a "product_features" bundle in the intent.
 * onCreate binds the views first, because loadProductFeatures writes to the fields that bindViews
 * fills. FeaturePagerAdapter creates one tab for each non-empty text and gives each tab a
 * ProductFeatureFragment that carries only that text. The add-to-cart and buy-now buttons finish
 * the screen with RESULT_OK and a boolean extra naming the button that was tapped.
 */
package com.veldania.activities.pdp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.fragments.pdp.ProductFeatureFragment;
import com.veldania.network.ImageLoader;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;

public class ProductFeatureActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView productImage;
    private TextView productNameText;
    private TextView productIdText;
    private TabLayout tabLayout;
    private TextView priceText;
    private LinearLayout buttonLayout;

    /**
     * Closes with the reverse of the slide animation set in onCreate.
     */
    private void closeFeatureScreen(View view) {
        this.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
    }

    /**
     * Returns at once when the bundle is missing, leaving the views with their layout defaults.
     */
    private void loadProductFeatures() {
        Bundle bundle = getIntent().getBundleExtra("product_features");
        if (!AppUtils2.isNotEmpty(bundle))
            return;

        String keyFeature = bundle.getString("product_keyfeature");
        String spec = bundle.getString("product_spec");
        String highlights = bundle.getString("product_highlights");
        String url = bundle.getString("product_image_url");

        String productId = bundle.getString("product_id");
        String productName = bundle.getString("product_name");
        String price = bundle.getString("product_price");
        boolean isBtnInvisible = bundle.getBoolean("is_out_of_stock");
        boolean isOutOfStock = bundle.getBoolean("is_buy_now_enable");
        String legalInfo = bundle.getString("legal_info");

        // The buttons show only when the "is_out_of_stock" flag is false, a product id is present
        // and the "is_buy_now_enable" flag is true. In every other case they are removed from the
        // layout.
        if (!isBtnInvisible && AppUtils2.isNotEmpty(productId) && isOutOfStock)
            buttonLayout.setVisibility(View.VISIBLE);
        else
            buttonLayout.setVisibility(View.GONE);

        FeaturePagerAdapter adapter = new FeaturePagerAdapter(getSupportFragmentManager(),
                highlights, keyFeature, spec,legalInfo );
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);


        try {
            // Selects the first page when key features exist. The first tab is Highlights when
            // highlights text is present.
            if (AppUtils2.isNotEmpty(keyFeature))
                viewPager.setCurrentItem(0);


        } catch (Exception ex){
            ex.printStackTrace();
        }

        productIdText.setText( productId);
        if (AppUtils2.isNotEmpty(price))
            priceText.setText(" " + getString(R.string.rupee_symbol) + price);

        if (AppUtils2.isNotEmpty(productName))
            productNameText.setText(  productName);

        ImageLoader.load(this, url, productImage, R.drawable.loading_icon, R.drawable.loading_icon);
    }

    private void bindViews() {
        productImage = (ImageView) findViewById(R.id.iv_product_image);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        productIdText = (TextView) findViewById(R.id.tv_product_id);
        priceText = (TextView) findViewById(R.id.tv_price);
        viewPager = (ViewPager) findViewById(R.id.vp_productdetail);
        tabLayout = (TabLayout) findViewById(R.id.tabl_productdetail);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        Button addToCartBtn = (Button) findViewById(R.id.btn_add_to_cart);
        addToCartBtn.setOnClickListener(this);
        Button buyNowBtn = (Button) findViewById(R.id.btn_buy_now);
        buyNowBtn.setOnClickListener(this);
    }

    /**
     * Both buttons return RESULT_OK with either "add_to_cart" or "buy_now" set to true, so the
     * caller decides what to do next. Any other clicked view returns RESULT_OK with neither extra.
     */
    @Override
    public void onClick(View v) {
        Intent returnIntent = new Intent();
        if (v.getId() == R.id.btn_add_to_cart)
            returnIntent.putExtra("add_to_cart", true);
        else if (v.getId() == R.id.btn_buy_now)
            returnIntent.putExtra("buy_now", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_product_feature);
        try {
            AppUtils.setElevationAndHideOther(findViewById(R.id.toolbar), findViewById(R.id.view_layout_separator), 10);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Enters with slide_out_up while the previous screen stays; closeFeatureScreen reverses
        // this on exit.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        ImageView crossButton = (ImageView) findViewById(R.id.img_cross);
        crossButton.setOnClickListener(ProductFeatureActivity.this::closeFeatureScreen);
        bindViews();
        loadProductFeatures();
    }

    /**
     * Creates tabs only for texts that are non-empty, in the fixed order Highlights,
     * Specification, Description, Legal Info. The titles do not follow the field names: keyFeature
     * is shown under "Specification" and specification under "Description".
     */
    static class FeaturePagerAdapter extends FragmentPagerAdapter {
        String keyFeature, specification, legalInfo;
        ArrayList<String> tabTitles;
        String highlights;

        FeaturePagerAdapter(FragmentManager fm, String pHl, String kf, String spec, String legalInfo) {
            super(fm);
            try {
                this.keyFeature = kf;
                this.specification = spec;
                this.legalInfo = legalInfo;
                this.highlights = pHl;


                // When all four texts are empty the title list is never created. getCount() and getPageTitle() treat
                // a null or empty list as no tabs.
                if (AppUtils2.isNotEmpty(spec) || AppUtils2.isNotEmpty(kf)
                        || AppUtils2.isNotEmpty(pHl) || AppUtils2.isNotEmpty(legalInfo)) {
                    this.tabTitles = new ArrayList<>();
                }
                if (AppUtils2.isNotEmpty(highlights)) {
                    // Each title is added only when its own text is non-empty, so with highlights
                    // and legal info alone there are two tabs: "Highlights" and "Legal Info".
                    this.tabTitles.add("Highlights");
                }
                if (AppUtils2.isNotEmpty(keyFeature)) {
                    this.tabTitles.add("Specification");
                }
                if (AppUtils2.isNotEmpty(specification)) {
                    this.tabTitles.add("Description");
                }
                if (AppUtils2.isNotEmpty(this.legalInfo)) {
                    tabTitles.add("Legal Info");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return AppUtils2.isNotEmpty(tabTitles) ? tabTitles.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AppUtils2.isNotEmpty(tabTitles) ? tabTitles.get(position) : "";
        }

        /**
         * Finds the tab's text by its title and sends it under the matching bundle key, so each
         * fragment receives only one text. The position always comes from the built title list.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            if (tabTitles.get(position).equalsIgnoreCase("Highlights")) {
                fragment = new ProductFeatureFragment();
                bundle.putString("product_highlights", highlights);
                fragment.setArguments(bundle);
            } else if (tabTitles.get(position).equalsIgnoreCase("Description")) {
                fragment = new ProductFeatureFragment();
                bundle.putString("product_spec", specification);

                fragment.setArguments(bundle);
            } else if (tabTitles.get(position).equalsIgnoreCase("Specification")) {
                fragment = new ProductFeatureFragment();
                bundle.putString("product_keyfeature", keyFeature);
                fragment.setArguments(bundle);
            } else if (tabTitles.get(position).equalsIgnoreCase("Legal Info")) {
                fragment = new ProductFeatureFragment();
                bundle.putString("legal_info", legalInfo);
                fragment.setArguments(bundle);
            }

            return fragment;
        }
    }
}
