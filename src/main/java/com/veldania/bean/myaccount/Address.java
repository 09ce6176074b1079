/*
 * Gson fills it through @SerializedName, where each field takes its main key or any alternate.
 * Fields without the annotation map by their Java name. Order parsers set the public fields
 * directly. The Parcel constructor and writeToParcel move 17 strings and then the eligibility int
 * in one fixed order, so any field change must touch both at the same position.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One saved address (a user profile). Gson fills it from the address-book answers, which carry
 * camelCase keys and the shipping s_* keys; order parsers fill it from the s_* keys by hand.
 * Passed between screens as the "extra_address" Parcelable.
 */
public class Address implements Parcelable {

    /** The profile id. */
    @SerializedName(value = "profile_id", alternate = {"profileId"})
    public String id;
    /**
     * Either key fills this field; for example {"s_firstname":"A"} sets firstName to "A". If the
     * JSON carries both keys, Gson keeps the last one it reads.
     */
    @SerializedName(value = "firstName", alternate = {"s_firstname"})
    public String firstName;
    @SerializedName(value = "lastName", alternate = {"s_lastname"})
    public String lastName;
    /**
     * No annotation, so Gson fills this only from a key spelled exactly "name"; the same holds for
     * landmark, stateCode, addressType, otherAddressType, cluesBucks and eligibility.
     */
    public String name;
    @SerializedName(value = "address1", alternate = {"s_address"})
    public String address1;
    @SerializedName(value = "address2", alternate = {"s_address_2"})
    public String address2;
    public String landmark;
    @SerializedName(value = "city", alternate = {"s_city"})
    public String city;
    /** State code, as in AppConfig.stateCodes. */
    @SerializedName(value = "state", alternate = {"s_state"})
    public String state;
    public String stateCode;
    /**
     * Three keys map here: {"pincode":"560001"} and {"s_zipcode":"560001"} both end up in zipcode.
     */
    @SerializedName(value = "zipcode", alternate = {"pincode", "s_zipcode"})
    public String zipcode;
    @SerializedName(value = "country", alternate = {"s_country"})
    public String country;
    @SerializedName(value = "phone", alternate = {"s_phone"})
    public String phone;
    /** home, office or other. */
    public String addressType;
    public String otherAddressType;
    /**
     * Only the snake_case key fills this field; a camelCase "profileType" key would be ignored.
     */
    @SerializedName("profile_type")
    public String profileType;
    /** CluesBucks the user chose to redeem, carried with the checkout address. */
    public String cluesBucks;
    /** Pickup eligibility of the address: 1 eligible, 0 not, -1 while the check runs. */
    public int eligibility;

    public Address() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: 17 strings, then eligibility as an int.
     * Moving one line would shift every later value into the wrong field.
     */
    protected Address(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        name = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        landmark = in.readString();
        city = in.readString();
        state = in.readString();
        stateCode = in.readString();
        zipcode = in.readString();
        country = in.readString();
        phone = in.readString();
        addressType = in.readString();
        otherAddressType = in.readString();
        profileType = in.readString();
        cluesBucks = in.readString();
        // When the JSON has no eligibility key, Gson leaves the int at 0, which reads as not
        // eligible rather than as still checking.
        eligibility = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(name);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(landmark);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(stateCode);
        dest.writeString(zipcode);
        dest.writeString(country);
        dest.writeString(phone);
        dest.writeString(addressType);
        dest.writeString(otherAddressType);
        dest.writeString(profileType);
        dest.writeString(cluesBucks);
        dest.writeInt(eligibility);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when it rebuilds an Address from an Intent extra or a
     * Bundle.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
