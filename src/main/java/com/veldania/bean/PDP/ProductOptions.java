/*
 * Holds one selectable product option, with its variants and size-chart settings, and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor share one
 * field order, starting with description, so CREATOR can rebuild an instance from a parcel. Any
 * field added to one side must go in at the same position on the other.
 */
package com.veldania.bean.PDP;

import com.veldania.bean.pdp.SizeChartBean;
import com.veldania.bean.pdp.Variant;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductOptions implements Parcelable {


    public String optionId;

    public String optionName;
    public String optionType;
    public String optionTypeNew;

    public String inventory;
    public String optionText;
    public ArrayList<Variant> variants;
    public String description;

    /**
     * This is an int rather than a boolean, so it travels with writeInt and readInt;
     * showColorPallet works the same way.
     */
    public int showSizeChart;
    public SizeChartBean sizeChartBean;
    public String typeOption;
    public int showColorPallet;
    public boolean isAmount;
    /** Size charts the variant list fetched for this option (not parcelled). */
    public java.util.ArrayList<com.veldania.bean.pdp.SizeChartBeanNew> sizeChartList;

    public ProductOptions() {
    }


    //////PARCELABLE METHODS///

    protected ProductOptions(Parcel in) {
        // description is read first, though it is declared later, because writeToParcel writes it
        // first. sizeChartList is never read here, so it is null after unparcelling.
        description = in.readString();
        optionId = in.readString();
        optionName = in.readString();
        optionType = in.readString();
        optionTypeNew = in.readString();
        inventory = in.readString();
        optionText = in.readString();
        variants = in.createTypedArrayList(Variant.CREATOR);
        showSizeChart = in.readInt();
        showColorPallet = in.readInt();
        sizeChartBean = in.readParcelable(SizeChartBean.class.getClassLoader());
        typeOption = in.readString();
        // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // any non-zero byte reads back as true.
        isAmount = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(optionId);
        dest.writeString(optionName);
        dest.writeString(optionType);
        dest.writeString(optionTypeNew);
        dest.writeString(inventory);
        dest.writeString(optionText);
        dest.writeTypedList(variants);
        dest.writeInt(showSizeChart);
        dest.writeInt(showColorPallet);
        dest.writeParcelable(sizeChartBean, flags);
        dest.writeString(typeOption);
        dest.writeByte((byte) (isAmount ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel in) {
            return new ProductOptions(in);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
