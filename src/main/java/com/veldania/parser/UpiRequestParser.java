package com.veldania.parser;

import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import org.json.JSONObject;

public class UpiRequestParser {

    /**
     * Reads response.pgwRequestParams. Returns null only if something throws outside the inner
     * catch, such as a response that is not valid JSON.
     */
    public UpiRequestBean parseUpiRequest(String response){
        try{
            JSONObject paramJsonObj = new JSONObject(response);
            JSONObject pgwParamJsonObj;
            UpiRequestBean model = new UpiRequestBean();
            pgwParamJsonObj = JsonUtils.getJsonObject("pgwRequestParams", JsonUtils.getJsonObject("response", paramJsonObj));
            if (pgwParamJsonObj != null) {
                // iframe is read only when it is a JSON object. A string or any other type is
                // ignored and its fields stay unset.
                if (pgwParamJsonObj.has("iframe")) {
                    Object frame = pgwParamJsonObj.get("iframe");
                    if (frame instanceof JSONObject) {
                        try {
                            frame = JsonUtils.getJsonObject("iframe", pgwParamJsonObj);
                            JSONObject obj = (JSONObject) frame;
                            model.merchantId = JsonUtils.optString("merchantId", obj);
                            model.merchantChannelId = JsonUtils.optString("merchantChannelId", obj);
                            model.merchantRequestId = JsonUtils.optString("merchantRequestId", obj);
                            model.merchantCustomerId =  JsonUtils.optString("merchantCustomerId", obj);
                            model.mcc = JsonUtils.optString("mcc", obj);
                            model.amount =  JsonUtils.optString("amount", obj);
                            model.currency =  JsonUtils.optString("currency", obj);
                            model.transactionDescription =  JsonUtils.optString("transactionDescription", obj);
                            model.orderId =  JsonUtils.optString("orderId", obj);
                            model.udfParameters =  JsonUtils.optString("udfParameters", obj);
                            model.isStrictPaymentFlow =  JsonUtils.optString("isStrictPaymentFlow", obj);
                            model.showOtherPaymentOptions =  JsonUtils.optString("showOtherPaymentOptions", obj);
                            model.otherPaymentOptionType =  JsonUtils.optString("otherPaymentOptionType", obj);
                            model.merchantChecksum =  JsonUtils.optString("merchantChecksum", obj);
                            model.refId =  JsonUtils.optString("ref_id", obj);
                        } catch (Exception e) {
                            // Fields assigned before the failure are kept, and parsing continues
                            // with the top-level fields below.
                            LogUtils.logException(e);
                        }
                    }
                }
            }
            // Without pgwRequestParams, the model is still returned, with every field unset.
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
                // Runs after the iframe block, so the pgwRequestParams ref_id always replaces any
                // ref_id taken from iframe.
                model.refId = JsonUtils.optString("ref_id", pgwParamJsonObj);
            }
            // A non-null return does not mean the payment fields were found; callers must check
            // the fields themselves.
            return model;
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return null;
    }
}
