package dralalio.launcher.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard handling.
 */
public final class InputUtils {

    /**
     * Static helpers only; never instantiated.
     */
    private InputUtils() {
    }

    /**
     * Lets go of the soft keyboard: it is hidden from the view's window and the view gives up its
     * focus. Without a view there is no window to hide it from, so nothing is done.
     */
    public static void release(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service can be missing; focus is cleared all the same.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }
}
