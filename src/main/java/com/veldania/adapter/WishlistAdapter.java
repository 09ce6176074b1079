/*
 * Shows wishlist products as cards in a RecyclerView and handles the Buy Now and remove actions on
 * each card. onBindViewHolder fills an ItemViewHolder from a WishlistBean. bindPrices writes the
 * shared firstPrice, secondPrice and thirdPrice fields, and the discount label then reads them.
 * Buy Now either adds the product straight to the cart, or, for variant products, fetches the
 * variants, shows ProductVariantPopup and adds the chosen one. CartApi2 answers through
 * onCartUpdated or onCartError, which clear the item's isAddingToCart flag, redraw the list and
 * dismiss the shared loading dialog. The activity must be a BaseActivity, because navigation casts
 * it to one.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.ZettataTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.plp.ProductBean;
import com.veldania.databinding.ProductItemBinding;
import com.veldania.dialog.ProductVariantPopup;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.EmptyViewHolder;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.network.WishlistApi;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, CartItemListener {

	private final String TAG = WishlistAdapter.class.getName();
	/**
	 * Card width in compact mode, also used as the image height so the image is square. Example: a
	 * 1080 px wide screen gives 1080 / 2.4 = 450 px.
	 */
	private int imageSize = 0;
	/**
	 * Sticky: once appendItems sets it to true, later batches cannot turn it off, and it applies
	 * to every row.
	 */
	private boolean showExtraDiscount = false;
	private boolean compactMode;
	private ArrayList<WishlistBean> items;
	private Activity activity;
	private String listType = "wishlist";
	private WishlistListener wishlistListener;
	/**
	 * Scratch values for the row currently being bound. bindPrices sets them, and the discount
	 * calculation reads them right away. They hold no meaning between binds.
	 */
	private int firstPrice, secondPrice, thirdPrice;
	private int position;
	private boolean isLoading = false;
	/**
	 * One dialog shared by all rows. Each add-to-cart replaces this reference, and the cart
	 * callbacks dismiss whichever dialog it holds.
	 */
	private LoadingDialog loadingDialog;
	private int edgePadding;
	private int itemSpacing;

	public WishlistAdapter(Activity activity, ArrayList<WishlistBean> items, WishlistListener wishlistListener, boolean compactMode) {
		this.compactMode = compactMode;

		// Uses the width that AppUtils.cacheScreenWidth returns for this activity.
		imageSize = (int) (AppUtils.cacheScreenWidth(activity) / 2.4f);

		edgePadding = AppUtils2.dpToPxTyped(activity, 24.0f);
		itemSpacing = AppUtils2.dpToPxTyped(activity, 8.0f);

		this.activity = activity;
		this.items = items;
		this.wishlistListener = wishlistListener;
		this.position = 0;

	}

	/**
	 * Clears the same list object the constructor received, without notifying the RecyclerView.
	 * The caller must notify afterwards.
	 */
	public void clearItems() {
		this.items.clear();
	}

	/**
	 * Built for view type 2. isFooter returns false for every position, so getItemViewType returns
	 * 1 for every row.
	 */
	private static class FooterViewHolder extends RecyclerView.ViewHolder {

		FooterViewHolder(View itemView) {
			super(itemView);

		}

	}

	/**
	 * Caches the views of one product card, looked up once at inflation. The ProductItemBinding is
	 * kept for access to wishListLayout.
	 */
	static class ItemViewHolder extends RecyclerView.ViewHolder {

		ImageView productImage, wishlistIcon;
		TextView productName, firstPriceText, secondPriceText, thirdPriceText, offerPercentText;
		LinearLayout productInfo;
		TextView buyNowButton;
		ProductItemBinding binding ;

		View extraDiscountLayout;
		TextView discountAmountText;
		TextView expiryText;

		ProgressBar wishlistProgress, cartProgress;
		View bottomLine;

		LinearLayout rootLayout;

		ItemViewHolder(View itemView) {
			super(itemView);
			binding = ProductItemBinding.bind(itemView);

			productImage = (ImageView) itemView.findViewById(R.id.img_product_image);
			productName = (TextView) itemView.findViewById(R.id.tv_product_name);
			firstPriceText = (TextView) itemView.findViewById(R.id.tv_first_price);
			secondPriceText = (TextView) itemView.findViewById(R.id.tv_second_price);
			thirdPriceText = (TextView) itemView.findViewById(R.id.tv_third_price);
			offerPercentText = (TextView) itemView.findViewById(R.id.tv_offer_percent);

			wishlistIcon = (ImageView) itemView.findViewById(R.id.img_add_to_wishlist);
			wishlistProgress = (ProgressBar) itemView.findViewById(R.id.pb_add_to_wishlist);
			cartProgress = (ProgressBar) itemView.findViewById(R.id.pb_addtocart);
			productInfo = (LinearLayout) itemView.findViewById(R.id.ll_product_info);
			buyNowButton = (TextView) itemView.findViewById(R.id.tv_buy_now);
			extraDiscountLayout = itemView.findViewById(R.id.ll_extra_discount);
			discountAmountText = (TextView) itemView.findViewById(R.id.tv_discount_amount);
			expiryText = (TextView) itemView.findViewById(R.id.tv_text_expire);
			bottomLine = (View) itemView.findViewById(R.id.line_bottom);
			rootLayout=itemView.findViewById(R.id.llRootView);

		}

	}

	/**
	 * Null or empty batches add nothing, but the activity is still replaced. Nothing is notified
	 * here, so the caller must refresh the RecyclerView.
	 */
	public void appendItems(Activity activity, final ArrayList<WishlistBean> items, boolean showExtraDiscount) {
		if (!this.showExtraDiscount)
			this.showExtraDiscount = showExtraDiscount;
		if (AppUtils2.isNotEmpty(items)) {
			this.items.addAll(items);
		}
		this.activity = activity;
	}

	/**
	 * Called by CartApi2 with the index passed in addToCart. An out-of-range index is logged, not
	 * thrown, and the dialog is still dismissed.
	 */
	@Override
	public void onCartError(int index){
		try {
			items.get(index).isAddingToCart=false;
		}
		catch (Exception e){
			LogUtils.logException(e);
		}
		notifyDataSetChanged();
		LoadingDialog.dismiss(loadingDialog);
	}

	/**
	 * The position itself serves as the id, so ids move when items are removed or reordered.
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public int getItemCount() {
		// A null list reports one row. Binding that row fails inside onBindViewHolder's try block
		// and is only logged.
		if (items != null) {
			return items.size();
		} else {
			return 1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// These type numbers must match the checks in onCreateViewHolder.
		if (isFooter(position)) {
			return 2;
		} else {
			return 1;
		}
	}

	private boolean isFooter(int position) {
		return false;
	}

	/**
	 * An unknown view type or a failed inflation falls through to an EmptyViewHolder around a
	 * blank View, so a holder is always returned.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		try {
			if (viewType == 2) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_footer, parent, false);
				return new FooterViewHolder(view);
			} else if (viewType == 1) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_item_grid, parent, false);
				return new ItemViewHolder(view);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			LogUtils.logCrashlytics("WishlistAdapter onCreateViewHolder View Type = "+viewType);
		}
		View view = new View(activity);
		return new EmptyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
		try {
			WishlistBean item;

			if (holder instanceof ItemViewHolder) {
				
				item = items.get(index);
				// An empty bean leaves the recycled card exactly as it was last bound.
				if(!AppUtils2.isNotEmpty(item)){
					return;
				}
				
				ItemViewHolder viewHolder = (ItemViewHolder) holder;
				// Compact mode turns the card into a square tile of imageSize and removes the list
				// background.
				if (compactMode) {
					viewHolder.rootLayout.getLayoutParams().width = imageSize;
					viewHolder.productImage.getLayoutParams().height = imageSize;
					viewHolder.binding.wishListLayout.setBackground(null);
				}

				// The URL stays an empty string when the image or its URL is missing.
				String imageUrl = "";
				try {
					if (item.image != null && item.image.url != null) {
						imageUrl = item.image.url.trim();
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				
				// Clears the old picture first, so a recycled card does not show the previous
				// product while the new image loads.
				viewHolder.productImage.setImageDrawable(null);
				// onClick reads the bean back from this tag.
				viewHolder.productImage.setTag(item);
				RequestManager.loadImage(activity, imageUrl, viewHolder.productImage, R.drawable.loading_icon, R.drawable.loading_icon);

				try {
					viewHolder.productName.setText(item.productName.trim());
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				
				viewHolder.productInfo.setOnClickListener((View v) -> {
					openProduct(item, v);
				});
				
				// Must run before the discount line, because it fills the price fields that
				// calculateDiscount reads.
				bindPrices(item, holder);

				// second entry of the result is the discount percentage
				int offerPercent = (int) AppUtils2.calculateDiscount(firstPrice, secondPrice, thirdPrice)[1];

				// A discount of zero or less hides the label.
				if (offerPercent > 0) {
					viewHolder.offerPercentText.setText(offerPercent + "% Off");
					viewHolder.offerPercentText.setVisibility(View.VISIBLE);
				} else {
					viewHolder.offerPercentText.setVisibility(View.GONE);
				}

				// Only the last two positions show the bottom line, and never in compact mode.
				// Example: with 5 items, indices 3 and 4 show it.
				if(!compactMode && items!=null && (index == items.size()-1 || index == items.size()-2)) {
					viewHolder.bottomLine.setVisibility(View.VISIBLE);
				}
				else{
					viewHolder.bottomLine.setVisibility(View.GONE);
				}
				
				try {
					// Every item here is in the wishlist, so the icon is always the active one,
					// and tapping it always removes the item.
					viewHolder.wishlistIcon.setImageResource(R.drawable.ic_pdp_wishlist_active);
				}
				catch (Exception e){
					e.printStackTrace();
				}
				viewHolder.wishlistIcon.setTag(item);
				// The index captured at bind time is what WishlistApi reports back to the
				// listener.
				viewHolder.wishlistIcon.setOnClickListener((View v) -> {
					toggleWishlist(index, viewHolder, v);
				});
				
				if (this.showExtraDiscount) {
					bindExtraDiscount(viewHolder, item, true);
				} else {
					bindExtraDiscount(viewHolder, item, false);
				}

				if(item.isVariant){
					viewHolder.buyNowButton.setText("Select Variant");
				}
				else{
					viewHolder.buyNowButton.setText("Buy Now");
				}
				
				viewHolder.buyNowButton.setTag(item);
				viewHolder.buyNowButton.setOnClickListener((View v) -> {
					onBuyNowClick(index, v);
				});
				
				// Runs last, so a pending removal overrides the icon visibility set above.
				bindWishlistState(item, viewHolder);
				
			}
		}
		catch (Exception e){
			LogUtils.logException(e);
		}
	}

	/**
	 * Each price is reset to 0 and then parsed. A null, empty or unparseable string leaves it at
	 * 0.
	 */
	private void bindPrices(WishlistBean item, RecyclerView.ViewHolder holder) {
		firstPrice = 0;
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		if (item != null) {
			if (item.listPrice != null && !item.listPrice.equals("")) {
				try {
					firstPrice = NumberUtils.parseIntOrZero(item.listPrice);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		}
		secondPrice = 0;
		if (item != null) {
			if (item.price != null && !item.price.equals("")) {
				try {
					secondPrice = NumberUtils.parseIntOrZero(item.price);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		}
		thirdPrice = 0;
		if (item != null) {
			if (item.thirdPrice != null && !item.thirdPrice.equals("")) {
				try {
					thirdPrice = NumberUtils.parseIntOrZero(item.thirdPrice);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
		}

		AppUtils2.setPriceTexts(activity, firstPrice, secondPrice, thirdPrice, itemViewHolder.firstPriceText, itemViewHolder.secondPriceText, itemViewHolder.thirdPriceText);
		// If setPriceTexts hid the first price, it is made INVISIBLE instead, so its layout space
		// is kept and the cards stay aligned.
		if (itemViewHolder.firstPriceText.getVisibility() == View.GONE) {
			itemViewHolder.firstPriceText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * When shown, the three views start INVISIBLE, which reserves their space. They become visible
	 * only when the item has a promotion. Example: totalPreDiscountFundedByMc 50 gives the
	 * rupee_symbol string, then "50 extra discount". When not shown, all three views are GONE.
	 */
	private void bindExtraDiscount(ItemViewHolder itemViewHolder, WishlistBean item, boolean show) {
		if (show) {
			itemViewHolder.extraDiscountLayout.setVisibility(View.INVISIBLE);
			itemViewHolder.discountAmountText.setVisibility(View.INVISIBLE);
			itemViewHolder.expiryText.setVisibility(View.INVISIBLE);

			if (AppUtils2.isNotEmpty(item) && AppUtils2.isNotEmpty(item.wishlistProductPromotion)) {
				itemViewHolder.extraDiscountLayout.setVisibility(View.VISIBLE);
				itemViewHolder.discountAmountText.setText(activity.getString(R.string.rupee_symbol) + item.wishlistProductPromotion.totalPreDiscountFundedByMc + " extra discount");
				itemViewHolder.discountAmountText.setVisibility(View.VISIBLE);
				itemViewHolder.expiryText.setText("valid till " + item.wishlistProductPromotion.validTill);
				itemViewHolder.expiryText.setVisibility(View.VISIBLE);
			}
		} else {
			itemViewHolder.extraDiscountLayout.setVisibility(View.GONE);
			itemViewHolder.discountAmountText.setVisibility(View.GONE);
			itemViewHolder.expiryText.setVisibility(View.GONE);
		}
	}

	/**
	 * isAddingToWishlist is set by toggleWishlist, so rebinding a card while its removal is
	 * pending keeps the spinner in place of the icon.
	 */
	private void bindWishlistState(WishlistBean item, ItemViewHolder viewHolder) {
		try {
			if (item.isAddingToWishlist) {
				viewHolder.wishlistIcon.setVisibility(View.INVISIBLE);
				viewHolder.wishlistProgress.setVisibility(View.VISIBLE);
			} else {
				viewHolder.wishlistIcon.setVisibility(View.VISIBLE);
				viewHolder.wishlistProgress.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the product image id is handled. Any other view is ignored.
		if (v.getId() == R.id.img_product_image) {
			WishlistBean wishlistBean = (WishlistBean) v.getTag();
			openProductDetail(wishlistBean);
		}
	}


	/**
	 * Removes the entry at the given index, then swaps each entry whose productId is "Ads" (any
	 * case) with the one before it. Example: removing index 0 from [A, B, Ads, C] leaves [B, Ads,
	 * C], which becomes [Ads, B, C]. A bad index throws from ArrayList.remove, and a null
	 * productId after index 0 throws in the loop. Nothing is notified here.
	 */
	public void removeItem(Activity activity,int locatedChildIndex) {
		this.activity = activity;
		WishlistBean ads;
		items.remove(locatedChildIndex);
		// moves every "Ads" entry one slot up after the removal
		for (int i = 0; i < this.items.size(); i++) {
			if (i > 0 && this.items.get(i).productId.equalsIgnoreCase("Ads")) {
				ads = items.get(i);
				items.set(i, items.get(i - 1));
				items.set(i - 1, ads);
			}
		}
	}

	private void openProduct(WishlistBean wishlistBean, View v) {
		openProductDetail(wishlistBean);
	}

	/**
	 * Does nothing but show a toast when there is no network. Otherwise it asks WishlistApi to
	 * remove the tagged bean, passing the bind-time index, switches the card to the spinner, and
	 * flags the bean so a rebind keeps the spinner.
	 */
	private void toggleWishlist(int index, ItemViewHolder viewHolder, View view) {
		if (!AppUtils2.isNetworkAvailable(activity)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}
		WishlistBean wishlistBean = (WishlistBean) view.getTag();
		WishlistApi.removeFromWishlist(activity, wishlistBean, wishlistListener, index);
		viewHolder.wishlistIcon.setVisibility(View.INVISIBLE);
		viewHolder.wishlistProgress.setVisibility(View.VISIBLE);
		wishlistBean.isAddingToWishlist = true;
	}

	/**
	 * Analytics are sent only when the "login_status_new" preference is true, and a tracking
	 * failure does not stop the purchase. Non-variant products go straight to addToCart with no
	 * extras. Variant products first fetch their variants, and the flow continues in
	 * onVariantsLoaded.
	 */
	private void onBuyNowClick(int index, View v) {
		if (!AppUtils2.isNetworkAvailable(activity)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue),
					Toast.LENGTH_SHORT).show();
			return;
		}
		WishlistBean wishlistBean = (WishlistBean) v.getTag();

		if (AppUtils2.isNotEmpty(wishlistBean)) {

			try {
				if(PrefsHelper.getBoolean(activity, "login_status_new", false)) {
					ZettataTracker.getInstance().trackPageView(activity.getApplicationContext(), "Add To Cart", "WishList");
					ZettataTracker.getInstance().trackCart(activity.getApplicationContext(), wishlistBean.productId, "Add To Cart", "WishList");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(!wishlistBean.isVariant){
				loadingDialog = LoadingDialog.show(activity, "", "");
				addToCart(wishlistBean, index, null);
			}
			else {
				PlpApiClient.getInstance().fetchProductVariants(activity, wishlistBean.productId, (productVariants, responseStatus) ->
						onVariantsLoaded(wishlistBean, index, productVariants, responseStatus));
			}
		} else {
			Toast.makeText(activity, "Product NULL", Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Shows the popup only when the response has a first variant group with non-empty variants.
	 * Otherwise it adds the product as if it had no variants. The ProductBean copies the wishlist
	 * fields the popup needs. A missing image leaves imageUrl unset.
	 */
	private void onVariantsLoaded(WishlistBean wishlistBean, int index, ProductVariants productVariants, int responseStatus) {
		try {
			if (AppUtils2.isNotEmpty(productVariants) && AppUtils2.isNotEmpty(productVariants.variants) && productVariants.variants.size() > 0 && AppUtils2.isNotEmpty(productVariants.variants.get(0)) && AppUtils2.isNotEmpty(productVariants.variants.get(0).variants)) {
				ProductBean productBean = new ProductBean();
				productBean.productId = wishlistBean.productId;
				productBean.productName = wishlistBean.productName;
				productBean.listPrice = wishlistBean.listPrice;
				productBean.price = wishlistBean.price;
				productBean.thirdPrice = wishlistBean.thirdPrice;
				try{
					productBean.imageUrl = wishlistBean.image.url;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				productBean.productVariants = productVariants;
				ProductVariantPopup productVariantPopup = new ProductVariantPopup(activity, productBean, (productId, variantPosition) -> onVariantSelected(wishlistBean, index, productId, variantPosition));
				productVariantPopup.showAddToCartPopup(productBean.productVariants);
			} else {
				loadingDialog = LoadingDialog.show(activity, "", "");
				addToCart(wishlistBean, index, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds to the cart only when the popup returns a non-empty JSON object, which becomes the cart
	 * item's extras.
	 */
	private void onVariantSelected(WishlistBean wishlistBean, int index, JSONObject productId, int variantPosition) {
		if (AppUtils2.isNotEmpty(productId)) {
			loadingDialog = LoadingDialog.show(activity, "", "");
			addToCart(wishlistBean, index, productId);
		}
	}

	/**
	 * Adds quantity 1. isAddingToCart is set before the request and cleared by onCartUpdated or
	 * onCartError, which receive the same index. Callers show loadingDialog first, so those
	 * callbacks can dismiss it.
	 */
	private void addToCart(WishlistBean wishlistBean, int index, JSONObject productId) {

		CartProductBean cartProductBean = new CartProductBean();
		cartProductBean.productId = wishlistBean.productId;
		cartProductBean.quantity = 1;
		cartProductBean.extras = productId;
		wishlistBean.isAddingToCart = true;
		CartApi2.addToCart(activity, this, cartProductBean, null, true, index, false, 0, "Product List - Cart Addition", AppConfig.ViewMode.GRID_VIEW.name());

	}

	/**
	 * A gift add stays on this screen. Any other successful add opens the cart under the tag
	 * "cart".
	 */
	@Override
	public void onCartUpdated(CartBean cartBean, int position, boolean isFast, boolean isGift) {
		try {
			items.get(position).isAddingToCart=false;
		}
		catch (Exception e){
			LogUtils.logException(e);
		}

		notifyDataSetChanged();
		LoadingDialog.dismiss(loadingDialog);
		if (!isGift) {
			CartFragment cartFragment = new CartFragment();
			((BaseActivity) activity).addFragmentUnique(cartFragment, "cart");
		}
	}

	/**
	 * Opens product detail with the name and id under the keys "product_name" and "product_id".
	 */
	private void openProductDetail(WishlistBean wishlistBean) {
		Fragment fragment = new ProductDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("product_name", wishlistBean.productName);
		bundle.putString("product_id", wishlistBean.productId);
		fragment.setArguments(bundle);
		((BaseActivity) activity).addFragmentUnique(fragment, "default");
	}

	/**
	 * Returns the live list, so changes made through it are seen by the adapter without being
	 * notified.
	 */
	public ArrayList<WishlistBean> getItems(){
		return this.items;
	}


}
