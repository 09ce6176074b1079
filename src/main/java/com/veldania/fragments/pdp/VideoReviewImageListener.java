/*
 * Glide request listener for a product's video-review thumbnail. Once the image loads, it reveals
 * the fragment's video-review views and wires two clicks: the label scrolls the page toward the
 * review, and the share image opens the video at videoUrl. Both clicks log an analytics event
 * first.
 */
package com.veldania.fragments.pdp;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.AppUtils;

class VideoReviewImageListener implements RequestListener<Drawable> {
    final ProductDetailFragment fragment;
    final String videoUrl;

    VideoReviewImageListener(ProductDetailFragment fragment, String videoUrl) {
        this.fragment = fragment;
        this.videoUrl = videoUrl;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide handle the failure itself; the views are left unchanged.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The fragment can be detached by the time the image arrives, so views are changed only
        // while it is added. Returning false lets Glide still put the drawable into the target.
        if (this.fragment.isAdded()) {
            this.fragment.bottomLayout.setVisibility(View.VISIBLE);
            this.fragment.bannerView.setVisibility(View.VISIBLE);
            this.fragment.conditionLabel.setVisibility(View.VISIBLE);
            this.fragment.conditionLabel.setOnClickListener(view -> scrollToVideoReview(view));
            this.fragment.shareImageView.setOnClickListener(view -> openVideoReview(this.videoUrl, view));
        }
        return false;
    }

    private void scrollToVideoReview(View view) {
        AnalyticsTracker.trackHome(this.fragment.activity, "pdp video tapped", "PDP|Click|VideoReview");
        // The horizontal position is kept, and the target y is the layout's top plus one screen
        // height. For example, a top of 1200 on a 1920-pixel screen scrolls to 3120.
        this.fragment.scrollView.scrollTo(this.fragment.scrollView.getScrollX(), this.fragment.bottomLayout.getTop() + AppUtils.getScreenHeight(this.fragment.activity));
    }

    private void openVideoReview(String videoUrl, View view) {
        // The attachment is checked again at click time, because the click can come long after the
        // image loaded.
        if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
            AnalyticsTracker.trackHome(this.fragment.activity, "pdp video tapped", "PDP|Click|VideoReviewSection");
            this.fragment.openVideo(videoUrl);
        }
    }
}
