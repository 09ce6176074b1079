/*
 * Wraps the views of one item_all_brand row. inflate builds the layout and hands its root to bind,
 * which finds the logo, the container and the name below that root and keeps them in final fields.
 * If any of them is not found, bind throws an exception naming the id it was looking for.
 */
package com.veldania.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Binding for item_all_brand: one row of the all-brands list.
 */
public final class BrandItemBinding2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandLogo;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView brandName;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private BrandItemBinding2(@NonNull LinearLayout rootView, @NonNull ImageView brandLogo, @NonNull RelativeLayout container, @NonNull TextView brandName) {
    this.rootView = rootView;
    this.brandLogo = brandLogo;
    this.container = container;
    this.brandName = brandName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandItemBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With no parent passed, the root's layout_ attributes from the XML are not turned into layout
    // params, and the root comes back unattached.
    return bind(inflater.inflate(R.layout.item_all_brand, null, false));
  }

  @NonNull
  public static BrandItemBinding2 bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // id always holds the id under lookup, so the failure path names exactly that one: with
      // ivBrandLogo present and rlContainer absent, the message names rlContainer.
      id = R.id.ivBrandLogo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.rlContainer;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.tvBrandName;
      TextView brandName = ViewBindings.findChildViewById(rootView, id);
      if (brandName == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new BrandItemBinding2((LinearLayout) rootView, brandLogo, container, brandName);
    }
    // getResourceName turns the number into package:type/entry form, so the message ends in id/
    // and the entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
