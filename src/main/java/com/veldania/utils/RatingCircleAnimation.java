/*
 * Animates a RatingCircle's angle in a straight line from its angle when the animation is built to
 * a target angle, updating the circle each frame.
 */
package com.veldania.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.veldania.view.RatingCircle;

public class RatingCircleAnimation extends Animation
{
    private float startAngle;
    private float endAngle;
    private RatingCircle ratingCircle;
    public RatingCircleAnimation(RatingCircle ratingCircle,int endAngle)
    {
        // The start angle is read once here, so build the animation just before starting it.
        this.startAngle=ratingCircle.getAngle();
        this.endAngle=endAngle;
        this.ratingCircle=ratingCircle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // With startAngle 0, endAngle 270 and interpolatedTime 0.5, the angle is 0 + 270 * 0.5 =
        // 135.
        float angle=startAngle+(endAngle-startAngle)*interpolatedTime;
        ratingCircle.setAngle(angle);
        ratingCircle.requestLayout();
    }
}
