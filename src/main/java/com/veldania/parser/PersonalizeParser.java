/*
 * Converts personalisation and recommendation API responses into product beans for display blocks.
 * The public block parsers (highest rated, titled blocks, up-sell) check the response status or
 * shape and then pass the product array to one of two private list parsers. The two list parsers
 * share the same steps but read different field names. Both also compute a final price, attach
 * badges through parseBadges, and delegate product options to PdpJsonParser. The object, item-list
 * and banner parsers work directly on simpler arrays and always return a list.
 * parseRecommendations fills a separate ProductGroupBean. The class keeps no state between calls.
 */
package com.veldania.parser;

import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.ProductGroupBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizeParser {

    /**
     * Always returns a list, which is empty when the array is null or empty. Each badge has its
     * own try block, so a failing entry is skipped and the rest are still added.
     */
    private ArrayList<BadgesInfo> parseBadges(JSONArray badgesInfo) {
        ArrayList<BadgesInfo> list = new ArrayList<>();
        if (AppUtils2.isNotEmpty(badgesInfo)) {
            for (int index = 0; index < badgesInfo.length(); index++) {
                try {
                    BadgesInfo badge = new BadgesInfo();
                    JSONObject badgeInfo = JsonUtils.optJsonObjectAt(badgesInfo, index);
                    badge.imageIdentifier = JsonUtils.optString("image_identifier", badgeInfo);
                    badge.position = JsonUtils.optString("position", badgeInfo);
                    list.add(badge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Parses products that use the price, list_price and third_price keys, as used by the
     * highest-rated block. The array must hold more than three products, so 3 entries or fewer
     * return null. If an entry throws midway, the catch leaves the list holding the products
     * parsed before it, and that partial list is returned.
     */
    private List<PersonalizeProductBean> parseProductList(JSONArray tempArr, int ab_flag) {
        List<PersonalizeProductBean> personalizeProductBeans = null;
        if (tempArr != null && tempArr.length() > 3) {

            try {

                personalizeProductBeans = new ArrayList<>();

                for (int index = 0; index < tempArr.length(); index++) {
                    PersonalizeProductBean personalizeProductBean = new PersonalizeProductBean();

                    JSONObject objJOrder = tempArr.getJSONObject(index);

                    personalizeProductBean.productName = JsonUtils.optString("product", objJOrder);
                    personalizeProductBean.amount = JsonUtils.optString("product_amount_available", objJOrder);
                    personalizeProductBean.imageUrl = JsonUtils.optString("image_url", objJOrder);
                    // Both image fields are read from image_url, so fullImageUrl and imageUrl are
                    // the same here.
                    personalizeProductBean.fullImageUrl = JsonUtils.optString("image_url", objJOrder);
                    personalizeProductBean.sellingPrice = JsonUtils.optString("price", objJOrder);
                    personalizeProductBean.productId = JsonUtils.optString("product_id", objJOrder);
                    personalizeProductBean.productRating = JsonUtils.optString("average_rating", objJOrder);
                    personalizeProductBean.price = JsonUtils.optString("list_price", objJOrder);
                    personalizeProductBean.seoName = JsonUtils.optString("seo_name", objJOrder);
                    personalizeProductBean.productBadge = JsonUtils.optString("product_badge", objJOrder);
                    personalizeProductBean.secondPrice = JsonUtils.optString("third_price", objJOrder);
                    personalizeProductBean.productDiscount = JsonUtils.optString("discount_percentage", objJOrder);
                    // sellingPrice holds price, price holds list_price and secondPrice holds
                    // third_price. min_price is the result of AppUtils2.minPositive over
                    // those three integers.
                    int sellingPriceInt = NumberUtils.parseIntOrZero(personalizeProductBean.sellingPrice);
                    int priceInt = NumberUtils.parseIntOrZero(personalizeProductBean.price);
                    int secondPriceInt = NumberUtils.parseIntOrZero(personalizeProductBean.secondPrice);
                    personalizeProductBean.finalPrice = AppUtils2.minPositive(sellingPriceInt, priceInt, secondPriceInt);
                    // position records the product's index in the response array. It is set before
                    // any later entry can fail, so kept products keep their original positions.
                    personalizeProductBean.position = index;
                    // The badges_info array is looked up first and passed as the third argument,
                    // alongside the badge_info key.
                    JSONArray badgesInfo = JsonUtils.getJsonArray("badge_info", objJOrder, JsonUtils.getJsonArray("badges_info", objJOrder));
                    personalizeProductBean.badgesInfo = parseBadges(badgesInfo);
                    personalizeProductBean.abFlag = ab_flag;
                    // Only the first product of the list is marked checked. With products A, B, C
                    // and D, only A starts with isChecked set.
                    if (index == 0) {
                        personalizeProductBean.isChecked = true;
                    }
                    // A new PdpJsonParser is created for each product to parse its product_options
                    // object.
                    personalizeProductBean.productOptions = new PdpJsonParser().parseProductOptions(JsonUtils.getJsonObject("product_options", objJOrder));
                    personalizeProductBeans.add(personalizeProductBean);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return personalizeProductBeans;

    }

    /**
     * Same flow and rules as parseProductList, including the more-than-three minimum and partial
     * results on failure. It reads the keys used by titled blocks and up-sell data: title,
     * availability, pid, sale_price, second_price, percentage, and a separate full_image_url.
     */
    private List<PersonalizeProductBean> parseAltProducts(JSONArray tempArr, int ab_flag) {
        List<PersonalizeProductBean> personalizeProductBeans = null;
        if (tempArr != null && tempArr.length() > 3) {

            try {

                personalizeProductBeans = new ArrayList<>();

                for (int index = 0; index < tempArr.length(); index++) {
                    PersonalizeProductBean personalizeProductBean = new PersonalizeProductBean();

                    JSONObject objJOrder = tempArr.getJSONObject(index);

                    personalizeProductBean.productName = JsonUtils.optString("title", objJOrder);
                    personalizeProductBean.amount = JsonUtils.optString("availability", objJOrder);
                    personalizeProductBean.imageUrl = JsonUtils.optString("image_url", objJOrder);
                    personalizeProductBean.fullImageUrl = JsonUtils.optString("full_image_url", objJOrder);
                    personalizeProductBean.sellingPrice = JsonUtils.optString("price", objJOrder);
                    personalizeProductBean.productId = JsonUtils.optString("pid", objJOrder);
                    personalizeProductBean.productRating = JsonUtils.optString("product_rating", objJOrder);
                    personalizeProductBean.price = JsonUtils.optString("sale_price", objJOrder);
                    personalizeProductBean.seoName = JsonUtils.optString("seo_name", objJOrder);
                    personalizeProductBean.productBadge = JsonUtils.optString("product_badge", objJOrder);
                    personalizeProductBean.secondPrice = JsonUtils.optString("second_price", objJOrder);
                    personalizeProductBean.productDiscount = JsonUtils.optString("percentage", objJOrder);
                    // The three price strings are parsed to integers before choosing finalPrice,
                    // in the same way as parseProductList.
                    int sellingPriceInt = NumberUtils.parseIntOrZero(personalizeProductBean.sellingPrice);
                    int priceInt = NumberUtils.parseIntOrZero(personalizeProductBean.price);
                    int secondPriceInt = NumberUtils.parseIntOrZero(personalizeProductBean.secondPrice);
                    personalizeProductBean.finalPrice = AppUtils2.minPositive(sellingPriceInt, priceInt, secondPriceInt);
                    personalizeProductBean.position = index;
                    JSONArray badgesInfo = JsonUtils.getJsonArray("badge_info", objJOrder, JsonUtils.getJsonArray("badges_info", objJOrder));
                    personalizeProductBean.badgesInfo = parseBadges(badgesInfo);
                    personalizeProductBean.abFlag = ab_flag;
                    if (index == 0) {
                        personalizeProductBean.isChecked = true;
                    }
                    personalizeProductBean.productOptions = new PdpJsonParser().parseProductOptions(JsonUtils.getJsonObject("product_options", objJOrder));
                    personalizeProductBeans.add(personalizeProductBean);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return personalizeProductBeans;

    }

    /**
     * Parses object api response related products and
     * events products
     *
     * @param tempArr array to parse
     * @return list of {@link PersonalizeProductBean}
     */
    public List<PersonalizeProductBean> parseObjectProducts(JSONArray tempArr) {
        // The list is created before the loop, so the caller always gets a non-null list. It is
        // empty for a null or empty array. If an element throws, it holds the products parsed
        // before the failure.
        List<PersonalizeProductBean> personalizeProductList = null;
        try {
            personalizeProductList = new ArrayList<>();
            if (AppUtils2.isNotEmpty(tempArr) && AppUtils2.isNotEmpty(tempArr)) {
                for (int index = 0; index < tempArr.length(); index++) {
                    PersonalizeProductBean personalizeProductBean = new PersonalizeProductBean();
                    // Each field calls getJSONObject on the same index again. Only object_id,
                    // title, both prices, qo_url and banner_url are read, and the banner URL also
                    // serves as fullImageUrl.
                    personalizeProductBean.productId = JsonUtils.optString("object_id", tempArr.getJSONObject(index));
                    personalizeProductBean.productName = JsonUtils.optString("title", tempArr.getJSONObject(index));
                    personalizeProductBean.price = JsonUtils.optString("product_list_price", tempArr.getJSONObject(index));
                    personalizeProductBean.sellingPrice = JsonUtils.optString("product_price", tempArr.getJSONObject(index));
                    personalizeProductBean.seoName = JsonUtils.optString("qo_url", tempArr.getJSONObject(index));
                    personalizeProductBean.imageUrl = JsonUtils.optString("banner_url", tempArr.getJSONObject(index));
                    personalizeProductBean.fullImageUrl = personalizeProductBean.imageUrl;
                    personalizeProductList.add(personalizeProductBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return personalizeProductList;
    }

    /**
     * Parses itemlist api response products
     *
     * @param tempArr object to parse
     * @return list of {@link PersonalizeProductBean}
     */
    public List<PersonalizeProductBean> parseItemListProducts(JSONObject tempArr) {
        // The response must contain response.ResultObject.itemList, and each item must have all
        // six keys, because getJSONObject, getJSONArray and getString throw otherwise. Any such
        // failure is caught, and the list parsed so far, possibly empty, is returned.
        List<PersonalizeProductBean> personalizeProductList = null;
        try {
            personalizeProductList = new ArrayList<>();
            JSONObject jsonobj = tempArr.getJSONObject("response");
            JSONArray jsonArray = jsonobj.getJSONObject("ResultObject").getJSONArray("itemList");
            if (AppUtils2.isNotEmpty(jsonobj) && AppUtils2.isNotEmpty(jsonArray)) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    PersonalizeProductBean personalizeProductBean = new PersonalizeProductBean();
                    personalizeProductBean.productId = jsonArray.getJSONObject(index).getString("ItemNo");
                    personalizeProductBean.productName = jsonArray.getJSONObject(index).getString("ItemTitle");
                    personalizeProductBean.price = jsonArray.getJSONObject(index).getString("SellPrice");
                    personalizeProductBean.sellingPrice = jsonArray.getJSONObject(index).getString("RetailPrice");
                    personalizeProductBean.seoName = jsonArray.getJSONObject(index).getString("ItemUrl");
                    personalizeProductBean.imageUrl = jsonArray.getJSONObject(index).getString("ImageUrl");
                    personalizeProductBean.fullImageUrl = personalizeProductBean.imageUrl;
                    personalizeProductList.add(personalizeProductBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return personalizeProductList;
    }

    /**
     * Parses banner api response  and
     * events products
     *
     * @param tempArr array to parse
     * @return list of {@link PersonalizeProductBean}
     */
    public List<PersonalizeProductBean> parseBannerProducts(JSONArray tempArr) {
        // Created up front, so the method always returns a list. A failure partway through leaves
        // the banners parsed before it.
        List<PersonalizeProductBean> personalizeProductList = new ArrayList<>();
        try {
            if (AppUtils2.isNotEmpty(tempArr)) {
                for (int index = 0; index < tempArr.length(); index++) {
                    JSONObject bannerObj = tempArr.getJSONObject(index);
                    PersonalizeProductBean personalizeProductBean = new PersonalizeProductBean();
                    personalizeProductBean.productId = JsonUtils.optString("object_id", bannerObj);
                    personalizeProductBean.productName = JsonUtils.optString("title", bannerObj);
                    personalizeProductBean.price = JsonUtils.optString("product_list_price", bannerObj);
                    personalizeProductBean.sellingPrice = JsonUtils.optString("product_price", bannerObj);
                    // object_id fills both productId and objectID.
                    personalizeProductBean.objectID = JsonUtils.optString("object_id", bannerObj);
                    personalizeProductBean.objectType = JsonUtils.optString("object_type", bannerObj);
                    personalizeProductBean.breadcrumbs = JsonUtils.optString("breadcrumbs", bannerObj);
                    // The image comes from the nested banner_url object. main_image is preferred,
                    // and thumbnail5 is used when main_image is empty to AppUtils2.isNotEmpty.
                    JSONObject bannerUrlObj = JsonUtils.getJsonObject("banner_url", bannerObj);
                    String imageUrl = JsonUtils.optString("main_image", bannerUrlObj);
                    if (!AppUtils2.isNotEmpty(imageUrl)) {
                        imageUrl = JsonUtils.optString("thumbnail5", bannerUrlObj);
                    }
                    personalizeProductBean.imageUrl = imageUrl;
                    personalizeProductBean.fullImageUrl = personalizeProductBean.imageUrl;
                    personalizeProductList.add(personalizeProductBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return personalizeProductList;
    }

    /**
     * Parses highest rated products api response.
     * Also returns null for invalid response
     *
     * @param jsonObject - Object returned by api
     * @return {@link PersonalizeParentBean} object or null
     */
    public PersonalizeParentBean parseHighestRated(JSONObject jsonObject) {
        // Returns a bean only when the object is non-empty, status equals "success" ignoring case,
        // and response.products exists. Every other case, including any exception, returns null.
        PersonalizeParentBean personalizeParentBean;
        if (AppUtils2.isNotEmpty(jsonObject)) {
            try {
                String status = JsonUtils.optString("status", jsonObject);
                if (!"success".equalsIgnoreCase(status)) {
                    return null;
                }
                personalizeParentBean = new PersonalizeParentBean();
                JSONObject response = JsonUtils.getJsonObject("response", jsonObject);
                JSONArray products = JsonUtils.getJsonArray("products", response);
                if (products != null) {
                    // abFlag is read from the top-level object, not from "response", and is copied
                    // onto every parsed product.
                    int ab_flag = JsonUtils.optInt("abFlag", jsonObject);

                    // parseProductList returns null for four or fewer products. In that case the
                    // product list is not set, but the bean is still returned with its fixed
                    // title.
                    List<PersonalizeProductBean> personalizeProductList = parseProductList(products, ab_flag);
                    if (AppUtils2.isNotEmpty(personalizeProductList)) {
                        personalizeParentBean.setProductList(personalizeProductList);
                    }
                    personalizeParentBean.setTitle("Highest Rated Block");

                    return personalizeParentBean;
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        return null;
    }

    /**
     * Parses also viewed, also bought and also cart api response.
     * Also returns null for invalid response
     *
     * @param jsonObject - Object returned by api
     * @return {@link PersonalizeParentBean} object or null
     */
    public PersonalizeParentBean parseTitledBlock(JSONObject jsonObject) {
        // Works like parseHighestRated with a different layout. Success is read from the "message"
        // key, products from the top-level "data" array, and the title from the response's own
        // "title" field.
        PersonalizeParentBean personalizeParentBean;

        if (AppUtils2.isNotEmpty(jsonObject)) {
            try {
                String status = JsonUtils.optString("message", jsonObject);
                if (!"success".equalsIgnoreCase(status)) {
                    return null;
                }

                personalizeParentBean = new PersonalizeParentBean();
                JSONArray products = JsonUtils.getJsonArray("data", jsonObject);
                if (products != null) {
                    int ab_flag = JsonUtils.optInt("abFlag", jsonObject);

                    // Titled blocks use the alternate key set, so products go through
                    // parseAltProducts rather than parseProductList.
                    List<PersonalizeProductBean> personalizeProductList = parseAltProducts(products, ab_flag);
                    if (AppUtils2.isNotEmpty(personalizeProductList)) {
                        personalizeParentBean.setProductList(personalizeProductList);
                    }
                    String title = JsonUtils.optString("title", jsonObject);
                    personalizeParentBean.setTitle(title);
                    return personalizeParentBean;
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        return null;
    }

    /**
     * Parses recommendation api response, keeping at most 20 products.
     * Also returns null for invalid response
     *
     * @param tempArr - Object returned by api
     * @return {@link ProductGroupBean} object or null
     */
    public ProductGroupBean parseRecommendations(JSONObject tempArr) {
        // Returns null when the object is empty, when "response" is missing or empty, or when
        // parsing throws. Otherwise it returns a bean, even if it holds no products.
        if (AppUtils2.isNotEmpty(tempArr)) {
            try {
                JSONObject jsonobj = JsonUtils.getJsonObject("response", tempArr);
                if (AppUtils2.isNotEmpty(jsonobj)) {
                    ProductGroupBean productGroupBean = new ProductGroupBean();
                    // item_count is read from the outer object, not from "response".
                    productGroupBean.count = JsonUtils.optInt("item_count", tempArr);

                    JSONArray jsonOderArray = JsonUtils.getJsonArray("products", jsonobj);
                    // Products are read only when there are more than three. At most 20 are kept:
                    // 25 entries give 20 items, 4 give 4, and 3 leave productList unset.
                    if (jsonOderArray != null && jsonOderArray.length() > 3) {
                        productGroupBean.productList = new ArrayList<>();

                        final int loopEnd = jsonOderArray.length() > 20
                                ? 20
                                : jsonOderArray.length();

                        for (int i = 0; i < loopEnd; ++i) {
                            ProductGroupBean.ProductItemBean itemBean = new ProductGroupBean.ProductItemBean();
                            itemBean.prodName = JsonUtils.optString("product", jsonOderArray.getJSONObject(i));
                            // product_id is read as an int and turned into a string, so prodId
                            // holds the decimal form of that integer.
                            itemBean.prodId = String.valueOf(JsonUtils.optInt("product_id", jsonOderArray.getJSONObject(i)));
                            itemBean.imageUrl = JsonUtils.optString("image_url", jsonOderArray.getJSONObject(i));
                            itemBean.listPrice = JsonUtils.optInt("list_price", jsonOderArray.getJSONObject(i));
                            itemBean.thirdPrice = JsonUtils.optInt("third_price", jsonOderArray.getJSONObject(i));
                            itemBean.price = JsonUtils.optInt("price", jsonOderArray.getJSONObject(i));
                            itemBean.retail = JsonUtils.optInt("retail_price", jsonOderArray.getJSONObject(i));
                            itemBean.percentage = JsonUtils.optString("percentage", jsonOderArray.getJSONObject(i));
                            itemBean.brand = JsonUtils.optString("company", jsonOderArray.getJSONObject(i));
                            itemBean.catId = JsonUtils.optInt("category_id", jsonOderArray.getJSONObject(i));
                            // Unlike the list parsers, only the badges_info key is read here.
                            itemBean.badgesInfo = parseBadges(JsonUtils.getJsonArray("badges_info", jsonOderArray.getJSONObject(i)));
                            productGroupBean.productList.add(itemBean);
                        }
                    }
                    return productGroupBean;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses Up sell api response.
     * Also returns null for invalid response
     *
     * @param tempArr - Array returned by  api
     * @return {@link PersonalizeUpSellParentBean} object or null
     */
    public PersonalizeUpSellParentBean parseUpSell(JSONArray tempArr, int abFlag) {
        // Each non-null element of the array becomes one item, using its id and the products in
        // its alsoviewedarr array. All items share the abFlag passed in and position 0. Any
        // exception discards the whole result and returns null, as does an empty array.
        PersonalizeUpSellParentBean personalizeUpSellParentBean;
        if (AppUtils2.isNotEmpty(tempArr)) {
            try {
                personalizeUpSellParentBean = new PersonalizeUpSellParentBean();
                personalizeUpSellParentBean.items = new ArrayList<>();
                for (int i = 0; i < tempArr.length(); i++) {
                    PersonalizeUpSellResBean temp = new PersonalizeUpSellResBean();
                    JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, tempArr);

                    if (jsonObject != null) {
                        String status = JsonUtils.optString("id", jsonObject);
                        JSONArray data = JsonUtils.getJsonArray("alsoviewedarr", jsonObject);
                        // parseAltProducts returns null when alsoviewedarr is missing or holds
                        // three or fewer products. The item is still added, with products set to
                        // null.
                        temp.products = parseAltProducts(data, abFlag);
                        temp.position = 0;
                        temp.id = status;
                        personalizeUpSellParentBean.items.add(temp);
                    }
                }
                return personalizeUpSellParentBean;
            } catch (Exception ox) {
                LogUtils.logException(ox);
            }
        }
        return null;
    }
}
