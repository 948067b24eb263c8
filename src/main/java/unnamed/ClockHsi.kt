/*
 * Builds the header tile that shows time, date and weather. It sets its padding height through
 * HeaderItem, fills the clock holder's text from the imported-data handler, and rebinds the
 * weather only when needed. Taps on the clock, date or weather views open the alarms screen, the
 * calendar or the forecast.
 */
package unnamed

import androidx.core.content.ContextCompat
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.imported.ImportedDataHandler
import dralalio.launcher.util.LauncherUtils

class ClockHsi(
    launcher: AppComponents,
    height: Int
) : HeaderItem(launcher, 2, 131073L, height), TypedItem {

    private val importedData: ImportedDataHandler = launcher.importedData

    public override fun bindViewHolder(viewHolder: ItemViewHolder) {
        super.bindViewHolder(viewHolder)
        // Assumes the holder for this view type is a ClockHolder; any other holder throws
        // ClassCastException.
        val clockViewHolder = viewHolder as TileAdapter.ClockHolder
        clockViewHolder.clockView.text = importedData.getTimeText()
        clockViewHolder.dateView.text = importedData.getDateText()
        val weatherManager = viewModel.weatherManager
        val weatherData = weatherManager.getCurrentWeather()
        // Rebinds when the weather changed, and also whenever the holder has none yet. For
        // example, if the holder holds null and the current weather is null, bindWeather(null)
        // still runs.
        if (clockViewHolder.weatherData != weatherData || clockViewHolder.weatherData == null) {
            clockViewHolder.bindWeather(weatherData)
        }
    }

    override fun onItemClick(viewHolder: ItemViewHolder, v: View) {
        super.onItemClick(viewHolder, v)
        val intent: Intent
        when (v.id) {
            R.id.clock -> intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
            R.id.date -> intent = Intent(
                Intent.ACTION_VIEW,
                CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()
            )
            // The forecast opens through WeatherManager and returns early, so the intent launch
            // and its error handling below are skipped.
            R.id.weather_button -> {
                WeatherManager.openForecast(
                    context, v.clipBounds,
                    LauncherUtils.makeViewLaunchOptions(v)
                )
                viewModel.weatherManager.onForecastOpened()
                viewModel.analyticsLogger.logEvent("opened_weather_forecast")
                return
            }
            else -> return
        }
        // A missing target activity shows a message. A SecurityException also shows that message,
        // and the exception is logged as well.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
            ContextCompat.startActivity(context, intent, LauncherUtils.makeViewLaunchOptions(v))
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailable(context)
        } catch (e: SecurityException) {
            ErrorReporter.showActivityNotAvailable(context)
            ErrorReporter.logException(e)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Any ClockHsi equals any other, whatever its height.
        return other is ClockHsi
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun getSpan(): Int {
        // Spans 1, unlike the plain HeaderItem, which reports 0.
        return 1
    }

    override fun getGroup(): Int {
        return 0
    }

    override fun toString(): String {
        return "Clock"
    }
}
