/*
 * Shows the market's states or categories in a two-column grid, chosen by the "NRHCategory"
 * argument. loadMarkets fetches the list through TokenRequester and builds an NrhAdapter from the
 * JSON "response" array; header positions span both columns. Tapping a market opens its product
 * list through PlpApiClient, while item touches track the highlighted position. MarketTabsFragment
 * calls clearSelection on back, which removes the highlight and tells the caller whether back was
 * consumed.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.NrhAdapter;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.listener.RecyclerItemTouchListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.network.PlpApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show grid view of Market with states or categories.
 * Whether to show states or categories is decided by a bundle passed from parent fragment
 */
public class MarketGridFragment extends Fragment {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private NrhAdapter adapter;
    private GridLayoutManager layoutManager;
    private Bundle arguments;
    /**
     * Set once a new item has been highlighted; it tells clearSelection that back should clear the
     * highlight instead of leaving the screen.
     */
    private boolean pendingScroll = false;
    /**
     * Gets the value of AppUtils.getHalfWidth and is passed to the adapter; it stays 0 if there is
     * no activity yet.
     */
    private int columnCount = 0;
    /**
     * Position of the highlighted item, or -1 when nothing is selected.
     */
    private int selectedCategory = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingScroll = false;
        arguments = getArguments();
        View view = inflater.inflate(R.layout.fragment_nrh_market, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loadingNRH);
        if (getActivity() != null) {
            columnCount = AppUtils.getHalfWidth(getActivity());
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_nrhView);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, (itemView, position) -> onCategorySelected(itemView, position)));
        layoutManager = new GridLayoutManager(getActivity().getBaseContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        loadMarkets();
        return view;
    }

    // Loads the categories or states for this tab
    private void loadMarkets() {
        // Without arguments nothing is requested, and the progress bar keeps spinning.
        if (arguments != null) {
            String URL = arguments.getBoolean("NRHCategory") ? ServiceUrls.nrhCategoryUrl : ServiceUrls.nrhStateUrl;
            TokenRequester.Listener<String> listener = new TokenRequester.Listener<String>() {

                @Override
                public String parseResponse(String response) {
                    // The raw body is passed straight to onSuccess, which parses it itself.
                    return response;
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("response");
                        // A new adapter is built from the response each time, and it is created
                        // before the span lookup below, which refers to it.
                        adapter = new NrhAdapter(jsonArray, arguments.getBoolean("NRHCategory"), false, columnCount);
                        adapter.setOnMarketClickListener((categoryId, marketId) -> openMarketProducts(categoryId, marketId));
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Header positions fill both columns of the 2-column grid, and
                                // every other item takes one column.
                                return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
                            }
                        });
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        // Any request failure hides the spinner and shows a long server-error
                        // toast; the grid stays empty.
                        Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            TokenRequester<String> stringTokenRequester = new TokenRequester<String>(getActivity(), listener);
            stringTokenRequester.fetch(URL);
        }
    }

    //Show Products of Market on Category Section
    private void openMarketProducts(int categoryId, int marketId) {
        String url;
        // A category id of 0 leaves out cat_id, e.g. market 12 gives
        // "&market_id=12&bannersource=A"; otherwise "&cat_id=" comes before the market id.
        if (categoryId == 0) {
            url = ServiceUrls.categoryUrl + "&market_id=" + marketId + "&bannersource=A";
        } else {
            url = ServiceUrls.categoryUrl + "&cat_id=" + categoryId + "&market_id=" + marketId + "&bannersource=A";
        }
        GetProductHelperBean bean = new GetProductHelperBean();
        bean.baseUrlType = "category";
        bean.baseUrl = url;
        bean.isOpenNewPLP = true;
        // The market filter is also put in extraVal, so it is kept apart from the full base URL.
        bean.extraVal = "&market_id=" + marketId;
        PlpApiClient.getInstance()
                .loadProductList(getActivity(), bean, null);
    }

    private void onCategorySelected(View view, int position) {
        // Scrolls back to the top only when the first fully visible position is neither 0 nor 1
        // and the tapped position is not 0; e.g. tapping 7 while 5 is first scrolls up.
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Tapping the selected item again only scrolls; selection and pendingScroll stay as they
        // are.
        if (position == selectedCategory) {
            if (position != 0 && first != 0 && first != 1) {
                recyclerView.smoothScrollToPosition(0);
            }
        } else {
            selectedCategory = position;
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            if (position != 0 && first != 0 && first != 1) {
                recyclerView.smoothScrollToPosition(0);
            }
            pendingScroll = true;

        }
    }

    /**
     * Returns true when a highlight was pending and has now been cleared and scrolled to the top;
     * returns false when there was nothing to clear, so the caller handles back itself.
     */
    boolean clearSelection() {
        if (pendingScroll) {
            selectedCategory = -1;
            recyclerView.smoothScrollToPosition(0);
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
            pendingScroll = false;
            return true;
        }
        return false;
    }
}
