/*
 * Shows the user's product feedback as a paged list, either pending or completed depending on the
 * "PendingFeedback" argument. Each page is requested through TokenRequester, and the fragment
 * itself acts as the listener. parseResponse turns the JSON into FeedbackBean items and records
 * the server's total. onSuccess then appends the items to the adapter. The scroll listener
 * requests the next page when the user reaches the end, while canLoadMore and loaded decide which
 * loading indicator shows and whether another request may start.
 */
package com.veldania.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.myaccount.RateProductActivity;
import com.veldania.adapter.myaccount.FeedbackAdapter;
import com.veldania.adapter.myaccount.FeedbackAdapter2;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both adapter types are held as a plain RecyclerView.Adapter, so every use casts on isPending;
 * adapter and isPending must always be set together.
 */
public class FeedbackListFragment extends Fragment implements TokenRequester.Listener<List<FeedbackBean>> {

    private boolean isPending = false;
    private ProgressBar progressBar;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private int page = 1;
    private boolean canLoadMore = true;
    /**
     * Total item count reported by the server for the current type, set in parseResponse; -1 until
     * the first response arrives.
     */
    private int totalItems = -1;
    private TextView emptyText;
    private int firstVisible;
    private int visibleCount;
    private int totalCount;
    /**
     * False until the first page succeeds; it separates the first load (full-screen progress bar
     * and empty text) from later pages (adapter footer or progress row).
     */
    private boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean("PendingFeedback"))
            isPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_fb, container, false);
        if (getArguments() != null && getArguments().getBoolean("PendingFeedback"))
            isPending = true;
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loadingFb);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_fbView);
        emptyText = (TextView) view.findViewById(R.id.tv_noReviewsFound);
        loaded = false;
        // Pending items need the rate action, so only FeedbackAdapter2 gets a listener that opens
        // RateProductActivity.
        adapter = isPending ? new FeedbackAdapter2(new ArrayList<FeedbackBean>(), isPending, null) : new FeedbackAdapter(new ArrayList<FeedbackBean>());
        if (isPending && adapter instanceof FeedbackAdapter2) {
            ((FeedbackAdapter2) adapter).setListener((isPendingItem, data) -> openRateProduct(isPendingItem, data));
        }
        recyclerView.setAdapter(adapter);
        emptyText.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging, and canLoadMore stays false while a
                // page request is in flight, so each end-of-list reach starts at most one request.
                if (dy > 0) {
                    if (canLoadMore) {
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        // The end is reached when the last visible index reaches the loaded count:
                        // with 8 children visible from position 312 and 320 items loaded, 312 + 8
                        // >= 320.
                        if ((visibleCount + firstVisible) >= totalCount) {
                            // Another page is fetched only while the loaded count does not exceed
                            // the server total, e.g. 320 loaded against a total of 700 requests
                            // page 2.
                            if (totalCount <= totalItems) {
                                canLoadMore = false;
                                page += 1;
                                loadPage(page);
                            } else {
                                if (adapter != null) {
                                    setAdapterLoading(false);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Each new view restarts from page 1, and the new adapter starts empty.
        page = 1;
        loadPage(1);
        return view;
    }

    private void loadPage(int i) {
        // The adapter's loading row is shown only for later pages; the first page relies on the
        // layout's progress bar.
        if (loaded && adapter != null) {
            setAdapterLoading(true);
        }
        String id = PrefsHelper.getString(getActivity(), "user_id", "");
        // The two URLs differ only in the type parameter, and each page holds up to 320 items.
        String url = isPending ?
                ServiceUrls.userFeedbacksUrl + id + "&type=pending&key=YOUR_API_KEY&page=" + i + "&size=320" :
                ServiceUrls.userFeedbacksUrl + id + "&type=completed&key=YOUR_API_KEY&page=" + i + "&size=320";
        TokenRequester<List<FeedbackBean>> requester = new TokenRequester<List<FeedbackBean>>(getContext(), this);
        requester.setUseTokenParams(true);
        requester.fetch(url);
    }

    @Override
    public void onSuccess(List<FeedbackBean> feedbacks) {
        // The response can arrive after the view is destroyed, and then the view fields must not
        // be touched.
        if (getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The "no review" text appears only when the very first page is empty; an empty later page
        // leaves the list as it is.
        if (((!AppUtils2.isNotEmpty(feedbacks))) && (!loaded)) {
            emptyText.setText(getResources().getString(R.string.no_review));
            emptyText.setVisibility(View.VISIBLE);
        }
        // Paging is unlocked again here, after the request that the scroll listener started has
        // returned.
        canLoadMore = true;
        if(isPending) {
            ((FeedbackAdapter2) adapter).addItems(feedbacks);
        } else {
            ((FeedbackAdapter) adapter).addFeedbacks(feedbacks);
        }
        // The adapters append the items to their lists, and a full refresh then redraws the new
        // rows.
        adapter.notifyDataSetChanged();
        loaded = true;
    }

    @Override
    public List<FeedbackBean> parseResponse(String response) {
        try {
            List<FeedbackBean> list = null;
            JSONArray array = null;
            JSONObject jsonObject = JsonUtils.getJsonObject("response", new JSONObject(response));
            if(isPending) {
                array = JsonUtils.getJsonArray("pending_feedback", JsonUtils.getJsonObject("feedbacks", jsonObject));
                JSONObject object = JsonUtils.getJsonObject("feedbacks", jsonObject);
                // totalItems is updated on every page, so the paging check in the scroll listener
                // always uses the latest total from the server.
                totalItems = NumberUtils.parseIntOrZero(JsonUtils.optString("total_pending_feedback", object));
            } else {
                array = JsonUtils.getJsonArray("completed_feedback", JsonUtils.getJsonObject("feedbacks", jsonObject));
                JSONObject object = JsonUtils.getJsonObject("feedbacks", jsonObject);
                totalItems = NumberUtils.parseIntOrZero(JsonUtils.optString("total_completed_feedback", object));
            }
            // A response without the feedback array yields null; any parsing exception also ends
            // in null.
            if (array != null) {
                list = FeedbackBean.parseFeedbacks(array);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        // When the first page fails, the list stays empty and the "no review" text replaces the
        // progress bar.
        if ((!loaded) && (getView() != null)) {
            emptyText.setText(getResources().getString(R.string.no_review));
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // When a later page fails, the page number rolls back, so the next scroll end asks for the
        // same page again, and paging is unlocked.
        if (loaded) {
            page -= 1;
            canLoadMore = true;
            if (adapter != null) {
                setAdapterLoading(false);
            }
        }
    }

    private void openRateProduct(boolean isPending, Bundle data) {
        Intent intent = new Intent(getActivity(), RateProductActivity.class);
        intent.putExtra("data", data);
        // The rating screen is started with request code 7281, and the item's bundle is passed as
        // the "data" extra.
        startActivityForResult(intent, 7281);
    }

    /**
     * The footer or progress row is shown or hidden through whichever adapter type isPending
     * selected.
     */
    private void setAdapterLoading(boolean value) {
        if(isPending) {
            ((FeedbackAdapter2) adapter).setProgressVisible(value);
        } else {
            ((FeedbackAdapter) adapter).setFooterVisible(value);
        }
    }
}
