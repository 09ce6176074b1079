/*
 * Binds an item_community_post_multiple_image root to its grid RecyclerView and shop-product text.
 * bind checks rvPostGrid, then tvShopProduct, and returns a binding only when both are present;
 * otherwise it throws naming the first absent id.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Binding for item_community_post_multiple_image: a post whose images show as a grid.
 */
public final class ItemGroupPostBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView postGrid;

  @NonNull
  public final TextView tvShopProduct;

  private ItemGroupPostBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView postGrid, @NonNull TextView tvShopProduct) {
    this.rootView = rootView;
    this.postGrid = postGrid;
    this.tvShopProduct = tvShopProduct;
  }

  @NonNull
  public static ItemGroupPostBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // Searches only below the root; if both views are missing, rvPostGrid is reported because it
      // is checked first.
      id = R.id.rvPostGrid;
      RecyclerView postGrid = ViewBindings.findChildViewById(rootView, id);
      if (postGrid == null) {
        break missingId;
      }

      id = R.id.tvShopProduct;
      TextView tvShopProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvShopProduct == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemGroupPostBinding((LinearLayout) rootView, postGrid, tvShopProduct);
    }
    // id holds the lookup that failed; its resource name becomes part of the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
