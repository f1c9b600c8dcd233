/*
 * Timber tree that echoes to logcat in developer mode and forwards messages above DEBUG to
 * Firebase Crashlytics as log lines. Throwables at ERROR or above are also recorded as exceptions.
 */
package org.valrivik.platform.android.core;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * A tree which logs important information for crash reporting.
 *
 */
public class CrashReportingTree extends Timber.Tree {
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private final GlobalModel globalModel;

    public CrashReportingTree(Context ctx) {
        // The context's application context must be a GlobalContext, or the cast throws
        // ClassCastException.
        globalModel = ((GlobalContext) ctx.getApplicationContext()).getModel();
    }

    /**
     * Maps a priority to the one-letter logcat form. Any other value is printed as its number.
     */
    private String convertPriority(int pri) {
        switch (pri) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "" + pri;
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (globalModel.getDeveloperMode()) {
            Log.println(priority, tag, message);
        }
        // Covers INFO, WARN, ERROR and ASSERT. For example, a warning with tag "Net" becomes
        // "W/Net: message".
        if (priority > Log.DEBUG) {
            crashlytics.log(String.format("%s/%s: %s", convertPriority(priority), tag, message));
            // Only ERROR and ASSERT entries that carry a throwable are recorded as exceptions.
            if (t != null && priority >= Log.ERROR) {
                crashlytics.recordException(t);
            }
        }
    }
}
