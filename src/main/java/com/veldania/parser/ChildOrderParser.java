/*
 * Flattens a JSON response describing child orders into one ChildOrder. The "user" object is
 * mapped to an Address with Gson and cbo_text.message becomes paymentMode, each in its own guarded
 * block. Each entry of "childs" becomes an OrderItem, its cm_data values are kept as strings and
 * summed into running totals, and its products are added as remarks. The top-level "products" map
 * then adds more remarks and builds pipe-joined category strings. The totals from the childs pass
 * are written to the order only inside the top-level products block, so they are lost when that
 * block is absent.
 */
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
     * Returns null if message is not JSON or any unguarded step throws; otherwise always returns
     * the order, even when childs and products are both missing.
     */
    public ChildOrder parseChildOrder(String message){
        try {
            JSONObject jsonChildRootObject = JsonUtils.getJsonObject("response", new JSONObject(message));
            JSONObject jsonChildObject = JsonUtils.getJsonObject("childs", jsonChildRootObject);
            ChildOrder childOrder = new ChildOrder();
            // A missing or malformed user object only leaves address unset; parsing continues.
            try{
                Gson gson = new Gson();
                JSONObject jsonUserObject = jsonChildRootObject.getJSONObject("user");
                childOrder.address = gson.fromJson(jsonUserObject.toString(), Address.class);
            }catch(Exception e){
                e.printStackTrace();
            }

            // Same isolation for paymentMode, so a missing cbo_text does not abort the whole
            // order.
            try {
                JSONObject codTextJsonObject = JsonUtils.getJsonObject("cbo_text", jsonChildRootObject);
                childOrder.paymentMode = codTextJsonObject.getString("message");
            }catch(Exception e){
                e.printStackTrace();
            }

            // Running sums across all child orders together, not per child.
            float totalCm = 0;
            float totalRevenue = 0;

            if(jsonChildObject != null) {

                Iterator<String> jsonChildObjectKeys = jsonChildObject.keys();

                ChildOrder.OrderItem orderItem;
                ChildOrder.OrderRemark orderItemRemark;
                // Children are visited in the order keys() yields, which fixes the order of items,
                // productIds and remarks.
                while (jsonChildObjectKeys.hasNext()) {
                    JSONObject childOrderItemJsonObject = JsonUtils.getJsonObject(jsonChildObjectKeys.next(), jsonChildObject);
                    orderItem = new ChildOrder.OrderItem();
                    // The item reuses generic fields: name holds order_id, value holds total and
                    // comment holds meta_category_id.
                    orderItem.name = JsonUtils.optString("order_id", childOrderItemJsonObject);
                    orderItem.value = JsonUtils.optString("total", childOrderItemJsonObject);
                    orderItem.comment = JsonUtils.optString("meta_category_id", childOrderItemJsonObject);

                    JSONArray cmDataArray = JsonUtils.getJsonArray("cm_data", childOrderItemJsonObject);

                    if(cmDataArray != null) {
                        for (int index = 0; index < cmDataArray.length(); index++) {
                            JSONObject cmDataJsonObject = JsonUtils.optJsonObjectAt(index, cmDataArray);
                            String cm = JsonUtils.optString("cm", cmDataJsonObject);
                            String transactionRevenue = JsonUtils.optString("transactional_revenue", cmDataJsonObject);
                            // productIds gets cm strings and serials gets transactional_revenue
                            // strings, appended in step so equal indexes belong to the same
                            // cm_data entry across all children.
                            childOrder.productIds.add(cm);
                            childOrder.serials.add(transactionRevenue);
                            totalCm = totalCm + NumberUtils.parseFloatOrZero(cm);
                            totalRevenue = totalRevenue + NumberUtils.parseFloatOrZero(transactionRevenue);
                        }
                    }
                    // The item is added before its products are read, so a failure in the products
                    // step still leaves it in items, although the whole call then returns null.
                    childOrder.items.add(orderItem);
                    JSONObject productsJsonObject = JsonUtils.getJsonObject("products", childOrderItemJsonObject);
                    if(productsJsonObject != null) {
                        Iterator<String> productsJsonObjectKeys = productsJsonObject.keys();
                        while (productsJsonObjectKeys.hasNext()) {
                            orderItemRemark = new ChildOrder.OrderRemark();
                            JSONObject orderItemRemarkJsonObject = JsonUtils.getJsonObject(productsJsonObjectKeys.next(), productsJsonObject);
                            orderItemRemark.title = JsonUtils.optString("product_name", orderItemRemarkJsonObject);
                            orderItemRemark.text = JsonUtils.optString("product_image_path", orderItemRemarkJsonObject);
                            orderItemRemark.hint = JsonUtils.optString("ship_time", orderItemRemarkJsonObject);
                            childOrder.remarks.add(orderItemRemark);
                        }
                        // Set from the root payment object when a child has products; it is
                        // overwritten with the same lookup when top-level products exist.
                        childOrder.trackingId = JsonUtils.optString("payment",JsonUtils.getJsonObject("payment", jsonChildRootObject));
                    }
                }
            }

            // Remarks from this map are appended after those from childs, so a product listed in
            // both places yields two remarks.
            JSONObject jsonMetaChildObject = JsonUtils.getJsonObject("products", jsonChildRootObject);

            if(jsonMetaChildObject != null) {

                Iterator<String> jsonChildObjectKeys = jsonMetaChildObject.keys();
                // The four joined strings start empty, while metaCategoryId keeps only the last
                // product's value.
                String metaCategoryIds = "",leafCategoryIds = "",subCategoryIds = "",metaCategoryNames = "",metaCategoryId = "";
                ChildOrder.OrderRemark orderItemRemark;
                while (jsonChildObjectKeys.hasNext()) {
                    orderItemRemark = new ChildOrder.OrderRemark();
                    JSONObject childOrderItemJsonObject = JsonUtils.getJsonObject(jsonChildObjectKeys.next(), jsonMetaChildObject);
                    metaCategoryId =  JsonUtils.optString("meta_category_id", childOrderItemJsonObject);
                    orderItemRemark.title = JsonUtils.optString("product_name", childOrderItemJsonObject);
                    orderItemRemark.text = JsonUtils.optString("product_image_path", childOrderItemJsonObject);
                    orderItemRemark.hint = JsonUtils.optString("ship_time", childOrderItemJsonObject);
                    childOrder.remarks.add(orderItemRemark);
                    // Values are joined with "|" and duplicates are kept; three products with meta
                    // ids "3", "3" and "8" give "3|3|8".
                    metaCategoryIds = (AppUtils2.isNotEmpty(metaCategoryIds) ? metaCategoryIds  + "|" + JsonUtils.optString("meta_category_id", childOrderItemJsonObject) : JsonUtils.optString("meta_category_id", childOrderItemJsonObject));
                    metaCategoryNames = (AppUtils2.isNotEmpty(metaCategoryNames) ? metaCategoryNames  + "|" + JsonUtils.optString("meta_category_name", childOrderItemJsonObject) : JsonUtils.optString("meta_category_name", childOrderItemJsonObject));
                    subCategoryIds = (AppUtils2.isNotEmpty(subCategoryIds) ? subCategoryIds  + "|" + JsonUtils.optString("sub_category_id", childOrderItemJsonObject) : JsonUtils.optString("sub_category_id", childOrderItemJsonObject));
                    leafCategoryIds = (AppUtils2.isNotEmpty(leafCategoryIds) ? leafCategoryIds  + "|" +  JsonUtils.optString("leaf_category_id", childOrderItemJsonObject) : JsonUtils.optString("leaf_category_id", childOrderItemJsonObject));
                }
                // The joined strings go into fields named for other data: status gets meta ids,
                // date leaf ids, invoiceNo sub-category ids and courier meta names.
                childOrder.status = metaCategoryIds;
                childOrder.date = leafCategoryIds;
                childOrder.invoiceNo = subCategoryIds;
                childOrder.courier = metaCategoryNames;
                // amount and weight receive the cm and revenue totals summed over every child's
                // cm_data.
                childOrder.amount = totalCm;
                childOrder.weight = totalRevenue;
                childOrder.orderId =  metaCategoryId;
                // quantity comes from the root direct_cm value, not from the children.
                childOrder.quantity =   JsonUtils.optInt("direct_cm", jsonChildRootObject);
                childOrder.trackingId = JsonUtils.optString("payment",JsonUtils.getJsonObject("payment", jsonChildRootObject));
            }
            return childOrder;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
