/*
 * A Callable that adds or removes a single entry through VeldaniaAppIndexing and then sleeps.
 * IndexDataModel's pools run it as one task per entry.
 */
package com.veldania.analytics.appIndex;

import android.content.Context;

import java.util.concurrent.Callable;

public class Indexable implements Callable<Boolean> {

    private IndexDataModel.IndexItemBean searchIndexBean;
    private Context context;

    public static final String INDEX_DATA = "1";
    public static final String REMOVE_INDEX_DATA = "0";
    private String type = null;

    public Indexable(Context context, IndexDataModel.IndexItemBean searchIndexBean, String type) {
        this.searchIndexBean = searchIndexBean;
        this.context = context;
        this.type = type;
    }

    @Override
    public Boolean call() throws Exception {

        // Only INDEX_DATA, compared ignoring case, adds the entry; any other type, including null,
        // removes it. The sleep holds the pool thread for 500 or 1000 ms after each call.
        if (INDEX_DATA.equalsIgnoreCase(type)) {
            VeldaniaAppIndexing.get(context).indexData(searchIndexBean.indexkey, searchIndexBean.indexUrl);
            Thread.sleep(500);
        } else {
            VeldaniaAppIndexing.get(context).removeIndex(searchIndexBean.indexkey, searchIndexBean.indexUrl);
            Thread.sleep(1000);
        }
        return true;
    }
}
