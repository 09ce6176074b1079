/*
 * Binds one item_brand tile. inflate creates the layout without a parent, and bind finds the
 * image, the inner layout and the title beneath the root. The three views are checked in a fixed
 * order before the binding is built; the first one not found is reported by name in a
 * NullPointerException.
 */
package com.veldania.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Binding for item_brand: one brand tile of the feed strip.
 */
public final class ItemBrandBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandImage;

  @NonNull
  public final LinearLayout brandLayout;

  @NonNull
  public final TextView brandTitle;

  /**
   * Reached only through bind, so every field is non-null.
   */
  private ItemBrandBinding(@NonNull LinearLayout rootView, @NonNull ImageView brandImage, @NonNull LinearLayout brandLayout, @NonNull TextView brandTitle) {
    this.rootView = rootView;
    this.brandImage = brandImage;
    this.brandLayout = brandLayout;
    this.brandTitle = brandTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrandBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent means the root's XML layout_ attributes produce no layout params until the
    // root is added to a parent.
    return bind(inflater.inflate(R.layout.item_brand, null, false));
  }

  @NonNull
  public static ItemBrandBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // ViewBindings.findChildViewById skips the root itself and searches only its descendants.
      id = R.id.ivBrand;
      ImageView brandImage = ViewBindings.findChildViewById(rootView, id);
      if (brandImage == null) {
        break missingId;
      }

      id = R.id.llBrand;
      LinearLayout brandLayout = ViewBindings.findChildViewById(rootView, id);
      if (brandLayout == null) {
        break missingId;
      }

      id = R.id.tvBrandTitle;
      TextView brandTitle = ViewBindings.findChildViewById(rootView, id);
      if (brandTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if item_brand's root is not a LinearLayout.
      return new ItemBrandBinding((LinearLayout) rootView, brandImage, brandLayout, brandTitle);
    }
    // Reached only by a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
