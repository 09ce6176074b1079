/*
 * Binds an item_video_list root to its product image and shop-product text. bind finds ivProduct,
 * then tvShopProduct, beneath the root and builds the binding only when both exist; the first one
 * missing is named in a NullPointerException.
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
 * Binding for item_video_list: a video post. The root is also exposed as rootLayout.
 */
public final class PostBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, so changes made through rootLayout affect the whole item.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView tvShopProduct;

  private PostBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout, @NonNull ImageView productImage, @NonNull TextView tvShopProduct) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.productImage = productImage;
    this.tvShopProduct = tvShopProduct;
  }

  @NonNull
  public static PostBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // The search skips the root itself; if both views are absent, ivProduct is reported because
      // it is checked first.
      id = R.id.ivProduct;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.tvShopProduct;
      TextView tvShopProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvShopProduct == null) {
        break missingId;
      }

      // rootView fills both the root and rootLayout; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new PostBinding((LinearLayout) rootView, (LinearLayout) rootView, productImage, tvShopProduct);
    }
    // id is still the lookup that failed; its resource name goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
