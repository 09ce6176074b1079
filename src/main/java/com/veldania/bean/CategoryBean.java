/*
 * Mutable tree node filled only through setters. Each bean can hold a list of child beans, so one
 * root object carries the whole nested category hierarchy.
 */
package com.veldania.bean;

import java.util.ArrayList;

/**
 * One category of the category data that HomeParser.parseCategories reads, with its children.
 */
public class CategoryBean {

    private String breadcrumb;
    private String categoryId;
    /**
     * Links to the parent by id only; the object tree itself is formed by setChildren.
     */
    private String parentId;
    private String imagePath;
    private String position;
    private String seoName;
    private String category;
    private ArrayList<CategoryBean> children;

    public void setBreadcrumb(String breadcrumb) {
        this.breadcrumb = breadcrumb;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Stores the given list itself, not a copy. children stays null until this runs, so code
     * walking the tree must check for null.
     */
    public void setChildren(ArrayList<CategoryBean> children) {
        this.children = children;
    }
}
