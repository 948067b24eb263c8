package dralalio.launcher.imported;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's AppWidgetHost: owns the widget ids it allocates under its host id and listens for
 * their updates while the home activity is shown.
 */
public class WidgetHost extends AppWidgetHost {

    public WidgetHost(Context context, int hostId) {
        // hostId has to stay the same across runs, because the allocated widget ids belong to that
        // host id.
        super(context, hostId);
    }
}
