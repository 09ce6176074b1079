/*
 * Callback for a click on a recycler row, passing its view, tree node and position.
 */
package com.veldania.helpers.categoryFilterhelper;

import android.view.View;

import com.veldania.bean.TreeNode;

public interface OnRecyclerItemClickListener {
    void onItemClick(View view, TreeNode recyclerViewItem, int position);
}
