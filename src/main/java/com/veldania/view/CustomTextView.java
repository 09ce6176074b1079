/*
 * An AppCompatTextView whose font can be set by name from the fonts folder of the app's assets.
 */
package com.veldania.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in one of the app's fonts (assets/fonts).
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A font file the assets lack keeps the current typeface.
     */
    public void setFont(String fontName) {
        try {
            // fontName must include the file extension, for example "X.ttf" loads "fonts/X.ttf".
            // Each call creates a new Typeface.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
