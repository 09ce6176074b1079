/*
 * Lenient accessors over org.json objects and arrays that return a fallback instead of throwing
 * when a key is missing, an index is out of range or a value has the wrong type. Every method
 * except `putData` catches all exceptions; `putData` catches only `JSONException`. Stack traces
 * print only when `AppConfig.isLoginPending` is true. Fallbacks differ by method: false, 0, "" or
 * null for the short overloads, and the caller's value for overloads that take a default.
 * `getJsonArray` reuses `toJsonArray` to turn an object of objects into an array.
 */
package com.veldania.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.veldania.properties.AppConfig;

public class JsonUtils {


    /**
     * Collects each member value that is itself an object, in key iteration order. For example,
     * {"a":{...},"b":5} gives [{...}], because the non-object value fails `getJSONObject` and is
     * skipped.
     */
    public static JSONArray toJsonArray(JSONObject jsonObject) {
        JSONArray jsonArray = new JSONArray();

        if(jsonObject!=null) {
            Iterator<String> keys = jsonObject.keys();

            if (keys != null)
                while (keys.hasNext()) {
                    String key = keys.next();

                    try {
                        JSONObject obj = jsonObject.getJSONObject(key);
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        if (AppConfig.isLoginPending)
                            e.printStackTrace();
                    }

                }
        }
        return jsonArray;
    }

