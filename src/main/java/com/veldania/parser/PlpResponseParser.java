/*
 * Turns JSON replies for category listings, content pages, searches, similar-item lists and
 * sponsored product feeds into bean objects for the listing screens. The public builders read
 * top-level fields, store some nested objects as JSON text, and pass arrays to private helpers:
 * products go through parseProducts and parseProduct, banners through parseBanners, and navigation
 * through parseHierarchyCategories. Filter trees go from parseFilterKeyList through
 * parseMetacategoryGroups to parseMetacategory. The one mutable field, selectedFilterCount,
 * carries each group's selected count from the middle step back to parseFilterKeyList. Many steps
 * sit in try blocks that log or print the exception and keep the rest of the result, and
 * parseNativeProducts also opens impression tracker URLs while it parses.
 */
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
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.plp.NPFSearchBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.bean.plp.ProductBean;
import com.veldania.bean.plp.PropertyBean;
import com.veldania.bean.plp.SearchAPIResponse;
import com.veldania.bean.plp.ShopCategoryBean;
import com.veldania.bean.plp.SimilarSearchAPIResponse;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.veldania.utils.AppUtils2.isNotEmpty;
import static com.veldania.utils.JsonUtils.getJsonObject;
import static com.veldania.utils.JsonUtils.optBoolean;
import static com.veldania.utils.JsonUtils.optInt;
import static com.veldania.utils.JsonUtils.getJsonArray;
import static com.veldania.utils.JsonUtils.optJsonObjectAt;
import static com.veldania.utils.JsonUtils.optString;
import static com.veldania.utils.JsonUtils.parseJsonObject;
import static com.veldania.utils.LogUtils.logException;
import static com.veldania.utils.NumberUtils.parseIntOrZero;
import static com.veldania.utils.network.UrlOpener.openUrl;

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
        // Builds a CategoryAPIResponse from a category listing reply. Top-level fields come from
        // the root and most listing fields from its "response" object. Several nested objects are
        // stored as their JSON text in String fields for later parsing: filters in sortOrder,
        // labels in brandId and tracking data in viewMode.
        CategoryAPIResponse r = new CategoryAPIResponse();

        r.status = optString("status", jsonObject);
        r.breadCrumb = optString("breadcrumb", jsonObject);
        r.typeAction = optString("Type", jsonObject);
        r.objectId = optString("object_id", jsonObject);
        r.catType = optString("cat_type", jsonObject);

        JSONObject resp = getJsonObject("response", jsonObject);
        // The product count and the page size go into categoryId and categoryName as plain text.
        r.categoryId = optString("products_count", resp);
        r.categoryName = optString("items_per_page", resp);

        JSONObject filters = getJsonObject("filters", resp);

        // The singular "filter" key is used only when "filters" is missing or empty.
        if (!isNotEmpty(filters)) {
            filters = getJsonObject("filter", resp);
        }
        r.query = optString("category", getJsonObject("metadata", jsonObject));
        // parseTopFilters fills appliedFilters only when resp has both a "topFilters" and a
        // "filterLabels" object; otherwise appliedFilters is left as it was.
        parseTopFilters(r, resp);

        // String concatenation stores the object's JSON text; a null object is stored as the text
        // "null", not as an empty string.
        r.sortOrder = filters + "";

        JSONObject actualFilterLabels = getJsonObject("filterLabels", resp);
        if (!isNotEmpty(actualFilterLabels)) {
            actualFilterLabels = getJsonObject("filterLabels", resp);
        }
        // brandId holds the filter labels as JSON text, and parseMidFilters re-parses this string,
        // so it has to stay in JSON form.
        r.brandId = actualFilterLabels + "";

        JSONObject digiTracking = getJsonObject("digital_tracking_data", resp);
        if (!isNotEmpty(actualFilterLabels)) {
            digiTracking = getJsonObject("digital_tracking_data", resp);
        }
        r.viewMode = digiTracking + "";

        JSONArray products = getJsonArray("products", resp);
        // This flag and the other flags go through parseBooleanFlag, so only Y, 1 or true, in any
        // case, count as set.
        r.showSimilar = parseBooleanFlag("show_similar", resp);
        // parseProducts returns null for a missing or empty products array, so r.products can be
        // null rather than an empty list.
        r.products = parseProducts(products);

        r.hasSubCats = parseBooleanFlag("hcategory", resp);
        r.isDeliveryNeighLocation = parseBooleanFlag("is_delivery_neigh", resp);

        // Here banners are read from the "response" object, while parsePageResponse reads them
        // from the root.
        ArrayList<BannersBean> banners = parseBanners(getJsonArray("banners", resp));
        r.banners = banners;

        // Checking the raw value's type means metacategories are parsed only when "response"
        // itself is an array. If get throws, for example because there is no "response" key, the
        // exception is printed and metaCategories stays unset.
        try {
            // Some sections use array-format metacategories instead of object-format.
            Object sectionObj = jsonObject.get("response");
            if (sectionObj instanceof JSONArray) {
                ArrayList<MetacategoriesBean> catList =
                        parseMetacategories((JSONArray) sectionObj);
                r.metaCategories = catList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        r.footerText = optString("website_link", jsonObject);
        r.mobileUrl = optString("mobile_link", jsonObject);
        r.isPremium = parseBooleanFlag("show_big_image", jsonObject);
        r.c1xEnabled = parseBooleanFlag("is_c1x_enabled", jsonObject);
        try {
            // The default "" is passed explicitly, and the try block keeps a failure here from
            // stopping the remaining steps.
            r.isDealCategory = optString("is_deal_category", getJsonObject("metadata", jsonObject), "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after r.brandId is set above, because parseMidFilters parses that string
        // to find each mid filter's label.
        parseMidFilters(r, resp);
        // parseHierarchyCategories returns an empty list, never null, when "hcategory_navigation"
        // is absent.
        JSONArray parentCats = getJsonArray("hcategory_navigation", resp);
        ArrayList<CategoryModel> hierarchies = parseHierarchyCategories(parentCats);
        r.categories = hierarchies;

        return r;
    }

    public PropertyBean parseProperty(JSONObject jsonObject) {
        // Status code and message come from the root. Every other field comes from the first
        // element of the "data" array, and later elements are ignored. bigSaleType defaults to ""
        // when cross_bs is absent.
        PropertyBean bean = new PropertyBean();

        bean.code = optString("code", jsonObject);
        bean.message = optString("message", jsonObject);

        JSONObject resp = optJsonObjectAt(0, getJsonArray("data", jsonObject));

        bean.name = optString("name", resp);
        bean.objectId = optString("object_id", resp);
        bean.type = optString("type", resp);
        bean.dispatch = optString("dispatch", resp);
        bean.url = optString("url", resp);
        bean.bigSaleType = optString("cross_bs", resp, "");

        return bean;
    }

    // ═════════════════════════════════════════════════════════════
    //  Page response
    // ═════════════════════════════════════════════════════════════

    public GetPageResponse parsePageResponse(JSONObject jsonObject) {
        // Builds a GetPageResponse much like parseCategoryResponse, but it reads filters, labels
        // and tracking data with optString and stores each value's text directly. Hero banners
        // come from the root rather than from "response". It also copies the page's content and
        // SEO fields, and it does not run mid-filter or metacategory parsing.
        GetPageResponse r = new GetPageResponse();

        r.breadcrumb = optString("breadcrumb", jsonObject);
        r.typeAction = optString("Type", jsonObject);
        r.objectId = optString("object_id", jsonObject);

        ArrayList<BannersBean> banners = parseBanners(getJsonArray("banners", jsonObject));
        r.heroBanners = banners;

        JSONObject resp = getJsonObject("response", jsonObject);
        r.categoryId = optString("products_count", resp);
        r.categoryName = optString("items_per_page", resp);

        String filters = optString("filters", resp);
        if (!isNotEmpty(filters)) {
            filters = optString("filter", resp);
        }
        r.sortOrder = filters;

        String filterLabels = optString("filterLabels", resp);
        if (!isNotEmpty(filterLabels)) {
            filterLabels = optString("filterLabels", resp);
        }
        r.brandId = filterLabels;

        parseTopFilters(r, resp);

        String digiTracking = optString("digital_tracking_data", resp);
        if (!isNotEmpty(digiTracking)) {
            digiTracking = optString("digital_tracking_data", resp);
        }
        r.viewMode = digiTracking;

        JSONArray products = getJsonArray("products", resp);
        r.showSimilar = parseBooleanFlag("show_similar", resp);
        r.products = parseProducts(products);

        r.hasSubCats = parseBooleanFlag("hcategory", resp);
        r.isDeliveryNeigh = parseBooleanFlag("is_delivery_neigh", resp);
        r.dealsIcon = optString("deals_icon_url", resp);

        JSONArray parentCats = getJsonArray("parent_categories", resp);
        // The parent categories array is stored as JSON text, or as null when the array is absent.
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
        r.pageCatId = optString("category_id", resp);
        r.pageType = optString("page_type", resp);

        r.webUrl = optString("website_link", jsonObject);
        r.mobileUrl = optString("mobile_link", jsonObject);
        r.dealType = optString("deal_type", jsonObject);
        // is_deal is read with optBoolean rather than with the Y/1/true rules of parseBooleanFlag.
        r.isDeal = optBoolean("is_deal", jsonObject);
        r.isPremium = parseBooleanFlag("show_big_image", jsonObject);
        r.campaignUrl = optString("campaign_url", jsonObject);
        try {
            // The has check skips metadata when it is absent. getJSONObject still throws if
            // metadata is not an object, and the catch then leaves isDealCategory unset.
            if (jsonObject.has("metadata"))
                r.isDealCategory = optString("is_deal_category",
                        jsonObject.getJSONObject("metadata"), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray parentCats2 = getJsonArray("hcategory_navigation", resp);
        ArrayList<CategoryModel> hierarchies = parseHierarchyCategories(parentCats2);
        r.categories = hierarchies;

        return r;
    }

    // ═════════════════════════════════════════════════════════════
    //  Search responses
    // ═════════════════════════════════════════════════════════════

    public SearchAPIResponse parseSearchResponse(JSONObject jsonObject) {
        // Builds a SearchAPIResponse straight from the root object, because search replies carry
        // products, filters and spell-correction fields at the top level instead of under
        // "response".
        SearchAPIResponse r = new SearchAPIResponse();

        r.categoryId = optString("products_count", jsonObject);
        r.categoryName = optString("items_per_page", jsonObject);

        JSONObject category = getJsonObject("category", jsonObject);
        // sortLabel holds the category object as JSON text, or "" when that object is absent or
        // has no keys. It later decides whether a Category filter is put at the front of the
        // filter list.
        if (category != null && category.length() > 0) {
            r.sortLabel = category.toString();
        } else {
            r.sortLabel = "";
        }

        JSONObject filters = getJsonObject("filters", jsonObject);
        if (!isNotEmpty(filters))
            filters = getJsonObject("filter", jsonObject);
        r.sortOrder = filters + "";

        JSONObject filterLabels = getJsonObject("filterLabels", jsonObject);
        if (!isNotEmpty(filterLabels))
            filterLabels = getJsonObject("filterLabels", jsonObject);

        // As in the other builders, appliedFilters is set only when both topFilters and
        // filterLabels are present at this level.
        parseTopFilters(r, jsonObject);

        r.brandId = filterLabels + "";

        JSONObject digiTracking = getJsonObject("digital_tracking_data", jsonObject);
        if (!isNotEmpty(filterLabels))
            digiTracking = getJsonObject("digital_tracking_data", jsonObject);
        // viewMode is left unset when no tracking object is found.
        if (digiTracking != null)
            r.viewMode = digiTracking + "";

        // When a category object was present, parseFilterKeyList puts a Category entry with no
        // items first. For example, category {"id":5} gives sortLabel "{"id":5}" and a filter list
        // that starts with Category.
        if (isNotEmpty(r) && isNotEmpty(r.sortLabel)) {
            r.filters = parseFilterKeyList(filters, true, filterLabels, null);
        } else {
            r.filters = parseFilterKeyList(filters, false, filterLabels, null);
        }

        JSONArray products = getJsonArray("products", jsonObject);
        r.products = parseProducts(products);

        r.hasSubCats = parseBooleanFlag("hcategory", jsonObject);
        r.searchVersion = optString("searchVersion", jsonObject);

        r.isCorrected = parseBooleanFlag("is_spellcorrected", jsonObject);

        r.correctedQuery = optString("spellcorrected_query", jsonObject);
        r.originalQuery = optString("initial_query", jsonObject);
        // The flag is negated here, so isPremium is true unless show_big_image is Y, 1 or true.
        // The category and page builders store the flag as read.
        r.isPremium = !parseBooleanFlag("show_big_image", jsonObject);
        // parseShopByCategories always returns a list, so hasShopByCat below is set to true only
        // when shop_by_category or the top-used filter array added entries.
        r.shopCategories = parseShopByCategories(jsonObject);

        // The inferred category id is read as an int and stored as its decimal text, for example
        // 42 becomes "42".
        r.searchCatId = optInt("infercat_id", jsonObject) + "";
        r.leafInferId = optString("leafinferid", jsonObject);
        LogUtils.logDebugTag("Display", "searchAPI.infercatId "
                + r.searchCatId);
        if (isNotEmpty(r.shopCategories))
            r.hasShopByCat = true;

        r.suggestion = optString("infercatname", jsonObject);
        r.searchInfer = parseBooleanFlag("searchinfer", jsonObject);
        r.source = optString("spell_source", jsonObject);

        return r;
    }

    public ArrayList<NPFSearchBean> parseNpfSearchItems(JSONObject jsonObject) {
        // Returns null when "objects" is missing or empty; otherwise it returns one NPFSearchBean
        // per element, in array order.
        JSONArray npfSearch = getJsonArray("objects", jsonObject);

        if (!isNotEmpty(npfSearch)) return null;

        ArrayList<NPFSearchBean> objectsList = new ArrayList<NPFSearchBean>();

        for (int index = 0; index < npfSearch.length(); index++) {
            JSONObject jsonobject = optJsonObjectAt(index, npfSearch);
            NPFSearchBean objects = new NPFSearchBean();

            String name = WordUtils.capitalize(optString("name",
                    jsonobject));
            // The capitalized name is then lower-cased, so the stored name ends up all lower case,
            // and a null result is stored as "".
            objects.name = name == null ? "" : name.toLowerCase();
            objects.seoName = optString("seo_name", jsonobject);
            objects.imageUrl = optString("image_url", jsonobject);

            objectsList.add(objects);
        }
        return objectsList;
    }


    public PLPApiBean parseSimilarSearchResponse(JSONObject jsonObject) {
        // Reads only the breadcrumb, the thumbnail label, the similar flag, the product count and
        // the products, and returns the result as a PLPApiBean.
        SimilarSearchAPIResponse r = new SimilarSearchAPIResponse();

        r.breadcrumbUrl = optString("breadcrumb", jsonObject);
        JSONObject response = getJsonObject("response", jsonObject);
        r.similarLabel = optString("thumbnail", response);
        r.showSimilar = parseBooleanFlag("show_similar", response);
        r.categoryId = optString("products_count", response);

        JSONArray products = getJsonArray("products", response);
        r.products = parseProducts(products);

        return r;
    }

    public ArrayList<ProductBean> parseProductsFromJson(String result) {
        // Parses the raw string, then reads the "product" array under "response", and returns null
        // when that array is missing or empty. Each entry becomes a sponsored ProductBean whose
        // four image size fields all hold the same image_url, and whose setTargetUrl and
        // impTracker both come from imp_tracker.
        JSONObject jsonObject = JsonUtils.parseJsonObject(result);
        JSONObject jsResponse = getJsonObject("response", jsonObject);

        JSONArray jsProducts = getJsonArray("product", jsResponse);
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
            bean.setTargetUrl = optString("imp_tracker", jsProduct);
            bean.impTracker = optString("imp_tracker", jsProduct);
            // -1 marks a quantity the reply did not give, which keeps it apart from a real stock
            // of zero.
            bean.availableProductQty = optInt("product_amount_available", jsProduct, -1);
            bean.isSponsered = true;
            products.add(bean);
        }
        return products;
    }

    public ArrayList<ProductBean> parseNativeProducts(Activity context,
                                                      String jsonResult,
                                                      boolean isBrand) {
        // Reads the "native" array from a raw JSON string and returns null when it is missing or
        // empty. Its field names differ from the listing format: the id comes from ext_id, the
        // list price from price and the selling price from sale_price.
        JSONArray jsChain = getJsonArray("native",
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

            bean.listPrice = optString("price", jsProduct);
            bean.price = optString("sale_price", jsProduct);
            bean.setTargetUrl = optString("target_url", jsProduct);
            bean.impTracker = optString("imp_tracker", jsProduct);
            bean.availableProductQty = optInt("product_amount_available", jsProduct, -1);

            // When isBrand is true, each product is marked sponsored and no tracker is opened.
            if (isBrand) {
                bean.isSponsered = true;
            }
            products.add(bean);

            // When isBrand is false, each product's imp_tracker is passed to openUrl with the
            // activity during parsing. The bean was already added above, so a failing call is only
            // logged and the product stays in the list.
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
        // Returns false for a null or empty object, a missing key or a read error. Otherwise the
        // value's text has to equal Y, 1 or true, ignoring case: "y" gives true, while "yes" or
        // "0" give false.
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
        // Returns null for a missing or empty array. parseProduct returns an empty bean for a null
        // element, so the list can hold empty beans.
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
        // A null or empty object gives a bean with no fields set, because every read happens
        // inside this guard.
        ProductBean bean = new ProductBean();

        if (jsProduct != null && jsProduct.length() > 0) {
            bean.productId = optString("product_id", jsProduct);
            bean.isCod = parseBooleanFlag("is_cod", jsProduct);
            bean.categoryId = optString("category_id", jsProduct);
            bean.seoName = optString("seo_name", jsProduct);
            bean.listPrice = optString("list_price", jsProduct);
            bean.priceSeeInside = optString("price_see_inside", jsProduct);
            bean.dealInsideBadge = parseBooleanFlag("deal_inside_badge", jsProduct);
            bean.specialOfferBadge = parseBooleanFlag("special_offer_badge", jsProduct);
            bean.freebeeInside = parseBooleanFlag("freebee_inside", jsProduct);
            bean.freeShipping = parseBooleanFlag("free_shipping", jsProduct);
            bean.productName = optString("product", jsProduct);
            bean.price = optString("price", jsProduct);
            bean.thirdPrice = optString("third_price", jsProduct);
            bean.imageUrl = optString("image_url", jsProduct);
            // imageUrl320 and imageUrl200 fall back to image_url when their own key is absent;
            // imageUrl280 has no fallback.
            bean.imageUrl320 = optString("image_url320", jsProduct, bean.imageUrl);
            bean.imageUrl280 = optString("image_url280", jsProduct);
            bean.imageUrl200 = optString("image_url200", jsProduct, bean.imageUrl);

            // product_rating wins, and average_rating is used only when product_rating is absent.
            bean.averageRating = optString("product_rating", jsProduct, optString("average_rating",
                    jsProduct));
            bean.isNew = parseBooleanFlag("is_new", jsProduct);
            bean.mobileBoostIndex = optInt("mobile_boost_index", jsProduct);

            bean.isWholesaleProduct = parseBooleanFlag("is_wholesale_product", jsProduct);
            bean.wholesaleType = parseBooleanFlag("wholesale_type", jsProduct);
            bean.minQty = optInt("min_qty", jsProduct);
            bean.retailPrice = optString("retail_price", jsProduct);

            bean.masterSeoName = optString("master_seo_name", jsProduct);
            bean.minimumChildPrice = optString("minimum_child_price", jsProduct);
            bean.masterProductId = optString("master_product_id", jsProduct);
            bean.hasVariant = parseBooleanFlag("variant", jsProduct);
            bean.productOnBulkDiscount = parseBooleanFlag("product_on_bulk_discount", jsProduct);
            bean.minPriceLabel = optString("min_price_label", jsProduct);
            bean.productBadge = optInt("product_badge", jsProduct, 0);
            // badge_info is preferred, and badges_info is the default array handed to
            // getJsonArray. parseBadges returns an empty list when both are missing.
            bean.badgesInfo = parseBadges(getJsonArray("badge_info", jsProduct,
                    getJsonArray("badges_info", jsProduct)));
            bean.availableProductQty = optInt("product_amount_available", jsProduct, -1);

            // This fallback runs after imageUrl320 and imageUrl200 already copied imageUrl, so
            // only imageUrl picks up the "280X1" entry of the first gallery object.
            try {
                // Fall back to the first gallery image when no image URL is given.
                if (!isNotEmpty(bean.imageUrl)) {
                    JSONArray gallery = getJsonArray("product_gallery", jsProduct);
                    if (gallery != null && gallery.length() > 0)
                        bean.imageUrl = optString("280X1", gallery.getJSONObject(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // showExpressBadge defaults to 0 when the key is absent.
            bean.showExpressBadge = optInt("show_express_badge", jsProduct, 0);
        }
        return bean;
    }

    public ArrayList<BadgesInfo> parseBadges(JSONArray jsArray) {
        // Always returns a list, which is empty for a null or empty array. An element that throws
        // is skipped, and the remaining badges are still added.
        ArrayList<BadgesInfo> badgesInfoArrayList = new ArrayList<BadgesInfo>();
        if (isNotEmpty(jsArray)) {
            for (int i = 0; i < jsArray.length(); i++) {
                try {
                    BadgesInfo badgesInfo = new BadgesInfo();
                    JSONObject jsBadgeInfo = optJsonObjectAt(jsArray, i);
                    badgesInfo.imageIdentifier = optString("image_identifier",
                            jsBadgeInfo);
                    badgesInfo.position = optString("position", jsBadgeInfo);
                    // A badge whose identifier is "mind", in any case, always gets position "4",
                    // whatever position the reply gives.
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
        // Merges two sources into one list. Shop-by-category entries come first and carry catId.
        // Top-used filter entries follow and carry optionId, the filter label and the filter key.
        // Both kinds set catName and image. The result is never null, though it can be empty.
        JSONArray shopByCatList = getJsonArray("shop_by_category", jsonObject, null);
        JSONArray topUsedFilterList = getJsonArray("top_used_fiilters", jsonObject, null);
        ArrayList<ShopCategoryBean> finalList = new ArrayList<ShopCategoryBean>();
        if (isNotEmpty(shopByCatList)) {
            for (int i = 0; i < shopByCatList.length(); i++) {
                JSONObject jsObject = optJsonObjectAt(i, shopByCatList);
                ShopCategoryBean catList = new ShopCategoryBean();
                catList.catId = optString("category_id", jsObject);
                catList.catName = optString("category", jsObject);
                catList.image = optString("image", jsObject);
                finalList.add(catList);
            }
        }

        if (isNotEmpty(topUsedFilterList)) {
            for (int i = 0; i < topUsedFilterList.length(); i++) {
                JSONObject jsObject = optJsonObjectAt(i, topUsedFilterList);
                ShopCategoryBean catList = new ShopCategoryBean();
                catList.optionId = optString("option_id", jsObject);
                catList.catName = optString("option_name", jsObject);
                catList.filterLabel = optString("filter_label", jsObject);
                catList.filterkey = optString("filter_name", jsObject);
                catList.image = optString("image", jsObject);
                finalList.add(catList);
            }
        }

        return finalList;
    }

    private void parseTopFilters(PLPApiBean bean,
                                 JSONObject topFilters) {
        // Both objects are needed; if either is missing, the method returns without touching
        // bean.appliedFilters. The labels object is passed on so that each applied filter gets its
        // display name.
        JSONObject topFilter = getJsonObject("topFilters", topFilters, null);
        JSONObject topFilterLabel = getJsonObject("filterLabels", topFilters, null);

        if (topFilter == null || topFilterLabel == null) return;

        bean.appliedFilters = parseFilterKeyList(topFilter, false, topFilterLabel, null);
    }

    private void parseMidFilters(CategoryAPIResponse bean,
                                 JSONObject midFilters) {
        try {
            // Builds mid filters from each key of "midFilters" whose value is an array.
            // midFilterValue is overwritten for every key, and midFilters is replaced for every
            // array-valued key, so both end up holding the last such key that was iterated.
            JSONObject midFilter = getJsonObject("midFilters", midFilters);

            if (midFilter == null) return;

            Iterator<String> fields = midFilter.keys();
            while (fields.hasNext()) {
                String key = fields.next();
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
                        // The labels are re-parsed from bean.brandId, the filterLabels JSON text
                        // that parseCategoryResponse stored, once for every item. getString throws
                        // when the labels have no entry for this key, and the outer catch then
                        // ends the whole pass.
                        JSONObject midFilterLabel = parseJsonObject(bean.brandId);
                        if (midFilterLabel != null) {
                            midFilterBean.setFiltervalue(midFilterLabel.getString(key));
                            midFilterBean.setFilterkey(key);
                        }
                        midFilterArrayList.add(midFilterBean);
                    }
                    bean.midFilters = midFilterArrayList;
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
        // Returns null for a null or empty filter object. Otherwise each key gives one
        // FilterKeyBean with its items, selected count, raw key, request parameter name and
        // display name. An exception partway through is logged, and the list built so far is
        // returned.
        if (!isNotEmpty(jsonObject)) return null;

        ArrayList<FilterKeyBean> filterKeyList = new ArrayList<FilterKeyBean>();

        if (needCategoryFilter) {
            FilterKeyBean catFilter = new FilterKeyBean();
            catFilter.filterKey = "category";
            catFilter.filterName = "Category";
            catFilter.fsrcKey = "category";
            catFilter.filterItemList = null;

            filterKeyList.add(catFilter);
        }

        try {
            Iterator<String> fields = jsonObject.keys();

            while (fields.hasNext()) {
                String key = fields.next();
                Object jsObj = jsonObject.get(key);
                // Every call in this class passes null for extraFilters, so no lookup happens
                // there. With a real object, get throws for a missing key, and the outer catch
                // then ends the loop.
                Object extra = extraFilters != null ? extraFilters.get(key) : null;

                FilterKeyBean bean = new FilterKeyBean();
                bean.filterItemList = parseMetacategoryGroups(jsObj, extra);
                // filterCount has to be read right after parseMetacategoryGroups, which resets and
                // refills selectedFilterCount on each call. Parsing another group in between would
                // store that group's count instead.
                bean.filterCount = selectedFilterCount;

                bean.fsrcKey = key;

                bean.filterKey = toFilterParamName(key);

                String displayName = "";
                if (isNotEmpty(filterLabels)) {
                    // With labels present, the display name is the label text for the key.
                    // getString throws if the key has no label, which ends the loop through the
                    // outer catch.
                    displayName = filterLabels.getString(key);
                } else {
                    //create displayName
                    if (key.equalsIgnoreCase("0")) {
                        // A key of "0" keeps its own text as the display name.
                        displayName = key.replaceAll("_", " ").trim();
                    } else {
                        // key is reassigned here, after fsrcKey and filterKey were already set
                        // from it, so stripping the prefix only changes the display name. For
                        // example, "o_is_cod" becomes "is_cod", then "is cod", and is shown as
                        // "COD Available".
                        if (key.startsWith("by")) key = key.replaceFirst("by", "");
                        if (key.startsWith("o_")) key = key.replaceFirst("o_", "");

                        displayName = key.replaceAll("_", " ").trim();
                    }

                    try {
                        if (displayName.trim().equalsIgnoreCase("is cod")) {
                            displayName = "COD Available";
                        } else if (displayName.trim().equalsIgnoreCase("is trm")) {
                            displayName = "Top Rated Merchant";
                        } else if (displayName.trim().equalsIgnoreCase("show merchant")) {
                            displayName = "Merchant";
                        } else {
                            // Other names swap hyphens for spaces before WordUtils.capitalize
                            // runs, for example "screen-size" becomes "screen size".
                            displayName = displayName.replace("-", " ");
                            displayName = WordUtils.capitalize(displayName);
                        }
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
                bean.filterName = displayName;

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
        // Returns null for a null or empty object. Each key becomes a FilterKeyBean whose
        // filterKey is always "cid" and whose items come from an array's elements or an object's
        // values, in iteration order. An exception partway through is logged, and the list built
        // so far is returned.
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
                        // getJSONObject throws for an element that is not an object, and the outer
                        // catch then ends the whole build.
                        JSONObject jsonObject = jsArray.getJSONObject(i);
                        catList.add(parseMetacategory(jsonObject, null));
                    }
                } else if (jsObj instanceof JSONObject) {
                    JSONObject jsObject = (JSONObject) jsObj;
                    Iterator<String> catFields = jsObject.keys();
                    while (catFields.hasNext()) {
                        String keyFilter = catFields.next();
                        // getJSONObject throws here for a value that is not an object, and that
                        // also ends the whole build through the outer catch.
                        JSONObject jsonObject = jsObject.getJSONObject(keyFilter);
                        catList.add(parseMetacategory(jsonObject, null));
                    }
                }

                try {
                    // If capitalizing fails, the raw key is used as the filter name.
                    key = WordUtils.capitalize(key);
                } catch (Exception e) {
                    logException(e);
                }

                FilterKeyBean bean = new FilterKeyBean();
                bean.filterKey = "cid";
                bean.filterName = key;
                bean.filterItemList = catList;
                filterKeyListApi.add(bean);
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return filterKeyListApi;
    }

    private String toFilterParamName(String key) {
        // Maps a filter key, ignoring case, to its request parameter name. Known keys get fixed
        // names, and any other key gets "[]" appended: "color" becomes "color[]", and "Brand"
        // becomes "br[]".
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
        // Resets selectedFilterCount and then counts the selected items into it;
        // parseFilterKeyList reads that field right after this call. An array gives items in
        // order, and an object gives one item per key paired with the label object of the same
        // name. Any other type returns null with a count of 0.
        selectedFilterCount = 0;
        ArrayList<MetacategoriesBean> catList = null;

        if (jsObj instanceof JSONArray) {
            JSONArray jsChain = (JSONArray) jsObj;

            catList = new ArrayList<MetacategoriesBean>();

            for (int i = 0; i < jsChain.length(); i++) {
                JSONObject jsonObject = optJsonObjectAt(i, jsChain);
                JSONObject labelObject = null;
                // For arrays, every item is paired with the first label object, not with the label
                // at the same index. A label of the wrong JSON type makes the cast throw, and this
                // method does not catch that exception.
                if (jsLabelObj != null) {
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
                JSONObject jsonObject = getJsonObject(key, dynamicFilterObject);
                JSONObject labelObject = null;

                if (jsLabelObj != null) {
                    JSONObject jsLabelObject = (JSONObject) jsLabelObj;
                    labelObject = getJsonObject(key, jsLabelObject);
                }

                MetacategoriesBean bean = parseMetacategory(jsonObject, labelObject);
                if (isNotEmpty(bean) && bean.isSelected)
                    selectedFilterCount = selectedFilterCount + 1;
                catList.add(bean);
            }
        }

        return catList;
    }

    private ArrayList<MetacategoriesBean> parseMetacategories(JSONArray catArray) {
        // Returns null for a null array, else one item per element, with no label object and no
        // selected count.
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
        // Each field takes the first present key of its fallback chain. The id comes from id, then
        // brand_id, then cat_id. The name comes from category, then name, brand_name, key and
        // cat_name.
        try {
            bean.isSelected = optBoolean("is_selected", jsonObject);
            bean.id = optString("id", jsonObject, optString("brand_id",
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

            // An item whose count is zero or below is never selected, whatever is_selected says,
            // so it never adds to the group's selected count.
            if (bean.count > 0) {
                bean.isSelected = optBoolean("is_selected", jsonObject);
            } else {
                bean.isSelected = false;
            }

            bean.topBrand = parseIntOrZero(optString("top_brand", jsonObject));
            bean.position = optString("position", jsonObject);

            bean.imageUrl = optString("image_path", jsonObject);
            bean.hexColorCode = optString("hex_code", jsonObject);

            // The label object, when one is given, only supplies the tracking id and type.
            if (extraObject != null) {
                bean.digital_tracking_id = optString("id", extraObject);
                bean.digital_tracking_type = optString("type", extraObject);
            }
        } catch (Exception ex) {
            // A read failure is logged, and the partly filled bean is still returned.
            logException(ex);
        }
        return bean;
    }

    private ArrayList<BannersBean> parseBanners(JSONArray bannerArray) {
        // Returns null for a missing or empty array. Each banner may hold a nested "banners" array
        // that becomes DealsBean entries. bannersList stays unset when that array is absent, and
        // it is empty when the array has no entries.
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

            JSONArray jsSubBanners = getJsonArray("banners", jsBanner);

            if (jsSubBanners != null) {
                banner.bannersList = new ArrayList<DealsBean>();
                for (int j = 0; j < jsSubBanners.length(); j++) {

                    try {
                        JSONObject jsSubBanner = optJsonObjectAt(j, jsSubBanners);

                        String bannerTitle;
                        DealsBean deal = new DealsBean();

                        deal.setBannerUrl(optString("banner_url", jsSubBanner));
                        deal.setTitle(optString("banner_title", jsSubBanner));
                        bannerTitle = optString("banner_title", jsSubBanner);

                        deal.setTitle(bannerTitle);
                        deal.setObjectType(optString("target_type", jsSubBanner));
                        // target_id is read as text and converted to an int with parseIntOrZero.
                        deal.setObjectId(parseIntOrZero(
                                optString("target_id", jsSubBanner)));
                        deal.setSeoName(optString("seo_name", jsSubBanner));
                        banner.bannersList.add(deal);
                    } catch (Exception e) {
                        // A failing sub-banner is logged and skipped, and the outer banner is
                        // still added.
                        logException(e);
                    }
                }
            }
            bannerList.add(banner);
        }

        return bannerList;
    }

    private ArrayList<CategoryModel> parseHierarchyCategories(JSONArray parentCats) {
        // Always returns a list, which is empty when the array is null or reading it throws.
        ArrayList<CategoryModel> hierarchies = new ArrayList<CategoryModel>();
        try {
            if (parentCats != null) {
                // Use the first entry's subcategories when it has any.
                JSONObject jsonObject = optJsonObjectAt(0, parentCats);
                JSONArray catSubArray = getJsonArray("subcategories", jsonObject);
                // For [{"cat_id":"1","subcategories":[a,b]},{"cat_id":"2"}] the result holds a and
                // b. If the first entry has no subcategories array, or an empty one, both
                // top-level entries are listed instead.
                JSONArray itemArray = (catSubArray != null && catSubArray.length() > 0) ?
                        catSubArray : parentCats;

                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject object = optJsonObjectAt(i, itemArray);

                    CategoryModel hierarchyBean = new CategoryModel();
                    hierarchyBean.catId = optString("cat_id", object);
                    hierarchyBean.name = optString("name", object);
                    hierarchyBean.seoName = optString("seo_name", object);
                    hierarchyBean.parentId = optString("parent_id", object);

                    hierarchyBean.level = optInt("level", object);
                    hierarchyBean.count = optInt("count", object);
                    hierarchies.add(hierarchyBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hierarchies;
    }
}
