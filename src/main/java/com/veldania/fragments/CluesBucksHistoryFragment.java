/*
 * Shows a paged list of CluesBucks records for one group id, 20 per page, loading the next page
 * when the user scrolls to the end. onCreateView sets up the list, requests page 1, and then adds
 * the scroll listener. Three fields coordinate the paging: loading blocks a new request while one
 * is in flight, pageNumber is advanced before each scroll-triggered fetch and rolled back on
 * error, and hasMore becomes false after a page shorter than 20.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.CluesBucksBean;
import com.veldania.adapter.myaccount.CluesBucksAdapter;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CluesBucksHistoryFragment extends Fragment {
    private RecyclerView historyRecycler;
    private CluesBucksAdapter historyAdapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    /**
     * The scroll listener checks this before requesting a page. It is cleared when a page is
     * requested and set again when that page's answer or error comes back.
     */
    private boolean loading = true;
    /**
     * One-based page index sent as "page_number".
     */
    private int pageNumber = 1;
    /**
     * Cleared when a page returns 1 to 19 items. An empty or failed page leaves it true.
     */
    private boolean hasMore = true;
    /**
     * Read from the "gid" argument. If it is absent, string concatenation puts "null" into the
     * group_id parameter.
     */
    private String groupId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_cluesbucks_history_fragment, container, false);

        Bundle args = getArguments();
        if(args!=null) {
            groupId = args.getString("gid");
        }
        AppUtils.setTransparentStatusBar(getActivity());
        super.onCreate(savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        AppUtils.setElevationAndHideOther(v.findViewById(R.id.toolbar), v.findViewById(R.id.view_layout_separator), 0);
        AppUtils.setElevationAndHideOther(v.findViewById(R.id.ll_headerWrap), v.findViewById(R.id.view_layout_separator), 14.0F);
        historyRecycler = v.findViewById(R.id.rv_user_log);
        historyRecycler.setLayoutManager(layoutManager);
        LinearLayout cluesBookLayout = v.findViewById(R.id.ll_clues_book);
        historyAdapter = new CluesBucksAdapter(getActivity(), new ArrayList<CluesBucksBean>());
        historyRecycler.setNestedScrollingEnabled(false);
        historyRecycler.setAdapter(historyAdapter);
        progressBar = v.findViewById(R.id.progress_cluesbook);
        emptyText  = v.findViewById(R.id.tv_heading_cluesbooks);
        progressBar.setVisibility(View.VISIBLE);
        cluesBookLayout.setVisibility(View.VISIBLE);
        // The first page is requested before the scroll listener exists, so the listener only ever
        // asks for page 2 onward.
        loadHistory();
        historyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the end of the list is reached
                if (dy > 0) {
                    if (loading) {
                        // For example, with 5 rows on screen, the first visible at position 15 and
                        // 20 items in total, 5 + 15 >= 20 triggers the next page.
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (hasMore){
                                // Cleared before the fetch so that further scroll events cannot
                                // request the same page again while it loads.
                                loading = false;
                                ++pageNumber;
                                // The footer is shown while the page loads; every onSuccess or
                                // onError path hides it again.
                                historyAdapter.showFooter();
                                historyAdapter.notifyDataSetChanged();
                                loadHistory();
                            }else{
                                historyAdapter.hideFooter();
                                historyAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        return v;
    }

    private void loadHistory() {

        TokenRequester<List<CluesBucksBean>> tokenRequester = new TokenRequester<>(getActivity(), new TokenRequester.Listener<List<CluesBucksBean>>() {
            @Override
            public void onSuccess(List<CluesBucksBean> items) {
                // The answer can come after the screen is gone; getString below needs the host.
                if (getActivity() == null)
                    return;
                loading = true;
                progressBar.setVisibility(View.GONE);
                // Only an empty first page shows the "no history" message. An empty later page
                // leaves the existing rows as they are.
                if (items == null || items.size() == 0) {
                    if(pageNumber==1){
                        historyRecycler.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getString(R.string.no_transaction_history_available));
                    }
                }else {
                    historyRecycler.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    // Appends the page to the rows already shown.
                    historyAdapter.addItems(items);
                    if(historyAdapter.getItemCount()==0){
                        historyRecycler.setVisibility(View.GONE);
                    }
                    historyAdapter.notifyDataSetChanged();
                }
                // A page shorter than per_page_record (20) is taken as the last one. For example,
                // 45 records arrive as 20, 20 and 5, and after the third page hasMore is false. An
                // empty or null page sets hasMore true, so a later scroll asks for the following
                // page number.
                if(items!=null && items.size()>0 && items.size()<20){
                    hasMore = false;
                    historyAdapter.hideFooter();
                    historyAdapter.notifyDataSetChanged();
                }else{
                    historyAdapter.hideFooter();
                    historyAdapter.notifyDataSetChanged();
                    hasMore = true;
                }

            }

            @Override
            public List<CluesBucksBean> parseResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject responseObj = JsonUtils.getJsonObject("response", json);
                    return CluesBucksBean.parseList(responseObj);
                } catch (Exception e) {
                    LogUtils.logDebug(e.toString());
                    return null;
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On error the page number goes back and the footer is hidden, so that the next
                // scroll asks for the same page again.
                loading = true;
                --pageNumber;
                progressBar.setVisibility(View.GONE);
                historyAdapter.hideFooter();
                historyAdapter.notifyDataSetChanged();
                error.printStackTrace();
            }
        });

        tokenRequester.setUseTokenParams(true);

        // The URL carries the current pageNumber, so it must be built after the scroll listener
        // has advanced it. Missing stored values are sent as empty strings.
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        String uri = ServiceUrls.userCbRecordsUrl + "&page_number="+pageNumber+"&user_id=" + userId + "&group_id=" + groupId + "&per_page_record=20" +
                "&ttl="
                + PrefsHelper.getString(getActivity(), "ttl", "") + "&token=" + PrefsHelper.getString(getActivity(), "token", "");
        tokenRequester.fetch(uri);

    }
}
