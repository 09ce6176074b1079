/*
 * Sends view actions to the Google App Indexing API so that deep links can be added to or removed
 * from the index. One shared instance holds a single GoogleApiClient built for the App Index API.
 * addToIndex starts a schema.org ViewAction for a deep-link URI and removeFromIndex ends one. Each
 * connects the client first, attaches a status callback and passes the details to logAction. Both
 * catch any exception and print its stack trace, so nothing is thrown to the caller.
 */
package com.veldania.analytics.appIndex;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;

public class AppIndexHelper {

    /**
     * Created on the first getInstance call and reused after that; the Context passed to later
     * calls is ignored.
     */
    private static AppIndexHelper instance;

    /**
     * Built once in the constructor; connect() is called again before every start or end request.
     */
    private GoogleApiClient client;

    private AppIndexHelper(Context context) {
        client = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
    }

    /**
     * Builds the helper with the given context only when none exists yet, then returns the shared
     * one.
     */
    public static AppIndexHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppIndexHelper(context);
        }
        return instance;
    }

    /**
     * Writes the title and both URIs to the debug log, but only while AppConfig.isLoginPending is
     * true; web and app must be non-null because toString is called on each.
     */
    private void logAction(String title, Uri web, Uri app) {
        if (AppConfig.isLoginPending) {
            LogUtils.logDebugTag("StoreAppIndexing", "--------------------------------------------------");
            LogUtils.logDebugTag("StoreAppIndexing", "Title: " + title);
            LogUtils.logDebugTag("StoreAppIndexing", "Web: " + web.toString());
            LogUtils.logDebugTag("StoreAppIndexing", "App: " + app.toString());
        }
    }

    void addToIndex(String title, String url) {
        try {
            // The deep-link URI appends url to a fixed app-scheme prefix and adds a utm_source
            // query; for url "p/12" it ends in ".../p/12?utm_source=appIndexing".
            Uri appUri = Uri.parse("android-app://com.example.store/http/m.store.example/" + url + "?utm_source=appIndexing");
            Uri webUrl = Uri.parse(url + "?utm_source=appIndexing");

            // GoogleApiClient.connect() returns at once and connects in the background, and the
            // request below is issued on the same client.
            client.connect();
            String action = "http://schema.org/ViewAction";
            Action appAction = Action.newAction(
                    action,
                    title,
                    appUri);

            // start reports the action as begun; the outcome arrives later in the callback, not
            // before this method returns.
            PendingResult<Status> result = AppIndex.AppIndexApi.start(client, appAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {

                    }
                }
            });
            // The third argument is a fixed marker parsed as a Uri, so the log's "App" line reads
            // "appindexing added" rather than a second link.
            logAction(title, appUri, Uri.parse("appindexing added"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void removeFromIndex(String title, String viewId) {
        try {
            // Uses the same URI rule as addToIndex, so passing the value that was used when adding
            // yields a matching action to end.
            Uri appUri = Uri.parse("android-app://com.example.store/http/m.store.example/" + viewId + "?utm_source=appIndexing");

            client.connect();
            String action = "http://schema.org/ViewAction";
            Action appAction = Action.newAction(
                    action,
                    title,
                    appUri);

            // end is the counterpart of the start call in addToIndex and needs a matching title
            // and URI.
            PendingResult<Status> result = AppIndex.AppIndexApi.end(client, appAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {

                    }
                }
            });
            logAction(title, appUri, Uri.parse("appindexing removed"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
