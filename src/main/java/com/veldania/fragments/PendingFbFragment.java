/*
 * Shows one user's feedback items in a list that loads more pages as the user scrolls, either the
 * pending items or the completed ones depending on the "PendingFeedback" argument. onCreateView
 * builds the matching adapter, attaches a scroll listener and requests page 1. fetchFeedBackData
 * sends the request, and the raw body comes back through parseData. The parsed list then reaches
 * onResponse, or a failure reaches onError. The scroll listener and these callbacks share loading,
 * pageNo, isLoadedOnce and totalFeedBacks, which decide whether another page may be requested and
 * whether the empty message shows. Tapping a pending item opens the rating screen through
 * onFeedClick.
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
import com.veldania.adapter.myaccount.CompleteFeedbackAdapter;
import com.veldania.adapter.myaccount.PendingFeedbackAdapter;
import com.veldania.bean.myaccount.FeedbackBean;
import com.veldania.activities.myaccount.RateProductActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFbFragment extends Fragment implements PendingFeedbackAdapter.OnFeedbackButtonClick, NetworkRequest.ResponseListener<List> {
    private ProgressBar progressBar;
    private RecyclerView.Adapter feedbackAdapter;
    //isPending is the variable helps us to find the fragment has is pending flow or completed flow
    private boolean isPendingFrag = false;

    // get the total feedbacks by using this variable
    private int totalFeedBacks = -1;
    /**
     * The scroll listener fills these from the layout manager on each downward scroll, and only
     * that same check reads them.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * True while a next-page request may start. It is cleared when a request is sent and set again
     * in onResponse or onError, so one scroll burst sends at most one request.
     */
    private boolean loading = true;
    /**
     * Holds the last page requested. It is raised before each next-page request and lowered again
     * in onError when that page fails.
     */
    private int pageNo = 1;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvNoReviewFound;
    /**
     * Stays false until the first response. It decides whether an empty or failed load shows the
     * no-reviews text, and whether requests use the in-list progress row.
     */
    private boolean isLoadedOnce = false;
    String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, or with the flag false, the fragment stays in the completed flow.
        if (bundle != null && bundle.getBoolean("PendingFeedback")) {
            isPendingFrag = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_fb, container, false);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("PendingFeedback")) {
            isPendingFrag = true;
        }
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loadingFb);
        RecyclerView fbRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fbView);
        tvNoReviewFound = (TextView) view.findViewById(R.id.tv_noReviewsFound);

        // These are reset each time the view is created, so a recreated view starts again from
        // page 1 with first-load behaviour.
        isLoadedOnce = false;
        pageNo = 1;
        if (isPendingFrag) {
            // Both adapters start empty, and rows are only added by onResponse.
            feedbackAdapter = new PendingFeedbackAdapter(new ArrayList(), isPendingFrag,null);
        } else {
            feedbackAdapter = new CompleteFeedbackAdapter(new ArrayList(), null);
        }

        // Only the pending adapter reports rating-button clicks, and it reports them back to
        // onFeedClick.
        if (isPendingFrag && feedbackAdapter instanceof PendingFeedbackAdapter) {
            ((PendingFeedbackAdapter) feedbackAdapter).setOnFeedBackClickListener(this);
        }
        fbRecyclerView.setAdapter(feedbackAdapter);

        tvNoReviewFound.setVisibility(View.GONE);

        //Layout manager for recycler view
        linearLayoutManager = new LinearLayoutManager(getActivity());
        fbRecyclerView.setLayoutManager(linearLayoutManager);

        //  Listener for recyclerView lazy loading
        fbRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll (dy > 0) can request the next page, and only while
                // loading is true.
                if (dy > 0) {
                    if (loading) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // The last row is on screen when the visible child count plus the first
                        // visible position reaches the item count. Example: 5 children from
                        // position 15 with 20 items gives 20 >= 20.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // totalFeedBacks holds the server total from the latest parseData.
                            // Example: 20 items against a total of 45 requests page 2 and clears
                            // loading, so further scroll events send nothing until a reply
                            // arrives.
                            if (totalItemCount <= totalFeedBacks) {
                                loading = false;
                                pageNo++;
                                fetchFeedBackData(pageNo);
                            } else if (feedbackAdapter != null) {
                                // Otherwise the list already holds the server total, so the
                                // progress row is hidden.
                                showProgressBar(false);
                            }
                        }
                    }
                }
            }
        });
        fetchFeedBackData(1);
        return view;
    }


    /**
     * Get the data of feedbacks from server
     */
    public void fetchFeedBackData(int pageNo) {

        // The first page relies on the layout's progressBar, which onResponse hides. Later pages
        // show the adapter's progress row instead.
        if (isLoadedOnce && feedbackAdapter != null) {
            // showProgressBar and hide last feedBackBean from recycler view
            //  if it is not first request.
            showProgressBar(true);
        }

        // get user id from Shared Prefs
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        if (isPendingFrag) {
            // The page comes from the argument, and the page size is fixed at 320. Only the type
            // value differs between the two flows.
            url = ServiceUrls.userFeedbacksUrl + userId + "&type=pending&key=YOUR_FEEDBACK_API_KEY"
                    + "&page=" + pageNo + "&size=320";
        } else {
            url = ServiceUrls.userFeedbacksUrl + userId + "&type=completed&key=YOUR_FEEDBACK_API_KEY"
                    + "&page=" + pageNo + "&size=320";
        }

        // This fragment is the listener, so the body is parsed in parseData and the result is
        // delivered to onResponse or onError.
        NetworkRequest<List> request = new NetworkRequest<List>(getContext(), List.class, this);
        request.setSecureRequest(true);
        request.execute(url);
    }


    /**
     * Method to show and hide progressbar on recyclerView
     *
     * @param value true to show the progressbar, false to hide it
     */
    private void showProgressBar(boolean value) {
        // The cast matches the adapter type that onCreateView chose from the same flag.
        if (isPendingFrag) {
            ((PendingFeedbackAdapter) feedbackAdapter).showProgressBar(value);
        } else {
            ((CompleteFeedbackAdapter) feedbackAdapter).showProgressBar(value);
        }
    }

    @Override
    public void onFeedClick(boolean isRateAll, Bundle data) {
        // The adapter's bundle is passed on as the "data" extra. isRateAll is not used here.
        Intent intent = new Intent(getActivity(), RateProductActivity.class);
        intent.putExtra("data", data);
        startActivityForResult(intent, 7281);
    }

    @Override
    public List parseData(String data) throws JSONException {
        try {
            // The expected shape is response.feedbacks, holding a pending_feedback or
            // completed_feedback array with its matching total. Any exception is printed and the
            // method returns null, as it also does when the array is absent.
            JSONObject rootObject = JsonUtils.getJsonObject("response", new JSONObject(data));
            JSONArray array = null;

            if (isPendingFrag) {
                JSONObject pendingFbJsonObject = JsonUtils.getJsonObject("feedbacks", rootObject);
                array = JsonUtils.getJsonArray("pending_feedback", pendingFbJsonObject);
                // The total arrives as a string. It is parsed and overwrites the value from any
                // earlier page, and the scroll listener reads it.
                totalFeedBacks = NumberUtils.parseIntOrZero(JsonUtils.optString("total_pending_feedback", pendingFbJsonObject));
            } else {
                JSONObject completedFbJsonObject = JsonUtils.getJsonObject("feedbacks", rootObject);
                array = JsonUtils.getJsonArray("completed_feedback", completedFbJsonObject);
                totalFeedBacks = NumberUtils.parseIntOrZero(JsonUtils.optString("total_completed_feedback", completedFbJsonObject));
            }

            if (array != null) {
                return FeedbackBean.parseFeedbacks(array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onResponse(List response) {
        // A response that arrives after the view is gone is dropped without touching any state.
        if (getView() == null)
            return;

        progressBar.setVisibility(View.GONE);

        // The empty message appears only for an empty first page. An empty later page changes
        // nothing visible.
        if (!AppUtils2.isNotEmpty(response) && !isLoadedOnce) {
            tvNoReviewFound.setText(getResources().getString(R.string.no_review));
            tvNoReviewFound.setVisibility(View.VISIBLE);
        }

        // Paging is allowed again before the new rows are appended.
        loading = true;
        if (isPendingFrag) {
            ((PendingFeedbackAdapter) feedbackAdapter).addFeedBackBeans(response);
        } else {
            ((CompleteFeedbackAdapter) feedbackAdapter).addFeedBackBeans(response);
        }
        feedbackAdapter.notifyDataSetChanged();

        // From now on, requests use the in-list progress row and failures roll back the page.
        isLoadedOnce = true;
    }

    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        // A failed first page shows the empty message. A failed later page hides the progress row
        // and steps pageNo back. Example: page 3 fails, pageNo returns to 2, and the next scroll
        // requests page 3 again.
        if(!isLoadedOnce && getView() != null){
            tvNoReviewFound.setText(getResources().getString(R.string.no_review));
            tvNoReviewFound.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (isLoadedOnce && getView() != null) {
            showProgressBar(false);
            pageNo--;
            loading = true;
        }
    }
}
