/*
 * Builds an EMIBean for a product: every entry of data.options becomes an EmiOptionBean labelled
 * by its "name", and each of its emi_options becomes an EmiBankOptionBean with interest rate,
 * tenure, installment amounts and payment option id. The options and the title are read from
 * different levels of the same message.
 */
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
     * Options come from data.options, while emiTitle takes min_emi_instalment from the top level of message. Returns a
     * bean with a non-null option list.
     */
    public EMIBean parseEmiOptions(JSONObject message) {

        EMIBean emiBean = new EMIBean();
        JSONArray optionsArray;
        ArrayList<EmiOptionBean> finalOptionBeans = new ArrayList<>();

        JSONObject dataObject = JsonUtils.getJsonObject("data", message);
        optionsArray = JsonUtils.getJsonArray("options", dataObject);
        // A missing or empty options array leaves emiOptions as an empty list.
        if(AppUtils2.isNotEmpty(optionsArray)){
            int length = optionsArray.length();
            // One try covers the whole loop, so the first bad option or bank entry ends parsing;
            // options added earlier are kept and the failing option is dropped.
            try {
                for (int i = 0; i < length; i++) {

                    JSONObject optionObject = JsonUtils.optJsonObjectAt(i, optionsArray);

                    EmiOptionBean optionBean = new EmiOptionBean();
                    optionBean.tenureLabel=JsonUtils.optString("name", optionObject);

                    JSONArray emiOptionArray = JsonUtils.getJsonArray("emi_options", optionObject);
                    ArrayList<EmiBankOptionBean> emiBankArray = new ArrayList<>();
                    if(AppUtils2.isNotEmpty(emiOptionArray)){
                        for(int j = 0;j < emiOptionArray.length();j++){
                            // getJSONObject throws when an entry is not an object, which ends the
                            // loop through the outer catch.
                            JSONObject emiOptionObject = emiOptionArray.getJSONObject(j);
                            EmiBankOptionBean bankoptionBean = new EmiBankOptionBean();
                            bankoptionBean.interestRate=JsonUtils.optString("interest_rate", emiOptionObject);
                            bankoptionBean.tenure=JsonUtils.optString("name", emiOptionObject);
                            // installmentAmount is the integer installment.installment turned into text;
                            // totalAmount is installment.total.
                            bankoptionBean.installmentAmount=String.valueOf(JsonUtils.getJsonObject("installment",emiOptionObject).getInt("installment"));
                            // getString fails when installment.total is absent, and getInt in the
                            // line above fails when installment.installment is absent or not a
                            // number.
                            bankoptionBean.totalAmount=JsonUtils.getJsonObject("installment",emiOptionObject).getString("total");
                            bankoptionBean.optionId=JsonUtils.optString("payment_option_id", emiOptionObject);
                            emiBankArray.add(bankoptionBean);
                        }
                        // bankOptions stays unset when emi_options is missing or empty.
                        optionBean.bankOptions=emiBankArray;
                    }
                    finalOptionBeans.add(optionBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        emiBean.emiOptions=finalOptionBeans;
        // A double turned into text keeps its decimal part, so a minimum installment of 1234
        // becomes "1234.0".
        emiBean.emiTitle=JsonUtils.optDouble("min_emi_instalment", message) +"";
        return emiBean;
    }
}
