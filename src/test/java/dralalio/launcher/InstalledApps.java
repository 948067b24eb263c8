/*
 * Reads apps.txt from the test classpath into App records and registers each one with
 * Robolectric's shadow PackageManager and shadow LauncherApps, so that code asking the system for
 * installed or launchable apps finds them. read parses the file, installAll passes every parsed
 * App to install, and install builds the ApplicationInfo, PackageInfo and ActivityInfo, adds a
 * MAIN/LAUNCHER intent filter and registers a LauncherActivityInfo for the current user. Nothing
 * is held between calls; each install writes into the shadows behind the context passed in.
 */
package dralalio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.UserHandle;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part in tests: installs the apps listed in apps.txt, each with a launcher activity and a
 * label, in PackageManager and LauncherApps as Android would have them.
 */
public final class InstalledApps {

    /**
     * One line of apps.txt: the package, the activity class inside it, and the label used for both
     * the app and the activity.
     */
    public static final class App {
        public final String packageName;
        public final String activity;
        public final String label;

        public App(String packageName, String activity, String label) {
            this.packageName = packageName;
            this.activity = activity;
            this.label = label;
        }
    }

    private InstalledApps() {
    }

    /**
     * Empty lines and lines starting with # are skipped, and the list keeps the file's order.
     * Every other line must hold at least three |-separated fields, or parts[2] throws
     * ArrayIndexOutOfBoundsException; fields after the third are ignored. For example,
     * a|a.Main|Mail gives package a, activity a.Main and label Mail.
     */
    public static List<App> read() throws IOException {
        List<App> apps = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                InstalledApps.class.getResourceAsStream("/apps.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // split takes a regex, so the pipe is escaped; a bare | would split between every
                // character.
                String[] parts = line.split("\\|");
                apps.add(new App(parts[0], parts[1], parts[2]));
            }
        }
        return apps;
    }

    /** Installs every app of apps.txt; returns them. */
    public static List<App> installAll(Context context) throws IOException {
        List<App> apps = read();
        for (App app : apps) {
            install(context, app);
        }
        return apps;
    }

    public static void install(Context context, App app) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = app.packageName;
        appInfo.name = app.label;
        appInfo.nonLocalizedLabel = app.label;
        appInfo.enabled = true;
        // The uid is derived from the package name's hash. The remainder by 10000 lies in
        // -9999..9999, and Math.abs brings it to 0..9999, so the uid falls in 10000..19999,
        // Android's range for app uids. Two packages whose hashes agree modulo 10000 get the same
        // uid.
        appInfo.uid = 10000 + Math.abs(app.packageName.hashCode() % 10000);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = app.packageName;
        packageInfo.applicationInfo = appInfo;
        packageInfo.firstInstallTime = System.currentTimeMillis();
        // The install and update times are the same instant, as for a package that was never
        // updated.
        packageInfo.lastUpdateTime = packageInfo.firstInstallTime;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = app.packageName;
        activityInfo.name = app.activity;
        activityInfo.nonLocalizedLabel = app.label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.enabled = true;
        activityInfo.exported = true;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activityInfo);

        ComponentName component = new ComponentName(app.packageName, app.activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // ACTION_MAIN with CATEGORY_LAUNCHER is the filter of a launchable activity, so
        // PackageManager queries for launcher activities resolve to this component.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);

        // The activity and the enabled package are registered for the user of the test process.
        UserHandle user = Process.myUserHandle();
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        // LauncherActivityInfo's constructor is not public: LauncherApps makes it on a device.
        shadowOf(launcherApps).addActivity(user, ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                        activityInfo, new IncrementalStatesInfo(false, 1f, 0), user))));
        // The package is also marked enabled for that user in the shadow LauncherApps, alongside
        // its activity.
        shadowOf(launcherApps).addEnabledPackage(user, app.packageName);
    }
}
