/*
 * Holds the views of one item_most_followed_influencer_view_all cell: the follow icon, the image,
 * the follow button and the description, follow and name texts. bind finds them beneath an
 * inflated root in a fixed order and builds the binding only when all six exist. The first lookup
 * that returns null ends the search and becomes a NullPointerException naming that id, so callers
 * never get a binding with a missing view.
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
 * Binding for item_most_followed_influencer_view_all: a brand cell of the most-followed grid. The root is also exposed as container.
 */
public final class ItemMostFollowedInfluencerViewAllBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, so changes made through it apply to the whole cell.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView followIcon;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout followButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView followText;

  @NonNull
  public final TextView nameText;

  /**
   * Private; bind is the only way in, and it calls this only after every lookup has succeeded.
   */
  private ItemMostFollowedInfluencerViewAllBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull ImageView followIcon, @NonNull ImageView image, @NonNull LinearLayout followButton, @NonNull TextView descriptionText, @NonNull TextView followText, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.container = container;
    this.followIcon = followIcon;
    this.image = image;
    this.followButton = followButton;
    this.descriptionText = descriptionText;
    this.followText = followText;
    this.nameText = nameText;
  }

  @NonNull
  public static ItemMostFollowedInfluencerViewAllBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // Checked in this order; with ivImage and tvDescription both absent, the error names
      // ivImage.
      id = R.id.ivFollow;
      ImageView followIcon = ViewBindings.findChildViewById(rootView, id);
      if (followIcon == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.llFollow;
      LinearLayout followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.tvFollow;
      TextView followText = ViewBindings.findChildViewById(rootView, id);
      if (followText == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // rootView is passed for both the root and container; the cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new ItemMostFollowedInfluencerViewAllBinding((LinearLayout) rootView, (LinearLayout) rootView, followIcon, image, followButton, descriptionText, followText, nameText);
    }
    // id still refers to the failed lookup, and getResourceName gives its package:id/entry form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
