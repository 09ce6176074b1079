/*
 * Animation listener that, when a hide animation ends, removes every child of the given
 * LinearLayout, sets it to GONE and tags it with 1; the stored HomeAdapter is not read here.
 */
package com.veldania.adapter.home;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class HideAnimationListener implements Animation.AnimationListener {

    final LinearLayout layout;
    final HomeAdapter homeAdapter;

    HideAnimationListener(HomeAdapter homeAdapter, LinearLayout layout) {
        this.homeAdapter = homeAdapter;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Doing this only at the end keeps the views on screen while the animation plays.
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
        layout.setTag(1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
