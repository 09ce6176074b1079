/*
 * Wraps a GoogleApiClient set up for the App Indexing API and turns a title and URL into a view
 * Action, which is started to add an entry or ended to remove it. get creates one instance lazily
 * and reuses it, so all callers share the same client. Each add or remove call connects the client
 * before issuing its request. Results come back through callbacks that only read the status, and
 * printLogs writes debug lines when AppConfig.isLoginPending is set.
 */
package com.veldania.analytics.appIndex;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;

import java.util.List;

public class VeldaniaAppIndexing {

    /**
     * Created on the first get call with the context passed at that time; contexts passed to later
     * calls are ignored.
     */
    static VeldaniaAppIndexing veldaniaAppIndexing;
    private GoogleApiClient mClient;
    private Context context;

    private VeldaniaAppIndexing(Context context) {
        this.context = context;
        // The client is only built here; each request method calls connect before using it.
        mClient = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
    }

    public static VeldaniaAppIndexing get(Context context) {
        if (null == veldaniaAppIndexing) {
            veldaniaAppIndexing = new VeldaniaAppIndexing(context);
        }
        return veldaniaAppIndexing;
    }

    /**
     * method is used to index the search data
     *
     * @param title title of the indexed page
     * @param url   url to parse
     */
    public void indexData(String title, String url) {
        try {
            Uri mAppUri = Uri.parse("android-app://com.veldania/http/m.store.example/" + url + "?utm_source=appIndexing");
            Uri mWebUri = Uri.parse(url + "?utm_source=appIndexing");
            // connect is asynchronous, so the start request below is issued without waiting for
            // the connection to finish.
            mClient.connect();
            final Action viewAction = Action.newAction(Action.TYPE_VIEW, title, mAppUri);
            PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    boolean res = status.isSuccess();
                }
            });

            // Here the app uri fills printLogs' web argument and a fixed text fills its app
            // argument; any exception in this method is swallowed by the empty catch.
            printLogs(title, mAppUri, Uri.parse("appindexing added"));
        } catch (Exception e) {

        }
    }

    /**
     * method is used to index the search data in batches of ten
     *
     * @param li items to index
     */
    public void indexData(List<IndexDataModel.IndexItemBean> li) {
        // Walks the list in blocks of ten: when counter is 0 the inner loop handles indexes 0 to
        // 9, and after the block counter is set to 10.
        try {
            int counter = 0;
            int setlimit = 0;
            while (counter < li.size()) {

                setlimit = counter + 10;
                for (int i = counter; i < setlimit; i++) {
                    final IndexDataModel.IndexItemBean searchIndexBean = li.get(i);
                    synchronized (searchIndexBean) {
                        // counter is incremented for each entry and then set to setlimit after the
                        // block, so both end at the same value when a full block completes.
                        counter++;
                        Uri mAppUri = Uri.parse("android-app://com.veldania/http/m.store.example/" + searchIndexBean.indexUrl + "?utm_source=appIndexing");
                        Uri mWebUri = Uri.parse(searchIndexBean.indexUrl + "?utm_source=appIndexing");
                        mClient.connect();
                        final Action viewAction = Action.newAction(Action.TYPE_VIEW, searchIndexBean.indexkey, mAppUri);
                        final PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
                        printLogs(searchIndexBean.indexkey, mWebUri, mAppUri);
                        result.setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                boolean res = status.isSuccess();
                                // Logs the success flag together with the entry's key under an
                                // empty tag.
                                Log.d("", "isIndexed===" + res + "index key==" + searchIndexBean.indexkey);
                            }
                        });
                    }
                }

                counter = setlimit;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts a view action with both the web and the app uri.
     *
     * @param key title of the indexed page
     * @param url url to parse
     */
    public void start(String key, String url) {
        Uri mAppUri = Uri.parse("android-app://com.veldania/http/m.store.example/" + url + "?utm_source=appIndexing");
        Uri mWebUri = Uri.parse("http://m.store.example/" + url + "?utm_source=appIndexing");
        mClient.connect();
        final Action viewAction = Action.newAction(Action.TYPE_VIEW, key, mWebUri, mAppUri);
        PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
        printLogs(key, mWebUri, mAppUri);
    }

    /**
     *
     * @param title title of the indexed page
     * @param url  url to parse
     */
    public void removeIndex(String title, String url) {
        try {
            Uri mAppUri = Uri.parse("android-app://com.veldania/http/m.store.example/" + url + "?utm_source=appIndexing");
            mClient.connect();
            final Action viewAction = Action.newAction(Action.TYPE_VIEW, title, mAppUri);
            // end receives an action built the same way as in indexData(String, String), so the
            // same title and url pair identifies the entry being closed.
            PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    boolean res = status.isSuccess();
                }
            });

            printLogs(title, mAppUri, Uri.parse("appindexing removed"));
        } catch (Exception e) {
        }
    }

    /**
     * Only disconnects the client; the shared instance and its client stay in place, and the next
     * request connects again.
     */
    public void disconnectClient() {
        mClient.disconnect();
    }

    void printLogs(String title, Uri mWeb, Uri mApp) {
        // Nothing is logged unless AppConfig.isLoginPending is true.
        if (AppConfig.isLoginPending) {
            LogUtils.logDebugTag("VeldaniaAppIndexing", "--------------------------------------------------");
            LogUtils.logDebugTag("VeldaniaAppIndexing", "Title: " + title);
            LogUtils.logDebugTag("VeldaniaAppIndexing", "Web: " + mWeb.toString());
            LogUtils.logDebugTag("VeldaniaAppIndexing", "App: " + mApp.toString());
        }
    }

}
