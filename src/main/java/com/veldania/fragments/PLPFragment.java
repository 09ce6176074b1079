/*
 * Shows a paged product list for category, search, page, merchant-store, brand and similar-product
 * sources, starting from a first page passed in through the fragment arguments. onCreate reads
 * those arguments, casts the response bean by baseUrlType and parses its filter and category data,
 * then setViews wires the RecyclerView, sort, filter and category controls. Changes of filter,
 * sort or category set mPageIndex to 1 and isNewList and call loadProducts, which builds the URL
 * from getBaseUrl, hCategoryId, filterString and sortByString. Scrolling near the end calls
 * loadProducts(true) to append the next page, and each response goes through updateProductList
 * into the adapter before top filters, sponsored products and analytics are refreshed. Category
 * screens report back through a local broadcast matched on uniqueKey, and the filter screen
 * through onActivityResult.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.appsflyer.AppsFlyerLib;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.R;
import com.veldania.activities.CategoryFilterActivity;
import com.veldania.activities.PLPFilterActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.TreeCategoryActivity;
import com.veldania.adapter.plp.ProductListAdapter;
import com.veldania.adapter.plp.ShopByCategoryAdapter;
import com.veldania.adapter.plp.TopFilterAdapter;
import com.veldania.adapter.plp.TopHCategoryAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CategoryModel;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.CategoryAPIResponse;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetPageResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.PLP.SearchAPIResponse;
import com.veldania.bean.PLP.ShopCategoryBean;
import com.veldania.bean.PLP.SimilarSearchAPIResponse;
import com.veldania.bean.VolleyResponse;
import com.veldania.helpers.SimpleDividerItemDecoration;
import com.veldania.listener.MidFilterViewModel;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.HcategoryParser;
import com.veldania.parser.PLPParsers;
import com.veldania.parser.TreeCategoryParser;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.view.CustomToast;
import com.veldania.utils.FileUtils;
import com.veldania.utils.NumberUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class PLPFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the filter screen. onActivityResult reloads the list only for this code,
     * and only with RESULT_OK and non-null data.
     */
    public static final int REQUESTCODE_FILTER_APPLY = 6162;

    /**
     * Created by showProgressDialog before each user-triggered reload and dismissed when
     * loadProducts gets an answer, fails, or finds no network.
     */
    private LoadingDialog mProgressDialog;
    
    private boolean isTrackingActive = false;
    /**
     * Set when the tree category response arrives and cleared on its error. openFilterActivity
     * passes it to the filter screen as is_treecategoryloaded.
     */
    private boolean isTreeCategoryLoad=false;
    
    private Bundle bundle;
    /**
     * Typed views of plpApiBean that setValues assigns according to baseUrlType. trackPLPState
     * reads isDealCategory from categoryAPIResponse or getPageResponse, and searchVersion from
     * searchAPIResponse.
     */
    private GetPageResponse getPageResponse;
    private CategoryAPIResponse categoryAPIResponse;
    private SearchAPIResponse searchAPIResponse;

    private SimilarSearchAPIResponse similarSearchAPIResponse;

    private Activity activity;
    private String from;
    /**
     * Current listing response. It starts as the bean from the arguments, and updateProductList
     * replaces it with each non-empty response, so getBaseUrl, setTopFilters and
     * openFilterActivity work from the latest page's data.
     */
    private PLPApiBean plpApiBean;
    /**
     * parentHCategoryId and parentCategoryId hold the ids to restore when a category change
     * returns no products on a non-search list. hCategoryId is the chosen hierarchical category:
     * getFinalUrl sends it as hcat_id, and tree-category lists use it in the base URL.
     */
    private String parentHCategoryId = null, parentCategoryId = null, hCategoryId = null;
    /**
     * Last chosen category model. It is sent to both category screens as selected_category and is
     * refreshed from a stored response when filterString already carries an hcat_id.
     */
    private CategoryModel selectedCategory = null;

    private ImageView imgGridListIcon, imgPriceSort;
    private RecyclerView rvList;

    private ProductListAdapter productListAdapter;
    private ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
    /**
     * Grid or list mode. setViewType toggles it, and the span lookup and the adapter read it.
     */
    private AppConfig.ViewMode productViewType = AppConfig.ViewMode.GRID_VIEW;

    private RelativeLayout rlFilterSort, rlSelectCategory, rlSimilarHeader;
    private TextView tvFilter, tv_selectCategory, tvSortBy, tvPriceSort, tvSimilarProductName, tvSimilarProductPrice;
    private LinearLayout llFilter, llSort, llPriceSort, llTopBlock;
    /**
     * Filter keys and category tree, parsed from the current bean by parseFilterData. Both feed
     * PLPUtils.getFilterString and are handed to the filter screen.
     */
    private ArrayList<FilterKeyBean> filterKeyList;
    private ArrayList<FilterKeyBean> categoryFilterList;
    /**
     * Raw JSON bodies of the hcategory and category-tree requests. They are kept so the category
     * screens and getSelectedHCat or getSelectedTreeCategory can read them again without another
     * request.
     */
    private String categoryFilterResponse, treecategoryFilterResponse;
    private ImageView imgSimilarProduct;

    private GridLayoutManager gridLayoutManager;

    /**
     * True while the hcategory request is in flight. handleCategoryFilter ignores taps until a
     * callback clears it.
     */
    private boolean isCategoryFilterLoading = false;

    /**
     * Stops the scroll listener from starting a second page request before the first one answers.
     * Every loadProducts outcome clears it.
     */
    private boolean loading = false;
    /**
     * Page number that loadProducts requests next. It starts at 2 because page 1 arrives in the
     * arguments. loadProducts sends the current value and then increments it, and a failed page
     * request decrements it again so the same page is asked for next time.
     */
    private int mPageIndex = 2;

    /**
     * totalProductCount and perPageProductCount come from the latest response and drive paging.
     * totalProductCountForDisplay is the total shown in the 'x of y' toast. It is zeroed when
     * filters or categories change so updateProductList takes the new total, and paging leaves it
     * alone.
     */
    private int totalProductCount = 0, totalProductCountForDisplay = 0,perPageProductCount = 0;

    private ProgressBar pbCategoryFilter;

    /**
     * filterString and sortByString are query fragments that begin with '&' so getFinalUrl can
     * append them directly, for example '&size[]=m&fsrc=size' and
     * '&sort_by=popularity&sort_order=desc'.
     */
    private String searchString, seoName, categoryId, merchantCompanyId, brandId, sortByString="", autoSuggestInput,filterString="";

    /**
     * Index of the chosen row in the sort sheet, or -1 when none is chosen. The meaning depends on
     * the mode: when showRelevance() is true, row 0 is Relevance and price low-to-high is 1;
     * otherwise low-to-high is 0.
     */
    private int selectedSortBy = -1;
    /**
     * isFromSortBy and isFromPriceSortBy tell the next response which sort toast and price icon to
     * show. istreeCatFilterLoading plays the role of isCategoryFilterLoading for the tree request.
     */
    private boolean isFromSortBy = false, isFromPriceSortBy = false,istreeCatFilterLoading=false;

    /**
     * One of category, search, getpage, MERCHANT_STORE, product_by_brand or similar_search. It
     * selects the bean cast, the base URL and the tracking path.
     */
    public String baseUrlType = "category";

    /**
     * True when the next response must replace the list and scroll to the top; false when it is
     * appended as a further page.
     */
    private boolean isNewList = false;
    /**
     * Read from the arguments. When it is set, trackPLPState reports the search as a
     * spell-suggestion click.
     */
    private Boolean IS_SPELL_CLICK = false;

    /**
     * Direction the next price-sort tap applies. priceSort flips it right after each tap, so by
     * the time the response arrives it already points the other way.
     */
    private boolean isLowToHighPriceSort = true;
    /**
     * Identifier taken from the arguments and handed to the category screens.
     * onCategoryFilterApply compares it so that a broadcast reloads only the listing that opened
     * the screen.
     */
    private String uniqueKey = "";

    /**
     * Scratch values for the paging check in onScrolled.
     */
    private int totalItemsCount;
    private int firstVisibleItem, visibleItemCount;
    /**
     * Constant passed to TreeCategoryParser.parserTree together with the hcat_id.
     */
    private static final int IS_SHOW_RELVANCESHORT = 1;
    
    /**
     * A tap on a sort control sets it to false, and the first response then shows one toast and
     * sets it back to true. Later page responses therefore show no sort toast.
     */
    private boolean isToastShown = true;
    
    private TopFilterAdapter topFilterAdapter;
    /**
     * Tracking label for a selected shop-by-category chip. It is sent with the page state for
     * search responses flagged isShopByTopfilter.
     */
    private String topFilterString="";
    private TopHCategoryAdapter topHCategoryAdapter;
    private ShopByCategoryAdapter shopByCategoryAdapter;


    /**
     * Whether the last onScrolled moved down. The scroll-state callback hides the liker banner in
     * that case.
     */
    private boolean isShowLikerView;

    private View likerView;
    /**
     * True when the liker banner was shown on this view, so it can reappear after the user scrolls
     * back up.
     */
    private boolean isLikeUIVisibleForSession = false;
    /**
     * Set once a top hcategory chip is tapped, so setTopHcategory keeps building the chip row even
     * for responses without categoryModels. onAttach resets it.
     */
    private boolean isTopHCategoryTapped = false;

    /**
     * ViewModel scoped to this fragment and shared with the product adapter. Mid-filter taps
     * inside the list arrive through its LiveData.
     */
    private MidFilterViewModel midFilterViewModel;

    /**
     * Request context from the arguments. It holds spell-correction and inference flags for URLs,
     * plus auto-suggest, trending, recent, A/B and big-sale fields for tracking.
     */
    private GetProductHelperBean getProductHelperBean;

    // Applies the category chosen in the category filter screen to this listing
    private BroadcastReceiver onCategoryFilterApply = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Zeroing the display total lets the next response set the new count for the 'x of
                // y' toast.
                totalProductCountForDisplay = 0;
                // The current ids are saved first so loadProducts can restore them if the new
                // category returns no products.
                parentHCategoryId = hCategoryId;
                parentCategoryId = categoryId;
                Bundle data = intent.getBundleExtra("data");
                if (AppUtils2.isNotEmpty(data)) {
                    String key = data.getString("plp_unique_object");
                    // Several listings can be alive at once. Only the one whose uniqueKey was sent
                    // to the category screen acts on the broadcast.
                    if (key != null && key.equalsIgnoreCase(uniqueKey)) {
                        CategoryModel categoryModel = data.getParcelable("selected_category");
                        setSelectedHcategory(categoryModel);
                        // Page 1 together with isNewList makes the response replace the list
                        // instead of being appended; loadProducts then moves mPageIndex on to 2.
                        mPageIndex = 1;
                        isNewList = true;
                        showProgressDialog();
                        loadProducts();
                        manageTreeCategory(categoryModel);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Empty public constructor, which the framework needs to recreate the fragment. Arguments are
     * supplied through newInstance.
     */
    public PLPFragment() { }

    /**
     * Called by TopHCategoryAdapter when a category chip is tapped. setTopHcategory installs the
     * handler.
     */
    public interface OnClickTopHCategoryListener{
        void OnClickTopHCategory(CategoryModel topCategoryFilterList);
    }

    /**
     * Called by TopFilterAdapter when a top filter chip is tapped. setTopFilters installs the
     * handler.
     */
    public interface OnClickTopFilterListener{
        void onClickTopFilter(MetacategoriesBean topFilterList);
    }

    /**
     * Called by ShopByCategoryAdapter. The handler reads isSelected to tell a selection from a
     * deselection.
     */
    public interface OnClickShopBycategoryListener{
        void onClickShopByCategory(ShopCategoryBean shopCategoryBean);

    }

    /**
     * The arguments must carry base_api_name, plp_api_response, plp_api_response_object and
     * plp_unique_object, which onCreate reads and dereferences without defaults.
     */
    public static PLPFragment newInstance(Bundle bundle) {
        PLPFragment plpFragment = new PLPFragment();
        plpFragment.setArguments(bundle);
        return plpFragment;
    }

    public String getPageName() {
        return seoName;
    }

    /**
     * Keeps the host activity for later use as a context and clears the top-hcategory tap flag on
     * each new attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                this.activity = (Activity) context;
                isTopHCategoryTapped = false;
            }
        } catch (Exception e) {
            LogUtils.logException("Error in PLP onAttach");
            LogUtils.logException(e);
        }
    }

    //Check bundle data and parcelable model
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments only a toast is shown and every field keeps its default.
        bundle = getArguments();
        if (bundle == null) {
            Toast.makeText(activity, "bundle Null Try Again", Toast.LENGTH_SHORT).show();
        } else {
            from = bundle.getString("from");
            // baseUrlType decides how setValues casts the response bean. A value outside the
            // handled set only produces a toast.
            baseUrlType = bundle.getString("base_api_name");
            searchString = bundle.getString("search_string");
            seoName = bundle.getString("seoname");
            merchantCompanyId = bundle.getString("merchant_company_id");
            brandId = bundle.getString("brand_id");
            sortByString = bundle.getString("sort_by_order_by");
            categoryId = bundle.getString("category_id");

            // When a bean is present, this list is replaced below by the bean's own product list.
            productList = bundle.getParcelableArrayList("product_list");
            plpApiBean = bundle.getParcelable("plp_api_response");

            getProductHelperBean = bundle.getParcelable("plp_api_response_object");
            autoSuggestInput = getProductHelperBean.autoSuggestInput;
            plpApiBean.from = from;

            uniqueKey = bundle.getString("plp_unique_object");

            try {
                IS_SPELL_CLICK = bundle.getBoolean("is_spell_click");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setValues must run before anything reads categoryAPIResponse or categoryId, because
            // it fills an empty categoryId from the response's objectId.
            setValues();

            if (AppUtils2.isNotEmpty(plpApiBean)) {
                productList = plpApiBean.productList;
                // A productsCount of 0 disables paging, because onScrolled only loads while the
                // item count is below the total.
                totalProductCount = NumberUtils.parseIntOrZero(plpApiBean.productsCount);
                totalProductCountForDisplay = totalProductCount;
                perPageProductCount = NumberUtils.parseIntOrZero(plpApiBean.itemsPerPage);
            }

            // The filter lists must be parsed before getFilterString turns them into the query
            // fragment that both category requests start from.
            parseFilterData();
            filterString = PLPUtils.getInstance(activity).getFilterString(filterKeyList, categoryFilterList,false,getProductHelperBean);
            setUpCategoryFilter(filterString);
            // At most one of these two calls sends a request. setUpCategoryFilter needs
            // hasHcategory or a search with its preference on, and setUpTreeCategoryFilter needs a
            // category list without hcategory.
            setUpTreeCategoryFilter(filterString);

            // The receiver is registered here and removed in onDestroy.
            IntentFilter intentFilter = new IntentFilter("on_category_filter_apply");
            LocalBroadcastManager.getInstance(activity).registerReceiver(onCategoryFilterApply, intentFilter);
            
        	isTrackingActive = true;
        	productViewType = AppConfig.ViewMode.GRID_VIEW;

        	// The ViewModel is created here, before onCreateView, because setViews hands the same
        	// instance to the adapter.
        	midFilterViewModel = ViewModelProviders.of(this).get(MidFilterViewModel.class);
        }
    }

    /**
     * Shows the active filter count on the filter button, or the plain icon when the count is 0.
     * For each key listed in fsrc it counts the 'key[]=' entries. For example,
     * '&size[]=m&size[]=l&fsrc=size' split on '&size[]=' gives three pieces, so the count is 2.
     * hcat_id is removed from the local copy only, leaving the field as it is. The method uses
     * tvFilterCount and tvFilter, so it must run after setViews.
     */
    private void updateFilterDrawable(String filterStringNew) {
    	try {
    		int filterCount = 0;
            // Prefixing '?' lets Uri parse the bare fragment as a query string.
            String hcatId = Uri.parse("?" + filterStringNew)
                    .getQueryParameter("hcat_id");

    		if (AppUtils2.isNotEmpty(hcatId)) {
				filterStringNew = filterStringNew.replace("&hcat_id=" + hcatId, "");
			}

            String fsrcValue = Uri.parse("?" + filterStringNew).getQueryParameter("fsrc");
            if(AppUtils2.isNotEmpty(fsrcValue)) {
				String[] fsrcSplit = fsrcValue.split(",");
                for (String strSplit : fsrcSplit){
                    int size=filterStringNew.split("&"+strSplit+"\\[]=").length-1;
                    filterCount = filterCount+size;
                }
			}

            if (filterCount > 0) {
                tvFilterCount.setText(""+filterCount);

                tvFilterCount.setVisibility(View.VISIBLE);
                tvFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvFilter.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));

			} else {
                tvFilterCount.setText("");
                tvFilterCount.setVisibility(View.GONE);
                tvFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter, 0, 0, 0);
                tvFilter.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Rebuilds filterKeyList and categoryFilterList from the JSON strings in plpApiBean, and tells
     * the filter parser whether a category tree exists. Without a bean it returns at once and the
     * old lists stay in place.
     */
    private void parseFilterData() {
        if (!AppUtils2.isNotEmpty(plpApiBean)) return;
        boolean isCategoryTree = AppUtils2.isNotEmpty(plpApiBean.categoryTree);
        JSONObject filtersJSON = JsonUtils.parseJsonObject(plpApiBean.filterJson);
        JSONObject filtersLabel = JsonUtils.parseJsonObject(plpApiBean.filterLabelsJson);
        JSONObject digitalTrackingData = JsonUtils.parseJsonObject(plpApiBean.digitalTrackingData);

        filterKeyList = new PLPParsers().getFilterList(filtersJSON, isCategoryTree, filtersLabel, digitalTrackingData);

        JSONObject categoryTree = JsonUtils.parseJsonObject(plpApiBean.categoryTree);
        categoryFilterList = new PLPParsers().getCategoryList(categoryTree);
    }

    /**
     * Sets the action bar title. With a breadcrumb, the title is its last '///' segment in upper
     * case, prefixed with 'OFFERS IN ' when Constants.DEAL_TYPE is non-empty or the breadcrumb is
     * exactly 'all categories' (giving 'OFFERS IN ALL CATEGORIES'). Without a breadcrumb, a search
     * shows its query with '+' turned into spaces and the app-indexing marker removed.
     */
    public void setActionBar() {
        try {
            if (AppUtils2.isNotEmpty(plpApiBean) && AppUtils2.isNotEmpty(plpApiBean.breadCrumb)) {
                String[] breadCrumbSet = plpApiBean.breadCrumb.split("///");
                if (Constants.DEAL_TYPE.equalsIgnoreCase("")) {
                    if (activity != null && activity instanceof AppCompatActivity) {
                        if (plpApiBean.breadCrumb.equalsIgnoreCase("all categories")) {
                            AppUtils2.setTitleSpan(((AppCompatActivity) activity).getSupportActionBar(), "OFFERS IN " + breadCrumbSet[breadCrumbSet.length - 1].toUpperCase());
                        } else {
                            AppUtils2.setTitleSpan(((AppCompatActivity) activity).getSupportActionBar(), breadCrumbSet[breadCrumbSet.length - 1].toUpperCase());
                        }
                    }
                } else {
                    if (activity != null && activity instanceof AppCompatActivity) {
                        AppUtils2.setTitleSpan(((AppCompatActivity) activity).getSupportActionBar(), "OFFERS IN " + breadCrumbSet[breadCrumbSet.length - 1].toUpperCase());
                    }
                }
                // A breadcrumb title takes priority; the search title below applies only when
                // there is no breadcrumb.
                return;
            }
            if ("search".equalsIgnoreCase(baseUrlType) && AppUtils2.isNotEmpty(searchString)) {

                if (!searchString.contains("?utm_source=appIndexing")) {
                    AppUtils2.setTitleSpan(((AppCompatActivity) activity).getSupportActionBar(), searchString.toUpperCase().replaceAll("\\+", " "));
                } else {
                    try {
                        String s = searchString.replace("?utm_source=appIndexing", " ");
                        AppUtils2.setTitleSpan(((AppCompatActivity) activity).getSupportActionBar(), s.toUpperCase().replaceAll("\\+", " "));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Starts the hcategory request. Lists with hcategory identify themselves by seo name when one
     * is set, otherwise by categoryId. A search sends only the filter string, and only when the
     * is_searchHcategory_enable preference is on. The spinner stays visible until a
     * getCategoryFilterList callback hides it.
     */
    private void setUpCategoryFilter(String filterString) {
        if (AppUtils2.isNotEmpty(plpApiBean) && plpApiBean.hasHcategory) {
            String url;

            if (AppUtils2.isNotEmpty(seoName)) {
                url = filterString + "&type=seoname&seo_name=" + seoName;
            } else if ("online-offers".equalsIgnoreCase(seoName)) {
                url = filterString + "&type=catid&cat_id=-1&deal_type=0&is_deal=true";
            } else {
                url = filterString + "&type=catid&cat_id=" + categoryId;
            }

            if(pbCategoryFilter != null) {
                pbCategoryFilter.setVisibility(View.VISIBLE);
            }
            getCategoryFilterList(activity, url);
        } else if ("search".equalsIgnoreCase(baseUrlType)
                && PrefsHelper.getBoolean(activity, "is_searchHcategory_enable", false)) {
            if(pbCategoryFilter != null) {
                pbCategoryFilter.setVisibility(View.VISIBLE);
            }
            getCategoryFilterList(activity, filterString);
        }
    }

    /**
     * Builds the horizontal top filter chips. They share the rv_topBrands view with
     * setTopHcategory, so this method does nothing whenever the response has categoryModels. The
     * values of every top filter are flattened into one list, each tagged with its parent
     * filterName as filterKey, and selected values are moved to the front.
     */
    private void setTopFilters(){
        if(AppUtils2.isNotEmpty(plpApiBean.categoryModels)) {
            return;
        }
        // This is also called from loadProducts responses, which can arrive before the view exists
        // or after it is gone.
        if(getView() == null) {
            return;
        }
        RecyclerView rvTopFilter = (RecyclerView) getView().findViewById(R.id.rv_topBrands);
        if (plpApiBean.topFilterList == null || plpApiBean.topFilterList.size() == 0){
            rvTopFilter.setVisibility(View.GONE);
            return;
        }
        rvTopFilter.setVisibility(View.VISIBLE);

        CommonUtils.setRecyclerViewLayoutManager(activity,rvTopFilter,1);


        ArrayList<MetacategoriesBean> topFilterListNew =new ArrayList<>();
        for (int i = 0; i < plpApiBean.topFilterList.size(); i++) {
            for (int j = 0; j < plpApiBean.topFilterList.get(i).filterItemList.size(); j++) {
                plpApiBean.topFilterList.get(i).filterItemList.get(j).filterKey=plpApiBean.topFilterList.get(i).filterName;
                topFilterListNew.add(plpApiBean.topFilterList.get(i).filterItemList.get(j));
            }
        }

        // Collections.sort is stable, so the selected chips and the unselected chips each keep the
        // server's order.
        Collections.sort(topFilterListNew, new Comparator<MetacategoriesBean>() {
            @Override
            public int compare(MetacategoriesBean metacategoriesBean, MetacategoriesBean metacategoriesBean2) {
                if(metacategoriesBean.isSelected == metacategoriesBean2.isSelected){
                    return 0;
                }else{
                    if(metacategoriesBean.isSelected){
                        return -1;
                    }else {
                        return 1;
                    }
                }
            }
        });

        if(topFilterAdapter==null){
            topFilterAdapter=new TopFilterAdapter(topFilterListNew);
        }else {
            topFilterAdapter.setTopFilterList(topFilterListNew);
        }

        rvTopFilter.setAdapter(topFilterAdapter);
        topFilterAdapter.setOnClickTopFilterListener(new OnClickTopFilterListener() {
            @Override
            public void onClickTopFilter(MetacategoriesBean topFilterList) {
                // The string is rebuilt from plpApiBean.topFilterList, whose items are the same
                // objects the adapter shows, so their isSelected flags decide the filter.
                totalProductCountForDisplay = 0;
                filterString=PLPUtils.getInstance(activity).getFilterString(plpApiBean.topFilterList,categoryFilterList,false,getProductHelperBean);
                filterProducts(filterString);
                // A second call with the tracking flag set produces the analytics label. The true
                // argument marks it as a top filter, which adds '_t'.
                String trackingString=PLPUtils.getInstance(activity).getFilterString(plpApiBean.topFilterList,categoryFilterList,true,getProductHelperBean);
                trackFilterButtonClick(trackingString,true);
            }
        });

    }

    /**
     * Fetches sponsored products for the category and merges them into the adapter's current list.
     * Before merging it removes the 'Ads' row and the 'midFilter' row held in the adapter's list.
     * With filters active the sponsored items go after the organic ones; without filters they go
     * first. sponseredProductCount records how many there are so the count toast can leave them
     * out. Errors are ignored.
     */
    private void setUpSponseredProduct(String categoryId, final boolean isHaveFilters){
        PLPNetworkUtils.getInstance(activity).getSponsoredProductData(plpApiBean.showInHouseAdzone, activity, categoryId, isHaveFilters, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                try{
                    // showBigImage is copied from the listing bean because the sponsored bean
                    // replaces it in the adapter.
                    Boolean showBigImage = plpApiBean.showBigImage;
                    PLPApiBean inHouseAdPlpApiBeanshowBigImage = (PLPApiBean) response;
                    if (AppUtils2.isNotEmpty(inHouseAdPlpApiBeanshowBigImage) && AppUtils2.isNotEmpty(inHouseAdPlpApiBeanshowBigImage.productList)) {
                        ArrayList<ProductBean> productList = productListAdapter.getProductList();
                        inHouseAdPlpApiBeanshowBigImage.midFilterList = productListAdapter.getMidFilterList();
                        if(AppUtils2.isNotEmpty(productList) && productList.size() >8){
                            // The 'Ads' row is looked for one slot later (index 9 instead of 8)
                            // when mid filters are present. Removing it before the row at index 6
                            // keeps index 6 pointing at the same row.
                            if(AppUtils2.isNotEmpty(inHouseAdPlpApiBeanshowBigImage.midFilterList)){
								ProductBean productBean = productList.get(9);
								if(productBean != null && "Ads".equalsIgnoreCase(productBean.productId)) {
									productList.remove(9);
								}
							}else {
								ProductBean productBean = productList.get(8);
								if(productBean != null && "Ads".equalsIgnoreCase(productBean.productId)) {
									productList.remove(8);
								}
							}
                        }
						if(AppUtils2.isNotEmpty(productList) && productList.size() >6){
							ProductBean productBean = productList.get(6);
							if(productBean != null && "midFilter".equalsIgnoreCase(productBean.productId)) {
								productList.remove(6);
							}
						}
                        // Example: 20 organic and 3 sponsored items give 23 rows, with the
                        // sponsored ones at positions 20 to 22 when filtered, or 0 to 2 otherwise.
                        if(isHaveFilters) {
                            inHouseAdPlpApiBeanshowBigImage.sponseredProductCount = inHouseAdPlpApiBeanshowBigImage.productList.size();
                            productList.addAll(inHouseAdPlpApiBeanshowBigImage.productList);
                            inHouseAdPlpApiBeanshowBigImage.productList.clear();
                            inHouseAdPlpApiBeanshowBigImage.productList.addAll(productList);
                        }else {
                            inHouseAdPlpApiBeanshowBigImage.sponseredProductCount = inHouseAdPlpApiBeanshowBigImage.productList.size();
                            inHouseAdPlpApiBeanshowBigImage.productList.addAll(productList);
                        }
						inHouseAdPlpApiBeanshowBigImage.showBigImage = showBigImage;
                        productListAdapter.setList(inHouseAdPlpApiBeanshowBigImage, activity, productViewType, baseUrlType);
                        // RecyclerView rejects change notifications while it is computing a
                        // layout, and a detached fragment has no list to refresh, so the notify is
                        // skipped in both cases.
                        if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                            productListAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    /**
     * Casts plpApiBean to the response class that matches baseUrlType. For category, getpage,
     * merchant and brand lists it fills an empty categoryId from the response's objectId. For
     * search it stores the inferred category id in preferences under search_based_cat_id. Each
     * cast assumes the argument bean was built for the same baseUrlType.
     */
    private void setValues() {
        if ("category".equalsIgnoreCase(baseUrlType)) {
            categoryAPIResponse = (CategoryAPIResponse) plpApiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(categoryAPIResponse)) {
                categoryId = categoryAPIResponse.objectId;
            }
        } else if ("search".equalsIgnoreCase(baseUrlType)) {
            searchAPIResponse = (SearchAPIResponse) plpApiBean;
            if (AppUtils2.isNotEmpty(searchAPIResponse.infercatId)) {
                LogUtils.logDebugTag("display id infercatid ", searchAPIResponse.infercatId);
                PrefsHelper.putString(activity, "search_based_cat_id", searchAPIResponse.infercatId);
            }
        } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
            getPageResponse = (GetPageResponse) plpApiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(getPageResponse)) {
                categoryId = getPageResponse.objectId;
            }
        } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
            getPageResponse = (GetPageResponse) plpApiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(getPageResponse)) {
                categoryId = getPageResponse.objectId;
            }
        } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
            getPageResponse = (GetPageResponse) plpApiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(getPageResponse)) {
                categoryId = getPageResponse.objectId;
            }
        } else if ("similar_search".equalsIgnoreCase(baseUrlType)) {
            similarSearchAPIResponse = (SimilarSearchAPIResponse) plpApiBean;
        } else {
            Toast.makeText(activity, "BASEURLTYPE NOT HANDLE", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plp, container, false);

        setViews(view);

        // Sponsored products are requested here only for a list without any 'key[]=value' filter,
        // as the unfiltered variant. Filtered lists and later reloads get them after each
        // loadProducts response.
        if(AppUtils2.isNotEmpty(categoryId) && (!AppUtils2.isNotEmpty(filterString) || !filterString.contains("[]="))){
            setUpSponseredProduct(categoryId, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both strips read getView(), which is only set after onCreateView returns, so they run
        // here and not inside setViews.
        setUpShopByCategoryView();
        setTopFilters();
        try {
            CommonUtils.setElevationOnView(getView().findViewById(R.id.ll_top_block),getView().findViewById(R.id.view_layout_seperator1),14);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        onclickMidFilter();
        // The liker banner shows once for each auto-like success: the preference is cleared as
        // soon as it is read, and the filter bar is hidden while the banner is visible.
        isLikeUIVisibleForSession = false;
        try {
            if (PrefsHelper.getBoolean(activity, "is_auto_like_success", false)) {
                likerView.setVisibility(View.VISIBLE);
                PrefsHelper.putBoolean(activity, "is_auto_like_success", false);
                isLikeUIVisibleForSession = true;
                rlFilterSort.setVisibility(View.GONE);
                // The friend's discount value is also cleared on read, so the extra message
                // appears only once.
                int couponMoney = PrefsHelper.getInt(activity, "like_discount_value", 0);
                if (AppUtils2.isNotEmpty(couponMoney) && couponMoney != 0) {
                    PrefsHelper.putInt(activity, "like_discount_value", 0);
                    view.findViewById(R.id.iv_like_message_four).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.iv_like_message_four)).setText("Your friend has received " + '\u20B9' + couponMoney + " discount");
                    ((TextView) view.findViewById(R.id.iv_like_message_two)).setText("You have earned " + activity.getResources().getString(R.string.rupee_symbol) + PrefsHelper.getInt(activity, "invite_referral_cb_new", 0) + " " + CommonUtils.getReferralText(activity));
                    ((TextView) view.findViewById(R.id.iv_like_message_three)).setText("Use your " + CommonUtils.getReferralText(activity) + " in next order");
                } else {
                    view.findViewById(R.id.iv_like_message_four).setVisibility(View.GONE);
                }
            } else {
                likerView.setVisibility(View.GONE);
                rlFilterSort.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Listens for mid-filter taps in the list. A tap replaces the whole filterString with that
     * single value; for example, key 'size' and name 'm' give '&size[]=m&fsrc=size'. It then
     * reloads page 1 and updates the filter count badge.
     */
    private void onclickMidFilter() {
        // The observer is tied to the fragment's view lifecycle.
        midFilterViewModel.getMidfilterData().observe(getViewLifecycleOwner(), new Observer<MidFilterBean>() {
            @Override
            public void onChanged(MidFilterBean masterMidFilterBean) {
                filterString="";
                filterString="&"+masterMidFilterBean.getFilterkey()+"[]="+masterMidFilterBean.getName()+"&fsrc="+masterMidFilterBean.getFilterkey();
                mPageIndex = 1;
                isNewList = true;
                showProgressDialog();
                loadProducts();
                updateFilterDrawable(filterString);
            }
        });
    }

    /**
     * Finds and wires every view, creates the adapter and the two-column grid, and applies the
     * initial sort highlight, filter badge, similar-product header and category spinner state. The
     * order inside matters: tvFilterCount and tvSortBy must be found before updateFilterDrawable
     * and getSortByPosition use them, and likerView before onViewCreated touches it.
     */
    private void setViews(View view) {

        llTopBlock=(LinearLayout)view.findViewById(R.id.ll_top_block);

        rvList = view.findViewById(R.id.rv_list);

        // The padding is kept only when the fragment sits in a tab, that is, when from_tab is
        // true.
        if (getArguments() == null || !getArguments().getBoolean("from_tab")) {
            rvList.setPadding(0, 0, 0, 0);
        }

        rvList.addItemDecoration(new SimpleDividerItemDecoration(activity));
        // The scroll listener reads gridLayoutManager only when scroll events arrive, so it can be
        // added before the manager is created below.
        handleScrollStates();

        productListAdapter = new ProductListAdapter(plpApiBean, activity, productViewType, searchString, baseUrlType);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.addItemDecoration(new SimpleDividerItemDecoration(activity));
        // When the view mode's span count is 2, every item takes both spans. Otherwise adapter
        // view types 0 to 4 and 6 to 9 fill the whole row, and all other types take one of the two
        // columns, so two of them sit side by side.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return productViewType.getSpanCount() == 2 ? 2 :
                        ((productListAdapter.getItemViewType(position) == 1) ||
                                (productListAdapter.getItemViewType(position) == 2) ||
                                (productListAdapter.getItemViewType(position) == 3) ||
                                (productListAdapter.getItemViewType(position) == 4) ||
                                (productListAdapter.getItemViewType(position) == 0) ||
                                (productListAdapter.getItemViewType(position) == 9) ||
                                (productListAdapter.getItemViewType(position) == 6) ||
                                (productListAdapter.getItemViewType(position) == 7) ||
                                (productListAdapter.getItemViewType(position) == 8)) ? 2 : 1;
            }
        });
        // Gives the adapter the fragment's ViewModel; onclickMidFilter observes that same
        // instance.
        productListAdapter.setViewModel(midFilterViewModel);
        rvList.setAdapter(productListAdapter);

        /* Filter and Sort section */
        rlFilterSort = view.findViewById(R.id.rl_filter_sort);

        tvFilter = view.findViewById(R.id.tv_filter);
        llFilter = view.findViewById(R.id.ll_filter);
        llFilter.setOnClickListener(this);

        // The filter button shows only when the response carried filters.
        if (AppUtils2.isNotEmpty(filterKeyList)) {
            llFilter.setVisibility(View.VISIBLE);
        } else {
            llFilter.setVisibility(View.GONE);
        }

        tvSortBy = view.findViewById(R.id.tv_sort);
        llSort = view.findViewById(R.id.ll_sort);
        llSort.setOnClickListener(this);

        tvPriceSort = view.findViewById(R.id.tv_price_sort);
        llPriceSort = view.findViewById(R.id.ll_price_sort);
        llPriceSort.setOnClickListener(this);

        // The plp_price_sort_android preference controls whether the price-sort shortcut is shown.
        if (PrefsHelper.getBoolean(activity, "plp_price_sort_android", false)) {
            llPriceSort.setVisibility(View.VISIBLE);
        } else {
            llPriceSort.setVisibility(View.GONE);
        }

        imgPriceSort = view.findViewById(R.id.img_price_sort);
        tvFilterCount = view.findViewById(R.id.tv_filter_count);

        // Turns the sort passed in the arguments into its canonical fragment and highlights the
        // sort button when it is recognised.
        getSortByPosition(sortByString);

        imgGridListIcon = view.findViewById(R.id.img_grid_list_icon);
        imgGridListIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setViewType();
                productListAdapter.setProductViewType(productViewType);
                if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                    productListAdapter.notifyDataSetChanged();
                }
                if (productViewType == AppConfig.ViewMode.LIST_VIEW) {
                    // A view_type value of true records list mode in preferences.
                    PrefsHelper.putBoolean(activity, "view_type", true);
                    Toast.makeText(activity, "List view selected", Toast.LENGTH_SHORT).show();
                } else {
                    PrefsHelper.putBoolean(activity, "view_type", false);
                    Toast.makeText(activity, "Grid view selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /* Category section */
        rlSelectCategory = view.findViewById(R.id.rl_select_category);
        rlSelectCategory.setOnClickListener(this);
        tv_selectCategory = view.findViewById(R.id.tv_select_category);
        tv_selectCategory.setText(activity.getString(R.string.select_category));

        pbCategoryFilter = view.findViewById(R.id.progress_bar);

        // The spinner is shown up front for lists that may request hcategory or tree data. The
        // request callbacks hide it.
        if (plpApiBean != null && plpApiBean.hasHcategory) {
            pbCategoryFilter.setVisibility(View.VISIBLE);
        } else if (plpApiBean != null && !plpApiBean.hasHcategory && AppUtils2.isNotEmpty(baseUrlType)
                && ("search".equalsIgnoreCase(baseUrlType) || "category".equalsIgnoreCase(baseUrlType))) {
            pbCategoryFilter.setVisibility(View.VISIBLE);
        } else {
            pbCategoryFilter.setVisibility(View.GONE);
        }

        /* Similar Header section */
        rlSimilarHeader = view.findViewById(R.id.rl_similar_header);
        imgSimilarProduct = view.findViewById(R.id.img_similar_product);
        tvSimilarProductName = view.findViewById(R.id.tv_similar_product_name);
        tvSimilarProductPrice = view.findViewById(R.id.tv_similar_product_price);

        // Similar-product lists replace the filter bar with a header for the source product.
        if ("similar_search".equalsIgnoreCase(baseUrlType)) {
            rlFilterSort.setVisibility(View.GONE);
            rlSimilarHeader.setVisibility(View.VISIBLE);
            setSimilarHeader();
        } else {
            rlSimilarHeader.setVisibility(View.GONE);
        }
        updateFilterDrawable(filterString);
        // The initial page state is tracked once here. After that, updateProductList tracks only
        // new lists.
        trackPLPState(plpApiBean.breadCrumb, plpApiBean);

        likerView = view.findViewById(R.id.rl_liker);
        setTopHcategory(view);
    }

    /**
     * Builds the top hcategory chips in rv_topBrands, which setTopFilters also uses. It runs when
     * the response has categoryModels or a chip was tapped before, puts an 'All Categories' entry
     * with only a name at the front, and binds the adapter. A tap stores the chip's catId and
     * parentId as the rollback ids, makes the chip the current hcategory and reloads page 1.
     */
    private void setTopHcategory(View view){
        if(view==null) return;
        if(isTopHCategoryTapped||AppUtils2.isNotEmpty(plpApiBean.categoryModels)) {
            topHCategoryAdapter=new TopHCategoryAdapter(new ArrayList<CategoryModel>());
            CategoryModel categoryModel=new CategoryModel();
            categoryModel.name="All Categories";
            plpApiBean.categoryModels.add(0, categoryModel);
            topHCategoryAdapter.setTopHCategoryList(plpApiBean.categoryModels);
            RecyclerView rvTopHCategory = (RecyclerView) view.findViewById(R.id.rv_topBrands);
            if(plpApiBean.categoryModels == null && !isTopHCategoryTapped) {
                rvTopHCategory.setVisibility(View.GONE);
                return;
            }
            rvTopHCategory.setVisibility(View.VISIBLE);
            CommonUtils.setRecyclerViewLayoutManager(activity, rvTopHCategory, 1);
            rvTopHCategory.setAdapter(topHCategoryAdapter);
            topHCategoryAdapter.setOnClickTopFilterListener(new OnClickTopHCategoryListener() {
                @Override
                public void OnClickTopHCategory(CategoryModel topCategoryFilterList) {
                    isTopHCategoryTapped = true;
                    try {
                        totalProductCountForDisplay = 0;
                        if (topCategoryFilterList != null) {
                            parentHCategoryId = topCategoryFilterList.catId;
                            parentCategoryId = topCategoryFilterList.parentId;
                        }
                        // 'All Categories' has no catId, so choosing it sets hCategoryId to null
                        // and getFinalUrl adds no hcat_id.
                        setSelectedHcategory(topCategoryFilterList);
                        mPageIndex = 1;
                        isNewList = true;
                        showProgressDialog();
                        loadProducts();
                    }catch (Exception ex){
                        LogUtils.logException(ex);
                    }
                }
            });
        }
    }

    /**
     * Builds the shop-by-category chips. A selected chip makes its catId the categoryId, when it
     * has one, and makes its option the only filter: filterkey 'brand', optionId '7' and label
     * 'Brand' give '&brand[]=7&fsrc=Brand'. The tracking label goes to topFilterString. For search
     * lists getBaseUrl then adds '&cid=' with that categoryId.
     */
    private void setUpShopByCategoryView() {
        if(getView() == null) {
            return;
        }
        RecyclerView rvShopbyList=(RecyclerView)getView().findViewById(R.id.rv_shopbylist);
        if(plpApiBean.shopcategoryList == null || plpApiBean.shopcategoryList.size() == 0){
            rvShopbyList.setVisibility(View.GONE);
            return;
        }
        rvShopbyList.setVisibility(View.VISIBLE);
        CommonUtils.setRecyclerViewLayoutManager(activity,rvShopbyList,1);

        if(shopByCategoryAdapter==null){
            shopByCategoryAdapter=new ShopByCategoryAdapter(plpApiBean.shopcategoryList);
        }else {
            shopByCategoryAdapter.setShopByList(plpApiBean.shopcategoryList);
        }

        rvShopbyList.setAdapter(shopByCategoryAdapter);
        shopByCategoryAdapter.setOnShopByCategoryLisners(new OnClickShopBycategoryListener() {
            @Override
            public void onClickShopByCategory(ShopCategoryBean shopCategoryBean) {
                if(shopCategoryBean.isSelected) {
                    if(AppUtils2.isNotEmpty(shopCategoryBean.catId)){
                        categoryId=shopCategoryBean.catId;
                    }
                    filterString="&"+shopCategoryBean.filterkey+"[]="+shopCategoryBean.optionId+"&fsrc="+shopCategoryBean.filterLabel;
                    topFilterString = "Filter|" + shopCategoryBean.filterLabel +("_t-" + shopCategoryBean.catName +"_t");
                }else{
                    // Deselecting a chip sets categoryId to "-1" and clears the chip's filter
                    // string and the top-filter tracking text.
                    categoryId="-1";
                    filterString="";
                    topFilterString="";
                }
                mPageIndex = 1;
                isNewList = true;
                showProgressDialog();
                loadProducts();
            }
        });
    }

    /**
     * Fills the similar-product header with the source thumbnail (loading icon while it loads and
     * on error), the result count and the price passed in the arguments.
     */
    private void setSimilarHeader() {
        if (AppUtils2.isNotEmpty(similarSearchAPIResponse)) {
            ImageLoader imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
            imageLoader.get(similarSearchAPIResponse.thumbnail, ImageLoader.getImageListener(imgSimilarProduct, R.drawable.loading_icon, R.drawable.loading_icon));
            tvSimilarProductName.setText("Showing " + plpApiBean.productsCount + " similar products");
            String pidPrice = bundle.getString("plp_similar_product_price");
            tvSimilarProductPrice.setText(getString(R.string.rupee_symbol) + pidPrice);

        }
    }

    /**
     * Attaches the scroll behaviour: a count toast when scrolling stops, the liker banner's
     * visibility, and loading of the next page.
     */
    private void handleScrollStates() {
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    showProductCountToast();
                }

                if (isShowLikerView) {
                    if (likerView != null) {
                        likerView.setVisibility(View.GONE);
                    }
                } else {
                    if (isLikeUIVisibleForSession) {
                        if (likerView != null) {
                            likerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                if (dy > 0) //check for scroll down
                {
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = gridLayoutManager.getChildCount();
                    // Example: with 20 per page, 100 in total and 39 items loaded, totalItemsCount
                    // is 40. The next page loads once the first visible position plus the visible
                    // count reaches 40 - 10 = 30, for example 22 + 8.
                    totalItemsCount = gridLayoutManager.getItemCount() + 1;
                    // Paging stops once the loaded rows reach the server's total.
                    if (totalItemsCount < totalProductCount) {
                        if (firstVisibleItem + visibleItemCount >= totalItemsCount - (perPageProductCount / 2) && !loading) {
                            loading = true;
                            isNewList = false;
                            loadProducts(true);
                        }
                    }
                }
                isShowLikerView = dy > 0;
            }
        });

    }

    /**
     * Shows 'position of total' for the last visible row. Past row 10, ad and sponsored rows are
     * subtracted: a last position of 25 with 2 ads and 3 sponsored rows gives '20 of 150'. No
     * toast is shown when that result is not below the display total, and a negative result falls
     * back to the raw position.
     */
    private void showProductCountToast(){
        try {
            int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            int adCount = productListAdapter.getNumberOfAds();
            int sponseredProductCount=productListAdapter.getSponseredProductCount();
            if (lastVisiblePosition > 10) {
                int currentPosition=lastVisiblePosition-(adCount+sponseredProductCount);
                currentPosition=(currentPosition < 0)?lastVisiblePosition:currentPosition; // For Sponsered product
                LogUtils.logDebugTag("Test12", "currentPosition=" + currentPosition+"lastVisiblePosition="+lastVisiblePosition+"numberOfAds="+adCount+"sponseredProductCount="+sponseredProductCount);
                if(totalProductCountForDisplay > currentPosition)
                showToast(currentPosition + " of " + totalProductCountForDisplay);
            } else {
                // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing
                // is laid out, and that is shown as 0.
                if(lastVisiblePosition < 0) lastVisiblePosition = 0;
                showToast(lastVisiblePosition + " of " + totalProductCountForDisplay);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * Builds the toast on the application context with toast_layout. Failures are logged and no
     * toast is shown.
     */
    private void showToast(String message){
        try {
            CustomToast toast = new CustomToast(activity.getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            View layout = LayoutInflater.from(activity).inflate(R.layout.toast_layout, null);
            toast.setView(layout);
            TextView tv = layout.findViewById(R.id.tv_msg);
            tv.setText(message);
            toast.show();
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * Toggles between grid and list mode and sets the icon to the mode the next tap would select.
     * Setting the adapter again discards the existing view holders so rows are bound afresh for
     * the new mode. The first visible position is captured before this and restored after it.
     */
    private void setViewType() {
        if (productViewType == AppConfig.ViewMode.GRID_VIEW) {
            productViewType = AppConfig.ViewMode.LIST_VIEW;
            imgGridListIcon.setImageResource(R.drawable.ic_grid_view);
        } else if (productViewType == AppConfig.ViewMode.LIST_VIEW) {
            productViewType = AppConfig.ViewMode.GRID_VIEW;
            imgGridListIcon.setImageResource(R.drawable.ic_list_view);
        } else {
            productViewType = AppConfig.ViewMode.GRID_VIEW;
            imgGridListIcon.setImageResource(R.drawable.ic_list_view);
        }
        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        rvList.setAdapter(productListAdapter);
        rvList.scrollToPosition(firstVisiblePosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    	isTrackingActive = true;
        LogUtils.logException("ProductListFragment Destroy");
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onCategoryFilterApply);
        super.onDestroy();
    }

    /**
     * Load that replaces the list; used after filter, sort and category changes.
     */
    private void loadProducts() {
        loadProducts(false);
    }

    /**
     * Requests the page for the current state and handles the answer. isPageRequest marks a
     * next-page request from scrolling: on error it rolls mPageIndex back, and on success it skips
     * the top filter and sponsored product refresh. Callers set mPageIndex and isNewList first.
     * The URL is built before mPageIndex is incremented, so page 1 is sent and 2 is stored.
     */
    private void loadProducts(boolean isPageRequest) {
        // Without a network, loading is cleared so a later scroll can try again, and mPageIndex is
        // left unchanged.
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Internet Not Connected", Toast.LENGTH_LONG).show();
            loading = false;
            LoadingDialog.dismiss(mProgressDialog);
            return;
        }

        String finalUrl = getFinalUrl();
        LogUtils.logDebug("final url=============" + finalUrl);

        mPageIndex += 1;
        // The footer spinner stays until updateProductList, the catch block or onError hides it.
        productListAdapter.showLoadingFooter(true);
        if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
            productListAdapter.notifyDataSetChanged();
        }

        String extraVal = searchString;

        GetProductHelperBean pageHelperBean = new GetProductHelperBean();
        pageHelperBean.baseUrlType = baseUrlType;
        pageHelperBean.baseUrl = finalUrl;
        pageHelperBean.isOpenNewPLP = false;
        pageHelperBean.extraVal = extraVal;

        // The spell-correction and inference flags carry over from the original request.
        if (getProductHelperBean != null) {
            pageHelperBean.isSpellcorrection = getProductHelperBean.isSpellcorrection;
            pageHelperBean.isSearchInfered = getProductHelperBean.isSearchInfered;
        }

        PLPNetworkUtils.getInstance(activity).getProduct(activity, pageHelperBean, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse volleyResponse) {
                LogUtils.logDebug("volleyresponse==" + volleyResponse);
                try {
                    PLPApiBean plpApiBean = (PLPApiBean) volleyResponse;
                    loading = false;
                    LoadingDialog.dismiss(mProgressDialog);

                    if (AppUtils2.isNotEmpty(plpApiBean) && AppUtils2.isNotEmpty(plpApiBean.productList) && plpApiBean.productList.size() > 0) {

                        // mPageIndex has already moved on, so mPageIndex - 1 is the page just
                        // fetched. Pages after 1 are requested with nofilters_calc=1, so their
                        // filter, tree, top-filter and mid-filter data are copied from the bean
                        // already held before updateProductList replaces it.
                        if ((mPageIndex - 1) > 1) {
                            plpApiBean.filterList = filterKeyList;
                            plpApiBean.filterJson = PLPFragment.this.plpApiBean.filterJson;
                            plpApiBean.categoryTree = PLPFragment.this.plpApiBean.categoryTree;
                            plpApiBean.topFilterList = PLPFragment.this.plpApiBean.topFilterList;
							plpApiBean.filterLabelsJson = PLPFragment.this.plpApiBean.filterLabelsJson;
							plpApiBean.midFilterList = PLPFragment.this.plpApiBean.midFilterList;
                        }
                        PLPFragment.this.updateProductList(plpApiBean, isNewList);

                    } else {
                        // An empty search result resets the sort without reloading and opens the
                        // no-products screen with the query and the request context.
                        if ("search".equalsIgnoreCase(baseUrlType)) {
                            if (showRelevance()) {
                                sortByOnClickForRelevance(0);
                            } else {
                                sortByOnClick(-1);
                            }
                            Bundle bundle = new Bundle();

                            if (AppUtils2.isNotEmpty(searchString)) {
                                bundle.putString("search_string", searchString);
                            }

                            NPFFragment noProductFragment = new NPFFragment();

                            if (AppUtils2.isNotEmpty(getProductHelperBean)) {
                                bundle.putParcelable("plp_api_response_object", getProductHelperBean);
                            }
                            noProductFragment.setArguments(bundle);
                            ((VeldaniaBaseActivity) activity).addFragment(noProductFragment, "no_product_found");
                        } else {
                            Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();

                            // Other lists go back to the ids saved before the category change, and
                            // the saved pair is cleared.
                            hCategoryId = parentHCategoryId;
                            categoryId = parentCategoryId;
                            parentHCategoryId = null;
                            parentCategoryId = null;
                        }
                    }

                    // Sort feedback: at most one toast per tap (see isToastShown), plus the price
                    // icon update.
                    if (isFromSortBy || isFromPriceSortBy) {
                        if (isFromSortBy) {
                            if (selectedSortBy == 1) {
                                if(!isToastShown) {
                                    isToastShown = true;
                                    Toast.makeText(activity, "Low to High Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal));
                            } else if (selectedSortBy == 2) {
                                if(!isToastShown) {
                                    isToastShown = true;
                                    Toast.makeText(activity, "High to Low Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal));
                            } else {
                                if(!isToastShown) {
                                    isToastShown = true;
                                    Toast.makeText(activity, "Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (isFromPriceSortBy) {
                            // priceSort has already flipped isLowToHighPriceSort, so false here
                            // means low-to-high was just applied. The icon then shows high-to-low,
                            // the direction of the next tap.
                            if (!isLowToHighPriceSort) {
                                if(!isToastShown){
                                    isToastShown = true;
                                    Toast.makeText(activity, "Low to High Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal));
                            } else {
                                if(!isToastShown){
                                    isToastShown = true;
                                    Toast.makeText(activity, "High to Low Sort Applied", Toast.LENGTH_SHORT).show();
                                }
                                imgPriceSort.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal));
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure while applying the response still clears loading, the dialog and
                    // the footer.
                    loading = false;
                    LoadingDialog.dismiss(mProgressDialog);
                    try {
                        productListAdapter.showLoadingFooter(false);
                        if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                            productListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e2) {
                    }
                }

                //update category filter
                if (!isPageRequest) {
                    //reset top filters
                    setTopFilters();

                    // Sponsored products are requested again with isHaveFilters true when a
                    // 'key[]=' filter, a chosen sort or an hcategory is active; the merge then
                    // puts them after the organic items.
                    if (AppUtils2.isNotEmpty(categoryId)) {
                        if ((AppUtils2.isNotEmpty(filterString) && filterString.contains("[]="))
                                || (AppUtils2.isNotEmpty(sortByString) && selectedSortBy != -1)
                                    || AppUtils2.isNotEmpty(hCategoryId)) {
                            setUpSponseredProduct(categoryId, true);
                        } else {
                            setUpSponseredProduct(categoryId, false);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                loading = false;
                // A failed next-page request gives the page number back so the next scroll asks
                // for the same page. A failed full reload leaves it, because every full reload
                // sets mPageIndex to 1 first.
                if (isPageRequest) {
                    mPageIndex -= 1;
                }
                LoadingDialog.dismiss(mProgressDialog);
                productListAdapter.showLoadingFooter(false);
                if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                    productListAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Applies a non-empty response. The response becomes the current bean, the totals and page
     * size are refreshed, and the display total is taken only when it was reset to 0. New lists
     * replace the adapter data, scroll to the top and rebuild the hcategory chips; further pages
     * are appended with updateList. Only new lists are tracked.
     */
    private void updateProductList(PLPApiBean plpApiBean, boolean isNewList) {
        try {
            if (AppUtils2.isNotEmpty(plpApiBean)) {
                this.plpApiBean = plpApiBean;

                if (AppUtils2.isNotEmpty(this.plpApiBean.productList)) {
                    totalProductCount = NumberUtils.parseIntOrZero(this.plpApiBean.productsCount);

                    if(totalProductCountForDisplay<=0) {
                        totalProductCountForDisplay = totalProductCount;
                    }
                    perPageProductCount = NumberUtils.parseIntOrZero(this.plpApiBean.itemsPerPage);
                    if (isNewList) {
                        productListAdapter.setList(this.plpApiBean, activity, productViewType, baseUrlType);
                        rvList.scrollToPosition(0);

                        setTopHcategory(getView());
                    } else {
                        productListAdapter.updateList(this.plpApiBean, activity, productViewType, baseUrlType);
                    }
                }
            }
            productListAdapter.showLoadingFooter(false);
            if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                productListAdapter.notifyDataSetChanged();
            }
            if(isNewList)
            trackPLPState(this.plpApiBean.breadCrumb, this.plpApiBean);
        } catch (Exception ex) {
            LogUtils.logException(ex);
            productListAdapter.showLoadingFooter(false);
            if (rvList != null && !rvList.isComputingLayout() && isAdded()) {
                productListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Count badge on the filter button, set by updateFilterDrawable.
     */
    private TextView tvFilterCount;

    /**
     * Routes taps on the filter, sort, price-sort and category controls. Sort taps set
     * isToastShown to false so the response that follows shows its toast.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_filter) {
            openFilterActivity();
        } else if (view.getId() == R.id.ll_sort) {
            isToastShown = false;
            if(showRelevance()){
                sortByRelevance();
            }else {
                sortBy();
            }
        } else if (view.getId() == R.id.ll_price_sort) {
            isToastShown = false;
            priceSort();
        } else if (view.getId() == R.id.rl_select_category) {
            openCategoryActivity();
        }

    }

    /**
     * Category lists without hcategory use the tree screen; every other list uses the hcategory
     * screen.
     */
    private void openCategoryActivity() {
        if (AppUtils2.isNotEmpty(plpApiBean) && !plpApiBean.hasHcategory && AppUtils2.isNotEmpty(baseUrlType) && "category".equalsIgnoreCase(baseUrlType)) {
         handleTreeCategoryFilter();
            } else {
                handleCategoryFilter();
            }
    }

    /**
     * Opens the filter screen with filter and category data parsed again from the current bean,
     * plus the base URL, sort and hcategory id. The screen is started through the host activity,
     * so its result reaches this fragment's onActivityResult only when the activity passes it on.
     */
    private void openFilterActivity() {

        try {
            Bundle bundle = new Bundle();

            if (AppUtils2.isNotEmpty(plpApiBean)) {
                parseFilterData();
                bundle.putParcelableArrayList("plp_filter_string_data", filterKeyList);
                bundle.putString("plp_base_url", getBaseUrl());
                bundle.putString("sort_by", getSortByString());
                bundle.putString("plp_base_url_type", baseUrlType);
                bundle.putString("hcategory_id", hCategoryId);
                bundle.putParcelableArrayList("plp_category_filter_data", categoryFilterList);
            }

            try {
                if (AppUtils2.isNotEmpty(getProductHelperBean)) {
                    bundle.putParcelable("plp_api_response_object", getProductHelperBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent = new Intent(activity, PLPFilterActivity.class);
            intent.putExtra("plp_filter_data", bundle);
            intent.putExtra("is_treecategoryloaded",isTreeCategoryLoad);
            activity.startActivityForResult(intent, REQUESTCODE_FILTER_APPLY);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Applies a choice from the six-row sheet used in relevance mode, where 0 is Relevance and 1
     * to 5 are price up, price down, popularity, discount and newest. It highlights the sort
     * button, stores the query fragment and resets paging, but tracks and reloads only for rows 1
     * to 5. Choosing Relevance, or passing -1, clears the fragment without reloading.
     */
    private void sortByOnClickForRelevance(int sortBy){
        if (sortBy == -1) {
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_normal, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
            selectedSortBy = -1;
            isFromSortBy = false;
        } else {
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            selectedSortBy = sortBy;
            isFromSortBy = true;
        }

        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        switch (sortBy) {
            case 0: // relevance
                sortByString = "";
                contextData.put("appfiltersort", "Sort|Relevance");
                break;
            case 1: // Price Low to high
                sortByString = "&sort_by=sort_price&sort_order=asc";
                contextData.put("appfiltersort", "Sort|Price Low to high");
                break;
            case 2: // Price high to low
                sortByString = "&sort_by=sort_price&sort_order=desc";
                contextData.put("appfiltersort", "Sort|Price high to low");
                break;
            case 3: // Popularity
                sortByString = "&sort_by=popularity&sort_order=desc";
                contextData.put("appfiltersort", "Sort|Popularity");
                break;
            case 4: // Discount
                sortByString = "&sort_by=discount_percentage&sort_order=desc";
                contextData.put("appfiltersort", "Sort|Discount");
                break;
            case 5: // What's new
                sortByString = "&sort_by=newarrivals&sort_order=desc";
                contextData.put("appfiltersort", "Sort|What's New");
                break;
            default:
                sortByString = "";
                break;
        }
        mPageIndex = 1;
        isNewList = true;
        if (sortBy != -1 && sortBy != 0) {
            try {
                contextData.put("&&events", "event29");
                if (AppUtils2.isNotEmpty(categoryId))
                    contextData.put("myapp.cid", categoryId);

                OmnitureTrackingHelper.trackAction(activity, "appfiltersort", contextData, true);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            showProgressDialog();
            loadProducts();
        }
    }

    /**
     * Counterpart of sortByOnClickForRelevance for the five-row sheet without Relevance, where 0
     * is price low to high. Passing -1 clears the sort without reloading. isFromSortBy is left
     * unchanged while isFromPriceSortBy is set, so the response shows the price-sort toast.
     */
    private void sortByOnClick(int sortBy) {
        if (sortBy == -1) {
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_normal, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.price_one));
            selectedSortBy = -1;
            if (!isFromPriceSortBy)
                isFromSortBy = false;
        } else {
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            selectedSortBy = sortBy;
            if (!isFromPriceSortBy)
                isFromSortBy = true;
        }

        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        switch (sortBy) {
            case 0: // Price Low to high
                sortByString = "&sort_by=sort_price&sort_order=asc";
                contextData.put("appfiltersort", "Sort|Price Low to high");
                break;
            case 1: // Price high to low
                sortByString = "&sort_by=sort_price&sort_order=desc";
                contextData.put("appfiltersort", "Sort|Price high to low");
                break;
            case 2: // Popularity
                sortByString = "&sort_by=popularity&sort_order=desc";
                contextData.put("appfiltersort", "Sort|Popularity");
                break;
            case 3: // Discount
                sortByString = "&sort_by=discount_percentage&sort_order=desc";
                contextData.put("appfiltersort", "Sort|Discount");
                break;
            case 4: // What's new
                sortByString = "&sort_by=newarrivals&sort_order=desc";
                contextData.put("appfiltersort", "Sort|What's New");
                break;
            default:
                sortByString = "";
                break;
        }
        mPageIndex = 1;
        isNewList = true;
        if (sortBy != -1) {
            try {
                contextData.put("&&events", "event29");
                if (AppUtils2.isNotEmpty(categoryId))
                    contextData.put("myapp.cid", categoryId);

                OmnitureTrackingHelper.trackAction(activity, "appfiltersort", contextData, true);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            showProgressDialog();
            loadProducts();
        }
    }

    /**
     * Opens the hcategory screen only when the hcategory response is stored, no request is
     * loading, and the response has a non-empty hcategory array. The response goes into the extras
     * as a gzip-compressed byte array, along with the current selection and the uniqueKey that
     * onCategoryFilterApply compares.
     */
    private void handleCategoryFilter() {
        if (AppUtils2.isNotEmpty(categoryFilterResponse) && !isCategoryFilterLoading) {
            try {
                JSONObject jsonObject = new JSONObject(categoryFilterResponse);
                if (jsonObject.has("hcategory")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("hcategory");
                    if (jsonArray.length() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("selected_category", selectedCategory);
                        bundle.putByteArray("category_filter_response", FileUtils.gzipCompress(categoryFilterResponse));
                        bundle.putString("plp_base_url", baseUrlType);
                        bundle.putString("plp_unique_object", uniqueKey);

                        Intent intent = new Intent(activity, CategoryFilterActivity.class);
                        intent.putExtra("data", bundle);

                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Builds the product URL from the base URL followed by hcat_id, filters, sort and page.
     * Example: with hCategoryId '55', filterString '&size[]=m&hcat_id=12&fsrc=size' and page 3,
     * '&hcat_id=12' is removed from the field itself, and the result is base +
     * '&hcat_id=55&size[]=m&fsrc=size' + sort + '&page=3&nofilters_calc=1'. Inferred-search and
     * spell-correction flags are added last.
     */
    private String getFinalUrl() {
        String baseUrl = getBaseUrl();

        if (AppUtils2.isNotEmpty(hCategoryId)) {
            Uri uri = Uri.parse("?" + filterString);

			String tempHcatId = uri.getQueryParameter("hcat_id");
            LogUtils.logDebugTag("Test1234567", "TempHcatId = " + tempHcatId);
			if (AppUtils2.isNotEmpty(tempHcatId)) {
				filterString = filterString.replace("&hcat_id=" + tempHcatId, "");
			}

			baseUrl = baseUrl + "&hcat_id=" + hCategoryId;
        }

        // A null filterString becomes '' so the concatenation below does not insert 'null'.
        if (!AppUtils2.isNotEmpty(filterString)) {
            filterString = "";
        }

        String finalUrl = baseUrl + filterString + getSortByString() + "&page=" + mPageIndex;

        // Only page 1 asks the server to compute filters; loadProducts copies them onto later
        // pages.
        if (mPageIndex > 1) {
            finalUrl = finalUrl+ "&nofilters_calc=1";
        }
        
        if (productListAdapter != null && productListAdapter.isShowInferSearch()) {
			finalUrl = finalUrl + "&app_searchinferred=1";
        }

        // This reads getProductHelperBean, which onCreate takes from the arguments.
        if(getProductHelperBean.isSpellcorrection) {
        	finalUrl = finalUrl + "&spellcorrection=0";
        }

        return finalUrl;
    }

    private String getSortByString() {
        if (AppUtils2.isNotEmpty(sortByString)) {
            return sortByString;
        }
        return "";
    }

    /**
     * Picks the base URL by list type. Category lists with hcategory use categoryId and add
     * seo_name and pageType when pageType is 'x'. Category lists without hcategory put hCategoryId
     * in place of categoryId once a category is chosen. Search URL-encodes the query as UTF-8,
     * falling back to the raw text, adds the z value, and adds cid when shop-by chips exist. Other
     * types use seoName, merchantCompanyId or brandId; anything else yields '' and a toast.
     */
    private String getBaseUrl() {
        String baseUrl = "";
        if ("category".equalsIgnoreCase(baseUrlType) && plpApiBean.hasHcategory) {
            baseUrl = ServiceUrls.categoryUrl + categoryId;
            if (AppUtils2.isNotEmpty(seoName)) {
                if (getProductHelperBean != null && "x".equalsIgnoreCase(getProductHelperBean.pageType)) {
                    baseUrl = baseUrl + "&seo_name=" + seoName + "&pageType=" + getProductHelperBean.pageType;
                }
            }
        } else if ("search".equalsIgnoreCase(baseUrlType)) {
            String encodedSearchString;
            try {
                encodedSearchString = URLEncoder.encode(searchString, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                encodedSearchString = searchString;
            }
            baseUrl = ServiceUrls.searchUrl + encodedSearchString + "&z=" + AppUtils2.getZettataValue(activity);
            if (AppUtils2.isNotEmpty(plpApiBean) && AppUtils2.isNotEmpty(plpApiBean.shopcategoryList)) {
                baseUrl += "&cid=" + categoryId;
            }
        } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
            baseUrl = ServiceUrls.pageUrl + seoName;
        } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
            baseUrl = ServiceUrls.merchantStoreUrl + merchantCompanyId;
        } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
            baseUrl = ServiceUrls.productsByBrandUrl + brandId;
        } else if ("category".equalsIgnoreCase(baseUrlType)&& AppUtils2.isNotEmpty(plpApiBean) && !plpApiBean.hasHcategory) {
            if(AppUtils2.isNotEmpty(hCategoryId)) {
                baseUrl = ServiceUrls.categoryUrl + hCategoryId;
            }else{
                baseUrl = ServiceUrls.categoryUrl + categoryId;
            }
        } else {
            Toast.makeText(activity, "NOT HANDLE", Toast.LENGTH_SHORT).show();
        }
        return baseUrl;
    }

    /**
     * Applies the filter screen's result. It clears both sort-feedback flags so no sort toast
     * follows, resets the display total, reloads with the returned filter_string and tracks the
     * filter_string_tracking label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUESTCODE_FILTER_APPLY && resultCode == Activity.RESULT_OK && data != null) {
            totalProductCountForDisplay = 0;
            isFromPriceSortBy = false;
            isFromSortBy = false;
            Bundle bundle = data
                    .getBundleExtra("data");
            filterString = bundle.getString("filter_string");
            filterProducts(filterString);
            String string = bundle.getString("filter_string_tracking");
            trackFilterButtonClick(string);
        }
    }

    /**
     * Reloads page 1 and refreshes everything derived from the filter: both category requests and
     * the filter badge. The parameter feeds only those derived calls, while loadProducts reads the
     * filterString field, so callers assign the field first.
     */
    private void filterProducts(String filterString) {
        mPageIndex = 1;
        isNewList = true;
        showProgressDialog();
        loadProducts();
        setUpCategoryFilter(filterString);
        setUpTreeCategoryFilter(filterString);
        updateFilterDrawable(filterString);
    }

    private void trackFilterButtonClick(String string) {
    	trackFilterButtonClick(string, false);
    }
    
    private void trackFilterButtonClick(String string, boolean isTopFilter) {
        if(string==null)
            return;
        try {

            if (string.startsWith("&")) {
                String trackString = "Filter|" + string.substring(1);
                string = trackString;
            }

            try{
                // A trailing ' , ' separator is cut off before the entries are split.
                if (string.endsWith(" , ")) {
                    string = string.substring(0, string.length() - 3);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // '[]=' becomes '-', and a final comma is added so the last entry splits like the
            // others.
            string = string.replaceAll("\\[\\]=", "-")+",";

            String trackString ="";
            String value="";
            try {
                if (string.contains(",")) {
                    for (int i = 0; i < string.split(",").length; i++) {
                        trackString =trackString+ string.split(",")[i].split("@@#@@")[1] + "|";
                        value = value + string.split(",")[i].split("@@#@@")[0] + ",";
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                if (value.endsWith(",")) {
                    value = value.substring(0, value.length() - 1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Drops the last character, which the loop leaves as '|'.
                if (trackString.endsWith("")) {
                    trackString = trackString.substring(0, trackString.length() - 1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(isTopFilter){
                trackString = trackString+"_t";
            }
            if (value.trim().equalsIgnoreCase("Filter|availability-In stock")) {
                return;
            }
            Hashtable<String, Object> tracking = new Hashtable<String, Object>();
            tracking.put("appfiltersort", value);
            tracking.put("&&events", "event29");
            tracking.put("myapp.filterid", trackString);
            if (AppUtils2.isNotEmpty(categoryId))
                tracking.put("myapp.cid", categoryId);
            OmnitureTrackingHelper.trackAction(activity, "appfiltersort", tracking, true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Fetches the hcategory data for this list as plain text. For search, the URL carries the
     * encoded query, filters, sort, the z value, bannersource=A and, when zone boosting is on in
     * preferences, the zone code and city id. Other lists use the hCategory URL with availability
     * preset in fsrc. On success the body is stored, the category row shows only for a non-empty
     * hcategory array, and an hcat_id already present in filterString is preselected.
     */
    public void getCategoryFilterList(Context context, String queryString) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    isCategoryFilterLoading = false;
                    categoryFilterResponse = response;

                    JSONArray jsonArray = null;
                    try {
                        jsonArray = JsonUtils.getJsonArray("hcategory", new JSONObject(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (AppUtils2.isNotEmpty(jsonArray) && jsonArray.length() > 0) {
                        rlSelectCategory.setVisibility(View.VISIBLE);
                        pbCategoryFilter.setVisibility(View.GONE);
                    } else {
                        rlSelectCategory.setVisibility(View.GONE);
                        pbCategoryFilter.setVisibility(View.GONE);
                    }
                    if (AppUtils2.isNotEmpty(filterString)) {
                        Uri uri = Uri.parse("?" + filterString);
                        String hcatId = uri.getQueryParameter("hcat_id");
                        // The stored body is parsed again to find the model whose id matches
                        // hcat_id.
                        selectedCategory = getSelectedHCat(hcatId);
                        if (AppUtils2.isNotEmpty(selectedCategory)) {
                            setSelectedHcategory(selectedCategory);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    isCategoryFilterLoading = false;
                    rlSelectCategory.setVisibility(View.GONE);
                    pbCategoryFilter.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public String parseData(String rawData) {
                return rawData;
            }
        };

        // Set before sending so handleCategoryFilter ignores taps until a callback clears it.
        isCategoryFilterLoading = true;
        NetworkRequest<String> networkRequest = new NetworkRequest<String>(context, String.class, responseListener);
        networkRequest.setRequestMethod(0);
        Map<String, String> headersParams = new HashMap<>();
        headersParams.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(headersParams);
        String url;
        if ("search".equalsIgnoreCase(baseUrlType)) {
            String encodedSearchString;
            try {
                encodedSearchString = URLEncoder.encode(searchString, "UTF-8");
            } catch (Exception e) {
                encodedSearchString = searchString;
            }
            url = ServiceUrls.searchHCategoryUrl + encodedSearchString + "&" + queryString + getSortByString()+ "&app_version=1"+ "&z="+ AppUtils2.getZettataValue(activity);
            //for banner source
            
            url += "&bannersource=A";

            try {
				if (PrefsHelper.getBoolean(activity, "configCategoryZoneBoosting", false)) {
					String zoneCode = PrefsHelper.getString(activity,Constants.currentZoneCode,"0000");
					String cityId = PrefsHelper.getString(activity, Constants.currentCityId, "");
					url += "&sc_z=" + zoneCode + "&sc_p=" + cityId;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

        } else {
            url = ServiceUrls.hCategoryUrl + "&fsrc=availability:1&"+ queryString + getSortByString()+ "&app_version=1";
        }
        LogUtils.logDebugTag("Test12345", url);
        networkRequest.execute(url);
    }

    /**
     * For category lists without hcategory only, refreshes the filter badge after a category
     * broadcast.
     */
    private void manageTreeCategory(CategoryModel selectedCategory){
        if(AppUtils2.isNotEmpty(plpApiBean) && !plpApiBean.hasHcategory && AppUtils2.isNotEmpty(baseUrlType) && "category".equalsIgnoreCase(baseUrlType)) {
            updateFilterDrawable(filterString);
        }
    }

    /**
     * Makes a model the current hcategory. Its name becomes the category label, its catId becomes
     * the hCategoryId read by getFinalUrl, getBaseUrl and setUpTreeCategoryFilter, and the choice
     * is tracked. A null model restores the default label and sets hCategoryId to '', which those
     * methods treat as no category.
     */
    private void setSelectedHcategory(CategoryModel categoryModel){
        if(AppUtils2.isNotEmpty(categoryModel)){
            String selectedHcategoryid = categoryModel.catId;
            LogUtils.logDebug("hCatId============" + selectedHcategoryid);
            String selectedCatName = categoryModel.name;
            if(tv_selectCategory != null) {
                tv_selectCategory.setText(selectedCatName);
            }
            hCategoryId = selectedHcategoryid;
            selectedCategory = categoryModel;
            hCategoryTracking(selectedCatName);
        }else{
            if(tv_selectCategory != null) {
                tv_selectCategory.setText(getResources().getString(R.string.select_category));
            }
            hCategoryId = "";
            selectedCategory = null;
        }
    }

    /**
     * Reports the category choice as 'Filter|Category-<name>' with event29.
     */
    private void hCategoryTracking(String selectedCatName) {
        try {
            Hashtable contextData = new Hashtable();
            contextData.put("appfiltersort", "Filter|Category" + "-" + selectedCatName);
            contextData.put("&&events", "event29");
            OmnitureTrackingHelper.trackAction(activity, "appfiltersort", contextData);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    
    /**
     * Shows the six-row sort sheet used when showRelevance() is true, with the row for
     * selectedSortBy drawn active. When no row is selected, Relevance is drawn active. The chosen
     * row goes to sortByOnClickForRelevance.
     */
    private void sortByRelevance(){
    	switch (selectedSortBy) {
    	case 0:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_active), "Relevance")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClickForRelevance(which);
                        }
                    }).show();
			break;

		case 1:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_active), "Price Low to High")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClickForRelevance(which);
                        }
                    }).show();
			break;

		case 2:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_active), "Price High to Low")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClickForRelevance(which);
                        }
                    }).show();
			break;

		case 3:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_active), "Popularity")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClickForRelevance(which);
                        }
                    }).show();
			break;

		case 4:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_active), "Discount")
                    .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClickForRelevance(which);
                        }
                    }).show();
			break;

		case 5:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_active), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClickForRelevance(which);
                        }
                    }).show();
			break;
		default:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_active), "Relevance")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClickForRelevance(which);
                        }
                    }).show();
			break;
		}
    }


    /**
     * Shows the five-row sort sheet used when relevance mode is off, with the current row drawn
     * active. When nothing is selected, every row is drawn normal. The chosen row goes to
     * sortByOnClick.
     */
    private void sortBy() {
		switch (selectedSortBy) {
		case 0:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_active), "Price Low to High")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClick(which);
                        }
                    }).show();
			break;

		case 1:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_active), "Price High to Low")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClick(which);
                        }
                    }).show();
			break;

		case 2:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_active), "Popularity")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClick(which);
                        }
                    }).show();

			break;

		case 3:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_active), "Discount")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClick(which);
                        }
                    }).show();
			break;

		case 4:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_active), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClick(which);
                        }
                    }).show();
			break;

		default:
            new BottomSheet.Builder(activity)
                    .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                    .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                    .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                    .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                    .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sortByOnClick(which);
                        }
                    }).show();
			break;
		}
	}

    /**
     * Switches between price low-to-high and high-to-low on each tap, using the row index that
     * means that sort in the active sheet: 1 and 2 in relevance mode, 0 and 1 otherwise.
     * isFromPriceSortBy stays set until a filter screen result clears it.
     */
    private void priceSort() {
        isFromPriceSortBy = true;
        if (isLowToHighPriceSort) {
            if(showRelevance()) {
                sortByOnClickForRelevance(1);
            }else{
                sortByOnClick(0);
            }
            isLowToHighPriceSort = false;
        } else {
            if(showRelevance()) {
                sortByOnClickForRelevance(2);
            }else{
                sortByOnClick(1);
            }
            isLowToHighPriceSort = true;
        }
    }

    /**
     * Stores the dialog so that loadProducts can dismiss it when the request ends.
     */
    private void showProgressDialog() {
        mProgressDialog = LoadingDialog.show(activity, "", "");
    }

    /**
     * Sends the page-state analytics. A breadcrumb 'A///B///C' becomes 'A:B:C' and is split into
     * meta, sub and leaf levels. The zone is the saved zone code followed by Manual when a pincode
     * is stored, or Auto otherwise. Search lists add the query source and the top products; other
     * lists add the A/B label and the big-sale type. Both report up to 10 numeric product ids with
     * prices, for example '|101|102' and '|499|250'. The leaf level is also logged to Firebase.
     */
    private void trackPLPState(String breadCrumb, PLPApiBean plpApiBean) {
        String[] appcrumbs = new String[3];
        if(breadCrumb!=null) {
            try {
                breadCrumb = breadCrumb.replaceAll("///", "/");
                breadCrumb = breadCrumb.replace("/", ":");
                appcrumbs = AppUtils2.buildHierarchy(breadCrumb.split(":"));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        try {
            String pincode = PrefsHelper.getString(activity, Constants.pincodeForZone, "");
            String zone;
            String zoneCode = PrefsHelper.getString(activity, Constants.currentZoneCode, "0000");
            if (pincode.length() > 0) {
                zone = zoneCode + "|Manual";
            } else {
                zone = zoneCode + "|Auto";
            }

            OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder = new OmnitureTrackingHelper().new OmnituereDataBuilder();

            if (appcrumbs != null) {
                omnituereDataBuilder.metaLevProp(appcrumbs[0]).subLevpPop(appcrumbs[1]).leafLevpPop(appcrumbs[2]);
            }
            // Search lists use fixed page names; other lists use 'Home:' plus the colon
            // breadcrumb, for example 'Home:A:B:Product List'. The result count is prefixed with
            // 'plp|' outside search.
            omnituereDataBuilder
                    .setPageName(baseUrlType != null && "search".equalsIgnoreCase(baseUrlType) ?
                            "Search Results Page" : "Home:" + breadCrumb + ":Product List")
                    .setPageType(baseUrlType != null && "search".equalsIgnoreCase(baseUrlType) ?
                            "Search Results Page" : AppConfig.isCampaignPLP ? "Deals" : "PLP:" + appcrumbs[0] == null ? "" : "PLP:" + appcrumbs[0])
                    .setIntCamp(getCampaignName())
                    .setLocationAttr(zone)
                    .setSearchResultCount(baseUrlType.equalsIgnoreCase("search") ? "" + totalProductCount : "plp|" + totalProductCount)
                    .setPLPSEO(breadCrumb);

            if (AppUtils2.isNotEmpty(categoryId))
                omnituereDataBuilder.setCategoryId(categoryId);

            String searchVersion = "";
            if(AppUtils2.isNotEmpty(searchAPIResponse)){
                searchVersion =searchAPIResponse.searchVersion;
                LogUtils.logDebugTag("Test12345",searchVersion);
            }

            if (baseUrlType != null && "search".equalsIgnoreCase(baseUrlType)) {
                SearchAPIResponse response = (SearchAPIResponse) plpApiBean;

                String queryData;

                if(AppUtils2.isNotEmpty(searchString)) {
                    try {
                        queryData = URLDecoder.decode(searchString, "UTF-8");
                    } catch (Exception e) {
                        queryData = searchString;
                    }
                } else {
                    queryData = searchString;
                }
                if (AppUtils2.isNotEmpty(queryData)) {
                    queryData = queryData.toLowerCase();
                }

                // At most one query source is set in this block, in order: spell correction,
                // auto-suggest, spell click, trending, recent or none. The trending and recent
                // flags are cleared after use so each is reported only once.
                if (response.isSpellcorrected) {
                    omnituereDataBuilder.setSpellQuery(queryData + "|Spellshow|" + response.spellSource + "|" + response.spellCorrectedQuery + "|None");
                } else {
                    if (AppUtils2.isNotEmpty(getProductHelperBean) && getProductHelperBean.autoSuggestPosition != -1) {
                        // A selectedSearchCat other than null or '-1' is reported as a category
                        // suggestion, and anything else as a keyword suggestion. The value ends
                        // with the typed input, or 'None' when there is none.
                        if (getProductHelperBean.selectedSearchCat != null && !getProductHelperBean.selectedSearchCat.equalsIgnoreCase("-1")) {
                            if(AppUtils2.isNotEmpty(autoSuggestInput)){
                                omnituereDataBuilder.setASQuery(queryData+"|"+"AS"+"|category - "+ getProductHelperBean.selectedSearchCat+"|sequence-"+getProductHelperBean.autoSuggestPosition+"|"+autoSuggestInput);
                            }else {
                                omnituereDataBuilder.setASQuery(queryData+"|"+"AS"+"|category - "+ getProductHelperBean.selectedSearchCat+"|sequence-"+getProductHelperBean.autoSuggestPosition+"|"+"None");
                            }
                        } else {
                            if(AppUtils2.isNotEmpty(autoSuggestInput)){
                                omnituereDataBuilder.setASQuery(queryData+"|"+"AS"+"|keyword"+"|sequence-"+getProductHelperBean.autoSuggestPosition+"|"+autoSuggestInput);
                            }else {
                                omnituereDataBuilder.setASQuery(queryData+"|"+"AS"+"|keyword"+"|sequence-"+getProductHelperBean.autoSuggestPosition+"|"+"None");
                            }
                        }
                    } else if (IS_SPELL_CLICK) {
                        omnituereDataBuilder.setSpellQuery(queryData + "|Spellclick|None|None|None");
                    }else if(getProductHelperBean.isTrendingResult){
                        omnituereDataBuilder.setQuery(queryData + "|" + "Trending" +"|None|None|None");
                        getProductHelperBean.isTrendingResult = false;
                    }else if(getProductHelperBean.isRecentSearch){
                        omnituereDataBuilder.setQuery(queryData + "|" + "Recent" +"|None|None|None");
                        getProductHelperBean.isRecentSearch = false;
                    }else {
                        omnituereDataBuilder.setQuery(queryData + "|" +"None"+"|None|None|None");
                    }
                }
                // Inferred and home-block searches call setQuery after the source chosen above.
                if(response.showSearchinfer){
                    omnituereDataBuilder.setQuery(queryData + "|" + "Inferred" + "|None|Keyword|"+response.initialQuery);
                }

                if(getProductHelperBean.isFromHomeBlock){
                    omnituereDataBuilder.setQuery(queryData + "|" + "Home" + "|None|None|None");
                }

                if (response.isShopByTopfilter && AppUtils2.isNotEmpty(topFilterString)) {
                    omnituereDataBuilder.setDynamicContextData("appfiltersort", topFilterString);
                }

                omnituereDataBuilder.setAPPAttr("Search:"+ queryData)
                        .setAPPClick("InternalSearch:"+ searchVersion)
                        .metaLevProp("Search Result Page")
                        .subLevpPop("Search Result Page")
                        .leafLevpPop("Search Result Page")
                        .setEvents("event5");

                PrefsHelper.getString(activity, "omniture_visiter_marketing_id", "");

                try {
                    AppsFlyerTracker.trackEvent(activity, "Search performed", URLDecoder.decode(queryData, "UTF-8"));

                }catch (Exception e){
                    LogUtils.logException(e);
                }

                try {
                    // The inferred category id, name and leaf id are sent as one value in the form
                    // 'id^name|leaf'.
                    omnituereDataBuilder.setDynamicContextData("myapp.newsearchresults",response.infercatId +"^" +response.inferCatName+"|" +response.leafInferId);
                }catch (Exception e){
                    LogUtils.logException(e);
                }


                int k = 0;
                String pid1 = "";
                String sales1="";
                try {
                    for(int i = 0; i < plpApiBean.productList.size(); i++){
                        // Only the first 10 products with an all-digit id count, so rows such as
                        // 'Ads' are skipped. Each price is AppUtils2.minPositive over the list,
                        // sale and third prices.
                        if(k < 10 && TextUtils.isDigitsOnly(plpApiBean.productList.get(i).productId)){
                            int finalPrice = 0;
                            try {
                                finalPrice = AppUtils2.minPositive(NumberUtils.parseIntOrZero(plpApiBean.productList.get(i).listPrice), NumberUtils.parseIntOrZero(plpApiBean.productList.get(i).price), NumberUtils.parseIntOrZero(plpApiBean.productList.get(i).thirdPrice));
                            }catch (Exception e){
                                LogUtils.logException(e);
                            }
                            sales1 = sales1 + "|"+ finalPrice;
                            pid1 = pid1+"|" + plpApiBean.productList.get(i).productId;
                            ++k;
                        }
                    }

                    Map<String,Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("action_value",  pid1);
                    AppsFlyerLib.getInstance().trackEvent(activity, "fb_Top_Pid_Search", eventValue);

                    Hashtable contextData = new Hashtable();
                    contextData.put("topproductsid", pid1);
                    contextData.put("topproductsprice", sales1);
                    OmnitureTrackingHelper.trackAction(activity, "topproducts", contextData, true);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                if ("a".equalsIgnoreCase(getProductHelperBean.searchABRequestType)) {
                    omnituereDataBuilder.setServerAB("PopOld");
                } else if ("y".equalsIgnoreCase(getProductHelperBean.searchABRequestType)) {
                    omnituereDataBuilder.setServerAB("PopNew");
                } else {
                    omnituereDataBuilder.setServerAB("Relevance");
                }

                // Banner name and banner source passed with the deep link, used for big sale tracking
                String bsn;
                try {
                    // bsn and bs are read from the helper's filterString by parsing it as a URL
                    // query. bsn gets a '|' prefix so it can be appended to the big-sale label.
                    if (AppUtils2.isNotEmpty(getProductHelperBean.filterString) && getProductHelperBean.filterString.toLowerCase().contains("bsn=")) {
                        bsn = Uri.parse("http://m.store.example?" + getProductHelperBean.filterString).getQueryParameter("bsn");
                        if (AppUtils2.isNotEmpty(bsn)) {
                            bsn = "|" + bsn;
                        }
                    } else {
                        bsn = "";
                    }
                } catch (Exception e) {
                    bsn = "";
                }

                String bs;
                try {
                    if (AppUtils2.isNotEmpty(getProductHelperBean.filterString) && getProductHelperBean.filterString.toLowerCase().contains("bs=")) {
                        bs = Uri.parse("http://m.store.example?" + getProductHelperBean.filterString).getQueryParameter("bs");
                    } else {
                        bs = "";
                    }
                } catch (Exception e) {
                    bs = "";
                }

                try {
                    if ("category".equalsIgnoreCase(baseUrlType)) {
                        setDynamicBIgSaleTracking(omnituereDataBuilder, categoryAPIResponse.isDealCategory, bsn, bs);
                    } else {
                        setDynamicBIgSaleTracking(omnituereDataBuilder, getPageResponse.isDealCategory, bsn, bs);
                    }

                    int j = 0;
                    String pids = "";
                    String sale = "";
                    try {
                        for (int i = 0; i < plpApiBean.productList.size(); i++) {
                            if (j < 10 && TextUtils.isDigitsOnly(plpApiBean.productList.get(i).productId)) {
                                int finalPrice = 0;
                                try {
                                    finalPrice = AppUtils2.minPositive(NumberUtils.parseIntOrZero(plpApiBean.productList.get(i).listPrice), NumberUtils.parseIntOrZero(plpApiBean.productList.get(i).price), NumberUtils.parseIntOrZero(plpApiBean.productList.get(i).thirdPrice));
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                                sale = sale + "|" + finalPrice;
                                pids = pids + "|" + plpApiBean.productList.get(i).productId;
                                ++j;
                            }
                        }
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("action_value", pids);
                        AppsFlyerLib.getInstance().trackEvent(activity, "fb_Top_Pid_PLP", eventValue);

                        Hashtable contextData = new Hashtable();
                        contextData.put("topproductsid", pids);
                        contextData.put("topproductsprice", sale);
                        OmnitureTrackingHelper.trackAction(activity, "topproducts", contextData, true);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The collected state is sent in one call after all branches have set their values.
            omnituereDataBuilder.omniTrackState(activity);

            // Search lists report the raw query, and other lists the breadcrumb in its colon form.
            if ("search".equalsIgnoreCase(baseUrlType)) {
                try {
                    JSONObject eventProperties = new JSONObject();
                    eventProperties.put("query", searchString);
                    MoEngageTrack.trackEvent("Search performed", eventProperties, activity);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    JSONObject eventProperties = new JSONObject();
                    eventProperties.put("breadCrumb", breadCrumb);
                    MoEngageTrack.trackEvent("Category List opened", eventProperties, activity);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        logEventToFirebase(appcrumbs[2]);
    }

    /**
     * Logs Firebase's standard search-results event with the query, or its item-list event with
     * the leaf category for category and getpage lists. Other list types log nothing.
     */
    private void logEventToFirebase(String leafLevProp) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle logBundle = new Bundle();
            if (baseUrlType != null && "search".equalsIgnoreCase(baseUrlType)) {
                logBundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchString);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, logBundle);
            } else if (baseUrlType != null && ("category".equalsIgnoreCase(baseUrlType) || "getpage".equalsIgnoreCase(baseUrlType))) {
                logBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, leafLevProp);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, logBundle);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Chooses the big-sale label from the sale code and the deal type. The helper's bigSaleType,
     * when set, replaces the bs code. 'Y' in isDealCategory means static, '&pagetype=x' in
     * extraVal means dynamic, and anything else is NA. Example: code '1' with a static deal gives
     * 'Static Dynamic Big Sale'. The bsn suffix is appended to every label.
     */
    private OmnitureTrackingHelper.OmnituereDataBuilder setDynamicBIgSaleTracking(OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder,
                                                                                  String isDealCategory, String bsn, String dynamicBigSale) {
        String bigSaleType;
        String bigSaleTypeDynamic;
        bigSaleType = getProductHelperBean.bigSaleType;

        if (AppUtils2.isNotEmpty(bigSaleType)) {
            dynamicBigSale = bigSaleType;
        }

        if ("Y".equalsIgnoreCase(isDealCategory)) {
            bigSaleTypeDynamic = "Static Big Sale";
        } else if (getProductHelperBean.extraVal.toLowerCase().contains("&pagetype=x")) {
            bigSaleTypeDynamic = "Dynamic Big Sale";
        } else {
            bigSaleTypeDynamic = "NA";
        }
        //set big sale type
        if (dynamicBigSale.equalsIgnoreCase("1") && bigSaleTypeDynamic.equalsIgnoreCase("Static Big Sale")) {
            omnituereDataBuilder.setBigSaleType("Static Dynamic Big Sale" + bsn);
        } else if (dynamicBigSale.equalsIgnoreCase("1")) {
            omnituereDataBuilder.setBigSaleType("Dynamic Big Sale C" + bsn);
        } else if (dynamicBigSale.equalsIgnoreCase("2") && bigSaleTypeDynamic.equalsIgnoreCase("NA")) {
            omnituereDataBuilder.setBigSaleType("Dynamic Big Sale A" + bsn);
        } else if (dynamicBigSale.equalsIgnoreCase("") && bigSaleTypeDynamic.equalsIgnoreCase("Dynamic Big Sale")) {
            omnituereDataBuilder.setBigSaleType("Dynamic Big Sale X" + bsn);
        } else if (dynamicBigSale.equalsIgnoreCase("") && bigSaleTypeDynamic.equalsIgnoreCase("Static Big Sale")) {
            omnituereDataBuilder.setBigSaleType("Static Big Sale" + bsn);
        } else if (dynamicBigSale.equalsIgnoreCase("3")) {
            omnituereDataBuilder.setBigSaleType("Dynamic Big Sale I" + bsn);
        } else if (dynamicBigSale.equalsIgnoreCase("4")) {
            omnituereDataBuilder.setBigSaleType("Dynamic Big Sale P" + bsn);
        }

        // This check comes after the chain because code '2' with a static deal matches none of the
        // branches above, for example giving 'Static Big Sale A'.
        if (dynamicBigSale.equalsIgnoreCase("2") && bigSaleTypeDynamic.equalsIgnoreCase("Static Big Sale")) {
            omnituereDataBuilder.setBigSaleType("Static Big Sale A" + bsn);
        }

        return omnituereDataBuilder;
    }

    /**
     * Search lists report 'Search'. Other lists report 'Campaign-' plus a label for three fixed
     * category ids, or 'Campaign-Other' for any other id.
     */
    private String getCampaignName() {
        if ("search".equalsIgnoreCase(baseUrlType))
            return "Search";

        int cid = NumberUtils.parseIntOrZero(categoryId);
        String campaignName = "Other";
        if (cid == 11173)
            campaignName = "Super Saver Bazaar";
        else if (cid == 1570)
            campaignName = "Sunday Flea Market";
        else if (cid == 44897)
            campaignName = "Indi Market";
        return "Campaign-" + campaignName;
    }

    /**
     * Normalises a sort fragment from the arguments and highlights the sort button. Matching is by
     * substring, so shortened forms work: '&sort_by=popularity' becomes
     * '&sort_by=popularity&sort_order=desc' at position 2. In relevance mode selectedSortBy is the
     * position plus 1, since row 0 there is Relevance. Unrecognised strings are kept as they are,
     * with no highlight.
     */
    private void getSortByPosition(String sortByString) {
        if(!AppUtils2.isNotEmpty(sortByString)){
            return;
        }
        int position=-1;

        if(sortByString.contains("sort_by=sort_price&sort_order=asc")){
            position=0;
            this.sortByString="&sort_by=sort_price&sort_order=asc";
        }else if(sortByString.contains("sort_by=sort_price&sort_order=desc")){
            position=1;
            this.sortByString="&sort_by=sort_price&sort_order=desc";
        }else if(sortByString.contains("sort_by=popularity&sort_order=desc")||sortByString.contains("sort_by=popularity")){
            this.sortByString="&sort_by=popularity&sort_order=desc";
            position=2;
        }else if(sortByString.contains("sort_by=discount_percentage&sort_order=desc")||sortByString.contains("&sort_by=discount_percentage")){
            this.sortByString="&sort_by=discount_percentage&sort_order=desc";
            position=3;
        }else if(sortByString.contains("sort_by=newarrivals&sort_order=desc")||sortByString.contains("sort_by=newarrivals")){
            this.sortByString="&sort_by=newarrivals&sort_order=desc";
            position=4;
        }

        if(position!=-1){
            tvSortBy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            tvSortBy.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            if(showRelevance()){
                selectedSortBy=position+1;
            }else {
                selectedSortBy=position;
            }
        }

    }

    /**
     * Finds the model for hcatid in the stored hcategory response. HcategoryParser reports its
     * match through a static field, which is cleared first so that a match from an earlier parse
     * is not returned. Returns null when nothing matches or parsing fails.
     */
    private CategoryModel getSelectedHCat(String hcatid){
        LogUtils.logDebug("getSelectedHCat=======" + hcatid);
        CategoryModel selectedCategory = null;
        try{
            JSONObject jsonObject = new JSONObject(categoryFilterResponse);

            HcategoryParser parser = new HcategoryParser();
            HcategoryParser.selectedCategory = null;
            parser.parser(JsonUtils.getJsonArray("hcategory",jsonObject), hcatid);

            if (AppUtils2.isNotEmpty(HcategoryParser.selectedCategory)) {
                selectedCategory = HcategoryParser.selectedCategory;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return selectedCategory;
    }

    /**
     * Tree version of getSelectedHCat. It reads the 'response' array and TreeCategoryParser's
     * static treeselectedCategory, clearing that field before parsing.
     */
    private CategoryModel getSelectedTreeCategory(String hcatid){
        CategoryModel selectedCategory = null;
        try{
            JSONObject jsonObject = new JSONObject(treecategoryFilterResponse);

            TreeCategoryParser parser = new TreeCategoryParser();
            TreeCategoryParser.treeselectedCategory = null;
            parser.parserTree(JsonUtils.getJsonArray("response",jsonObject), hcatid,IS_SHOW_RELVANCESHORT);

            if (AppUtils2.isNotEmpty(TreeCategoryParser.treeselectedCategory)) {
                selectedCategory = TreeCategoryParser.treeselectedCategory;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return selectedCategory;
    }

    /**
     * Starts the category-tree request for category lists without hcategory. The query follows
     * setUpCategoryFilter, except that a chosen hCategoryId replaces categoryId when the list is
     * identified by id.
     */
    private void setUpTreeCategoryFilter(String filterString) {
        if (AppUtils2.isNotEmpty(plpApiBean) && !plpApiBean.hasHcategory && AppUtils2.isNotEmpty(baseUrlType) && "category".equalsIgnoreCase(baseUrlType)) {
            String url;

            if (AppUtils2.isNotEmpty(seoName)) {
                url = filterString + "&type=seoname&seo_name=" + seoName;
            } else if ("online-offers".equalsIgnoreCase(seoName)) {
                url = filterString + "&type=catid&cat_id=-1&deal_type=0&is_deal=true";
            } else {
                if(AppUtils2.isNotEmpty(hCategoryId)){
                    url = filterString+ "&type=catid&cat_id=" + hCategoryId;
                }else {
                    url = filterString + "&type=catid&cat_id=" + categoryId;
                }
            }
            if(pbCategoryFilter != null) {
                pbCategoryFilter.setVisibility(View.VISIBLE);
            }
            getTreeCategoryFilterList(activity, url);
        }
    }

    /**
     * Opens the tree category screen only when the tree response is stored, no request is loading,
     * and its 'response' array is non-empty. The body is passed as a plain string together with
     * the selection and uniqueKey.
     */
    private void handleTreeCategoryFilter(){
    if (AppUtils2.isNotEmpty(treecategoryFilterResponse) && !istreeCatFilterLoading) {
    try {
        JSONObject jsonObject = new JSONObject(treecategoryFilterResponse);
        if (jsonObject.has("response")) {
            JSONArray jsonArray = jsonObject.getJSONArray("response");
            if (jsonArray.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("selected_category", selectedCategory);
                bundle.putString("category_filter_response",treecategoryFilterResponse);
                bundle.putString("plp_unique_object", uniqueKey);

                Intent intent = new Intent(activity, TreeCategoryActivity.class);
                intent.putExtra("data", bundle);

                startActivity(intent);
            }
        }
    } catch (Exception e) {
        LogUtils.logException(e);
    }
}
}
    /**
     * Fetches the category tree as plain text from categoryTreeUrl plus the query. On success it
     * stores the body, marks the tree as loaded for the filter screen, shows the category row for
     * any non-empty body and preselects an hcat_id found in filterString. On error it hides the
     * row and shows a server error toast.
     */
    private void getTreeCategoryFilterList(Context context, String queryString) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    istreeCatFilterLoading = false;
                    treecategoryFilterResponse=response;
                    isTreeCategoryLoad=true;

                    if (AppUtils2.isNotEmpty(response)) {
                        rlSelectCategory.setVisibility(View.VISIBLE);
                        pbCategoryFilter.setVisibility(View.GONE);
                    } else {
                        rlSelectCategory.setVisibility(View.GONE);
                        pbCategoryFilter.setVisibility(View.GONE);
                    }
                    if (AppUtils2.isNotEmpty(filterString)) {
                        Uri uri = Uri.parse("?" + filterString);
                        String hcatId = uri.getQueryParameter("hcat_id");
                        selectedCategory =getSelectedTreeCategory(hcatId);
                        if (AppUtils2.isNotEmpty(selectedCategory)) {
                            setSelectedHcategory(selectedCategory);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    istreeCatFilterLoading = false;
                    isTreeCategoryLoad=false;
                    rlSelectCategory.setVisibility(View.GONE);
                    pbCategoryFilter.setVisibility(View.GONE);
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public String parseData(String rawData) {
                return rawData;
            }
        };

        istreeCatFilterLoading = true;
        NetworkRequest<String> networkRequest = new NetworkRequest<String>(context, String.class, responseListener);
        networkRequest.setRequestMethod(0);
        Map<String, String> headersParams = new HashMap<>();
        headersParams.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(headersParams);
        String url;

            url = ServiceUrls.categoryTreeUrl + queryString ;
        LogUtils.logDebugTag("TreeCatUrl", url);
        networkRequest.execute(url);
    }
    /**
     * Relevance mode is on when AppUtils2.getZettataValue returns 1. The mode decides which sort
     * sheet and which index mapping are used.
     */
    private boolean showRelevance(){
        return (1== AppUtils2.getZettataValue(activity));
    }


}
