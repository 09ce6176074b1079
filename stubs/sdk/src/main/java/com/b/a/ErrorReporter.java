// Stand-in for the crash reporter that the app calls under the minified package com.b.a (its
// library is unknown), not the real SDK: the error is written to the log under the tag ErrorReporter.
package com.b.a;

import android.util.Log;

public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e("ErrorReporter", "reported", throwable);
    }
}
