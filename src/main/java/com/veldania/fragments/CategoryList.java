/*
 * Shows a category landing page. onCreate reads products, meta categories, banners and a
 * breadcrumb from the arguments; onActivityCreated overwrites them from saved state when there is
 * any, then calls setupList. setupList renders the breadcrumb as HTML and clears the stored search
 * query. It then adds a banner pager header, adds a product footer, and lists the meta-category
 * names. When banners exist, a Timer started in addBannerHeader advances the pager, and onStop
 * cancels it. The arrow buttons wrap around at either end. onStart and onStop send screen,
 * category and campaign tracking, using the breadcrumb as the page path.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldania.R;
import com.veldania.adapter.StringListAdapter;
import com.veldania.adapter.CirclePageIndicator;
import com.veldania.adapter.PageIndicator;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.CategoryTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.utils.LogUtils;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.ScreenTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.DealsBean;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.ProductBean;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

/**
 * This class will display banners for particular category, brand list for
 * particular category.
 */
public class CategoryList extends Fragment implements View.OnClickListener
{

	/**
	 * Kept from onCreate so onStart and onStop can check "website_link". If there were no
	 * arguments, this is null, and the resulting exception is caught in those methods.
	 */
	Bundle args;
	/**
	 * Created only in addBannerHeader, so it stays null when there are no banners.
	 */
	private Timer timer;
	/**
	 * Created in onCreate, so it is bound to the looper of the thread running the lifecycle
	 * callbacks.
	 */
	Handler handler;
	/**
	 * Uses for store banner data
	 */
	private ArrayList<DealsBean> banners = null;

	/**
	 * Uses for store metacategories data
	 */
	ArrayList<MetacategoriesBean> metaCategories = null;

	/**
	 * uses for store products
	 */
	private HashMap<String, ArrayList<ProductBean>> productsMap = null;

	/**
	 * Set from banners.size() in addBannerHeader. onClick uses it as the wrap point, and it stays
	 * 0 when there are no banners.
	 */
	int bannerCount = 0;

	/**
	 * Stored in onAttach and used throughout in place of getActivity().
	 */
	Activity activity;

	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	ViewPager viewPager;

	private PageIndicator indicator;

	private String breadCrumb;

	/**
	 * Requires metaCategories to be non-null. Otherwise the loop below throws, and the catch in
	 * onActivityCreated leaves the list without an adapter.
	 */
	@SuppressWarnings("deprecation")
	private void setupList()
	{

		initImageLoader();

		if (breadCrumb != null && breadCrumb.length() > 0)
		{

			// The formatted path is split on " > " and rejoined with a " | " separator in black
			// HTML font tags.
			String[] breadCrumbArr = AppUtils2.formatCategoryPath(breadCrumb, 2).split(" > ");
			TextView tvBreadCrumb = (TextView) getView().findViewById(R.id.tvBrandName);

			String breadcrumb = "";
			int count = 0;
			for (String words : breadCrumbArr)
			{
				breadcrumb = breadcrumb + "<font color = '#000000'>" + words + "</font>";
				// The separator is skipped after the last word. For example, ["Men","Shoes"]:
				// count 0 ≠ 1 adds "&nbsp;|&nbsp;", count 1 = 1 adds nothing, so the text shows
				// "Men | Shoes".
				if (count != breadCrumbArr.length - 1)
				{
					breadcrumb = breadcrumb + "<font color = '#000000'>" + "&nbsp;|&nbsp;" + "</font>";
				}

				count++;
			}

			tvBreadCrumb.setText(Html.fromHtml(breadcrumb));
		}

		// Resets the search query both in memory and in the "serch_string" preferences, so no
		// earlier search text carries over.
		AppConfig.searchQuery="";
		activity.getSharedPreferences("serch_string", activity.MODE_PRIVATE).edit().putString("search",  "").apply();

		ListView listView = (ListView) getView().findViewById(R.id.listView);
		// The header and footer are added before setAdapter below. Older list views accept header
		// and footer views only before an adapter is set.
		addBannerHeader(listView);

		// The product footer is built only on Honeycomb or later; on earlier versions the list has
		// no footer.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			View productView = CommonUtils
					.createProductsView(productsMap, activity, imageLoader, CategoryList.this, displayOptions);
			if (productView != null)
			{
				listView.addFooterView(productView);
			}
		}

