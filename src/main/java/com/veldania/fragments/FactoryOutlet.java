/*
 * Builds a shopping screen with a banner carousel that advances on a timer, Shop By Category and
 * Shop By Brand tabs that also appear in a sticky top header, and two A–Z letter strips for
 * brands. onActivityCreated starts FactoryOutletLoadTask. initViews builds the views from the
 * banners, brands and selectedLetter fields, so those fields must hold their data before it is
 * called. The helper listener classes each receive this fragment and act on its package-visible
 * fields. The banner Timer runs from initViews or onStart until onStop, and onScrollChanged shows
 * the sticky header copy whenever the in-page subheader is not fully on screen.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldania.R;
import com.veldania.adapter.StringListAdapter;
import com.veldania.adapter.CirclePageIndicator;
import com.veldania.adapter.PageIndicator;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.utils.LogUtils;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.TreeNode;
import com.veldania.bean.BrandBean;
import com.veldania.bean.DealsBean;
import com.veldania.bean.ProductBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.ObservableScrollView;
import com.veldania.utils.ScrollListener;
import com.veldania.view.CustomListView;
import com.veldania.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryOutlet extends Fragment implements View.OnClickListener,
		ScrollListener {

	/**
	 * Kept across onCreateView calls so the same inflated hierarchy, with whatever initViews built
	 * into it, is reused instead of reinflated.
	 */
	View rootView;
	/**
	 * subheaderTop is the sticky copy of the tab header that onScrollChanged toggles;
	 * categoryList's child count decides whether a category tab tap shows the list or starts a
	 * load.
	 */
	LinearLayout subheaderTop, categoryList;
	Activity activity;
	TextView shopByCat, shopByBrand, shopByCatTop, shopByBrandTop;
	CustomListView brandList;
	StringListAdapter brandAdapter;
	Handler handler;
	EditText searchBox, searchBoxMain;
	ImageView searchIcon, searchIconMain;

	/**
	 * Drives banner auto-advance; null means no schedule is running, which onStart checks before
	 * creating one.
	 */
	private Timer bannerTimer;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	private PageIndicator pageIndicator;
	ViewPager bannerPager;
	ArrayList<TreeNode> categories = null;
	ArrayList<BrandBean> brands = null;
	HashMap<String, ArrayList<ProductBean>> productsByLetter = null;
	ArrayList<DealsBean> banners = null;
	/**
	 * Labels for both letter strips in display order: index 0 is "All", which is drawn highlighted
	 * by default, followed by 26 single letters.
	 */
	String[] letters = { "All", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * Banner count recorded by initViews; onStart restarts the timer only when this is above zero.
	 */
	int bannerCount = 0;
	/**
	 * Set in onStop and cleared only in onCreate, so a later onActivityCreated on the same
	 * instance skips the load task.
	 */
	boolean stopped;
	/**
	 * Letter to highlight when the strips are rebuilt; empty means only "All" is highlighted.
	 */
	String selectedLetter = "";

	/**
	 * Sets the image options: empty or failed URIs show the error drawable, and images are cached
	 * in memory and on disk. They are stretched exactly to the target, decoded as RGB_565 (2 bytes
	 * per pixel instead of 4) and faded in over 300 ms. It reads activity, so it must run after
	 * onAttach.
	 */
	final void initImageLoader() {
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error_transparent)
				.showImageOnFail(R.drawable.ic_error_transparent)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(activity.getBaseContext()));
	}

	/**
	 * Converts dp to pixels from the horizontal physical dpi over the 160 dpi baseline; with xdpi
	 * 320, 5 dp gives round(5 * 2.0) = 10 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		int px = Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Builds a BrandBean for each element that holds brand_id, brand_name, image and description.
	 * An element missing any key throws JSONException at that getString; it is logged and left out
	 * while the loop goes on. A null array yields an empty list, not null.
	 */
	public ArrayList<BrandBean> parseBrands(JSONArray dataJArray) {
		ArrayList<BrandBean> brands = new ArrayList<BrandBean>();
		if (dataJArray != null) {
			JSONObject jObj = null;
			for (int i = 0; i < dataJArray.length(); i++) {
				try {
					jObj = dataJArray.getJSONObject(i);
					BrandBean bBean = new BrandBean();
					bBean.setBrandId(jObj.getString("brand_id"));
					bBean.setBrandName(jObj.getString("brand_name"));
					bBean.setImage(jObj.getString("image"));
					bBean.setDescription(jObj.getString("description"));
					brands.add(bBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return brands;
	}

	/**
	 * Needs getView() non-null and activity set, so it can only run after the view has been
	 * created and the fragment attached.
	 */
	public void initViews() {
		categoryList = (LinearLayout) getView().findViewById(
				R.id.list_category);
		subheaderTop = (LinearLayout) getView().findViewById(
				R.id.subheader_lay_top_main);
		getView().findViewById(R.id.subheader_lay).setVisibility(
				View.VISIBLE);
		ObservableScrollView scroll = (ObservableScrollView) getView()
				.findViewById(R.id.scroll);
		scroll.setScrollViewListener(this);

		getView().findViewById(R.id.divider).setVisibility(View.VISIBLE);
		bannerPager = (ViewPager) getView().findViewById(R.id.view_pager);
		// The banner section appears only when at least one banner exists; otherwise the banner
		// layout is hidden and no timer starts here.
		if (banners != null && banners.size() > 0) {
			getView().findViewById(R.id.banner_lay)
					.setVisibility(View.VISIBLE);
			bannerCount = banners.size();
			bannerPager.getLayoutParams().height = AppUtils
					.getPercentWidth47(activity);
			ImageView arrowLeft = (ImageView) getView().findViewById(
					R.id.arrow_left);
			ImageView arrowRight = (ImageView) getView().findViewById(
					R.id.arrow_right);

			arrowLeft.setOnClickListener(new ArrowLeftClickListener(this));
			arrowRight
					.setOnClickListener(new ArrowRightClickListener(this));

			// Keeps up to three pages on each side of the current one alive, so swiping between
			// nearby banners does not rebuild them.
			bannerPager.setOffscreenPageLimit(3);
			initImageLoader();
			BannerPagerAdapter adapter = new BannerPagerAdapter(this, banners);
			bannerPager.setAdapter(adapter);
			pageIndicator = (CirclePageIndicator) getView().findViewById(
					R.id.indicator);
			// Cancels any earlier schedule before replacing it, so a repeated initViews call does
			// not leave two timers advancing the pager.
			if (bannerTimer != null)
				bannerTimer.cancel();
			bannerTimer = new Timer();
			// The first tick comes after 8 s and then one every 8 s.
			bannerTimer.schedule(new BannerTimerTask(this), 8000, 8000);
			pageIndicator
					.setOnPageChangeListener(new BannerPageChangeListener(
							this));
			// The listener is attached before setViewPager binds the indicator to the pager.
			pageIndicator.setViewPager(bannerPager);
		} else
			getView().findViewById(R.id.banner_lay).setVisibility(View.GONE);

		shopByCat = (TextView) getView().findViewById(R.id.shop_by_cat);
		shopByBrand = (TextView) getView().findViewById(R.id.shop_by_brand);

		// Initial colours mark Shop By Brand as selected (teal background, white text) and Shop By
		// Category as unselected, on both the in-page and sticky copies.
		shopByCat.setBackgroundColor(getResources().getColor(
				R.color.bg_light));
		shopByCat.setTextColor(getResources().getColor(R.color.teal_color));
		shopByCat.setOnClickListener(this);

		shopByBrand.setBackgroundColor(getResources().getColor(
				R.color.teal_color));
		shopByBrand.setTextColor(getResources().getColor(R.color.white));
		shopByBrand.setOnClickListener(this);

		shopByCatTop = (TextView) getView().findViewById(R.id.shop_by_cat_top);
		shopByBrandTop = (TextView) getView().findViewById(R.id.shop_by_brand_top);

		shopByCatTop.setBackgroundColor(getResources().getColor(
				R.color.bg_light));
		shopByCatTop.setTextColor(getResources().getColor(R.color.teal_color));
		shopByCatTop.setOnClickListener(this);

		shopByBrandTop.setBackgroundColor(getResources().getColor(
				R.color.teal_color));
		shopByBrandTop.setTextColor(getResources().getColor(R.color.white));
		shopByBrandTop.setOnClickListener(this);

		brandList = (CustomListView) getView().findViewById(R.id.list_brand);
		// The progress bar is shown here, and nothing in this method hides it again.
		getView().findViewById(R.id.load_more_progressBar).setVisibility(
				View.VISIBLE);

		LinearLayout layout = (LinearLayout) getView().findViewById(
				R.id.char_header);
		// Cleared first so that rebuilding on a reused rootView does not append a second set of 27
		// letters.
		layout.removeAllViews();

		for (int i = 0; i < letters.length; i++) {
			CustomTextView letterView = new CustomTextView(activity);
			letterView.setFont("content_font_bold.ttf");
			letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			letterView.setTextColor(getResources()
					.getColor(R.color.black));
			letterView.setText(letters[i].toString());
			// 5 dp is converted for each letter and used for both the left and right margin and
			// padding.
			int paddingPixel = dpToPx(5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(paddingPixel, 0, paddingPixel, 0);

			letterView.setLayoutParams(params);
			letterView.setPadding(paddingPixel, 0, paddingPixel, 0);
			letterView.setGravity(Gravity.CENTER);
			// "All" is always highlighted; if selectedLetter names another letter, that chip is
			// highlighted too, so two chips can show the selected style at once.
			if (i == 0) {
				letterView
						.setBackgroundResource(R.drawable.selected_circle_blue);
				letterView.setTextColor(getResources().getColor(
						R.color.white));
			}

			if (!selectedLetter.equals("")) {
				if (selectedLetter.equals(letters[i])) {
					letterView
							.setBackgroundResource(R.drawable.selected_circle_blue);
					letterView.setTextColor(getResources().getColor(
							R.color.white));
				}
			}

			letterView.setOnClickListener(new TopLetterClickListener(this,
					letterView));
			layout.addView(letterView);
		}

		LinearLayout layoutMain = (LinearLayout) getView().findViewById(
				R.id.char_header_main);
		layoutMain.removeAllViews();

		// Builds the same strip for char_header_main, with a different click listener type. It
		// checks selectedLetter before the "All" case, but both branches apply the same style, so
		// the result matches.
		for (int i = 0; i < letters.length; i++) {
			CustomTextView letterView = new CustomTextView(activity);
			letterView.setFont("content_font_bold.ttf");
			letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			letterView.setTextColor(getResources()
					.getColor(R.color.black));
			letterView.setText(letters[i].toString());
			int paddingPixel = dpToPx(5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(paddingPixel, 0, paddingPixel, 0);
			letterView.setLayoutParams(params);
			letterView.setPadding(paddingPixel, 0, paddingPixel, 0);
			letterView.setGravity(Gravity.CENTER);
			if (!selectedLetter.equals("")) {
				if (selectedLetter.equals(letters[i])) {
					letterView
							.setBackgroundResource(R.drawable.selected_circle_blue);
					letterView.setTextColor(getResources().getColor(
							R.color.white));
				}
			}
			if (i == 0) {
				letterView
						.setBackgroundResource(R.drawable.selected_circle_blue);
				letterView.setTextColor(getResources().getColor(
						R.color.white));
			}
			letterView.setOnClickListener(new LetterClickListener(this,
					letterView));
			layoutMain.addView(letterView);
		}
		// These icons are held only in locals; this method leaves the searchIcon and
		// searchIconMain fields unassigned.
		ImageView searchICon = (ImageView) getView().findViewById(
				R.id.search_img);
		searchICon.setOnClickListener(new SearchIconListener(this));

		ImageView searchIconMain = (ImageView) getView().findViewById(
				R.id.search_img_main);
		searchIconMain
				.setOnClickListener(new SearchIconMainListener(this));
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// getHitRect fills scrollBounds with the scroll view's box, then getLocalVisibleRect
		// overwrites it with the on-screen part of the subheader and returns false when none is
		// visible. If the visible part is as tall as the subheader, the subheader is fully shown
		// and the sticky copy is hidden. For example, a 120 px subheader with 40 px visible gives
		// 40 < 120, so the sticky copy appears.
		Rect scrollBounds = new Rect();
		getView().findViewById(R.id.scroll).getHitRect(scrollBounds);
		if (getView().findViewById(R.id.subheader_lay).getLocalVisibleRect(
				scrollBounds)) {
			// subheader is within the visible window

			if (scrollBounds.height() >= getView().findViewById(
					R.id.subheader_lay).getHeight())
				subheaderTop.setVisibility(View.GONE);
			else
				subheaderTop.setVisibility(View.VISIBLE);
		} else {
			// subheader is not within the visible window
			subheaderTop.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs searchIcon and searchIconMain assigned first; if either is null, this throws
	 * NullPointerException.
	 */
	void bindSearchClicks() {
		searchIcon.setOnClickListener(new SearchBoxWatcherOne(this));
		searchIconMain.setOnClickListener(new SearchBoxWatcherOneMain(this));
	}

	/**
	 * Same precondition for searchBox and searchBoxMain; addTextChangedListener adds to the
	 * existing watchers, so each call here registers one more on each box.
	 */
	void bindSearchWatchers() {
		searchBox.addTextChangedListener(new SearchTextWatcher(this));
		searchBoxMain.addTextChangedListener(new SearchMainTextWatcher(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skipped after onStop until onCreate resets the flag, so a recreated view on the same
		// instance does not start another load.
		if (!stopped) {
			FactoryOutletLoadTask mLoadTask = new FactoryOutletLoadTask(this);
			mLoadTask.execute();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches to the brand view: letter strips shown, category list hidden, and the brand
		// list shown only when brands is non-empty, otherwise the error text. Then all four tabs
		// are restyled with brand selected.
		case R.id.shop_by_brand:
			getView().findViewById(R.id.char_lay).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.char_lay_top).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.list_category).setVisibility(View.GONE);
			GoogleTracker.trackEvent(
					"FactoryOutlet Screen", "Click",
					"Shop By Brand", activity);

			if (brands != null && brands.size() > 0) {
				brandList.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.txt_error).setVisibility(
						View.GONE);
			} else {
				getView().findViewById(R.id.txt_error).setVisibility(
						View.VISIBLE);
				brandList.setVisibility(View.GONE);
			}
			shopByCat.setBackgroundColor(getResources().getColor(
					R.color.bg_light));
			shopByCat.setTextColor(getResources().getColor(R.color.teal_color));

			shopByBrand.setBackgroundColor(getResources().getColor(
					R.color.teal_color));
			shopByBrand.setTextColor(getResources().getColor(R.color.white));

			shopByCatTop.setBackgroundColor(getResources().getColor(
					R.color.bg_light));
			shopByCatTop.setTextColor(getResources().getColor(R.color.teal_color));

			shopByBrandTop.setBackgroundColor(getResources().getColor(
					R.color.teal_color));
			shopByBrandTop.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.shop_by_cat:
			GoogleTracker.trackEvent(
					"FactoryOutlet Screen", "Click",
					"Shop By Category", activity);

			// A non-empty categoryList counts as loaded and is shown with category styling; when
			// it is empty, CategoryLoadTask starts and this branch changes no colours or
			// visibility.
			if (categoryList.getChildCount() > 0) {
				getView().findViewById(R.id.list_brand).setVisibility(View.GONE);
				getView().findViewById(R.id.char_lay).setVisibility(View.GONE);
				getView().findViewById(R.id.char_lay_top).setVisibility(View.GONE);
				getView().findViewById(R.id.txt_error).setVisibility(View.GONE);
				shopByCat.setBackgroundColor(getResources().getColor(
						R.color.teal_color));
				shopByCat.setTextColor(getResources().getColor(R.color.white));

				shopByBrand.setBackgroundColor(getResources().getColor(
						R.color.bg_light));
				shopByBrand.setTextColor(getResources().getColor(
						R.color.teal_color));

				shopByCatTop.setBackgroundColor(getResources().getColor(
						R.color.teal_color));
				shopByCatTop.setTextColor(getResources().getColor(R.color.white));

				shopByBrandTop.setBackgroundColor(getResources().getColor(
						R.color.bg_light));
				shopByBrandTop.setTextColor(getResources().getColor(
						R.color.teal_color));

				categoryList.setVisibility(View.VISIBLE);
			} else {
				CategoryLoadTask mLoadTask = new CategoryLoadTask(this, 1);
				mLoadTask.execute();
			}

			break;
		// Same steps as shop_by_brand, so either header copy gives the same result.
		case R.id.shop_by_brand_top:
			getView().findViewById(R.id.char_lay).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.char_lay_top).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.list_category).setVisibility(View.GONE);
			GoogleTracker.trackEvent(
					"FactoryOutlet Screen", "Click",
					"Shop By Brand", activity);

			if (brands != null && brands.size() > 0) {
				brandList.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.txt_error).setVisibility(
						View.GONE);
			} else {
				getView().findViewById(R.id.txt_error).setVisibility(
						View.VISIBLE);
				brandList.setVisibility(View.GONE);
			}
			shopByCat.setBackgroundColor(getResources().getColor(
					R.color.bg_light));
			shopByCat.setTextColor(getResources().getColor(R.color.teal_color));

			shopByBrand.setBackgroundColor(getResources().getColor(
					R.color.teal_color));
			shopByBrand.setTextColor(getResources().getColor(R.color.white));

			shopByCatTop.setBackgroundColor(getResources().getColor(
					R.color.bg_light));
			shopByCatTop.setTextColor(getResources().getColor(R.color.teal_color));

			shopByBrandTop.setBackgroundColor(getResources().getColor(
					R.color.teal_color));
			shopByBrandTop.setTextColor(getResources().getColor(R.color.white));
			break;
		// Same steps as shop_by_cat for the sticky header copy.
		case R.id.shop_by_cat_top:
			GoogleTracker.trackEvent(
					"FactoryOutlet Screen", "Click",
					"Shop By Category", activity);

			if (categoryList.getChildCount() > 0) {
				getView().findViewById(R.id.list_brand).setVisibility(View.GONE);
				getView().findViewById(R.id.char_lay).setVisibility(View.GONE);
				getView().findViewById(R.id.char_lay_top).setVisibility(View.GONE);
				getView().findViewById(R.id.txt_error).setVisibility(View.GONE);
				shopByCat.setBackgroundColor(getResources().getColor(
						R.color.teal_color));
				shopByCat.setTextColor(getResources().getColor(R.color.white));

				shopByBrand.setBackgroundColor(getResources().getColor(
						R.color.bg_light));
				shopByBrand.setTextColor(getResources().getColor(
						R.color.teal_color));

				shopByCatTop.setBackgroundColor(getResources().getColor(
						R.color.teal_color));
				shopByCatTop.setTextColor(getResources().getColor(R.color.white));

				shopByBrandTop.setBackgroundColor(getResources().getColor(
						R.color.bg_light));
				shopByBrandTop.setTextColor(getResources().getColor(
						R.color.teal_color));

				categoryList.setVisibility(View.VISIBLE);
			} else {
				CategoryLoadTask mLoadTask = new CategoryLoadTask(this, 1);
				mLoadTask.execute();
			}

			break;


		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// A no-argument Handler binds to the looper of the calling thread, here the main thread.
		handler = new Handler();
		stopped = false;
		initImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// The first call inflates; later calls return the same view after detaching it from its
		// old parent, since a view that still has a parent cannot be added to a new container.
		if (rootView == null) {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.factory_outlet, container,
					false);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			} else {
				((ViewGroup) rootView).removeView(rootView);
			}
		}
		return rootView;
	}

	Runnable refreshTask = new RefreshRunnable(this);

	View.OnClickListener tabClickListener = new TabClickListener(this);

	@Override
	public void onStart() {
		super.onStart();
		// Recreates the timer that onStop cancelled; the null check avoids a second timer when
		// initViews already started one.
		if (bannerCount > 0 && bannerTimer == null) {
			bannerTimer = new Timer();
			bannerTimer.schedule(new BannerTimerTask(this), 8000, 8000);
		}
		GoogleTracker.trackScreen(activity,
				"FactoryOutlet Screen");
		// Page data for AnalyticsTracker.trackState, with the same label at every category level.
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("pageName.page", "Home:Factory Outlet");
		// Levels
		data.put("cat.metaLevProp", "Factory Outlet");
		data.put("cat.subLevProp", "Factory Outlet");
		data.put("cat.leafLevProp", "Factory Outlet");
		data.put("cat.pageType", "Factory Outlet");

		AnalyticsTracker.trackState(activity, "Home:Factory Outlet", data);

		EventTracker eventTracker = EventTracker
				.getInstance(activity);
		eventTracker.trackEvent("Factory Outlet", "",
				0.0f);

		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("action_type", "Factory Outlet");
		ActionTracker actionTracker = ActionTracker.getInstance(activity);
		actionTracker.trackAction(actionMap);

		LogUtils.logCrashlytics("Factory Outlet fragment onStart");

		com.veldania.analytics.ScreenTracker mTracker = com.veldania.analytics.ScreenTracker
				.getInstance(activity);
		// Paired with endScreen in onStop under the same name and key.
		mTracker.startScreen("Factory Outlet", "factoryoutlet");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelled and nulled so that onStart builds a fresh one; a cancelled Timer cannot be
		// scheduled again.
		if (bannerTimer != null) {
			bannerTimer.cancel();
			bannerTimer = null;
		}
		stopped = true;

		com.veldania.analytics.ScreenTracker mTracker = com.veldania.analytics.ScreenTracker
				.getInstance(activity);
		mTracker.endScreen("Factory Outlet", "factoryoutlet");
	}
}
