// Stand-in for the Truecaller SDK's ITrueCallback, not the real SDK. The app implements it under
// both SDK generations' callback names (0.x onSuccesProfileShared, 2.x onSuccessProfileShared and
// onVerificationRequired), so each is a default method.
package com.truecaller.android.sdk;

public interface ITrueCallback {

    default void onSuccesProfileShared(TrueProfile profile) {
    }

    default void onSuccessProfileShared(TrueProfile profile) {
    }

    default void onFailureProfileShared(TrueError error) {
    }

    default void onVerificationRequired(TrueError error) {
    }
}
