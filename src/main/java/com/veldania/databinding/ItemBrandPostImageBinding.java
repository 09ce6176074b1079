/*
 * Binds an inflated item_brand_post_image root to its RecyclerView and title text. bind checks
 * rvPosts, then tvTitle, and builds the binding only when both are found; otherwise it throws
 * naming the first absent id.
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
 * Binding for item_brand_post_image: the grid of a brand's posts.
 */
public final class ItemBrandPostImageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  private ItemBrandPostImageBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @NonNull
  public static ItemBrandPostImageBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // If rvPosts and tvTitle are both absent, only rvPosts is reported, since the block is left
      // at the first null.
      id = R.id.rvPosts;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemBrandPostImageBinding((LinearLayout) rootView, recyclerView, titleText);
    }
    // Turns the stored id into its resource name, such as one ending in id/tvTitle, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
