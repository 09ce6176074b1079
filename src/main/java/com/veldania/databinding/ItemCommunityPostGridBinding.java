/*
 * Wraps an item_community_post_grid root whose only view is its own ImageView, so no lookup is
 * needed.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.veldania.R;

/**
 * Binding for item_community_post_grid, whose root is the image itself (ivPost).
 */
public final class ItemCommunityPostGridBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivPost;

  private ItemCommunityPostGridBinding(@NonNull ImageView rootView, @NonNull ImageView ivPost) {
    this.rootView = rootView;
    this.ivPost = ivPost;
  }

  @NonNull
  public static ItemCommunityPostGridBinding bind(@NonNull View rootView) {
    // Both fields get the same object; passing a root that is not an ImageView throws
    // ClassCastException.
    return new ItemCommunityPostGridBinding((ImageView) rootView, (ImageView) rootView);
  }
}
