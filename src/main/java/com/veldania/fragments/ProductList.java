/*
 * Shows one page of products as a list or a two-column grid, with a filter panel, a sort dialog
 * and a neighbourhood strip, and sends filter, sort and paging requests through CommonUtils and
 * several tasks. onAttach stores the activity, and onCreate reads the argument bundle: the product
 * list, "products_count" as "total:pageSize", the breadcrumb and parentTask. onCreateView inflates
 * the layout, then onActivityCreated or restoreFromBundle resolves the filter maps and calls
 * updateViews, which wires every view and listener. Selected filter values are turned into a query
 * fragment held in filterString, mirrored to AppConfig.filterString, and routed by parentTask
 * ("searchTask", "metaTask" or "sortTask"). Much of the screen's mode, such as the neighbourhood
 * flags and the saved item total, lives in static AppConfig fields, so methods here both read and
 * reset them.
 */
package com.veldania.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.BrandAdapter;
import com.veldania.adapter.CategorySpinnerAdapter;
import com.veldania.adapter.FilterExpandableAdapter;
import com.veldania.adapter.ProductAdapter;
import com.veldania.adapter.ProductClickListener;
import com.veldania.adapter.ProductGridAdapter;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.CategoryTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.ScreenTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.FilterMetacategoriesBean;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.ProductBean;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.location.NeighbourhoodLocator;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.FilterItem;
import com.veldania.utils.FilterListAdapter;
import com.veldania.utils.LogUtils;
import com.veldania.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * This class is responsible to manage all product list, filtering, sorting and setting update the product data.
 */
@SuppressLint("NewApi")
public class ProductList extends Fragment implements View.OnClickListener,
		View.OnTouchListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener,
		ProductClickListener

