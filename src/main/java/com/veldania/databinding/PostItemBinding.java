/*
 * Wraps an inflated post item whose root must be a RelativeLayout. It exposes icons, a Lottie like
 * animation, an indicator row, a panel and three text views. bind resolves eight children by ID in
 * a fixed order. It either returns an instance with every field non-null or throws naming the
 * first missing ID. The class has no inflate or getRoot method, so the caller inflates the layout
 * and passes its root in.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.veldania.R;

public final class PostItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bookmarkIcon;

  @NonNull
  public final LottieAnimationView likeAnimation;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final LinearLayout indicatorLayout;

  @NonNull
  public final RelativeLayout panelLayout;

  /**
   * Same object as rootView: bind assigns the cast root here instead of looking up a child, so
   * this field cannot trigger the missing-view error.
   */
  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final TextView likeText;

  @NonNull
  public final TextView postText;

  @NonNull
  public final TextView tagsText;

  private PostItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bookmarkIcon,
      @NonNull LottieAnimationView likeAnimation, @NonNull ImageView shareIcon,
      @NonNull LinearLayout indicatorLayout, @NonNull RelativeLayout panelLayout,
      @NonNull RelativeLayout containerLayout, @NonNull TextView likeText,
      @NonNull TextView postText, @NonNull TextView tagsText) {
    this.rootView = rootView;
    this.bookmarkIcon = bookmarkIcon;
    this.likeAnimation = likeAnimation;
    this.shareIcon = shareIcon;
    this.indicatorLayout = indicatorLayout;
    this.panelLayout = panelLayout;
    this.containerLayout = containerLayout;
    this.likeText = likeText;
    this.postText = postText;
    this.tagsText = tagsText;
  }

  @NonNull
  public static PostItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // Each null lookup breaks out with id left at the ID tried, so later lookups are skipped and
    // only the first gap is reported.
    missingId: {
      id = R.id.ivBookmark;
      ImageView bookmarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkIcon == null) {
        break missingId;
      }

      id = R.id.ivLike;
      // The generic lookup is checked against the declared type on assignment; if the ivLike view
      // is not a LottieAnimationView, this throws ClassCastException rather than the missing-view
      // error.
      LottieAnimationView likeAnimation = ViewBindings.findChildViewById(rootView, id);
      if (likeAnimation == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.llIndicator;
      LinearLayout indicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLayout == null) {
        break missingId;
      }

      id = R.id.rlPanel;
      RelativeLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      // Runs only after the first five lookups succeed, so a root of the wrong type is reported
      // here before any missing tvLike, tvPost or tvTags.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = R.id.tvLike;
      TextView likeText = ViewBindings.findChildViewById(rootView, id);
      if (likeText == null) {
        break missingId;
      }

      id = R.id.tvPost;
      TextView postText = ViewBindings.findChildViewById(rootView, id);
      if (postText == null) {
        break missingId;
      }

      id = R.id.tvTags;
      TextView tagsText = ViewBindings.findChildViewById(rootView, id);
      if (tagsText == null) {
        break missingId;
      }

      return new PostItemBinding((RelativeLayout) rootView, bookmarkIcon, likeAnimation, shareIcon,
          indicatorLayout, panelLayout, containerLayout, likeText, postText, tagsText);
    }
    // For example, if ivShare is absent, id equals R.id.ivShare and the message ends with
    // ":id/ivShare"; the later lookups never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
