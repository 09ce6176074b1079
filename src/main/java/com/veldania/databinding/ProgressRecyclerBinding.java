/*
 * Wraps an inflated layout whose root must be a RelativeLayout, binding a progress bar and a
 * RecyclerView. bind checks progress, then recyclerView, and throws naming the first ID not found.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

public final class ProgressRecyclerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ProgressRecyclerBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static ProgressRecyclerBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // Breaking out keeps id at the failed lookup, so a missing progress view is reported even if
    // the RecyclerView is absent too.
    missingId: {
      id = R.id.progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Both children exist; the cast throws ClassCastException if the root is another ViewGroup
      // type.
      return new ProgressRecyclerBinding((RelativeLayout) rootView, progressBar, recyclerView);
    }
    // getResourceName renders the failing ID, for example R.id.recyclerView, as
    // package:id/recyclerView for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
