/*
 * Binds an inflated item_community_post_brand root to the single RecyclerView it must contain.
 * bind either returns a binding whose brandList is set or throws naming rvBrandList.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Binding for item_community_post_brand: the horizontal strip of brands in the feed.
 */
public final class ItemBrandListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView brandList;

  private ItemBrandListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView brandList) {
    this.rootView = rootView;
    this.brandList = brandList;
  }

  @NonNull
  public static ItemBrandListBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // The search covers the views below the root, not the root itself.
      id = R.id.rvBrandList;
      RecyclerView brandList = ViewBindings.findChildViewById(rootView, id);
      if (brandList == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemBrandListBinding((LinearLayout) rootView, brandList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
