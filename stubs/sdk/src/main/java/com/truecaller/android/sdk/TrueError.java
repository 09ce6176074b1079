// Stand-in for the Truecaller SDK's TrueError, not the real SDK.
package com.truecaller.android.sdk;

public class TrueError {

    public static final int ERROR_TYPE_TRUECALLER_NOT_AVAILABLE = 11;

    public TrueError(int errorType) {
    }

}
