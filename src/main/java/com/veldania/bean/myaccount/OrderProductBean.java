/*
 * Models one product line of an order, filled either from JSON by parseOrderObject or from a
 * Parcel. parseOrderObject reads the flat fields and puts the chosen variants from product_options
 * into the options map. It then calls parseAvailableOptions to rebuild availableProductOptions
 * from variants_data. writeToParcel and the Parcel constructor must handle fields in the same
 * order, including the options map, which is written as a count followed by key-value pairs.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProductBean implements Parcelable {
	public String productId;
	public String itemId;
	public String productName;
	public String productImage;
	public String price;
	public String amount;
	public String companyId;
	public String basePrice;
	public String listPrice;
	public String sellingPrice;
	/**
	 * Starts as an empty string rather than null, and parseOrderObject overwrites it from the raw
	 * "price" key.
	 */
	public String itemPrice = "";
	public String expectedDelivery;
	public String cartId;
	public String discount;
	public String subtotal;
	public String companyName;
	public String variantTxt;
	/**
	 * Defaults to "0" so that a bean that has not been parsed reports no returned quantity.
	 */
	public String returnedQuantity = "0";
	public List<ProductOption> availableProductOptions;
	/**
	 * Selected variant per option, keyed by option_id. parseOrderObject adds to this map but never
	 * clears it, so parsing twice keeps entries from both calls.
	 */
	public Map<String, ProductVariant> options = new HashMap<String, ProductVariant>();
	/**
	 * parseOrderObject sets this to true when product_options is non-empty and never resets it to
	 * false.
	 */
	public boolean hasVariant = false;
	public HashMap<String, ProductVariant> selectedVariants;


	public void setProductOptions(List<ProductOption> availableOptions) {
		this.availableProductOptions = availableOptions;
	}

	public OrderProductBean() {

	}

	/**
	 * Each string lookup passes "" as the fallback. companyId and basePrice are only assigned when
	 * an "extra" object is found; otherwise they keep their previous values, which are null on a
	 * fresh bean.
	 */
	public void parseOrderObject(JSONObject orderProductObject) {
		productId = JsonUtils.optString("product_id",
				orderProductObject, "");
		itemId = JsonUtils.optString("item_id",
				orderProductObject, "");
		productName = JsonUtils.optString("product_name",
				orderProductObject, "");
		productImage = JsonUtils.optString("image_path",
				orderProductObject, "");
		// Falls back to product_image_path when image_path is empty or only whitespace; for
		// example, "  " trims to "" and triggers the second lookup.
		if ("".equalsIgnoreCase(productImage.trim()))
			productImage = JsonUtils.optString(
					"product_image_path", orderProductObject, "");
		// price holds the display subtotal, while itemPrice below takes the raw "price" key.
		price = JsonUtils.optString("display_subtotal",
				orderProductObject, "");
		amount = JsonUtils.optString("amount", orderProductObject,
				"");

		JSONObject extraInfo = JsonUtils.getJsonObject("extra",
				orderProductObject);
		if (extraInfo != null) {
			companyId = JsonUtils.optString("company_id", extraInfo,
					"");
			basePrice = JsonUtils.optString("base_price", extraInfo,
					"");
		}
		listPrice = JsonUtils.optString("list_price",
				orderProductObject, "");
		sellingPrice = JsonUtils.optString("selling_price",
				orderProductObject, "");
		itemPrice = JsonUtils.optString("price", orderProductObject,
				"");
		expectedDelivery = JsonUtils.optString("ship_time",
				orderProductObject, "");
		cartId = JsonUtils.optString("cart_id", orderProductObject,
				"");
		discount = JsonUtils.optString("sc_discount",
				orderProductObject, "");
		// Normalises an empty or literal "null" discount, so both "" and "null" become "0".
		if ("".equalsIgnoreCase(discount)
				|| "null".equalsIgnoreCase(discount))
			discount = "0";
		subtotal = JsonUtils.optString("subtotal",
				orderProductObject, "");

		// Every parse reassigns returnedQuantity: it takes the "R" entry of returns_info when that
		// key exists, and "0" otherwise.
		if (orderProductObject.has("returns_info")) {
			JSONObject returnObject = JsonUtils.getJsonObject("returns_info",
					orderProductObject, new JSONObject());
			returnedQuantity = JsonUtils.optString("R", returnObject, "0");
		} else
			returnedQuantity = "0";
		JSONArray options = JsonUtils.getJsonArray(
				"product_options", orderProductObject,
				new JSONArray());
		if (options.length() > 0)
			hasVariant = true;
		for (int j = 0; j < options.length(); j++) {
			JSONObject variantObject = JsonUtils.optJsonObjectAt(j, options);
			ProductVariant variant = new ProductVariant();
			variant.optionId = JsonUtils.optString("option_id",
					variantObject, "");
			variant.variantId = JsonUtils.optString("variant_id",
					variantObject, "");
			variant.variantName = JsonUtils.optString("variant_name",
					variantObject, "");
			variant.optionName = JsonUtils.optString("option_name",
					variantObject, "");
			// The map key is option_id, so when two entries share an option_id, say "12", only the
			// later one remains.
			this.options.put(JsonUtils.optString("option_id", variantObject, ""), variant);
		}
		JSONArray availableOptionsArray = JsonUtils.getJsonArray("variants_data", orderProductObject, new JSONArray());
		parseAvailableOptions(availableOptionsArray);
	}

	/**
	 * Replaces availableProductOptions with a fresh list built from variants_data, one
	 * ProductOption per element in array order.
	 */
	private void parseAvailableOptions(JSONArray productOptions) {
		availableProductOptions = new ArrayList<ProductOption>();
		for (int i = 0; i < productOptions.length(); i++) {
			JSONObject jsonOption = JsonUtils.optJsonObjectAt(i, productOptions);
			ProductOption productOption = new ProductOption();
			productOption.name = JsonUtils.optString("option_name",
					jsonOption);
			productOption.type = JsonUtils.optString("option_type",
					jsonOption);
			productOption.optionId = JsonUtils.optString(
					"option_id", jsonOption);
			// The flags are only read when their keys are present; otherwise they keep the int
			// default 0.
			if (jsonOption.has("show_size_chart"))
				productOption.showSizeChart = JsonUtils.optInt(
						"show_size_chart", jsonOption);
			if (jsonOption.has("show_color_pallet"))
				productOption.showColorPallet = JsonUtils.optInt(
						"show_color_pallet", jsonOption);

			// The "variants" value is a JSON object, which JsonUtils.toJsonArray converts to an
			// array before iteration.
			JSONArray productVariants = JsonUtils.toJsonArray(JsonUtils.getJsonObject(
							"variants", jsonOption));

			productOption.productVariants = new ArrayList<ProductVariant>();
			for (int j = 0; j < productVariants.length(); j++) {
				ProductVariant variant = new ProductVariant();
				JSONObject variantObject = JsonUtils.optJsonObjectAt(j,
						productVariants);
				// These variants get an option id, a variant id and a name, but no optionName,
				// unlike the selected variants built in parseOrderObject.
				variant.optionId = JsonUtils.optString("option_id",
						variantObject);
				variant.variantId = JsonUtils.optString(
						"variant_id", variantObject);
				variant.variantName = JsonUtils.optString(
						"variant_name", variantObject);
				productOption.productVariants.add(variant);
			}
			availableProductOptions.add(productOption);
		}
	}

	/**
	 * Reads in the exact order of writeToParcel: eighteen strings, the typed option list, the map
	 * size and that many key/parcelable pairs, the hasVariant byte, then selectedVariants as a
	 * Serializable.
	 */
	protected OrderProductBean(Parcel in) {
		productId = in.readString();
		itemId = in.readString();
		productName = in.readString();
		productImage = in.readString();
		price = in.readString();
		amount = in.readString();
		companyId = in.readString();
		basePrice = in.readString();
		listPrice = in.readString();
		sellingPrice = in.readString();
		itemPrice = in.readString();
		expectedDelivery = in.readString();
		cartId = in.readString();
		discount = in.readString();
		subtotal = in.readString();
		companyName = in.readString();
		variantTxt = in.readString();
		returnedQuantity = in.readString();
		availableProductOptions = in.createTypedArrayList(ProductOption.CREATOR);
		// The entry count comes first and sets how many key/value pairs the loop reads; a count
		// that differs from what writeToParcel wrote misaligns everything after it.
		int size = in.readInt();
		options = new HashMap<String, ProductVariant>(size);
		for(int i = 0; i < size; i++) {
			String key = in.readString();
			ProductVariant value = in.readParcelable(ProductVariant.class.getClassLoader());
			options.put(key, value);
		}
		hasVariant = in.readByte() != 0;
		selectedVariants = (HashMap<String, ProductVariant>) in.readSerializable();

	}

	public static final Creator<OrderProductBean> CREATOR = new Creator<OrderProductBean>() {
		@Override
		public OrderProductBean createFromParcel(Parcel in) {
			return new OrderProductBean(in);
		}

		@Override
		public OrderProductBean[] newArray(int size) {
			return new OrderProductBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(itemId);
		dest.writeString(productName);
		dest.writeString(productImage);
		dest.writeString(price);
		dest.writeString(amount);
		dest.writeString(companyId);
		dest.writeString(basePrice);
		dest.writeString(listPrice);
		dest.writeString(sellingPrice);
		dest.writeString(itemPrice);
		dest.writeString(expectedDelivery);
		dest.writeString(cartId);
		dest.writeString(discount);
		dest.writeString(subtotal);
		dest.writeString(companyName);
		dest.writeString(variantTxt);
		dest.writeString(returnedQuantity);
		dest.writeTypedList(availableProductOptions);
		// options must be non-null here. Its size is written before the entries so the reader
		// knows how many pairs follow.
		dest.writeInt(options.size());
		for (Map.Entry<String, ProductVariant> entry : options.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeParcelable(entry.getValue(), flags);
		}
		dest.writeByte((byte) (hasVariant ? 1 : 0));
		dest.writeSerializable(selectedVariants);
	}
}
