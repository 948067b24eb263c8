/*
 * Handles adding legacy shortcuts and app widgets to the home screen, and supplies the lists that
 * the preview build uses. attach must run first, because it stores the components and creates the
 * widget host and system managers that the other methods use. A shortcut goes from
 * addLegacyShortcut, which stores it and sends a menu action, to start, which launches the
 * shortcut's create-shortcut activity under request code 5400. onActivityResult then passes the
 * returned intent to addShortcut, which saves it through ShortcutSaveTask. A widget is bound to a
 * newly allocated id and saved through NotificationSaveTask, with this class as the callback of
 * both tasks.
 */
package dralalio.launcher.legacy_shortcuts;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.WidgetHost;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionItem;
import unnamed.AppEntry;
import unnamed.ErrorReporter;
import unnamed.EntityFactory;
import unnamed.Tracer;
import unnamed.ShortcutEntity;
import unnamed.WidgetEntity;

/*
    Class for handle creating shortcut in homescreen
 */

public class WidgetShortcutController implements ShortcutSaveTask.ShortcutCallback, NotificationSaveTask.NotificationCallback {
    private WidgetHost widgetHost;
    private UserManager userManager;
    private AppWidgetManager appWidgetManager;
    private AppComponents launcher;
    /**
     * Null until the first getWidgetProviders call. After that, the same list is returned on every
     * call.
     */
    private List<AppWidgetProviderInfo> widgetProviders = null;
    /**
     * Set by addLegacyShortcut and read by start and addShortcut. addShortcut clears it once it
     * has tried to build an entity.
     */
    private AppItem pendingShortcut;


    /**
     * Must run before any other method, since they all use the launcher, the host or the managers
     * created here.
     */
    public void attach(@NonNull final AppComponents launcher) {
        this.launcher = launcher;
        final Context context = launcher.context;
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        appWidgetManager = AppWidgetManager.getInstance(context);
        widgetHost = new WidgetHost(context, R.id.APPWIDGET_HOST_ID);
    }


    public void onResume() {
        widgetHost.startListening();
    }


