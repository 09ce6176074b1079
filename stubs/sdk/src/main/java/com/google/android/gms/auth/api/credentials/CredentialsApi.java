// Stand-in for Google Play services' Smart Lock CredentialsApi (play-services-auth), not the real
// SDK. Nothing is stored: a request answers SIGN_IN_REQUIRED, a save or delete fails, and the
// hint picker is an intent that nothing here answers. A client that is not connected, or lacks
// Auth.CREDENTIALS_API, gets API_NOT_CONNECTED.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CredentialsApi {

    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.HINT_PICKER";

    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        Status status = usable(client) ? new Status(CommonStatusCodes.SIGN_IN_REQUIRED) : notConnected();
        return new PendingResult<>(new CredentialRequestResult(status, null));
    }

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        return new PendingResult<>(usable(client)
                ? new Status(CommonStatusCodes.CANCELED, "Saving credentials is not available") : notConnected());
    }

    public PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
        return new PendingResult<>(usable(client)
                ? new Status(CommonStatusCodes.ERROR, "No such credential") : notConnected());
    }

    public PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
        return new PendingResult<>(usable(client) ? new Status(CommonStatusCodes.SUCCESS) : notConnected());
    }

    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        // The real API opens a Play services account picker. This intent goes instead to the app's
        // own package under ACTION_HINT_PICKER.
        Intent intent = new Intent(ACTION_HINT_PICKER).setPackage(client.getContext().getPackageName());
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static boolean usable(GoogleApiClient client) {
        return client != null && client.isConnected() && client.hasApi(Auth.CREDENTIALS_API);
    }

    private static Status notConnected() {
        return new Status(CommonStatusCodes.API_NOT_CONNECTED);
    }
}
