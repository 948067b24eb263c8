/*
 * Hosts the launcher's settings screens: it themes itself from the shared launcher components,
 * shows the preferences adapter held by launcher.settings in a RecyclerView under a collapsing app
 * bar, and reacts to what that adapter reports. Clicked preference keys arrive through
 * selectedKeys and open dialogs or trigger actions, while numeric events arrive through
 * requestCodes and open a web page or ask for location permission. Moving between nested screens
 * comes back through onScreenChanged, and back presses are first offered to the adapter. Because
 * the adapter belongs to launcher.settings, onDestroy unhooks it from this activity.
 */
package dralalio.launcher.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.WebViewActivity
import dralalio.launcher.util.LocationUtils
import dralalio.launcher.util.SettingsDialogs
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter
import unnamed.IconLoader.IconSizeOption

/**
 * Registered with the preferences adapter so that each move into or out of a nested screen
 * retitles the app bar and collapses or expands it.
 */
class ModernPreferencesActivity : AppCompatActivity(), PreferencesAdapter.OnScreenChangeListener {
    private lateinit var launcher: AppComponents

    /**
     * Saved once in onCreate and used as the toolbar title for screens that have neither a title
     * resource nor title text.
     */
    private lateinit var originalTitle: String
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var preferencesRecyclerView: androidx.recyclerview.widget.RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fetched first because the theme applied on the next line comes from these components.
        launcher = LauncherApplication.getInstance(this)
        // Setup app theme before Activity.onCreate
        setTheme(launcher.colorAndWPManager.themeRes)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // The !! asserts that activity_settings contains these views; a missing id throws at
        // startup instead of failing later.
        appBarLayout = findViewById<AppBarLayout>(R.id.settings_appbar)!!
        collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.settings_collapsing_toolbar)!!
        preferencesRecyclerView = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.settings_recycler)!!

        val settings = launcher.settings

        // The adapter comes from launcher.settings rather than being created here, so it is
        // detached again in onDestroy.
        preferencesRecyclerView.setAdapter(settings.preferencesAdapter)
        // The fall-down animation plays when the list first lays out its rows.
        preferencesRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.settings_layout_fall_down))

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        // Enables the up arrow, whose clicks onOptionsItemSelected routes to onBackPressed.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true)
        originalTitle = title.toString()

        // fade out the logo while appBarLayout collapses
        val settingsLogo = findViewById<ImageView>(R.id.settings_logo)!!
        // verticalOffset runs from 0 down to minus the app bar height. With the 1.6 factor the
        // logo reaches zero alpha at 62.5% of the collapse: at offset -height/2, a=0.2 and
        // alpha=0.04; past that point a is held at 0, so squaring does not make alpha rise again.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset -> // faster shrink effect
            val a = Math.max(0f, 1f + verticalOffset * 1.6f / appBarLayout.height)
            val scale = a * a // y=(x+1)^2
            settingsLogo.alpha = Math.max(0f, scale)
        })

        // Sets this activity as the listener on the shared adapter; onDestroy clears it again.
        settings.preferencesAdapter.onScreenChangeListener = this
        // weather needs the location permission
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            // Turned off before the switch refresh on the next line, so the switch shows weather
            // as disabled whenever the permission is missing.
            launcher.weatherManager.setEnabled(false)
        }
        settings.refreshWeatherSwitch()

        // Observed with this activity as lifecycle owner; each key maps to one action, and keys
        // without a branch are ignored.
        settings.selectedKeys.observe(this, Observer<String> { key ->
            if (key == null) return@Observer
            when (key) {
                "key_on_wallpaper_color_mode" -> {
                    val colorManager = launcher.colorAndWPManager
                    val oldMode = colorManager.textColorMode
                    // The position of the current mode in the value array preselects the dialog
                    // row, and valueAt maps the picked row back to a mode value.
                    val index = colorManager.indexOf(oldMode, R.array.text_color_mode_value)
                    MaterialDialog(this)
                            .title(R.string.pref_on_wallpaper_color_mode)
                            .listItemsSingleChoice(R.array.text_color_mode_string, initialSelection = index) { _, item, _ ->
                                val oldIsTextDark = colorManager.isDarkText // cache old color
                                val newMode = colorManager.valueAt(item, R.array.text_color_mode_value)
                                // Picking the mode already in effect changes nothing.
                                if (oldMode != newMode) {
                                    // set new color
                                    launcher.preferences.edit().putInt("dralalio.launcher.key.DARK_TEXT_MODE", newMode).apply()
                                    // apply() updates the in-memory preferences at once, so the
                                    // reload and later reads see the new mode before the disk
                                    // write ends.
                                    colorManager.reloadTextColorMode()
                                    settings.setTextColorMode(newMode)
                                    // only perform UI update if color actually changed
                                    if (oldIsTextDark != colorManager.isDarkText) {
                                        // need to manually refresh all views with refreshed colors
                                        launcher.homeController.refresh()
                                    }
                                }
                            }.show()
                }
                "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                    // shortcuts also need to use new color
                    launcher.homeController.refresh()
                    // recreate to activate new theme color
                    recreate()
                }
                "key_icon_pack" -> {
                    val eventBus = launcher.iconPackManager
                    eventBus.pickIconPack(this, settings)
                }
                "key_feedback" -> SettingsDialogs.showMailDialog(launcher, this)
                "key_analytics" -> launcher.analyticsLogger.trackActivity(this)
                "key_icon_size" -> {
                    val iconLoader = launcher.iconLoader
                    // One option for each size type from 0 to 5, in that order; the dialog rows
                    // are built in this same order, so a picked row indexes straight into this
                    // list.
                    val types = listOf<IconSizeOption>(
                            IconSizeOption(launcher, 0), IconSizeOption(launcher, 1),
                            IconSizeOption(launcher, 2), IconSizeOption(launcher, 3),
                            IconSizeOption(launcher, 4), IconSizeOption(launcher, 5))
                    val titles = ArrayList<String>(types.size)
                    // indexOf relies on IconSizeOption equality to find the current size among the
                    // options, and the result preselects a row.
                    val index = types.indexOf(IconSizeOption(launcher, iconLoader.iconSizeType))
                    // determine default type index
                    val defType = resources.getInteger(R.integer.default_icon_size_type)
                    // Marks the option that matches the resource default.
                    types[types.indexOf(IconSizeOption(launcher, defType))].setDefault(true)
                    // collect choice titles to show in dialog
                    for (type in types) {
                        titles.add(type.toString())
                    }
                    MaterialDialog(this)
                            .title(R.string.pref_icon_size)
                            .listItemsSingleChoice(items = titles, initialSelection = index) { _, item, _ ->
                                if (item != index) {
                                    // Acts only when a different row was picked; the row number
                                    // indexes types because titles were added in the same order.
                                    val type = types[item].sizeType
                                    // set new icon size
                                    launcher.preferences.edit().putInt("dralalio.launcher.key.ICON_SIZE_TYPE", type).apply()
                                    // iconSize must be set first because the density lookup on the
                                    // next line reads it.
                                    iconLoader.iconSize = iconLoader.getIconSizePx(type)
                                    iconLoader.density = iconLoader.findNearestDensity(iconLoader.iconSize)
                                    settings.setIconSize(type)
                                    // need to manually refresh all views with the new icon size
                                    launcher.homeController.refresh()
                                }
                            }.show()
                }
                "key_hidden_apps" -> {
                    // Closes settings through the overridden finish below, so the slide transition
                    // plays, then switches the launcher mode and logs the event.
                    finish()
                    launcher.modeController.setMode(2)
                    launcher.analyticsLogger.logEvent("menu_open_hidden_apps")
                }
                "key_temperature_units" -> {
                    val weatherManager = launcher.weatherManager
                    val usingCelsius = weatherManager.usesMetricUnits()
                    // Celsius gives 1 and Fahrenheit 0; the xor below flips this, so Celsius
                    // preselects row 0, matching item == 0 being read as Celsius.
                    val selection = if (usingCelsius) 1 else 0
                    MaterialDialog(this)
                            .title(R.string.pref_weather_units)
                            .listItemsSingleChoice(R.array.use_metric, initialSelection = selection xor 1) { _, item, _ ->
                                val nowUsingCelsius = item == 0
                                // only do something if setting actually changed
                                if (usingCelsius != nowUsingCelsius) {
                                    // write new setting to SharedPreferences
                                    launcher.preferences.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", nowUsingCelsius).apply()
                                    // then, force update temperature to UI
                                    settings.setTemperatureUnit(nowUsingCelsius)
                                    // Runs after the new unit is stored, so the refresh uses it.
                                    weatherManager.refresh()
                                }
                            }.show()
                }
                "key_background_color_mode" -> launcher.colorAndWPManager.pickBackgroundColor(this, settings)
                "dralalio.launcher.key.GOOGLE_BUTTON" -> MaterialDialog(this)
                        .title(R.string.pref_google_button)
                        .message(R.string.dialog_google_button_text)
                        .positiveButton(android.R.string.ok) { }
                        .show()
            }
        })

        // Events 11 to 14 and 20 each pick a web view type, event 18 asks for location permission,
        // and any other event is ignored.
        settings.requestCodes.observe(this, Observer<Any> { event ->
            // map the settings action to the web view type to show
            val webviewType = when (event) {
                11 -> WebViewActivity.TYPE_TIPS
                12 -> WebViewActivity.TYPE_FAQ
                13 -> WebViewActivity.TYPE_PRIVACY_POLICY
                14 -> WebViewActivity.TYPE_TERMS_OF_SERVICE
                20 -> WebViewActivity.TYPE_LICENSES
                18 -> {
                    // The user's answer comes back in onRequestPermissionsResult.
                    LocationUtils.requestLocationPermission(this)
                    return@Observer // don't start WebViewActivity
                }
                else -> return@Observer
            }

            // The chosen type travels to WebViewActivity as an intent extra.
            startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra(WebViewActivity.INTENT_EXTRA_WEB_VIEW_TYPE, webviewType))
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home (up) item is consumed; it goes through onBackPressed, so the up arrow
        // walks back through nested screens just like the back key.
        var consumed = true
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> consumed = false
        }
        return consumed
    }

    override fun onScreenChanged(screen: PreferenceScreen, forward: Boolean) {
        // Screen changes driven by the adapter are always animated.
        applyScreen(screen, forward, true)
    }

    private fun applyScreen(screen: PreferenceScreen, forward: Boolean, animation: Boolean) {
        // Moving forward into a nested screen collapses the app bar, and going back expands it.
        appBarLayout.setExpanded(!forward, animation)
        val updateTitle = Runnable {
            // prefer the title resource, then the title text, then the activity title
            when {
                // A titleRes of -1 is read as no resource set, so the text title or originalTitle
                // is used instead.
                screen.titleRes != -1 -> collapsingToolbar.setTitle(getString(screen.titleRes))
                screen.title.isNotEmpty() -> collapsingToolbar.setTitle(screen.title)
                else -> collapsingToolbar.setTitle(originalTitle)
            }
        }

        // When animating, the title change is posted to the app bar's queue and runs after the
        // current work; without animation it is set right away.
        if (animation) appBarLayout.post(updateTitle)
        else updateTitle.run()

        val preferencesAdapter = launcher.settings.preferencesAdapter
        // Each screen change re-attaches the adapter to the same RecyclerView.
        preferencesAdapter.restoreAndObserveScrollPosition(preferencesRecyclerView)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant result goes to LocationUtils first, and the weather switch is refreshed
        // afterwards so it shows the outcome.
        LocationUtils.onLocationPermissionResult(launcher, requestCode, grantResults)
        launcher.settings.refreshWeatherSwitch()
    }

    override fun onBackPressed() {
        // Lets the adapter step back through nested screens first; only when goBack returns false
        // does the default handling run and finish the activity.
        if (!launcher.settings.preferencesAdapter.goBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        // The adapter belongs to launcher.settings, so the listener is cleared to stop it calling
        // into a destroyed activity.
        launcher.settings.preferencesAdapter.onScreenChangeListener = null
        // Detaching the adapter releases this activity's RecyclerView from the shared adapter.
        preferencesRecyclerView.adapter = null
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so that every way of closing settings, including the
        // hidden-apps entry, leaves with the slide animation.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }
}
