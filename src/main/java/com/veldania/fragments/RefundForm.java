/*
 * Builds a product return form from a RefundBean passed in the arguments and hands user actions to
 * helper listener and task classes that work on this fragment's package-visible fields. onCreate
 * captures the arguments, and onActivityCreated fills the form through populateForm unless the
 * fragment has been stopped. onSaveInstanceState writes the arguments back so a restore can fill
 * the form again. populateForm selects the returned product, fills its details and quantity
 * spinner, loads the reason labels and creates radio buttons for refund actions and shipment.
 * Picked images come back through onActivityResult, which filters and resamples them and then
 * starts an ImageUploadTask.
 */
package com.veldania.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.myaccount.BankNamesBean;
import com.veldania.bean.RefundActionBean;
import com.veldania.bean.RefundBean;
import com.veldania.bean.RefundProductBean;
import com.veldania.bean.RefundReasonsBean;
import com.veldania.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//Form for Refund
public class RefundForm  extends Fragment implements View.OnClickListener
{

	TextView returnButton;
	ImageView productImage;
	TextView productName;
	TextView variants;
	TextView sellingPrice;
	ImageView selectIndicator;
    LinearLayout infoLayout;
	RadioButton selectedOption;
	RefundBean refundBean;
	Bundle arguments;
	String orderId;
	String refundId;
	String bankAccount;
	String returnStatus;
	String refundAmount = "";
    String refundReason;
	View rootView;
	TextView cancelUpload;
	TextView uploadingText;
	/**
	 * Set by onStop and cleared only in onCreate; while it is set, onActivityCreated skips
	 * populateForm.
	 */
	boolean stopped;
	Spinner quantitySpinner;
	/**
	 * Local paths of images waiting for upload; each pick in onActivityResult appends to this list
	 * without clearing it.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	ArrayList<String> uploadedImages = new ArrayList<String>();
	ArrayList<BankNamesBean> bankNames;
	ArrayList<RefundActionBean> refundActions;
	ArrayList<RefundProductBean> refundProducts;
	HashMap<String,String> reasons;
	HashMap<String,ArrayList<RefundReasonsBean>> subReasons;
    String productId="";
    String itemId="";
	String imageName = "";
	
    Spinner subReasonSpinner;
    Spinner reasonSpinner;
    
    RadioGroup actionGroup;
    private RadioButton actionOption;
    RefundReasonsBean selectedReason;
    RefundProductBean selectedProduct=null;
    
    com.nostra13.universalimageloader.core.ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
   	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions=null;
   		
   	ArrayList<String> subReasonLabels=new ArrayList<String>();
   	ArrayList<String> reasonLabels=new ArrayList<String>();
    
	private RadioButton shipmentOption;
    /**
     * Shared counter for the ids of generated radio buttons. It only grows, so the action and
     * shipment groups never reuse an id: with three actions they get 1 to 3 and the shipment
     * options get 4 and 5.
     */
    int nextRadioId=1;
    
    RadioGroup shipmentGroup;
    RadioGroup optionGroup;
    
