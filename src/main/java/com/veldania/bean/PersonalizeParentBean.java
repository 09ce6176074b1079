/*
 * Holds a title and a list of PersonalizeProductBean on top of a VolleyResponse, and parcels both.
 * getProducts, getPersonalizeProductBeanArrayList, setProducts, setPersonalizeProductBeanArrayList
 * and setProductList all read or replace the same products field. getTitle, getBlockTitle,
 * setTitle and setBlockTitle share title. A value set through any of these names is read back
 * through all the others.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeParentBean extends VolleyResponse implements Parcelable {
    private List<PersonalizeProductBean> products;
    private String title;

    public PersonalizeParentBean() {
    }

    public String getTitle() {
        return title;
    }

    public List<PersonalizeProductBean> getProducts() {
        return products;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProducts(List<PersonalizeProductBean> products) {
        this.products = products;
    }

    /** The older screens' names for the products and the title. */
    public List<PersonalizeProductBean> getPersonalizeProductBeanArrayList() {
        return products;
    }

    public void setPersonalizeProductBeanArrayList(List<PersonalizeProductBean> products) {
        this.products = products;
    }

    public String getBlockTitle() {
        return title;
    }

    public void setBlockTitle(String title) {
        this.title = title;
    }

    public void setProductList(List<PersonalizeProductBean> products) {
        this.products = products;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only products and title are written here; nothing inherited from VolleyResponse goes
        // into the Parcel.
        dest.writeList(this.products);
        dest.writeString(this.title);
    }

    private PersonalizeParentBean(Parcel in) {
        // A fresh list is filled from the Parcel, so products is non-null after unparceling even
        // when null was written.
        this.products = new ArrayList<PersonalizeProductBean>();
        in.readList(this.products, PersonalizeProductBean.class.getClassLoader());
        this.title = in.readString();
    }

    public static final Creator<PersonalizeParentBean> CREATOR = new Creator<PersonalizeParentBean>() {
        public PersonalizeParentBean createFromParcel(Parcel source) {
            return new PersonalizeParentBean(source);
        }

        public PersonalizeParentBean[] newArray(int size) {
            return new PersonalizeParentBean[size];
        }
    };
}
