/*
 * Binds a header_community_post_tag root to its follow icon, follow button, follow text and post
 * count. bind looks these up beneath the root in a fixed order and builds the binding only when
 * all four are found. Otherwise it throws a NullPointerException naming the first missing id.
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
 * Binding for header_community_post_tag: post count and follow button of a tag.
 */
public final class ItemUserBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView followIcon;

  @NonNull
  public final RelativeLayout followButton;

  @NonNull
  public final TextView followText;

  @NonNull
  public final TextView postCount;

  /**
   * Private, so every instance comes from a successful bind.
   */
  private ItemUserBinding(@NonNull RelativeLayout rootView, @NonNull ImageView followIcon, @NonNull RelativeLayout followButton, @NonNull TextView followText, @NonNull TextView postCount) {
    this.rootView = rootView;
    this.followIcon = followIcon;
    this.followButton = followButton;
    this.followText = followText;
    this.postCount = postCount;
  }

  @NonNull
  public static ItemUserBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // The search covers only the root's descendants; the ids are tried in the order written.
      id = R.id.ivFollow;
      ImageView followIcon = ViewBindings.findChildViewById(rootView, id);
      if (followIcon == null) {
        break missingId;
      }

      id = R.id.rlFollow;
      RelativeLayout followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.tvFollow;
      TextView followText = ViewBindings.findChildViewById(rootView, id);
      if (followText == null) {
        break missingId;
      }

      id = R.id.tvPostCount;
      TextView postCount = ViewBindings.findChildViewById(rootView, id);
      if (postCount == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ItemUserBinding((RelativeLayout) rootView, followIcon, followButton, followText, postCount);
    }
    // With ivFollow present and rlFollow absent, id is rlFollow's at this point, and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
