/*
 * Static helpers that fill a home-page section holder with community content fetched
 * asynchronously: a list of recent posts, a grid of most-liked posts, and top influencers. Each
 * one reads the user id from preferences, with "" as the default, and calls CommunityApi. In the
 * callback, a non-empty result gets an adapter and layout manager, the section is shown and the
 * listener is called. An empty result hides the empty view, title, recycler and section container.
 * Tapping a post opens PostListFragment through BaseActivity.
 */
package com.veldania.adapter.home.helper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.veldania.activities.BaseActivity;
import com.veldania.adapter.home.BrandInfluencerAdapter;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.community.CommunityApi;
import com.veldania.community.brand.views.BrandGridAdapter;
import com.veldania.community.post.models.Community;
import com.veldania.community.post.models.Post;
import com.veldania.community.post.models.request.AllPostRequest;
import com.veldania.community.post.views.PostListFragment;
import com.veldania.community.post.views.SavedPostsAdapter;
import com.veldania.listener.GenericItemListener;
import com.veldania.utils.AppUtils;
import com.veldania.utils.PrefsHelper;

public class HomeCommunityLoader {

    /**
     * Nothing changes in the holder until the fetch callback runs, and the listener receives the
     * fetched community only when it has posts.
     */
    public static void loadRecentPosts(final Activity activity, String sectionTitle, final HomeAdapter.SectionViewHolder holder, final GenericItemListener<Community> listener) {
        String userId = PrefsHelper.getString(activity, "user_id", "");
        // Differs from the most-liked request only in the final boolean, which is false here and
        // true there; the section title goes in as the third argument.
        AllPostRequest allPostRequest = new AllPostRequest(0, null, sectionTitle, userId, false, null, false);
        new CommunityApi().fetchPostList(activity.getApplication(), allPostRequest, (community, status) -> {
            // The callback calls getPosts().size() without a null check, so the result is expected
            // to carry a post list.
            if (community.getPosts().size() > 0) {
                Log.d("Community", "displayCommunityRecentPost");
                SavedPostsAdapter mSavedPostsAdapter = new SavedPostsAdapter(community.getPosts(), post -> {
                    openPost(activity, post);
                });
                // Hides post details in this compact list.
                mSavedPostsAdapter.setDetailsVisible(false);
                // Layout manager argument 1, the same as influencers; the most-liked grid passes
                // 4.
                AppUtils.setRecyclerLayoutManager(activity, holder.recyclerView, 1);
                holder.recyclerView.setAdapter(mSavedPostsAdapter);

                holder.sectionContainer.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.VISIBLE);
                // Called only after the section is visible; an empty result never calls the
                // listener.
                listener.onResult(community, 0);
            } else {
                holder.emptyView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.GONE);
                holder.sectionContainer.setVisibility(View.GONE);
            }
        });
    }

    public static void loadMostLikedPosts(final Activity activity, String sectionTitle, final HomeAdapter.SectionViewHolder holder, final GenericItemListener listener) {
        String userId = PrefsHelper.getString(activity, "user_id", "");
        AllPostRequest allPostRequest = new AllPostRequest(0, null, sectionTitle, userId, false, null, true);
        new CommunityApi().fetchPostList(activity.getApplication(), allPostRequest, (community, status) -> {
            if (community.getPosts().size() > 0) {

                Log.d("Community", "displayMostLikedPost");
                // The grid reports a tapped view, and the post is read from that view's tag in
                // onPostTagClicked.
                BrandGridAdapter mBrandGridAdapter = new BrandGridAdapter(view -> {
                    onPostTagClicked(activity, view);
                });
                mBrandGridAdapter.setPosts(community.getPosts(), true);
                AppUtils.setRecyclerLayoutManager(activity, holder.recyclerView, 4);
                holder.recyclerView.setAdapter(mBrandGridAdapter);

                holder.sectionContainer.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.VISIBLE);
                // Unlike the recent-posts loader, this passes null as the result.
                listener.onResult(null, 0);
            } else {
                holder.emptyView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.GONE);
                holder.sectionContainer.setVisibility(View.GONE);
            }
        });
    }

    public static void loadTopInfluencers(final Activity activity, final HomeAdapter.SectionViewHolder holder, final GenericItemListener listener) {
        String userId = PrefsHelper.getString(activity, "user_id", "");
        // Fetches brands for the stored user id rather than posts, and the rest follows the same
        // show-or-hide pattern.
        new CommunityApi().fetchUserBrandList(activity.getApplication(), userId, (allBrands, status) -> {
            if (allBrands.getBrands().size() > 0) {
                Log.d("Community", "displayTopInfluencer");
                BrandInfluencerAdapter mBrandInfluencerAdapter = new BrandInfluencerAdapter(activity, allBrands.getBrands());
                AppUtils.setRecyclerLayoutManager(activity, holder.recyclerView, 1);
                holder.recyclerView.setAdapter(mBrandInfluencerAdapter);

                holder.sectionContainer.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.VISIBLE);
                listener.onResult(null, 0);
            } else {
                holder.emptyView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.GONE);
                holder.sectionContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The tapped view's tag must hold a Post; any other tag throws ClassCastException.
     */
    private static void onPostTagClicked(final Activity activity, View view) {
        openPostFragment(activity, (Post) view.getTag());
    }

    private static void openPost(final Activity activity, Post post) {
        openPostFragment(activity, post);
    }

    /**
     * Both post paths end here, and the activity must be a BaseActivity for the cast to succeed.
     */
    private static void openPostFragment(final Activity activity, Post post) {
        Bundle arguments = new Bundle();
        // The flag is always false here, and the post id and brand name go to the fragment as
        // arguments.
        arguments.putBoolean("is_from_save_post", false);
        arguments.putString("post_id", post.getId());
        arguments.putString("brand_name", post.getBrandName());
        Fragment fragment = new PostListFragment();
        fragment.setArguments(arguments);
        ((BaseActivity)activity).addFragmentWithAnimation(fragment, "favourite_items", true, 1);
    }
}
