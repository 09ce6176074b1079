/*
 * Reads the bundled index.json asset into a list of query and URL pairs and passes them to
 * VeldaniaAppIndexing in one of two ways. The first way adds or removes every entry on a
 * background thread. The second way, indexAppData, adds ten entries per call. The add and remove
 * paths each start a thread that loads the list through one executor, then submit one Indexable
 * task per entry to a ten-thread pool and write the is_appdata_indexed preference. indexAppData
 * keeps its paging position in the start and max fields of the single shared instance, so
 * successive calls move forward through the list.
 */
package com.veldania.analytics.appIndex;

import android.content.Context;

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

public class IndexDataModel {

    /**
     * Index of the first entry for the next indexAppData call; together with max it marks a window
     * of ten entries.
     */
    private int start = 0;
    private int max = 10;

    /**
     * Returns the one instance held by the nested holder class, created when the holder is first
     * loaded, so every caller shares the same paging fields.
     */
    public static IndexDataModel getInstance() {
        return IndexingLinsers.INSTANCE;
    }

    /**
     * One entry of index.json: indexkey is read from the object's Query field and indexUrl from
     * its URL field.
     */
    public class IndexItemBean {
        public String indexkey;
        public String indexUrl;

    }

    private static class IndexingLinsers {
        private static final IndexDataModel INSTANCE = new IndexDataModel();
    }

    /**
     * Removes every asset entry from the index on a new thread and returns at once; exceptions
     * inside that thread are dropped without logging.
     */
    public void removeIndexedData(final Context context) {
        try {
            Thread fRemoveContact = new Thread() {

                public void run() {
                    super.run();
                    try {

                        Callable<List<IndexItemBean>> bucketCreateThread = new Callable<List<IndexItemBean>>() {
                            @Override
                            public List<IndexItemBean> call() throws Exception {
                                return getSearchIndexingData(context);
                            }
                        };

                        // The list is loaded through its own executor, and submit.get blocks this
                        // background thread until the list is ready.
                        ExecutorService executorService = Executors.newFixedThreadPool(5);
                        Future<List<IndexItemBean>> submit = executorService.submit(bucketCreateThread);
                        List<IndexItemBean> indexItemBeen = submit.get();
                        executorService.shutdown();

                        ExecutorService executorServiceThread = Executors.newFixedThreadPool(10);
                        Future<Boolean> loadedFuture = null;
                        int limit = indexItemBeen.size() - 1;
                        for (int i = 0; i < indexItemBeen.size(); i++) {
                            IndexItemBean bean = indexItemBeen.get(i);
                            Indexable futb = new Indexable(context, bean, Indexable.REMOVE_INDEX_DATA);
                            loadedFuture = executorServiceThread.submit(futb);
                            // The preference is written while the last task is being submitted,
                            // not after that task has completed.
                            if (i == limit) {
                                PrefsHelper.putBoolean(context, "is_appdata_indexed", false);
                            }
                        }
                        // Waits only on the last submitted task; shutdown then lets tasks that are
                        // still queued or running finish.
                        loadedFuture.get();
                        executorServiceThread.shutdown();


                    } catch (Exception e1) {

                    }
                }
            };
            fRemoveContact.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method is used to index the search data
     *
     * @param context
     */
    public void dataIndex(final Context context) {

        // Follows the same flow as removeIndexedData, but each task adds its entry and the
        // preference is set to true.
        try {
            Thread fRemoveContact = new Thread() {

                public void run() {
                    super.run();
                    try {

                        Callable<List<IndexItemBean>> bucketCreateThread = new Callable<List<IndexItemBean>>() {
                            @Override
                            public List<IndexItemBean> call() throws Exception {

                                return getSearchIndexingData(context);
                            }
                        };

                        ExecutorService executorService = Executors.newFixedThreadPool(5);
                        Future<List<IndexItemBean>> submit = executorService.submit(bucketCreateThread);
                        List<IndexItemBean> indexItemBeen = submit.get();
                        executorService.shutdown();

                        ExecutorService executorServiceThread = Executors.newFixedThreadPool(10);
                        Future<Boolean> loadedFuture = null;
                        int limit = indexItemBeen.size() - 1;
                        for (int i = 0; i < indexItemBeen.size(); i++) {
                            IndexItemBean bean = indexItemBeen.get(i);
                            Indexable futb = new Indexable(context, bean, Indexable.INDEX_DATA);
                            loadedFuture = executorServiceThread.submit(futb);
                            if (i == limit) {
                                PrefsHelper.putBoolean(context, "is_appdata_indexed", true);
                            }
                        }
                        loadedFuture.get();
                        executorServiceThread.shutdown();


                    } catch (Exception e1) {

                    }
                }
            };
            fRemoveContact.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pagination method, indexes the next ten items on each call
     *
     * @param context
     */
    public void indexAppData(Context context) {
        // The asset is reread on every call. With 25 items (limit 25), calls index 0–9, 10–19 and
        // 20–24. After that start is 30, which is not below 25, so further calls do nothing.
        List<IndexItemBean> indexingItems = getSearchIndexingData(context);
        int limit = indexingItems.size();
        int count = start;
        if (start < limit) {
            for (int i=count;i<max && i<indexingItems.size();i++) {
                IndexItemBean bean = indexingItems.get(i);
                VeldaniaAppIndexing.get(context).indexData(bean.indexkey, bean.indexUrl);
            }
            // Both fields advance by ten even when fewer than ten entries remained, which is what
            // makes later calls fail the start < limit check.
            start = start + 10;
            max = start + 10;
        }
    }

    /**
     * method is used to fetch all search data which is stored in the index.json asset
     *
     * @return Return the array list
     */
    private List<IndexItemBean> getSearchIndexingData(Context mcontext) {
        // A failure while opening or parsing the asset is logged, and the entries added before it
        // are returned, so the result may be empty or partial but is never null.
        List<IndexItemBean> mListIndexData = new ArrayList<>();
        try {
            InputStream inputStream = mcontext.getAssets().open("index.json");
            if (inputStream != null) {

                JSONArray array = new JSONArray(readText(inputStream));
                for (int i = 0; i < array.length(); i++) {
                    IndexItemBean bean = new IndexItemBean();
                    // getJSONObject throws if an element is not a JSON object, which ends the loop
                    // through the catch below.
                    bean.indexkey = JsonUtils.optString("Query", array.getJSONObject(i));
                    bean.indexUrl = JsonUtils.optString("URL", array.getJSONObject(i));
                    mListIndexData.add(bean);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return mListIndexData;
    }

    /**
     * method is used to convert inputSteam to string
     *
     * @param inputStream inputSream to convert
     * @return Return the String data;
     */
    private String readText(InputStream inputStream) {
        // Copies one byte at a time until read returns -1; bytes read before an IOException are
        // still returned, and toString decodes them with the platform default charset.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        return byteArrayOutputStream.toString();
    }

}
