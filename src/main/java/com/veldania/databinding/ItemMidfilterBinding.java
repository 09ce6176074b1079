/*
 * Binds an item_midfilter root to its filter container and text. bind finds both beneath the root
 * and returns the binding, or throws naming the first id not found.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Binding for item_midfilter: one mid filter chip, a container and its text.
 */
public final class ItemMidfilterBinding {
  /**
   * Kept as a plain View, so bind accepts a root of any type and never casts it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final TextView filterText;

  private ItemMidfilterBinding(@NonNull View rootView, @NonNull LinearLayout filterContainer,
      @NonNull TextView filterText) {
    this.rootView = rootView;
    this.filterContainer = filterContainer;
    this.filterText = filterText;
  }

  @NonNull
  public static ItemMidfilterBinding bind(@NonNull View rootView) {
    // id follows each lookup; the first null breaks out of the block, and that id's resource name
    // goes into the exception below.
    int id;
    missingId: {
      id = R.id.filter_container;
      LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.filter_text;
      TextView filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      // The root is stored as passed; only the two children must exist.
      return new ItemMidfilterBinding(rootView, filterContainer, filterText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
