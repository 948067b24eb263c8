/*
 * Collects static helpers that the launcher calls from many places. They cover API-level flags,
 * view and drawable tweaks, activity launch options and animations, and home-app checks that
 * choose between a settings screen and the system chooser. There are also label and storage
 * lookups, conversions from stored app records to AppItem objects, and a shared background
 * executor. The methods share no state except isRtl, which changes only when updateLayoutDirection
 * is called. Most failures from system calls are caught, passed to ErrorReporter, and turned into
 * a fallback result instead of being thrown.
 */
package dralalio.launcher.util;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.ui.FakeActivity;
import dralalio.launcher.ui.HomeActivity;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.AppEntity;
import unnamed.ErrorReporter;
import unnamed.NscEntity;
import unnamed.UserRegistry;

public class LauncherUtils {
    /**
     * Each flag compares the running SDK level once, when the class loads, so callers can branch
     * without rereading Build.VERSION.
     */
    public static final boolean isApi22OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean isApi23OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isApi24OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isApi25OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean isApi26OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isApi27OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    public static final boolean isApi28OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives a 5 ms tap at default strength, using VibrationEffect from API 26 and the plain
     * millisecond call below it. A device with no vibrator service or no vibrator hardware gets
     * nothing.
     */
    public static void vibrateShort(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else {
                vibrator.vibrate(5);
            }
        }
    }

    public static Bundle makeViewLaunchOptions(View v) {
        if (v == null)
            return null;

        // The clip reveal starts from the whole measured area of the view, with its origin at the
        // view's own top-left corner.
        Rect rect = new Rect(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeClipRevealAnimation(v, rect.left, rect.top, rect.width(), rect.height());
        return options.toBundle();
    }

    public static Bundle makeSlideInOptions(Context context) {
        return androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_bottom, R.anim.slide_out_top).toBundle();
    }

    /**
     * Uses the laid-out width and height, so for a view not yet laid out the rect collapses to a
     * point at its screen position.
     */
    public static Rect getScreenBounds(View v) {
        int[] win = new int[2];
        v.getLocationOnScreen(win);
        return new Rect(win[0], win[1], win[0] + v.getWidth(), win[1] + v.getHeight());
    }

    public static int getWidgetVerticalPadding(Context context, AppWidgetProviderInfo providerInfo) {
        // Sums the default top and bottom padding that the framework puts around this provider's
        // widget host view.
        Rect p = AppWidgetHostView.getDefaultPaddingForWidget(context, providerInfo.provider, null);
        return p.top + p.bottom;
    }

    public static Drawable tintDrawable(Drawable src, int color) {
        // A drawable without constant state cannot be cloned, so null is returned. newDrawable
        // gives a separate instance, and mutate keeps the tint from spreading to other drawables
        // that share its state. The old tint list is cleared before the single color is applied.
        if (src == null || src.getConstantState() == null) return null;
        Drawable dst = src.getConstantState().newDrawable().mutate();
        dst.setTintList(null);
        dst.setTint(color);
        return dst;
    }

    public static Drawable mutateDrawable(Drawable drawable) {
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
    }

    public static void setImageTint(ImageView view, int color) {
        androidx.core.widget.ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * Holds the layout direction from the last updateLayoutDirection call and stays false until
     * the first one; it does not follow configuration changes on its own.
     */
    public static boolean isRtl;

    public static void updateLayoutDirection(Resources res) {
        isRtl = res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isDefaultLauncher(Context context) {
        // Resolving the home intent with no flags returns the preferred home activity, and this
        // launcher counts as default only when that activity is in its own package. Any exception
        // during the comparison is logged and answered with true.
        Intent HomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo ri = context.getPackageManager().resolveActivity(HomeIntent, 0);
        try {
            return ri != null
                    && ri.activityInfo != null
                    && context.getPackageName().equals(ri.activityInfo.packageName);
        } catch (Exception e) {
            ErrorReporter.logException(e);
            return true;
        }
    }

    public static boolean hasOtherHomeApp(Context context) {
        final Intent HomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo ri = context.getPackageManager().resolveActivity(HomeIntent, 0);
        // When no default home app is chosen, resolution returns the system chooser from the
        // "android" package. So true means a launcher other than this one is set as default.
        return ri != null
                && !"android".equals(ri.activityInfo.packageName)
                && !context.getPackageName().equals(ri.activityInfo.packageName);
    }

    public static void openHomeSettings(AppComponents components) {
        // Devices whose lowercased manufacturer name contains the matched string try the system
        // home settings screen first, falling back to the chooser if starting it throws. All other
        // devices go straight to the chooser.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        Context context = components.context;
        if (manufacturer.contains("huawei")) {
            final Intent settings = new Intent(Settings.ACTION_HOME_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(settings);
            }
            catch (Exception e) {
                ErrorReporter.logException(e);
                showHomeChooser(context);
            }
        } else {
            showHomeChooser(context);
        }
    }

    // Temporarily enables a second home activity so the system shows the home app chooser.
    private static void showHomeChooser(Context context) {
        final PackageManager p = context.getPackageManager();
        final ComponentName cn = new ComponentName(context, FakeActivity.class);
        // DONT_KILL_APP keeps this process running while the component's enabled state changes.
        p.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        try {
            context.startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            // Setting DEFAULT after the start call puts FakeActivity back to the enabled state its
            // manifest declares.
            p.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showUnknownError(context);
        }
    }

    public static CharSequence resolveLabel(Context context, Intent launchIntent, CharSequence label) {
        // A non-null label wins. Otherwise the label of the activity named by the intent's
        // component is loaded, and a null intent or an unknown activity gives an empty string.
        if (label != null)
            return label;
        if (launchIntent == null)
            return "";

        try {
            PackageManager pm = context.getPackageManager();
            return pm.getActivityInfo(launchIntent.getComponent(), 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    public static boolean isExternalStorageMounted(Context context) {
        try {
            // If primary storage is removable, its state decides the result. Otherwise the app's
            // external dirs are scanned, and the first one on a removable volume decides. A null
            // array, no removable volume, or any exception gives false.
            if (Environment.isExternalStorageRemovable()) {
                return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            } else {
                File[] dirs = context.getExternalFilesDirs(null);
                if (dirs == null)
                    return false;

                for (File dir : dirs) {
                    if (dir == null)
                        continue;

                    if (Environment.isExternalStorageRemovable(dir)) {
                        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        return false;
    }

    public static void setBackgroundTint(int color, View view) {
        // From API 22 a tint list is set. On older levels the background drawable itself gets a
        // multiply color filter, which changes that drawable instance.
        if (isApi22OrLater) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        } else {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public static void setLayoutHeight(View view, int height) {
        // Writes the height into the view's existing layout params and sets them again, so the
        // view requests a new layout.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static String getStringById(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }

    public static boolean isPointInsideView(View view, float x, float y, float offset) {
        // x and y are in the view's own coordinates, and offset widens the box on every side. For
        // a width of 100 and an offset of 10, x passes from -10 up to but not including 110.
        return x >= -offset && y >= -offset &&
                x < (view.getWidth() + offset) && y < (view.getHeight() + offset);
    }

    // Switches the status bar (and from API 26 the navigation bar) between light and dark icons.
    public static void setLightSystemBars(boolean light, Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int newFlags;
        if (light) {
            newFlags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            newFlags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (isApi26OrLater) {
            if (light) {
                newFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                newFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        // Writing only when a flag actually changed avoids a needless system UI update.
        if (newFlags != flags) {
            activity.getWindow().getDecorView().setSystemUiVisibility(newFlags);
        }
    }

    public static Animator createRevealAnimator(View view, int x, int y) {
        // The end radius is the distance from (x, y) to the farthest view corner, so the circle
        // covers the whole view. For a 100 by 200 view with x 30 and y 50, the corner distances
        // are about 58, 153, 166 and 86, so the radius is about 166.
        final float xD = x - view.getWidth();
        final float yD = y - view.getHeight();
        return ViewAnimationUtils.createCircularReveal(
                view,
                x,
                y,
                0,
                (float) Math.max(
                        Math.hypot(x, y),
                        Math.max(
                                Math.max(
                                        Math.hypot(x, yD),
                                        Math.hypot(xD, yD)),
                                Math.hypot(xD, y))));
    }

    public static void openPlayStore(Context context) {
        boolean opened = false;
        final String pkg = "dralalio.launcher";
        // Among activities that handle the store intent from IntentUtils, the first one from the
        // store app's package is targeted explicitly and started in a new task. If none matches,
        // the listing's web page is opened with ACTION_VIEW instead.
        Intent intent = IntentUtils.createStoreIntent(context, pkg);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resInfo : resInfos) {
            if (resInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo info = resInfo.activityInfo;
                ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(name);
                context.startActivity(intent);
                opened = true;
                break;
            }
        }

        if (!opened)
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
    }

    public static void restartApp(Context context) {
        // Schedules HomeActivity 100 ms ahead with an RTC alarm, then ends the process so the
        // alarm starts a fresh one. FLAG_CANCEL_CURRENT drops any earlier pending intent with the
        // same request code. Without an alarm service the process still exits, and nothing
        // relaunches it.
        PendingIntent intent = PendingIntent.getActivity(context, 15476,
                new Intent(context, HomeActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarm != null) {
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        }
        System.exit(0);
    }

    public static boolean unboxOrFalse(Boolean value) {
        // A null Boolean counts as false.
        return value != null && value;
    }

    public static <T> void removeMatching(List<? extends T> list, List<? extends T> removeList, Comparator<? super T> comparator) {
        int i;
        for (T remove : removeList) {
            // binarySearch needs list to be sorted by the same comparator. Each entry of
            // removeList removes at most one equal element, and entries with no match are skipped.
            i = Collections.binarySearch(list, remove, comparator);
            if (i >= 0) {
                list.remove(i);
            }
        }
    }

    public static void openUrl(Context context, String url, Rect sourceBounds, Bundle options) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The source bounds travel with the intent so the target can know where the launch
            // came from. Null options start the intent without a bundle, and a missing handler
            // shows the activity-not-found message instead of throwing.
            intent.setSourceBounds(sourceBounds);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (options == null)
                context.startActivity(intent);
            else
                context.startActivity(intent, options);
        }
        catch (ActivityNotFoundException e) {
            ErrorReporter.showActivityNotFound(context);
        }
    }

    public static AppItem toLauncherItem(LauncherActivityInfo info) {
        return new AppItem(info.getComponentName(), info.getUser());
    }

    public static AppItem wrapModelItem(AppComponents components, AppEntity entity) {
        // The entity's user field goes through the registry's getUserForSerial, while
        // wrapProfileItem goes the other way through getSerialNumber.
        return new AppItem(entity.packageName, entity.className, components.userRegistry.getUserForSerial(entity.user));
    }

    public static AppItem wrapDbItem(UserRegistry userRegistry, NscEntity entity) {
        return new AppItem(entity.packageName, entity.className, userRegistry.getUserForSerial(entity.user));
    }

    public static ProfileAppItem wrapProfileItem(UserRegistry userRegistry, LauncherActivityInfo info) {
        return new ProfileAppItem(info.getComponentName(), userRegistry.getSerialNumber(info.getUser()));
    }

    // Turns an identifier such as "some_name2" into "Some Name 2".
    public static CharSequence toDisplayName(String name) {
        boolean digitSpaceAdded = false;
        char[] chars = new char[name.length()];
        name.getChars(0, chars.length, chars, 0);
        StringBuilder buff = new StringBuilder();
        boolean underScoreAdded = false;

        // Only the first digit that does not directly follow an underscore gets a space before it,
        // and runs of underscores collapse into one space. The first character and any character
        // after an underscore are upper-cased. So "a1b2" gives "A 1b2", "2x" gives " 2x", and an
        // empty name gives an empty builder.
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (Character.isDigit(ch) && !digitSpaceAdded && !underScoreAdded) {
                buff.append(' ');
                digitSpaceAdded = true;
            }
            if (ch == '_') {
                if (!underScoreAdded) {
                    buff.append(' ');
                    underScoreAdded = true;
                }
            }
            else {
                if (underScoreAdded || i == 0)
                    ch = Character.toUpperCase(ch);
                buff.append(ch);
                underScoreAdded = false;
            }
        }
        return buff;
    }

    @Deprecated
    public static int getIconColor(Bitmap bitmap) {
        return 0;
    }

    public static double lerp(double a, double b, double c) {
        // Blends linearly from a to b by c: c of 0 gives a, c of 1 gives b, and a 10, b 20, c 0.25
        // gives 12.5. Values of c outside 0 to 1 extrapolate.
        return a * (1.0 - c) + (b * c);
    }

    // Encodes an index the way Collections.binarySearch reports a missing element.
    public static int encodeInsertionPoint(int index) {
        // Index 0 maps to -1 and index 3 to -4, so any index of zero or more gives a negative
        // result, and -(result + 1) recovers the index.
        return -(index + 1);
    }

    /**
     * With 4 processors the pool keeps 5 core threads and allows 9. Because the queue has no
     * bound, ThreadPoolExecutor queues new work once the core threads are busy instead of adding
     * threads, and the one-second keep-alive applies only to threads above the core count.
     */
    private static final int availableCpus = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = availableCpus + 1;
    private static final int maxPoolSize = availableCpus * 2 + 1;
    public static final Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
}
