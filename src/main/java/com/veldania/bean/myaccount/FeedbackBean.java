/*
 * Builds feedback beans from a JSON array and carries them between Android components as a
 * Parcelable. parseFeedbacks reads one bean per element, passing "" as the default for each string
 * key and converting the five score fields from strings with NumberUtils.parseIntOrZero.
 * shippingStatus, reviewDate and verified are not set by the parser, and showReview is neither
 * parsed nor parcelled. writeToParcel and the Parcel constructor share one fixed order: eight
 * strings, five ints, three strings, a long for the date and a byte for verified.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"JavaDoc", "unused"})
public class FeedbackBean implements Parcelable
{
    public String orderId;
    public String status;
    public String total;
    public String saleDate;
    public String productId;
    public String productName;
    private String shippingStatus;
    public int shippingTime;
    public int shippingCost;
    public int productQuality;
    public int valueForMoney;
    public int productRating;
    public String merchantReview;
    public String review;
    private String company;
    private Date reviewDate;
    public boolean verified;
    public boolean showReview;
    // Declared among the fields but is a static constant; Android rebuilds beans through it, and
    // createFromParcel delegates to the private constructor.
    public static final Creator<FeedbackBean> CREATOR = new Creator<FeedbackBean>()
    {
        @Override
        public FeedbackBean createFromParcel(Parcel inSource)
        {
            return new FeedbackBean(inSource);
        }

        @Override
        public FeedbackBean[] newArray(int size)
        {
            return new FeedbackBean[size];
        }
    };
    // Parsed from main_image and written seventh in the parcel, right after productName, although
    // it is declared after CREATOR.
    public String mainImage;

    // Produces exactly one bean per array index with no skipping, so the list length equals
    // inData.length(); an empty array gives an empty list.
    public static List<FeedbackBean> parseFeedbacks(JSONArray inData)
    {
        ArrayList<FeedbackBean> list = new ArrayList<>();
        FeedbackBean bean;
        JSONObject jsonObject;
        int length = inData.length();
        for (int counter = 0; counter < length; counter++)
        {
            bean = new FeedbackBean();
            jsonObject = JsonUtils.optJsonObjectAt(inData, counter);
            bean.orderId = JsonUtils.optString("order_id", jsonObject, "");
            bean.status = JsonUtils.optString("status", jsonObject, "");
            bean.total = JsonUtils.optString("total", jsonObject, "");
            bean.saleDate = JsonUtils.optString("sale_date", jsonObject, "");
            bean.productId = JsonUtils.optString("product_id", jsonObject, "");
            bean.productName = JsonUtils.optString("product_name", jsonObject, "");
            // Each score is read as a string, defaulting to "", before conversion to int.
            bean.shippingTime = NumberUtils.
                    parseIntOrZero(JsonUtils.optString("shipping_time", jsonObject, ""));
            bean.shippingCost = NumberUtils.
                    parseIntOrZero(JsonUtils.optString("shipping_cost", jsonObject, ""));
            bean.productQuality = NumberUtils.
                    parseIntOrZero(JsonUtils.optString("product_quality", jsonObject, ""));
            bean.valueForMoney = NumberUtils.
                    parseIntOrZero(JsonUtils.optString("value_for_money", jsonObject, ""));
            bean.productRating = NumberUtils.
                    parseIntOrZero(JsonUtils.optString("product_rating", jsonObject, ""));
            bean.merchantReview = JsonUtils.optString("review_merchant", jsonObject, "");
            bean.review = JsonUtils.optString("review", jsonObject, "");
            bean.company = JsonUtils.optString("company", jsonObject, "");
            bean.mainImage = JsonUtils.optString("main_image", jsonObject, "");
            list.add(bean);
        }
        return (list);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(orderId);
        dest.writeString(status);
        dest.writeString(total);
        dest.writeString(saleDate);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(mainImage);
        dest.writeString(shippingStatus);
        dest.writeInt(shippingTime);
        dest.writeInt(shippingCost);
        dest.writeInt(productQuality);
        dest.writeInt(valueForMoney);
        dest.writeInt(productRating);
        dest.writeString(merchantReview);
        dest.writeString(review);
        dest.writeString(company);
        // A null date is written as -1 and the constructor turns -1 back into null; a date whose
        // time is exactly -1 ms therefore also reads back as null.
        dest.writeLong(reviewDate != null ? reviewDate.getTime() : -1);
        // verified travels as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte)(verified ? 1 : 0));
    }

    // Private, so instances come only from parseFeedbacks or CREATOR.
    private FeedbackBean()
    {

    }

    private FeedbackBean(Parcel inSource)
    {
        verified = false;
        orderId = inSource.readString();
        status = inSource.readString();
        total = inSource.readString();
        saleDate = inSource.readString();
        productId = inSource.readString();
        productName = inSource.readString();
        mainImage = inSource.readString();
        shippingStatus = inSource.readString();
        shippingTime = inSource.readInt();
        shippingCost = inSource.readInt();
        productQuality = inSource.readInt();
        valueForMoney = inSource.readInt();
        productRating = inSource.readInt();
        merchantReview = inSource.readString();
        review = inSource.readString();
        company = inSource.readString();
        // The date is read in the same position it was written, after company and before the
        // verified byte.
        long reviewDateValue = inSource.readLong();
        reviewDate = reviewDateValue == -1 ? null : new Date(reviewDateValue);
        verified = inSource.readByte() != 0;
    }
}
