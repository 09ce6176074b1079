/*
 * Presents a form for rating a product and its merchant on an order. onAttach keeps the host
 * activity and onCreate reads the product and order ids from the arguments. onActivityCreated then
 * starts a RatingSubmitTask with this fragment, resets the shared image loader and binds the
 * views, wiring the submit and product-detail clicks to listener objects that hold this fragment.
 * showFeedbackPosted confirms a posted rating and leaves the screen. getIpAddress is a standalone
 * helper that reports a device network address as text.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class RateProductAndMerchant extends Fragment{
    
	String productId = "";
	String label = "";
	String orderId = "";
	ImageView productImage;
	TextView productName;
	ImageView merchantImage;
	TextView merchantName;
	TextView merchantCity;
	RatingBar productRating;
	RatingBar shippingRating;
	RatingBar costRating;
	RatingBar qualityRating;
	RatingBar communicationRating;
	RatingBar merchantRating;
	EditText productComment;
	EditText merchantComment;
	
	TextView submitButton;
	LinearLayout ratingLayout;
	LinearLayout pdpClickLayout;
    Activity activity;
    
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	
	/**
	 * Walks every network interface and address, skips loopback ones, and returns the first IPv4
	 * address when useIPv4 is set, otherwise the first non-IPv4 address; for example
	 * "FE80::1%WLAN0" comes back as "FE80::1". Returns an empty string when nothing matches or the
	 * enumeration throws.
	 */
	public static String getIpAddress(boolean useIPv4) {
	    try {
	        for (Iterator<NetworkInterface> iterator = java.util.Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); iterator.hasNext();) {
	            NetworkInterface intf = (NetworkInterface)iterator.next();
	            for(Iterator<InetAddress> iterator_inner = java.util.Collections.list(intf.getInetAddresses()).iterator(); iterator_inner.hasNext();) {
	                InetAddress addr = (InetAddress)iterator_inner.next();
	                if (!addr.isLoopbackAddress()) {
	                    // Upper-casing only changes the hex letters of IPv6 text; IPv4 dotted text
	                    // is unchanged.
	                    String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
	                    if (useIPv4) {
	                        if (isIPv4) 
	                            return sAddr;
	                    } else {
	                        if (!isIPv4) {
	                            // drop the IPv6 zone suffix that follows '%'
	                            int delim = sAddr.indexOf('%'); 
	                            return delim<0 ? sAddr : sAddr.substring(0, delim);
	                        }
	                    }
	                }
	            }
	        }
	    } catch (Exception ex) {
	    	ex.printStackTrace();
    	}
	    return "";
	}
	
    /**
     * Needs activity to be set by onAttach first. The display options show the loading icon while
     * loading, for an empty URI and on failure, cache in memory and on disk, and fade images in
     * over 300 ms.
     */
    private void initImageLoader() 
	{
		imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		 displayOptions=new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_icon).showImageForEmptyUri(R.drawable.loading_icon).showImageOnFail(R.drawable.loading_icon).
					cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).
					displayer( new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
		 
		// destroy clears the singleton's current configuration so the following init applies the
		// default one instead of being ignored as a re-initialisation.
		imageLoader.destroy();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(activity.getBaseContext()));
	}
	
    /**
     * Relies on getView(), so it only works after onCreateView has returned a view.
     */
    public void initViews(){
    	pdpClickLayout = (LinearLayout)getView().findViewById(R.id.pdp_click);
    	ratingLayout = (LinearLayout)getView().findViewById(R.id.rating_lay);
    	submitButton = (TextView)getView().findViewById(R.id.Submit);
		productImage = (ImageView)getView().findViewById(R.id.product_image);
		productName = (TextView)getView().findViewById(R.id.product_name);
		merchantImage = (ImageView)getView().findViewById(R.id.merchant_image);
		merchantName = (TextView)getView().findViewById(R.id.merchant_name);
		merchantCity = (TextView)getView().findViewById(R.id.merchant_city);
		productRating = (RatingBar)getView().findViewById(R.id.product_rating);
		shippingRating = (RatingBar)getView().findViewById(R.id.shipping_rating);
		costRating = (RatingBar)getView().findViewById(R.id.cost_rating);
		qualityRating = (RatingBar)getView().findViewById(R.id.quality_rating);
		communicationRating = (RatingBar)getView().findViewById(R.id.communication_rating);
		merchantRating = (RatingBar)getView().findViewById(R.id.merchant_rating);
		productComment = (EditText)getView().findViewById(R.id.product_comment);	
		merchantComment = (EditText)getView().findViewById(R.id.merchant_comment);	
		merchantRating.setVisibility(View.GONE);
		ratingLayout.setVisibility(View.GONE);
    	submitButton.setOnClickListener(submitListener);
    	pdpClickLayout.setOnClickListener(pdpClickListener);
    	// The superscript asterisk in the hint marks the product comment as required.
    	productComment.setHint(Html.fromHtml("Comment <sup>*</sup>"));
    }
    
    /**
     * Both listeners are built when the fragment is constructed and hold this fragment instance.
     */
    View.OnClickListener pdpClickListener = new PdpClickListener(this);
    
    View.OnClickListener submitListener = new SubmitRatingListener(this);
    
    /**
     * The parent fragment must be a BaseControllerFragment, or the cast throws ClassCastException.
     */
    public void showFeedbackPosted(){
    	GoogleTracker.trackEvent("Rate Product and Merchant", "Click", "Feedback posted on VeldaNia", activity);
    	Toast.makeText(activity, "Feedback posted on VeldaNia", Toast.LENGTH_LONG).show();
    	((BaseControllerFragment)getParentFragment()).popBackStackIfAny();
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		// The rating task is started with this fragment before the image loader and views are set
		// up.
		RatingSubmitTask task = new RatingSubmitTask(this);
		task.execute();
		initImageLoader();
	    initViews();
	}
	
	@Override
	public void onAttach(Activity ctx) {
	    super.onAttach(ctx);
	    activity = ctx;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try{
	    	// Without arguments getArguments returns null, the exception is caught and both ids
	    	// keep their empty defaults; a key missing from the bundle sets that id to null
	    	// instead.
	    	Bundle arguments = getArguments();
	    	productId = arguments.getString("product_id");
	    	orderId = arguments.getString("order_id");
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// With no container no view is created; attachToRoot is false because the fragment manager
		// adds the returned view itself.
		if(container == null){	
	        return null;
	    }	    
	    View view = inflater.inflate(R.layout.product_merchant_rating, container, false);
	    return view;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Tracking failures are swallowed, so they never stop the fragment from starting.
	    try{
	    	GoogleTracker.trackScreen(activity, "RateProductAndMerchant");
	    }catch(NullPointerException e){
	    }catch(Exception e){
	    }
	}
}
