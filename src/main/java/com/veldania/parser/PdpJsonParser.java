/*
 * Turns JSON from the product detail page services into beans for the app. The main entry,
 * parseProductInfo, checks the status, picks the product object and then calls the private helpers
 * in turn, each reading its own key and returning a list, string or bean that is stored on one
 * ProductInfoBean. The other public methods each take a raw JSON string or object for a separate
 * response, such as reviews, size charts, friend likes, sponsored products, native ads or feature
 * recommendations, and build their own result. The class keeps no fields, so calls share no state
 * and need no set order. Several loops catch failures per entry, so one bad element is skipped and
 * the rest of the array is still read.
 */
package com.veldania.parser;

import com.veldania.bean.BeanConverter;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.bean.PDP.BulkDiscount;
import com.veldania.bean.pdp.CodInfoBean;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.FeatureRecommendationBean;
import com.veldania.bean.FilterArray;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.PDPFriendsLikerListBean;
import com.veldania.bean.pdp.PointsInfo;
import com.veldania.bean.PDP.PossibleCombinations;
import com.veldania.bean.pdp.Prices;
import com.veldania.bean.PDP.ProductCondition;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.PromotionBean;
import com.veldania.bean.PDP.Rewards;
import com.veldania.bean.pdp.SizeChartBean;
import com.veldania.bean.pdp.SizeChartBeanNew;
import com.veldania.bean.pdp.SizeChartTableColumn;
import com.veldania.bean.pdp.SizeChartTableRow;
import com.veldania.bean.pdp.SponseredProductsBean;
import com.veldania.bean.pdp.Variant;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can serve any number of calls, and every method builds fresh
 * objects from its argument alone.
 */
