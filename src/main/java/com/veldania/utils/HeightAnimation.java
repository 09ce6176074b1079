/*
 * Animates a view's layout height between 0 and the height in its layout params. The constructor
 * picks the direction from the current visibility, and applyTransformation steps the height each
 * frame. The two static helpers measure views at the full screen width so their layout-param
 * heights hold real pixel values before this animation reads them.
 */
package com.veldania.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

public class HeightAnimation extends Animation {

    private View view;
    private int originalHeight;
    private int initialVisibility;

    public HeightAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        // The target height is read from layout params at construction, so set it first, for
        // example with setHeightToMeasured.
        originalHeight = view.getLayoutParams().height;
        initialVisibility = this.view.getVisibility();

        // A hidden view is shown at height 0 so it grows from nothing; a visible view will shrink
        // instead.
        if (initialVisibility == View.GONE || initialVisibility == View.INVISIBLE) {
            this.view.setVisibility(View.VISIBLE);
            this.view.getLayoutParams().height = 0;
        }
    }

    public static void setHeightToMeasured(Activity activity, View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        int correctWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);

        // Width is forced to exactly the screen width and height is unspecified, so the measured
        // height is what the content needs at full width.
        view.measure(correctWidthMeasureSpec, widthMeasureSpec);
        view.getLayoutParams().height = view.getMeasuredHeight();
    }

    public static void measureAndSetHeights(Activity activity,
                                            View[] viewArray) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int correctWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);

        // Only non-null views are measured, so index 0 of heightList belongs to viewArray[0]
        // whenever that entry is non-null, which is the only case where the list is read.
        ArrayList<Integer> heightList = new ArrayList<Integer>();

        for (View view : viewArray) {
            if (view != null) {
                view.measure(correctWidthMeasureSpec, widthMeasureSpec);
                heightList.add(view.getMeasuredHeight());
            }
        }
        // Only the first view gets a fixed height; the rest wrap their content
        for (int i = 0; i < viewArray.length; i++) {
            if (i == 0 && viewArray[0] != null) {
                viewArray[0].getLayoutParams().height = heightList.get(i);
            } else if (viewArray[i] != null) {
                viewArray[i].getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // With originalHeight 200 and interpolatedTime 0.25, an expanding view gets 50 px and a
        // collapsing view gets 200 - 50 = 150 px.
        if (interpolatedTime < 1.0f) {
            if (initialVisibility == View.GONE
                    || initialVisibility == View.INVISIBLE) {
                view.getLayoutParams().height = (int) (originalHeight * interpolatedTime);
            } else {
                view.getLayoutParams().height = originalHeight
                        - (int) (originalHeight * interpolatedTime);
            }

            view.requestLayout();
        } else {
            if (initialVisibility == View.GONE
                    || initialVisibility == View.INVISIBLE) {
                view.getLayoutParams().height = originalHeight;
                view.requestLayout();
            } else {
                // Height is set to 0 and the view to GONE before originalHeight is restored, so
                // the view disappears while its params keep the full height for the next
                // expansion.
                view.getLayoutParams().height = 0;
                view.setVisibility(View.GONE);
                view.requestLayout();
                view.getLayoutParams().height = originalHeight;
            }
        }
    }

}
