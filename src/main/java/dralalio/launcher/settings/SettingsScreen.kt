/*
 * Builds the launcher's settings tree with the modern preferences library and reacts to what the
 * user does in it. Construction first builds the whole tree into preferencesAdapter, keeping a few
 * entries in lateinit fields, and then the init block fills their summaries from the current
 * manager state. This same object is the click and checked-change listener for most entries. Each
 * event either acts at once through launcher components and utilities, or is posted to
 * selectedKeys or requestCodes for an observer to handle. The public setters and
 * refreshWeatherSwitch let outside code update those stored entries later.
 */
package dralalio.launcher.settings

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.util.IntLiveData
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.LocationUtils
import dralalio.launcher.util.ShareIntents
import dralalio.launcher.util.SingleEventLiveData

import androidx.core.content.ContextCompat
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter
import de.Maxr1998.modernpreferences.preferences.CategoryHeader
import de.Maxr1998.modernpreferences.preferences.CollapsePreference
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference

import unnamed.ErrorReporter
import unnamed.ItemUpdateTask
import unnamed.Tracer

/**
 * Kotlin runs property initializers and init blocks in the order they appear. The preferencesAdapter
 * initializer below assigns every lateinit field, and the init block at the end reads them. If
 * init is moved above preferencesAdapter, or any of these fields stops being assigned there,
 * construction throws UninitializedPropertyAccessException.
 */
class SettingsScreen(private val launcher: AppComponents) : TwoStatePreference.OnCheckedChangeListener, Preference.OnClickListener {

    /**
     * The only handle to the weather switch, so refreshWeatherSwitch can set its checked state
     * from weatherManager after the tree is built.
     */
    private lateinit var weatherEnabledSwitch: SwitchPreference
    /**
     * Like the fields below it, this entry is kept so that a setter can change its summary after
     * construction. Each field is assigned inside the preferencesAdapter initializer.
     */
    private lateinit var temperatureUnitPref: Preference
    private lateinit var iconPackPref: Preference
    private lateinit var iconSizePref: Preference
    private lateinit var backgroundColorModePref: Preference
    private lateinit var textColorModePref: Preference

    // Observable events
    val selectedKeys = SingleEventLiveData<String>()
    /**
     * requestCodes carries bare integers set by onClick and onCheckedChanged, and selectedKeys
     * carries preference keys. This class only posts values to them, and whatever observes them
     * decides what each one means.
     */
    val requestCodes = IntLiveData()

