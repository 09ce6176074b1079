/*
 * Loads query and URL pairs from the bundled index.json asset and hands each to IndexTask, which
 * adds it to or removes it from the app index through AppIndexHelper. startIndexing and
 * stopIndexing both run the same flow on a new background thread. First a five-thread pool runs
 * the one load task, then a ten-thread pool runs one IndexTask per entry with mode "1" or "0". The
 * "is_appdata_indexed" preference is set to true or false when that loop reaches the last entry of
 * a non-empty list.
 */
package com.veldania.analytics.appIndex;

import android.content.Context;
import android.content.res.AssetManager;

import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class AppIndexManager {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single instance, on
     * the first getInstance call.
     */
    private static class SingletonHolder {
        private final static AppIndexManager instance = new AppIndexManager();
    }

    public static AppIndexManager getInstance() {
        return SingletonHolder.instance;
    }

    private AppIndexManager() {
    }

    /**
     * Reads "Query" and "URL" from each object of the JSON array in index.json. Any failure, such
     * as a missing asset or bad JSON, is logged and the entries added before it are returned. The
     * result is never null but may be empty.
     */
    private List<IndexEntry> loadEntries(Context context) {
        List<IndexEntry> entries = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("index.json");
            JSONArray jsonArray = new JSONArray(readStream(inputStream));
            for (int index = 0; index < jsonArray.length(); index++) {
                IndexEntry entry = new IndexEntry();
                entry.query = JsonUtils.optString("Query", jsonArray.getJSONObject(index));
                entry.url = JsonUtils.optString("URL", jsonArray.getJSONObject(index));
                entries.add(entry);
            }
        } catch (Exception ignore) {
            LogUtils.logException(ignore);
        }
        return entries;
    }

    /**
     * Copies the stream one byte at a time into a buffer. If an IOException occurs, the bytes read
     * up to that point are still returned, and the stream is closed only after a complete read.
     */
    private String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        // toString() decodes the bytes with the platform default charset.
        return bo.toString();
    }

    /**
     * Returns at once; loading and submitting happen on the new thread started below.
     */
    public void startIndexing(final Context context) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Callable<List<IndexEntry>> loadEntriesTask = () -> loadEntries(context);
                        ExecutorService loadEntryexecutorService = Executors.newFixedThreadPool(5);

                        Future future = loadEntryexecutorService.submit(loadEntriesTask);
                        // get() blocks only this background thread until loadEntries has returned
                        // its list.
                        List<IndexEntry> entries = (List<IndexEntry>) future.get();
                        loadEntryexecutorService.shutdown();

                        ExecutorService indexAdditionExecutorService = Executors.newFixedThreadPool(10);
                        Future indexTaskFuture = null;
                        // Index of the last entry, or -1 for an empty list, so an empty list never
                        // writes the flag. With 3 entries size is 2, and the flag is written after
                        // the third task is submitted.
                        int size = entries.size() - 1;
                        for (int index = 0; index < entries.size(); index++) {
                            IndexEntry entry = entries.get(index);
                            indexTaskFuture = indexAdditionExecutorService.submit(new IndexTask(context, entry, "1"));
                            // The flag is written as soon as the last task has been submitted, not
                            // when it has finished.
                            if (index == size) {
                                PrefsHelper.putBoolean(context, "is_appdata_indexed", true);
                            }
                        }
                        // Only the last submitted future is awaited, and it is null when there
                        // were no entries. shutdown() still lets every task already submitted run
                        // to the end.
                        if (indexTaskFuture != null) {
                            indexTaskFuture.get();
                        }
                        indexAdditionExecutorService.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as startIndexing, but each task runs with mode "0" (remove) and the flag is set to
     * false.
     */
    public void stopIndexing(final Context context) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Callable<List<IndexEntry>> loadEntriesTask = () -> loadEntries(context);
                        ExecutorService loadEntryexecutorService = Executors.newFixedThreadPool(5);

                        Future future = loadEntryexecutorService.submit(loadEntriesTask);
                        List<IndexEntry> entries = (List<IndexEntry>) future.get();
                        loadEntryexecutorService.shutdown();

                        ExecutorService indexAdditionExecutorService = Executors.newFixedThreadPool(10);
                        Future indexTaskFuture = null;
                        int size = entries.size() - 1;
                        for (int index = 0; index < entries.size(); index++) {
                            IndexEntry entry = entries.get(index);
                            indexTaskFuture = indexAdditionExecutorService.submit(new IndexTask(context, entry, "0"));
                            if (index == size) {
                                PrefsHelper.putBoolean(context, "is_appdata_indexed", false);
                            }
                        }
                        if (indexTaskFuture != null) {
                            indexTaskFuture.get();
                        }
                        indexAdditionExecutorService.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One row of index.json: query becomes the action title and url becomes the path in the deep
     * link.
     */
    static class IndexEntry {
        String query;
        String url;
    }
}
