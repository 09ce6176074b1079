/*
 * Animates a `Ratingbar` from its progress at construction time to a target by linear
 * interpolation, setting the truncated value on each frame and requesting layout.
 */
package com.veldania.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.veldania.view.Ratingbar;

public class RatingBarAnimation extends Animation{

    private Ratingbar ratingBar;

    private float targetProgress;
    private float startProgress;

    public RatingBarAnimation(Ratingbar ratingBar, int toProgress) {
        this.startProgress = ratingBar.getProgress();
        this.ratingBar = ratingBar;
        this.targetProgress = toProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // Example: start 20, target 80 and interpolatedTime 0.5 give 50. The int cast truncates,
        // so 49.9 becomes 49.
        float progress = startProgress + (targetProgress - startProgress) * interpolatedTime;
        ratingBar.setProgress((int)progress);
        ratingBar.requestLayout();

    }
}
