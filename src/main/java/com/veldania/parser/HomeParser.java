/*
 * Turns home-screen JSON into bean lists and saves zone data to preferences. Section arrays become
 * ProductDetail items, filtered by source, seller key and an unavailability map. Category arrays
 * are parsed recursively through each node's children array. Dynamic product and deal arrays
 * become beans, and in top-selling mode they also add object ids to the shared
 * AppConfig.selectedFilters collection. A tags response becomes HomeTagsBean items, and a zone
 * response stores its first zone in preferences. Parse errors are printed, and whatever was built
 * so far is returned instead of thrown.
 */
package com.veldania.parser;

import android.app.Activity;

import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.CategoryBean;
import com.veldania.bean.home.DealsBean;
import com.veldania.bean.home.DynamicProductBean;
import com.veldania.bean.home.HomeTagsBean;
import com.veldania.bean.home.ProductDetail;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeParser {
	/**
	 * Maps each section object's keys onto ProductDetail setters, then keeps the item only if
	 * every filter passes. The source must contain an uppercase A. The seller built from
	 * display_type must be absent or have a key other than 51 (case-insensitive). The value stored
	 * by setImageUrl (the id key) must be missing from unAvailableProducts, or the map must be
	 * null, or it must map to something other than X. Example: with source AB, no display_type and
	 * map {7: X}, id 7 is dropped and id 8 is kept.
	 */
	public static List<ProductDetail> parseHomeSections(JSONArray jsonArray, Map<String, String> unAvailableProducts) {
		List<ProductDetail> mRecentProductList = new ArrayList<>();

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				ProductDetail productDetail = new ProductDetail();
				// getJSONObject throws JSONException for a non-object element, and the catch below
				// then ends the whole loop, so only the items kept before it are returned.
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				productDetail.setImageUrl(JsonUtils.optString("id", jsonObject));
				productDetail.setLink(JsonUtils.optString("title",jsonObject)); 
				productDetail.setProductId(JsonUtils.optString("object_type",jsonObject));
				productDetail.setBrand(JsonUtils.optString("object_id",jsonObject));

				productDetail.setPrice(JsonUtils.optString("source",jsonObject)); 
				productDetail.setMrp(JsonUtils.optString("header_logo",jsonObject));
				productDetail.setDiscount(JsonUtils.optString("header_text",jsonObject));
				productDetail.setRating(JsonUtils.optString("sub_header_text",jsonObject));
				productDetail.setReviewCount(JsonUtils.optString("view_more_text",jsonObject));
				productDetail.setStock(JsonUtils.optString("additional_text",jsonObject));
				productDetail.setColor(JsonUtils.optString("position",jsonObject));
				productDetail.setSize(JsonUtils.optString("status",jsonObject));

				productDetail.setColor(JsonUtils.optString("position",jsonObject));
				productDetail.setDescription(JsonUtils.optString("timestamp",jsonObject));
				productDetail.setTag(JsonUtils.optString("group_time_based",jsonObject));
				productDetail.setWarranty(JsonUtils.optString("time_based_banner_position",jsonObject));
				productDetail.setReturnPolicy(JsonUtils.optString("campaign_group",jsonObject));
				productDetail.setVendorId(JsonUtils.optString("campaign_id",jsonObject));
				productDetail.setDeliveryDate(JsonUtils.optString("header_html",jsonObject));
				productDetail.setBadge(JsonUtils.optString("header_background_image",jsonObject));
				productDetail.setPromo(JsonUtils.optString("header_background_color",jsonObject));
				productDetail.setShareUrl(JsonUtils.optString("header_button_background",jsonObject));
				productDetail.setVariant(JsonUtils.optString("text_color",jsonObject));
				productDetail.setTitle(JsonUtils.optString("group_background_color",jsonObject));
				productDetail.setLabel(JsonUtils.optString("api_url",jsonObject));
				productDetail.setThumbnail(JsonUtils.optString("api_params",jsonObject));
				// meta_category is a nested object, and the subtitle takes its meta_category_id
				// key.
				productDetail.subtitle = JsonUtils.optString("meta_category_id",JsonUtils.getJsonObject("meta_category",jsonObject));

				// The value is read with getString and reparsed, so it may arrive either as a
				// nested object or as a string holding JSON. A string that is not JSON throws and
				// ends the loop.
				if(jsonObject.has("display_type")) {
					JSONObject object = new JSONObject(jsonObject.getString("display_type"));
					String id = JsonUtils.optString("id",object);
					String value = JsonUtils.optString("value",object);
					productDetail.setSeller(new ProductDetail.SellerInfo(id, value));
				}

				// Same reparse as display_type. The five strings go to ShippingInfo in the order
				// shown, with the value key held in type and the type key held in id.
				if(jsonObject.has("view_more_destination")) {
					JSONObject object = new JSONObject(jsonObject.getString("view_more_destination"));
					String viewDestinationId = JsonUtils.optString("id",object);
					String type = JsonUtils.optString("value",object);
					String id = JsonUtils.optString("type",object);
					String objectId = JsonUtils.optString("destination_object_id",object);
					String seoUrl = JsonUtils.optString("destination_seo_url",object);
					productDetail.setShipping(new ProductDetail.ShippingInfo(viewDestinationId, type, objectId, id, seoUrl));
				}

				if(jsonObject.has("source")) {
					String source = JsonUtils.optString("source",jsonObject);
					// contains is case-sensitive, so a lowercase a alone does not qualify, and an
					// item with no source key is never added.
					if(source!=null && source.contains("A")) {
				
						if(productDetail.getSeller() == null || !"51".equalsIgnoreCase(productDetail.getSeller().getKey())) {
							if(unAvailableProducts!=null && unAvailableProducts.containsKey(productDetail.getImageUrl())) {
								if(!"X".equalsIgnoreCase(unAvailableProducts.get(productDetail.getImageUrl()))) {
									mRecentProductList.add(productDetail);
								}
							}
							else {
								mRecentProductList.add(productDetail);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRecentProductList;
	}

	/**
	 * Only the first element of the data array is stored. Returns true once that element is an
	 * object. An unparsable response, a missing or empty data array, or a non-object first element
	 * returns false.
	 */
	public static boolean saveZoneFromResponse(Activity activity, String response, boolean isCityChanged) {
		try {
			JSONObject zoneDataObject = new JSONObject(response);
			JSONArray zoneArray = JsonUtils.getJsonArray("data", zoneDataObject);
			if (zoneArray != null && zoneArray.length() > 0) {
				JSONObject zoneObject = JsonUtils.optJsonObjectAt(0, zoneArray);
				if (zoneObject != null) {
					String cityName = JsonUtils.optString("city_name", zoneObject);
					String zoneCode = JsonUtils.optString("zone_code", zoneObject);
					String cityId = JsonUtils.optString("city_id", zoneObject);
					String pin = JsonUtils.optString("pincode", zoneObject);
					// pincode is written even when empty, while the other three keys keep their
					// earlier values whenever the response leaves them empty.
					PrefsHelper.putString(activity, "pinCodeForZone", pin);

					if (AppUtils2.isNotEmpty(cityName)) {
						PrefsHelper.putString(activity, "zoneCityName", cityName);
					}
					if (AppUtils2.isNotEmpty(zoneCode)) {
						PrefsHelper.putString(activity, "currentZone", zoneCode);
					}
					if (AppUtils2.isNotEmpty(cityId)) {
						PrefsHelper.putString(activity, "current_city_id", cityId);
					}

					// An exception thrown here is caught below, so the method can return false
					// even though the preferences were already written.
					if (isCityChanged) {
						AnalyticsTracker.trackLocationChange(activity, zoneCode, pin);
					}

					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Recursively parses an category data json array and returns an category bean list.
	 * @param categories	categories json data
	 * @return	arraylist of {@link CategoryBean}
	 */
	public static ArrayList<CategoryBean> parseCategories(JSONArray categories) {
		// Starts as null, so a null input yields null rather than an empty list; a child array
		// that resolves to null therefore stores null children.
		ArrayList<CategoryBean> keyList = null;
		if (categories != null) {
			keyList = new ArrayList<CategoryBean>();
			for (int i = 0; i < categories.length(); i++) {
				JSONObject childObject = null;
				try {
					// The cast throws ClassCastException for a non-object element, which this
					// catch does not handle. A JSONException leaves childObject null, and
					// parseCategory then fails inside its own catch and skips the element.
					childObject = (JSONObject) categories.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseCategory(childObject, keyList);
			}
		}
		return keyList;
	}

	/**
	* Parse an json object as categorybean and adds it to the list.
	*
	* @param categories		category data
	* @param keyList		category list arraylist
	* @see {@link CategoryBean}
	*/
	private static void parseCategory(JSONObject categories, ArrayList<CategoryBean> keyList) {
		// The add comes last, so any exception (a null object, or a name value that is not an
		// object) skips this category without adding a half-filled bean. Failures inside child
		// recursion are caught there, so the parent is still added.
		CategoryBean categoryBean = new CategoryBean();
		try {
			JSONObject mainObject = (JSONObject) categories.get("name");
			categoryBean.setBreadcrumb(JsonUtils.optString("breadcrumb", mainObject));
			categoryBean.setCategoryId(JsonUtils.optString("category_id", mainObject));
			categoryBean.setParentId(JsonUtils.optString("parent_id", mainObject));
			categoryBean.setImagePath(JsonUtils.optString("image_path", mainObject));
			categoryBean.setPosition(JsonUtils.optString("position", mainObject));
			categoryBean.setSeoName(JsonUtils.optString("seo_name", mainObject));
			categoryBean.setCategory(JsonUtils.optString("category", mainObject));
			categoryBean.setChildren(parseCategories(JsonUtils.getJsonArray("children", categories)));
			keyList.add(categoryBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every element becomes a bean and is added, with no filtering. A non-object element ends the
	 * loop and returns what was built up to that point.
	 */
	public static ArrayList<DynamicProductBean> parseDynamicProducts(JSONArray jsonArray, boolean isTopSelling) {
		ArrayList<DynamicProductBean> mRecentProductList = new ArrayList<DynamicProductBean>();
		try {
			DynamicProductBean productBean;

			for (int i = 0; i < jsonArray.length(); i++) {
				productBean = new DynamicProductBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				productBean.setProductId(JsonUtils.optInt("id", jsonObject));
				productBean.setBrand(JsonUtils.optString("title", jsonObject));
				productBean.setCategory(JsonUtils.optString("group_id", jsonObject));

				// Falls back to banner_url_280 when banner_url is empty.
				if (AppUtils2.isNotEmpty(JsonUtils.optString("banner_url", jsonObject)))
					productBean.setName(JsonUtils.optString("banner_url", jsonObject));
				else
					productBean.setName(JsonUtils.optString("banner_url_280", jsonObject));

				productBean.setImageUrl(JsonUtils.optString("object_type", jsonObject));
				productBean.setPrice(JsonUtils.optString("object_id", jsonObject));
				productBean.setMrp(JsonUtils.optString("width", jsonObject));
				productBean.setDiscount(JsonUtils.optString("display_timer", jsonObject));
				productBean.setRating(JsonUtils.optString("link_url", jsonObject));
				productBean.setReviewCount(JsonUtils.optString("position", jsonObject));
				productBean.setShipping(JsonUtils.optString("extra_text", jsonObject));
				productBean.setStock(JsonUtils.optString("stock", jsonObject));

				// In top-selling mode, an item whose object_type is P (case-insensitive) and whose
				// stock is exactly the string 0 has its object_id added to the static
				// AppConfig.selectedFilters, which outlives this call. The bean is still added to
				// the returned list.
				if (isTopSelling && jsonObject.has("object_type") && jsonObject.has("object_id")) {

					if ("P".equalsIgnoreCase(JsonUtils.optString("object_type", jsonObject)) && "0".equalsIgnoreCase(JsonUtils.optString("stock", jsonObject)))
						AppConfig.selectedFilters.add(JsonUtils.optString("object_id", jsonObject));
				}
				productBean.setColor(JsonUtils.optString("stock_status", jsonObject));
				productBean.setSize(JsonUtils.optString("variant", jsonObject));
				productBean.setDescription(JsonUtils.optString("display_name", jsonObject));
				productBean.setTag(JsonUtils.optString("product_type", jsonObject));
				productBean.setThumbnail(JsonUtils.optString("product_price", jsonObject));
				productBean.setSellerName(JsonUtils.optString("product_list_price", jsonObject));
				productBean.setWarranty(JsonUtils.optString("product_retail_price", jsonObject));
				productBean.setReturnPolicy(JsonUtils.optString("product_third_price", jsonObject));
				productBean.setVendorId(JsonUtils.optString("percentage", jsonObject));
				productBean.setDeliveryDate(JsonUtils.optString("seo_name", jsonObject));
				productBean.setShareUrl(JsonUtils.optString("from_timestamp", jsonObject));
				productBean.setBadge(JsonUtils.optString("to_timestamp", jsonObject));
				productBean.setZone(JsonUtils.optString("zone", jsonObject));
				productBean.setOfferText(JsonUtils.optString("surety_badge", jsonObject));
				productBean.setLabel(JsonUtils.optString("discount_percentage", jsonObject));
				// badge_info is read with the badges_info array passed as the alternative, and a
				// new PlpResponseParser turns the result into badges for each element.
				JSONArray jsonBadgeArray = JsonUtils.getJsonArray("badge_info", jsonObject, JsonUtils.getJsonArray("badges_info", jsonObject));
				productBean.badges = new PlpResponseParser().parseBadges(jsonBadgeArray);
				mRecentProductList.add(productBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRecentProductList;
	}

	/**
	 * id, group_id and object_id are read with optInt, and width is parsed from its string through
	 * NumberUtils.parseIntOrZero, so a width of 300 gives 300.
	 */
	public static ArrayList<DealsBean> parseDeals(JSONArray jsonArray, boolean isTopSellingProduct) {
		ArrayList<DealsBean> mRecentProductList = new ArrayList<>();
		DealsBean productBean;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				productBean = new DealsBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				productBean.setDealId(JsonUtils.optInt("id", jsonObject));
				productBean.setTitle(JsonUtils.optString("title", jsonObject));
				productBean.setHtmlBlock(JsonUtils.optString("html_block", jsonObject));
				productBean.setGroupId(JsonUtils.optInt("group_id", jsonObject));
				productBean.setBannerUrl(JsonUtils.optString("banner_url", jsonObject));
				productBean.setObjectType(JsonUtils.optString("object_type", jsonObject));
				productBean.setDisplayTimer(JsonUtils.optString("display_timer", jsonObject));
				productBean.setToTimestamp(JsonUtils.optString("to_timestamp", jsonObject));
				productBean.setFromTimestamp(JsonUtils.optString("from_timestamp", jsonObject));
				productBean.setLinkUrl(JsonUtils.optString("link_url", jsonObject));
				productBean.setWidth(NumberUtils.parseIntOrZero(JsonUtils.optString("width", jsonObject)));
				productBean.setStock(JsonUtils.optString("stock", jsonObject));
				productBean.setProductZone(JsonUtils.optString("zone", jsonObject));
				productBean.setQoUrl(JsonUtils.optString("qo_url", jsonObject));
				productBean.setObjectId(JsonUtils.optInt("object_id", jsonObject));

			// Same selectedFilters side effect as in parseDynamicProducts, gated here only on
			// object_id being present. The P and 0 checks still apply, so the item itself is
			// always added.
			if (isTopSellingProduct && jsonObject.has("object_id")) {

					if ("P".equalsIgnoreCase(JsonUtils.optString("object_type", jsonObject)) && "0".equalsIgnoreCase(JsonUtils.optString("stock", jsonObject)))
						AppConfig.selectedFilters.add(JsonUtils.optString("object_id", jsonObject));
				}
			mRecentProductList.add(productBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRecentProductList;
	}

	/**
	 * Returns tags only when status is the integer 200 and response is a JSONArray; any other
	 * response gives an empty list. A non-numeric status or a non-object element throws
	 * JSONException, which is caught, and the tags collected up to that point are returned.
	 */
	public static ArrayList<HomeTagsBean> parseTags(String response) {
		ArrayList<HomeTagsBean> keyLists = new ArrayList<HomeTagsBean>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("status") && jsonObject.getInt("status") == 200) {
				if (jsonObject.has("response") && jsonObject.get("response") instanceof JSONArray) {
					JSONArray array = jsonObject.getJSONArray("response");
					for (int i = 0; i < array.length(); i++) {
						// Constructor order is tag_id, tag_name, priority as an int, then
						// show_on_top.
						keyLists.add(new HomeTagsBean(
								JsonUtils.optString("tag_id", array.getJSONObject(i)),
								JsonUtils.optString("tag_name", array.getJSONObject(i)),
								JsonUtils.optInt("priority", array.getJSONObject(i)),
								JsonUtils.optString("show_on_top", array.getJSONObject(i))));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keyLists;
	}

}
