/*
 * Binds the post-header row: the brand logo, name, description and follow text found beneath an
 * inflated root. bind checks the four ids in order and builds the binding only when all exist.
 * Otherwise it throws a NullPointerException naming the first id it could not find, so callers
 * never receive a partly filled binding.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Binding for the brand row at the top of a post (rlPostHeader).
 */
public final class ItemFollowBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView brandLogo;

  @NonNull
  public final TextView brandName;

  @NonNull
  public final TextView brandDescription;

  @NonNull
  public final TextView followButton;

  /**
   * Private, so a binding comes only from bind with every view already found.
   */
  private ItemFollowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView brandLogo, @NonNull TextView brandName, @NonNull TextView brandDescription, @NonNull TextView followButton) {
    this.rootView = rootView;
    this.brandLogo = brandLogo;
    this.brandName = brandName;
    this.brandDescription = brandDescription;
    this.followButton = followButton;
  }

  @NonNull
  public static ItemFollowBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // findChildViewById searches the descendants of the root, skipping the root itself.
      id = R.id.ivBrandLogo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.tvBrandName;
      TextView brandName = ViewBindings.findChildViewById(rootView, id);
      if (brandName == null) {
        break missingId;
      }

      id = R.id.tvBrandDescription;
      TextView brandDescription = ViewBindings.findChildViewById(rootView, id);
      if (brandDescription == null) {
        break missingId;
      }

      id = R.id.tvFollow;
      TextView followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other type throws ClassCastException here.
      return new ItemFollowBinding((RelativeLayout) rootView, brandLogo, brandName, brandDescription, followButton);
    }
    // With ivBrandLogo found and tvBrandName absent, id is tvBrandName's here, and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
