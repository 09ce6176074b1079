package com.moe.pushlibrary.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.PushHelper;
import com.moe.pushlibrary.utils.CommonUtils;
import com.moengage.push.MoEPushManager;
import com.moengage.push.PushHandler;

/**
 * <p>
 * Activity to track the notification clicks
 * </p>
 *
 */

public class PushTracker extends Activity {
    /**
     * Read once when the class loads, so changing the debug setting later does not affect logging
     * here.
     */
    private final static boolean DEBUG = CommonUtils.isDebugEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG)
            Log.d(PushHelper.TAG, "PushTracker:Reached --------------");

        //getting the intent & bundle with the push data
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                // Checked before the handlers run, so the decision rests on the extras as
                // delivered rather than on anything the handlers do to them.
                boolean isIntentSelfHandled = intent.hasExtra("gcm_webUrl");
                //intent contains push data
                //get the push handler and do the required action
                PushHandler pushHandler = MoEPushManager.getInstance(getApplicationContext()).getHandler();
                //process the payload
                pushHandler.processPayload(getApplicationContext(), extras);
                //track/handle the intent received
                pushHandler.handleIntent(getApplicationContext(), getIntent());
                //hand the payload over to the activity handling
                pushHandler.handleActivity(this, extras);

                // Pending data is pushed right away only for payloads carrying gcm_webUrl; other
                // clicks leave it for the regular sync.
                if (isIntentSelfHandled) {
                    PushHelper.getInstance(getApplicationContext()).sendPendingData();
                }

                // Finished straight after handing off, so this activity never stays on the back
                // stack.
                finish();
                if (DEBUG)
                    Log.d(PushHelper.TAG, "PushTracker:Completed --------------");
            }
        }
    }
}
