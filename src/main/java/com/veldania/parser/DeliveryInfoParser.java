/*
 * Copies five delivery fields into a DeliveryInfoBean, with deliveryCity taken from "sdate" and
 * codAvailable from "is_deal".
 */
package com.veldania.parser;

import com.veldania.bean.pdp.DeliveryInfoBean;
import com.veldania.utils.JsonUtils;

import org.json.JSONObject;

public class DeliveryInfoParser {

    /**
     * Always returns a new bean, filled by the JsonUtils opt lookups.
     */
    public DeliveryInfoBean parseDeliveryInfo(JSONObject data) {
        DeliveryInfoBean deliveryInfoBean = new DeliveryInfoBean();
        deliveryInfoBean.deliveryDays = JsonUtils.optInt("pin_result",data);
        deliveryInfoBean.deliveryDate = JsonUtils.optString("fdate",data);
        deliveryInfoBean.deliveryCity = JsonUtils.optString("sdate",data);
        deliveryInfoBean.codAvailable = JsonUtils.optBoolean("is_deal",data);
        deliveryInfoBean.deliveryMessage = JsonUtils.optString("pin_result_text",data);
        return deliveryInfoBean;
    }
}
