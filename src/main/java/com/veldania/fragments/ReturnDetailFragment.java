/*
 * Shows one return request in detail and lets the user add a comment or an image to it. onCreate
 * keeps the fragment arguments. onActivityCreated swaps in saved state when there is any, then
 * calls initImageLoader and populateViews. populateViews fills the text fields from the parcelled
 * ReturnDetailBean, builds the comment rows and calls populateImages for the thumbnails. A tap on
 * update_message posts the typed comment through CommonUtils. A tap on upload_image opens an image
 * picker; its result is size-checked and re-saved into picturePath, then UploadImageTask is
 * started.
 */
package com.veldania.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.RefundProductBean;
import com.veldania.bean.ReturnDetailBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the "json_object" string and the "DetailBean" parcelable. It is either the fragment
	 * arguments or, after recreation, the saved-state bundle that onSaveInstanceState filled with
	 * the same two keys.
	 */
	Bundle arguments;
	JSONObject jsonObject;
	ReturnDetailBean detailBean;
	LinearLayout productPics;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private EditText commentsInput;

	private static final int PICK_IMAGE = 1;

	/**
	 * Empty until an image is picked, and reset to empty when the picked file is over the size
	 * limit. Otherwise it holds the re-saved copy's path.
	 */
	String picturePath = "";

	/**
	 * Must run before populateViews, because populateImages uses imageLoader and imageOptions.
	 * Empty or failing image URIs fall back to the transparent error drawable. Images are cached
	 * in memory and on disk and fade in over 300 ms.
	 */
	private void initImageLoader() {
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_transparent)
				.showImageOnFail(R.drawable.ic_error_transparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
				.build();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity()));
	}

	public void populateViews(){
		try {
			// The JSONObject constructor is the only call in this try that throws the checked
			// JSONException. Any other failure, such as a missing view or an empty product list,
			// reaches the catch in onActivityCreated.
			jsonObject =  new JSONObject(arguments.getString("json_object"));
			detailBean =  (ReturnDetailBean) arguments.getParcelable("DetailBean");
			TextView orderId =  (TextView)getView().findViewById(R.id.order_id);
			orderId.setText(detailBean.getOrderId());

			TextView orderDate = (TextView)getView().findViewById(R.id.order_date);
			TextView returnId = (TextView)getView().findViewById(R.id.return_id);
			TextView requestDate = (TextView)getView().findViewById(R.id.request_date);
			TextView action = (TextView)getView().findViewById(R.id.action);
			TextView orderStatus = (TextView)getView().findViewById(R.id.order_status);
			TextView returnStatus = (TextView)getView().findViewById(R.id.return_status);
			TextView productName = (TextView)getView().findViewById(R.id.product_name);
			TextView productPrice = (TextView)getView().findViewById(R.id.product_price);
			TextView productVariant = (TextView)getView().findViewById(R.id.product_varient);
			TextView uploadImage = (TextView)getView().findViewById(R.id.upload_image);
			TextView updateMessage = (TextView)getView().findViewById(R.id.update_message);
			uploadImage.setOnClickListener(this);
			updateMessage.setOnClickListener(this);
			TextView reason = (TextView)getView().findViewById(R.id.reason);
			TextView howRefund = (TextView)getView().findViewById(R.id.how_refund);
			TextView howShipped = (TextView)getView().findViewById(R.id.how_shipped);
			TextView courierName = (TextView)getView().findViewById(R.id.courier_name);
			commentsInput = (EditText)getView().findViewById(R.id.comments);

			orderDate.setText(detailBean.getOrderDate());
			returnId.setText(detailBean.getReturnId());
			requestDate.setText(detailBean.getReturnDate());
			action.setText(detailBean.getAction());
			orderStatus.setText(detailBean.getOrderStatus());
			returnStatus.setText(detailBean.getReturnStatus());
			reason.setText(detailBean.getReason());
			// A courier value of the literal text "false" hides the whole courier block. Any other
			// value is shown as the courier name.
			if(detailBean.getCourier().equals("false")){
				getView().findViewById(R.id.courier_info).setVisibility(View.GONE);
			}
			else{
				courierName.setText(detailBean.getCourier());
			}

			// A null refund hides the refund row instead of showing empty text.
			if(detailBean.getRefund() != null){
				howRefund.setText(detailBean.getRefund());	
			}
			else{
				getView().findViewById(R.id.refund_lay).setVisibility(View.GONE);
			}
			howShipped.setText(detailBean.getReturnShipped());
			// Only the first product of the return is shown, so an empty list throws here and the
			// rest of the screen is not filled.
			ArrayList<RefundProductBean> productList = detailBean.getProducts();
			productName.setText(productList.get(0).getProductId());
			productPrice.setText(productList.get(0).getBrand());
			// Joins the first product's attributes as "key : value" lines. For example, {Size=M,
			// Colour=Red} becomes "Size : M\nColour : Red", in the map's iteration order.
			Iterator<Map.Entry<String, String>> it = productList.get(0).getAttributes().entrySet().iterator();
			String VariantArray = "";
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
				if(VariantArray.length() > 0){
					VariantArray = VariantArray + "\n" + pairs.getKey() + " : " + pairs.getValue();
				}
				else{
					VariantArray = pairs.getKey() + " : " + pairs.getValue();
				}
			}
			productVariant.setText(VariantArray);

			productPics = (LinearLayout)getView().findViewById(R.id.product_pics);
			// productPics must be assigned before this call, because populateImages adds its
			// thumbnails to it.
			populateImages();
			ArrayList<String> comments = detailBean.getComments();
			ArrayList<String> commentDates = detailBean.getDates();
			if(comments != null && comments.size() > 0){
				getView().findViewById(R.id.static_text_comments).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.comments_divider).setVisibility(View.VISIBLE);
				LinearLayout commentsLayout = (LinearLayout)getView().findViewById(R.id.comments_info);
				commentsLayout.setVisibility(View.VISIBLE);
				// Rows are added only while the layout is empty, so calling populateViews again
				// does not duplicate comments.
				if(commentsLayout.getChildCount() <= 0){
					for(int position = 0; position < comments.size(); position++){
						View rowView = null;
						ReturnDetailViewHolder returnPostsHolder = new ReturnDetailViewHolder(this);

						rowView = getActivity().getLayoutInflater().inflate(R.layout.return_detail_comments_row, null);
						returnPostsHolder.comment = (TextView)rowView.findViewById(R.id.past_comments);
						returnPostsHolder.commentDate = (TextView)rowView.findViewById(R.id.past_comments_date);
						rowView.setTag(returnPostsHolder);
						returnPostsHolder.comment.setText(comments.get(position));
						// Turn "year-month-day hour:minute" into "day Month year, hour:minute AM/PM"
						String date = commentDates.get(position).trim();
						String []dateArr = date.split(" ");
						String []time = dateArr[1].split(":");
						String dateString;
						String [] monthArray = new String [] {"Jan", "Feb", "Mar", "April", "May", "June", "July", "Aug", "Sept", "oct", "Nov", "Dec"};
						String []realdate = dateArr[0].split("-");
						// Traced on "YYYY-07-05 14:30": dateArr is ["YYYY-07-05", "14:30"],
						// realdate is ["YYYY", "07", "05"], and month 7 minus 1 picks "July",
						// giving "05 July YYYY".
						dateString = realdate[2] + " " + monthArray[NumberUtils.parseIntOrZero(realdate[1])-1] + " " + realdate[0];
						String timeString = "";
						// Only hours above 12 are shifted. "14:30" becomes "2:30 PM", while
						// "12:15" and "00:15" keep their text and get "AM".
						if(NumberUtils.parseIntOrZero(time[0]) > 12){
							timeString = (NumberUtils.parseIntOrZero(time[0]) - 12) + ":" + time[1] + " PM";
						}
						else{
							timeString = time[0] + ":" + time[1] + " AM";
						}
						returnPostsHolder.commentDate.setText("  " + dateString +  ", " + timeString);
						commentsLayout.addView(rowView);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one 80 dp thumbnail per image path inside the horizontal strip. The strip and its
	 * label stay hidden when the bean has no images.
	 */
	public void populateImages(){
		ArrayList<String> imagePaths = detailBean.getImages();
		if(imagePaths != null && imagePaths.size() > 0){
			getView().findViewById(R.id.static_text_image).setVisibility(View.VISIBLE);
			((HorizontalScrollView)getView().findViewById(R.id.images_lay)).setVisibility(View.VISIBLE);
			// Clears earlier thumbnails so that a repeated call rebuilds the strip instead of
			// appending to it.
			productPics.removeAllViews();
			if(productPics.getChildCount() <= 0){
				for(int position = 0; position < imagePaths.size(); position++){
					View rowView = null;
					ReturnDetailViewHolder returnPostsHolder = new ReturnDetailViewHolder(this);

					rowView = getActivity().getLayoutInflater().inflate(R.layout.item_gallery_image, null);
					returnPostsHolder.image = (ImageView)rowView.findViewById(R.id.image);
					RelativeLayout imageLayout = (RelativeLayout)rowView.findViewById(R.id.image_layout);
					// The size is set on image_layout's RelativeLayout params, and then those same
					// params are given to the ImageView.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
					params.height = AppUtils2.dpToPx(getActivity(), 80.0F);
					params.width = AppUtils2.dpToPx(getActivity(), 80.0F);
					returnPostsHolder.image.setLayoutParams(params);
					rowView.setTag(returnPostsHolder);
					imageLoader.displayImage(imagePaths.get(position), returnPostsHolder.image, imageOptions);
					// The listener gets the full path list and a 1-based position, so the first
					// thumbnail passes 1.
					returnPostsHolder.image.setOnClickListener(new ProductImageClickListener(this, imagePaths, position+1));
					productPics.addView(rowView);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored state carries the same keys as the arguments, so populateViews reads the same
		// data either way.
		if (savedInstanceState != null){
			arguments = savedInstanceState;
		}
		try {
			initImageLoader();
			populateViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE) {
			if(data!=null){
				if(data.getData()!=null) {
					Uri _uri = data.getData();
					// The projection has only Media.DATA, so column 0 read below is the file path
					// of the picked item.
					Cursor cursor = getActivity().getContentResolver().query(_uri, new String[] { Media.DATA }, null, null,null);
					cursor.moveToFirst();
					picturePath = cursor.getString(0);
					cursor.close();

					// On SDK versions above 13 the file is size-checked and then re-encoded and
					// saved by CommonUtils under its original file name, which is the last "/"
					// segment. On older versions picturePath stays the raw queried path.
					if(Build.VERSION.SDK_INT>13){
						String []paths = picturePath.split("/");
						String imageToEncode = picturePath;
						File file = new File(imageToEncode);
						long length = file.length();
						// Images larger than 2 MB are rejected
						if (length > 2097152) {
							picturePath = "";
							Toast.makeText(getActivity(), "Please select an image with size less than 2 MB.", Toast.LENGTH_LONG).show();
							return;
						}
						else {
							String encodedImage = CommonUtils.encodeImage(imageToEncode);
							imageToEncode = CommonUtils.saveImage(encodedImage, paths[paths.length-1], getActivity());
							picturePath = imageToEncode;
						}
					}
					// UploadImageTask receives only this fragment, so picturePath must already be
					// set when it starts.
					new UploadImageTask(ReturnDetailFragment.this).execute();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.update_message){
			String commentString = commentsInput.getText().toString();
			// Empty text shows a toast and posts nothing.
			if(commentString != null && commentString.length() > 0){
				JSONObject postData = new JSONObject(); 
				try {
					postData.put("key", "YOUR_API_KEY");
					postData.put("return_id", detailBean.getReturnId());
					// item_id is taken from the first product's getColor value, so this also needs
					// a non-empty product list.
					postData.put("item_id", detailBean.getProducts().get(0).getColor());
					postData.put("user_id", detailBean.getUserId());
					postData.put("msg", commentString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posting goes ahead even if a put above threw, carrying whichever fields were
				// already set. The input is then cleared and the event is tracked.
				CommonUtils.postComment(getActivity(), postData);
				commentsInput.setText("");
				GoogleTracker.trackEvent("ReturnDetail", "Click", "Add Comment", getActivity());
			}
			else{
				Toast.makeText(getActivity(), "Please add your comment", Toast.LENGTH_SHORT).show();
			}
		} else if(view.getId() == R.id.upload_image){
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			try{
				if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 11){
					intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true); 
				}
				else{
					intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			// The picker is started through the host activity with request code PICK_IMAGE, which
			// is the code onActivityResult checks.
			getActivity().startActivityForResult(Intent.createChooser(intent,"Complete action using"), PICK_IMAGE);
			GoogleTracker.trackEvent("ReturnDetail", "Click", "Add Image", getActivity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container, no view is created, and populateViews later fails on getView().
		if (container == null) { return null; }
		View returnDetailView = inflater.inflate(R.layout.return_detail, container, false);
		return returnDetailView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies only the two keys populateViews needs, so the restored bundle can stand in for
		// the arguments.
		if (arguments != null) {
			outState.putString("json_object", arguments.getString("json_object"));
			outState.putParcelable("DetailBean", arguments.getParcelable("DetailBean"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Tracking errors are swallowed so that a failure there cannot stop the fragment from
			// starting.
			GoogleTracker.trackScreen(getActivity(), "ReturnDetail");
		} catch (NullPointerException e1) {
		} catch (Exception e1) {
		}
	}
}
