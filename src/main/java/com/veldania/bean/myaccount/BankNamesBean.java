/*
 * Builds bank name beans from a JSON array, passing an empty string as the default for each key,
 * and carries them as a Parcelable. toString returns only the name, so printing a bean or showing
 * it as text yields the bank name. The parcel holds name, paymentOptionId and status in that
 * order.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model class for bank names data.
 */
@SuppressWarnings({"JavaDoc", "unused"})
public class BankNamesBean implements Parcelable
{
    public String name;
    private String paymentOptionId;
    private String status;

    // Private getters let writeToParcel read name and status; name is also public as a field.
    private String getName()
    {
        return name;
    }

    private String getStatus()
    {
        return status;
    }

    /**
     * Parses the json array and gives the list
     * of bank name objects.
     *
     * @return list of BankNamesBean.
     */
    public static List<BankNamesBean> parseBankNames(JSONArray inArray)
    {
        // A null array gives an empty list, never null.
        List<BankNamesBean> returnData = new ArrayList<>();
        if (inArray != null)
        {
            BankNamesBean bean;
            for (int counter = 0; counter < inArray.length(); counter++)
            {
                bean = new BankNamesBean();
                JSONObject data = JsonUtils.optJsonObjectAt(counter, inArray);
                // Stops at the first element for which optJsonObjectAt returns null and returns
                // only the beans before it; for example, if index 1 yields null in a three-element
                // array, the list holds just index 0 and index 2 is never read.
                if (data == null)
                {
                    return (returnData);
                }
                bean.paymentOptionId = JsonUtils.optString("payment_option_id", data, "");
                bean.name = JsonUtils.optString("name", data, "");
                bean.status = JsonUtils.optString("status", data, "");
                returnData.add(bean);
            }
        }
        else
        {
            return (returnData);
        }
        return (returnData);
    }

    private void setName(String inName)
    {
        this.name = inName;
    }

    private void setPaymentOptionId(String inPaymentOptionId)
    {
        this.paymentOptionId = inPaymentOptionId;
    }

    private void setStatus(String inStatus)
    {
        this.status = inStatus;
    }

    public String getPaymentOptionId()
    {
        return paymentOptionId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    // Returns null for a bean whose name was never set, such as one from the no-argument
    // constructor.
    @Override
    public String toString()
    {
        return name;
    }

    public static final Creator<BankNamesBean> CREATOR = new Creator<BankNamesBean>()
    {
        @Override
        public BankNamesBean createFromParcel(Parcel inParcel)
        {
            return new BankNamesBean(inParcel);
        }

        @Override
        public BankNamesBean[] newArray(int size)
        {
            return new BankNamesBean[size];
        }
    };

    public BankNamesBean()
    {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(getName());
        dest.writeString(getPaymentOptionId());
        dest.writeString(getStatus());
    }

    private BankNamesBean(Parcel parcel)
    {
        setName(parcel.readString());
        setPaymentOptionId(parcel.readString());
        setStatus(parcel.readString());
    }
}
