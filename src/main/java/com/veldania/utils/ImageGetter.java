/*
 * Supplies drawables for img tags when Html renders text, mapping three fixed source names to app
 * resources.
 */
package com.veldania.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.veldania.R;

public class ImageGetter implements Html.ImageGetter{
	private Context context;
	
	public ImageGetter(Context context) {
        this.context = context;
    }

	@Override
	public Drawable getDrawable(final String source) {
		Drawable drawable = null;
		int id = 0;
		if (source.equals("info.png")) {
			id = R.drawable.ic_info;
		} else if (source.equals("paytm.png")) {
			id = R.drawable.ic_paytm;
		} else if (source.equals("paytm_rec.png")) {
			id = R.drawable.ic_paytm_rec;
		}
		
		// Only unknown names return null; source itself must be non-null.
		if (id == 0) {
			// unknown image source, nothing to draw
			return null;
		} else {
			drawable = context.getResources().getDrawable(id);
			if (source.equals("info.png")) {
				// Only the info icon is tinted teal; SRC_ATOP recolours it while keeping its
				// shape.
				drawable.setColorFilter(context.getResources().getColor(R.color.teal_color), PorterDuff.Mode.SRC_ATOP);
			}
			// Html needs explicit bounds to size the image span, and the intrinsic size keeps the
			// drawable's natural dimensions.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());

		}
		return drawable;
	}
}
