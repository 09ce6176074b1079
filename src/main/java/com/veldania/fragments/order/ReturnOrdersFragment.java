/*
 * Shows a paged list of return items in a RecyclerView, fetching ten per page from ReturnNetwork
 * and appending each answer to a ReturnsAdapter. A scroll listener starts the next page when the
 * user scrolls down to the last row, and a busy flag keeps two requests from running at once. A
 * page that repeats an already listed id, or that comes back empty, stops further paging; a failed
 * page is retried on the next scroll. Row actions from the adapter open details or courier upload,
 * or confirm a cancellation that is then applied to the row in place.
 */
package com.veldania.fragments.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.myaccount.ReturnsAdapter;
import com.veldania.bean.order.ReturnItemBean;
import com.veldania.dialog.returns.ReturnDialog;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.network.ReturnNetwork;
import com.veldania.utils.ui.ReturnNavigator;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrdersFragment extends Fragment {
    private ReturnsAdapter returnsAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * One-based index of the last page requested; the scroll listener increments it before each
     * further request, and onPageResult steps it back after a failed page so that page is asked
     * for again.
     */
    private int page = 1;
    /**
     * Despite its name, true means no request is outstanding and another may start; loadPage
     * clears it and onPageResult sets it again.
     */
    private boolean isLoading = true;
    private int visibleItemCount = 0, totalItemCount = 0, firstVisiblePosition = 0;
    /**
     * Once false, the scroll listener only hides the footer; nothing in this class sets it back to
     * true.
     */
    private boolean hasMoreItems = true;

    public static ReturnOrdersFragment newInstance() {
        return new ReturnOrdersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called to hide the toolbar items on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_my_orders);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts empty; its list is the one that appendReturnItems and
        // markReturnCancelled read and change.
        returnsAdapter = new ReturnsAdapter(new ArrayList<ReturnItemBean>(), getContext());
        recyclerView.setAdapter(returnsAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // check for scroll down
                if (dy > 0) {
                    if (isLoading) {
                        // With 5 rows on screen and the first at position 15, 5 + 15 = 20 reaches
                        // a total of 20 items, so the end test below passes.
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        // reached the end of the list: load the next page
                        if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                            if (hasMoreItems) {
                                // Clearing the flag here, before loadPage clears it again, stops
                                // further scroll events from starting a second request before the
                                // first answers.
                                isLoading = false;
                                page++;
                                returnsAdapter.showLoadingFooter();
                                loadPage(page);
                            } else {
                                if (returnsAdapter != null) {
                                    returnsAdapter.hideLoadingFooter();
                                    returnsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        });
        returnsAdapter.setListener((item, position, action) ->
                onReturnAction(item, position, action));
        // The first page is requested as soon as the view exists; later pages come only from the
        // scroll listener.
        loadPage(page);
        return view;
    }

    private void loadPage(int page) {
        // No further load starts until this request has answered.
        isLoading = false;
        // Each request asks for 10 items of the given page; the answer comes back through the
        // callback to onPageResult.
        new ReturnNetwork().fetchReturnRequests(getActivity(), page, 10,
                (mListBean, status) -> onPageResult(mListBean, status));
    }

    private void onPageResult(java.util.List<ReturnItemBean> list, int status) {
        // The answer has arrived, so the next scroll to the end may start another load.
        isLoading = true;
        // A failed request (no list) or a nonzero status shows the empty message only when no
        // returns are listed yet.
        if (status == 0 && list != null) {
            appendReturnItems(list);
        } else if (getView() != null && returnsAdapter.getReturns().isEmpty()) {
            getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_noReturns).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Let the next scroll request the failed page again.
            if (page > 1) page--;
            returnsAdapter.hideLoadingFooter();
            returnsAdapter.notifyDataSetChanged();
        }
    }

    private void onReturnAction(ReturnItemBean item, int position, int action) {
        // A position of -1 carries no row, so the action is ignored.
        if (position == -1) return;
        // 0: view details, 1: cancel return, 2: hand over to courier
        switch (action) {
            case 0:
                ReturnNavigator.getInstance().openReturnDetail(getActivity(), item);
                return;
            case 1:
                // Only the cancel action is tracked, and tracking happens before its dialog opens.
                AccountTracker.trackMenuItemClick(getContext(), false, "Home:My Return: Cancel");
                showCancelDialog(item, position);
                return;
            case 2:
                ReturnNavigator.getInstance().openUploadCourier(getActivity(), item);
                break;
        }
    }

    private void showCancelDialog(ReturnItemBean item, int position) {
        // The dialog calls back only on confirmation, and the row is then changed locally without
        // reloading the list.
        new ReturnDialog().show(getActivity(), item,
                view -> onCancelConfirmed(position, view));
    }

    private void onCancelConfirmed(int position, View view) {
        markReturnCancelled(position);
    }

    private void markReturnCancelled(int position) {
        // Marks the row at this position as cancelled in place: hides its cancel link, sets status
        // code "4" and its text, then redraws the list.
        returnsAdapter.getReturns().get(position).cancelReturnLink = false;
        returnsAdapter.getReturns().get(position).status = "4";
        returnsAdapter.getReturns().get(position).statusText = "Return Cancelled By Customer";
        returnsAdapter.notifyDataSetChanged();
    }

    private void appendReturnItems(java.util.List<ReturnItemBean> newReturns) {
        // All work happens only while the view exists; a result that arrives after the view is
        // gone is dropped.
        if (getView() != null) {
            getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
            // an already listed return in the new page means there are no more pages
            for (int i = 0; i < returnsAdapter.getReturns().size(); i++) {
                for (int j = 0; j < newReturns.size(); j++) {
                    // Return ids are compared ignoring case, and one match ends both loops; with
                    // listed ids A and B and a new page of B and C, paging stops and nothing from
                    // the page is appended.
                    if (returnsAdapter.getReturns().get(i).returnId.equalsIgnoreCase(newReturns.get(j).returnId)) {
                        hasMoreItems = false;
                        break;
                    }
                }
                if (!hasMoreItems) break;
            }
            if (hasMoreItems) {
                // An empty page, or one whose first entry is null, also ends paging; if nothing
                // was ever listed, the empty message replaces the list.
                if (newReturns != null && !newReturns.isEmpty() && newReturns.get(0) != null) {
                    returnsAdapter.addReturns(newReturns);
                } else {
                    hasMoreItems = false;
                    returnsAdapter.hideLoadingFooter();
                    returnsAdapter.notifyDataSetChanged();
                    if (returnsAdapter.getReturns().isEmpty()) {
                        getView().findViewById(R.id.tv_noReturns).setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } else {
                returnsAdapter.hideLoadingFooter();
                returnsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search_bar).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
    }

    /**
     * Callback shape for a row action: the item, its adapter position and an action code as
     * handled by onReturnAction.
     */
    public interface OnReturnActionListener {
        void onAction(ReturnItemBean item, int position, int action);
    }
}
