/*
 * Wraps an inflated load-more row whose root must be a LinearLayout, exposing its divider and
 * progress bar. bind checks the divider first, then the progress bar, and throws naming whichever
 * ID fails first.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

public final class LoadMoreBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ProgressBar loadMoreProgressBar;

  private LoadMoreBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull ProgressBar loadMoreProgressBar) {
    this.rootView = rootView;
    this.divider = divider;
    this.loadMoreProgressBar = loadMoreProgressBar;
  }

  @NonNull
  public static LoadMoreBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // A failed lookup breaks here with id still set to the ID just tried, so the message below
    // names that view; if both children are absent, only the divider is reported, because it is
    // checked first.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.load_more_progressBar;
      ProgressBar loadMoreProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreProgressBar == null) {
        break missingId;
      }

      return new LoadMoreBinding((LinearLayout) rootView, divider, loadMoreProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
