package com.veldania.fragments.pdp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.veldania.R;
import com.veldania.activities.login.VerifyOtpActivity;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.adapter.pdp.ExtendedWarrantyAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.bean.pdp.AppliedCBbean;
import com.veldania.bean.pdp.BulkDiscount;
import com.veldania.bean.pdp.ProductFeaturesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.Promotions;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.view.LoadingDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Product detail page. This fragment fills the price, quantity, pincode, offers, warranty and
 * media sections from productInfo. It also acts as the listener for wishlist, cart and combo
 * selection.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener, CartItemListener, PersonalizedComboAdapter.SelectionListener {

	Activity activity;

	View bannerView;
	ImageView shareImageView;
	LoadingDialog loadingDialog;

	LinearLayout bottomLayout;
	private RecyclerView itemsRecycler;

	private TextView brandView;
	private View bannerSection;
	private View dobSection;
	private RelativeLayout deliveryEstimateBlock;
	private RelativeLayout happyHourBlock;
	private TextView bestSellerText;
	private ImageView moreArrow;
	private View extraPanelView;
	private View offerBlock;

	private LinearLayout offersLayout;
	// COD BLOCK
	private RelativeLayout codBlock;
	private TextView listingPriceView;
	private TextView bottomPriceText;
	private View bannerDivider;

	private TextView bulkDiscountText;

	private View codDetailsSection;

	private ImageView couponIconView;
	private ImageView offerIconView;
	private TextView couponView;
	private View bulkDiscountBlock;
	private TextView buyNowSection;
	private RelativeLayout buyButtonLayout;
	private TextView countdownTicker;
	private TextView buyNowForButton;
	private RelativeLayout countdownContainer;

	private TextView cluesBucksText;
	private TextView cashbackText;
	private View cbInfoIcon;
	private TextView discountText;
	private View termsAndConditionsLayout;

	private TextView pincode;
	private Button pincodeButton;
	private ProductInfoBean productInfo;
	private TextView warrantyTextView;

	private View buyButtonLayoutBottom;

	private EditText pincodeInput;

	private LinearLayout pagerIndicator;
	private TableLayout bulkDiscountTable;

	private View freeShippingTextArrow;

	private View emiSection;
	private View checkDeliveryLayout;

	private ProgressBar progressBar;

	private ViewPager imagePager;
	private TextView codText;
	private ProgressBar loadingBar;

	private View backButton;

	private ExtendedWarrantyAdapter shippingAdapter;
	private View variantBlock;
	private List<PersonalizeProductBean> personalizedProducts;
	private LinearLayout deliveryInfoContainer;

	private String productId;
	private String productName;
	private int pageCount = 1;
	private boolean buyNowEnabled = false;
	private boolean isLowStock = false;

	private String couponCode = "";
	private int selectedIndex = 0;
	private int currentSlide = 0;
	private int payableAmount = 0;
	private boolean autoApplyFlag = false;
	/**
	 * 1 when the media tags hold a video, 0 when they are all images. Set while the pager is
	 * rebuilt.
	 */
	private int imageIndex = 0;
	private int cartServiceId = 1;

	private CountdownTimer badgeIconView;
	private ProductFeaturesBean featuresBean = null;

	private EditText contactEditText;
	private AppliedCBbean appliedCashback;

	private void validateQuantity(View v, boolean hasFocus) {
		try {
			if (!hasFocus) {
				String quantityString = ((EditText) v).getText().toString();
				// Empty, non-numeric or zero input leaves minOrderQty unchanged, and the field is
				// reset to it below.
				if(AppUtils2.isNotEmpty(quantityString) && NumberUtils.parseIntOrZero(quantityString) != 0) {
					int quantity = NumberUtils.parseIntOrZero(quantityString);
					quantity = (quantity < productInfo.packSize) ? productInfo.packSize : quantity;
					// The stock (mrp) and 999 limits are applied only when the typed value differs
					// from the current minOrderQty.
					if (productInfo.minOrderQty != quantity) {
						if (quantity > productInfo.mrp) {
							quantity = productInfo.mrp;
							Toast.makeText(activity, "Only " + productInfo.mrp + " quantity left in stock.", Toast.LENGTH_LONG).show();
						} else if (quantity >= 999) {
							quantity = 999;
							((EditText) v).setText("" + 999);
							Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
						} else if (quantity < productInfo.packSize) {
							quantity = productInfo.packSize;
						}
					}
					((EditText) v).setText("" + productInfo.minOrderQty);
					productInfo.minOrderQty = quantity;
				}
				((EditText) v).setText("" + productInfo.minOrderQty);
			}else{
				((EditText) v).setText("" + productInfo.minOrderQty);
				// When this field gains focus, the cursor moves to the end of the restored value.
				if(v.getId() == R.id.et_variant_value){
					if(AppUtils2.isNotEmpty(((EditText) v).getText().toString().trim())) {
						((EditText) v).setSelection(((EditText) v).getText().toString().trim().length());
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	private void showPromotions(Promotions promotions, int quat) {
		if (isAdded()) {
			if (AppUtils2.isNotEmpty(promotions)) {
				if (AppUtils2.isNotEmpty(promotions.saleBooster)) {

					SalesBoosterBean salesBoosterBean = new SalesBoosterBean();
					List<SaleBoosterData> saleBoosterDataList = new ArrayList<>();
					saleBoosterDataList.add(promotions.saleBooster);
					salesBoosterBean.visitor = saleBoosterDataList;
					showSalesBooster(salesBoosterBean, false);
				} else if (AppUtils2.isNotEmpty(AppConfig.pendingReferrer) && ("Criteo".equalsIgnoreCase(AppConfig.pendingReferrer) || "facebook".equalsIgnoreCase(AppConfig.pendingReferrer)
				|| "sms".equalsIgnoreCase(AppConfig.pendingReferrer)) ) {
					// A sales booster from the promotions wins. Otherwise one is fetched only for
					// the three listed referrers.
					VeldaniaApiClient.getInstance().fetchSalesBooster(activity, productInfo.productId, (result, quat1) -> displaySalesBoosterQuaternary(result, quat1));
				}

				// Happy hours are shown whenever promotions exist, whether or not a booster was
				// found.
				AppUtils.showHappyHours(activity, happyHourBlock, promotions.startLabel, promotions.endLabel, promotions.countdownLabel, promotions.middleLabel, promotions.suffixLabel);
			}
		}
	}

	private void showBulkDiscountTable() {
		if (AppUtils2.isNotEmpty(productInfo.bulkDiscounts)) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				// Old rows are cleared first so repeated calls do not duplicate the table. The
				// header row always comes first.
				bulkDiscountTable.removeAllViews();
				View tableRow = inflater.inflate(R.layout.layout_bulkdiscount_table_header, bulkDiscountTable, false);
				bulkDiscountTable.addView(tableRow);
				for (int i = 0; i < productInfo.bulkDiscounts.size(); i++) {
					BulkDiscount bulkDiscount = productInfo.bulkDiscounts.get(i);
					TableRow row = (TableRow) inflater.inflate(R.layout.layout_row_bulkdiscount_table, bulkDiscountTable, false);
					row.setBackgroundColor(activity.getResources().getColor(R.color.white));
					// A bad row is skipped and logged, and the rest of the table still builds.
					try {
						TextView tv = row.findViewById(R.id.tv_qty_range);
						tv.setText(bulkDiscount.qtyRange);
						tv = row.findViewById(R.id.tv_price);
						tv.setText("₹ " + bulkDiscount.price);
						tv = row.findViewById(R.id.tv_shipping_charge);
						tv.setText(bulkDiscount.shippingCharge);
						bulkDiscountTable.addView(row);
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
			}
			// The block is shown whenever discounts exist, even if no inflater was available to
			// build the rows.
			bulkDiscountBlock.setVisibility(View.VISIBLE);
		} else {
			bulkDiscountBlock.setVisibility(View.GONE);
		}
	}


	private void checkPincode() {
		try {
			final String pinCode = pincodeInput.getText().toString().trim();
			if (pinCode.equals("")) {
				Toast.makeText(activity, "Please enter the pincode", Toast.LENGTH_SHORT).show();
			} else if (pinCode.length() != 6) {
				Toast.makeText(activity, activity.getResources().getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor prefsEditor = PrefsHelper.getPrefs(activity).edit();
				prefsEditor.putString("pinCodeForZone", pinCode);
				// The button is swapped for a spinner, and the COD and buy blocks stay hidden
				// until the delivery result arrives.
				pincodeButton.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				NetworkRequests.applyPincode(activity, pinCode, false, (result, quat) -> handleDeliveryResult(pinCode, result, quat));
				prefsEditor.apply();
				pincode.setText(pinCode);
				codBlock.setVisibility(View.GONE);
				buyButtonLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			// On failure the button comes back so the user can retry.
			pincodeButton.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	private void decrementQuantity(View v) {
		if (productInfo != null) {
			int quantity = productInfo.minOrderQty;
			quantity = quantity - NumberUtils.parseIntOrZero(productInfo.deliveryDate);
			// The step is deliveryDate read as a whole number. A result that is not a multiple of
			// it keeps the old quantity. The result is then raised to packSize. Example:
			// minOrderQty 6, step 3 gives 3, and packSize 5 lifts it to 5.
			quantity = (quantity % NumberUtils.parseIntOrZero(productInfo.deliveryDate) == 0) ? quantity : productInfo.minOrderQty;
			quantity = (quantity < productInfo.packSize) ? productInfo.packSize : quantity;
			productInfo.minOrderQty = quantity;
			contactEditText.setText("" + quantity);
		}
	}


	private void onVideoTapped(String videoUrl, View view) {
		if (isAdded() && getActivity() != null) {
			AnalyticsTracker.trackHome(activity, "pdp video tapped", "PDP|Click|VideoReviewSection");
			openVideo(videoUrl);
		}
	}

	private void setupWarranty() {
		if (AppUtils2.isNotEmpty(productInfo.extendedWarranties) && productInfo.extendedWarranties.size() > 0 && productInfo.isNew) {
			shippingAdapter = new ExtendedWarrantyAdapter(activity, this, productInfo);
			AppUtils.setRecyclerLayoutManager(activity, itemsRecycler, 2);
			itemsRecycler.setAdapter(shippingAdapter);
			dobSection.setVisibility(View.VISIBLE);
		} else {
			dobSection.setVisibility(View.GONE);
		}
		// This check runs even when the warranty list is hidden. One warranty is already shown, so
		// the count excludes it. Example: 3 warranties give "Select from 2 other Warranty".
		if (productInfo.extendedWarranties.size() <= 1) {
			countdownContainer.setVisibility(View.GONE);
		} else {
			countdownContainer.setVisibility(View.VISIBLE);
			buyNowForButton.setText("Select from " + (productInfo.extendedWarranties.size() - 1) + " other Warranty");
		}
		buyNowSection.setOnClickListener(view -> onCartClicked(view));
		countdownContainer.setOnClickListener(view -> dismissCountdown(view));
	}

	private void fetchVariantDetails(String variantKey) {
		// An empty key returns before the pincode check is tracked or any request is sent.
		if (!AppUtils2.isNotEmpty(variantKey))
			return;
		ProductTrackingEvents.trackPincodeCheck(activity);
		VeldaniaApiClient.getInstance().fetchDeliveryInfo(activity, variantKey, productId, (result, quat) -> handleDeliveryInfo(variantKey, result, quat));
	}

	private void incrementQuantity(View v) {
		if (productInfo != null) {
			int quantity = productInfo.minOrderQty;
			final int stockLeft = productInfo.mrp;
			quantity = quantity + NumberUtils.parseIntOrZero(productInfo.deliveryDate);
			// The quantity moves up only to a multiple of the step, otherwise it stays. The 999
			// cap is checked before stock left, so it wins when both apply.
			quantity = (quantity % NumberUtils.parseIntOrZero(productInfo.deliveryDate) == 0) ? quantity : productInfo.minOrderQty;
			if (quantity > 999) {
				quantity = 999;
				productInfo.minOrderQty = quantity;
				Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
			} else if (quantity > stockLeft) {
				quantity = stockLeft;
				productInfo.minOrderQty = quantity;
				Toast.makeText(activity, "Only " + productInfo.mrp + " quantity left in stock.", Toast.LENGTH_LONG).show();
			} else {
				productInfo.minOrderQty = quantity;
				contactEditText.setText("" + quantity);
			}
		}
	}

	private void loadVideoMedia(String resultYoutubeID, int quat) {
		String youtubeID = "";
		String youtubeVideoType = "";
		if (isAdded()) {
			try {
				if (AppUtils2.isNotEmpty(resultYoutubeID) && !"failure".equalsIgnoreCase(resultYoutubeID)) {
					try {
						JSONObject response = new JSONObject(resultYoutubeID);
						// See if a error occurred
						if (JsonUtils.optInt("status", response) == 0 && "sucess".equalsIgnoreCase(JsonUtils.optString("message", response))) {
							JSONObject dataObject = JsonUtils.optJsonObjectAt(JsonUtils.optJsonArray("data", response), 0);
							youtubeID = JsonUtils.optStringAt(0, JsonUtils.optJsonArray("url", dataObject));
							youtubeVideoType = JsonUtils.optString("type", dataObject);
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}


					// There is no URL in the response, so the pager falls back to local media. The
					// tags array grows by one: the first thumbnail stays, the last unboxing video
					// marked type "2" is inserted at index 1, and the other images shift right.
					// Example: [a,b,c] with video v gives [a,v,b,c].
					if (youtubeID == null) {

						String[] thumbnailUrls = productInfo.tags;
						if (AppUtils2.isNotEmpty(productInfo.unboxingVideos)) {
							productInfo.tags = new String[thumbnailUrls.length + 1];
							productInfo.tags[0] = thumbnailUrls[0];

							boolean isVideo = false;
							for (int i = productInfo.unboxingVideos.size() - 1; i >= 0; i--) {
								UnBoxingVideosBean videoItem = productInfo.unboxingVideos.get(i);
								if (videoItem.type.equalsIgnoreCase("2") && videoItem.mediaType.equalsIgnoreCase("video")) {
									isVideo = true;
									productInfo.tags[1] = videoItem.url;
									break;
								}
							}
							//Copy remaining images
							if (isVideo) {
								for (int i = 2; i < productInfo.tags.length; i++) {
									productInfo.tags[i] = thumbnailUrls[i - 1];
								}
							} else {
								for (int i = 1; i < productInfo.tags.length; i++)
									productInfo.tags[i] = thumbnailUrls[i];
							}


							// Have to add an image
							String[] copyFrom_ = productInfo.tags;            //Copy images till now


							String videoImage = null;
							int initialTagLength = 0;
							// A demo image is appended after the current tags. copyFrom_ holds the
							// old array because tags is replaced before copying. Example:
							// [a,v,b,c] with image d gives [a,v,b,c,d].
							for (int i = productInfo.demoVideos.size() - 1; i >= 0; i--) {
								UnBoxingVideosBean videoImageItem = productInfo.demoVideos.get(i);
								initialTagLength = productInfo.tags.length;
								if (videoImageItem.type.equalsIgnoreCase("2") && videoImageItem.mediaType.equalsIgnoreCase("image")) {
									productInfo.tags = new String[initialTagLength + 1];
									videoImage = videoImageItem.url;
									break;
								}
							}
							if (AppUtils2.isNotEmpty(videoImage)) {
								for (int i = 0; i < initialTagLength; i++) {
									productInfo.tags[i] = copyFrom_[i];
								}
								productInfo.tags[initialTagLength] = videoImage;
							}
						}
						pagerIndicator.removeAllViews();
						// imageIndex becomes 1 if any tag looks like a video (.mp4, .3gp, or not
						// an http URL, such as a bare YouTube id), otherwise 0.
						for (int i = 0; i < productInfo.tags.length; i++) {
							String name = productInfo.tags[i];
							if (AppUtils2.isNotEmpty(name) && (productInfo.tags[i].contains(".mp4") || productInfo.tags[i].contains(".3gp") || !productInfo.tags[i].startsWith("http"))) {
								// Detected a video or unboxing video
								imageIndex = 1;
								break;
							} else {
								imageIndex = 0;
							}
						}
						setupImagePager();
					}
					// The id is extracted here because the "G" and "R" branches below both use it.
					if (youtubeID != null && youtubeID.contains("youtube.com")) {
						youtubeID = AppUtils.extractYoutubeId(youtubeID);

					}

					// For type "G", the YouTube id goes at index 1 and an unboxing video, if one
					// exists, at index 2. The other images shift by two. Example: [a,b,c] gives
					// [a,y,v,b,c].
					if (AppUtils2.isNotEmpty(youtubeVideoType) && youtubeVideoType.equalsIgnoreCase("G")) {

						String[] thumbnailUrls = productInfo.tags;
						String[] copyFrom = new String[thumbnailUrls.length];
						if (AppUtils2.isNotEmpty(productInfo.unboxingVideos)) {
							productInfo.tags = new String[thumbnailUrls.length + 2];
							productInfo.tags[0] = thumbnailUrls[0];
							productInfo.tags[1] = youtubeID;

							for (int i = productInfo.unboxingVideos.size() - 1; i >= 0; i--) {
								UnBoxingVideosBean videoItem = productInfo.unboxingVideos.get(i);
								if (videoItem.type.equalsIgnoreCase("2") && videoItem.mediaType.equalsIgnoreCase("video")) {
									productInfo.tags[2] = videoItem.url;
									break;
								}
							}
							for (int i = 3; i < productInfo.tags.length; i++) {
								productInfo.tags[i] = thumbnailUrls[i - 2];
							}
						} else {
							productInfo.tags = new String[thumbnailUrls.length + 1];
							productInfo.tags[0] = thumbnailUrls[0];
							productInfo.tags[1] = youtubeID;

							for (int i = 2; i < productInfo.tags.length; i++) {
								productInfo.tags[i] = thumbnailUrls[i - 1];
							}
						}
						pagerIndicator.removeAllViews();
						for (int i = 0; i < productInfo.tags.length; i++) {
							String name = productInfo.tags[i];
							if (AppUtils2.isNotEmpty(name) && (productInfo.tags[i].contains(".mp4") || productInfo.tags[i].contains(".3gp") || !productInfo.tags[i].startsWith("http"))) {
								// Detected a video or unboxing video
								imageIndex = 1;
								break;
							} else {
								imageIndex = 0;
							}
						}
						setupImagePager();
					}

					if (AppUtils2.isNotEmpty(youtubeVideoType) && youtubeVideoType.equalsIgnoreCase("R")) {
						//show the video
						if (youtubeID != null && (youtubeID.toLowerCase().contains("cdn.store.example") || youtubeID.toLowerCase().contains("cdn1.store.example"))) {
							RequestManager.loadImageWithPlaceholder(getActivity(), productInfo.tags[0], shareImageView, R.drawable.loading_icon, R.drawable.loading_icon);
							bottomLayout.setVisibility(View.VISIBLE);
							bannerView.setVisibility(View.VISIBLE);
							// The lambda needs an effectively final copy, because youtubeID is
							// reassigned above.
							String finalYoutubeID = youtubeID;
							shareImageView.setOnClickListener(view -> onVideoTapped(finalYoutubeID, view));
						} else {
							RequestManager.loadImageWithListener(activity, "https://img.youtube.com/vi/" + youtubeID + "/0.jpg", shareImageView, new VideoReviewImageListener(this, youtubeID));
						}
					} else {
						bottomLayout.setVisibility(View.GONE);
					}
				} else {
					bottomLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}

	private void setupPromotions() {
		if (productInfo != null && productInfo.promotions != null && !productInfo.promotions.isEmpty()) {
			offerBlock.setVisibility(View.VISIBLE);
			if (productInfo.promotions.size() > 1) {
				bestSellerText.setVisibility(View.VISIBLE);
			} else {
				bestSellerText.setVisibility(View.GONE);
				moreArrow.setVisibility(View.GONE);
			}
			// The tag records the current arrow drawable so the expand toggle can tell its state.
			moreArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));

			showOffers(1);
		} else {
			offerBlock.setVisibility(View.GONE);
			bestSellerText.setVisibility(View.GONE);
		}
		bestSellerText.setOnClickListener(view -> toggleOffersExpand(view));
	}

	private void handleLikeClick() {
		// A positive selectedIndex uses up this click: it is reset to 0 and nothing loads.
		if (selectedIndex >= 1) {
			selectedIndex = 0;
			return;
		}
		if (PrefsHelper.getBoolean(activity, "verify_phone_before_like", false)) {
			// The phone counts as verified only when the stored flag is exactly "1".
			if (PrefsHelper.getString(activity, "phone_verify", "").equals("1")) {
				loadLikerList();
			} else {
				Intent verifyInt = new Intent(activity, VerifyOtpActivity.class);
				verifyInt.putExtra("is_from_get_friends_verify_phone", true);
				verifyInt.putExtra("verify_otp_type", 1);

				// Request code 113 sends the OTP result to the host activity's onActivityResult.
				activity.startActivityForResult(verifyInt, 113);
			}
		} else {
			loadLikerList();
		}

	}

	private void toggleCodDetails(View v) {
		// The section toggles only while COD is available, meaning the text matches neither "not
		// available" string.
		if (!codText.getText().equals(getString(R.string.ecash_on_delivery_not_available)) && !codText.getText().equals(getString(R.string.cash_on_delivery_not_available))) {
			codDetailsSection.setVisibility(View.GONE);
			if (bannerDivider.getVisibility() == View.VISIBLE) {
				bannerDivider.setVisibility(View.GONE);
			} else {
				bannerDivider.setVisibility(View.VISIBLE);
			}
		}
	}

	private void scrollToNextMedia(View view) {
		try {
			// Set as soon as any entry is skipped; the search is then repeated from the start
			boolean searchNextVideo = false;
			// Each tag index i maps to pager item i + 1. The search starts at pageCount.
			for (int i = pageCount; i < productInfo.tags.length; i++) {
				// Find next video
				if (AppUtils2.isNotEmpty(productInfo.tags[i]) && (isVideoUrl(productInfo.tags[i]) || !productInfo.tags[i].startsWith("http"))) {
					prepareMediaSwitch();
					imagePager.setCurrentItem(i + 1, true);
					refreshPageIndicators(i + 1);
					break;
				}
				searchNextVideo = true;
			}
			if(searchNextVideo){
				for (int i = 0; i < productInfo.tags.length; i++) {
					// Find next video
					if (AppUtils2.isNotEmpty(productInfo.tags[i]) && (isVideoUrl(productInfo.tags[i]) || !productInfo.tags[i].startsWith("http"))) {
						prepareMediaSwitch();
						imagePager.setCurrentItem(i + 1, true);
						refreshPageIndicators(i + 1);
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
