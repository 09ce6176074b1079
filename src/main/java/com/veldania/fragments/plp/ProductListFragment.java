/*
 * Shows a paged product listing for the source named by the "base_api_name" argument (category,
 * search, getpage, MERCHANT_STORE, product_by_brand or similar_search), starting from a first
 * response passed in the arguments. onCreate casts that response to its source-specific type,
 * parses the filter keys and starts the category-hierarchy or category-tree request; onCreateView
 * builds a two-span grid and may ask for sponsored products. Sort, price sort, filter results,
 * chips, mid-list filters and the category broadcast mostly set page to 1 and refreshList to true,
 * then call loadFirstPage. loadFirstPage builds a URL from baseApiName, hcatId, filterString,
 * sortQuery and page. Scrolling near the end calls loadProducts(true) for the next page, and
 * onProductsLoaded replaces or appends the adapter data, then asks for sponsored products after a
 * first-page load.
 */
package com.veldania.fragments.plp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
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
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet.Builder;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.plp.CategoryFilterActivity;
import com.veldania.activities.plp.PLPFilterActivity;
import com.veldania.activities.plp.TreeCategoryActivity;
import com.veldania.adapter.plp.CategoryAdapter;
import com.veldania.adapter.plp.MetaCategoryAdapter;
import com.veldania.adapter.plp.ProductListAdapter;
import com.veldania.adapter.plp.TopBrandAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.plp.CategoryAPIResponse;
import com.veldania.bean.plp.FilterKeyBean;
import com.veldania.bean.plp.GetPageResponse;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.bean.plp.ProductBean;
import com.veldania.bean.plp.SearchAPIResponse;
import com.veldania.bean.plp.ShopCategoryBean;
import com.veldania.bean.plp.SimilarSearchAPIResponse;
import com.veldania.listener.MidFilterViewModel;
import com.veldania.network.RequestManager;
import com.veldania.parser.CategoryParser;
import com.veldania.parser.CategoryParser2;
import com.veldania.parser.PlpResponseParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.EventTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.FileUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.ui.FilterUrlBuilder;
import com.veldania.view.CustomToast;
import com.veldania.view.ItemSpacingDecoration;
import com.veldania.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the filter screen, matched in onActivityResult. The screen is started with
     * the host activity's startActivityForResult, so this fragment sees the result only if that
     * activity passes it on.
     */
    private static final int REQUEST_FILTER_CODE = 6162;

    private Activity activity;
    /**
     * Built by parseFilterData from the sortOrder, brandId and viewMode JSON of the current
     * apiBean. Rebuilt each time the filter screen opens, so it follows the latest response.
     */
    private ArrayList<FilterKeyBean> filterKeys;
    /**
     * Built by parseFilterData from apiBean.sortLabel. Passed to FilterUrlBuilder along with
     * filterKeys or appliedFilters when a filter query is assembled.
     */
    private ArrayList<FilterKeyBean> categoryFilterKeys;

    private RecyclerView productRecyclerView;
    private ProductListAdapter productAdapter;
    private LoadingDialog loadingDialog;
    private Bundle arguments;
    /**
     * Set true only by a successful category-tree response and false by a failed one. Passed to
     * the filter screen as "is_treecategoryloaded".
     */
    private boolean treeCategoryLoaded = false;

    /**
     * Snapshots of hcatId and categoryId taken before a category change. When a non-search reload
     * returns no products, onProductsLoaded copies them back and then nulls them.
     */
    private String previousHcatId = null, previousCategoryId = null;

    /**
     * Only the field matching baseApiName is filled by parseResponseByType, and the others stay
     * null. All four are handed to trackListingView, which receives whichever one is set.
     */
    private CategoryAPIResponse categoryAPIResponse;
    private SearchAPIResponse searchResponse;
    private GetPageResponse getPageResponse;
    private SimilarSearchAPIResponse similarSearchResponse;

    /**
     * hCategoryJson keeps the raw hierarchy response read by findHCategory and
     * openCategoryFilterActivity. categoryResponse keeps the raw tree response read by
     * findCategoryFromResponse and openTreeCategoryActivity.
     */
    private String searchString,hCategoryJson,categoryResponse,seoName,merchantCompanyId,brandId;
    /**
     * Id of the chosen hierarchy category. It is set to "" when the selection is cleared. While
     * non-empty, it is sent as "&hcat_id=" in product URLs and takes the place of categoryId in
     * the non-sponsored category base URL and the tree request.
     */
    private String hcatId = null;
    private String trackingSource;

    private CategoryModel selectedCategory = null;
    /**
     * Parsed from apiBean.categoryName. Half of it, rounded down, is how many items before the end
     * the scroll listener starts the next page load.
     */
    private int loadMoreOffset;

    private String categoryId;
    private PLPApiBean apiBean;
    private AppConfig.ViewMode viewType = AppConfig.ViewMode.GRID_VIEW;
    private boolean isHCategoryLoading = false,isLoadingMore = false;
    /**
     * Next page number to request. It starts at 2 because page 1 arrives with the arguments.
     * loadProducts builds the URL with this value and then increments it, a failed load decrements
     * it, and any reload sets it back to 1.
     */
    private int page = 2;
    /**
     * totalResults is parsed from apiBean.categoryId and caps paging in the scroll listener.
     * totalProducts is the total shown in the position toast. Reloads set totalProducts to 0, so
     * applyApiResponse refills it from the next response.
     */
    private int totalResults = 0;
    private int totalProducts = 0;
    private GetProductHelperBean productHelperBean;
    private GridLayoutManager gridLayoutManager;

    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    private RelativeLayout selectCategoryLayout,filterSortLayout;
    private TextView filterTextView,selectCategoryText;
    private TextView sortTextView;
    private ImageView priceSortImage;
    private boolean isSortApplied = false, isPriceSortApplied = false,isLoadingCategories = false;
    private TextView filterCountText;
    private ProgressBar progressBar;
    /**
     * Both hold query fragments that start with "&" (for example "&brand[]=12&fsrc=brand" and
     * "&sort_by=popularity&sort_order=desc") and are concatenated into request URLs as they are.
     */
    private String filterString = "",sortQuery = "";
    /**
     * Defaults to "category" but onCreate overwrites it from the arguments. Every URL builder and
     * branch in this class switches on it with equalsIgnoreCase.
     */
    public String baseApiName = "category";
    /**
     * Read when a product response arrives. True replaces the adapter data and scrolls to the top,
     * false appends to it. Reload paths set it true and the scroll listener sets it false.
     */
    private boolean refreshList = false;
    private boolean isSpellClick = false;
    /**
     * -1 means no sort. Otherwise it is an item index in whichever sort sheet is in use: five
     * items when isTabletLayout is false, six with Relevance at 0 when it is true. The sheet marks
     * this item active.
     */
    private int sortIndex = -1;
    /**
     * Direction the next price-sort tap applies. togglePriceSort flips it after applying, so after
     * a tap it holds the opposite of what was just applied.
     */
    private boolean isPriceSortAscending = true;
    /**
     * Taken from "plp_unique_object" in the arguments and sent to the category screens. Broadcasts
     * carrying a different value are ignored, so each listing instance reacts only to its own
     * category picks.
     */
    private String uniqueObject = "";
    /**
     * Cleared when a sort control is tapped and set again by the first toast in onProductsLoaded,
     * so one tap produces at most one "Sort Applied" toast.
     */
    private boolean sortToastShown = true;
    /**
     * Label sent with listing-view tracking. Shop-category chips set it to
     * "Filter|<label>_t-<name>_t" and clear it on deselect.
     */
    private String filterTracking = "";

    private ImageView gridListIcon,similarProductImage;
    private TextView similarProductName,similarProductPrice;
    private TopBrandAdapter shopByAdapter;
    private MetaCategoryAdapter topBrandsAdapter;
    private MidFilterViewModel viewModel;
    private View likeView;
    /**
     * True when the last onScrolled moved down. The scroll-state callback uses it to hide the like
     * banner while scrolling down and show it again otherwise.
     */
    private boolean isScrolled;
    private boolean likeShown = false;
    // need to show view all categories
    private boolean showAllCategories = false;

    /**
     * Handles the "on_category_filter_apply" local broadcast sent after a category is picked. It
     * is registered in onViewCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The previous ids are saved before setSelectedCategory overwrites hcatId, so a
                // reload that finds no products can restore them.
                totalProducts = 0;
                previousHcatId = hcatId;
                previousCategoryId = categoryId;
                Bundle bundle = intent.getBundleExtra("data");
                if (AppUtils2.isNotEmpty(bundle)) {
                    String uniqueId = bundle.getString("plp_unique_object");
                    // A bundle without "plp_unique_object", or with another instance's value, is
                    // ignored. The comparison ignores case.
                    if (uniqueId != null && uniqueId.equalsIgnoreCase(uniqueObject)) {
                        CategoryModel model = bundle.getParcelable("selected_category");
                        setSelectedCategory(model);
                        // page 1 and refreshList true make the response replace the list instead
                        // of appending to it.
                        page = 1;
                        refreshList = true;
                        showLoader();
                        loadFirstPage();
                        // The badge is recounted only for non-sponsored category listings.
                        updateFilterCountIfCategory();
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Callback for a tapped hierarchy or tree category.
     */
    public interface CategoryListener {
        void onSelect(CategoryModel model);
    }

    /**
     * Callback for a tapped shop-by category chip.
     */
    public interface ShopCategoryListener{
        void onSelect(ShopCategoryBean model);
    }

    /**
     * Callback for a tapped applied-filter item.
     */
    public interface MetacategoryListener{
        void onSelect(MetacategoriesBean model);
    }

    /**
     * Runs after onAttach, so activity is already set. Without arguments it shows an error toast
     * and returns, leaving apiBean and every argument field null. parseResponseByType must run
     * before the category requests, because it can fill categoryId from the response when the
     * argument lacks it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments == null) {
            Toast.makeText(activity, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            return;
        }
        String from = arguments.getString("from");
        baseApiName = arguments.getString("base_api_name");
        searchString = arguments.getString("search_string");
        seoName = arguments.getString("seoname");
        merchantCompanyId = arguments.getString("merchant_company_id");
        brandId  = arguments.getString("brand_id");
        sortQuery = arguments.getString("sort_by_order_by");
        categoryId = arguments.getString("category_id");
        apiBean = arguments.getParcelable("plp_api_response");
        productHelperBean = arguments.getParcelable("plp_api_response_object");
        // apiBean is dereferenced here, so the "plp_api_response" parcelable must be present.
        apiBean.currentPageUrl = from;
        uniqueObject = arguments.getString("plp_unique_object");
        isSpellClick = arguments.getBoolean("is_spell_click");
        if (productHelperBean != null) {
            trackingSource = productHelperBean.autoSuggestInput;
        }
        parseResponseByType();
        if(AppUtils2.isNotEmpty(apiBean)){
            // Paging bounds come from the first response. totalResults and totalProducts start
            // equal, and loadMoreOffset sets how early the next page loads.
            totalResults = NumberUtils.parseIntOrZero(apiBean.categoryId);
            totalProducts = totalResults;
            loadMoreOffset = NumberUtils.parseIntOrZero(apiBean.categoryName);
        }
        parseFilterData();
        // The initial filter query comes from the parsed keys and is also the starting query for
        // both category requests below.
        filterString = FilterUrlBuilder.getInstance().buildFilterQuery(filterKeys, categoryFilterKeys, false, productHelperBean);
        fetchCategoryInfo(filterString);
        fetchCategoryFilterFor(filterString);

        viewType = AppConfig.ViewMode.GRID_VIEW;
        // The same view model is handed to the adapter in initViews and observed in onViewCreated,
        // which is how mid-list filter taps reach onMidFilterSelected.
        viewModel = ViewModelProviders.of(this).get(MidFilterViewModel.class);
    }

    /**
     * Sponsored products are requested here only when categoryId is set and filterString holds no
     * "[]=" value, so a listing opened with filter values skips this request.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_plp, container, false);
        initViews(view);
        boolean hasFilterString = AppUtils2.isNotEmpty(categoryId) && !(AppUtils2.isNotEmpty(filterString) && filterString.contains("[]="));
        if (hasFilterString) {
            fetchProducts(categoryId, false);
        }
        return view;
    }

    /**
     * Wires the list, its two-span grid, the filter, sort and price-sort buttons, the category
     * selector and the similar-product header. It needs activity and viewModel, which are set
     * earlier in onAttach and onCreate.
     */
    private void initViews(final View view) {
        productRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        // Padding is removed unless the arguments carry "from_tab" set to true.
        if(getArguments()==null || !getArguments().getBoolean("from_tab")){
            productRecyclerView.setPadding(0,0,0,0);
        }
        productRecyclerView.addItemDecoration(new ItemSpacingDecoration(activity));
        addScrollListener();
        productAdapter = new ProductListAdapter(apiBean, activity, viewType, searchString, baseApiName);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.addItemDecoration(new ItemSpacingDecoration(activity));
        // An item takes both spans (full width) when viewType.getSpanCount() is 2, or when the
        // adapter's view type is 0, 1, 2, 3, 4, 6, 7, 8 or 9. Otherwise it takes one span and sits
        // two to a row; for example, view type 5 does this whenever the span count is not 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                if (viewType.getSpanCount() == 2 ||
                        productAdapter.getItemViewType(position) == 1 ||
                        productAdapter.getItemViewType(position) == 2 ||
                        productAdapter.getItemViewType(position) == 3 ||
                        productAdapter.getItemViewType(position) == 4 ||
                        productAdapter.getItemViewType(position) == 0 ||
                        productAdapter.getItemViewType(position) == 9 ||
                        productAdapter.getItemViewType(position) == 6 ||
                        productAdapter.getItemViewType(position) == 7  ||
                        productAdapter.getItemViewType(position) == 8) {
                    spanSize = 2;
                }
                return spanSize;
            }
        });
        productAdapter.setMidFilterListener(viewModel);
        productRecyclerView.setAdapter(productAdapter);

        filterSortLayout = view.findViewById(R.id.rl_filter_sort);
        filterTextView = view.findViewById(R.id.tv_filter);
        LinearLayout filterLinearLayout = view.findViewById(R.id.ll_filter);
        filterLinearLayout.setOnClickListener(this);
        // The filter button appears only when parseFilterData found filter keys in the first
        // response.
        if(AppUtils2.isNotEmpty(filterKeys)){
            filterLinearLayout.setVisibility(View.VISIBLE);
        } else{
            filterLinearLayout.setVisibility(View.GONE);
        }
        sortTextView = view.findViewById(R.id.tv_sort);
        LinearLayout sortLinearLayout = view.findViewById(R.id.ll_sort);
        sortLinearLayout.setOnClickListener(this);
        LinearLayout priceSort = view.findViewById(R.id.ll_price_sort);
        priceSort.setOnClickListener(this);
        // The price-sort button is shown only when the "plp_price_sort_android" preference is
        // true.
        if(PrefsHelper.getBoolean(activity,"plp_price_sort_android",false)){
            priceSort.setVisibility(View.VISIBLE);
        }else{
            priceSort.setVisibility(View.GONE);
        }
        priceSortImage = view.findViewById(R.id.img_price_sort);
        filterCountText = view.findViewById(R.id.tv_filter_count);
        // Must come after sortTextView is found, because applySortFromUrl restyles it when the
        // incoming sort is recognised.
        applySortFromUrl(sortQuery);
        gridListIcon = view.findViewById(R.id.img_grid_list_icon);
        gridListIcon.setOnClickListener(v -> toggleViewType(v));
        selectCategoryLayout = view.findViewById(R.id.rl_select_category);
        selectCategoryLayout.setOnClickListener(this);
        selectCategoryText = view.findViewById(R.id.tv_select_category);
        selectCategoryText.setText(activity.getString(R.string.category));
        progressBar = view.findViewById(R.id.progress_bar);
        // The bar is shown for sponsored listings and for search or category listings, where
        // onCreate may have started a category request. The hierarchy and tree callbacks hide it
        // again.
        if(apiBean!=null && apiBean.isSponsored){
            progressBar.setVisibility(View.VISIBLE);
        }else if (apiBean!=null &&
                !apiBean.isSponsored &&
                AppUtils2.isNotEmpty(baseApiName) && (
                "search".equalsIgnoreCase(baseApiName) ||
                        "category".equalsIgnoreCase(baseApiName))) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        RelativeLayout similarHeader = view.findViewById(R.id.rl_similar_header);
        similarProductImage = view.findViewById(R.id.img_similar_product);
        similarProductName = view.findViewById(R.id.tv_similar_product_name);
        similarProductPrice = view.findViewById(R.id.tv_similar_product_price);
        // Similar-search listings replace the filter and sort bar with a header for the source
        // product.
        if("similar_search".equalsIgnoreCase(baseApiName)){
            filterSortLayout.setVisibility(View.GONE);
            similarHeader.setVisibility(View.VISIBLE);
            showSimilarProduct();
        }else{
            similarHeader.setVisibility(View.GONE);
        }
        updateFilterCount(filterString);
        trackPlpView();
        likeView = view.findViewById(R.id.rl_liker);

        // Show Top Categories
        showTopCategories(view);
    }


    /**
     * Builds the product request URL. Any hcat_id inside filterString is removed from that field
     * before the selected hcatId is appended, so the id is not sent twice. Example: base B, hcatId
     * "7", filterString "&brand[]=3", sortQuery "", page 2 gives
     * "B&hcat_id=7&brand[]=3&page=2&nofilters_calc=1".
     */
    private String buildProductUrl() {
        String finalUrl = getBaseUrl();
        if (AppUtils2.isNotEmpty(hcatId)) {
            String tempHcatId;
            Uri uri = Uri.parse("?"+filterString);
            tempHcatId = uri.getQueryParameter("hcat_id");
            LogUtils.logDebugTag("Test1234567", "TempHcatId = "+tempHcatId);
            if(AppUtils2.isNotEmpty(tempHcatId)){
                // This rewrites the filterString field itself, not a copy, so later URLs and
                // counts also lose the old hcat_id.
                filterString = filterString.replace("&hcat_id="+tempHcatId,"");
            }
            finalUrl = finalUrl + "&hcat_id=" + hcatId;
        }
        if (!AppUtils2.isNotEmpty(filterString)) {
            filterString = "";
        }
        finalUrl = finalUrl + filterString + getSortParam() + "&page=" + page;
        // Pages after the first add "&nofilters_calc=1".
        if (page > 1) {
            finalUrl = finalUrl + "&nofilters_calc=1";
        }
        if(productAdapter!=null && productAdapter.isAllCategoriesSearch()){
            finalUrl = finalUrl + "&app_searchinferred=1";
        }
        // A spell-corrected query adds "&spellcorrection=0".
        if (productHelperBean != null && productHelperBean.isSpellcorrection){
            finalUrl = finalUrl + "&spellcorrection=0";
        }
        return finalUrl;
    }

    /**
     * Picks the URL prefix by baseApiName. The sponsored category test comes before search, and
     * non-sponsored category comes last. An unmatched type shows a toast and returns "", so the
     * request then starts with the appended parameters only.
     */
    private String getBaseUrl() {
        String baseUrl = "";
        if("category".equalsIgnoreCase(baseApiName) && apiBean.isSponsored ){
            baseUrl = ServiceUrls.categoryUrl + categoryId;
            if(AppUtils2.isNotEmpty(seoName) && productHelperBean!=null){
                // seo_name and pageType are added only when productHelperBean.pageType equals "x",
                // ignoring case.
                if("x".equalsIgnoreCase(productHelperBean.pageType))
                    baseUrl += "&seo_name="+seoName+"&pageType="+productHelperBean.pageType;
            }
        } else if("search".equalsIgnoreCase(baseApiName)){
            String searchStringNew = searchString;
            try {
                // If encoding throws, the raw search string is used unchanged.
                searchStringNew = URLEncoder.encode(searchString,"UTF-8");
            }catch (Exception e){
                e.printStackTrace();
            }
            baseUrl = ServiceUrls.searchUrl + searchStringNew + "&z=" + AppUtils2.getZettataValue(activity);
            // "&cid=" with categoryId is added only when the response carried shop categories,
            // which is the case where a shop chip can set categoryId.
            if (AppUtils2.isNotEmpty(apiBean) && AppUtils2.isNotEmpty(apiBean.shopCategories)) {
                baseUrl = baseUrl + "&cid=" + categoryId;
            }
        } else if("getpage".equalsIgnoreCase(baseApiName)) {
            baseUrl = ServiceUrls.pageUrl+seoName;
        } else if("MERCHANT_STORE".equalsIgnoreCase(baseApiName)) {
            baseUrl = ServiceUrls.merchantStoreUrl + merchantCompanyId;
        } else if("product_by_brand".equalsIgnoreCase(baseApiName)) {
            baseUrl = ServiceUrls.productsByBrandUrl + brandId;
        } else if("category".equalsIgnoreCase(baseApiName)&& AppUtils2.isNotEmpty(apiBean) && !apiBean.isSponsored){
            if (AppUtils2.isNotEmpty(hcatId)) {
                baseUrl = ServiceUrls.categoryUrl + hcatId;
            } else {
                baseUrl = ServiceUrls.categoryUrl + categoryId;
            }
        } else {
            Toast.makeText(activity, "NOT HANDLE", Toast.LENGTH_SHORT).show();
        }
        return baseUrl;
    }

    /**
     * Casts the parcelled bean to the subtype for baseApiName, so that bean must be of that
     * subtype or the cast throws ClassCastException. For category, getpage, MERCHANT_STORE and
     * product_by_brand, categoryId comes from the response only when the "category_id" argument is
     * empty.
     */
    private void parseResponseByType() {
        if ("category".equalsIgnoreCase(baseApiName)) {
            categoryAPIResponse = (CategoryAPIResponse) apiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(categoryAPIResponse)) {
                categoryId = categoryAPIResponse.objectId;
            }
        } else if ("search".equalsIgnoreCase(baseApiName)) {
            searchResponse = (SearchAPIResponse) apiBean;
            if (AppUtils2.isNotEmpty(searchResponse.searchCatId)) {
                // The search response's category id is stored under "search_based_cat_id" in
                // preferences.
                PrefsHelper.putString(activity, "search_based_cat_id", searchResponse.searchCatId);
            }
        } else if ("getpage".equalsIgnoreCase(baseApiName)) {
            getPageResponse = (GetPageResponse) apiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(getPageResponse)) {
                categoryId = getPageResponse.pageCatId;
            }
        } else if ("MERCHANT_STORE".equalsIgnoreCase(baseApiName)) {
            getPageResponse = (GetPageResponse) apiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(getPageResponse)) {
                categoryId = getPageResponse.pageCatId;
            }
        } else if ("product_by_brand".equalsIgnoreCase(baseApiName)) {
            getPageResponse = (GetPageResponse) apiBean;
            if (!AppUtils2.isNotEmpty(categoryId) && AppUtils2.isNotEmpty(getPageResponse)) {
                categoryId = getPageResponse.pageCatId;
            }
        } else if ("similar_search".equalsIgnoreCase(baseApiName)) {
            similarSearchResponse = (SimilarSearchAPIResponse) apiBean;
        } else {
            LogUtils.logDebugTag("PLP", "BASE URL TYPE NOT HANDLE");
            Toast.makeText(activity, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * True when AppUtils2.getZettataValue returns 1. That case selects the six-item sort sheet,
     * which has Relevance at 0, and applySortOption; any other value uses the five-item sheet and
     * applyPriceSort.
     */
    private boolean isTabletLayout() {
        return 1 == AppUtils2.getZettataValue(activity);
    }

    /**
     * Maps an incoming sort string to a full sortQuery and a position in the five-item sheet,
     * shifted up by one in the six-item layout. Example: "sort_by=popularity" gives sortQuery
     * "&sort_by=popularity&sort_order=desc" and position 2, so sortIndex is 3 when isTabletLayout
     * is true. It does not set isSortApplied.
     */
    private void applySortFromUrl(String sort) {
        int position = -1;
        if (!AppUtils2.isNotEmpty(sort)) return;

        // Each check tests the full key and order first. For popularity, discount and new
        // arrivals, a bare sort_by is also accepted and gets the descending order.
        if (sort.contains("sort_by=sort_price&sort_order=asc")) {
            sortQuery = "&sort_by=sort_price&sort_order=asc";
            position = 0;
        } else if (sort.contains("sort_by=sort_price&sort_order=desc")) {
            sortQuery = "&sort_by=sort_price&sort_order=desc";
            position = 1;
        } else if (sort.contains("sort_by=popularity&sort_order=desc") ||
                sort.contains("sort_by=popularity")) {
            sortQuery = "&sort_by=popularity&sort_order=desc";
            position = 2;
        } else if (sort.contains("sort_by=discount_percentage&sort_order=desc") ||
                sort.contains("&sort_by=discount_percentage")) {
            sortQuery = "&sort_by=discount_percentage&sort_order=desc";
            position = 3;
        } else if (sort.contains("sort_by=newarrivals&sort_order=desc") ||
                sort.contains("sort_by=newarrivals")) {
            sortQuery = "&sort_by=newarrivals&sort_order=desc";
            position = 4;
        }

        if (position != -1) {
            sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            sortTextView.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
            sortIndex = isTabletLayout() ? position + 1 : position;
        }

    }

    /**
     * Flips grid and list, tells the adapter, and stores the choice under "view_type" (true for
     * list) with a toast. The refresh is skipped while the list is computing layout or the
     * fragment is detached.
     */
    private void toggleViewType(View view) {
        toggleGridList();
        productAdapter.setViewMode(viewType);
        if (productRecyclerView != null && !productRecyclerView.isComputingLayout() && this.isAdded()) {
            productAdapter.notifyDataSetChanged();
        }
        if (viewType == AppConfig.ViewMode.LIST_VIEW) {
            PrefsHelper.putBoolean(activity, "view_type", true); //true -> List view
            Toast.makeText(activity, "List view selected",
                    Toast.LENGTH_SHORT).show();
        } else {
            PrefsHelper.putBoolean(activity, "view_type", false);
            Toast.makeText(activity, "Grid view selected",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public String getPageName() {
        return seoName;
    }

    /**
     * The title is the last "///"-separated part of apiBean.query, in upper case. Example:
     * "Men///Shoes" gives "SHOES". "OFFERS IN " is prepended when the query is "all categories" or
     * AppConfig.savedEmail is not empty.
     */
    public void showActionBarTitle() {
        try {
            if (AppUtils2.isNotEmpty(apiBean) && AppUtils2.isNotEmpty(apiBean.query)) {
                // and show title on action bar
                String splitCatName[] = apiBean.query.split("///");
                if (AppConfig.savedEmail.equalsIgnoreCase("")) {
                    if (activity != null && activity instanceof AppCompatActivity) {
                        if (apiBean.query
                                .equalsIgnoreCase("all categories")) {
                            AppUtils2.setTitleSpan(
                                    ((AppCompatActivity) activity).getSupportActionBar(),
                                    "OFFERS IN "
                                            + splitCatName[splitCatName.length - 1]
                                            .toUpperCase());
                        } else {
                            AppUtils2.setTitleSpan(
                                    ((AppCompatActivity) activity).getSupportActionBar(),
                                    splitCatName[splitCatName.length - 1]
                                            .toUpperCase());
                        }
                    }
                } else {
                    if (activity != null && activity instanceof AppCompatActivity) {
                        AppUtils2.setTitleSpan(
                                ((AppCompatActivity) activity).getSupportActionBar(),
                                "OFFERS IN "
                                        + splitCatName[splitCatName.length - 1].toUpperCase());
                    }
                }
            } else if ("search".equalsIgnoreCase(baseApiName)) {
                // For search without a query, the title is the search text in upper case with "+"
                // turned into spaces. "?utm_source=appIndexing" is first replaced by a space.
                if (AppUtils2.isNotEmpty(searchString)) {
                    if(!searchString.contains("?utm_source=appIndexing")) {
                        AppUtils2.setTitleSpan(((AppCompatActivity) activity).getSupportActionBar(), searchString.toUpperCase().replaceAll("\\+", " "));
                    }else{
                        try {
                            String searchStringNew = searchString.replace("?utm_source=appIndexing", " ");
                            AppUtils2.setTitleSpan(((AppCompatActivity) activity).getSupportActionBar(), searchStringNew.toUpperCase().replaceAll("\\+", " "));
                        }catch (Exception e){

                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Applies an item from the six-item sheet: 0 Relevance clears sortQuery, 1 and 2 are price
     * ascending and descending, 3 popularity, 4 discount and 5 new arrivals. -1 resets the sort
     * button's style.
     */
    private void applySortOption(int index){
        sortIndex = index;
        if(sortIndex==-1){
            sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_normal, 0, 0, 0);
            sortTextView.setTextColor(ContextCompat.getColor(activity,R.color.price_one));
            sortIndex = -1;
            isSortApplied = false;
        } else{
            sortTextView.setTextColor(ContextCompat.getColor(activity,R.color.teal_primary));
            sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            isSortApplied = true;
        }
        String text = "";
        Hashtable<String, Object> customParams = new Hashtable<>();
        switch (index) {
            case 0:
                sortQuery = "";
                text = "Relevance";
                customParams.put("appfiltersort", "Sort|Relevance");
                break;
            case 1:
                sortQuery = "&sort_by=sort_price&sort_order=asc";
                text = "Price Low to high";
                customParams.put("appfiltersort", "Sort|Price Low to high");
                break;
            case 2:
                sortQuery = "&sort_by=sort_price&sort_order=desc";
                text = "Price high to low";
                customParams.put("appfiltersort", "Sort|Price high to low");
                break;
            case 3:
                sortQuery = "&sort_by=popularity&sort_order=desc";
                text = "Popularity";
                customParams.put("appfiltersort", "Sort|Popularity");
                break;
            case 4:
                sortQuery = "&sort_by=discount_percentage&sort_order=desc";
                text = "Discount";
                customParams.put("appfiltersort", "Sort|Discount");
                break;
            case 5:
                sortQuery = "&sort_by=newarrivals&sort_order=desc";
                text = "What's New";
                customParams.put("appfiltersort", "Sort|What's New");
                break;
            default:
                sortQuery = "";
                break;
        }
        // page and refreshList are reset for every index, but the request below runs only for 1 to
        // 5. Choosing Relevance clears sortQuery without reloading, and the next request goes out
        // unsorted.
        page = 1;
        refreshList = true;

        if (index != -1 && index != 0) {
            EventTracker.getInstance().trackSortBy(activity, text);
            EventTracker.getInstance().trackFilterEvent(activity, customParams, categoryId);
            showLoader();
            loadFirstPage();
        }
    }

    /**
     * Applies an item from the five-item sheet: 0 and 1 are price ascending and descending, 2
     * popularity, 3 discount and 4 new arrivals. While isPriceSortApplied is set, isSortApplied is
     * left as it was, so onProductsLoaded takes its price-toggle branch.
     */
    private void applyPriceSort(int index){
        sortIndex = index;
        if(sortIndex==-1){
            sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_normal, 0, 0, 0);
            sortTextView.setTextColor(ContextCompat.getColor(activity,R.color.price_one));
            sortIndex = -1;
            if(!isPriceSortApplied){
                isSortApplied = false;
            }
        } else{
            sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listing_sort_active, 0, 0, 0);
            sortTextView.setTextColor(ContextCompat.getColor(activity,R.color.teal_primary));
            if(!isPriceSortApplied){
                isSortApplied = true;
            }
        }
        String text = "";
        Hashtable<String, Object> customParams = new Hashtable<>();
        switch (index) {
            case 0:
                sortQuery = "&sort_by=sort_price&sort_order=asc";
                text = "Price Low to high";
                customParams.put("appfiltersort", "Sort|Price Low to high");
                break;
            case 1:
                sortQuery = "&sort_by=sort_price&sort_order=desc";
                text = "Price high to low";
                customParams.put("appfiltersort", "Sort|Price high to low");
                break;
            case 2:
                sortQuery = "&sort_by=popularity&sort_order=desc";
                text = "Popularity";
                customParams.put("appfiltersort", "Sort|Popularity");
                break;
            case 3:
                sortQuery = "&sort_by=discount_percentage&sort_order=desc";
                text = "Discount";
                customParams.put("appfiltersort", "Sort|Discount");
                break;
            case 4:
                sortQuery = "&sort_by=newarrivals&sort_order=desc";
                text = "What's New";
                customParams.put("appfiltersort", "Sort|What's New");
                break;
            default:
                sortQuery = "";
                break;
        }
        page = 1;
        refreshList = true;

        // Any index but -1 reloads the first page. -1 only resets the style and clears sortQuery.
        if (index != -1) {
            EventTracker.getInstance().trackFilterEvent(activity, customParams, categoryId);
            EventTracker.getInstance().trackSortBy(activity, text);
            showLoader();
            loadFirstPage();
        }
    }

    /**
     * Shows the five-item sort sheet. The item at sortIndex gets its active icon and the rest get
     * normal ones. Every branch passes the chosen item id, which matches the applyPriceSort cases,
     * on to applyPriceSort.
     */
    private void showSortDialog(){
        switch (sortIndex){
            case 0:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_active), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onPriceSortMenu0(dialog, which)).show();
                break;
            case 1:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_active), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onPriceSortMenu1(dialog, which)).show();
                break;
            case 2:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_active), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onPriceSortMenu2(dialog, which)).show();
                break;
            case 3:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_active), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onPriceSortMenu3(dialog, which)).show();
                break;
            case 4:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_active), "What's New")
                        .listener((dialog, which) -> onPriceSortMenu4(dialog, which)).show();
                break;
            default:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onPriceSortMenu5(dialog, which)).show();
                break;
        }
    }

    /**
     * Shows the six-item sort sheet, with the same marking of the item at sortIndex. Item ids 0 to
     * 5 match the applySortOption cases, and every branch ends in applySortOption.
     */
    private void showSortOptions(){
        switch (sortIndex){
            case 0:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_active), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onSortMenu6(dialog, which)).show();
                break;
            case 1:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_active), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onSortMenu0(dialog, which)).show();
                break;
            case 2:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_active), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onSortMenu1(dialog, which)).show();
                break;
            case 3:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_active), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onSortMenu2(dialog, which)).show();
                break;
            case 4:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_active), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onSortMenu3(dialog, which)).show();
                break;
            case 5:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_active), "What's New")
                        .listener((dialog, which) -> onSortMenu4(dialog, which)).show();
                break;
            default:
                new Builder(activity)
                        .sheet(0, activity.getResources().getDrawable(R.drawable.listing_sort_relevance_normal), "Relevance")
                        .sheet(1, activity.getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal), "Price Low to High")
                        .sheet(2, activity.getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal), "Price High to Low")
                        .sheet(3, activity.getResources().getDrawable(R.drawable.listing_sort_popularity_normal), "Popularity")
                        .sheet(4, activity.getResources().getDrawable(R.drawable.listing_sort_discount_normal), "Discount")
                        .sheet(5, activity.getResources().getDrawable(R.drawable.listing_sort_whatsnew_normal), "What's New")
                        .listener((dialog, which) -> onSortMenu5(dialog, which)).show();
                break;
        }
    }

    /**
     * Sort taps clear sortToastShown first, so the next successful response can show one
     * confirmation toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_filter) {
            openFilterActivity();
        } else if(v.getId() == R.id.ll_sort) {
            sortToastShown = false;
            if(isTabletLayout()){
                showSortOptions();
            }else{
                showSortDialog();
            }
        }else if(v.getId() == R.id.ll_price_sort){
            sortToastShown = false;
            togglePriceSort();
        } else if (v.getId() == R.id.rl_select_category) {
            openCategorySelection();
        }
    }

    /**
     * Non-sponsored category listings open the tree screen, which needs categoryResponse. All
     * others open the hierarchy screen, which needs hCategoryJson. Each opener returns early while
     * its data is missing or still loading.
     */
    private void openCategorySelection() {
        if (AppUtils2.isNotEmpty(apiBean) && !apiBean.isSponsored
                && AppUtils2.isNotEmpty(baseApiName)
                && "category".equalsIgnoreCase(baseApiName)){
            openTreeCategoryActivity();
        }else{
            openCategoryFilterActivity();
        }
    }

    /**
     * Filter data is parsed again from the current apiBean, which may be a later response than the
     * first one, before being sent with the base URL, sort, type and selected hcatId.
     */
    private void openFilterActivity() {
        try {
            Bundle bundle = new Bundle();
            if (AppUtils2.isNotEmpty(apiBean)) {
                parseFilterData();
                bundle.putParcelableArrayList("plp_filter_string_data", filterKeys);
                bundle.putString("plp_base_url", getBaseUrl());
                bundle.putString("sort_by", getSortParam());
                bundle.putString("plp_base_url_type", baseApiName);
                bundle.putString("hcategory_id", hcatId);
                bundle.putParcelableArrayList("plp_category_filter_data", categoryFilterKeys);
            }
            try {
                if (AppUtils2.isNotEmpty(productHelperBean))
                    bundle.putParcelable("plp_api_response_object", productHelperBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(activity, PLPFilterActivity.class);
            intent.putExtra("plp_filter_data", bundle);
            intent.putExtra("is_treecategoryloaded", treeCategoryLoaded);
            activity.startActivityForResult(intent,REQUEST_FILTER_CODE);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Returns with both key lists unchanged when apiBean is empty. Otherwise both lists are
     * replaced.
     */
    private void parseFilterData() {
        if (!AppUtils2.isNotEmpty(apiBean)) return;

        boolean hasSortLabel = AppUtils2.isNotEmpty(apiBean.sortLabel);

        JSONObject sortOrderJson = JsonUtils.parseJsonObject(apiBean.sortOrder);
        JSONObject brandIdJson = JsonUtils.parseJsonObject(apiBean.brandId);
        JSONObject viewModeJson = JsonUtils.parseJsonObject(apiBean.viewMode);

        filterKeys = new PlpResponseParser().parseFilterKeyList(sortOrderJson, hasSortLabel, brandIdJson, viewModeJson);

        JSONObject sortLabelJson = JsonUtils.parseJsonObject(apiBean.sortLabel);
        categoryFilterKeys = new PlpResponseParser().parseFilterKeys(sortLabelJson);
    }

    /**
     * Getting sort query
     */
    private String getSortParam(){
        // A null or empty sortQuery becomes "", so it can be concatenated into URLs safely.
        String sortBy;
        if(AppUtils2.isNotEmpty(sortQuery)){
            sortBy = sortQuery;
        }else{
            sortBy = "";
        }
        return sortBy;
    }

    /**
     * apiBean is replaced only by a non-empty response, and the counters and adapter data change
     * only when that response has products. totalProducts is set only while it is 0 or less. The
     * loading footer is hidden in both the normal and the exception path.
     */
    private void applyApiResponse(PLPApiBean responseBean,boolean refresh) {
        try{
            if(AppUtils2.isNotEmpty(responseBean)) {
                apiBean = responseBean;
                if(AppUtils2.isNotEmpty(apiBean.products)){

                    totalResults = NumberUtils.parseIntOrZero(apiBean.categoryId);
                    if(totalProducts<=0){
                        totalProducts = totalResults;
                    }

                    loadMoreOffset = NumberUtils.parseIntOrZero(apiBean.categoryName);
                    // A refresh replaces the adapter data, scrolls to the top and rebuilds the
                    // category strip. A page load only appends.
                    if (refresh) {
                        productAdapter.updateData(apiBean, activity, viewType,baseApiName);
                        productRecyclerView.scrollToPosition(0);
                        showTopCategories(getView());
                    } else {
                        productAdapter.appendData(apiBean, activity, viewType,baseApiName);
                    }
                }
            }
            productAdapter.setShowExtraItem(false);
            if (productRecyclerView!=null && !productRecyclerView.isComputingLayout() && isAdded()) {
                productAdapter.notifyDataSetChanged();
            }
            if (refresh) {
                trackPlpView();
            }
        }catch (Exception e){
            LogUtils.logException(e);
            productAdapter.setShowExtraItem(false);
            if (productRecyclerView!=null && !productRecyclerView.isComputingLayout() && isAdded()) {
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Orders selected items first; two selected or two unselected items compare equal.
     */
    private static int compareMetacategories(MetacategoriesBean first, MetacategoriesBean second) {
        // Collections.sort is stable, so with this comparison items keep their original order
        // within the selected group and within the unselected group.
        return first.isSelected == second.isSelected ? 0 : first.isSelected
                ? -1
                : 1;
    }

    /**
     * The false append flag only means sponsored products are fetched after the response. Whether
     * data replaces or appends is decided by refreshList.
     */
    private void loadFirstPage() {
        loadProducts(false);
    }

    /**
     * Offline, it shows a toast, clears isLoadingMore and dismisses the loader, and page is not
     * advanced. Otherwise the URL is built with the current page before page is incremented, the
     * loading footer is shown, and the result goes to onProductsLoaded with this append flag.
     */
    private void loadProducts(boolean append) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Internet Not Connected", Toast.LENGTH_LONG).show();
            isLoadingMore = false;
            LoadingDialog.dismiss(loadingDialog);
            return;
        }
        String finalUrl = buildProductUrl();
        LogUtils.logDebug("final url=============" + finalUrl);
        page++;
        productAdapter.setShowExtraItem(true);
        if (productRecyclerView!=null && !productRecyclerView.isComputingLayout() && isAdded()) {
            productAdapter.notifyDataSetChanged();
        }
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = baseApiName;
        getProductHelperBean.baseUrl = finalUrl;
        getProductHelperBean.isOpenNewPLP = false;
        getProductHelperBean.extraVal = searchString;
        // The spell-correction and inferred-search flags carry over from the original request.
        if (productHelperBean!=null){
            getProductHelperBean.isSpellcorrection =  productHelperBean.isSpellcorrection;
            getProductHelperBean.isSearchInfered = productHelperBean.isSearchInfered;
        }
        PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean,
                (product, statusCode) -> onProductsLoaded(append,product,statusCode));
    }

    /**
     * Counts selected filter values: for each key listed in fsrc, it counts the occurrences of
     * "&key[]=". Example: "&brand[]=a&brand[]=b&fsrc=brand" splits on "&brand\[]=" into three
     * parts, so the count is 2. A positive count shows the badge, and 0 restores the plain icon.
     * The parameter shadows the field, so the hcat_id removal stays local.
     */
    private void updateFilterCount(String filterString) {
        try {
            String tempHcatId = "";
            Uri uri = Uri.parse("?"+filterString);
            tempHcatId = uri.getQueryParameter("hcat_id");
            if(AppUtils2.isNotEmpty(tempHcatId)){
                filterString = filterString.replace("&hcat_id="+tempHcatId,"");
            }
            uri = Uri.parse("?"+filterString);
            int filterCount = 0 ;
            String fsrc = uri.getQueryParameter("fsrc");
            if (AppUtils2.isNotEmpty(fsrc)) {
                String[] fsrcValues = fsrc.split(",");
                for (String fsrcValue:fsrcValues){
                    String[] keyValues = filterString.split("&"+fsrcValue+"\\[]=");
                    filterCount = filterCount + (keyValues.length -1);
                }
            }
            if (filterCount>0) {
                filterCountText.setText(filterCount+"");
                filterCountText.setVisibility(View.VISIBLE);
                filterTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                filterTextView.setTextColor(ContextCompat.getColor(activity,R.color.teal_primary));
            } else{
                filterCountText.setText("");
                filterCountText.setVisibility(View.GONE);
                filterTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter, 0, 0, 0);
                filterTextView.setTextColor(ContextCompat.getColor(activity,R.color.price_one));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Each call replaces the held dialog reference, and LoadingDialog.dismiss is called on the
     * dialog referenced at that moment.
     */
    private void showLoader() {
        loadingDialog = LoadingDialog.show(activity, "", "");
    }

    private void observeViewModel(){
        // The observer is tied to the fragment's view lifecycle, so it is removed with the view.
        viewModel.getMidfilterData().observe(getViewLifecycleOwner(), midFilterBean -> {
            onMidFilterSelected(midFilterBean);
        });
    }

    /**
     * A mid-list filter replaces every other filter. Example: key "color" and name "Red" give
     * "&color[]=Red&fsrc=color", which updateFilterCount counts as 1.
     */
    private void onMidFilterSelected(MidFilterBean bean) {
        filterString = "";
        filterString = "&"+bean.getFilterkey()+"[]="+bean.getName()+"&fsrc="+bean.getFilterkey();
        page = 1;
        refreshList = true;
        showLoader();
        loadFirstPage();
        updateFilterCount(filterString);
    }

    /**
     * Sends the listing view with every source-specific response, the helper bean, the filter
     * tracking label and totalResults.
     */
    private void trackPlpView(){
        EventTracker.getInstance().trackListingView(activity, apiBean, searchResponse, getPageResponse, categoryAPIResponse,
                productHelperBean, filterTracking,baseApiName,searchString,categoryId,trackingSource, isSpellClick,totalResults);
    }

    /**
     * Five-item sheet callbacks. Each one ignores the dialog and passes the chosen item to
     * applyPriceSort.
     */
    private void onPriceSortMenu0(DialogInterface dialog, int which){
        applyPriceSort(which);
    }
    private void onPriceSortMenu1(DialogInterface dialog, int which){
        applyPriceSort(which);
    }
    private void onPriceSortMenu2(DialogInterface dialog, int which){
        applyPriceSort(which);
    }
    private void onPriceSortMenu3(DialogInterface dialog, int which){
        applyPriceSort(which);
    }
    private void onPriceSortMenu4(DialogInterface dialog, int which){
        applyPriceSort(which);
    }
    private void onPriceSortMenu5(DialogInterface dialog, int which){
        applyPriceSort(which);
    }
    /**
     * Six-item sheet callbacks. Each one ignores the dialog and passes the chosen item to
     * applySortOption.
     */
    private void onSortMenu0(DialogInterface dialog, int which){
        applySortOption(which);
    }
    private void onSortMenu1(DialogInterface dialog, int which){
        applySortOption(which);
    }
    private void onSortMenu2(DialogInterface dialog, int which){
        applySortOption(which);
    }
    private void onSortMenu3(DialogInterface dialog, int which){
        applySortOption(which);
    }
    private void onSortMenu4(DialogInterface dialog, int which){
        applySortOption(which);
    }
    private void onSortMenu5(DialogInterface dialog, int which){
        applySortOption(which);
    }
    private void onSortMenu6(DialogInterface dialog, int which){
        applySortOption(which);
    }

    /**
     * A filter result clears both sort flags and the product total, then reloads with the returned
     * filter string, which replaces filterString entirely. sortQuery is left alone, so the current
     * sort still applies.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER_CODE && resultCode == Activity.RESULT_OK && data != null) {
            totalProducts = 0;
            isPriceSortApplied = false;
            isSortApplied = false;
            BaseBundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                filterString = bundle.getString("filter_string");
                applyFilterString(filterString);
                String trackingString = bundle.getString("filter_string_tracking");
                EventTracker.getInstance().trackFilters(activity, trackingString, categoryId,false);
            }
        }
    }

    /**
     * Alternates price direction, starting with ascending. The six-item layout uses items 1 and 2
     * of applySortOption, and the five-item layout uses 0 and 1 of applyPriceSort.
     * isPriceSortApplied is set before the call so applyPriceSort leaves isSortApplied alone.
     */
    private void togglePriceSort(){
        isPriceSortApplied = true;
        if(isPriceSortAscending){
            if(isTabletLayout()){
                applySortOption(1);
            }else{
                applyPriceSort(0);
            }
            isPriceSortAscending = false;
        } else{
            if(isTabletLayout()){
                applySortOption(2);
            }else{
                applyPriceSort(1);
            }
            isPriceSortAscending = true;
        }
    }

    /**
     * Shows text in the custom toast layout's tv_msg. Failures are logged, not thrown.
     */
    private void showToast(String text){
        try {
            CustomToast toast = new CustomToast(activity.getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            View view = View.inflate(activity, R.layout.toast_layout, null);
            toast.setView(view);
            TextView msg = view.findViewById(R.id.tv_msg);
            msg.setText(text);
            toast.show();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * The badge is recounted only for non-sponsored category listings.
     */
    private void updateFilterCountIfCategory(){
        if(AppUtils2.isNotEmpty(apiBean) && !apiBean.isSponsored && AppUtils2.isNotEmpty(baseApiName) && "category".equalsIgnoreCase(baseApiName)){
            updateFilterCount(filterString);
        }
    }

    /**
     * Opens the hierarchy screen only when hCategoryJson is loaded, not reloading, and has a
     * non-empty "hcategory" array. The JSON is sent as gzip-compressed bytes, so the receiver must
     * decompress it, and uniqueObject lets its broadcast find this instance.
     */
    private void openCategoryFilterActivity() {
        if (!AppUtils2.isNotEmpty(hCategoryJson) || isHCategoryLoading) {
            return;
        }
        try {
            JSONObject initialJson = new JSONObject(hCategoryJson);
            if (!initialJson.has("hcategory")) {
                return;
            }
            JSONArray hCategoryArray = initialJson.getJSONArray("hcategory");
            if (hCategoryArray.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("selected_category", selectedCategory);
                bundle.putByteArray("category_filter_response", FileUtils.gzipCompress(hCategoryJson));
                bundle.putString("plp_base_url", baseApiName);
                bundle.putString("plp_unique_object", uniqueObject);
                Intent intent = new Intent(activity, CategoryFilterActivity.class);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Opens the tree screen only when categoryResponse is loaded, not reloading, and its
     * "response" array is non-empty. The raw JSON is sent as a string.
     */
    private void openTreeCategoryActivity() {
        if (!AppUtils2.isNotEmpty(categoryResponse) || isLoadingCategories) {
            return;
        }
        try {
            JSONObject initialJson = new JSONObject(categoryResponse);
            if (initialJson.has("response") && initialJson.getJSONArray("response").length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("selected_category", selectedCategory);
                bundle.putString("category_filter_response", categoryResponse);
                bundle.putString("plp_unique_object", uniqueObject);
                Intent intent = new Intent(activity, TreeCategoryActivity.class);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Drives load-more paging, the position toast on idle, and the like banner's visibility.
     */
    private void addScrollListener() {
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    updateItemPositionIndicator();
                }
                // Hidden after a downward scroll. Otherwise it is shown again, but only if it was
                // shown on view creation.
                if(isScrolled){
                    if(likeView!=null)
                        likeView.setVisibility(View.GONE);
                }else {
                    if(likeShown && likeView!=null){
                        likeView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy>0) {
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = gridLayoutManager.getChildCount();
                    // One more than the adapter count, less its non-product rows, is compared against totalResults. A
                    // totalResults of 0 or less never starts paging, since this value is at least
                    // 1.
                    totalItemCount = gridLayoutManager.getItemCount()+1;
                    if (totalItemCount - markerCount() < totalResults) {
                        // Example: 39 items give totalItemCount 40. With 1 marker, 39 is less than
                        // totalResults 120, and loadMoreOffset 20 sets the threshold at 40 - 10 =
                        // 30, so first visible 26 plus 4 visible starts a load. isLoadingMore
                        // blocks a second load until onProductsLoaded clears it.
                        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - loadMoreOffset / 2) && !isLoadingMore) {
                            isLoadingMore = true;
                            refreshList = false;
                            loadProducts(true);
                        }
                    }
                }
                // Upward or horizontal scrolling counts as not scrolled.
                isScrolled = dy > 0;
            }
        });
    }

    /** The list entries that stand for no product (the mid-list chips row, the global shopping rows). */
    private int markerCount() {
        // Matching is exact and case-sensitive on productId. Null entries are skipped. Example: a
        // list with one "midFilter" row and two "global" rows gives 3.
        int n = 0;
        for (ProductBean p : productAdapter.getProducts())
            if (p != null && ("midFilter".equals(p.productId) || "global".equals(p.productId) || "blank".equals(p.productId))) n++;
        return n;
    }

    /**
     * The shop-by and applied-filter strips look up views through getView, which is set only from
     * here on, so they are built here and not in initViews. The view-model observer and the
     * broadcast receiver are also attached here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showShopByList();
        showTopBrands();
        try{if (getView() != null) {
            View topBlock = getView().findViewById(R.id.ll_top_block);
            View separator = getView().findViewById(R.id.view_layout_separator1);
            AppUtils.setElevationAndHideOther(topBlock, separator, 14.0F);
        }
        }catch(Exception e){
            LogUtils.logException(e);
        }

        observeViewModel();

        IntentFilter intentFilter = new IntentFilter("on_category_filter_apply");
        LocalBroadcastManager.getInstance(activity).registerReceiver(filterReceiver, intentFilter);

        // Show like view
        likeShown = false;
        try {
            // The "is_auto_like_success" flag is cleared as soon as it is read, so the banner
            // appears once per success. While it shows, the filter and sort bar is hidden.
            if (PrefsHelper.getBoolean(activity, "is_auto_like_success", false)) {
                likeView.setVisibility(View.VISIBLE);
                PrefsHelper.putBoolean(activity, "is_auto_like_success", false);
                likeShown = true;
                filterSortLayout.setVisibility(View.GONE);
                int discount = PrefsHelper.getInt(activity, "like_discount_value", 0);
                // A zero discount hides the fourth message. A non-zero one is reset to 0 in
                // preferences so it is announced only once, and the reward texts are filled in.
                if (!AppUtils2.isNotEmpty(discount) || discount == 0) {
                    view.findViewById(R.id.iv_like_message_four).setVisibility(View.GONE);
                } else {
                    PrefsHelper.putInt(activity, "like_discount_value", 0);
                    view.findViewById(R.id.iv_like_message_four).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.iv_like_message_four)).setText("Your friend has received \u20b9" + discount + " discount");
                    ((TextView) view.findViewById(R.id.iv_like_message_two)).setText("You have earned " + activity.getResources().getString(R.string.rupee_symbol)
                            + PrefsHelper.getInt(activity, "invite_referral_cb_new", 0) + " " + AppUtils.getReferralCbText(activity));
                    ((TextView) view.findViewById(R.id.iv_like_message_three)).setText("Use your " + AppUtils.getReferralCbText(activity) + " in next order");

                }
            } else {
                likeView.setVisibility(View.GONE);
                filterSortLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /***
     * API Calls
     ***/
    private void fetchCategoryInfo(final String id) {
        // Builds the hierarchy request from the filter query passed as id. Sponsored listings add
        // seo_name when seoName is set and cat_id otherwise. Search listings send the query
        // unchanged, and only when "is_searchHcategory_enable" is on.
        if (AppUtils2.isNotEmpty(apiBean) && apiBean.isSponsored) {
            String url = id;
            if (AppUtils2.isNotEmpty(seoName)) {
                url += "&type=seoname&seo_name=" + seoName;
            } else if("online-offers".equalsIgnoreCase(seoName)){
                url += "&type=catid&cat_id=-1&deal_type=0&is_deal=true";
            } else {
                url += "&type=catid&cat_id=" + categoryId;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            fetchHierarchy(url);
        } else if ("search".equalsIgnoreCase(baseApiName) && PrefsHelper.getBoolean(activity, "is_searchHcategory_enable", false)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            fetchHierarchy(id);
        }
    }

    /**
     * isHCategoryLoading stays true until the callback clears it, and while it is true
     * openCategoryFilterActivity does nothing.
     */
    private void fetchHierarchy(final String url) {
        isHCategoryLoading = true;
        PlpApiClient.getInstance().fetchBanners(activity, url, getSortParam(), searchString, baseApiName,
                (response,statusCode) -> onHCategoryLoaded(response,statusCode));
    }

    /**
     * Any non-zero status is treated as a failure and hides the selector. On success the JSON is
     * kept, the selector is shown only for a non-empty "hcategory" array, and the selection is
     * restored from the hcat_id in filterString. The callback returns at once if the fragment is
     * no longer added.
     */
    private void onHCategoryLoaded(String response, int statusCode)
    {
        if(!isAdded()){
            return;
        }
        if (statusCode != 0) {
            try {
                isHCategoryLoading = false;
                selectCategoryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return;
        }
        try {
            isHCategoryLoading = false;
            hCategoryJson = response;
            JSONArray jsonArray = null;
            try {
                JSONObject initialJson = new JSONObject(response);
                // A malformed body leaves jsonArray null, which hides the selector below.
                // hCategoryJson still keeps the raw text.
                jsonArray = JsonUtils.getJsonArray("hcategory", initialJson);
            }catch(Exception e){
                e.printStackTrace();
            }
            if (AppUtils2.isNotEmpty(jsonArray) && jsonArray.length() > 0) {
                selectCategoryLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else{
                selectCategoryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(filterString)){
                String hCatId = "";
                Uri uri = Uri.parse("?"+filterString);
                hCatId = uri.getQueryParameter("hcat_id");
                selectedCategory = findHCategory(hCatId);
                if(AppUtils2.isNotEmpty(selectedCategory))
                    setSelectedCategory(selectedCategory);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * isLoadingCategories blocks openTreeCategoryActivity until the response arrives.
     */
    private void fetchCategoryFilter(final Context context, final String url) {
        isLoadingCategories = true;
        PlpApiClient.getInstance().fetchCategoryTree(context, url,
                (response,statusCode) -> onCategoryFilterLoaded(context,response,statusCode));
    }

    /**
     * Non-zero status hides the selector, marks the tree as not loaded and shows a server-error
     * toast. On success the raw response is kept, treeCategoryLoaded is set, and the selection is
     * restored from the hcat_id in filterString.
     */
    private void onCategoryFilterLoaded(Context context, String response, int statusCode) {
        if(!isAdded()){
            return;
        }
        if (statusCode != 0) {
            try {
                isLoadingCategories = false;
                treeCategoryLoaded = false;
                selectCategoryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                LogUtils.logException(e);
            }
            return;
        }
        try {
            isLoadingCategories = false;
            this.categoryResponse = response;
            treeCategoryLoaded = true;
            if(AppUtils2.isNotEmpty(response)){
                selectCategoryLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else{
                selectCategoryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(filterString)){
                String hCatId = "";
                Uri uri = Uri.parse("?"+filterString);
                hCatId = uri.getQueryParameter("hcat_id");
                selectedCategory = findCategoryFromResponse(hCatId);
                if(AppUtils2.isNotEmpty(selectedCategory))
                    setSelectedCategory(selectedCategory);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * CategoryParser2.matchedCategory is static shared state, so it is cleared before parsing and
     * read straight after. The parser starts at level 1 of the "response" array. It returns null
     * when nothing matches or the JSON does not parse.
     */
    private CategoryModel findCategoryFromResponse(String hcatId) {
        CategoryModel returnModel = null;
        try {
            JSONObject jsonObject = new JSONObject(categoryResponse);
            CategoryParser2 parser = new CategoryParser2();
            CategoryParser2.matchedCategory = null;
            parser.parseCategoryArray(JsonUtils.getJsonArray("response", jsonObject), hcatId, 1);
            if(AppUtils2.isNotEmpty(CategoryParser2.matchedCategory)){
                returnModel = CategoryParser2.matchedCategory;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnModel;
    }

    /**
     * Same pattern as findCategoryFromResponse, using the static CategoryParser.selectedCategory
     * and the "hcategory" array of hCategoryJson.
     */
    private CategoryModel findHCategory(String hcatId) {
        LogUtils.logDebug("getSelectedHCat======="+hcatId);
        CategoryModel returnModel = null;
        try {
            JSONObject jsonObject = new JSONObject(hCategoryJson);
            CategoryParser parser = new CategoryParser();
            CategoryParser.selectedCategory = null;
            parser.parseCategories(JsonUtils.getJsonArray("hcategory", jsonObject), hcatId);
            if(AppUtils2.isNotEmpty(CategoryParser.selectedCategory)){
                returnModel = CategoryParser.selectedCategory;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnModel;
    }

    /**
     * A non-empty model sets hcatId, the selector text and the tracked category. An empty or null
     * one resets the text and sets hcatId to "", which stops hcat_id from being added to URLs.
     */
    private void setSelectedCategory(CategoryModel model) {
        if(AppUtils2.isNotEmpty(model)){
            String hCatId = model.catId;
            LogUtils.logDebug("hCatId============"+hCatId);
            String hCatName = model.name;
            if(selectCategoryText!=null)
                selectCategoryText.setText(hCatName);
            hcatId = hCatId;
            selectedCategory = model;
            EventTracker.getInstance().trackSortCategory(activity, hCatName);
        } else{
            if(selectCategoryText!=null)
                selectCategoryText.setText(getResources().getString(R.string.category));
            hcatId = "";
            selectedCategory = null;
        }
    }

    /**
     * The append flag is only passed through to onMoreProductsLoaded, where it decides whether
     * sponsored products go after or before the current list.
     */
    private void fetchProducts(String catId, final boolean append) {
        PlpApiClient.getInstance().loadSponsoredProducts(apiBean.isSearchable,activity, catId, append,
                (response,statusCode) -> onMoreProductsLoaded(append,response,statusCode));
    }

    /**
     * Merges sponsored products with the adapter's current list. Before merging, an "Ads" entry at
     * index 9 (when mid filters exist) or 8 is removed, and then a "midFilter" entry at index 6.
     * totalCount is set to the sponsored count. Nothing changes when the response or its product
     * list is empty.
     */
    private void onMoreProductsLoaded(boolean append, PLPApiBean response,
                                        int statusCode) {
        if(response!=null){
            try {
                Boolean isPremium = response.isPremium;
                if (AppUtils2.isNotEmpty(response) && AppUtils2.isNotEmpty(response.products)) {
                    ArrayList<ProductBean> previousProducts = productAdapter.getProducts();
                    response.midFilters = productAdapter.getMidFilters();
                    if (AppUtils2.isNotEmpty(previousProducts) && previousProducts.size() > 8) {
                        if(AppUtils2.isNotEmpty(response.midFilters)) {
                            ProductBean bean = previousProducts.get(9);
                            if(bean!=null && "Ads".equalsIgnoreCase(bean.productId)){
                                previousProducts.remove(9);
                            }
                        } else{
                            ProductBean bean = previousProducts.get(8);
                            if(bean!=null && "Ads".equalsIgnoreCase(bean.productId)){
                                previousProducts.remove(8);
                            }
                        }
                    }
                    if (AppUtils2.isNotEmpty(previousProducts) && previousProducts.size() > 6) {
                        ProductBean bean = previousProducts.get(6);
                        if(bean!=null && "midFilter".equalsIgnoreCase(bean.productId)){
                            previousProducts.remove(6);
                        }

                    }
                    // With append, the list becomes the current products followed by the sponsored
                    // ones. Otherwise it becomes the sponsored ones followed by the current
                    // products.
                    if (append) {
                        response.totalCount = response.products.size();
                        previousProducts.addAll(response.products);
                        response.products.clear();
                        response.products.addAll(previousProducts);
                    } else {
                        response.totalCount = response.products.size();
                        response.products.addAll(previousProducts);
                    }
                    response.isPremium = isPremium;
                    productAdapter.updateData(response, activity, viewType,baseApiName);
                    if (productRecyclerView!=null && !productRecyclerView.isComputingLayout() && this.isAdded()) {
                        productAdapter.notifyDataSetChanged();
                    }
                }
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Reloads the first page and requests both category sources again for the new query, then
     * recounts the badge. Callers pass the filterString field, which the parameter shadows.
     */
    private void applyFilterString(String filterString) {
        this.page = 1;
        this.refreshList = true;
        showLoader();
        loadFirstPage();
        fetchCategoryInfo(filterString);
        fetchCategoryFilterFor(filterString);
        updateFilterCount(filterString);
    }

    /**
     * Only non-sponsored category listings request the tree. cat_id prefers the selected hcatId
     * over categoryId, and seoName takes precedence over both.
     */
    private void fetchCategoryFilterFor(String filterString) {
        if(AppUtils2.isNotEmpty(apiBean) && !apiBean.isSponsored && AppUtils2.isNotEmpty(baseApiName) && "category".equalsIgnoreCase(baseApiName)){
            String url = filterString;
            if (AppUtils2.isNotEmpty(seoName)) {
                url += "&type=seoname&seo_name=" + seoName;
            } else if("online-offers".equalsIgnoreCase(seoName)){
                url += "&type=catid&cat_id=-1&deal_type=0&is_deal=true";
            } else {
                if(AppUtils2.isNotEmpty(hcatId)) {
                    url += "&type=catid&cat_id=" + hcatId;
                } else{
                    url += "&type=catid&cat_id=" + categoryId;
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            fetchCategoryFilter(activity, url);
        }
    }

    /**
     * Always clears isLoadingMore and dismisses the loader first. Results with products go to
     * applyApiResponse. An empty result either opens the no-result search screen or restores the
     * previous category. The sort state then picks a toast and price icon. After any non-append
     * load that does not hit the status-1 return, sponsored products are requested.
     */
    private void onProductsLoaded(boolean append, PLPApiBean responseBean, int statusCode) {
        try {
            isLoadingMore = false;
            LoadingDialog.dismiss(loadingDialog);
            // Status 1 is treated as a failed request: only the loading footer is hidden, and the
            // list stays as it is. page steps back, so the next scroll asks for the failed page again.
            if (statusCode == 1) {
                page--;
                productAdapter.setShowExtraItem(false);
                if (productRecyclerView!=null && !productRecyclerView.isComputingLayout() && this.isAdded()) {
                    productAdapter.notifyDataSetChanged();
                }
                return;
            }
            if (AppUtils2.isNotEmpty(responseBean) && AppUtils2.isNotEmpty(responseBean.products) && responseBean.products.size() > 0) {
                // page has already been incremented, so page - 1 is the page just loaded. Pages
                // above 1 reuse the current response's filters, sorts and chips, since those
                // requests carry nofilters_calc=1.
                if(page-1>1){
                    responseBean.filters = filterKeys;
                    responseBean.sortOrder = apiBean.sortOrder;
                    responseBean.sortLabel = apiBean.sortLabel;
                    responseBean.appliedFilters = apiBean.appliedFilters;
                    responseBean.brandId = apiBean.brandId;
                    responseBean.midFilters = apiBean.midFilters;
                }
                applyApiResponse(responseBean,refreshList);
            } else {
                // A search with no products resets the sort, then opens NpfSearchFragment with the
                // search text and helper bean under the "no_product_found" tag. This requires the
                // host to be a BaseActivity.
                if ("search".equalsIgnoreCase(baseApiName)) {

                    // reset the sort selection
                    if(isTabletLayout())applySortOption(0);
                    else applyPriceSort(-1);
                    Bundle bundle = new Bundle();
                    if (AppUtils2.isNotEmpty(searchString)) {
                        bundle.putString("search_string", searchString);
                    }
                    Fragment nextFragment = new NpfSearchFragment();
                    if(AppUtils2.isNotEmpty(productHelperBean)){
                        bundle.putParcelable("plp_api_response_object", productHelperBean);
                    }
                    nextFragment.setArguments(bundle);
                    ((BaseActivity)activity).addFragmentUnique(nextFragment,"no_product_found");
                } else {
                    Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();
                    // Other sources show a toast and roll hcatId and categoryId back to the ids
                    // saved before the change. The saved values are then cleared.
                    hcatId = previousHcatId;
                    categoryId = previousCategoryId;
                    previousHcatId = null;
                    previousCategoryId = null;
                }
            }
            // For isSortApplied, sortIndex 1 and 2 are the six-item price entries. The price
            // toggle branch reads isPriceSortAscending after its flip, so false means ascending
            // was just applied.
            if(isSortApplied || isPriceSortApplied){
                if(isSortApplied){
                    if(sortIndex==1){
                        if(!sortToastShown) {
                            sortToastShown = true;
                            Toast.makeText(activity, "Low to High Sort Applied", Toast.LENGTH_SHORT).show();
                        }
                        priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal));
                    }else if(sortIndex==2){
                        if(!sortToastShown) {
                            sortToastShown = true;
                            Toast.makeText(activity, "High to Low Sort Applied", Toast.LENGTH_SHORT).show();
                        }
                        priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal));
                    }else{
                        if(!sortToastShown) {
                            sortToastShown = true;
                            Toast.makeText(activity, "Sort Applied", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if(isPriceSortApplied){
                    if(!isPriceSortAscending) {
                        if(!sortToastShown) {
                            sortToastShown = true;
                            Toast.makeText(activity, "Low to High Sort Applied", Toast.LENGTH_SHORT).show();
                        }
                        priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricehightolow_normal));
                    } else {
                        if(!sortToastShown) {
                            sortToastShown = true;
                            Toast.makeText(activity, "High to Low Sort Applied", Toast.LENGTH_SHORT).show();
                        }
                        priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_sort_pricelowtohigh_normal));
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the footer is still hidden, and execution continues to the
            // sponsored-products request below.
            isLoadingMore = false;
            LoadingDialog.dismiss(loadingDialog);
            try {
                productAdapter.setShowExtraItem(false);
                if (productRecyclerView!=null && !productRecyclerView.isComputingLayout() && this.isAdded()) {
                    productAdapter.notifyDataSetChanged();
                }
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }
        // Runs only for first-page loads. With filter values, a sort, or a selected hcatId,
        // sponsored products are appended after the current list; otherwise they are placed in
        // front.
        if (!append) {
            showTopBrands();
            if (AppUtils2.isNotEmpty(categoryId)) {
                boolean hasFilterString = AppUtils2.isNotEmpty(filterString) && filterString.contains("[]=");
                boolean hasSortOption = AppUtils2.isNotEmpty(sortQuery) && sortIndex != -1;
                if (hasFilterString || hasSortOption || AppUtils2.isNotEmpty(hcatId)) {
                    fetchProducts(categoryId, true);
                } else {
                    fetchProducts(categoryId, false);
                }
            }
        }
    }

    /**
     * similarLabel is loaded as the image source. The count comes from apiBean.categoryId, and the
     * price from the "plp_similar_product_price" argument.
     */
    private void showSimilarProduct(){
        if(AppUtils2.isNotEmpty(similarSearchResponse)){
            RequestManager.loadImageWithPlaceholder(getActivity(),similarSearchResponse.similarLabel,similarProductImage, R.drawable.loading_icon, R.drawable.loading_icon);
            similarProductName.setText("Showing "+apiBean.categoryId + " similar products");
            String price = arguments.getString("plp_similar_product_price");
            similarProductPrice.setText(getString(R.string.rupee_symbol) + price);
        }
    }

    /**
     * Hidden when the response has no shop categories. The adapter is created once and updated
     * after that, and its listener is set again on each call.
     */
    private void showShopByList(){
        if(getView()==null){
            return;
        }
        RecyclerView shopbyRecycler = (RecyclerView)getView().findViewById(R.id.rv_shopbylist);
        ArrayList<ShopCategoryBean> list = apiBean.shopCategories;
        if(list==null || list.size()==0){
            shopbyRecycler.setVisibility(View.GONE);
        } else{
            shopbyRecycler.setVisibility(View.VISIBLE);
            AppUtils.setRecyclerLayoutManager(activity,shopbyRecycler, 1);
            if(shopByAdapter==null){
                shopByAdapter = new TopBrandAdapter(apiBean.shopCategories);
            } else{
                shopByAdapter.setItems(apiBean.shopCategories);
            }
            shopbyRecycler.setAdapter(shopByAdapter);
            shopByAdapter.setListener(model -> {
                onShopCategorySelected(model);
            });
        }
    }

    /**
     * Example: filterkey "brand", optionId "12" and filterLabel "Brand" give
     * "&brand[]=12&fsrc=Brand". The first page is then reloaded.
     */
    private void onShopCategorySelected(ShopCategoryBean model){
        // A selected chip sets a single filter from the chip and takes its category. Deselecting
        // sets categoryId to "-1" and clears the chip's filter and the tracking label.
        if(model.isSelected){
            if(AppUtils2.isNotEmpty(model.catId)){
                categoryId = model.catId;
            }
            filterString = "&"+model.filterkey+"[]="+model.optionId+"&fsrc="+model.filterLabel;
            filterTracking = "Filter|"+model.filterLabel+"_t-"+model.catName+"_t";
        } else{
            categoryId = "-1";
            filterString = "";
            filterTracking = "";
        }
        page = 1;
        refreshList = true;
        showLoader();
        loadFirstPage();
    }

    /**
     * Shown when the response has categories, or when a category chip was tapped since the last
     * attach. An "All Categories" entry is shown at the head of the categories.
     */
    private void showTopCategories(View view){
        // A new adapter is built on each call, with the "All Categories" entry, which has only a
        // name, followed by the response's categories. The strip shares rv_topBrands with
        // showTopBrands.
        if(view==null){
            return;
        }
        boolean show = showAllCategories || AppUtils2.isNotEmpty(apiBean.categories);
        if(show){
            CategoryAdapter adapter = new CategoryAdapter(new ArrayList<>());
            CategoryModel allModel = new CategoryModel();
            allModel.name = "All Categories";
            ArrayList<CategoryModel> items = new ArrayList<>();
            items.add(allModel);
            if (apiBean.categories != null) items.addAll(apiBean.categories);
            adapter.setItems(items);
            RecyclerView categoryRecycler = (RecyclerView)view.findViewById(R.id.rv_topBrands);
            if(apiBean.categories==null && !showAllCategories){
                categoryRecycler.setVisibility(View.GONE);
            } else{
                categoryRecycler.setVisibility(View.VISIBLE);
                AppUtils.setRecyclerLayoutManager(activity,categoryRecycler, 1);
                categoryRecycler.setAdapter(adapter);
                adapter.setListener(model -> {
                    onCategorySelected(model);
                });
            }
        }
    }

    /**
     * showAllCategories keeps the strip visible even if the next response has no categories. Both
     * saved ids take the tapped catId, so a result without products sets hcatId and categoryId to
     * that id.
     */
    private void onCategorySelected(CategoryModel model){
        showAllCategories = true;
        try {
            totalProducts = 0;
            if(model!=null) {
                previousHcatId = model.catId;
                previousCategoryId = model.catId;
            }
            setSelectedCategory(model);
            page = 1;
            refreshList = true;
            showLoader();
            loadFirstPage();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns when the response has categories, because that strip owns the shared rv_topBrands
     * view. Otherwise it flattens every appliedFilters group's items, tags each with its group
     * name, sorts selected items first and shows them.
     */
    private void showTopBrands(){
        if(AppUtils2.isNotEmpty(apiBean.categories)){
            return;
        }
        if(getView()==null){
            return;
        }
        RecyclerView brandRecycler = (RecyclerView)getView().findViewById(R.id.rv_topBrands);
        if(apiBean.appliedFilters == null || apiBean.appliedFilters.size()==0){
            brandRecycler.setVisibility(View.GONE);
        } else{
            brandRecycler.setVisibility(View.VISIBLE);
            AppUtils.setRecyclerLayoutManager(activity,brandRecycler, 1);

            ArrayList<MetacategoriesBean> lstBrands = new ArrayList<>();
            for (int i=0;i<apiBean.appliedFilters.size();i++) {
                 ArrayList<MetacategoriesBean> metacategoriesBean = apiBean.appliedFilters.get(i).filterItemList;
                 if(metacategoriesBean!=null){
                     for (int j=0;j<metacategoriesBean.size();j++) {
                         metacategoriesBean.get(j).groupName = apiBean.appliedFilters.get(i).filterName;
                         lstBrands.add(metacategoriesBean.get(j));
                     }
                 }
            }

            Collections.sort(lstBrands, (first, second) -> compareMetacategories(first, second));

            if(topBrandsAdapter==null){
                topBrandsAdapter = new MetaCategoryAdapter(lstBrands);
            } else{
                topBrandsAdapter.setItems(lstBrands);
            }
            brandRecycler.setAdapter(topBrandsAdapter);
            topBrandsAdapter.setListener(model -> {
                onMetacategorySelected(model);
            });
        }
    }

    /**
     * The query is rebuilt from apiBean.appliedFilters in its current state and applied as a full
     * reload. A second build with the tracking flag set gives the string sent to trackFilters.
     */
    private void onMetacategorySelected(MetacategoriesBean model){
        totalProducts = 0;
        filterString = FilterUrlBuilder.getInstance().buildFilterQuery(apiBean.appliedFilters,categoryFilterKeys,false, productHelperBean);
        applyFilterString(filterString);
        String trackingString = FilterUrlBuilder.getInstance().buildFilterQuery(apiBean.appliedFilters,categoryFilterKeys,true, productHelperBean);
        EventTracker.getInstance().trackFilters(activity, trackingString, categoryId,true);
    }

    /**
     * Setting the adapter again forces the rows to be laid out in the new mode. The first visible
     * position is read beforehand, so the list returns to the same item.
     */
    private void toggleGridList() {
        if (viewType == AppConfig.ViewMode.GRID_VIEW) {
            viewType = AppConfig.ViewMode.LIST_VIEW;
            gridListIcon.setImageResource(R.drawable.ic_grid_view);
        } else if (viewType == AppConfig.ViewMode.LIST_VIEW) {
            viewType = AppConfig.ViewMode.GRID_VIEW;
            gridListIcon.setImageResource(R.drawable.ic_list_view);
        } else {
            viewType = AppConfig.ViewMode.GRID_VIEW;
            gridListIcon.setImageResource(R.drawable.ic_list_view);
        }
        int position = gridLayoutManager.findFirstVisibleItemPosition();
        productRecyclerView.setAdapter(productAdapter);
        productRecyclerView.scrollToPosition(position);
    }

    /**
     * activity is set only here, and every other method uses it, so all of them depend on the
     * fragment having been attached. showAllCategories resets on each attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                activity = (Activity) context;
                showAllCategories = false;
            }
        } catch (Exception e) {
            LogUtils.logCrashlytics("Error in PLP onAttach");
            LogUtils.logException(e);
        }
    }

    /**
     * Beyond position 10, the toast position is the last visible index minus the adapter's
     * getSelectedPosition() and getTotalCount(). Example: 25 - (2 + 3) = 20 shows "20 of 120". A
     * negative result falls back to the raw index. At 10 or below the raw index is shown, with -1
     * raised to 0.
     */
    private void updateItemPositionIndicator() {
        try {
            int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            int numberOfAds = productAdapter.getSelectedPosition();
            int sponseredProductCount = productAdapter.getTotalCount();
            if (lastVisiblePosition > 10) {
                int currentPosition = lastVisiblePosition - (numberOfAds + sponseredProductCount);
                if (currentPosition < 0) {
                    currentPosition = lastVisiblePosition;
                }
                LogUtils.logDebugTag("Test12", "currentPosition=" + currentPosition + "lastVisiblePosition=" + lastVisiblePosition + "numberOfAds=" + numberOfAds + "sponseredProductCount=" + sponseredProductCount);
                if (totalProducts > currentPosition) {
                    showToast(currentPosition + " of " + totalProducts);
                }
            } else {
                if (lastVisiblePosition < 0) {
                    lastVisiblePosition = 0;
                }
                showToast(lastVisiblePosition + " of " + totalProducts);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Unregisters the receiver added in onViewCreated, so broadcasts stop once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(filterReceiver);
        LogUtils.logCrashlytics("ProductListFragment Destroy");
    }

}
