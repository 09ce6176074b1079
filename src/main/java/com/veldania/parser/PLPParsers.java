/*
 * Turns JSON responses from the listing, category, page, search, similar-product,
 * sponsored-product and trending endpoints into bean objects. The page-level entry points read
 * top-level fields and then hand sub-sections to shared helpers: getProductList and getProduct for
 * products, getFilterList, getFilterItemList and parseFiltersItem for filters, getBannerList for
 * banners and getHCategories for the category strip. Most lookups go through JsonUtils, and many
 * sections catch their own exceptions, so a failure there leaves the earlier fields filled and the
 * rest of the method still runs. The only mutable state is selectedFilterItemCount:
 * getFilterItemList writes it and getFilterList reads it straight afterwards, so those two calls
 * must stay paired and one instance must not parse on two threads at once.
 */
package com.veldania.parser;

import android.app.Activity;

import com.veldania.bean.CategoryModel;
import com.veldania.bean.DealsBean;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.PLP.BannersBean;
import com.veldania.bean.PLP.CategoryAPIResponse;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetPageResponse;
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.PLP.NPFSearchBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.PLP.PropertyBean;
import com.veldania.bean.PLP.SearchAPIResponse;
import com.veldania.bean.PLP.ShopCategoryBean;
import com.veldania.bean.PLP.SimilarSearchAPIResponse;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.UrlOpener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PLPParsers {
	private final String TAG = PDPParsers.class.getName();

	/**
	 * Number of selected items in the filter group parsed last. getFilterItemList resets and fills
	 * it, and getFilterList copies it into filterCount straight afterwards, so any call made
	 * between the two would overwrite the count.
	 */
	private int selectedFilterItemCount = 0;

	/**
	 * Fills topFilterList only when both "topFilters" and "filterLabels" are objects in data; if
	 * either is missing, the field keeps whatever it held before. The labels object supplies
	 * display names, so getFilterList takes its labelled branch for every key.
	 */
	private void parseTopFilter(PLPApiBean plpAPIModel, final JSONObject data) {
		JSONObject _filterLabels = JsonUtils.getJsonObject("filterLabels", data, null);
		JSONObject _filterJson = JsonUtils.getJsonObject("topFilters", data, null);
		if (_filterJson != null && _filterLabels != null) {
			plpAPIModel.topFilterList = getFilterList(_filterJson, false, _filterLabels, null);
		}
	}

	/**
	 * This method parses products/category page response
	 */
	public CategoryAPIResponse getCategoryAPIBean(final JSONObject responseObject) {
		// Top-level keys (status, breadcrumb, Type, object_id, links, show_big_image,
		// is_c1x_enabled, metadata) are read from responseObject, while counts, filters, products
		// and banners are read from its nested "response" object.
		final CategoryAPIResponse categoryResponseModel = new CategoryAPIResponse();
		categoryResponseModel.status = JsonUtils.optString("status", responseObject);
		categoryResponseModel.breadCrumb = JsonUtils.optString("breadcrumb", responseObject);

		categoryResponseModel.type = JsonUtils.optString("Type", responseObject);
		categoryResponseModel.objectId = JsonUtils.optString("object_id", responseObject);
		categoryResponseModel.catType = JsonUtils.optString("cat_type", responseObject);

		final JSONObject response = JsonUtils.getJsonObject("response", responseObject);
		categoryResponseModel.productsCount = JsonUtils.optString("products_count", response);
		categoryResponseModel.itemsPerPage = JsonUtils.optString("items_per_page", response);
		String filterTAG = "filters";
		// "filters" is tried first and "filter" is used only when isNotEmpty rejects the first
		// result, so either key name yields the same filterJson.
		JSONObject filtersObject = JsonUtils.getJsonObject(filterTAG, response);
		if (!AppUtils2.isNotEmpty(filtersObject))
			filtersObject = JsonUtils.getJsonObject("filter", response);
		parseTopFilter(categoryResponseModel, response);
		JSONObject objFilters = null;
		try {
			objFilters = (JSONObject) filtersObject;
		} catch (Exception e1) {
			LogUtils.logException(e1);
		}
		// Concatenating with "" stores the JSON text of the object; when the object is null, Java
		// string concatenation stores the four-character text "null" rather than a null field.
		categoryResponseModel.filterJson = "" + objFilters;

		JSONObject filterLabels = JsonUtils.getJsonObject("filterLabels", response);
		if (!AppUtils2.isNotEmpty(filterLabels))
			filterLabels = JsonUtils.getJsonObject("filterLabels", response);
		JSONObject objFilterLabel = null;
		try {
			objFilterLabel = (JSONObject) filterLabels;
		} catch (Exception e1) {
			LogUtils.logException(e1);
		}
		// filterLabelsJson must be set before parseMidFilter runs below, because that method
		// parses this string again to look up each mid-filter's label.
		categoryResponseModel.filterLabelsJson = "" + objFilterLabel;

		// Digital tracking data passed from the PLP API
		JSONObject digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", response);
		if (!AppUtils2.isNotEmpty(filterLabels))
			digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", response);
		JSONObject objDigitalTrackingData = null;
		try {
			objDigitalTrackingData = (JSONObject) digitalDateObject;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		categoryResponseModel.digitalTrackingData = "" + objDigitalTrackingData;

		JSONArray productObject = JsonUtils.getJsonArray("products", response);
		// show_similar is read first because getProductList copies it into hasSimilar on every
		// product in the list.
		categoryResponseModel.showSimilar = setBooleanValue("show_similar", response);
		categoryResponseModel.productList = getProductList(productObject, categoryResponseModel.showSimilar);

		categoryResponseModel.hasHcategory = setBooleanValue("hcategory", response);
		categoryResponseModel.isDeliveryNeigh = setBooleanValue("is_delivery_neigh", response);

		categoryResponseModel.bannerList = getBannerList(JsonUtils.getJsonArray("banners", response));

		// Reads "response" a second time without a type check: when it is a JSON array instead of
		// an object, its elements are parsed as metacategories. JSONObject.get throws when the key
		// is absent, and the empty catch leaves metacategoriesList unset in that case.
		try {
			Object metaCategories = responseObject.get("response");
			if (metaCategories instanceof JSONArray) {
				categoryResponseModel.metacategoriesList = getMetaCategoryList((JSONArray) metaCategories);
			}
		} catch (Exception e) {} // when response key in json is empty

		categoryResponseModel.webSiteLink = JsonUtils.optString("website_link", responseObject);
		categoryResponseModel.mobileLink = JsonUtils.optString("mobile_link", responseObject);
		categoryResponseModel.showBigImage = setBooleanValue("show_big_image", responseObject);
		categoryResponseModel.showInHouseAdzone = setBooleanValue("is_c1x_enabled",responseObject);

		try {
			// getJSONObject throws when "metadata" is absent or not an object, so isDealCategory
			// is only set when the response carries a metadata object.
			JSONObject metaDataJSON = responseObject.getJSONObject("metadata");
			categoryResponseModel.isDealCategory = JsonUtils.optString("is_deal_category", metaDataJSON, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parse midfilter response
		parseMidFilter(categoryResponseModel, response);

		categoryResponseModel.categoryModels = getHCategories(JsonUtils.getJsonArray("hcategory_navigation",response));

		return categoryResponseModel;
	}

	/**
	 * Builds the category navigation strip. When the first element of jsonArray has a non-empty
	 * "subcategories" array, those children are listed; otherwise the elements of jsonArray itself
	 * are. For example, [{cat_id: 5, subcategories: [{cat_id: 7}, {cat_id: 8}]}] yields two models
	 * for ids 7 and 8, not one for 5. The result is never null; it is empty when nothing can be
	 * read.
	 */
	public ArrayList<CategoryModel> getHCategories(final JSONArray jsonArray) {
		ArrayList<CategoryModel> hCatList = new ArrayList<>();
		try {
			JSONArray objSubCategories = JsonUtils.getJsonArray("subcategories", JsonUtils.optJsonObjectAt(0, jsonArray));

			if (objSubCategories == null || objSubCategories.length() <= 0) {
				objSubCategories = jsonArray;
			}

			if (objSubCategories != null) {
				for (int i = 0; i < objSubCategories.length(); i++) {
					JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, objSubCategories);
					CategoryModel hCategory = new CategoryModel();
					hCategory.catId = JsonUtils.optString("cat_id", jsonObject);
					hCategory.name = JsonUtils.optString("name", jsonObject);
					hCategory.seoName = JsonUtils.optString("seo_name", jsonObject);
					hCategory.parentId = JsonUtils.optString("parent_id", jsonObject);
					hCategory.level = JsonUtils.optInt("level", jsonObject);
					hCategory.count = JsonUtils.optInt("count", jsonObject);

					hCatList.add(hCategory);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return hCatList;
	}

	/**
	 * Each key of "midFilters" whose value is an array becomes a list of MidFilterBean tagged with
	 * that key. Both midFilterTitle and midFilterList are overwritten on every key, so with
	 * several keys the model keeps the last key iterated as the title and the last array-valued
	 * key's list.
	 */
	private void parseMidFilter(CategoryAPIResponse categoryResponseModel, JSONObject jsonObject) {
		try {
			JSONObject midFiltersJSON = JsonUtils.getJsonObject("midFilters", jsonObject);
			if (midFiltersJSON == null) return;
			Iterator<String> iterator = midFiltersJSON.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				categoryResponseModel.midFilterTitle = key;
				Object value = midFiltersJSON.get(key);
				if (value instanceof JSONArray) {
					JSONArray midFiltersArray = (JSONArray) value;
					ArrayList<MidFilterBean> midFilterList = new ArrayList<>();
					for (int i = 0; i < midFiltersArray.length(); i++) {
						JSONObject midFilterJSON = midFiltersArray.getJSONObject(i);
						MidFilterBean midFilterBean = new MidFilterBean();
						midFilterBean.setId(JsonUtils.optString("id", midFilterJSON));
						midFilterBean.setName(JsonUtils.optString("name", midFilterJSON));
						// Looks up the key in the labels string stored earlier. getString throws
						// when the key is absent; the catch then ends the whole method, and the
						// list being built for that key is never assigned.
						midFilterBean.setFiltervalue(JsonUtils.parseJsonObject(categoryResponseModel.filterLabelsJson).getString(key));
						midFilterBean.setFilterkey(key);
						midFilterList.add(midFilterBean);
					}
					categoryResponseModel.midFilterList = midFilterList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one list holding the "shop_by_category" entries first, followed by the entries under
	 * the "top_used_fiilters" key. Category entries fill catId, catName and image; filter entries
	 * fill optionId, catName, filterLabel, filterkey and image. The list is empty, never null,
	 * when both arrays are missing.
	 */
	private ArrayList<ShopCategoryBean> getShopCategoryList(final JSONObject response) {
		JSONArray objShopCategory = JsonUtils.getJsonArray("shop_by_category", response, null);
		JSONArray objShopTopItems = JsonUtils.getJsonArray("top_used_fiilters", response, null);

		ArrayList<ShopCategoryBean> shopCategoryList = new ArrayList<>();

		if (AppUtils2.isNotEmpty(objShopCategory)) {
			for (int i = 0; i < objShopCategory.length(); i++) {
				final JSONObject responseCat = JsonUtils.optJsonObjectAt(i, objShopCategory);
				ShopCategoryBean shopCategoryBean = new ShopCategoryBean();
				shopCategoryBean.catId = JsonUtils.optString("category_id", responseCat);
				shopCategoryBean.catName = JsonUtils.optString("category", responseCat);
				shopCategoryBean.image = JsonUtils.optString("image", responseCat);
				shopCategoryList.add(shopCategoryBean);
			}
		}

		if (AppUtils2.isNotEmpty(objShopTopItems)) {
			for (int i = 0; i < objShopTopItems.length(); i++) {
				final JSONObject responseCat = JsonUtils.optJsonObjectAt(i, objShopTopItems);
				ShopCategoryBean shopCategoryBean = new ShopCategoryBean();
				shopCategoryBean.optionId = JsonUtils.optString("option_id", responseCat);
				shopCategoryBean.catName = JsonUtils.optString("option_name", responseCat);
				shopCategoryBean.filterLabel = JsonUtils.optString("filter_label", responseCat);
				shopCategoryBean.filterkey = JsonUtils.optString("filter_name", responseCat);
				shopCategoryBean.image = JsonUtils.optString("image", responseCat);
				shopCategoryList.add(shopCategoryBean);
			}
		}

		return shopCategoryList;
	}

	/**
	 * Unlike getCategoryAPIBean, banners are read from the top-level object here, and filters,
	 * labels and tracking data are kept as the raw strings returned by optString rather than as
	 * re-serialised objects.
	 */
	public GetPageResponse getGetPageAPIBean(final JSONObject responseObject) {
		final GetPageResponse getPageResponseModel = new GetPageResponse();
		getPageResponseModel.breadCrumb = JsonUtils.optString("breadcrumb", responseObject);
		getPageResponseModel.type = JsonUtils.optString("Type", responseObject);
		getPageResponseModel.objectId = JsonUtils.optString("object_id", responseObject);

		JSONArray objBanners = JsonUtils.getJsonArray("banners", responseObject);
		getPageResponseModel.bannerList = getBannerList(objBanners);

		final JSONObject objResponse = JsonUtils.getJsonObject("response", responseObject);

		getPageResponseModel.productsCount = JsonUtils.optString("products_count", objResponse);
		getPageResponseModel.itemsPerPage = JsonUtils.optString("items_per_page", objResponse);

		String filterTAG = "filters";
		getPageResponseModel.filterJson = JsonUtils.optString(filterTAG, objResponse);
		if (!AppUtils2.isNotEmpty(getPageResponseModel.filterJson))
			getPageResponseModel.filterJson = JsonUtils.optString("filter", objResponse);

		getPageResponseModel.filterLabelsJson = JsonUtils.optString("filterLabels", objResponse);
		if (!AppUtils2.isNotEmpty(getPageResponseModel.filterLabelsJson))
			getPageResponseModel.filterLabelsJson = JsonUtils.optString("filterLabels",objResponse);

		// Top filters come from the nested response object, the same place the filter strings
		// above are read from.
		parseTopFilter(getPageResponseModel, objResponse);

		getPageResponseModel.digitalTrackingData = JsonUtils.optString("digital_tracking_data", objResponse);
		if (!AppUtils2.isNotEmpty(getPageResponseModel.digitalTrackingData))
			getPageResponseModel.digitalTrackingData = JsonUtils.optString("digital_tracking_data", objResponse);

		JSONArray jsonProduct = JsonUtils.getJsonArray("products", objResponse);
		getPageResponseModel.showSimilar = setBooleanValue("show_similar", objResponse);
		getPageResponseModel.productList = getProductList(jsonProduct, getPageResponseModel.showSimilar);

		getPageResponseModel.hasHcategory = setBooleanValue("hcategory", objResponse);
		getPageResponseModel.isDeliveryNeigh = setBooleanValue("is_delivery_neigh", objResponse);
		getPageResponseModel.dealIconUrl = JsonUtils.optString("deals_icon_url", objResponse);

		JSONArray parentCategoriesJsonArray = JsonUtils.getJsonArray("parent_categories", objResponse);
		// Keeps the parent categories as their JSON text so the model holds a plain string; the
		// field is null when the array is absent.
		getPageResponseModel.parentCategories = parentCategoriesJsonArray == null ? null : parentCategoriesJsonArray.toString();

		getPageResponseModel.pageId = JsonUtils.optString("page_id", objResponse);
		getPageResponseModel.pageStatus = JsonUtils.optString("page_status", objResponse);
		getPageResponseModel.parentId = JsonUtils.optString("parent_id", objResponse);
		getPageResponseModel.page = JsonUtils.optString("page", objResponse);
		getPageResponseModel.description = JsonUtils.optString("description", objResponse);
		getPageResponseModel.mobileDesc = JsonUtils.optString("mobile_desc", objResponse);
		getPageResponseModel.metaKeyWords = JsonUtils.optString("meta_keywords", objResponse);
		getPageResponseModel.metaDescription = JsonUtils.optString("meta_description", objResponse);
		getPageResponseModel.categoryInfo = JsonUtils.optString("category_info", objResponse);
		getPageResponseModel.pageTitle = JsonUtils.optString("page_title", objResponse);
		getPageResponseModel.categoryId = JsonUtils.optString("category_id", objResponse);
		getPageResponseModel.pageType = JsonUtils.optString("page_type", objResponse);

		getPageResponseModel.webSiteLink = JsonUtils.optString("website_link", responseObject);
		getPageResponseModel.mobileLink = JsonUtils.optString("mobile_link", responseObject);
		getPageResponseModel.dealType = JsonUtils.optString("deal_type",responseObject);
		getPageResponseModel.isDeal = JsonUtils.optBoolean("is_deal", responseObject);
		getPageResponseModel.showBigImage = setBooleanValue("show_big_image", responseObject);

		getPageResponseModel.campaignUrl = JsonUtils.optString("campaign_url", responseObject);
		try {
			// Checks has() before getJSONObject, so a response without metadata leaves
			// isDealCategory untouched instead of raising an exception.
			if(responseObject.has("metadata")){
				JSONObject metaDataJSON = responseObject.getJSONObject("metadata");
				getPageResponseModel.isDealCategory = JsonUtils.optString("is_deal_category", metaDataJSON, "");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		getPageResponseModel.categoryModels = getHCategories(JsonUtils.getJsonArray("hcategory_navigation",objResponse));

		return getPageResponseModel;
	}
	/**
	 * This method parses similar products response
	 */
	public PLPApiBean getSimilarSearchProduct(final JSONObject obj) {
		// Returns the subtype through the base type. show_similar is read into the model, but the
		// products are built with hasSimilar set to false regardless of that flag.
		final SimilarSearchAPIResponse similarAPIModel = new SimilarSearchAPIResponse();
		similarAPIModel.breadCrumb = JsonUtils.optString("breadcrumb", obj);
		final JSONObject obj_response_post = JsonUtils.getJsonObject("response", obj);
		similarAPIModel.thumbnail = JsonUtils.optString("thumbnail", obj_response_post);
		similarAPIModel.showSimilar = setBooleanValue("show_similar", obj_response_post);
		similarAPIModel.productsCount = JsonUtils.optString("products_count", obj_response_post);
		final JSONArray productObject = JsonUtils.getJsonArray("products", obj_response_post);

		similarAPIModel.productList = getProductList(productObject, false);

		return similarAPIModel;
	}

	/**
	 * This method parses products/search page response
	 */
	public SearchAPIResponse getSearchAPIBean(final JSONObject obj) {
		// Search responses carry their fields at the top level of obj, with no "response" wrapper.
		final SearchAPIResponse searchAPIModel = new SearchAPIResponse();
		searchAPIModel.productsCount = JsonUtils.optString("products_count", obj);
		searchAPIModel.itemsPerPage = JsonUtils.optString("items_per_page", obj);

		final JSONObject categoriesJSON = JsonUtils.getJsonObject("category", obj);
		searchAPIModel.categoryTree = "";
		// categoryTree stays "" unless the "category" object has at least one key; a non-empty
		// tree makes getFilterList below prepend a default Category entry to the filter list.
		if (categoriesJSON.length() > 0) {
			searchAPIModel.categoryTree = categoriesJSON.toString();
		}

		String filterTAG = "filters";
		JSONObject filtersObject = JsonUtils.getJsonObject(filterTAG, obj);
		if (!AppUtils2.isNotEmpty(filtersObject))
			filtersObject = JsonUtils.getJsonObject("filter", obj);
		JSONObject objFilters = null;
		try {
			objFilters = (JSONObject) filtersObject;
		} catch (Exception e1) {
			LogUtils.logException(e1);
		}
		searchAPIModel.filterJson = "" + objFilters;

		JSONObject filterLabels = JsonUtils.getJsonObject("filterLabels", obj);
		if (!AppUtils2.isNotEmpty(filterLabels))
			filterLabels = JsonUtils.getJsonObject("filterLabels", obj);

		// Reads "topFilters" and "filterLabels" from the same top-level object as the fields
		// above.
		parseTopFilter(searchAPIModel, obj);

		JSONObject objFilterLabel = null;
		try {
			objFilterLabel = (JSONObject) filterLabels;
		} catch (Exception e1) {
			LogUtils.logException(e1);
		}
		searchAPIModel.filterLabelsJson = "" + objFilterLabel;

		// Digital tracking data passed from the PLP API
		JSONObject digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", obj);
		if (!AppUtils2.isNotEmpty(filterLabels))
			digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", obj);

		JSONObject objDigitalTrackingData = null;
		try {
			objDigitalTrackingData = (JSONObject) digitalDateObject;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		// Unlike the category parser, digitalTrackingData is only assigned when the object exists,
		// so the field keeps its previous value instead of receiving the text "null".
		if (objDigitalTrackingData != null) {
			searchAPIModel.digitalTrackingData = "" + objDigitalTrackingData;
		}

		if (AppUtils2.isNotEmpty(searchAPIModel) && AppUtils2.isNotEmpty(searchAPIModel.categoryTree)) {
			searchAPIModel.filterList = getFilterList(objFilters, true, objFilterLabel, null);
		} else {
			searchAPIModel.filterList = getFilterList(objFilters, false, objFilterLabel, null);
		}

		final JSONArray productJsonArray = JsonUtils.getJsonArray("products", obj);

		searchAPIModel.productList = getProductList(productJsonArray, false);
		searchAPIModel.hasHcategory = setBooleanValue("hcategory", obj);
		searchAPIModel.searchVersion = JsonUtils.optString("searchVersion", obj);
		searchAPIModel.isSpellcorrected = setBooleanValue("is_spellcorrected", obj);
		searchAPIModel.spellCorrectedQuery = JsonUtils.optString("spellcorrected_query",obj);
		searchAPIModel.initialQuery = JsonUtils.optString("initial_query", obj);
		// The show_big_image flag is stored negated in the search model.
		searchAPIModel.showBigImage = !setBooleanValue("show_big_image", obj);
		searchAPIModel.shopcategoryList = getShopCategoryList(obj);
		// The integer is turned into its decimal text by concatenation, e.g. 42 becomes "42".
		searchAPIModel.infercatId = "" + JsonUtils.optInt("infercat_id", obj);
		searchAPIModel.leafInferId = JsonUtils.optString("leafinferid", obj);
		LogUtils.logDebugTag("Display","searchAPI.infercatId "+searchAPIModel.infercatId);

		// isShopByTopfilter is set whenever getShopCategoryList returned any entry, whether it
		// came from shop_by_category or from the top-used filters.
		if (AppUtils2.isNotEmpty(searchAPIModel.shopcategoryList))
			searchAPIModel.isShopByTopfilter = true;
		searchAPIModel.inferCatName = JsonUtils.optString("infercatname", obj);

		searchAPIModel.showSearchinfer = setBooleanValue("searchinfer",obj);

		searchAPIModel.spellSource = JsonUtils.optString("spell_source",obj);

		return searchAPIModel;
	}

	/**
	 * This method parse products array to productModel
	 */
	public ArrayList<ProductBean> getProductList(JSONArray objProducts, boolean showSimilar) {
		if ( AppUtils2.isNotEmpty(objProducts)) {
			ArrayList<ProductBean> objProductList = new ArrayList<ProductBean>();
			for (int j = 0; j < objProducts.length(); j++) {
				JSONObject jsonProduct = JsonUtils.optJsonObjectAt(j, objProducts);
				ProductBean productModel = getProduct(jsonProduct);
				productModel.hasSimilar = showSimilar;
				objProductList.add(productModel);
			}
			return objProductList;
		}
		return null;
	}

	/**
	 * This method parse products JSONObject to productModel
	 */
	public ProductBean getProduct(final JSONObject jsonProduct) {

		// A null or empty JSON object yields a blank ProductBean rather than null, so every
		// element of the array produces an entry in getProductList.
		ProductBean product = new ProductBean();
		if (jsonProduct != null && jsonProduct.length() > 0) {
			product.productId = JsonUtils.optString("product_id", jsonProduct);
			product.isCod = setBooleanValue("is_cod", jsonProduct);
			product.categoryId = JsonUtils.optString("category_id", jsonProduct);
			product.seoName = JsonUtils.optString("seo_name", jsonProduct);
			product.listPrice = JsonUtils.optString("list_price", jsonProduct);
			product.priceSeeInside = JsonUtils.optString("price_see_inside", jsonProduct);
			product.dealInsideBadge = setBooleanValue("deal_inside_badge", jsonProduct);
			product.specialOfferBadge = setBooleanValue("special_offer_badge",jsonProduct);
			product.freebeeInside = setBooleanValue("freebee_inside", jsonProduct);
			product.freeShipping = setBooleanValue("free_shipping", jsonProduct);
			product.productName = JsonUtils.optString("product", jsonProduct);
			product.price = JsonUtils.optString("price", jsonProduct);
			product.thirdPrice = JsonUtils.optString("third_price", jsonProduct);
			product.imageUrl = JsonUtils.optString("image_url", jsonProduct);
			// The generic image_url is passed as the third argument for the 320 and 200 sizes but
			// not for the 280 size.
			product.imageUrl320 = JsonUtils.optString("image_url320", jsonProduct, product.imageUrl);
			product.imageUrl280 = JsonUtils.optString("image_url280", jsonProduct);
			product.imageUrl200 = JsonUtils.optString("image_url200", jsonProduct, product.imageUrl);
			product.averageRating = JsonUtils.optString("average_rating", jsonProduct);
			// product_rating is read second with average_rating passed as its third argument, so
			// the key order sets their precedence.
			product.averageRating = JsonUtils.optString("product_rating", jsonProduct, product.averageRating);
			product.isNew = setBooleanValue("is_new", jsonProduct);
			product.mobileBoostIndex = JsonUtils.optInt("mobile_boost_index", jsonProduct);

			product.isWholesaleProduct = setBooleanValue("is_wholesale_product", jsonProduct);
			product.wholesaleType = setBooleanValue("wholesale_type", jsonProduct);
			product.minQty = JsonUtils.optInt("min_qty", jsonProduct);
			product.retailPrice = JsonUtils.optString("retail_price", jsonProduct);
			product.masterSeoName = JsonUtils.optString("master_seo_name", jsonProduct);
			product.minimumChildPrice = JsonUtils.optString("minimum_child_price", jsonProduct);
			product.masterProductId = JsonUtils.optString("master_product_id", jsonProduct);
			product.hasVariant = setBooleanValue("variant", jsonProduct);
			product.productOnBulkDiscount = setBooleanValue("product_on_bulk_discount", jsonProduct);
			product.minPriceLabel = JsonUtils.optString("min_price_label", jsonProduct);

			product.productBadge = JsonUtils.optInt("product_badge", jsonProduct, 0);
			// badges_info is looked up first and passed as the third argument to the "badge_info"
			// lookup, making it the alternative when badge_info is absent.
			product.badgesInfo = getBadgeInfo(JsonUtils.getJsonArray("badge_info", jsonProduct, JsonUtils.getJsonArray("badges_info", jsonProduct)));

			//super price pdp feature
			product.availableProductQty = JsonUtils.optInt("product_amount_available", jsonProduct, -1);
			product.isSuperPriceFeature = JsonUtils.optInt("super_price_pdp_feature", jsonProduct, 0);
			product.superPrice = JsonUtils.optInt("super_price", jsonProduct, 0);
			product.superPercentage = JsonUtils.optInt("super_percentage", jsonProduct, 0);
		}
		return product;
	}

	/**
	 * Never returns null. Each badge is parsed inside its own try, so an element that throws is
	 * left out and the rest are kept. A "mind" image identifier, matched case-insensitively,
	 * always gets position "4" whatever the JSON says.
	 */
	public ArrayList<BadgesInfo> getBadgeInfo(JSONArray badgeItemUrl) {
		ArrayList<BadgesInfo> al_BadgesInfo = new ArrayList<>();
		if (AppUtils2.isNotEmpty(badgeItemUrl)) {
			for (int i = 0; i < badgeItemUrl.length(); i++) {
				try {
					BadgesInfo objBadgeDetail = new BadgesInfo();
					JSONObject badgeJSONObject = JsonUtils.optJsonObjectAt(badgeItemUrl, i);
					objBadgeDetail.imageIdentifier = JsonUtils.optString("image_identifier", badgeJSONObject);
					objBadgeDetail.position = JsonUtils.optString("position", badgeJSONObject);
					if ("mind".equalsIgnoreCase(objBadgeDetail.imageIdentifier)) {
						objBadgeDetail.position = "4";
					}
					al_BadgesInfo.add(objBadgeDetail);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return al_BadgesInfo;
	}

	/**
	 * Returns null for a null array; otherwise one bean per element, parsed without tracking data.
	 */
	private ArrayList<MetacategoriesBean> getMetaCategoryList(final JSONArray response) {
		if (response == null)
			return null;

		ArrayList<MetacategoriesBean> objShopJsonList = new ArrayList<MetacategoriesBean>();
		for (int i = 0; i < response.length(); i++) {
			final JSONObject responseCat = JsonUtils.optJsonObjectAt(i, response);
			MetacategoriesBean totalCategory = parseFiltersItem(responseCat,null);
			objShopJsonList.add(totalCategory);
		}
		return objShopJsonList;
	}

	/**
	 * Returns null when the array is missing or isNotEmpty rejects it. Each banner keeps its own
	 * nested "banners" array as DealsBean entries; target_id is converted with parseIntOrZero, and
	 * an entry that throws is logged and skipped without dropping the banner.
	 */
	private ArrayList<BannersBean> getBannerList(final JSONArray jsonArray) {
		if (!AppUtils2.isNotEmpty(jsonArray))
			return null;

		ArrayList<BannersBean> bannerList = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			BannersBean banner = new BannersBean();
			final JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);

			banner.id = JsonUtils.optString("id", jsonObject);
			banner.title = JsonUtils.optString("title", jsonObject);
			banner.objectType = JsonUtils.optString("object_type", jsonObject);
			banner.objectId = JsonUtils.optString("object_id", jsonObject);
			banner.source = JsonUtils.optString("source", jsonObject);

			JSONArray objBanners = JsonUtils.getJsonArray("banners",jsonObject);
			if (objBanners != null) {
				for (int j = 0; j < objBanners.length(); j++) {
					try {
						JSONObject responseCatInner = JsonUtils.optJsonObjectAt(j, objBanners);
						DealsBean dealsBean = new DealsBean();
						dealsBean.setBanner_url(JsonUtils.optString("banner_url", responseCatInner));
						dealsBean.setTitle(JsonUtils.optString("banner_title",responseCatInner));
						dealsBean.setTitle(JsonUtils.optString("banner_title",responseCatInner));
						dealsBean.setObject_type(JsonUtils.optString("target_type", responseCatInner));
						dealsBean.setId(NumberUtils.parseIntOrZero(JsonUtils.optString("target_id", responseCatInner)));
						dealsBean.setSeo_name(JsonUtils.optString("seo_name", responseCatInner));
						banner.bannersList.add(dealsBean);
					} catch (Exception e) { LogUtils.logException(e); }
				}
			}
			bannerList.add(banner);
		}
		return bannerList;
	}

	/**
	 * Reads the value as a string and returns true only for "Y", "1" or "true", ignoring case,
	 * e.g. "y" or "TRUE". Any other text such as "yes" or "0", a missing key, an empty object or
	 * an exception from getString gives false.
	 */
	private boolean setBooleanValue(String key, JSONObject response) {
		boolean value = false;
		if (AppUtils2.isNotEmpty(response) && response.has(key)) {
			try {
				if (response.getString(key).equalsIgnoreCase("Y")
						|| response.getString(key).equalsIgnoreCase("1")
						|| response.getString(key).equalsIgnoreCase("true"))
					value = true;
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}

		return value;
	}

	/**
	 * Builds one FilterKeyBean per key of the filters object; returns null when isNotEmpty rejects
	 * it. isCategories prepends a Category entry whose item list is null. objJsonSelected, when
	 * given, supplies each key's selection data to getFilterItemList; JSONObject.get throws for a
	 * key it lacks, which ends the loop through the catch below.
	 */
	public ArrayList<FilterKeyBean> getFilterList(final JSONObject response, final boolean isCategories, JSONObject labels, JSONObject objJsonSelected) {
		if (!AppUtils2.isNotEmpty(response))
			return null;

		String name, key;
		ArrayList<FilterKeyBean> filterList = new ArrayList<>();

		if (isCategories) { // Adding category by default
			FilterKeyBean categoryBean = new FilterKeyBean();
			categoryBean.filterKey = "category";
			categoryBean.filterName = "Category";
			categoryBean.fsrcKey = "category";
			categoryBean.filterItemList = null;
			filterList.add(categoryBean);
		}

		try {
			Iterator<?> arrayList = response.keys();
			while (arrayList.hasNext()) {
				key = (String) arrayList.next();
				Object filterItems = response.get(key);
				Object selectedObject = null;
				if (objJsonSelected != null)
					selectedObject = objJsonSelected.get(key);

				FilterKeyBean filterKeyBean = new FilterKeyBean();
				ArrayList<MetacategoriesBean> filterItemList = getFilterItemList(filterItems, selectedObject);
				filterKeyBean.filterItemList = filterItemList;
				// Valid only because getFilterItemList ran on the line just above and reset the
				// shared counter for this key.
				filterKeyBean.filterCount = this.selectedFilterItemCount;
				filterKeyBean.fsrcKey = key;
				// fsrcKey keeps the raw key and the request key is derived from it before any
				// renaming below, so the prefix stripping only changes the display name.
				filterKeyBean.filterKey = getFilterKey(key);

				// Without labels, the display name comes from the key itself. For example
				// "o_screen-size" loses its "o_" prefix, becomes "screen-size", turns into "screen
				// size" once "-" is replaced, and is passed to WordUtils.capitalize. The keys
				// "is_cod", "is_trm" and "show_merchant" get fixed names instead.
				if (!AppUtils2.isNotEmpty(labels)) {
					if (key.equalsIgnoreCase("0")) {
						if (key.startsWith("by")) {
							key = key.replaceFirst("by", "");
						}
						if (key.startsWith("o_")) {
							key = key.replaceFirst("o_", "");
						}
						name = key.replaceAll("_", " ").trim();

					} else {
						if (key.startsWith("by")) {
							key = key.replaceFirst("by", "");
						}
						if (key.startsWith("o_")) {
							key = key.replaceFirst("o_", "");
						}
						name = key.replaceAll("_", " ").trim();
					}
					try {
						if (name.trim().equalsIgnoreCase("is cod")) {
							name = "COD Available";
						} else if (name.trim().equalsIgnoreCase("is trm")) {
							name = "Top Rated Merchant";
						} else if (name.trim().equalsIgnoreCase(
								"show merchant")) {
							name = "Merchant";
						} else {
							name = name.replace("-", " ");
							name = WordUtils.capitalize(name);
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}
					filterKeyBean.filterName = name;
				} else
					filterKeyBean.filterName = labels.getString(key);

				filterList.add(filterKeyBean);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return filterList;
	}

	/**
	 * Accepts either an array of items or an object whose values are items; for any other type it
	 * returns null. It resets selectedFilterItemCount to 0 and adds one for each parsed item whose
	 * isSelected is true.
	 */
	private ArrayList<MetacategoriesBean> getFilterItemList(Object objFilterItems, Object objJsonSelected) {
		ArrayList<MetacategoriesBean> metacategoriesList = null;
		JSONObject object;
		selectedFilterItemCount = 0;
		if (objFilterItems instanceof JSONArray) {

			JSONArray array = (JSONArray) objFilterItems;
			metacategoriesList = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				object = JsonUtils.optJsonObjectAt(i, array);

				JSONObject selected = null;
				if (objJsonSelected != null)
					selected = JsonUtils.optJsonObjectAt(0, (JSONArray) objJsonSelected);

				MetacategoriesBean filter = parseFiltersItem(object, selected);
				if (AppUtils2.isNotEmpty(filter) && filter.isSelected)
					selectedFilterItemCount++;
				metacategoriesList.add(filter);
			}

		} else if (objFilterItems instanceof JSONObject) {

			JSONObject jsonArray = (JSONObject) objFilterItems;
			Iterator<?> arrayList = jsonArray.keys();
			metacategoriesList = new ArrayList<>();

			while (arrayList.hasNext()) {
				String value = (String) arrayList.next();
				object = JsonUtils.optJsonObjectAt(value, jsonArray);

				JSONObject selected = null;
				if (objJsonSelected != null)
					selected = JsonUtils.getJsonObject(value, (JSONObject) objJsonSelected);

				MetacategoriesBean filter = parseFiltersItem(object, selected);
				if (AppUtils2.isNotEmpty(filter) && filter.isSelected)
					selectedFilterItemCount++;
				metacategoriesList.add(filter);
			}
		}
		return metacategoriesList;
	}

	/**
	 * Maps a filter key to its request parameter name: "category" gives "cid", "brand" gives
	 * "br[]", "price" gives "fq[]", "discount_percentage" gives "df[]", and any other key gets
	 * "[]" appended, so "color" becomes "color[]". Matching ignores case.
	 */
	private String getFilterKey(String key) {
		String str;
		if (key.equalsIgnoreCase("category")) {
			str = "cid";
		} else if (key.equalsIgnoreCase("brand")) {
			str = "br[]";
		} else if (key.equalsIgnoreCase("price")) {
			str = "fq[]";
		} else if (key.equalsIgnoreCase("discount_percentage")) {
			str = "df[]";
		} else if (key.equalsIgnoreCase("product_amount_available")) {
			str = "product_amount_available[]";
		} else {
			str = key + "[]";
		}
		return str;
	}

	/**
	 * Every key becomes a FilterKeyBean with filterKey "cid" and the capitalised key as its name;
	 * its items may be an array or an object of objects. getJSONObject throws on an element that
	 * is not an object, and the outer catch then returns the list built up to the key before it.
	 */
	public ArrayList<FilterKeyBean> getCategoryList(final JSONObject response) {
		if (!AppUtils2.isNotEmpty(response))
			return null;

		String name, key;
		ArrayList<FilterKeyBean> categoryBeanList = null;
		try {
			Iterator<?> arrayList = response.keys();
			categoryBeanList = new ArrayList<>();
			while (arrayList.hasNext()) {

				key = (String) arrayList.next();

				// Parsing MetacategoriesBean
				ArrayList<MetacategoriesBean> objJsonList = new ArrayList<>();
				Object filterItems = response.get(key);
				JSONObject object;
				if (filterItems instanceof JSONArray) {
					JSONArray array = (JSONArray) filterItems;

					for (int i = 0; i < array.length(); i++) {
						object = array.getJSONObject(i);

						MetacategoriesBean totalCategory = parseFiltersItem(object,null);
						objJsonList.add(totalCategory);
					}

				} else if (filterItems instanceof JSONObject) {
					JSONObject jsonArray = (JSONObject) filterItems;

					Iterator<?> arrayListObj = jsonArray.keys();
					while (arrayListObj.hasNext()) {
						String objVal = (String) arrayListObj.next();
						object = jsonArray.getJSONObject(objVal);

						MetacategoriesBean totalCategory = parseFiltersItem(object,null);
						objJsonList.add(totalCategory);
					}
				}

				// Parsing CategoryBean
				name = key;
				try {
					name = WordUtils.capitalize(name);
				} catch (Exception e) { LogUtils.logException(e); }

				FilterKeyBean categoryBean = new FilterKeyBean();
				categoryBean.filterKey = "cid";
				categoryBean.filterName = name;
				categoryBean.filterItemList = objJsonList;
				categoryBeanList.add(categoryBean);
			}
		} catch (Exception e) { LogUtils.logException(e); }
		return categoryBeanList;
	}

	/**
	 * Never returns null; when a read throws, the fields set before it are kept. Each key lookup
	 * is given the value read so far as its third argument, so the key order sets precedence: id
	 * over brand_id over cat_id, and category over name, brand_name, key and cat_name.
	 */
	public MetacategoriesBean parseFiltersItem(final JSONObject object,final JSONObject trackingObj) {
		MetacategoriesBean totalCategory = new MetacategoriesBean();
		try {
			totalCategory.isSelected = JsonUtils.optBoolean("is_selected", object);
			totalCategory.id = JsonUtils.optString("cat_id", object);
			totalCategory.id = JsonUtils.optString("brand_id", object,totalCategory.id);
			totalCategory.id = JsonUtils.optString("id", object,totalCategory.id);

			totalCategory.categoryId = JsonUtils.optString("category_id", object);

			totalCategory.categoryName = JsonUtils.optString("cat_name", object);
			totalCategory.categoryName = JsonUtils.optString("key", object, totalCategory.categoryName);
			totalCategory.categoryName = JsonUtils.optString("brand_name", object, totalCategory.categoryName);
			totalCategory.categoryName = JsonUtils.optString("name", object, totalCategory.categoryName);
			totalCategory.categoryName = JsonUtils.optString("category", object, totalCategory.categoryName);

			totalCategory.count = NumberUtils.parseIntOrZero(JsonUtils.optString("count", object));
			// "val" is read with the "count" result passed in as text, then both go through
			// parseIntOrZero, so text that is not a number gives 0.
			totalCategory.count = NumberUtils.parseIntOrZero(JsonUtils.optString("val", object, "" + totalCategory.count));
			// An item counts as selected only when its count is positive: {"count": "0",
			// "is_selected": true} ends with isSelected false, and getFilterItemList then leaves
			// it out of selectedFilterItemCount.
			if (totalCategory.count > 0)
				totalCategory.isSelected = JsonUtils.optBoolean("is_selected", object);
			else
				totalCategory.isSelected = false;

			totalCategory.topBrand = NumberUtils.parseIntOrZero(JsonUtils.optString("top_brand", object));
			totalCategory.position = JsonUtils.optString("position", object);
			totalCategory.imageUrl = JsonUtils.optString("image_path", object);
			totalCategory.hexColorCode = JsonUtils.optString("hex_code", object);

			// Digital Tracking Data for the filter item
			if(trackingObj!=null){
				totalCategory.digital_tracking_id = JsonUtils.optString("id", trackingObj);
				totalCategory.digital_tracking_type = JsonUtils.optString("type", trackingObj);
			}

		} catch (Exception e) { LogUtils.logException(e); }
		return totalCategory;
	}

	/**
	 * Only the first element of the "data" array is read; any further elements are ignored.
	 */
	public PropertyBean getProperty(final JSONObject responseObject) {
		PropertyBean mpc = new PropertyBean();
		mpc.code = JsonUtils.optString("code", responseObject);
		mpc.message = JsonUtils.optString("message", responseObject);
		JSONArray objarray = JsonUtils.getJsonArray("data", responseObject);
		JSONObject objobject = JsonUtils.optJsonObjectAt(0, objarray);
		mpc.name = JsonUtils.optString("name", objobject);
		mpc.objectId = JsonUtils.optString("object_id", objobject);
		mpc.type = JsonUtils.optString("type", objobject);
		mpc.dispatch = JsonUtils.optString("dispatch", objobject);
		mpc.url = JsonUtils.optString("url", objobject);
		mpc.bigSaleType = JsonUtils.optString("cross_bs", objobject, "");

		return mpc;
	}

	/**
	 * Reads the "native" array from the raw response text and returns null when it is missing or
	 * empty. The list price comes from "price", the sale price from "sale_price", and the single
	 * image_url fills all four image fields.
	 */
	public ArrayList<ProductBean> parseSponsoredProductData(Activity context, String result, boolean isSearch) {

		final JSONObject mJsonObject = JsonUtils.parseJsonObject(result);
		final JSONArray array = JsonUtils.getJsonArray("native", mJsonObject);

		if (array == null || array.length() == 0)
			return null;

		ArrayList<ProductBean> list = new ArrayList<ProductBean>();

		for (int i = 0; i < array.length(); i++) {
			final JSONObject object = JsonUtils.optJsonObjectAt(i, array);

			ProductBean sponsoredProduct = new ProductBean();
			sponsoredProduct.productId = JsonUtils.optString("ext_id", object);
			sponsoredProduct.productName = JsonUtils.optString("name", object);
			sponsoredProduct.imageUrl = JsonUtils.optString("image_url", object);
			sponsoredProduct.imageUrl200 = JsonUtils.optString("image_url", object);
			sponsoredProduct.imageUrl320 = JsonUtils.optString("image_url", object);
			sponsoredProduct.imageUrl280 = JsonUtils.optString("image_url", object);

			sponsoredProduct.listPrice = JsonUtils.optString("price", object);
			sponsoredProduct.price = JsonUtils.optString("sale_price", object);
			sponsoredProduct.setTargetUrl = JsonUtils.optString("target_url", object);
			sponsoredProduct.impTracker = JsonUtils.optString("imp_tracker",	object);
			sponsoredProduct.availableProductQty = JsonUtils.optInt("product_amount_available", object, -1);
			if (isSearch)
				sponsoredProduct.isSponsered = true;

			list.add(sponsoredProduct);
			// For non-search listings the impression tracker URL is opened while parsing, once per
			// product, so parsing the same response twice sends the impressions twice. Search
			// results are only flagged as sponsored here, and no tracker is opened.
			if (!isSearch) {
				try {
					UrlOpener.openUrl(
							JsonUtils.optString("imp_tracker", object),
							context, true);
				} catch (Exception e) { LogUtils.logException(e); }
			}
		}
		return list;
	}

	// In-house sponsored products
	public ArrayList<ProductBean> parseInHouseSponsoredProductData(Activity context, String result, boolean isSearch) {
		// Products are read from response.product. The imp_tracker value is stored both as the
		// target URL and as the impression tracker, and every product is marked sponsored whatever
		// isSearch is.
		final JSONObject mJsonObject = JsonUtils.parseJsonObject(result);
		final JSONObject jsonObjectObject = JsonUtils.getJsonObject("response", mJsonObject);
		final JSONArray array = JsonUtils.getJsonArray("product", jsonObjectObject);

		if (array == null || array.length() == 0)
			return null;

		ArrayList<ProductBean> list = new ArrayList<ProductBean>();
		for (int i = 0; i < array.length(); i++) {
			final JSONObject object = JsonUtils.optJsonObjectAt(i, array);
			ProductBean sponsoredProduct = new ProductBean();
			sponsoredProduct.productId = JsonUtils.optString("product_id",object);
			sponsoredProduct.productName = JsonUtils.optString("product", object);
			sponsoredProduct.imageUrl = JsonUtils.optString("image_url", object);
			sponsoredProduct.imageUrl200 = JsonUtils.optString("image_url",object);
			sponsoredProduct.imageUrl320 = JsonUtils.optString("image_url",object);
			sponsoredProduct.imageUrl280 = JsonUtils.optString("image_url",object);
			sponsoredProduct.listPrice = JsonUtils.optString("list_price",object);
			sponsoredProduct.price = JsonUtils.optString("price", object);
			sponsoredProduct.thirdPrice = JsonUtils.optString("third_price", object);
			sponsoredProduct.setTargetUrl = JsonUtils.optString("imp_tracker",object);
			sponsoredProduct.impTracker = JsonUtils.optString("imp_tracker",object);
			sponsoredProduct.availableProductQty = JsonUtils.optInt("product_amount_available", object, -1);
			// Super-price fields are read only when the optional "super_price_data" object is
			// present; without it they keep the bean's initial values.
			if (object.has("super_price_data")) {
				JSONObject object1 = JsonUtils.getJsonObject("super_price_data", object);
				sponsoredProduct.isSuperPriceFeature = JsonUtils.optInt("super_price_pdp_feature", object1);
				sponsoredProduct.superPrice = JsonUtils.optInt("super_price", object1);
				sponsoredProduct.superPercentage = JsonUtils.optInt("super_percentage", object1);
			}
			sponsoredProduct.isSponsered = true;
			if (isSearch)
				sponsoredProduct.isSponsered = true;

			list.add(sponsoredProduct);

		}
		return list;
	}

	// Search trending panel bean parsing
	public ArrayList<NPFSearchBean> parseSearchTrending(
			final JSONObject responseObject) {
		// Returns null when the "objects" array is missing or isNotEmpty rejects it.
		JSONArray responseArray = JsonUtils.getJsonArray("objects", responseObject);
		if (!AppUtils2.isNotEmpty(responseArray))
			return null;
		NPFSearchBean searchBean;
		ArrayList<NPFSearchBean> arrayList = new ArrayList<NPFSearchBean>();
		for (int i = 0; i < responseArray.length(); i++) {
			final JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, responseArray);
			searchBean = new NPFSearchBean();

			// Lowercases the name before WordUtils.capitalize so that text sent in capitals is
			// passed on all in lower case before capitalisation.
			searchBean.name = WordUtils.capitalize(JsonUtils.optString("name", jsonObject).toLowerCase());
			searchBean.seoName = JsonUtils.optString("seo_name", jsonObject);
			searchBean.imageUrl = JsonUtils.optString("image_url", jsonObject);
			arrayList.add(searchBean);
		}
		return arrayList;
	}

}
