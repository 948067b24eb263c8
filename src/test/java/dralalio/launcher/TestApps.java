package dralalio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs apps that come with their own resources (an icon pack, an app declaring shortcuts in
 * XML): each is built by aapt, as an APK, from src/test/resources/testapps/NAME, and installed in
 * PackageManager with that APK as its code and resources, as a device would have it.
 */
public final class TestApps {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    private TestApps() {
    }

    /** Builds testapps/NAME into an APK (once per run) and returns its path. */
    public static File build(String name) throws IOException, InterruptedException, URISyntaxException {
        File dir = new File(TestApps.class.getResource("/testapps/" + name).toURI());
        File apk = new File(System.getProperty("java.io.tmpdir"), "testapp-" + name + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", new File(dir, "AndroidManifest.xml").getPath(),
                "-S", new File(dir, "res").getPath(),
                "-I", FRAMEWORK,
                "-F", apk.getPath())
                .redirectErrorStream(true).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + name);
        }
        return apk;
    }

    /**
     * Installs the app of the APK with one exported activity (filtered by the given action, may be
     * null) and that activity's meta-data.
     */
    public static void install(Context context, File apk, String packageName, String label,
                               String activity, String action, Bundle metaData) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        appInfo.enabled = true;
        appInfo.sourceDir = apk.getPath();
        appInfo.publicSourceDir = apk.getPath();
        appInfo.uid = 10000 + Math.abs(packageName.hashCode() % 10000);
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = activity;
        activityInfo.applicationInfo = appInfo;
        activityInfo.enabled = true;
        activityInfo.exported = true;
        activityInfo.metaData = metaData;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        packageInfo.activities = new ActivityInfo[] {activityInfo};
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        if (action != null) {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(
                    new ComponentName(packageName, activity), new IntentFilter(action));
        }
    }

    /** The resources of the APK, which PackageManager hands out for the app. */
    public static Resources resources(Context context, File apk, String packageName) {
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources resources = new Resources(assets, context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
        ShadowPackageManager.resources.put(packageName, resources);
        return resources;
    }

    /** The id of a resource of the installed app. */
    public static int id(Resources resources, String packageName, String type, String name) {
        return resources.getIdentifier(name, type, packageName);
    }
}
