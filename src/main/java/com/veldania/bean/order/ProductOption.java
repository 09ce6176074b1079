/*
 * Describes one selectable product option with its variants, size charts and display flags, and
 * carries it through a Parcel. writeToParcel and the private constructor must keep the same field
 * order, with sizeCharts and variants written as typed lists.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.bean.pdp.SizeChartBeanNew;

import java.util.ArrayList;
import java.util.List;

public class ProductOption implements Parcelable {
    public String optionType;
    public String optionName;
    public String optionId;
    public int showSizeChart;
    public int showColorPallet;
    public ArrayList<SizeChartBeanNew> sizeCharts;
    public List<ProductVariant> variants;
    /**
     * Starts true on any new instance; the Parcel constructor overwrites it with the written byte.
     */
    public boolean isVisible=true;

    public ProductOption() {
    }

    private ProductOption(Parcel in) {
        optionType = in.readString();
        optionName = in.readString();
        optionId = in.readString();
        showSizeChart = in.readInt();
        showColorPallet = in.readInt();
        // A list written as null comes back as null, not empty.
        sizeCharts = in.createTypedArrayList(SizeChartBeanNew.CREATOR);
        variants = in.createTypedArrayList(ProductVariant.CREATOR);
        isVisible = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optionType);
        dest.writeString(optionName);
        dest.writeString(optionId);
        dest.writeInt(showSizeChart);
        dest.writeInt(showColorPallet);
        dest.writeTypedList(sizeCharts);
        dest.writeTypedList(variants);
        dest.writeByte((byte) (isVisible ? 1 : 0));
    }

    /**
     * OrderProductBean uses this to rebuild its options list.
     */
    public static final Creator<ProductOption> CREATOR = new Creator<ProductOption>() {
        @Override
        public ProductOption createFromParcel(Parcel in) {
            return new ProductOption(in);
        }

        @Override
        public ProductOption[] newArray(int size) {
            return new ProductOption[size];
        }
    };
}
