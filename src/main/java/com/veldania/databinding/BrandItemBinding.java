/*
 * Wraps an already inflated brand item layout, whose root must be a FrameLayout, and exposes
 * fourteen public view fields. bind looks each child up by resource ID in a fixed order. It then
 * either returns an instance with every field non-null or throws as soon as one lookup fails. The
 * class holds no state beyond these view references and has no inflate method, so the caller must
 * inflate the layout first and pass its root to bind.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.veldania.R;

public final class BrandItemBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not found by ID: bind stores the cast root itself here, so this field can never be reported as
   * missing.
   */
  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final ImageView followIcon;

  @NonNull
  public final TextView postsText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView followersText;

  @NonNull
  public final TextView followText;

  @NonNull
  public final TextView hashtagText;

  @NonNull
  public final TextView brandNameText;

  @NonNull
  public final RelativeLayout followLayout;

  @NonNull
  public final RoundedImageView logoImage;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final RelativeLayout brandContainerLayout;

  @NonNull
  public final RelativeLayout brandNameLayout;

  @NonNull
  public final View dotView;

  /**
   * Private, so bind is the only way to build an instance; parameters follow field order, not
   * lookup order, so adding a view means editing the fields, this signature and the call in bind
   * together.
   */
  private BrandItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentLayout,
      @NonNull ImageView followIcon, @NonNull TextView postsText, @NonNull TextView descriptionText,
      @NonNull TextView followersText, @NonNull TextView followText, @NonNull TextView hashtagText,
      @NonNull TextView brandNameText, @NonNull RelativeLayout followLayout,
      @NonNull RoundedImageView logoImage, @NonNull ImageView backgroundImage,
      @NonNull RelativeLayout brandContainerLayout, @NonNull RelativeLayout brandNameLayout,
      @NonNull View dotView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.followIcon = followIcon;
    this.postsText = postsText;
    this.descriptionText = descriptionText;
    this.followersText = followersText;
    this.followText = followText;
    this.hashtagText = hashtagText;
    this.brandNameText = brandNameText;
    this.followLayout = followLayout;
    this.logoImage = logoImage;
    this.backgroundImage = backgroundImage;
    this.brandContainerLayout = brandContainerLayout;
    this.brandNameLayout = brandNameLayout;
    this.dotView = dotView;
  }

  @NonNull
  public static BrandItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID just tried,
    // skipping the return and landing on the error path below; the label and the later local
    // String can share a name because labels live in their own namespace.
    missingId: {
      id = R.id.dotView;
      // findChildViewById yields null when no descendant of the root has this ID, which is what
      // sends control to the error path.
      View dotView = ViewBindings.findChildViewById(rootView, id);
      if (dotView == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.ivFollow;
      ImageView followIcon = ViewBindings.findChildViewById(rootView, id);
      if (followIcon == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      RoundedImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout brandContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (brandContainerLayout == null) {
        break missingId;
      }

      // Runs only after the first five lookups succeed; if the root is not a FrameLayout this
      // throws ClassCastException instead of the missing-view error, even if later children are
      // also absent.
      FrameLayout contentLayout = (FrameLayout) rootView;

      id = R.id.rlBrandName;
      RelativeLayout brandNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (brandNameLayout == null) {
        break missingId;
      }

      id = R.id.rlFollow;
      RelativeLayout followLayout = ViewBindings.findChildViewById(rootView, id);
      if (followLayout == null) {
        break missingId;
      }

      id = R.id.tvBrandName;
      TextView brandNameText = ViewBindings.findChildViewById(rootView, id);
      if (brandNameText == null) {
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

      id = R.id.tvFollowers;
      TextView followersText = ViewBindings.findChildViewById(rootView, id);
      if (followersText == null) {
        break missingId;
      }

      id = R.id.tvHashtag;
      TextView hashtagText = ViewBindings.findChildViewById(rootView, id);
      if (hashtagText == null) {
        break missingId;
      }

      id = R.id.tvPosts;
      TextView postsText = ViewBindings.findChildViewById(rootView, id);
      if (postsText == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null, which is what lets every field
      // carry @NonNull.
      return new BrandItemBinding((FrameLayout) rootView, contentLayout, followIcon, postsText,
          descriptionText, followersText, followText, hashtagText, brandNameText, followLayout,
          logoImage, backgroundImage, brandContainerLayout, brandNameLayout, dotView);
    }
    // getResourceName turns the numeric ID into package:type/entry form; for example, if
    // tvBrandName exists but tvDescription does not, id holds R.id.tvDescription here and the
    // message ends with ":id/tvDescription".
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, so code that catches that type also catches a layout that
    // lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
