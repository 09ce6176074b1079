/*
 * Loads the factory outlet page as TokenRequester's listener: parseResponse turns the body into a
 * JSONObject, onSuccess turns each banner object into a DealsBean and hands the brands array to
 * the fragment's parser, and onError skips both. Both paths end in show, which builds the views
 * only while the fragment still has a view and then lists every brand. showBrands is shared with
 * the letter bar and the search boxes: it filters the fragment's brands, rebuilds the adapter and
 * row click handler, and toggles the list against the error text.
 */
package com.veldania.fragments;

import android.view.View;

import com.android.volley.VolleyError;
import com.veldania.adapter.StringListAdapter;
import com.veldania.analytics.GoogleAppIndexingConstants;
import com.veldania.bean.BrandBean;
import com.veldania.bean.DealsBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.network.PlpApiClient;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the factory outlet page (getpage of its seo name): its banners and its brands, then
 * builds the screen and lists all brands. A failed load builds the screen without them.
 */
class FactoryOutletLoadTask implements TokenRequester.Listener<JSONObject> {
    private final FactoryOutlet fragment;

    FactoryOutletLoadTask(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    void execute() {
        // The request URL is the page endpoint followed by the outlet's page constant.
        new TokenRequester<JSONObject>(fragment.activity, this)
                .fetch(ServiceUrls.pageUrl + GoogleAppIndexingConstants.URL_FACTORY_OUTLET);
    }

    @Override
    public JSONObject parseResponse(String response) throws JSONException {
        return new JSONObject(response);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The banner list is replaced rather than appended to, so a reload does not duplicate
        // banners.
        fragment.banners = new ArrayList<DealsBean>();
        JSONArray banners = JsonUtils.getJsonArray("banners", response);
        // A missing "banners" array leaves the list empty; the null check sits in the loop
        // condition.
        for (int i = 0; banners != null && i < banners.length(); i++) {
            JSONObject banner = banners.optJSONObject(i);
            DealsBean deal = new DealsBean();
            deal.setBanner_url(JsonUtils.optString("banner_url", banner));
            deal.setTitle(JsonUtils.optString("title", banner));
            deal.setObject_type(JsonUtils.optString("object_type", banner));
            // object_id is kept as an int; the banner adapter turns it back into text when a
            // banner is tapped.
            deal.setObject_id(JsonUtils.optInt("object_id", banner));
            fragment.banners.add(deal);
        }
        fragment.brands = fragment.parseBrands(JsonUtils.getJsonArray("brands", response));
        show();
    }

    @Override
    public void onError(VolleyError error) {
        // A failed request still builds the screen with brands left as they were; on a first load
        // they are null, so no brand matches and the error text shows.
        show();
    }

    private void show() {
        // The response can arrive after the fragment's view is destroyed, and then nothing is
        // built.
        if (fragment.getView() == null) {
            return;
        }
        fragment.initViews();
        fragment.getView().findViewById(com.veldania.R.id.load_more_progressBar).setVisibility(View.GONE);
        // With no letter and no query every brand is listed.
        showBrands(fragment, "", "");
    }

    /**
     * Lists the brands whose name starts with letter and holds query (both ignoring case; "" or
     * "All" for any), each opening its products; with none, the error text takes the list's place.
     */
    static void showBrands(final FactoryOutlet fragment, String letter, String query) {
        // shown and names stay index-aligned: the adapter displays names, and the row handler
        // looks up the brand at the same position in shown.
        final ArrayList<BrandBean> shown = new ArrayList<BrandBean>();
        ArrayList<String> names = new ArrayList<String>();
        // "All" turns the letter filter off; any other letter is lowercased, so "B" matches a
        // brand named "Blue".
        String start = "All".equals(letter) ? "" : letter.toLowerCase(Locale.ENGLISH);
        // Surrounding spaces are dropped from the query, so " shoe " filters the same as "shoe".
        String part = query.trim().toLowerCase(Locale.ENGLISH);
        if (fragment.brands != null) {
            for (BrandBean brand : fragment.brands) {
                String name = brand.getBrandName().toLowerCase(Locale.ENGLISH);
                if (name.startsWith(start) && name.contains(part)) {
                    shown.add(brand);
                    names.add(brand.getBrandName());
                }
            }
        }
        fragment.brandAdapter = new StringListAdapter(fragment.activity, names, 2);
        fragment.brandList.setAdapter(fragment.brandAdapter);
        // The handler captures this call's shown list, so setting the adapter and the handler
        // together keeps positions matching.
        fragment.brandList.setOnItemClickListener((parent, view, position, id) -> {
            GetProductHelperBean helper = new GetProductHelperBean();
            helper.baseUrlType = "product_by_brand";
            // The brand's id is appended to the by-brand URL and also passed as extraVal.
            helper.baseUrl = ServiceUrls.productsByBrandUrl + shown.get(position).getBrandId();
            helper.isOpenNewPLP = true;
            helper.extraVal = shown.get(position).getBrandId();
            PlpApiClient.getInstance().loadProductList(fragment.activity, helper, null);
        });
        // Visibility changes only while the category container is hidden or empty, so filtering
        // never hides or shows the list over a populated category view.
        if (fragment.categoryList.getVisibility() != View.VISIBLE || fragment.categoryList.getChildCount() == 0) {
            // With no match, say letter "Q" and no brand starting with q, the list goes and the
            // error text takes its place.
            fragment.brandList.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
            fragment.getView().findViewById(com.veldania.R.id.txt_error).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
