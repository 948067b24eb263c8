/*
 * Handles errors in two ways. logException wraps a message and a cause into one RuntimeException
 * for Crashlytics and then writes both to the trace. The show methods resolve a string resource
 * and display it as a short toast.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import dralalio.launcher.R;

public class ErrorReporter {
    /**
     * With both arguments null the call returns at once. Otherwise any Exception thrown by
     * Crashlytics is caught and traced, and the trace line at the end runs either way.
     */
    public static void logException(String message, Throwable e) {
        if(message == null && e == null) {
            return;
        }

        try {
            if(message == null) {
                // With no message, the cause is wrapped alone, so the reported exception's message
                // comes from the cause's own toString.
                com.crashlytics.android.Crashlytics.logException(new RuntimeException(e));
            }
            else if(e == null) {
                com.crashlytics.android.Crashlytics.logException(new RuntimeException(message));
            }
            else {
                com.crashlytics.android.Crashlytics.logException(new RuntimeException(message, e));
            }
        } catch (Exception exception) {
            Tracer.error("Could not log exception: %s", exception.getMessage());
        }
        Tracer.error("logException: message: " + message + " cause: " + e);
    }

    public static void logException(Throwable e) {
        logException(null, e);
    }

    public static void showToast(Context context, int resId) {
        // The text is resolved through the given context before the toast is built, so resId must
        // name a string resource.
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static void showFeatureNotAvailable(Context context) {
        showToast(context, R.string.error_feature_not_yet_added);
    }

    public static void showUnknownError(Context context) {
        showToast(context, R.string.error_unknown);
    }

    public static void showActivityNotAvailable(Context context) {
        showToast(context, R.string.activity_not_available);
    }

    public static void showActivityNotFound(Context context) {
        showToast(context, R.string.activity_not_found);
    }

    public static void showShortcutNotAvailable(Context context) {
        showToast(context, R.string.shortcut_not_available);
    }
}