    /**
     * Runs the preview build only once, because PreviewInitTask sets this preference flag after it
     * finishes; a build cancelled before finishing or failing to write leaves the flag unset, so
     * the build runs again next time.
     */
    public void migrate() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher.context);
        final boolean previewsInitialized = prefs.getBoolean("dralalio.launcher.key.PREVIEWS_INITIALIZED_V3", false);
        if (!previewsInitialized) {
            final PreviewInitTask.PreviewParams params = new PreviewInitTask.PreviewParams(launcher);
            new PreviewInitTask().execute(params);
        }
    }


    public void onPause() {
        widgetHost.stopListening();
    }


    /**
     * Synchronized so that two first calls cannot both load and overwrite the cache.
     */
    public synchronized List<AppWidgetProviderInfo> getWidgetProviders() {
        if (widgetProviders == null) {
            widgetProviders = loadWidgetProviders();
        }
        return widgetProviders;
    }


    /**
     * Builds a new list on each call, with one entry for each activity that answers
     * ACTION_CREATE_SHORTCUT.
     */
    public List<AppEntry> getShortcutActivities() {
        final List<AppEntry> redirectActivities = new ArrayList<>();

        final PackageManager packageManager = launcher.context.getPackageManager();
        final Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(createShortcutIntent, 0);

        for (ResolveInfo resolveInfo : activities) {
            AppEntry entry = new AppEntry.ActivityAppEntry(resolveInfo.activityInfo, packageManager);
            redirectActivities.add(entry);
        }

        return redirectActivities;
    }


    /**
     * Concatenates the installed providers of every profile that UserManager returns for this
     * user.
     */
    private List<AppWidgetProviderInfo> loadWidgetProviders() {
        final List<AppWidgetProviderInfo> appWidgetProviderRaw = new ArrayList<>();
        final List<UserHandle> profiles = userManager.getUserProfiles();

        for (UserHandle userHandle : profiles) {
            appWidgetProviderRaw.addAll(appWidgetManager.getInstalledProvidersForProfile(userHandle));
        }
        return appWidgetProviderRaw;
    }


    /**
     * Returns true when the result belongs to this controller. A null data intent gives false,
     * even for its own request codes.
     */
    public boolean onActivityResult(@NonNull HomeActivity activity, int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return false;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5397:
                    onShortcutIntent(data);
                    return true;
                case 5398:
                    // A shortcut activity was picked: let it create the shortcut
                    try {
                        // The created shortcut comes back under code 5400 and reaches addShortcut,
                        // which needs pendingShortcut to be set.
                        activity.startActivityForResult(data, 5400);
                    } catch (ActivityNotFoundException activityException) {
                        ErrorReporter.showActivityNotAvailable(activity);
                        ErrorReporter.logException(activityException);
                    }
                    return true;
                case 5399:
                    addWidgetFromExtras(data);
                    return true;
                case 5400:
                    addShortcut(data);
                    return true;
                default:
                    return false;
            }
        } else if (resultCode == RESULT_CANCELED && requestCode >= 5397 && requestCode <= 5400) {
            // A cancelled flow releases any widget id carried in the extras, so the id does not
            // stay allocated; -1 means no id was given.
            final int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (appWidgetId != -1) {
                widgetHost.deleteAppWidgetId(appWidgetId);
            }
            return true;
        }
        return false;
    }


    public void onShortcutIntent(@NonNull Intent intent) {
    }


    /**
     * Only stores the shortcut and sends menu action 19. Launching happens later in start, while
     * pendingShortcut is still set.
     */
    public void addLegacyShortcut(AppItem shortcut) {
        pendingShortcut = shortcut;
        launcher.homeController.sendMenuAction(19);
    }


    /**
     * Does nothing when no shortcut is pending. On failure, pendingShortcut is kept, and only
     * addShortcut clears it.
     */
    public void start(@NonNull HomeActivity activity) {
        if (pendingShortcut == null) {
            return;
        }

        // On API 26 and later, a shortcut whose package the user registry reports as not enabled
        // is refused.
        if (LauncherUtils.isApi26OrLater && !launcher.userRegistry.isEnabled(pendingShortcut.getPackageName())) {
            ErrorReporter.showUnknownError(activity);
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(pendingShortcut.getComponentName()), 5400);
        } catch (ActivityNotFoundException activityException) {
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException securityException) {
            ErrorReporter.showUnknownError(activity);
            ErrorReporter.logException(securityException);
        }
    }


    @Override
    public void onShortcutSaved(@NonNull final ShortcutEntity entity) {
        // Builds an ActionItem from the entity as reloaded from the database by ShortcutSaveTask.
        new ActionItem(launcher, entity);
    }


    @Override
    public void onWidgetSaved(WidgetEntity widgetEntity) {
    }


    public void onShortcutCancelled(@NonNull AppItem appResult) {
    }


    /**
     * Expects the intent to carry extras. A missing id becomes -1 and is passed on as it is.
     */
    public void addWidgetFromExtras(@NonNull Intent dataIntent) {
        final int appWidgetId = dataIntent.getExtras()
                .getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        addWidget(appWidgetId);
    }


    /**
     * A widget preview was picked: a new widget id is bound to its provider and saved. Binding
     * needs the user's leave; without it the id is released again.
     */
    public void addWidget(@NonNull AppItem provider) {
        final int appWidgetId = widgetHost.allocateAppWidgetId();
        if (appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider.getUserHandle(),
                provider.getComponentName(), null)) {
            // Only a bound id is saved; the other overload reads the provider info for it.
            addWidget(appWidgetId);
        } else {
            widgetHost.deleteAppWidgetId(appWidgetId);
            ErrorReporter.showUnknownError(launcher.context);
        }
    }


    /**
     * Returns without saving while the system state is not ready. Otherwise, the entity is built
     * from the id's provider info and written in the background, and onWidgetSaved is called with
     * the result.
     */
    public void addWidget(int appWidgetId) {
        if (!launcher.systemState.isReady()) {
            return;
        }

        Tracer.log("createWidget");
        final AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        final WidgetEntity widgetEntity = EntityFactory.createWidgetItem(appWidgetId, widgetInfo, launcher);
        final NotificationSaveTask.NotificationParams params = new NotificationSaveTask.NotificationParams(this, launcher, widgetEntity);
        new NotificationSaveTask().execute(params);
    }


    public void addShortcut(@NonNull Intent dataIntent) {
        // Needs the shortcut set by addLegacyShortcut. Without it, or while the system is not
        // ready, only an error is shown.
        if (pendingShortcut == null || !launcher.systemState.isReady()) {
            ErrorReporter.showUnknownError(launcher.context);
            return;
        }

        final ShortcutEntity shortcutEntity = EntityFactory.createShortcutItem(dataIntent, launcher,0, pendingShortcut.getPackageName());

        if (shortcutEntity != null) {
            final ShortcutSaveTask.SaveParams params = new ShortcutSaveTask.SaveParams(launcher, this, shortcutEntity);
            new ShortcutSaveTask().execute(params);
        } else {
            ErrorReporter.showUnknownError(launcher.context);
        }
        // Cleared after both success and a null entity, so one picked shortcut is saved at most
        // once.
        pendingShortcut = null;
    }
}
