/*
 * The fragment shows the fourth checkout step. In onCreate it reads a parcelable checkout bean
 * from its arguments, parses a cart JSON out of one of the bean's string fields, and copies
 * several other bean values into fields. On each onStart it rebuilds the product list from that
 * cart and reports the screen to several analytics trackers. It then calls bindCart, which fills a
 * reused header and footer around a list with address, payment, points, discount and total values
 * computed from the same cart JSON. Clicks go to listener objects that receive this fragment.
 * popToFragment pops the parent controller's back stack until a fragment with the given tag is
 * reached.
 */
package com.veldania.checkout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.adapter.CheckoutAdapter;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.AnalyticsSession;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.bean.CheckoutBean;
import com.veldania.bean.ProductBean;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FourthStage extends Fragment
{
	/*
	 * This fragment is the 4th checkout stage.
	 * It displays the shipping and billing addresses and the order details to the user for verification.
	 * Price details for the order are also shown.
	 */
	
	
	 /*=======================================================================*/
	 /*                           VARIABLES			                          */
	 /*=======================================================================*/
	
	JSONObject cartJson;
	ArrayList<String> tags;
	boolean hasExtra;
	boolean isEligible;
	AnalyticsSession analyticsTracker;
	/**
	 * Key into the cart's use_gift_certificates object whose cost bindCart shows and subtracts
	 * from the total. It is filled from the bean's address getter in onCreate.
	 */
	String giftCertKey = "";

	 String orderId = "";
	   String shippingMethod = "";
		 String promoCode = "";
		 String currency = "";
		 CheckoutBean checkoutBean;
		String couponCode = "";
		private View headerView;
		View footerView;

	/**
	 * bindCart compares this case-insensitively with "COD" to hide the points-earned text. It is
	 * filled from the bean's first-name getter.
	 */
	private String paymentMode = "";
	
	/**
	 * Holds the total computed by bindCart: subtotal after discounts, plus shipping, minus points
	 * and gift certificate. It does not include any cod_fee, which is added only to the displayed
	 * text.
	 */
	int grandTotal = 0;
	 ArrayList<ProductBean> pendingProducts = new ArrayList<ProductBean>();
	 ArrayList<ProductBean> products;
	 
	      /**
	       * Passed to PageTracker on the first onStart after each attach, then cleared, so later
	       * starts of the same attachment report false.
	       */
	      private boolean firstStart = false;
	 
	 
	 
	 /*=======================================================================*/
	 /*                           LIFE CYCLE EVENTS			                  */
	 /*=======================================================================*/
	 
	 @Override
	    public void onAttach(Activity activity)
	    {
	        super.onAttach(activity);
	        // Marks the next onStart as the first since attaching; onStart resets it once the page
	        // has been tracked.
	        firstStart = true;
	    }
	 
	 
	 @Override
	 public void onCreate(Bundle state) 
	 {
        super.onCreate(state);
        
       // With no arguments every field keeps its default and cartJson stays null. onStart's
       // cartJson.getJSONObject call then throws, its catch prints the trace, and nothing is
       // bound.
       Bundle args = getArguments();
              if (args == null)
                      return;
              checkoutBean = args.getParcelable("result");
              // The fields are copied only when CommonUtils accepts the bean; otherwise they keep
              // their defaults.
              if(CommonUtils.isCheckoutBeanValid(checkoutBean))
              {
                      try
                      {
                          // The cart JSON travels as the text of the bean's shipping-method field.
                          // If it fails to parse, cartJson stays null, but the field copies below
                          // still run because they sit outside this try.
                          this.cartJson = new JSONObject(checkoutBean.getShippingMethod());
                      }
                      catch(Exception exception)
                      {
                          exception.printStackTrace();
                      }
                      // Each field takes the getter shown, whatever the names suggest. For
                      // example, paymentMode reads getFirstName and giftCertKey reads getAddress,
                      // so any change here must keep this exact mapping.
                      paymentMode= checkoutBean.getFirstName();
                      giftCertKey=  checkoutBean.getAddress();
                      orderId =  checkoutBean.getPhone();
                      couponCode = checkoutBean.getLastName();
                      promoCode = checkoutBean.getCountry();
                      shippingMethod = checkoutBean.getCity();
                      tags = checkoutBean.getItems();
                      hasExtra = checkoutBean.getCashOnDelivery();
                      isEligible = checkoutBean.getGiftWrap();
                      currency = checkoutBean.getCouponCode();

              }
      
         
	 }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
	   // With no container no view is created; getView() then returns null, and the bindCart calls
	   // that use it throw inside onStart's try.
	   if(container == null) {
           return null;
       }
       
     //Inflate the view
       View view = inflater.inflate(R.layout.fourth_stage, container, false);
       
     //Set up the step view
       CommonUtils.setupStepView(4, view, getActivity(), stepListener);
              
       return view;
   }
   
       
   
   @Override
   public void onActivityCreated(Bundle savedInstanceState) 
   {
	   super.onActivityCreated(savedInstanceState);
   }
   
   
   
   @Override
   public void onStart()
   {
           super.onStart();
           try {
 				analyticsTracker=AnalyticsSession.getInstance();
 				// Any list from an earlier start is emptied before a new list is parsed from
 				// cart_products into a fresh ArrayList, so the page analytics below always
 				// describe the current cart.
 				if(products != null)
 				{
 					products.clear();
 				}
 				products = CommonUtils.parseProducts(new ArrayList<ProductBean>(), cartJson.getJSONObject("cart_products"), null);
 	             
 				GoogleTracker.trackScreen(getActivity(), "CheckOutStep4");
				Hashtable<String,Object> eventMap =new Hashtable<String, Object>();
				eventMap.put("co.step4", 1);
				eventMap.put("pageName.page", "Home:CheckoutStep 4");
				eventMap.put("cat.metaLevProp", "Checkout Step 4"); 
				eventMap.put("cat.subLevProp", "Checkout Step 4");
				eventMap.put("cat.leafLevProp", "Checkout Step 4");
				eventMap.put(AppConfig.PRODUCTS_KEY,CommonUtils.productsToJson(products));
				// firstStart is cleared only after a successful trackPage call; an exception
				// earlier in this block leaves it true for the next start.
				PageTracker.trackPage("Home:CheckoutStep 4", eventMap,  firstStart);
				firstStart = false;
				
				EventTracker.getInstance( getActivity()).trackEvent("Checkout Step 4", "", 0.0F);
			
				Map<String, Object> storeHashMap = new HashMap<String, Object>();
				storeHashMap.put("action_type", "Checkout Step 4");
				ActionTracker.getInstance(getActivity()).track(storeHashMap);
				
 		        LogTracker.log("Checkout Fourth Stage fragment onStart");
			    // Binding runs last in this try, so an exception from parsing or from any tracker
			    // above skips it and leaves the list unfilled.
			    bindCart(cartJson);
               
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
   }

   @Override
   public void onStop() 
   {
  	 super.onStop();
   }
   
   
   
   /*=======================================================================*/
   /*                           EVENT LISTENERS			                  */
   /*=======================================================================*/
   
   
   View.OnClickListener stepListener  = new StepListener(this);
   
   
   
   
   
   /*=======================================================================*/
   /*                         UTILITY METHODS                                */
   /*=======================================================================*/
 
   View.OnClickListener changeCountryListener = new ChangeCountryListener(this) ;
   View.OnClickListener placeOrderListener = new PlaceOrderListener(this);
   
   /**
    * pops to specific fragment
    */
   public void popToFragment(String tagFragment){
   	  	// The fragment manager's list is read once; the pops below do not change the indices this
   	  	// loop walks.
   	  	List<Fragment> fragmentList = getFragmentManager().getFragments();
   	  	if(fragmentList != null && fragmentList.size() > 0){
   		  // Walks from the newest fragment back to the oldest and pops once for every fragment
   		  // until one whose tag equals tagFragment is reached. For example, with tags A, B, C and
   		  // target A, it pops twice (for C and B) and then stops.
   		  for(int i = fragmentList.size() - 1; i >= 0; i--) {
   	   		  
   			 try {
   				Fragment currentFragment = fragmentList.get(i);
   		   		  if(currentFragment != null) {
   		   			  // A fragment with a null tag throws here; the exception is caught for that
   		   			  // index only, and the loop moves on without popping for it.
   		   			  if(currentFragment.getTag().equals(tagFragment)) {
   		   				  //This is the specific fragment than return
   		   				  break;
   		   			  }
   		   			  else {
   		   				  //logic to pop fragment by one
   		   				  BaseControllerFragment baseControllerFragment = (BaseControllerFragment) getParentFragment();
   		   				  baseControllerFragment.popBackStackIfAny();
   		   			  }
   		   		  }
			} catch (Exception e) {
				e.printStackTrace();
			}
   	  				   		  
   	  	  }
   	  	}
   	  	else{
   	  		// A null or empty fragment list only shows a toast and pops nothing.
   	  		Toast.makeText(getActivity(), "Oop's! Something went wrong, try again ", Toast.LENGTH_LONG).show();
   	  	}
   }


      

		/**
		 * displays the cart details.
		 * @param data Contains the cart details
		 */
		private void bindCart(JSONObject data)
		{
			
			// The header and footer are inflated only on the first bind and reused afterwards, so
			// a second onStart updates the same views instead of creating new ones.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(headerView == null)
			{
				headerView =  inflater.inflate(R.layout.fourth_stage_header, null, false);
			}
			if(footerView == null)
			{
				footerView = inflater.inflate(R.layout.fourth_stage_footer, null, false);
			}
			
			
			
			TextView mStepHeaderTV = (TextView) headerView.findViewById(R.id.text_header);
			TextView mChangeCountryTV  = (TextView) headerView.findViewById(R.id.change_country);
			TextView mNameTV =  (TextView) headerView.findViewById(R.id.name);
			TextView mPhoneTV = (TextView) headerView.findViewById(R.id.phone);
			TextView mAddress1TV = (TextView) headerView.findViewById(R.id.address1); 
			TextView mAddress2TV = (TextView) headerView.findViewById(R.id.address2);
			TextView mCityTV = (TextView) headerView.findViewById(R.id.city);  
			TextView mZipCodeTV = (TextView) headerView.findViewById(R.id.pincode);
			TextView mBankNameTV = (TextView) headerView.findViewById(R.id.card_type);		
			TextView mCardNoTV = (TextView) headerView.findViewById(R.id.card);    
			TextView mChangeCardTV = (TextView) headerView.findViewById(R.id.card_change);
			TextView mOrderEarnBucksTV = (TextView) footerView.findViewById(R.id.CheckOutEarnBucksInformation);
			TextView mOrderDiscountTV  = (TextView) footerView.findViewById(R.id.order_discount_value4);// Discount applied
			TextView mPriceAfterDiscount =(TextView) footerView.findViewById(R.id.price_after_discount4);
			TextView mCLueBucksAmt =(TextView) footerView.findViewById(R.id.cluesBuckInUse4);
			TextView mGiftCertAmt =(TextView) footerView.findViewById(R.id.GFInUse4);
			LinearLayout mDiscountDetailLayout = (LinearLayout) footerView.findViewById(R.id.discout_detail_layout);
			TextView mDetailButton = (TextView) footerView.findViewById(R.id.order_detail_button);
					// A new OrderDetailListener is attached on every bind and replaces the one set
					// before.
					mDetailButton.setOnClickListener(new OrderDetailListener(this));
			TextView button = (TextView) footerView.findViewById(R.id.placeOrderButton);
                // The place-order button carries the integer 4, the same step number passed to
                // setupStepView.
                button.setTag(4);
                button.setOnClickListener(placeOrderListener);
                
                mChangeCountryTV.setOnClickListener(changeCountryListener);
			// Requires onCreateView to have returned a view; bindCart is reached only from
			// onStart, after the view exists.
			ListView mListView = (ListView) getView().findViewById(R.id.CheckOutList);
			try {
				// A missing user_data key or address field throws JSONException. That skips the
				// rest of this block, including the payment text, header/footer attachment and
				// adapter, but the price section below runs in its own try.
				JSONObject mData = data.getJSONObject("cart").getJSONObject("user_data");
				
				mStepHeaderTV.setText(mData.getString("profile_name"));
				mNameTV.setText(mData.getString("b_firstname")+ " " + mData.getString("b_lastname"));
				mPhoneTV.setText(mData.getString("b_phone"));
				mAddress1TV.setText(mData.getString("s_address")); 
				mAddress2TV.setText(mData.getString("s_address_2"));
				mCityTV.setText(mData.getString("s_city") + " " + mData.getString("s_state"));
				mZipCodeTV.setText(mData.getString("s_zipcode"));
				// The payment type and option labels are set only when the cart has
				// payment_details; otherwise they keep their layout or earlier text.
				if(data.getJSONObject("cart").has("payment_details")){
					JSONObject mPaymentData = data.getJSONObject("cart").getJSONObject("payment_details");
					mBankNameTV.setText(mPaymentData.getString("payment_type"));
					mCardNoTV.setText(mPaymentData.getString("payment_option"));
				}
				//check for COD Payment
				if(paymentMode!=null && paymentMode.equalsIgnoreCase("COD"))
				{
					mOrderEarnBucksTV.setVisibility(View.GONE);
					
				}
				else
				{
					// Without points_info a fixed reward of 01 is shown instead of a value from
					// the cart.
					if(data.getJSONObject("cart").has("points_info")){

						mOrderEarnBucksTV.setText("On Order Completion, You Will Earn Clues Bucks : "+data.getJSONObject("cart").getJSONObject("points_info").getString("reward"));
					}
					else
					{
						mOrderEarnBucksTV.setText("On Order Completion, You Will Earn Clues Bucks : 01");
					}
				}
				// Removing before adding keeps repeated onStart calls from stacking the header or
				// footer twice. Passing false makes them non-selectable.
				if (mListView.getHeaderViewsCount()>0)
				{
					mListView.removeHeaderView(headerView); 
				}					
				mListView.addHeaderView(headerView, null, false);
				if (mListView.getFooterViewsCount()>0)
				{
					mListView.removeFooterView(footerView); 
				}					
				mListView.addFooterView(footerView, null, false);
				
				// The adapter gets the products parsed in onStart and the whole cart object.
				CheckoutAdapter adapter = new CheckoutAdapter(getActivity(), this,
						products, null,3 , "", "", null,
						data.getJSONObject("cart"));
				mListView.setAdapter(adapter);
				getActivity().onContentChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			
			if (data.has("cart"))
			{
				try {
					/// Discount
					// Check for company and promotion discount 
					int discountValue=0;
					int subtotalValue=0;
					if (data.getJSONObject("cart").has("company_discount"))
					{
						JSONObject  discountData = data.getJSONObject("cart").getJSONObject("company_discount");
						if (discountData != null)
						{
							Iterator iter = discountData.keys();
							discountValue = 0;
							JSONObject mObj;
							while (iter.hasNext())
							{
								String key = (String)iter.next();
								mObj =  discountData.getJSONObject(key);
								if (!mObj.getString("total_company_part").equals(""))
								{
									CommonUtils.parseAmount(mObj.getString("total_company_part"));
								}
								
								
								if(mObj.has("total_company_discount_part") && !mObj.getString("total_company_discount_part").equals(""))
								{
									
									discountValue+= CommonUtils.parseAmount(mObj.getString("total_company_discount_part"));
								}
							}
						}
						
					}
					// A discount stored as the text "null" is skipped, in any letter case.
					if (data.getJSONObject("cart").has("discount") && !data.getJSONObject("cart").getString("discount").equalsIgnoreCase("null"))
					{
						int totalDiscount = CommonUtils.parseAmount(data.getJSONObject("cart").getString("discount"));
						discountValue+=totalDiscount;
						
					}

					int mTotal = 0;
					if (data.getJSONObject("cart").has("original_subtotal"))
					{
						((TextView) getView().findViewById(R.id.buttom_sub_total)).setText("Rs."+AppUtils2.formatPrice(data.getJSONObject("cart").getString("original_subtotal")));
						// subtotalValue stays 0 when original_subtotal is absent, and the discount
						// is then not subtracted from it.
						subtotalValue = CommonUtils.parseAmount(data.getJSONObject("cart").getString("original_subtotal"));
					}
					mOrderDiscountTV.setText("Rs."+AppUtils2.formatPrice(String.valueOf(discountValue)));
					try {
						if(null!=analyticsTracker){
							analyticsTracker.setDiscount(AppUtils2.formatPrice(String.valueOf(discountValue)));						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (data.getJSONObject("cart").has("original_subtotal"))
					{
						// Worked example: original_subtotal 1000 and discountValue 100 give a
						// price after discount of 900.
						subtotalValue = subtotalValue-discountValue;
					}
					mPriceAfterDiscount.setText("Rs."+AppUtils2.formatPrice(String.valueOf(subtotalValue)));
					

					// Shipping Cost
					if (data.getJSONObject("cart").has("shipping_cost"))
					{
						((TextView) getView().findViewById(R.id.buttom_shipping_cost)).setText("Rs."+AppUtils2.formatPrice(data.getJSONObject("cart").getString("shipping_cost")));
					}
				
					TextView total = (TextView) getView().findViewById(R.id.total);
					try {
						if(null!=analyticsTracker){
							// When shipping_cost is absent, getString throws here; the inner catch
							// keeps that from stopping the rest of the price calculation.
							analyticsTracker.shippingCost=(AppUtils2.formatPrice(data.getJSONObject("cart").getString("shipping_cost")));	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					//  Clue Bucks Points
					int cluesBucks =0;
					if (data.getJSONObject("cart").has("points_info"))
					{
						if (data.getJSONObject("cart").getJSONObject("points_info").has("in_use"))
						{
							// The points in use are both shown and subtracted from the total. With
							// points_info but no in_use, 0 is subtracted and Rs.0 is shown;
							// without points_info the text is left unchanged.
							mCLueBucksAmt.setText("Rs."+AppUtils2.formatPrice(data.getJSONObject("cart").getJSONObject("points_info").getJSONObject("in_use").getString("points")));
							cluesBucks = CommonUtils.parseAmount(data.getJSONObject("cart").getJSONObject("points_info").getJSONObject("in_use").getString("points"));
						}
						else
						{
							mCLueBucksAmt.setText("Rs.0");
							cluesBucks = 0;
						}
					}
					
					// Check Gift Certificate
					int giftCertificateAmount = 0;
					// Gift certificates are read when points_info or use_gift_certificates is present;
					// with neither the amount stays 0 and the field keeps its earlier text.
					if (data.getJSONObject("cart").has("points_info") || data.getJSONObject("cart").has("use_gift_certificates"))
					{
						if (data.getJSONObject("cart").has("use_gift_certificates"))
						{
							// If giftCertKey is not a key in use_gift_certificates, or cost is
							// missing, the JSONException jumps to the outer catch. The total and
							// coupon rows below are then not updated.
							String giftCertificate = data.getJSONObject("cart").getJSONObject("use_gift_certificates").getJSONObject(giftCertKey).getString("cost");
							if (giftCertificate.contains("."))
							{
								
								// Any fractional part is dropped before parsing and display, so a
								// cost of "250.75" counts and shows as 250.
								String giftCode = giftCertificate.substring(0, giftCertificate.indexOf("."));
								giftCertificateAmount = CommonUtils.parseAmount(giftCode);
								mGiftCertAmt.setText("Rs."+AppUtils2.formatPrice(giftCode));
							}
							else
							{
								giftCertificateAmount = CommonUtils.parseAmount(giftCertificate);
								mGiftCertAmt.setText("Rs."+AppUtils2.formatPrice(giftCertificate));
							}
						}
						else
						{
							giftCertificateAmount = 0;
							mGiftCertAmt.setText("Rs.0");
						}
					}
					
					//Total Price
					mTotal = subtotalValue+CommonUtils.parseAmount(data.getJSONObject("cart").optString("shipping_cost", "0"))-cluesBucks-giftCertificateAmount;
					grandTotal = mTotal;
					try
					{
						// When an exception is thrown while setting the COD views, the catch
						// writes the total without the fee. The if-else just after this block
						// rewrites total.text in every case that does not throw.
						if (data.getJSONObject("cart").has("cod_fee") && !data.getJSONObject("cart").getString("cod_fee").equalsIgnoreCase(""))
						{
							getView().findViewById(R.id.cod_fee_layout).setVisibility(View.VISIBLE);
							((TextView) getView().findViewById(R.id.cod_fee)).setText("Rs."+data.getJSONObject("cart").getString("cod_fee"));
						}
						else
						{
							
							getView().findViewById(R.id.cod_fee_layout).setVisibility(View.GONE);
							((TextView) getView().findViewById(R.id.cod_fee)).setText("");
						}
						
					}
					catch(Exception exception)
					{
						total.setText("Rs."+AppUtils2.formatPrice(String.valueOf(mTotal)));
					}
					// The displayed total adds cod_fee read as an int, e.g. 600 + 40 shows 640. An
					// empty cod_fee shows mTotal alone.
					if (data.getJSONObject("cart").has("cod_fee") && !data.getJSONObject("cart").getString("cod_fee").equalsIgnoreCase(""))
					{
						
						total.setText("Rs."+AppUtils2.formatPrice(String.valueOf(data.getJSONObject("cart").getInt("cod_fee")+mTotal)));
					}
					else
					{
						total.setText("Rs."+AppUtils2.formatPrice(String.valueOf(mTotal)));
					}
					try {
						if(null!=analyticsTracker){
						// Analytics receive mTotal without the COD fee, unlike the displayed
						// total.
						analyticsTracker.setTotal(AppUtils2.formatPrice(String.valueOf(mTotal)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
					//Coupon discount details
					mDiscountDetailLayout.removeAllViews();
					mDetailButton.setVisibility(View.GONE);
					
					// Rows are built only when coupons is a JSON object; any other type leaves the
					// detail area empty.
					if (data.getJSONObject("cart").has("coupons") && data.getJSONObject("cart").get("coupons") instanceof JSONObject)
					{
						JSONObject mCoupons = (JSONObject) data.getJSONObject("cart").get("coupons"); 
						Iterator iter = mCoupons.keys();
						
						Typeface.createFromAsset(getActivity().getAssets(), "fonts/header_font.ttf");
						
						while (iter.hasNext())
						{
							mDetailButton.setVisibility(View.VISIBLE);
							String key = (String)iter.next();
							
							
							LinearLayout mLayout = new LinearLayout(getActivity());

							mLayout.setOrientation(LinearLayout.HORIZONTAL);

							mLayout.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));

							TextView mCouponName = new TextView(getActivity());
							TextView mCouponValue = new TextView(getActivity());
							mCouponValue.setGravity(Gravity.RIGHT);
							
							mCouponName.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
																					
							mCouponValue.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							
							
							// Each coupon's first array element is a promotion id looked up in
							// promotions. The row shows that promotion's total_discount, or else
							// the discount_value of its first bonus. Without a promotions object
							// the row is still added, with empty texts.
							if (data.getJSONObject("cart").has("promotions") && data.getJSONObject("cart").get("promotions") instanceof JSONObject)
							{
								JSONObject mPromotions = (JSONObject) data.getJSONObject("cart").get("promotions"); 
									
								mCouponName.setText("Coupon " + key);
								if (mPromotions.getJSONObject(""+mCoupons.getJSONArray(key).getInt(0)).has("total_discount"))
								{
									mCouponValue.setText("Rs. "+mPromotions.getJSONObject(""+mCoupons.getJSONArray(key).getInt(0)).get("total_discount"));
								}
								else
								{
									mCouponValue.setText("Rs. "+mPromotions.getJSONObject(""+mCoupons.getJSONArray(key).getInt(0)).getJSONArray("bonuses").getJSONObject(0).getInt("discount_value"));
								}
								
								
							}
							
							mLayout.addView(mCouponName);
							mLayout.addView(mCouponValue);
							// One horizontal row per coupon key: the name is wrapped on the left
							// and the value fills the rest of the row, aligned right.
							mDiscountDetailLayout.addView(mLayout);
	
						}
					}
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				
				
			}
		

		}

}
