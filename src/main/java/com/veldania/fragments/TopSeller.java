/*
 * Builds a screen of top sellers grouped by category from a serialized HashMap passed as the data
 * argument. For each category, buildSections creates a bordered section with a coloured heading
 * and a horizontally scrolling row of item views between left and right arrow containers. It then
 * starts a FetchTopSeller task with that category's beans and the row's image views. Each item
 * view carries a SellerViewHolder tag with its category and index, so one shared click listener
 * can tell items apart. onActivityCreated takes the map from savedInstanceState when one exists,
 * and onSaveInstanceState fills that state from the host activity's intent extras.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.TopSellerBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class TopSeller extends Fragment {

	Activity activity;
	HashMap<String, ArrayList<TopSellerBean>> sellersByCategory = null;
	/**
	 * One listener instance serves every item view; the views differ only in their tags.
	 */
	View.OnClickListener itemClickListener = new TopSellerClickListener(this);

	/**
	 * Returns null when opening or reading the connection throws an IOException, or when
	 * BitmapFactory cannot decode the stream.
	 */
	public static Bitmap downloadBitmap(URL url) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(url.openConnection()
					.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	static int defaultIndex = 1;

	private void buildSections(LinearLayout rootContainer) {
		Activity activity = this.activity;
		// HashMap key order is unspecified, so categories appear in no guaranteed order. A null
		// map throws here, and onActivityCreated catches it.
		for (String category : sellersByCategory.keySet()) {
			LinearLayout sectionWrapper = new LinearLayout(activity);
			sectionWrapper.setOrientation(LinearLayout.VERTICAL);
			sectionWrapper
			.setBackgroundResource(R.drawable.white_border_clues_bucks);
			rootContainer.addView(sectionWrapper);
			// ====================== header of the section
			RelativeLayout headerLyt = new RelativeLayout(activity);
			headerLyt.setBackgroundColor(Color.parseColor("#0292c2"));
			TextView categoryHeadingTxt = new TextView(activity);
			categoryHeadingTxt.setText(category);
			RelativeLayout.LayoutParams categoryHeadingTxtPrm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// RelativeLayout.TRUE turns the rule on without an anchor view.
			categoryHeadingTxtPrm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			categoryHeadingTxtPrm.setMargins(0,
					AppUtils2.dpToPx(activity, 10), 0,
					AppUtils2.dpToPx(activity, 10));

			categoryHeadingTxt.setLayoutParams(categoryHeadingTxtPrm);
			categoryHeadingTxt.setTextSize(16);
			categoryHeadingTxt.setTextColor(Color.WHITE);
			headerLyt.addView(categoryHeadingTxt);
			sectionWrapper.addView(headerLyt);
			// ========================= header ends

			LinearLayout.LayoutParams sectionBodyPrm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout sectionBody = new RelativeLayout(activity);
			sectionBody.setLayoutParams(sectionBodyPrm);
			sectionWrapper.addView(sectionBody);

			// Both arrow containers get a fixed 240dp height, and each arrow is centred inside its
			// own container.
			RelativeLayout.LayoutParams leftArrowPrm = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					AppUtils2.dpToPx(activity, 240)
					);
			leftArrowPrm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout leftArrowContainer = new RelativeLayout(
					activity);
			// Fixed IDs let the scroller's LEFT_OF and RIGHT_OF rules refer to the arrow
			// containers. The same IDs repeat in every section, which works because these rules
			// resolve only among the children of one sectionBody.
			leftArrowContainer.setId(199);
			leftArrowContainer.setLayoutParams(leftArrowPrm);
			sectionBody.addView(leftArrowContainer);
			ImageView leftArrow = new ImageView(activity);
			RelativeLayout.LayoutParams leftArrowChildPrm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftArrowChildPrm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			leftArrow.setLayoutParams(leftArrowChildPrm);
			leftArrow.setImageResource(R.drawable.arow__previous);
			leftArrowContainer.addView(leftArrow);

			RelativeLayout.LayoutParams rightArrowPrm = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					AppUtils2.dpToPx(activity, 240)
					);
			rightArrowPrm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			RelativeLayout rightArrowContainer = new RelativeLayout(
					activity);
			rightArrowContainer.setId(299);
			rightArrowContainer.setLayoutParams(rightArrowPrm);
			sectionBody.addView(rightArrowContainer);
			ImageView rightArrow = new ImageView(activity);
			RelativeLayout.LayoutParams dealCarouselNxtPrm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			dealCarouselNxtPrm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			rightArrow.setLayoutParams(dealCarouselNxtPrm);
			rightArrow.setImageResource(R.drawable.arow_next_selected);
			rightArrowContainer.addView(rightArrow);

			RelativeLayout.LayoutParams sellersScrollerPrm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			int margin = AppUtils2.dpToPx(activity, 10);
			sellersScrollerPrm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// Places the scroller between the two arrow containers, centred, with 10dp above and
			// below.
			sellersScrollerPrm.addRule(RelativeLayout.LEFT_OF,
					rightArrowContainer.getId());
			sellersScrollerPrm.addRule(RelativeLayout.RIGHT_OF,
					leftArrowContainer.getId());
			sellersScrollerPrm.setMargins(0, margin, 0, margin);
			HorizontalScrollView sellersScroller = new HorizontalScrollView(
					activity);
			sellersScroller.setLayoutParams(sellersScrollerPrm);
			sellersScroller.setHorizontalScrollBarEnabled(false);
			sectionBody.addView(sellersScroller);

			RelativeLayout.LayoutParams sellersContainerPrm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			sellersContainerPrm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			sellersContainerPrm.addRule(RelativeLayout.LEFT_OF,
					rightArrowContainer.getId());
			sellersContainerPrm.addRule(RelativeLayout.RIGHT_OF,
					leftArrowContainer.getId());
			LinearLayout sellersContainer = new LinearLayout(activity);
			sellersContainer.setOrientation(LinearLayout.HORIZONTAL);
			sellersContainer.setLayoutParams(sellersContainerPrm);
			sellersScroller.addView(sellersContainer);
			LinearLayout.LayoutParams itemSpace = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 10dp right margin separates items; the last item is added without it, so the row
			// ends without a trailing gap.
			itemSpace.setMargins(0, 0, AppUtils2.dpToPx(activity, 10),
					0);
			ArrayList<TopSellerBean> sellers = sellersByCategory
					.get(category);
			ArrayList<ImageView> dealImageViews = new ArrayList<ImageView>();
			for (int index = 0; index < sellers.size(); index++) {
				LayoutInflater layoutInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dealView = layoutInflater.inflate(
						R.layout.top_sellers_item, null);
				SellerViewHolder viewHolder = new SellerViewHolder(this);
				viewHolder.productImage = (ImageView) dealView
						.findViewById(R.id.product_image);
				viewHolder.marginOff = (TextView) dealView
						.findViewById(R.id.margin_off);
				viewHolder.rightImage = (RelativeLayout) dealView
						.findViewById(R.id.rightimage);
				viewHolder.ratings = (RatingBar) dealView
						.findViewById(R.id.ratings);
				viewHolder.productName = (TextView) dealView
						.findViewById(R.id.product_name);
				viewHolder.mrpText = (TextView) dealView
						.findViewById(R.id.mrptext);
				// Adds strike-through to the MRP text while keeping the paint flags it already
				// has.
				viewHolder.mrpText.setPaintFlags(viewHolder.mrpText
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.currentPrice = (TextView) dealView
						.findViewById(R.id.current_price);

				TopSellerBean topSeller = sellers.get(index);
				viewHolder.productName.setText(topSeller.getName());
				float mrp = NumberUtils.parseFloatOrZero(topSeller.getMrp());
				float yourPrice = NumberUtils.parseFloatOrZero(topSeller.getPrice());
				float bucks = NumberUtils.parseFloatOrZero(topSeller
						.getBucks());
				// Element 1 of the array from calculateDiscount is cast to int, which truncates,
				// so 33.9 is shown as "33% off".
				viewHolder
				.marginOff
				.setText(
						((int) AppUtils2.calculateDiscount(mrp, yourPrice,
								bucks)[1])
						+ "% off");

				// Prices are also truncated before display, so 499.99 is passed as 499; null goes
				// in as the middle text view.
				AppUtils2.setPriceTexts(activity, (int) mrp, (int) yourPrice,
						(int) bucks, viewHolder.mrpText,
						null, viewHolder.currentPrice);
				// Category and index in the tag let the shared itemClickListener tell which
				// category and position was tapped.
				viewHolder.setCategory(category);
				viewHolder.setIndex(index);
				dealView.setTag(viewHolder);
				dealView.setOnClickListener(itemClickListener);
				if (index == (sellers.size() - 1)) {
					sellersContainer.addView(dealView);
				} else {
					sellersContainer.addView(dealView, itemSpace);
				}
				dealImageViews.add(viewHolder.productImage);
			}
			// The task receives the beans and image views in the same order, index for index, and
			// is started with a single empty string.
			FetchTopSeller fetchTopSeller = new FetchTopSeller(this, sellers,
					dealImageViews);
			fetchTopSeller
			.execute(new String[] { "" });

			// Each arrow gets a listener bound to this section's scroller; the right one also
			// receives the row container.
			leftArrowContainer.setOnClickListener(new ScrollLeftClickListener(this,
					sellersScroller));
			rightArrowContainer.setOnClickListener(new ScrollRightClickListener(this,
					sellersScroller, sellersContainer));

		}
	}

	public void showSellers() {
		LinearLayout rootContainer = (LinearLayout) getView().findViewById(
				R.id.main);
		buildSections(rootContainer);
	}

	@SuppressWarnings("unchecked")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When a saved state exists, the map comes from its data entry, which onSaveInstanceState
		// copies from the activity's intent extras.
		if (savedInstanceState != null) {
			sellersByCategory = (HashMap<String, ArrayList<TopSellerBean>>) savedInstanceState
					.getSerializable("data");
		}
		try {

			showSellers();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must exist, or this line throws. The cast expects the data entry to be a
		// HashMap from category names to bean lists.
		sellersByCategory = (HashMap<String, ArrayList<TopSellerBean>>) getArguments()
				.getSerializable("data");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.top_seller, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies all intent extras when AppUtils2.isNotEmpty accepts them, so a data extra on the
		// intent is what onActivityCreated reads back.
		if (AppUtils2.isNotEmpty(activity
				.getIntent().getExtras())) {
			outState.putAll(activity.getIntent().getExtras());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {

            // The session started here pairs with endSession in onStop; tracking errors are
            // ignored.
            com.veldania.analytics.SessionTracker.startSession(activity);
            GoogleTracker.trackScreen(activity, "TopSeller");
            com.veldania.analytics.SessionTracker.logEvent("top seller opened");

		} catch (NullPointerException e) {

		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			SessionTracker.endSession(activity);

		} catch (NullPointerException e) {

		} catch (Exception e) {

		}

	}
}
