/*
 * Collapses or expands a view by animating its layout height. Both animations report
 * willChangeBounds, and their duration grows with height: one millisecond per density-independent
 * pixel.
 */
package com.veldania.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimations {
    public static void collapse(final View view) {
        // The height is taken from the last measure pass, and the duration is height / density
        // milliseconds, so 300 px at density 2.0 gives 150 ms.
        final int height=view.getMeasuredHeight();
        Animation expandAnimation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // On the last frame the view is hidden rather than set to height 0, so it takes no
                // space afterward.
                if (interpolatedTime == 1)
                {
                    view.setVisibility(View.GONE);
                } else
                {
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // 1dp/ms
        expandAnimation.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(expandAnimation);
    }

    public static void expand(final View view) {
        // Measures the view before it is shown, so its target height is known before the animation
        // starts.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        final int height=view.getMeasuredHeight();
        Animation expandAnimation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // The last frame switches to WRAP_CONTENT, so the view can resize later if its
                // content changes.
                view.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // The view starts at 1 px and is then made visible, so it does not show at full height
        // before the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        // 1dp/ms
        expandAnimation.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(expandAnimation);
    }
}
