package com.veldania.parser;

import com.google.gson.Gson;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.myaccount.Address;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildOrderParser {

    /**
     * Returns null when the message is not JSON or on any failure outside the two guarded blocks
     * below. A bad "user" or "cbo_text" only leaves that field unset.
     */
    public ChildOrder parseChildOrder(String message){
        try {
            JSONObject jsonChildRootObject = JsonUtils.optJsonObject("response", new JSONObject(message));
            JSONObject jsonChildObject = JsonUtils.optJsonObject("childs", jsonChildRootObject);
            ChildOrder childOrder = new ChildOrder();
            try{
                Gson gson = new Gson();
                JSONObject jsonUserObject = jsonChildRootObject.getJSONObject("user");
                childOrder.user = gson.fromJson(jsonUserObject.toString(), Address.class);
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                JSONObject codTextJsonObject = JsonUtils.optJsonObject("cbo_text", jsonChildRootObject);
                childOrder.codText = codTextJsonObject.getString("message");
            }catch(Exception e){
                e.printStackTrace();
            }

            // Both totals accumulate over the cm_data entries of every child order, not per child.
            float totalCm = 0;
            float totalRevenue = 0;

            if(jsonChildObject != null) {

                Iterator<String> jsonChildObjectKeys = jsonChildObject.keys();

                ChildOrder.OrderItem orderItem;
                ChildOrder.OrderRemark orderItemRemark;
                while (jsonChildObjectKeys.hasNext()) {
                    JSONObject childOrderItemJsonObject = JsonUtils.optJsonObject(jsonChildObjectKeys.next(), jsonChildObject);
                    orderItem = new ChildOrder.OrderItem();
                    orderItem.orderId = JsonUtils.optString("order_id", childOrderItemJsonObject);
                    orderItem.total = JsonUtils.optString("total", childOrderItemJsonObject);
                    orderItem.metaCategoryId = JsonUtils.optString("meta_category_id", childOrderItemJsonObject);

                    JSONArray cmDataArray = JsonUtils.optJsonArray("cm_data", childOrderItemJsonObject);

                    if(cmDataArray != null) {
                        for (int index = 0; index < cmDataArray.length(); index++) {
                            JSONObject cmDataJsonObject = JsonUtils.optJsonObjectAt(index, cmDataArray);
                            String cm = JsonUtils.optString("cm", cmDataJsonObject);
                            String transactionRevenue = JsonUtils.optString("transactional_revenue", cmDataJsonObject);
                            // cmList and trList are appended together, so the same index in both
                            // refers to the same cm_data entry.
                            childOrder.cmList.add(cm);
                            childOrder.trList.add(transactionRevenue);
                            totalCm = totalCm + NumberUtils.parseFloatOrZero(cm);
                            totalRevenue = totalRevenue + NumberUtils.parseFloatOrZero(transactionRevenue);
                        }
                    }
                    // Remarks from every child's products go into the one shared orderRemarkList,
                    // not into the order item.
                    childOrder.orderItemList.add(orderItem);
                    JSONObject productsJsonObject = JsonUtils.optJsonObject("products", childOrderItemJsonObject);
                    if(productsJsonObject != null) {
                        Iterator<String> productsJsonObjectKeys = productsJsonObject.keys();
                        while (productsJsonObjectKeys.hasNext()) {
                            orderItemRemark = new ChildOrder.OrderRemark();
                            JSONObject orderItemRemarkJsonObject = JsonUtils.optJsonObject(productsJsonObjectKeys.next(), productsJsonObject);
                            orderItemRemark.productName = JsonUtils.optString("product_name", orderItemRemarkJsonObject);
                            orderItemRemark.productImage = JsonUtils.optString("product_image_path", orderItemRemarkJsonObject);
                            orderItemRemark.shipDate = JsonUtils.optString("ship_time", orderItemRemarkJsonObject);
                            childOrder.orderRemarkList.add(orderItemRemark);
                        }
                        childOrder.pm = JsonUtils.optString("payment",JsonUtils.optJsonObject("payment", jsonChildRootObject));
                    }
                }
            }

            // Root-level products add more remarks after all child remarks, in the same list.
            JSONObject jsonMetaChildObject = JsonUtils.optJsonObject("products", jsonChildRootObject);

            if(jsonMetaChildObject != null) {

                Iterator<String> jsonChildObjectKeys = jsonMetaChildObject.keys();
                // metaCategoryId ends up holding the last product's value; the plural strings hold
                // all of them.
                String metaCategoryIds = "",leafCategoryIds = "",subCategoryIds = "",metaCategoryNames = "",metaCategoryId = "";
                ChildOrder.OrderRemark orderItemRemark;
                while (jsonChildObjectKeys.hasNext()) {
                    orderItemRemark = new ChildOrder.OrderRemark();
                    JSONObject childOrderItemJsonObject = JsonUtils.optJsonObject(jsonChildObjectKeys.next(), jsonMetaChildObject);
                    metaCategoryId =  JsonUtils.optString("meta_category_id", childOrderItemJsonObject);
                    orderItemRemark.productName = JsonUtils.optString("product_name", childOrderItemJsonObject);
                    orderItemRemark.productImage = JsonUtils.optString("product_image_path", childOrderItemJsonObject);
                    orderItemRemark.shipDate = JsonUtils.optString("ship_time", childOrderItemJsonObject);
                    childOrder.orderRemarkList.add(orderItemRemark);
                    // Values are joined with "|", e.g. "5" then "9" gives "5|9". When the joined
                    // text so far is empty, the next value starts it afresh without a separator.
                    metaCategoryIds = (AppUtils2.isNotEmpty(metaCategoryIds) ? metaCategoryIds  + "|" + JsonUtils.optString("meta_category_id", childOrderItemJsonObject) : JsonUtils.optString("meta_category_id", childOrderItemJsonObject));
                    metaCategoryNames = (AppUtils2.isNotEmpty(metaCategoryNames) ? metaCategoryNames  + "|" + JsonUtils.optString("meta_category_name", childOrderItemJsonObject) : JsonUtils.optString("meta_category_name", childOrderItemJsonObject));
                    subCategoryIds = (AppUtils2.isNotEmpty(subCategoryIds) ? subCategoryIds  + "|" + JsonUtils.optString("sub_category_id", childOrderItemJsonObject) : JsonUtils.optString("sub_category_id", childOrderItemJsonObject));
                    leafCategoryIds = (AppUtils2.isNotEmpty(leafCategoryIds) ? leafCategoryIds  + "|" +  JsonUtils.optString("leaf_category_id", childOrderItemJsonObject) : JsonUtils.optString("leaf_category_id", childOrderItemJsonObject));
                }
                childOrder.metaCategoryIds = metaCategoryIds;
                childOrder.leafCategoryIds = leafCategoryIds;
                childOrder.subCategoryIds = subCategoryIds;
                childOrder.metaCategoryNames = metaCategoryNames;
                // totalCM, totalTR, directCm, the category strings and metaCategoryId are stored
                // only when the root has a products object.
                childOrder.totalCM = totalCm;
                childOrder.totalTR = totalRevenue;
                childOrder.metaCategoryId =  metaCategoryId;
                childOrder.directCm =   JsonUtils.optInt("direct_cm", jsonChildRootObject);
                childOrder.pm = JsonUtils.optString("payment",JsonUtils.optJsonObject("payment", jsonChildRootObject));
            }
            return childOrder;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
