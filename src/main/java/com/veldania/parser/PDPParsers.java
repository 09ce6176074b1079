/*
 * Turns JSON responses for a product detail screen into beans: product info, options and variants,
 * reviews, size charts, sponsored items, feature HTML and invite or like data. getProductInfo is
 * the main entry point. It checks the status, reads the response, and fills a ProductInfoBean by
 * calling the private helpers for combinations, prices, points, bulk discounts, conditions,
 * warranties, promotions, badges and legal HTML, plus the public getProductOptions and
 * getSiblingFeatureInfo. The class keeps no state between calls apart from a constant tag, so its
 * methods can be called in any order. Most reads go through JsonUtils opt-style calls, and many
 * loops catch exceptions per entry, so one bad entry is skipped without ending the parse.
 */
package com.veldania.parser;

import android.app.Activity;

import com.veldania.bean.PDP.BulkDiscount;
import com.veldania.bean.pdp.CodInfoBean;
import com.veldania.bean.PDP.ExtendedWarranty;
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
import com.veldania.bean.pdp.SizeChartTableColumn;
import com.veldania.bean.pdp.SizeChartTableRow;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.pdp.Variant;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDPParsers {
    private final String TAG = PDPParsers.class.getName();

    /***
     * parser to get product info bean
     *
     * @param dataJsonObject Jsonobject for PDP
     * @param isProduct      boolean for whether directly getting product_info
     * @return product info bean of parsed model
     */
    public ProductInfoBean getProductInfo(JSONObject dataJsonObject, boolean isProduct) {

        // The parse continues only when status equals "success" or "200", ignoring case. Any other
        // status, or a missing one, falls through to the null return at the bottom of the method.
        String status = JsonUtils.optString("status", dataJsonObject);
        if ("success".equalsIgnoreCase(status) || "200".equalsIgnoreCase(status)) {

            JSONObject responseJsonObject = JsonUtils.getJsonObject("response", dataJsonObject);

            // An absent or empty response object also ends in the null return, before any bean is
            // created.
            if (responseJsonObject != null && responseJsonObject.length() > 0) {

                //unboxing videos
                ArrayList<UnBoxingVideosBean> arrayListUnBoxingBean = new ArrayList<UnBoxingVideosBean>();
                // Unboxing videos are read from the top-level response before it may be narrowed
                // to product_info, so they are found there whichever way isProduct is set. Entries
                // keep their array order, which matters because only the last one is later checked
                // for the image carousel.
                if (responseJsonObject.has("unboxing_videos")) {
                    JSONArray mUnboxingVideosJsonArray = JsonUtils.getJsonArray("unboxing_videos", responseJsonObject);
                    // One UnBoxingVideosBean is made per array element. Its six string fields are
                    // copied as they are, and show_on_pdp and content_type are kept as strings for
                    // the later video test.
                    for (int i = 0; i < mUnboxingVideosJsonArray.length(); i++) {
                        UnBoxingVideosBean unBoxingVideosBean = new UnBoxingVideosBean();
                        JSONObject mUnBoxingVideoJsonObject = JsonUtils.optJsonObjectAt(i, mUnboxingVideosJsonArray);
                        unBoxingVideosBean.url = JsonUtils.optString("url", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.date = JsonUtils.optString("date", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.thumbnail = JsonUtils.optString("thumbnail", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.showOnPdp = JsonUtils.optString("show_on_pdp", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.username = JsonUtils.optString("username", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.contentType = JsonUtils.optString("content_type", mUnBoxingVideoJsonObject);
                        arrayListUnBoxingBean.add(unBoxingVideosBean);
                    }
                }

                // keeps the whole response while responseJsonObject may move to product_info
                JSONObject mainResponseJsonObject = responseJsonObject;
                // With isProduct false, the product fields sit in a nested product_info object;
                // with true, the response itself holds them. Fields such as oos_text, breadcrumb,
                // promotions and coupon_details are still read from mainResponseJsonObject in both
                // cases.
                if (isProduct == false) {
                    responseJsonObject = JsonUtils.getJsonObject("product_info", responseJsonObject);
                }

                // If product_info is missing or empty, the method returns null even though the
                // outer response passed the status check.
                if (responseJsonObject != null && responseJsonObject.length() > 0) {
                    ProductInfoBean bean = new ProductInfoBean();

                    bean.oosText = JsonUtils.optString("oos_text", mainResponseJsonObject);

                    // The videos list is attached even when it is empty, and this happens before
                    // every return of the bean, so the field is non-null on each returned bean.
                    bean.unBoxingVideosBeanArrayList = arrayListUnBoxingBean;
                    try {
                        bean.objectId = JsonUtils.optString("object_id", dataJsonObject);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            LogUtils.logException("Exception in productInfo Parsing");
                            return bean;
                        }

                    }

                    try {
                        // The response's object_id replaces the value just read from
                        // dataJsonObject, so the one kept is the value inside the response.
                        bean.objectId = JsonUtils.optString("object_id", mainResponseJsonObject);
                        bean.websiteLink = JsonUtils.optString("website_link", responseJsonObject);
                        bean.productId = JsonUtils.optString("product_id", responseJsonObject);
                        bean.metaCategory = JsonUtils.optString("meta_category",
                                responseJsonObject);
                        // Prices and quantities arrive as JSON strings and are converted with
                        // NumberUtils.parseIntOrZero rather than read as JSON numbers.
                        bean.listPrice = NumberUtils.parseIntOrZero(
                                JsonUtils.optString("list_price", responseJsonObject));

                        try {
                            // The product name is lowercased and then passed to
                            // WordUtils.capitalize. If either step throws, the raw product string
                            // is stored instead, so a failure here does not abort the rest of the
                            // parse.
                            String product = JsonUtils.optString("product", responseJsonObject);
                            bean.productName = (WordUtils.capitalize(product.toLowerCase()));

                        } catch (Exception e) {
                            bean.productName = JsonUtils.optString("product", responseJsonObject);
                            e.printStackTrace();
                        }

                        bean.price = NumberUtils.parseIntOrZero(
                                JsonUtils.optString("price", responseJsonObject));
                        bean.thirdPrice = NumberUtils.parseIntOrZero(
                                JsonUtils.optString("third_price", responseJsonObject));
                        bean.averageRating = JsonUtils.optString("average_rating", responseJsonObject);
                        bean.availableQty = NumberUtils.parseIntOrZero(
                                JsonUtils.optString("amount", responseJsonObject));
                        bean.shippingFreight = JsonUtils.optInt("shipping_freight", responseJsonObject);
                        bean.productBadge = NumberUtils.parseIntOrZero(
                                JsonUtils.optString("product_badge", responseJsonObject, "0"));
                        // is_returnable counts as true only for "Y" in any case. The "N" default
                        // makes a missing key false.
                        bean.isReturnable = "Y".equalsIgnoreCase(
                                JsonUtils.optString("is_returnable", responseJsonObject, "N"));

                        // free_shipping and is_cod are assigned only when the key exists, so a
                        // missing key leaves the bean's starting value. Failures from getString
                        // are printed and otherwise ignored in the same way.
                        if (responseJsonObject.has("free_shipping")) {
                            try {
                                bean.freeShipping = responseJsonObject.getString("free_shipping").equalsIgnoreCase("Y");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (responseJsonObject.has("is_cod")) {
                            try {
                                if (responseJsonObject.getString("is_cod").equalsIgnoreCase("Y")) {
                                    bean.isCod = true;
                                } else bean.isCod = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // hide_shipping is numeric, and only the value 1 turns it on; 0, 2 or a
                        // missing key give false.
                        bean.hideShipping = JsonUtils.optInt("hide_shipping", responseJsonObject) == 1;
                        bean.promotionId = JsonUtils.optString("promotion_id", responseJsonObject);
                        JSONArray extraImagesJsonArray = JsonUtils
                                .getJsonArray("extra_images", responseJsonObject);

                        // Layout of imageUrls: slot 0 holds the main image, slots 1..n the extra
                        // images in order, and, when a video qualifies, one more slot at the end
                        // holds its URL. For example, 3 extra images plus a qualifying video give
                        // length 5 (main, three extras, video); without the video the length is 4.
                        if (extraImagesJsonArray != null && extraImagesJsonArray.length() > 0) {

                            bean.imageUrls = new String[extraImagesJsonArray.length() + 1];
                            // individual entry of bean for Video Url

                            if (AppUtils2.isNotEmpty(arrayListUnBoxingBean)) {
                                int iUnBox = arrayListUnBoxingBean.size() - 1;
                                if (iUnBox >= 0) {
                                    UnBoxingVideosBean unBoxingVideosBean = arrayListUnBoxingBean.get(iUnBox);
                                    if (unBoxingVideosBean.showOnPdp.equalsIgnoreCase("2") &&
                                            unBoxingVideosBean.contentType.equalsIgnoreCase("video")) {
                                        // The reallocation must come before slot 0 and the extras
                                        // are written, because the new array replaces the old one
                                        // and anything stored earlier would be lost.
                                        bean.imageUrls = new String[extraImagesJsonArray.length() + 2];
                                        int urlLength = bean.imageUrls.length;
                                        bean.imageUrls[urlLength - 1] = unBoxingVideosBean.url;
                                        bean.thumbnail = unBoxingVideosBean.thumbnail;
                                    }
                                }
                            }
                            // The main image prefers image_path_custom_640 and falls back to
                            // image_path, as in the branch with no extra images.
                            if (responseJsonObject.has("image_path_custom_640")) {
                                bean.imageUrls[0] = JsonUtils.optString("image_path_custom_640", responseJsonObject);
                            } else {
                                bean.imageUrls[0] = JsonUtils.optString("image_path", responseJsonObject);
                            }

                            // Each extra-image object prefers the "640X1" key, then "320X1", and
                            // otherwise uses the value under the last key its iterator yields. A
                            // failing entry is skipped and its slot stays null, so callers can
                            // meet null entries between valid URLs.
                            for (int i = 0; i < extraImagesJsonArray.length(); i++) {
                                try {
                                    JSONObject extraImageJsonObject = JsonUtils.optJsonObjectAt(i, extraImagesJsonArray);
                                    if (extraImageJsonObject.has("640X1"))
                                        bean.imageUrls[i + 1] = JsonUtils.optString("640X1", extraImageJsonObject);
                                    else if (extraImageJsonObject.has("320X1"))
                                        bean.imageUrls[i + 1] = JsonUtils.optString("320X1", extraImageJsonObject);
                                    else {
                                        Iterator<String> iterator;
                                        iterator = extraImageJsonObject.keys();
                                        // If the object has no keys at all, key stays null, and
                                        // that null is what gets passed to JsonUtils.optString.
                                        String key = null;
                                        while (iterator.hasNext()) {
                                            key = iterator.next();
                                        }
                                        bean.imageUrls[i + 1] = JsonUtils.optString(key, extraImageJsonObject);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {

                            // Without extra images the array has one slot for the main image, or
                            // two when the last unboxing entry is a qualifying video, which then
                            // sits at index 1.
                            bean.imageUrls = new String[1];

                            // individual entry of bean for Video Url
                            if (AppUtils2.isNotEmpty(arrayListUnBoxingBean)) {
                                int iUnBox = arrayListUnBoxingBean.size() - 1;
                                if (iUnBox >= 0) {
                                    UnBoxingVideosBean unBoxingVideosBean = arrayListUnBoxingBean.get(iUnBox);
                                    if (unBoxingVideosBean.showOnPdp.equalsIgnoreCase("2") &&
                                            unBoxingVideosBean.contentType.equalsIgnoreCase("video")) {
                                        bean.imageUrls = new String[2];
                                        int urlLength = bean.imageUrls.length;
                                        bean.imageUrls[urlLength - 1] = unBoxingVideosBean.url;
                                        bean.thumbnail = unBoxingVideosBean.thumbnail;
                                    }
                                }
                            }
                            if (responseJsonObject.has("image_path_custom_640")) {
                                bean.imageUrls[0] = JsonUtils.optString("image_path_custom_640", responseJsonObject);
                            } else {
                                bean.imageUrls[0] = JsonUtils.optString("image_path", responseJsonObject);
                            }
                        }
                        bean.fullDescription = JsonUtils.optString("full_description", responseJsonObject);
                        bean.shortDescription = JsonUtils.optString("short_description", responseJsonObject);
                        bean.totalRatings = JsonUtils.optInt("total_ratings", responseJsonObject);
                        bean.totalReviews = JsonUtils.optInt("total_reviews", responseJsonObject);
                        bean.isMFCProduct = setBooleanValue(responseJsonObject, "is_mfc_product");
                        bean.isShippable = setBooleanValue(responseJsonObject, "is_shippable");
                        bean.status = JsonUtils.optString("product_status", responseJsonObject);
                        bean.productShippingEstimation = JsonUtils.optString("product_shipping_estimation", responseJsonObject);

                        // getProductOptions builds one entry per key of product_options except
                        // posible_combinations, which the next block parses separately.
                        JSONObject productOptionsJsonObject = JsonUtils.getJsonObject("product_options", responseJsonObject);
                        bean.productOptions = getProductOptions(productOptionsJsonObject);

                        try {
                            // Combinations arrive as an object and are turned into an array by
                            // JsonUtils.toJsonArray. If that conversion throws, null is passed on,
                            // and getPossibleCombinations loops only when AppUtils2.isNotEmpty
                            // accepts the array. The outer catch keeps any other failure here from
                            // ending the product parse.
                            JSONObject jsonObject = JsonUtils.getJsonObject("posible_combinations", productOptionsJsonObject);
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = JsonUtils.toJsonArray(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bean.possibleCombinationsList = getPossibleCombinations(jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bean.socialShareMsg = JsonUtils.optString("social_share_msg", responseJsonObject);
                        bean.twitterHashTag = JsonUtils.optString("twitter_hash_tag", responseJsonObject);
                        bean.isWholesaleProduct = setBooleanValue(responseJsonObject, "is_wholesale_product");
                        // A min_qty that parses to 0 becomes 1, so the stored minimum is never
                        // zero. For example "5" stays 5 and "0" becomes 1. The string is parsed
                        // twice, once for the test and once for the value.
                        bean.minQty = NumberUtils.parseIntOrZero(
                                JsonUtils.optString("min_qty", responseJsonObject)) == 0 ? 1
                                : NumberUtils.parseIntOrZero(JsonUtils.optString("min_qty", responseJsonObject));
                        // qty_step stays a string. Only an exact "0" is replaced by "1"; any other
                        // value, including whatever optString gives for a missing key, is kept as
                        // it is.
                        bean.qtyStep = "0".equalsIgnoreCase(
                                JsonUtils.optString("qty_step", responseJsonObject)) ? "1"
                                : JsonUtils.optString("qty_step", responseJsonObject);

                        //prices
                        bean.pricesList = getPrices(responseJsonObject);

                        bean.isProductOnBulkDiscount = setBooleanValue(responseJsonObject, "product_on_bulk_discount");

                        //points info
                        bean.pointsInfo = getPointsInfo(responseJsonObject);

                        bean.isMaster = setBooleanValue(responseJsonObject, "is_master");
                        bean.masterId = JsonUtils.optString("master_id", responseJsonObject);
                        bean.productZone = JsonUtils.optString("product_zone", responseJsonObject);
                        bean.showSizeChart = JsonUtils.optYesNo("show_size_chart", responseJsonObject);
                        bean.trackingZoneShippingChargeChange = JsonUtils.optInt("tracking_zone_shipping_charge_change", responseJsonObject);
                        bean.shippingDeltaAmount = JsonUtils.optInt("shipping_delta_amount", responseJsonObject);
                        bean.shippingDeltaType = JsonUtils.optString("shipping_delta_type", responseJsonObject);
                        bean.retailPrice = JsonUtils.optString("retail_price", responseJsonObject);
                        bean.bulkDiscountList = getBulkDiscount(responseJsonObject);
                        bean.breadCrumb = JsonUtils.optString("breadcrumb", mainResponseJsonObject);
                        bean.canonicalSeoName = JsonUtils.optString("canonical_seo_name", mainResponseJsonObject);

                        bean.enableBuyNow = setBooleanValue(responseJsonObject, "enable_buy_now");
                        // product_id_new overrides product_id when present. The earlier product_id
                        // is passed as the fallback, so the field keeps its old value when the new
                        // key is absent.
                        bean.productId = JsonUtils.optString("product_id_new", responseJsonObject, bean.productId);
                        bean.showDiscontinuedLabel = setBooleanValue(responseJsonObject, "show_discontinued_label");
                        bean.salesBooster = setBooleanValue(responseJsonObject, "sales_booster");
                        // Product conditions, extended warranties, promotions and
                        // show_invite_button are read from the whole response, not from the
                        // product object.
                        bean.productConditionsList = getProductCondition(mainResponseJsonObject);
                        bean.extendedWarrantyList = getExtendedWarrantyInfo(mainResponseJsonObject, bean);
                        bean.isReplacementPolicyProduct = JsonUtils.optInt("is_replacement_policy_product", responseJsonObject);
                        bean.replacementPolicyProductText = JsonUtils.optString("replacement_policy_product_text", responseJsonObject);
                        bean.showInviteButton = JsonUtils.optInt("show_invite_button", mainResponseJsonObject);
                        // Category ids are copied in order, and the last one is also kept as
                        // leafCategoryId; for ["10","25","87"] the leaf is "87". Without the key,
                        // or with an empty array, both fields keep their defaults.
                        if (responseJsonObject.has("category_ids")) {
                            JSONArray categoryIdsJsonArray = JsonUtils.getJsonArray("category_ids", responseJsonObject);
                            if (categoryIdsJsonArray != null && categoryIdsJsonArray.length() > 0) {
                                bean.categoryIds = new String[categoryIdsJsonArray.length()];
                                for (int i = 0; i < categoryIdsJsonArray.length(); i++) {
                                    bean.categoryIds[i] = JsonUtils.optStringAt(i, categoryIdsJsonArray);
                                }
                                bean.leafCategoryId = JsonUtils.optStringAt(categoryIdsJsonArray.length() - 1, categoryIdsJsonArray);
                            }
                        }
                        try {
                            bean.productStatus = JsonUtils.optString("product_status", responseJsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        bean.promotionList = getPromotions(mainResponseJsonObject);
                        try {
                            // isRbProduct becomes true when tp_info.deal_tp.type equals "deal_tp"
                            // ignoring case. A missing deal_tp object or a missing type leaves it
                            // unset.
                            JSONObject tpInfo = JsonUtils.getJsonObject("tp_info", responseJsonObject);
                            JSONObject dealTp = JsonUtils.getJsonObject("deal_tp", tpInfo);
                            if (dealTp != null) {
                                if (dealTp.has("type"))
                                    bean.isRbProduct = "deal_tp".equalsIgnoreCase(dealTp.get("type").toString());
                            }
                        } catch (JSONException jex) {
                            LogUtils.logException(jex);
                        }

                        try {
                            // The score is |popularity_score| × 100 / 2, converted through its
                            // string form, plus a value from NumberUtils.randomInt(1, 4). For a
                            // popularity of 0.8 the base is 40.0, and the string "40.0" is what
                            // parseIntOrZero receives. Because of the random part, two parses of
                            // the same response can give different scores.
                            double productPopularity = JsonUtils.optDouble("popularity_score", responseJsonObject);

                            double makePercentPopularity = (Math.abs(productPopularity) * 100.0) / 2.0;

                            int randomRating = NumberUtils.randomInt(1, 4);
                            bean.popularityScore = NumberUtils.parseIntOrZero("" + makePercentPopularity) + randomRating;
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }

                        // Badges, legal HTML and sibling features come from helpers that read only
                        // the product object.
                        bean.badgesInfoList = getBadgeInfo(responseJsonObject);
                        bean.exclusiveInfo = JsonUtils.optInt("exclusive_info", responseJsonObject);
                        bean.legalInfoHtml = getLegalInfo(responseJsonObject);

                        bean.showInHouseAdzone = JsonUtils.optYesNo("is_c1x_enabled", responseJsonObject);
                        bean.tracking = JsonUtils.optString("tracking", responseJsonObject);
                        bean.siblingFeaturesList = getSiblingFeatureInfo(responseJsonObject);
                        bean.pdpType = JsonUtils.optString("pdp_type", responseJsonObject);
                        JSONObject relianceDataJson = JsonUtils.getJsonObject("reliance_data", responseJsonObject);
                        bean.relianceDeclarationConditions = JsonUtils.optString("declaration_conditions", relianceDataJson);
                        bean.relianceTermsConditions = JsonUtils.optString("terms_conditions", relianceDataJson);
                        bean.relianceDescription = JsonUtils.optString("reliance_description", relianceDataJson);
                        bean.relianceFormTextSmall = JsonUtils.optString("reliance_form_text_small", relianceDataJson);
                        bean.superPriceEnabled = JsonUtils.optYesNo("super_price_pdp_feature", mainResponseJsonObject);
                        bean.isNewPdp = JsonUtils.optYesNo("pdp_style", mainResponseJsonObject);

                        // The coupon fields come from coupon_details in the whole response, not in
                        // the product object.
                        JSONObject couponDetailsJsonObject = JsonUtils.getJsonObject("coupon_details", mainResponseJsonObject);
                        bean.applicableCoupon = JsonUtils.optString("applicable_coupon", couponDetailsJsonObject);
                        bean.applicableCouponAmount = JsonUtils.optInt("applicable_coupon_amount", couponDetailsJsonObject);
                        return bean;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.logException("Exception in productInfo Parsing");
                        return bean;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Maps each refurbished_product_conditions entry to a ProductCondition with its four type
     * texts, id and highlight. The list is always created, so callers get an empty list, never
     * null, when nothing is present.
     */
    private ArrayList<ProductCondition> getProductCondition(JSONObject dataJsonObject) {
        ArrayList<ProductCondition> productConditionsList = new ArrayList<>();
        JSONArray jsonArray = JsonUtils.getJsonArray("refurbished_product_conditions", dataJsonObject);
        if (AppUtils2.isNotEmpty(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);
                ProductCondition productCondition = new ProductCondition();
                productCondition.type1 = JsonUtils.optString("type1", jsonObject);
                productCondition.type2 = JsonUtils.optString("type2", jsonObject);
                productCondition.type3 = JsonUtils.optString("type3", jsonObject);
                productCondition.type4 = JsonUtils.optString("type4", jsonObject);
                productCondition.id = JsonUtils.optString("id", jsonObject);
                productCondition.highlight = JsonUtils.optString("highlight", jsonObject);
                productConditionsList.add(productCondition);
            }
        }
        return productConditionsList;
    }

    /**
     * Each combination is read in its own try, so a failing entry is left out and the rest still
     * come through. The result is an empty list whenever AppUtils2.isNotEmpty rejects the array.
     */
    private ArrayList<PossibleCombinations> getPossibleCombinations(JSONArray menuJsonArray) {
        ArrayList<PossibleCombinations> possibleCombinationsArrayList = new ArrayList<>();
        if (AppUtils2.isNotEmpty(menuJsonArray)) {
            for (int i = 0; i < menuJsonArray.length(); i++) {
                try {
                    PossibleCombinations possibleCombination = new PossibleCombinations();
                    JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, menuJsonArray);
                    possibleCombination.combination = JsonUtils.optString("combination", jsonObject);
                    possibleCombination.amount = JsonUtils.optString("amount", jsonObject);
                    possibleCombination.combinationhash = JsonUtils.optString("combination_hash", jsonObject);
                    possibleCombinationsArrayList.add(possibleCombination);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return possibleCombinationsArrayList;
    }

    /**
     * Builds an HTML page with one two-column row per legal_info entry: the label on the left at
     * 47% width and the value on the right at 48%. Entries missing either label or value are
     * skipped, so an array where none qualifies still yields the bare <Html><Body></Body></Html>
     * wrapper. Returns null when the array is missing or empty, or when building fails.
     */
    private String getLegalInfo(JSONObject jsonObject) {
        try {
            JSONArray legalInfoJsonArray = JsonUtils.getJsonArray("legal_info", jsonObject);
            if (legalInfoJsonArray != null && legalInfoJsonArray.length() > 0) {
                String legalInfoString = "<Html><Body>";
                for (int i = 0; i < legalInfoJsonArray.length(); i++) {
                    JSONObject legalInfoJsonObject = JsonUtils.optJsonObjectAt(i, legalInfoJsonArray);
                    String value = JsonUtils.optString("value", legalInfoJsonObject);
                    String name = JsonUtils.optString("label", legalInfoJsonObject);
                    if (AppUtils2.isNotEmpty(value) && AppUtils2.isNotEmpty(name)) {
                        legalInfoString += ("<div style=\"float:left;width:47%;height:auto;  color: #2D2D2D;margin-left:3%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">" + name + "</div>" +
                                "<div style=\"float:left;width:48%;height:auto;  color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">" + value + "</div>" + "<div style=\"clear:both\"></div><br>");
                    }
                }
                // The closing tags are added only on the path where the opening tags were written,
                // so the page is always balanced when returned.
                legalInfoString += "</Body></Html>";
                return legalInfoString;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    private ArrayList<BadgesInfo> getBadgeInfo(JSONObject dataJsonObject) {
        JSONArray jsonArray = JsonUtils.getJsonArray("badges_info", dataJsonObject);
        ArrayList<BadgesInfo> badgesInfoArrayList = new ArrayList<>();
        if (AppUtils2.isNotEmpty(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    BadgesInfo badgesInfo = new BadgesInfo();
                    JSONObject jsonObject = JsonUtils.optJsonObjectAt(jsonArray, i);
                    badgesInfo.imageIdentifier = JsonUtils.optString("image_identifier", jsonObject);
                    badgesInfo.text1 = JsonUtils.optString("text1", jsonObject);
                    badgesInfo.position = JsonUtils.optString("position", jsonObject);
                    // The position read from JSON is then replaced: "4" when image_identifier is
                    // "mind" in any case, otherwise "1". So only image_identifier decides the
                    // stored position.
                    if ("mind".equalsIgnoreCase(badgesInfo.imageIdentifier))
                        badgesInfo.position = "4";
                    else
                        badgesInfo.position = "1";
                    badgesInfoArrayList.add(badgesInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return badgesInfoArrayList;
    }

    /**
     * Maps each extended_warrenty entry of the whole response to an ExtendedWarranty, with
     * image_thumb stored as imageUrl and prices kept as strings. Each entry has its own catch, so
     * one bad entry does not drop the others.
     */
    private ArrayList<ExtendedWarranty> getExtendedWarrantyInfo(JSONObject jsonObject, ProductInfoBean bean) {
        JSONArray jsonArray = JsonUtils.getJsonArray("extended_warrenty", jsonObject);

        ArrayList<ExtendedWarranty> extendedWarrantyArrayList = new ArrayList<>();
        if (AppUtils2.isNotEmpty(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ExtendedWarranty extendedWarranty = new ExtendedWarranty();
                    JSONObject jsonObjectW = JsonUtils.optJsonObjectAt(jsonArray, i);
                    extendedWarranty.pid = JsonUtils.optString("pid", jsonObjectW);
                    extendedWarranty.finalPrice = JsonUtils.optString("final_price", jsonObjectW);
                    extendedWarranty.label = JsonUtils.optString("label", jsonObjectW);
                    extendedWarranty.price = JsonUtils.optString("price", jsonObjectW);
                    extendedWarranty.seoName = JsonUtils.optString("seo_name", jsonObjectW);
                    extendedWarranty.imageUrl = JsonUtils.optString("image_thumb", jsonObjectW);

                    extendedWarrantyArrayList.add(extendedWarranty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return extendedWarrantyArrayList;
    }

    /**
     * Reads promotion_text entries from the whole response. Several field names differ from the
     * JSON keys: new_short_description fills offerCondition, TC fills tcText and title fills
     * shortDescription; promotion_id is read as an int.
     */
    private List<PromotionBean> getPromotions(JSONObject dataJsonObject) {
        List<PromotionBean> promotionList = new ArrayList<>();

        JSONArray menuJsonArray = JsonUtils.getJsonArray("promotion_text", dataJsonObject);
        if (menuJsonArray != null && menuJsonArray.length() > 0) {
            for (int i = 0; i < menuJsonArray.length(); i++) {
                try {
                    PromotionBean promotionBean = new PromotionBean();
                    JSONObject dtata = JsonUtils.optJsonObjectAt(i, menuJsonArray);
                    promotionBean.promotionId = JsonUtils.optInt("promotion_id", dtata);
                    promotionBean.offerCondition = JsonUtils.optString("new_short_description", dtata);
                    promotionBean.tcText = JsonUtils.optString("TC", dtata);
                    promotionBean.couponCode = JsonUtils.optString("coupon_code", dtata);
                    promotionBean.shortDescription = JsonUtils.optString("title", dtata);
                    promotionList.add(promotionBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return promotionList;
    }

    /**
     * Bulk discount tiers are copied in order as strings, and a null array gives an empty list.
     * There is no per-entry catch here, so an exception reaches the surrounding catch in
     * getProductInfo.
     */
    private ArrayList<BulkDiscount> getBulkDiscount(JSONObject jsonObject) {
        ArrayList<BulkDiscount> bulkPricesList = new ArrayList<>();
        JSONArray bulkDiscountJsonArray = JsonUtils.getJsonArray("bulk_discount", jsonObject);
        if (bulkDiscountJsonArray != null) {
            for (int i = 0; i < bulkDiscountJsonArray.length(); i++) {
                JSONObject bulkDiscountJsonObject = JsonUtils.optJsonObjectAt(i, bulkDiscountJsonArray);
                BulkDiscount bulkDiscount = new BulkDiscount();
                bulkDiscount.qtyRange = JsonUtils.optString("qty_range", bulkDiscountJsonObject);
                bulkDiscount.price = JsonUtils.optString("price", bulkDiscountJsonObject);
                bulkDiscount.shippingCharge = JsonUtils.optString("shipping_charge", bulkDiscountJsonObject);
                bulkPricesList.add(bulkDiscount);
            }
        }
        return bulkPricesList;
    }

    private List<Prices> getPrices(JSONObject responseJsonObject) {
        List<Prices> pricesList = new ArrayList<>();
        JSONArray pricesJsonArray = JsonUtils.getJsonArray("prices", responseJsonObject);
        if (pricesJsonArray != null) {
            for (int i = 0; i < pricesJsonArray.length(); i++) {
                Prices bean = new Prices();
                JSONObject pricesJsonObject = JsonUtils.optJsonObjectAt(i, pricesJsonArray);
                bean.price = NumberUtils.parseIntOrZero(JsonUtils.optString("price", pricesJsonObject));
                pricesList.add(bean);
            }
        }
        return pricesList;
    }

    /**
     * Rewards are filled only when points_info exists; otherwise pointsInfo.rewards keeps its
     * default. raw_price and price are read even when points_info is missing, in which case a null
     * object is passed to JsonUtils.optInt.
     */
    private PointsInfo getPointsInfo(JSONObject jsonObject) {
        PointsInfo pointsInfo = new PointsInfo();
        JSONObject pointsInfoJsonObject = JsonUtils.getJsonObject("points_info", jsonObject);
        if (pointsInfoJsonObject != null) {
            JSONObject rewardJsonObject = JsonUtils.getJsonObject("reward", pointsInfoJsonObject);
            Rewards rewards = new Rewards();
            rewards.rewardPointId = JsonUtils.optString("reward_point_id", rewardJsonObject);
            rewards.objectId = JsonUtils.optString("object_id", rewardJsonObject);
            rewards.usergroupId = JsonUtils.optString("usergroup_id", rewardJsonObject);
            rewards.amount = JsonUtils.optString("amount", rewardJsonObject);
            rewards.amountType = JsonUtils.optString("amount_type", rewardJsonObject);
            rewards.objectType = JsonUtils.optString("object_type", rewardJsonObject);
            rewards.pureAmount = JsonUtils.optString("pure_amount", rewardJsonObject);
            rewards.coefficient = JsonUtils.optString("coefficient", rewardJsonObject);
            rewards.rawAmount = JsonUtils.optString("raw_amount", rewardJsonObject);
            pointsInfo.rewards = rewards;
        }
        pointsInfo.rawPrice = JsonUtils.optInt("raw_price", pointsInfoJsonObject);
        pointsInfo.price = JsonUtils.optInt("price", pointsInfoJsonObject);
        return pointsInfo;
    }

    /**
     * Each key of the object other than posible_combinations (compared ignoring case) yields one
     * ProductOptions, in the order the key iterator returns them. A null or empty object gives an
     * empty list.
     */
    public ArrayList<ProductOptions> getProductOptions(JSONObject jsonObject) {
        ArrayList<ProductOptions> options = new ArrayList<>();
        if (jsonObject != null && jsonObject.length() > 0) {
            int position = 0;
            Iterator<String> optionsKey;
            optionsKey = jsonObject.keys();
            while (optionsKey.hasNext()) {
                try {
                    String keyValue = optionsKey.next();
                    if ("posible_combinations".equalsIgnoreCase(keyValue)) {
                        continue;
                    }
                    // A key whose value cannot be read as an object, or any other failure in this
                    // body, skips that option through the catch below without affecting the rest.
                    JSONObject temp = JsonUtils.getJsonObject(keyValue, jsonObject);
                    ProductOptions options1 = new ProductOptions();
                    String descriptionString = JsonUtils.optString("", temp);
                    options1.description = descriptionString;

                    options1.optionId = JsonUtils.optString("option_id", temp);
                    options1.optionName = JsonUtils.optString("option_name", temp);
                    options1.optionType = JsonUtils.optString("option_type", temp);
                    options1.inventory = JsonUtils.optString("inventory", temp);
                    options1.optionText = JsonUtils.optString("option_text", temp);
                    options1.showSizeChart = JsonUtils.optInt("show_size_chart", temp);
                    options1.showColorPallet = JsonUtils.optInt("show_color_pallet", temp);
                    options1.typeOption = JsonUtils.optString("type_option", temp);
                    // is_amount is read as a JSON boolean, while show_size_chart and
                    // show_color_pallet are read as ints, so each follows its own type in the
                    // payload.
                    options1.isAmount = JsonUtils.optBoolean("is_amount", temp);
                    JSONObject dataJsonObject = JsonUtils.getJsonObject("variants", temp);

                    // Variants are an object keyed by id, and each value becomes a Variant. A
                    // failing variant is skipped alone. When variants is absent or empty,
                    // options1.variants keeps its default.
                    if (dataJsonObject != null && dataJsonObject.length() > 0) {
                        Iterator<String> dataJsonIterator;
                        ArrayList<Variant> dataList = new ArrayList<>();
                        dataJsonIterator = dataJsonObject.keys();
                        while (dataJsonIterator.hasNext()) {
                            try {
                                String dataKeyValue = dataJsonIterator.next();
                                JSONObject dataTemp = JsonUtils.getJsonObject(dataKeyValue,
                                        dataJsonObject);
                                Variant data = new Variant();
                                data.variantId = JsonUtils.optString("variant_id", dataTemp);
                                data.optionId = JsonUtils.optString("option_id", dataTemp);
                                data.variantName = JsonUtils.optString("variant_name", dataTemp);
                                data.hexColorCode = JsonUtils.optString("hex_code", dataTemp);
                                dataList.add(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        options1.variants = dataList;
                        // When there is exactly one variant it is marked selected. With two or
                        // more, none is preselected here.
                        if (options1.variants.size() == 1) {
                            options1.variants.get(0).isSelected = true;
                        }
                    }

                    // position always equals options.size() here, because it grows only after a
                    // successful add. The insert is therefore an append, and a skipped key leaves
                    // no gap.
                    options.add(position, options1);
                    position++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return options;
    }

    /**
     * Returns three strings. Entry 0 is an HTML page with one titled table per feature group;
     * entry 1 holds up to five "• description : values" lines for key sub-features, joined by
     * newlines; entry 2 holds the same key rows as "description-values|" pairs. If an exception is
     * thrown before str[0] is set, all three entries stay null.
     */
    public String[] getProductFeature(JSONObject responseJsonObject) {
        String[] str = new String[3];
        String keyfeatureDescription = "";
        String keyFeaturePoints = "";
        String key_feature_string = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; " + "\tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
        try {

            JSONArray mProductFeaturesJsonArray = JsonUtils.getJsonArray("product_features", responseJsonObject);

            if (mProductFeaturesJsonArray != null
                    && mProductFeaturesJsonArray.length() > 0) {
                key_feature_string = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; " + "\tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
                String firstTable = "";
                // iii counts the key rows already added to the two summaries and caps them at
                // five. Later key rows still appear in the HTML tables.
                int iii = 0;
                for (int index = 0; index < mProductFeaturesJsonArray.length(); index++) {
                    String variant_string = "", mVariants_Description = "";
                    JSONObject mProductFeatureJsonObject = JsonUtils.optJsonObjectAt(index, mProductFeaturesJsonArray);
                    String feature_description = JsonUtils.optString(
                            "description",
                            mProductFeatureJsonObject);
                    JSONArray mSubFeaturesJsonArray = JsonUtils.getJsonArray(
                            "subfeatures", mProductFeatureJsonObject);

                    if (mSubFeaturesJsonArray != null
                            && mSubFeaturesJsonArray.length() > 0) {
                        for (int i = 0; i < mSubFeaturesJsonArray.length(); i++) {
                            JSONObject mSubFeatureJsonObject = JsonUtils.optJsonObjectAt(i, mSubFeaturesJsonArray);
                            // A sub-feature counts as key when is_key is "Y" or "1", following
                            // setBooleanValue.
                            boolean isKeyData = setBooleanValue(mSubFeatureJsonObject,
                                    "is_key");
                            String description_value = JsonUtils.optString(
                                    "description",
                                    mSubFeatureJsonObject);

                            JSONArray mVariantsJsonArray = JsonUtils.getJsonArray(
                                    "variants", mSubFeatureJsonObject);
                            if (mVariantsJsonArray != null) {
                                for (int j = 0; j < mVariantsJsonArray.length(); j++) {
                                    JSONObject mVariantJsonObject = JsonUtils.optJsonObjectAt(j, mVariantsJsonArray);
                                    String VariantString = JsonUtils.optString(
                                            "variant", mVariantJsonObject);

                                    // Variant values are joined with ", ", which leaves a trailing
                                    // separator; for the variants Red and Blue the string is "Red,
                                    // Blue, ".
                                    variant_string = variant_string + VariantString + ", ";
                                }
                            }

                            // Sub-features with no variants produce no HTML row. For key rows the
                            // text is cut at the last comma, turning "Red, Blue, " into "Red,
                            // Blue"; non-key rows go into the HTML with the trailing separator
                            // still attached.
                            if (variant_string.length() > 0) {
                                if (isKeyData) {
                                    variant_string = variant_string.substring(0, variant_string.lastIndexOf(","));

                                    if (iii < 5) {
                                        keyFeaturePoints = keyFeaturePoints + "\u2022 " + description_value + " : " + variant_string + "\n";

                                        iii = iii + 1;

                                        keyfeatureDescription = keyfeatureDescription + description_value + "-" + variant_string + "|";
                                    }
                                }

                                LogUtils.logDebug("description_value====" + variant_string);
                                mVariants_Description = mVariants_Description +
                                        "<div style=\"float:left;width:47%;height:auto;  " +
                                        "color: #2D2D2D;margin-left:3%;font: 14px verdana;" +
                                        " padding-top: 1px;text-align: left;\">"
                                        + description_value
                                        + "</div><div style=\"float:left;width:48%;height:auto;  " +
                                        "color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;" +
                                        "text-align: left;\">"
                                        + variant_string + "</div><div style=\"clear:both\"></div>";
                            }
                            // The reset is needed because variant_string is declared per feature
                            // group, not per sub-feature. Without it, values would pile up across
                            // sub-features.
                            variant_string = "";

                        }
                    }

                    // A group heading and its table are written only when at least one of its
                    // sub-features produced a row, so empty groups leave no heading.
                    if (mVariants_Description.length() > 0) {
                        key_feature_string = key_feature_string
                                + "<h2 style=\"border-bottom: 1px solid "
                                + "#EBF0F2; color: "
                                + "#2D2E2E;margin-top:5px;clear:both;font: bold 16px Arial,Helvetica,"
                                + "sans-serif;margin-bottom: 1px;padding: 5px 1% 5px;\">"
                                + feature_description
                                + "</h2><div style=\" " +
                                "border-bottom: 1px solid #EBF0F2;color: "

                                + "#636566;clear:both; display: inline; float: left;font: 14px/20px Verdana,Geneva,sans-serif;"
                                + "padding: 5px 0 5px;; width: 98%;\">" +
                                mVariants_Description + "</div>";

                        if (!AppUtils2.isNotEmpty(firstTable)) {
                            firstTable = key_feature_string;
                        }
                    }
                }
            }

            key_feature_string = key_feature_string + "</body></html>";
            str[0] = key_feature_string;
            // The last newline is removed from the points summary, while the description summary
            // keeps its trailing "|"; with two key rows it reads "A-x|B-y|".
            if (keyFeaturePoints.length() > 0) {
                str[1] = keyFeaturePoints.substring(0, keyFeaturePoints.length() - 1);
            } else {
                str[1] = "";
            }
            str[2] = keyfeatureDescription;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Reads a flag that may be "Y" or "1", in any case, as true. A null object, a missing key, any
     * other value or a failing getString all give false, so callers can pass unchecked objects.
     */
    private boolean setBooleanValue(JSONObject jsonObject, String key) {
        try {
            if (jsonObject != null && jsonObject.has(key)) {
                if (jsonObject.getString(key).equalsIgnoreCase("Y") || jsonObject.getString(key).equalsIgnoreCase("1")) {
                    return true;
                } else
                    return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * parser to get reviews and ratings of a product
     *
     * @param dataJsonObject Jsonobject for reviews
     * @return rating and review bean
     */
    public RatingAndReviewBean getReviews(JSONObject dataJsonObject) {
        // Each of the three review arrays is allocated only when present and non-empty. Otherwise
        // callers see the bean's default for allReviews, usefulReviews or ratedReviews.
        RatingAndReviewBean ratingAndReviewBean = new RatingAndReviewBean();
        JSONArray allReviews = JsonUtils.getJsonArray("all_reviews", dataJsonObject);
        if (allReviews != null && allReviews.length() > 0) {
            ratingAndReviewBean.allReviews = new ArrayList<>();
            for (int i = 0; i < allReviews.length(); i++) {
                JSONObject dataJsonObjects = JsonUtils.optJsonObjectAt(i, allReviews);
                RatingAndReviewBean bean = new RatingAndReviewBean();
                // AllReviews is an inner class, so each item needs an enclosing
                // RatingAndReviewBean. A throwaway bean is made per item for that purpose, and
                // only the item is kept.
                RatingAndReviewBean.AllReviews allReviewItem = bean.new AllReviews();
                allReviewItem.postId = JsonUtils.optString("post_id", dataJsonObjects);
                allReviewItem.threadId = JsonUtils.optString("thread_id", dataJsonObjects);
                allReviewItem.name = JsonUtils.optString("name", dataJsonObjects);
                allReviewItem.timestamp = JsonUtils.optString("timestamp", dataJsonObjects);
                allReviewItem.userId = JsonUtils.optString("user_id", dataJsonObjects);
                allReviewItem.ipAddress = JsonUtils.optString("ip_address", dataJsonObjects);
                allReviewItem.status = JsonUtils.optString("status", dataJsonObjects);
                allReviewItem.message = JsonUtils.optString("message", dataJsonObjects);
                allReviewItem.ratingValue = JsonUtils.optString("rating_value", dataJsonObjects);
                allReviewItem.postId = JsonUtils.optString("post_id", dataJsonObjects);
                allReviewItem.isCertifiedBuyer = JsonUtils.optString("is_certified_buyer", dataJsonObjects);
                ratingAndReviewBean.allReviews.add(allReviewItem);
            }
        }

        // Useful reviews also carry the useful field, and rated reviews use the same item type
        // with fewer fields filled. Fields not read here keep their defaults.
        JSONArray useFulReviews = JsonUtils.getJsonArray("useful_review", dataJsonObject);
        if (useFulReviews != null && useFulReviews.length() > 0) {
            ratingAndReviewBean.usefulReviews = new ArrayList<>();
            for (int i = 0; i < useFulReviews.length(); i++) {
                JSONObject dataJsonObjects = JsonUtils.optJsonObjectAt(i, useFulReviews);
                RatingAndReviewBean bean = new RatingAndReviewBean();
                RatingAndReviewBean.AllReviews ratingAndReviewBean1 = bean.new AllReviews();
                ratingAndReviewBean1.name = JsonUtils.optString("name", dataJsonObjects);
                ratingAndReviewBean1.threadId = JsonUtils.optString("thread_id", dataJsonObjects);
                ratingAndReviewBean1.useful = JsonUtils.optString("useful", dataJsonObjects);
                ratingAndReviewBean1.ratingValue = JsonUtils.optString("rating_value", dataJsonObjects);
                ratingAndReviewBean1.timestamp = JsonUtils.optString("timestamp", dataJsonObjects);
                ratingAndReviewBean1.message = JsonUtils.optString("message", dataJsonObjects);
                ratingAndReviewBean1.isCertifiedBuyer = JsonUtils.optString("is_certified_buyer", dataJsonObjects);
                ratingAndReviewBean.usefulReviews.add(ratingAndReviewBean1);
            }
        }

        JSONArray ratedReviews = JsonUtils.getJsonArray("rated_review", dataJsonObject);
        if (ratedReviews != null && ratedReviews.length() > 0) {
            ratingAndReviewBean.ratedReviews = new ArrayList<>();
            for (int i = 0; i < ratedReviews.length(); i++) {
                JSONObject dataJsonObjects = JsonUtils.optJsonObjectAt(i, ratedReviews);
                RatingAndReviewBean bean = new RatingAndReviewBean();
                RatingAndReviewBean.AllReviews ratingAndReviewBean2 = bean.new AllReviews();
                ratingAndReviewBean2.name = JsonUtils.optString("name", dataJsonObjects);
                ratingAndReviewBean2.timestamp = JsonUtils.optString("timestamp", dataJsonObjects);
                ratingAndReviewBean2.threadId = JsonUtils.optString("thread_id", dataJsonObjects);
                ratingAndReviewBean2.ratingValue = JsonUtils.optString("rating_value", dataJsonObjects);
                ratingAndReviewBean2.message = JsonUtils.optString("message", dataJsonObjects);
                ratingAndReviewBean2.isCertifiedBuyer = JsonUtils.optString("is_certified_buyer", dataJsonObjects);
                ratingAndReviewBean.ratedReviews.add(ratingAndReviewBean2);
            }
        }

        // detailRating is always allocated, and each key of detail_rating maps to its int value;
        // {"5":12,"4":3} gives 5→12 and 4→3. Without that object an empty iterator leaves the map
        // empty.
        ratingAndReviewBean.detailRating = new HashMap<>();
        JSONObject detailRating = JsonUtils.getJsonObject("detail_rating", dataJsonObject);
        Iterator<String> key = detailRating != null ? detailRating.keys() : new ArrayList<String>().iterator();
        while (key.hasNext()) {
            String keyObj = key.next();
            ratingAndReviewBean.detailRating.put(keyObj, JsonUtils.optInt(keyObj, detailRating));
        }
        // average_rating is parsed into a float from its string form here, while getProductInfo
        // keeps the same key as a string.
        ratingAndReviewBean.averageRating = NumberUtils.parseFloatOrZero(JsonUtils.optString("average_rating", dataJsonObject));
        ratingAndReviewBean.totalRatings = JsonUtils.optInt("total_ratings", dataJsonObject);
        ratingAndReviewBean.totalReviews = JsonUtils.optInt("total_reviews", dataJsonObject);

        return ratingAndReviewBean;
    }

    /***
     * parser to get size chart data from the json object
     *
     * @param sizeChartJsonObject Jsonobject for size chart
     * @return size chart bean
     */
    public SizeChartBean getSizeChart(JSONObject sizeChartJsonObject) {
        // A bean is returned in every case, but its fields are filled only when
        // AppUtils2.isNotEmpty accepts the object.
        SizeChartBean bean = new SizeChartBean();
        if (AppUtils2.isNotEmpty(sizeChartJsonObject)) {
            bean.result = JsonUtils.optString("result", sizeChartJsonObject, "");
            bean.rows = NumberUtils.parseIntOrZero(JsonUtils.optString("rows", sizeChartJsonObject));
            bean.columns = NumberUtils.parseIntOrZero(JsonUtils.optString("columns", sizeChartJsonObject));
            bean.imageUrl = JsonUtils.optString("image_path", sizeChartJsonObject);
            bean.brand = JsonUtils.optString("brand", sizeChartJsonObject);
            bean.categoryId = JsonUtils.optString("category_id", sizeChartJsonObject);
            JSONArray tableDataJsonArray = JsonUtils.getJsonArray("table_data", sizeChartJsonObject);

            try {
                // The parsed columns value is replaced by the length of the first table row; a
                // first row of 4 cells sets 4. If table_data is missing or its first element is
                // not an array, the exception is caught and the parsed value stays.
                bean.columns = tableDataJsonArray.getJSONArray(0).length();
            } catch (Exception e) {
                e.printStackTrace();
            }

            bean.tableRows = new ArrayList<>();

            // Each table_data element is one row of cells, and the null check in the loop
            // condition covers a missing table_data. A failing cell or row is skipped without
            // ending the table.
            for (int i = 0; tableDataJsonArray != null && i < tableDataJsonArray.length(); i++) {
                try {
                    JSONArray tableDataJsonArrays = JsonUtils.optJsonArrayAt(i, tableDataJsonArray);
                    SizeChartTableRow row = new SizeChartTableRow();
                    row.tableColumns = new ArrayList<>();

                    if (tableDataJsonArrays != null) {
                        for (int j = 0; j < tableDataJsonArrays.length(); j++) {
                            try {
                                JSONObject columnJsonObject = JsonUtils.optJsonObjectAt(j, tableDataJsonArrays);
                                SizeChartTableColumn column = new SizeChartTableColumn();
                                // row and col are read from the cell as an object, while value is
                                // taken from the same element through getString, so both views
                                // come from one array position j.
                                column.rows = NumberUtils.parseIntOrZero(JsonUtils.optString("row", columnJsonObject));
                                column.columns = NumberUtils.parseIntOrZero(JsonUtils.optString("col", columnJsonObject));
                                column.value = tableDataJsonArrays.getString(j);

                                row.tableColumns.add(column);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    bean.tableRows.add(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }

    /**
     * parser to get the sponsore product list
     *
     * @param activity object
     * @param response string
     * @return arraylist<sponsoredproductbean>
     */

    public ArrayList<SponseredProductsBean> parseSponsoredProductData(Activity activity, String response) {
        // Reads the "native" array from the parsed response. A missing or empty array returns null
        // rather than an empty list, so callers must check for null.
        JSONObject jsonObject = JsonUtils.parseJsonObject(response);
        JSONArray jsonArray = JsonUtils.getJsonArray("native", jsonObject);

        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        ArrayList<SponseredProductsBean> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each entry becomes one SponseredProductsBean in array order. ext_id is stored as
            // productId and discount_percentage as discountPerc.
            jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);
            SponseredProductsBean bean = new SponseredProductsBean();
            bean.productId = JsonUtils.optString("ext_id", jsonObject);
            bean.productName = JsonUtils.optString("name", jsonObject);
            bean.productUrl = JsonUtils.optString("product_url", jsonObject);
            bean.imageUrl = JsonUtils.optString("image_url", jsonObject);
            bean.price = JsonUtils.optInt("price", jsonObject);
            bean.salePrice = JsonUtils.optInt("sale_price", jsonObject);
            bean.targetUrl = JsonUtils.optString("target_url", jsonObject);
            bean.discountPerc = JsonUtils.optInt("discount_percentage", jsonObject);
            bean.impTracker = JsonUtils.optString("imp_tracker", jsonObject);
            arrayList.add(bean);
        }
        return arrayList;
    }

    /**
     * parser to get the inhouse sponsore product list
     *
     * @param activity object
     * @param response string
     * @return arraylist<sponsoredproductbean>
     */
    public ArrayList<SponseredProductsBean> parseInHouseSponsoredProductData(Activity activity, String response) {
        // The in-house feed nests its items under response.product and uses different keys:
        // list_price fills price, price fills salePrice, third_price fills discountPerc, and
        // imp_tracker fills both targetUrl and impTracker. A missing or empty array returns null.
        JSONObject jsonObject = JsonUtils.parseJsonObject(response);
        JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
        JSONArray jsonArray = JsonUtils.getJsonArray("product", responseObject);

        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        ArrayList<SponseredProductsBean> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);
            SponseredProductsBean bean = new SponseredProductsBean();
            bean.productId = JsonUtils.optString("product_id", jsonObject);
            bean.productName = JsonUtils.optString("product", jsonObject);
            bean.productUrl = JsonUtils.optString("product_url", jsonObject);
            bean.imageUrl = JsonUtils.optString("image_url", jsonObject);
            bean.price = JsonUtils.optInt("list_price", jsonObject);
            bean.salePrice = JsonUtils.optInt("price", jsonObject);
            bean.targetUrl = JsonUtils.optString("imp_tracker", jsonObject);
            bean.discountPerc = JsonUtils.optInt("third_price", jsonObject);
            bean.impTracker = JsonUtils.optString("imp_tracker", jsonObject);
            // super_price_data is optional; without it the super price fields keep their defaults.
            if(jsonObject.has("super_price_data")){
                JSONObject superPriceJsonObject = JsonUtils.getJsonObject("super_price_data",jsonObject);
                bean.superPrice = JsonUtils.optString("super_price", superPriceJsonObject);
                bean.superPercentage = JsonUtils.optString("super_percentage", superPriceJsonObject);
            }
            arrayList.add(bean);
        }
        return arrayList;
    }


    /***
     * parser to get product string from the product feature
     *
     * @param keyFeatureJsonArray Json Array for product feature
     * @return html of all features, key feature points and key feature description
     */
    public String[] getNewProductFeature(JSONArray keyFeatureJsonArray) {
        // Produces the same three-string result as getProductFeature, but the groups come from
        // KeyFeatureParser.getKeyFeatureArray and use the keys group_description, specification,
        // feature_description, variant and final_value.
        String[] str = new String[3];
        String keyfeatureDescription = "";
        String keyFeaturePoints;
        String key_feature_string = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; " + "\tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
        try {
            JSONArray mProductFeaturesJsonArray = new KeyFeatureParser().getKeyFeatureArray(keyFeatureJsonArray);
            if (mProductFeaturesJsonArray != null && mProductFeaturesJsonArray.length() > 0) {
                key_feature_string = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; " + "\tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
                String firstTable = "";
                keyFeaturePoints = "";
                int iii = 0;
                for (int index = 0; index < mProductFeaturesJsonArray.length(); index++) {
                    String mVariants_Description = "";
                    JSONObject mProductFeatureJsonObject = JsonUtils.optJsonObjectAt(index, mProductFeaturesJsonArray);
                    String feature_description = JsonUtils.optString("group_description", mProductFeatureJsonObject);
                    JSONArray mSubFeaturesJsonArray = JsonUtils.getJsonArray("specification", mProductFeatureJsonObject);
                    if (mSubFeaturesJsonArray != null && mSubFeaturesJsonArray.length() > 0) {
                        for (int i = 0; i < mSubFeaturesJsonArray.length(); i++) {
                            // Unlike the opt calls around it, getJSONObject throws when an element
                            // is not an object. That jumps to the catch and leaves all three
                            // results null.
                            JSONObject mSubFeatureJsonObject = mSubFeaturesJsonArray.getJSONObject(i);
                            boolean isKeyData = setBooleanValue(mSubFeatureJsonObject, "is_key");
                            String description_value = JsonUtils.optString("feature_description", mSubFeatureJsonObject);
                            JSONArray mVariantsJsonArray = JsonUtils.getJsonArray("variant", mSubFeatureJsonObject);
                            // variantString is declared per sub-feature, so each row starts empty
                            // and no reset is needed at the end of the loop.
                            String variantString = "";
                            if (mVariantsJsonArray != null) {
                                for (int j = 0; j < mVariantsJsonArray.length(); j++) {
                                    JSONObject mVariantJsonObject = JsonUtils.optJsonObjectAt(j, mVariantsJsonArray);
                                    String VariantString = JsonUtils.optString("final_value", mVariantJsonObject);
                                    variantString = variantString + VariantString + ", ";
                                }
                            }

                            // Rows with values always go into the group's HTML. Only key rows are
                            // trimmed at the last comma, and at most five of them are added to the
                            // two summaries.
                            if (variantString.length() > 0) {
                                if (isKeyData) {
                                    variantString = variantString.substring(0, variantString.lastIndexOf(","));
                                    if (iii < 5) {
                                        keyFeaturePoints = keyFeaturePoints + "\u2022 " + description_value + " : " + variantString + "\n";
                                        iii = iii + 1;
                                        keyfeatureDescription = keyfeatureDescription + description_value + "-" + variantString + "|";
                                    }
                                }
                                mVariants_Description = mVariants_Description +
                                        "<div style=\"float:left;width:47%;height:auto;  " +
                                        "color: #2D2D2D;margin-left:3%;font: 14px verdana;" +
                                        " padding-top: 1px;text-align: left;\">"
                                        + description_value
                                        + "</div><div style=\"float:left;width:48%;height:auto;  " +
                                        "color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;" +
                                        "text-align: left;\">"
                                        + variantString + "</div><div style=\"clear:both\"></div>";
                            }
                        }
                    }

                    if (mVariants_Description.length() > 0) {
                        key_feature_string = key_feature_string
                                + "<h2 style=\"border-bottom: 1px solid "
                                + "#EBF0F2; color: "
                                + "#2D2E2E;margin-top:5px;clear:both;font: bold 16px Arial,Helvetica," +
                                "sans-serif;margin-bottom: 1px;padding: 5px 1% 5px;\">"
                                + feature_description
                                + "</h2><div style=\" "
                                + "border-bottom: 1px solid #EBF0F2;color: "

                                + "#636566;clear:both; display: inline; float: left;font: 14px/20px Verdana,Geneva,sans-serif;"
                                + "padding: 5px 0 5px;; width: 98%;\">" +
                                mVariants_Description + "</div>";

                        if (!AppUtils2.isNotEmpty(firstTable)) {
                            firstTable = key_feature_string;
                        }
                    }

                }
            } else {
                keyFeaturePoints = "";
            }

            key_feature_string = key_feature_string + "</body></html>";
            str[0] = key_feature_string;
            if (keyFeaturePoints != null && keyFeaturePoints.length() > 0) {
                str[1] = keyFeaturePoints.substring(0, keyFeaturePoints.length() - 1);
            } else {
                str[1] = "";
            }
            // The description summary keeps its trailing "|", as in getProductFeature.
            str[2] = keyfeatureDescription;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Only is_cod and product_id are read. is_cod follows setBooleanValue, so "Y" or "1" means COD
     * is available.
     */
    public CodInfoBean getCodInfo(JSONObject jsonObject) {
        CodInfoBean bean = new CodInfoBean();
        bean.isCodAvailable = setBooleanValue(jsonObject, "is_cod");
        bean.productId = JsonUtils.optString("product_id", jsonObject);
        return bean;
    }

    /**
     * Returns an empty list, never null, when parsing fails or the status is not "success".
     */
    public ArrayList<PDPFriendsLikerListBean> getFriendLikerList(String parseString) {

        PDPFriendsLikerListBean mLikerListBean;
        ArrayList<PDPFriendsLikerListBean> arrayList = new ArrayList<>();
        try {

            JSONObject jsonObject = JsonUtils.parseJsonObject(parseString);

            if (jsonObject != null && jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {

                JSONArray responseJsonArray = JsonUtils.getJsonArray("response", jsonObject);
                if (responseJsonArray != null) {

                    for (int i = 0; i < responseJsonArray.length(); i++) {
                        JSONObject mResponseJsonObject = JsonUtils.optJsonObjectAt(i, responseJsonArray);

                        // Null response entries are skipped, so the list can be shorter than the
                        // array.
                        if (mResponseJsonObject != null) {
                            mLikerListBean = new PDPFriendsLikerListBean();
                            mLikerListBean.setEmailId(JsonUtils.optString("email", mResponseJsonObject));
                            mLikerListBean.setLikedTime(JsonUtils.optString("liked_time", mResponseJsonObject));

                            arrayList.add(mLikerListBean);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns null unless the status is "success" and a response object exists. The whole parsed
     * JSON is written through LogUtils.logError before the status is compared.
     */
    public FriendsLikesInviteCartInfo getInviteCartInfo(String response) {

        FriendsLikesInviteCartInfo bean = null;
        try {
            JSONObject jsonObject = JsonUtils.parseJsonObject(response);
            if (jsonObject != null && jsonObject.has("status")) {
                LogUtils.logError(jsonObject.toString());
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    JSONObject responseJsonObject = JsonUtils.getJsonObject("response", jsonObject);
                    if (responseJsonObject != null) {

                        bean = new FriendsLikesInviteCartInfo();
                        bean.likesCount = JsonUtils.optInt("like_count", responseJsonObject);
                        bean.ruleId = JsonUtils.optString("rule_id", responseJsonObject);
                        bean.noOfLikesRequired = JsonUtils.optString("no_of_likes_required", responseJsonObject);
                        bean.maxDiscountPrice = JsonUtils.optInt("max_discount_price", responseJsonObject);
                        bean.discountPerLike = JsonUtils.optInt("discount_per_like", responseJsonObject);
                        bean.finalDiscountPercent = JsonUtils.optInt("final_discount_percent", responseJsonObject);
                        bean.couponExpiryTime = JsonUtils.optString("coupon_expiry_time", responseJsonObject);
                        bean.shareExpiryTime = JsonUtils.optString("share_expiry_time", responseJsonObject);
                        bean.inviteStartTime = JsonUtils.optString("invite_start_time", responseJsonObject);
                        bean.displayFeature = JsonUtils.optInt("display_feature", responseJsonObject);
                        bean.showLikeButton = JsonUtils.optInt("show_like_button", responseJsonObject);

                        // Each message entry contributes only its first key and that key's string
                        // value to messageObject. The try wraps the whole loop, so an entry with
                        // no keys, which makes iterator.next() throw, stops the remaining messages
                        // while those already added stay.
                        JSONArray messageJsonArray = JsonUtils.getJsonArray("message", responseJsonObject);
                        if (AppUtils2.isNotEmpty(messageJsonArray)) {
                            try {
                                String messageId, message;
                                for (int i = 0; i < messageJsonArray.length(); i++) {
                                    JSONObject messageJsonObject = JsonUtils.optJsonObjectAt(i, messageJsonArray);
                                    Iterator<String> iterator = messageJsonObject.keys();
                                    messageId = iterator.next();
                                    message = messageJsonObject.getString(messageId);
                                    bean.messageObject.put(messageId, message);
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Returns the response field as a string when the status is "success", and null for any other
     * status, a missing status or a JSONException.
     */
    public String getInviteNowMessage(String strResponseString) {
        try {
            JSONObject inviteJsonObject = JsonUtils.parseJsonObject(strResponseString);
            if (inviteJsonObject != null && inviteJsonObject.has("status")) {
                if (inviteJsonObject.getString("status").equalsIgnoreCase("success")) {
                    return JsonUtils.optString("response", inviteJsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when sibling_features_info is missing, but an empty list for an empty array, so
     * callers must handle both.
     */
    public ArrayList<ProductOptions> getSiblingFeatureInfo(JSONObject responseJsonObject) {
        JSONArray productOptionsJsonArray = JsonUtils.getJsonArray("sibling_features_info", responseJsonObject);
        if (productOptionsJsonArray != null) {
            ArrayList<ProductOptions> productOptions = new ArrayList<>();
            for (int i = 0; i < productOptionsJsonArray.length(); i++) {
                ProductOptions bean = new ProductOptions();
                JSONObject productOptionJsonObject = JsonUtils.optJsonObjectAt(i, productOptionsJsonArray);
                // Sibling features reuse ProductOptions: feature_id fills optionId, label fills
                // optionName, and new_type fills optionTypeNew next to type.
                bean.optionId = JsonUtils.optString("feature_id", productOptionJsonObject);
                bean.optionName = JsonUtils.optString("label", productOptionJsonObject);
                bean.optionType = JsonUtils.optString("type", productOptionJsonObject);
                bean.optionTypeNew = JsonUtils.optString("new_type", productOptionJsonObject);
                bean.variants = getSiblingVarient(productOptionJsonObject);
                productOptions.add(bean);
            }
            return productOptions;
        }
        return null;
    }

    private ArrayList<Variant> getSiblingVarient(JSONObject productOptionJsonObject) {
        JSONArray variantJsonArray = JsonUtils.getJsonArray("variants", productOptionJsonObject);
        if (variantJsonArray != null && variantJsonArray.length() > 0) {
            // If no variant has is_selected set, the first one is marked selected, so at least one
            // is selected. Several flagged variants all stay selected. The list cannot be empty at
            // that point, because every entry is added.
            boolean isSelected = false;
            ArrayList<Variant> variants = new ArrayList<>();
            for (int i = 0; i < variantJsonArray.length(); i++) {
                Variant bean = new Variant();
                JSONObject variantJsonObject = JsonUtils.optJsonObjectAt(i, variantJsonArray);
                bean.variantId = JsonUtils.optString("id", variantJsonObject);
                bean.disable = JsonUtils.optString("disable", variantJsonObject);
                bean.isSelected = setBooleanValue(variantJsonObject, "is_selected");
                bean.variantName = JsonUtils.optString("label", variantJsonObject);
                bean.hexColorCode = JsonUtils.optString("hex_code", variantJsonObject);
                bean.siblingThumbnail = JsonUtils.optString("sibling_thumbnail", variantJsonObject);
                bean.amount = JsonUtils.optString("amount", variantJsonObject);
                variants.add(bean);
                if (bean.isSelected) {
                    isSelected = true;
                }
            }
            if (!isSelected) {
                variants.get(0).isSelected = true;
            }
            return variants;
        }
        // A missing or empty variants array gives null, so a ProductOptions from
        // getSiblingFeatureInfo can have null variants.
        return null;
    }
}
