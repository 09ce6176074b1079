/*
 * Filter screen for a product listing, with filter keys in a left list and the values of the
 * selected key on the right: a grouped expandable list for "Category", and a flat list for every
 * other key, searchable with a header row for "Brand". Its inputs arrive in the "plp_filter_data"
 * bundle. Picking another key does not switch locally. It rebuilds the request URL from the
 * current selections, loads the product list, re-parses filter keys and category filters from the
 * response, then shows the requested key. Selections live in the beans' isSelected flags. Apply
 * returns plain and tracking query strings through setResult, Clear returns an empty one, and
 * leaving with changes asks first.
 */
package com.veldania.activities.plp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.plp.CategoryExpandableAdapter;
import com.veldania.adapter.plp.FilterAdapter;
import com.veldania.adapter.plp.SingleChoiceFilterAdapter;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.plp.FilterKeyBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.parser.PlpResponseParser;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.ui.FilterUrlBuilder;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PLPFilterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Left-pane keys. Each bean's filterItemList holds the values whose isSelected flags are the
     * selection state. The list is replaced after every successful fetch.
     */
    private ArrayList<FilterKeyBean> filterKeys;

    private FilterAdapter filterKeyAdapter;
    /**
     * Index into filterKeys of the highlighted key. It keeps its old value when a requested key
     * name is not found.
     */
    private int selectedFilterPosition = 0;

    private SingleChoiceFilterAdapter filterItemAdapter;

    private ListView filterListView, filterItemList;
    private LinearLayout filterItemWrapper;
    private EditText searchEditText;
    private RelativeLayout brandSearchLayout;
    private ExpandableListView filterExpandableList;

    /**
     * The full value list currently shown in the flat list. The search watcher filters from it,
     * and because it is the same list object as the key's filterItemList, toggles write straight
     * into filterKeys.
     */
    private ArrayList<MetacategoriesBean> metaCategories;

    private String baseUrl;
    /**
     * Appended verbatim to the request URL after all other parameters.
     */
    private String sortBy = "";

    /**
     * -1 until a group is first expanded.
     */
    private int expandedGroupPosition = -1;

    private ArrayList<FilterKeyBean> categoryFilters;
    /**
     * True only when the last response carried non-empty category JSON. Until then parseFilterJson
     * leaves categoryFilters as passed in.
     */
    private boolean categoryFilterEnabled = false;

    /**
     * This and the next three strings are copied from the response bean's sortOrder, brandId,
     * viewMode and sortLabel fields in onFilterResponse.
     */
    private String filterResponseJson = null;
    private String filterCategoryJson = null;
    private String filterExtraJson = null;
    private String categoryFilterJsonSource = null;

    private String hcategoryId;
    private String baseUrlType;

    private GetProductHelperBean productHelperBean;

    /**
     * Set by any value tap, even one that toggles a value back. It decides whether Apply returns a
     * result and whether leaving asks for confirmation.
     */
    private boolean filtersChanged = false;
    private View filterHeaderView;
    private Button applyButton;
    /**
     * Number of selected brands in the open Brand key, also used as the index where alphabet
     * marking starts and as the adapter's selected position.
     */
    private int brandSelectedPosition = -1;

    /**
     * While false, markAlphabetBoundaries returns at once and no item is forced to show a letter
     * header.
     */
    private boolean showAlphabetHeaders = false;

    /**
     * Runs on every change of the search text, rebuilding the shown list from metaCategories and
     * re-counting selected matches.
     */
    private TextWatcher onTextChangedListener = new TextWatcher() {

        // Reused across calls and cleared each time. The adapter is handed this same instance, so
        // later searches change what it already holds.
        ArrayList<MetacategoriesBean> processedList = new ArrayList<>();
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try{
                if (filterItemList != null && filterItemAdapter != null) {

                    if (AppUtils2.isNotEmpty(metaCategories)) {

                        processedList.clear();

                        MetacategoriesBean sBean;
                        int brandSelectedPo = 0;

                        for (Iterator<MetacategoriesBean> iterator = metaCategories.iterator(); iterator.hasNext(); ) {

                            sBean = iterator.next();

                            // Case-insensitive substring match. For example, "ad" keeps "Adidas"
                            // and "Nomad". An empty query matches every name.
                            if (sBean.categoryName.toLowerCase().contains(s.toString().toLowerCase())) {

                                // count selected items among the matches
                                if(sBean.isSelected){

                                    brandSelectedPo++;
                                }

                                // Only matched items have their header flag reset. Unmatched items
                                // keep whatever flag they had.
                                sBean.isHeaderAlpha = false;
                                processedList.add(sBean);
                            }
                        }

                        // Since an empty query matches everything, this branch is reached only for
                        // a blank query that matches nothing. For example, two spaces usually
                        // match no names, and then the full list is shown.
                        if (s.toString().trim().equalsIgnoreCase("") && !AppUtils2.isNotEmpty(processedList)) {

                            // show all..
                            filterItemAdapter.updateData(PLPFilterActivity.this, metaCategories);
                            // Uses the count taken when the key was opened, not the count among
                            // matches.
                            brandSelectedPo = brandSelectedPosition;

                            markAlphabetBoundaries(brandSelectedPo, metaCategories);
                        } else {

                            filterItemAdapter.updateData(PLPFilterActivity.this,processedList);
                            markAlphabetBoundaries(brandSelectedPo, processedList);

                            // When no match is selected, the first result gets a letter header.
                            if (brandSelectedPo == 0 && processedList.size() > 0 && showAlphabetHeaders) {
                                processedList.get(0).isHeaderAlpha = true;
                            }
                        }

                        // The header is removed before being added so it is never attached twice.
                        if (brandSelectedPo > 0) {
                            filterItemList.removeHeaderView(filterHeaderView);
                            filterItemList.addHeaderView(filterHeaderView);

                            filterItemAdapter.setSelectedPosition(brandSelectedPo);
                            filterItemAdapter.notifyDataSetChanged();
                        } else {
                            filterItemList.removeHeaderView(filterHeaderView);
                            filterItemAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }catch (Exception e){
                LogUtils.logException(e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Flags an item as a letter header when its first letter differs, ignoring case, from the
     * previous item's. Flags are only set here, never cleared. Index 0 and names of one character
     * or less on either side are skipped. Example: with ["Apple","Avon","Bata"] and start 0, only
     * "Bata" is flagged.
     */
    private void markAlphabetBoundaries(int startPoint, List<MetacategoriesBean> list){

        if(!showAlphabetHeaders){
            return;
        }

        for(int i=startPoint; i< list.size(); i++){

            if(i > 0 && list.get(i).categoryName.length() > 1 && list.get(i-1).categoryName.length() > 1 && (list.get(i-1).categoryName.toLowerCase().charAt(0) != list.get(i).categoryName.toLowerCase().charAt(0))){

                list.get(i).isHeaderAlpha = true;
            }
        }
    }
    private void addHeader() {

        try {
            filterItemList.addHeaderView(filterHeaderView);
            filterItemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog that is dismissed here when the query cannot be built, or otherwise
     * in onFilterResponse. key is carried through so the same key is shown once the response
     * arrives.
     */
    private void fetchFilteredProducts(String key) {

        LoadingDialog loadingDialog = LoadingDialog.show(PLPFilterActivity.this, "", "");

        String filterString = "";
        try{
            filterString = FilterUrlBuilder.getInstance().buildFilterQuery(filterKeys, categoryFilters, false, productHelperBean);
        }catch (Exception e){
            LoadingDialog.dismiss(loadingDialog);
            Toast.makeText(PLPFilterActivity.this, "Something went wrong,Try again.", Toast.LENGTH_SHORT).show();
            return;
        }


        // The query string is appended directly to baseUrl, so baseUrl must already be in a form
        // that accepts further "&" parameters.
        String temp = baseUrl;

        // The page's category takes precedence. Prefixing "?" lets Uri parse the string as a
        // query. For example, "&brand=x&hcat_id=5" with hcategoryId "9" becomes
        // "&brand=x&hcat_id=9".
        if (AppUtils2.isNotEmpty(hcategoryId)) {

            Uri uri = Uri.parse("?" + filterString);
            String value = uri.getQueryParameter("hcat_id");

            if (AppUtils2.isNotEmpty(value)) {
                filterString = filterString.replace("&hcat_id=" + value, "");
            } else if (AppUtils2.isNotEmpty(value)) {
                filterString = filterString.replace("hcat_id=" + value, "");
            }

            temp = temp + filterString + "&hcat_id=" + hcategoryId;
        } else {
            temp = temp + filterString;
        }

        // build basedUrl
        try{

            // Adds the helper's search category as cid only when the filter query does not already
            // carry one.
            if(AppUtils2.isNotEmpty(productHelperBean) && AppUtils2.isNotEmpty(productHelperBean.selectedSearchCat)){

                Uri uri = Uri.parse("?" + filterString);
                String cid = uri.getQueryParameter("cid");

                if(!AppUtils2.isNotEmpty(cid)){

                    temp += "&cid="+productHelperBean.selectedSearchCat;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (AppUtils2.isNotEmpty(sortBy)) {
            temp = temp + sortBy;
        }

        // A fresh request bean: it keeps the URL type, uses the assembled URL, and stays on the
        // current listing instead of opening a new one.
        GetProductHelperBean object = new GetProductHelperBean();
        object.baseUrlType = baseUrlType;
        object.baseUrl = temp;
        object.isOpenNewPLP = false;
        object.extraVal = "";

        PlpApiClient.getInstance().loadProductList(PLPFilterActivity.this, object, (response, statuscode) -> onFilterResponse(key, loadingDialog, response, statuscode));
    }

    /**
     * Returns 0 for a null or empty list. A failure on one item is logged and that item is
     * skipped.
     */
    private int countSelectedBrands(FilterKeyBean brandsBean){
        ArrayList<MetacategoriesBean> metaBeans = brandsBean.filterItemList;
        int brandSelectedPo = 0;
        if(AppUtils2.isNotEmpty(metaBeans)){
            MetacategoriesBean sBean;

            for (Iterator<MetacategoriesBean> iterator = metaBeans.iterator(); iterator.hasNext(); ) {

                try{
                    sBean = iterator.next();
                    if(sBean.isSelected){

                        brandSelectedPo++;
                    }
                }catch (Exception e){
                    LogUtils.logException(e);
                }

            }
        }

        return brandSelectedPo;
    }

    // resizing dp to pixels
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * When the bean is empty, the previous JSON strings are kept and parsed again. Parsing must
     * come before applyFilterSelection so the refreshed lists are the ones shown.
     */
    private void onFilterResponse(String key, LoadingDialog loadingDialog, PLPApiBean apiBean, int statusCode)
    {
        if(AppUtils2.isNotEmpty(apiBean)){
            filterResponseJson = apiBean.sortOrder;
            filterCategoryJson = apiBean.brandId;
            categoryFilterJsonSource = apiBean.sortLabel;
            filterExtraJson = apiBean.viewMode;

            categoryFilterEnabled = AppUtils2.isNotEmpty(categoryFilterJsonSource);
        }

        parseFilterJson();

        applyFilterSelection(key);

        LoadingDialog.dismiss(loadingDialog);
    }

    /**
     * The hardware back button follows the same rule as the close icon: pending changes raise the
     * apply-or-exit dialog.
     */
    @Override
    public void onBackPressed() {

        AppUtils2.hideKeyboard(PLPFilterActivity.this);
        if(filtersChanged){
            showDiscardDialog();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Builds the views and adapters from the launching bundle, then shows the first filter key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppUtils.setTransparentStatusBar(PLPFilterActivity.this);

        setContentView(R.layout.activity_plpfilter);
        AppUtils.setElevationAndHideOther(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_separator), 14.0F);
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        ((ImageView)findViewById(R.id.img_category_filter_cross)).setOnClickListener(view -> onBackClicked(view));

        Bundle intent = getIntent().getBundleExtra("plp_filter_data");

        // Without the bundle, filterKeys stays null and the failures that follow in
        // applyFilterSelection are caught.
        if (AppUtils2.isNotEmpty(intent))
        {
            baseUrl = intent.getString("plp_base_url");
            hcategoryId = intent.getString("hcategory_id");
            baseUrlType = intent.getString("plp_base_url_type");

            filterKeys = intent.getParcelableArrayList("plp_filter_string_data");
            sortBy = intent.getString("sort_by");

            categoryFilters = intent.getParcelableArrayList("plp_category_filter_data");

            productHelperBean = intent.getParcelable("plp_api_response_object");
        }


        // Inflated once and reused. It is attached to or detached from the flat list depending on
        // whether any brand is selected.
        filterHeaderView = getLayoutInflater().inflate(R.layout.layout_filter_brand_header, filterItemList, false);

        filterListView = findViewById(R.id.lv_filter_list);
        filterItemList = findViewById(R.id.filter_item_list);
        filterItemWrapper = findViewById(R.id.ll_filter_item_list);
        searchEditText = findViewById(R.id.et_search_filter);
        searchEditText.addTextChangedListener(onTextChangedListener);

        ((ImageView)findViewById(R.id.iv_cross)).setOnClickListener(view -> clearSearch(view));

        brandSearchLayout = findViewById(R.id.rl_brandSearch);

        filterExpandableList = findViewById(R.id.filter_expandable_listitem);

        filterKeyAdapter = new FilterAdapter(PLPFilterActivity.this, filterKeys);
        filterListView.setAdapter(filterKeyAdapter);

        // Starts with no data. showBrandItems supplies the list for the chosen key.
        filterItemAdapter = new SingleChoiceFilterAdapter(PLPFilterActivity.this, null);
        filterItemList.setAdapter(filterItemAdapter);

        filterListView.setOnItemClickListener((parent, view, position, id) -> onFilterItemClicked(parent, view, position, id));

        // An empty key makes applyFilterSelection fall back to the first key.
        applyFilterSelection("");

        findViewById(R.id.btn_clear_filter).setOnClickListener(this);
        applyButton = findViewById(R.id.btn_apply_filter);
        applyButton.setOnClickListener(this);
    }

    /**
     * Tapping the key that is already selected does nothing. Any other key starts a network fetch,
     * and it becomes selected only in applyFilterSelection after the response.
     */
    private void onFilterItemClicked(AdapterView<?> parent, View view, int position, long id) {
        try {

            if (!filterKeys.get(selectedFilterPosition).filterName.equalsIgnoreCase(filterKeys.get(position).filterName)) {
                // select this tab and apply new list
                applyFilter(filterKeys.get(position).filterName);
                AppUtils2.hideKeyboard(PLPFilterActivity.this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank key falls back to the first key's name. The view then follows the key's name, and an
     * unknown name leaves the previous position selected.
     */
    private void applyFilterSelection(String key)
    {
        try
        {
            if(!AppUtils2.isNotEmpty(key)){
                try
                {
                    key = filterKeys.get(0).filterName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            selectFilterKey(key);


            FilterKeyBean object = null;

            try {
                object = filterKeys.get(selectedFilterPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the search text fires the watcher against the list shown before the switch.
            searchEditText.setText("");
            brandSearchLayout.setVisibility(View.GONE);

            if (AppUtils2.isNotEmpty(object))
            {
                if ("Category".equalsIgnoreCase(object.filterName))
                {
                    showCategoryFilters();

                }
                else if ("Brand".equalsIgnoreCase(object.filterName))
                {
                    // show list on search option..
                    brandSearchLayout.setVisibility(View.VISIBLE);

                    brandSelectedPosition = countSelectedBrands(object);

                    markAlphabetBoundaries(brandSelectedPosition, object.filterItemList);

                    // Forces a letter header on the first unselected brand. It throws when every
                    // brand is selected, and the outer catch absorbs that.
                    if(showAlphabetHeaders){
                        object.filterItemList.get(brandSelectedPosition).isHeaderAlpha = true;
                    }
                    showBrandItems(object.filterItemList);
                    filterItemAdapter.setSelectedPosition(brandSelectedPosition);

                    // The header row appears only when at least one brand is selected.
                    if (brandSelectedPosition > 0) {
                        hideHeader();
                        addHeader();
                    }

                } else {
                    showBrandItems(object.filterItemList);
                    hideHeader();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void applyFilter(String key) {
        // invoke api and update filterItemList, metaList
        fetchFilteredProducts(key);
    }

    /**
     * A new adapter is built each time the Category key is opened, and the flat list and its
     * wrapper are hidden.
     */
    private void showCategoryFilters() {

        filterItemList.setVisibility(View.GONE);
        filterItemWrapper.setVisibility(View.GONE);
        filterExpandableList.setVisibility(View.VISIBLE);

        CategoryExpandableAdapter adapter = new CategoryExpandableAdapter(PLPFilterActivity.this, categoryFilters);
        filterExpandableList.setCacheColorHint(0);
        filterExpandableList.setDivider(null);
        filterExpandableList.setDividerHeight(-1);
        filterExpandableList.setAdapter(adapter);

        setIndicatorBounds(filterExpandableList);

        filterExpandableList.setOnGroupExpandListener((groupPosition) -> onGroupExpanded(groupPosition));

        filterExpandableList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onChildClicked(adapter, parent, v, groupPosition, childPosition, id));
    }

    /**
     * Returns false so the expandable list's default click handling still runs.
     */
    private boolean onChildClicked(CategoryExpandableAdapter adapter, ExpandableListView parent, View v, int groupPosition, int childPosition, long id){

        filtersChanged = true;
        LogUtils.logDebugTag("Test12345", "groupPosition = " + groupPosition + "childPosition = " + childPosition + "id = " + id);
        MetacategoriesBean metacategoriesBean = null;
        try {
            metacategoriesBean = categoryFilters.get(groupPosition).filterItemList.get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (metacategoriesBean != null) {
            // Toggling by id applies single selection across every category group.
            toggleMetaSelection(metacategoriesBean.id);
        }
        adapter.updateData(PLPFilterActivity.this, categoryFilters);
        adapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Collapses the previously open group so only one stays expanded.
     */
    private void onGroupExpanded(int groupPosition){
        if ((groupPosition != expandedGroupPosition)) {
            filterExpandableList.collapseGroup(expandedGroupPosition);
        }

        expandedGroupPosition = groupPosition;
    }

    /**
     * Places the group indicator between 265 dp and 100 dp from the right edge. For example, at
     * 1080 px width and density 3, the bounds are 285 to 780.
     */
    private void setIndicatorBounds(ExpandableListView expandableListView) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        int indicatorStartMargin = dpToPx(265);
        int indicatorEndMargin = dpToPx(100);

        int width = metrics.widthPixels;
        expandableListView.setIndicatorBoundsRelative(width - indicatorStartMargin, width - indicatorEndMargin);
    }

    /**
     * Used for every key except Category. It also points metaCategories at the same list so
     * searches and toggles act on the filterKeys beans.
     */
    private void showBrandItems(ArrayList<MetacategoriesBean> metaList) {
        filterItemWrapper.setVisibility(View.VISIBLE);
        filterItemList.setVisibility(View.VISIBLE);

        filterItemList.setOnItemClickListener((parent, view, position, id) -> onMetaItemClick(parent, view, position, id));

        filterExpandableList.setVisibility(View.GONE);

        filterItemAdapter.updateData(PLPFilterActivity.this, metaList);
        metaCategories = metaList;
    }

    /**
     * filtersChanged is set before the count check, so a tap on an empty value still counts as a
     * change. Positions come through the list's header-aware adapter, so tapping the header row
     * yields no bean and the exception is caught.
     */
    private void onMetaItemClick(AdapterView<?> parent, View view, int position, long id){

        filtersChanged = true;
        try {
            MetacategoriesBean object = (MetacategoriesBean) parent.getItemAtPosition(position);
            if (object.count <= 0) {
                Toast.makeText(PLPFilterActivity.this, "No product for this filter.", Toast.LENGTH_SHORT).show();
                return;
            }
            object.isSelected = !(object.isSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }

        filterItemAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every key whose name matches, ignoring case, and clears the rest. With duplicate
     * names, the last match sets the position. If nothing matches, the previous position is
     * marked.
     */
    private void selectFilterKey(String key) {
        try {
            if(AppUtils2.isNotEmpty(filterKeys)){
                boolean isSelected = false;
                for (int index = 0; index < filterKeys.size(); index++) {
                    try {
                        FilterKeyBean object = filterKeys.get(index);
                        if (AppUtils2.isNotEmpty(key) && key.equalsIgnoreCase(object.filterName)) {
                            object.isSelected = true;
                            selectedFilterPosition = index;
                            isSelected = true;
                        } else {
                            object.isSelected = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(!isSelected){
                    try {
                        FilterKeyBean object = filterKeys.get(selectedFilterPosition);
                        object.isSelected = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            filterKeyAdapter.updateData(PLPFilterActivity.this, filterKeys);
            filterKeyAdapter.notifyDataSetChanged();

            LogUtils.logDebugTag("Test12345", "selectedFilterPosition = " + selectedFilterPosition);
            filterListView.smoothScrollToPosition(selectedFilterPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the tapped id and clears every other value in all category groups. A second tap on a
     * selected value deselects it. Ids are compared ignoring case.
     */
    private void toggleMetaSelection(String metaId) {
        if (!AppUtils2.isNotEmpty(categoryFilters)) {
            return;
        }

        for (Iterator<FilterKeyBean> iterator = categoryFilters.iterator(); iterator.hasNext(); ) {

            FilterKeyBean filterKeyBean = iterator.next();
            if (AppUtils2.isNotEmpty(filterKeyBean)) {

                ArrayList<MetacategoriesBean> list = filterKeyBean.filterItemList;
                if (AppUtils2.isNotEmpty(list)) {

                    for (int index = 0; index < list.size(); index++) {
                        try {
                            MetacategoriesBean itemBean = list.get(index);
                            if (metaId.equalsIgnoreCase(itemBean.id)) {
                                itemBean.isSelected = !itemBean.isSelected;
                            } else {
                                itemBean.isSelected = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void hideHeader() {
        try {

            filterItemList.removeHeaderView(filterHeaderView);
            filterItemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * filterKeys is replaced only when the main JSON parses to a non-empty object, and
     * categoryFilters only when category filtering is enabled and its JSON parses.
     */
    private void parseFilterJson() {
        JSONObject json = JsonUtils.parseJsonObject(filterResponseJson);
        JSONObject categoryJson = JsonUtils.parseJsonObject(filterCategoryJson);
        JSONObject extraJson = JsonUtils.parseJsonObject(filterExtraJson);

        PlpResponseParser parser = null;
        if (AppUtils2.isNotEmpty(json)) {
            parser = new PlpResponseParser();
            filterKeys = parser.parseFilterKeyList(json, categoryFilterEnabled, categoryJson, extraJson);
        }

        if (categoryFilterEnabled) {

            json = JsonUtils.parseJsonObject(categoryFilterJsonSource);
            if (AppUtils2.isNotEmpty(json)) {
                parser = new PlpResponseParser();
                categoryFilters = parser.parseFilterKeys(json);
            }
        }
    }

    /**
     * Apply builds the same selection twice, once plain and once as the tracking variant. Without
     * changes no result is set, so the caller sees RESULT_CANCELED, and the screen still closes.
     */
    @Override
    public void onClick(View v) {
        AppUtils2.hideKeyboard(PLPFilterActivity.this);
        if (v.getId() == R.id.btn_apply_filter) {
            if(filtersChanged){

                String filterString = FilterUrlBuilder.getInstance().buildFilterQuery(filterKeys, categoryFilters, false, productHelperBean);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("filter_string", filterString);
                bundle.putString("filter_string_tracking", FilterUrlBuilder.getInstance().buildFilterQuery(filterKeys, categoryFilters, true, productHelperBean));

                intent.putExtra("data", bundle);

                setResult(RESULT_OK, intent);
            } else {

                Toast.makeText(PLPFilterActivity.this, "No Change", Toast.LENGTH_LONG).show();
            }
            finish();
        } else if (v.getId() == R.id.btn_clear_filter) {

            // Clear acts only when some filter is currently selected. It returns an empty filter
            // string and resets the local lists.
            String filterString = FilterUrlBuilder.getInstance().buildFilterQuery(filterKeys, categoryFilters, false, productHelperBean);
            if(AppUtils2.isNotEmpty(filterString)){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("filter_string", "");
                filterKeys = new ArrayList<>();
                categoryFilters = new ArrayList<>();

                intent.putExtra("data", bundle);
                setResult(RESULT_OK, intent);
                filtersChanged = false;
                Toast.makeText(PLPFilterActivity.this, "Filters Cleared", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(PLPFilterActivity.this, "No Filter applied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The close icon sets its slide-down transition before deciding whether to ask or finish.
     */
    private void onBackClicked(View v){

        overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
        AppUtils2.hideKeyboard(PLPFilterActivity.this);

        if(filtersChanged){
            showDiscardDialog();
        } else{
            finish();
        }
    }
    /**
     * Skipped when the activity is no longer alive. APPLY reuses the apply button's click path,
     * and EXIT closes without setting a result.
     */
    private void showDiscardDialog(){

        if(AppUtils2.isContextAlive(PLPFilterActivity.this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(PLPFilterActivity.this);
            builder.setTitle("Apply Filter Changes");
            builder.setMessage("Would you like to apply the changes?");
            builder.setPositiveButton("APPLY", (dialog, which) -> onApplyConfirmed(dialog, which));
            builder.setNegativeButton("EXIT", (dialog, id) -> onExitConfirmed(dialog, id));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    private void onExitConfirmed(DialogInterface dialog, int id){
        finish();
    }
    private void onApplyConfirmed(DialogInterface dialog, int id){
        try {
            applyButton.performClick();
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Clearing the text makes the watcher show the full list again.
     */
    private void clearSearch(View view){

        searchEditText.setText("");
    }
}