    /**
     * The tree is built once, during construction. Its root holds a Features screen, which has a
     * nested Weather screen and a collapsible advanced group, then a Look screen with its own
     * collapsible group, the hidden-apps entry, a Misc header, Help, Share and Advanced. Child
     * builders take their parent as an argument, and each is added with build() once its children
     * have been added.
     */
    val preferencesAdapter: PreferencesAdapter = run {
        val adapter = PreferencesAdapter()
        val context = launcher.context
        // `this` is stored under each listener interface type, so one object serves as both the
        // click listener and the checked-change listener for every entry wired below.
        val checkedListener: TwoStatePreference.OnCheckedChangeListener = this
        val clickListener: Preference.OnClickListener = this
        val root = PreferenceScreen.Builder(context)
        root.centerIcon = false

        // Features
        val features = PreferenceScreen.Builder(root)
        features.titleRes = R.string.pref_category_features
        features.summaryRes = R.string.pref_category_features_summary
        features.iconRes = R.drawable.ic_star_border_black_24dp
        features.centerIcon = false

        // No listener is attached here, so toggling this switch runs no code in this class.
        val notificationDots = SwitchPreference("dralalio.launcher.key.NOTIFICATION_DOTS")
        notificationDots.titleRes = R.string.pref_notifications
        notificationDots.iconRes = R.drawable.ic_baseline_chat_bubble_outline_24px
        features += notificationDots

        val googleButton = SwitchPreference("dralalio.launcher.key.GOOGLE_BUTTON")
        googleButton.titleRes = R.string.pref_google_button
        googleButton.summaryRes = R.string.pref_google_button_summary
        googleButton.iconRes = R.drawable.ic_search_white_24dp
        // Toggling reaches the GOOGLE_BUTTON branch of onCheckedChanged.
        googleButton.checkedChangeListener = checkedListener
        features += googleButton

        val weather = PreferenceScreen.Builder(features)
        weather.titleRes = R.string.pref_weather
        weather.summaryRes = R.string.pref_weather_summary
        weather.iconRes = R.drawable.ic_outline_cloud_24px
        weather.collapseIcon = true

        val weatherSwitch = SwitchPreference("dralalio.launcher.key.WEATHER_ENABLED")
        weatherSwitch.titleRes = R.string.pref_weather
        // Toggling reaches the WEATHER_ENABLED branch, which can refuse the change.
        weatherSwitch.checkedChangeListener = checkedListener
        weather += weatherSwitch
        weatherEnabledSwitch = weatherSwitch

        val temperatureUnits = Preference("key_temperature_units")
        temperatureUnits.titleRes = R.string.pref_weather_units
        temperatureUnits.clickListener = clickListener
        // Ties this entry to the weather switch's key, so the library enables it only while that
        // switch is on.
        temperatureUnits.dependency = "dralalio.launcher.key.WEATHER_ENABLED"
        weather += temperatureUnits
        temperatureUnitPref = temperatureUnits
        // The weather sub-screen is built and added to features before features itself is built,
        // which nests it one level deeper.
        features += weather.build()

        // The CollapsePreference is added to features at once, and every item added to
        // featuresAdvanced after this point goes into that collapsible group instead of straight
        // into features.
        val featuresAdvanced = CollapsePreference(features, "advanced").also { features += it }

        val homeSearch = SwitchPreference("dralalio.launcher.key.HOME_SEARCH")
        homeSearch.titleRes = R.string.pref_home_search
        featuresAdvanced += homeSearch

        val limitMostUsed = SwitchPreference("dralalio.launcher.key.LIMIT_MOST_USED_APPS")
        limitMostUsed.titleRes = R.string.pref_limit_most_used
        limitMostUsed.summaryRes = R.string.pref_limit_most_used_summary
        limitMostUsed.checkedChangeListener = checkedListener
        featuresAdvanced += limitMostUsed

        // Time and Date preferences
        val clockCategory: Preference = CategoryHeader("key_category_clock")
        clockCategory.titleRes = R.string.pref_category_time_and_date
        featuresAdvanced += clockCategory

        val showClock = SwitchPreference("dralalio.launcher.key.SHOW_CLOCK")
        showClock.titleRes = R.string.pref_show_clock
        // With defaultValue true, the switch shows as on until a value has been stored for its
        // key.
        showClock.defaultValue = true
        showClock.checkedChangeListener = checkedListener
        // Show-clock has both listeners. onCheckedChanged has no branch for its key and returns
        // true, while onClick refreshes imported data and rebuilds the tiles.
        showClock.clickListener = clickListener
        featuresAdvanced += showClock

        // The AM/PM switch exists only when importedData reports 12-hour time. On a 24-hour setup
        // it is left out of the tree, so the SHOW_AM_PM branch of onClick is never reached.
        if (!launcher.importedData.use24HourTime()) {
            val showAmPm = SwitchPreference("dralalio.launcher.key.SHOW_AM_PM")
            showAmPm.titleRes = R.string.pref_show_am_pm
            showAmPm.defaultValue = true
            showAmPm.checkedChangeListener = checkedListener
            showAmPm.clickListener = clickListener
            featuresAdvanced += showAmPm
        }

        val showCalendar = SwitchPreference("dralalio.launcher.key.SHOW_CALENDAR")
        showCalendar.titleRes = R.string.pref_show_date
        showCalendar.defaultValue = true
        showCalendar.checkedChangeListener = checkedListener
        showCalendar.clickListener = clickListener
        featuresAdvanced += showCalendar
        // Called after the last item is added to the collapsible group.
        featuresAdvanced.clearContext()
        root += features.build()

        // Look
        val look = PreferenceScreen.Builder(root)
        look.titleRes = R.string.pref_category_look
        look.summaryRes = R.string.pref_category_look_summary
        look.iconRes = R.drawable.ic_outline_palette_24px
        look.centerIcon = false

        val iconPack = Preference("key_icon_pack")
        iconPack.titleRes = R.string.pref_icon_pack
        iconPack.iconRes = R.drawable.ic_outline_layers_24px
        // Clicking this entry posts its key to selectedKeys.
        iconPack.clickListener = clickListener
        look += iconPack
        iconPackPref = iconPack

        val iconSize = Preference("key_icon_size")
        iconSize.titleRes = R.string.pref_icon_size
        iconSize.iconRes = R.drawable.ic_outline_fullscreen_24px
        // Clicking this entry posts its key to selectedKeys and also logs an analytics event.
        iconSize.clickListener = clickListener
        look += iconSize
        iconSizePref = iconSize

        val hideScrollbar = SwitchPreference("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME")
        hideScrollbar.titleRes = R.string.pref_hide_scrollbar
        hideScrollbar.summaryRes = R.string.pref_hide_scrollbar_description
        hideScrollbar.iconRes = R.drawable.ic_sort_by_alpha_black_24dp
        hideScrollbar.checkedChangeListener = checkedListener
        look += hideScrollbar

        val hideLabels = SwitchPreference("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
        hideLabels.titleRes = R.string.pref_hide_favorites_labels
        hideLabels.summaryRes = R.string.pref_hide_favorites_labels_summary
        hideLabels.iconRes = R.drawable.ic_format_strikethrough_black_24dp
        // This switch has only a click listener, so its handling runs in onClick and not in
        // onCheckedChanged.
        hideLabels.clickListener = clickListener
        look += hideLabels

        val backgroundColorMode = Preference("key_background_color_mode")
        backgroundColorMode.titleRes = R.string.pref_background_color_mode
        backgroundColorMode.iconRes = R.drawable.ic_outline_colorize_24px
        backgroundColorMode.clickListener = clickListener
        look += backgroundColorMode
        backgroundColorModePref = backgroundColorMode

        val wallpaperFolder = Preference("key_wallpaper_folder")
        wallpaperFolder.titleRes = R.string.pref_wallpaper_collection
        wallpaperFolder.summaryRes = R.string.pref_wallpaper_collection_summary
        wallpaperFolder.iconRes = R.drawable.ic_wallpaper_white_24dp
        wallpaperFolder.clickListener = clickListener
        look += wallpaperFolder

        val lookAdvanced = CollapsePreference(look, "advanced").also { look += it }

        val blackAsDarkTheme = SwitchPreference("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
        blackAsDarkTheme.titleRes = R.string.pref_use_black_as_dark_theme
        blackAsDarkTheme.summaryRes = R.string.pref_use_black_as_dark_theme_summary
        // Handled in onClick, which posts to selectedKeys only while colorAndWPManager reports
        // black-as-dark-theme on.
        blackAsDarkTheme.clickListener = clickListener
        lookAdvanced += blackAsDarkTheme

        val textColorMode = Preference("key_on_wallpaper_color_mode")
        textColorMode.titleRes = R.string.pref_on_wallpaper_color_mode
        textColorMode.clickListener = clickListener
        lookAdvanced += textColorMode
        textColorModePref = textColorMode

        val roundIcons = SwitchPreference("dralalio.launcher.key.USE_ROUND_ICONS")
        roundIcons.titleRes = R.string.pref_rounded_icons
        roundIcons.summaryRes = R.string.pref_rounded_icons_summary
        // Toggling reaches onCheckedChanged, which starts an ItemUpdateTask.
        roundIcons.defaultValue = false
        roundIcons.checkedChangeListener = checkedListener
        lookAdvanced += roundIcons
        lookAdvanced.clearContext()
        root += look.build()

        // Added straight to root, with no sub-screen, so it appears at the top level next to the
        // category screens.
        val hiddenApps = Preference("key_hidden_apps")
        hiddenApps.titleRes = R.string.category_blacklist
        hiddenApps.iconRes = R.drawable.ic_outline_visibility_off_24px
        hiddenApps.clickListener = clickListener
        root += hiddenApps

        // Misc
        val miscCategory: Preference = CategoryHeader("key_category_misc")
        miscCategory.titleRes = R.string.pref_category_misc
        root += miscCategory

        // Help
        val help = PreferenceScreen.Builder(root)
        help.titleRes = R.string.pref_category_help
        help.summaryRes = R.string.pref_category_help_summary
        help.iconRes = R.drawable.ic_help_outline_white_24dp
        help.centerIcon = false

        val telegram = Preference("key_telegram")
        telegram.titleRes = R.string.pref_telegram_group
        telegram.summaryRes = R.string.pref_telegram_group_summary
        telegram.iconRes = R.drawable.ic_outline_contact_support_24px
        telegram.clickListener = clickListener
        help += telegram

        val reddit = Preference("key_reddit")
        reddit.titleRes = R.string.pref_reddit
        reddit.summaryRes = R.string.pref_reddit_summary
        reddit.iconRes = R.drawable.ic_outline_public_24px
        reddit.clickListener = clickListener
        help += reddit

        val gitHub = Preference("key_git_hub")
        gitHub.titleRes = R.string.pref_git_hub
        gitHub.summaryRes = R.string.pref_git_hub_summary
        gitHub.iconRes = R.drawable.ic_outline_feedback_24px
        gitHub.clickListener = clickListener
        help += gitHub

        val feedback = Preference("key_feedback")
        feedback.titleRes = R.string.pref_mail
        feedback.summaryRes = R.string.pref_mail_summary
        feedback.clickListener = clickListener
        feedback.iconRes = R.drawable.ic_mail_outline_white_24dp
        help += feedback

        val faq = Preference("key_faq")
        faq.titleRes = R.string.pref_faq
        faq.summaryRes = R.string.pref_faq_summary
        faq.iconRes = R.drawable.outline_question_answer_24px
        faq.clickListener = clickListener
        help += faq

        val tips = Preference("key_tips")
        tips.titleRes = R.string.pref_tips
        tips.iconRes = R.drawable.ic_info_outline_white_24dp
        tips.clickListener = clickListener
        help += tips

        val translations = Preference("key_translations")
        translations.titleRes = R.string.pref_translations
        translations.iconRes = R.drawable.ic_outline_translate_24px
        translations.clickListener = clickListener
        help += translations
        root += help.build()

        val share = Preference("key_share")
        share.titleRes = R.string.pref_share
        share.iconRes = R.drawable.ic_outline_share_24px
        share.clickListener = clickListener
        root += share

        // Advanced
        val advanced = PreferenceScreen.Builder(root)
        advanced.titleRes = R.string.pref_advanced
        advanced.summaryRes = R.string.pref_advanced_summary
        advanced.iconRes = R.drawable.ic_more_horiz_white_24dp
        advanced.centerIcon = false

        val setLauncher = Preference("key_set_launcher")
        setLauncher.titleRes = R.string.whichHomeApplication
        setLauncher.clickListener = clickListener
        setLauncher.iconRes = R.drawable.ic_outline_home_24px
        advanced += setLauncher

        val appInfo = Preference("key_app_info")
        appInfo.titleRes = R.string.app_info_drop_target_label
        appInfo.clickListener = clickListener
        appInfo.iconRes = R.drawable.ic_info_outline_white_24dp
        // The summary comes from a format string resource filled with a fixed argument, not from a
        // plain summaryRes.
        appInfo.summary = context.getString(R.string.pref_app_info_summary, "0.7.7")
        advanced += appInfo

        val privacyPolicy = Preference("key_privacy_policy")
        privacyPolicy.titleRes = R.string.terms_privacy_policy
        privacyPolicy.clickListener = clickListener
        advanced += privacyPolicy

        val termsOfService = Preference("key_terms_of_service")
        termsOfService.titleRes = R.string.terms_terms_of_service
        termsOfService.clickListener = clickListener
        advanced += termsOfService

        val analytics = Preference("key_analytics")
        analytics.titleRes = R.string.pref_analytics
        analytics.clickListener = clickListener
        advanced += analytics

        val licenses = Preference("key_licenses")
        licenses.titleRes = R.string.pref_licenses
        licenses.clickListener = clickListener
        advanced += licenses

        val debugCategory: Preference = CategoryHeader("key_category_debug_options")
        debugCategory.titleRes = R.string.pref_category_debug
        advanced += debugCategory

        val restartLauncher = Preference("key_restart_launcher")
        restartLauncher.titleRes = R.string.pref_restart_launcher
        restartLauncher.clickListener = clickListener
        advanced += restartLauncher

        val notificationLog = Preference("key_notification_log")
        notificationLog.titleRes = R.string.pref_notification_log
        notificationLog.clickListener = clickListener
        advanced += notificationLog
        root += advanced.build()

        // The built root screen is handed to the adapter, and the adapter becomes the value of the
        // property.
        adapter.setRootScreen(root.build())
        adapter
    }

    /**
     * Dispatches on the preference key. Some keys post to selectedKeys or requestCodes, some open
     * links, intents or system screens through utility helpers, and several also log an analytics
     * event. A key with no branch does nothing. The method returns false for every key.
     */
    override fun onClick(preference: Preference, holder: PreferencesAdapter.ViewHolder): Boolean {
        val context = launcher.context
        when (preference.key) {
            "key_wallpaper_folder" -> {
                // The wallpaper-folder link comes from a string resource and is opened with two
                // null arguments.
                LauncherUtils.openUrl(context, context.getString(R.string.wallpaper_collection_link), null, null)
                launcher.analyticsLogger.logEvent("pref_wp_folder")
            }
            "key_background_color_mode",
            "key_on_wallpaper_color_mode",
            "key_hidden_apps",
            "key_icon_pack",
            "key_temperature_units" -> selectedKeys.setValue(preference.key)
            "key_icon_size" -> {
                selectedKeys.setValue(preference.key)
                launcher.analyticsLogger.logEvent("pref_icon_size")
            }
            "dralalio.launcher.key.HIDE_DESKTOP_LABELS" -> launcher.modeController.homeMode.setHideDesktopLabels(true)
            "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                // The key is posted only when colorAndWPManager reports the option on. A click
                // while it is off does nothing.
                if (launcher.colorAndWPManager.isBlackAsDarkTheme)
                    selectedKeys.setValue("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
            }
            "dralalio.launcher.key.SHOW_CLOCK",
            "dralalio.launcher.key.SHOW_AM_PM" -> {
                // Imported data is refreshed before the tiles are rebuilt, so the rebuild reads
                // the updated clock and AM/PM values.
                launcher.importedData.update()
                launcher.scroller.rebuildTiles()
            }
            "dralalio.launcher.key.SHOW_CALENDAR" -> launcher.scroller.rebuildTiles()
            "key_tips" -> {
                // Only the integer is posted. The observer of requestCodes decides what code 11
                // leads to.
                requestCodes.setIntValue(11)
                launcher.analyticsLogger.logEvent("pref_tips")
            }
            "key_translations" -> {
                ShareIntents.openUrl(context, R.string.translations_link)
                launcher.analyticsLogger.logEvent("pref_translations")
            }
            "key_faq" -> {
                requestCodes.setIntValue(12)
                launcher.analyticsLogger.logEvent("pref_faq")
            }
            "key_reddit" -> {
                ShareIntents.openUrl(context, R.string.reddit_link)
                launcher.analyticsLogger.logEvent("pref_reddit")
            }
            "key_telegram" -> {
                ShareIntents.openTelegram(context)
                launcher.analyticsLogger.logEvent("pref_telegram")
            }
            "key_git_hub" -> {
                ShareIntents.openUrl(context, R.string.git_hub_issues_link)
                launcher.analyticsLogger.logEvent("pref_git_hub")
            }
            "key_feedback" -> selectedKeys.setValue(preference.key)
            "key_set_launcher" -> {
                // The launcher components object is passed here, not the bare context.
                LauncherUtils.openHomeSettings(launcher)
                launcher.analyticsLogger.logEvent("pref_select_home")
            }
            "key_restart_launcher" -> LauncherUtils.restartApp(context)
            "key_press_kit" -> ErrorReporter.showFeatureNotAvailable(launcher.context)
            "key_analytics" -> selectedKeys.setValue(preference.key)
            "key_notification_log" -> ShareIntents.sendFeedbackMail(launcher)
            "key_licenses" -> {
                // Licenses, terms of service and privacy policy all log the same "pref_advanced"
                // event. Only the request code tells them apart.
                requestCodes.setIntValue(20)
                // Licenses, terms of service and privacy policy each post a different request code
                // (20, 14 and 13).
                launcher.analyticsLogger.logEvent("pref_advanced")
            }
            "key_share" -> {
                ShareIntents.shareApp(context)
                launcher.analyticsLogger.logEvent("pref_share")
            }
            "key_terms_of_service" -> {
                requestCodes.setIntValue(14)
                launcher.analyticsLogger.logEvent("pref_advanced")
            }
            "key_privacy_policy" -> {
                requestCodes.setIntValue(13)
                launcher.analyticsLogger.logEvent("pref_advanced")
            }
            "key_app_info" -> {
                // Opens the system app-details screen for the fixed package name given below. The
                // flags start it in a new task that returns to home.
                try {
                    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                        data = Uri.fromParts("package", "dralalio.launcher", null)
                    })
                } catch (e: ActivityNotFoundException) {
                    ErrorReporter.showActivityNotFound(context)
                    ErrorReporter.logException(e)
                }
                // This sits outside the try, so the event is logged whether or not the activity
                // started.
                launcher.analyticsLogger.logEvent("pref_app_info")
            }
        }
        return false
    }

