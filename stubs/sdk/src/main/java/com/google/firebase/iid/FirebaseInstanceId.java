// Stand-in for Firebase Instance ID (firebase-iid), not the real SDK. No push server is reached,
// so no token is ever issued: getToken() answers null, as the real one does before registering.
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
