package com.veldania.parser;

import android.app.Activity;

import com.veldania.bean.CategoryModel;
import com.veldania.bean.DealsBean;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.BadgesInfo;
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
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PLPParsers {
	private final String TAG = PDPParsers.class.getName();

	/**
	 * Only getFilterItemList writes this. It resets it to zero and counts the items whose
	 * isSelected is true, and getFilterList copies it into filterCount right after each call.
	 */
	private int selectedFilterItemCount = 0;

	/**
	 * topFilterList is filled only when both topFilters and filterLabels are present, and
	 * otherwise keeps its previous value. Top filters never get the "Category" entry or selection
	 * data.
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
		// Most fields come from the nested "response" object, while status, links and flags such
		// as show_big_image come from the top level.
		final CategoryAPIResponse categoryResponseModel = new CategoryAPIResponse();
		categoryResponseModel.status = JsonUtils.getString("status", responseObject);
		categoryResponseModel.breadCrumb = JsonUtils.getString("breadcrumb", responseObject);

		categoryResponseModel.type = JsonUtils.getString("Type", responseObject);
		categoryResponseModel.objectId = JsonUtils.getString("object_id", responseObject);
		categoryResponseModel.catType = JsonUtils.getString("cat_type", responseObject);

		final JSONObject response = JsonUtils.getJsonObject("response", responseObject);
		categoryResponseModel.productsCount = JsonUtils.getString("products_count", response);
		categoryResponseModel.itemsPerPage = JsonUtils.getString("items_per_page", response);
		String filterTAG = "filters";
		JSONObject filtersObject = JsonUtils.getJsonObject(filterTAG, response);
		if (!Utils.objectValidator(filtersObject))
			filtersObject = JsonUtils.getJsonObject("filter", response);
		parseTopFilter(categoryResponseModel, response);
		JSONObject objFilters = null;
		try {
			objFilters = (JSONObject) filtersObject;
		} catch (Exception e1) {
			Logger.log(e1);
		}
		// String concatenation turns a missing filter object into the text "null", not a null
		// reference. The same holds for filterLabelsJson and digitalTrackingData below.
		categoryResponseModel.filterJson = "" + objFilters;

		JSONObject filterLabels = JsonUtils.getJsonObject("filterLabels", response);
		if (!Utils.objectValidator(filterLabels))
			filterLabels = JsonUtils.getJsonObject("filterLabels", response);
		JSONObject objFilterLabel = null;
		try {
			objFilterLabel = (JSONObject) filterLabels;
		} catch (Exception e1) {
			Logger.log(e1);
		}
		categoryResponseModel.filterLabelsJson = "" + objFilterLabel;

		// Digital tracking data passed from the PLP API
		JSONObject digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", response);
		if (!Utils.objectValidator(filterLabels))
			digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", response);
		JSONObject objDigitalTrackingData = null;
		try {
			objDigitalTrackingData = (JSONObject) digitalDateObject;
		} catch (Exception e) {
			Logger.log(e);
		}
		categoryResponseModel.digitalTrackingData = "" + objDigitalTrackingData;

		JSONArray productObject = JsonUtils.getJsonArray("products", response);
		// show_similar is read before the products because every parsed product copies it into
		// hasSimilar.
		categoryResponseModel.showSimilar = setBooleanValue("show_similar", response);
		categoryResponseModel.productList = getProductList(productObject, categoryResponseModel.showSimilar);

		categoryResponseModel.hasHcategory = setBooleanValue("hcategory", response);
		categoryResponseModel.isDeliveryNeigh = setBooleanValue("is_delivery_neigh", response);

		categoryResponseModel.bannerList = getBannerList(JsonUtils.getJsonArray("banners", response));

		try {
			// The "response" key is read again as a raw value. Meta categories are parsed only
			// when it holds an array, and a missing key throws into the empty catch.
			Object metaCategories = responseObject.get("response");
			if (metaCategories instanceof JSONArray) {
				categoryResponseModel.metacategoriesList = getMetaCategoryList((JSONArray) metaCategories);
			}
		} catch (Exception e) {} // when response key in json is empty

		categoryResponseModel.webSiteLink = JsonUtils.getString("website_link", responseObject);
		categoryResponseModel.mobileLink = JsonUtils.getString("mobile_link", responseObject);
		categoryResponseModel.showBigImage = setBooleanValue("show_big_image", responseObject);
		categoryResponseModel.showInHouseAdzone = setBooleanValue("is_c1x_enabled",responseObject);

		try {
			// getJSONObject throws when metadata is missing; the catch prints it and
			// isDealCategory stays unset. getGetPageAPIBean checks has() first instead.
			JSONObject metaDataJSON = responseObject.getJSONObject("metadata");
			categoryResponseModel.isDealCategory = JsonUtils.getString("is_deal_category", metaDataJSON, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parse midfilter response
		parseMidFilter(categoryResponseModel, response);

		categoryResponseModel.categoryModels = getHCategories(JsonUtils.getJsonArray("hcategory_navigation",response));

		return categoryResponseModel;
	}

	/**
	 * Uses the subcategories of the first navigation node when that array is non-empty, otherwise
	 * the navigation array itself. Any exception ends parsing and returns the categories read so
	 * far, so the result is never null.
	 */
	public ArrayList<CategoryModel> getHCategories(final JSONArray jsonArray) {
		ArrayList<CategoryModel> hCatList = new ArrayList<>();
		try {
			JSONArray objSubCategories = JsonUtils.getJsonArray("subcategories", JsonUtils.getJsonObject(0, jsonArray));

			if (objSubCategories == null || objSubCategories.length() <= 0) {
				objSubCategories = jsonArray;
			}

			if (objSubCategories != null) {
				for (int i = 0; i < objSubCategories.length(); i++) {
					JSONObject jsonObject = JsonUtils.getJsonObject(i, objSubCategories);
					CategoryModel hCategory = new CategoryModel();
					hCategory.catId = JsonUtils.getString("cat_id", jsonObject);
					hCategory.name = JsonUtils.getString("name", jsonObject);
					hCategory.seoName = JsonUtils.getString("seo_name", jsonObject);
					hCategory.parentId = JsonUtils.getString("parent_id", jsonObject);
					hCategory.level = JsonUtils.getInt("level", jsonObject);
					hCategory.count = JsonUtils.getInt("count", jsonObject);

					hCatList.add(hCategory);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return hCatList;
	}

	/**
	 * Fills the mid filter title and items from midFilters, and does nothing when that object is
	 * absent.
	 */
	private void parseMidFilter(CategoryAPIResponse categoryResponseModel, JSONObject jsonObject) {
		try {
			JSONObject midFiltersJSON = JsonUtils.getJsonObject("midFilters", jsonObject);
			if (midFiltersJSON == null) return;
			Iterator<String> iterator = midFiltersJSON.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Every key overwrites the title and every array-valued key overwrites
				// midFilterList, so only one mid filter group survives when several are sent.
				categoryResponseModel.midFilterTitle = key;
				Object value = midFiltersJSON.get(key);
				if (value instanceof JSONArray) {
					JSONArray midFiltersArray = (JSONArray) value;
					ArrayList<MidFilterBean> midFilterList = new ArrayList<>();
					for (int i = 0; i < midFiltersArray.length(); i++) {
						JSONObject midFilterJSON = midFiltersArray.getJSONObject(i);
						MidFilterBean midFilterBean = new MidFilterBean();
						midFilterBean.setId(JsonUtils.getString("id", midFilterJSON));
						midFilterBean.setName(JsonUtils.getString("name", midFilterJSON));
						// The filter value is this key's label from filterLabelsJson, so that
						// string must be set before this runs. A label missing for the key makes
						// getString throw, and the catch leaves midFilterList as it stood.
						midFilterBean.setFiltervalue(JsonUtils.getJsonObject(categoryResponseModel.filterLabelsJson).getString(key));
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
	 * shop_by_category entries come first, then top used filter entries in the same list. The
	 * first kind carries catId, the second carries optionId, filterLabel and filterkey, and both
	 * put their display text in catName.
	 */
	private ArrayList<ShopCategoryBean> getShopCategoryList(final JSONObject response) {
		JSONArray objShopCategory = JsonUtils.getJsonArray("shop_by_category", response, null);
		JSONArray objShopTopItems = JsonUtils.getJsonArray("top_used_fiilters", response, null);

		ArrayList<ShopCategoryBean> shopCategoryList = new ArrayList<>();

		if (Utils.objectValidator(objShopCategory)) {
			for (int i = 0; i < objShopCategory.length(); i++) {
				final JSONObject responseCat = JsonUtils.getJsonObject(i, objShopCategory);
				ShopCategoryBean shopCategoryBean = new ShopCategoryBean();
				shopCategoryBean.catId = JsonUtils.getString("category_id", responseCat);
				shopCategoryBean.catName = JsonUtils.getString("category", responseCat);
				shopCategoryBean.image = JsonUtils.getString("image", responseCat);
				shopCategoryList.add(shopCategoryBean);
			}
		}

		if (Utils.objectValidator(objShopTopItems)) {
			for (int i = 0; i < objShopTopItems.length(); i++) {
				final JSONObject responseCat = JsonUtils.getJsonObject(i, objShopTopItems);
				ShopCategoryBean shopCategoryBean = new ShopCategoryBean();
				shopCategoryBean.optionId = JsonUtils.getString("option_id", responseCat);
				shopCategoryBean.catName = JsonUtils.getString("option_name", responseCat);
				shopCategoryBean.filterLabel = JsonUtils.getString("filter_label", responseCat);
				shopCategoryBean.filterkey = JsonUtils.getString("filter_name", responseCat);
				shopCategoryBean.image = JsonUtils.getString("image", responseCat);
				shopCategoryList.add(shopCategoryBean);
			}
		}

		return shopCategoryList;
	}

	public GetPageResponse getGetPageAPIBean(final JSONObject responseObject) {
		final GetPageResponse getPageResponseModel = new GetPageResponse();
		getPageResponseModel.breadCrumb = JsonUtils.getString("breadcrumb", responseObject);
		getPageResponseModel.type = JsonUtils.getString("Type", responseObject);
		getPageResponseModel.objectId = JsonUtils.getString("object_id", responseObject);

		// Page banners are read from the top level, while getCategoryAPIBean reads them inside
		// "response".
		JSONArray objBanners = JsonUtils.getJsonArray("banners", responseObject);
		getPageResponseModel.bannerList = getBannerList(objBanners);

		final JSONObject objResponse = JsonUtils.getJsonObject("response", responseObject);

		getPageResponseModel.productsCount = JsonUtils.getString("products_count", objResponse);
		getPageResponseModel.itemsPerPage = JsonUtils.getString("items_per_page", objResponse);

		String filterTAG = "filters";
		// Here filters, labels and tracking data are kept as text read through
		// JsonUtils.getString, rather than built from parsed objects.
		getPageResponseModel.filterJson = JsonUtils.getString(filterTAG, objResponse);
		if (!Utils.objectValidator(getPageResponseModel.filterJson))
			getPageResponseModel.filterJson = JsonUtils.getString("filter", objResponse);

		getPageResponseModel.filterLabelsJson = JsonUtils.getString("filterLabels", objResponse);
		if (!Utils.objectValidator(getPageResponseModel.filterLabelsJson))
			getPageResponseModel.filterLabelsJson = JsonUtils.getString("filterLabels",objResponse);

		parseTopFilter(getPageResponseModel, objResponse);

		getPageResponseModel.digitalTrackingData = JsonUtils.getString("digital_tracking_data", objResponse);
		if (!Utils.objectValidator(getPageResponseModel.digitalTrackingData))
			getPageResponseModel.digitalTrackingData = JsonUtils.getString("digital_tracking_data", objResponse);

		JSONArray jsonProduct = JsonUtils.getJsonArray("products", objResponse);
		getPageResponseModel.showSimilar = setBooleanValue("show_similar", objResponse);
		getPageResponseModel.productList = getProductList(jsonProduct, getPageResponseModel.showSimilar);

		getPageResponseModel.hasHcategory = setBooleanValue("hcategory", objResponse);
		getPageResponseModel.isDeliveryNeigh = setBooleanValue("is_delivery_neigh", objResponse);
		getPageResponseModel.dealIconUrl = JsonUtils.getString("deals_icon_url", objResponse);

		JSONArray parentCategoriesJsonArray = JsonUtils.getJsonArray("parent_categories", objResponse);
		// parentCategories stays null without the key; otherwise it holds the array's JSON text.
		getPageResponseModel.parentCategories = parentCategoriesJsonArray == null ? null : parentCategoriesJsonArray.toString();

		getPageResponseModel.pageId = JsonUtils.getString("page_id", objResponse);
		getPageResponseModel.pageStatus = JsonUtils.getString("page_status", objResponse);
		getPageResponseModel.parentId = JsonUtils.getString("parent_id", objResponse);
		getPageResponseModel.page = JsonUtils.getString("page", objResponse);
		getPageResponseModel.description = JsonUtils.getString("description", objResponse);
		getPageResponseModel.mobileDesc = JsonUtils.getString("mobile_desc", objResponse);
		getPageResponseModel.metaKeyWords = JsonUtils.getString("meta_keywords", objResponse);
		getPageResponseModel.metaDescription = JsonUtils.getString("meta_description", objResponse);
		getPageResponseModel.categoryInfo = JsonUtils.getString("category_info", objResponse);
		getPageResponseModel.pageTitle = JsonUtils.getString("page_title", objResponse);
		getPageResponseModel.categoryId = JsonUtils.getString("category_id", objResponse);
		getPageResponseModel.pageType = JsonUtils.getString("page_type", objResponse);

		getPageResponseModel.webSiteLink = JsonUtils.getString("website_link", responseObject);
		getPageResponseModel.mobileLink = JsonUtils.getString("mobile_link", responseObject);
		getPageResponseModel.dealType = JsonUtils.getString("deal_type",responseObject);
		getPageResponseModel.isDeal = JsonUtils.getBoolean("is_deal", responseObject);
		getPageResponseModel.showBigImage = setBooleanValue("show_big_image", responseObject);

		getPageResponseModel.campaignUrl = JsonUtils.getString("campaign_url", responseObject);
		try {
			if(responseObject.has("metadata")){
				JSONObject metaDataJSON = responseObject.getJSONObject("metadata");
				getPageResponseModel.isDealCategory = JsonUtils.getString("is_deal_category", metaDataJSON, "");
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
		final SimilarSearchAPIResponse similarAPIModel = new SimilarSearchAPIResponse();
		similarAPIModel.breadCrumb = JsonUtils.getString("breadcrumb", obj);
		final JSONObject obj_response_post = JsonUtils.getJsonObject("response", obj);
		similarAPIModel.thumbnail = JsonUtils.getString("thumbnail", obj_response_post);
		similarAPIModel.showSimilar = setBooleanValue("show_similar", obj_response_post);
		similarAPIModel.productsCount = JsonUtils.getString("products_count", obj_response_post);
		final JSONArray productObject = JsonUtils.getJsonArray("products", obj_response_post);

		// Similar products always get hasSimilar false; show_similar is kept only on the model.
		similarAPIModel.productList = getProductList(productObject, false);

		return similarAPIModel;
	}

	/**
	 * This method parses products/search page response
	 */
	public SearchAPIResponse getSearchAPIBean(final JSONObject obj) {
		final SearchAPIResponse searchAPIModel = new SearchAPIResponse();
		searchAPIModel.productsCount = JsonUtils.getString("products_count", obj);
		searchAPIModel.itemsPerPage = JsonUtils.getString("items_per_page", obj);

		final JSONObject categoriesJSON = JsonUtils.getJsonObject("category", obj);
		searchAPIModel.categoryTree = "";
		if (categoriesJSON.length() > 0) {
			searchAPIModel.categoryTree = categoriesJSON.toString();
		}

		String filterTAG = "filters";
		JSONObject filtersObject = JsonUtils.getJsonObject(filterTAG, obj);
		if (!Utils.objectValidator(filtersObject))
			filtersObject = JsonUtils.getJsonObject("filter", obj);
		JSONObject objFilters = null;
		try {
			objFilters = (JSONObject) filtersObject;
		} catch (Exception e1) {
			Logger.log(e1);
		}
		searchAPIModel.filterJson = "" + objFilters;

		JSONObject filterLabels = JsonUtils.getJsonObject("filterLabels", obj);
		if (!Utils.objectValidator(filterLabels))
			filterLabels = JsonUtils.getJsonObject("filterLabels", obj);

		parseTopFilter(searchAPIModel, obj);

		JSONObject objFilterLabel = null;
		try {
			objFilterLabel = (JSONObject) filterLabels;
		} catch (Exception e1) {
			Logger.log(e1);
		}
		searchAPIModel.filterLabelsJson = "" + objFilterLabel;

		// Digital tracking data passed from the PLP API
		JSONObject digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", obj);
		if (!Utils.objectValidator(filterLabels))
			digitalDateObject = JsonUtils.getJsonObject("digital_tracking_data", obj);

		JSONObject objDigitalTrackingData = null;
		try {
			objDigitalTrackingData = (JSONObject) digitalDateObject;
		} catch (Exception e) {
			Logger.log(e);
		}
		// Unlike the category parser, digitalTrackingData is left untouched when there is no
		// tracking object, instead of holding the text "null".
		if (objDigitalTrackingData != null) {
			searchAPIModel.digitalTrackingData = "" + objDigitalTrackingData;
		}

		// A non-empty category tree makes getFilterList put a "Category" entry with no items at
		// the head of the filter list.
		if (Utils.objectValidator(searchAPIModel) && Utils.objectValidator(searchAPIModel.categoryTree)) {
			searchAPIModel.filterList = getFilterList(objFilters, true, objFilterLabel, null);
		} else {
			searchAPIModel.filterList = getFilterList(objFilters, false, objFilterLabel, null);
		}

		final JSONArray productJsonArray = JsonUtils.getJsonArray("products", obj);

		searchAPIModel.productList = getProductList(productJsonArray, false);
		searchAPIModel.hasHcategory = setBooleanValue("hcategory", obj);
		searchAPIModel.searchVersion = JsonUtils.getString("searchVersion", obj);
		searchAPIModel.isSpellcorrected = setBooleanValue("is_spellcorrected", obj);
		searchAPIModel.spellCorrectedQuery = JsonUtils.getString("spellcorrected_query",obj);
		searchAPIModel.initialQuery = JsonUtils.getString("initial_query", obj);
		// Search stores the inverse of show_big_image, so a missing key gives true here, while the
		// category and page parsers give false.
		searchAPIModel.showBigImage = !setBooleanValue("show_big_image", obj);
		searchAPIModel.shopcategoryList = getShopCategoryList(obj);
		// Concatenation makes infercatId the decimal text of an int, so it is never null.
		searchAPIModel.infercatId = "" + JsonUtils.getInt("infercat_id", obj);
		searchAPIModel.leafInferId = JsonUtils.getString("leafinferid", obj);
		Logger.d("Display","searchAPI.infercatId "+searchAPIModel.infercatId);

		if (Utils.objectValidator(searchAPIModel.shopcategoryList))
			searchAPIModel.isShopByTopfilter = true;
		searchAPIModel.inferCatName = JsonUtils.getString("infercatname", obj);

		searchAPIModel.showSearchinfer = setBooleanValue("searchinfer",obj);

		searchAPIModel.spellSource = JsonUtils.getString("spell_source",obj);

		return searchAPIModel;
	}

	/**
	 * This method parse products array to productModel
	 */
	public ArrayList<ProductBean> getProductList(JSONArray objProducts, boolean showSimilar) {
		// Returns null, not an empty list, when the products array fails validation, so callers
		// must allow for that.
		if ( Utils.objectValidator(objProducts)) {
			ArrayList<ProductBean> objProductList = new ArrayList<ProductBean>();
			for (int j = 0; j < objProducts.length(); j++) {
				JSONObject jsonProduct = JsonUtils.getJsonObject(j, objProducts);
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

		// A null or empty product object yields an empty bean, never null, so getProductList adds
		// one bean per array element.
		ProductBean product = new ProductBean();
		if (jsonProduct != null && jsonProduct.length() > 0) {
			product.productId = JsonUtils.getString("product_id", jsonProduct);
			product.isCod = setBooleanValue("is_cod", jsonProduct);
			product.categoryId = JsonUtils.getString("category_id", jsonProduct);
			product.seoName = JsonUtils.getString("seo_name", jsonProduct);
			product.listPrice = JsonUtils.getString("list_price", jsonProduct);
			product.priceSeeInside = JsonUtils.getString("price_see_inside", jsonProduct);
			product.dealInsideBadge = setBooleanValue("deal_inside_badge", jsonProduct);
			product.specialOfferBadge = setBooleanValue("special_offer_badge",jsonProduct);
			product.freebeeInside = setBooleanValue("freebee_inside", jsonProduct);
			product.freeShipping = setBooleanValue("free_shipping", jsonProduct);
			product.productName = JsonUtils.getString("product", jsonProduct);
			product.price = JsonUtils.getString("price", jsonProduct);
			product.thirdPrice = JsonUtils.getString("third_price", jsonProduct);
			product.imageUrl = JsonUtils.getString("image_url", jsonProduct);
			// The 320 and 200 images fall back to image_url when missing; the 280 image has no
			// fallback.
			product.imageUrl320 = JsonUtils.getString("image_url320", jsonProduct, product.imageUrl);
			product.imageUrl280 = JsonUtils.getString("image_url280", jsonProduct);
			product.imageUrl200 = JsonUtils.getString("image_url200", jsonProduct, product.imageUrl);
			product.averageRating = JsonUtils.getString("average_rating", jsonProduct);
			// product_rating overrides average_rating when both are present.
			product.averageRating = JsonUtils.getString("product_rating", jsonProduct, product.averageRating);
			product.isNew = setBooleanValue("is_new", jsonProduct);
			product.mobileBoostIndex = JsonUtils.getInt("mobile_boost_index", jsonProduct);

			product.isWholesaleProduct = setBooleanValue("is_wholesale_product", jsonProduct);
			product.wholesaleType = setBooleanValue("wholesale_type", jsonProduct);
			product.minQty = JsonUtils.getInt("min_qty", jsonProduct);
			product.retailPrice = JsonUtils.getString("retail_price", jsonProduct);
			product.masterSeoName = JsonUtils.getString("master_seo_name", jsonProduct);
			product.minimumChildPrice = JsonUtils.getString("minimum_child_price", jsonProduct);
			product.masterProductId = JsonUtils.getString("master_product_id", jsonProduct);
			product.hasVariant = setBooleanValue("variant", jsonProduct);
			product.productOnBulkDiscount = setBooleanValue("product_on_bulk_discount", jsonProduct);
			product.minPriceLabel = JsonUtils.getString("min_price_label", jsonProduct);

			product.productBadge = JsonUtils.getInt("product_badge", jsonProduct, 0);
			// badge_info is read first, with badges_info as its fallback.
			product.badgesInfo = getBadgeInfo(JsonUtils.getJsonArray("badge_info", jsonProduct, JsonUtils.getJsonArray("badges_info", jsonProduct)));

			//super price pdp feature
			product.availableProductQty = JsonUtils.getInt("product_amount_available", jsonProduct, -1);
			product.isSuperPriceFeature = JsonUtils.getInt("super_price_pdp_feature", jsonProduct, 0);
			product.superPrice = JsonUtils.getInt("super_price", jsonProduct, 0);
			product.superPercentage = JsonUtils.getInt("super_percentage", jsonProduct, 0);
		}
		return product;
	}

	public ArrayList<BadgesInfo> getBadgeInfo(JSONArray badgeItemUrl) {
		ArrayList<BadgesInfo> al_BadgesInfo = new ArrayList<>();
		if (Utils.objectValidator(badgeItemUrl)) {
			for (int i = 0; i < badgeItemUrl.length(); i++) {
				// A failing badge entry is skipped and the rest are still read.
				try {
					BadgesInfo objBadgeDetail = new BadgesInfo();
					JSONObject badgeJSONObject = JsonUtils.getJsonObject(badgeItemUrl, i);
					objBadgeDetail.imageIdentifier = JsonUtils.getString("image_identifier", badgeJSONObject);
					objBadgeDetail.position = JsonUtils.getString("position", badgeJSONObject);
					// A "mind" badge is always placed at position "4", whatever position the
					// server sent.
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

	private ArrayList<MetacategoriesBean> getMetaCategoryList(final JSONArray response) {
		if (response == null)
			return null;

		ArrayList<MetacategoriesBean> objShopJsonList = new ArrayList<MetacategoriesBean>();
		for (int i = 0; i < response.length(); i++) {
			final JSONObject responseCat = JsonUtils.getJsonObject(i, response);
			MetacategoriesBean totalCategory = parseFiltersItem(responseCat,null);
			objShopJsonList.add(totalCategory);
		}
		return objShopJsonList;
	}

	/**
	 * Returns null for an invalid array. Each banner's nested "banners" become DealsBean entries;
	 * a failing nested entry is skipped, but its banner is still added.
	 */
	private ArrayList<BannersBean> getBannerList(final JSONArray jsonArray) {
		if (!Utils.objectValidator(jsonArray))
			return null;

		ArrayList<BannersBean> bannerList = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			BannersBean banner = new BannersBean();
			final JSONObject jsonObject = JsonUtils.getJsonObject(i, jsonArray);

			banner.id = JsonUtils.getString("id", jsonObject);
			banner.title = JsonUtils.getString("title", jsonObject);
			banner.objectType = JsonUtils.getString("object_type", jsonObject);
			banner.objectId = JsonUtils.getString("object_id", jsonObject);
			banner.source = JsonUtils.getString("source", jsonObject);

			JSONArray objBanners = JsonUtils.getJsonArray("banners",jsonObject);
			if (objBanners != null) {
				for (int j = 0; j < objBanners.length(); j++) {
					try {
						JSONObject responseCatInner = JsonUtils.getJsonObject(j, objBanners);
						DealsBean dealsBean = new DealsBean();
						dealsBean.setBanner_url(JsonUtils.getString("banner_url", responseCatInner));
						dealsBean.setTitle(JsonUtils.getString("banner_title",responseCatInner));
						dealsBean.setTitle(JsonUtils.getString("banner_title",responseCatInner));
						dealsBean.setObject_type(JsonUtils.getString("target_type", responseCatInner));
						// target_id arrives as text and is converted with Utils.parseInt.
						dealsBean.setId(Utils.parseInt(JsonUtils.getString("target_id", responseCatInner)));
						dealsBean.setSeo_name(JsonUtils.getString("seo_name", responseCatInner));
						banner.bannersList.add(dealsBean);
					} catch (Exception e) { Logger.log(e); }
				}
			}
			bannerList.add(banner);
		}
		return bannerList;
	}

	/**
	 * Only "Y", "1" or "true", in any case, give true. Any other text such as "N", "0" or "yes", a
	 * missing key, or an invalid response gives false.
	 */
	private boolean setBooleanValue(String key, JSONObject response) {
		boolean value = false;
		if (Utils.objectValidator(response) && response.has(key)) {
			try {
				if (response.getString(key).equalsIgnoreCase("Y")
						|| response.getString(key).equalsIgnoreCase("1")
						|| response.getString(key).equalsIgnoreCase("true"))
					value = true;
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		return value;
	}

	/**
	 * Returns null for an invalid response. Otherwise it returns one FilterKeyBean per key of
	 * response, in iteration order, after the optional "Category" entry.
	 */
	public ArrayList<FilterKeyBean> getFilterList(final JSONObject response, final boolean isCategories, JSONObject labels, JSONObject objJsonSelected) {
		if (!Utils.objectValidator(response))
			return null;

		String name, key;
		ArrayList<FilterKeyBean> filterList = new ArrayList<>();

		// This synthetic category entry has no item list, and its filterCount is not set here.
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
				// The count comes from a field that getFilterItemList reset and filled for this
				// key just above. It must be read before any further getFilterItemList call, or it
				// will hold another key's count.
				filterKeyBean.filterCount = this.selectedFilterItemCount;
				// fsrcKey and filterKey take the raw server key here, before the "by" and "o_"
				// prefixes are stripped from key below for the display name.
				filterKeyBean.fsrcKey = key;
				filterKeyBean.filterKey = getFilterKey(key);

				if (!Utils.objectValidator(labels)) {
					if (key.equalsIgnoreCase("0")) {
						if (key.startsWith("by")) {
							key = key.replaceFirst("by", "");
						}
						if (key.startsWith("o_")) {
							key = key.replaceFirst("o_", "");
						}
						// Without labels, the name is derived from the key. For example, "is_cod"
						// becomes "is cod" and then "COD Available".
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
						Logger.log(e);
					}
					filterKeyBean.filterName = name;
				} else
					filterKeyBean.filterName = labels.getString(key);

				filterList.add(filterKeyBean);
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		return filterList;
	}

	/**
	 * Returns null when the items are neither an array nor an object. Every call resets and
	 * recounts selectedFilterItemCount.
	 */
	private ArrayList<MetacategoriesBean> getFilterItemList(Object objFilterItems, Object objJsonSelected) {
		ArrayList<MetacategoriesBean> metacategoriesList = null;
		JSONObject object;
		selectedFilterItemCount = 0;
		if (objFilterItems instanceof JSONArray) {

			JSONArray array = (JSONArray) objFilterItems;
			metacategoriesList = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				object = JsonUtils.getJsonObject(i, array);

				JSONObject selected = null;
				// For an array of items, every item gets the first element of the selection array
				// as its tracking object, whatever its own index.
				if (objJsonSelected != null)
					selected = JsonUtils.getJsonObject(0, (JSONArray) objJsonSelected);

				MetacategoriesBean filter = parseFiltersItem(object, selected);
				if (Utils.objectValidator(filter) && filter.isSelected)
					selectedFilterItemCount++;
				metacategoriesList.add(filter);
			}

		} else if (objFilterItems instanceof JSONObject) {

			JSONObject jsonArray = (JSONObject) objFilterItems;
			Iterator<?> arrayList = jsonArray.keys();
			metacategoriesList = new ArrayList<>();

			while (arrayList.hasNext()) {
				String value = (String) arrayList.next();
				object = JsonUtils.getJsonObject(value, jsonArray);

				JSONObject selected = null;
				if (objJsonSelected != null)
					selected = JsonUtils.getJsonObject(value, (JSONObject) objJsonSelected);

				MetacategoriesBean filter = parseFiltersItem(object, selected);
				if (Utils.objectValidator(filter) && filter.isSelected)
					selectedFilterItemCount++;
				metacategoriesList.add(filter);
			}
		}
		return metacategoriesList;
	}

	/**
	 * Maps a filter key to its request parameter name. Known keys get fixed names and all others
	 * get "[]" appended, so "color" becomes "color[]".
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
	 * Every entry uses "cid" as its filter key and the capitalized response key as its name.
	 * getJSONObject throws on any non-object item, and the catch then returns the entries
	 * completed before it.
	 */
	public ArrayList<FilterKeyBean> getCategoryList(final JSONObject response) {
		if (!Utils.objectValidator(response))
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
				} catch (Exception e) { Logger.log(e); }

				FilterKeyBean categoryBean = new FilterKeyBean();
				categoryBean.filterKey = "cid";
				categoryBean.filterName = name;
				categoryBean.filterItemList = objJsonList;
				categoryBeanList.add(categoryBean);
			}
		} catch (Exception e) { Logger.log(e); }
		return categoryBeanList;
	}

	public MetacategoriesBean parseFiltersItem(final JSONObject object,final JSONObject trackingObj) {
		MetacategoriesBean totalCategory = new MetacategoriesBean();
		try {
			totalCategory.isSelected = JsonUtils.getBoolean("is_selected", object);
			totalCategory.id = JsonUtils.getString("cat_id", object);
			// Each lookup passes the previous value as its fallback, so the id comes from the last
			// of cat_id, brand_id and id that is present.
			totalCategory.id = JsonUtils.getString("brand_id", object,totalCategory.id);
			totalCategory.id = JsonUtils.getString("id", object,totalCategory.id);

			totalCategory.categoryId = JsonUtils.getString("category_id", object);

			// The name uses the same chain: cat_name, key, brand_name, name, category, with the
			// last present one winning.
			totalCategory.categoryName = JsonUtils.getString("cat_name", object);
			totalCategory.categoryName = JsonUtils.getString("key", object, totalCategory.categoryName);
			totalCategory.categoryName = JsonUtils.getString("brand_name", object, totalCategory.categoryName);
			totalCategory.categoryName = JsonUtils.getString("name", object, totalCategory.categoryName);
			totalCategory.categoryName = JsonUtils.getString("category", object, totalCategory.categoryName);

			totalCategory.count = Utils.parseInt(JsonUtils.getString("count", object));
			// val takes precedence over count; the count read above is passed as its fallback
			// text.
			totalCategory.count = Utils.parseInt(JsonUtils.getString("val", object, "" + totalCategory.count));
			// An item with no positive count is never selected, whatever is_selected says. For
			// example, count "0" with is_selected true gives isSelected false.
			if (totalCategory.count > 0)
				totalCategory.isSelected = JsonUtils.getBoolean("is_selected", object);
			else
				totalCategory.isSelected = false;

			totalCategory.topBrand = Utils.parseInt(JsonUtils.getString("top_brand", object));
			totalCategory.position = JsonUtils.getString("position", object);
			totalCategory.imageUrl = JsonUtils.getString("image_path", object);
			totalCategory.hexColorCode = JsonUtils.getString("hex_code", object);

			// Digital Tracking Data for the filter item
			if(trackingObj!=null){
				totalCategory.digital_tracking_id = JsonUtils.getString("id", trackingObj);
				totalCategory.digital_tracking_type = JsonUtils.getString("type", trackingObj);
			}

		} catch (Exception e) { Logger.log(e); }
		return totalCategory;
	}

	/**
	 * Only the first element of data is read; code and message come from the top level.
	 */
	public PropertyBean getProperty(final JSONObject responseObject) {
		PropertyBean mpc = new PropertyBean();
		mpc.code = JsonUtils.getString("code", responseObject);
		mpc.message = JsonUtils.getString("message", responseObject);
		JSONArray objarray = JsonUtils.getJsonArray("data", responseObject);
		JSONObject objobject = JsonUtils.getJsonObject(0, objarray);
		mpc.name = JsonUtils.getString("name", objobject);
		mpc.objectId = JsonUtils.getString("object_id", objobject);
		mpc.type = JsonUtils.getString("type", objobject);
		mpc.dispatch = JsonUtils.getString("dispatch", objobject);
		mpc.url = JsonUtils.getString("url", objobject);
		mpc.bigSaleType = JsonUtils.getString("cross_bs", objobject, "");

		return mpc;
	}

	/**
	 * Returns null when "native" is missing or empty. All four image sizes use the single
	 * image_url.
	 */
	public ArrayList<ProductBean> parseSponsoredProductData(Activity context, String result, boolean isSearch) {

		final JSONObject mJsonObject = JsonUtils.getJsonObject(result);
		final JSONArray array = JsonUtils.getJsonArray("native", mJsonObject);

		if (array == null || array.length() == 0)
			return null;

		ArrayList<ProductBean> list = new ArrayList<ProductBean>();

		for (int i = 0; i < array.length(); i++) {
			final JSONObject object = JsonUtils.getJsonObject(i, array);

			ProductBean sponsoredProduct = new ProductBean();
			sponsoredProduct.productId = JsonUtils.getString("ext_id", object);
			sponsoredProduct.productName = JsonUtils.getString("name", object);
			sponsoredProduct.imageUrl = JsonUtils.getString("image_url", object);
			sponsoredProduct.imageUrl200 = JsonUtils.getString("image_url", object);
			sponsoredProduct.imageUrl320 = JsonUtils.getString("image_url", object);
			sponsoredProduct.imageUrl280 = JsonUtils.getString("image_url", object);

			sponsoredProduct.listPrice = JsonUtils.getString("price", object);
			sponsoredProduct.price = JsonUtils.getString("sale_price", object);
			sponsoredProduct.setTargetUrl = JsonUtils.getString("target_url", object);
			sponsoredProduct.impTracker = JsonUtils.getString("imp_tracker",	object);
			sponsoredProduct.availableProductQty = JsonUtils.getInt("product_amount_available", object, -1);
			if (isSearch)
				sponsoredProduct.isSponsered = true;

			list.add(sponsoredProduct);
			// Outside search, each product's impression tracker is fired while parsing. In search,
			// the product is only flagged as sponsored.
			if (!isSearch) {
				try {
					Utils.trackSponsorProduct(
							JsonUtils.getString("imp_tracker", object),
							context, true);
				} catch (Exception e) { Logger.log(e); }
			}
		}
		return list;
	}

	// In-house sponsored products
	public ArrayList<ProductBean> parseInHouseSponsoredProductData(Activity context, String result, boolean isSearch) {
		// Returns null when response.product is missing or empty. Every product is marked
		// sponsored whether or not isSearch is set.
		final JSONObject mJsonObject = JsonUtils.getJsonObject(result);
		final JSONObject jsonObjectObject = JsonUtils.getJsonObject("response", mJsonObject);
		final JSONArray array = JsonUtils.getJsonArray("product", jsonObjectObject);

		if (array == null || array.length() == 0)
			return null;

		ArrayList<ProductBean> list = new ArrayList<ProductBean>();
		for (int i = 0; i < array.length(); i++) {
			final JSONObject object = JsonUtils.getJsonObject(i, array);
			ProductBean sponsoredProduct = new ProductBean();
			sponsoredProduct.productId = JsonUtils.getString("product_id",object);
			sponsoredProduct.productName = JsonUtils.getString("product", object);
			sponsoredProduct.imageUrl = JsonUtils.getString("image_url", object);
			sponsoredProduct.imageUrl200 = JsonUtils.getString("image_url",object);
			sponsoredProduct.imageUrl320 = JsonUtils.getString("image_url",object);
			sponsoredProduct.imageUrl280 = JsonUtils.getString("image_url",object);
			sponsoredProduct.listPrice = JsonUtils.getString("list_price",object);
			sponsoredProduct.price = JsonUtils.getString("price", object);
			sponsoredProduct.thirdPrice = JsonUtils.getString("third_price", object);
			sponsoredProduct.setTargetUrl = JsonUtils.getString("imp_tracker",object);
			sponsoredProduct.impTracker = JsonUtils.getString("imp_tracker",object);
			sponsoredProduct.availableProductQty = JsonUtils.getInt("product_amount_available", object, -1);
			// Super price fields are filled only when super_price_data is present; otherwise they
			// keep the bean defaults.
			if (object.has("super_price_data")) {
				JSONObject object1 = JsonUtils.getJsonObject("super_price_data", object);
				sponsoredProduct.isSuperPriceFeature = JsonUtils.getInt("super_price_pdp_feature", object1);
				sponsoredProduct.superPrice = JsonUtils.getInt("super_price", object1);
				sponsoredProduct.superPercentage = JsonUtils.getInt("super_percentage", object1);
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
		// Returns null when "objects" fails validation.
		JSONArray responseArray = JsonUtils.getJsonArray("objects", responseObject);
		if (!Utils.objectValidator(responseArray))
			return null;
		NPFSearchBean searchBean;
		ArrayList<NPFSearchBean> arrayList = new ArrayList<NPFSearchBean>();
		for (int i = 0; i < responseArray.length(); i++) {
			final JSONObject jsonObject = JsonUtils.getJsonObject(i, responseArray);
			searchBean = new NPFSearchBean();

			// The name is lowercased before it is passed to WordUtils.capitalize.
			searchBean.name = WordUtils.capitalize(JsonUtils.getString("name", jsonObject).toLowerCase());
			searchBean.seoName = JsonUtils.getString("seo_name", jsonObject);
			searchBean.imageUrl = JsonUtils.getString("image_url", jsonObject);
			arrayList.add(searchBean);
		}
		return arrayList;
	}

}
