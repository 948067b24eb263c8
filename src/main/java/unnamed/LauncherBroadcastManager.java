/*
 * Registers the launcher's broadcast receivers and routes what they deliver. init wires in the
 * shared components and registers two receivers: an install-shortcut receiver whose inner class
 * calls back into this manager, and a BroadcastForwarder that hands system broadcasts to
 * onIntentReceived. That method sends each action to the part of the launcher it affects, such as
 * the wallpaper theme, the home mode's center section, item and app update tasks, or the user
 * registry. unregisterReceivers reverses registration, and legacy shortcuts are resumed and paused
 * alongside it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.legacy_shortcuts.WidgetShortcutController;
import dralalio.launcher.services.BroadcastForwarder;
import dralalio.launcher.util.LauncherUtils;

public class LauncherBroadcastManager implements IntentReceiver {
    private Context context;
    private AppComponents launcher;
    private TileLongPressHandler model;
    private InstallShortcutReceiver installShortcutReceiver = null;
    private BroadcastForwarder packageChangeReceiver = null;
    private WidgetShortcutController legacyShortcuts;

    /**
     * Unregisters first, so a repeated init replaces the old receivers instead of adding a second
     * pair. Components must be stored before that call, because unregisterReceivers uses context
     * and legacyShortcuts.
     */
    public void init(AppComponents components) {
        this.launcher = components;
        this.model = components.tileLongPressHandler;
        this.context = components.context;
        this.legacyShortcuts = components.legacyShortcuts;
        unregisterReceivers();
        registerInstallReceiver();
        registerPackageReceiver();
    }

    /**
     * Reached from InstallShortcutReceiver for each install broadcast. It logs the call and
     * returns early on any action other than the install filter string.
     */
    private void onShortcutReceived(Intent intent) {
        Tracer.log("onShortcutReceived");
        if (!"dralalio.launcher.InstallShortcutReceiver.BROADCAST_FILTER_".equals(intent.getAction())) {
            return;
        }
    }

    @Override
    public void onIntentReceived(Context context, Intent intent) {
        // A null intent or a null action is ignored. Any action not listed below falls to the
        // default branch and returns without doing anything.
        if (intent == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        switch (action) {
            default:
                return;
            case "com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED":
            case "android.intent.action.WALLPAPER_CHANGED":
                // Registration adds WALLPAPER_CHANGED only below API 27, and the refresh here uses
                // the same check. The artwork action shares this branch, so on API 27 and later it
                // does nothing either.
                if (!LauncherUtils.isApi27OrLater)
                    launcher.themeProvider.refreshWallpaper(true);
                return;
            case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                // Bluetooth A2DP and wired headset events are passed whole to the home mode's
                // center section, which reads the intent itself.
                launcher.modeController.getHomeMode().centerSection.onBluetoothIntent(intent);
                return;
            case "android.intent.action.HEADSET_PLUG":
                launcher.modeController.getHomeMode().centerSection.onWiredIntent(intent);
                return;
            case "android.intent.action.LOCALE_CHANGED":
                Tracer.log("ACTION_LOCALE_CHANGED");
                // A locale change re-runs the item update only once the system state reports
                // ready. A change that arrives earlier is logged and dropped.
                if (launcher.systemState.isReady())
                    ItemUpdateTask.start(launcher, 1);
                return;
            case "android.intent.action.MANAGED_PROFILE_AVAILABLE":
            case "android.intent.action.MANAGED_PROFILE_UNAVAILABLE":
            case "android.intent.action.MANAGED_PROFILE_UNLOCKED":
                if (intent.getParcelableExtra("android.intent.extra.USER") != null) {
                    if (!"android.intent.action.MANAGED_PROFILE_AVAILABLE".equals(action)) {
                        "android.intent.action.MANAGED_PROFILE_UNAVAILABLE".equals(action);
                    }
                    if (!"android.intent.action.MANAGED_PROFILE_UNAVAILABLE".equals(action)) {
                        "android.intent.action.MANAGED_PROFILE_UNLOCKED".equals(action);
                    }
                }
                return;
            case "android.intent.action.MANAGED_PROFILE_ADDED":
            case "android.intent.action.MANAGED_PROFILE_REMOVED":
                // The user list is refreshed before AppUpdateTask starts, so the app update runs
                // against the profiles that exist after the add or removal.
                launcher.userRegistry.refreshUsers();
                AppUpdateTask.start(launcher);
                return;
        }
    }

    private void registerPackageReceiver() {
        // The forwarder is built with this manager as its IntentReceiver, so every action added to
        // the filter below ends up in onIntentReceived.
        this.packageChangeReceiver = new BroadcastForwarder(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        filter.addAction("com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED");
        if (!LauncherUtils.isApi27OrLater)
            filter.addAction("android.intent.action.WALLPAPER_CHANGED");
        filter.addAction("android.intent.action.MANAGED_PROFILE_ADDED");
        filter.addAction("android.intent.action.MANAGED_PROFILE_REMOVED");
        // The three profile availability actions are only added to the filter from API 24.
        if (LauncherUtils.isApi24OrLater) {
            filter.addAction("android.intent.action.MANAGED_PROFILE_AVAILABLE");
            filter.addAction("android.intent.action.MANAGED_PROFILE_UNAVAILABLE");
            filter.addAction("android.intent.action.MANAGED_PROFILE_UNLOCKED");
        }
        this.context.registerReceiver(this.packageChangeReceiver, filter);
    }

    private void registerInstallReceiver() {
        this.installShortcutReceiver = new InstallShortcutReceiver();
        this.context.registerReceiver(this.installShortcutReceiver, new IntentFilter("dralalio.launcher.InstallShortcutReceiver.BROADCAST_FILTER_"));
        // Resuming legacy shortcuts here pairs with the onPause in unregisterReceivers.
        this.legacyShortcuts.onResume();
    }

    /**
     * Drops the receivers when the app's parts are released; before init nothing is registered.
     */
    public void unregister() {
        if (context != null) {
            unregisterReceivers();
        }
    }

    /**
     * Each field is set to null after it is unregistered, so a second call skips it.
     * legacyShortcuts.onPause runs on every call, which needs init to have set legacyShortcuts.
     */
    public void unregisterReceivers() {
        if (this.packageChangeReceiver != null) {
            this.context.unregisterReceiver(this.packageChangeReceiver);
            this.packageChangeReceiver = null;
        }
        if (this.installShortcutReceiver != null) {
            this.context.unregisterReceiver(this.installShortcutReceiver);
            this.installShortcutReceiver = null;
        }
        legacyShortcuts.onPause();
    }

    /**
     * Inner class, so onReceive can reach the private onShortcutReceived of the owning manager.
     */
    class InstallShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LauncherBroadcastManager.this.onShortcutReceived(intent);
        }
    }
}
