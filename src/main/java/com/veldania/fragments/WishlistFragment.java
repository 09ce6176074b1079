/*
 * Shows a saved-items screen with three parts: a horizontal row of wishlist products, a row of
 * saved community posts, and a list of recommended products. onCreateView binds the layout,
 * creates the wishlist adapter, starts observing saved posts through an activity-scoped
 * PostViewModel, and then fetches the wishlist if the network is available. The WishlistListener
 * callbacks update the wishlist adapter, and each load result also requests recommendations. A
 * local "update_bookmark_data" broadcast, registered in onCreate and unregistered in onDestroy,
 * reloads saved posts or the wishlist depending on its action. Clicks go home or push
 * PostListFragment or WishlistFragment2 through BaseActivity.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.adapter.WishlistAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.home.ProductDetail;
import com.veldania.community.post.models.Community;
import com.veldania.community.post.models.Post;
import com.veldania.community.post.viewmodels.PostViewModel;
import com.veldania.community.post.views.PostListFragment;
import com.veldania.community.post.views.SavedPostsAdapter;
import com.veldania.community.post.models.request.AllPostRequest;
import com.veldania.databinding.SavedItemsBinding;
import com.veldania.listener.WishlistListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.utils.network.WishlistApi;
import com.veldania.view.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class WishlistFragment extends Fragment implements View.OnClickListener,
        WishlistListener {
    /**
     * Set in onAttach only when the context is an Activity. onClick and openSavedPost cast it to
     * HomeActivity or BaseActivity.
     */
    private Activity activity;
    /**
     * Created in onCreateView. Every method that touches it needs the fragment's view to exist.
     */
    private SavedItemsBinding binding;
    private WishlistAdapter wishlistAdapter;
    /**
     * A "bookmark" action reloads saved posts only while the view exists, because
     * observeSavedPosts needs the binding and getViewLifecycleOwner, which throws without a view.
     * A "wishlist" action fetches again with 8 as the last argument, where the first load uses 10.
     * onWishlistLoaded then discards the result if the fragment is no longer added.
     */
    private BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("data");
            if (b != null) {
                if ("bookmark".equalsIgnoreCase(b.getString("action"))) {
                    if (getView() != null) {
                        observeSavedPosts();
                    }
                } else if ("wishlist".equalsIgnoreCase(b.getString("action"))) {
                    WishlistApi.fetchWishlist(getActivity(), WishlistFragment.this, -1, 0, 8);
                }
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context tabActivity) {
        super.onAttach(tabActivity);
        // Any failure here is logged, and activity stays null.
        try {
            if (tabActivity instanceof Activity)
                this.activity = (Activity) tabActivity;
        } catch (Exception e) {
            LogUtils.logCrashlytics("Error in Wishlist onAttach");
            LogUtils.logException(e);
        }

    }

    @Override
    public void onClick(View v) {
        // goHome needs a HomeActivity host. A failed cast is caught and logged. The other branches
        // all add their fragment under the tag "favourite_items".
        if (v.getId() == R.id.tvStartShopping) {
            try {
                ((HomeActivity) activity).goHome();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else if (v.getId() == R.id.tvStartBrowsing) {
            PostListFragment fragment = new PostListFragment();
            ((BaseActivity) activity).addFragmentWithAnimation(fragment, "favourite_items", true,
                    1);
        } else if (v.getId() == R.id.tvSavedPostViewAll) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_save_post", true);
            Fragment fragment = new PostListFragment();
            fragment.setArguments(bundle);
            ((BaseActivity) activity).addFragmentWithAnimation(fragment, "favourite_items", true,
                    1);
        } else if (v.getId() == R.id.tvWishListViewAll) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_tab", true);
            Fragment fragment = new WishlistFragment2();
            fragment.setArguments(bundle);
            ((BaseActivity) activity).addFragmentWithAnimation(fragment, "favourite_items", true,
                    1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter("update_bookmark_data");
            // Registered here rather than in onCreateView, so broadcasts keep arriving until
            // onDestroy even while the view is destroyed. That is why the receiver checks getView
            // before it touches views.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    bookmarkReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wishlist, container, false);
        binding = SavedItemsBinding.bind(rootView);
        // The adapter has to exist before the fetch starts, because onWishlistLoaded and
        // onRemovedFromWishlist use it.
        setupWishlistView();
        try {
            if (AppUtils2.isNetworkAvailable(activity)) {
                WishlistApi.fetchWishlist(getActivity(), this, -1, 0, 10);
            } else {
                // Offline, the wishlist empty state is shown at once and no fetch is made.
                showWishlistEmptyState(true);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Pairs with the registration in onCreate, which uses the same guard.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Sends the wishlist page state to analytics on every resume, not only on first
            // display.
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("pageName.page", "Home:My Account:Wishlist");
            data.put("cat.metaLevProp", "My Account: Wishlist");
            data.put("cat.subLevProp", "Wishlist");
            data.put("cat.leafLevProp", "Wishlist");
            data.put("cat.pageType", "Wishlist");
            AnalyticsTracker.trackState(getActivity(), "Home:My Account:Wishlist", data);
            LogUtils.logCrashlytics("Favourites list icon tapped");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddedToWishlist(boolean added, int pos) {
        // No need to do anything here
    }

    @Override
    public void onWishlistError(int count) {
        // No need to do anything here
    }

    @Override
    public void onRemovedFromWishlist(boolean success, int position) {
        // On success, removes the item at the reported position. The empty state appears once the
        // adapter holds no items.
        if (success && isAdded()) {
            wishlistAdapter.removeItem(activity, position);
            wishlistAdapter.notifyDataSetChanged();
            // A null item list does not count as empty here, so the empty state is not shown for
            // it.
            if (wishlistAdapter.getItems() != null && wishlistAdapter.getItems().size() == 0) {
                showWishlistEmptyState(true);
            }
        }
    }

    @Override
    public void onWishlistLoaded(Wishlist wishlist, int availableCount) {
        try {
            if (isAdded()) {
                binding.progressBar1.setVisibility(View.GONE);
                if (AppUtils2.isNotEmpty(wishlist) && AppUtils2.isNotEmpty(wishlist.items)) {
                    showWishlistEmptyState(false);
                    if (wishlist.items.size() > 3) {
                        binding.wishListViewAllText.setVisibility(View.VISIBLE);
                    } else {
                        binding.wishListViewAllText.setVisibility(View.GONE);
                    }
                    wishlistAdapter.clearItems();
                    wishlistAdapter.appendItems(activity, wishlist.items, wishlist.available);
                    // RecyclerView throws if it is notified of changes while it is computing a
                    // layout, so the notify is skipped in that case.
                    if (!binding.wishListRecyclerView.isComputingLayout() && isAdded()) {
                        wishlistAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (!AppUtils2.isNotEmpty(wishlistAdapter.getItems())) {
                        showWishlistEmptyState(true);
                    }
                }
                loadRecommendations(binding.gridRecyclerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupWishlistView() {
        // Starts empty and is filled by onWishlistLoaded. It is created once per view, together
        // with its item decoration.
        wishlistAdapter = new WishlistAdapter(activity, new ArrayList<>(), this, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        binding.wishListRecyclerView.setLayoutManager(layoutManager);
        binding.wishListRecyclerView.addItemDecoration(new ItemSpacingDecoration(activity));
        binding.wishListRecyclerView.setAdapter(wishlistAdapter);

        binding.startBrowsingText.setOnClickListener(this);
        binding.startShoppingText.setOnClickListener(this);
        binding.savedPostViewAllText.setOnClickListener(this);
        binding.wishListViewAllText.setOnClickListener(this);
        observeSavedPosts();
    }

    private void showWishlistEmptyState(boolean isEmpty) {
        if (isEmpty) {
            // The empty layout and the list layout are always switched together, so exactly one of
            // them is visible.
            binding.wishListEmptyLayout.setVisibility(View.VISIBLE);
            binding.wishListLayout.setVisibility(View.GONE);
        } else {
            binding.wishListEmptyLayout.setVisibility(View.GONE);
            binding.wishListLayout.setVisibility(View.VISIBLE);
        }
    }

    private void observeSavedPosts() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        binding.savedPostRecyclerView.setLayoutManager(layoutManager);
        // The ViewModel is scoped to the host activity, and its LiveData is observed with the
        // view lifecycle as owner. The host must implement ViewModelStoreOwner.
        // Each call replaces this view's observers. This happens at setup and again on every
        // "bookmark" broadcast while the view exists.
        final PostViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(PostViewModel.class);
        // Uses the stored user id, or an empty string when none is saved.
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        AllPostRequest allPostRequest = new AllPostRequest(1, null, null, userId, true, null, false);
        // The fetch starts before the observers are attached. LiveData delivers its latest value
        // to an observer once it becomes active, so the result is not lost.
        viewModel.fetchPosts(allPostRequest);
        LifecycleOwner owner = getViewLifecycleOwner();
        viewModel.getPosts().removeObservers(owner);
        viewModel.getPageStatus().removeObservers(owner);
        viewModel.getPosts().observe(owner, this::showSavedPosts);
        viewModel.getPageStatus().observe(owner, this::showSavedPostsEmptyState);
    }

    /**
     * Hides the progress bar and builds a new adapter on each emission. "View all" is shown only
     * above three posts, and tapping a post opens it through openSavedPost.
     */
    private void showSavedPosts(Community posts) {
        binding.progressBar2.setVisibility(View.GONE);
        if (posts.getPosts().size() > 0) {
            binding.savedPostEmptyLayout.setVisibility(View.GONE);
            binding.savePostLayout.setVisibility(View.VISIBLE);
            if (posts.getPosts().size() > 3) {
                binding.savedPostViewAllText.setVisibility(View.VISIBLE);
            } else {
                binding.savedPostViewAllText.setVisibility(View.GONE);
            }
            SavedPostsAdapter adapter = new SavedPostsAdapter(posts.getPosts(), this::openSavedPost);
            binding.savedPostRecyclerView.setAdapter(adapter);
        } else {
            binding.savedPostEmptyLayout.setVisibility(View.VISIBLE);
            binding.savePostLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only status -4 switches to the saved-posts empty layout. Any other status only hides the
     * progress bar.
     */
    private void showSavedPostsEmptyState(Integer pageStatus) {
        binding.progressBar2.setVisibility(View.GONE);
        if (pageStatus == -4) {
            binding.savedPostEmptyLayout.setVisibility(View.VISIBLE);
            binding.savePostLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the post list in saved-posts mode, positioned by the post's id and brand name.
     */
    private void openSavedPost(Post post) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_save_post", true);
        bundle.putString("post_id", post.getId());
        bundle.putString("brand_name", post.getBrandName());
        Fragment fragment = new PostListFragment();
        fragment.setArguments(bundle);
        ((BaseActivity) activity).addFragmentWithAnimation(fragment, "favourite_items", true,
                1);
    }

    /**
     * Requests items with type "N" and no category id. The result goes to showRecommendations.
     */
    private void loadRecommendations(RecyclerView mRecyclerView) {

        Map paramMap = AppUtils2.getAbResultMap(activity);

        NetworkRequests.loadHomeItems(activity, "N", null, null, paramMap, false, (productList, status) -> showRecommendations(mRecyclerView, productList, status));
    }

    /**
     * The result is applied only while a WishlistFragment is the current, added fragment, so a
     * response that arrives after the user has navigated away is ignored. The adapter uses the
     * "WISHLIST" page with no category.
     */
    private void showRecommendations(RecyclerView mRecyclerView, List<ProductDetail> prodotituList, int toIndex) {
        Fragment fragment = AppUtils2.getCurrentFragment(activity);
        if (fragment instanceof WishlistFragment && fragment.isAdded()) {
            HomeAdapter adapter = new HomeAdapter
                    (activity, prodotituList, this, 0, false,
                            "", false,
                            0, "WISHLIST", false, null);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
