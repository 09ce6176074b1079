/*
 * Category entry for a tree-style list, extending TreeNode, with id, display and SEO names, parent
 * id, depth level, count and flags for header, selection and divider. A copy constructor derives
 * an "All <name>" header entry one level deeper from an existing category. Parcel support writes
 * and reads eight fields in one fixed order. hideDivider is not among them.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryModel extends TreeNode implements Parcelable {
    /**
     * Strings default to empty rather than null, and flags default to false.
     */
    public String catId = "";
    public String name = "";
    public String seoName = "";
    public String parentId = "";
    public int level = 0;
    public int count = 0;
    public boolean isHeader = false;
    public boolean isSelected = false;
    public boolean hideDivider = false;

    /**
     * Passes offset straight to TreeNode.
     */
    public CategoryModel(int offset) {
        super(offset);
    }

    public CategoryModel(){
    }

    // builds the "All <name>" header entry one level below the given category
    public CategoryModel(CategoryModel regularBean) {

        // Example: a level 1 category "Shoes" yields "All Shoes" at level 2, with the same catId,
        // parentId and count. It is always unselected, and hideDivider keeps its default.
        super(regularBean.level + 1);
        this.catId = regularBean.catId;
        this.name = "All " + regularBean.name;
        this.seoName = regularBean.seoName;
        this.parentId = regularBean.parentId;
        this.level = regularBean.level + 1;
        this.count = regularBean.count;
        this.isHeader = true;
        this.isSelected = false;

    }


    /**
     * Reads in the same order writeToParcel writes. Each boolean is stored as one byte, where
     * nonzero means true.
     */
    protected CategoryModel(Parcel in) {
        catId = in.readString();
        name = in.readString();
        seoName = in.readString();
        parentId = in.readString();
        level = in.readInt();
        count = in.readInt();
        isHeader = in.readByte() != 0;
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catId);
        dest.writeString(name);
        dest.writeString(seoName);
        dest.writeString(parentId);
        dest.writeInt(level);
        dest.writeInt(count);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
