/*
 * Holds six strings (four type values, an id and a highlight) and writes them to a Parcel in
 * declaration order. The Parcel constructor reads them back in declaration order to rebuild the
 * object on the receiving side.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductCondition implements Parcelable {

    public String type1;
    public String type2;
    public String type3;
    public String type4;
    public String id;
    public String highlight;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All six fields are strings, so a swap in either list gives no type error. Values would
        // silently land in the wrong field, for example type2 ending up in type1.
        dest.writeString(this.type1);
        dest.writeString(this.type2);
        dest.writeString(this.type3);
        dest.writeString(this.type4);
        dest.writeString(this.id);
        dest.writeString(this.highlight);
    }

    public ProductCondition() {
    }

    /**
     * Reads type1 through type4, then id, then highlight, which matches the writes one for one.
     */
    protected ProductCondition(Parcel in) {
        this.type1 = in.readString();
        this.type2 = in.readString();
        this.type3 = in.readString();
        this.type4 = in.readString();
        this.id = in.readString();
        this.highlight = in.readString();
    }

    public static final Parcelable.Creator<ProductCondition> CREATOR = new Parcelable.Creator<ProductCondition>() {
        @Override
        public ProductCondition createFromParcel(Parcel source) {
            return new ProductCondition(source);
        }

        @Override
        public ProductCondition[] newArray(int size) {
            return new ProductCondition[size];
        }
    };
}
