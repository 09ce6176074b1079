/*
 * Shows the search term from the arguments together with a horizontal list of trending searches
 * fetched from searchTrendingsUrl. Tapping an entry starts a new product search for that entry's
 * seoName through PLPNetworkUtils. setView builds the list with an empty adapter, starts the fetch
 * and records an analytics state with a zero result count. The bean passed in the arguments is
 * used only to tag that analytics query, and its one-shot flags are reset after use.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.plp.NPFAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.NPFSearchBean;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.RecyclerItemClickListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PLPParsers;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.AppUtils2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NPFFragment extends Fragment {

	public static final String TAG = NPFFragment.class.getName();

	/**
	 * productHelperBean comes from the arguments and only feeds trackPLPState.
	 * getProductHelperBean is rebuilt on each tap of a trending entry.
	 */
	private GetProductHelperBean productHelperBean, getProductHelperBean;
	private NPFAdapter npfAdapter;
	private TextView  tvBlockTitle;
	/**
	 * blockTitle is written by parseData and read later by onResponse, so the title shown always
	 * belongs to the latest parsed response.
	 */
	private String searchString,blockTitle;
	private Activity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the context is not an Activity, the cast fails, the stack trace is printed and
			// activity stays null.
			activity = (Activity) context;
		}
		catch (Exception e) {
			e.printStackTrace();;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// With no arguments, searchString stays null, and setView needs it to be set.
		if (bundle == null)
			return;

		searchString = bundle.getString("search_string");
		productHelperBean = bundle.getParcelable("plp_api_response_object");

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_npf, container, false);
		setView(rootView);

		return  rootView;
	}

	private void setView(View rootView) {

		tvBlockTitle = rootView.findViewById(R.id.tv_block_title);
		TextView tvSearch = rootView.findViewById(R.id.tv_search);
		// Pluses in the query become spaces for display, for example "red+shoes" shows as "red
		// shoes".
		tvSearch.setText(searchString.replaceAll("\\+", " "));

		RecyclerView rvTrending = rootView.findViewById(R.id.rc_list);
		rvTrending.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		// The adapter starts with a null list and gets data only when setNPFBlock succeeds with a
		// non-empty result.
		npfAdapter = new NPFAdapter(activity, null);
		rvTrending.setAdapter(npfAdapter);
		rvTrending.addOnItemTouchListener(new RecyclerItemClickListener(activity, rvTrending, new OnRecyclerItemClickListener(){

			@Override
			public void onItemClick(View view, int position) {
				ArrayList<NPFSearchBean> list = npfAdapter.getList();
				String searchQuery = "";
				if (AppUtils2.isNotEmpty(list)) {
					try {
						searchQuery = list.get(position).seoName;
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				// An empty seoName, or a failed lookup at that position, leaves searchQuery empty
				// and the tap does nothing.
				if (searchQuery.length() > 0) {
					String baseUrl = null;
					try {
						// The query is URL-encoded, so "red shoes" becomes "red+shoes". If
						// encoding throws, baseUrl stays null and the request is still built with
						// it.
						baseUrl = ServiceUrls.searchUrl + URLEncoder.encode(searchQuery, "UTF-8") + "&z=" + AppUtils2.getZettataValue(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}

					getProductHelperBean = new GetProductHelperBean();
					getProductHelperBean.baseUrlType = "search";
					getProductHelperBean.baseUrl = baseUrl;
					getProductHelperBean.isOpenNewPLP = true;
					getProductHelperBean.extraVal = searchQuery;
					// isTrendingResult marks the new search so that its own analytics call tags
					// the query as Trending.
					getProductHelperBean.isTrendingResult = true;
					PLPNetworkUtils.getInstance(activity).getProduct(activity, getProductHelperBean, null);

				}
			}
		}));

		// The fetch starts before tracking runs. The tracking call does not wait for the trending
		// list.
		setNPFBlock();

		try{
			trackPLPState("search", activity, "" + searchString);
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}

	public void setNPFBlock(){
		NetworkRequest.ResponseListener mResponseListener = new NetworkRequest.ResponseListener<ArrayList<NPFSearchBean>>() {
			@Override
			public ArrayList<NPFSearchBean> parseData(String response) throws JSONException {
				JSONObject jsonObject=new JSONObject(response);
				jsonObject = JsonUtils.getJsonObject("response", jsonObject);
				// The title is taken from the "response" object during parsing and held in the
				// field for onResponse.
				blockTitle = JsonUtils.optString("block_title", jsonObject);
				PLPParsers plpParsers = new PLPParsers();
				return plpParsers.parseSearchTrending(jsonObject);
			}
			@Override
			public void onResponse(ArrayList<NPFSearchBean> data) {
				// An empty or null result leaves both the title and the list untouched.
				if (AppUtils2.isNotEmpty(data)) {
					try {
						tvBlockTitle.setText(blockTitle);
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					npfAdapter.setList(activity, data);
					npfAdapter.notifyDataSetChanged();
				}

			}

			// Errors are ignored, so the list keeps whatever it last showed, possibly nothing.
			@Override
			public void onError(VolleyError error) {

			}
		};

		NetworkRequest networkRequest = new NetworkRequest(activity,String.class,mResponseListener);
		networkRequest.setRequestMethod(Request.Method.GET);
		networkRequest.execute(ServiceUrls.searchTrendingsUrl);
	}

	/**
	 * Records one analytics state for this screen. A context of "search" gives page name "Search
	 * Results Page" and count "ZERO"; any other value gives "Product List" and "plp|ZERO".
	 */
	private void trackPLPState(String context, Activity activity, String searchQuery){
		try {
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			OmnitureTrackingHelper.OmnituereDataBuilder builder = omnitureTrackingHelper.new OmnituereDataBuilder();

			builder.setPageName(("search".equalsIgnoreCase(context) ? "Search Results Page" : "Product List"))
					.setPageType(!"search".equalsIgnoreCase(context) ? "Product List" : "Search Results Page")
					.setSearchResultCount(("search".equalsIgnoreCase(context) ? "ZERO" : "plp|ZERO"))
					.setQuery(searchQuery).setEvents("event6");

			try {
				// The query tag is chosen in this order: autosuggest position, then trending, then
				// recent, then none. For example, "shoes" at autosuggest position 2 with category
				// "-1" becomes "shoes|AS|keyword|2|None".
				if (AppUtils2.isNotEmpty(productHelperBean) && productHelperBean.autoSuggestPosition != -1) {

					if (productHelperBean.selectedSearchCat != null
							&& !productHelperBean.selectedSearchCat.equalsIgnoreCase("-1")) {
						builder.setASQuery(searchQuery + "|AS|category - " + productHelperBean.selectedSearchCat + "|" + productHelperBean.autoSuggestPosition + "|None");
					} else {
						builder.setASQuery(searchQuery + "|AS|keyword|" + productHelperBean.autoSuggestPosition + "|None");
					}
					// Each flag is reset after its use, so a later call with the same bean does
					// not tag the query the same way again.
					productHelperBean.autoSuggestPosition = -1;

				} else if (productHelperBean.isTrendingResult) {
					builder.setQuery(searchQuery + "|Trending|None|None|None");

					productHelperBean.isTrendingResult = false;

				} else if (productHelperBean.isRecentSearch) {
					builder.setQuery(searchQuery + "|Recent|None|None|None");
					productHelperBean.isRecentSearch = false;
				} else {
					builder.setQuery(searchQuery + "|None|None|None|None");
				}

			} catch (Exception e) {
				LogUtils.logException(e);
			}

			builder.omniTrackState(activity);
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}

}
