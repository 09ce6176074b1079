/*
 * Builds and sends analytics events for product listing pages (search results, category and other
 * listing pages) and for filter and sort actions. Callers reach it through one lazily created
 * instance. trackListingView is the main path: it turns the breadcrumb into a three-level
 * taxonomy, fills a PageEventBuilder with page, zone, campaign and search or big-sale labels,
 * sends the top ten product ids and prices, calls builder.track, sends a MoEngage event and
 * finally logs a Firebase view event. The filter methods send "appfiltersort" events carrying
 * event29 and an optional cid. Apart from the instance, the only state it changes is the helper
 * bean's trending and recent flags, which are cleared once reported.
 */
package com.veldania.tracking;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.plp.CategoryAPIResponse;
import com.veldania.bean.plp.GetPageResponse;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.bean.plp.SearchAPIResponse;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class EventTracker {

    /**
     * Created on the first getInstance call and then reused; the class keeps no other fields.
     */
    private static EventTracker instance=null;

    public static EventTracker getInstance(){
        if(instance==null){
            instance=new EventTracker();
        }
        return instance;
    }

    /**
     * Private so that callers can only obtain the shared instance.
     */
    private EventTracker(){
    }

    /**
     * pageType is compared case-insensitively: "search" sends VIEW_SEARCH_RESULTS with the search
     * term, "category" or "getpage" send VIEW_ITEM_LIST with the category, and any other value,
     * null included, logs nothing. Exceptions are logged and not rethrown.
     */
    private void logFirebaseViewEvent(Activity mContext, String category, String pageType, String searchTerm) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            if ("search".equalsIgnoreCase(pageType)){
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, bundle);
            }else if("category".equalsIgnoreCase(pageType) || "getpage".equalsIgnoreCase(pageType)){
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,category);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }
    
    /**
     * Chooses the page-type category from the bs code and the static/dynamic flag, appending
     * defaultBS, which the caller fills with the "|bsn" sequence. Example: StaticBigSale "N",
     * extraVal without "&pagetype=x", bs "1", defaultBS "|4" gives "Dynamic Big Sale C|4".
     */
    private void trackBigSaleEvent(AnalyticsTracker.PageEventBuilder builder, String StaticBigSale, String defaultBS, String bs, GetProductHelperBean helperBean){
        /* Big Sale Tracking */
        if(AppUtils2.isNotEmpty(helperBean.bigSaleType)) bs=helperBean.bigSaleType;
        // Stays "NA" unless the flag is "Y" or the lower-cased extraVal contains "&pagetype=x".
        String StaticOrDynamicbs = "NA";
        if("Y".equalsIgnoreCase(StaticBigSale)){
            StaticOrDynamicbs = "Static Big Sale";
        }else{
            if ((helperBean.extraVal != null) && helperBean.extraVal.toLowerCase().contains("&pagetype=x")){
                StaticOrDynamicbs = "Dynamic Big Sale";
            }
        }
        // The chain is checked top-down, so the first matching case decides; combinations that
        // match nothing, such as bs "2" with "Dynamic Big Sale", leave the category unset.
        if((bs.equalsIgnoreCase("1")) && (StaticOrDynamicbs.equalsIgnoreCase("Static Big Sale"))){
            builder.setPageTypeCategory("Static Dynamic Big Sale"+defaultBS);
        }else{
            if(bs.equalsIgnoreCase("1")){
                builder.setPageTypeCategory("Dynamic Big Sale C"+defaultBS);
            }else{
                if((bs.equalsIgnoreCase("2")) && (StaticOrDynamicbs.equalsIgnoreCase("NA"))){
                    builder.setPageTypeCategory("Dynamic Big Sale A"+defaultBS);
                }else{
                    if((bs.equalsIgnoreCase("")) && StaticOrDynamicbs.equalsIgnoreCase("Dynamic Big Sale")){
                        builder.setPageTypeCategory("Dynamic Big Sale X"+defaultBS);
                    }else if((bs.equalsIgnoreCase("")) && StaticOrDynamicbs.equalsIgnoreCase("Static Big Sale")){
                        builder.setPageTypeCategory("Static Big Sale"+defaultBS);
                    }else if(bs.equalsIgnoreCase("3")){
                        builder.setPageTypeCategory("Dynamic Big Sale I"+defaultBS);
                    }else if(bs.equalsIgnoreCase("4")) {
                        builder.setPageTypeCategory("Dynamic Big Sale P"+defaultBS);
                    }
                }
            }
        }
        // Checked after the chain because bs "2" with "Static Big Sale" matches no branch above;
        // for example defaultBS "|5" gives "Static Big Sale A|5".
        if((bs.equalsIgnoreCase("2")) && (StaticOrDynamicbs.equalsIgnoreCase("Static Big Sale"))){
            builder.setPageTypeCategory("Static Big Sale A"+defaultBS);
        }
    }

    /**
     * Sends an "appfiltersort" action with the value "Filter|Category-<SortCategory>" and event29;
     * for example "Shoes" gives "Filter|Category-Shoes".
     */
    public void trackSortCategory(Activity mActivity, String SortCategory) {
        try {
            Hashtable<String, Object> hashtable=new Hashtable<String, Object>();
            hashtable.put("appfiltersort","Filter|Category-"+SortCategory);
            hashtable.put("&&events","event29");
            AnalyticsTracker.trackAction(mActivity,"appfiltersort",hashtable);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    public void trackFilters(Activity mActivity, String filterString, String cid, boolean isFilterTitleVisible){
        // A null filter string sends nothing.
        if(null == filterString){
            return;
        }
        try{
            StringBuilder stringBuilder=new StringBuilder(filterString);
            // Only a leading "&" is swapped for the "Filter|" prefix; other strings keep their
            // start.
            if(filterString.startsWith("&")) stringBuilder=new StringBuilder("Filter|"+filterString.substring(1));
            try {
                // Removes a single trailing " , " separator.
                stringBuilder = new StringBuilder(stringBuilder.toString().endsWith(" , ") ? stringBuilder.substring(0, stringBuilder.length() - 3):stringBuilder.toString());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // replaceAll takes a regex that matches the literal "[]=", so "size[]=M" becomes
            // "size-M".
            stringBuilder=new StringBuilder(stringBuilder.toString().replaceAll("\\[]=","-"));
            // The added comma makes the contains check below true for a single entry; split drops
            // trailing empty strings, so no empty entry results.
            String finalString=stringBuilder.toString()+",";
            StringBuilder replaceString=new StringBuilder();
            StringBuilder filterId=new StringBuilder();

            // each entry is "<filter name>@@#@@<filter id>"
            try {
                // An entry without "@@#@@" throws at index 1 before anything is appended for it,
                // and the catch ends the loop, keeping only the entries before it.
                if (finalString.contains(",")) {
                    for (int i = 0; i < finalString.split(",").length; i++) {
                        filterId.append(finalString.split(",")[i].split("@@#@@")[1]);
                        filterId.append("|");
                        replaceString.append(finalString.split(",")[i].split("@@#@@")[0]);
                        replaceString.append(",");
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                // Removes the comma left after the last name.
                replaceString = new StringBuilder(replaceString.toString().endsWith(",") ? replaceString.substring(0, replaceString.length() - 1):replaceString.toString());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            try {
                // Removes the last character, which after the loop is the trailing "|"; when
                // filterId is empty, substring(0, -1) throws and the catch leaves it empty.
                filterId = new StringBuilder(filterId.toString().endsWith("") ? filterId.substring(0, filterId.length() - 1):filterId.toString());
            }catch (Exception ex){
                ex.printStackTrace();
            }

            finalString = replaceString.toString();
            if (isFilterTitleVisible){
                filterId.append("_t");
            }
            // A result equal to "Filter|availability-In stock", ignoring case and surrounding
            // spaces, sends no event.
            if(!finalString.trim().equalsIgnoreCase("Filter|availability-In stock")){
                Hashtable<String, Object> hashaction=new Hashtable<String, Object>();
                hashaction.put("appfiltersort",finalString);
                hashaction.put("&&events","event29");
                hashaction.put("myapp.filterid",filterId.toString());
                // The cid entry is added only when it is non-empty.
                if(AppUtils2.isNotEmpty(cid)){
                    hashaction.put("myapp.cid",cid);
                }
                AnalyticsTracker.trackFirebaseEvent(mActivity,"appfiltersort",hashaction,true);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * Sends the MoEngage "sorting" event only for a non-empty sortBy; exceptions are printed
     * rather than sent through LogUtils.
     */
    public void trackSortBy(Activity mActivity, String sortBy) {
        try {
            if(AppUtils2.isNotEmpty(sortBy)){
                com.moengage.core.Properties properties = new com.moengage.core.Properties();
                properties.addAttribute("sort_by", sortBy);
                MoEngageTracker.sendMoeEvent("sorting", properties, mActivity);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * The runtime type of mPlpBean selects the breadcrumb field. For pageType "search" it casts
     * mPlpBean to SearchAPIResponse and reads mSearchBean. Other page types read staticBigSale
     * from mCategoryBean when pageType is "category" and from mGetPageBean otherwise. An exception
     * in the main block is logged and skips the rest of it, including builder.track, but the
     * Firebase view event at the end is still logged.
     */
    public void trackListingView(Activity mContext, PLPApiBean mPlpBean, SearchAPIResponse mSearchBean, GetPageResponse mGetPageBean, CategoryAPIResponse mCategoryBean, GetProductHelperBean mGetProductHelperBean, String filterSorting, String pageType, String query, String cat_id, String automaticSuggest, boolean isSpellCheckClicked, int pageCount){
        // Holds three nulls when there is no breadcrumb or building the hierarchy fails, so the
        // category setters receive nulls and a non-campaign listing gets page type "".
        String[] taxonomy=new String[3];
        String breadCrumb=mPlpBean instanceof CategoryAPIResponse?((CategoryAPIResponse)mPlpBean).breadCrumb:mPlpBean instanceof GetPageResponse?((GetPageResponse)mPlpBean).breadcrumb:null;
        if(breadCrumb!=null){
            try{
                // For example "Men///Shoes/Sneakers" becomes "Men:Shoes:Sneakers" and is split
                // into three levels for buildHierarchy.
                breadCrumb=breadCrumb.replaceAll("///","/");
                breadCrumb=breadCrumb.replace("/",":");
                taxonomy=AppUtils2.buildHierarchy(breadCrumb.split(":"));
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
        try{
            String currentZone = PrefsHelper.getString(mContext,"pinCodeForZone","");
            String mZone=PrefsHelper.getString(mContext,"currentZone","0000");
            // A non-empty pinCodeForZone marks a manual zone; with no stored values the result is
            // "0000|Auto".
            mZone = (currentZone.length()>0?mZone+"|Manual":mZone+"|Auto");
            AnalyticsTracker.PageEventBuilder builder=new AnalyticsTracker.PageEventBuilder();
            builder.setMetaCategory(taxonomy[0]).setSubCategory(taxonomy[1]).setLeafCategory(taxonomy[2]);
            // Page type is "Search Results Page" for search, "Deals" when AppConfig.isCampaignPLP
            // is set, and "PLP:<meta category>" otherwise; a page count of 5 gives search results
            // "5" for search and "plp|5" for other pages.
            builder.setPageName("search".equalsIgnoreCase(pageType)?"Search Results Page":"Home:"+breadCrumb+":Product List")
                    .setPageType("search".equalsIgnoreCase(pageType)?"Search Results Page":AppConfig.isCampaignPLP?"Deals":taxonomy[0]==null?"":"PLP:"+taxonomy[0])
                    .setInternalCampaign(getSourceLabel(pageType,cat_id))
                    .setLocationAttribute(mZone)
                    .setSearchResults((""+(pageType.equalsIgnoreCase("search")?""+pageCount:"plp|"+pageCount)))
                    .setSeoName(breadCrumb);
            if(AppUtils2.isNotEmpty(cat_id)) {
                builder.setCategoryId(cat_id);
            }
            // Used only by the search path, in the InternalSearch click value.
            String mLatestSearchCount = "";
            if(AppUtils2.isNotEmpty(mSearchBean)){
                mLatestSearchCount = mSearchBean.latestSearchCount;
                LogUtils.logDebugTag("Test12345", mLatestSearchCount);
            }
            if("search".equalsIgnoreCase(pageType)){
                SearchAPIResponse searchAPIResponse=(SearchAPIResponse) mPlpBean;
                String searchQuery = query;
                if(AppUtils2.isNotEmpty(query)){
                    try{
                        // If decoding fails, the undecoded query is kept.
                        searchQuery = URLDecoder.decode(query, "UTF-8");
                    }catch (Exception ex){
                        // keep the undecoded query
                    }
                }
                // Lower-cased once, so every search label below uses the lower-case query.
                searchQuery=(AppUtils2.isNotEmpty(searchQuery) ? searchQuery.toLowerCase() : searchQuery);
                // Order decides the label: corrected query, autosuggest with a category other than
                // "-1", autosuggest as keyword, spell-check click, trending, recent, then a plain
                // default. A position of -1 means no suggestion was used. Example: "red shoes" at
                // position 2 with no category and no automaticSuggest gives "red
                // shoes|AS|keyword|sequence-2|None".
                if(searchAPIResponse.isCorrected){
                    builder.setSpellCorrect(searchQuery+"|Spellshow|"+searchAPIResponse.correctedQuery+"|"+searchAPIResponse.originalQuery+"|None");
                }else if(AppUtils2.isNotEmpty(mGetProductHelperBean) && mGetProductHelperBean.autoSuggestPosition != -1 && mGetProductHelperBean.selectedSearchCat != null && !mGetProductHelperBean.selectedSearchCat.equalsIgnoreCase("-1")){
                    if (AppUtils2.isNotEmpty(automaticSuggest)){
                        builder.setSearchAs(searchQuery+"|AS|category - " + mGetProductHelperBean.selectedSearchCat + "|sequence-" + mGetProductHelperBean.autoSuggestPosition+"|"+automaticSuggest);
                    }else{
                        builder.setSearchAs(searchQuery+"|AS|category - " + mGetProductHelperBean.selectedSearchCat + "|sequence-" + mGetProductHelperBean.autoSuggestPosition+"|None");
                    }
                }else if(AppUtils2.isNotEmpty(mGetProductHelperBean) && mGetProductHelperBean.autoSuggestPosition != -1){
                    if (AppUtils2.isNotEmpty(automaticSuggest)){
                        builder.setSearchAs(searchQuery+"|AS|keyword|sequence-"+mGetProductHelperBean.autoSuggestPosition+"|"+automaticSuggest);
                    }else{
                        builder.setSearchAs(searchQuery+"|AS|keyword|sequence-"+mGetProductHelperBean.autoSuggestPosition+"|None");
                    }
                }else if(isSpellCheckClicked){
                    builder.setSpellCorrect(searchQuery+"|Spellclick|None|None|None");
                }else if(mGetProductHelperBean.isTrendingResult) {
                    builder.setSearchQuery(searchQuery+"|Trending|None|None|None");
                    // Cleared after reporting, so a later listing view with the same helper bean
                    // does not repeat the Trending label; the Recent flag below is handled the
                    // same way.
                    mGetProductHelperBean.isTrendingResult=false;
                }else if(mGetProductHelperBean.isRecentSearch) {
                    builder.setSearchQuery(searchQuery+"|Recent|None|None|None");
                    mGetProductHelperBean.isRecentSearch=false;
                }else{
                    builder.setSearchQuery(searchQuery+"|None|None|None|None");
                }

                // Runs after the chain, so this setSearchQuery call comes after any made above;
                // the home-block check that follows comes later still.
                if(mSearchBean.searchInfer){
                    builder.setSearchQuery(searchQuery+"|Inferred"+"|None|Keyword|"+mSearchBean.suggestion);
                }

                //Search from Home Page Clicks
                if(mGetProductHelperBean.isFromHomeBlock){
                    builder.setSearchQuery(searchQuery+"|Home|None|None|None");
                }

                // filterSorting is attached only when the response reports hasFilterSort.
                if(mSearchBean.hasFilterSort && AppUtils2.isNotEmpty(filterSorting)){
                    builder.setCustomParam("appfiltersort",filterSorting);
                }
                builder.setAppAttribution("Search:"+searchQuery);
                builder.setAppClick("InternalSearch:"+mLatestSearchCount);
                // The category setters are called a second time with fixed labels for search
                // pages.
                builder.setMetaCategory("Search Result Page").setSubCategory("Search Result Page").setLeafCategory("Search Result Page");
                builder.setEvents("event5");
                try {
                    // searchQuery has already been decoded once above, and it is decoded again for
                    // the AppsFlyer value.
                    AppsFlyerTracker.trackEventWithValue(mContext,"Search performed",URLDecoder.decode(searchQuery, "UTF-8"));
                }catch (Exception ex){
                    LogUtils.logException(ex);
                }
                try {
                    // Format is "<resultSource>^<searchVersion>|<resultType>".
                    builder.setCustomParam("myapp.newsearchresults", (mSearchBean.resultSource+"^"+mSearchBean.searchVersion+"|"+mSearchBean.resultType));
                }catch (Exception ex){
                    LogUtils.logException(ex);
                }

                try {
                    // Takes up to the first ten products whose productId is all digits. Each one
                    // reports the minPositive of its three prices (text that is not a number
                    // parses as 0), or 0 if that call throws. Both strings start each item with
                    // "|", for example "|101|205" and "|499|1299".
                    StringBuilder topPrices = new StringBuilder();
                    StringBuilder topProductIds = new StringBuilder();
                    int reportedCount=0;
                    for (int i=0; i<mPlpBean.products.size(); i++) {
                        if (reportedCount < 10 && TextUtils.isDigitsOnly(mPlpBean.products.get(i).productId)) {
                            int lowestPrice = 0;
                            try {
                                lowestPrice = AppUtils2.minPositive(NumberUtils.parseIntOrZero(mPlpBean.products.get(i).price), NumberUtils.parseIntOrZero(mPlpBean.products.get(i).listPrice), NumberUtils.parseIntOrZero(mPlpBean.products.get(i).thirdPrice));
                            }catch (Exception ex){
                                LogUtils.logException(ex);
                            }
                            topPrices.append("|").append(lowestPrice);
                            topProductIds.append("|").append(mPlpBean.products.get(i).productId);
                            reportedCount++;
                        }
                    }
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("action_value", topProductIds.toString());
                    // AppsFlyer receives only the ids, while the Firebase "topproducts" event
                    // receives both ids and prices.
                    AppsFlyerLib.getInstance().logEvent(mContext, "fb_Top_Pid_Search", eventValues);

                    Map<String, Object> bundleFireBase = new HashMap<>();
                    bundleFireBase.put("topproductsid", topProductIds.toString());
                    bundleFireBase.put("topproductsprice", topPrices.toString());
                    AnalyticsTracker.trackFirebaseEvent(mContext,"topproducts", bundleFireBase,true);

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }else{
                // "a" gives PopOld and "y" gives PopNew, ignoring case; any other value, including
                // null, gives Relevance.
                if("a".equalsIgnoreCase(mGetProductHelperBean.searchABRequestType)){
                    builder.setServerAB("PopOld");
                }else if("y".equalsIgnoreCase(mGetProductHelperBean.searchABRequestType)){
                    builder.setServerAB("PopNew");
                }else{
                    builder.setServerAB("Relevance");
                }

                String sequence = "";
                try {
                    // The filter string is put behind a fixed placeholder URL so that Uri can read
                    // it as a query string. For example "bs=1&bsn=4" gives sequence "|4" here and
                    // bs "1" below.
                    if(AppUtils2.isNotEmpty(mGetProductHelperBean.filterString) && mGetProductHelperBean.filterString.toLowerCase().contains("bsn=")){
                        Uri uri = Uri.parse("http://m.store.example?"+ mGetProductHelperBean.filterString);
                        sequence = uri.getQueryParameter("bsn");
                        if (AppUtils2.isNotEmpty(sequence)){
                            sequence = "|"+sequence;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                String bs = "";
                try {
                    if(AppUtils2.isNotEmpty(mGetProductHelperBean.filterString) && mGetProductHelperBean.filterString.toLowerCase().contains("bs=")){
                        Uri uri = Uri.parse("http://m.store.example?"+ mGetProductHelperBean.filterString);
                        bs = uri.getQueryParameter("bs");
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    // Holds the static-big-sale flag, which is passed as trackBigSaleEvent's
                    // StaticBigSale argument, while sequence becomes its defaultBS suffix.
                    String DefaultBS;
                    if("category".equalsIgnoreCase(pageType)){
                        DefaultBS = mCategoryBean.staticBigSale;
                    }else{
                        DefaultBS = mGetPageBean.staticBigSale;
                    }
                    trackBigSaleEvent(builder, DefaultBS, sequence, bs, mGetProductHelperBean);

                    try {
                        // Uses the same top-ten selection as the search path, but the AppsFlyer
                        // event is named fb_Top_Pid_PLP.
                        StringBuilder topPrices = new StringBuilder();
                        StringBuilder topProductIds = new StringBuilder();
                        int reportedCount=0;
                        int lowestPrice;
                        for (int i=0; i<mPlpBean.products.size(); i++){
                            if(reportedCount < 10 && TextUtils.isDigitsOnly(mPlpBean.products.get(i).productId)){
                                lowestPrice=0;
                                try {
                                    lowestPrice = AppUtils2.minPositive(NumberUtils.parseIntOrZero(mPlpBean.products.get(i).price),NumberUtils.parseIntOrZero(mPlpBean.products.get(i).listPrice),NumberUtils.parseIntOrZero(mPlpBean.products.get(i).thirdPrice));
                                }catch (Exception ex){
                                    LogUtils.logException(ex);
                                }
                                topPrices.append("|").append(lowestPrice);
                                topProductIds.append("|").append(mPlpBean.products.get(i).productId);
                                reportedCount++;
                            }
                        }

                        Map<String, Object> eventValues = new HashMap<>();
                        eventValues.put("action_value", topProductIds.toString());
                        AppsFlyerLib.getInstance().logEvent(mContext, "fb_Top_Pid_PLP", eventValues);

                        Map<String, Object> bundleFireBase = new HashMap<>();
                        bundleFireBase.put("topproductsid", topProductIds.toString());
                        bundleFireBase.put("topproductsprice", topPrices.toString());
                        AnalyticsTracker.trackFirebaseEvent(mContext,"topproducts", bundleFireBase,true);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            // Sends the page event built by either path; it does not run if an exception reached
            // the outer catch first.
            builder.track(mContext);
            // Search sends "Search performed" with the raw query and "yes" or "no" for a
            // suggestion click (position not -1). Other pages send "Category List opened" with
            // breadcrumb and category_id, plus category_name when it is present.
            if("search".equalsIgnoreCase(pageType)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("query", query);
                if (AppUtils2.isNotEmpty(mGetProductHelperBean) && mGetProductHelperBean.autoSuggestPosition != -1) {
                    jsonObject.put("Search Suggestions Clicked", "yes");
                }else {
                    jsonObject.put("Search Suggestions Clicked", "no");
                }
                MoEngageTracker.sendMoeEventWithJson("Search performed", jsonObject, mContext);
            }else {
                com.moengage.core.Properties properties = new com.moengage.core.Properties();
                properties.addAttribute("breadCrumb", breadCrumb);
                properties.addAttribute("category_id", cat_id);
                if (mCategoryBean != null && mCategoryBean.categoryName != null){
                    properties.addAttribute("category_name", mCategoryBean.categoryName);
                }
                MoEngageTracker.sendMoeEvent("Category List opened", properties, mContext);
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
        // Sits outside the try, so it runs even when the tracking above failed; the leaf taxonomy
        // level serves as the category.
        logFirebaseViewEvent(mContext, taxonomy[2], pageType, query);
    }

    /**
     * Search pages get "Search". Otherwise cat_id is parsed (0 when it is not a number), three
     * specific ids map to named campaign labels, and every other id, 0 included, gives
     * "Campaign-Other".
     */
    private String getSourceLabel(String pageType, String cat_id){
        String mZone="Campaign-";
        if("search".equalsIgnoreCase(pageType)) return "Search";
        switch (NumberUtils.parseIntOrZero(cat_id)){
            case 1570: return mZone+"Sunday Flea Market";
            case 44897: return mZone+"Indi Market";
            case 11173: return mZone+"Super Saver Bazaar";
            default: return mZone+"Other";
        }
    }

    /**
     * Adds event29 and, when cid is non-empty, the cid directly into the caller's hashtable before
     * sending it.
     */
    public void trackFilterEvent(Activity activity, Hashtable<String, Object> hashtable, String cid){
        try {
            hashtable.put("&&events","event29");
            if(AppUtils2.isNotEmpty(cid)) hashtable.put("myapp.cid",cid);
            AnalyticsTracker.trackFirebaseEvent(activity,"appfiltersort",hashtable,true);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }
}
