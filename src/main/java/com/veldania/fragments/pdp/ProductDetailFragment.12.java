package com.veldania.fragments.pdp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.pdp.EMIDetailActivity;
import com.veldania.activities.pdp.RatingAndReviewActivity;
import com.veldania.adapter.PersonalizedComboAdapter;
import com.veldania.adapter.pdp.ComboProductAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.pdp.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.CartTracker;
import com.veldania.tracking.ProductTrackingEvents;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ErrorLogger;
import com.veldania.utils.PrefsStore;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.ui.ProductShareHelper;
import com.veldania.view.LoadingDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Product detail screen. It handles clicks, wishlist and cart callbacks, and results from the
 * login and likes screens. Whenever it opens the cart it decides between instant payment and the
 * normal checkout.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener, WishlistListener,
		CartItemListener, PersonalizedComboAdapter.SelectionListener {

	private RelativeLayout bannerLayout;
	private TextView firstPrice;
	private TextView addToCartText;
	private TextView discountText;
	private TextView buyNowText;
	private TextView priceText;
	private EditText pincodeInput;
	private Button pincodeButton;
	private LinearLayout deliveryCheckLayout;
	private View cluesBucksPlusAnchor;
	private LinearLayout changePincodeBlock;
	private TextView conditionLabel;
	private Switch vipGoldSwitch;
	private View featuresView;
	private View bottomBarSection;
	ImageView shareImageView;
	private View bannerSection;
	private View couponSection;
	TextView bottomPriceText;
	private View loadingBlock;
	private EMIBean emiBean;
	private View buttonLayout;
	private String sourcePageName;
	private View mainContentView;
	private ViewPager imagePager;
	Activity activity;
	private ProductInfoBean productInfo;
	private String productId;
	private Button addButton;
	private String productName;
	private boolean buyNowPending;
	private ProgressBar loadingBar2;
	LoadingDialog loadingDialog;
	private ImageView wishlistIcon;
	private CountdownTimer flashTimer;
	private ProgressBar progressBar;
	private CountdownTimer longTimer;
	private LinearLayout likesLayout;
	private FriendsLikesInviteCartInfo friendsLikesInfo;
	private View closeView;
	private LinearLayout badgesLayout;
	private View extraPanelView;
	private ComboProductAdapter personalizeAdapter;
	private List<PersonalizeProductBean> personalizedProducts;
	private TextView comboTotalPriceText;
	private View cbInfoIcon;
	private TextView offersHeader;
	private View bannerView1;
	private TextView appliedCbText;
	private View fragmentView;
	private TextView buyNowForButton;
	private boolean dataLoaded = false;
	private boolean isLowStock = false;
	private boolean fromBuyNow = false;
	private boolean autoApplyFlag = false;
	private boolean forceAddToCart = false;
	private int likeDialogOpenCount = 0;
	private boolean canRestoreMainView = false;
	private int cartServiceId = 1;

	public View getBannerLayout() {
		return bannerLayout;
	}

	@Override
	public void onWishlistRemoved(boolean removed, int position) {
		// When removed is true the product left the wishlist, so the plain icon shows. When it is
		// false the active icon is kept.
		if (removed) {
			wishlistIcon.setImageResource(R.drawable.ic_pdp_wishlist);
		} else {
			wishlistIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
		}
		wishlistIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onWishlistFetched(Wishlist wishlist, int position) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1710 and 1810 are handled whatever the result code is. Every other code needs
		// RESULT_OK.
		if (requestCode == 1710) {
			if (resultCode == Activity.RESULT_OK
					&& AppUtils2.isNotEmpty(data) && AppUtils2.isNotEmpty(productInfo) &&
					AppUtils2.isNotEmpty(productInfo.productId)) {
				// login from cart
				boolean isFromBuyNow = data
						.getBooleanExtra("buy_now", false);
				boolean isFromAddToCart = data.getBooleanExtra("add_to_cart", false);
				// If the login result carries both flags, add to cart wins over buy now.
				if (isFromAddToCart) {
					addToCart(productInfo.productId, true);
				} else if (isFromBuyNow) {
					buyNow(productInfo.productId);
				}
			}
		} else if (requestCode == 1810) {
			// The cart opens whether or not the user is logged in. Arguments are set only for a
			// logged-in user.
			Fragment cartFragment = new CartFragment();
			if (PrefsStore.getBoolean(getActivity(), "login_status_new", false)) {
				Bundle args = new Bundle();
				boolean isOneStepCheckout = PrefsStore.getBoolean(
						getActivity(), "one_step_checkout", false);

				// Instant payment needs all of these: one step checkout on, a non-giftable
				// product, no personalized combo items, no forced add, a minimum order quantity
				// below 2 and VIP gold off.
				if (isOneStepCheckout && !productInfo.isGiftable && (!AppUtils2.isNotEmpty(personalizedProducts) || personalizedProducts.size() <= 0)
						&& !forceAddToCart && productInfo.minOrderQty < 2
						&& !vipGoldSwitch.isChecked()) {
					// skip the payment step only for a one step checkout of a
					// single plain product
					args.putBoolean("is_instant_payment", true);
				}
				args.putInt("cart_service_id", cartServiceId);
				cartFragment.setArguments(args);
				// The combo list is cleared after the arguments are built, so the next cart
				// opening sees no combo items.
				personalizedProducts = new ArrayList<PersonalizeProductBean>();
			}
			((BaseActivity) getActivity()).addFragmentUnique(cartFragment, "cart");
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 108)) {
			Intent intent1 = new Intent(activity, ReferAndEarnFragment.class);
			startActivity(intent1);
			activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 110)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesInfo(2);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 111)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesList();
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 112)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesInfo(3);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 113)) {
			// Reopened the Like Now Dialog
			likeDialogOpenCount++;
			handleLikeClick();
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 114)) {
			this.loadingDialog = LoadingDialog.show(activity);
			loadFriendsLikesInfo(1);
		} else if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == 117)) {
			this.loadingDialog = LoadingDialog.show(activity);
			bindInsuranceView(getView());
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// activity stays null if the host context is not an Activity.
			if (context instanceof Activity) {
				activity = (Activity) context;
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_add_to_cart:
			String catId;
			// The button label doubles as state. After a non-silent add to cart it reads shop
			// more, and a tap then opens the product's category listing instead of adding again.
			if (addToCartText.getText().toString().equalsIgnoreCase(getString(R.string.shop_more))) {
				catId = productInfo.categoryId;
				ErrorLogger.logDebugTag("DS", "NEW PLP code Cat_ID=" + catId);
				String url = ServiceUrls.categoryUrl + catId;
				GetProductHelperBean mGetProductHelperBean = new GetProductHelperBean();
				mGetProductHelperBean.baseUrlType = "category";
				mGetProductHelperBean.baseUrl = url;
				mGetProductHelperBean.isOpenNewPLP = true;
				mGetProductHelperBean.extraVal = "" + catId;
				PlpApiClient.getInstance().loadProductList(getActivity()
						, mGetProductHelperBean, null);

				ProductTrackingEvents.trackShopMore(getActivity(), productInfo);
			} else {
				forceAddToCart = false;
				addToCart(productInfo.productId, true);
			}
			break;
		case R.id.btn_buy_now:
			// The buy now label likewise reads go to cart after an add. cartServiceId records
			// which path opened the cart, 4 for buy now and 1 for go to cart, and is passed on in
			// the cart arguments.
			if (!buyNowText.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
				forceAddToCart = false;
				cartServiceId = 4;
				buyNow(productInfo.productId);
			} else {
				cartServiceId = 1;
				CartFragment cartFragment = new CartFragment();
				((BaseActivity) this.activity).addFragmentUnique(cartFragment, "cart");
			}
			break;

		case R.id.btn_check_delivery:
			checkPincode();
			break;

		case R.id.img_wishlist:
			//Add to wishlist
			if (!AppUtils2.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error_network_issue),
						Toast.LENGTH_LONG).show();
				return;
			}
			ProductShareHelper.getInstance().addProductToWishlist(activity, productInfo, this, true);
			// The icon stays hidden behind the spinner until onWishlistAdded or onWishlistRemoved
			// restores it.
			wishlistIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			break;

		case R.id.img_share:
			//share product on social media
			if (!AppUtils2.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error_network_issue),
						Toast.LENGTH_LONG).show();
				return;
			}

			ProductShareHelper.getInstance().shareProduct(activity, this, productInfo,
					getPriceValue(priceText));
			AnalyticsTracker.trackAppClick(activity, "share_track", "share_clicked");
			afterShare(view);
			break;

		case R.id.rl_review_block:
		case R.id.tv_read_all_reviews:
			if (!AppUtils2.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.error_network_issue),
						Toast.LENGTH_LONG).show();
				return;
			}
			Bundle b = new Bundle();
			b.putString("product_id", productInfo.productId);
			b.putString("product_name", productInfo.productName);
			b.putParcelableArrayList("images", productInfo.reviewImages);
			b.putParcelableArrayList("videos", productInfo.reviewVideos);
			try {
				// A null or empty image array only leaves this key out; the review screen still
				// opens.
				b.putString("product_image_url", productInfo.imageUrls[0]);
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}

			Intent intent = new Intent(activity, RatingAndReviewActivity.class);
			intent.putExtra("product_info", b);
			startActivity(intent);
			AnalyticsTracker.trackAppClick(activity, "Product detail share tapped", "Read All Review");
			break;

		case R.id.btn_like_now:
			//like product panel opens here
			if (requireLogin("is_from_get_friends_like_now")) {
				handleLikeClick();
			}

			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|LIKE NOW");
			break;
		case R.id.btn_invite_now:
			if (requireLogin("is_from_get_friends_like_invite")) {
				ProductShareHelper.getInstance().shareProductWithImage(activity, productInfo, this);
			}
			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|INVITE NOW");
			break;

		case R.id.btn_show_offer:
			Intent i = new Intent(activity, HomeActivity.class);
			i.setData(Uri.parse("get-likes-get-discount-1"));
			activity.startActivity(i);
			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|SHOW OFFER");
			break;

		case R.id.card_view_refer_n_earn:
			if (getActivity() != null) {
				((BaseActivity) getActivity()).addFragmentOptionalBackStack(
						new ReferAndEarnFragment(), "refer_n_earn", true);
			}
			break;

		case R.id.iv_close:
			//get friends likes panel close
			AppUtils.slideView(closeView, 2, 1500);
			break;

		case R.id.tv_liked_count_message:
			//likers list click
			if (requireLogin("is_from_get_friends_liker_list")) {
				loadingDialog = LoadingDialog.show(activity);
				loadFriendsLikesList();
			}

			ProductTrackingEvents.trackEvent(activity, "appattribution", "LDF|LIKER LIST");
			break;

		case R.id.tv_appliedcb:
		case R.id.iv_cb_info:
			// Opens bubble on cluesbucks
			showCluesBucksInfo();
			break;

		case R.id.iv_infoEasyReturnsDefault:
		case R.id.rl_easy_returns_info_default:
			showReturnPolicy();
			break;

		case R.id.tv_pdp_vip_gold:
		case R.id.iv_pdp_vip_gold_info:
			// Opens bubble on vip
			showCluesBucksPlusInfo();
			break;

		case R.id.tv_change_pincode:
			changePincodeBlock.setVisibility(View.GONE);
			deliveryCheckLayout.setVisibility(View.VISIBLE);

			// prefill the saved pincode so the user need not type it again
			String pincode = PrefsStore.getString(activity, "pinCodeForZone", "");
			pincodeInput.setText(pincode);
			// This puts the cursor before the last digit, so a six digit pincode gives index 5.
			// Math.max keeps the index at 0 for an empty saved value, where length - 1 would be
			// -1.
			pincodeInput.setSelection(Math.max(pincode.length() - 1, 0));

			// The button is highlighted only when a saved pincode was filled in.
			if (AppUtils2.isNotEmpty(pincode)) {
				pincodeButton.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
			}
			break;

		case R.id.tv_pdp_emi_options:
			//EMI Options page is opened here
			Intent intentEmi = new Intent(activity, EMIDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("emi_options", emiBean);
			intentEmi.putExtra("emi_options_bundle", bundle);
			startActivity(intentEmi);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);
		Bundle args = getArguments();
		// Without arguments, productId, productName and sourcePageName stay null.
		if (AppUtils2.isNotEmpty(args)) {
			productId = args.getString("product_id");
			productName = args.getString("product_name");
			sourcePageName = args.getString("pdp_source_page_name");
		}
		dataLoaded = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			return inflater.inflate(R.layout.fragment_pdp, container, false);
		} catch (Exception e) {
			ErrorLogger.logException(e);
			// When null is returned, the framework does not call onViewCreated, so no views get
			// bound.
			return null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelCountdowns();
		AppUtils.clearLikerData(activity);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Each of these items must exist in the menu, since findItem returns null for a missing
		// id.
		menu.findItem(R.id.action_search_bar).setVisible(false);
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_bell_notification).setVisible(false);
	}

	@Override
	public void onStop() {
		super.onStop();

		cancelCountdown();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		loadingBar2.setVisibility(View.VISIBLE);
		initFromArguments(view);
	}

	@Override
	public void onSelectionChanged(ArrayList<PersonalizeProductBean> selectedProducts) {
		personalizeAdapter.setProducts(selectedProducts);
		comboTotalPriceText.setText("Total Price \u20b9 " + personalizeAdapter.getTotalPrice());
	}

	/**
	 * Shows the main content again and hides the other panels.
	 *
	 * @return true if the main content was restored
	 */
	public boolean restoreMainView() {
		boolean restored = false;
		// This returns false when restoring is not allowed or the main content is already visible,
		// and every panel is left as it is.
		if (canRestoreMainView && mainContentView.getVisibility() != View.VISIBLE) {
			mainContentView.setVisibility(View.VISIBLE);
			bannerSection.setVisibility(View.GONE);
			couponSection.setVisibility(View.GONE);
			loadingBlock.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			extraPanelView.setVisibility(View.GONE);
			badgesLayout.setVisibility(View.GONE);
			restored = true;
		}
		return restored;
	}

	public void trackProductView() {
		ProductTrackingEvents.trackProductView(activity, productInfo, autoApplyFlag,
				getPriceValue(priceText), getPriceValue(firstPrice));
	}

	@Override
	public void onWishlistAdded(boolean added, int position) {
		if (added) {
			wishlistIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
		} else {
			wishlistIcon.setImageResource(R.drawable.ic_pdp_wishlist);
		}
		wishlistIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void updateBuyNowPrice(int position) {
		// Position -1, or any position at or past the end of the price options, falls back to the
		// displayed price text. With 2 options, position 2 falls back.
		if (position != -1 && position < productInfo.priceOptions.size()) {
			buyNowForButton.setText("BUY NOW for \u20b9" + productInfo.priceOptions.get(position).price);
		} else {
			buyNowForButton.setText("BUY NOW for " + priceText.getText());
		}
	}

	public void refreshVipGoldSwitch() {
		boolean vipGoldAdded = PrefsStore.getBoolean(getActivity(), "vip_gold_added_to_cart", false);
		vipGoldSwitch.setChecked(vipGoldAdded);
	}

	@Override
	public void onAddedToCart(CartBean bean, int position, boolean updated, boolean silent) {
		// The dialog is dismissed before the isAdded check, so it never stays up after the
		// fragment is detached.
		LoadingDialog.dismiss(this.loadingDialog);
		if (isAdded()) {
			ProductTrackingEvents.trackAddToCart(bean, getActivity(), productInfo);
			if (buyNowPending) {
				// This is cleared before navigating so that a later add to cart callback takes the
				// plain add path.
				buyNowPending = false;
				try {
					CartTracker.trackCartEvent(bean, getActivity(), "", "Product View", productInfo.productId, "Buy Now");
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}
				// A silent add still tracks the event, but it neither opens the cart nor changes
				// the button labels.
				if (!silent) {
					Fragment cartFragment = new CartFragment();
					if (PrefsStore.getBoolean(getActivity(), "login_status_new", false)) {
						Bundle args = new Bundle();
						if (PrefsStore.getBoolean(getActivity(), "one_step_checkout", false) && !productInfo.isGiftable
								&& (!AppUtils2.isNotEmpty(personalizedProducts) || personalizedProducts.size() <= 0)
								&& !forceAddToCart && productInfo.minOrderQty < 2 && !vipGoldSwitch.isChecked()) {
							args.putBoolean("is_instant_payment", true);
						}
						args.putInt("cart_service_id", cartServiceId);
						cartFragment.setArguments(args);
						personalizedProducts = new ArrayList<PersonalizeProductBean>();
						((BaseActivity) activity).addFragmentUnique(cartFragment, "cart");
					} else {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("extra_is_from_cart", true);
						intent.putExtra("is_from_buy_now", true);
						// The login screen is started with code 1810, the same code
						// onActivityResult uses to open the cart.
						activity.startActivityForResult(intent, 1810);
					}
				}
			} else {
				try {
					if (!silent) {
						addToCartText.setText(getString(R.string.shop_more));
						buyNowText.setText(getString(R.string.go_to_cart));
					}
					CartTracker.trackCartEvent(bean, getActivity(), "", "Product View", productInfo.productId, "Add To Cart");
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}
			}
		}
	}

	/**
	 * Countdown for the product page. Type 1 shows the time after the label's
	 * own text, type 2 shows the time alone and hides both views and the add
	 * button when done, type 3 reloads the likes info when done.
	 */
	public class CountdownTimer extends CountDownTimer {

		private TextView primaryView;
		private TextView secondaryView;
		private SpannableStringBuilder spannableText;
		private String prefixText = "";
		private int timerType;

		/**
		 * This form binds no view, so it only suits type 3. Types 1 and 2 would fail on every tick
		 * and draw nothing.
		 */
		public CountdownTimer(int type, long millis, long duration) {
			super(millis, duration);
			timerType = type;
		}

		public CountdownTimer(int type, long millis, long duration,
				TextView refView) {
			super(millis, duration);
			timerType = type;
			primaryView = refView;
			// The prefix is read outside the try, so refView must not be null here.
			prefixText = refView.getText().toString();
			try {
				if (refView.getVisibility() == View.GONE) {
					refView.setVisibility(View.VISIBLE);
				}

				spannableText = new SpannableStringBuilder();
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		public CountdownTimer(int type, long millis, long duration,
				TextView refView1, TextView refView2) {
			super(millis, duration);
			try {
				primaryView = refView1;
				secondaryView = refView2;
				timerType = type;
				if (refView1.getVisibility() == View.GONE) {
					refView1.setVisibility(View.VISIBLE);
				}

				if (refView2.getVisibility() == View.GONE) {
					refView2.setVisibility(View.VISIBLE);
				}
				// If either view is null, the exception is logged and spannableText stays null,
				// which later sends onTick into its failure branch.
				spannableText = new SpannableStringBuilder();
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		@Override
		public void onFinish() {
			// Any type other than 1 and 3 takes the last branch. It hides both views and the add
			// button, then restarts the likes countdown with zero.
			if (3 == timerType) {
				try {
					AppUtils.clearLikerData(activity);
					loadingDialog = LoadingDialog.show(activity);
					loadFriendsLikesInfo(1);
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}
			} else if (1 == timerType) {
				if (primaryView != null) {
					try {
						primaryView.setVisibility(View.GONE);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
			} else {
				if (primaryView != null) {
					try {
						primaryView.setVisibility(View.GONE);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
				if (secondaryView != null) {
					try {
						secondaryView.setVisibility(View.GONE);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
				if (addButton != null) {
					try {
						addButton.setVisibility(View.GONE);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
				startLikesCountdown(0L, friendsLikesInfo);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Type 3 only waits for onFinish and draws nothing on each tick.
			if (3 != timerType) {
				try {
					// Hours are taken modulo 24, so whole days are dropped. For example,
					// 90,061,000 ms (25 h 1 min 1 s) shows as 01:01:01. Locale.ENGLISH keeps the
					// digits ASCII whatever the device locale is.
					String hms = String.format(Locale.ENGLISH, "%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24);
					String mns = String.format(Locale.ENGLISH, "%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
					String sec = String.format(Locale.ENGLISH, "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
					if (1 == timerType) {
						// Type 1 shows the label text captured at construction, then the time, as
						// in "Ends in 01:01:01". The label part is white and the time part yellow.
						String fullStr = prefixText.concat(" ").concat(hms).concat(":").concat(mns).concat(":").concat(sec);
						spannableText.clear();
						spannableText.append(fullStr);
						spannableText.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
								prefixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannableText.setSpan(new ForegroundColorSpan(
										Color.parseColor("#fad733")),
								prefixText.length(), fullStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (2 == timerType) {
						// Type 2 shows only the time, spaced as "01 : 01 : 01".
						String fullStr = hms.concat(" : ").concat(mns).concat(" : ").concat(sec);
						spannableText.clear();
						spannableText.append(fullStr);
						spannableText.setSpan(new ForegroundColorSpan(
										Color.parseColor("#fad733")), 0,
								fullStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					// Any failure here, such as a null primaryView from the view-less constructor
					// or a null spannableText, hides both views rather than leaving a stale time.
					primaryView.setText(spannableText);
				} catch (Exception e) {
					if (primaryView != null) {
						primaryView.setVisibility(View.GONE);
					}

					if (secondaryView != null) {
						secondaryView.setVisibility(View.GONE);
					}
					ErrorLogger.logException(e);
				}
			}
		}

	}
}
