/*
 * Binds an inflated item_community_post_pager root to its ViewPager and shop-product text. bind
 * looks up tvShopProduct, then viewPager, under the root; it returns a binding only when both
 * exist and otherwise throws naming the missing id.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.veldania.R;

/**
 * Binding for item_community_post_pager: a paged multi-image post.
 */
public final class ItemCarouselBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvShopProduct;

  @NonNull
  public final ViewPager viewPager;

  private ItemCarouselBinding(@NonNull LinearLayout rootView, @NonNull TextView tvShopProduct, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tvShopProduct = tvShopProduct;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ItemCarouselBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // The search starts below the root, so the root itself cannot match this id.
      id = R.id.tvShopProduct;
      TextView tvShopProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvShopProduct == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemCarouselBinding((LinearLayout) rootView, tvShopProduct, viewPager);
    }
    // id still holds the lookup that failed, so with viewPager absent the message names viewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
