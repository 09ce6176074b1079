/*
 * Runs one add or remove request for a single index entry through the shared AppIndexHelper. After
 * an add it sleeps 500 ms, after a remove 1000 ms, then returns TRUE. Exceptions raised inside the
 * helper are caught there, so only an interrupted sleep can make call() throw.
 */
package com.veldania.analytics.appIndex;

import android.content.Context;

import java.util.concurrent.Callable;

class IndexTask implements Callable<Boolean> {

    private Context context;
    private AppIndexManager.IndexEntry entry;
    private String mode;

    /**
     * A mode of "1", compared case-insensitively, adds the entry; null or any other value removes
     * it.
     */
    public IndexTask(Context context, AppIndexManager.IndexEntry entry, String mode) {
        this.context = context;
        this.entry = entry;
        this.mode = mode;
    }

    @Override
    public Boolean call() throws Exception {
        // "1" adds the entry to the index, any other mode removes it
        if ("1".equalsIgnoreCase(mode)) {
            AppIndexHelper appIndexHelper = AppIndexHelper.getInstance(context);
            appIndexHelper.addToIndex(entry.query, entry.url);
            Thread.sleep(500);
        } else {
            AppIndexHelper appIndexHelper = AppIndexHelper.getInstance(context);
            appIndexHelper.removeFromIndex(entry.query, entry.url);
            Thread.sleep(1000);
        }
        return Boolean.TRUE;
    }
}