    /**
     * Returns the local update flag, which tells the preference library whether to accept the new
     * checked state. Update starts true, and only the weather branch can clear it, so every other
     * key, including ones without a branch, returns true.
     */
    override fun onCheckedChanged(preference: TwoStatePreference, holder: PreferencesAdapter.ViewHolder?, newValue: Boolean): Boolean {
        // Logs every checked change, whatever its key, before dispatch.
        Tracer.log("New value: $newValue")
        var update = true
        when (preference.key) {
            "dralalio.launcher.key.USE_ROUND_ICONS" -> ItemUpdateTask.start(launcher, 2)
            "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME" -> launcher.scrollManager.setHideInHome(newValue)
            "dralalio.launcher.key.LIMIT_MOST_USED_APPS" -> launcher.mostUsedAppsManager.setLimitMostUsedApps(newValue)
            "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                // The key is posted only when the switch is turned on. The analytics event and the
                // homeMode update run for both directions.
                if (newValue) selectedKeys.setValue(preference.key)
                launcher.analyticsLogger.logEvent(if (newValue) "google_button_enabled" else "google_button_disabled")
                launcher.modeController.homeMode.setGoogleButton(newValue)
            }
            "dralalio.launcher.key.WEATHER_ENABLED" -> {
                // Turning weather off skips both checks and goes straight to setEnabled(false).
                if (newValue) {
                    // Both checks always run. A device with no GPS provider that also lacks the
                    // permission reports the error and also sets request code 18.
                    if (!LocationUtils.hasGpsProvider(launcher.context)) {
                        ErrorReporter.logException(RuntimeException("No GPS device"))
                        ErrorReporter.showUnknownError(launcher.context)
                        update = false
                    }
                    if (ContextCompat.checkSelfPermission(launcher.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Code 18 goes to the observer, and the switch change is refused. Once the
                        // permission is granted, refreshWeatherSwitch can bring the switch back in
                        // line with weatherManager.
                        requestCodes.setIntValue(18)
                        update = false
                    }
                }
                // Example: newValue is true, a GPS provider exists and the permission is denied.
                // Code 18 is posted, update becomes false, weatherManager is left unchanged and
                // false is returned.
                if (update) launcher.weatherManager.setEnabled(newValue)
            }
        }
        return update
    }

