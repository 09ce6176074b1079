package com.veldania.parser;

import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.pdp.EmiBankOptionBean;
import com.veldania.bean.pdp.EmiOptionBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmiParser {

    /**
     * Options come from data.options, while minRs is read from the top level of message. Returns a
     * bean with a non-null option list.
     */
    public EMIBean parseEmiOptions(JSONObject message) {

        EMIBean emiBean = new EMIBean();
        JSONArray optionsArray;
        ArrayList<EmiOptionBean> finalOptionBeans = new ArrayList<>();

        JSONObject dataObject = JsonUtils.optJsonObject("data", message);
        optionsArray = JsonUtils.optJsonArray("options", dataObject);
        if(AppUtils2.isNotEmpty(optionsArray)){
            int length = optionsArray.length();
            // A single try covers all options, so an exception stops the loop and keeps the
            // options parsed so far.
            try {
                for (int i = 0; i < length; i++) {

                    JSONObject optionObject = JsonUtils.optJsonObjectAt(i, optionsArray);

                    EmiOptionBean optionBean = new EmiOptionBean();
                    optionBean.name=JsonUtils.optString("name", optionObject);
                    optionBean.option_Id=JsonUtils.optString("payment_option_id", optionObject);

                    JSONArray emiOptionArray = JsonUtils.optJsonArray("emi_options", optionObject);
                    ArrayList<EmiBankOptionBean> emiBankArray = new ArrayList<>();
                    if(AppUtils2.isNotEmpty(emiOptionArray)){
                        for(int j = 0;j < emiOptionArray.length();j++){
                            // getJSONObject, getInt and getString throw, unlike the opt helpers,
                            // so one malformed EMI entry ends parsing of all remaining options.
                            JSONObject emiOptionObject = emiOptionArray.getJSONObject(j);
                            EmiBankOptionBean bankoptionBean = new EmiBankOptionBean();
                            bankoptionBean.rate=JsonUtils.optString("interest_rate", emiOptionObject);
                            bankoptionBean.nameStr=JsonUtils.optString("name", emiOptionObject);
                            // month is the integer installment.installment turned into text;
                            // amount is installment.total.
                            bankoptionBean.month=String.valueOf(JsonUtils.optJsonObject("installment",emiOptionObject).getInt("installment"));
                            bankoptionBean.amount=JsonUtils.optJsonObject("installment",emiOptionObject).getString("total");
                            bankoptionBean.option_Id=JsonUtils.optString("payment_option_id", emiOptionObject);
                            emiBankArray.add(bankoptionBean);
                        }
                        // banks stays unset when emi_options is missing or empty.
                        optionBean.banks=emiBankArray;
                    }
                    finalOptionBeans.add(optionBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        emiBean.optionsArray=finalOptionBeans;
        emiBean.minRs=JsonUtils.optDouble("min_emi_instalment", message) +"";
        return emiBean;
    }
}
