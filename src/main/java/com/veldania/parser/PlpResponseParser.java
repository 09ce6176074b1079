package com.veldania.parser;

import android.app.Activity;

import com.veldania.bean.CategoryModel;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.home.DealsBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.plp.BannersBean;
import com.veldania.bean.plp.CategoryAPIResponse;
import com.veldania.bean.plp.FilterKeyBean;
import com.veldania.bean.plp.GetPageResponse;
import com.veldania.bean.plp.MidFilterBean;
import com.veldania.bean.plp.NPFSearchBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.bean.plp.ProductBean;
import com.veldania.bean.plp.PropertyBean;
import com.veldania.bean.plp.SearchAPIResponse;
import com.veldania.bean.plp.ShopCategoryBean;
import com.veldania.bean.plp.SimilarSearchAPIResponse;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.StringCapitalizer;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.veldania.utils.AppUtils2.isNotEmpty;
import static com.veldania.utils.JsonUtils.getJsonObject;
import static com.veldania.utils.JsonUtils.optBoolean;
import static com.veldania.utils.JsonUtils.optInt;
import static com.veldania.utils.JsonUtils.optJsonArray;
import static com.veldania.utils.JsonUtils.optJsonObject;
import static com.veldania.utils.JsonUtils.optJsonObjectAt;
import static com.veldania.utils.JsonUtils.optString;
import static com.veldania.utils.JsonUtils.parseJsonObject;
import static com.veldania.utils.LogUtils.logException;
import static com.veldania.utils.NumberUtils.parseIntOrZero;
import static com.veldania.utils.network.NetworkUtils.openUrl;

/**
 * Parses JSON API responses for listing, search and page screens into bean objects.
 */
public class PlpResponseParser {

    // Number of selected values found by the last parseMetacategoryGroups call.
    private int selectedFilterCount = 0;

    // ═════════════════════════════════════════════════════════════
    //  Category / PLP listing
    // ═════════════════════════════════════════════════════════════