    public static boolean optBoolean(String key, JSONObject jsonObj){
        boolean result = false;

        try {
            if(jsonObj!=null && jsonObj.has(key)) {
                // org.json also accepts the strings "true" and "false" here, case-insensitively.
                // Other values throw and leave false.
                result = jsonObj.getBoolean(key);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing key returns `defResult` at once; a present but non-boolean value also leaves
     * `defResult`, since result started with it.
     */
    public static boolean optBoolean(String key, JSONObject jsonObj, boolean defResult){
        boolean result = defResult;

        try {
            if(jsonObj!=null && jsonObj.has(key)) {
                result = jsonObj.getBoolean(key);
            } else {
                return defResult;
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static boolean optYesNo(String key, JSONObject jsonObj){
        boolean result = false;

        try {
            if(jsonObj!=null && jsonObj.has(key)) {
                // org.json's `getString` turns the number 1 into "1", so the values "Y", "y", "1"
                // and 1 all give true.
                if("Y".equalsIgnoreCase(jsonObj.getString(key)) || "1".equalsIgnoreCase(jsonObj.getString(key))){
                    result = true;
                }
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static double optDouble(String key, JSONObject jsonObj){
        double result = 0.0;

        try {
            if(jsonObj!=null && jsonObj.has(key)) {
                result = jsonObj.getDouble(key);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static int optInt(String key, JSONObject jsonObj){
        int result = 0;

        try {
            // Skips JSON null and the literal string "null", returning 0. A numeric string such as
            // "12" is coerced to 12, and 12.7 is truncated to 12.
            if(jsonObj!=null && jsonObj.has(key) && jsonObj.get(key)!=null && !jsonObj.get(key).toString().equals("null")) {
                result = jsonObj.getInt(key);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }



    public static int optInt(String key, JSONObject jsonObj, int defValue){
        int result = defValue;

        try {
            // Unlike the two-argument form, JSON null is not filtered; `getInt` throws on it, and
            // the catch keeps `defValue`.
            if(jsonObj!=null && jsonObj.has(key)) {
                result = jsonObj.getInt(key);
            } else {
                return defValue;
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static JSONArray optJsonArrayAt(int index, JSONArray jsonArry){
        JSONArray result = null;

        try {
            if(jsonArry!=null) {
                // No bounds check: an out-of-range index or a non-array element throws and is
                // caught, giving null.
                result = jsonArry.getJSONArray(index);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static JSONArray getJsonArray(String key, JSONObject jsonObj){
        JSONArray result = null;

        try {
            if(jsonObj!=null && jsonObj.has(key)) {

                // An object value is converted through `toJsonArray`, so callers receive an array
                // whether the JSON holds a list or a keyed map of objects.
                if(jsonObj.get(key) instanceof JSONArray) {
                    result = jsonObj.getJSONArray(key);
                }else if(jsonObj.get(key) instanceof JSONObject){
                    result = toJsonArray(jsonObj.getJSONObject(key));
                }
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static JSONArray getJsonArray(String key, JSONObject jsonObj, JSONArray defArr){
        JSONArray result = defArr;

        try {
            // Only a real array is returned here; an object value falls back to `defArr`, unlike
            // the two-argument overload.
            if(jsonObj!=null && jsonObj.has(key) && jsonObj.get(key) instanceof JSONArray) {
                result = jsonObj.getJSONArray(key);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static JSONObject optJsonObjectAt(int index, JSONArray jsonArry){
        JSONObject result = null;

        try {
            // A negative index passes this check, but `getJSONObject` then throws, so the result
            // is still null.
            if(jsonArry!=null && jsonArry.length() > index) {
                result = jsonArry.getJSONObject(index);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static JSONObject parseJsonObject(String json) {

        JSONObject jsonObject = null;
        try {

            // Null, "" and "[]" return null without parsing; any other text that is not a JSON
            // object also ends as null through the catch.
            if (json != null && !"".equals(json) && !"[]".equals(json)) {
                jsonObject = new JSONObject(json);
            }

        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject getJsonObject(String key, JSONObject jsonObj){
        JSONObject result = null;

        try {
            if(jsonObj!=null && jsonObj.has(key) &&
                    jsonObj.get(key) instanceof JSONObject)
                result = jsonObj.getJSONObject(key);

        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static JSONObject getJsonObject(String key, JSONObject jsonObj, JSONObject defObj){
        JSONObject result = defObj;

        try {
            // Values whose text is "[]" or "null" are skipped, so an empty array or JSON null
            // yields `defObj`. Other non-object values make `getJSONObject` throw, which also
            // keeps `defObj`.
            if(jsonObj!=null && jsonObj.has(key) &&
                    jsonObj.get(key)!=null && !jsonObj.get(key).toString().equals("[]") && !jsonObj.get(key).toString().equals("null")) 
                result = jsonObj.getJSONObject(key);

        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    /**
     * Same behaviour as the (int, JSONArray) overload, with the arguments in the other order.
     */
    public static JSONObject optJsonObjectAt(JSONArray jsonArry, int index){
        JSONObject result = null;

        try {
            if(jsonArry!=null && jsonArry.length() > index) {
                result = jsonArry.getJSONObject(index);
            }

        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static long getLong(String key, JSONObject jsonObj, long defValue){
        long result = defValue;
        try {
            // Numeric strings are coerced; JSON null or non-numeric text throws and leaves
            // `defValue`.
            if(jsonObj!=null && jsonObj.has(key)) {
                result = jsonObj.getLong(key);
            } else {
                return defValue;
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static String optStringAt(int index, JSONArray jsonArry){
        String result = null;

        try {
            if(jsonArry!=null && jsonArry.length() > index) {
                result = jsonArry.getString(index);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static String optString(String key, JSONObject jsonObj){
        String result = "";

        try {
            // A missing key or null object gives "".
            if(jsonObj!=null && jsonObj.has(key)) {
                result = jsonObj.getString(key);
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static String optString(String key, JSONObject jsonObj,  String defValue){
        String result = defValue;

        try {
            if(jsonObj!=null && jsonObj.has(key)) {
                result = jsonObj.getString(key);
            } else {
                return defValue;
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static String[] optStringArray(String key, JSONObject jsonObj){
        String[] result = null;

        try {
            if(jsonObj!=null && jsonObj.has(key)) {
                // The key must hold an array, or `getJSONArray` throws and the result stays null.
                // An empty array gives a zero-length array, not null.
                JSONArray jsonArray = jsonObj.getJSONArray(key);
                if(jsonArray != null) {
                    result = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        result[i] = jsonArray.getString(i);
                    }
                }
            }
        } catch (Exception e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
        return result;
    }

    public static void putData(String key, Object value, JSONObject jsonObj){
        try {
            // Only `JSONException` is caught, such as for a NaN or infinite number. A null
            // `jsonObj` throws `NullPointerException` to the caller.
            jsonObj.put(key, value);
        } catch (JSONException e) {
            if (AppConfig.isLoginPending)
                e.printStackTrace();
        }
    }
}
