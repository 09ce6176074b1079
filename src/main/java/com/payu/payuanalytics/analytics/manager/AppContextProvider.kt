/*
 * Content provider whose only job is to capture the application context at startup and store it
 * through setAppContext; every data operation throws.
 */
package com.payu.payuanalytics.analytics.manager

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

// Captures the application context when the provider is created
class AppContextProvider : ContentProvider() {

    /**
     * The platform creates registered providers before Application.onCreate, so getAppContext
     * usually finds a stored context instead of resolving one through reflection; returning true
     * reports a successful start.
     */
    override fun onCreate(): Boolean {
        setAppContext(context)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        throw Exception("unimplemented");
    }

    override fun getType(uri: Uri): String? {
        throw Exception("unimplemented");
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw Exception("unimplemented");
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw Exception("unimplemented");
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw Exception("unimplemented");
    }
}
