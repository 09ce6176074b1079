/*
 * Wraps an inflated saved-items screen whose root must be a RelativeLayout. It exposes fifteen
 * views: three RecyclerViews, two progress bars, two empty-state LinearLayouts, two RelativeLayout
 * sections and six text views. bind resolves each of the fifteen by ID in a fixed order; none is
 * an alias of the root. The result is either a fully populated instance or a NullPointerException
 * naming the first absent ID. The class holds no other state and has no inflate method, so the
 * caller supplies an already inflated root.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

public final class SavedItemsBinding {
  /**
   * Private, and this class has no accessor for it; callers reach the screen's root only through
   * the view they passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout savedPostEmptyLayout;

  @NonNull
  public final LinearLayout wishListEmptyLayout;

  /**
   * Bound from the ID rvGidList, a separate lookup from rvSavedPost and rvWishList, so each of the
   * three lists must exist under its own ID.
   */
  @NonNull
  public final RecyclerView gridRecyclerView;

  /**
   * Bound from progress1, while progressBar2 comes from progress2; the two are independent views,
   * and both must exist for bind to succeed.
   */
  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final RelativeLayout savePostLayout;

  @NonNull
  public final RecyclerView savedPostRecyclerView;

  @NonNull
  public final TextView savedPostHeaderText;

  @NonNull
  public final TextView savedPostViewAllText;

  @NonNull
  public final TextView startBrowsingText;

  @NonNull
  public final TextView startShoppingText;

  @NonNull
  public final RecyclerView wishListRecyclerView;

  /**
   * Bound from rlWishList, an ID constant also used by ProductItemBinding; R.id values are
   * app-wide, so which view it finds depends on the root passed to bind.
   */
  @NonNull
  public final RelativeLayout wishListLayout;

  /**
   * Its layout ID is spelled tvWhishListHeader, unlike tvWishListViewAll; the lookup uses that
   * exact resource name, so renaming the ID in the layout requires changing the lookup too.
   */
  @NonNull
  public final TextView wishListHeaderText;

  @NonNull
  public final TextView wishListViewAllText;

  /**
   * Private, so bind is the only caller; parameters follow field order, not lookup order, so a new
   * view must be added at matching positions here and in the return call.
   */
  private SavedItemsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout savedPostEmptyLayout, @NonNull LinearLayout wishListEmptyLayout,
      @NonNull RecyclerView gridRecyclerView, @NonNull ProgressBar progressBar1,
      @NonNull ProgressBar progressBar2, @NonNull RelativeLayout savePostLayout,
      @NonNull RecyclerView savedPostRecyclerView, @NonNull TextView savedPostHeaderText,
      @NonNull TextView savedPostViewAllText, @NonNull TextView startBrowsingText,
      @NonNull TextView startShoppingText, @NonNull RecyclerView wishListRecyclerView,
      @NonNull RelativeLayout wishListLayout, @NonNull TextView wishListHeaderText,
      @NonNull TextView wishListViewAllText) {
    this.rootView = rootView;
    this.savedPostEmptyLayout = savedPostEmptyLayout;
    this.wishListEmptyLayout = wishListEmptyLayout;
    this.gridRecyclerView = gridRecyclerView;
    this.progressBar1 = progressBar1;
    this.progressBar2 = progressBar2;
    this.savePostLayout = savePostLayout;
    this.savedPostRecyclerView = savedPostRecyclerView;
    this.savedPostHeaderText = savedPostHeaderText;
    this.savedPostViewAllText = savedPostViewAllText;
    this.startBrowsingText = startBrowsingText;
    this.startShoppingText = startShoppingText;
    this.wishListRecyclerView = wishListRecyclerView;
    this.wishListLayout = wishListLayout;
    this.wishListHeaderText = wishListHeaderText;
    this.wishListViewAllText = wishListViewAllText;
  }

  @NonNull
  public static SavedItemsBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // Each null lookup breaks out of this block with id still holding the ID just tried, skipping
    // all later lookups and the constructor call.
    missingId: {
      id = R.id.llSavedPostEmpty;
      LinearLayout savedPostEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (savedPostEmptyLayout == null) {
        break missingId;
      }

      id = R.id.llWishListEmpty;
      LinearLayout wishListEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (wishListEmptyLayout == null) {
        break missingId;
      }

      id = R.id.progress1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.progress2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.rlSavePost;
      RelativeLayout savePostLayout = ViewBindings.findChildViewById(rootView, id);
      if (savePostLayout == null) {
        break missingId;
      }

      id = R.id.rlWishList;
      RelativeLayout wishListLayout = ViewBindings.findChildViewById(rootView, id);
      if (wishListLayout == null) {
        break missingId;
      }

      id = R.id.rvGidList;
      RecyclerView gridRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (gridRecyclerView == null) {
        break missingId;
      }

      id = R.id.rvSavedPost;
      RecyclerView savedPostRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (savedPostRecyclerView == null) {
        break missingId;
      }

      id = R.id.rvWishList;
      RecyclerView wishListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (wishListRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvSavedPostHeader;
      TextView savedPostHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (savedPostHeaderText == null) {
        break missingId;
      }

      id = R.id.tvSavedPostViewAll;
      TextView savedPostViewAllText = ViewBindings.findChildViewById(rootView, id);
      if (savedPostViewAllText == null) {
        break missingId;
      }

      id = R.id.tvStartBrowsing;
      TextView startBrowsingText = ViewBindings.findChildViewById(rootView, id);
      if (startBrowsingText == null) {
        break missingId;
      }

      id = R.id.tvStartShopping;
      TextView startShoppingText = ViewBindings.findChildViewById(rootView, id);
      if (startShoppingText == null) {
        break missingId;
      }

      id = R.id.tvWhishListHeader;
      TextView wishListHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (wishListHeaderText == null) {
        break missingId;
      }

      id = R.id.tvWishListViewAll;
      TextView wishListViewAllText = ViewBindings.findChildViewById(rootView, id);
      if (wishListViewAllText == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned non-null; the root cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new SavedItemsBinding((RelativeLayout) rootView, savedPostEmptyLayout, wishListEmptyLayout, gridRecyclerView, progressBar1, progressBar2, savePostLayout, savedPostRecyclerView, savedPostHeaderText, savedPostViewAllText, startBrowsingText, startShoppingText, wishListRecyclerView, wishListLayout, wishListHeaderText, wishListViewAllText);
    }
    // For example, if both empty-state layouts are absent, id holds R.id.llSavedPostEmpty, checked
    // first, and the message ends with ":id/llSavedPostEmpty".
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, so a layout lacking any of the fifteen views fails here at
    // bind time rather than later on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
