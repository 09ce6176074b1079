/*
 * Models one product line of an order and is filled either from a server JSON object by
 * parseProduct or from a Parcel. parseProduct reads the flat fields first, then the extra block
 * for company, base price and return flags. It then walks product_options twice, once to build
 * optionSummary and once to fill variantMap, and finally passes variants_data to parseOptions,
 * which rebuilds options as ProductOption objects. writeToParcel and the Parcel constructor carry
 * the fields in one fixed order, with variantMap flattened to a count followed by key and value
 * pairs.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProductBean implements Parcelable {
    public String customisationText;
    public boolean isModifiable;
    // Raw order product fields
    public String productId; // "product_id"
    public String itemId; // "item_id"
    public String productName; // "product_name"
    public String imagePath; // "image_path"
    public String displaySubtotal; // "display_subtotal"
    public String amount; // "amount"
    public String companyId; // "extra.company_id"
    public String basePrice; // "extra.base_price"
    public String listPrice; // "list_price"
    public String sellingPrice; // "selling_price"
    public String price = ""; // "price"
    public String shipTime; // "ship_time"
    public String cartId; // "cart_id"
    /**
     * After parseProduct this is never empty or the text null, because both become "0".
     */
    private String scDiscount; // "sc_discount"
    private String subtotal; // "subtotal"
    private String extraInfo;
    public String optionSummary; // "product_options" combined representation
    public String returnInfo = "0";// "returns_info"

    public List<ProductOption> options; // "variants_data"
    public boolean hasOptions = false;

    public OrderProductBean() {
    }

    /**
     * Keyed by option_id, so two options with the same id keep only the later one. Because the map
     * is never cleared, entries from repeated parses accumulate.
     */
    public Map<String, ProductVariant> variantMap = new HashMap<>(); // "option_id" to variants

    public HashMap<String, ProductVariant> variantsById;
    public boolean isReturnable;
    public boolean isReturnEligible;

    /**
     * Expects a fresh bean. isReturnable, isReturnEligible, hasOptions and variantMap are only
     * ever raised or added to, and optionSummary is appended to, so a second call on the same
     * object mixes old and new data. jsonObject must be non-null because jsonObject.has is called
     * on it directly.
     */
    void parseProduct(JSONObject jsonObject) {
        {
            this.productId = JsonUtils.optString("product_id", jsonObject, "");
            this.itemId = JsonUtils.optString("item_id", jsonObject, "");
            this.productName = JsonUtils.optString("product_name", jsonObject, "");
            this.imagePath = JsonUtils.optString("image_path", jsonObject, "");

            // A blank or whitespace-only image_path falls back to product_image_path, which may
            // itself come back as the empty default.
            if ("".equalsIgnoreCase(imagePath.trim())) {
                this.imagePath = JsonUtils.optString("product_image_path", jsonObject, "");
            }
            this.displaySubtotal = JsonUtils.optString("display_subtotal", jsonObject, "");
            // amount is read before the extra block because the returns loop below compares each
            // entry against it.
            this.amount = JsonUtils.optString("amount", jsonObject, "");
            JSONObject extra = JsonUtils.getJsonObject("extra", jsonObject);
            // Without an extra object, companyId and basePrice stay null rather than empty, and
            // neither return flag is set.
            if (extra != null) {
                this.companyId = JsonUtils.optString("company_id", extra, "");
                this.basePrice = JsonUtils.optString("base_price", extra, "");

                JSONObject product_return_replace_flags = JsonUtils.getJsonObject("product_return_replace_flags", extra);
                boolean isReturnable_ = JsonUtils.optYesNo("is_returnable", product_return_replace_flags);
                boolean isReplaceable_ = JsonUtils.optYesNo("is_replaceable", product_return_replace_flags);
                // Either flag is enough, so a product that can only be replaced still gets
                // isReturnable true.
                if (isReturnable_ || isReplaceable_) {
                    this.isReturnable = true;
                }

                // "returns"

                JSONObject returns = JsonUtils.getJsonObject("returns", extra);
                if (returns != null) {
                    Iterator<String> iterator = returns.keys();

                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            JSONObject returnEntry = JsonUtils.getJsonObject(next, returns);
                            int returnAmount = JsonUtils.optInt("amount", returnEntry);
                            // This reads the amount field set above from the top-level "amount",
                            // not the loop's returnAmount. It is parsed again for every entry.
                            int productAmount = NumberUtils.parseIntOrZero(amount);
                            // Example: with amount "499" and entries whose amounts are 200 and
                            // 499, the second entry sets isReturnEligible; with only 200 it stays
                            // false. If amount parses to 0, any entry with an amount of 0 or more
                            // qualifies.
                            if (returnAmount >= productAmount) {
                                isReturnEligible = true;
                            }
                        }
                    }
                }

            }
            this.listPrice = JsonUtils.optString("list_price", jsonObject, "");
            this.sellingPrice = JsonUtils.optString("selling_price", jsonObject, "");
            this.price = JsonUtils.optString("price", jsonObject, "");
            this.shipTime = JsonUtils.optString("ship_time", jsonObject, "");
            this.cartId = JsonUtils.optString("cart_id", jsonObject, "");
            try {
                JSONArray productOptions = JsonUtils.getJsonArray("product_options", jsonObject);
                int length = productOptions != null ? productOptions.length() : 0;
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonOption = JsonUtils.optJsonObjectAt(productOptions, i);
                        if (jsonOption != null) {
                            // Joins "option: variant" pairs with " | ". For Size/M then Color/Red
                            // the result is "Size: M | Color: Red". The first pair takes the else
                            // branch while optionSummary has no text yet.
                            if (AppUtils2.isNotEmpty(optionSummary)) {
                                optionSummary += " | " + JsonUtils.optString("option_name", jsonOption) + ": " + JsonUtils.optString("variant_name", jsonOption);
                            } else {
                                optionSummary = JsonUtils.optString("option_name", jsonOption) + ": " + JsonUtils.optString("variant_name", jsonOption);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure here is logged and swallowed. optionSummary keeps the pairs built so
                // far, and parsing continues with the fields below.
                LogUtils.logException(e);
            }
            this.scDiscount = JsonUtils.optString("sc_discount", jsonObject, "");
            // An empty value and the literal text null, in any letter case, both become "0".
            if ("".equalsIgnoreCase(scDiscount)
                    || "null".equalsIgnoreCase(scDiscount)) {
                scDiscount = "0";
            }
            this.subtotal = JsonUtils.optString("subtotal", jsonObject, "");


            // Example: {"returns_info":{"R":"2"}} gives "2". A returns_info object without R, or
            // no returns_info key at all, gives "0".
            if (jsonObject.has("returns_info"))
                returnInfo = JsonUtils.optString("R", JsonUtils.getJsonObject("returns_info", jsonObject,
                        new JSONObject()), "0");
            else returnInfo = "0";


            // Parse options
            JSONArray options = JsonUtils.getJsonArray("product_options", jsonObject,
                    new JSONArray());
            if (options.length() > 0) hasOptions = true;

            for (int i = 0; i < options.length(); i++) {
                JSONObject option = JsonUtils.optJsonObjectAt(i, options);
                ProductVariant productVariant = new ProductVariant();
                productVariant.optionId = JsonUtils.optString("option_id", option, "");
                productVariant.variantId = JsonUtils.optString("variant_id", option, "");
                productVariant.variantName = JsonUtils.optString("variant_name", option, "");
                productVariant.optionName = JsonUtils.optString("option_name", option, "");
                // An option missing option_id is stored under the empty string. These variants
                // carry optionName, unlike those built in parseOptions.
                variantMap.put(JsonUtils.optString("option_id", option, ""), productVariant);
            }

            // A missing variants_data yields an empty array, so parseOptions still runs and leaves
            // options as an empty list rather than null.
            JSONArray variantsData=JsonUtils.getJsonArray("variants_data",jsonObject, new JSONArray());
            parseOptions(variantsData);

        }
    }

    /**
     * Replaces options with a fresh list on each call, holding one ProductOption per variants_data
     * element, in order.
     */
    private void parseOptions(JSONArray variants_data) {
        options = new ArrayList<>();
        for(int i = 0; i< variants_data.length(); ++i) {
            JSONObject optionData = JsonUtils.optJsonObjectAt(i, variants_data);
            ProductOption option = new ProductOption();
            option.optionName = JsonUtils.optString("option_name", optionData);
            option.optionType = JsonUtils.optString("option_type", optionData);
            option.optionId = JsonUtils.optString("option_id", optionData);
            // showSizeChart and showColorPallet are set only when their keys exist; otherwise they
            // keep the int default 0.
            if(optionData.has("show_size_chart"))
                option.showSizeChart = JsonUtils.optInt("show_size_chart",optionData);
            if(optionData.has("show_color_pallet"))
            option.showColorPallet = JsonUtils.optInt("show_color_pallet", optionData);

            // variants arrives as a JSON object and is turned into an array by
            // JsonUtils.toJsonArray before the loop. Each ProductVariant built from it gets option
            // id, variant id and variant name.
            JSONArray variants = JsonUtils.toJsonArray(JsonUtils.getJsonObject("variants", optionData));
            option.variants = new ArrayList<>();
            for(int j = 0; j < variants.length(); ++j){
                ProductVariant productVariant = new ProductVariant();
                JSONObject jsonVariant = JsonUtils.optJsonObjectAt(j, variants);
                productVariant.optionId=JsonUtils.optString("option_id", jsonVariant);
                productVariant.variantId= JsonUtils.optString("variant_id", jsonVariant);
                productVariant.variantName=JsonUtils.optString("variant_name", jsonVariant);
                option.variants.add(productVariant);
            }
            this.options.add(option);
        }
    }

    /**
     * Mirrors writeToParcel field for field. isReturnEligible is not in the stream, so a parceled
     * copy reports false.
     */
    private OrderProductBean(Parcel in) {
        productId = in.readString();
        itemId = in.readString();
        productName = in.readString();
        imagePath = in.readString();
        displaySubtotal = in.readString();
        amount = in.readString();
        companyId = in.readString();
        basePrice = in.readString();
        listPrice = in.readString();
        sellingPrice = in.readString();
        price = in.readString();
        shipTime = in.readString();
        cartId = in.readString();
        scDiscount = in.readString();
        subtotal = in.readString();
        extraInfo = in.readString();
        optionSummary = in.readString();
        returnInfo = in.readString();
        options = in.createTypedArrayList(ProductOption.CREATOR);
        // n is the entry count written by writeToParcel. It sizes the new HashMap and bounds the
        // pair loop.
        int n = in.readInt();
        variantMap = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            // The key is read before its value, matching the write loop.
            variantMap.put(in.readString(), in.readParcelable(ProductVariant.class.getClassLoader()));
        }
        hasOptions = in.readByte() != 0;
        // readSerializable returns Object, hence the raw HashMap cast. A map written as null reads
        // back as null.
        variantsById = (HashMap) in.readSerializable();
        isReturnable=(in.readByte()!=0);

        customisationText = in.readString();
        isModifiable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(itemId);
        dest.writeString(productName);
        dest.writeString(imagePath);
        dest.writeString(displaySubtotal);
        dest.writeString(amount);
        dest.writeString(companyId);
        dest.writeString(basePrice);
        dest.writeString(listPrice);
        dest.writeString(sellingPrice);
        dest.writeString(price);
        dest.writeString(shipTime);
        dest.writeString(cartId);
        dest.writeString(scDiscount);
        dest.writeString(subtotal);
        dest.writeString(extraInfo);
        dest.writeString(optionSummary);
        dest.writeString(returnInfo);
        dest.writeTypedList(options);
        // variantMap must be non-null here because its size is taken without a check. Map
        // iteration order does not matter, since each value follows its own key.
        dest.writeInt(variantMap.size());
        for (Map.Entry<String, ProductVariant> s : variantMap.entrySet()) {
            dest.writeString(s.getKey());
            dest.writeParcelable(s.getValue(), flags);
        }
        dest.writeByte((byte) (hasOptions ? 1 : 0));
        // Goes through Java serialization, so the map and its values must be serializable for the
        // write to succeed.
        dest.writeSerializable(variantsById);
        dest.writeByte((byte) (isReturnable ? 1 : 0));

        dest.writeString(customisationText);
        dest.writeByte((byte) (isModifiable ? 1 : 0));
    }

    /**
     * Besides the framework, OrderItemBean uses this to read its products list.
     */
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
}
