/*
 * Operations a product screen exposes: progress toggling, showing a PagedList of items, a loading
 * flag, clicks and its Context.
 */
package com.veldania.contracters;

import android.content.Context;
import android.view.View;

import com.veldania.bean.PagedList;

public interface ProductView {
    void showProgress();

    void showItem(PagedList items);

    void hideProgress();

    void setLoading(boolean isLoading);

    Context getContext();

    void onViewClick(View v);
}
