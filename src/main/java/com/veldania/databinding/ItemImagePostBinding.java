/*
 * Binds an item_community_post_image root to its post image and shop-product text. bind finds
 * ivPostImage, then tvShopProduct, beneath the root and builds the binding only when both exist;
 * the first one missing is named in a NullPointerException.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Binding for item_community_post_image: a single-image post.
 */
public final class ItemImagePostBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView postImage;

  @NonNull
  public final TextView tvShopProduct;

  private ItemImagePostBinding(@NonNull LinearLayout rootView, @NonNull ImageView postImage, @NonNull TextView tvShopProduct) {
    this.rootView = rootView;
    this.postImage = postImage;
    this.tvShopProduct = tvShopProduct;
  }

  @NonNull
  public static ItemImagePostBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // The search skips the root itself, so these ids must belong to descendants.
      id = R.id.ivPostImage;
      ImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.tvShopProduct;
      TextView tvShopProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvShopProduct == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemImagePostBinding((LinearLayout) rootView, postImage, tvShopProduct);
    }
    // With ivPostImage present and tvShopProduct absent, the name resolved here is
    // tvShopProduct's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
