/*
 * Builds MaterialDialog prompts for settings and launcher flows and wires each button or list
 * choice to the launcher's components: preferences, the color and wallpaper manager, the icon pack
 * manager, the notification handler, the boot controller and the analytics logger. Each method
 * configures its dialog and returns; the work runs later in click callbacks, which use arguments
 * and locals captured at build time. The notification access and dots prompts both route Cancel to
 * showNotificationAccessCancelDialog. The two icon pack dialogs keep parallel lists whose indices
 * must stay aligned with the row index the callback receives.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.notification.NotificationHandler
import dralalio.launcher.settings.SettingsScreen
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import unnamed.AppInfoItem
import unnamed.ColorAndWallpaperManager
import unnamed.ErrorReporter
import unnamed.AnalyticsLogger
import unnamed.CacheManager
import unnamed.IconPackDrawables
import unnamed.ItemUpdateTask
import unnamed.LauncherInfo

/**
 * Builds and shows the launcher's dialogs.
 */
object SettingsDialogs {

    /**
     * Both buttons write the analytics setting whatever its current value; analyticsEnabled only
     * picks which pair of labels is shown, so positive always enables and negative always
     * disables.
     */
    @JvmStatic
    fun showAnalyticsDialog(eventLogger: AnalyticsLogger, activity: Activity,
                            analyticsEnabled: Boolean) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.pref_analytics)
        dialog.message(text = activity.getString(R.string.dialog_analytics_concatenation,
                activity.getString(R.string.dialog_analytics_beta_info),
                activity.getString(R.string.dialog_analytics_text)))
        dialog.positiveButton(if (analyticsEnabled) R.string.dialog_analytics_enabled_positive
        else R.string.dialog_analytics_disabled_positive) {
            eventLogger.setAnalyticsEnabled(true)
        }
        dialog.negativeButton(if (analyticsEnabled) R.string.dialog_analytics_enabled_negative
        else R.string.dialog_analytics_disabled_negative) {
            eventLogger.setAnalyticsEnabled(false)
        }
        dialog.show()
    }

    /**
     * Takes the text of a notification's reply action; the button named like the action sends it.
     */
    @JvmStatic
    fun showReplyDialog(cacheManager: CacheManager, context: Context, actionTitle: CharSequence) {
        // The positive callback reads this field's text at tap time, so whatever the user typed
        // last is what gets sent.
        val input = EditText(context)
        val dialog = MaterialDialog(context)
        dialog.title(text = actionTitle.toString())
        dialog.customView(view = input, horizontalPadding = true)
        dialog.positiveButton(text = actionTitle) {
            cacheManager.sendReply(input.text)
        }
        dialog.negativeButton(android.R.string.cancel)
        dialog.show()
    }

    /**
     * Lists the background color modes; on a changed choice it stores the mode and reloads the
     * manager, and recreates the activity only when the dark or light state flips.
     */
    @JvmStatic
    fun showBackgroundColorDialog(launcher: AppComponents, colorAndWPManager: ColorAndWallpaperManager,
                                  activity: Activity, settingsModel: SettingsScreen) {
        // Read once when the dialog is built; the callback compares the new choice with this
        // captured value, not with the preference at tap time.
        val backgroundColorMode = colorAndWPManager.getMode()
        val backgroundColorModeIndex = colorAndWPManager.indexOf(backgroundColorMode,
                R.array.background_color_mode_value)
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.pref_background_color_mode)
        // Labels come from the string array and stored ints from the value array, matched by
        // index; darkBackground is read before any change so it can be compared after the reload.
        dialog.listItemsSingleChoice(R.array.background_color_mode_string,
                initialSelection = backgroundColorModeIndex) { _, index, _ ->
            val darkBackground = colorAndWPManager.isDarkBackground()
            val newBackgroundColorMode = colorAndWPManager.valueAt(index, R.array.background_color_mode_value)
            // Choosing the mode already set writes nothing and recreates nothing.
            if (backgroundColorMode != newBackgroundColorMode) {
                // The preference is written before reloadBackgroundColorMode() so the manager
                // works from the new mode.
                launcher.preferences.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", newBackgroundColorMode).apply()
                colorAndWPManager.reloadBackgroundColorMode()
                // The settings screen is updated only after the preference is written and the
                // manager reloaded.
                settingsModel.setBackgroundColorMode(newBackgroundColorMode)
                // a switch between dark and light background needs a recreated activity
                if (colorAndWPManager.isDarkBackground() != darkBackground) {
                    // Refreshed before recreate(); a move from a light mode to a dark one flips
                    // isDarkBackground() and takes this branch, while two modes with the same
                    // darkness skip it.
                    launcher.homeController.refresh()
                    activity.recreate()
                }
            }
        }
        dialog.show()
    }

    /**
     * Dialog telling the user that there are no favorites.
     */
    @JvmStatic
    fun showNoFavoritesDialog(launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.dialog_no_favorites_title)
        dialog.message(R.string.add_to_favorites_explanation)
        dialog.positiveButton(R.string.dialog_no_favorites_positive)
        dialog.negativeButton(R.string.dialog_no_favorites_negative) {
            // If the firstStartManager is null at this time, something is wrong.
            val bootController = launcher.systemState.getBootController()
            // finishBoot() runs when a boot controller exists; a null anywhere in the chain takes
            // the elvis branch, which only logs the exception.
            bootController?.finishBoot() ?: ErrorReporter.logException(RuntimeException("firstStartManager == null"))
        }
        dialog.show()
    }

    /**
     * Dialog telling the user that there are too many favorites.
     */
    @JvmStatic
    fun showTooManyFavoritesDialog(launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.dialog_too_many_favorites_title)
        // The same count serves twice: the first 8 picks the plural form, the second fills the
        // number placeholder in that form.
        dialog.message(text = activity.resources.getQuantityString(
                R.plurals.add_favorites_recommendation_count, 8,
                8))
        dialog.positiveButton(R.string.dialog_too_many_favorites_positive)
        dialog.negativeButton(R.string.dialog_too_many_favorites_negative) {
            // If the firstStartManager is null at this time, something is wrong.
            val bootController = launcher.systemState.getBootController()
            bootController?.finishBoot() ?: ErrorReporter.logException(RuntimeException("firstStartManager == null"))
        }
        dialog.show()
    }

    /**
     * Dialog asking the user to grant notification access.
     */
    @JvmStatic
    fun showNotificationAccessDialog(handler: NotificationHandler,
                                     launcher: AppComponents,
                                     activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.title_missing_notification_access)
        dialog.icon(R.mipmap.ic_launcher)
        // The explanation is first formatted with the medium app name; it and the note then become
        // the two arguments of the outer text.
        dialog.message(text = activity.getString(R.string.notification_access_text,
                activity.getString(R.string.notification_access_explanation, activity.getText(R.string.app_name_medium)),
                activity.getString(R.string.notification_access_note)))
        dialog.positiveButton(R.string.title_change_settings) {
            // Access is marked enabled before the system screen opens, so the flag is already set
            // even if the user leaves without granting it.
            handler.setAccessEnabled(true)
            Toast.makeText(activity, activity.getString(R.string.notification_access_toast, activity.getText(R.string.app_name_medium)),
                    Toast.LENGTH_LONG).show()
            NotificationHandler.openAccessSettings(activity)
            launcher.analyticsLogger.logNotifDialogResponse(true)
        }
        dialog.negativeButton(android.R.string.cancel) {
            // Cancel logs nothing here; any response is logged by the follow-up dialog, which
            // appears only when access is granted.
            showNotificationAccessCancelDialog(handler, launcher, activity)
        }
        dialog.show()
    }

    /**
     * Dialog shown when the user cancels the notification access or the notification dots dialog.
     */
    @JvmStatic
    fun showNotificationAccessCancelDialog(handler: NotificationHandler,
                                           launcher: AppComponents,
                                           activity: Activity) {
        // With access not granted, nothing is shown and no analytics event is logged.
        if (handler.isAccessGranted()) {
            val dialog = MaterialDialog(activity)
            dialog.title(R.string.notification_access_cancellation_title)
            dialog.message(R.string.notification_access_cancellation_text)
            dialog.positiveButton(R.string.notification_access_cancellation_negative) { // negative, positive. Doesn't make sense, I know :/
                launcher.analyticsLogger.logNotifDialogNeutral()
            }
            dialog.negativeButton(R.string.notification_access_cancellation_positive) {
                // The home screen has no notification tabs left to hide: turning access off is all.
                handler.setAccessEnabled(false)
                launcher.analyticsLogger.logNotifDialogResponse(false)
            }
            dialog.show()
        }
    }

    /** Dialog asking the user to enable notification dots. */
    @JvmStatic
    fun showNotificationDotsDialog(handler: NotificationHandler,
                                   launcher: AppComponents,
                                   activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.notification_dots_enable_title_short)
        dialog.message(R.string.notification_dots_enable_text)
        dialog.positiveButton(R.string.title_change_settings) {
            // The badging settings screen is opened before the event is logged; no handler flag
            // changes here.
            NotificationHandler.openBadgingSettings(activity)
            launcher.analyticsLogger.logEvent("notif_badging_dialog_positive")
        }
        dialog.negativeButton(android.R.string.cancel) {
            showNotificationAccessCancelDialog(handler, launcher, activity)
        }
        dialog.show()
    }

    /**
     * Dialog shown when no icon pack is installed; offers a Play Store search for one.
     */
    @JvmStatic
    fun showNoIconPackDialog(launcher: AppComponents, activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.pref_icon_pack)
        dialog.message(R.string.dialog_no_icon_pack_text)
        dialog.positiveButton(R.string.dialog_no_icon_pack_positive) {
            // The localized icon pack preference title doubles as the search term in both store
            // URLs.
            val query = launcher.context.getString(R.string.pref_icon_pack)
            // open Play Store app if present
            try {
                // ActivityNotFoundException means no app handles the market scheme; the same
                // search then goes to the web URL, and the generic error appears only if that has
                // no handler either.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=$query&c=apps")))
            } catch (e: ActivityNotFoundException) {
                try { // open the Play Store web interface
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=$query&c=apps")))
                } catch (e2: ActivityNotFoundException) {
                    ErrorReporter.showUnknownError(launcher.context)
                }
            }
        }
        dialog.negativeButton(android.R.string.cancel)
        dialog.show()
    }

    /**
     * names holds one more entry than packages and packInfos because of the leading None row, so
     * row i above zero maps to packInfos[i - 1], and row 0 passes a null package and label.
     */
    @JvmStatic
    fun showIconPackDialog(launcher: AppComponents,
                           settingsModel: SettingsScreen,
                           activity: Activity,
                           availableIconPacks: MutableList<LauncherInfo>,
                           currentPack: String?) {
        // default to "None"
        var selected = 0
        // list of couples (package, label exposed to user)
        val names: MutableList<String> = ArrayList()
        val packages: MutableList<String?> = ArrayList()
        val packInfos: MutableList<LauncherInfo> = ArrayList()

        // add the default item
        names.add(launcher.context.getString(R.string.icon_pack_none))
        // Fill the lists with all the icon packs
        for (pack in availableIconPacks) {
            val p = pack.packageName
            // A repeated package name is skipped, so the first entry in availableIconPacks
            // supplies its label and info.
            if (!packages.contains(p)) {
                packages.add(p)
                packInfos.add(pack)
                names.add(pack.label)
                // Update selected if the current custom pack
                // is found in the list of available icon packs
                if (pack.packageName == currentPack) {
                    // After the add, packages.size equals the pack's row in names: the first pack
                    // added gives size 1, which is row 1, right below None.
                    selected = packages.size
                }
            }
        }
        val builder = MaterialDialog(activity)
        builder.title(R.string.pref_icon_pack)
        // Every choice, the current one included, sets the pack, updates the settings screen and
        // starts ItemUpdateTask; nothing compares it with currentPack.
        builder.listItemsSingleChoice(items = names, initialSelection = selected) { _, i, _ ->
            val newIcon = if (i == 0) null else packInfos[i - 1].packageName
            val label = if (i == 0) null else names[i]
            launcher.iconPackManager.setIconPack(newIcon, label)
            settingsModel.updateIconPack()
            ItemUpdateTask.start(launcher, 2)
        }
        builder.show()
    }

    /**
     * Shows a plain list with no preselected row; picking a row applies it at once and then calls
     * detailsManager.dismiss(false).
     */
    @JvmStatic
    fun showAppIconDialog(launcher: AppComponents, activity: Activity,
                          availableIconPacks: MutableList<LauncherInfo>,
                          currentPack: String?, appItemInfo: AppInfoItem) {
        // list of couples (package, label exposed to user)
        val names: MutableList<String> = ArrayList()
        // packages and names change together at the same index so rows match; the current pack
        // goes to row 0 and the reset row, if added, goes above it.
        val packages: MutableList<String?> = ArrayList()
        for (pack in availableIconPacks) {
            val p = pack.packageName
            if (!packages.contains(p)) {
                // if current icon pack is set, show it on the top
                if (currentPack != null && currentPack == p) {
                    packages.add(0, p)
                    names.add(0, pack.label)
                } else {
                    packages.add(p)
                    names.add(pack.label)
                }
            }
        }
        // If the item has a custom icon, add a "reset icon"
        // item at the top of the list
        if ((appItemInfo.flags and 0x40) != 0) {
            // Added after the loop so it lands on top; packs A and current B give [B, A], and with
            // the flag bit set [reset, B, A].
            names.add(0, launcher.context.getString(R.string.edit_reset_icon))
            packages.add(0, null)
        }
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.app_options_edit_icon)
        dialog.listItems(items = names) { _, index, _ ->
            val pkg = packages[index]
            if (pkg != null) {
                // The event name separates a pick of the pack in currentPack from a pick of any
                // other pack.
                launcher.analyticsLogger.logEvent(if (pkg == currentPack) "custom_icon_default_pack" else "custom_icon_different_pack")
                launcher.iconPackManager.setIconOverride(appItemInfo, IconPackDrawables(launcher.context, pkg))
            } else {
                // "reset icon" was clicked
                launcher.iconPackManager.clearIconOverride(appItemInfo)
                launcher.analyticsLogger.logEvent("reset_custom_icon")
            }
            // Runs after either branch, whichever row was chosen.
            launcher.detailsManager.dismiss(false)
        }
        dialog.show()
    }

    @JvmStatic
    fun showMailDialog(launcher: AppComponents, activity: Activity) {
        val builder = MaterialDialog(activity)
        builder.title(R.string.pref_mail)
        builder.message(R.string.dialog_mail_text)
        builder.positiveButton(R.string.dialog_mail_positive) {
            // The mail is sent with the dialog's own context, and the event is logged after that
            // call returns.
            ShareIntents.sendSupportMail(builder.context)
            launcher.analyticsLogger.logEvent("pref_feedback")
        }
        builder.negativeButton(android.R.string.cancel)
        builder.show()
    }

}
