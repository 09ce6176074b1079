/*
 * Describes one selectable product option with its variants and an optional size chart, passed
 * between Android components via a Parcel. writeToParcel and the Parcel constructor share one
 * field order, with the size chart written before the variant list.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.pdp.SizeChartBean;

import java.util.List;

public class ProductOption implements Parcelable {
	public String type;
	public String name;
	public String optionId;
	public int showSizeChart;
	public int showColorPallet;
	public List<ProductVariant> productVariants;
	public SizeChartBean sizeChartBean;
	/**
	 * Defaults to true for a new instance and survives parcelling as a byte, 1 for true and 0 for
	 * false.
	 */
	public boolean isFirstTime = true;

	public ProductOption() {

	}

	protected ProductOption(Parcel in) {
		type = in.readString();
		name = in.readString();
		optionId = in.readString();
		showSizeChart = in.readInt();
		showColorPallet = in.readInt();
		// sizeChartBean is read before productVariants because writeToParcel writes it first.
		// readParcelable uses the SizeChartBean class loader to locate its creator.
		sizeChartBean = in.readParcelable(SizeChartBean.class.getClassLoader());
		productVariants = in.createTypedArrayList(ProductVariant.CREATOR);
		isFirstTime = in.readByte() != 0;
	}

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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(name);
		dest.writeString(optionId);
		dest.writeInt(showSizeChart);
		dest.writeInt(showColorPallet);
		dest.writeParcelable(sizeChartBean, flags);
		dest.writeTypedList(productVariants);
		dest.writeByte((byte) (isFirstTime ? 1 : 0));
	}
}
