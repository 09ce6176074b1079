/*
 * Binds an item_saved_post card: the brand logo, the play icon, the thumbnail, the brand name and
 * the description found beneath an inflated root. bind checks the five ids in order and constructs
 * the binding only when all are present. A missing view ends the search at once with a
 * NullPointerException naming its id, so the fields are never null.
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
 * Binding for item_saved_post: a saved-post card. The root is also exposed as card.
 */
public final class ItemSavedPostBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, so listeners or styling set on card act on the whole item.
   */
  @NonNull
  public final LinearLayout card;

  @NonNull
  public final ImageView brandLogo;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView brandName;

  @NonNull
  public final TextView description;

  /**
   * Private; reached only from bind after all five lookups succeed.
   */
  private ItemSavedPostBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout card, @NonNull ImageView brandLogo, @NonNull ImageView playIcon, @NonNull ImageView thumbnail, @NonNull TextView brandName, @NonNull TextView description) {
    this.rootView = rootView;
    this.card = card;
    this.brandLogo = brandLogo;
    this.playIcon = playIcon;
    this.thumbnail = thumbnail;
    this.brandName = brandName;
    this.description = description;
  }

  @NonNull
  public static ItemSavedPostBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // findChildViewById searches the root's descendants only; the root cannot satisfy any of
      // these ids.
      id = R.id.ivBrandLogo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      // If ivPlay and ivThumbnail were both absent, only ivPlay would be reported, as it fails
      // first.
      id = R.id.ivPlay;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.ivThumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.tvBrandName;
      TextView brandName = ViewBindings.findChildViewById(rootView, id);
      if (brandName == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // rootView is passed twice, once for the root and once for card; a root that is not a
      // LinearLayout throws ClassCastException.
      return new ItemSavedPostBinding((LinearLayout) rootView, (LinearLayout) rootView, brandLogo, playIcon, thumbnail, brandName, description);
    }
    // Resolves the failed id to its resource name, ending in id/tvDescription for example.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
