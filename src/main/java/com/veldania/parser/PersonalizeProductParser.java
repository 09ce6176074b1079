/*
 * Turns several server JSON responses into product beans for recommendation blocks: personalized
 * picks, trending products, up-sell groups, highest-rated products and two global store lists. The
 * personalized and up-sell paths share getPersonalizeProductList, while the highest-rated path
 * uses a parallel reader with different keys. Both readers pass each item's badge array through
 * getBadgeInfo and its product_options through a new PdpJsonParser. Every public method catches
 * exceptions itself, so callers get null, an empty list or a partial list instead of an exception,
 * depending on where the failure happened. The parser has no fields, so calls share no state.
 */
package com.veldania.parser;

import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.TrendingProductsBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalizeProductParser {

    /**
     * Parsing of Personalize Products from server.
     * 
     * @param bean server response
     * @return Parsed PersonalizeParentBean object, or null when the response is not usable
     */
    public PersonalizeParentBean parsePersonalizeBean(JSONObject bean) {
        // Stays null unless the response passes every check below; a thrown exception also ends in
        // the null return at the bottom.
        PersonalizeParentBean personalizeParentBean = null;
        if (AppUtils2.isNotEmpty(bean)) {
            try {
                String mess = JsonUtils.optString("message", bean);
                // Only a "message" equal to success, in any letter case, is accepted; any other
                // value skips parsing and returns null.
                if ("success".equalsIgnoreCase(mess)) {
                    personalizeParentBean = new PersonalizeParentBean();
                    JSONArray responseArray = JsonUtils.getJsonArray("data", bean);
                    // A missing "data" array also returns null, even though the parent bean has
                    // already been built.
                    if (responseArray != null) {
                        List<PersonalizeProductBean> pbList = getPersonalizeProductList(responseArray,
                                JsonUtils.optInt("abFlag", bean));
                        // The abFlag from the top-level response is copied onto every product.
                        // When "data" has three or fewer entries the helper returns null, so the
                        // bean is still returned with its title but without a product list.
                        if (AppUtils2.isNotEmpty(pbList)) {
                            personalizeParentBean.setPersonalizeProductBeanArrayList(pbList);
                        }
                        // The block title comes from the top-level response, not from any product.
                        personalizeParentBean.setBlockTitle(JsonUtils.optString("title", bean));
                        return personalizeParentBean;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

    /**
     * Maps each array element to a PersonalizeProductBean. An array of length 3 or less gives
     * null, so a block with three products is dropped as a whole. The list is created before the
     * loop, so an exception on element k returns the k beans already added rather than null.
     */
    private List<PersonalizeProductBean> getPersonalizeProductList(JSONArray responseArray, int abFlag) {
        List<PersonalizeProductBean> pbList = null;
        if (responseArray != null && responseArray.length() > 3) {
            try {
                pbList = new ArrayList<>();
                for (int i = 0; i < responseArray.length(); i++) {
                    PersonalizeProductBean pb = new PersonalizeProductBean();
                    JSONObject pBean = responseArray.getJSONObject(i);
                    pb.productName = JsonUtils.optString("title", pBean);
                    // amount holds the "availability" value, not a price.
                    pb.amount = JsonUtils.optString("availability", pBean);
                    pb.imageUrl = JsonUtils.optString("image_url", pBean);
                    pb.fullImageUrl = JsonUtils.optString("full_image_url", pBean);
                    pb.price = JsonUtils.optString("price", pBean);
                    pb.productId = JsonUtils.optString("pid", pBean);
                    pb.productRating = JsonUtils.optString("product_rating", pBean);
                    pb.sellingPrice = JsonUtils.optString("sale_price", pBean);
                    pb.seoName = JsonUtils.optString("seo_name", pBean);
                    pb.productBadge = JsonUtils.optString("product_badge", pBean);
                    pb.secondPrice = JsonUtils.optString("second_price", pBean);
                    pb.productDiscount = JsonUtils.optString("percentage", pBean);

                    // Super-price fields are filled only when "super_price_data" exists; otherwise
                    // they keep the bean's defaults.
                    if (pBean.has("super_price_data")) {
                        JSONObject super_price_data = JsonUtils.getJsonObject("super_price_data", pBean);
                        pb.superPrice = JsonUtils.optString("super_price", super_price_data);
                        pb.superPercentage = JsonUtils.optString("super_percentage", super_price_data);
                        pb.isSuperPriceEnabled = JsonUtils.optInt("super_price_pdp_feature", super_price_data);
                    }

                    // finalPrice is computed by AppUtils2.minPositive over price, sale_price and
                    // second_price, after each string goes through NumberUtils.parseIntOrZero. It
                    // must come after all three strings are read.
                    pb.finalPrice = AppUtils2.minPositive(NumberUtils.parseIntOrZero(pb.price),
                            NumberUtils.parseIntOrZero(pb.sellingPrice),
                            NumberUtils.parseIntOrZero(pb.secondPrice));

                    // position is the element's index in the response array, so it follows
                    // response order.
                    pb.position = i;

                    // Both key spellings are looked up: "badge_info" directly and "badges_info" as
                    // the extra argument to JsonUtils.getJsonArray.
                    JSONArray badgesInfo = JsonUtils.getJsonArray("badge_info", pBean,
                            JsonUtils.getJsonArray("badges_info", pBean));
                    pb.badgesInfo = getBadgeInfo(badgesInfo);

                    pb.abFlag = abFlag;
                    // Only the first product in the list starts checked.
                    if (i == 0) {
                        pb.isChecked = true;
                    }

                    // A new PdpJsonParser is built for each product to parse its product_options
                    // object.
                    pb.productOptions = new PdpJsonParser().parseProductOptions(JsonUtils.getJsonObject("product_options", pBean));
                    pbList.add(pb);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return pbList;
    }

    /**
     * Always returns a non-null list, empty when the array is null or empty. Each element is
     * parsed inside its own try, so a bad element is skipped and the rest are still added.
     */
    private ArrayList<BadgesInfo> getBadgeInfo(JSONArray badgesInfoArrayObject) {
        ArrayList<BadgesInfo> badgesInfo = new ArrayList<>();
        BadgesInfo badge = null;
        if (AppUtils2.isNotEmpty(badgesInfoArrayObject)) {
            for (int k = 0; k < badgesInfoArrayObject.length(); k++) {
                try {
                    badge = new BadgesInfo();
                    JSONObject ob = JsonUtils.optJsonObjectAt(badgesInfoArrayObject, k);
                    badge.imageIdentifier = JsonUtils.optString("image_identifier", ob);
                    badge.position = JsonUtils.optString("position", ob);
                    badgesInfo.add(badge);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return badgesInfo;
    }

    /**
     * Returns null for empty input, a missing or empty "response" object, or any exception; an
     * exception also discards products already read. When the response is present but has three or
     * fewer products, a bean is returned with itemCount set and productsList left unset.
     */
    public TrendingProductsBean parseTrendingProducts(JSONObject json) {
        TrendingProductsBean tpb = null;
        if (AppUtils2.isNotEmpty(json))
            try {
                JSONObject jsonResponse = JsonUtils.getJsonObject("response", json);
                if (AppUtils2.isNotEmpty(jsonResponse)) {
                    tpb = new TrendingProductsBean();
                    // item_count is read from the outer object, not from "response".
                    tpb.itemCount = JsonUtils.optInt("item_count", json);
                    JSONArray ja = JsonUtils.getJsonArray("products", jsonResponse);
                    if (ja != null && ja.length() > 3) {
                        tpb.productsList = new ArrayList<>();
                        int jaLength = ja.length();
                        // Caps the loop at 20: a response with 35 products yields 20 entries, and
                        // one with 12 yields all 12.
                        if (jaLength > 20) {
                            jaLength = 20;
                        }
                        for (int i = 0; i < jaLength; i++) {
                            // Products is an inner class, so each instance is created through the
                            // tpb outer instance.
                            TrendingProductsBean.Products p = tpb.new Products();
                            p.productName = JsonUtils.optString("product", ja.getJSONObject(i));
                            // product_id is read as an int and stored as its decimal string.
                            p.productId = String.valueOf(JsonUtils.optInt("product_id", ja.getJSONObject(i)));
                            p.imageUrl = JsonUtils.optString("image_url", ja.getJSONObject(i));
                            p.listPrice = JsonUtils.optInt("list_price", ja.getJSONObject(i));
                            p.thirdPrice = JsonUtils.optInt("third_price", ja.getJSONObject(i));
                            p.price = JsonUtils.optInt("price", ja.getJSONObject(i));
                            p.retailPrice = JsonUtils.optInt("retail_price", ja.getJSONObject(i));
                            p.discount = JsonUtils.optString("percentage", ja.getJSONObject(i));
                            p.companyName = JsonUtils.optString("company", ja.getJSONObject(i));
                            p.categoryId = JsonUtils.optInt("category_id", ja.getJSONObject(i));
                            // Only the "badges_info" spelling is read here, unlike the two
                            // product-list readers.
                            JSONArray badgesInfo = JsonUtils.getJsonArray("badges_info", ja.getJSONObject(i));
                            p.badgesInfo = getBadgeInfo(badgesInfo);
                            tpb.productsList.add(p);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                tpb = null;
            }
        return tpb;
    }

    /**
     * Builds one up-sell item for each non-null array element, each holding the products parsed
     * from that element's "alsoviewedarr". Returns null for empty input or on any exception, even
     * after some items were added.
     */
    public PersonalizeUpSellParentBean parseUpSellingBean(JSONArray jsonArray, int abFlag) {
        PersonalizeUpSellParentBean upSellParanbt = null;
        if (AppUtils2.isNotEmpty(jsonArray)) {
            try {
                upSellParanbt = new PersonalizeUpSellParentBean();
                upSellParanbt.items = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    PersonalizeUpSellResBean upSelBnt = new PersonalizeUpSellResBean();
                    JSONObject object = JsonUtils.optJsonObjectAt(i, jsonArray);

                    if (object != null) {
                        // The element's own "id" identifies the product the also-viewed list
                        // belongs to.
                        String productId = JsonUtils.optString("id", object);
                        JSONArray alsoViewedPrArr = JsonUtils.getJsonArray("alsoviewedarr", object);

                        // Reuses the personalized reader, so an "alsoviewedarr" with three or
                        // fewer entries leaves products null while the item is still added.
                        upSelBnt.products = getPersonalizeProductList(alsoViewedPrArr, abFlag);
                        // Every item starts at position 0.
                        upSelBnt.position = 0;
                        upSelBnt.id = productId;
                        upSellParanbt.items.add(upSelBnt);
                    }

                }
            } catch (Exception e) {
                LogUtils.logException(e);
                upSellParanbt = null;
            }
        }

        return upSellParanbt;
    }


    /**
     * Follows the same acceptance flow as parsePersonalizeBean but checks "status" instead of
     * "message", reads products from response.products, and uses a fixed block title instead of
     * one from the response.
     */
    public PersonalizeParentBean parseHighestRatedProducts(JSONObject json) {
        PersonalizeParentBean bean = null;
        if (AppUtils2.isNotEmpty(json)) {
            try {
                String successString = JsonUtils.optString("status", json);
                if ("success".equalsIgnoreCase(successString)) {
                    bean = new PersonalizeParentBean();
                    JSONArray jsonArray = JsonUtils.getJsonArray("products", JsonUtils.getJsonObject("response", json));
                    if (jsonArray != null) {
                        List<PersonalizeProductBean> pbList = getHighestRatedProductList(jsonArray,
                                JsonUtils.optInt("abFlag", json));
                        if (AppUtils2.isNotEmpty(pbList)) {
                            bean.setPersonalizeProductBeanArrayList(pbList);
                        }
                        // The title is fixed text, whatever the response contains.
                        bean.setBlockTitle("Highest Rated Block");
                        return bean;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return null;

    }

    /**
     * Mirrors getPersonalizeProductList, including the more-than-three rule, the first-item check
     * and the partial list on exception, but with the highest-rated key names and no super-price
     * fields.
     */
    private List<PersonalizeProductBean> getHighestRatedProductList(JSONArray responseArray, int abFlag) {
        List<PersonalizeProductBean> pbList = null;
        if (responseArray != null && responseArray.length() > 3) {
            try {
                pbList = new ArrayList<>();
                for (int i = 0; i < responseArray.length(); i++) {
                    PersonalizeProductBean pb = new PersonalizeProductBean();
                    JSONObject pBean = responseArray.getJSONObject(i);
                    pb.productName = JsonUtils.optString("product", pBean);
                    pb.amount = JsonUtils.optString("product_amount_available", pBean);
                    pb.imageUrl = JsonUtils.optString("image_url", pBean);
                    // Both image fields take the same image_url value.
                    pb.fullImageUrl = JsonUtils.optString("image_url", pBean);
                    pb.price = JsonUtils.optString("price", pBean);
                    pb.productId = JsonUtils.optString("product_id", pBean);
                    pb.productRating = JsonUtils.optString("average_rating", pBean);
                    // sellingPrice takes list_price and secondPrice takes third_price, so
                    // finalPrice below works on price, list_price and third_price.
                    pb.sellingPrice = JsonUtils.optString("list_price", pBean);
                    pb.seoName = JsonUtils.optString("seo_name", pBean);
                    pb.productBadge = JsonUtils.optString("product_badge", pBean);
                    pb.secondPrice = JsonUtils.optString("third_price", pBean);
                    pb.productDiscount = JsonUtils.optString("discount_percentage", pBean);
                    pb.finalPrice = AppUtils2.minPositive(NumberUtils.parseIntOrZero(pb.price),
                            NumberUtils.parseIntOrZero(pb.sellingPrice),
                            NumberUtils.parseIntOrZero(pb.secondPrice));

                    pb.position = i;

                    JSONArray badgesInfo = JsonUtils.getJsonArray("badge_info", pBean,
                            JsonUtils.getJsonArray("badges_info", pBean));

                    pb.badgesInfo = getBadgeInfo(badgesInfo);
                    pb.abFlag = abFlag;
                    if (i == 0) {
                        pb.isChecked = true;
                    }
                    pb.productOptions = new PdpJsonParser().parseProductOptions(JsonUtils.getJsonObject("product_options", pBean));
                    pbList.add(pb);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return pbList;
    }

    /**
     * Reads up to 10 items from the "ResultObject" array and appends a fixed View All entry with
     * an empty productId, so a response with 10 or more items yields 11 beans. A missing
     * ResultObject array or a null contentObj lands in the catch and returns an empty list, not
     * null, because the list exists before the read.
     */
    public List<PersonalizeProductBean> getGlobalProductsList(JSONObject contentObj) throws JSONException {
        List<PersonalizeProductBean> result = null;
        try {
            result = new ArrayList<>();
            JSONArray resultArr = contentObj.getJSONArray("ResultObject");
            if (AppUtils2.isNotEmpty(contentObj) && AppUtils2.isNotEmpty(resultArr)) {
                for (int i = 0; i < resultArr.length() && i < 10; i++) {
                    PersonalizeProductBean inspireYouBean = new PersonalizeProductBean();
                    // getString needs every key to be present; a missing key throws into the
                    // catch, which keeps the items already added but skips the View All entry.
                    inspireYouBean.productId = resultArr.getJSONObject(i).getString("ItemNo");
                    inspireYouBean.productName = resultArr.getJSONObject(i).getString("ItemTitle");
                    inspireYouBean.sellingPrice = resultArr.getJSONObject(i).getString("SellPrice");
                    inspireYouBean.price = resultArr.getJSONObject(i).getString("RetailPrice");
                    inspireYouBean.seoName = resultArr.getJSONObject(i).getString("ItemUrl");
                    inspireYouBean.imageUrl = resultArr.getJSONObject(i).getString("ImageUrl");
                    inspireYouBean.fullImageUrl = inspireYouBean.imageUrl;
                    result.add(inspireYouBean);
                }

                // The View All entry is appended only when the array had at least one element.
                PersonalizeProductBean viewAllBean = new PersonalizeProductBean();
                viewAllBean.productId = "";
                viewAllBean.productName = "View All";
                viewAllBean.seoName = "https://partner-store.example/global-store?ref=PARTNER_ID";
                viewAllBean.imageUrl = "https://cdn.store.example/images/banners/view_all_demo.jpg";
                viewAllBean.fullImageUrl = viewAllBean.imageUrl;
                result.add(viewAllBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like getGlobalProductsList, except that ResultObject is an object whose "itemList"
     * array holds the items. A missing object or array returns an empty list.
     */
    public List<PersonalizeProductBean> getGlobalProductsSearchList(JSONObject contentObj)
            throws JSONException {
        List<PersonalizeProductBean> result = null;
        try {
            result = new ArrayList<>();
            JSONObject resultObject = contentObj.getJSONObject("ResultObject");
            JSONArray resultArr = resultObject.getJSONArray("itemList");
            if (AppUtils2.isNotEmpty(resultObject) && AppUtils2.isNotEmpty(resultArr)) {
                for (int i = 0; i < resultArr.length() && i < 10; i++) {
                    PersonalizeProductBean inspireYouBean = new PersonalizeProductBean();
                    inspireYouBean.productId = resultArr.getJSONObject(i).getString("ItemNo");
                    inspireYouBean.productName = resultArr.getJSONObject(i).getString("ItemTitle");
                    inspireYouBean.sellingPrice = resultArr.getJSONObject(i).getString("SellPrice");
                    inspireYouBean.price = resultArr.getJSONObject(i).getString("RetailPrice");
                    inspireYouBean.seoName = resultArr.getJSONObject(i).getString("ItemUrl");
                    inspireYouBean.imageUrl = resultArr.getJSONObject(i).getString("ImageUrl");
                    inspireYouBean.fullImageUrl = inspireYouBean.imageUrl;
                    result.add(inspireYouBean);
                }

                PersonalizeProductBean viewAllBean = new PersonalizeProductBean();
                viewAllBean.productId = "";
                viewAllBean.productName = "View All";
                viewAllBean.seoName = "https://partner-store.example/global-store?ref=PARTNER_ID";
                viewAllBean.imageUrl = "https://cdn.store.example/images/banners/view_all_demo.jpg";
                viewAllBean.fullImageUrl = viewAllBean.imageUrl;
                result.add(viewAllBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
