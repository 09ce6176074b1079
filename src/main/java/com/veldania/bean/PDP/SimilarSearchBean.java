/*
 * Holds a similar-products result, made of a list of SimilarSearchProduct entries plus a
 * showSimilar string and a count, and flattens it into an Android Parcel. Only the three fields
 * declared here are written, and the Parcel constructor reads them back in the same order:
 * showSimilar, productsCount, then the list.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.VolleyResponse;

import java.util.ArrayList;
import java.util.List;

public class SimilarSearchBean extends VolleyResponse implements Parcelable{
    public List<SimilarSearchProduct> similarSearchProducts;
    public String showSimilar;
    public int productsCount;

    public static final Creator<SimilarSearchBean> CREATOR = new Creator<SimilarSearchBean>() {
        @Override
        public SimilarSearchBean createFromParcel(Parcel in) {
            return new SimilarSearchBean(in);
        }

        @Override
        public SimilarSearchBean[] newArray(int size) {
            return new SimilarSearchBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showSimilar);
        dest.writeInt(productsCount);
        // writeList tags each element with its class, so the reader below must supply a class
        // loader that can resolve SimilarSearchProduct.
        dest.writeList(similarSearchProducts);
    }

    public SimilarSearchBean() {
    }

    protected SimilarSearchBean(Parcel in) {
        showSimilar = in.readString();
        productsCount = in.readInt();
        similarSearchProducts = new ArrayList<>();
        in.readList(similarSearchProducts,SimilarSearchProduct.class.getClassLoader());
    }
}
