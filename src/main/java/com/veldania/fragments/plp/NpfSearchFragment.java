/*
 * Shows the current search text above a horizontal list of trending searches fetched from the
 * server. Lifecycle order matters: onAttach stores the activity, onCreate reads "search_string"
 * and the "plp_api_response_object" bean from the arguments, and onCreateView calls setupViews,
 * which builds the list, starts the trending request and sends a page-view event. A tapped
 * trending item becomes a "search" GetProductHelperBean handed to PlpApiClient to open a product
 * list.
 */
package com.veldania.fragments.plp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.plp.TrendingSearchAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.plp.NPFSearchBean;
import com.veldania.listener.RecyclerItemTouchListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.PlpResponseParser;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.PlpApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initialResponse holds the incoming search context and its flags are cleared once reported;
 * searchRequest is rebuilt on each trending tap.
 */
public class NpfSearchFragment extends Fragment {

    private String searchString;
    private Activity activity;
    private TrendingSearchAdapter resultAdapter;
    private TextView tvTitle;
    private String blockTitle;
    private GetProductHelperBean initialResponse;
    private GetProductHelperBean searchRequest;

    /**
     * Reads the tapped item's seoName and, if non-empty, opens a product list searching for it; a
     * bad position is caught and leaves the name empty, so nothing opens.
     */
    private void onResultClick(View view, int position) {
        ArrayList<NPFSearchBean> list = resultAdapter.getItems();
        String seoName = "";
        if (AppUtils2.isNotEmpty(list)) {
            try {
                seoName = list.get(position).seoName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (seoName.length() > 0) {
            String serviceUrl = null;
            try {
                // URLEncoder turns spaces into "+", e.g. "red shoes" becomes "red+shoes", and the
                // "z" parameter is appended after it.
                serviceUrl = ServiceUrls.searchUrl + URLEncoder.encode(seoName, "UTF-8")
                        + "&z=" + AppUtils2.getZettataValue(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchRequest = new GetProductHelperBean();
            searchRequest.baseUrlType = "search";
            searchRequest.baseUrl = serviceUrl;
            searchRequest.isOpenNewPLP = true;
            searchRequest.extraVal = seoName;
            searchRequest.isTrendingResult=true;

            PlpApiClient.getInstance().loadProductList(activity, searchRequest, null);
        }
    }

    /**
     * Fetches trending searches with a GET and fills the adapter when the result list is
     * non-empty; an empty result or an error leaves the block as it was.
     */
    private void loadSearchResults() {
        TokenRequester.Listener<ArrayList<NPFSearchBean>> listener = new TokenRequester.Listener<ArrayList<NPFSearchBean>>() {

            @Override
            public void onSuccess(ArrayList<NPFSearchBean> items) {
                if (AppUtils2.isNotEmpty(items)) {
                    try {
                        tvTitle.setText(blockTitle);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resultAdapter.setItems(activity, items);
                    resultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public ArrayList<NPFSearchBean> parseResponse(String responseString) throws JSONException {
                // The block title is taken from the "response" object while parsing, so onSuccess
                // can show it with the parsed items.
                JSONObject object = JsonUtils.getJsonObject("response", new JSONObject(responseString));
                blockTitle = JsonUtils.optString("block_title", object);
                return new PlpResponseParser().parseNpfSearchItems(object);
            }
        };

        TokenRequester<ArrayList<NPFSearchBean>> request = new TokenRequester<>(activity, listener);
        request.setMethod(Request.Method.GET);
        request.fetch(ServiceUrls.searchTrendingsUrl);
    }

    /**
     * Requires searchString to be set; setupViews is called from onCreateView, after onCreate has
     * read the arguments.
     */
    private void setupViews(View view) {

        tvTitle = (TextView) view.findViewById(R.id.tv_block_title);
        TextView tvSearch = (TextView) view.findViewById(R.id.tv_search);
        // "+" is shown as a space, e.g. "red+shoes" displays as "red shoes".
        String searchQuery = searchString.replaceAll("\\+", " ");
        tvSearch.setText(searchQuery);

        RecyclerView rcList = (RecyclerView) view.findViewById(R.id.rc_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rcList.setLayoutManager(layoutManager);
        // The adapter starts without items and is filled by loadSearchResults.
        resultAdapter = new TrendingSearchAdapter(activity, null);
        rcList.setAdapter(resultAdapter);
        RecyclerItemTouchListener listener = new RecyclerItemTouchListener(activity, rcList, (itemView, position) -> onResultClick(itemView, position));
        rcList.addOnItemTouchListener(listener);

        loadSearchResults();
        try {
            trackPageView("search", activity, "" + searchString);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds a page-view event; with searchSource "search", as called here, page name and type are
     * "Search Results Page" and the result count is "ZERO".
     */
    private void trackPageView(String searchSource, Activity activity, String searchQuery) {
        try {
            AnalyticsTracker.PageEventBuilder event = new AnalyticsTracker.PageEventBuilder();
            String pageName;
            if ("search".equalsIgnoreCase(searchSource)) {
                pageName = "Search Results Page";
            } else {
                pageName = "Product List";
            }
            String pageType = "Product List";
            if ("search".equalsIgnoreCase(searchSource)) {
                pageType = "Search Results Page";
            }

            String searchResultCount = "ZERO";
            if ("search".equalsIgnoreCase(searchSource)) {
                searchResultCount = "ZERO";
            } else {
                searchResultCount = "plp|" + searchResultCount;
            }

            event.setPage(pageName)
                    .setPageType(pageType)
                    .setSearchResults(searchResultCount)
                    .setSearchQuery(searchQuery).setEvents("event6");

            try {
                // Priority is auto-suggest, then trending, then recent; each flag is reset after
                // reporting so a later view is not attributed again.
                if (AppUtils2.isNotEmpty(initialResponse) && initialResponse.autoSuggestPosition != -1) {
                    if (initialResponse.selectedSearchCat != null && !initialResponse.selectedSearchCat.equalsIgnoreCase("-1")) {
                        // Example: query "shoes", category "Men", position 2 gives
                        // "shoes|AS|category - Men|2|None".
                        event.setSearchAs(searchQuery + "|AS|category - " + initialResponse.selectedSearchCat + "|" + initialResponse.autoSuggestPosition + "|None");
                    } else {
                        event.setSearchAs(searchQuery + "|AS|keyword|" + initialResponse.autoSuggestPosition + "|None");
                    }
                    initialResponse.autoSuggestPosition = -1;
                } else if (initialResponse.isTrendingResult) {
                    event.setSearchQuery(searchQuery + "|Trending|None|None|None");
                    initialResponse.isTrendingResult = false;
                } else if (initialResponse.isRecentSearch) {
                    event.setSearchQuery(searchQuery + "|Recent|None|None|None");
                    initialResponse.isRecentSearch = false;
                } else {
                    event.setSearchQuery(searchQuery + "|None|None|None|None");
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            event.track(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The context is cast to Activity; if the cast fails, activity stays null.
            activity = (Activity) context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments, searchString and initialResponse stay null.
        if (data == null) {
            return;
        }
        searchString = data.getString("search_string");
        initialResponse = (GetProductHelperBean) data.getParcelable("plp_api_response_object");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_npf, container, false);
        setupViews(view);
        return view;
    }
}
