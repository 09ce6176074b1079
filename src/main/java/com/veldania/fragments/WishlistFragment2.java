/*
 * Shows the user's wishlist as a two-column grid that loads in pages of ten. onCreateView builds
 * the views and asks WishlistApi for the first page. This fragment is the WishlistListener, so
 * results come back through onWishlistLoaded, onWishlistError and onRemovedFromWishlist. isLoading
 * and offset are shared between those callbacks and the scroll listener: a fetch starts only while
 * isLoading is false, and each new page moves offset forward by pageSize. When nothing can be
 * shown, an empty view takes the list's place, and tapping it returns to the home screen.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.WishlistAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.listener.WishlistListener;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.WishlistApi;
import com.veldania.view.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.Hashtable;

public class WishlistFragment2 extends Fragment implements View.OnClickListener, WishlistListener {
    private Activity activity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private WishlistAdapter adapter;
    private View emptyView;
    private TextView emptyMessage, emptyTryAgain;
    private ImageView emptyIcon;
    /**
     * Guards against overlapping page requests. It is also left true once an empty page arrives
     * after items exist, which stops further paging.
     */
    private boolean isLoading = false;
    /**
     * offset is the index of the first item requested, and pageSize is the number of items per
     * page.
     */
    private int offset = 0, pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shopping_wishlist, container, false);
        setupViews(v);
        try {
            // The network check uses the Activity captured in onAttach, which runs before
            // onCreateView.
            if (AppUtils2.isNetworkAvailable(activity)) {
                WishlistApi.fetchWishlist(getActivity(), this, -1, offset, pageSize);
            } else {
                // When offline, the empty state is shown straight away and no request is made.
                showEmptyState(true);

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Set after the first request, and also when offline, so the scroll listener stays idle
        // until a callback resets it.
        isLoading = true;
        return v;
    }


    private void setupScrollPaging() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once the list cannot move further down, which is
                // taken as reaching its end.
                if (!recyclerView.canScrollVertically(1)) {

                    if (!isLoading) {
                        // end has been reached
                        isLoading = true;

                        // The offset advances before the request: from offset 0 with pageSize 10,
                        // the next request starts at item 10. onWishlistError steps it back if
                        // that page fails.
                        offset += pageSize;
                        WishlistApi.fetchWishlist(getActivity(), WishlistFragment2.this, -1, offset, pageSize);

                    }
                }
            }
        });
    }


    private void setupViews(View v) {
        // initial views
        View mainLayout = v.findViewById(R.id.ll_wishlist);

        boolean isFromTab = true;
        if (getArguments() != null) {
            // isFromTab ends up true when there are no arguments or when "from_tab" is false, and
            // only in that case is the padding removed.
            isFromTab = !getArguments().getBoolean("from_tab");
        }
        if (isFromTab)
            mainLayout.setPadding(0, 0, 0, 0);

        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_list);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(activity));
        // The adapter starts empty; pages are appended to it in onWishlistLoaded.
        adapter = new WishlistAdapter(activity, new ArrayList<>(), this, false);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(activity));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item takes one of the two columns.
                return 1;
            }
        });

        recyclerView.setAdapter(adapter);
        setupScrollPaging();
        emptyView = v.findViewById(R.id.ll_empty);
        emptyIcon = (ImageView) v.findViewById(R.id.iv_icon_empty_view);
        emptyMessage = (TextView) v.findViewById(R.id.tv_message_empty_view);
        emptyTryAgain = (TextView) v.findViewById(R.id.tv_try_again_empty_view);
        // Only the empty view listens for taps, and onClick handles them.
        emptyView.setOnClickListener(this);

    }

    @Override
    public void onWishlistError(int type) {
        // Step the offset back so the failed page is requested again on the next scroll. A failed
        // removal passes the item's position here, and the page fetches pass -1.
        if (type == -1 && offset > 0) {
            offset -= pageSize;
        }
        // Views are touched only while the fragment is attached, but isLoading is reset in either
        // case so the next scroll can retry.
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            // The empty state replaces the list only if no items have loaded yet; a failed later
            // page leaves the shown items in place.
            if (!AppUtils2.isNotEmpty(adapter.getItems())) {
                showEmptyState(true);
            }
        }

        isLoading = false;
    }

    private void showEmptyState(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // If no EmptyViewBean is returned, the view is shown with whatever icon and text it
            // already has.
            EmptyViewBean emptyViewBean = AppUtils.getEmptyViewBean(activity);
            if (emptyViewBean != null) {
                emptyIcon.setImageResource(emptyViewBean.getIconId());
                emptyMessage.setText(emptyViewBean.getTitle());
                emptyTryAgain.setText(emptyViewBean.getMessage());
                emptyTryAgain.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWishlistLoaded(Wishlist wishlist, int type) {
        try {
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                // A null wishlist, or one without items, means there is no more data.
                if (!AppUtils2.isNotEmpty(wishlist) || !AppUtils2.isNotEmpty(wishlist.items)) {
                    // With nothing loaded at all, the empty state is shown. Otherwise isLoading
                    // stays true, so reaching the bottom again sends no further requests.
                    if (!AppUtils2.isNotEmpty(adapter.getItems())) {
                        showEmptyState(true);
                    } else {
                        isLoading = true;
                    }
                    return;
                }

                showEmptyState(false);
                // available is passed along with the new items, which appendItems adds after those
                // the adapter already holds.
                adapter.appendItems(activity, wishlist.items, wishlist.available);
                // notifyDataSetChanged is skipped while RecyclerView is computing a layout,
                // because calling it then throws.
                if (recyclerView != null && !recyclerView.isComputingLayout() && isAdded()) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRemovedFromWishlist(boolean flag, int productId) {
        // Only a removal the server confirmed takes the item off the list.
        if (flag && isAdded()) {
            adapter.removeItem(activity, productId);
            adapter.notifyDataSetChanged();
            // When the last item is removed, the empty state replaces the list.
            if (adapter.getItems() != null && adapter.getItems().size() == 0) {
                showEmptyState(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                // Kept for the adapter, the API calls and the HomeActivity cast in onClick. It
                // stays null if the context is not an Activity.
                activity = (Activity) context;
            }
        } catch (Exception e) {
            LogUtils.logCrashlytics("Error in Wishlist onAttach");
            LogUtils.logException(e);

        }
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.ll_empty:

                try {
                    // The cast fails if the host is not a HomeActivity. That exception, like a
                    // null activity, is caught and logged, so the tap does nothing.
                    HomeActivity homeActivity = (HomeActivity) WishlistFragment2.this.activity;
                    homeActivity.goHome();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume reports the wishlist page state to AnalyticsTracker with these context
            // values and leaves a Crashlytics breadcrumb.
            Hashtable<String, Object> contextData = new Hashtable<>();
            contextData.put("pageName.page", "Home:My Account:Wishlist");
            contextData.put("cat.metaLevProp", "My Account: Wishlist");
            contextData.put("cat.subLevProp", "Wishlist");
            contextData.put("cat.leafLevProp", "Wishlist");
            contextData.put("cat.pageType", "Wishlist");
            AnalyticsTracker.trackState(getActivity(), "Home:My Account:Wishlist", contextData);
            LogUtils.logCrashlytics("Favourites list icon tapped");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Additions leave this list unchanged.
     */
    @Override
    public void onAddedToWishlist(boolean flag, int position) {}
}
