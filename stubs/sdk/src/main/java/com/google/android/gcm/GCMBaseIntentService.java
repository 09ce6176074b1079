// Stand-in for the old Google Cloud Messaging client library's GCMBaseIntentService (gcm.jar),
// not the real SDK. No GCM server is reached: intents handed to this service are sorted into
// the four callbacks by their extras (registration_id, unregistered, error, else a message).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext();
        // Intents are sorted by their extras alone here. The real library checks the intent's
        // action first, so here a message that carries an error or registration_id extra never
        // reaches onMessage.
        if (intent.hasExtra("error")) {
            onError(context, intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(context, intent.getStringExtra("unregistered"));
        } else if (intent.hasExtra("registration_id")) {
            onRegistered(context, intent.getStringExtra("registration_id"));
        } else {
            onMessage(context, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);
}
