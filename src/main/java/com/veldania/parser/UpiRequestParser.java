/*
 * Copies UPI payment request fields from the "pgwRequestParams" object nested under "response"
 * into a new UpiRequestBean. When that object holds an "iframe" member that is a JSON object, the
 * merchant and order fields are read from it first. The top-level gateway fields are then read
 * from pgwRequestParams itself. If the nested lookup yields null, the bean comes back with only
 * its initial values. Null is returned only when an exception reaches the outer handler, such as
 * when the response is not valid JSON.
 */
package com.veldania.parser;

import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import org.json.JSONObject;

public class UpiRequestParser {

    public UpiRequestBean parseUpiRequest(String response){
        try{
            JSONObject paramJsonObj = new JSONObject(response);
            JSONObject pgwParamJsonObj;
            UpiRequestBean model = new UpiRequestBean();
            // A null result here skips both blocks below.
            pgwParamJsonObj = JsonUtils.getJsonObject("pgwRequestParams", JsonUtils.getJsonObject("response", paramJsonObj));
            if (pgwParamJsonObj != null) {
                if (pgwParamJsonObj.has("iframe")) {
                    Object frame = pgwParamJsonObj.get("iframe");
                    // An iframe that is a string or any other non-object value is ignored, leaving
                    // the merchant fields unset.
                    if (frame instanceof JSONObject) {
                        try {
                            frame = JsonUtils.getJsonObject("iframe", pgwParamJsonObj);
                            JSONObject iframe = (JSONObject) frame;
                            model.merchantId = JsonUtils.optString("merchantId", iframe);
                            model.merchantChannelId = JsonUtils.optString("merchantChannelId", iframe);
                            model.merchantRequestId = JsonUtils.optString("merchantRequestId", iframe);
                            model.merchantCustomerId =  JsonUtils.optString("merchantCustomerId", iframe);
                            model.mcc = JsonUtils.optString("mcc", iframe);
                            model.amount =  JsonUtils.optString("amount", iframe);
                            model.currency =  JsonUtils.optString("currency", iframe);
                            model.transactionDescription =  JsonUtils.optString("transactionDescription", iframe);
                            model.orderId =  JsonUtils.optString("orderId", iframe);
                            model.udfParameters =  JsonUtils.optString("udfParameters", iframe);
                            model.isStrictPaymentFlow =  JsonUtils.optString("isStrictPaymentFlow", iframe);
                            model.showOtherPaymentOptions =  JsonUtils.optString("showOtherPaymentOptions", iframe);
                            model.otherPaymentOptionType =  JsonUtils.optString("otherPaymentOptionType", iframe);
                            model.merchantChecksum =  JsonUtils.optString("merchantChecksum", iframe);
                            model.refId =  JsonUtils.optString("ref_id", iframe);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }
            // Runs whether or not an iframe was present.
            if(pgwParamJsonObj!=null){
                model.url = JsonUtils.optString("url", pgwParamJsonObj);
                model.pa = JsonUtils.optString("pa", pgwParamJsonObj);
                model.pn = JsonUtils.optString("pn", pgwParamJsonObj);
                model.mc = JsonUtils.optString("mc", pgwParamJsonObj);
                model.tn = JsonUtils.optString("tn", pgwParamJsonObj);
                model.am = JsonUtils.optString("am", pgwParamJsonObj);
                model.custId = JsonUtils.optString("cus_id", pgwParamJsonObj);
                model.cu = JsonUtils.optString("cu", pgwParamJsonObj);
                model.tr = JsonUtils.optString("tr", pgwParamJsonObj);
                model.supportedMethods = JsonUtils.optString("supported_methods", pgwParamJsonObj);
                // This block always runs after the iframe block, so its ref_id replaces the one
                // read from the iframe.
                model.refId = JsonUtils.optString("ref_id", pgwParamJsonObj);
            }
            return model;
        }catch (Exception e){
            // Falls through to return null.
            LogUtils.logException(e);
        }
        return null;
    }
}
