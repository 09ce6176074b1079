// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), not the
// real SDK. Nothing delivers push messages here; the callbacks are for the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
