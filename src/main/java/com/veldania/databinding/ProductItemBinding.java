/*
 * Wraps an inflated product card whose root must be a LinearLayout. It exposes twenty-four public
 * views: images, layouts, two progress bars, price and label texts, and plain marker views. bind
 * performs twenty-three lookups by ID in a fixed order. The remaining field is the root itself,
 * cast rather than looked up. The result is either a fully populated instance or a
 * NullPointerException naming the first absent ID. Declared types matter as much as presence: a
 * view with the right ID but an incompatible class fails with ClassCastException at its
 * assignment. There is no inflate or getRoot method, so callers pass in a root they inflated
 * themselves.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

public final class ProductItemBinding {
  /**
   * Root handed to bind; containerLayout refers to this same LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addToCartImage;

  @NonNull
  public final ImageView addToWishlistImage;

  /**
   * Not resolved by ID: bind stores the cast root here, so it is the one public field that can
   * never be reported missing.
   */
  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final LinearLayout productInfoLayout;

  /**
   * Declared as LinearLayout although its ID is rl_feature_icon; the view in the layout must
   * really be a LinearLayout or its assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout featureIconLayout;

  /**
   * Declared as RelativeLayout although its ID is ll_extra_discount; the layout's view must match
   * this declared type for bind to succeed.
   */
  @NonNull
  public final RelativeLayout extraDiscountLayout;

  @NonNull
  public final RelativeLayout addToCartLayout;

  @NonNull
  public final RelativeLayout addToWishlistLayout;

  @NonNull
  public final RelativeLayout wishListLayout;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final ProgressBar addToCartProgress;

  @NonNull
  public final ProgressBar addToWishlistProgress;

  @NonNull
  public final TextView buyNowText;

  @NonNull
  public final TextView discountAmountText;

  @NonNull
  public final TextView expireText;

  @NonNull
  public final TextView firstPriceText;

  @NonNull
  public final TextView offerPercentText;

  @NonNull
  public final TextView productNameText;

  @NonNull
  public final TextView secondPriceText;

  @NonNull
  public final TextView soldOutText;

  @NonNull
  public final TextView thirdPriceText;

  @NonNull
  public final ImageView wholesaleStamp;

  /**
   * Declared as a plain View, like mask, so any view class with this ID satisfies the lookup.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final View mask;

  /**
   * Private, so bind is the sole constructor caller; parameters follow field order, not lookup
   * order, so a new view must be inserted at matching positions here and in the return call.
   */
  private ProductItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView addToCartImage,
      @NonNull ImageView addToWishlistImage, @NonNull LinearLayout containerLayout,
      @NonNull LinearLayout productInfoLayout, @NonNull LinearLayout featureIconLayout,
      @NonNull RelativeLayout extraDiscountLayout, @NonNull RelativeLayout addToCartLayout,
      @NonNull RelativeLayout addToWishlistLayout, @NonNull RelativeLayout wishListLayout,
      @NonNull ImageView productImage, @NonNull ProgressBar addToCartProgress,
      @NonNull ProgressBar addToWishlistProgress, @NonNull TextView buyNowText,
      @NonNull TextView discountAmountText, @NonNull TextView expireText,
      @NonNull TextView firstPriceText, @NonNull TextView offerPercentText,
      @NonNull TextView productNameText, @NonNull TextView secondPriceText,
      @NonNull TextView soldOutText, @NonNull TextView thirdPriceText,
      @NonNull ImageView wholesaleStamp, @NonNull View bottomLine, @NonNull View mask) {
    this.rootView = rootView;
    this.addToCartImage = addToCartImage;
    this.addToWishlistImage = addToWishlistImage;
    this.containerLayout = containerLayout;
    this.productInfoLayout = productInfoLayout;
    this.featureIconLayout = featureIconLayout;
    this.extraDiscountLayout = extraDiscountLayout;
    this.addToCartLayout = addToCartLayout;
    this.addToWishlistLayout = addToWishlistLayout;
    this.wishListLayout = wishListLayout;
    this.productImage = productImage;
    this.addToCartProgress = addToCartProgress;
    this.addToWishlistProgress = addToWishlistProgress;
    this.buyNowText = buyNowText;
    this.discountAmountText = discountAmountText;
    this.expireText = expireText;
    this.firstPriceText = firstPriceText;
    this.offerPercentText = offerPercentText;
    this.productNameText = productNameText;
    this.secondPriceText = secondPriceText;
    this.soldOutText = soldOutText;
    this.thirdPriceText = thirdPriceText;
    this.wholesaleStamp = wholesaleStamp;
    this.bottomLine = bottomLine;
    this.mask = mask;
  }

  @NonNull
  public static ProductItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    // A null result breaks out of this block with id still naming the lookup just tried;
    // everything after that point, including the root cast and the constructor call, is skipped.
    missingId: {
      id = R.id.img_add_to_cart;
      ImageView addToCartImage = ViewBindings.findChildViewById(rootView, id);
      if (addToCartImage == null) {
        break missingId;
      }

      id = R.id.img_add_to_wishlist;
      ImageView addToWishlistImage = ViewBindings.findChildViewById(rootView, id);
      if (addToWishlistImage == null) {
        break missingId;
      }

      id = R.id.img_product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.img_wholesale_stamp;
      ImageView wholesaleStamp = ViewBindings.findChildViewById(rootView, id);
      if (wholesaleStamp == null) {
        break missingId;
      }

      id = R.id.line_bottom;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.ll_extra_discount;
      RelativeLayout extraDiscountLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraDiscountLayout == null) {
        break missingId;
      }

      id = R.id.ll_product_info;
      LinearLayout productInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (productInfoLayout == null) {
        break missingId;
      }

      // Runs only once the first seven lookups have succeeded; a root that is not a LinearLayout
      // throws ClassCastException here, before any later missing view can be reported.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.pb_add_to_wishlist;
      ProgressBar addToWishlistProgress = ViewBindings.findChildViewById(rootView, id);
      if (addToWishlistProgress == null) {
        break missingId;
      }

      id = R.id.pb_addtocart;
      ProgressBar addToCartProgress = ViewBindings.findChildViewById(rootView, id);
      if (addToCartProgress == null) {
        break missingId;
      }

      id = R.id.rl_add_to_cart;
      RelativeLayout addToCartLayout = ViewBindings.findChildViewById(rootView, id);
      if (addToCartLayout == null) {
        break missingId;
      }

      id = R.id.rl_add_to_wishlist;
      RelativeLayout addToWishlistLayout = ViewBindings.findChildViewById(rootView, id);
      if (addToWishlistLayout == null) {
        break missingId;
      }

      id = R.id.rl_feature_icon;
      LinearLayout featureIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (featureIconLayout == null) {
        break missingId;
      }

      // rlWishList is also looked up in SavedItemsBinding; R.id constants are shared across
      // layouts, so the same ID resolves to different views depending on the root passed in.
      id = R.id.rlWishList;
      RelativeLayout wishListLayout = ViewBindings.findChildViewById(rootView, id);
      if (wishListLayout == null) {
        break missingId;
      }

      id = R.id.tv_buy_now;
      TextView buyNowText = ViewBindings.findChildViewById(rootView, id);
      if (buyNowText == null) {
        break missingId;
      }

      id = R.id.tv_discount_amount;
      TextView discountAmountText = ViewBindings.findChildViewById(rootView, id);
      if (discountAmountText == null) {
        break missingId;
      }

      id = R.id.tv_first_price;
      TextView firstPriceText = ViewBindings.findChildViewById(rootView, id);
      if (firstPriceText == null) {
        break missingId;
      }

      id = R.id.tv_offer_percent;
      TextView offerPercentText = ViewBindings.findChildViewById(rootView, id);
      if (offerPercentText == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      TextView productNameText = ViewBindings.findChildViewById(rootView, id);
      if (productNameText == null) {
        break missingId;
      }

      id = R.id.tv_second_price;
      TextView secondPriceText = ViewBindings.findChildViewById(rootView, id);
      if (secondPriceText == null) {
        break missingId;
      }

      id = R.id.tvSoldOut;
      TextView soldOutText = ViewBindings.findChildViewById(rootView, id);
      if (soldOutText == null) {
        break missingId;
      }

      id = R.id.tv_text_expire;
      TextView expireText = ViewBindings.findChildViewById(rootView, id);
      if (expireText == null) {
        break missingId;
      }

      id = R.id.tv_third_price;
      TextView thirdPriceText = ViewBindings.findChildViewById(rootView, id);
      if (thirdPriceText == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups returned non-null, which is what justifies the
      // @NonNull on every field.
      return new ProductItemBinding((LinearLayout) rootView, addToCartImage, addToWishlistImage,
          containerLayout, productInfoLayout, featureIconLayout, extraDiscountLayout,
          addToCartLayout, addToWishlistLayout, wishListLayout, productImage, addToCartProgress,
          addToWishlistProgress, buyNowText, discountAmountText, expireText, firstPriceText,
          offerPercentText, productNameText, secondPriceText, soldOutText, thirdPriceText,
          wholesaleStamp, bottomLine, mask);
    }
    // The lookup order decides what is reported: if tv_first_price and tv_product_name are both
    // absent, id holds R.id.tv_first_price here, because it is checked earlier, and the message
    // ends with ":id/tv_first_price".
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, so a layout lacking a required view surfaces as that
    // exception type at bind time, not later on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
