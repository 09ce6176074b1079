/*
 * Wraps an inflated view whose root is a RelativeLayout and gives typed access to its children.
 * bind looks up five children by id, in order, and builds the instance only if every one is found.
 * As a result, every public field of an instance is non-null.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.veldania.R;

public final class BrandGridItemBinding {
    private final RelativeLayout rootView;
    public final ImageView brandGridImage;
    public final ImageView likeImage;
    public final ImageView videoImage;
    public final LinearLayout likeLayout;
    public final RelativeLayout likeContainer;
    public final TextView likeText;


    /**
     * Throws instead of returning null, so callers never receive a partly bound instance.
     */
    public static BrandGridItemBinding bind(View rootView) {
        int id;
        // A failed lookup breaks out of this labelled block and skips the return. id still holds
        // the id that failed, so the error names the first absent view in lookup order.
        missingId: {
            id = R.id.ivBrandGridItem;
            ImageView brandGridImage = ViewBindings.findChildViewById(rootView, id);
            if (brandGridImage == null) {
                break missingId;
            }

            id = R.id.ivLike;
            ImageView likeImage = ViewBindings.findChildViewById(rootView, id);
            if (likeImage == null) {
                break missingId;
            }

            id = R.id.ivVideo;
            ImageView videoImage = ViewBindings.findChildViewById(rootView, id);
            if (videoImage == null) {
                break missingId;
            }

            id = R.id.llLike;
            LinearLayout likeLayout = ViewBindings.findChildViewById(rootView, id);
            if (likeLayout == null) {
                break missingId;
            }
            // likeContainer is the root itself, cast rather than found, so it is the same view as
            // rootView. A root that is not a RelativeLayout fails here with ClassCastException.
            RelativeLayout likeContainer = (RelativeLayout) rootView;

            id = R.id.tvLike;
            TextView likeText = ViewBindings.findChildViewById(rootView, id);
            if (likeText == null) {
                break missingId;
            }
            return new BrandGridItemBinding(( RelativeLayout) rootView, brandGridImage,likeImage,videoImage,likeLayout,likeContainer,likeText);
        }
        // Only reached through a break. For example, if ivLike is the first absent view, id equals
        // R.id.ivLike and the message ends with its resource name, of the form package:id/ivLike.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private BrandGridItemBinding(RelativeLayout rootView, ImageView brandGridImage, ImageView likeImage, ImageView videoImage, LinearLayout likeLayout, RelativeLayout likeContainer, TextView likeText) {
        this.rootView = rootView;
        this.brandGridImage = brandGridImage;
        this.likeImage = likeImage;
        this.videoImage = videoImage;
        this.likeLayout = likeLayout;
        this.likeContainer = likeContainer;
        this.likeText = likeText;


    }


}
