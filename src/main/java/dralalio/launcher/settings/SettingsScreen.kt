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

import de.Maxr1998.modernpreferences.preferences.c
import de.Maxr1998.modernpreferences.preferences.d

import unnamed.ColorResolver
import unnamed.ErrorReporter
import unnamed.ItemUpdateTask
import unnamed.Preference
import unnamed.PreferenceScreen
import unnamed.PreferencesAdapter
import unnamed.Tracer

/**
 * Kotlin runs property initializers and init blocks in the order they appear. The preferenceScreen
 * initializer below assigns every lateinit field, and the init block at the end reads them. If
 * init is moved above preferenceScreen, or any of these fields stops being assigned there,
 * construction throws UninitializedPropertyAccessException.
 */
class SettingsScreen(private val mainViewModel: AppComponents) : d.a, Preference.OnClickListener {

    private lateinit var weatherEnabledSwitch: c
    private lateinit var temperatureUnitPref: Preference
    private lateinit var iconPackPref: Preference
    private lateinit var iconSizePref: Preference
    private lateinit var backgroundColorModePref: Preference
    private lateinit var textColorModePref: Preference

    // Observable events
    val selectedKeys = SingleEventLiveData<String>()
    /**
     * Carries integer request codes (11, 12, 13, 14, 18, 20) that are set from the handlers below.
     * Each code is set by only one branch, so a new code must not reuse an existing value.
     */
    val helper = IntLiveData()