		ArrayList<String> categoryNames = new ArrayList<String>();
		// The adapter receives one display string per meta category, in list order, so position n
		// maps to metaCategories n after the header offset.
		for (MetacategoriesBean bean : metaCategories)
		{
			categoryNames.add(bean.categoryName);
		}
		listView.setAdapter(new StringListAdapter(activity, categoryNames, 2));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new CategoryItemClickListener(this, listView));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreate, so saved values replace the argument values read there. The keys
		// match those written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			productsMap = (HashMap<String, ArrayList<ProductBean>>) savedInstanceState.getSerializable("bs");
			metaCategories = savedInstanceState.getParcelableArrayList("data");
			banners = savedInstanceState.getParcelableArrayList("banner");
			breadCrumb = savedInstanceState.getString("BreadCrumb");
		}
		try
		{
			setupList();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}

	// init click listener
	View.OnClickListener clickListener = new CategoryListClickListener(this);

	/**
	 * init Layout xml file
	 * 
	 * @param inflater
	 *            Tool for parsing xml
	 * @param container
	 *            Reference to the parent
	 * @return View Xml view, or null when there is no parent
	 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// With no container, no view is created. getView() is then null, so setupList throws and
		// its exception is caught in onActivityCreated.
		if (container == null)
		{
			return null;
		}

		return inflater.inflate(R.layout.category_list, container, false);
	}

	/**
	 * This method is for creating or configuring the data members of the class
	 * 
	 * @param savedInstanceState
	 * @return void
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// args stays null when the fragment was created without arguments. The isNotEmpty check
		// guards the reads below, but not the later uses in onStart and onStop.
		args = getArguments();
		handler = new Handler();
		if (AppUtils2.isNotEmpty(args))
		{
			productsMap = (HashMap<String, ArrayList<ProductBean>>) args.getSerializable("bs");
			metaCategories = args.getParcelableArrayList("data");
			banners = args.getParcelableArrayList("banner");
			breadCrumb = args.getString("BreadCrumb");
		}
	}

	/**
	 * Does nothing when banners is null or empty. In that case viewPager, indicator and timer are
	 * never assigned, and the arrows get no click listener.
	 */
	private void addBannerHeader(ListView listView)
	{
		if (banners != null && banners.size() > 0)
		{
			bannerCount = banners.size();
			View header = activity.getLayoutInflater().inflate(R.layout.category_landing_header, null);

			String catName = AppUtils2.formatCategoryPath(breadCrumb, 1);

			RelativeLayout topcategories = (RelativeLayout) header.findViewById(R.id.categories);
			ImageView tvmoreCat = (ImageView) header.findViewById(R.id.viewcategories);
			TextView cat = (TextView) header.findViewById(R.id.textcategories);

			// With a category name, the name is shown and the more-categories arrow is hidden.
			// Without one, the whole top categories row is hidden.
			if (catName != null && catName.length() > 0)
			{
				cat.setText(catName);
				tvmoreCat.setVisibility(View.GONE);
			}
			else
			{
				topcategories.setVisibility(View.GONE);
			}

			listView.addHeaderView(header);

			// The pager, arrows and indicator are looked up in the fragment's root view, not in
			// the inflated header.
			viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
			viewPager.getLayoutParams().height = AppUtils.getPercentWidth47(activity);
			// previous arrow
			ImageView tvPrevious = (ImageView) getView().findViewById(R.id.arrow_left);
			// next arrow
			ImageView tvNext = (ImageView) getView().findViewById(R.id.arrow_right);

			tvPrevious.setOnClickListener(this);
			tvNext.setOnClickListener(this);

			// Keeps three pages on each side of the current one alive, so nearby banners are not
			// rebuilt while swiping.
			viewPager.setOffscreenPageLimit(3);

			initImageLoader();
			PagerAdapter pagerAdapter = new BannerPagerAdapter(CategoryList.this, banners);
			viewPager.setAdapter(pagerAdapter);

			indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);

			timer = new Timer();
			// The first run is 8000 ms after scheduling and then every 8000 ms. The task runs on
			// the Timer's own background thread, not the UI thread.
			timer.schedule(new BannerTimerTask(this), 8000, 8000);
			// The page-change listener is set on the indicator rather than the pager, because the
			// indicator takes over the pager's page events once setViewPager is called.
			indicator.setOnPageChangeListener(new BannerPageChangeListener(this));

			indicator.setViewPager(viewPager);
		}
	}

	// Scroll task for viewpager

	Runnable scrollTask = new BannerScrollRunnable(this);

	// init image loader

	private void initImageLoader()
	{
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

		// Empty or failed URIs show a transparent error drawable. Images are cached in memory and
		// on disk, stretched to fit, decoded as RGB_565 (2 bytes per pixel instead of 4), and
		// faded in over 300 ms.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_error_transparent)
				.showImageOnFail(R.drawable.ic_error_transparent).cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(activity.getBaseContext()));

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The activity's intent extras are copied first, so the fragment's own keys written
		// afterwards win over any extra with the same name.
		if (AppUtils2.isNotEmpty(activity.getIntent().getExtras()))
		{
			outState.putAll(activity.getIntent().getExtras());
		}
		outState.putSerializable("bs", productsMap);
		outState.putParcelableArrayList("data", metaCategories);
		outState.putParcelableArrayList("banner", banners);
		outState.putString("BreadCrumb", breadCrumb);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{

			SessionTracker.startSession(activity);
			String url = "";
			if (breadCrumb != null)
			{
				// Collapses "///" into "/", for example "men///shoes" becomes "men/shoes". A null
				// breadcrumb leaves url empty, which gives a page name of just "Home:".
				url = breadCrumb.replaceAll("///", "/");

				// For GoogleTracker
				GoogleTracker.trackScreen(activity, "CategoryList/" + url);
			}
			Hashtable<String, Object> eventVars = new Hashtable<String, Object>();

			if (url.length() > 0)
			{
				eventVars = new Hashtable<String, Object>();
				eventVars.put("cat.seoname", url);
			}

			// Slashes become colons, for example "men/shoes" becomes "men:shoes". This is then
			// split into levels for the hierarchy.
			String pageName = url.replace("/", ":");
			String[] ca = AppUtils2.buildHierarchy(pageName.split(":"));
			// Indexes 0 to 2 are read, so buildHierarchy must return at least three entries. A
			// shorter array throws, and the generic catch skips all tracking after this point.
			eventVars.put("cat.metaLevProp", ca[0]);
			eventVars.put("cat.subLevProp", ca[1]);
			eventVars.put("cat.leafLevProp", ca[2]);
			eventVars.put("cat.pageType", ca[0]);
			eventVars.put("pageName.page", "Home:" + pageName);
			AnalyticsTracker.trackState(activity, "Home:" + pageName, eventVars);


			// EventId
			EventTracker.getInstance(activity).trackEvent("Category List", pageName,0.f);

			// ActionId
			Map<String, Object> actionVars = new HashMap<String, Object>();
			actionVars.put("action_type", "Category List");
			actionVars.put("action_value", pageName);
			ActionTracker.getInstance(activity).trackAction(actionVars);

			CategoryTracker.trackCategory(activity, "Category list", pageName);

			SessionTracker.trackView("CategoryList/"+url+" opened");

			LogUtils.logCrashlytics("Category List fragment onStart | Breadcrumb: "+url);

			JSONObject details = new JSONObject();
			details.put("breadCrumb", url);
			MoEngageTracker.sendMoeEventWithJson("Category List opened", details, activity);
			
			// Campaign tracking runs only for pages opened from a website link. A null args throws
			// here, and the exception is caught below.
			if (args.getString("website_link") != null)
			{
				String widget_id = CommonUtils.getWidgetId(args.getString("website_link"));
				String campaign_name = AppUtils2.formatCategoryPath(breadCrumb, 1);
				ScreenTracker.getInstance(activity).trackStart(campaign_name, widget_id);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			SessionTracker.endSession(activity);
			// Stopping the timer here keeps the auto-scroll task from running while the fragment
			// is not visible. The same link check as in onStart decides whether a campaign stop is
			// sent.
			timer.cancel();

			if (args.getString("website_link") != null)
			{
				String widget_id = CommonUtils.getWidgetId(args.getString("website_link"));
				String campaign_name = AppUtils2.formatCategoryPath(breadCrumb, 1);
				ScreenTracker.getInstance(activity).trackStop(campaign_name, widget_id);
			}
		}
		catch (NullPointerException e)
		{

		}
		catch (Exception e)
		{

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v)
	{
		// Clicks wrap around, for example with bannerCount 4: left from page 0 goes to page 3, and
		// right from page 3 goes to page 0. Arrow listeners exist only when banners were shown.
		if (v.getId() == R.id.arrow_left)
		{
			if (viewPager.getCurrentItem() > 0)
			{
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}
			else
			{
				viewPager.setCurrentItem(bannerCount - 1);
			}
		}
		else if (v.getId() == R.id.arrow_right)
		{
			if (viewPager.getCurrentItem() < bannerCount - 1)
			{
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
			else
			{
				viewPager.setCurrentItem(0);
			}
		}
	}
}
