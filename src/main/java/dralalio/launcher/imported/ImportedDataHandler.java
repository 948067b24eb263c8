/*
 * Builds time and date patterns from the locale and the 24-hour setting, and formats the current
 * time (or a fixed demo time) with them. The constructor loads the patterns, so the getters work
 * before start() or update(). start() registers the receiver and redraws at once, stop()
 * unregisters it, and release() also drops all listeners. The registered flag keeps repeated
 * start() or stop() calls from registering twice or unregistering a receiver that is not
 * registered.
 */
package dralalio.launcher.imported;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Time and date texts of the home clock. While started it follows the system time broadcasts and,
 * while active, tells its listeners to redraw.
 */
public class ImportedDataHandler {

    /**
     * Called from start(), update(), loadDemo() and, while active, on each time broadcast.
     */
    public interface Listener {
        /** The clock texts changed. */
        void onScreenShown();
    }

    private final AppComponents launcher;
    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Broadcasts that arrive while inactive are dropped without a later catch-up; the receiver
     * stays registered, and the next start() or update() brings the texts up to date.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (active) {
                notifyListeners();
            }
        }
    };
    private boolean registered;
    private boolean active;
    private String timePattern;
    private String datePattern;
    /** Set by the "demo" debug command: the clock then shows this fixed time. */
    private Calendar demoTime;

    public ImportedDataHandler(AppComponents launcher) {
        this.launcher = launcher;
        this.context = launcher.context;
        loadPatterns();
    }

    public void start() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(timeReceiver, filter);
            registered = true;
        }
        // The time may have moved on while stopped.
        notifyListeners();
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(timeReceiver);
            registered = false;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Rereads the clock settings (24 hour format, AM/PM) and redraws.
     */
    public void update() {
        loadPatterns();
        notifyListeners();
    }

    public boolean use24HourTime() {
        return DateFormat.is24HourFormat(context);
    }

    public String getTimeText() {
        return DateFormat.format(timePattern, now()).toString();
    }

    public String getDateText() {
        return DateFormat.format(datePattern, now()).toString();
    }

    public void addListener(Listener listener) {
        // A listener added twice is kept once, so it hears each change only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void loadDemo() {
        // The demo keeps today's date and the current seconds; only the hour and minute are fixed,
        // and now() returns this same instance afterwards.
        demoTime = Calendar.getInstance();
        demoTime.set(Calendar.HOUR_OF_DAY, 10);
        demoTime.set(Calendar.MINUTE, 0);
        notifyListeners();
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private Calendar now() {
        return demoTime != null ? demoTime : Calendar.getInstance();
    }

    private void loadPatterns() {
        Locale locale = context.getResources().getConfiguration().locale;
        if (use24HourTime()) {
            // The skeleton asks for a 0 to 23 hour and minutes; the locale picks their order and
            // separators.
            timePattern = DateFormat.getBestDateTimePattern(locale, "Hmm");
        } else {
            // The AM/PM marker is dropped unless the user asked for it.
            timePattern = DateFormat.getBestDateTimePattern(locale, "hmm");
            if (!launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_AM_PM", true)) {
                // Removes every 'a', then trims the space left at an end, so "h:mm a" becomes
                // "h:mm".
                timePattern = timePattern.replace("a", "").trim();
            }
        }
        // The skeleton asks for the full weekday, full month name and day of month, in the
        // locale's order.
        datePattern = DateFormat.getBestDateTimePattern(locale, "EEEEMMMMd");
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onScreenShown();
        }
    }
}
