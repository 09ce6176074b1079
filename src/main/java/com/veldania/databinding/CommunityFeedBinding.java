/*
 * Binds a RelativeLayout root that holds a feed list, a progress bar, and an empty-state layout
 * with three texts. bind resolves the six children by id in a fixed order. It throws when the
 * first one is absent, so a constructed binding always holds all six views. The constructor only
 * stores what bind found.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.veldania.R;
import com.veldania.community.post.views.VideoPlayerRecyclerView;

public final class CommunityFeedBinding {
    private final RelativeLayout rootView;
    public final LinearLayout emptyPostLayout;
    public final ProgressBar progressBar;
    public final VideoPlayerRecyclerView communityRecyclerView;
    public final TextView noPostTitle;
    public final TextView noPostSubTitle;
    public final TextView startBrowsingText;

    /**
     * Private, so bind is the only way in, and bind passes only non-null views.
     */
    private CommunityFeedBinding(RelativeLayout rootView,LinearLayout emptyPostLayout, ProgressBar progressBar,VideoPlayerRecyclerView communityRecyclerView,TextView noPostTitle,TextView noPostSubTitle,TextView startBrowsingText) {
        this.rootView = rootView;
        this.emptyPostLayout = emptyPostLayout;
        this.progressBar = progressBar;
        this.communityRecyclerView=communityRecyclerView;
        this.noPostTitle=noPostTitle;
        this.noPostSubTitle=noPostSubTitle;
        this.startBrowsingText=startBrowsingText;

    }


    /**
     * Lookups run in declaration order: the empty layout, progress, list, then the three texts.
     * This order decides which id the error message reports when several are absent.
     */
    public static CommunityFeedBinding bind(View rootView) {
        int id;
        // id is reassigned before each lookup and read after the block. This is how the thrown
        // message names the exact view that was missing.
        missingId: {
            id = R.id.llSavedPostEmpty;
            LinearLayout emptyPostLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyPostLayout == null) {
                break missingId;
            }
            id = R.id.progress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rvCommunity;
            // findChildViewById is generic, so the result is cast to the declared type on
            // assignment. A view with this id that is not a VideoPlayerRecyclerView throws
            // ClassCastException instead of breaking to the message below.
            VideoPlayerRecyclerView communityRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (communityRecyclerView == null) {
                break missingId;

            }

            id = R.id.tvNoPOstTitle;
            TextView noPostTitle = ViewBindings.findChildViewById(rootView, id);
            if (noPostTitle == null) {
                break missingId;

            }

            id = R.id.tvNoPostSubTitle;
            TextView noPostSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (noPostSubTitle == null) {
                break missingId;

            }

            id = R.id.tvStartBrowsing;
            TextView startBrowsingText = ViewBindings.findChildViewById(rootView, id);
            if (startBrowsingText == null) {
                break missingId;
            }
            // The root is cast, not searched for. A root that is not a RelativeLayout fails here,
            // after all six children were found.
            return new CommunityFeedBinding((RelativeLayout) rootView, emptyPostLayout, progressBar,communityRecyclerView,noPostTitle,noPostSubTitle,startBrowsingText);
        }
        // For example, if tvStartBrowsing alone is absent, every earlier check passes, id equals
        // R.id.tvStartBrowsing, and its resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


}
