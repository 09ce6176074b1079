/*
 * Wraps an encrypted SharedPreferences store, opened with the application context from
 * AppContextHolder, and also offers a network connectivity check. The store is created once in
 * init. If the name is null or creation throws, it stays null, so putString and removeValue do
 * nothing and getString returns an empty string. getString deletes any key whose read throws.
 */
package com.payu.payuanalytics.analytics.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.payu.payuanalytics.analytics.manager.AppContextHolder

class EncryptedPreferences constructor(
    sharedPreferenceName: String?,
) {
    private val mSharedPreference: SharedPreferences?
    private val TAG = this.javaClass.simpleName

    init {
        mSharedPreference = if (sharedPreferenceName != null)
            getEncryptedSharedPreference(AppContextHolder.appContext, sharedPreferenceName) else null
    }

    private fun getEncryptedSharedPreference(
        context: Context,
        sharedPreferenceName: String,
    ): SharedPreferences? =
        try {
            // Keys are encrypted deterministically with AES256_SIV so the same name always maps to
            // the same stored key, while values use AES256_GCM.
            val mainKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                context,
                sharedPreferenceName,
                mainKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.d(TAG, "getEncryptedSharedPreference Exception =${e.message}")
            null
        }

    fun isNetworkAvailable(): Boolean {
        val applicationContext: Context? = AppContextHolder.appContext.applicationContext
        val connectivityManager =
            applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE)
                    // Returns false when the context is null or the service is missing or not a
                    // ConnectivityManager.
                    as? ConnectivityManager ?: return false
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    fun removeValue(key: String?) {
        try {
            val editor = mSharedPreference?.edit()
            editor?.remove(key)
            editor?.apply()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getString(key: String): String {
        var result = ""
        try {
            // With a null store the !! throws, and the catch leaves the empty default in result.
            result = mSharedPreference?.getString(key, "")!!
        } catch (ex: Exception) {
            // Any failed read removes the entry, so later reads of this key return the empty
            // string.
            removeValue(key)
        }
        return result
    }

    fun putString(key: String?, value: String?) {
        val editor = mSharedPreference?.edit()
        editor?.putString(key, value)
        editor?.apply()
    }
}
