/*
 * Adds the same padding on all four sides of every item in a RecyclerView. The size is converted
 * from dp to pixels once, when the decoration is built.
 */
package com.veldania.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a small gap (2dp on each side) around every item of a product or wishlist grid.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ItemSpacingDecoration(Context context) {
        // 2dp is converted with the screen density and rounded, so at density 3.0 it is 6 px. Two
        // neighbouring items end up 4dp apart.
        space = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same offsets, whatever its position, so edge items also have 2dp
        // next to the list border.
        outRect.set(space, space, space, space);
    }
}
