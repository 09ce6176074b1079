/*
 * A RelativeLayout that acts as a single Checkable and passes its checked state on to every
 * Checkable view nested anywhere inside it. onFinishInflate walks the inflated child tree once and
 * caches those views; setChecked and toggle then update the layout's own flag and every cached
 * view.
 */
package com.veldania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked;
    /**
     * Filled only in onFinishInflate, so views added later in code are not included.
     */
    private List<Checkable> checkables;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        checked = false;
        // Only an initial capacity; the list grows past five as needed.
        int checkableCount = 5;
        checkables = new ArrayList<>(checkableCount);

    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            collectCheckables(getChildAt(i));
        }
    }

    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
        for (final Checkable c : checkables) {
            c.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        // Each child toggles its own state, so a child that was out of step stays out of step;
        // setChecked makes them all match.
        checked = !checked;
        for (final Checkable c : checkables) {
            c.toggle();
        }
    }

    /**
     * Depth-first; a Checkable ViewGroup is added and its children are searched as well.
     */
    private void collectCheckables(final View v) {
        if (v instanceof Checkable) { checkables.add((Checkable) v);
            }
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            final int childCount = vg.getChildCount();
            for (int j = 0; j < childCount; ++j) { collectCheckables(vg.getChildAt(j));
            }
        }
    }
}
