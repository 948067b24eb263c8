/*
 * Turns the gap between a fixed timestamp and the current time into short localized text (now,
 * minutes, hours, days or years) and caches it. Each formatting also records nextUpdate, the
 * moment when the shown number would next change. getRelativeText therefore reformats only after
 * that moment, and isUpdateDue lets callers check for it.
 */
package dralalio.launcher.notification;

import android.content.Context;
import android.text.format.Time;

import androidx.annotation.NonNull;

import dralalio.launcher.R;

import java.util.TimeZone;

public class RelativeTimeText {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * A year here is 364 days, so years count whole 364-day spans.
     */
    private static final long YEAR_MILLIS = 364 * DAY_MILLIS;
    /**
     * Zero makes the first getRelativeText call format.
     */
    private long nextUpdate = 0l;

    private long referenceTime;
    private String text;
    private Context context;

    public RelativeTimeText(Context context, long timestamp) {
        this.context = context;
        this.referenceTime = timestamp;
        this.text = "";
    }

    public String getRelativeText() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > nextUpdate) {
            text = formatRelative(context, currentTime);
        }
        return text;
    }

    public boolean isUpdateDue() {
        return System.currentTimeMillis() > nextUpdate;
    }


    private static int dayDifference(@NonNull TimeZone timeZone, long referenceTime, long currentTime) {
        // TimeZone offsets are in milliseconds and getJulianDay takes seconds, hence the division.
        final int offsetReference = timeZone.getOffset(referenceTime) / 1000;
        final int offsetCurrent = timeZone.getOffset(currentTime) / 1000;
        final int julianDayReference = Time.getJulianDay(referenceTime, offsetReference);
        final int julianDayCurrent = Time.getJulianDay(currentTime, offsetCurrent);

        // Counts calendar days between the two instants in the given zone, not elapsed 24-hour
        // periods.
        return julianDayCurrent - julianDayReference;
    }


    private String formatRelative(Context context, long currentTime) {
        final long difference = Math.abs(currentTime - referenceTime);
        // True when the timestamp is at or before now; that case uses the plural sets without the
        // _future suffix.
        final boolean isFuture = currentTime >= referenceTime;

        if (difference < MINUTE_MILLIS) {
            // Register next update refresh
            nextUpdate = currentTime + ((int) (MINUTE_MILLIS * (1.0d - (double) difference / MINUTE_MILLIS)));
            return context.getResources().getString(R.string.now_string_shortest);
        } else if (difference < HOUR_MILLIS) {
            int minutes = (int) (difference / MINUTE_MILLIS);
            // Waits for the rest of the current minute: a 90,000 ms gap shows 1 minute and
            // schedules the next update 30,000 ms later.
            nextUpdate = currentTime + ((int) (MINUTE_MILLIS * (1.0d - ((double) difference / MINUTE_MILLIS - minutes))));
            return String.format(context.getResources().getQuantityString(isFuture ? R.plurals.duration_minutes_shortest : R.plurals.duration_minutes_shortest_future, minutes), minutes);
        } else if (difference < DAY_MILLIS) {
            int hours = (int) (difference / HOUR_MILLIS);
            nextUpdate = currentTime + ((int) (HOUR_MILLIS * (1.0d - ((double) difference / HOUR_MILLIS - hours))));
            return String.format(context.getResources().getQuantityString(isFuture ? R.plurals.duration_hours_shortest : R.plurals.duration_hours_shortest_future, hours), hours);
        } else if (difference < YEAR_MILLIS) {
            // Days are counted by calendar date, with at least 1. A reference at 22:00 and a time
            // 30 hours later, at 04:00 two dates on, shows 2 days.
            int days = Math.max(Math.abs(dayDifference(TimeZone.getDefault(), referenceTime, currentTime)), 1);
            // Scheduled by elapsed time, not by date: for 30 hours the fraction is 0.25, so the
            // next update is 18 hours later.
            nextUpdate = currentTime + ((int) (DAY_MILLIS * (1.0d - (difference / (double) DAY_MILLIS - difference / DAY_MILLIS))));
            return String.format(context.getResources().getQuantityString(isFuture ? R.plurals.duration_days_shortest : R.plurals.duration_days_shortest_future, days), days);
        } else {
            // Whole 364-day spans, so a 400-day gap gives 1.
            int years = (int) (difference / YEAR_MILLIS);
            nextUpdate = currentTime + ((int) (YEAR_MILLIS * (1.0d - (difference / (double) YEAR_MILLIS - years))));
            return String.format(context.getResources().getQuantityString(isFuture ? R.plurals.duration_years_shortest : R.plurals.duration_years_shortest_future, years), years);
        }
    }
}
