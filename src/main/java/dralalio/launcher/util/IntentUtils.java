package dralalio.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents the launcher sends to other apps.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * A market:// link, which the Play Store app handles; openPlayStore falls back to the web page
     * when no store app is there.
     */
    public static Intent createStoreIntent(Context context, String packageName) {
        // Package names hold only letters, digits, underscores and dots, so the name goes into the
        // URI unescaped.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
