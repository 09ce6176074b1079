/*
 * Supplies inline images for `Html.fromHtml` by mapping the `src` names "info.png", "paytm.png"
 * and "paytm_rec.png" to bundled drawables. Any other source yields null, and only the info icon
 * is tinted teal.
 */
package com.veldania.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.veldania.R;

public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;

    public HtmlImageGetter(Context context){
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {

        int id ;

        if (source.equals("info.png")) {
            id = R.drawable.ic_info_16dp;
        }
        else if (source.equals("paytm.png")) {
            id = R.drawable.ic_paytm;
        }
        else if (source.equals("paytm_rec.png")) {
            id = R.drawable.ic_paytm_rec;
        }
        else {
            return null;
        }

        Drawable d = context.getResources().getDrawable(id);
        if (source.equals("info.png"))
            d.setColorFilter(context.getResources().getColor(R.color.teal_color), PorterDuff.Mode.SRC_ATOP);

        // Bounds must be set, because a drawable starts with empty bounds and would draw nothing
        // inside the text.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