public class PdpJsonParser {
    /**
     * Builds one BadgesInfo per entry of badges_info. A missing or empty array gives an empty
     * list, never null. The position read from the JSON is always replaced by a value chosen from
     * image_identifier: an entry whose identifier is "MIND" ends with position "4", while "star"
     * or an empty identifier ends with "1".
     */
    private ArrayList<BadgesInfo> parseBadges(JSONObject productInfoJson) {
        JSONArray array = JsonUtils.getJsonArray("badges_info", productInfoJson);
        ArrayList<BadgesInfo> list = new ArrayList<>();
        if (AppUtils2.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    BadgesInfo badgesInfo = new BadgesInfo();
                    JSONObject object = JsonUtils.optJsonObjectAt(array, i);
                    badgesInfo.imageIdentifier = JsonUtils.optString("image_identifier", object);
                    badgesInfo.engText = JsonUtils.optString("text1", object);
                    badgesInfo.hindiText = JsonUtils.optString("hindi_text", object);
                    badgesInfo.position = JsonUtils.optString("position", object);
                    // The match ignores case, and whichever branch runs overwrites the position
                    // read on the line above, so the JSON position never reaches the bean.
                    if ("mind".equalsIgnoreCase(badgesInfo.imageIdentifier)) {
                        badgesInfo.position = "4";
                    } else {
                        badgesInfo.position = "1";
                    }
                    list.add(badgesInfo);
                } catch (Exception ex) {
                    // A failure on one entry skips only that badge; the loop goes on with the next
                    // index.
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Reads bulk_discount into BulkDiscount beans, keeping qty_range, price and shipping_charge as
     * raw strings with no number conversion. A missing array gives an empty list. There is no
     * per-entry catch here, so an exception leaves this method and is handled by the outer try in
     * parseProductInfo, which then skips every field set after it.
     */
    private ArrayList<BulkDiscount> parseBulkDiscounts(JSONObject pdpJson) {
        ArrayList<BulkDiscount> bulkDiscounts = new ArrayList<>();

        JSONArray bulkDiscountJsonArray = JsonUtils.getJsonArray("bulk_discount", pdpJson);

        if (bulkDiscountJsonArray != null) {
            for (int i = 0; i < bulkDiscountJsonArray.length(); i++) {
                JSONObject discountObj = JsonUtils.optJsonObjectAt(i, bulkDiscountJsonArray);
                BulkDiscount discount = new BulkDiscount();
                discount.qtyRange = JsonUtils.optString("qty_range", discountObj);
                discount.price = JsonUtils.optString("price", discountObj);
                discount.shippingCharge = JsonUtils.optString("shipping_charge", discountObj);

                bulkDiscounts.add(discount);
            }
        }

        return bulkDiscounts;
    }

    /**
     * Collects the offers under extended_warrenty into ExtendedWarranty beans; the image URL comes
     * from image_thumb, and prices stay as strings. A missing or empty array gives an empty list,
     * and an entry that throws is skipped by the catch while later entries are still read.
     */
    private ArrayList<ExtendedWarranty> parseExtendedWarranties(JSONObject responseJson) {
        JSONArray array = JsonUtils.getJsonArray("extended_warrenty", responseJson);
        ArrayList<ExtendedWarranty> list = new ArrayList<>();
        if (AppUtils2.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    ExtendedWarranty extendedWarranty = new ExtendedWarranty();
                    JSONObject object = JsonUtils.optJsonObjectAt(array, i);
                    extendedWarranty.pid = JsonUtils.optString("pid", object);
                    extendedWarranty.finalPrice = JsonUtils.optString("final_price", object);
                    extendedWarranty.label = JsonUtils.optString("label", object);
                    extendedWarranty.price = JsonUtils.optString("price", object);
                    extendedWarranty.seoName = JsonUtils.optString("seo_name", object);
                    extendedWarranty.imageUrl = JsonUtils.optString("image_thumb", object);
                    list.add(extendedWarranty);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Renders legal_info label and value pairs as a small HTML page with two floated columns per
     * row. Returns null when the array is missing or empty, or when anything throws. Otherwise it
     * returns the page wrapper even if no pair qualified: a single entry with an empty label
     * yields just the opening and closing Html and Body tags.
     */
    private String parseLegalInfo(JSONObject productInfoJson) {
        String desc = null;
        try {
            JSONArray legalInfoJsonArray = JsonUtils.getJsonArray("legal_info", productInfoJson);

            if (legalInfoJsonArray != null && legalInfoJsonArray.length() > 0) {
                StringBuilder sbLegalInfo = new StringBuilder();
                sbLegalInfo.append("<Html><Body>");
                for (int i = 0; i < legalInfoJsonArray.length(); i++) {
                    JSONObject obj = JsonUtils.optJsonObjectAt(i, legalInfoJsonArray);
                    String value = JsonUtils.optString("value", obj);
                    String label = JsonUtils.optString("label", obj);

                    // A row is written only when both label and value are non-empty, so
                    // half-filled entries vanish rather than showing a blank column.
                    if (AppUtils2.isNotEmpty(value) && AppUtils2.isNotEmpty(label)) {
                        // The clear div after each pair stops the next label from floating beside
                        // the previous value, and break-word keeps long values inside their
                        // column.
                        sbLegalInfo.append("<div style=\"float:left;width:47%;height:auto;  color: #2D2D2D;margin-left:3%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">")
                                .append(label).append("</div>")
                                .append("<div style=\"float:left;width:48%;height:auto;  color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">")
                                .append(value).append("</div>")
                                .append("<div style=\"clear:both\"></div><br>");
                    }

                }
                sbLegalInfo.append("</Body></Html>");
                desc = sbLegalInfo.toString();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return desc;
    }

    /**
     * Always returns a PointsInfo, even when the product has no points data. The Rewards bean is
     * built and attached only when points_info exists; otherwise rewards keeps whatever a new
     * PointsInfo starts with. All reward fields are copied as strings from the nested reward
     * object.
     */
    private PointsInfo parsePointsInfo(JSONObject defaultJsonObject) {
        PointsInfo pointsInfo = new PointsInfo();
        JSONObject pointsInfoJson = JsonUtils.getJsonObject("points_info", defaultJsonObject);
        if (pointsInfoJson != null) {
            JSONObject rewards = JsonUtils.getJsonObject("reward", pointsInfoJson);
            Rewards r = new Rewards();
            r.rewardPointId = JsonUtils.optString("reward_point_id", rewards);
            r.objectId = JsonUtils.optString("object_id", rewards);
            r.usergroupId = JsonUtils.optString("usergroup_id", rewards);
            r.amount = JsonUtils.optString("amount", rewards);
            r.amountType = JsonUtils.optString("amount_type", rewards);
            r.objectType = JsonUtils.optString("object_type", rewards);
            r.pureAmount = JsonUtils.optString("pure_amount", rewards);
            r.coefficient = JsonUtils.optString("coefficient", rewards);
            r.rawAmount = JsonUtils.optString("raw_amount", rewards);

            pointsInfo.rewards = r;
        }

        // These two reads run whether or not points_info was found, so they may hand JsonUtils a
        // null object; pointsEarned comes from raw_price and pointsBalance from price.
        pointsInfo.pointsEarned = JsonUtils.optInt("raw_price", pointsInfoJson);
        pointsInfo.pointsBalance = JsonUtils.optInt("price", pointsInfoJson);

        return pointsInfo;
    }

    /**
     * Maps each entry to its combination string, amount and combination_hash. The caller passes
     * null when converting posible_combinations to an array failed, and a null or empty array
     * yields an empty list here.
     */
    private ArrayList<PossibleCombinations> parsePossibleCombinations(JSONArray possibleCombinationsJsonArray) {
        ArrayList<PossibleCombinations> possibleCombinations = new ArrayList<>();
        if (AppUtils2.isNotEmpty(possibleCombinationsJsonArray)) {
            for (int i = 0; i < possibleCombinationsJsonArray.length(); i++) {
                try {
                    // A failing entry is caught below and dropped, so the returned list can be
                    // shorter than the input array.
                    PossibleCombinations pc = new PossibleCombinations();
                    JSONObject pcObj = JsonUtils.optJsonObjectAt(i, possibleCombinationsJsonArray);
                    pc.combination = JsonUtils.optString("combination", pcObj);
                    pc.amount = JsonUtils.optString("amount", pcObj);
                    pc.combinationhash = JsonUtils.optString("combination_hash", pcObj);
                    possibleCombinations.add(pc);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return possibleCombinations;
    }

    /**
     * Builds one Prices bean per entry of prices, turning the price text into an int through
     * NumberUtils.parseIntOrZero. A missing array gives an empty list; there is no per-entry
     * catch, so an exception goes to the caller's handler.
     */
    private List<Prices> parsePrices(JSONObject pdpJson) {
        List<Prices> prices = new ArrayList<>();

        JSONArray jsonArray = JsonUtils.getJsonArray("prices", pdpJson);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Prices price = new Prices();
                JSONObject priceJson = JsonUtils.optJsonObjectAt(i, jsonArray);
                price.price = NumberUtils.parseIntOrZero(JsonUtils.optString("price", priceJson));

                prices.add(price);
            }
        }

        return prices;
    }

    /**
     * Reads refurbished_product_conditions into ProductCondition beans in array order, keeping id
     * and highlight as strings. A missing or empty array gives an empty list.
     */
    private ArrayList<ProductCondition> parseProductConditions(JSONObject responseJson) {
        ArrayList<ProductCondition> productConditions = new ArrayList<>();

        JSONArray productConditionJsonArray = JsonUtils.getJsonArray("refurbished_product_conditions", responseJson);

        if (AppUtils2.isNotEmpty(productConditionJsonArray)) {
            for (int i = 0; i < productConditionJsonArray.length(); i++) {
                JSONObject pcObj = JsonUtils.optJsonObjectAt(i, productConditionJsonArray);

                ProductCondition productCondition = new ProductCondition();
                productCondition.type1 = JsonUtils.optString("type1", pcObj);
                // The type2 field is filled from the type5 key, and no type2 or type3 key is read
                // at all.
                productCondition.type2 = JsonUtils.optString("type5", pcObj);
                productCondition.type4 = JsonUtils.optString("type4", pcObj);
                productCondition.id = JsonUtils.optString("id", pcObj);
                productCondition.highlight = JsonUtils.optString("highlight", pcObj);

                productConditions.add(productCondition);
            }
        }

        return productConditions;
    }


    /**
     * Reads promotion_text entries into PromotionBean objects: promotion_id as an int, the short
     * text from new_short_description, the terms from TC and the offer condition from title. A
     * missing or empty array returns an empty list, and a failing entry is skipped.
     */
    private List<PromotionBean> parsePromotions(JSONObject productJson) {
        List<PromotionBean> promos = new ArrayList<>();
        JSONArray promotionTextArray = JsonUtils.getJsonArray("promotion_text", productJson);
        if (promotionTextArray != null && promotionTextArray.length() > 0) {
            for (int i = 0; i < promotionTextArray.length(); i++) {
                try {
                    PromotionBean promotion = new PromotionBean();

                    JSONObject promotionObj = JsonUtils.optJsonObjectAt(i, promotionTextArray);

                    promotion.promotionId = JsonUtils.optInt("promotion_id", promotionObj);
                    promotion.shortDescription = JsonUtils.optString("new_short_description", promotionObj);
                    promotion.tcText = JsonUtils.optString("TC", promotionObj);
                    promotion.couponCode = JsonUtils.optString("coupon_code", promotionObj);
                    promotion.offerCondition = JsonUtils.optString("title", promotionObj);
                    promos.add(promotion);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return promos;
    }

    /**
     * Returns null when sibling_features_info is absent but an empty list when it is present with
     * no entries, so callers must handle both cases. Each feature becomes a ProductOptions whose
     * variants come from parseVariants, which may itself return null.
     */
    private ArrayList<ProductOptions> parseSiblingFeatures(JSONObject object) {
        ArrayList<ProductOptions> options = null;
        JSONArray siblingFeaturesArray = JsonUtils.getJsonArray("sibling_features_info", object);
        if (siblingFeaturesArray != null) {
            options = new ArrayList<>();
            for (int i = 0; i < siblingFeaturesArray.length(); i++) {
                ProductOptions option = new ProductOptions();
                JSONObject featureObj = JsonUtils.optJsonObjectAt(i, siblingFeaturesArray);
                option.optionId = JsonUtils.optString("feature_id", featureObj);
                option.optionName = JsonUtils.optString("label", featureObj);
                option.optionType = JsonUtils.optString("type", featureObj);
                option.optionTypeNew = JsonUtils.optString("new_type", featureObj);
                option.variants = parseVariants(featureObj);
                options.add(option);
            }
        }

        return options;
    }

    /**
     * Builds the variants of one sibling feature and makes sure at least one of them is selected.
     * Returns null when the variants array is missing or empty, never an empty list. The
     * is_selected flag goes through parseBooleanFlag, so "Y" or "1" in any case count as selected.
     */
    private ArrayList<Variant> parseVariants(JSONObject featureObj) {

        JSONArray variantsArray = JsonUtils.getJsonArray("variants", featureObj);
        if (variantsArray != null && variantsArray.length() > 0) {
            ArrayList<Variant> variants = new ArrayList<>();
            boolean isSelected = false;
            for (int j = 0; j < variantsArray.length(); j++) {
                Variant variant = new Variant();
                JSONObject variantObj = JsonUtils.optJsonObjectAt(j, variantsArray);
                variant.variantId = JsonUtils.optString("id", variantObj);
                variant.disable = JsonUtils.optString("disable", variantObj);
                variant.isSelected = parseBooleanFlag(variantObj, "is_selected");
                variant.variantName = JsonUtils.optString("label", variantObj);
                variant.hexColorCode = JsonUtils.optString("hex_code", variantObj);
                variant.siblingThumbnail = JsonUtils.optString("sibling_thumbnail", variantObj);
                variant.amount = JsonUtils.optString("amount", variantObj);

                // Both prices are read as ints; the branches below treat 0 as meaning that price
                // is not set.
                int onlinePrice = JsonUtils.optInt("price", variantObj);
                int hybridPrice = JsonUtils.optInt("third_price", variantObj);

                // superPrice is the lower of the two prices that are set: price 499 with
                // third_price 0 gives 499, price 0 with third_price 449 gives 449, 499 and 449
                // give 449, and two zeros give 0.
                if (onlinePrice == 0) {
                    variant.superPrice = hybridPrice;
                } else if (hybridPrice == 0) {
                    variant.superPrice = onlinePrice;
                } else {
                    variant.superPrice = Math.min(onlinePrice, hybridPrice);
                }

                variants.add(variant);

                // More than one variant may arrive marked selected; this only records whether any
                // did.
                if (variant.isSelected) {
                    isSelected = true;
                }
            }

            // When no variant came marked, the first becomes the default choice. The list is
            // non-empty at this point because the array had at least one entry, so get(0) cannot
            // fail.
            if (!isSelected) {
                variants.get(0).isSelected = true;
            }

            return variants;
        }

        return null;
    }

    /**
     * Copies category seo names and ids from the breadcrumb array by position. With three crumbs,
     * index 0 is the first category, 1 the second and 2 the last. With two crumbs, index 1 is the
     * last and no second is set. With four or more, index 1 is written as last, then index 2
     * overwrites it, and later crumbs are ignored. A null array changes nothing.
     */
    private void parseBreadcrumbs(ProductInfoBean productInfo, JSONArray breadcrumbJsonArray) {
        if (breadcrumbJsonArray != null) {
            for (int i = 0; i < breadcrumbJsonArray.length(); i++) {
                JSONObject breadcrumbObj = JsonUtils.optJsonObjectAt(i, breadcrumbJsonArray);
                if (i == 0) {
                    productInfo.firstCategorySeoName = JsonUtils.optString("seo_name", breadcrumbObj);
                    productInfo.firstCategoryId = JsonUtils.optString("cat_id", breadcrumbObj);
                } else if (i == 1) {
                    // The middle crumb counts as a second level only when the array has exactly
                    // three entries.
                    if (breadcrumbJsonArray.length() == 3) {
                        productInfo.secondCategorySeoName = JsonUtils.optString("seo_name", breadcrumbObj);
                        productInfo.secondCategoryId = JsonUtils.optString("cat_id", breadcrumbObj);
                    } else {
                        productInfo.lastCategorySeoName = JsonUtils.optString("seo_name", breadcrumbObj);
                        productInfo.lastCategoryId = JsonUtils.optString("cat_id", breadcrumbObj);
                    }
                } else if (i == 2) {
                    productInfo.lastCategorySeoName = JsonUtils.optString("seo_name", breadcrumbObj);
                    productInfo.lastCategoryId = JsonUtils.optString("cat_id", breadcrumbObj);
                }
            }
        }
    }

    /**
     * Reads a flag that is true only for "Y" or "1" in any case. A null object, a missing key or
     * an exception while reading all give false, so callers cannot tell a missing flag from a
     * false one.
     */
    private boolean parseBooleanFlag(final JSONObject object, final String key) {
        boolean val = false;

        if (object == null || !object.has(key)) {
            return val;
        }

        try {
            // Any other text, such as "N", "0", "yes" or an empty string, leaves the result false.
            if (object.getString(key).equalsIgnoreCase("Y") || object.getString(key).equalsIgnoreCase("1")) {
                val = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Builds COD info from a product object: availability is true for is_cod "Y" or "1" in any
     * case, and codMessage takes the value stored under product_id.
     */
    public CodInfoBean parseCodInfo(final JSONObject defaultJsonObject) {
        CodInfoBean codInfo = new CodInfoBean();
        codInfo.codAvailable = parseBooleanFlag(defaultJsonObject, "is_cod");
        codInfo.codMessage = JsonUtils.optString("product_id", defaultJsonObject);
        return codInfo;
    }

    /**
     * Parses a friend-likes list response. Entries are read only when status is "success" in any
     * case; any other status, a null parse or an exception gives an empty list, never null.
     */
    public ArrayList<PDPFriendsLikerListBean> parseFriendsLikers(String jsonString) {
        ArrayList<PDPFriendsLikerListBean> list = new ArrayList<>();

        try {
            JSONObject obj = JsonUtils.parseJsonObject(jsonString);
            if (obj != null && obj.has("status") && "success".equalsIgnoreCase(obj.getString("status"))) {
                JSONArray array = JsonUtils.getJsonArray("response", obj);

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = JsonUtils.optJsonObjectAt(i, array);
                        // Array elements that come back as null are skipped, so the list may be
                        // shorter than the response array.
                        if (object != null) {
                            PDPFriendsLikerListBean bean = new PDPFriendsLikerListBean();
                            // The name comes from email and the user id from liked_time.
                            bean.setName(JsonUtils.optString("email", object));
                            bean.setUserId(JsonUtils.optString("liked_time", object));
                            list.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the friends-likes invite cart response. Returns null unless the status is "success"
     * in any case and response is an object; in that case the bean is filled with counts, discount
     * figures and expiry times, and the messages array is copied into its messageObject.
     * Exceptions are printed and also give null when they happen before the bean is created.
     */
    public FriendsLikesInviteCartInfo parseFriendsLikesInviteCart(String jsonString) {
        FriendsLikesInviteCartInfo ratingsInfo = null;
        try {
            JSONObject obj = JsonUtils.parseJsonObject(jsonString);
            if (obj != null && obj.has("status")) {

                // The whole response is logged through logError on every call that has a status,
                // before the status value is checked.
                LogUtils.logError(obj.toString());
                if ("success".equalsIgnoreCase(obj.getString("status"))) {
                    JSONObject response = JsonUtils.getJsonObject("response", obj);
                    if (response != null) {
                        ratingsInfo = new FriendsLikesInviteCartInfo();
                        ratingsInfo.likesCount = JsonUtils.optInt("like_count", response);

                        ratingsInfo.ruleId = JsonUtils.optString("rule_id", response);
                        ratingsInfo.noOfLikesRequired = JsonUtils.optString("no_of_likes_required", response);
                        ratingsInfo.maxDiscountPrice = JsonUtils.optInt("max_discount_price", response);
                        ratingsInfo.discountPerLike = JsonUtils.optInt("discount_per_like", response);
                        ratingsInfo.finalDiscountPercent = JsonUtils.optInt("final_discount_percent", response);
                        ratingsInfo.couponExpiryTime = JsonUtils.optString("coupon_expiry_time", response);
                        ratingsInfo.shareExpiryTime = JsonUtils.optString("share_expiry_time", response);
                        ratingsInfo.inviteStartTime = JsonUtils.optString("invite_start_time", response);
                        ratingsInfo.displayFeature = JsonUtils.optInt("display_feature", response);
                        ratingsInfo.showLikeButton = JsonUtils.optInt("show_like_button", response);

                        // Each message entry is a single key/value object
                        JSONArray messageArray = JsonUtils.getJsonArray("message", response);
                        if (AppUtils2.isNotEmpty(messageArray)) {
                            try {
                                for (int i = 0; i < messageArray.length(); i++) {
                                    JSONObject messageEntry = JsonUtils.optJsonObjectAt(i, messageArray);
                                    if (messageEntry != null) {
                                        // Only the first key of each entry is used, and its value
                                        // is read as a string. An entry with no keys makes next()
                                        // throw NoSuchElementException; the surrounding catch logs
                                        // it and stops the loop, keeping the messages already
                                        // copied and dropping the rest.
                                        String key = messageEntry.keys().next();
                                        String value = messageEntry.getString(key);
                                        ratingsInfo.messageObject.put(key, value);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratingsInfo;
    }

    /**
     * Returns the response field as a string when status is "success" in any case. A missing
     * status, any other status, a failed parse or an exception all give null.
     */
    public String parseResponseString(String jsonString) {
        String value = null;
        try {
            JSONObject obj = JsonUtils.parseJsonObject(jsonString);
            if (obj != null && obj.has("status")) {
                if ("success".equalsIgnoreCase(obj.getString("status"))) {
                    value = JsonUtils.optString("response", obj);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Turns raw specification data into three strings: index 0 is a full HTML page of grouped
     * feature rows, index 1 lists up to five key features as bullet lines, and index 2 joins the
     * same key features as feature-value pairs each ending in "|". If anything throws, the array
     * is still returned, and entries not yet assigned stay null.
     */
    public String[] parseSpecifications(JSONArray childArray) {
        String[] specVal = new String[3];
        StringBuilder briefSpecs = new StringBuilder();
        StringBuilder selectedStringBuilder = new StringBuilder();

        // Opening of the HTML page; each group that produced rows is appended to it, and the
        // closing tags are added once after the loop.
        String value = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; \tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";

        try {
            SpecificationParser parser = new SpecificationParser();
            // SpecificationParser reshapes the raw array into groups, each read below for
            // group_description and a specification list.
            JSONArray specArray = parser.buildSpecifications(childArray);
            String tempValue = "";
            if (specArray != null && specArray.length() > 0) {
                int keyCount = 0;
                for (int i = 0; i < specArray.length(); i++) {
                    JSONObject groupDescriptionObj = JsonUtils.optJsonObjectAt(i, specArray);
                    String groupDescription = JsonUtils.optString("group_description", groupDescriptionObj);
                    JSONArray specsDescriptionArray = JsonUtils.getJsonArray("specification", groupDescriptionObj);
                    StringBuilder sb1 = new StringBuilder();
                    if (specsDescriptionArray != null && specsDescriptionArray.length() > 0) {
                        for (int j = 0; j < specsDescriptionArray.length(); j++) {
                            // getJSONObject throws JSONException when the element is not an
                            // object, and the outer catch then ends the whole parse, leaving all
                            // three entries null.
                            JSONObject defaultJSONObjectinJSONArrayAtPosition = specsDescriptionArray.getJSONObject(j);
                            boolean isKey = parseBooleanFlag(defaultJSONObjectinJSONArrayAtPosition, "is_key");
                            String feature_description = JsonUtils.optString("feature_description",
                                    defaultJSONObjectinJSONArrayAtPosition);
                            JSONArray variantArray = JsonUtils.getJsonArray("variant",
                                    defaultJSONObjectinJSONArrayAtPosition);
                            StringBuilder sb2 = new StringBuilder();
                            // Each variant value is followed by ", ", so values "Red" and "Blue"
                            // build "Red, Blue, ". Any entry in the variant array makes the
                            // builder non-empty, even one with an empty final_value.
                            if (variantArray != null) {
                                for (int k = 0; k < variantArray.length(); k++) {
                                    JSONObject variantObj = JsonUtils.optJsonObjectAt(k, variantArray);
                                    String finalValue = JsonUtils.optString("final_value", variantObj);
                                    sb2.append(finalValue);
                                    sb2.append(", ");
                                }
                            }
                            // if length>0 then only HTML specs row
                            // will be made
                            if (sb2.length() > 0) {
                                if (isKey) {
                                    // For key features the text is cut before the last comma, so
                                    // "Red, Blue, " becomes "Red, Blue".
                                    sb2 = new StringBuilder(sb2.subSequence(0, sb2.lastIndexOf(",")));
                                    // Only the first five key features reach the brief and
                                    // selected strings; later key features still appear in the
                                    // HTML table.
                                    if (keyCount < 5) {
                                        briefSpecs.append("\u2022 ");
                                        briefSpecs.append(feature_description);
                                        briefSpecs.append(" : ");
                                        briefSpecs.append(sb2);
                                        briefSpecs.append("\n");
                                        keyCount++;

                                        // The pipe-separated form pairs name and value with "-",
                                        // so a key feature "Colour" with value "Red" adds
                                        // "Colour-Red|".
                                        selectedStringBuilder.append(feature_description);
                                        selectedStringBuilder.append("-");
                                        selectedStringBuilder.append(sb2);
                                        selectedStringBuilder.append("|");
                                    }
                                }
                                // Key rows show the trimmed value here; other rows show the
                                // builder as built, still ending in ", ".
                                sb1.append("<div style=\"float:left;width:47%;height:auto;  color: #2D2D2D;margin-left:3%;font: 14px verdana; padding-top: 1px;text-align: left;\">");
                                sb1.append(feature_description);
                                sb1.append("</div>");
                                sb1.append("<div style=\"float:left;width:48%;height:auto;  color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;text-align: left;\">");
                                sb1.append(sb2);
                                sb1.append("</div>");
                                sb1.append("<div style=\"clear:both\"></div>");
                            }
                        }

                    }
                    // If description length is greator then zero then
                    // insert the description heading in HTML
                    if (sb1.length() > 0) {
                        // A group heading is written only when its group produced at least one
                        // row, so empty groups leave no trace in the page.
                        value = value
                                + "<h2 style=\"border-bottom: 1px solid #EBF0F2; color: #2D2E2E;margin-top:5px;clear:both;font: bold 16px Arial,Helvetica,sans-serif;margin-bottom: 1px;padding: 5px 1% 5px;\">"
                                + groupDescription
                                + "</h2><div style=\" border-bottom: 1px solid #EBF0F2;color: #636566;clear:both; display: inline; float: left;font: 14px/20px Verdana,Geneva,sans-serif;padding: 5px 0 5px;; width: 98%;\">"
                                + sb1 + "</div>";
                        if (!AppUtils2.isNotEmpty(tempValue)) {
                            tempValue = value;
                        }
                    }

                }
            }

            value = value + "</body></html>";
            specVal[0] = value;

            // Drops the final newline from the brief list, so two key features give two lines with
            // no trailing break; with none the entry is an empty string, not null.
            if (briefSpecs.length() > 0) {
                specVal[1] = briefSpecs.substring(0, briefSpecs.length() - 1);
            } else {
                specVal[1] = "";
            }

            // The selected string keeps its final "|" and is empty when there were no key
            // features.
            specVal[2] = selectedStringBuilder.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return specVal;
    }

    /**
     * This parser is just for productInfo Json object for PDP
     */

    public ProductInfoBean parseProductInfo(JSONObject productDefaultObjectJson, boolean hasProductInfoInResponse) {
        // Builds the product detail bean from a full response. Returns null when the status is not
        // accepted, when response is missing or empty, or when the product object is missing or
        // empty. When hasProductInfoInResponse is true the product fields are read from response
        // itself; otherwise from its product_info child. Breadcrumbs, conditions, warranties,
        // promotions, coupon and super price data are always read from response.
        String status = JsonUtils.optString("status", productDefaultObjectJson);

        // Both "success" and "200" are accepted, each in any case; anything else, including a
        // missing status, returns null before any parsing.
        if (!"success".equalsIgnoreCase(status) && !"200".equalsIgnoreCase(status)) {
            return null;
        }

        JSONObject productInfoJson = JsonUtils.getJsonObject("response", productDefaultObjectJson);

        if (productInfoJson == null || productInfoJson.length() <= 0) {
            return null;
        }

        //Passing unboxing videos array
        ArrayList<UnBoxingVideosBean> unboxingCustomVideos = new ArrayList<>();
        // Unboxing media are sorted by content_type: "video" entries go to unboxingVideos and
        // "image" entries to demoVideos. Entries with any other or empty content type are dropped.
        ArrayList<UnBoxingVideosBean> unboxingCustomImages = new ArrayList<>();
        if (productInfoJson.has("unboxing_videos")) {
            JSONArray videosMediaArray = JsonUtils.getJsonArray("unboxing_videos", productInfoJson);
            if (videosMediaArray != null) {
                for (int i = 0; i < videosMediaArray.length(); i++) {
                    UnBoxingVideosBean item = new UnBoxingVideosBean();
                    JSONObject videosMediaObj = JsonUtils.optJsonObjectAt(i, videosMediaArray);
                    item.url = JsonUtils.optString("url", videosMediaObj);
                    item.date = JsonUtils.optString("date", videosMediaObj);
                    item.thumbnail = JsonUtils.optString("thumbnail", videosMediaObj);
                    item.showOnPdp = JsonUtils.optString("show_on_pdp", videosMediaObj);
                    item.username = JsonUtils.optString("username", videosMediaObj);
                    item.contentType = JsonUtils.optString("content_type", videosMediaObj);
                    if ("video".equalsIgnoreCase(item.contentType)) {
                        unboxingCustomVideos.add(item);
                    } else if ("image".equalsIgnoreCase(item.contentType)) {
                        unboxingCustomImages.add(item);
                    }
                }
            }
        }

        // The flag picks where product fields live; in both modes the object must be non-empty or
        // the method returns null.
        JSONObject pdpDefaultObject = (hasProductInfoInResponse ?
                productInfoJson
                : JsonUtils.getJsonObject("product_info", productInfoJson));

        if (pdpDefaultObject == null || pdpDefaultObject.length() <= 0) {
            return null;
        }

        ProductInfoBean productInfo = new ProductInfoBean();

        // Parse Breadcrumbs
        JSONArray breadcrumbJsonArray = JsonUtils.getJsonArray("breadcrumb_links", productInfoJson);
        // Breadcrumbs are taken from the response object, not the product object, whichever mode
        // the flag selects.
        parseBreadcrumbs(productInfo, breadcrumbJsonArray);
        productInfo.ratingSummary = JsonUtils.optString("oos_text", productInfoJson);

        productInfo.unboxingVideos = unboxingCustomVideos;
        productInfo.demoVideos = unboxingCustomImages;

        // Everything below shares one try: an exception in any step leaves the fields after it
        // unset, but the partly filled bean is still returned, and the failure is printed and
        // logged.
        try {
            productInfo.objectId = JsonUtils.optString("object_id", productDefaultObjectJson);
            productInfo.objectId = JsonUtils.optString("object_id", productInfoJson);

            productInfo.websiteLink = JsonUtils.optString("website_link", pdpDefaultObject);
            productInfo.material = productInfo.websiteLink;
            productInfo.productId = JsonUtils.optString("product_id", pdpDefaultObject);
            productInfo.productName = productInfo.productId;
            productInfo.metaCategory = JsonUtils.optString("meta_category", pdpDefaultObject);

            productInfo.categoryId = NumberUtils.parseIntOrZero(JsonUtils.optString("list_price", pdpDefaultObject));
            productInfo.category = JsonUtils.optString("product", pdpDefaultObject);
            productInfo.rating = NumberUtils.parseIntOrZero(JsonUtils.optString("price", pdpDefaultObject));
            productInfo.reviewsCount = NumberUtils.parseIntOrZero(JsonUtils.optString("third_price", pdpDefaultObject));
            productInfo.thumbnailUrl = JsonUtils.optString("average_rating", pdpDefaultObject);
            productInfo.mrp = NumberUtils.parseIntOrZero(JsonUtils.optString("amount", pdpDefaultObject));

            productInfo.stock = JsonUtils.optInt("shipping_freight", pdpDefaultObject);
            // The third argument "0" is passed with product_badge, and the text is then converted
            // to an int.
            productInfo.productBadge = NumberUtils.parseIntOrZero(JsonUtils.optString("product_badge", pdpDefaultObject, "0"));

            productInfo.isReturnable = JsonUtils.optYesNo("is_returnable", pdpDefaultObject);
            productInfo.isReplaceable = JsonUtils.optYesNo("is_replaceable", pdpDefaultObject);
            productInfo.returnableReplaceableText = JsonUtils.optString("returnable_replaceable_text", pdpDefaultObject);
            productInfo.returnableReplaceableMsg = JsonUtils.optString("returnable_replaceable_msg", pdpDefaultObject);

            // isFreeShipping is set only when the key exists, and only "Y" in any case makes it
            // true; when the key is absent the field keeps its initial value.
            if (pdpDefaultObject.has("free_shipping")) {
                try {
                    productInfo.isFreeShipping = pdpDefaultObject.getString("free_shipping").equalsIgnoreCase("Y");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // is_cod sets isCod and isFeatured together. Only "Y" in any case counts here, unlike
            // parseBooleanFlag, which also accepts "1"; when the key is absent both keep their
            // initial values.
            if (pdpDefaultObject.has("is_cod")) {
                try {
                    if (pdpDefaultObject.getString("is_cod").equalsIgnoreCase("Y")) {
                        productInfo.isCod = productInfo.isFeatured = true;
                    } else {
                        productInfo.isCod = productInfo.isFeatured = false;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // hide_shipping must be exactly 1 to hide shipping; 0, 2 or a missing value all leave
            // it shown.
            productInfo.hideShipping = JsonUtils.optInt("hide_shipping", pdpDefaultObject) == 1;

            productInfo.promotionId = JsonUtils.optString("promotion_id", pdpDefaultObject);


            // tags holds the main image first, then one slot per extra image. With two extra
            // images, tags has length 3: tags[0] is image_path_custom_640 when that key exists,
            // otherwise image_path, and tags[1] and tags[2] come from the extra entries.
            JSONArray extraImagesJsonArray = JsonUtils.getJsonArray("extra_images", pdpDefaultObject);
            if (extraImagesJsonArray != null && extraImagesJsonArray.length() > 0) {
                productInfo.tags = new String[extraImagesJsonArray.length() + 1];
                if (pdpDefaultObject.has("image_path_custom_640")) {
                    productInfo.tags[0] = JsonUtils.optString("image_path_custom_640", pdpDefaultObject);
                } else {
                    productInfo.tags[0] = JsonUtils.optString("image_path", pdpDefaultObject);
                }

                for (int i = 0; i < extraImagesJsonArray.length(); i++) {
                    try {
                        JSONObject imageJson = JsonUtils.optJsonObjectAt(i, extraImagesJsonArray);
                        // Each extra image prefers the 640X1 size, then 320X1.
                        if (imageJson != null && imageJson.has("640X1")) {
                            productInfo.tags[i + 1] = JsonUtils.optString("640X1", imageJson);
                        } else if (imageJson != null && imageJson.has("320X1")) {
                            productInfo.tags[i + 1] = JsonUtils.optString("320X1", imageJson);
                        } else if (imageJson != null) {
                            // With neither size present, the value under the last key the iterator
                            // yields is used. When imageJson is null, no branch runs and that slot
                            // stays null.
                            String lastKey = null;
                            Iterator<String> iterator = imageJson.keys();
                            while (iterator.hasNext()) {
                                lastKey = iterator.next();
                            }
                            productInfo.tags[i + 1] = JsonUtils.optString(lastKey, imageJson);
                        }

                    } catch (Exception ex) {
                        // A failing entry also leaves its slot null; the remaining images are
                        // still read.
                        ex.printStackTrace();
                    }
                }
            } else {
                // Without extra images, tags holds only the main image, chosen by the same rule as
                // above.
                productInfo.tags = new String[1];
                if (pdpDefaultObject.has("image_path_custom_640")) {
                    productInfo.tags[0] = JsonUtils.optString("image_path_custom_640", pdpDefaultObject);
                } else {
                    productInfo.tags[0] = JsonUtils.optString("image_path", pdpDefaultObject);
                }
            }

            productInfo.shareUrl = JsonUtils.optString("full_description", pdpDefaultObject);
            productInfo.shortDescription = JsonUtils.optString("short_description", pdpDefaultObject);
            productInfo.totalRatings = JsonUtils.optInt("total_ratings", pdpDefaultObject);
            productInfo.totalReviews = JsonUtils.optInt("total_reviews", pdpDefaultObject);
            productInfo.legalNotice = JsonUtils.optString("product_highlights", pdpDefaultObject);
            productInfo.isMfcProduct = parseBooleanFlag(pdpDefaultObject, "is_mfc_product");

            productInfo.isShippable = parseBooleanFlag(pdpDefaultObject, "is_shippable");
            productInfo.productStatus = JsonUtils.optString("product_status", pdpDefaultObject);
            productInfo.productShippingEstimation = JsonUtils.optString("product_shipping_estimation", pdpDefaultObject);

            JSONObject productOptionArray = JsonUtils.getJsonObject("product_options", pdpDefaultObject);

            // parseProductOptions skips the posible_combinations key, so the combinations are read
            // separately from the same object just below.
            productInfo.productOptions = parseProductOptions(productOptionArray);

            try {
                JSONObject possibleCombinationObject = JsonUtils.getJsonObject("posible_combinations", productOptionArray);

                JSONArray possibleCombinationsJsonArray = null;

                try {
                    // If the conversion throws, the array stays null and parsePossibleCombinations
                    // returns an empty list.
                    possibleCombinationsJsonArray = JsonUtils.toJsonArray(possibleCombinationObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                productInfo.combinations = parsePossibleCombinations(possibleCombinationsJsonArray);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            productInfo.socialShareMsg = JsonUtils.optString("social_share_msg", pdpDefaultObject);
            productInfo.warranty = productInfo.socialShareMsg;

            productInfo.twitterHashTag = JsonUtils.optString("twitter_hash_tag", pdpDefaultObject);

            // wholesale product features
            productInfo.isWholesaleProduct = parseBooleanFlag(pdpDefaultObject, "is_wholesale_product");
            // A min_qty that parses to 0 becomes a pack size of 1, so the field is never 0; "6"
            // gives 6.
            productInfo.packSize = NumberUtils.parseIntOrZero(JsonUtils.optString("min_qty", pdpDefaultObject)) == 0 ? 1 : NumberUtils.parseIntOrZero(
                    JsonUtils.optString("min_qty", pdpDefaultObject));
            // Only a qty_step of exactly "0" is replaced by "1"; any other text, including an
            // empty one, is copied unchanged.
            productInfo.deliveryDate = "0".equalsIgnoreCase(
                    JsonUtils.optString("qty_step", pdpDefaultObject)) ? "1" : JsonUtils.optString("qty_step", pdpDefaultObject);
            // Price tiers and bulk discounts are read from the same product object.
            productInfo.priceList = parsePrices(pdpDefaultObject);
            productInfo.productOnBulkDiscount = parseBooleanFlag(pdpDefaultObject, "product_on_bulk_discount");

            // Point Rewards
            productInfo.pointsInfo = parsePointsInfo(pdpDefaultObject);

            productInfo.isExpressDelivery = parseBooleanFlag(pdpDefaultObject, "is_master");
            productInfo.seller = JsonUtils.optString("master_id", pdpDefaultObject);
            productInfo.productZone = JsonUtils.optString("product_zone", pdpDefaultObject);

            productInfo.showSizeChart = JsonUtils.optYesNo("show_size_chart", pdpDefaultObject);
            productInfo.trackingZoneShippingChargeChange = JsonUtils.optInt("tracking_zone_shipping_charge_change", pdpDefaultObject);
            productInfo.maxDeliveryDays = JsonUtils.optInt("shipping_delta_amount", pdpDefaultObject);
            productInfo.shippingDeltaType = JsonUtils.optString("shipping_delta_type", pdpDefaultObject);
            productInfo.retailPrice = JsonUtils.optString("retail_price", pdpDefaultObject);
            productInfo.bulkDiscounts = parseBulkDiscounts(pdpDefaultObject);
            productInfo.breadcrumb = JsonUtils.optString("breadcrumb", productInfoJson);
            productInfo.canonicalSeoName = JsonUtils.optString("canonical_seo_name", productInfoJson);

            productInfo.isNew = parseBooleanFlag(pdpDefaultObject, "enable_buy_now");
            // product_id_new replaces the product id read earlier, with that earlier value passed
            // as the third argument.
            productInfo.productId = JsonUtils.optString("product_id_new", pdpDefaultObject, productInfo.productId);
            productInfo.isBestseller = parseBooleanFlag(pdpDefaultObject, "show_discontinued_label");
            productInfo.isSponsored = parseBooleanFlag(pdpDefaultObject, "sales_booster");

            productInfo.conditions = parseProductConditions(productInfoJson);

            productInfo.extendedWarranties = parseExtendedWarranties(productInfoJson);

            productInfo.cashbackPoints = JsonUtils.optInt("is_replacement_policy_product", pdpDefaultObject);
            productInfo.cashbackText = JsonUtils.optString("replacement_policy_product_text", pdpDefaultObject);
            productInfo.maxQuantity = JsonUtils.optInt("show_invite_button", productInfoJson);
            productInfo.shareButtonUrl = JsonUtils.optString("share_button_url", pdpDefaultObject);
            productInfo.displayOrder = JsonUtils.optInt("show_express_badge", pdpDefaultObject);

            JSONArray brandInfoJsonArray = JsonUtils.getJsonArray("brand_info", pdpDefaultObject);
            // Only the name of the first brand entry is kept; further entries are ignored.
            if (brandInfoJsonArray != null && brandInfoJsonArray.length() > 0) {
                JSONObject brandInfo = JsonUtils.optJsonObjectAt(0, brandInfoJsonArray);
                productInfo.brand = JsonUtils.optString("name", brandInfo);
            }

            // Category ids
            if (pdpDefaultObject.has("category_ids")) {
                // categoryIds keeps every id in array order, and fabric is set to the last one, so
                // ["12", "340"] gives fabric "340".
                JSONArray catIds = JsonUtils.getJsonArray("category_ids", pdpDefaultObject);
                if (catIds != null && catIds.length() > 0) {
                    productInfo.categoryIds = new String[catIds.length()];
                    for (int i = 0; i < catIds.length(); i++) {
                        productInfo.categoryIds[i] = JsonUtils.optStringAt(i, catIds);
                    }
                    productInfo.fabric = JsonUtils.optStringAt((catIds.length() - 1), catIds);
                }
            }

            try {
                productInfo.productStatusValue = JsonUtils.optString("product_status", pdpDefaultObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            productInfo.promotions = parsePromotions(productInfoJson);

            try {
                JSONObject tpObj = JsonUtils.getJsonObject("tp_info", pdpDefaultObject);
                JSONObject tpDealitem = JsonUtils.getJsonObject("deal_tp", tpObj);

                // isDealTp is set only when deal_tp has a type field, and is true only when that
                // type is "deal_tp" in any case. Otherwise the field keeps its initial value; a
                // JSONException here is logged and parsing continues.
                if (tpDealitem != null && tpDealitem.has("type")) {
                    productInfo.isDealTp = "deal_tp".equalsIgnoreCase(tpDealitem.get("type").toString());
                }
            } catch (JSONException e) {
                LogUtils.logException(e);
            }

            try {
                // The score is halved and scaled by 100 and passed as the text of a double, then a
                // value from NumberUtils.randomInt(1, 4) is added. For popularity_score 0.5 the
                // text is "25.0"; the sign is dropped first, so -0.5 gives the same text.
                productInfo.popularityScore = NumberUtils.parseIntOrZero("" + (Math.abs(JsonUtils.optDouble("popularity_score", pdpDefaultObject)) * 100.0) / 2.0)
                        + NumberUtils.randomInt(1, 4);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            productInfo.badges = parseBadges(pdpDefaultObject);
            productInfo.exclusiveInfo = JsonUtils.optInt("exclusive_info", pdpDefaultObject);
            // variantKey receives the legal info HTML, which is null when legal_info is missing or
            // empty.
            productInfo.variantKey = parseLegalInfo(pdpDefaultObject);

            productInfo.isC1xEnabled = JsonUtils.optYesNo("is_c1x_enabled", pdpDefaultObject);
            productInfo.tracking = JsonUtils.optString("tracking", pdpDefaultObject);
            productInfo.relatedOptions = parseSiblingFeatures(pdpDefaultObject);
            productInfo.skuCode = JsonUtils.optString("pdp_type", pdpDefaultObject);

            // All four fields below are read from reliance_data, which may be null when that key
            // is absent.
            final JSONObject relianceDataJsonObject = JsonUtils.getJsonObject("reliance_data", pdpDefaultObject);
            productInfo.declarationConditions = JsonUtils.optString("declaration_conditions", relianceDataJsonObject);
            productInfo.deliveryPromise = JsonUtils.optString("terms_conditions", relianceDataJsonObject);
            productInfo.description = JsonUtils.optString("reliance_description", relianceDataJsonObject);
            productInfo.installationInfo = JsonUtils.optString("reliance_form_text_small", relianceDataJsonObject);

            //----SuperPrice Product Bean----
            productInfo.isAssembled = JsonUtils.optYesNo("super_price_pdp_feature", productInfoJson);
            productInfo.pdpStyle = JsonUtils.optYesNo("pdp_style", productInfoJson);
            final JSONObject couponDetails = JsonUtils.getJsonObject("coupon_details", productInfoJson);
            productInfo.brandLogo = JsonUtils.optString("applicable_coupon", couponDetails);
            productInfo.ratingCount = JsonUtils.optInt("applicable_coupon_amount", couponDetails);

            // The super price fields are filled only when super_price_data exists; otherwise they
            // keep their initial values.
            if (productInfoJson.has("super_price_data")) {
                final JSONObject superPriceDataObject = JsonUtils.getJsonObject("super_price_data", productInfoJson);
                productInfo.stockLevel = JsonUtils.optInt("super_price", superPriceDataObject);
                productInfo.superPercentage = JsonUtils.optInt("super_percentage", superPriceDataObject);
                productInfo.cluesbucksPlus = JsonUtils.optInt("cluesbucks_plus", superPriceDataObject);
                productInfo.cluesbucks = JsonUtils.optInt("cluesbucks", superPriceDataObject);
            }

            //WhatsApp Notification
            productInfo.whatsappNotification = JsonUtils.optBoolean("whatsapp_notification", pdpDefaultObject);

        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception is printed and a fixed message is sent to the crash log; the bean is
            // still returned below.
            LogUtils.logCrashlytics("Exception in productInfo Parsing");
        }

        return productInfo;
    }

    /**
     * Builds one ProductOptions per key of the product_options object, in the order its key
     * iterator yields, skipping posible_combinations. A null or empty object gives an empty list.
     * An option whose key does not hold a usable object is dropped by the catch, and the loop
     * continues with the next key.
     */
    public ArrayList<ProductOptions> parseProductOptions(JSONObject json) {
        ArrayList<ProductOptions> productOptions = new ArrayList<>();
        if (json != null && json.length() > 0) {
            int index = 0;
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    // posible_combinations lives in the same object but is not an option;
                    // parseProductInfo reads it separately.
                    if ("posible_combinations".equalsIgnoreCase(key)) {
                        continue;
                    }
                    JSONObject optionObj = JsonUtils.getJsonObject(key, json);

                    ProductOptions option = new ProductOptions();
                    option.description = JsonUtils.optString("", optionObj);
                    option.optionId = JsonUtils.optString("option_id", optionObj);
                    option.optionName = JsonUtils.optString("option_name", optionObj);
                    option.optionType = JsonUtils.optString("option_type", optionObj);
                    option.inventory = JsonUtils.optString("inventory", optionObj);
                    option.optionText = JsonUtils.optString("option_text", optionObj);
                    option.showSizeChart = JsonUtils.optInt("show_size_chart", optionObj);
                    option.showColorPallet = JsonUtils.optInt("show_color_pallet", optionObj);
                    option.typeOption = JsonUtils.optString("type_option", optionObj);
                    option.isAmount = JsonUtils.optBoolean("is_amount", optionObj);

                    // Variants also come from an object keyed by variant, not from an array; each
                    // value gives the variant id, option id, name and hex colour.
                    JSONObject variantsJson = JsonUtils.getJsonObject("variants", optionObj);
                    if (variantsJson != null && variantsJson.length() > 0) {
                        Iterator<String> keys = variantsJson.keys();

                        ArrayList<Variant> variants = new ArrayList<>();
                        String vKey;
                        JSONObject vJsonObject;
                        Variant vBean;
                        while (keys.hasNext()) {
                            try {
                                vKey = keys.next();
                                vJsonObject = JsonUtils.getJsonObject(vKey, variantsJson);
                                vBean = new Variant();
                                vBean.variantId = JsonUtils.optString("variant_id", vJsonObject);
                                vBean.optionId = JsonUtils.optString("option_id", vJsonObject);
                                vBean.variantName = JsonUtils.optString("variant_name", vJsonObject);
                                vBean.hexColorCode = JsonUtils.optString("hex_code", vJsonObject);
                                variants.add(vBean);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        option.variants = variants;
                        // An option with exactly one variant has it preselected; with two or more,
                        // none is selected here.
                        if (variants.size() == 1) {
                            option.variants.get(0).isSelected = true;
                        }
                    }
                    // index only grows after an option is added, so it always equals the list size
                    // and this call appends.
                    productOptions.add(index++, option);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return productOptions;
    }

    /**
     * Builds review data from one object: the all, useful and rated review arrays, the per-rating
     * counts and the totals. Each review list is created only when its array exists and is
     * non-empty, so otherwise it keeps whatever a new BeanConverter starts with. The useful and
     * rated lists read fewer fields than the full list.
     */
    public BeanConverter parseReviews(final JSONObject obj) {

        BeanConverter beanConverter = new BeanConverter();
        JSONArray allReviews = JsonUtils.getJsonArray("all_reviews", obj);

        if (allReviews != null && allReviews.length() > 0) {
            beanConverter.allReviews = new ArrayList<>();
            for (int anotherIndex = 0; anotherIndex < allReviews.length(); anotherIndex++) {
                JSONObject aReview = JsonUtils.optJsonObjectAt(anotherIndex, allReviews);
                BeanConverter.OfferItem anotherOfferItem = new BeanConverter.OfferItem();
                anotherOfferItem.postId = JsonUtils.optString("post_id", aReview);
                anotherOfferItem.threadId = JsonUtils.optString("thread_id", aReview);
                anotherOfferItem.name = JsonUtils.optString("name", aReview);
                anotherOfferItem.timestamp = JsonUtils.optString("timestamp", aReview);
                anotherOfferItem.userId = JsonUtils.optString("user_id", aReview);
                anotherOfferItem.ipAddress = JsonUtils.optString("ip_address", aReview);
                anotherOfferItem.status = JsonUtils.optString("status", aReview);
                anotherOfferItem.message = JsonUtils.optString("message", aReview);
                anotherOfferItem.ratingValue = JsonUtils.optString("rating_value", aReview);
                anotherOfferItem.postId = JsonUtils.optString("post_id", aReview);
                anotherOfferItem.isCertifiedBuyer = JsonUtils.optString("is_certified_buyer", aReview);
                beanConverter.allReviews.add(anotherOfferItem);
            }
        }

        JSONArray usefulReviews = JsonUtils.getJsonArray("useful_review", obj);
        if (usefulReviews != null && usefulReviews.length() > 0) {
            beanConverter.usefulReviews = new ArrayList<>();
            for (int uRIndex = 0; uRIndex < usefulReviews.length(); uRIndex++) {
                JSONObject aReview = JsonUtils.optJsonObjectAt(uRIndex, usefulReviews);
                BeanConverter.OfferItem anotherOfferItem = new BeanConverter.OfferItem();
                anotherOfferItem.name = JsonUtils.optString("name", aReview);
                anotherOfferItem.threadId = JsonUtils.optString("thread_id", aReview);
                // Only the useful list carries the useful count; the other two lists never set it.
                anotherOfferItem.useful = JsonUtils.optString("useful", aReview);
                anotherOfferItem.ratingValue = JsonUtils.optString("rating_value", aReview);
                anotherOfferItem.timestamp = JsonUtils.optString("timestamp", aReview);
                anotherOfferItem.message = JsonUtils.optString("message", aReview);
                anotherOfferItem.isCertifiedBuyer = JsonUtils.optString("is_certified_buyer", aReview);
                beanConverter.usefulReviews.add(anotherOfferItem);
            }
        }

        JSONArray ratedReviews = JsonUtils.getJsonArray("rated_review", obj);
        if (ratedReviews != null && ratedReviews.length() > 0) {
            beanConverter.ratedReviews = new ArrayList<>();
            for (int rRIndex = 0; rRIndex < ratedReviews.length(); rRIndex++) {
                JSONObject aReview = JsonUtils.optJsonObjectAt(rRIndex, ratedReviews);
                BeanConverter.OfferItem anotherOfferItem = new BeanConverter.OfferItem();
                anotherOfferItem.name = JsonUtils.optString("name", aReview);
                anotherOfferItem.timestamp = JsonUtils.optString("timestamp", aReview);
                anotherOfferItem.threadId = JsonUtils.optString("thread_id", aReview);
                anotherOfferItem.ratingValue = JsonUtils.optString("rating_value", aReview);
                anotherOfferItem.message = JsonUtils.optString("message", aReview);
                anotherOfferItem.isCertifiedBuyer = JsonUtils.optString("is_certified_buyer", aReview);

                beanConverter.ratedReviews.add(anotherOfferItem);
            }
        }

        // detailRating is always replaced with a new map, so after this call it is never null,
        // even when detail_rating is absent.
        beanConverter.detailRating = new HashMap<>();

        final JSONObject detailRatingJsonObject = JsonUtils.getJsonObject("detail_rating", obj);
        if (detailRatingJsonObject != null) {
            Iterator<String> iterator = detailRatingJsonObject.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // Every key is copied with its int value, so {"5": 12, "4": 3} gives 5 to 12 and 4
                // to 3.
                beanConverter.detailRating.put(key, JsonUtils.optInt(key, detailRatingJsonObject));
            }
        }

        // Setting Average rating and total rating & total reviews
        beanConverter.averageRating = NumberUtils.parseFloatOrZero(JsonUtils.optString("average_rating", obj));
        // The average is parsed as a float, while the two totals are read as ints.
        beanConverter.totalRatings = JsonUtils.optInt("total_ratings", obj);
        beanConverter.totalReviews = JsonUtils.optInt("total_reviews", obj);

        return beanConverter;

    }

    /**
     * Builds one size chart per unit key of table_data, in the order its key iterator yields. Each
     * chart repeats the same top-level result, rows, columns, image, brand and category fields,
     * and the unit key is stored on the chart. A missing response or table_data gives an empty
     * list.
     */
    public ArrayList<SizeChartBeanNew> parseSizeCharts(JSONObject responseJSONObject) {
        ArrayList<SizeChartBeanNew> sizeCharts = new ArrayList<>();
        SizeChartBeanNew scb;
        if (AppUtils2.isNotEmpty(responseJSONObject)) {
            JSONObject tableData = JsonUtils.getJsonObject("table_data", responseJSONObject);
            if (AppUtils2.isNotEmpty(tableData)) {
                JSONObject jsonObject;
                JSONArray jsonArray;
                Iterator<String> keys = tableData.keys();
                while (keys.hasNext()) {
                    scb = new SizeChartBeanNew();
                    SizeChartBean scBean = new SizeChartBean();
                    // These header fields are read again for every unit, so each chart gets its
                    // own SizeChartBean with identical header values.
                    scBean.result = JsonUtils.optString("result", responseJSONObject, "");
                    scBean.rows = NumberUtils.parseIntOrZero(JsonUtils.optString("rows", responseJSONObject));
                    scBean.columns = NumberUtils.parseIntOrZero(JsonUtils.optString("columns", responseJSONObject));
                    scBean.imageUrl = JsonUtils.optString("image_path", responseJSONObject);
                    scBean.brand = JsonUtils.optString("brand", responseJSONObject);
                    scBean.categoryId = JsonUtils.optString("category_id", responseJSONObject);
                    String key = keys.next();
                    scb.unit = key;
                    // An empty key produces no chart; the beans built for it are discarded.
                    if (AppUtils2.isNotEmpty(key)) {
                        jsonArray = JsonUtils.getJsonArray(key, tableData);

                        if (jsonArray != null) {
                            try {
                                if (jsonArray.length() > 0) {
                                    // The column count from the response is replaced by the length
                                    // of the first row, so a first row of four cells gives 4
                                    // whatever columns said.
                                    scBean.columns = JsonUtils.optJsonArrayAt(0, jsonArray).length();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        scBean.tableRows = new ArrayList<>();
                        if (jsonArray != null) {
                            for (int row = 0; row < jsonArray.length(); row++) {
                                try {
                                    JSONArray rowCells = JsonUtils.optJsonArrayAt(row, jsonArray);
                                    ArrayList<SizeChartTableColumn> sizeChartTableColumns = new ArrayList<>();
                                    if (rowCells != null) {
                                        for (int col = 0; col < rowCells.length(); col++) {
                                            try {
                                                jsonObject = JsonUtils.optJsonObjectAt(col, rowCells);
                                                // Each cell's row and col numbers come from the cell
                                                // object, while the cell text is the whole element
                                                // read as a string.
                                                SizeChartTableColumn column = new SizeChartTableColumn(
                                                        NumberUtils.parseIntOrZero(JsonUtils.optString("row", jsonObject)),
                                                        NumberUtils.parseIntOrZero(JsonUtils.optString("col", jsonObject)),
                                                        rowCells.getString(col));

                                                sizeChartTableColumns.add(column);
                                            } catch (Exception e) {
                                                // A failing cell is skipped, so that row ends up
                                                // shorter; a failing row is skipped by the outer
                                                // catch.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    SizeChartTableRow r = new SizeChartTableRow(sizeChartTableColumns);
                                    scBean.tableRows.add(r);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        scb.sizeChartBean = scBean;
                        sizeCharts.add(scb);
                    }
                }
            }
        }
        return sizeCharts;
    }

    /**
     * Parses a recommendation response into a list that holds at most one bean. A null parse or an
     * exception gives an empty list, and the exception is logged.
     */
    public List<FeatureRecommendationBean> parseFeatureRecommendations(String jsonString) {
        List<FeatureRecommendationBean> list = new ArrayList<>();

        try {
            JSONObject jsonObject = JsonUtils.parseJsonObject(jsonString);
            if (jsonObject != null) {
                FilterArray filterArray;
                JSONArray jsonArray;
                JSONObject resObject;
                List<FilterArray> filters = new ArrayList<>();

                FeatureRecommendationBean bean = new FeatureRecommendationBean();
                bean.status = JsonUtils.optString("status", jsonObject);
                bean.message = JsonUtils.optString("msg", jsonObject);
                bean.mainCategoryId = JsonUtils.optString("main_category_id", jsonObject);
                bean.mainCateoryName = JsonUtils.optString("main_cateory_name", jsonObject);
                bean.mainCategorySeoPath = JsonUtils.optString("main_category_seo_path", jsonObject);

                // Each filter entry keeps its title, filter param and value, sort field and order,
                // source and full filter string.
                jsonArray = JsonUtils.getJsonArray("filters", jsonObject);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        filterArray = new FilterArray();

                        resObject = JsonUtils.optJsonObjectAt(i, jsonArray);

                        filterArray.title = JsonUtils.optString("title", resObject);
                        filterArray.filterParam = JsonUtils.optString("filter_param", resObject);
                        filterArray.filterValue = JsonUtils.optString("filter_value", resObject);
                        filterArray.sortBy = JsonUtils.optString("sort_by", resObject);
                        filterArray.sortOrder = JsonUtils.optString("sort_order", resObject);
                        filterArray.fsrc = JsonUtils.optString("fsrc", resObject);
                        filterArray.filterString = JsonUtils.optString("filter_string", resObject);

                        filters.add(filterArray);
                    }
                }
                // filters is set even when no filter entries were found, so it is an empty list
                // rather than null.
                bean.filtersJonArray = filters;
                list.add(bean);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return list;
    }

    /**
     * Reads the product array under response into sponsored product beans. Returns null, not an
     * empty list, when the array is missing or empty, so callers must check for null.
     */
    public ArrayList<SponseredProductsBean> parseSponsoredProducts(String jsonString) {
        JSONObject jsonObject = JsonUtils.parseJsonObject(jsonString);
        JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
        JSONArray auctionArray = JsonUtils.getJsonArray("product", responseObject);

        if (auctionArray != null && auctionArray.length() != 0) {
            ArrayList<SponseredProductsBean> sponseredProductsBeans = new ArrayList<>();
            SponseredProductsBean bean;
            JSONObject object;
            for (int i = 0; i < auctionArray.length(); i++) {
                object = JsonUtils.optJsonObjectAt(i, auctionArray);

                bean = new SponseredProductsBean();
                bean.productId = JsonUtils.optString("product_id", object);
                bean.productName = JsonUtils.optString("product", object);
                bean.productUrl = JsonUtils.optString("product_url", object);
                bean.imageUrl = JsonUtils.optString("image_url", object);
                // List price, price and third price are read as ints; the other fields stay
                // strings.
                bean.listPrice = JsonUtils.optInt("list_price", object);
                bean.price = JsonUtils.optInt("price", object);
                bean.targetUrl = JsonUtils.optString("imp_tracker", object);
                bean.thirdPrice = JsonUtils.optInt("third_price", object);
                bean.impTracker = JsonUtils.optString("imp_tracker", object);
                // Super price data may come nested under super_price_data or directly on the
                // product; the nested form wins when that key exists.
                if (object != null && object.has("super_price_data")) {
                    final JSONObject superPriceDataObject = JsonUtils.getJsonObject("super_price_data", object);
                    bean.superPrice = JsonUtils.optString("super_price", superPriceDataObject);
                    bean.superPercentage = JsonUtils.optString("super_percentage", superPriceDataObject);
                    bean.isSuperPriceFeature = JsonUtils.optInt("super_price_pdp_feature", superPriceDataObject);
                } else {
                    bean.superPrice = JsonUtils.optString("super_price", object);
                    bean.superPercentage = JsonUtils.optString("super_percentage", object);
                    bean.isSuperPriceFeature = JsonUtils.optInt("super_price_pdp_feature", object);
                }


                sponseredProductsBeans.add(bean);
            }

            return sponseredProductsBeans;
        }

        return null;
    }

    /**
     * Reads the native array into the same bean type used for sponsored products. Returns null
     * when the array is missing or empty.
     */
    public ArrayList<SponseredProductsBean> parseNativeAds(String jsonString) {
        JSONObject jsonObject = JsonUtils.parseJsonObject(jsonString);
        JSONArray jsonArray = JsonUtils.getJsonArray("native", jsonObject);

        if (jsonArray != null && jsonArray.length() != 0) {
            ArrayList<SponseredProductsBean> sponseredProductsBeans = new ArrayList<>();
            SponseredProductsBean bean;

            JSONObject object;
            for (int i = 0; i < jsonArray.length(); i++) {
                object = JsonUtils.optJsonObjectAt(i, jsonArray);

                bean = new SponseredProductsBean();
                bean.productId = JsonUtils.optString("ext_id", object);
                bean.productName = JsonUtils.optString("name", object);
                bean.productUrl = JsonUtils.optString("product_url", object);
                bean.imageUrl = JsonUtils.optString("image_url", object);
                // The fields are mapped from other keys here: listPrice from price, price from
                // sale_price, thirdPrice from discount_percentage, productId from ext_id and
                // productName from name.
                bean.listPrice = JsonUtils.optInt("price", object);
                bean.price = JsonUtils.optInt("sale_price", object);
                bean.targetUrl = JsonUtils.optString("target_url", object);
                bean.thirdPrice = JsonUtils.optInt("discount_percentage", object);
                bean.impTracker = JsonUtils.optString("imp_tracker", object);

                sponseredProductsBeans.add(bean);
            }

            return sponseredProductsBeans;
        }

        return null;
    }

}
