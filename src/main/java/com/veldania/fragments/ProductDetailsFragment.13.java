package com.veldania.fragments;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.adapter.FeaturedRecommendationAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.adapter.homerecyclerview.CustomRVStripsAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.DealsBean;
import com.veldania.bean.FeatureRecommendationBean;
import com.veldania.bean.FilterArray;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.listener.FeaturedRecommendationListner;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the product detail screen. It loads the ad, the similar-products block, the featured
 * recommendation tabs and the promo strip, each of them independently.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    private Activity activity;

    private ProductInfoBean productInfoBean;

    private View viewLLPromoStripBlock;
    private TextView tvThirdPrice;
    private TextView tvRatingCounts;

    private LinearLayout llRecommendationOOS;

    private RecyclerView rvPromoStrip;

    private BottomSheet bottomVariantSheet;
    private String productId;

    private LinearLayout adViewLayout;

    private LinearLayout llFeatureRecommendation;

    /**
     * The medium-rectangle logo background stays visible until an ad draws over it.
     */
    private void loadGoogleAd(final View view) {
        PublisherAdView adView = view.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        adView.setBackgroundResource(R.drawable.ad_default_veldania_logo_medium_rectangle);

        // Loading and failing both restore normal descendant focus on the page root, so focus
        // behaves the same whatever the ad outcome.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((ViewGroup) view.findViewById(R.id.rl_product_detail)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                ((ViewGroup) view.findViewById(R.id.rl_product_detail)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });

        try {
            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
            // The product's website link is sent as the ad content URL when it is valid. Otherwise
            // the mobile site root is sent.
            if (productInfoBean != null && Utils.objectValidator(productInfoBean.websiteLink)) {
                adRequest.setContentUrl(productInfoBean.websiteLink);
            } else {
                adRequest.setContentUrl("https://m.veldania.com");
            }
            adView.loadAd(adRequest.build());
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The container is made visible before the ad request starts, so the placeholder shows while
     * loading.
     */
    private void loadAd(View view) {
        adViewLayout.setVisibility(View.VISIBLE);
        try {
            loadGoogleAd(view);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void setRecommendationProductOnOOS() {
        // This runs only when buy-now is disabled and the fragment still has an activity.
        if (productInfoBean.enableBuyNow || activity == null) return;
        try {
            if (Utils.objectValidator(productInfoBean.leafCategoryId) && Utils.objectValidator(productInfoBean.productId)) {
                // These defaults are sent when the price or rating text is empty: lower bound 0,
                // upper bound 1000000, ratings 0.
                String up = "1000000";
                String lp = "0";
                String ur = "0";
                // price range: half to double the displayed price
                if (tvThirdPrice != null && tvThirdPrice.getText().length() > 0) {
                    // Integer division rounds the lower bound down. For example, a price of 499
                    // gives lp 249 and up 998. Text that is not a plain integer after the symbol
                    // is stripped throws here, and the outer catch then skips the whole request.
                    lp = String.valueOf(Integer.parseInt(tvThirdPrice.getText().toString().trim().replace("â‚¹", "")) / 2);
                    up = String.valueOf(Integer.parseInt(tvThirdPrice.getText().toString().trim().replace("â‚¹", "")) * 2);
                }
                if (tvRatingCounts != null && tvRatingCounts.getText().length() > 0) {
                    // Only the " Ratings" suffix is removed, so the rest of the label is sent as
                    // the ur value.
                    ur = tvRatingCounts.getText().toString().trim().replace(" Ratings", "");
                }
                String url = Constants.RECOMMENDATION_PEROSNALIZATION + "BEST_SELLER&pid=" + productInfoBean.leafCategoryId + "&lp=" + lp + "&up=" + up + "&ur=" + ur + "&cat_type=1&" + "user_id=" + SharedPrefUtils.getString(getContext(), "user_id", "");
                PersonalizeProductsUtils.getInstance().personalizeRecommendationNetworkRequest(activity, url,
                        new PersonalizeListener<PersonalizeParentBean>() {
                            @Override
                            public void loadPersonalizeBlock(PersonalizeParentBean object) {
                                displayRecommendationBlock(object);
                            }
                        });
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void displayRecommendationBlock(PersonalizeParentBean personalizeParentBean) {
        // An invalid response leaves the views untouched. Each valid call appends another block,
        // so repeated calls stack up.
        if (!Utils.objectValidator(personalizeParentBean) || !Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            return;
        }
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerview);
        TextView tvHeader = view.findViewById(R.id.tv_header);
        tvHeader.setText(activity.getResources().getString(R.string.similar_products));
        llRecommendationOOS.addView(view);
        llRecommendationOOS.setVisibility(View.VISIBLE);
        PersonalizeTrackerBean trackerBean = getTrakerBean(productInfoBean.productId, "BEST_SELLER", "PDP");
        PersonalizeProductAdapter blockAdapter = new PersonalizeProductAdapter(getActivity(), personalizeParentBean, trackerBean);
        CommonUtils.setRecyclerViewLayoutManager(activity, mRecyclerView, 1);
        mRecyclerView.setAdapter(blockAdapter);
    }


    private void setFeatureRecommendation() {
        if (productInfoBean.productId == null || activity == null) return;
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<FeatureRecommendationBean>>() {
            @Override
            public List<FeatureRecommendationBean> parseData(String s) throws JSONException {
                // This returns null only if the parser throws past its own catch.
                try {
                    List<FeatureRecommendationBean> beanList = parseFeatureRecommendationData(s);
                    return beanList;
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(List<FeatureRecommendationBean> featureRecommendationBeanList) {
                // Only the first bean is read, and the parser never produces more than one.
                if (Utils.objectValidator(featureRecommendationBeanList) && Utils.objectValidator(featureRecommendationBeanList.get(0).getFiltersJonArray())) {
                    List<FilterArray> filterList = featureRecommendationBeanList.get(0).getFiltersJonArray();
                    for (int i = 0; i < filterList.size(); i++) {
                        String title = featureRecommendationBeanList.get(0).getFiltersJonArray().get(i).getTitle();
                        String filterString = featureRecommendationBeanList.get(0).getFiltersJonArray().get(i).getFilterString();
                        String mainCategoryId = featureRecommendationBeanList.get(0).getMainCategoryId();
                        String mainCategorySeoPath = featureRecommendationBeanList.get(0).getMainCategorySeoPath();
                        // The arguments go in crossed over. The API URL built below fills the url
                        // parameter that drives the network request, and this SEO path fills
                        // categoryUrl, which only the adapter receives.
                        String url = mainCategorySeoPath + "?" + filterString;
                        String categoryUrl = Constants.subacategories_url + mainCategoryId + "&" + filterString + "&user_id=" + SharedPrefUtils.getString(getContext(), "user_id", "");
                        // The loop index is 0-based here. The block and its click handling shift
                        // it to 1-based.
                        displayFeaturedRecommendation(activity, categoryUrl, title, i, url);
                    }
                }
            }

            // A failed request leaves the container as it is, with no featured blocks added.
            @Override
            public void onError(VolleyError error) {
            }
        };
        String internalId = productInfoBean.productId;
        String url = Constants.FEATURED_RECOMMENDATION + internalId + "&user_id=" + SharedPrefUtils.getString(getContext(), "user_id", "");
        NetworkRequest request = new NetworkRequest<>(activity, String.class, responseListener);
        request.setRequestMethod(Request.Method.GET);
        request.execute(url);

    }

    /**
     * This always returns a list, never null. The list is empty if the JSON is missing or fails to
     * parse, and otherwise holds exactly one bean. Filter entries keep their response order.
     */
    private List<FeatureRecommendationBean> parseFeatureRecommendationData(String result) {
        List<FeatureRecommendationBean> featureRecommendationBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = JsonUtils.getJsonObject(result);
            if (jsonObject != null) {
                FeatureRecommendationBean bean = new FeatureRecommendationBean();
                List<FilterArray> filtersJonArray = new ArrayList<>();
                bean.status = JsonUtils.getString("status", jsonObject);
                bean.message = JsonUtils.getString("msg", jsonObject);
                bean.mainCategoryId = JsonUtils.getString("main_category_id", jsonObject);
                bean.mainCateoryName = JsonUtils.getString("main_cateory_name", jsonObject);
                bean.mainCategorySeoPath = JsonUtils.getString("main_category_seo_path", jsonObject);
                JSONArray filters = JsonUtils.getJsonArray("filters", jsonObject);
                if (filters != null && filters.length() > 0) {
                    for (int i = 0; i < filters.length(); i++) {
                        FilterArray filterArray = new FilterArray();
                        JSONObject json = JsonUtils.getJsonObject(i, filters);
                        filterArray.title = JsonUtils.getString("title", json);
                        filterArray.filterParam = JsonUtils.getString("filter_param", json);
                        filterArray.filterValue = JsonUtils.getString("filter_value", json);
                        filterArray.sortBy = JsonUtils.getString("sort_by", json);
                        filterArray.sortOrder = JsonUtils.getString("sort_order", json);
                        filterArray.fsrc = JsonUtils.getString("fsrc", json);
                        filterArray.filterString = JsonUtils.getString("filter_string", json);
                        filtersJonArray.add(filterArray);
                    }
                }
                bean.filtersJonArray = filtersJonArray;
                featureRecommendationBeanList.add(bean);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return featureRecommendationBeanList;
    }

    /**
     * Adds one collapsible block per filter and starts its product request. The block is added
     * before the request starts, so child index i stays equal to filter index i even when
     * responses arrive out of order. onClick relies on that.
     */
    void displayFeaturedRecommendation(final Activity activity, String url, String title, int position, String categoryUrl) {
        try {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_featured_recommendation, null);
            RecyclerView rvFeaturedRecommendation = view.findViewById(R.id.rv_featured_recommendation);
            RelativeLayout rlFeaturedRecommendation = view.findViewById(R.id.rl_featured_recommendation_block);
            LinearLayout llFeaturedRecommendation = view.findViewById(R.id.ll_featured_recommendation_block);
            TextView tvTitle = view.findViewById(R.id.tv_personalize_title);
            // Each block is shown expanded before its data arrives. It is hidden again below if
            // the response has no products.
            llFeatureRecommendation.addView(view);
            llFeatureRecommendation.setVisibility(View.VISIBLE);
            rlFeaturedRecommendation.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);
            llFeaturedRecommendation.setLayoutParams(llp);
            Utils.getDipsFromPixel(activity, 2.0F);
            rvFeaturedRecommendation.setVisibility(View.VISIBLE);
            rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));
            PersonalizeProductsUtils.getInstance().personalizeFeatureRecommendationNetworkRequest(activity, url, title, position,
                    new FeaturedRecommendationListner() {
                        @Override
                        public void loadPersonalizeBlock(Object object, String title, int position) {
                            PLPApiBean plpApiBean = (PLPApiBean) object;
                            // An empty or missing product list hides only this block, and the
                            // other tabs stay in place.
                            if (!Utils.objectValidator(plpApiBean) || !Utils.objectValidator(plpApiBean.productList) || !(plpApiBean.productList.size() > 0)) {
                                view.setVisibility(View.GONE);
                                return;
                            }
                            view.setVisibility(View.VISIBLE);
                            FeaturedRecommendationAdapter adapter = new FeaturedRecommendationAdapter(activity, plpApiBean.productList, position + 1, categoryUrl);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                            rvFeaturedRecommendation.setLayoutManager(layoutManager);
                            rvFeaturedRecommendation.setAdapter(adapter);
                        }
                    });
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    View.OnClickListener onClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This works like an accordion: tapping a tab toggles its own list and
                    // collapses every other one. A teal background marks an expanded block and
                    // white marks a collapsed one.
                    int n = llFeatureRecommendation.getChildCount();
                    for (int i = 0; i < n; i++) {
                        View v = llFeatureRecommendation.getChildAt(i);
                        RecyclerView rvFeaturedRecommendation = v.findViewById(R.id.rv_featured_recommendation);
                        RelativeLayout rlFeaturedRecommendation = v.findViewById(R.id.rl_featured_recommendation_block);

                        // Tab positions are 1-based because the adapter gets position + 1. For
                        // example, position 1 matches child 0, and tracking records it as
                        // "Feature_1Tab".
                        if (position == i + 1) {
                            if (rvFeaturedRecommendation.getVisibility() != View.VISIBLE) {
                                rvFeaturedRecommendation.setVisibility(View.VISIBLE);
                                rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.teal_shade1));

                            } else {
                                rvFeaturedRecommendation.setVisibility(View.GONE);
                                rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            }
                        } else {
                            rlFeaturedRecommendation.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            rvFeaturedRecommendation.setVisibility(View.GONE);
                        }
                    }
                    try {
                        Map<String, String> data = new HashMap<>();
                        data.put("appAttribution", "Recommendations|Feature_" + position + "Tab|PDP");
                        OmnitureTrackingHelper.trackAction(getActivity(), "Recommendations", data);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet is dismissed on pause so it does not stay on screen after the fragment stops
        // being active.
        if (bottomVariantSheet != null) {
            bottomVariantSheet.dismiss();
        }
    }

    void setStripBlock() {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<DealsBean>>() {
            @Override
            public List<DealsBean> parseData(String json) {
                // Null or invalid JSON yields null, and onResponse then shows nothing.
                if (Utils.objectValidator(json)) {
                    try {
                        return Utils.doParseNewDeals(new JSONArray(json), false);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                return null;
            }

            @Override
            public void onResponse(List<DealsBean> list) {
                // The strip stays hidden unless at least one deal was parsed.
                if (Utils.objectValidator(list) && !list.isEmpty()) {
                    displayNewPromo(list);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // If no zone is stored, the zone code defaults to "0000". A missing city id or user id is
        // sent as an empty string.
        String url = Constants.new_deals_url + "6841&zone=" + SharedPrefUtils.getString(getActivity(), Constants.currentZoneCode, "0000") + "&sc_p=" + SharedPrefUtils.getString(activity, Constants.currentCityId, "") + "&user_id=" + SharedPrefUtils.getString(getActivity(), "user_id", "");
        NetworkRequest request = new NetworkRequest<>(activity, String.class, responseListener);
        request.setRequestMethod(Request.Method.GET);
        request.execute(url);
    }

    void displayNewPromo(List<DealsBean> beans) {
        // Responses that arrive after the fragment has lost its activity are dropped.
        if (getActivity() == null)
            return;
        CustomRVStripsAdapter customRVStripsAdapter;

        viewLLPromoStripBlock.setVisibility(View.VISIBLE);
        customRVStripsAdapter = new CustomRVStripsAdapter(getActivity(), beans, 1001, 0, "", "", "");

        CommonUtils.setRecyclerViewLayoutManager(activity, rvPromoStrip, RecyclerView.VERTICAL);
        rvPromoStrip.setAdapter(customRVStripsAdapter);

        // The refresh runs only while the fragment is attached.
        if (isAdded())
            customRVStripsAdapter.notifyDataSetChanged();
    }
}
