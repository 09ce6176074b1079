/*
 * Operations a brand-list screen exposes: error display, progress toggling, loading, refreshing,
 * click handling and its Context.
 */
package com.veldania.contracters;

import android.content.Context;
import android.view.View;

public interface BrandView {
    void showError(String message);

    void showProgress();

    Context getContext();

    void onViewClick(View view);

    void hideProgress();

    void loadData();

    void refresh();
}
