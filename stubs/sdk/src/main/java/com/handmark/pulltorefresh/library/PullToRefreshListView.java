// Stand-in for the PullToRefresh library's PullToRefreshListView, not the real library: a
// ListView that keeps a refresh mode (no pull gesture is drawn) and tells the last-item listener
// when the last row scrolls into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_START;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(PullToRefreshBase.Mode mode) {
        this.mode = mode;
    }

    public PullToRefreshBase.Mode getMode() {
        return mode;
    }

    public void setOnLastItemVisibleListener(final PullToRefreshBase.OnLastItemVisibleListener listener) {
        // This takes the ListView's single scroll listener, so it and setOnScrollListener replace
        // each other; the real view keeps them apart.
        setOnScrollListener(listener == null ? null : new AbsListView.OnScrollListener() {
            private boolean lastVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                boolean visible = totalCount > 0 && first + visibleCount >= totalCount;
                if (visible && !lastVisible) listener.onLastItemVisible();
                lastVisible = visible;
            }
        });
    }
}
