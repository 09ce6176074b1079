/*
 * Draws one horizontal stroked line along the view's top edge from x 0 to x progress. Its
 * thickness and colour come from theme attributes or resource defaults.
 */
package com.veldania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.R;

public class Ratingbar extends View {
   private final Paint paint;
   private float progress;

   public Ratingbar(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray a=context.getTheme().obtainStyledAttributes(attrs, R.styleable.ratingbar, 0, 0);

      // The stroke width doubles as the bar's thickness.
      float strokeThickness = a.getDimension(1, getResources().getDimension(R.dimen.ratingbar_height));
      // Defaults to 0, which gives a zero-length line.
      int intialProgress = a.getInt(2, 0);
      int color = a.getColor(0, getResources().getColor(R.color.color_rating_bar_default));

      paint=new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeThickness);
      paint.setColor(color);

      progress = intialProgress;
   }

   /**
    * @return The x-coordinate where the drawn line ends.
    */
   public float getProgress() {
      return progress;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.drawLine(0, 0, progress, 0, paint);
   }

   public void setProgress(float progress){
      // Does not invalidate, so the change shows only at the next redraw.
      this.progress=progress;
   }
}