    /**
     * This one builder both creates the adapter and fills the lateinit fields. It must stay above
     * the init block so those fields are set before init reads them.
     */
    val preferenceScreen: PreferencesAdapter = run {
        val adapter = PreferencesAdapter()
        val context = mainViewModel.context
        // The same instance serves as both listener types, so each key must be handled in the
        // matching callback below.
        val checkedListener: d.a = this
        val clickListener: Preference.OnClickListener = this
        val root = PreferenceScreen.Builder(context)
        root.c(false)

        // Features
        val features = PreferenceScreen.Builder(root)
        features.a(R.string.pref_category_features)
        features.b(R.string.pref_category_features_summary)
        features.c(R.drawable.ic_star_border_black_24dp)
        features.c(false)

        val notificationDots = c("dralalio.launcher.key.NOTIFICATION_DOTS")
        notificationDots.a(R.string.pref_notifications)
        notificationDots.c(R.drawable.ic_baseline_chat_bubble_outline_24px)
        features.a(notificationDots)

        val googleButton = c("dralalio.launcher.key.GOOGLE_BUTTON")
        googleButton.a(R.string.pref_google_button)
        googleButton.b(R.string.pref_google_button_summary)
        googleButton.c(R.drawable.ic_search_white_24dp)
        googleButton.a(checkedListener)
        features.a(googleButton)

        val weather = PreferenceScreen.Builder(features)
        weather.a(R.string.pref_weather)
        weather.b(R.string.pref_weather_summary)
        weather.c(R.drawable.ic_outline_cloud_24px)
        weather.b(true)

        val weatherSwitch = c("dralalio.launcher.key.WEATHER_ENABLED")
        weatherSwitch.a(R.string.pref_weather)
        weatherSwitch.a(checkedListener)
        weather.a(weatherSwitch)
        // Kept so refreshWeatherSwitch can set its state to match weatherManager, for example
        // after the permission request that the toggle handler rejected.
        weatherEnabledSwitch = weatherSwitch

        val temperatureUnits = Preference("key_temperature_units")
        temperatureUnits.a(R.string.pref_weather_units)
        temperatureUnits.a(clickListener)
        temperatureUnits.b("dralalio.launcher.key.WEATHER_ENABLED")
        weather.a(temperatureUnits)
        temperatureUnitPref = temperatureUnits
        features.a(weather.o())

        features.b("advanced")

        val homeSearch = c("dralalio.launcher.key.HOME_SEARCH")
        homeSearch.a(R.string.pref_home_search)
        features.a(homeSearch)

        val limitMostUsed = c("dralalio.launcher.key.LIMIT_MOST_USED_APPS")
        limitMostUsed.a(R.string.pref_limit_most_used)
        limitMostUsed.b(R.string.pref_limit_most_used_summary)
        limitMostUsed.a(checkedListener)
        features.a(limitMostUsed)

        // Time and Date preferences
        val clockCategory: Preference = de.Maxr1998.modernpreferences.preferences.a("key_category_clock")
        clockCategory.a(R.string.pref_category_time_and_date)
        features.a(clockCategory)

        val showClock = c("dralalio.launcher.key.SHOW_CLOCK")
        showClock.a(R.string.pref_show_clock)
        showClock.f(true)
        showClock.a(checkedListener)
        showClock.a(clickListener)
        features.a(showClock)

        // The AM/PM toggle is only added for 12-hour time, so its key may never reach the click
        // handler.
        if (!mainViewModel.timeManager.use24HourTime()) {
            val showAmPm = c("dralalio.launcher.key.SHOW_AM_PM")
            showAmPm.a(R.string.pref_show_am_pm)
            showAmPm.f(true)
            showAmPm.a(checkedListener)
            showAmPm.a(clickListener)
            features.a(showAmPm)
        }

        val showCalendar = c("dralalio.launcher.key.SHOW_CALENDAR")
        showCalendar.a(R.string.pref_show_date)
        showCalendar.f(true)
        showCalendar.a(checkedListener)
        showCalendar.a(clickListener)
        features.a(showCalendar)
        features.n()
        root.a(features.o())

        // Look
        val look = PreferenceScreen.Builder(root)
        look.a(R.string.pref_category_look)
        look.b(R.string.pref_category_look_summary)
        look.c(R.drawable.ic_outline_palette_24px)
        look.c(false)

        val iconPack = Preference("key_icon_pack")
        iconPack.a(R.string.pref_icon_pack)
        iconPack.c(R.drawable.ic_outline_layers_24px)
        iconPack.a(clickListener)
        look.a(iconPack)
        iconPackPref = iconPack

        val iconSize = Preference("key_icon_size")
        iconSize.a(R.string.pref_icon_size)
        iconSize.c(R.drawable.ic_outline_fullscreen_24px)
        iconSize.a(clickListener)
        look.a(iconSize)
        iconSizePref = iconSize

        val hideScrollbar = c("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME")
        hideScrollbar.a(R.string.pref_hide_scrollbar)
        hideScrollbar.b(R.string.pref_hide_scrollbar_description)
        hideScrollbar.c(R.drawable.ic_sort_by_alpha_black_24dp)
        hideScrollbar.a(checkedListener)
        look.a(hideScrollbar)

        val hideLabels = c("dralalio.launcher.key.HIDE_DESKTOP_LABELS")
        hideLabels.a(R.string.pref_hide_favorites_labels)
        hideLabels.b(R.string.pref_hide_favorites_labels_summary)
        hideLabels.c(R.drawable.ic_format_strikethrough_black_24dp)
        hideLabels.a(clickListener)
        look.a(hideLabels)

        val backgroundColorMode = Preference("key_background_color_mode")
        backgroundColorMode.a(R.string.pref_background_color_mode)
        backgroundColorMode.c(R.drawable.ic_outline_colorize_24px)
        backgroundColorMode.a(clickListener)
        look.a(backgroundColorMode)
        backgroundColorModePref = backgroundColorMode

        val wallpaperFolder = Preference("key_wallpaper_folder")
        wallpaperFolder.a(R.string.pref_wallpaper_collection)
        wallpaperFolder.b(R.string.pref_wallpaper_collection_summary)
        wallpaperFolder.c(R.drawable.ic_wallpaper_white_24dp)
        wallpaperFolder.a(clickListener)
        look.a(wallpaperFolder)

        look.b("advanced")

        val blackAsDarkTheme = c("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
        blackAsDarkTheme.a(R.string.pref_use_black_as_dark_theme)
        blackAsDarkTheme.b(R.string.pref_use_black_as_dark_theme_summary)
        blackAsDarkTheme.a(clickListener)
        look.a(blackAsDarkTheme)

        val textColorMode = Preference("key_on_wallpaper_color_mode")
        textColorMode.a(R.string.pref_on_wallpaper_color_mode)
        textColorMode.a(clickListener)
        look.a(textColorMode)
        textColorModePref = textColorMode

        val roundIcons = c("dralalio.launcher.key.USE_ROUND_ICONS")
        roundIcons.a(R.string.pref_rounded_icons)
        roundIcons.b(R.string.pref_rounded_icons_summary)
        roundIcons.f(true)
        roundIcons.a(checkedListener)
        look.a(roundIcons)
        look.n()
        root.a(look.o())

        val hiddenApps = Preference("key_hidden_apps")
        hiddenApps.a(R.string.category_blacklist)
        hiddenApps.c(R.drawable.ic_outline_visibility_off_24px)
        hiddenApps.a(clickListener)
        root.a(hiddenApps)

        // Misc
        val miscCategory: Preference = de.Maxr1998.modernpreferences.preferences.a("key_category_misc")
        miscCategory.a(R.string.pref_category_misc)
        root.a(miscCategory)

        // Help
        val help = PreferenceScreen.Builder(root)
        help.a(R.string.pref_category_help)
        help.b(R.string.pref_category_help_summary)
        help.c(R.drawable.ic_help_outline_white_24dp)
        help.c(false)

        val telegram = Preference("key_telegram")
        telegram.a(R.string.pref_telegram_group)
        telegram.b(R.string.pref_telegram_group_summary)
        telegram.c(R.drawable.ic_outline_contact_support_24px)
        telegram.a(clickListener)
        help.a(telegram)

        val reddit = Preference("key_reddit")
        reddit.a(R.string.pref_reddit)
        reddit.b(R.string.pref_reddit_summary)
        reddit.c(R.drawable.ic_outline_public_24px)
        reddit.a(clickListener)
        help.a(reddit)

        val gitHub = Preference("key_git_hub")
        gitHub.a(R.string.pref_git_hub)
        gitHub.b(R.string.pref_git_hub_summary)
        gitHub.c(R.drawable.ic_outline_feedback_24px)
        gitHub.a(clickListener)
        help.a(gitHub)

        val feedback = Preference("key_feedback")
        feedback.a(R.string.pref_mail)
        feedback.b(R.string.pref_mail_summary)
        feedback.a(clickListener)
        feedback.c(R.drawable.ic_mail_outline_white_24dp)
        help.a(feedback)

        val faq = Preference("key_faq")
        faq.a(R.string.pref_faq)
        faq.b(R.string.pref_faq_summary)
        faq.c(R.drawable.outline_question_answer_24px)
        faq.a(clickListener)
        help.a(faq)

        val tips = Preference("key_tips")
        tips.a(R.string.pref_tips)
        tips.c(R.drawable.ic_info_outline_white_24dp)
        tips.a(clickListener)
        help.a(tips)

        val translations = Preference("key_translations")
        translations.a(R.string.pref_translations)
        translations.c(R.drawable.ic_outline_translate_24px)
        translations.a(clickListener)
        help.a(translations)
        root.a(help.o())

        val share = Preference("key_share")
        share.a(R.string.pref_share)
        share.c(R.drawable.ic_outline_share_24px)
        share.a(clickListener)
        root.a(share)

        // Advanced
        val advanced = PreferenceScreen.Builder(root)
        advanced.a(R.string.pref_advanced)
        advanced.b(R.string.pref_advanced_summary)
        advanced.c(R.drawable.ic_more_horiz_white_24dp)
        advanced.c(false)

        val setLauncher = Preference("key_set_launcher")
        setLauncher.a(R.string.whichHomeApplication)
        setLauncher.a(clickListener)
        setLauncher.c(R.drawable.ic_outline_home_24px)
        advanced.a(setLauncher)

        val appInfo = Preference("key_app_info")
        appInfo.a(R.string.app_info_drop_target_label)
        appInfo.a(clickListener)
        appInfo.c(R.drawable.ic_info_outline_white_24dp)
        // The version shown here is a literal string, so it is not read from the package at
        // runtime.
        appInfo.a(context.getString(R.string.pref_app_info_summary, "0.7.7"))
        advanced.a(appInfo)

        val privacyPolicy = Preference("key_privacy_policy")
        privacyPolicy.a(R.string.terms_privacy_policy)
        privacyPolicy.a(clickListener)
        advanced.a(privacyPolicy)

        val termsOfService = Preference("key_terms_of_service")
        termsOfService.a(R.string.terms_terms_of_service)
        termsOfService.a(clickListener)
        advanced.a(termsOfService)

        val analytics = Preference("key_analytics")
        analytics.a(R.string.pref_analytics)
        analytics.a(clickListener)
        advanced.a(analytics)

        val licenses = Preference("key_licenses")
        licenses.a(R.string.pref_licenses)
        licenses.a(clickListener)
        advanced.a(licenses)

        val debugCategory: Preference = de.Maxr1998.modernpreferences.preferences.a("key_category_debug_options")
        debugCategory.a(R.string.pref_category_debug)
        advanced.a(debugCategory)

        val restartLauncher = Preference("key_restart_launcher")
        restartLauncher.a(R.string.pref_restart_launcher)
        restartLauncher.a(clickListener)
        advanced.a(restartLauncher)

        val notificationLog = Preference("key_notification_log")
        notificationLog.a(R.string.pref_notification_log)
        notificationLog.a(clickListener)
        advanced.a(notificationLog)
        root.a(advanced.o())

        adapter.a(root.o())
        adapter
    }

    /**
     * Always returns false, whatever the key. Keys not listed here, including every key not built
     * above, fall through with no effect.
     */
    override fun a(preference: Preference, holder: PreferencesAdapter.ViewHolder): Boolean {
        val context = mainViewModel.context
        when (preference.h()) {
            "key_wallpaper_folder" -> {
                LauncherUtils.openUrl(context, context.getString(R.string.wallpaper_collection_link), null, null)
                mainViewModel.lifecycleHelper.logEvent("pref_wp_folder")
            }
            "key_background_color_mode",
            "key_on_wallpaper_color_mode",
            "key_hidden_apps",
            "key_icon_pack",
            "key_temperature_units" -> selectedKeys.setValue(preference.h())
            "key_icon_size" -> {
                selectedKeys.setValue(preference.h())
                mainViewModel.lifecycleHelper.logEvent("pref_icon_size")
            }
            "dralalio.launcher.key.HIDE_DESKTOP_LABELS" -> mainViewModel.screenManager.homeMode.setLabelsChanged(true)
            "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME" -> {
                // This reads the setting after the click. So the key is only sent while the black
                // theme is on, and turning it off sends nothing.
                if (mainViewModel.colorAndWPManager.isBlackAsDarkTheme)
                    selectedKeys.setValue("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME")
            }
            "dralalio.launcher.key.SHOW_CLOCK",
            "dralalio.launcher.key.SHOW_AM_PM" -> {
                // The time state is updated before the header refresh, so the header picks up the
                // new clock and AM/PM settings.
                mainViewModel.timeManager.update()
                mainViewModel.homeHeader.refresh()
            }
            "dralalio.launcher.key.SHOW_CALENDAR" -> mainViewModel.homeHeader.refresh()
            "key_tips" -> {
                helper.setIntValue(11)
                mainViewModel.lifecycleHelper.logEvent("pref_tips")
            }
            "key_translations" -> {
                ShareIntents.openUrl(context, R.string.translations_link)
                mainViewModel.lifecycleHelper.logEvent("pref_translations")
            }
            "key_faq" -> {
                helper.setIntValue(12)
                mainViewModel.lifecycleHelper.logEvent("pref_faq")
            }
            "key_reddit" -> {
                ShareIntents.openUrl(context, R.string.reddit_link)
                mainViewModel.lifecycleHelper.logEvent("pref_reddit")
            }
            "key_telegram" -> {
                ShareIntents.openTelegram(context)
                mainViewModel.lifecycleHelper.logEvent("pref_telegram")
            }
            "key_git_hub" -> {
                ShareIntents.openUrl(context, R.string.git_hub_issues_link)
                mainViewModel.lifecycleHelper.logEvent("pref_git_hub")
            }
            "key_feedback" -> selectedKeys.setValue(preference.h())
            "key_set_launcher" -> {
                LauncherUtils.openHomeSettings(mainViewModel)
                mainViewModel.lifecycleHelper.logEvent("pref_select_home")
            }
            "key_restart_launcher" -> LauncherUtils.restartApp(context)
            "key_press_kit" -> ErrorReporter.showFeatureNotAvailable(mainViewModel.context)
            "key_analytics" -> selectedKeys.setValue(preference.h())
            "key_notification_log" -> ShareIntents.sendFeedbackMail(mainViewModel)
            "key_licenses" -> {
                // Licenses, terms of service and privacy policy all log the same "pref_advanced"
                // event. Only the helper code tells them apart.
                helper.setIntValue(20)
                mainViewModel.lifecycleHelper.logEvent("pref_advanced")
            }
            "key_share" -> {
                ShareIntents.shareApp(context)
                mainViewModel.lifecycleHelper.logEvent("pref_share")
            }
            "key_terms_of_service" -> {
                helper.setIntValue(14)
                mainViewModel.lifecycleHelper.logEvent("pref_advanced")
            }
            "key_privacy_policy" -> {
                helper.setIntValue(13)
                mainViewModel.lifecycleHelper.logEvent("pref_advanced")
            }
            "key_app_info" -> {
                // Only ActivityNotFoundException is caught. The event at the end is logged whether
                // or not the settings screen opened.
                try {
                    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // NEW_TASK is required when startActivity is called from a context that is
                        // not an Activity. The context here comes from the view model.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                        data = Uri.fromParts("package", "dralalio.launcher", null)
                    })
                } catch (e: ActivityNotFoundException) {
                    ErrorReporter.showActivityNotFound(context)
                    ErrorReporter.logException(e)
                }
                mainViewModel.lifecycleHelper.logEvent("pref_app_info")
            }
        }
        return false
    }

    /**
     * The Boolean returned is "update". A false result means the new switch value is rejected.
     * Every key other than weather returns true.
     */
    override fun a(preference: d, holder: PreferencesAdapter.ViewHolder, newValue: Boolean): Boolean {
        Tracer.log("New value: $newValue")
        var update = true
        when (preference.h()) {
            "dralalio.launcher.key.USE_ROUND_ICONS" -> ItemUpdateTask.start(mainViewModel, 2)
            "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME" -> mainViewModel.scrollbarController.setScrollbarHidden(newValue)
            "dralalio.launcher.key.LIMIT_MOST_USED_APPS" -> mainViewModel.appUsageManager.setLimitMostUsed(newValue)
            "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                // The key is only sent when the button is turned on. Turning it off just logs the
                // event and updates homeMode.
                if (newValue) selectedKeys.setValue(preference.h())
                mainViewModel.lifecycleHelper.logEvent(if (newValue) "google_button_enabled" else "google_button_disabled")
                mainViewModel.screenManager.homeMode.setGoogleButtonEnabled(newValue)
            }
            "dralalio.launcher.key.WEATHER_ENABLED" -> {
                // Turning weather off is never blocked. Only turning it on goes through the GPS
                // and permission checks.
                if (newValue) {
                    // Both checks always run. A device with no GPS provider that also lacks the
                    // permission reports the error and also sets helper code 18.
                    if (!LocationUtils.hasGpsProvider(mainViewModel.context)) {
                        ErrorReporter.logException(RuntimeException("No GPS device"))
                        ErrorReporter.showUnknownError(mainViewModel.context)
                        update = false
                    }
                    if (ColorResolver.checkSelfPermission(mainViewModel.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // The toggle is rejected here while the permission is missing.
                        // weatherManager stays unchanged until the switch is set again, for
                        // example through refreshWeatherSwitch.
                        helper.setIntValue(18)
                        update = false
                    }
                }
                // weatherManager is only changed when both checks passed, so its state matches the
                // accepted switch value.
                if (update) mainViewModel.weatherManager.setEnabled(newValue)
            }
        }
        return update
    }

    fun refreshWeatherSwitch() {
        weatherEnabledSwitch.e(mainViewModel.weatherManager.isEnabled())
    }

    /**
     * Each setter below changes the summary or title and then calls n() on the same preference.
     * Both steps are kept together so the change is applied in one place.
     */
    fun setTemperatureUnit(metric: Boolean) {
        temperatureUnitPref.b(if (metric) R.string.weather_unit_metric else R.string.weather_unit_imperial)
        temperatureUnitPref.n()
    }

    fun updateIconPack() {
        iconPackPref.a(mainViewModel.iconPackManager.getIconPackLabel())
        iconPackPref.n()
    }

    fun setIconSize(newSize: Int) {
        iconSizePref.a(mainViewModel.iconManager.getIconSizeName(newSize))
        iconSizePref.n()
    }

    fun setBackgroundColorMode(newValue: Int) {
        backgroundColorModePref.a(mainViewModel.colorAndWPManager.resolveColorMode(newValue, R.array.background_color_mode_string, R.array.background_color_mode_value))
        backgroundColorModePref.n()
    }

    fun setTextColorMode(newValue: Int) {
        textColorModePref.a(mainViewModel.colorAndWPManager.resolveColorMode(newValue, R.array.text_color_mode_string, R.array.text_color_mode_value))
        textColorModePref.n()
    }

    /**
     * Runs after the preferenceScreen initializer because it comes later in the class, so every
     * lateinit field has already been assigned. This fills the summaries from the current manager
     * state.
     */
    init {
        setTemperatureUnit(mainViewModel.weatherManager.usesMetricUnits())
        updateIconPack()
        setIconSize(mainViewModel.iconManager.getIconSizeType())
        setBackgroundColorMode(mainViewModel.colorAndWPManager.backgroundColorMode)
        setTextColorMode(mainViewModel.colorAndWPManager.textColorMode)
    }
}
