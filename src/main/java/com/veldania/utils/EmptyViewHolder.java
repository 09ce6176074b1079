/*
 * Stands in for a row when no real view holder could be created, so the adapter still has
 * something to return.
 */
package com.veldania.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder for a row that shows nothing, returned when a list's row could not be made.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
