/*
 * A lazily created shared instance whose only method hands the user id, context and url on to
 * ClientTokenManager unchanged.
 */
package com.veldania.network;

import android.content.Context;

/**
 * Global-shopping items open on the partner store, which takes a client token issued for the
 * logged-in user (see ClientTokenManager.requestClientToken).
 */
public class GlobalShopping {

    private static GlobalShopping instance;

    public static synchronized GlobalShopping getInstance() {
        if (instance == null) {
            instance = new GlobalShopping();
        }
        return instance;
    }

    /**
     * The browser opens from inside the token request's callback, so it appears only after that
     * request has answered or failed.
     */
    public void getGlobalToken(String userId, Context context, String url) {
        ClientTokenManager.getInstance().requestClientToken(userId, context, url);
    }
}