    /**
     * Reads the enabled state from weatherManager and copies it to the switch, so the manager
     * decides the value that is shown.
     */
    fun refreshWeatherSwitch() {
        weatherEnabledSwitch.checked = launcher.weatherManager.isEnabled()
    }

    /**
     * Each setter below changes the summary or title and then calls requestRebind() on the same preference.
     * Both steps are kept together so the change is applied in one place.
     */
    fun setTemperatureUnit(metric: Boolean) {
        // True selects the metric summary and false the imperial one, and no other value is
        // possible.
        temperatureUnitPref.summaryRes = if (metric) R.string.weather_unit_metric else R.string.weather_unit_imperial
        temperatureUnitPref.requestRebind()
    }

    fun updateIconPack() {
        // The summary becomes whatever label iconPackManager returns for the current pack.
        iconPackPref.summary = launcher.iconPackManager.getIconPackLabel()
        iconPackPref.requestRebind()
    }

    fun setIconSize(newSize: Int) {
        // newSize is turned into a display name by iconLoader. The init block passes the current
        // type from getIconSizeType.
        iconSizePref.summary = launcher.iconLoader.getIconSizeName(newSize)
        iconSizePref.requestRebind()
    }

    fun setBackgroundColorMode(newValue: Int) {
        // Passes the background pair of string and value arrays. setTextColorMode makes the same
        // call with the text pair.
        backgroundColorModePref.summary = launcher.colorAndWPManager.resolveColorMode(newValue, R.array.background_color_mode_string, R.array.background_color_mode_value)
        backgroundColorModePref.requestRebind()
    }

    fun setTextColorMode(newValue: Int) {
        textColorModePref.summary = launcher.colorAndWPManager.resolveColorMode(newValue, R.array.text_color_mode_string, R.array.text_color_mode_value)
        textColorModePref.requestRebind()
    }

    /**
     * Runs after the preferencesAdapter initializer because it comes later in the class, so every
     * lateinit field has already been assigned. This fills the summaries from the current manager
     * state.
     */
    init {
        // These read the current values from weatherManager, iconPackManager, iconLoader and
        // colorAndWPManager, so the summaries match the stored settings as soon as the adapter is
        // shown.
        setTemperatureUnit(launcher.weatherManager.usesMetricUnits())
        updateIconPack()
        setIconSize(launcher.iconLoader.getIconSizeType())
        setBackgroundColorMode(launcher.colorAndWPManager.backgroundColorMode)
        setTextColorMode(launcher.colorAndWPManager.textColorMode)
    }
}
