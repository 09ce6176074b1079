/*
 * Turns app screens and user actions into MoEngage events and profile attributes. The category,
 * product, rating and referral trackers build a JSONObject or Properties and route it through
 * sendMoeEvent or sendMoeEventWithJson. Both of those add a first_visit flag and call
 * MoEHelper.trackEvent, while the profile methods set user attributes on MoEHelper directly.
 * Exceptions are caught and printed, so a failed event is dropped without reaching the caller.
 */
package com.veldania.analytics;

import android.app.Activity;
import android.content.Context;

import com.moengage.core.Properties;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MoEngageTracker {

	/**
	 * Returns a constant without reading its argument.
	 */
	public static String getNoopString(Context activity) {
		return "";
	}

	public static long getNoopLong(Activity activity) {
		return 0;
	}

    /**
     * Any exception, such as one from a null category, skips the event entirely.
     */
    public static void trackCategoryView(Activity activity, String event, MetacategoriesBean category){

        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject();
            jsonObject.put("catId",category.categoryId);
            jsonObject.put("catName",category.categoryName);
            jsonObject.put("seoName",category.getSeoName());
            sendMoeEventWithJson(event,jsonObject,activity);
        }catch (Exception ex){ex.printStackTrace();}

    }

    public static void sendMoeEvent(String event,Properties properties,Activity activity )
    {
        try
        {
            // first_visit is "yes" only when AppUtils.consumeNewInstall returns true for this
            // activity, and "no" otherwise.
            if (AppUtils.consumeNewInstall(activity)) {
                properties.addAttribute("first_visit", "yes");
            } else
                properties.addAttribute("first_visit", "no");
            com.moe.pushlibrary.MoEHelper.getInstance(activity).trackEvent(event, properties);
        }  catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void sendMoeEventWithJson(String event,JSONObject jsonObjectInfo,Activity activity )
    {
        try
        {
            Properties properties=new Properties();
            if(jsonObjectInfo!=null) {
                // Copies each top-level key and value into Properties. With a null object, the
                // event carries only first_visit.
                Iterator<String> iterator=jsonObjectInfo.keys();
                while(iterator.hasNext())
                {
                    String objectKey=iterator.next();
                    properties.addAttribute(objectKey,jsonObjectInfo.get(objectKey));
                }
            }
            if (AppUtils.consumeNewInstall(activity)) {
                properties.addAttribute("first_visit", "yes");
            } else
                properties.addAttribute("first_visit", "no");
            com.moe.pushlibrary.MoEHelper.getInstance(activity).trackEvent(event, properties);
        }  catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each of the two sources sends its own event: a non-null bean sends one and a non-null
     * moreAttributes sends another, so passing both records the view twice.
     */
    public static void trackProductView(Activity activity, String event, ProductInfoBean productInfoMoreDataJa,JSONObject moreAttributes,String leafName){
        if(productInfoMoreDataJa!=null)
        {
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("product_id",productInfoMoreDataJa.productId);
                jsonObject.put("product_name",productInfoMoreDataJa.productName);
                // price comes from AppUtils2.minPositive applied to three bean fields.
                jsonObject.put("price",AppUtils2.minPositive(productInfoMoreDataJa.categoryId,productInfoMoreDataJa.rating,productInfoMoreDataJa.reviewsCount));
                jsonObject.put("thirdPrice",productInfoMoreDataJa.reviewsCount);
                jsonObject.put("breadCrumb",productInfoMoreDataJa.model);
                jsonObject.put("Meta_Cat",productInfoMoreDataJa.countryOfOrigin);
                jsonObject.put("Leaf_Cat",productInfoMoreDataJa.dimensions);
                jsonObject.put("category_name",productInfoMoreDataJa.manufacturer);
                // The sub-category pair is added only when importer passes AppUtils2.isNotEmpty,
                // so packer is never sent alone.
                if(AppUtils2.isNotEmpty(productInfoMoreDataJa.importer)) {
                    jsonObject.put("sub_category_name",productInfoMoreDataJa.importer);
                    jsonObject.put("sub_category_id",productInfoMoreDataJa.packer);
                }
                jsonObject.put("leaf_name",productInfoMoreDataJa.careInstructions);
                // An mrp of 250 gives in_stock "yes", while an mrp of 0 or less gives "no".
                if (productInfoMoreDataJa.mrp > 0) {
                    jsonObject.put("in_stock","yes");
                } else
                    jsonObject.put("in_stock","no");
                String[] imageUrls = productInfoMoreDataJa.tags;
                // Only the first entry of tags is sent as image_url, and a null or empty array
                // leaves the key out.
                if (imageUrls != null && imageUrls.length > 0)
                    jsonObject.put("image_url",imageUrls[0]);
                sendMoeEventWithJson(event,jsonObject,activity);
            }catch (Exception ex){ex.printStackTrace();}

        }

        if(moreAttributes!=null)
        {
            try
            {
                // getString throws JSONException when a key is missing. A missing product_id,
                // breadCrumb, product or price therefore drops this event through the outer catch.
                String productId=moreAttributes.getString("product_id");
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("productId",productId);
                jsonObject.put("breadCrumb",moreAttributes.getString("breadCrumb"));
                jsonObject.put("product",moreAttributes.getString("product"));
                jsonObject.put("price",moreAttributes.getString("price"));
                // third_price is optional and checked with has, unlike the four required keys
                // above.
                if (moreAttributes.has("third_price")) {
                    jsonObject.put("thirdPrice",moreAttributes.getString("third_price"));
                }
                // This inner catch keeps the event when meta_category is missing. Cat_Name is then
                // skipped too, because it is put after Cat_ID.
                try {
                    jsonObject.put("Cat_ID",moreAttributes.getString("meta_category"));
                    jsonObject.put("Cat_Name",leafName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendMoeEventWithJson(event,jsonObject,activity);
            }catch (Exception ex){ex.printStackTrace();}
        }

    }

    public static void trackRating(Activity activity, String product_id, String order_id, float rating){
        Properties properties=new Properties();
        properties.addAttribute("product_id",product_id);
        properties.addAttribute("order_id",order_id);
        properties.addAttribute("rating",rating);
        sendMoeEvent("product_ratings", properties, activity);
    }

    public static void trackReferEarn(Activity activity, String shareMode){
        try {
            Properties properties=new Properties();
            properties.addAttribute("refer","yes");
            properties.addAttribute("refer_mode",shareMode);
            sendMoeEvent("refer_earn",properties,activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setUserProfile(Activity activity,String first_name, String last_name, String email) {

        try {
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setFirstName(first_name);
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setLastName(last_name);
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setEmail(email);
            // A null name concatenates as the text "null", so first name "A" with a null last name
            // gives "A null".
            String name=first_name+" "+last_name;
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setFullName(name);
            // The phone number comes from the trimmed "phone" preference, not from the arguments.
            String phoneNumber = PrefsHelper.getString(activity, "phone","").trim();
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setNumber(phoneNumber);
            LogUtils.logDebugTag("moengage", email);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets only the number, full name and email. Unlike setUserProfile, it leaves the first and
     * last names untouched.
     */
    public static void trackUserAttribute(Activity activity, String mobile, String name, String email) {
        try {
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setNumber(mobile);
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setFullName(name);
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setEmail(email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
