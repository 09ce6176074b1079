package com.veldania.helpers.categoryFilterhelper;

import android.view.View;

import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;

public interface OnRecyclerItemClickListener {
    /**
     * Receives the clicked view, its bound item and its adapter position.
     */
    void onItemClick(View view, RecyclerViewItem recyclerViewItem, int position);
}