    public CategoryAPIResponse parseCategoryResponse(JSONObject jsonObject) {
        CategoryAPIResponse r = new CategoryAPIResponse();

        r.status = optString("status", jsonObject);
        r.breadcrumbUrl = optString("breadcrumb", jsonObject);
        r.typeAction = optString("Type", jsonObject);
        r.objectId = optString("object_id", jsonObject);
        r.catType = optString("cat_type", jsonObject);

        JSONObject resp = optJsonObject("response", jsonObject);
        r.totalCount = optString("products_count", resp);
        r.itemsPerPage = optString("items_per_page", resp);

        JSONObject filters = optJsonObject("filters", resp);

        if (!isNotEmpty(filters)) {
            filters = optJsonObject("filter", resp);
        }
        r.categoryName = optString("category", optJsonObject("metadata", jsonObject));
        parseTopFilters(r, resp);

        // Concatenating a null JSONObject stores the text "null", not a null reference; the same
        // happens for filterLabels and digiTrackingData.
        r.filters = filters + "";

        JSONObject actualFilterLabels = optJsonObject("filterLabels", resp);
        if (!isNotEmpty(actualFilterLabels)) {
            actualFilterLabels = optJsonObject("filterLabels", resp);
        }
        r.filterLabels = actualFilterLabels + "";

        JSONObject digiTracking = optJsonObject("digital_tracking_data", resp);
        if (!isNotEmpty(actualFilterLabels)) {
            digiTracking = optJsonObject("digital_tracking_data", resp);
        }
        r.digiTrackingData = digiTracking + "";

        JSONArray products = optJsonArray("products", resp);
        r.showSimilar = parseBooleanFlag("show_similar", resp);
        r.productsList = parseProducts(products);

        r.hasSubCats = parseBooleanFlag("hcategory", resp);
        r.isDeliveryNeighLocation = parseBooleanFlag("is_delivery_neigh", resp);

        ArrayList<BannersBean> banners = parseBanners(optJsonArray("banners", resp));
        r.bannersList = banners;

        // JSONObject.get throws when "response" is absent, and the exception is caught here.
        // catList is set only when "response" is an array.
        try {
            // Some sections use array-format metacategories instead of object-format.
            Object sectionObj = jsonObject.get("response");
            if (sectionObj instanceof JSONArray) {
                ArrayList<MetacategoriesBean> catList =
                        parseMetacategories((JSONArray) sectionObj);
                r.catList = catList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        r.webUrl = optString("website_link", jsonObject);
        r.mobileUrl = optString("mobile_link", jsonObject);
        r.bigImageTemplate = parseBooleanFlag("show_big_image", jsonObject);
        r.c1xEnabled = parseBooleanFlag("is_c1x_enabled", jsonObject);
        try {
            // Defaults to "" when metadata or the key is missing.
            r.isDealCategory = optString("is_deal_category", optJsonObject("metadata", jsonObject), "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after r.filterLabels is set above, because parseMidFilters parses that string
        // to find each mid filter's label.
        parseMidFilters(r, resp);
        JSONArray parentCats = optJsonArray("hcategory_navigation", resp);
        ArrayList<CategoryModel> hierarchies = parseHierarchyCategories(parentCats);
        r.hierarchyCategories = hierarchies;

        return r;
    }

    public PropertyBean parseProperty(JSONObject jsonObject) {
        PropertyBean bean = new PropertyBean();

        bean.code = optString("code", jsonObject);
        bean.message = optString("message", jsonObject);

        JSONObject resp = optJsonObjectAt(0, optJsonArray("data", jsonObject));

        bean.name = optString("name", resp);
        bean.objectId = optString("object_id", resp);
        bean.type = optString("type", resp);
        bean.dispatch = optString("dispatch", resp);
        bean.url = optString("url", resp);
        bean.crossBs = optString("cross_bs", resp, "");

        return bean;
    }

    // ═════════════════════════════════════════════════════════════
    //  Page response
    // ═════════════════════════════════════════════════════════════

    public GetPageResponse parsePageResponse(JSONObject jsonObject) {
        GetPageResponse r = new GetPageResponse();

        r.breadcrumbUrl = optString("breadcrumb", jsonObject);
        r.typeAction = optString("Type", jsonObject);
        r.objectId = optString("object_id", jsonObject);

        ArrayList<BannersBean> banners = parseBanners(optJsonArray("banners", jsonObject));
        r.bannersList = banners;

        JSONObject resp = optJsonObject("response", jsonObject);
        r.totalCount = optString("products_count", resp);
        r.itemsPerPage = optString("items_per_page", resp);

        String filters = optString("filters", resp);
        if (!isNotEmpty(filters)) {
            filters = optString("filter", resp);
        }
        r.filters = filters;

        String filterLabels = optString("filterLabels", resp);
        if (!isNotEmpty(filterLabels)) {
            filterLabels = optString("filterLabels", resp);
        }
        r.filterLabels = filterLabels;

        parseTopFilters(r, resp);

        String digiTracking = optString("digital_tracking_data", resp);
        if (!isNotEmpty(digiTracking)) {
            digiTracking = optString("digital_tracking_data", resp);
        }
        r.digiTrackingData = digiTracking;

        JSONArray products = optJsonArray("products", resp);
        r.showSimilar = parseBooleanFlag("show_similar", resp);
        r.productsList = parseProducts(products);

        r.hasSubCats = parseBooleanFlag("hcategory", resp);
        r.isDeliveryNeigh = parseBooleanFlag("is_delivery_neigh", resp);
        r.dealsIcon = optString("deals_icon_url", resp);

        JSONArray parentCats = optJsonArray("parent_categories", resp);
        // Stored as raw JSON text, or null when the array is absent.
        r.parentCategoriesStr = parentCats == null ? null : parentCats.toString();
        r.pageId = optString("page_id", resp);
        r.pageStatus = optString("page_status", resp);
        r.parentId = optString("parent_id", resp);
        r.page = optString("page", resp);
        r.description = optString("description", resp);
        r.mobileDesc = optString("mobile_desc", resp);
        r.metaKeywords = optString("meta_keywords", resp);
        r.metaDescription = optString("meta_description", resp);
        r.catInfo = optString("category_info", resp);
        r.pageTitle = optString("page_title", resp);
        r.catId = optString("category_id", resp);
        r.pageType = optString("page_type", resp);

        r.webUrl = optString("website_link", jsonObject);
        r.mobileUrl = optString("mobile_link", jsonObject);
        r.dealType = optString("deal_type", jsonObject);
        r.isDeal = optBoolean("is_deal", jsonObject);
        r.bigImageTemplate = parseBooleanFlag("show_big_image", jsonObject);
        r.campaignUrl = optString("campaign_url", jsonObject);
        try {
            // Set only when metadata exists; getJSONObject throws if it is not an object, which is
            // caught and leaves isDealCategory unset.
            if (jsonObject.has("metadata"))
                r.isDealCategory = optString("is_deal_category",
                        jsonObject.getJSONObject("metadata"), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray parentCats2 = optJsonArray("hcategory_navigation", resp);
        ArrayList<CategoryModel> hierarchies = parseHierarchyCategories(parentCats2);
        r.hierarchyCategories = hierarchies;

        return r;
    }

    // ═════════════════════════════════════════════════════════════
    //  Search responses
    // ═════════════════════════════════════════════════════════════

    public SearchAPIResponse parseSearchResponse(JSONObject jsonObject) {
        SearchAPIResponse r = new SearchAPIResponse();

        r.totalCount = optString("products_count", jsonObject);
        r.itemsPerPage = optString("items_per_page", jsonObject);

        JSONObject category = optJsonObject("category", jsonObject);
        if (category != null && category.length() > 0) {
            r.categoryResponse = category.toString();
        } else {
            r.categoryResponse = "";
        }

        JSONObject filters = optJsonObject("filters", jsonObject);
        if (!isNotEmpty(filters))
            filters = optJsonObject("filter", jsonObject);
        r.filters = filters + "";

        JSONObject filterLabels = optJsonObject("filterLabels", jsonObject);
        if (!isNotEmpty(filterLabels))
            filterLabels = optJsonObject("filterLabels", jsonObject);

        parseTopFilters(r, jsonObject);

        r.filterLabels = filterLabels + "";

        JSONObject digiTracking = optJsonObject("digital_tracking_data", jsonObject);
        if (!isNotEmpty(filterLabels))
            digiTracking = optJsonObject("digital_tracking_data", jsonObject);
        if (digiTracking != null)
            r.digiTrackingData = digiTracking + "";

        // The leading Category filter is requested only when a non-empty category object was found
        // above.
        if (isNotEmpty(r) && isNotEmpty(r.categoryResponse)) {
            r.filterKeyBeanList = parseFilterKeyList(filters, true, filterLabels, null);
        } else {
            r.filterKeyBeanList = parseFilterKeyList(filters, false, filterLabels, null);
        }

        JSONArray products = optJsonArray("products", jsonObject);
        r.productsList = parseProducts(products);

        r.hasSubCats = parseBooleanFlag("hcategory", jsonObject);
        r.searchVersion = optString("searchVersion", jsonObject);

        r.spellcorrected = parseBooleanFlag("is_spellcorrected", jsonObject);

        r.spellCorrectedQuery = optString("spellcorrected_query", jsonObject);
        r.initialQuery = optString("initial_query", jsonObject);
        r.bigImageTemplate = !parseBooleanFlag("show_big_image", jsonObject);
        r.shopByCatList = parseShopByCategories(jsonObject);

        r.inferredCatId = optInt("infercat_id", jsonObject) + "";
        r.leafInferId = optString("leafinferid", jsonObject);
        LogUtils.logDebugTag("Display", "searchAPI.infercatId "
                + r.inferredCatId);
        if (isNotEmpty(r.shopByCatList))
            r.hasShopByCat = true;

        r.inferredCatName = optString("infercatname", jsonObject);
        r.searchInfer = parseBooleanFlag("searchinfer", jsonObject);
        r.spellSource = optString("spell_source", jsonObject);

        return r;
    }

    public ArrayList<NPFSearchBean> parseNpfSearchItems(JSONObject jsonObject) {
        JSONArray npfSearch = optJsonArray("objects", jsonObject);

        if (!isNotEmpty(npfSearch)) return null;

        ArrayList<NPFSearchBean> objectsList = new ArrayList<NPFSearchBean>();

        for (int index = 0; index < npfSearch.length(); index++) {
            JSONObject jsonobject = optJsonObjectAt(index, npfSearch);
            NPFSearchBean objects = new NPFSearchBean();

            String name = StringCapitalizer.capitalizeWords(optString("name",
                    jsonobject));
            // Stored in lower case, or "" when the name is null. Returns null above when "objects"
            // is missing or empty.
            objects.name = name == null ? "" : name.toLowerCase();
            objects.seoName = optString("seo_name", jsonobject);
            objects.imageUrl = optString("image_url", jsonobject);

            objectsList.add(objects);
        }
        return objectsList;
    }


    /**
     * Returns the similar-search response through its PLPApiBean type.
     */
    public PLPApiBean parseSimilarSearchResponse(JSONObject jsonObject) {
        SimilarSearchAPIResponse r = new SimilarSearchAPIResponse();

        r.breadcrumbUrl = optString("breadcrumb", jsonObject);
        JSONObject response = optJsonObject("response", jsonObject);
        r.brandImage = optString("thumbnail", response);
        r.showSimilar = parseBooleanFlag("show_similar", response);
        r.totalCount = optString("products_count", response);

        JSONArray products = optJsonArray("products", response);
        r.productsList = parseProducts(products);

        return r;
    }

    public ArrayList<ProductBean> parseProductsFromJson(String result) {
        JSONObject jsonObject = JsonUtils.parseJsonObject(result);
        JSONObject jsResponse = optJsonObject("response", jsonObject);

        // The product array key here is "product", singular. Returns null when it is missing or
        // empty.
        JSONArray jsProducts = optJsonArray("product", jsResponse);
        if (jsProducts == null || jsProducts.length() == 0) return null;

        ArrayList<ProductBean> products = new ArrayList<ProductBean>();

        for (int i = 0; i < jsProducts.length(); i++) {

            JSONObject jsProduct = optJsonObjectAt(i, jsProducts);

            ProductBean bean = new ProductBean();
            bean.productId = optString("product_id", jsProduct);
            bean.productName = optString("product", jsProduct);
            bean.imageUrl = optString("image_url", jsProduct);
            bean.imageUrl200 = optString("image_url", jsProduct);
            bean.imageUrl320 = optString("image_url", jsProduct);
            bean.imageUrl280 = optString("image_url", jsProduct);
            bean.listPrice = optString("list_price", jsProduct);
            bean.price = optString("price", jsProduct);
            bean.thirdPrice = optString("third_price", jsProduct);
            bean.targetUrl = optString("imp_tracker", jsProduct);
            bean.impTracker = optString("imp_tracker", jsProduct);
            bean.productAmountAvailable = optInt("product_amount_available", jsProduct, -1);
            // Every product from this response is flagged as a brand ad.
            bean.isBrandAd = true;
            products.add(bean);
        }
        return products;
    }

    public ArrayList<ProductBean> parseNativeProducts(Activity context,
                                                      String jsonResult,
                                                      boolean isBrand) {
        JSONArray jsChain = optJsonArray("native",
                JsonUtils.parseJsonObject(jsonResult));

        if (jsChain == null || jsChain.length() == 0) return null;

        ArrayList<ProductBean> products = new ArrayList<ProductBean>();

        for (int i = 0; i < jsChain.length(); i++) {
            JSONObject jsProduct = optJsonObjectAt(i, jsChain);

            ProductBean bean = new ProductBean();

            bean.productId = optString("ext_id", jsProduct);
            bean.productName = optString("name", jsProduct);

            bean.imageUrl = optString("image_url", jsProduct);
            bean.imageUrl200 = optString("image_url", jsProduct);
            bean.imageUrl320 = optString("image_url", jsProduct);
            bean.imageUrl280 = optString("image_url", jsProduct);

            // In this feed "price" is the list price and "sale_price" the selling price.
            bean.listPrice = optString("price", jsProduct);
            bean.price = optString("sale_price", jsProduct);
            bean.targetUrl = optString("target_url", jsProduct);
            bean.impTracker = optString("imp_tracker", jsProduct);
            bean.productAmountAvailable = optInt("product_amount_available", jsProduct, -1);

            if (isBrand) {
                bean.isBrandAd = true;
            }
            products.add(bean);

            // For non-brand items the impression URL is opened while parsing, once per item. Brand
            // items are not opened here. A failure is logged, and the item is already in the list.
            if (!isBrand) {
                try {
                    openUrl(optString("imp_tracker", jsProduct), context, true);
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        }
        return products;
    }

    // ═════════════════════════════════════════════════════════════
    //  Helpers
    // ═════════════════════════════════════════════════════════════

    private boolean parseBooleanFlag(String key, JSONObject jsonObject) {
        // Only "Y", "1" or "true", in any case, count as true. A missing key, an empty object or a
        // read error gives false.
        if (!isNotEmpty(jsonObject) || !jsonObject.has(key)) return false;
        try {
            String v = jsonObject.getString(key);
            return v.equalsIgnoreCase("Y")
                    || v.equalsIgnoreCase("1")
                    || v.equalsIgnoreCase("true");
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    private ArrayList<ProductBean> parseProducts(JSONArray jsonArray) {
        // Returns null, not an empty list, when the product array is missing or empty.
        if (!isNotEmpty(jsonArray)) return null;

        ArrayList<ProductBean> products = new ArrayList<ProductBean>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsProduct = optJsonObjectAt(i, jsonArray);
            ProductBean bean = parseProduct(jsProduct);
            products.add(bean);
        }
        return products;
    }

    private ProductBean parseProduct(JSONObject jsProduct) {
        ProductBean bean = new ProductBean();

        // A null or empty product still yields an empty bean, so the list keeps one entry per
        // array index.
        if (jsProduct != null && jsProduct.length() > 0) {
            bean.productId = optString("product_id", jsProduct);
            bean.isCod = parseBooleanFlag("is_cod", jsProduct);
            bean.catId = optString("category_id", jsProduct);
            bean.seoName = optString("seo_name", jsProduct);
            bean.listPrice = optString("list_price", jsProduct);
            bean.priceSeeInside = optString("price_see_inside", jsProduct);
            bean.dealInsideBadge = parseBooleanFlag("deal_inside_badge", jsProduct);
            bean.specialOfferBadge = parseBooleanFlag("special_offer_badge", jsProduct);
            bean.freebieInside = parseBooleanFlag("freebee_inside", jsProduct);
            bean.freeShipping = parseBooleanFlag("free_shipping", jsProduct);
            bean.productName = optString("product", jsProduct);
            bean.price = optString("price", jsProduct);
            bean.thirdPrice = optString("third_price", jsProduct);
            bean.imageUrl = optString("image_url", jsProduct);
            // The 320 and 200 sizes fall back to image_url, but 280 does not. The gallery fallback
            // below runs later, so these sizes never receive the gallery image.
            bean.imageUrl320 = optString("image_url320", jsProduct, bean.imageUrl);
            bean.imageUrl280 = optString("image_url280", jsProduct);
            bean.imageUrl200 = optString("image_url200", jsProduct, bean.imageUrl);

            // product_rating wins, and average_rating is used only when it is absent; badge_info
            // is chosen over badges_info the same way.
            bean.ratingSource = optString("product_rating", jsProduct, optString("average_rating",
                    jsProduct));
            bean.newProduct = parseBooleanFlag("is_new", jsProduct);
            bean.boostIndex = optInt("mobile_boost_index", jsProduct);

            bean.isWholesaleProduct = parseBooleanFlag("is_wholesale_product", jsProduct);
            bean.isNegotiable = parseBooleanFlag("wholesale_type", jsProduct);
            bean.lowestOrderQty = optInt("min_qty", jsProduct);
            bean.retailPrice = optString("retail_price", jsProduct);

            bean.masterSeoName = optString("master_seo_name", jsProduct);
            bean.minimumChildPrice = optString("minimum_child_price", jsProduct);
            bean.masterProductId = optString("master_product_id", jsProduct);
            bean.isVariant = parseBooleanFlag("variant", jsProduct);
            bean.wholesaleSlab = parseBooleanFlag("product_on_bulk_discount", jsProduct);
            bean.minPriceLabel = optString("min_price_label", jsProduct);
            bean.productBadge = optInt("product_badge", jsProduct, 0);
            bean.badgesInfoList = parseBadges(optJsonArray("badge_info", jsProduct,
                    optJsonArray("badges_info", jsProduct)));
            // -1 marks a missing stock value, which keeps it distinct from a real zero.
            bean.productAmountAvailable = optInt("product_amount_available", jsProduct, -1);

            try {
                // Fall back to the first gallery image when no image URL is given.
                if (!isNotEmpty(bean.imageUrl)) {
                    JSONArray gallery = optJsonArray("product_gallery", jsProduct);
                    if (gallery != null && gallery.length() > 0)
                        bean.imageUrl = optString("280X1", gallery.getJSONObject(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bean.showFastDeliverBadge = optInt("show_express_badge", jsProduct, 0);
        }
        return bean;
    }

    public ArrayList<BadgesInfo> parseBadges(JSONArray jsArray) {
        // Never returns null; entries that fail to parse are skipped.
        ArrayList<BadgesInfo> badgesInfoArrayList = new ArrayList<BadgesInfo>();
        if (isNotEmpty(jsArray)) {
            for (int i = 0; i < jsArray.length(); i++) {
                try {
                    BadgesInfo badgesInfo = new BadgesInfo();
                    JSONObject jsBadgeInfo = getJsonObject(jsArray, i);
                    badgesInfo.imageIdentifier = optString("image_identifier",
                            jsBadgeInfo);
                    badgesInfo.position = optString("position", jsBadgeInfo);
                    // A "mind" badge is always placed at position "4" regardless of the given
                    // position.
                    if ("mind".equalsIgnoreCase(badgesInfo.imageIdentifier))
                        badgesInfo.position = "4";
                    badgesInfoArrayList.add(badgesInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return badgesInfoArrayList;
    }


    private ArrayList<ShopCategoryBean> parseShopByCategories(JSONObject jsonObject) {
        // Category entries come first and top filter entries after them; the latter carry
        // brandOptionId and filter fields instead of shopByCategoryId. The result is never null,
        // and empty means hasShopByCat stays false.
        JSONArray shopByCatList = optJsonArray("shop_by_category", jsonObject, null);
        JSONArray topUsedFilterList = optJsonArray("top_used_fiilters", jsonObject, null);
        ArrayList<ShopCategoryBean> finalList = new ArrayList<ShopCategoryBean>();
        if (isNotEmpty(shopByCatList)) {
            for (int i = 0; i < shopByCatList.length(); i++) {
                JSONObject jsObject = optJsonObjectAt(i, shopByCatList);
                ShopCategoryBean catList = new ShopCategoryBean();
                catList.shopByCategoryId = optString("category_id", jsObject);
                catList.shopByCategoryName = optString("category", jsObject);
                catList.imageUrl = optString("image", jsObject);
                finalList.add(catList);
            }
        }

        if (isNotEmpty(topUsedFilterList)) {
            for (int i = 0; i < topUsedFilterList.length(); i++) {
                JSONObject jsObject = optJsonObjectAt(i, topUsedFilterList);
                ShopCategoryBean catList = new ShopCategoryBean();
                catList.brandOptionId = optString("option_id", jsObject);
                catList.shopByCategoryName = optString("option_name", jsObject);
                catList.filterLabel = optString("filter_label", jsObject);
                catList.filterName = optString("filter_name", jsObject);
                catList.imageUrl = optString("image", jsObject);
                finalList.add(catList);
            }
        }

        return finalList;
    }

    private void parseTopFilters(PLPApiBean bean,
                                 JSONObject topFilters) {
        JSONObject topFilter = optJsonObject("topFilters", topFilters, null);
        JSONObject topFilterLabel = optJsonObject("filterLabels", topFilters, null);

        // Both topFilters and filterLabels are required; otherwise topFilterList is left as it
        // was.
        if (topFilter == null || topFilterLabel == null) return;

        bean.topFilterList = parseFilterKeyList(topFilter, false, topFilterLabel, null);
    }

    private void parseMidFilters(CategoryAPIResponse bean,
                                 JSONObject midFilters) {
        try {
            JSONObject midFilter = optJsonObject("midFilters", midFilters);

            if (midFilter == null) return;

            Iterator<String> fields = midFilter.keys();
            while (fields.hasNext()) {
                String key = fields.next();
                // Overwritten on every key, so after the loop this holds the last key iterated.
                bean.midFilterValue = key;
                Object jsObj = midFilter.get(key);

                if (jsObj instanceof JSONArray) {
                    JSONArray jsChain = (JSONArray) jsObj;

                    ArrayList<MidFilterBean> midFilterArrayList = new ArrayList<>();
                    for (int i = 0; i < jsChain.length(); i++) {
                        JSONObject jsonObject = jsChain.getJSONObject(i);

                        MidFilterBean midFilterBean = new MidFilterBean();
                        midFilterBean.setId(optString("id", jsonObject));
                        midFilterBean.setName(optString("name", jsonObject));
                        // Reads the labels stored on the bean as text, so the caller has to fill
                        // filterLabels first. A label missing for this key makes getString throw,
                        // and the outer catch ends all mid filter parsing.
                        JSONObject midFilterLabel = parseJsonObject(bean.filterLabels);
                        if (midFilterLabel != null) {
                            midFilterBean.setFilterLabel(midFilterLabel.getString(key));
                            midFilterBean.setFilterKey(key);
                        }
                        midFilterArrayList.add(midFilterBean);
                    }
                    // Replaced for each array-valued key, so only the last such key's entries
                    // remain.
                    bean.midFilterArrayList = midFilterArrayList;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FilterKeyBean> parseFilterKeyList(JSONObject jsonObject,
                                                       boolean needCategoryFilter,
                                                       JSONObject filterLabels,
                                                       JSONObject extraFilters) {
        if (!isNotEmpty(jsonObject)) return null;

        ArrayList<FilterKeyBean> filterKeyList = new ArrayList<FilterKeyBean>();

        if (needCategoryFilter) {
            FilterKeyBean catFilter = new FilterKeyBean();
            // Synthetic entry placed first with no values; the search parser adds it only when the
            // response has a category object.
            catFilter.key = "category";
            catFilter.displayName = "Category";
            catFilter.displayKey = "category";
            catFilter.filterValueList = null;

            filterKeyList.add(catFilter);
        }

        try {
            Iterator<String> fields = jsonObject.keys();

            while (fields.hasNext()) {
                String key = fields.next();
                Object jsObj = jsonObject.get(key);
                // JSONObject.get throws when extraFilters lacks this key. The outer catch then
                // ends the loop, and the list holds only the filters parsed before it.
                Object extra = extraFilters != null ? extraFilters.get(key) : null;

                FilterKeyBean bean = new FilterKeyBean();
                // selectedFilterCount is reset and filled by this call and must be read on the
                // very next line; another parseMetacategoryGroups call in between would overwrite
                // it.
                bean.filterValueList = parseMetacategoryGroups(jsObj, extra);
                bean.selectedCount = selectedFilterCount;

                bean.displayKey = key;

                bean.key = toFilterParamName(key);

                String displayName = "";
                if (isNotEmpty(filterLabels)) {
                    // getString throws when a label for this key is missing, which ends the loop
                    // the same way. Labels are used as given, without the cleanup below.
                    displayName = filterLabels.getString(key);
                } else {
                    //create displayName
                    if (key.equalsIgnoreCase("0")) {
                        displayName = key.replaceAll("_", " ").trim();
                    } else {
                        // Only the local key changes here; displayKey and key were already taken
                        // from the raw name. Example: "o_color" gives display name "Color", and
                        // "by_brand" becomes "_brand" and then "Brand".
                        if (key.startsWith("by")) key = key.replaceFirst("by", "");
                        if (key.startsWith("o_")) key = key.replaceFirst("o_", "");

                        displayName = key.replaceAll("_", " ").trim();
                    }

                    try {
                        // These fixed names are matched after underscores become spaces, so
                        // "is_cod" becomes "COD Available". Hyphens are replaced only for other
                        // keys.
                        if (displayName.trim().equalsIgnoreCase("is cod")) {
                            displayName = "COD Available";
                        } else if (displayName.trim().equalsIgnoreCase("is trm")) {
                            displayName = "Top Rated Merchant";
                        } else if (displayName.trim().equalsIgnoreCase("show merchant")) {
                            displayName = "Merchant";
                        } else {
                            displayName = displayName.replace("-", " ");
                            displayName = StringCapitalizer.capitalizeWords(displayName);
                        }
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
                bean.displayName = displayName;

                filterKeyList.add(bean);
            }
        } catch (Exception ex) {
            logException(ex);
        }

        return filterKeyList;
    }

    /**
     * Builds category filter keys from a map of filter name to its values.
     */
    public ArrayList<FilterKeyBean> parseFilterKeys(JSONObject filterConfigArray) {
        // Every entry gets parameter key "cid", and values come from either an array or an
        // object's values. Any parse error ends the loop and returns the entries built so far.
        if (!isNotEmpty(filterConfigArray)) return null;

        ArrayList<FilterKeyBean> filterKeyListApi = null;
        try {
            Iterator<String> fields = filterConfigArray.keys();
            filterKeyListApi = new ArrayList<FilterKeyBean>();

            while (fields.hasNext()) {
                String key = fields.next();
                ArrayList<MetacategoriesBean> catList = new ArrayList<MetacategoriesBean>();

                Object jsObj = filterConfigArray.get(key);
                if (jsObj instanceof JSONArray) {
                    JSONArray jsArray = (JSONArray) jsObj;
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject jsonObject = jsArray.getJSONObject(i);
                        catList.add(parseMetacategory(jsonObject, null));
                    }
                } else if (jsObj instanceof JSONObject) {
                    JSONObject jsObject = (JSONObject) jsObj;
                    Iterator<String> catFields = jsObject.keys();
                    while (catFields.hasNext()) {
                        String keyFilter = catFields.next();
                        JSONObject jsonObject = jsObject.getJSONObject(keyFilter);
                        catList.add(parseMetacategory(jsonObject, null));
                    }
                }

                try {
                    // If capitalizing fails, the raw key is kept as the display name.
                    key = StringCapitalizer.capitalizeWords(key);
                } catch (Exception e) {
                    logException(e);
                }

                FilterKeyBean bean = new FilterKeyBean();
                bean.key = "cid";
                bean.displayName = key;
                bean.filterValueList = catList;
                filterKeyListApi.add(bean);
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return filterKeyListApi;
    }

    /**
     * Maps a filter name, ignoring case, to its request parameter name. Unknown names get "[]"
     * appended, so "color" becomes "color[]".
     */
    private String toFilterParamName(String key) {
        if (key.equalsIgnoreCase("category")) {
            return "cid";
        } else if (key.equalsIgnoreCase("brand")) {
            return "br[]";
        } else if (key.equalsIgnoreCase("price")) {
            return "fq[]";
        } else if (key.equalsIgnoreCase("discount_percentage")) {
            return "df[]";
        } else if (key.equalsIgnoreCase("product_amount_available")) {
            return "product_amount_available[]";
        } else {
            return key + "[]";
        }
    }

    private ArrayList<MetacategoriesBean> parseMetacategoryGroups(Object jsObj, Object jsLabelObj) {
        selectedFilterCount = 0;
        ArrayList<MetacategoriesBean> catList = null;

        if (jsObj instanceof JSONArray) {
            JSONArray jsChain = (JSONArray) jsObj;

            catList = new ArrayList<MetacategoriesBean>();

            for (int i = 0; i < jsChain.length(); i++) {
                JSONObject jsonObject = optJsonObjectAt(i, jsChain);
                JSONObject labelObject = null;
                if (jsLabelObj != null) {
                    // Array-form labels are always taken from index 0 of the label array, so every
                    // value in this group gets the same label object. A label of another JSON type
                    // throws ClassCastException, which the caller catches.
                    JSONArray labelArray = (JSONArray) jsLabelObj;
                    labelObject = optJsonObjectAt(0, labelArray);
                }
                MetacategoriesBean bean = parseMetacategory(jsonObject, labelObject);
                if (isNotEmpty(bean) && bean.isSelected)
                    selectedFilterCount = selectedFilterCount + 1;
                catList.add(bean);
            }

        } else if (jsObj instanceof JSONObject) {
            JSONObject dynamicFilterObject = (JSONObject) jsObj;
            Iterator<String> fields = dynamicFilterObject.keys();

            catList = new ArrayList<MetacategoriesBean>();

            while (fields.hasNext()) {
                String key = fields.next();
                JSONObject jsonObject = optJsonObject(key, dynamicFilterObject);
                JSONObject labelObject = null;

                if (jsLabelObj != null) {
                    JSONObject jsLabelObject = (JSONObject) jsLabelObj;
                    labelObject = optJsonObject(key, jsLabelObject);
                }

                MetacategoriesBean bean = parseMetacategory(jsonObject, labelObject);
                if (isNotEmpty(bean) && bean.isSelected)
                    selectedFilterCount = selectedFilterCount + 1;
                catList.add(bean);
            }
        }

        // Null when jsObj is neither a JSONArray nor a JSONObject; the count then stays 0.
        return catList;
    }

    private ArrayList<MetacategoriesBean> parseMetacategories(JSONArray catArray) {
        if (catArray == null) return null;

        ArrayList<MetacategoriesBean> catList = new ArrayList<MetacategoriesBean>();

        for (int i = 0; i < catArray.length(); i++) {
            JSONObject jsonObject = optJsonObjectAt(i, catArray);
            MetacategoriesBean bean = parseMetacategory(jsonObject, null);
            catList.add(bean);
        }

        return catList;
    }

    private MetacategoriesBean parseMetacategory(JSONObject jsonObject,
                                                 JSONObject extraObject) {
        MetacategoriesBean bean = new MetacategoriesBean();
        try {
            bean.isSelected = optBoolean("is_selected", jsonObject);
            // Id precedence is "id", then "brand_id", then "cat_id"; the name uses a similar chain
            // from "category" down to "cat_name".
            bean.catId = optString("id", jsonObject, optString("brand_id",
                    jsonObject, optString("cat_id", jsonObject)));
            bean.categoryId = optString("category_id", jsonObject);
            bean.categoryName = optString("category", jsonObject,
                    optString("name", jsonObject,
                            optString("brand_name", jsonObject,
                                    optString("key", jsonObject,
                                            optString("cat_name", jsonObject)))));
            bean.count = parseIntOrZero(optString("count", jsonObject));

            // "val" overrides "count" when present.
            bean.count = parseIntOrZero(optString("val", jsonObject,
                    "" + bean.count));

            // Selection counts only when the value has items. Example: count "5" with val "0" ends
            // at 0, so the value is never selected.
            if (bean.count > 0) {
                bean.isSelected = optBoolean("is_selected", jsonObject);
            } else {
                bean.isSelected = false;
            }

            bean.isTopBrand = parseIntOrZero(optString("top_brand", jsonObject));
            bean.position = optString("position", jsonObject);

            bean.imagePath = optString("image_path", jsonObject);
            bean.hexCode = optString("hex_code", jsonObject);

            if (extraObject != null) {
                bean.fromId = optString("id", extraObject);
                bean.fromType = optString("type", extraObject);
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return bean;
    }

    private ArrayList<BannersBean> parseBanners(JSONArray bannerArray) {
        // Returns null for a missing or empty array. Each sub-banner becomes a deal on its banner,
        // and a failing sub-banner is skipped.
        if (!isNotEmpty(bannerArray)) return null;

        ArrayList<BannersBean> bannerList = new ArrayList<BannersBean>();

        for (int i = 0; i < bannerArray.length(); i++) {

            BannersBean banner = new BannersBean();
            JSONObject jsBanner = optJsonObjectAt(i, bannerArray);

            banner.id = optString("id", jsBanner);
            banner.title = optString("title", jsBanner);
            banner.objectType = optString("object_type", jsBanner);
            banner.objectId = optString("object_id", jsBanner);
            banner.source = optString("source", jsBanner);

            JSONArray jsSubBanners = optJsonArray("banners", jsBanner);

            if (jsSubBanners != null) {
                for (int j = 0; j < jsSubBanners.length(); j++) {

                    try {
                        JSONObject jsSubBanner = optJsonObjectAt(j, jsSubBanners);

                        String bannerTitle;
                        DealsBean deal = new DealsBean();

                        deal.setBannerUrl(optString("banner_url", jsSubBanner));
                        deal.setBannerTitle(optString("banner_title", jsSubBanner));
                        bannerTitle = optString("banner_title", jsSubBanner);

                        deal.setBannerTitle(bannerTitle);
                        deal.setTargetType(optString("target_type", jsSubBanner));
                        // A missing or non-numeric target_id becomes 0.
                        deal.setTargetId(parseIntOrZero(
                                optString("target_id", jsSubBanner)));
                        deal.setSeoName(optString("seo_name", jsSubBanner));
                        banner.dealsList.add(deal);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
            bannerList.add(banner);
        }

        return bannerList;
    }

    private ArrayList<CategoryModel> parseHierarchyCategories(JSONArray parentCats) {
        ArrayList<CategoryModel> hierarchies = new ArrayList<CategoryModel>();
        try {
            // When the first entry has non-empty subcategories, those are listed instead of the
            // top-level entries. The result is empty, never null, when the array is missing.
            if (parentCats != null) {
                // Use the first entry's subcategories when it has any.
                JSONObject jsonObject = optJsonObjectAt(0, parentCats);
                JSONArray catSubArray = optJsonArray("subcategories", jsonObject);
                JSONArray itemArray = (catSubArray != null && catSubArray.length() > 0) ?
                        catSubArray : parentCats;

                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject object = optJsonObjectAt(i, itemArray);

                    CategoryModel hierarchyBean = new CategoryModel();
                    hierarchyBean.catId = optString("cat_id", object);
                    hierarchyBean.catName = optString("name", object);
                    hierarchyBean.seoName = optString("seo_name", object);
                    hierarchyBean.parentId = optString("parent_id", object);

                    hierarchyBean.level = optInt("level", object);
                    hierarchyBean.productCount = optInt("count", object);
                    hierarchies.add(hierarchyBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hierarchies;
    }
}
