package dralalio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Installs apps in PackageManager and LauncherApps as a device would have them. An app that comes
 * with its own resources (an icon pack, an app declaring shortcuts in XML) is built by aapt, as an
 * APK, from src/test/resources/testapps/NAME.
 */
public final class TestApps {
    /**
     * aapt links against this framework APK, so the build fails on a machine without it.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    private TestApps() {
    }

    /** Builds testapps/NAME into an APK and returns its path. */
    public static File build(String name) throws IOException, InterruptedException, URISyntaxException {
        // Turning the URI into a File works only while test resources are plain files on disk, not
        // inside a jar.
        File dir = new File(TestApps.class.getResource("/testapps/" + name).toURI());
        // One file per name, overwritten on each build because of -f.
        File apk = new File(System.getProperty("java.io.tmpdir"), "testapp-" + name + ".apk");
        java.lang.Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", new File(dir, "AndroidManifest.xml").getPath(),
                "-S", new File(dir, "res").getPath(),
                "-I", FRAMEWORK,
                "-F", apk.getPath())
                .redirectErrorStream(true).inheritIO().start();
        // A nonzero exit means aapt failed. Its output has already gone to the console through
        // inheritIO.
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + name);
        }
        return apk;
    }

    /**
     * Installs an app (its code and resources in the APK, which may be null) with one exported
     * activity and that activity's meta-data. An activity for ACTION_MAIN is a launcher activity,
     * listed by LauncherApps too.
     */
    public static void install(Context context, File apk, String packageName, String label,
                               String activity, String action, Bundle metaData) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        appInfo.enabled = true;
        if (apk != null) {
            appInfo.sourceDir = apk.getPath();
            appInfo.publicSourceDir = apk.getPath();
        }
        // The uid falls in 10000..19999. For example, a hashCode of -123456 gives a remainder of
        // -3456, so the uid is 13456. Different packages can share a uid.
        appInfo.uid = 10000 + Math.abs(packageName.hashCode() % 10000);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        // The package goes in before its activity, so the activity's application is known.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);

        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = activity;
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.enabled = true;
        activityInfo.exported = true;
        activityInfo.metaData = metaData;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activityInfo);
        // Without an action, the activity is registered but no intent resolves to it.
        if (action == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(action);
        ComponentName component = new ComponentName(packageName, activity);
        if (Intent.ACTION_MAIN.equals(action)) {
            // The launcher category makes MAIN plus LAUNCHER queries match this activity.
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            UserHandle user = Process.myUserHandle();
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            // The LauncherActivityInfo constructor is not public, so it is called through
            // reflection.
            LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                            activityInfo, new IncrementalStatesInfo(false, 1f, 0), user)));
            shadowOf(launcherApps).addActivity(user, launcherInfo);
            shadowOf(launcherApps).addEnabledPackage(user, packageName);
        }
        // Added for every action, launcher or not.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** A shortcut of the activity's app, built under the app's own package name as the app publishes it. */
    public static ShortcutInfo.Builder shortcut(Context context, ComponentName activity, String id) {
        // ShortcutInfo.Builder takes its package from the context, so the wrapper reports the
        // activity's package instead of the test app's.
        Context app = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return activity.getPackageName();
            }
        };
        return new ShortcutInfo.Builder(app, id).setActivity(activity);
    }

    /** The resources of the APK, which PackageManager hands out for the app. */
    public static Resources resources(Context context, File apk, String packageName) {
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources resources = new Resources(assets, context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
        // Keyed by package name, so installing resources for the same package again replaces the
        // earlier ones.
        ShadowPackageManager.resources.put(packageName, resources);
        return resources;
    }

    /** The id of a resource of the installed app. */
    public static int id(Resources resources, String packageName, String type, String name) {
        // Returns 0 when the app has no such resource.
        return resources.getIdentifier(name, type, packageName);
    }
}
