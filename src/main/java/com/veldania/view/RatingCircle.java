/*
 * Draws one stroked arc that starts at the top of its circle, with a sweep in degrees that
 * setAngle can change. The constructor reads diameter, stroke width, starting sweep and colour
 * from theme attributes, falls back to resource values, and fixes the paint and bounds for the
 * view's life.
 */
package com.veldania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.R;

public class RatingCircle extends View {
   private final Paint paint;
   private final RectF arcBounds;
   private float angleOfArc;

   public RatingCircle(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray a=context.getTheme().obtainStyledAttributes(attrs, R.styleable.ratingcircle, 0, 0);

      float diameter = a.getDimension(3, getResources().getDimension(R.dimen.ratingcircle_height));
      float strokeThickness = a.getDimension(1, getResources().getDimension(R.dimen.ratingcircle_stroke));
      // Reads the default with getDimension, so its unit conversion happens before the cast to
      // int.
      int intialAngle = a.getInt(0, (int) getResources().getDimension(R.dimen.ratingcircle_angle_default));
      int color = a.getColor(2, getResources().getColor(R.color.color_rating_circle_default));

      paint=new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeThickness);
      paint.setColor(color);

      // Inset by the stroke width so the stroke, which is centred on the arc, stays inside the
      // left and top edges; diameter 100 and stroke 10 give bounds 10 to 110.
      arcBounds=new RectF(strokeThickness, strokeThickness, diameter + strokeThickness, diameter + strokeThickness);

      angleOfArc = intialAngle;
   }

   /**
    * @return The sweep angle of the arc, in degrees.
    */
   public float getAngle() {
      return angleOfArc;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // In Android's clockwise angles, 270 is the top, so a sweep of 90 draws the top-right
      // quarter.
      canvas.drawArc(arcBounds, 270, angleOfArc, false, paint);
   }

   public void setAngle(float angle){
      // Does not call invalidate, so the new angle shows at the next redraw.
      angleOfArc=angle;
   }
}
