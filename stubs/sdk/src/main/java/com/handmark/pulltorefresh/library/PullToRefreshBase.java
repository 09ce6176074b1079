// Stand-in for the PullToRefresh library's PullToRefreshBase (chrisbanes Android-PullToRefresh,
// served only as an apklib), not the real library: the refresh mode and the last-item listener.
package com.handmark.pulltorefresh.library;

public final class PullToRefreshBase {

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private PullToRefreshBase() {
    }
}
