package com.veldania.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.ProductFeatureActivity;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.CodInfoBean;
import com.veldania.bean.PDP.DeliveryInfoBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ShippingChargeBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.eventbus.EventManager;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener,GetWishlistListener, GetCartListener,
		PersonalizeComboAdapter.OnCheckBoxClickLisners{

	private Activity activity;
	private boolean isEcodEnable = false;
	private String productId;
	private String productName;
	private ProductInfoBean productInfoBean;
	private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;

	/** Key Feature **/
	private TextView tvKeyFeature;
	private WebView wvKeyFeature;
	private TextView tvKeyFeatureViewMore;

	/** Cod block **/
	private TextView tvCod;
	private ImageView ivCodTick;
	private RelativeLayout rlCod;

	/** shipping charge block **/
	private RelativeLayout rlShippingCharge;
	private View viewRlShippingFee;
	private TextView tvShippingFee;
	private TextView tvShippingCharges;
	private View viewEcodTooltipMessage;
	private View viewShippingFrieghtMessage;

	/** pin code block**/
	private LinearLayout llCheckDeliveryBox;
	private LinearLayout llChangePincodeBlock;
	private TextView tvPincode;
	private Button btnCheckDelivery;
	private ProgressBar pbCheckDelivery;
	private ImageView ivDeliveryTick;

	/** delivery block **/
	private View viewLLDefaultPincodeBlock;
	private View viewLLNormalPincodeBlock;
	private TextView tvItemAvailableText;
	private TextView tvDeliveryEstimate;

	private RelativeLayout rlDeliveryEstimate;
	private View viewLLChekDelivery;

	private TextView tvExclusiveTag;
	private View viewRlExclusive;
	private View viewRlEasyReturnInfoPopUp;
	private boolean isPinCode2 = false;
	private boolean isProductOutOfStock = false;
	private TextView tvOfferPercentage;
	private View viewKeyFeatureTemp;
	private TextView tvThirdPrice;

	/**
	 * Runs only when the fragment is attached and the bean has at least one visitor entry. It then
	 * subtracts the first visitor's discountByMerchant from the shown price. For example, a shown
	 * price of 500 with a discount of 120 gives 380, displayed as rupee 380. The bell event and
	 * the ClueBucks strip fire on every call, even when this block is skipped.
	 */
	private void doAfterGetSalesBoosterData(SalesBoosterBean salesBoosterBean,boolean isDmMessage) {
		if(isAdded() && Utils.objectValidator(salesBoosterBean) && salesBoosterBean.visitor != null && salesBoosterBean.visitor.size()> 0){
			try{
				int mprice = Utils.parseInt(getProductPrice(tvThirdPrice));
				int exclusive = mprice - Utils.parseInt(salesBoosterBean.visitor.get(0).discountByMerchant);
				float [] discountedFigure = Utils.discount(productInfoBean.listPrice, productInfoBean.price, exclusive);
				// The percentage is set only when the computed discount is positive. The check
				// below runs after it and can replace it.
				if(Utils.objectValidator(discountedFigure) && discountedFigure[1] >0){
					tvOfferPercentage.setText(String.valueOf((int)discountedFigure[1]) + "% off");
				}
				// This comes after the percentage on purpose, so a zero or negative result shows
				// "100% off" instead. Clamping to 0 keeps the price from ever showing a negative
				// number.
				if(exclusive <= 0){
					tvOfferPercentage.setText("100% off");
					exclusive = 0;
				}
				viewRlExclusive.setVisibility(View.VISIBLE);
				tvExclusiveTag.setText(Html.fromHtml("<b><font color='black'>"+getString(R.string.rupee_symbol)+salesBoosterBean.visitor.get(0).discountByMerchant+" Extra Discount </font></b> applied for you"));
				tvThirdPrice.setText(getString(R.string.rupee_symbol)+ exclusive);
				// A failure in the like-based buy-now price is logged here, and the offer text set
				// above stays in place.
				try{
					if(friendsLikesInviteCartInfo != null){
						setBuyNowButtonPrice(String.valueOf(friendsLikesInviteCartInfo.likesCount * friendsLikesInviteCartInfo.discountPerLike));
						setDisplayMessageGetLike(friendsLikesInviteCartInfo);
					}
				}catch (Exception ex){
					Logger.log(ex);
				}
			}catch (Exception ex){
				Logger.log(ex);
			}
			// Tracking is sent whenever the visitor block ran, even if the price update above
			// threw.
			Map<String, Object> sprops = new Hashtable<>();
			if (!isDmMessage) {
				sprops.put("myapp.reco", "SBoffers");
			}else {
				sprops.put("myapp.reco", "DMoffers");
			}
			OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", sprops, true);
		}
		EventManager.getInstance().fireEvent("bell_update","");
		setCluesBucksStrip();
	}



	/**
	 * With no connection this shows a toast and returns, leaving the key feature views as they
	 * were. A request error hides the whole block.
	 */
	private void loadKeyFeatureData() {
		if (!Utils.checkInternetConnection(activity)) {
			Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
			return;
		}
		ProductDetailUtils.getInstance(activity).getProductFeature(productInfoBean.productId,
				new VolleyListener() {

					@Override
					public void onError(VolleyError volleyError) {
						viewKeyFeatureTemp.setVisibility(View.GONE);
					}

					@Override
					public void onResponse(VolleyResponse volleyResponse) {
						try {
							// pdpType "R" lets the web view wrap its content, and every other type
							// gets a fixed 120dp height. A failure here is only printed, so the
							// content still loads.
							if (productInfoBean.pdpType.equalsIgnoreCase("R")) {
								wvKeyFeature.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							} else {
								wvKeyFeature.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getPixelsFromDP(activity, 120.0F)));
							}
						}catch (Exception e){e.printStackTrace();}
						final ProductFeaturesBean productFeatureBean = (ProductFeaturesBean) volleyResponse;
						// Plain-text key features are preferred. Otherwise the HTML full
						// description goes into the web view, and with neither the block is
						// hidden. When the response bean is missing and there is no description,
						// the block keeps its current visibility.
						if (Utils.objectValidator(productFeatureBean)){
							if (Utils.objectValidator(productFeatureBean.productKeyFeatureStr)) {
								tvKeyFeature.setVisibility(View.VISIBLE);
								wvKeyFeature.setVisibility(View.GONE);
								tvKeyFeature.setText(productFeatureBean.productKeyFeatureStr);
								viewKeyFeatureTemp.setVisibility(View.VISIBLE);
							} else {
								if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.fullDescription)) {
									tvKeyFeature.setVisibility(View.GONE);
									wvKeyFeature.setVisibility(View.VISIBLE);
									// The viewport meta tag and the img max-width rule keep the
									// description within the screen width.
									wvKeyFeature.loadDataWithBaseURL(null,"<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" +
											productInfoBean.fullDescription, "text/html; charset=utf-8", "UTF-8", null);
									viewKeyFeatureTemp.setVisibility(View.VISIBLE);
								} else {
									viewKeyFeatureTemp.setVisibility(View.GONE);
								}
							}
						}else{
							if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.fullDescription)) {
								tvKeyFeature.setVisibility(View.GONE);
								wvKeyFeature.setVisibility(View.VISIBLE);
								wvKeyFeature.loadDataWithBaseURL(null,"<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" +
										productInfoBean.fullDescription, "text/html; charset=utf-8", "UTF-8", null);
								viewKeyFeatureTemp.setVisibility(View.VISIBLE);
							}
						}
						// This listener is attached only after a response arrives. It may pass a
						// null bean, which startProductFeatureActivity tolerates.
						tvKeyFeatureViewMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								startProductFeatureActivity(productFeatureBean);
							}
						});

					}
				});
	}

	/**
	 * Packs the product details into a bundle under "product_features" and starts the activity
	 * with request code 1710. A null bean skips the feature text and the image URL. Any exception
	 * is logged, and then no activity starts.
	 */
	private void startProductFeatureActivity(ProductFeaturesBean productFeatureBean) {
		try{
			Intent intent = new Intent(activity,ProductFeatureActivity.class);
			Bundle dataBundle = new Bundle();
			if(productFeatureBean!=null){
				dataBundle.putString("product_keyfeature", productFeatureBean.productFeatureStr);
				if(Utils.objectValidator(productInfoBean.imageUrls) && Utils.objectValidator(productInfoBean.imageUrls[0]))
					dataBundle.putString("product_image_url", productInfoBean.imageUrls[0]);
			}
			dataBundle.putString("product_id", productId);
			dataBundle.putString("product_name", productName);
			dataBundle.putString("product_spec", productInfoBean.fullDescription);
			String productPrice = getProductPrice(tvThirdPrice);
			dataBundle.putString("product_price", productPrice);
			if (isProductOutOfStock){
				dataBundle.putBoolean("is_out_of_stock",true);
			}else{
				dataBundle.putBoolean("is_out_of_stock",false);
			}
			if (productInfoBean.enableBuyNow) {
				dataBundle.putBoolean("is_buy_now_enable",true);
			}else{
				dataBundle.putBoolean("is_buy_now_enable",false);
			}
			dataBundle.putString("legal_info",productInfoBean.legalInfoHtml);
			intent.putExtra("product_features", dataBundle);
			startActivityForResult(intent, 1710);
		}catch (Exception e){
			Logger.log(e);
		}
	}

	/**
	 * A saved zone pincode triggers an automatic check. The COD and shipping rows are hidden until
	 * their responses show them again. Without a saved pincode, only the entry box is shown.
	 */
	private void loadPinCodeBlock() {
		if (!Utils.checkInternetConnection(activity)) {
			Toast.makeText(activity,activity.getResources().getString(R.string.error_network_issue),Toast.LENGTH_LONG).show();
			return;
		}
		viewLLChekDelivery.setVisibility(View.VISIBLE);
		String zonePincode = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
		if (Utils.objectValidator(zonePincode)) {
			viewLLDefaultPincodeBlock.setVisibility(View.VISIBLE);
			viewLLNormalPincodeBlock.setVisibility(View.GONE);
			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
			tvPincode.setText(zonePincode);
			rlCod.setVisibility(View.GONE);
			rlShippingCharge.setVisibility(View.GONE);
			// checkDeliveryForPincode also calls checkCodstatus in its response, so a saved
			// pincode requests the COD status twice.
			checkDeliveryForPincode(zonePincode);
			checkCodstatus(zonePincode);
		} else {
			viewLLDefaultPincodeBlock.setVisibility(View.GONE);
			viewLLNormalPincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Skipped entirely when hideShipping is set. The body holds a single product with qty 1, and
	 * user_segment is added only when it is non-empty.
	 */
	private void getShippingCharge(final String pincode) {
		if (productInfoBean.hideShipping){
			return;
		}
		String userId = SharedPrefUtils.getString(getContext(),
				"user_id", "");
		String currentZone = SharedPrefUtils.getString(getContext(),
				Constants.currentZoneCode, "");
		String userEmail = SharedPrefUtils.getString(getContext(),
				"email", "");
		String userSegment = SharedPrefUtils.getString(getContext(),
				"user_segment", "");

		JSONObject requestObdject = new JSONObject();
		JSONArray productArray = new JSONArray();
		JSONObject productJsonObject = new JSONObject();
		JsonUtils.putData("product_id", productId, productJsonObject);
		JsonUtils.putData("qty", "1", productJsonObject);
		JsonUtils.putData("user_pincode", pincode, productJsonObject);
		JsonUtils.putData("user_zone", currentZone, productJsonObject);
		JsonUtils.putData("user_id", userId, productJsonObject);
		JsonUtils.putData("user_email_id", userEmail, productJsonObject);
		if (userSegment!=null && !"".equalsIgnoreCase(userSegment)){
			JsonUtils.putData("user_segment", userSegment, productJsonObject);
		}
		productArray.put(productJsonObject);
		JsonUtils.putData("products",productArray,requestObdject);
		NetworkRequest<ShippingChargeBean> request = new NetworkRequest<>(getContext(), new NetworkRequest.ResponseListener<ShippingChargeBean>() {
			@Override
			public ShippingChargeBean parseData(String response) throws JSONException {
				JSONObject object = new JSONObject(response);
				// Only the first entry of products_shipping_info is used. A missing key or an
				// empty array throws inside parseData, and errors are only logged, so the shipping
				// row stays hidden.
				JSONArray shipping_info_array = object.getJSONObject("response").getJSONArray("products_shipping_info");
				return new ShippingChargeBean(shipping_info_array.getJSONObject(0));
			}

			@Override
			public void onResponse(ShippingChargeBean response) {
				setShippingCharges(response);
			}

			@Override
			public void onError(VolleyError volleyError) {
				Logger.log(volleyError);
			}
		});
		request.setRequestMethod(Request.Method.POST);
		request.setBody(requestObdject.toString());
		request.execute(Constants.ApiUrl.PRODUCT_SHIPPING_INFO);
	}

	private void checkDeliveryForPincode(final String pincode) {
		// An invalid pincode returns before the tracking call, so nothing is logged for it.
		if (!Utils.objectValidator(pincode)) {
			return;
		}

		Map<String, Object> sprops = new Hashtable<>();
		sprops.put("myapp.homenotification", "Pincode Delivery Check");
		OmnitureTrackingHelper.trackAction(activity, "Product detail share tapped", sprops, true);
		ProductDetailUtils.getInstance(activity).getDeliveryInfo(pincode, productId, new VolleyListener() {
			@Override
			public void onError(VolleyError volleyError) {
				// Callbacks can arrive after the fragment is detached, and the views must not be
				// touched then.
				if (isAdded()){
					btnCheckDelivery.setVisibility(View.VISIBLE);
					pbCheckDelivery.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponse(VolleyResponse volleyResponse) {
				try {
					if (!isAdded()){
						return;
					}
					pbCheckDelivery.setVisibility(View.GONE);
					btnCheckDelivery.setVisibility(View.VISIBLE);
					final DeliveryInfoBean deliveryInfo = (DeliveryInfoBean) volleyResponse;
					if (Utils.objectValidator(deliveryInfo)) {
						onPinCodeCheckResponse(deliveryInfo, pincode);
						// shipping charges only apply to deliverable pincodes (results 3 and 4)
						if (deliveryInfo.pinResultValue == 3 || deliveryInfo.pinResultValue == 4){
							getShippingCharge(pincode);
						}
						showResaleBlock();
					}
					// The COD check runs even when the delivery bean fails validation.
					checkCodstatus(pincode);
				}catch (Exception e){
					Logger.log(e);
				}
			}
		});
	}

	private void checkCodstatus(final String pincode) {
		if (!Utils.objectValidator(pincode)) {
			return;
		}
		// On error the COD row is shown with whatever text it already had.
		ProductDetailUtils.getInstance(activity).getCodStatus(activity, pincode, productId, new VolleyListener() {

			@Override
			public void onError(VolleyError volleyError) {
				rlCod.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(VolleyResponse response) {
				if(!isAdded()){
					return;
				}
				final CodInfoBean codInfo = (CodInfoBean) response;
				if (Utils.objectValidator(codInfo)) {
					if (codInfo.isCodAvailable) {
						ivCodTick.setImageResource(R.drawable.ic_green_tick);
						if(isEcodEnable) {
							tvCod.setText("Prepaid and eCOD available");
						}else{
							tvCod.setText("Prepaid and COD available");
						}
						tvCod.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
					} else {
						codNotAvailable();
					}
				}
				rlCod.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The text variant depends on isEcodEnable, and the red cross marks COD as unavailable.
	 */
	private void codNotAvailable() {
		ivCodTick.setImageResource(R.drawable.ic_red_cross);
		if(isEcodEnable)
			tvCod.setText(getString(R.string.ecash_on_delivery_not_available));
		else
			tvCod.setText(getString(R.string.cash_on_delivery_not_available));
	}

	private void codAvailable() {
		ivCodTick.setImageResource(R.drawable.ic_green_tick);
		if(isEcodEnable)
			tvCod.setText(activity.getResources().getString(R.string.ecash_on_delivery_available));
		else
			tvCod.setText(activity.getResources().getString(R.string.cash_on_delivery_available));
	}

	/**
	 * Returns when the view is already gone. A total of 0 shows free shipping with no info icon,
	 * and any other amount shows the rupee figure with the info icon.
	 */
	private void setShippingCharges(ShippingChargeBean shippingInfoObject) {
		if (getView() ==null){
			return;
		}
		if (shippingInfoObject.totalShippingAmount == 0) {
			tvShippingFee.setText(Html.fromHtml("<b>"+"<font color='#43ce97'>"+" Free Shipping"+"</font>"+"</b>"));
			tvShippingCharges.setText(getContext().getString(R.string.shipping_charges) +" Free");
		}else{
			tvShippingFee.setText(Html.fromHtml(activity.getResources().getString(R.string.shipping_charges)+" <b><font color='black'>"+ activity.getResources().getString(R.string.rupee_symbol)+" "+shippingInfoObject.totalShippingAmount+"</font></b>"));
			tvShippingCharges.setText(activity.getResources().getString(R.string.shipping_fee) +" "+activity.getResources().getString(R.string.rupee_symbol));
			tvShippingCharges.append(""+shippingInfoObject.totalShippingAmount);
			tvShippingCharges.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
		}
		viewRlShippingFee.setVisibility(View.VISIBLE);
		// Tapping toggles the freight message and hides the other two popups, so at most one of
		// the three is visible at a time.
		tvShippingCharges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
				viewEcodTooltipMessage.setVisibility(View.GONE);
				if(viewShippingFrieghtMessage.getVisibility() == View.VISIBLE) {
					viewShippingFrieghtMessage.setVisibility(View.GONE);
				}else{
					viewShippingFrieghtMessage.setVisibility(View.VISIBLE);
				}
			}
		});
		// Restores the check button in case this response arrives after the spinner was shown.
		pbCheckDelivery.setVisibility(View.GONE);
		btnCheckDelivery.setVisibility(View.VISIBLE);
		rlShippingCharge.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps pinResultValue as follows: 0 cannot ship, 1 needs no shipment, 2 is an invalid pincode,
	 * 3 is deliverable with COD, and 4 is deliverable without COD. Any other value only resets the
	 * default block and swaps the pincode boxes. isPinCode2 is true only for 3 and 4.
	 */
	private void onPinCodeCheckResponse(DeliveryInfoBean deliveryInfo,String pincode) {
		loadDefaultPincodeBlock();
		// The stored message falls back to the literal when the preference is unset.
		String defaultDeliveryMessage = SharedPrefUtils.getString(getActivity(),"pdp_default_delivery_date", "Delivery in 2-5 Business days");
		if (Utils.objectValidator(deliveryInfo)) {
			if (deliveryInfo.pinResultValue == 0) {
				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate.setText("Product can not be shipped to this Pincode.");
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_notavailable));
			} else if (deliveryInfo.pinResultValue == 1) {
				isPinCode2 = false;
				ivDeliveryTick.setImageResource(R.drawable.ic_red_cross);
				tvDeliveryEstimate.setText("Shipment not required for this item");
			} else if (deliveryInfo.pinResultValue == 2) {
				isPinCode2 = false;
				// Result 2 reuses the COD row to report the invalid pincode and hides the delivery
				// estimate.
				tvCod.setText("Invalid Pincode");
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
				rlDeliveryEstimate.setVisibility(View.GONE);
				tvItemAvailableText.setText(R.string.item_not_available_pincode);
				tvItemAvailableText.setTextColor(activity.getResources().getColor(R.color.color_delivery_notavailable));
			} else if (deliveryInfo.pinResultValue == 3) {
				isPinCode2 = true;
				String startDate = deliveryInfo.fDate;
				String endDate = deliveryInfo.sDate;
				if(Utils.objectValidator(startDate) && Utils.objectValidator(endDate) ){
					tvDeliveryEstimate.setText("Delivery between " + startDate + " " + "and " + endDate);
				}else{
					// Only result 3 prefixes the fallback message with a bullet. Result 4 uses the
					// plain message.
					tvDeliveryEstimate.setText("\u2022"+" "+defaultDeliveryMessage);
				}
				if(isEcodEnable) {
					tvCod.setText("Prepaid and eCOD available");
					tvCod.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
				} else {
					tvCod.setText("Prepaid and COD available");
				}
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_green_tick);
			} else if (deliveryInfo.pinResultValue == 4) {
				isPinCode2 = true;
				String startDate = deliveryInfo.fDate;
				String endDate = deliveryInfo.sDate;
				if(Utils.objectValidator(startDate) && Utils.objectValidator(endDate) ){
					tvDeliveryEstimate.setText("Delivery between " + startDate + " " + "and " + endDate);
				}else{
					tvDeliveryEstimate.setText(defaultDeliveryMessage);
				}
				if(isEcodEnable) {
					tvCod.setText("eCOD not available");
				} else {
					tvCod.setText("COD not available");
				}
				try {
					// Clears the info icon that an earlier result 3 may have left on the COD text.
					tvCod.setCompoundDrawablesRelativeWithIntrinsicBounds( 0,  0, 0, 0);
				}catch (Exception e){
					Logger.log(e);
				}
				ivDeliveryTick.setImageResource(R.drawable.ic_green_tick);
				ivCodTick.setImageResource(R.drawable.ic_red_cross);
			}
			// Any valid response switches to the change-pincode view.
			llChangePincodeBlock.setVisibility(View.VISIBLE);
			llCheckDeliveryBox.setVisibility(View.GONE);
		}
	}

}