	/**
	 * Uses an error icon for an empty or failed URI and disk caching only, and initialises the
	 * shared loader with a default configuration from the activity context; it runs at the start
	 * of every populateForm.
	 */
	void initImageLoader()
 	{
 		
 			displayOptions=new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
 					.showImageOnLoading(R.drawable.loading_icon)
 					.showImageForEmptyUri(R.drawable.ic_error_transparent)
 				    .showImageOnFail(R.drawable.ic_error_transparent)
 				    .cacheOnDisk(true)
 				    .bitmapConfig(Bitmap.Config.RGB_565)
 					.build();
 		
 			imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity().getBaseContext()));
 		
 	}
	/**
	 * Resets the sub-reason spinner to just its placeholder and disables it; populateForm calls it
	 * after loading the reason labels.
	 */
	public void initSubReasonSpinner()
	{
		subReasonLabels.clear();
	    subReasonLabels.add("Please Select Sub Reason for Return");
	    ArrayAdapter<String> subspinner_adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subReasonLabels);
	    subspinner_adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    subReasonSpinner.setAdapter(subspinner_adapter1);
	    subReasonSpinner.setEnabled(false);
	}
	/**
	 * Needs arguments holding a RefundBean under "refund bean" and an item id under "index", and
	 * needs a created view, since every widget is found through getView().
	 */
	public void populateForm()
	{
        
		initImageLoader();
		
		refundBean=(RefundBean)arguments.getParcelable("refund bean");
		itemId=arguments.getString("index");
			
		// The bean's getters feed these fields as written, so each field's type has to match what
		// its getter returns, for instance getBankList filling refundProducts and getProducts
		// filling bankNames.
		orderId=refundBean.getOrderId();
		refundId=refundBean.getPaymentId();
		bankAccount=refundBean.getRequestId();
		returnStatus=refundBean.getUserId();
		bankNames=refundBean.getProducts();
		subReasons=refundBean.getReasonsMap();
		reasons= refundBean.getStatusBucketMap();
		refundProducts=refundBean.getBankList();
		refundActions=refundBean.getActions();
		refundReason=refundBean.getPaymentMode();
		productId=refundBean.getDate();
		
		TextView orderid  = (TextView)getView().findViewById(R.id.order_id);
		orderid.setText(orderId);
		productName = (TextView)getView().findViewById(R.id.name);
		variants = (TextView)getView().findViewById(R.id.variants);
		quantitySpinner = (Spinner)getView().findViewById(R.id.quantity);
		sellingPrice = (TextView)getView().findViewById(R.id.selling_price);
		productImage = (ImageView)getView().findViewById(R.id.product_image);
		
		
		// The product whose getColor equals the "index" argument is taken. If none matches,
		// selectedProduct stays null and the next line throws a NullPointerException that
		// onActivityCreated catches, leaving the form partly filled.
		for(int j=0;j<refundProducts.size();j++)
		{
			if(itemId.equals(refundProducts.get(j).getColor()))
			{
				selectedProduct=refundProducts.get(j);
				break;
			}
		}
		
		productName.setText(selectedProduct.getProductId());
		
		// Attribute entries are written into the variants text as "key : value" pairs; without an
		// attribute map the whole variants section is hidden.
		if(selectedProduct.getAttributes()!=null)
		{
			String attributes="";
			
			for(Map.Entry<String, String>attrib:selectedProduct.getAttributes().entrySet())
			{
				if(attributes.length()>0)
				{
					attributes="\n"+attributes+attrib.getKey()+" : "+attrib.getValue();
				}
				else
				{
					attributes=attrib.getKey()+" : "+attrib.getValue();
				}
				
			}
			variants.setText(attributes);
		}
		else
		{
			getView().findViewById(R.id.variants_info).setVisibility(View.GONE);
		}
		
		
		sellingPrice.setText(selectedProduct.getBrand());
		
		String imageurl=selectedProduct.getQuantity();
		
		imageLoader.displayImage(imageurl,productImage,displayOptions);
		
		
		
		ArrayList<String> itemCounts = new ArrayList<String>();
		// The spinner offers counts from 1 up to the maximum CommonUtils.getMaxQuantity gives for
		// the product's category. A maximum of 1 also disables the spinner and strips its
		// background and padding so it reads as plain text.
		int maxi = CommonUtils.getMaxQuantity(selectedProduct.getCategory());
		if(maxi == 1){
			itemCounts.add("" + maxi);
			quantitySpinner.setEnabled(false);
			quantitySpinner.setPadding(0, 0, 0, 0);
			quantitySpinner.setBackgroundDrawable(null);
		}
		for(int i = 1; i <= maxi; i++){
	    	itemCounts.add("" + i);
		}
	    ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner,itemCounts);
	    spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    quantitySpinner.setAdapter(spinner_adapter);

		selectIndicator=(ImageView)getView().findViewById(R.id.select_indicator);
		
		 reasonSpinner = (Spinner)getView().findViewById(R.id.select_reason);
		 subReasonSpinner = (Spinner)getView().findViewById(R.id.select_subreason);
		
		 // Position 0 is a placeholder, followed by the reason texts in the HashMap's key order,
		 // which is not guaranteed to be stable.
		 reasonLabels.clear();
		 reasonLabels.add("Please Select Reason for Return");

		 for(String key: reasons.keySet()){
			reasonLabels.add(reasons.get(key));
		 }
		
		 ArrayAdapter<String> spinner_adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, reasonLabels);
		 spinner_adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 reasonSpinner.setAdapter(spinner_adapter1);
		
		 initSubReasonSpinner();
		 
		 TextView upload =  (TextView) getView().findViewById(R.id.upload_image);		
		 uploadingText = (TextView)getView().findViewById(R.id.uploading_text);
		 cancelUpload = (TextView)getView().findViewById(R.id.cancel_upload);
		
		 reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener(this,upload));
		
	    		 
		 actionGroup = (RadioGroup) getView().findViewById(R.id.radioGroup_action);
		 // One radio button per refund action, labelled with its description and styled with the
		 // bundled content font, which is loaded from assets again for each button.
		 for(int i=0;i<refundActions.size();i++)
		 {
			actionOption = new RadioButton(getActivity());
			actionOption.setId(nextRadioId);
			nextRadioId++;
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/content_font.ttf");
		
			actionOption.setText(refundActions.get(i).getDescription());
			actionOption.setTypeface(tf);
	        actionOption.setTextColor(getResources().getColor(R.color.text_grey));
	        actionOption.setTextSize(14);
			actionGroup.addView(actionOption);
		 }
		
		 shipmentGroup = (RadioGroup) getView().findViewById(R.id.radioGroup_shipment);
		
		 // The shipment choice always has these two fixed options.
		 ArrayList<String> arr=new ArrayList<String>();
		 arr.add("I will send it MYSELF");
		 arr.add("I want VeldaNia to pick up this product");
		
		 for(int i=0;i<arr.size();i++)
		 {
 			shipmentOption = new RadioButton(getActivity());
 			shipmentOption.setId(nextRadioId);
 			nextRadioId++;
 			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/content_font.ttf");
 				
 			shipmentOption.setText(arr.get(i));
 			shipmentOption.setTypeface(tf);
	 		shipmentOption.setTextColor(getResources().getColor(R.color.text_grey));
	 		shipmentOption.setTextSize(14);
 			shipmentGroup.addView(shipmentOption);
		 }
		 
		 actionGroup.setOnCheckedChangeListener(new ActionCheckedListener(this));
		
		 returnButton = (TextView)getView().findViewById(R.id.return_button);
		 returnButton.setOnClickListener(returnButtonListener);		
		 
	}	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// After a restore, the saved state that onSaveInstanceState filled with the original
		// arguments stands in for them.
		if(savedInstanceState!=null)
		{
			arguments = savedInstanceState;
		}
		// Any exception while populating, including a missing product, is printed and swallowed,
		// so the fragment still shows with whatever was filled.
		try{
			if(!stopped)
			populateForm();
		
		}
		catch(Exception e)
		{
		
			e.printStackTrace();
		
		}
	}
	
	View.OnClickListener returnButtonListener = new ReturnButtonListener(this);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
	    // Request code 1 matches the pick started in onClick; results without data skip straight
	    // to the super call.
	    if(requestCode == 1 && dataIntent != null){
	    	String[] imageNames = dataIntent.getStringArrayExtra("all_path");
	    	for(int i = 0; i < imageNames.length; i++){
	    		// Below API 13 the picked paths are queued unchanged; from 13 on, each file is
	    		// size-checked and resampled first.
	    		if(Build.VERSION.SDK_INT < 13){
	    			imagePaths.add(imageNames[i]);
	    		}else{
	    			// images over 2 MB are rejected, the rest are downsampled and saved before upload
	    			String[] tempStrings = imageNames[i].split("/");
	    			File image = new File(imageNames[i]);
	    			// 2097152 is 2 × 1024 × 1024 bytes.
	    			if(image.length() > 2097152){
	    				Toast.makeText(getActivity(), "Please select an image with size less than 2 MB.", Toast.LENGTH_LONG).show();
	    					continue;
	    			}	    			
	    			Bitmap sampledImage = CommonUtils.decodeBitmap(imageNames[i]);
	    			if(sampledImage != null){
	    				// The resampled copy goes to CommonUtils.saveImage under the picked file's
	    				// last path segment, for example "a.jpg" from "/sdcard/DCIM/a.jpg"; an
	    				// image that fails to decode is dropped without notice.
	    				imagePaths.add(CommonUtils.saveImage(sampledImage, tempStrings[tempStrings.length-1], getActivity()));
	    			}
	    		}
	        }
	    	// With nothing queued, the method returns before the upload UI changes and also skips
	    	// the super call.
	    	if(imagePaths.size() == 0){
	    		return;
	    	}
	    	getView().findViewById(R.id.progress_image).setVisibility(View.VISIBLE);
	    	TextView fileName = (TextView)getView().findViewById(R.id.image_name);
	    	fileName.setText("");
	    	uploadingText.setVisibility(View.VISIBLE);
	    	cancelUpload.setVisibility(View.VISIBLE);
	    	String placePrefix = "";
	    	placePrefix = "Uploading Image 1"+"of "+imagePaths.size();
			uploadingText.setText(placePrefix);			
			// The return button is disabled before the upload task starts, so the form cannot be
			// submitted from this point.
			returnButton.setEnabled(false);
	    	ImageUploadTask task = new ImageUploadTask(this);
		    task.execute();
	    }
	    super.onActivityResult(requestCode, resultCode, dataIntent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_image:
			// Starts an external multiple-image picker through the activity with request code 1,
			// the code onActivityResult checks.
			Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
			getActivity().startActivityForResult(intent, 1);
			GoogleTracker.trackEvent("ReturnForm", "Click", "Add Image", getActivity());
			break;
		default:
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		stopped = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation; a reused view is first detached from
		// its previous parent, since a view can have only one parent.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.return_form, container, false);
        }else{
        	if ((rootView.getParent()) != null){
	            ((ViewGroup)rootView.getParent()).removeView(rootView);
	        } else{
	            ((ViewGroup)rootView).removeView(rootView);
	        }
        }
	    return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try{
			GoogleTracker.trackScreen(getActivity(), "ReturnForm");
		}catch(NullPointerException e){
		}catch(Exception e){
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Prevents a later onActivityCreated on this instance from populating the form again.
		stopped = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the "refund bean" and "index" keys that populateForm reads after a restore.
		if(arguments != null){
			outState.putAll(arguments);
		}
	}
}
