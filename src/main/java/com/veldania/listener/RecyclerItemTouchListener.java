/*
 * Watches touches without ever claiming them. A GestureDetector recognises a single tap, and the
 * row under the touch point is reported with its adapter position. Scrolling and the rows' own
 * click handling keep working because interception always returns false.
 */
package com.veldania.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a RecyclerView row into onItemClick(row view, adapter position).
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        // The detector answers true only from onSingleTapUp, that is, on the up event of a tap; it
        // returns false for downs, moves, scrolls and long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Finds the row under the touch point; a touch between rows or past the last row finds
        // none.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The checks short-circuit, so the detector sees only events that land on a row while a
        // listener is set.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION for a row that is being removed or laid
            // out.
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Never intercepts, so onTouchEvent below is never called and the gesture stays with the
        // RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
