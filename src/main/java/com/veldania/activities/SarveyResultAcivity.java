/*
 * Thank-you screen shown after a survey: it displays a message passed in the intent, sets the
 * toolbar title and loads a publisher banner ad, and its close button finishes the activity. It
 * also holds a request for a horizontal row of recommended products, fetched through
 * PersonalizeProductsUtils with a fixed zone id and handed to displayPersonalizeBlock, which fills
 * the row only when products were returned.
 */
package com.veldania.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.listener.PersonalizeListener;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

public class SarveyResultAcivity extends VeldaniaBaseActivity {

    private RelativeLayout rlPersonalizeBlock;

    private RecyclerView rvPersonalizeProducts;
    private TextView tvPersonalizeTitle;
    private boolean showCriteoAds = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sarvey_result_acivity);

        showCriteoAds = PrefsHelper.getBoolean(this, "show_criteo_ads", false);

        rlPersonalizeBlock = (RelativeLayout) findViewById(R.id.rl_personalize_block);
        tvPersonalizeTitle = (TextView) findViewById(R.id.tv_personalize_title);
        rvPersonalizeProducts = (RecyclerView) findViewById(R.id.rv_more_product_list);

        // The "message" extra is shown as given; the screen has no default text of its own.
        if (getIntent().getExtras() != null) {
            String msg = getIntent().getExtras().getString("message");
            ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        }

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBar("Thank You");
        loadAd();
    }

    /**
     * Makes the ad view visible with a background drawable before the ad request is issued. The
     * listener attached afterwards only logs success or failure.
     */
    private void loadGoogleAd() {
        PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
        PublisherAdView mPublisherAdView = (PublisherAdView) findViewById(R.id.adView);
        mPublisherAdView.setVisibility(View.VISIBLE);
        mPublisherAdView.setBackgroundResource(R.drawable.ad_default_veldania_logo_medium_rectangle);
        mPublisherAdView.loadAd(adRequest.build());
        LogUtils.logDebugTag("Ads", "ad loading start");
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtils.logDebugTag("Ads", "ad load success");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogUtils.logDebugTag("Ads", "ad load Fail");
            }
        });
    }

    /**
     * Any exception thrown while setting up the ad view is logged, so the rest of the screen is
     * unaffected.
     */
    private void loadAd() {
        try {
            loadGoogleAd();
        } catch (Exception e) {

            LogUtils.logException(e);
        }
    }

    /**
     * The same fixed zone id is sent with page type "PDP" and is passed on to the display step,
     * where it becomes the tracker's blockProductId.
     */
    private void getPersonalizeBlock() {
        try {
            if (AppUtils2.isNotEmpty("55199")) {
                PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(this, "55199", "PDP", new PersonalizeListener<PersonalizeParentBean>() {
                    @Override
                    public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
                        displayPersonalizeBlock(personalizeParentBean, "55199");
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns without touching any view when AppUtils2.isNotEmpty rejects the bean or its product
     * list. Otherwise it shows the block and binds a horizontal list whose tracker labels the
     * page, zone and block.
     */
    private void displayPersonalizeBlock(PersonalizeParentBean personalizeParentBean, String zoneId) {
        if (!AppUtils2.isNotEmpty(personalizeParentBean)) {
            return;
        }
        if (!AppUtils2.isNotEmpty(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            return;
        }
        rlPersonalizeBlock.setVisibility(View.VISIBLE);

        tvPersonalizeTitle.setText("Recommended Products");
        PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        personalizeTrackerBean.pageName = "Survey Thank You";
        personalizeTrackerBean.blockProductId = zoneId;
        personalizeTrackerBean.blockName = "ALSO_BOUGHT";
        PersonalizeProductAdapter viewAdapter = new PersonalizeProductAdapter(SarveyResultAcivity.this, personalizeParentBean, personalizeTrackerBean);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPersonalizeProducts.setLayoutManager(mLayoutManager);
        rvPersonalizeProducts.setAdapter(viewAdapter);
    }
}
