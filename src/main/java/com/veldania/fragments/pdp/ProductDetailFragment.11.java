package com.veldania.fragments.pdp;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.R;
import com.veldania.activities.VideoViewActivity;
import com.veldania.activities.c2b.C2BActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.pdp.ProductFeatureActivity;
import com.veldania.adapter.ProductImagePagerAdapter;
import com.veldania.adapter.pdp.SiblingAdapter;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.pdp.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.ProductFeaturesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.PromotionBean;
import com.veldania.bean.pdp.Variant;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.dialog.OfferTermsDialog;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.network.TokenRequester;
import com.veldania.view.LoadingDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ProductDetailFragment extends Fragment
		implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {
	private TextView bonusView;
	private SiblingAdapter optionsAdapter;
	private TextView cbLabelText;
	private View featureIconBlock;
	private ImageView wishlistIcon;
	private ImageView shareButton;
	private TextView addToCartText;
	private TextView buyNowText;
	private TextView priceText;
	private TextView deliveryDateView;
	private TextView discountText;
	private TextView cbPriceText;
	private TextView modelView;
	private View cashbackBlock;
	private TextView appliedCbText;
	private CheckBox autoApplyCheckBox;
	private TextView couponLabelText;
	private View offerBlock;
	private View cbInfoIcon;
	private TextView buyNowForButton;
	private TextView detailsView;
	private View sellerBlock;
	private TextView discountView;
	private LinearLayout featuresLayout;
	private TextView offersHeader;
	private View bannerSection;
	private TextView bestSellerText;
	private View couponSection;
	private TextView deliveryText;
	private View featuresView;
	private LinearLayout emiLayout;
	private View bottomBarSection;
	private View featuresBlock;
	private String categoryId;
	private View loadingBlock;
	private TextView comboTitleText;
	private ViewPager imagePager;
	private View extraPanelView;
	private TextView bundleView;
	private TextView outOfStockOverlay;
	private TextView codLabel;
	private RatingBar ratingBar;
	private ImageView productNotFoundImage;
	Activity activity;
	private TextView deliveryView;
	private ProductImagePagerAdapter galleryAdapterRef;
	private View emiSection;
	private LinearLayout pagerIndicator;
	private WebView descriptionWebView2;
	private TextView finalDiscountedPrice;
	private ProductInfoBean productInfo;
	private ImageView descriptionArrow;
	private TextView couponView;
	private TextView cbPlusLabelText;
	private String productId;
	private EditText contactEditText;
	private Button addButton;
	private String productName;
	private TextView offerPriceText;
	LoadingDialog loadingDialog;
	private CountdownTimer offerTimer;
	private ImageView closeIcon;
	private ProgressBar progressBar;
	private View checkDeliveryLayout;
	private View contentView;
	private LinearLayout qtyLayout;
	private FriendsLikesInviteCartInfo friendsLikesInfo;
	private RelativeLayout headerContainer;
	private LinearLayout badgesLayout;
	private View priceBlock;
	private CountDownTimer countdownTimer;
	private View buttonLayout;
	private LinearLayout parentCbLayout;
	private List<PersonalizeProductBean> personalizedProducts;
	private TextView exchangeView;
	private TextView dealText;
	private TextView savedLabel;
	private RecyclerView personalizedCombosRecycler;
	private View bottomMarginSpace;
	private TextView offerMessage;
	private View comboProductsLayout;
	private RecyclerView dealsRecycler;
	private LinearLayout afterCbLayout;
	private View variantBlock;
	private TextView mrpText;
	private View buyNowSection;
	private RecyclerView relatedRecycler;
	private TextView descriptionText;
	private TextView assuredView;
	private ImageView whatsappButton;
	private View codDetailsSection;
	private ImageView codIcon;
	private ImageView insuranceIcon;
	private View bannerDivider;
	private View likesLayout;
	private TextView warrantyTag;
	private BottomSheetDialog personalizeSheet;
	private Boolean descriptionExpanded = false;
	private boolean autoApplyFlag = false;
	private boolean fromBuyNow = false;
	private boolean isLowStock = false;
	private String couponCode = "";
	private int currentSlide = 0;
	private int imageIndex = 0;
	private boolean isPersonalizedSheetOpened = false;
	private int animationStep = 0;
	private boolean hasCombo = false;

	private void startAutoSlide() {
		this.currentSlide = 0;

		// The adapter holds one clone page at each end, so the real slides sit at positions
		// 1..count-2. With 6 pages that gives 4 real slides.
		final int totalSlides = galleryAdapterRef.getCount() - 2;
		final long INTERVAL = 5000;
		// The timer runs three full passes plus one extra tick. For 4 slides this is 4*5000*3+5000
		// = 65000 ms.
		final long COUNT = totalSlides * INTERVAL * 3 + INTERVAL;

		countdownTimer = new CountDownTimer(COUNT, INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Once the field is cleared, ticks still queued no longer move the pager.
				if (countdownTimer == null) return;

				currentSlide++;
				// Wraps back to 1, the first real slide, never to the clone at 0.
				if (currentSlide > totalSlides) currentSlide = 1; // loop again

				if (imagePager != null) {
					imagePager.setCurrentItem(currentSlide, false);
				}
			}

			@Override
			public void onFinish() {
				if (imagePager == null || countdownTimer == null) return;
				// The show always ends on the first real slide.
				imagePager.setCurrentItem(1, false);
			}
		};

		countdownTimer.start();
	}

	private void loadLikerList() {
		final String loggedInUserId = PrefsHelper.getString(activity, "user_id", "");
		final String likerUserId = PrefsHelper.getString(activity, "liker_user_id", "");
		loadingDialog = LoadingDialog.show(activity);
		// The loading dialog is shown on both paths and is dismissed by hideLoader.
		if (loggedInUserId.equalsIgnoreCase(likerUserId)) {
			loadFriendsLikesInfo(2);
		} else {
			VeldaniaApiClient.getInstance().fetchLikers(activity, (friendsLikesLikeBean, success) -> {
				onFriendLikeResult(friendsLikesLikeBean, success);
			});
		}
	}

	private void openPromotion(PromotionBean bean, View view) {
		ProductShareHelper.getInstance().openLink(getActivity(), bean.link);
		ProductTrackingEvents.trackPromotionClick(activity, bean.link);
	}

	private void showMoreSellers(MoreSellersInfoBean bean, TextView view, String error) {
		if (AppUtils2.isValid(bean)) {
			if (bean.sellerCount > 1) {
				view.setVisibility(View.VISIBLE);
				// The count shown is one less than sellerCount, so 3 reads "Available with 2 more
				// sellers". An invalid bean leaves the view untouched and without a click
				// listener.
				String text = "Available with " + (bean.sellerCount - 1);
				String itemText = bean.sellerCount - 1 > 1 ? "sellers" : "seller";
				view.setText(text + " more " + itemText);
			} else {
				view.setVisibility(View.GONE);
			}
			if (AppUtils2.isValid(bean))
				view.setOnClickListener(v -> onMoreSellerClicked(bean, error, v));
		}
	}

	private void openProductFeatures(ProductFeaturesBean bean) {
		try {
			Intent intent = new Intent(activity, ProductFeatureActivity.class);
			Bundle bundle = new Bundle();
			if (bean != null) {
				bundle.putString("product_keyfeature", bean.keyFeatures);
				if (AppUtils2.isValid(productInfo.tags) && AppUtils2.isValid(productInfo.tags[0])) {
					bundle.putString("product_image_url", productInfo.tags[0]);
				}
			}
			bundle.putString("product_id", productId);
			bundle.putString("product_name", productName);
			bundle.putString("product_spec", productInfo.shareUrl);
			bundle.putString("product_price", getPriceValue(priceText));
			bundle.putString("product_highlights", productInfo.legalNotice);
			if (isLowStock)
				bundle.putBoolean("is_out_of_stock", true);
			else
				bundle.putBoolean("is_out_of_stock", false);
			if (productInfo.isNew)
				bundle.putBoolean("is_buy_now_enable", true);
			else
				bundle.putBoolean("is_buy_now_enable", false);
			bundle.putString("legal_info", productInfo.variantKey);
			intent.putExtra("product_features", bundle);
			// Unlike the login screens, this request is made from the fragment, so the result
			// returns to the fragment. A null productInfo throws here and is only logged.
			startActivityForResult(intent, 1710);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	private void showStockState() {
		try {
			// getResources() below throws when the fragment is detached, hence the isAdded check.
			if (isAdded()) {
				if (isLowStock) {
					if (AppUtils2.isValid(productInfo.ratingSummary)) {
						outOfStockOverlay.setText(productInfo.ratingSummary);
						offerPriceText.setText(productInfo.ratingSummary);
					}
					offerPriceText.setVisibility(View.VISIBLE);

					outOfStockOverlay.setVisibility(View.VISIBLE);
					discountText.setVisibility(View.VISIBLE);
					modelView.setVisibility(View.VISIBLE);
					variantBlock.setVisibility(View.VISIBLE);

					buyNowSection.setVisibility(View.VISIBLE);
					((View) outOfStockOverlay.getParent()).setBackgroundColor(getResources().getColor(R.color.white_trans));
					// An out-of-stock view stops the image slide show.
					cancelCountdown();
				} else {
					buyNowSection.setVisibility(View.GONE);
					discountText.setVisibility(View.GONE);
					modelView.setVisibility(View.GONE);
					outOfStockOverlay.setVisibility(View.GONE);
					variantBlock.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPromotionDialog(PromotionBean bean, View view) {
		OfferTermsDialog.show(activity, bean.terms);
	}

	private void openC2BActivity() {
		Intent intent = new Intent(activity, C2BActivity.class);
		startActivity(intent);
	}

	private void showDiscontinued() {
		outOfStockOverlay.setText(getString(R.string.product_discontinued));
		offerPriceText.setText(getString(R.string.product_discontinued));
		outOfStockOverlay.setVisibility(View.VISIBLE);
		contentView.setPadding(0, 0, 0, 0);
		headerContainer.requestLayout();
		discountText.setText(getString(R.string.product_discontinued));
		modelView.setText("");
		productNotFoundImage.setVisibility(View.VISIBLE);
		priceBlock.setVisibility(View.GONE);
		discountText.setVisibility(View.VISIBLE);
		modelView.setVisibility(View.VISIBLE);
		featureIconBlock.setVisibility(View.GONE);
		variantBlock.setVisibility(View.GONE);
		checkDeliveryLayout.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		imagePager.setVisibility(View.GONE);
		pagerIndicator.setVisibility(View.GONE);
		offerBlock.setVisibility(View.GONE);
		sellerBlock.setVisibility(View.GONE);
		cashbackBlock.setVisibility(View.GONE);
		bestSellerText.setVisibility(View.GONE);
	}

	private void toggleTitleEllipsize(View view) {
		// The END ellipsize doubles as the collapsed flag. 999999 lines is effectively unlimited.
		if (descriptionText.getEllipsize() == TextUtils.TruncateAt.END) {
			descriptionText.setMaxLines(999999);
			descriptionText.setEllipsize(null);
		} else {
			descriptionText.setMaxLines(2);
			descriptionText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	final void openVideo(String videoCode) {
		Intent intent = new Intent(activity, VideoViewActivity.class);
		intent.putExtra("yt_code", videoCode);
		startActivity(intent);
	}

	/**
	 * Login is started from the activity, so results arrive in the activity's onActivityResult
	 * with these request codes. An unmatched isFrom starts nothing.
	 */
	private void openLogin(String isFrom) {
		Intent intent = new Intent(activity, LoginActivity.class);
		if (isFrom.equalsIgnoreCase("is_from_get_friends_liker_list")) {
			intent.putExtra("is_from_get_friends_liker_list", true);
			activity.startActivityForResult(intent, 111);
		} else if (isFrom.equalsIgnoreCase("is_from_get_friends_like_invite")) {
			intent.putExtra("is_from_get_friends_like_invite", true);
			activity.startActivityForResult(intent, 110);
		} else if (isFrom.equalsIgnoreCase("is_from_get_friends_like_now")) {
			intent.putExtra("is_from_get_friends_like_now", true);
			activity.startActivityForResult(intent, 112);
		} else if (isFrom.equalsIgnoreCase("is_from_insurance")) {
			intent.putExtra("is_from_insurance", true);
			activity.startActivityForResult(intent, 117);
		}
	}

	private void addQuantityView() {
		View itemView = activity.getLayoutInflater().inflate(R.layout.layout_product_quantity, emiLayout, false);
		deliveryText = itemView.findViewById(R.id.tv_min_qty);
		// The label shows packSize while the field starts at minOrderQty.
		deliveryText.setText("Min. Qty: " + productInfo.packSize);
		deliveryText.setVisibility(View.VISIBLE);
		contactEditText = itemView.findViewById(R.id.et_variant_value);
		contactEditText.setText("" + productInfo.minOrderQty);
		contactEditText.setOnEditorActionListener((v, actionId, event) -> handleDoneAction(v, actionId, event));
		contactEditText.setOnFocusChangeListener((v, hasFocus) -> validateQuantity(v, hasFocus));
		ImageView minusBtn = itemView.findViewById(R.id.img_minus);
		ImageView plusBtn = itemView.findViewById(R.id.img_plus);
		minusBtn.setOnClickListener(v -> decrementQuantity(v));
		plusBtn.setOnClickListener(v -> incrementQuantity(v));
		// Inserted at index 0 so the quantity row sits above existing EMI rows.
		emiLayout.addView(itemView, 0);
		featuresBlock.setVisibility(View.VISIBLE);
		variantBlock.setVisibility(View.VISIBLE);
	}

	private void toggleDescription(View view) {
		if (!descriptionExpanded) {
			// Expands only when there is text to show. Otherwise the state stays collapsed.
			if (AppUtils2.isValid(productInfo) && AppUtils2.isValid(productInfo.legalNotice)) {
				showDescription();
			}
		} else {//description hide here
			descriptionWebView2.setVisibility(View.GONE);
			descriptionArrow.setImageResource(R.drawable.svg_ic_down_teal);
			descriptionExpanded = false;
		}
	}

	private void updateStockView() {
		if (!productInfo.isNew) {
			if (isLowStock) {
				showStockState();
			} else {
				showDiscontinued();
			}
			buttonLayout.setVisibility(View.GONE);
		} else {
			discountText.setVisibility(View.GONE);
			modelView.setVisibility(View.GONE);
			outOfStockOverlay.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean isVideoSlide(int position) {
		// Pager positions are offset by one from tags because of the leading clone. Position 1 is
		// never treated as a video.
		return position > 1 && isVideoUrl(productInfo.tags[position - 1]);
	}

	private void onRetryClicked(View view) {
		showReturnPolicy();
	}

	private int calcRatingFraction(int totalReviews, Object rating, float ratingWidth) {
		// The *100 and /100 cancel out, so the result is rating/totalReviews*ratingWidth. For
		// example, 30 of 120 with width 200 gives 50. A zero totalReviews makes a float Infinity
		// or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		float percentage = (NumberUtils.toFloat(rating.toString()) / totalReviews) * 100;
		percentage = percentage / 100;
		int fractionWidth = (int) (percentage * ratingWidth);
		return fractionWidth;
	}

	private boolean isPreviousSlide(int position) {
		// Java's % keeps the sign, so at current item 0 this yields -1 and matches no position.
		return position == (imagePager.getCurrentItem() - 1) % productInfo.tags.length;
	}

	private void resetVariantViews(View visView) {
		productInfo.hasVideos = false;
		bannerSection.setVisibility(View.VISIBLE);
		couponSection.setVisibility(View.VISIBLE);
		featuresView.setVisibility(View.VISIBLE);
		bottomBarSection.setVisibility(View.VISIBLE);
		loadingBlock.setVisibility(View.GONE);

		if (productInfo.isNew) {
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
			// Unlike updateStockView, a bestseller is shown as discontinued even when isLowStock
			// is set.
			if (isLowStock && !productInfo.isBestseller) {
				showStockState();
			} else {
				showDiscontinued();
			}
		}

		if (hasCombo) {
			badgesLayout.setVisibility(View.VISIBLE);
		}
	}

	private void fireUpsellingTracking() {
		try {
			// The couponCode field is overwritten here with the brand, or left empty.
			couponCode = "";
			if (AppUtils2.isValid(productInfo.brand)) {
				couponCode = productInfo.brand;
			}
			String cb = "";
			if (AppUtils2.isValid(productInfo.fabric))
				cb = productInfo.fabric;
			ProductInfoBean productInfoBean = productInfo;
			// "0" is written when mrp is below packSize, otherwise "1".
			String isInStock = productInfoBean.mrp < productInfoBean.packSize ? "0" : "1";
			// tags[0] throws on an empty array. The catch then skips the save and the refresh
			// below.
			AppConfig.database.saveProduct(productInfo.category, productInfo.productName, "" + productInfo.categoryId, "" + productInfo.rating, "" + productInfo.reviewsCount, productInfo.tags[0],
					productInfo.thumbnailUrl, AppUtils2.isValid(productInfo.productOptions) ? "1" : "0", couponCode, cb, categoryId, AppUtils2.isValid(String.valueOf(productInfo.questionCount)) ? String.valueOf(productInfo.questionCount) : "0", isInStock);
			LogUtils.debug("UpsellingFire", "calledfire");
			// The cached list is reloaded after the save so it includes this product.
			AppConfig.products = AppConfig.database.getProducts();
			LogUtils.debug("Leaf:PID", cb + " : " + productId);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	private boolean isVideoUrl(String tag) {
		// .mp4 counts as video only when isLowStock is false. .3gp and youtube.com links always
		// count.
		return tag != null && ((!isLowStock && tag.toLowerCase().endsWith(".mp4")) ||
				tag.toLowerCase().endsWith(".3gp") || tag.toLowerCase().contains("youtube.com"));
	}

	private void showInsuranceOptions(View view, View view2) {
		boolean insuranceCheckFlag = false;
		// Each option group needs at least one selected value. The first group without one shows a
		// toast and stops.
		for (int i = 0; i < productInfo.productOptions.size(); i++) {
			insuranceCheckFlag = false;
			for (int j = 0; j < productInfo.productOptions.get(i).values.size(); j++) {
				if (productInfo.productOptions.get(i).values.get(j).isSelected) {
					insuranceCheckFlag = true;
					break;
				}
			}
			if (!insuranceCheckFlag) {
				Toast.makeText(activity, "Please select " + productInfo.productOptions.get(i).name, Toast.LENGTH_LONG).show();
				return;
			}
		}
		// An empty option list leaves the flag false and falls through to the generic message.
		if (insuranceCheckFlag) {
			if (requireLogin("is_from_insurance")) {
				view.findViewById(R.id.rl_insurance_content).setVisibility(View.VISIBLE);
				bindInsuranceView(view);
				// Slides the insurance panel up from the full height of the view.
				Animation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
				animation.setDuration(100);
				view.findViewById(R.id.rl_insurance_content).startAnimation(animation);
			}
		} else
			Toast.makeText(activity, "Please select all Variants", Toast.LENGTH_LONG).show();
	}

	/**
	 * JSON or request setup failures are printed and no request is sent.
	 */
	private void callCompanyApi(String gts) {
		try {
			String uid = PrefsHelper.getString(activity, "user_id", "");
			JSONObject postObj = new JSONObject();
			postObj.put("user_id", uid);
			postObj.put("company_id", gts);
			postObj.put("platform", "A");
			TokenRequester mTokenAsynch = new TokenRequester<>(activity, null);
			mTokenAsynch.setShowProgress(false);
			mTokenAsynch.setMethod(1);
			mTokenAsynch.setBody(postObj.toString());
			mTokenAsynch.setCacheEnabled(false);
			mTokenAsynch.execute(ServiceUrls.sendMerchantNotificationUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideWhatsAppTooltip(View view, View view2) {
		// Counts dismissals in preferences.
		PrefsHelper.putInt(activity, "tooltip_count", PrefsHelper.getInt(activity, "tooltip_count", 0) + 1);
		view.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
	}

	private void onQuantityRefresh(View view) {
		try {
			animateTooltip(view, 1);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	private String updateBuyNowPrice(String specialPrice) {
		if (isAdded()) {
			String rupeePrice = getPriceValue(priceText);
			// With neither the bundle nor the coupon line shown, the price is returned unchanged
			// and no discount is applied.
			if (!(bundleView.getVisibility() == View.VISIBLE || couponView.getVisibility() == View.VISIBLE)) {
				buyNowText.setText(getString(R.string.buy_now).toUpperCase());
			} else
				try {
					int specialPriceVal = NumberUtils.toInt(rupeePrice);
					if (AppUtils2.isValid(specialPrice)) {
						// The deduction is capped at maxDiscount, and the result is clamped at 0
						// below. Price 1000 with special 300 and cap 200 gives 800.
						specialPriceVal = specialPriceVal - Math.min(NumberUtils.toInt(specialPrice), friendsLikesInfo.maxDiscount);
					}
					rupeePrice = String.valueOf(specialPriceVal < 0 ? 0 : specialPriceVal);
					buyNowText.setText("BUY NOW FOR " + getString(R.string.rupee_symbol) + AppUtils2.formatPrice(rupeePrice));
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			return rupeePrice;
		}
		// An empty string is returned when the fragment is detached, and showInviteText would then
		// substitute it as is.
		return "";
	}

	private void showVariantPopup(View view) {
		animatePopup(assuredView, assuredView.getWidth(), 0, view);
	}

	private void onPersonalizeSelected(PersonalizeParentBean parentBean, int childIndex) {
		showComboBlock(parentBean);
	}

	private void onPageScrolled2(int state) {
		try {
			int currentPosition = imagePager.getCurrentItem();
			int lastPosition = imagePager.getAdapter().getCount() - 1;

			// State 0 is idle. Jumping while a drag is in progress would fight the user's gesture.
			if (state == 0) // Only when dragging stops
			{
				// The jumps are not animated, so landing on a clone swaps silently to the matching
				// real page. With 6 pages, landing on 5 goes to 1 and landing on 0 goes to 4.
				if (currentPosition == lastPosition) {
					// Scrolled past last to first
					imagePager.setCurrentItem(1, false);
				} else if (currentPosition == 0) {
					// Scrolled back to before-first (virtual clone)
					imagePager.setCurrentItem(lastPosition - 1, false);
				}
			}

		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialogInterface.dismiss();
			if (personalizedProducts != null) {
				personalizedProducts.clear();
			}
		}
		// Returns true for every key, so the dialog consumes all key events, not only back.
		return true;
	}

	private void toggleOffers(View view) {
		bannerDivider.setVisibility(View.GONE);
		if (codDetailsSection.getVisibility() == View.VISIBLE) {
			codDetailsSection.setVisibility(View.GONE);
		} else
			codDetailsSection.setVisibility(View.VISIBLE);
	}

	private void loadCashbackAndListeners() {
		ProductTrackingEvents.trackCashbackView(activity, 0);

		// The block is hidden only when the user is logged out and the product is not assembled.
		if (!PrefsHelper.getBoolean(activity, "login_status_new", false)
				&& !productInfo.isAssembled) {
			cashbackBlock.setVisibility(View.GONE);
		} else {
			String salePrice = getPriceValue(priceText);
			if (AppUtils2.isValid(salePrice)) {
				int sp = NumberUtils.toInt(salePrice);
				// ratingCount is subtracted from the price sent for cashback only for assembled
				// products. The callback still receives the full sale price sp.
				int pto = NumberUtils.toInt(salePrice) - (productInfo.isAssembled ? productInfo.ratingCount : 0);
				VeldaniaApiClient.getInstance().fetchAppliedCashback(activity, productId, pto, (appliedCBbean, success) ->
						applyCbDiscount(sp, appliedCBbean, success));
			}
		}
		cbInfoIcon.setOnClickListener(this);
		appliedCbText.setOnClickListener(this);

		if (PrefsHelper.getBoolean(getActivity(), "auto_apply_cb", false)) {
			autoApplyCheckBox.setChecked(true);
		}
		// The listener is attached after the saved state is restored, so restoring the checkbox
		// does not fire onAutoApplyCbChanged.
		autoApplyCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> onAutoApplyCbChanged(compoundButton, checked));
	}

	private void dismissPersonalizeSheet(View view) {
		personalizeSheet.dismiss();
		// The combo list is cleared on dismiss so the next opening starts empty.
		if (personalizedProducts != null) {
			personalizedProducts.clear();
		}
	}

	private void onPersonalizeLoaded(List personalizeProductBeans, int statusCode) {
		if (isAdded() && AppUtils2.isValid(personalizeProductBeans) && !personalizeProductBeans.isEmpty()) {
			populateDeals(personalizeProductBeans);
		}
	}

	private void showInviteText(FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
		String text = ProductShareHelper.getInstance().getInviteText(friendsLikesInviteCartInfo);
		if (text != null && !text.isEmpty()) {
			if (text.contains("{final_price}")) {
				// The special price passed in is amount times quantity, and the returned, possibly
				// discounted, price fills {final_price}.
				String specialPrice = updateBuyNowPrice(String.valueOf(friendsLikesInviteCartInfo.amount * friendsLikesInviteCartInfo.quantity));
				text = text.replace("{final_price}", specialPrice);
			}
			comboTitleText.setText(Html.fromHtml(text));
		}
	}

	@Override
	public void hideLoader(int totalItems) {
		LoadingDialog.dismiss(loadingDialog);
	}

	@Override
	public void showError(int i) {
		closeIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void onVariantSelected(String error, ArrayList<Variant> variants, int selectedVariant) {
		// Button labels are reset before the new variant's data arrives.
		addToCartText.setText(getString(R.string.add_to_cart));
		buyNowText.setText(getString(R.string.buy_now));

		if (optionsAdapter != null)
			optionsAdapter.notifyDataSetChanged();

		// The check is on productId, but the request uses the variant's id. selectedVariant must
		// be a valid index.
		if (AppUtils2.isValid(variants.get(selectedVariant).productId)) {
			VeldaniaApiClient.getInstance().fetchVariantDetails(getActivity(), variants.get(selectedVariant).id, error,
					productId, (result, mode) -> updateMainImage(result, mode));
		}
	}

}
