/*
 * Turns the cashback-balance JSON into a PagedList. parseCashbackBalance reads the two totals and
 * walks the cb_log_details array, building one PagedList.Item per object entry. Each entry's
 * expiry and creation strings pass through reformatDate first.
 */
package com.veldania.parser;

import com.veldania.bean.PagedList;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashbackParser {
    // Reverses the order of the dash-separated date parts and drops any time part
    private String reformatDate(String originalDate) {
        try {
            // Only the text before the first space is reformatted, so any time component is
            // dropped. A null input throws here; the exception is logged and null is returned.
            String[] dateTimeValues = originalDate.split(" ");
            String[] dateValues = dateTimeValues[0].split("-");

            // Only input with exactly three dash-separated parts is rewritten, so "A-B-C T"
            // becomes "C-B-A". Anything else, such as "A-B", is returned unchanged.
            if ((dateValues != null) && (dateValues.length == 3)) {
                originalDate = dateValues[2] + "-" + dateValues[1] + "-" + dateValues[0];
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
        return originalDate;
    }

    /**
     * Returns null when the root has no "response" object. Otherwise it always returns a
     * PagedList, whose item list is empty if cb_log_details is missing or empty.
     */
    public PagedList parseCashbackBalance(JSONObject rootJsonObj) {
        JSONObject responseJson = JsonUtils.getJsonObject("response",rootJsonObj);
        PagedList pagedList = null;

        if (responseJson != null) {
            int totalBalance = JsonUtils.optInt("total_cb_balance",responseJson);
            int totalAmountToUse = JsonUtils.optInt("total_cb_used",responseJson);
            JSONArray cashbackDetailJsonArr = JsonUtils.getJsonArray("cb_log_details", responseJson);

            List<PagedList.Item> items = new ArrayList<>();
            if ((cashbackDetailJsonArr != null) && (cashbackDetailJsonArr.length() > 0)) {
                for (int count = 0; count < cashbackDetailJsonArr.length(); count++) {
                    JSONObject cashbackJsonObj = JsonUtils.optJsonObjectAt(count,cashbackDetailJsonArr);

                    // Array entries that are not JSON objects are skipped, so the item count can
                    // be lower than the array length.
                    if(cashbackJsonObj!=null) {
                        String userID = JsonUtils.optString("user_id",cashbackJsonObj);
                        String userName = JsonUtils.optString("name", cashbackJsonObj);
                        String gender = JsonUtils.optString("gender", cashbackJsonObj);
                        String cbEarnType = JsonUtils.optString("is_cb_plus", cashbackJsonObj);
                        int cashbackEarned = JsonUtils.optInt("cb_credited", cashbackJsonObj);
                        int cashbackLeft = JsonUtils.optInt("cb_left", cashbackJsonObj);
                        int amountForRequestedTxn = JsonUtils.optInt("cb_used", cashbackJsonObj);
                        String expired = JsonUtils.optString("cb_expired", cashbackJsonObj);
                        String cbExpiryDate = reformatDate(JsonUtils.optString("cb_expire_on", cashbackJsonObj));
                        String cbCreatedDate = reformatDate(JsonUtils.optString("cb_create_on", cashbackJsonObj));
                        int cashbackExpired = JsonUtils.optInt("is_cb_expired", cashbackJsonObj);

                        PagedList.Item item = new PagedList.Item(userID, userName, gender, cbEarnType, cashbackEarned, cashbackLeft, amountForRequestedTxn, expired, cbExpiryDate, cbCreatedDate, cashbackExpired);

                        items.add(item);
                    }
                }
            }

            pagedList = new PagedList(totalBalance,totalAmountToUse,items);
        }
        return pagedList;
    }
}
