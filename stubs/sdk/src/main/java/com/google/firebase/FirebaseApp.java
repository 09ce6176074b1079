// Stand-in for Firebase's FirebaseApp (firebase-common), not the real SDK. No Firebase project or
// server is reached here; initializing just makes the one default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp();
        return defaultApp;
    }

}
