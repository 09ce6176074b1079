/*
 * Queues analytics events as JSON objects and uploads them in batches after a quiet period. Each
 * event is appended to a private file when useFileStorage is on, or otherwise added to a JSON
 * array kept in EncryptedPreferences under bufferKey, and every write restarts a Timer that later
 * calls flushEvents. flushEvents gathers the file array and the buffer and hands the combined JSON
 * to UploadTask on an IO coroutine. The shared SyncState lock lets only one flush run at a time;
 * flushEvents takes it, and onSendSuccess, onPersistRequested or the empty, offline and failure
 * paths release it.
 */
package com.payu.payuanalytics.analytics.manager

import android.content.Context
import android.util.Log
import com.payu.payuanalytics.analytics.listener.AnalyticsListener
import com.payu.payuanalytics.analytics.model.BaseAnalytics
import com.payu.payuanalytics.analytics.network.UploadTask
import com.payu.payuanalytics.analytics.utils.EncryptedPreferences
import com.payu.payuanalytics.analytics.utils.SyncState
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsDataManager(val baseAnalytics: BaseAnalytics): AnalyticsListener {
    private var timer: Timer? = null
    private var timerCancelled = false
    private val logTag = AnalyticsDataManager::class.simpleName
    /**
     * fileName serves as both the storage file name and the EncryptedPreferences name; it and
     * bufferKey both include the environment, so each environment keeps its own pending events.
     */
    private val fileName = baseAnalytics.tag + baseAnalytics.analyticsConfig.environment
    /**
     * Nothing in this class assigns it after construction, and while it is false events go only to
     * the preferences buffer and every file branch is skipped.
     */
    private var useFileStorage = false
    private val bufferKey = "analytics_buffer_key" + baseAnalytics.analyticsConfig.environment

    init {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        // This replaces the process-wide handler. On a crash it waits for any flush, moves
        // buffered events into the file when file storage is on, then hands off to the previous
        // handler.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            while (SyncState.isLocked()) {}
            try {

                var bytesArray: ByteArray
                val outputStream: FileOutputStream? = getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE)
                if (useFileStorage && EncryptedPreferences(fileName).getString(bufferKey).length > 0) {
                    val jsonArray = JSONArray()

                    val tempArray =
                        JSONArray(EncryptedPreferences(fileName).getString(bufferKey))
                    // Each element is read with getJSONObject, so a non-object entry throws and
                    // jumps to the catch, leaving the buffer in place.
                    for (i in 0..<tempArray.length()) {
                        val tempObject = tempArray.getJSONObject(i)
                        jsonArray.put(jsonArray.length(), tempObject)
                    }
                    bytesArray = jsonArray.toString().toByteArray()
                    outputStream?.write(bytesArray)
                    EncryptedPreferences(fileName).removeValue(bufferKey)
                }

                outputStream?.close()

            } catch (e: IOException) {
                Log.d(logTag, e.message.toString())
            } catch (e: Exception) {
                Log.d(logTag, e.message.toString())
            }
            // Runs after both success and failure, so the previously installed handler still
            // receives the original thread and throwable; when there was none, nothing further
            // happens here.
            defaultHandler?.uncaughtException(t, e)
        }
    }

    /**
     * This Function merges buffer Json events and file json events
     *
     * @return the org.json.JSONArray of all pending datas
     */
    private fun mergeJsonArrays(
        jsonArrayFile: JSONArray,
        jsonArrayPrefs: JSONArray
    ): JSONArray {
        var jsonArrayFile1 = jsonArrayFile
        var bytesArray: ByteArray
        var outputStream: FileOutputStream? = null

        try {

            val copyArrayFile = JSONArray(jsonArrayFile.toString())

            for (i in 0..<jsonArrayPrefs.length()) {
                val temp = jsonArrayPrefs.getJSONObject(i)
                copyArrayFile.put(temp)
            }

            outputStream = getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE)

            //clear file eventEntities and push merged event to file
            bytesArray = copyArrayFile.toString().toByteArray()
            outputStream.write(bytesArray)
            // The buffer is removed only after the merged array is written, so a failed write
            // keeps the buffered events and the method returns the unmerged file array.
            EncryptedPreferences(fileName).removeValue(bufferKey)

            jsonArrayFile1 = copyArrayFile
        } catch (e: Exception) {
            Log.d(logTag, e.message.toString())
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                Log.d(logTag, e.message.toString())
            }
        }

        return jsonArrayFile1

    }


    /**
     * This Method Writes event to internal storage if useFileStorage flag is set to true
     *
     * @param msg JSON string of event entities
     */
    private fun writeEventToFile(msg: String) {
        if (useFileStorage) {
            // Waits out any running flush so the file is not rewritten while a flush is reading
            // and merging it.
            while (SyncState.isLocked()) {}
            try {
                val tempObject = JSONObject(msg)
                val dataString: String =readFileContents(getAppContext(), fileName,
                    Context.MODE_PRIVATE
                )
                val jsonArray = if (dataString.equals("", ignoreCase = true)) JSONArray() else JSONArray(dataString)

                val outputStream: FileOutputStream = getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE)
                jsonArray.put(jsonArray.length(), tempObject)
                val bytesArray = jsonArray.toString().toByteArray()

                outputStream.write(bytesArray)
                outputStream.close()
            } catch (e: Exception) {
                // If the file cannot be read, parsed or written, the event is kept in the
                // preferences buffer instead.
                bufferEvent(msg)
            } finally {
                // Every event restarts the timer, so a flush runs timeoutMillis after the last
                // event; with 5000 ms and events at 0 ms and 3000 ms, the flush fires at 8000 ms.
                scheduleFlush()
            }
        } else {
            bufferEvent(msg)
            scheduleFlush()
        }
    }

    /**
     * Releases the sync lock and schedules a flush if events are buffered.
     */
    private fun scheduleIfBuffered() {
        // Unlocks first so that the flush scheduled here is not rejected by the lock check in
        // flushEvents.
        SyncState.unlock()
        // The length test is on the raw string: an empty array serialises as "[]" with length 2,
        // so it still schedules a flush that then finds nothing to send.
        if (EncryptedPreferences(fileName).getString(bufferKey).length > 1) scheduleFlush()
    }

    /**
     * Cancels any running timer and schedules a new flush.
     */
    private fun scheduleFlush() {
        cancelTimer()
        timer = Timer()
        timerCancelled = false
        try {
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    flushEvents()
                }
            }, baseAnalytics.timeoutMillis)
        } catch (e: Exception) {
            Log.d(logTag, e.message.toString())
        }
    }


    /**
     * Method to fetch data from file and buffer and call push method of UploadTask class
     */
    private fun flushEvents() {
        // A timer that fires during an upload returns here without rescheduling; events added
        // meanwhile wait until scheduleIfBuffered or a later event reschedules.
        if (SyncState.isLocked()) {
            return  // Already flushing, ignore
        }
        SyncState.lock()  // Lock before starting
        // When offline, the lock is released and nothing is rescheduled, so pending events stay
        // stored until the next event or reschedule.
        if(EncryptedPreferences(null).isNetworkAvailable()){
            try {
                var jsonarray = JSONArray()
                var dataString: String? = ""
                if (useFileStorage) dataString =
                    readFileContents(getAppContext(), fileName,Context.MODE_PRIVATE)
                jsonarray =
                    if (dataString != null && !dataString.equals(
                            "",
                            ignoreCase = true
                        )
                    ) JSONArray(dataString) else JSONArray()


                if (EncryptedPreferences(fileName).getString(bufferKey).length >1) {
                    val tempArray = JSONArray(EncryptedPreferences(fileName).getString(bufferKey))
                    // With file storage the buffer is folded into the file by mergeJsonArrays;
                    // without it the buffer is removed at once, so from here those events are held
                    // only by the array passed to UploadTask.
                    jsonarray = if (useFileStorage) mergeJsonArrays(jsonarray, tempArray)
                    else {
                        EncryptedPreferences(fileName).removeValue(bufferKey)
                        tempArray
                    }

                }
                if (jsonarray.length() > 0) {
                    // The lock stays held after the upload is launched; it is released through
                    // onSendSuccess or onPersistRequested, not by this method.
                    CoroutineScope(Dispatchers.IO).launch {
                        val uploadManager = UploadTask(baseAnalytics, jsonarray.toString(), useFileStorage)
                        // Wait for send to complete before returning
                        uploadManager.push()
                    }
                }else {
                    cancelTimer()
                    SyncState.unlock()
                }
            } catch (e: Exception) {
                Log.d(logTag, e.message.toString())
                // Any parse or storage failure releases the lock and reschedules only if the
                // buffer still holds data.
                scheduleIfBuffered()
            }
        } else{
            SyncState.unlock()
        }
    }

    /**
     * Method to buffer events in prefences
     *
     * @param msg JSON string of event entities
     */
    private fun bufferEvent(msg: String) {
        try{
            var jsonArray = EncryptedPreferences(fileName).getString(bufferKey)
            jsonArray = if ((jsonArray != null) && !jsonArray.equals("", ignoreCase = true)) jsonArray else JSONArray().toString()
            val tempObject = JSONObject(msg)
            val dataArray = JSONArray(jsonArray)
            dataArray.put(tempObject)

            EncryptedPreferences(fileName).putString(bufferKey, dataArray.toString())
        } catch (e: Exception) {
            // If msg is not a JSON object or the stored buffer does not parse, the event is
            // dropped after logging.
            Log.d(logTag, e.message.toString())
        }
    }

    /**
     * Method called once data sent successfully
     *
     * @param response the response string
     */
    fun onSendSuccess(response: String) {
        val deletedFile = getAppContext().deleteFile(fileName)
        Log.d("KMM LOG", "FILE DELETED => $deletedFile")
        scheduleIfBuffered()
    }

    /**
     * Releases the sync lock.
     */
    override fun onPersistRequested() {
        SyncState.unlock()
    }

    /**
     * Method to cancel the timer task
     */
    fun cancelTimer() {
        // timerCancelled prevents a second cancel of the same Timer; scheduleFlush clears it when
        // it makes a new Timer.
        if (timer != null && !timerCancelled) {
            timer?.cancel()
            timer?.purge()
            timerCancelled = true
        }
    }

    /**
     * Method that adds events to file
     *
     * @param msg the event message JSON
     */
    fun addEvent(msg: String) {
        // While a flush holds the lock, events go straight to the buffer instead of blocking a
        // writer thread in the wait loop of writeEventToFile.
        if (SyncState.isLocked()) {
            bufferEvent(msg)
        } else {
            // Each unlocked call submits to a new single-thread executor, so the write and the
            // timer restart happen off the caller's thread.
            Executors.newSingleThreadExecutor().submit(Runnable { writeEventToFile(msg) })
        }
    }

    /**
     * this method returns the string data present in given fileName in internal directory.
     */
    fun readFileContents(context: Context?, fileName: String, mode: Int): String {
        var json = ""
        try {
            val internalFilesDirectory = context!!.filesDir
            val fileObj = File(internalFilesDirectory, fileName)
            // Opening an output stream creates an empty file, so a missing file reads back as an
            // empty string instead of failing.
            if (!fileObj.exists()) {
                context.openFileOutput(fileName, mode)
            }
            val `is` = context.openFileInput(fileName)
            var content: Int
            while ((`is`.read().also { content = it }) != -1) {
                // convert to char and append it
                json = (json + content.toChar())
            }
            `is`.close()
        } catch (e: FileNotFoundException) {
            Log.d(logTag, e.message.toString())
        } catch (e: IOException) {
            Log.d(logTag, e.message.toString())
        } catch (e: Exception) {
            Log.d(logTag, e.message.toString())
        }

        // Any failure, including a null context, returns whatever was read so far, which is often
        // an empty string.
        return json
    }

}
