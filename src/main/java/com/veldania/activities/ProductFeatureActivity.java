/*
 * Shows a product's image, name, id and price, with a tab per non-empty text section: key
 * features, description and legal info. All values come from the "product_features" bundle in the
 * launching intent. The add-to-cart and buy-now buttons end the screen with RESULT_OK and a
 * boolean extra naming the button pressed. The nested adapter decides which tabs exist and what
 * each tab's fragment receives.
 */
package com.veldania.activities;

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

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.fragments.ProductFeatureFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class ProductFeatureActivity extends VeldaniaBaseActivity implements View.OnClickListener{
    private ImageLoader imageLoader;
    private TabLayout tabLayout;
    private ViewPager viewPagerProductFeature;
    private ProductFeatureAdapter productFeatureAdapter;
    private ImageView ivProductImage;
    private TextView tvProductName;
    private TextView tvProductId;
    private TextView tvPrice;

    private String productFeatures,productImageUrl,productId,productSpec,productPrices;
    private String productInfoList ;
    private String[] imageUrls;
    private String productName ;
    private LinearLayout llBtn;
    private ImageView imgCross;

    @Override
    public void onCreate(Bundle savedInstances){
        super.onCreate(savedInstances);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_product_feature);
        try {
            CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator),
                    10f);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Plays the open animation; the cross button plays the matching exit animation after
        // finish.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        imgCross = (ImageView) findViewById(R.id.img_cross);
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ProductFeatureActivity.this.overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });
        setViews();
        setData();
    }
    /**
     * Only looks up views and wires the two buttons; setData fills them afterwards, so this must
     * run first.
     */
    private void setViews(){
        ivProductImage= (ImageView) findViewById(R.id.iv_product_image);
        tvProductName= (TextView) findViewById(R.id.tv_product_name);
        tvProductId=(TextView) findViewById(R.id.tv_product_id);
        tvPrice=(TextView) findViewById(R.id.tv_price);

        viewPagerProductFeature=(ViewPager)findViewById(R.id.vp_productdetail);

        tabLayout=(TabLayout)findViewById(R.id.tabl_productdetail);
        llBtn = (LinearLayout) findViewById(R.id.ll_btn);

        Button btnAddToCart=(Button)findViewById(R.id.btn_add_to_cart);
        Button btnBuyNow=(Button)findViewById(R.id.btn_buynow);

        btnAddToCart.setOnClickListener(this);
        btnBuyNow.setOnClickListener(this);
    }

    private void setData(){
        Bundle bundle = getIntent().getBundleExtra("product_features");
        // With no bundle, the method returns before the adapter is set, so the pager stays empty
        // and the buttons keep their layout visibility.
        if(!AppUtils2.isNotEmpty(bundle)){return;}
        imageLoader = VolleySingleton.getInstance(ProductFeatureActivity.this).getImageLoader();
        productFeatures =bundle.getString("product_keyfeature");
        productSpec= bundle.getString("product_spec");
        productImageUrl=bundle.getString("product_image_url");
        productId=bundle.getString("product_id");
        productName=bundle.getString("product_name");
        productPrices=bundle.getString("product_price");

        boolean isOutOfStock = bundle.getBoolean("is_out_of_stock");
        boolean isOutOfStockCheck = bundle.getBoolean("is_buy_now_enable");

        productInfoList= bundle.getString("legal_info");


        // The buttons show only when the product is in stock, has a non-empty id and has buy-now
        // enabled; if any check fails, they are hidden.
        if (!isOutOfStock && AppUtils2.isNotEmpty(productId) && isOutOfStockCheck) {
            llBtn.setVisibility(View.VISIBLE);
        } else {
            llBtn.setVisibility(View.GONE);
        }

        productFeatureAdapter=new ProductFeatureAdapter(getSupportFragmentManager(),productFeatures,productSpec,productInfoList);
        viewPagerProductFeature.setAdapter(productFeatureAdapter);

        tabLayout.setupWithViewPager(viewPagerProductFeature);
        if (AppUtils2.isNotEmpty(productFeatures)) {
            try {
                // Position 0 is the first title the adapter built, which is "Specification"
                // whenever key features are present.
                viewPagerProductFeature.setCurrentItem(0);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        tvProductId.setText(productId);
        // The price is shown after a leading space and the rupee symbol resource; for example,
        // "499" becomes a space, the symbol, then 499.
        if(AppUtils2.isNotEmpty(productPrices)){tvPrice.setText(" "+getString(R.string.rupee_symbol)+productPrices);}
        if(AppUtils2.isNotEmpty(productName)){tvProductName.setText(productName);}
        if (AppUtils2.isNotEmpty(productImageUrl)){
            try {
                // The same loading icon is shown while the image loads and if loading fails.
                imageLoader.get(productImageUrl, ImageLoader.getImageListener(ivProductImage, R.drawable.loading_icon, R.drawable.loading_icon));}
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent returnIntent = new Intent();
        if (view.getId() == R.id.btn_add_to_cart) {
            returnIntent.putExtra("add_to_cart", true);
        } else if (view.getId() == R.id.btn_buynow) {
            returnIntent.putExtra("buy_now", true);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Builds tab titles in a fixed order: "Specification", "Description", then "Legal Info". A
     * title is added only when its text is non-empty. For example, features and legal info present
     * without a description gives two tabs, and position 1 becomes a legal info fragment.
     */
    public static class ProductFeatureAdapter extends FragmentPagerAdapter {
        String productFeatures;
        String productSpec;
        String productInfoList;
        ArrayList<String> titles;

        public ProductFeatureAdapter(FragmentManager fm, String productFeatures, String productSpec, String productInfoList) {
            super(fm);
            try{
                this.productFeatures=productFeatures;
                this.productSpec=productSpec;
                this.productInfoList=productInfoList;
                // The list is created only when a description or key features exist.
                if (AppUtils2.isNotEmpty(productSpec) || AppUtils2.isNotEmpty(productFeatures)) {
                    titles = new ArrayList<>();
                }
                if (AppUtils2.isNotEmpty(productFeatures)) {
                    // The "Specification" tab carries the key features text, and the "Description"
                    // tab carries productSpec, matching the bundle keys used in getItem.
                    titles.add("Specification");
                }
                if (AppUtils2.isNotEmpty(productSpec)) {
                    titles.add("Description");
                }
                if (AppUtils2.isNotEmpty(this.productInfoList)) {
                    titles.add("Legal Info");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            // With no titles list or an empty one, the pager has zero pages.
            if (AppUtils2.isNotEmpty(titles)) {
                return titles.size();
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (titles.get(position).equalsIgnoreCase("Description")) {
                Fragment fragment = new ProductFeatureFragment();
                bundle.putString("product_spec", productSpec);
                fragment.setArguments(bundle);
                return fragment;
            } else if (titles.get(position).equalsIgnoreCase("Specification")) {
                Fragment fragment = new ProductFeatureFragment();
                bundle.putString("product_keyfeature", productFeatures);
                fragment.setArguments(bundle);
                return fragment;

            } else if (titles.get(position).equalsIgnoreCase("Legal Info")) {
                Fragment fragment = new ProductFeatureFragment();
                bundle.putString("legal_info", productInfoList);
                fragment.setArguments(bundle);
                return fragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the same title string that getItem matches on, so the tab label and page
            // content stay paired.
            if (AppUtils2.isNotEmpty(titles)) {
                return titles.get(position);
            } else {
                return "";
            }
        }
    }
}
