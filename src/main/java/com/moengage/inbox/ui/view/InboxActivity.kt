/*
 * Hosts the inbox screen by setting the toolbar as the action bar and resolving the SDK instance
 * from the launching intent. It then places an InboxFragment for that instance in the layout's
 * frame. The instance has to be resolved first, because the fragment is built with its instance
 * id. Up navigation is routed to the back action.
 */
package com.moengage.inbox.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.os.Bundle
import com.moengage.core.exceptions.SdkNotInitializedException
import com.moengage.core.internal.SdkRegistry
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inbox.ui.R

/**
 * Inbox Activity to display messages
 */
open class InboxActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before loadInboxMessageFragment reads it; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sdkInstance: SdkInstance

    private val logTag = "InboxUi_2.2.0_InboxActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the toolbar lookup, otherwise findViewById finds nothing.
        setContentView(R.layout.moe_activity_inbox)

        // Find the toolbar view inside the activity layout
        val toolbar = findViewById<Toolbar>(R.id.moeToolbar)

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            C(true)
            v(true)
        }

        // A blank or missing moe_app_id selects the default instance, and any other value requires
        // an instance registered under that id. If either lookup fails it throws, so the activity
        // never proceeds without an SDK instance.
        val appId: String = intent.extras?.getString("moe_app_id", "") ?: ""
        sdkInstance = if (appId.isBlank()) {
            SdkRegistry.instance.defaultInstance()
                ?: throw SdkNotInitializedException("Either pass instance Id or initialise default Instance")
        } else {
            SdkRegistry.instance.getInstance(appId)
                ?: throw SdkNotInitializedException("SDK not initialised with given App-id")
        }


        loadInboxMessageFragment()
    }

    private fun loadInboxMessageFragment() {
        try {
            // A missing bundle or a missing filter extra both give an empty filter.
            val filter = intent.extras?.getString("filter", "") ?: ""
            supportFragmentManager.o()
                .s(
                    R.id.moeInboxFragmentFrameLayout,
                    InboxFragment.newInstance(sdkInstance.instanceMeta.instanceId, filter),
                    "inboxFragment"
                )
                .i()
        } catch (e: Exception) {
            Logger.print(1, e) { "$logTag loadInboxMessageFragment(): " }
        }
    }

    /**
     * After delegating to the back behaviour, returning true reports the up navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
