/*
 * Turns a JSON array of bank account objects into BankAccountBean instances and carries them
 * between Android components as a Parcelable. Both parse methods walk the array in order, copy the
 * same keys into fields and catch errors per element, so one malformed element is skipped while
 * the rest are still read. They differ in which accounts are kept: parseActiveAccounts keeps only
 * accounts whose flag is exactly "Y" after trimming, while parseAccounts keeps every element
 * except those skipped by the optional "N" check. Instances come only from these methods or from
 * CREATOR, since the no-argument constructor is private.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for Bank Account model
 *
 */
@SuppressWarnings({"JavaDoc", "unused"})
public class BankAccountBean implements Parcelable
{
    public String neftId;
    public String accountHolder;
    public String bankId;
    public String bankName;
    public String accountNumber;
    public String branch;
    public String ifscCode;
    public String accountType;
    // Private and with no accessor, so it is filled only by the parse methods and by the Parcel
    // constructor.
    private String source;
    public String activeFlag;
    public String paymentOptionId;

    // Returns an empty list rather than throwing when inData is null, since the
    // NullPointerException from inData.length() is caught by the outer handler.
    public static List<BankAccountBean> parseActiveAccounts
            (JSONArray inData, boolean inActiveCheck)
    {
        List<BankAccountBean> accounts = new ArrayList<>();
        BankAccountBean account;
        try
        {
            for (int counter = 0; counter < inData.length(); counter++)
            {
                account = new BankAccountBean();
                try
                {
                    // getJSONObject throws JSONException when the element is not an object; the
                    // catch below skips just that element and the loop moves to the next index.
                    JSONObject jsonObject = inData.getJSONObject(counter);
                    account.accountHolder = JsonUtils.optString("account_holder_name", jsonObject);
                    account.neftId = JsonUtils.optString("user_neft_id", jsonObject);
                    account.activeFlag = JsonUtils.optString("is_active", jsonObject);
                    try
                    {
                        // equalsIgnoreCase matches "N" and "n" and returns false for a null flag,
                        // so a null flag is not skipped here. With inActiveCheck false an "N"
                        // entry still reaches the end, but the "Y" test below leaves it out.
                        if (inActiveCheck && "N".equalsIgnoreCase(account.activeFlag))
                        {
                            continue;
                        }
                    }
                    catch (Exception inEx)
                    {
                        inEx.printStackTrace();
                    }
                    account.accountNumber = JsonUtils.optString("account_no", jsonObject);
                    account.accountType = JsonUtils.optString("bank_account_type", jsonObject);
                    account.source = JsonUtils.optString("source", jsonObject);
                    account.branch = JsonUtils.optString("bank_branch", jsonObject);
                    account.bankId = JsonUtils.optString("bank_id", jsonObject);
                    account.ifscCode = JsonUtils.optString("ifsc_code", jsonObject);
                    account.bankName = JsonUtils.optString("bank_name", jsonObject);
                    account.paymentOptionId = JsonUtils.optString("payment_option_id", jsonObject);
                    if (account.activeFlag != null)
                    {
                        // Case-sensitive after trimming: " Y " is kept, while "y", "Yes" and an
                        // empty string are dropped.
                        if (account.activeFlag.trim().equals("Y"))
                        {
                            accounts.add(account);
                        }
                    }
                }
                catch (JSONException inEx)
                {
                    inEx.printStackTrace();
                }
            }
        }
        catch (Exception inEx)
        {
            inEx.printStackTrace();
        }
        return (accounts);
    }
    // Keeps every parsed element, including those flagged "Y", empty or null; only with
    // inActiveCheck true are "N" or "n" entries skipped. Example: flags Y, N and blank give three
    // accounts when the check is off and two when it is on.
    public static List<BankAccountBean> parseAccounts(JSONArray inData, boolean inActiveCheck)
    {
        List<BankAccountBean> accounts = new ArrayList<>();
        BankAccountBean account;
        try
        {
            for (int counter = 0; counter < inData.length(); counter++)
            {
                account = new BankAccountBean();
                try
                {
                    JSONObject jsonObject = inData.getJSONObject(counter);
                    account.accountHolder = JsonUtils.optString("account_holder_name", jsonObject);
                    account.neftId = JsonUtils.optString("user_neft_id", jsonObject);
                    account.activeFlag = JsonUtils.optString("is_active", jsonObject);
                    try
                    {
                        if (inActiveCheck && "N".equalsIgnoreCase(account.activeFlag))
                        {
                            continue;
                        }
                    }
                    catch (Exception inEx)
                    {
                        inEx.printStackTrace();
                    }
                    account.accountNumber = JsonUtils.optString("account_no", jsonObject);
                    account.accountType = JsonUtils.optString("bank_account_type", jsonObject);
                    account.source = JsonUtils.optString("source", jsonObject);
                    account.branch = JsonUtils.optString("bank_branch", jsonObject);
                    account.bankId = JsonUtils.optString("bank_id", jsonObject);
                    account.ifscCode = JsonUtils.optString("ifsc_code", jsonObject);
                    account.bankName = JsonUtils.optString("bank_name", jsonObject);
                    account.paymentOptionId = JsonUtils.optString("payment_option_id", jsonObject);
                    accounts.add(account);
                }
                catch (JSONException inEx)
                {
                    inEx.printStackTrace();
                }
            }
        }
        catch (Exception inEx)
        {
            inEx.printStackTrace();
        }
        return (accounts);
    }
    public static final Creator<BankAccountBean> CREATOR = new Creator<BankAccountBean>()
    {
        @Override
        public BankAccountBean createFromParcel(Parcel inSource)
        {
            return new BankAccountBean(inSource);
        }

        @Override
        public BankAccountBean[] newArray(int size)
        {
            return new BankAccountBean[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    // Writes the eleven strings in declaration order; the Parcel constructor reads them back in
    // the same order, so both lists must change together.
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(neftId);
        dest.writeString(accountHolder);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(accountNumber);
        dest.writeString(branch);
        dest.writeString(ifscCode);
        dest.writeString(accountType);
        dest.writeString(source);
        dest.writeString(activeFlag);
        dest.writeString(paymentOptionId);
    }

    // Private, so outside code cannot create an empty account; the parse methods use it before
    // filling fields.
    private BankAccountBean()
    {
    }

    private BankAccountBean(Parcel inSource)
    {
        neftId = inSource.readString();
        accountHolder = inSource.readString();
        bankId = inSource.readString();
        bankName = inSource.readString();
        accountNumber = inSource.readString();
        branch = inSource.readString();
        ifscCode = inSource.readString();
        accountType = inSource.readString();
        source = inSource.readString();
        activeFlag = inSource.readString();
        paymentOptionId = inSource.readString();
    }
}