{
	// These variables are used to refer layouts and views from layout file.
	private LinearLayout categoryFilterLayout;
	private TextView brandNameView;
	private ImageView helpTopImage;
	private RelativeLayout selectCategoryLayout;
	private RelativeLayout helpTopLayout;
	/**
	 * Footer row inflated anew by each updateViews call; setupGridView hides it once every
	 * matching item is loaded, and setupListView gives it a click listener.
	 */
	View footerView;
	TextView footerText;
	/**
	 * Progress row at the foot of the list; loadMoreOnScroll shows it when it starts a page
	 * request and will not start another while it is visible.
	 */
	RelativeLayout loadMoreFooter;
	// Private variables used in ProductList class.
	private String breadCrumb;
	/**
	 * Brand from the "brand" argument, passed unchanged to every CommonUtils search and load call
	 * in this class.
	 */
	String brand;
	ArrayList<MetacategoriesBean> metaCategories;
	JSONArray jsonItems;
	ProductBean similarProduct;
	Activity activity;
	private Spinner categoryFilterSpinner;
	Spinner catSpinner;
	private TextView selectCategoryText;
	LinearLayout selectCategoryContainer;
	RelativeLayout neighbourhoodHelpLayout;
	private ImageButton helpTopImageNeighbourhood;
	RelativeLayout filterLayout;
	LinearLayout listOneLayout;
	FilterListAdapter filterListAdapter;
	/**
	 * Value lists of every filter group, single-select groups first and then multi-select groups,
	 * so index i here matches index i of the key array built in setupFilterPanel.
	 */
	private ArrayList<ArrayList<MetacategoriesBean>> filterGroups;
	/**
	 * Rows shown in the filter value list for the group at currentGroup.
	 */
	ArrayList<FilterItem> filterItems;
	private FilteredProductsTask filteredTask;
	private ProductSearchTask searchTask;
	SharedPreferences searchPrefs;
	TextView tvNearbyProducts;
	LinearLayout layoutNeighbourhood;
	ImageView ivRightArrow;
	RelativeLayout showAllLayout;
	ImageView changeAddressIcon;
	TextView currentLocationText;
	protected ArrayList<Integer> filterCount;
	/**
	 * Index into filterGroups of the group whose values are listed; setupFilterPanel sets it to
	 * 10000 in category mode so no group is listed unless def_filter matches a key.
	 */
	public int currentGroup;
	ArrayList<ProductBean> productList = null;
	ArrayList<ProductBean> productSaveForLater = null;
	/**
	 * Multi-select filter groups keyed by group name; each value carries its own selected flag,
	 * which applyFilters and updateViews read.
	 */
	LinkedHashMap<String, ArrayList<MetacategoriesBean>> filters = null;
	LinkedHashMap<String, ArrayList<MetacategoriesBean>> single_select_filters = null;
	/**
	 * Category filter groups; when non-empty, updateViews opens the filter panel in category mode
	 * (-100) and setupFilterPanel takes catId_ from a selected entry.
	 */
	LinkedHashMap<String, ArrayList<FilterMetacategoriesBean>> filtersCat = null;
	ListView listView = null;
	GridView gridView = null;
	/**
	 * Raw "products_count" argument in the form "total:pageSize"; for "120:20" filter_filed_count
	 * becomes 120 and more_count 20.
	 */
	String productCount = "";
	/**
	 * Total number of items matching the current query, parsed from productCount; compared with
	 * productList.size() to tell whether more pages remain.
	 */
	int filter_filed_count = 0;
	/**
	 * Page size parsed from productCount; loadMoreOnScroll multiplies it by currentPage to decide
	 * whether the rows shown cover the pages requested so far.
	 */
	int more_count = 0;
	/**
	 * Which flow produced this list: "searchTask", "metaTask" or "sortTask". Filter, clear and
	 * click handling branch on it, and onCreate calls equalsIgnoreCase on it, so the argument must
	 * be present.
	 */
	public String parentTask = "";
	String search = "";
	int categoryId = 0;
	/**
	 * Last page requested; starts at 1 and loadMoreOnScroll raises it before sending "&page=" with
	 * the new value.
	 */
	public int currentPage = 1;
	/**
	 * True while the grid is the visible view, false while the list is.
	 */
	boolean toggle = true;
	/**
	 * Bundle the other steps read from: the fragment arguments after onCreate, replaced in
	 * onActivityCreated by saved state or by the bundle given to restoreFromBundle.
	 */
	Bundle argumentSaveInstance = null;
	/**
	 * Set when a page request starts and cleared when the "Listed all products" toast is shown, so
	 * the toast appears at most once after each request.
	 */
	private boolean listedAllFlag = false;
	String urlToPaths = "";
	/**
	 * Bundle last passed to restoreFromBundle; when set, it takes precedence over saved state in
	 * onActivityCreated.
	 */
	private Bundle argument = null;
	String source_name = "", source_info = "";
	/**
	 * Query fragment built from the selected filter values, such as "&br[]=12&fq[]=p1"; each write
	 * is copied to AppConfig.filterString.
	 */
	public String filterString = "";
	/**
	 * Name of the filter group that setupFilterPanel selects when one of the keys equals it,
	 * ignoring case.
	 */
	String def_filter = "";
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	DisplayImageOptions options = null;
	private boolean show_similar = false;
	int nflag = 0;
	/**
	 * True after onAttach or onDestroyView; trackPageView passes it to PageTracker and then clears
	 * it, and updateViews clears it again at its end.
	 */
	boolean resumeFlag = false;
	/**
	 * Set in onActivityCreated when the arguments describe a similar-products list.
	 */
	public boolean sidc = false;
	boolean isFirstLoad = true;
	int filter_num = -1;
	/**
	 * Category id taken from a selected category filter in setupFilterPanel and appended to
	 * requests as "&cid="; empty when no category value is selected.
	 */
	protected String catId_ = "";
	/**
	 * Companion value read from the same selected category filter entry as catId_.
	 */
	String catIds = "";

	/**
	 * Converts density-independent pixels to whole pixels, rounding half up: at density 2.0, 5 dp
	 * gives 5 * 2.0 + 0.5 = 10.5, cast to 10.
	 */
	private int dpToPx(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Wraps a view, an index and a name in a ProductItemClickListener3 bound to this fragment.
	 */
	final View.OnClickListener makeClickListener(View v, int n, String name) {
		return new ProductItemClickListener3(this, v, n, name);
	}

	/**
	 * This function changes the location of the arrow which point to expandable
	 * view. Sets the position near the right edge of the screen.
	 */
	private void setIndicatorPosition(final ExpandableListView expandablelistView) 
	{
		// Bounds are measured back from the screen's right edge. setIndicatorBoundsRelative exists
		// only from API 18, so older devices use setIndicatorBounds with a different right bound.
		// At a width of 1080 px and density 3, dpToPx(265) is 795, so the left bound is 285; the
		// right bound is 1065 before API 18 and 780 from API 18.
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		int width = displayMetrics.widthPixels;


		if (android.os.Build.VERSION.SDK_INT < 18)
			expandablelistView.setIndicatorBounds(width - dpToPx(265), width
					- dpToPx(5));
		else
			expandablelistView.setIndicatorBoundsRelative(width
					- dpToPx(265), width - dpToPx(100));
	}
	
	/**
	 * This function sets up Grid View. It is used every time on configuration
	 * change or on changing layout.
	 * 
	 * @param grid_view
	 *            reference to grid view.
	 */
	private void setupGridView(GridView grid_view) 
	{
		// A new ProgressDialog is made on each call; this method only attaches a cancel listener
		// to it.
		ProgressDialog progressDialog = new ProgressDialog(activity);
		// All matching items are already loaded, so the footer and its text are hidden: with a
		// total of 40 and 40 products loaded, 40 <= 40 hides them.
		if (filter_filed_count <= productList.size()) {
			footerView.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);

		}

		// checkFavouritesEmpty may replace productList with its favourites only, so it must run
		// before the adapter is built from productList.
		checkFavouritesEmpty();
		grid_view.setNumColumns(2);
		// The 2 passed to the adapter matches the two columns set just above.
		ProductGridAdapter adapter = new ProductGridAdapter(activity, productList, 2, this, grid_view);
		grid_view.setAdapter(adapter);
		RelativeLayout filterLayout = (RelativeLayout) getView().findViewById(
				R.id.top_brand_name);
		RelativeLayout filterFullLayout = (RelativeLayout) getView()
				.findViewById(R.id.list_filter);
		// The scroll listener receives the header and filter bars and the two header text views;
		// setupListView gives the list view the same kind of listener.
		grid_view.setOnScrollListener(new ListScrollListener2(this,
				filterLayout, filterFullLayout, getView().findViewById(
						R.id.textView1), getView().findViewById(
						R.id.textView_empty_similiar_products)));

		footerText.setOnClickListener(new FooterTextClickListener(this));
		
		grid_view.setOnItemClickListener(new GridItemClickListener(this));
		progressDialog.setOnCancelListener(new GridCancelListener(this));
	}

	/**
	 * This function sets up list view . It is used every time on configuration
	 * change or on changing layout.
	 * 
	 * @param list_view
	 *            reference to list view.
	 */
	private void setupListView(ListView list_view) {

		// Mirrors setupGridView for the list view, but the click listener goes on the footer view
		// itself and the footer's visibility is not changed here.
		ProgressDialog progressDialog = new ProgressDialog(activity);
		footerView.setOnClickListener(new FooterClickListener(this));

		// As in setupGridView, favourites filtering must happen before productList is handed to
		// the adapter.
		checkFavouritesEmpty();

		ProductAdapter productarray = new ProductAdapter(activity, productList,
				null, this, list_view);
		list_view.setAdapter(productarray);
		// Set cache color hint to transparent color as it is
		// transparent in background
		list_view.setCacheColorHint(0);
		// Set the list divider to null as there are no dividers in
		// background
		list_view.setDivider(null);
		// Together with the null divider, this removes any gap between rows.
		list_view.setDividerHeight(0);

		RelativeLayout filterLayout = (RelativeLayout) getView().findViewById(
				R.id.top_brand_name);
		RelativeLayout filterFullLayout = (RelativeLayout) getView()
				.findViewById(R.id.list_filter);

		list_view.setOnScrollListener(new ListScrollListener2(this,
				filterLayout, filterFullLayout, getView().findViewById(
						R.id.textView1), getView().findViewById(
						R.id.textView_empty_similiar_products)));
		list_view.setOnItemClickListener(new ListItemClickListener(this));
		progressDialog.setOnCancelListener(new ListCancelListener(this));
	}

	/**
	 * This function is used to set visibility category spinner.
	 * 
	 * @param visibilty
	 */
	final void setSpinnerVisible(int visibilty) {
		// 0 hides the category spinner and its container; any other value shows both.
		if (visibilty == 0) {
			categoryFilterLayout.setVisibility(View.GONE);
			categoryFilterSpinner.setVisibility(View.GONE);

		} else {
			categoryFilterLayout.setVisibility(View.VISIBLE);
			categoryFilterSpinner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This function updates all views. Loading of all views and its
	 * corresponding adapter is done by this function.
	 */
	private void updateViews() {

		// setting visibility of brand name of header to
		// invisible
		getView().findViewById(R.id.textView1).setVisibility(View.GONE);
		// Builds the whole screen from the current fields. It first hides the similar-products and
		// neighbourhood headers and shows them again only where the current state calls for them,
		// so a repeated call after new data leaves no stale header behind. It needs getView() and
		// activity to be available and productList to be set; its callers catch and log any
		// exception.
		getView().findViewById(R.id.new_top_brand_name).setVisibility(View.GONE);

		// setting visibility of similar products to invisible
		getView().findViewById(R.id.textView_empty_similiar_products)
				.setVisibility(View.GONE);
		getView().findViewById(R.id.rl_similarProducts).setVisibility(View.GONE);

		// setting similar product content in top header
		if (similarProduct != null && AppConfig.offerTab.equalsIgnoreCase("")) {
			// Static flag read by goBack, which skips all of its back handling while this is true.
			AppConfig.similarProductsShown = true;
			// Similar-products mode has no category spinner.
			setSpinnerVisible(0);
			RelativeLayout layoutTopBrandName = (RelativeLayout) getView().findViewById(R.id.rl_similarProducts);
			ImageView ivMainImage = (ImageView) getView().findViewById(R.id.iv_similarProductMain);
			TextView tvTitle = (TextView) getView().findViewById(R.id.tv_similarProductTitle);
			TextView tvPrice = (TextView) getView().findViewById(R.id.tv_similarProductPrice);

			// setting views values and visibility to not gone
			layoutTopBrandName.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.textView_empty_similiar_products).setVisibility(View.VISIBLE);
			// The count comes from the loaded list, not from the total in products_count.
			tvTitle.setText("Showing " + productList.size()	+ " similar products");
			tvPrice.setText("Rs. " + similarProduct.getPrice());
			tvPrice.setVisibility(View.VISIBLE);

			// Loaded asynchronously; SimilarImageListener receives the target image view.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(similarProduct.getImageUrl(), new SimilarImageListener(this, ivMainImage));
		}

		try {
			ImageView iv = (ImageView) getView().findViewById(
					R.id.filter_icon);
			// The array holds single-select keys first, then multi-select keys. If either map is
			// null, size() throws here and the outer catch skips the whole filter-highlight step.
			String[] filters_keys = new String[single_select_filters.size()	+ filters.size()];

			try {
				// Each task gets a fresh metaCategories list; product types also need the config
				// preference and no offer tab, while categories only need their key.
				if (single_select_filters != null
						&& single_select_filters.containsKey("by_product_type")&& AppConfig.prefs.getBoolean(AppConfig.productTypeConfigKey, false)&&AppConfig.offerTab.equalsIgnoreCase("")) {
					metaCategories = new ArrayList<MetacategoriesBean>();
					new ProductTypeTask(this).execute();
				}
				
				if (single_select_filters != null
						&& single_select_filters.containsKey("categories")) {
					metaCategories = new ArrayList<MetacategoriesBean>();
					new CategoryTask(this).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (selectCategoryContainer != null)
					selectCategoryContainer.setVisibility(View.GONE);
			}

			// Positions below single_select_filters.size() hold single-select keys and the rest
			// hold multi-select keys; the loops below use that split to pick which map to read.
			int index = 0;

			Iterator<String> itr = single_select_filters.keySet().iterator();
			while (itr.hasNext()) {
				filters_keys[index] = itr.next();
				index++;
			}

			Iterator<String> itr2 = filters.keySet().iterator();
			while (itr2.hasNext()) {
				filters_keys[index] = itr2.next();
				index++;
			}
			// Becomes true as soon as any value in any group is selected; each break only leaves
			// the current group.
			boolean is_any_filter_has_selected = false;
			for (int i = 0; i < filters_keys.length; i++) {

				// Keys are trimmed and spaces turned into underscores before the map lookup.
				String keyName = filters_keys[i].toString().trim()
						.replaceAll(" ", "_");

				if (i < single_select_filters.size()) {
					for (int k = 0; k < single_select_filters.get(keyName)
							.size(); k++) {
						if (single_select_filters.get(keyName).get(k)
								.isSelected() == true) {
							is_any_filter_has_selected = true;
							break;
						}
					}
				} else {
					for (int k = 0; k < filters.get(keyName).size(); k++) {
						if (filters.get(keyName).get(k)
								.isSelected() == true) {
							is_any_filter_has_selected = true;
							break;
						}
					}
				}
			}

			// Any selected value switches the filter label, bar and icon to their selected look;
			// otherwise they are reset, so clearing filters restores the plain look.
			if (is_any_filter_has_selected == true) {
				// filter text color is green if filters are applied
				((TextView) getView().findViewById(R.id.textView_filter))
						.setTextColor(Color.parseColor("#2A8E43"));
				getView().findViewById(R.id.textView_bottombar).setVisibility(
						View.VISIBLE);
				iv.setImageResource(R.drawable.filter_selected);
			} else {
				((TextView) getView().findViewById(R.id.textView_filter))
						.setTextColor(Color.parseColor("#555555"));
				getView().findViewById(R.id.textView_bottombar).setVisibility(
						View.GONE);
				iv.setImageResource(R.drawable.filter);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		filterLayout = (RelativeLayout) getView().findViewById(
				R.id.new_filter_layout);
		listOneLayout = (LinearLayout) getView()
				.findViewById(R.id.list_one_layout);
		
		/*
		 * Set up of apply and clear buttons of filter option
		 */
		Button filterApply = (Button) getView().findViewById(
				R.id.button_apply_filter);
		Button filterClear = (Button) getView().findViewById(
				R.id.button_clear_filter);
		
		/*
		 * If browsing any category or doing search breadcrumb is not null.
		 * Its last part is shown in upper case.
		 */
		if (breadCrumb != null && breadCrumb.length() > 0) {
			// Only the last "///" level is shown: "Men///Shoes///Sneakers" shows "SNEAKERS", or
			// "OFFERS IN SNEAKERS" when an offer tab is set.
			String[] tempArr = breadCrumb.split("///");
			String t = AppConfig.offerTab.equalsIgnoreCase("") ? "<font color = '#2072bc'>"
					+ tempArr[tempArr.length - 1].toUpperCase() + "</font>"
					: "<font color = '#2072bc'>OFFERS IN "
							+ tempArr[tempArr.length - 1].toUpperCase()
							+ "</font>";
			brandNameView.setText(Html.fromHtml(t));
		}
		
		/*
		 * set the text count in the filter tab.
		 */
		try {
			((TextView) getView().findViewById(R.id.textView_totalitms))
					.setText(filter_filed_count + " Items");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/*
		 * Initialize loading progress view
		 */
		loadMoreFooter = (RelativeLayout) getView().findViewById(
				R.id.load_more_footer);

		/*
		 * Brand name is on center. Bottom to left side is the count of the
		 * item.
		 */
		RelativeLayout layoutTopBrandName = (RelativeLayout) getView()
				.findViewById(R.id.top_brand_name);
		
		/*
		 * Item count text view.
		 */
		TextView tvtotalitem = (TextView) getView().findViewById(
				R.id.tvTotalItemCount);
		layoutTopBrandName.setVisibility(View.VISIBLE);
		
		/*
		 * Set the display character sequence Display as brackets. Like (10),
		 * (132) etc.
		 */
		if (filter_filed_count != 0) {
			// Back from a neighbourhood list: goBack sets restoreTotalCount, so the total saved
			// earlier is shown once and the flag is cleared.
			if (!AppConfig.neighbourhoodShown && categoryId != 0 && AppConfig.restoreTotalCount) {
				tvtotalitem.setText("(" + AppConfig.totalItemCount
						+ " items)");
				tvtotalitem.setClickable(false);
				AppConfig.restoreTotalCount = false;
			} else if (categoryId != 0 && !AppConfig.neighbourhoodShown) {
				// Normal category list: the total is shown and saved in AppConfig.totalItemCount,
				// so a later neighbourhood view can show the full count.
				tvtotalitem.setText("(" + filter_filed_count + " items)");
				AppConfig.totalItemCount = filter_filed_count;
				tvtotalitem.setClickable(false);
			} else if ((AppConfig.showAllClicked)
					&& (categoryId != 0)) {
				tvtotalitem.setText("(" + filter_filed_count + " items)");
				tvtotalitem.setClickable(false);
			} else if (AppConfig.neighbourhoodShown && !AppConfig.showAllClicked) {
				tvtotalitem.setText("("
						+ AppConfig.totalItemCount + " items)" + "\n Show All");
				tvtotalitem.setGravity(Gravity.CENTER);
				tvtotalitem.setClickable(true);
				tvtotalitem.setOnClickListener(new ShowAllResultsListener(this));
			}
			// Shown only when the total is non-zero; if none of the four cases matched, the text
			// is left as it was.
			tvtotalitem.setVisibility(View.VISIBLE);
		} else
			tvtotalitem.setVisibility(View.GONE);
		
		/*
		 * Full width layout. Make visible to user
		 */
		RelativeLayout filterFullLayout = (RelativeLayout) getView()
				.findViewById(R.id.list_filter);
		filterFullLayout.setVisibility(View.VISIBLE);
		
		/*
		 * Do not visible filter layout for recently viewed section
		 */
		if (breadCrumb != null
				&& breadCrumb.equalsIgnoreCase("Recently viewed by you"))
			filterFullLayout.setVisibility(View.GONE);

		/*
		 * Footer layout is used for show more button and show more text.
		 */
		LayoutInflater inflater_footer = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; a new instance replaces the previous one on every call.
		footerView = inflater_footer.inflate(R.layout.footer_layout, null,false);

		/*
		 * Product list view to show the products if the product view is changed from grid to list(vise versa)
		 */
		listView = (ListView) getView().findViewById(R.id.listView);
		listView.setVerticalScrollBarEnabled(false);

		View listHeader1 = activity.getLayoutInflater().inflate(
				R.layout.filter_count_cell, null);
		// With a total of 25 this reads "25 items (filtered)" with the suffix in gray; both
		// headers get it only when the total is non-zero.
		Spannable wordTwo = CommonUtils.appendColoredText(filter_filed_count + " items", " (filtered)",
				Color.GRAY);
		if (filter_filed_count != 0) {
			((CustomTextView) listHeader1.findViewById(R.id.tvFilterCount))
					.setText(wordTwo);
		}

		gridView = (GridView) getView().findViewById(R.id.gridView);
		View gridHeader1 = activity.getLayoutInflater().inflate(
				R.layout.filter_count_cell, null);

		if (filter_filed_count != 0) {
			((CustomTextView) gridHeader1.findViewById(R.id.tvFilterCount))
					.setText(wordTwo);
		}

		gridView.setCacheColorHint(0);
		footerText = (TextView) getView().findViewById(R.id.footer_1);

		gridView.setVerticalScrollBarEnabled(false);

		// Same rule as setupGridView: the footer is hidden once every matching item is loaded.
		if (filter_filed_count <= productList.size()) {
			footerView.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);
		}

		// Check the parent task and handle the UI accordingly
		if (parentTask.equalsIgnoreCase("metaTask") || parentTask.equalsIgnoreCase("searchTask") || parentTask.equalsIgnoreCase("sortTask")) {
			if (gridView.getVisibility() == View.VISIBLE) {
				footerText.setVisibility(View.GONE);
			} else
				footerText.setVisibility(View.GONE);
		} else {
			footerText.setVisibility(View.GONE);
		}

		/*
		 * iv_list_grid is variable to change the layout type. same id is used for changing layout and for displaying value to the user.
		 */
		ImageView iv_list_grid = (ImageView) getView().findViewById(
				R.id.ivGridListIcon);
		// Stored preference "listView": 0 means list, any other value means grid.
		if (AppConfig.prefs.getInt("listView", 0) == 0) {
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			iv_list_grid.setBackgroundResource(R.drawable.grid_icon_selected);
			footerText.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			iv_list_grid.setBackgroundResource(R.drawable.list_icon_selected);
			footerText.setVisibility(View.GONE);
		}

		iv_list_grid.setVisibility(View.VISIBLE);
		RelativeLayout rlFilter = (RelativeLayout) getView().findViewById(
				R.id.filter_layout);

		LinearLayout rlSort = (LinearLayout) getView().findViewById(
				R.id.sort_layout);
		ExpandableListView expandablelistView = (ExpandableListView) getView()
				.findViewById(R.id.expandable_filter_list);

		
		rlSort.setOnClickListener(new SortLayoutListener(this));
		
		iv_list_grid.setOnClickListener(new GridListToggleListener(this,iv_list_grid));

		rlFilter.setOnClickListener(new FilterLayoutListener(this));
		
		// filter clear button is pressed. This function is used to clear all the filters.
		filterClear.setOnClickListener(new ClearFilterListener(this));
		filterApply.setOnClickListener(new ApplyFilterListener(this));
		// Set up the product view that is currently visible.
		if (gridView.getVisibility() == View.VISIBLE) {
			toggle = true;
			setupGridView(gridView);
		} else if (listView.getVisibility() == View.VISIBLE) {
			toggle = false;
			setupListView(listView);
		}
		expandablelistView.setVisibility(View.VISIBLE);
		// The filter panel opens in category mode (-100) when category filters exist, otherwise on
		// the first group; with no filters at all, the filter and sort buttons are hidden.
		if ((filters != null && filters.size() > 0)|| (single_select_filters != null&& single_select_filters.size() > 0)) {
			if (filtersCat != null && filtersCat.size() > 0) {
				setupFilterPanel(-100);
			} else {
				setupFilterPanel(0);
			}
		} else {
			expandablelistView.setVisibility(View.GONE);
			rlFilter.setVisibility(View.GONE);
			rlSort.setVisibility(View.GONE);
		}
		
		// Configured and then hidden; clicks on its children go to onChildClick.
		expandablelistView.setCacheColorHint(0);
		expandablelistView.setDivider(null);
		expandablelistView.setDividerHeight(-1);
		setIndicatorPosition(expandablelistView);
		expandablelistView.setVisibility(View.GONE);
		expandablelistView.setOnChildClickListener(this);

		/*
		 * set the neighbouhood data
		 */
		if (AppConfig.prefs.getBoolean("configSpatialSearch", false)&& similarProduct == null&&AppConfig.offerTab.equalsIgnoreCase("")) {
			tvNearbyProducts = (TextView) getView().findViewById(R.id.product_list_nearbyproducts);
			currentLocationText = (TextView) getView().findViewById(R.id.tv_currentlocation);
			layoutNeighbourhood = (LinearLayout) getView().findViewById(R.id.new_top_brand_name);
			showAllLayout = (RelativeLayout) getView().findViewById(R.id.show_all_layout);
			ImageView showAllText = (ImageView) getView().findViewById(R.id.show_all_text);
			ivRightArrow = (ImageView) getView().findViewById(R.id.right_arrow_white);
			changeAddressIcon = (ImageView) getView().findViewById(R.id.iv_dropdown_changedeliveryaddress);

			// If category id is greater than zero corresponding UI setting is performed.
			if (categoryId > 0) {

				// A "neighbourhoodCount" argument selects the branch that writes strip text from
				// that count; otherwise the strip state comes from the AppConfig flags.
				if ((argumentSaveInstance.getString("neighbourhoodCount")) != null) {
					try {

						// First arrival: the invitation text is chosen by the deal and location
						// flags, and the arrow is shown.
						if (!AppConfig.neighbourhoodShown) {
							/*
							 * if Top deal then display products
							 * under nh deals.
							 */
							if (AppConfig.isTopDeal) {
								tvNearbyProducts
										.setText("Deals found in your Neighbourhood");
							} else if (!AppConfig.hasLocation) {

								tvNearbyProducts
										.setText((argumentSaveInstance
												.getString("neighbourhoodCount"))
												+ " Products found in your neighborhood!");
								currentLocationText.setVisibility(View.GONE);
							} else if (AppConfig.hasLocation) {
								tvNearbyProducts.setText("Explore "
										+ (argumentSaveInstance
												.getString("neighbourhoodCount"))
										+ " products near "
										+ AppConfig.locationName);
								currentLocationText.setVisibility(View.VISIBLE);
								currentLocationText.setText(AppConfig.prefs
										.getString(
												"configNeighourhoodPromotionText",
												""));
							}
							layoutNeighbourhood.setVisibility(View.VISIBLE);
							ivRightArrow.setVisibility(View.VISIBLE);
							changeAddressIcon.setVisibility(View.GONE);

						}

						// if the neighbourhood strip was not clicked show below text for nh category
						tvNearbyProducts.setVisibility(View.VISIBLE);
						// If the strip was not tapped, or Show All was used, the invitation text
						// is shown and neighbourhoodShown is reset. Otherwise the list is treated
						// as the neighbourhood result: "Showing N products near X" is shown, and
						// neighbourhoodShown and neighbourhoodActive are set.
						if (!AppConfig.neighbourhoodClicked || AppConfig.showAllClicked) {

							if (AppConfig.isTopDeal) {
								tvNearbyProducts
										.setText("Deals found in your Neighbourhood");
							} else if (!AppConfig.hasLocation) {

								tvNearbyProducts
										.setText((argumentSaveInstance
												.getString("neighbourhoodCount"))
												+ " Products found in your neighborhood!");
								currentLocationText.setVisibility(View.GONE);
							} else if (AppConfig.hasLocation) {
								tvNearbyProducts.setText("Explore "
										+ (argumentSaveInstance
												.getString("neighbourhoodCount"))
										+ " products near "
										+ AppConfig.locationName);
								currentLocationText.setVisibility(View.VISIBLE);
								currentLocationText.setText(AppConfig.prefs
										.getString(
												"configNeighourhoodPromotionText",
												""));
							}

							changeAddressIcon.setVisibility(View.GONE);
							ivRightArrow.setVisibility(View.VISIBLE);
							AppConfig.neighbourhoodShown = false;

						} else {

							if (!AppConfig.locationName
									.toString()
									.equalsIgnoreCase("")) {
								tvNearbyProducts.setText("Showing "
										+ (argumentSaveInstance
												.getString("neighbourhoodCount"))
										+ " products near "
										+ AppConfig.locationName);
							} else {
								tvNearbyProducts
										.setText("Delivery in your neighborhood");
							}

							AppConfig.neighbourhoodShown = true;
							AppConfig.neighbourhoodActive = true;
							ivRightArrow.setVisibility(View.GONE);
							showAllLayout.setVisibility(View.VISIBLE);
							changeAddressIcon.setVisibility(View.VISIBLE);
							if (AppConfig.hasLocation) {
								currentLocationText.setVisibility(View.VISIBLE);
								currentLocationText.setText(AppConfig.prefs
										.getString(
												"configNeighourhoodPromotionText",
												""));

							}

						}
						getView().findViewById(R.id.textView1).setVisibility(
								View.VISIBLE);
						layoutNeighbourhood.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else // This is applicable to non neighborhood products.
				{

					// Arguments without a count while neighbourhood mode is still on, for example
					// a filtered neighbourhood list: the strip keeps its "Showing" form.
					if (AppConfig.neighbourhoodShown
							&& !AppConfig.showAllClicked
							&& AppConfig.hasLocation) {
						if (AppConfig.similarProductsShown)
							AppConfig.similarProductsShown = false;
						AppConfig.neighbourhoodClicked = true;
						AppConfig.showAllClicked = false;

						if (!AppConfig.locationName
								.toString()
								.equalsIgnoreCase("")) {
							
							// An unfiltered result, whose total equals the saved total, shows the
							// neighbourhood count; a filtered one shows its own total, for example
							// 12 out of a saved 80.
							if(filter_filed_count == AppConfig.totalItemCount){
								tvNearbyProducts.setText("Showing "
										+ AppConfig.neighbourhoodProductCount + " products near "
										+ AppConfig.locationName);
							}
							else{
							tvNearbyProducts.setText("Showing "
									+ filter_filed_count + " products near "
									+ AppConfig.locationName);
							}
						} else {
							tvNearbyProducts
									.setText("Delivery in your neighborhood");
						}

						layoutNeighbourhood.setVisibility(View.VISIBLE);
						changeAddressIcon.setVisibility(View.VISIBLE);
						ivRightArrow.setVisibility(View.GONE);
						AppConfig.neighbourhoodActive = true;

						argumentSaveInstance.getString("neighbourhoodCount");

						if (AppConfig.hasLocation) {
							/*
							 * Text above neighborhood which is for promotional.
							 */
							currentLocationText.setVisibility(View.VISIBLE);
							currentLocationText
									.setText(AppConfig.prefs
											.getString(
													"configNeighourhoodPromotionText",
													""));
						}
						showAllLayout.setVisibility(View.VISIBLE);
						getView().findViewById(R.id.textView1).setVisibility(View.VISIBLE);
					} else {
						if (AppConfig.offerTab
								.equalsIgnoreCase(""))
							if (!AppUtils2.isNotEmpty((Object) AppConfig.customerLocation) && AppConfig.prefs.getBoolean("configShowMapNeighborhood", false)) {// the customer's location is not available
								
								LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
								if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){	
								layoutNeighbourhood.setVisibility(View.VISIBLE);
								getView().findViewById(R.id.textView1).setVisibility(View.VISIBLE);
								tvNearbyProducts.setText("Enable GPS to explore neighborhood market!");
								ivRightArrow.setVisibility(View.VISIBLE);
								AppConfig.gpsDisabled = true;
								}
									
								}
								
							else{
								// Otherwise CommonUtils.setupNeighbourhoodStrip fills the strip
								// from the category, the arguments and the current filter string.
								layoutNeighbourhood.setVisibility(View.GONE);
								
								CommonUtils.setupNeighbourhoodStrip(tvNearbyProducts, currentLocationText, layoutNeighbourhood, categoryId, listView, gridView, activity, argumentSaveInstance,
									filterString, getView().findViewById(R.id.textView1),neighbourhoodHelpLayout);
									getView().findViewById(R.id.textView1).setVisibility(View.GONE);
									ivRightArrow.setVisibility(View.VISIBLE);
									changeAddressIcon.setVisibility(View.GONE);
							} 
					}
					Log.i("filterString", filterString);
				}
				// Both listeners are set only when a category id is present.
				layoutNeighbourhood.setOnClickListener(new NeighbourhoodClickListener(this));
				showAllLayout.setOnClickListener(new NeighbourhoodMoreListener(this));
			} else {
				layoutNeighbourhood.setVisibility(View.GONE);
				tvNearbyProducts.setVisibility(View.GONE);

			}
		}
		// Tracking runs after the views are built; resumeFlag is cleared afterwards.
		trackPageView();
		
		resumeFlag = false;
	}

	/**
	 * This function is used clear all the filter applied.
	 */
	final void clearAllFilters() {
		// Clears the filter state and reloads the unfiltered list in the flow given by parentTask.
		// catId_ is emptied, so requests carry an empty "&cid=".
		AppConfig.filtersCleared = true;
		// clear all the filter applied.
		filterString = "";
		AppConfig.filterString = filterString;
		catId_ = "";
		if (parentTask.equalsIgnoreCase("searchTask")) {
			searchPrefs = activity.getSharedPreferences("serch_string",Activity.MODE_PRIVATE);
			search = searchPrefs.getString("search", "");
			// Spaces are removed from the saved query before it is used as a URL fragment.
			search = search.replaceAll(" ", "");
			CommonUtils.searchProducts(activity,this, search + "&cid=" + catId_, false, brand,
					categoryId);

		} else if (parentTask.equalsIgnoreCase("metaTask")) {
			// metaTask reloads the category with an empty search string; in spatial mode the
			// neighbourhood strip is reset first.
			ArrayList<ProductBean> tempListArr = new ArrayList<ProductBean>();
			// This will be true in cases of normal and spatial search
			if (AppConfig.prefs.getBoolean("configSpatialSearch", false)) {
				if (AppConfig.neighbourhoodShown) {
					AppConfig.neighbourhoodShown = false;
				}

				if (AppConfig.offerTab.equalsIgnoreCase(""))
					CommonUtils.setupNeighbourhoodStrip(tvNearbyProducts, currentLocationText, layoutNeighbourhood, categoryId, listView, gridView, activity, argumentSaveInstance,
							filterString, getView().findViewById(R.id.textView1),neighbourhoodHelpLayout);
			}
			CommonUtils.loadProducts(tempListArr, activity, categoryId, this, "", brand);

		} else {

			// Any other parentTask, sortTask included, reuses the last query in
			// AppConfig.searchQuery.
			search = AppConfig.searchQuery;
			// Remove spaces from the query
			search = search.replaceAll(" ", "");
			CommonUtils.searchProducts(activity, this, search + "&cid=" + catId_, false, brand,
					categoryId);
		}
		GoogleTracker.trackEvent("ProductList/", "Click", "CLEAR ALL FILTER",
				activity);
	}

	/**
	 * This function checks the products is view or not. If the product list is
	 * filled with zero products then this function is used to show you have
	 * nothing in products list.
	 */
	private void checkFavouritesEmpty() {
		// checks the favourite flag set if yes then
		try {
			// In favourites mode, productList is narrowed to the products marked as favourites,
			// keeping their order; for example, 10 products with 3 favourites leave a list of 3.
			// An empty result in either mode hides the header and shows the empty-list message.
			// Exceptions, such as a null productList, are logged and the list keeps its previous
			// contents.
			if (AppConfig.isFavourites) {
				ArrayList<ProductBean> tempListArr = new ArrayList<ProductBean>();
				for (int i = 0; i < productList.size(); i++) {

					if (AppConfig.favourites.isFavourite(productList
							.get(i).getProductId())) {
						tempListArr.add(productList.get(i));
					}
				}
				productList = new ArrayList<ProductBean>();
				productList = tempListArr;

				if (productList.size() == 0) {

					getView().findViewById(R.id.top_brand_name).setVisibility(
							View.GONE);
					((TextView) getView()
							.findViewById(R.id.save_for_later_text))
							.setText(Html
									.fromHtml("Your favourites list has no item.<br>Click on <big>&#9733;</big> on the product to add and remove to this list."));
					((TextView) getView()
							.findViewById(R.id.save_for_later_text))
							.setVisibility(View.VISIBLE);
				}
			} else {
				if (productList.size() == 0) {

					getView().findViewById(R.id.top_brand_name).setVisibility(
							View.GONE);
					((TextView) getView()
							.findViewById(R.id.save_for_later_text))
							.setText(Html
									.fromHtml("Your favourites list has no item.<br>You can click <big>&#9733; </big>on the product to add and remove to this list."));
					((TextView) getView()
							.findViewById(R.id.save_for_later_text))
							.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * This function is shows the category spinner.
	 */
	private void showCategorySpinner() {
		// Show category spinner is categorylist is not null and its size is
		// greater than zero
		if (CommonUtils.categoryList != null && CommonUtils.categoryList.size() > 0) {
			// Builds the adapter from the shared CommonUtils.categoryList and opens the dropdown
			// at once with performClick; the selection listener is attached afterwards.
			setSpinnerVisible(1);
			CategorySpinnerAdapter adapterCatSpinner = new CategorySpinnerAdapter(
					activity, R.layout.layout_spinner_productist,
					CommonUtils.categoryList);
			categoryFilterSpinner.setAdapter(adapterCatSpinner);

			categoryFilterSpinner.performClick();
			categoryFilterSpinner
					.setOnItemSelectedListener(new CategorySelectListener(this));
		}
	}

	/**
	 * This function is used for tracking page view for analytics.
	 */
	private void trackPageView() {
		// Sends page views to several trackers. The breadcrumb "Men///Shoes///Sneakers" becomes
		// "Men:Shoes:Sneakers" for the page tracker and "men:shoes:sneakers" for the screen
		// trackers. Any exception, including a null bundle or a level array shorter than three,
		// ends the method silently.
		try {
			SessionTracker.startSession(activity);
			// track if breadcrumb is not empty
			if (breadCrumb != null) {
				String topDeal;
				// if topdeal is clicked from home then set the topDeal string
				// to Deals.
				if (AppConfig.isTopDeal) {
					topDeal = "Deals:";
				} else {
					topDeal = "";
				}
				// set value to current path.
				urlToPaths = breadCrumb;
				// replace the triple /// by /
				urlToPaths = urlToPaths.replaceAll("///", "/");

				// Raw Hashtable of page properties handed to PageTracker.
				Hashtable hashtable = new Hashtable();
				// again replace the / by :
				urlToPaths = urlToPaths.replace("/", ":");
				// The three category levels are read from index 0, 1 and 2.
				String[] arrayWithTags = CommonUtils
						.toCategoryLevels(urlToPaths.split(":"));
				hashtable.put("cat.metaLevProp", arrayWithTags[0]);
				hashtable.put("cat.subLevProp", arrayWithTags[1]);
				hashtable.put("cat.leafLevProp", arrayWithTags[2]);
				// Set the page type from the first category of the breadcrumb
				if (AppConfig.isTopDeal){
					hashtable.put("cat.pageType", "Deals");
				}
				else{
					hashtable.put("cat.pageType", arrayWithTags[0]);
				}
				hashtable.put("plp.seoname", urlToPaths);

				hashtable.put("pageName.page", "Home:" + topDeal + urlToPaths + ":Product List");
				PageTracker.trackPage("Home:" + topDeal + urlToPaths + ":Product List", hashtable, resumeFlag);
				resumeFlag = false;
				
				// Replace & with and in google tracker.
				urlToPaths = urlToPaths.toLowerCase();
				urlToPaths = urlToPaths.replaceAll("&", "and");
				urlToPaths = urlToPaths.replaceAll(" ", "-");
				// A non-empty search string marks a search result page.
				if (search.length() > 0) {
					GoogleTracker.trackScreen(activity, "SearchResult/" + urlToPaths);
					SessionTracker.logEvent("SearchResult/" + urlToPaths + " opened");
				} else {
					GoogleTracker.trackScreen(activity, "ProductList/" + urlToPaths);
					SessionTracker.logEvent("ProductList/" + urlToPaths + " opened");
				}
			}
			
			// These trackers also run when breadCrumb is null, and then use whatever value
			// urlToPaths already holds.
			EventTracker.getInstance(activity).trackEvent("Product List", urlToPaths, 0.0F);
			CategoryTracker.track(activity, "Product list", urlToPaths);
			Map<String, Object> commonAttributes = new HashMap<String, Object>();
			commonAttributes.put("action_type", "Product List");
			commonAttributes.put("action_value", urlToPaths);
			ActionTracker.getInstance(activity).track(commonAttributes);
			LogTracker.log("Product list fragment onStart | Breadcrumb: " + breadCrumb);
			// trackStart runs only when a "website_link" argument exists; onStop calls trackStop
			// with the same breadcrumb and path.
			if (argumentSaveInstance.getString("website_link") != null) {
				String categoryPath = CommonUtils.getCategoryPath(argumentSaveInstance
						.getString("website_link"));
				ScreenTracker screenTracker = ScreenTracker
						.getInstance(activity);
				screenTracker.trackStart(breadCrumb, categoryPath);
			}

		} catch (NullPointerException e) {

		} catch (Exception e) {

		}

	}

	/**
	 * Positions are 0-based, and analytics gets position + 1, so the first product is reported as
	 * "1". The product id is converted with NumberUtils.parseIntOrZero before
	 * CommonUtils.openProduct. Without a network, a toast is shown and nothing opens.
	 */
	@Override
	public void onProductClick(int position) {

		if (AppUtils2.isNetworkAvailable(activity)) {
			// Google tracker on search when screen opened is done here.
			if (parentTask != null && parentTask.equals("searchTask")) {
				GoogleTracker.trackEvent("SearchResult/", "Click",
						"" + (position + 1), activity);
			}
			// Google analytics on sort product list opened is done here.
			if (parentTask != null && parentTask.equalsIgnoreCase("sortTask")) {
				GoogleTracker.trackEvent("SortedResult/", "Click", "" + (position + 1),
						activity);

			}

			CommonUtils.openProduct(activity, this, NumberUtils.parseIntOrZero(productList.get(position).getProductId()));
		} else {
			Toast.makeText(activity, "Please check your internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps the running task in searchTask; each call replaces the reference with a new task.
	 */
	public void startSearchTask(Activity activity, Fragment currentFragment,
			String surl, boolean is_product_search, int section, int sidc) {
		searchTask = new ProductSearchTask(this, activity, is_product_search,
				section, sidc, surl);
		searchTask.execute();
	}
	

	/**
	 * Restores the product list from the given bundle and updates the UI.
	 */
	public void restoreFromBundle(Bundle args) {
		// Replaces this fragment's data in place from a new bundle. The list is cleared with an
		// empty adapter before the new data is read, and updateViews at the end rebuilds the
		// screen. The bundle is kept in argument, so a later onActivityCreated uses it too. brand
		// is not read here and keeps its old value.
		argument = args;

		// Whether to show similar products. Depends on config flag.
		if (AppConfig.prefs.getBoolean("configSimiliarProductAndroid",false) && args.getBoolean("show_similar"))
			this.show_similar = true;
		else
			this.show_similar = false;

		// Checks whether similar products is view or normal product list view.
		if (args.getBoolean("isSimilarProducts")) {
			this.similarProduct = (ProductBean) args
					.getParcelable("productData");
			options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_icon)
					.showImageForEmptyUri(R.drawable.ic_error_transparent)
					.showImageOnFail(R.drawable.ic_error_transparent).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity().getBaseContext()));

		}

		// Set the product page number to one.
		currentPage = 1;

		// Clear the list view with an empty adapter.
		ProductAdapter productarray = new ProductAdapter(activity,new ArrayList<ProductBean>(), null, this, listView);
		listView.setAdapter(productarray);
		productarray.notifyDataSetChanged();

		productList = args.getParcelableArrayList("productBeanlist");

		parentTask = args.getString("parentTask");

		categoryId = args.getInt("categoryId");
		// "120:20" gives a total of 120 and a page size of 20. Without a colon, the first parse
		// throws and the total keeps its old value, while the second parses the whole string, so
		// "120" gives a page size of 120.
		productCount = args.getString("products_count");// first number is the
														// count of the
														// products, second one
														// is the page size
		breadCrumb = args.getString("BreadCrumb");
		filters = (LinkedHashMap<String, ArrayList<MetacategoriesBean>>) args.getSerializable("filters");
		filtersCat = (LinkedHashMap<String, ArrayList<FilterMetacategoriesBean>>) args.getSerializable("filtersCat");
		single_select_filters = (LinkedHashMap<String, ArrayList<MetacategoriesBean>>) args.getSerializable("single_select_filters");

		// Missing category and single-select maps become empty maps; filters itself is kept as
		// read.
		if(filtersCat==null){
			filtersCat = new LinkedHashMap<String, ArrayList<FilterMetacategoriesBean>>();

		}
		if(single_select_filters==null){
			single_select_filters = new LinkedHashMap<String, ArrayList<MetacategoriesBean>>();

		}

		// Getting product count
		try {
			filter_filed_count = NumberUtils.parseIntOrZero(productCount.substring(0,productCount.indexOf(":")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Getting the page size
		try {
			more_count = NumberUtils.parseIntOrZero(productCount.substring(productCount.indexOf(":") + 1,productCount.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		search = args.getString("search");

		try {
			updateViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Rebuilds filterString from every selected value in both maps, then starts a request in the
	 * flow named by parentTask. section -1 means a plain reload through CommonUtils; any other
	 * value is the index of the changed filter group, used for tracking and passed to the search
	 * or filtered task.
	 */
	protected void applyFilters(View v, int section) {

		String[] filters_keys = new String[single_select_filters.size()
				+ filters.size()];

		Iterator<String> itr2 = filters.keySet().iterator();
		int index = 0;
		try {
			// Single-select keys fill the array first; index carries over, so the multi-select
			// keys follow them.
			Iterator<String> itr = single_select_filters.keySet().iterator();
			index = 0;
			while (itr.hasNext()) {
				filters_keys[index] = itr.next();
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		while (itr2.hasNext()) {
			filters_keys[index] = itr2.next();
			index++;
		}
		// Starts empty each time, so the result reflects the current selection only, not earlier
		// clicks.
		filterString = "";
		AppConfig.filterString = filterString;
		// Only a valid group index is tracked; -1 skips tracking.
		if (section > -1 && section < filters_keys.length) {
			GoogleTracker.trackFilter(filters_keys[section].trim(),activity);
		}
		if (this.parentTask.equalsIgnoreCase("searchTask")) {
			for (int i = 0; i < filters_keys.length; i++) {

				String keyName = filters_keys[i].toString().trim()
						.replaceAll(" ", "_");
				if (i < single_select_filters.size()) {
					for (int k = 0; k < single_select_filters.get(keyName)
							.size(); k++) {

						if (single_select_filters.get(keyName).get(k)
								.isSelected() == true) {
							MetacategoriesBean mcTemp = single_select_filters
									.get(keyName).get(k);
							// Keys map to request parameters: category to "&cid=", brand to
							// "&br[]=", price to "&fq[]=", discount_percentage to "&df[]=", and
							// any other key to "&key[]=". Brand 12 and price p1 give
							// "&br[]=12&fq[]=p1".
							if(keyName.equalsIgnoreCase("category")){
								filterString+="&cid="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("brand")){
								filterString+="&br[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("price")){
								filterString+="&fq[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("discount_percentage")){
								filterString+="&df[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("product_amount_available")){
								// The space before "=" is removed when spaces are stripped from
								// search below, so the request carries
								// "product_amount_available[]=".
								filterString+="&product_amount_available[] ="+mcTemp.getId();
							}else{
								filterString = filterString + "&" + keyName
										+ "[]=" + mcTemp.getId();
							}
							
							AppConfig.filterString = filterString;
						}
					}
				} else {

					for (int k = 0; k < filters.get(keyName).size(); k++) {

						if (filters.get(keyName).get(k).isSelected() == true) {
							MetacategoriesBean mcTemp = filters.get(keyName)
									.get(k);
							if(keyName.equalsIgnoreCase("category")){
								filterString+="&cid="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("brand")){
								filterString+="&br[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("price")){
								filterString+="&fq[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("discount_percentage")){
								filterString+="&df[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("product_amount_available")){
								filterString+="&product_amount_available[] ="+mcTemp.getId();	
							}else{
								filterString = filterString + "&" + keyName
										+ "[]=" + mcTemp.getId();
							}
							AppConfig.filterString = filterString;

						}
					}
				}

			}
			LogTracker.log("Product list filter applied | Filter string: " + filterString);
			searchPrefs = activity.getSharedPreferences("serch_string",
					Activity.MODE_PRIVATE);
			// The request is the saved search text, the selected category or nothing, the filters
			// and a source tag: with search "shoes", no category, brand 12 and empty sources it is
			// "shoes&cid=&br[]=12&fsrc=:".
			search = searchPrefs.getString("search", "") + "&cid="
					+ catId_ + filterString + "&fsrc=" + source_name + ":"
					+ source_info;
			// Remove spaces from the query
			search = search.replaceAll(" ", "");
			LogUtils.logDebugTag("URL", search);
			if (AppUtils2.isNetworkAvailable(activity)) {
				// -1 goes through CommonUtils.searchProducts; a group index starts a
				// ProductSearchTask with that index.
				if (section == -1)
					CommonUtils.searchProducts(activity, this, search, false, brand,
							categoryId);
				else
					this.startSearchTask(activity, this, search, false,
							section, categoryId);
			} else {
				Toast.makeText(activity,
						"Please check your internet connection",
						Toast.LENGTH_LONG).show();
			}
		} else if (parentTask.equalsIgnoreCase("metaTask")) {

			// Category lists have no "category" case, so a category key falls to the generic
			// "&category[]=" form.
			for (int i = 0; i < filters_keys.length; i++) {

				String keyName = filters_keys[i].toString().trim()
						.replaceAll(" ", "_");
				if (i < single_select_filters.size()) {
					for (int k = 0; k < single_select_filters.get(keyName)
							.size(); k++) {
						try {
							if (single_select_filters.get(keyName).get(k)
									.isSelected() == true) {
								MetacategoriesBean mcTemp = single_select_filters
										.get(keyName).get(k);
								if(keyName.equalsIgnoreCase("brand")){
									filterString+="&br[]="+mcTemp.getId();
								}else if(keyName.equalsIgnoreCase("price")){
									filterString+="&fq[]="+mcTemp.getId();
								}else if(keyName.equalsIgnoreCase("discount_percentage")){
									filterString+="&df[]="+mcTemp.getId();
								}else if(keyName.equalsIgnoreCase("product_amount_available")){
									filterString+="&product_amount_available[]="+mcTemp.getId();	
								}else{
									filterString = filterString + "&" + keyName
											+ "[]=" + mcTemp.getId();
								}
								AppConfig.filterString = filterString;

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {

					for (int k = 0; k < filters.get(keyName).size(); k++) {
						try {

							if (filters.get(keyName).get(k)
									.isSelected() == true) {
								MetacategoriesBean mcTemp = filters.get(
										keyName).get(k);
								if(keyName.equalsIgnoreCase("brand")){
									filterString+="&br[]="+mcTemp.getId();
								}else if(keyName.equalsIgnoreCase("price")){
									filterString+="&fq[]="+mcTemp.getId();
								}else if(keyName.equalsIgnoreCase("discount_percentage")){
									filterString+="&df[]="+mcTemp.getId();
								}else if(keyName.equalsIgnoreCase("product_amount_available")){
									filterString+="&product_amount_available[]="+mcTemp.getId();
								}else{
									filterString = filterString + "&" + keyName
											+ "[]=" + mcTemp.getId();
								}
								AppConfig.filterString = filterString;

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

			}
			LogTracker.log("Product list filter applied | Filter string: " + filterString);
			// Built without the saved search text: "&cid=" plus catId_, "&fsrc=" plus the sources,
			// then the filters, with spaces removed.
			this.search = "&cid=" + this.catId_ + "&fsrc=" + source_name
					+ ":" + source_info;
			search = search + filterString;
			search = this.search.replaceAll(" ", "");
			// A filtered category reload resets sorting to name.
			AppConfig.sortKey = "name";
			AppConfig.sortParam = "name";
			ArrayList<ProductBean> tempListArr = new ArrayList<ProductBean>();
			if (AppUtils2.isNetworkAvailable(activity)) {
				if (section == -1) {
					// In neighbourhood mode the neighbourhood loader is called with the category
					// id instead of loadProducts or the filtered task.
					if(categoryId!=0 && AppConfig.neighbourhoodShown){
						CommonUtils.loadNeighbourhoodProducts(activity, categoryId, this, 30, true);
					}
					else{
						CommonUtils.loadProducts(tempListArr, activity, categoryId, this, search, brand);
					}
				GoogleTracker.trackScreen(activity, "FilteredResult");
				} else {
					if(categoryId!=0 && AppConfig.neighbourhoodShown){
						CommonUtils.loadNeighbourhoodProducts(activity, categoryId, this, 30, true);}
					else{
						startFilteredTask(tempListArr, activity, categoryId,this, search, v, section);
					}

				}

			} else {
				Toast.makeText(activity,	"Please check your internet connection",Toast.LENGTH_LONG).show();
			}
		} else if (parentTask.equalsIgnoreCase("sortTask")) {

			for (int i = 0; i < filters_keys.length; i++) {

				String keyName = filters_keys[i].toString().trim()
						.replaceAll(" ", "_");

				if (i < single_select_filters.size()) {
					for (int k = 0; k < single_select_filters.get(keyName)
							.size(); k++) {
						
						if (single_select_filters.get(keyName).get(k)
								.isSelected() == true) {
							MetacategoriesBean mcTemp = single_select_filters
									.get(keyName).get(k);
							if(keyName.equalsIgnoreCase("category")){
								filterString+="&cid="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("brand")){
								filterString+="&br[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("price")){
								filterString+="&fq[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("discount_percentage")){
								filterString+="&df[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("product_amount_available")){
								filterString+="&product_amount_available[] ="+mcTemp.getId();
							}else{
								filterString = filterString + "&" + keyName
										+ "[]=" + mcTemp.getId();
							}
							AppConfig.filterString = filterString;
						}
					}
				} else {

					for (int k = 0; k < filters.get(keyName).size(); k++) {

						if (filters.get(keyName).get(k).isSelected() == true) {
							MetacategoriesBean mcTemp = filters.get(keyName)
									.get(k);
							if(keyName.equalsIgnoreCase("category")){
								filterString+="&cid="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("brand")){
								filterString+="&br[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("price")){
								filterString+="&fq[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("discount_percentage")){
								filterString+="&df[]="+mcTemp.getId();
							}else if(keyName.equalsIgnoreCase("product_amount_available")){
								filterString+="&product_amount_available[] ="+mcTemp.getId();
							}else{
								filterString = filterString + "&" + keyName
										+ "[]=" + mcTemp.getId();
							}
							
							AppConfig.filterString = filterString;
						}
					}
				}

			}
			LogTracker.log("Product list filter applied | Filter string: " + filterString);
			searchPrefs = activity.getSharedPreferences("serch_string",
					Activity.MODE_PRIVATE);
			// Sorted results use a full URL: base URL, saved search text, filters, sort parameter
			// and key parameter; "&cid=" with catId_ is appended when the request is made.
			search = AppConfig.searchBaseUrl
					+ searchPrefs.getString("search", "") + filterString
					+ AppConfig.sortParam
					+ "&key=YOUR_API_KEY";
			// Remove spaces from the query
			search = this.search.replaceAll(" ", "");
			if (AppUtils2.isNetworkAvailable(activity)) {
				CommonUtils.searchProducts(activity, this, search + "&cid=" + catId_,	false, brand, categoryId);
			} else {
				Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * This function is used for loading products on the scroll view. More
	 * products are loaded while page size * current page <= total item count,
	 * otherwise the user is told that the end of the list is reached.
	 */
	void loadMoreOnScroll(AbsListView view, int firstVisibleItem,
			final int visibleItemCount, int totalItemCount) {
		// Requests the next page when the user reaches the last row; totalItemCount is the
		// adapter's row count. With page size 20 on page 1 and 20 rows, 20 <= 20 passes; with rows
		// 12 to 19 visible, 12 + 8 >= 20; with the footer hidden and 20 of 120 loaded, page 2 is
		// requested. A visible footer blocks a second request.
		if (currentPage * more_count <= totalItemCount) {
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				if(loadMoreFooter.getVisibility() == View.GONE){
					if (AppUtils2.isNetworkAvailable(activity)) {

						// A page is requested only while currentPage is positive and fewer items
						// are loaded than the total; otherwise the end is reported once through
						// listedAllFlag.
						if (currentPage > 0&& productList.size() < filter_filed_count) {
							currentPage++;
							loadMoreFooter.setVisibility(View.VISIBLE);
							listedAllFlag = true;
							// The task gets the category, the page parameter and visibleItemCount.
							new LoadMoreTask(this, categoryId,"&page=" + currentPage, visibleItemCount).execute();
						} else {
							if (listedAllFlag) {
								listedAllFlag = false;
								Toast.makeText(activity,"Listed all products in this category",Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_LONG).show();
					}
				}
			}

		}// To load when there is filter on the page and the user scrolls to the
			// end of the list.
		else if (productList.size() >= filter_filed_count) {
			if (listedAllFlag) {
				listedAllFlag = false;
				System.out.println("products_count");
				Toast.makeText(activity, "Listed all products in this category",Toast.LENGTH_SHORT).show();

			}

		}
	}

	/**
	 * Stores the new task in filteredTask; it receives the category, the group index and the
	 * product list.
	 */
	public void startFilteredTask(ArrayList<ProductBean> allProducts,
			Activity activity, int categoryId, Fragment currentFragment,
			String surl, final View v, int section) {
		filteredTask = new FilteredProductsTask(this, activity, categoryId, section,
				allProducts);
		filteredTask.execute();
	}

	/**
	 * Value set from the similar-products config preference and the "show_similar" argument.
	 */
	public boolean isShowSimilarProducts() {
		return show_similar;
	}

	/**
	 * Drops every "&"-separated part that contains "by_product_type" and ends each kept part with
	 * "&". "&br[]=12&by_product_type[]=3" splits into "", "br[]=12" and the product-type part,
	 * giving "&br[]=12&"; the empty first part becomes a leading "&".
	 */
	protected String filterStringWithoutProductType() {
		String temp = filterString;
		String[] split = temp.split("&");
		String newString = "";
		for (int i = 0; i < split.length; i++) {
			if (!split[i].contains("by_product_type"))
				newString += split[i] + "&";
		}
		return newString;

	}

	/**
	 * -100 selects category mode, which shows the category groups in a second expandable list; any
	 * other value is the index of the group row to highlight and list. catId_ and catIds come from
	 * a selected category entry. The break leaves only the inner loop, so a selection in a later
	 * group replaces one found earlier.
	 */
	public void setupFilterPanel(int selectedCategoryIndex) {
		try {
			catId_ = "";
			catIds = "";

			ArrayList<ArrayList<FilterMetacategoriesBean>> tempGroups = new ArrayList<ArrayList<FilterMetacategoriesBean>>();
			for (Map.Entry<String, ArrayList<FilterMetacategoriesBean>> entry : filtersCat.entrySet()) {
				tempGroups.add(entry.getValue());
			}
			for (int i = 0; i < tempGroups.size(); i++) {
				for (int j = 0; j < tempGroups.get(i).size(); j++) {
					try {
						String check = tempGroups.get(i).get(j).getSelectedValue();
						if (check.equalsIgnoreCase("") == false) {
							catId_ = tempGroups.get(i).get(j).getCategoryId();
							catIds = tempGroups.get(i).get(j).getCategoryIds();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// If reading the category groups fails, category mode falls back to group 0.
			if (selectedCategoryIndex == -100)
				selectedCategoryIndex = 0;
		}

		if (selectedCategoryIndex == -100) {
			getView().findViewById(R.id.expandablelistView2).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.listView2).setVisibility(View.GONE);
			getView().findViewById(R.id.textView3).setBackgroundColor(
					Color.parseColor("#15abb8"));
			getView().findViewById(R.id.textView_underline_devider)
					.setVisibility(View.GONE);
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setBackgroundColor(Color.parseColor("#15abb8"));
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setTextColor(Color.WHITE);
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.arrow_white, 0, 0, 0);
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setShadowLayer(0.5f, 1, 2, Color.parseColor("#80000000"));
			// 10000 exceeds any group count here, so the value list stays empty unless def_filter
			// matches a key below; every group row loses its highlight.
			currentGroup = 10000;
			for (int i = 0; i < listOneLayout.getChildCount(); i++)
				listOneLayout.getChildAt(i).setBackgroundColor(0);

			FilterExpandableAdapter adapter2 = new FilterExpandableAdapter(
					activity, filtersCat, 1);

			((ExpandableListView) getView().findViewById(
					R.id.expandablelistView2)).setCacheColorHint(0);
			((ExpandableListView) getView().findViewById(
					R.id.expandablelistView2)).setDivider(null);
			((ExpandableListView) getView().findViewById(
					R.id.expandablelistView2)).setDividerHeight(-1);
			((ExpandableListView) getView().findViewById(
					R.id.expandablelistView2)).setAdapter(adapter2);
			setIndicatorPosition((ExpandableListView) getView()
					.findViewById(R.id.expandablelistView2));

			((ExpandableListView) getView().findViewById(
					R.id.expandablelistView2))
					.setOnGroupExpandListener(new GroupExpandListener(this));
			((ExpandableListView) getView().findViewById(
					R.id.expandablelistView2))
					.setOnChildClickListener(new FilterChildClickListener(this));

		} else {
			getView().findViewById(R.id.expandablelistView2).setVisibility(
					View.GONE);
			getView().findViewById(R.id.listView2).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.textView3).setBackgroundColor(
					Color.parseColor("#15abb8"));
			getView().findViewById(R.id.textView_underline_devider)
					.setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setBackgroundColor(0);
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setTextColor(Color.BLACK);
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.arrow_black, 0, 0, 0);
			((TextView) getView().findViewById(R.id.textView_filetr_cat_option))
					.setShadowLayer(0.5f, 1, 2, Color.parseColor("#ffffff"));
		}
		// The row at selectedCategoryIndex is highlighted and becomes currentGroup; -100 matches
		// no row.
		for (int i = 0; i < listOneLayout.getChildCount(); i++) {
			if (i == selectedCategoryIndex) {
				currentGroup = i;
				listOneLayout.getChildAt(i).setBackgroundColor(
						Color.parseColor("#15abb8"));
			} else {
				listOneLayout.getChildAt(i).setBackgroundColor(0);
			}
		}

		String filters_keys[] = new String[single_select_filters.size()
				+ filters.size()];

		String filterCounts[] = new String[single_select_filters.size()
				+ filters.size()];

		// Rebuilt in the same order as filters_keys, single-select groups first, so index i in
		// both refers to the same group.
		filterGroups = new ArrayList<ArrayList<MetacategoriesBean>>();

		try {
			Iterator<String> itr = single_select_filters.keySet().iterator();
			int index = 0;

			while (itr.hasNext()) {
				filters_keys[index] = itr.next();
				filterCounts[index] = "0";
				index++;
			}

			for (Map.Entry<String, ArrayList<MetacategoriesBean>> entry : single_select_filters.entrySet()) {
				filterGroups.add(entry.getValue());
			}

			Iterator<String> itr2 = filters.keySet().iterator();
			while (itr2.hasNext()) {
				filters_keys[index] = itr2.next();
				filterCounts[index] = "0";
				index++;
			}

			for (Map.Entry<String, ArrayList<MetacategoriesBean>> entry : filters.entrySet()) {
				filterGroups.add(entry.getValue());
			}

			// Selecting the default filter
			for (int i = 0; i < filters_keys.length; i++) {
				if (filters_keys[i].equalsIgnoreCase(def_filter)) {
					this.currentGroup = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		filterItems = new ArrayList<FilterItem>();

		// Values are listed only when currentGroup indexes an existing group.
		if (this.filterGroups.size() > this.currentGroup) {
			for (int i = 0; i < filterGroups.get(currentGroup).size(); i++) {
				FilterItem fi = new FilterItem();
				fi.id = filterGroups.get(currentGroup).get(i)
						.getId();
				// The title is the name plus its count, for example "Nike  (34)" with two spaces.
				fi.title = filterGroups.get(currentGroup).get(i)
						.getName()
						+ "  ("
						+ filterGroups.get(currentGroup).get(i)
								.getCount() + ")";

				try {
					fi.selected = filterGroups.get(currentGroup).get(i)
							.isSelected();
				} catch (Exception e) {
					e.printStackTrace();
					fi.selected = false;
				}

				filterItems.add(fi);
			}
		}

		// Counts the selected values in each group: a group with two selected shows " (2)", and
		// groups with none keep "0".
		for (int i = 0; i < filters_keys.length; i++) {

			// get size of filter
			int count = 0;
			for (int k = 0; k < filterGroups.get(i).size(); k++) {
				if (filterGroups.get(i).get(k).isSelected() == true) {
					count = count + 1;
				}
			}
			if (count > 0) {
				filters_keys[i] = filters_keys[i];
				filterCounts[i] = " (" + count + ")";
			}

		}

		((ListView) getView().findViewById(R.id.listView2))
				.setOnItemClickListener(new FilterItemClickListener(this, filters_keys));
		this.filterListAdapter = new FilterListAdapter(activity, filterItems,
				(ListView) getView().findViewById(R.id.listView2));
		((ListView) getView().findViewById(R.id.listView2))
				.setAdapter(this.filterListAdapter);
		// FilterPanelTask receives the keys, the per-group counts and the root view.
		new FilterPanelTask(this, activity, filters_keys, this.getView(),filterCounts);
	}

	/**
	 * Same split as filterStringWithoutProductType, but drops the parts that contain "categories";
	 * an empty filterString returns "".
	 */
	protected String filterStringWithoutCategories() {
		String temp = "";
		String newString = "";

		if (AppUtils2.isNotEmpty((Object) filterString)) {
			temp = filterString;
			String[] split = temp.split("&");
			for (int i = 0; i < split.length; i++) {
				if (!split[i].contains("categories"))
					newString += split[i] + "&";
			}
		}
		return newString;
	}

	public void showSortDialog() {
		// Opens a cancelable "Sort By" dialog with five options; the last reads "New Arrival" when
		// a product-type filter exists, otherwise "What's New". SortItemClickListener receives the
		// dialog and the labels.
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.sort);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		ArrayList<String> values = new ArrayList<String>();
		values.add("Price Low to High");
		values.add("Price High to Low");
		values.add("Popularity");
		values.add("Discount");
		if (single_select_filters != null
				&& single_select_filters.containsKey("by_product_type")) {
			values.add("New Arrival");
		} else
			values.add("What's New");
		BrandAdapter adapter = new BrandAdapter(activity, values, null, 7);
		lv.setAdapter(adapter);
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(new SortItemClickListener(this, dialog,
				values));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("Sort By");
		dialog.show();
	}

	public void slideInFilterPanel() {
		// Slides the filter panel up from one full height below into place over 200 ms; fillAfter
		// keeps it at the end position. Nothing is animated while filterLayout has not yet been
		// set by updateViews.
		Animation slideInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInAnimation.setDuration(200);
		slideInAnimation.setFillAfter(true);
		slideInAnimation.setFillEnabled(true);
		if (filterLayout != null)
			filterLayout.startAnimation(slideInAnimation);
		slideInAnimation.setAnimationListener(new SlideInListener(this));
	}

	public void slideOutFilterPanel() {
		// Reverse of slideInFilterPanel: moves the panel down by its own height and keeps it
		// there.
		Animation slideOutAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		slideOutAnimation.setDuration(200);
		slideOutAnimation.setFillAfter(true);
		slideOutAnimation.setFillEnabled(true);
		if (filterLayout != null)
			filterLayout.startAnimation(slideOutAnimation);
		slideOutAnimation
				.setAnimationListener(new SlideOutListener(this));
	}

	/**
	 * called when user presses the back key
	 */

	public void goBack() {
		// Show All is reset first. Apart from that reset, nothing happens in similar-products
		// mode. A map fragment on top of the child back stack is popped. In neighbourhood mode
		// with at most four entries, the screen leaves neighbourhood mode in place and reloads;
		// otherwise HomeActivity.handleBack runs.
		AppConfig.showAllClicked = false;
		if (AppConfig.similarProductsShown != true) {
			// Child fragments live in the BaseControllerFragment held in container_fragment; the
			// cast assumes it is of that type.
			BaseControllerFragment baseFrgment = (BaseControllerFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.container_fragment);

			int backStackCount = baseFrgment.getChildFragmentManager()
					.getBackStackEntryCount();
			// If mapfragment is in fragment manager backstack then pop it out.
			if (backStackCount > 0) {
				try {
					if (baseFrgment.getChildFragmentManager().getFragments()
							.get(backStackCount - 1) instanceof MapMerchantsFragment) {
						baseFrgment.popBackStackIfAny();
						baseFrgment.getChildFragmentManager().getFragments();

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Exits neighbourhood mode in place instead of leaving the screen.
			if ((AppConfig.neighbourhoodShown && !AppConfig.showAllClicked)&&backStackCount <= 4) {
				try {
					//Go to 2nd last state in fragment stack.
					if (backStackCount>2 && baseFrgment.getChildFragmentManager().getFragments().get(backStackCount - 1 -1) instanceof ProductList)
					{
						baseFrgment.popBackStackIfAny();
						baseFrgment.getChildFragmentManager().getFragments();
						AppConfig.restoreTotalCount = true;
					}
					// A non-empty saved filter reloads the category with it; otherwise the
					// neighbourhood loader runs.
					if (!(AppConfig.filterString.equalsIgnoreCase(""))) {
						CommonUtils.loadProducts(productList, activity,categoryId, this, AppConfig.filterString, brand);
					} else {
						CommonUtils.loadNeighbourhoodProducts(activity, categoryId, this,0, false);
					}

					if ((AppConfig.neighbourhoodClicked )) {
						tvNearbyProducts.setText("Loading nearby products..");
						ivRightArrow.setVisibility(View.GONE);
					}
					if (AppConfig.isTopDeal) {

						tvNearbyProducts.setText("Deals found in your Neighbourhood");
					} else if (!AppConfig.hasLocation) {
						// Same texts as in updateViews; a missing count gives the text without a
						// number.
						if (argumentSaveInstance.getString("neighbourhoodCount")== null)
							tvNearbyProducts.setText(" Products found in your neighborhood!");
						else
							tvNearbyProducts.setText(argumentSaveInstance.getString("neighbourhoodCount")+ " Products found in your neighborhood!");
						currentLocationText.setVisibility(View.GONE);
					} else if (AppConfig.hasLocation) {
						if ((argumentSaveInstance.getString("neighbourhoodCount")) == null)
							tvNearbyProducts.setText(" Products with 24 hr free delivery");
						else
							tvNearbyProducts.setText("Explore "+ (argumentSaveInstance.getString("neighbourhoodCount"))+ " products near " + AppConfig.locationName);

						currentLocationText.setText(AppConfig.prefs.getString("configNeighourhoodPromotionText",""));
						currentLocationText.setVisibility(View.VISIBLE);
					}

					tvNearbyProducts.setVisibility(View.VISIBLE);

					// All neighbourhood flags are cleared, so neighbourhoodWasShown ends up false
					// as well.
					AppConfig.neighbourhoodClicked = false;
					AppConfig.neighbourhoodShown = false;
					AppConfig.neighbourhoodActive = false;
					AppConfig.neighbourhoodWasShown = AppConfig.neighbourhoodShown;

					ivRightArrow.setVisibility(View.VISIBLE);
					changeAddressIcon.setVisibility(View.GONE);
					showAllLayout.setVisibility(View.GONE);
					layoutNeighbourhood.setClickable(true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				((HomeActivity) getActivity()).handleBack();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Picks the bundle to use: saved state if there is any, then a bundle from
		// restoreFromBundle, otherwise the arguments read in onCreate. It then parses the counts
		// and filter maps and calls updateViews.
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Restore the last saved state.
			argumentSaveInstance = savedInstanceState;
			productList = argumentSaveInstance.getParcelableArrayList("productBeanlist");
			parentTask = argumentSaveInstance.getString("parentTask");
			categoryId = argumentSaveInstance.getInt("categoryId");
			breadCrumb = argumentSaveInstance.getString("BreadCrumb");
			productCount = argumentSaveInstance.getString("products_count");
		}
		if (argument != null) {
			argumentSaveInstance = argument;
		}

		// Show_Similar in device config restrictions. Check also the argument
		// show similar is true or not.
		if (AppConfig.prefs.getBoolean("configSimiliarProductAndroid",
				false) && (argumentSaveInstance.getBoolean("show_similar")))
			this.show_similar = true;
		else
			this.show_similar = false;

		// Checks for similar product list view.
		if (argumentSaveInstance.getBoolean("isSimilarProducts")) {
			// Similar-products mode keeps the reference product and sets up the image options and
			// the image loader.
			this.sidc = true;
			this.similarProduct = (ProductBean) argumentSaveInstance.getParcelable("productData");
			options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_icon)
					.showImageForEmptyUri(R.drawable.ic_error_transparent)
					.showImageOnFail(R.drawable.ic_error_transparent).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity().getBaseContext()));
		}

		try {
			// Same "total:pageSize" split as in restoreFromBundle; a null or empty value leaves
			// both counts unchanged.
			if (productCount != null && productCount.length() > 0) {
				filter_filed_count = NumberUtils.parseIntOrZero(productCount.substring(0,productCount.indexOf(":")));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (productCount != null && productCount.length() > 0) {
				more_count = NumberUtils.parseIntOrZero(productCount.substring(productCount.indexOf(":") + 1,
								productCount.length()));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		search = argumentSaveInstance.getString("search");
		try {
			// Getting the keys and values sent from the fragment and assign it to filters variable
			Set<String> keys = argumentSaveInstance.keySet();
			// Keys are matched trimmed and ignoring case, but the value is read with the exact key
			// "filters"; filters stays unchanged when no key matches.
			for (String s : keys) {
				if (s.trim().equalsIgnoreCase("filters")) {
					filters = (LinkedHashMap<String, ArrayList<MetacategoriesBean>>) argumentSaveInstance
							.getSerializable("filters");
					break;
				}
			}
			for (String s : keys) {
				if (s.trim().equalsIgnoreCase("filtersCat")) {
					filtersCat = (LinkedHashMap<String, ArrayList<FilterMetacategoriesBean>>) argumentSaveInstance
							.getSerializable("filtersCat");
					// Missing map values become empty maps, so later size() calls work.
					if (filtersCat == null) {
						filtersCat = new LinkedHashMap<String, ArrayList<FilterMetacategoriesBean>>();
					}
					break;

				}
			}

			try {
				// Getting the keys and values sent from the fragment and assign it to single_select_filters variable
				for (String s : keys) {
					if (s.trim().equalsIgnoreCase("single_select_filters")) {
						single_select_filters = (LinkedHashMap<String, ArrayList<MetacategoriesBean>>) argumentSaveInstance
								.getSerializable("single_select_filters");
						if (single_select_filters == null) {
							single_select_filters = new LinkedHashMap<String, ArrayList<MetacategoriesBean>>();
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			updateViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of request 90 with result code 0 (Activity.RESULT_CANCELED). Boolean.parseBoolean
		// is true only for "true" in any case, so any other "gps_status" text counts as off. When
		// GPS is on, a locator is set up, asked for updates, queried and saved in that order, then
		// the neighbourhood products reload.
		if (requestCode == 90) {
			if (resultCode == 0) {
				if (data != null) {
					boolean isGPSOn = Boolean.parseBoolean(data.getExtras()
							.getString("gps_status"));
					if (isGPSOn) {
						AppConfig.gpsDisabled = false;
						NeighbourhoodLocator locator = new NeighbourhoodLocator(
								activity);
						locator.initialize();
						locator.requestLocationUpdates();
						locator.fetchLocation();
						locator.saveLocation();
						CommonUtils.loadNeighbourhoodProducts(activity, categoryId, this, 0, true);
					} else {

						AppConfig.gpsDisabled = true;

					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// activity must be set before onCreate, which reads the search preferences through it.
		this.activity = activity;
		resumeFlag = true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Applies one tapped value from the expandable list. Each tap appends its parameter to
		// filterString without removing earlier ones, so tapping brand 12 twice adds "&br[]=12"
		// twice. Returns false, so the list also does its default handling.
		if (this.filters != null) {
			// The group item's text, trimmed and with spaces turned into underscores, is the key
			// into filters; single-select groups are not looked up here.
			String key = parent.getAdapter().getItem(groupPosition)
					.toString().trim().replaceAll(" ", "_");
			MetacategoriesBean mcTemp = filters.get(key).get(childPosition);
			if (this.parentTask.equalsIgnoreCase("searchTask")) {
				if(key.equalsIgnoreCase("category")){
					GoogleTracker.trackEvent("SearchResult/", "Filter", "Category - " + mcTemp.getName(),activity);
					filterString +="&cid="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("brand")){
					GoogleTracker.trackEvent("SearchResult/", "Filter", "Brand - " + mcTemp.getName(),activity);
					filterString +="&br[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("price")){
					GoogleTracker.trackEvent("SearchResult/", "Filter", "Price - " + mcTemp.getName(),activity);
					filterString +="&fq[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("discount_percentage")){
					GoogleTracker.trackEvent("SearchResult/", "Filter", "DiscountPercentage - " + mcTemp.getName(),activity);
					filterString +="&df[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("product_amount_available")){
					GoogleTracker.trackEvent("SearchResult/", "Filter", "ProductAmountAvailable - "+ mcTemp.getName(), activity);
					filterString +="&product_amount_available[] ="+mcTemp.getId();
				}else{
					filterString += "&" + key
						+ "[]=" + mcTemp.getId();
				GoogleTracker.trackEvent("SearchResult/", "Filter", mcTemp.getName(),
						activity);
				}

				// AppConfig.searchQuery plus all filters so far; spaces are removed before the
				// request.
				final String search = AppConfig.searchQuery+ filterString;
				AppConfig.filterString = filterString;
				final String surl = search.replaceAll(" ", "");
				if (AppUtils2.isNetworkAvailable(activity)) {
					CommonUtils.searchProducts(activity, this, surl, false,
							brand, categoryId);
				} else {
					Toast.makeText(activity,
							"Please check your internet connection",
							Toast.LENGTH_LONG).show();

				}
			} else if (this.parentTask.equalsIgnoreCase("metaTask")) {

				if(key.equalsIgnoreCase("brand")){

					GoogleTracker.trackEvent("ProductList/", "Filter",
							"Brand - " + mcTemp.getName(), activity);
					filterString +="&br[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("price")){
					GoogleTracker.trackEvent("ProductList/", "Filter",
							"Price - " + mcTemp.getName(), activity);
					filterString +="&fq[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("discount_percentage")){
					GoogleTracker.trackEvent("ProductList/", "Filter",
							"DiscountPercentage - " + mcTemp.getName(), activity);
					filterString +="&df[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("product_amount_available")){
					GoogleTracker.trackEvent("ProductList/", "Filter", "ProductAmountAvailable - "
							+ mcTemp.getName(), activity);
					filterString +="&product_amount_available[]="+mcTemp.getId();
				}else{
					GoogleTracker.trackEvent("ProductList/", "Filter",
							mcTemp.getName(), activity);
					filterString += "&" + key
						+ "[]=" + mcTemp.getId();
				}

				AppConfig.filterString = filterString;

				// Setting source info
				String temp_src_info = "&fsrc=" + key + ":"
						+ mcTemp.getId();
				final String surl = (temp_src_info + filterString).replaceAll(" ", "");
				AppConfig.sortKey = "name";
				AppConfig.sortParam = "name";
				ArrayList<ProductBean> tempListArr = new ArrayList<ProductBean>();
				if (AppUtils2.isNetworkAvailable(activity)) {
					//Google analytics added for product list filtered result
					GoogleTracker.trackScreen(activity, "FilteredResult" + breadCrumb);
					SessionTracker.logEventWithAttribute("filtered result opened", "key word", breadCrumb);
					CommonUtils.loadProducts(tempListArr, activity, categoryId, this, surl, brand);

				} else {
					Toast.makeText(activity,
							"Please check your internet connection",
							Toast.LENGTH_LONG).show();

				}

			} else if (this.parentTask.equalsIgnoreCase("sortTask")) {
				if(key.equalsIgnoreCase("category")){
					GoogleTracker.trackEvent("SortedResult/", "Filter", "Category - " + mcTemp.getName(),activity);
					filterString +="&cid="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("brand")){
				GoogleTracker.trackEvent("SortedResult/", "Filter", "Brand - " + mcTemp.getName(),activity);
				filterString +="&br[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("price")){
					GoogleTracker.trackEvent("SortedResult/", "Filter", "Price - " + mcTemp.getName(),activity);
					filterString +="&fq[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("discount_percentage")){
					GoogleTracker.trackEvent("SortedResult/", "Filter", "DiscountPercentage - " + mcTemp.getName(),activity);
					filterString +="&df[]="+mcTemp.getId();
				}else if(key.equalsIgnoreCase("product_amount_available")){
					GoogleTracker.trackEvent("SortedResult/", "Filter", "ProductAmountAvailable - "
							+ mcTemp.getName(), activity);
					filterString +="&product_amount_available[] ="+mcTemp.getId();
				}else{
				GoogleTracker.trackEvent("SortedResult/", "Filter", mcTemp.getName(),
						activity);
				filterString += "&" + key + "[]=" + mcTemp.getId();
				}
				
				AppConfig.filterString = filterString;
				// Same URL form as the sort branch of applyFilters, but with AppConfig.searchQuery
				// instead of the saved search text and without "&cid=".
				final String search = AppConfig.searchBaseUrl + AppConfig.searchQuery+filterString+ AppConfig.sortParam+"&key=YOUR_API_KEY";
				final String surl = search.replaceAll(" ", "");
				if (AppUtils2.isNetworkAvailable(activity)) {
					CommonUtils.searchProducts(activity, this, surl, false,
							brand, categoryId);
				} else {
					Toast.makeText(activity,
							"Please check your internet connection",
							Toast.LENGTH_LONG).show();

				}

			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_selectCategory:

			// Only the category selector row is handled here.
			showCategorySpinner();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must exist and contain "parentTask", which is compared below;
		// productSaveForLater starts empty.
		argumentSaveInstance = this.getArguments();
		// Getting these list from the agruments.
		productList = argumentSaveInstance.getParcelableArrayList("productBeanlist");
		// The application now identifies the task as either meta task or search
		// task.
		parentTask = argumentSaveInstance.getString("parentTask");
		categoryId = argumentSaveInstance.getInt("categoryId");
		productCount = argumentSaveInstance.getString("products_count");

		productSaveForLater = new ArrayList<ProductBean>();

		breadCrumb = argumentSaveInstance.getString("BreadCrumb");
		brand = argumentSaveInstance.getString("brand");
		if (this.parentTask.equalsIgnoreCase("searchTask")) {
			searchPrefs = activity.getSharedPreferences("serch_string",
					Activity.MODE_PRIVATE);
			// For a search result, breadCrumb becomes the saved search text with "+" turned back
			// into spaces, so "red+shoes" becomes "red shoes"; Pattern.quote is needed because "+"
			// is a regex operator.
			breadCrumb = searchPrefs.getString("search", "");
			if (breadCrumb != null)
				breadCrumb = breadCrumb.replaceAll(
						Pattern.quote("+"), " ");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and binds the header views; the data-dependent setup waits for
		// updateViews, which onActivityCreated calls.
		View products_list_View = inflater.inflate(R.layout.products_list,container, false);

		// Get the reference to get brand name from layout file.
		brandNameView = (TextView) products_list_View.findViewById(R.id.tvBrandName);

		// Get the reference to find choose category layout
		selectCategoryContainer = (LinearLayout) products_list_View
				.findViewById(R.id.select_category);

		catSpinner = (Spinner) products_list_View
				.findViewById(R.id.catspinner);

		categoryFilterSpinner = (Spinner) products_list_View
				.findViewById(R.id.spinner_categoryFilter);

		selectCategoryLayout = (RelativeLayout) products_list_View
				.findViewById(R.id.rl_selectCategory);
		selectCategoryLayout.setOnClickListener(this);

		helpTopLayout = (RelativeLayout) products_list_View
				.findViewById(R.id.rl_helpTopLayout);
		helpTopImage = (ImageView) products_list_View
				.findViewById(R.id.imgbtn_helpTopLayout);
		helpTopImage.setOnTouchListener(this);

		categoryFilterLayout = (LinearLayout) products_list_View
				.findViewById(R.id.ll_spinnerCategoryFilter);
		neighbourhoodHelpLayout = (RelativeLayout) products_list_View
				.findViewById(R.id.rl_helpTopLayoutNeighbourhood1);
		helpTopImageNeighbourhood = (ImageButton) products_list_View
				.findViewById(R.id.imgbtn_helpTopLayoutNeighbourhood1);
		helpTopImageNeighbourhood.setOnTouchListener(this);

		if (!AppConfig.offerTab.equalsIgnoreCase("")
				&& AppConfig.prefs != null) {

			// The help overlay is shown only in an offer tab while "showHelpScreen" is true;
			// opening a list outside an offer tab stores false, so the overlay is not shown later.
			if (AppConfig.prefs.getBoolean("showHelpScreen", true)) {
				helpTopLayout.setVisibility(View.VISIBLE);
			} else {
				helpTopLayout.setVisibility(View.GONE);
				// This is to show the screen only once first time
				AppConfig.prefs.edit().putBoolean("showHelpScreen", false).commit();
			}
		} else {
			helpTopLayout.setVisibility(View.GONE);
			AppConfig.prefs.edit().putBoolean("showHelpScreen", false).commit();

		}

		selectCategoryText = (TextView) products_list_View
				.findViewById(R.id.tv_selectCategory);
		// CommonUtils.categoryList must be non-null here.
		if (CommonUtils.categoryList.size() > 0) {
			selectCategoryText.setVisibility(View.VISIBLE);
		} else {
			selectCategoryText.setVisibility(View.GONE);
		}

		ImageView topDealIcon = (ImageView) products_list_View
				.findViewById(R.id.top_deal_icon);
		// A non-empty topDealIconUrl shows the icon; the image loader is initialised with default
		// settings before the image is displayed.
		if(!AppConfig.topDealIconUrl.equals("")){
			topDealIcon.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
					.getInstance();
			imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(activity
					.getBaseContext()));
			imageLoader.displayImage(AppConfig.topDealIconUrl, topDealIcon,
					(DisplayImageOptions) null);}
		else{
			topDealIcon.setVisibility(View.GONE);	
		}


		try{
		// Key events reach only a focused view, so the root view is made focusable and focused for
		// KeyListener to receive them.
		products_list_View.setFocusableInTouchMode(true);
		products_list_View.requestFocus();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		products_list_View.setOnKeyListener(new KeyListener(this));
		return products_list_View;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next page view is reported as a resume.
		resumeFlag = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the original arguments are saved, so a restored fragment starts from the products
		// and filters in those arguments, not from later pages or selections.
		Bundle args = getArguments();
		if (AppUtils2.isNotEmpty(args)) {
			// Copy previous arguments to save instance state
			outState.putAll(getArguments());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,final int visibleItemCount, int totalItemCount) {
		// Forwards to loadMoreOnScroll with the same values.
		loadMoreOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			// Ends the analytics session started in trackPageView; trackStop mirrors trackStart
			// for lists with a website link, and all exceptions are ignored.
			SessionTracker.endSession(activity);
			// track screen views on category home screen(base category) start some activity
			try
			{
				if (argumentSaveInstance.getString("website_link") != null)
				{
					String categoryPath = CommonUtils.getCategoryPath(argumentSaveInstance.getString("website_link"));
					ScreenTracker screenTracker = ScreenTracker.getInstance(activity);
					screenTracker.trackStop(breadCrumb, categoryPath);
				}

			}

			catch (NullPointerException e)
			{
			}
			catch (Exception e)
			{
			}

		}
		catch (NullPointerException e)
		{
		}
		catch (Exception e)
		{
		}	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.imgbtn_helpTopLayout:
			AppConfig.prefs.edit().putBoolean("showHelpScreen", false).commit();
			helpTopLayout.setVisibility(View.GONE);
			break;

		case R.id.imgbtn_helpTopLayoutNeighbourhood1:
			AppConfig.prefs.edit().putBoolean("showHelpScreenNeighbourhood1", false).commit();
			neighbourhoodHelpLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		return false;
	}

	public void showPopup(View anchor) {

		try {

			// Two-button confirmation; ChangeAddressListener and CancelAddressListener both
			// receive this fragment.
			AlertDialog.Builder noRatingDialogBuilder = new AlertDialog.Builder(
					activity);
			AlertDialog noRatingDialog = noRatingDialogBuilder.create();
			noRatingDialog
					.setMessage("Do you want to change your delivery address?");

			noRatingDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					"Change address", new ChangeAddressListener(this));
			noRatingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new CancelAddressListener(this));

			noRatingDialog.show();
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
