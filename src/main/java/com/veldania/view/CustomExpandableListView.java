/*
 * Measures an ExpandableListView against a screen-height cap instead of the parent's height spec,
 * with the cap size chosen by the level string passed to the two-argument constructor.
 */
package com.veldania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ExpandableListView;

import com.veldania.bean.CategoryBean;

import java.util.ArrayList;

public class CustomExpandableListView extends ExpandableListView {
		/**
		 * Set by every constructor; onMeasure reads the display metrics through it.
		 */
		Context context;
		int height;
		ArrayList<CategoryBean> category;
		/**
		 * Defaults to empty so views built from XML take the smaller cap, and stays non-null for
		 * the equals call in onMeasure.
		 */
		String level="";
	
	    public CustomExpandableListView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context=context;
	       
	    }
	
	    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        this.context=context;
	    }
	    
	    public CustomExpandableListView(Context context,String level) {
	        super(context);
	       
	        this.context=context;
	        this.level=level;
	      
	    }
	
	
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // Bound the list height by the screen height instead of the parent's spec
	    	
	    	DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int height = displayMetrics.heightPixels;
	    	Log.i("height",heightMeasureSpec+"");
	    	// On a 1920-pixel screen, "second" gives AT_MOST 2160 and any other level gives
	    	// AT_MOST 1680, so the list may grow only up to that bound.
	    	if(level.equals("second"))
	        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height+240,MeasureSpec.AT_MOST);
	    	else
		    	heightMeasureSpec = MeasureSpec.makeMeasureSpec(height-240,MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }

		
}
