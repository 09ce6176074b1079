// Stand-in for the Facebook SDK's LoginManager (4.x), not the real SDK. Facebook login is a
// sign-in service and is not rebuilt: every login attempt reports onError to the registered
// callback on the main thread, and nobody is ever logged in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The CallbackManager is ignored here, while the real SDK sends the login activity's result
     * through it. Here the callback is only stored.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onError(new FacebookException("Facebook login is not available"));
            }
        });
    }

    public void logOut() {
    }
}
