/*
 * Handles completion of a FirebaseMessaging token request. On success, it caches the token under
 * "registration_token_updated" so later registrations skip the request, then passes it to
 * handleRegistrationToken. A failed task stores nothing, so the next attempt asks again.
 */
package com.veldania.analytics;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.veldania.utils.PrefsHelper;

class TokenRegistrationListener implements OnCompleteListener<String> {

    private final Activity activity;

    TokenRegistrationListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        try {
            if (task.isComplete() && task.isSuccessful()) {
                final String token = task.getResult();
                PrefsHelper.putString(activity, "registration_token_updated", token);
                AnalyticsTracker.handleRegistrationToken(token, activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
