package net.syvodor.snap.util.log;

import android.util.Log;

/**
 * Writes the SDK's log to {@link Log}.
 */
public class Logger {

    private static final String TAG = "GalleroSDK";

    /**
     * Logs the name of the calling method.
     */
    public void logMethod() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
