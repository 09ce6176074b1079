package com.veldania.parser;

import android.app.Activity;

import com.veldania.bean.PDP.BulkDiscount;
import com.veldania.bean.PDP.CodInfoBean;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.bean.PDP.PointsInfo;
import com.veldania.bean.PDP.PossibleCombinations;
import com.veldania.bean.PDP.Prices;
import com.veldania.bean.PDP.ProductCondition;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.PromotionBean;
import com.veldania.bean.PDP.Rewards;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.SizeChartTableColumn;
import com.veldania.bean.PDP.SizeChartTableRow;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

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

        String status = JsonUtils.getString("status", dataJsonObject);
        // Either "success" or "200" counts as success, ignoring case. Any other status returns
        // null.
        if ("success".equalsIgnoreCase(status) || "200".equalsIgnoreCase(status)) {

            JSONObject responseJsonObject = JsonUtils.getJsonObject("response", dataJsonObject);

            if (responseJsonObject != null && responseJsonObject.length() > 0) {

                //unboxing videos
                ArrayList<UnBoxingVideosBean> arrayListUnBoxingBean = new ArrayList<UnBoxingVideosBean>();
                // Unboxing videos are read from the top-level response, before responseJsonObject
                // is narrowed to product_info, so this step has to stay ahead of that
                // reassignment.
                if (responseJsonObject.has("unboxing_videos")) {
                    JSONArray mUnboxingVideosJsonArray = JsonUtils.getJsonArray("unboxing_videos", responseJsonObject);
                    for (int i = 0; i < mUnboxingVideosJsonArray.length(); i++) {
                        UnBoxingVideosBean unBoxingVideosBean = new UnBoxingVideosBean();
                        JSONObject mUnBoxingVideoJsonObject = JsonUtils.getJsonObject(i, mUnboxingVideosJsonArray);
                        unBoxingVideosBean.url = JsonUtils.getString("url", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.date = JsonUtils.getString("date", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.thumbnail = JsonUtils.getString("thumbnail", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.showOnPdp = JsonUtils.getString("show_on_pdp", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.username = JsonUtils.getString("username", mUnBoxingVideoJsonObject);
                        unBoxingVideosBean.contentType = JsonUtils.getString("content_type", mUnBoxingVideoJsonObject);
                        arrayListUnBoxingBean.add(unBoxingVideosBean);
                    }
                }

                // keeps the whole response while responseJsonObject may move to product_info
                JSONObject mainResponseJsonObject = responseJsonObject;
                // When isProduct is false, the product fields sit under response.product_info.
                // From here on responseJsonObject points there. Page-level fields such as
                // oos_text, breadcrumb, promotion_text and coupon_details are still read from
                // mainResponseJsonObject.
                if (isProduct == false) {
                    responseJsonObject = JsonUtils.getJsonObject("product_info", responseJsonObject);
                }

                // A successful status is not enough. If product_info is absent or empty, the
                // method falls through and returns null.
                if (responseJsonObject != null && responseJsonObject.length() > 0) {
                    ProductInfoBean bean = new ProductInfoBean();

                    // oos_text belongs to the top-level response, not to product_info.
                    bean.oosText = JsonUtils.getString("oos_text", mainResponseJsonObject);

                    bean.unBoxingVideosBeanArrayList = arrayListUnBoxingBean;
                    try {
                        bean.objectId = JsonUtils.getString("object_id", dataJsonObject);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Logger.log("Exception in productInfo Parsing");
                            return bean;
                        }

                    }

                    try {
                        // This value replaces the object_id read from the outer object just above,
                        // whenever the response carries one.
                        bean.objectId = JsonUtils.getString("object_id", mainResponseJsonObject);
                        bean.websiteLink = JsonUtils
                                .getString("website_link", responseJsonObject);
                        bean.productId = JsonUtils
                                .getString("product_id", responseJsonObject);
                        bean.metaCategory = JsonUtils.getString("meta_category",
                                responseJsonObject);
                        bean.listPrice = Utils.parseInt(
                                JsonUtils.getString("list_price", responseJsonObject));

                        // The name is lowercased before capitalizing. If anything here throws, the
                        // raw product string is stored instead.
                        try {
                            String product = JsonUtils.getString("product", responseJsonObject);
                            bean.productName = (WordUtils.capitalize(product.toLowerCase()));

                        } catch (Exception e) {
                            bean.productName = JsonUtils
                                    .getString("product", responseJsonObject);
                            e.printStackTrace();
                        }

                        bean.price = Utils.parseInt(
                                JsonUtils.getString("price", responseJsonObject));
                        bean.thirdPrice = Utils.parseInt(
                                JsonUtils.getString("third_price", responseJsonObject));
                        bean.averageRating = JsonUtils
                                .getString("average_rating", responseJsonObject);
                        bean.availableQty = Utils.parseInt(
                                JsonUtils.getString("amount", responseJsonObject));
                        bean.shippingFreight = JsonUtils
                                .getInt("shipping_freight", responseJsonObject);
                        // A missing product_badge defaults to "0".
                        bean.productBadge = Utils.parseInt(
                                JsonUtils.getString("product_badge", responseJsonObject, "0"));
                        // A missing is_returnable defaults to "N", so the product is
                        // non-returnable unless it says "Y".
                        bean.isReturnable = "Y".equalsIgnoreCase(
                                JsonUtils.getString("is_returnable", responseJsonObject, "N"));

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
                                } else bean.freeShipping = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Shipping is hidden only when hide_shipping is exactly 1.
                        bean.hideShipping = JsonUtils.getInt("hide_shipping", responseJsonObject) == 1;
                        bean.promotionId = JsonUtils.getString("promotion_id", responseJsonObject);
                        JSONArray extraImagesJsonArray = JsonUtils
                                .getJsonArray("extra_images", responseJsonObject);

                        if (extraImagesJsonArray != null && extraImagesJsonArray.length() > 0) {

                            // Image slots: index 0 is the main image and 1..n are the extra
                            // images. If the last unboxing entry is a video shown on the page, the
                            // array is rebuilt one slot longer and the video URL goes in the final
                            // slot. For example, 3 extras give length 4, or 5 with the video at
                            // index 4.
                            bean.imageUrls = new String[extraImagesJsonArray.length() + 1];
                            // individual entry of bean for Video Url

                            if (Utils.objectValidator(arrayListUnBoxingBean)) {
                                int iUnBox = arrayListUnBoxingBean.size() - 1;
                                if (iUnBox >= 0) {
                                    UnBoxingVideosBean unBoxingVideosBean = arrayListUnBoxingBean.get(iUnBox);
                                    if (unBoxingVideosBean.showOnPdp.equalsIgnoreCase("2") &&
                                            unBoxingVideosBean.contentType.equalsIgnoreCase("video")) {
                                        // Only the last element of the unboxing list is checked.
                                        // It must have show_on_pdp "2" and content_type "video",
                                        // both compared case-insensitively.
                                        bean.imageUrls = new String[extraImagesJsonArray.length() + 2];
                                        int urlLength = bean.imageUrls.length;
                                        bean.imageUrls[urlLength - 1] = unBoxingVideosBean.url;
                                        bean.thumbnail = unBoxingVideosBean.thumbnail;
                                    }
                                }
                            }
                            // The main image prefers image_path_custom_640 and falls back to
                            // image_path. In the branch with no extra images, the fallback key is
                            // image_path_custom instead.
                            if (responseJsonObject.has("image_path_custom_640")) {
                                bean.imageUrls[0] = JsonUtils
                                        .getString("image_path_custom_640", responseJsonObject);
                            } else {
                                bean.imageUrls[0] = JsonUtils
                                        .getString("image_path", responseJsonObject);
                            }

                            for (int i = 0; i < extraImagesJsonArray.length(); i++) {
                                try {
                                    JSONObject extraImageJsonObject = JsonUtils
                                            .getJsonObject(i, extraImagesJsonArray);
                                    // Each extra image prefers the 640X1 size, then 320X1.
                                    // Otherwise it takes the value of whatever key the iterator
                                    // yields last. If an entry throws, its slot is left null and
                                    // the loop goes on.
                                    if (extraImageJsonObject.has("640X1"))
                                        bean.imageUrls[i + 1] = JsonUtils
                                                .getString("640X1", extraImageJsonObject);
                                    else if (extraImageJsonObject.has("320X1"))
                                        bean.imageUrls[i + 1] = JsonUtils
                                                .getString("320X1", extraImageJsonObject);
                                    else {
                                        Iterator<String> iterator;
                                        iterator = extraImageJsonObject.keys();
                                        String key = null;
                                        while (iterator.hasNext()) {
                                            key = iterator.next();
                                        }
                                        bean.imageUrls[i + 1] = JsonUtils.getString(key, extraImageJsonObject);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {

                            bean.imageUrls = new String[1];

                            // individual entry of bean for Video Url
                            if (Utils.objectValidator(arrayListUnBoxingBean)) {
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
                                bean.imageUrls[0] = JsonUtils
                                        .getString("image_path_custom_640", responseJsonObject);
                            } else {
                                bean.imageUrls[0] = JsonUtils
                                        .getString("image_path_custom", responseJsonObject);
                            }
                        }
                        bean.fullDescription = JsonUtils
                                .getString("full_description", responseJsonObject);
                        bean.shortDescription = JsonUtils
                                .getString("short_description", responseJsonObject);
                        bean.totalRatings = JsonUtils.getInt("total_ratings", responseJsonObject);
                        bean.totalReviews = JsonUtils.getInt("total_reviews", responseJsonObject);
                        bean.isMFCProduct = setBooleanValue(responseJsonObject, "is_mfc_product");
                        bean.isShippable = setBooleanValue(responseJsonObject, "is_shippable");
                        bean.status = JsonUtils.getString("product_status", responseJsonObject);
                        bean.productShippingEstimation = JsonUtils.getString("product_shipping_estimation", responseJsonObject);

                        JSONObject productOptionsJsonObject = JsonUtils.getJsonObject("product_options", responseJsonObject);
                        bean.productOptions = getProductOptions(productOptionsJsonObject);

                        try {
                            // posible_combinations is an object, converted to an array before
                            // parsing. If the conversion throws, jsonArray stays null and is
                            // passed on as null.
                            JSONObject jsonObject = JsonUtils.getJsonObject("posible_combinations", productOptionsJsonObject);
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = JsonUtils.convertIntoJsonArray(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bean.possibleCombinationsList = getPossibleCombinations(jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bean.socialShareMsg = JsonUtils.getString("social_share_msg", responseJsonObject);
                        bean.twitterHashTag = JsonUtils.getString("twitter_hash_tag", responseJsonObject);
                        bean.isWholesaleProduct = setBooleanValue(responseJsonObject, "is_wholesale_product");
                        // A min_qty of 0 becomes 1, so the quantity floor is never zero. For
                        // example, "0" gives 1 and "3" gives 3.
                        bean.minQty = Utils.parseInt(
                                JsonUtils.getString("min_qty", responseJsonObject)) == 0 ? 1
                                : Utils.parseInt(JsonUtils.getString("min_qty", responseJsonObject));
                        // Only the exact string "0" is replaced by "1". Any other qty_step string
                        // is stored unchanged.
                        bean.qtyStep = "0".equalsIgnoreCase(
                                JsonUtils.getString("qty_step", responseJsonObject)) ? "1"
                                : JsonUtils.getString("qty_step", responseJsonObject);

                        //prices
                        bean.pricesList = getPrices(responseJsonObject);

                        bean.isProductOnBulkDiscount = setBooleanValue(responseJsonObject, "product_on_bulk_discount");

                        //points info
                        bean.pointsInfo = getPointsInfo(responseJsonObject);

                        bean.isMaster = setBooleanValue(responseJsonObject, "is_master");
                        bean.masterId = JsonUtils.getString("master_id", responseJsonObject);
                        bean.productZone = JsonUtils.getString("product_zone", responseJsonObject);
                        bean.showSizeChart = JsonUtils.getBooleanFromString("show_size_chart", responseJsonObject);
                        bean.trackingZoneShippingChargeChange = JsonUtils.getInt("tracking_zone_shipping_charge_change", responseJsonObject);
                        bean.shippingDeltaAmount = JsonUtils.getInt("shipping_delta_amount", responseJsonObject);
                        bean.shippingDeltaType = JsonUtils.getString("shipping_delta_type", responseJsonObject);
                        bean.retailPrice = JsonUtils.getString("retail_price", responseJsonObject);
                        bean.bulkDiscountList = getBulkDiscount(responseJsonObject);
                        // breadcrumb and canonical_seo_name are page-level fields and are read
                        // from the top-level response.
                        bean.breadCrumb = JsonUtils
                                .getString("breadcrumb", mainResponseJsonObject);
                        bean.canonicalSeoName = JsonUtils
                                .getString("canonical_seo_name", mainResponseJsonObject);

                        bean.enableBuyNow = setBooleanValue(responseJsonObject, "enable_buy_now");
                        // product_id_new takes precedence over product_id. When it is absent, the
                        // product_id read earlier is kept through the default argument.
                        bean.productId = JsonUtils.
                                getString("product_id_new", responseJsonObject, bean.productId);
                        bean.showDiscontinuedLabel = setBooleanValue(responseJsonObject, "show_discontinued_label");
                        bean.salesBooster = setBooleanValue(responseJsonObject, "sales_booster");
                        // Conditions, warranty and the invite flag are read from the top-level
                        // response, not from product_info.
                        bean.productConditionsList = getProductCondition(mainResponseJsonObject);
                        bean.extendedWarrantyList = getExtendedWarrantyInfo(mainResponseJsonObject, bean);
                        bean.isReplacementPolicyProduct = JsonUtils.getInt("is_replacement_policy_product", responseJsonObject);
                        bean.replacementPolicyProductText = JsonUtils.getString("replacement_policy_product_text", responseJsonObject);
                        bean.showInviteButton = JsonUtils.getInt("show_invite_button", mainResponseJsonObject);
                        if (responseJsonObject.has("category_ids")) {
                            JSONArray categoryIdsJsonArray = JsonUtils.getJsonArray("category_ids", responseJsonObject);
                            if (categoryIdsJsonArray != null && categoryIdsJsonArray.length() > 0) {
                                bean.categoryIds = new String[categoryIdsJsonArray.length()];
                                // The leaf category is taken as the last element of category_ids.
                                bean.leafCategoryId = JsonUtils.getString(categoryIdsJsonArray.length() - 1, categoryIdsJsonArray);
                            }
                        }
                        try {
                            bean.productStatus = JsonUtils.getString("product_status", responseJsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // promotion_text is read from the top-level response.
                        bean.promotionList = getPromotions(mainResponseJsonObject);
                        try {
                            JSONObject tpInfo = JsonUtils.getJsonObject("tp_info", responseJsonObject);
                            JSONObject dealTp = JsonUtils.getJsonObject("deal_tp", tpInfo);
                            if (dealTp != null) {
                                // isRbProduct is set only when tp_info.deal_tp.type equals
                                // "deal_tp", ignoring case. A JSONException here is logged and
                                // parsing of the remaining fields continues.
                                if (dealTp.has("type"))
                                    bean.isRbProduct = "deal_tp".equalsIgnoreCase(dealTp.get("type").toString());
                            }
                        } catch (JSONException jex) {
                            Logger.log(jex);
                        }

                        try {
                            double productPopularity = JsonUtils.getDouble("popularity_score", responseJsonObject);

                            // Popularity becomes half its absolute value times 100. For example,
                            // -0.5 or 0.5 both give 25.0. Utils.randInt(1, 4) is then added, so
                            // the stored score cannot be reproduced from the response alone.
                            double makePercentPopularity = (Math.abs(productPopularity) * 100.0) / 2.0;

                            int randomRating = Utils.randInt(1, 4);
                            // The double is turned into a string such as "25.0" before
                            // Utils.parseInt reads it.
                            bean.popularityScore = Utils.parseInt("" + makePercentPopularity) + randomRating;
                        } catch (Exception e) {
                            Logger.log(e);
                        }

                        bean.badgesInfoList = getBadgeInfo(responseJsonObject);
                        bean.exclusiveInfo = JsonUtils.getInt("exclusive_info", responseJsonObject);
                        bean.legalInfoHtml = getLegalInfo(responseJsonObject);

                        bean.showInHouseAdzone = JsonUtils.getBooleanFromString("is_c1x_enabled", responseJsonObject);
                        bean.tracking = JsonUtils.getString("tracking", responseJsonObject);
                        bean.siblingFeaturesList = getSiblingFeatureInfo(responseJsonObject);
                        bean.pdpType = JsonUtils.getString("pdp_type", responseJsonObject);
                        // All four reliance fields come from the nested reliance_data object.
                        JSONObject relianceDataJson = JsonUtils.getJsonObject("reliance_data", responseJsonObject);
                        bean.relianceDeclarationConditions = JsonUtils.getString("declaration_conditions", relianceDataJson);
                        bean.relianceTermsConditions = JsonUtils.getString("terms_conditions", relianceDataJson);
                        bean.relianceDescription = JsonUtils.getString("reliance_description", relianceDataJson);
                        bean.relianceFormTextSmall = JsonUtils.getString("reliance_form_text_small", relianceDataJson);
                        // The super price and pdp_style flags and the coupon details are read from
                        // the top-level response.
                        bean.superPriceEnabled = JsonUtils.getBooleanFromString("super_price_pdp_feature", mainResponseJsonObject);
                        bean.isNewPdp = JsonUtils.getBooleanFromString("pdp_style", mainResponseJsonObject);

                        JSONObject couponDetailsJsonObject = JsonUtils.getJsonObject("coupon_details", mainResponseJsonObject);
                        bean.applicableCoupon = JsonUtils.getString("applicable_coupon", couponDetailsJsonObject);
                        bean.applicableCouponAmount = JsonUtils.getInt("applicable_coupon_amount", couponDetailsJsonObject);
                        return bean;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("Exception in productInfo Parsing");
                        return bean;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Refurbished conditions come from the top-level response, one entry per array element, and an
     * empty list when the key is absent.
     */
    private ArrayList<ProductCondition> getProductCondition(JSONObject dataJsonObject) {
        ArrayList<ProductCondition> productConditionsList = new ArrayList<>();
        JSONArray jsonArray = JsonUtils.getJsonArray("refurbished_product_conditions", dataJsonObject);
        if (Utils.objectValidator(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.getJsonObject(i, jsonArray);
                ProductCondition productCondition = new ProductCondition();
                productCondition.type1 = JsonUtils.getString("type1", jsonObject);
                productCondition.type2 = JsonUtils.getString("type2", jsonObject);
                productCondition.type3 = JsonUtils.getString("type3", jsonObject);
                productCondition.type4 = JsonUtils.getString("type4", jsonObject);
                productCondition.id = JsonUtils.getString("id", jsonObject);
                productCondition.highlight = JsonUtils.getString("highlight", jsonObject);
                productConditionsList.add(productCondition);
            }
        }
        return productConditionsList;
    }

    /**
     * One entry per combination. A failing element is skipped and the rest are kept.
     */
    private ArrayList<PossibleCombinations> getPossibleCombinations(JSONArray menuJsonArray) {
        ArrayList<PossibleCombinations> possibleCombinationsArrayList = new ArrayList<>();
        if (Utils.objectValidator(menuJsonArray)) {
            for (int i = 0; i < menuJsonArray.length(); i++) {
                try {
                    PossibleCombinations possibleCombination = new PossibleCombinations();
                    JSONObject jsonObject = JsonUtils.getJsonObject(i, menuJsonArray);
                    possibleCombination.combination = JsonUtils.getString("combination", jsonObject);
                    possibleCombination.amount = JsonUtils.getString("amount", jsonObject);
                    possibleCombination.combinationhash = JsonUtils.getString("combination_hash", jsonObject);
                    possibleCombinationsArrayList.add(possibleCombination);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return possibleCombinationsArrayList;
    }

    private String getLegalInfo(JSONObject jsonObject) {
        try {
            JSONArray legalInfoJsonArray = JsonUtils.getJsonArray("legal_info", jsonObject);
            // Returns null when legal_info is missing or empty. Pairs where either label or value
            // fails Utils.objectValidator are skipped.
            if (legalInfoJsonArray != null && legalInfoJsonArray.length() > 0) {
                String legalInfoString = "<Html><Body>";
                for (int i = 0; i < legalInfoJsonArray.length(); i++) {
                    JSONObject legalInfoJsonObject = JsonUtils.getJsonObject(i, legalInfoJsonArray);
                    String value = JsonUtils.getString("value", legalInfoJsonObject);
                    String name = JsonUtils.getString("label", legalInfoJsonObject);
                    if (Utils.objectValidator(value) && Utils.objectValidator(name)) {
                        // Each label/value pair is two floated columns. The label is 47% wide with
                        // a 3% margin and the value 48% with a 2% margin, 100% together, and a
                        // clearing div ends each row.
                        legalInfoString += ("<div style=\"float:left;width:47%;height:auto;  color: #2D2D2D;margin-left:3%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">" + name + "</div>" +
                                "<div style=\"float:left;width:48%;height:auto;  color: #636566;margin-left:2%;font: 14px verdana; padding-top: 1px;text-align: left;word-wrap: break-word\">" + value + "</div>" + "<div style=\"clear:both\"></div><br>");
                    }
                }
                legalInfoString += "</Body></Html>";
                return legalInfoString;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

    private ArrayList<BadgesInfo> getBadgeInfo(JSONObject dataJsonObject) {
        JSONArray jsonArray = JsonUtils.getJsonArray("badges_info", dataJsonObject);
        ArrayList<BadgesInfo> badgesInfoArrayList = new ArrayList<>();
        if (Utils.objectValidator(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    BadgesInfo badgesInfo = new BadgesInfo();
                    JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, i);
                    badgesInfo.imageIdentifier = JsonUtils.getString("image_identifier", jsonObject);
                    badgesInfo.text1 = JsonUtils.getString("text1", jsonObject);
                    badgesInfo.position = JsonUtils.getString("position", jsonObject);
                    // The position read from JSON is always overwritten. Identifier "mind"
                    // (case-insensitive) gets "4" and every other badge gets "1".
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

    private ArrayList<ExtendedWarranty> getExtendedWarrantyInfo(JSONObject jsonObject, ProductInfoBean bean) {
        // Reads the "extended_warrenty" key as it is spelled in the response.
        JSONArray jsonArray = JsonUtils.getJsonArray("extended_warrenty", jsonObject);

        ArrayList<ExtendedWarranty> extendedWarrantyArrayList = new ArrayList<>();
        if (Utils.objectValidator(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ExtendedWarranty extendedWarranty = new ExtendedWarranty();
                    JSONObject jsonObjectW = JsonUtils.getJsonObject(jsonArray, i);
                    extendedWarranty.pid = JsonUtils.getString("pid", jsonObjectW);
                    extendedWarranty.finalPrice = JsonUtils.getString("final_price", jsonObjectW);
                    extendedWarranty.label = JsonUtils.getString("label", jsonObjectW);
                    extendedWarranty.price = JsonUtils.getString("price", jsonObjectW);
                    extendedWarranty.seoName = JsonUtils.getString("seo_name", jsonObjectW);
                    extendedWarranty.imageUrl = JsonUtils.getString("image_thumb", jsonObjectW);

                    extendedWarrantyArrayList.add(extendedWarranty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return extendedWarrantyArrayList;
    }

    private List<PromotionBean> getPromotions(JSONObject dataJsonObject) {
        List<PromotionBean> promotionList = new ArrayList<>();

        JSONArray menuJsonArray = JsonUtils.getJsonArray("promotion_text", dataJsonObject);
        if (menuJsonArray != null && menuJsonArray.length() > 0) {
            for (int i = 0; i < menuJsonArray.length(); i++) {
                try {
                    PromotionBean promotionBean = new PromotionBean();
                    JSONObject dtata = JsonUtils.getJsonObject(i, menuJsonArray);
                    promotionBean.promotionId = JsonUtils.getInt("promotion_id", dtata);
                    promotionBean.offerCondition = JsonUtils.getString("new_short_description", dtata);
                    promotionBean.tcText = JsonUtils.getString("TC", dtata);
                    promotionBean.couponCode = JsonUtils.getString("coupon_code", dtata);
                    promotionBean.shortDescription = JsonUtils.getString("title", dtata);
                    promotionList.add(promotionBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return promotionList;
    }

    private ArrayList<BulkDiscount> getBulkDiscount(JSONObject jsonObject) {
        ArrayList<BulkDiscount> bulkPricesList = new ArrayList<>();
        JSONArray bulkDiscountJsonArray = JsonUtils.getJsonArray("bulk_discount", jsonObject);
        // Each bulk tier keeps qty_range, price and shipping_charge as strings, in array order.
        if (bulkDiscountJsonArray != null) {
            for (int i = 0; i < bulkDiscountJsonArray.length(); i++) {
                JSONObject bulkDiscountJsonObject = JsonUtils.getJsonObject(i, bulkDiscountJsonArray);
                BulkDiscount bulkDiscount = new BulkDiscount();
                bulkDiscount.qtyRange = JsonUtils.getString("qty_range", bulkDiscountJsonObject);
                bulkDiscount.price = JsonUtils.getString("price", bulkDiscountJsonObject);
                bulkDiscount.shippingCharge = JsonUtils.getString("shipping_charge", bulkDiscountJsonObject);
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
                JSONObject pricesJsonObject = JsonUtils.getJsonObject(i, pricesJsonArray);
                // Each price string is turned into an int through Utils.parseInt.
                bean.price = Utils.parseInt(JsonUtils.getString("price", pricesJsonObject));
                pricesList.add(bean);
            }
        }
        return pricesList;
    }

    private PointsInfo getPointsInfo(JSONObject jsonObject) {
        PointsInfo pointsInfo = new PointsInfo();
        JSONObject pointsInfoJsonObject = JsonUtils.getJsonObject("points_info", jsonObject);
        // The reward is filled only when points_info exists. Otherwise rewards keeps its default,
        // while raw_price and price are still read below.
        if (pointsInfoJsonObject != null) {
            JSONObject rewardJsonObject = JsonUtils.getJsonObject("reward", pointsInfoJsonObject);
            Rewards rewards = new Rewards();
            rewards.rewardPointId = JsonUtils.getString("reward_point_id", rewardJsonObject);
            rewards.objectId = JsonUtils.getString("object_id", rewardJsonObject);
            rewards.usergroupId = JsonUtils.getString("usergroup_id", rewardJsonObject);
            rewards.amount = JsonUtils.getString("amount", rewardJsonObject);
            rewards.amountType = JsonUtils.getString("amount_type", rewardJsonObject);
            rewards.objectType = JsonUtils.getString("object_type", rewardJsonObject);
            rewards.pureAmount = JsonUtils.getString("pure_amount", rewardJsonObject);
            rewards.coefficient = JsonUtils.getString("coefficient", rewardJsonObject);
            rewards.rawAmount = JsonUtils.getString("raw_amount", rewardJsonObject);
            pointsInfo.rewards = rewards;
        }
        pointsInfo.rawPrice = JsonUtils.getInt("raw_price", pointsInfoJsonObject);
        pointsInfo.price = JsonUtils.getInt("price", pointsInfoJsonObject);
        return pointsInfo;
    }

    public ArrayList<ProductOptions> getProductOptions(JSONObject jsonObject) {
        ArrayList<ProductOptions> options = new ArrayList<>();
        if (jsonObject != null && jsonObject.length() > 0) {
            int position = 0;
            Iterator<String> optionsKey;
            optionsKey = jsonObject.keys();
            while (optionsKey.hasNext()) {
                try {
                    String keyValue = optionsKey.next();
                    // The posible_combinations key sits among the options but is not an option. It
                    // is parsed separately through getPossibleCombinations in getProductInfo.
                    if ("posible_combinations".equalsIgnoreCase(keyValue)) {
                        continue;
                    }
                    JSONObject temp = JsonUtils.getJsonObject(keyValue, jsonObject);
                    ProductOptions options1 = new ProductOptions();
                    String descriptionString = JsonUtils.getString("", temp);
                    options1.description = descriptionString;

                    options1.optionId = JsonUtils.getString("option_id", temp);
                    options1.optionName = JsonUtils.getString("option_name", temp);
                    options1.optionType = JsonUtils.getString("option_type", temp);
                    options1.inventory = JsonUtils.getString("inventory", temp);
                    options1.optionText = JsonUtils.getString("option_text", temp);
                    options1.showSizeChart = JsonUtils.getInt("show_size_chart", temp);
                    options1.showColorPallet = JsonUtils.getInt("show_color_pallet", temp);
                    options1.typeOption = JsonUtils.getString("type_option", temp);
                    options1.isAmount = JsonUtils.getBoolean("is_amount", temp);
                    JSONObject dataJsonObject = JsonUtils.getJsonObject("variants", temp);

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
                                data.variantId = JsonUtils.getString("variant_id", dataTemp);
                                data.optionId = JsonUtils.getString("option_id", dataTemp);
                                data.variantName = JsonUtils.getString("variant_name", dataTemp);
                                data.hexColorCode = JsonUtils.getString("hex_code", dataTemp);
                                dataList.add(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        options1.variants = dataList;
                        // An option with exactly one variant has that variant preselected.
                        if (options1.variants.size() == 1) {
                            options1.variants.get(0).isSelected = true;
                        }
                    }

                    // position is incremented only after a successful add, so it always equals the
                    // list size. Options are appended in key iteration order.
                    options.add(position, options1);
                    position++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return options;
    }

    public String[] getProductFeature(JSONObject responseJsonObject) {
        String[] str = new String[3];
        String keyfeatureDescription = "";
        String keyFeaturePoints = "";
        // With no features, str[0] is this header followed by "</body></html>", an empty-bodied
        // document.
        String key_feature_string = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; " + "\tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
        try {

            JSONArray mProductFeaturesJsonArray = JsonUtils.getJsonArray("product_features", responseJsonObject);

            if (mProductFeaturesJsonArray != null
                    && mProductFeaturesJsonArray.length() > 0) {
                key_feature_string = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"> <head ><title></title></head> <body style=\" margin: 0; " + "\tpadding: 0;\tfont-size:12px;\tcolor:#4b4b4b;\tfont-family:Arial, Helvetica, sans-serif;\">";
                String firstTable = "";
                int iii = 0;
                for (int index = 0; index < mProductFeaturesJsonArray.length(); index++) {
                    String variant_string = "", mVariants_Description = "";
                    JSONObject mProductFeatureJsonObject = JsonUtils
                            .getJsonObject(index, mProductFeaturesJsonArray);
                    String feature_description = JsonUtils.getString(
                            "description",
                            mProductFeatureJsonObject);
                    JSONArray mSubFeaturesJsonArray = JsonUtils.getJsonArray(
                            "subfeatures", mProductFeatureJsonObject);

                    if (mSubFeaturesJsonArray != null
                            && mSubFeaturesJsonArray.length() > 0) {
                        for (int i = 0; i < mSubFeaturesJsonArray.length(); i++) {
                            JSONObject mSubFeatureJsonObject = JsonUtils
                                    .getJsonObject(i, mSubFeaturesJsonArray);
                            boolean isKeyData = setBooleanValue(mSubFeatureJsonObject,
                                    "is_key");
                            String description_value = JsonUtils.getString(
                                    "description",
                                    mSubFeatureJsonObject);

                            JSONArray mVariantsJsonArray = JsonUtils.getJsonArray(
                                    "variants", mSubFeatureJsonObject);
                            if (mVariantsJsonArray != null) {
                                for (int j = 0; j < mVariantsJsonArray.length(); j++) {
                                    JSONObject mVariantJsonObject = JsonUtils
                                            .getJsonObject(j, mVariantsJsonArray);
                                    String VariantString = JsonUtils.getString(
                                            "variant", mVariantJsonObject);

                                    variant_string = variant_string + VariantString + ", ";
                                }
                            }

                            if (variant_string.length() > 0) {
                                if (isKeyData) {
                                    // Cuts the list at its last comma, dropping the trailing ", ".
                                    // For example, "Red, Blue, " becomes "Red, Blue". Only rows
                                    // marked is_key are trimmed here, so other rows keep the
                                    // trailing separator in the HTML column.
                                    variant_string = variant_string.substring(0, variant_string.lastIndexOf(","));

                                    // At most five key rows go into the bullet points and the
                                    // description string. Further key rows appear only in the HTML
                                    // table.
                                    if (iii < 5) {
                                        keyFeaturePoints = keyFeaturePoints + "\u2022 " + description_value + " : " + variant_string + "\n";

                                        iii = iii + 1;

                                        keyfeatureDescription = keyfeatureDescription + description_value + "-" + variant_string + "|";
                                    }
                                }

                                Logger.d("description_value====" + variant_string);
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
                            // Reset for every sub-feature because variant_string is declared once
                            // per feature, not per sub-feature.
                            variant_string = "";

                        }
                    }

                    // A feature heading and its block are written only when at least one
                    // sub-feature row had variants.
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

                        if (!Utils.objectValidator(firstTable)) {
                            firstTable = key_feature_string;
                        }
                    }
                }
            }

            key_feature_string = key_feature_string + "</body></html>";
            str[0] = key_feature_string;
            if (keyFeaturePoints.length() > 0) {
                // Drops the final newline, so the last bullet has no line break after it.
                str[1] = keyFeaturePoints.substring(0, keyFeaturePoints.length() - 1);
            } else {
                str[1] = "";
            }
            str[2] = keyfeatureDescription;

        } catch (Exception e) {
            // An exception anywhere above leaves all three entries of str null, because they are
            // assigned only at the end.
            e.printStackTrace();
        }

        return str;
    }

    /**
     * True only for "Y" or "1", ignoring case. A null object, a missing key, any other value or an
     * exception all give false.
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
        RatingAndReviewBean ratingAndReviewBean = new RatingAndReviewBean();
        JSONArray allReviews = JsonUtils.getJsonArray("all_reviews", dataJsonObject);
        // Each review list is assigned only when its array is non-empty. Otherwise the field keeps
        // the bean's default.
        if (allReviews != null && allReviews.length() > 0) {
            ratingAndReviewBean.allReviews = new ArrayList<>();
            for (int i = 0; i < allReviews.length(); i++) {
                JSONObject dataJsonObjects = JsonUtils.getJsonObject(i, allReviews);
                RatingAndReviewBean bean = new RatingAndReviewBean();
                // AllReviews is an inner class, so each item is created through a throwaway
                // RatingAndReviewBean.
                RatingAndReviewBean.AllReviews allReviewItem = bean.new AllReviews();
                allReviewItem.postId = JsonUtils.getString("post_id", dataJsonObjects);
                allReviewItem.threadId = JsonUtils.getString("thread_id", dataJsonObjects);
                allReviewItem.name = JsonUtils.getString("name", dataJsonObjects);
                allReviewItem.timestamp = JsonUtils.getString("timestamp", dataJsonObjects);
                allReviewItem.userId = JsonUtils.getString("user_id", dataJsonObjects);
                allReviewItem.ipAddress = JsonUtils.getString("ip_address", dataJsonObjects);
                allReviewItem.status = JsonUtils.getString("status", dataJsonObjects);
                allReviewItem.message = JsonUtils.getString("message", dataJsonObjects);
                allReviewItem.ratingValue = JsonUtils.getString("rating_value", dataJsonObjects);
                allReviewItem.postId = JsonUtils.getString("post_id", dataJsonObjects);
                allReviewItem.isCertifiedBuyer = JsonUtils.getString("is_certified_buyer", dataJsonObjects);
                ratingAndReviewBean.allReviews.add(allReviewItem);
            }
        }

        JSONArray useFulReviews = JsonUtils.getJsonArray("useful_review", dataJsonObject);
        if (useFulReviews != null && useFulReviews.length() > 0) {
            ratingAndReviewBean.usefulReviews = new ArrayList<>();
            for (int i = 0; i < useFulReviews.length(); i++) {
                JSONObject dataJsonObjects = JsonUtils.getJsonObject(i, useFulReviews);
                RatingAndReviewBean bean = new RatingAndReviewBean();
                RatingAndReviewBean.AllReviews ratingAndReviewBean1 = bean.new AllReviews();
                ratingAndReviewBean1.name = JsonUtils.getString("name", dataJsonObjects);
                ratingAndReviewBean1.threadId = JsonUtils.getString("thread_id", dataJsonObjects);
                ratingAndReviewBean1.useful = JsonUtils.getString("useful", dataJsonObjects);
                ratingAndReviewBean1.ratingValue = JsonUtils.getString("rating_value", dataJsonObjects);
                ratingAndReviewBean1.timestamp = JsonUtils.getString("timestamp", dataJsonObjects);
                ratingAndReviewBean1.message = JsonUtils.getString("message", dataJsonObjects);
                ratingAndReviewBean1.isCertifiedBuyer = JsonUtils.getString("is_certified_buyer", dataJsonObjects);
                ratingAndReviewBean.usefulReviews.add(ratingAndReviewBean1);
            }
        }

        JSONArray ratedReviews = JsonUtils.getJsonArray("rated_review", dataJsonObject);
        if (ratedReviews != null && ratedReviews.length() > 0) {
            ratingAndReviewBean.ratedReviews = new ArrayList<>();
            for (int i = 0; i < ratedReviews.length(); i++) {
                JSONObject dataJsonObjects = JsonUtils.getJsonObject(i, ratedReviews);
                RatingAndReviewBean bean = new RatingAndReviewBean();
                RatingAndReviewBean.AllReviews ratingAndReviewBean2 = bean.new AllReviews();
                ratingAndReviewBean2.name = JsonUtils.getString("name", dataJsonObjects);
                ratingAndReviewBean2.timestamp = JsonUtils.getString("timestamp", dataJsonObjects);
                ratingAndReviewBean2.threadId = JsonUtils.getString("thread_id", dataJsonObjects);
                ratingAndReviewBean2.ratingValue = JsonUtils.getString("rating_value", dataJsonObjects);
                ratingAndReviewBean2.message = JsonUtils.getString("message", dataJsonObjects);
                ratingAndReviewBean2.isCertifiedBuyer = JsonUtils.getString("is_certified_buyer", dataJsonObjects);
                ratingAndReviewBean.ratedReviews.add(ratingAndReviewBean2);
            }
        }

        // Each key under detail_rating is stored with its int count, and the keys come from the
        // response as they are.
        ratingAndReviewBean.detailRating = new HashMap<>();
        JSONObject detailRating = JsonUtils.getJsonObject("detail_rating", dataJsonObject);
        Iterator<String> key = detailRating.keys();
        while (key.hasNext()) {
            String keyObj = key.next();
            ratingAndReviewBean.detailRating.put(keyObj, JsonUtils.getInt(keyObj, detailRating));
        }
        // average_rating arrives as a string and is converted with Utils.parseFloat.
        ratingAndReviewBean.averageRating = Utils.parseFloat(JsonUtils.getString("average_rating", dataJsonObject));
        ratingAndReviewBean.totalRatings = JsonUtils.getInt("total_ratings", dataJsonObject);
        ratingAndReviewBean.totalReviews = JsonUtils.getInt("total_reviews", dataJsonObject);

        return ratingAndReviewBean;
    }

    /***
     * parser to get size chart data from the json object
     *
     * @param sizeChartJsonObject Jsonobject for size chart
     * @return size chart bean
     */
    public SizeChartBean getSizeChart(JSONObject sizeChartJsonObject) {
        SizeChartBean bean = new SizeChartBean();
        if (Utils.objectValidator(sizeChartJsonObject)) {
            bean.result = JsonUtils.getString("result", sizeChartJsonObject, "");
            bean.rows = Utils.parseInt(JsonUtils.getString("rows", sizeChartJsonObject));
            bean.columns = Utils.parseInt(JsonUtils.getString("columns", sizeChartJsonObject));
            bean.imageUrl = JsonUtils.getString("image_path", sizeChartJsonObject);
            bean.brand = JsonUtils.getString("brand", sizeChartJsonObject);
            bean.categoryId = JsonUtils.getString("category_id", sizeChartJsonObject);
            JSONArray tableDataJsonArray = JsonUtils.getJsonArray("table_data", sizeChartJsonObject);

            try {
                // The columns value read from the JSON is replaced by the length of the first
                // table_data row whenever that row exists.
                bean.columns = tableDataJsonArray.getJSONArray(0).length();
            } catch (Exception e) {
                e.printStackTrace();
            }

            bean.tableRows = new ArrayList<>();

            // Every table_data entry adds a row. A null or failing row is still added, with no
            // columns.
            for (int i = 0; i < tableDataJsonArray.length(); i++) {
                try {
                    JSONArray tableDataJsonArrays = JsonUtils.getJsonArray(i, tableDataJsonArray);
                    SizeChartTableRow row = new SizeChartTableRow();
                    row.tableColumns = new ArrayList<>();

                    if (tableDataJsonArrays != null) {
                        for (int j = 0; j < tableDataJsonArrays.length(); j++) {
                            try {
                                JSONObject columnJsonObject = JsonUtils.getJsonObject(j, tableDataJsonArrays);
                                SizeChartTableColumn column = new SizeChartTableColumn();
                                column.rows = Utils.parseInt(JsonUtils.getString("row", columnJsonObject));
                                column.columns = Utils.parseInt(JsonUtils.getString("col", columnJsonObject));
                                // The cell value is the raw string of entry j, while row and col
                                // are read from the same entry as an object.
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
        JSONObject jsonObject = JsonUtils.getJsonObject(response);
        JSONArray jsonArray = JsonUtils.getJsonArray("native", jsonObject);

        // Returns null, not an empty list, when "native" is missing or empty.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        ArrayList<SponseredProductsBean> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = JsonUtils.getJsonObject(i, jsonArray);
            SponseredProductsBean bean = new SponseredProductsBean();
            bean.productId = JsonUtils.getString("ext_id", jsonObject);
            bean.productName = JsonUtils.getString("name", jsonObject);
            bean.productUrl = JsonUtils.getString("product_url", jsonObject);
            bean.imageUrl = JsonUtils.getString("image_url", jsonObject);
            bean.price = JsonUtils.getInt("price", jsonObject);
            bean.salePrice = JsonUtils.getInt("sale_price", jsonObject);
            bean.targetUrl = JsonUtils.getString("target_url", jsonObject);
            bean.discountPerc = JsonUtils.getInt("discount_percentage", jsonObject);
            bean.impTracker = JsonUtils.getString("imp_tracker", jsonObject);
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
        JSONObject jsonObject = JsonUtils.getJsonObject(response);
        JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
        JSONArray jsonArray = JsonUtils.getJsonArray("product", responseObject);

        // Returns null when response.product is missing or empty.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        ArrayList<SponseredProductsBean> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = JsonUtils.getJsonObject(i, jsonArray);
            SponseredProductsBean bean = new SponseredProductsBean();
            bean.productId = JsonUtils.getString("product_id", jsonObject);
            bean.productName = JsonUtils.getString("product", jsonObject);
            bean.productUrl = JsonUtils.getString("product_url", jsonObject);
            bean.imageUrl = JsonUtils.getString("image_url", jsonObject);
            // In-house items map differently: price comes from list_price, salePrice from price,
            // and discountPerc from third_price.
            bean.price = JsonUtils.getInt("list_price", jsonObject);
            bean.salePrice = JsonUtils.getInt("price", jsonObject);
            // targetUrl and impTracker both come from imp_tracker here.
            bean.targetUrl = JsonUtils.getString("imp_tracker", jsonObject);
            bean.discountPerc = JsonUtils.getInt("third_price", jsonObject);
            bean.impTracker = JsonUtils.getString("imp_tracker", jsonObject);
            // Super price fields are filled only when super_price_data is present. Otherwise they
            // keep the bean's defaults.
            if(jsonObject.has("super_price_data")){
                JSONObject superPriceJsonObject = JsonUtils.getJsonObject("super_price_data",jsonObject);
                bean.superPrice = JsonUtils.getString("super_price", superPriceJsonObject);
                bean.superPercentage = JsonUtils.getString("super_percentage", superPriceJsonObject);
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
        // Returns {html, key points, key description}, built the same way as getProductFeature but
        // from group_description, specification, feature_description and final_value.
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
                    JSONObject mProductFeatureJsonObject = JsonUtils.getJsonObject(index, mProductFeaturesJsonArray);
                    String feature_description = JsonUtils.getString("group_description", mProductFeatureJsonObject);
                    JSONArray mSubFeaturesJsonArray = JsonUtils.getJsonArray("specification", mProductFeatureJsonObject);
                    if (mSubFeaturesJsonArray != null && mSubFeaturesJsonArray.length() > 0) {
                        for (int i = 0; i < mSubFeaturesJsonArray.length(); i++) {
                            // getJSONObject throws JSONException on a non-object entry. That
                            // aborts the whole build and leaves all three entries of str null.
                            JSONObject mSubFeatureJsonObject = mSubFeaturesJsonArray.getJSONObject(i);
                            boolean isKeyData = setBooleanValue(mSubFeatureJsonObject, "is_key");
                            String description_value = JsonUtils.getString("feature_description", mSubFeatureJsonObject);
                            JSONArray mVariantsJsonArray = JsonUtils.getJsonArray("variant", mSubFeatureJsonObject);
                            String variantString = "";
                            if (mVariantsJsonArray != null) {
                                for (int j = 0; j < mVariantsJsonArray.length(); j++) {
                                    JSONObject mVariantJsonObject = JsonUtils.getJsonObject(j, mVariantsJsonArray);
                                    String VariantString = JsonUtils.getString("final_value", mVariantJsonObject);
                                    variantString = variantString + VariantString + ", ";
                                }
                            }

                            if (variantString.length() > 0) {
                                if (isKeyData) {
                                    // Same trimming as in getProductFeature. Only is_key rows lose
                                    // their trailing ", ".
                                    variantString = variantString.substring(0, variantString.lastIndexOf(","));
                                    if (iii < 5) {
                                        // Capped at five bullet points, each ended by a newline
                                        // that is trimmed from the last one below.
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

                        if (!Utils.objectValidator(firstTable)) {
                            firstTable = key_feature_string;
                        }
                    }

                }
            } else {
                // keyFeaturePoints is declared without a value, so it is assigned in both branches
                // for the read after this if.
                keyFeaturePoints = "";
            }

            key_feature_string = key_feature_string + "</body></html>";
            str[0] = key_feature_string;
            if (keyFeaturePoints != null && keyFeaturePoints.length() > 0) {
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

    public CodInfoBean getCodInfo(JSONObject jsonObject) {
        CodInfoBean bean = new CodInfoBean();
        // COD is available only when is_cod is "Y" or "1".
        bean.isCodAvailable = setBooleanValue(jsonObject, "is_cod");
        bean.productId = JsonUtils.getString("product_id", jsonObject);
        return bean;
    }

    public ArrayList<PDPFriendsLikerListBean> getFriendLikerList(String parseString) {

        PDPFriendsLikerListBean mLikerListBean;
        ArrayList<PDPFriendsLikerListBean> arrayList = new ArrayList<>();
        try {

            JSONObject jsonObject = JsonUtils.getJsonObject(parseString);

            // A missing or non-success status gives an empty list, not null.
            if (jsonObject != null && jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {

                JSONArray responseJsonArray = JsonUtils.getJsonArray("response", jsonObject);
                if (responseJsonArray != null) {

                    for (int i = 0; i < responseJsonArray.length(); i++) {
                        JSONObject mResponseJsonObject = JsonUtils.getJsonObject(i, responseJsonArray);

                        if (mResponseJsonObject != null) {
                            mLikerListBean = new PDPFriendsLikerListBean();
                            mLikerListBean.setEmailId(JsonUtils.getString("email", mResponseJsonObject));
                            mLikerListBean.setLikedTime(JsonUtils.getString("liked_time", mResponseJsonObject));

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

    public FriendsLikesInviteCartInfo getInviteCartInfo(String response) {

        FriendsLikesInviteCartInfo bean = null;
        try {
            JSONObject jsonObject = JsonUtils.getJsonObject(response);
            // The result is null unless status is "success" (any case) and a response object is
            // present.
            if (jsonObject != null && jsonObject.has("status")) {
                Logger.e(jsonObject.toString());
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    JSONObject responseJsonObject = JsonUtils.getJsonObject("response", jsonObject);
                    if (responseJsonObject != null) {

                        bean = new FriendsLikesInviteCartInfo();
                        bean.likesCount = JsonUtils.getInt("like_count", responseJsonObject);
                        bean.ruleId = JsonUtils.getString("rule_id", responseJsonObject);
                        bean.noOfLikesRequired = JsonUtils.getString("no_of_likes_required", responseJsonObject);
                        bean.maxDiscountPrice = JsonUtils.getInt("max_discount_price", responseJsonObject);
                        bean.discountPerLike = JsonUtils.getInt("discount_per_like", responseJsonObject);
                        bean.finalDiscountPercent = JsonUtils.getInt("final_discount_percent", responseJsonObject);
                        bean.couponExpiryTime = JsonUtils.getString("coupon_expiry_time", responseJsonObject);
                        bean.shareExpiryTime = JsonUtils.getString("share_expiry_time", responseJsonObject);
                        bean.inviteStartTime = JsonUtils.getString("invite_start_time", responseJsonObject);
                        bean.displayFeature = JsonUtils.getInt("display_feature", responseJsonObject);
                        bean.showLikeButton = JsonUtils.getInt("show_like_button", responseJsonObject);

                        JSONArray messageJsonArray = JsonUtils.getJsonArray("message", responseJsonObject);
                        if (Utils.objectValidator(messageJsonArray)) {
                            try {
                                String messageId, message;
                                for (int i = 0; i < messageJsonArray.length(); i++) {
                                    JSONObject messageJsonObject = JsonUtils.getJsonObject(i, messageJsonArray);
                                    // Only the first key of each message object is used, as the
                                    // message id, and its string value becomes the text.
                                    Iterator<String> iterator = messageJsonObject.keys();
                                    messageId = iterator.next();
                                    message = messageJsonObject.getString(messageId);
                                    bean.messageObject.put(messageId, message);
                                }
                            } catch (Exception e) {
                                Logger.log(e);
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

    public String getInviteNowMessage(String strResponseString) {
        try {
            JSONObject inviteJsonObject = JsonUtils.getJsonObject(strResponseString);
            if (inviteJsonObject != null && inviteJsonObject.has("status")) {
                if (inviteJsonObject.getString("status").equalsIgnoreCase("success")) {
                    // The response field itself is the message string. Any other outcome returns
                    // null.
                    return JsonUtils.getString("response", inviteJsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<ProductOptions> getSiblingFeatureInfo(JSONObject responseJsonObject) {
        JSONArray productOptionsJsonArray = JsonUtils.getJsonArray("sibling_features_info", responseJsonObject);
        // Returns null when sibling_features_info is missing. An empty array gives an empty list.
        if (productOptionsJsonArray != null) {
            ArrayList<ProductOptions> productOptions = new ArrayList<>();
            for (int i = 0; i < productOptionsJsonArray.length(); i++) {
                ProductOptions bean = new ProductOptions();
                JSONObject productOptionJsonObject = JsonUtils.getJsonObject(i, productOptionsJsonArray);
                bean.optionId = JsonUtils.getString("feature_id", productOptionJsonObject);
                bean.optionName = JsonUtils.getString("label", productOptionJsonObject);
                bean.optionType = JsonUtils.getString("type", productOptionJsonObject);
                bean.optionTypeNew = JsonUtils.getString("new_type", productOptionJsonObject);
                // Sibling variants use id and label where product options use variant_id and
                // variant_name.
                bean.variants = getSiblingVarient(productOptionJsonObject);
                productOptions.add(bean);
            }
            return productOptions;
        }
        return null;
    }

    private ArrayList<Variant> getSiblingVarient(JSONObject productOptionJsonObject) {
        JSONArray variantJsonArray = JsonUtils.getJsonArray("variants", productOptionJsonObject);
        // Returns null, not an empty list, when variants is missing or empty.
        if (variantJsonArray != null && variantJsonArray.length() > 0) {
            boolean isSelected = false;
            ArrayList<Variant> variants = new ArrayList<>();
            for (int i = 0; i < variantJsonArray.length(); i++) {
                Variant bean = new Variant();
                JSONObject variantJsonObject = JsonUtils.getJsonObject(i, variantJsonArray);
                bean.variantId = JsonUtils.getString("id", variantJsonObject);
                bean.disable = JsonUtils.getString("disable", variantJsonObject);
                bean.isSelected = setBooleanValue(variantJsonObject, "is_selected");
                bean.variantName = JsonUtils.getString("label", variantJsonObject);
                bean.hexColorCode = JsonUtils.getString("hex_code", variantJsonObject);
                bean.siblingThumbnail = JsonUtils.getString("sibling_thumbnail", variantJsonObject);
                bean.amount = JsonUtils.getString("amount", variantJsonObject);
                variants.add(bean);
                if (bean.isSelected) {
                    isSelected = true;
                }
            }
            // If no variant is marked is_selected, the first one is selected by default, so a
            // non-null result always has at least one selected variant.
            if (!isSelected) {
                variants.get(0).isSelected = true;
            }
            return variants;
        }
        return null;
    }
}
