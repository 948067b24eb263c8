/*
 * Builds database entities for widgets, pinned shortcuts, legacy install-shortcut intents, apps
 * and widget previews from platform data. Each factory reads labels and icons, renders icons to
 * bitmaps, derives an icon color and encodes the bitmap as PNG bytes, or as JPEG for widget
 * previews. Most of them return null instead of a partial entity when a required piece is missing,
 * and several log through ErrorReporter, so callers must check the result.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;
import dralalio.launcher.util.HomeLayoutMetrics;
import dralalio.launcher.util.LauncherUtils;

import java.util.Set;

public class EntityFactory {
    /**
     * Creates a widget row with id 0 and width 0. The height comes from the layout helper, and the
     * color is taken from the preview image.
     */
    public static WidgetEntity createWidgetItem(int widgetId, AppWidgetProviderInfo widget, AppComponents appComp) {
        Context context = appComp.context;

        Drawable preview = widget.loadPreviewImage(context, 0);
        Bitmap icon = IconLoader.toBitmap(preview);
        int iconColor = LauncherUtils.getIconColor(icon);
        int height = appComp.layoutHelper.getWidgetHeight(widget);

        WidgetEntity entity = new WidgetEntity();
        entity.id = 0;
        entity.widgetId = widgetId;
        entity.packageName = widget.provider.getPackageName();
        entity.className = widget.provider.getClassName();
        entity.width = 0;
        entity.height = height;
        entity.label = widget.loadLabel(context.getPackageManager());
        entity.iconColorVibrant = iconColor;
        entity.timeStamp = System.currentTimeMillis();
        return entity;
    }

    /**
     * Converts a ShortcutInfoBase into an NscEntity under the given key, storing intents and
     * categories as newline-separated text. A user of -1 is logged and yields null before any
     * field is filled, although the icon has already been rendered by then.
     */
    public static NscEntity createItemRecord(ShortcutInfoBase info, AppComponents appComponents, int key) {
        final Drawable iconDrawable = info.getIcon(appComponents.iconLoader.getDensity());
        Bitmap icon = null;
        if (iconDrawable != null) {
            icon = appComponents.iconLoader.renderNormalizedIcon(iconDrawable);
        }
        long user = info.getUser();
        if (user == -1) {
            RuntimeException exception = new RuntimeException("user not serialized");
            ErrorReporter.logException(exception);
            return null;
        }
        NscEntity entity = new NscEntity();
        entity.id = key;
        entity.shortcutId = info.getId();
        int flags = 0;
        // Each property sets its own bit: declared 2, dynamic 4, enabled 8, pinned 16, and 32 when
        // LauncherUtils.isApi25OrLater is false. Example: a dynamic, enabled, unpinned shortcut
        // with that flag true gives 4 | 8 = 12.
        flags |= info.isDynamic() ? 4 : 0;
        flags |= info.isEnabled() ? 8 : 0;
        flags |= info.isPinned() ? 16 : 0;
        flags |= info.isDeclaredInManifest() ? 2 : 0;
        flags |= LauncherUtils.isApi25OrLater ? 0 : 32;
        entity.flags = flags;
        entity.rank = info.getRank();
        entity.packageName = info.getPackageName();
        ComponentName activity = info.getActivity();
        if (activity != null) {
            entity.className = activity.getClassName();
        }
        Intent[] intents = info.getIntents();
        String intentString = null;
        if (intents != null) {
            // Each non-null intent URI is followed by a newline, which acts as the separator. A
            // URI that itself contains a newline could not be split back, so it throws instead. An
            // empty array yields an empty string, while a null array leaves the field null.
            StringBuilder intentBuilder = new StringBuilder();
            for (Intent intent : intents) {
                if (intent != null) {
                    String uri = intent.toUri(0);
                    if (!uri.contains("\n")) {
                        intentBuilder.append(uri).append("\n");
                    } else {
                        throw new RuntimeException();
                    }
                }
            }
            intentString = intentBuilder.toString();
        }
        Set<String> categorySet = info.getCategories();
        String categoryString = null;
        if (categorySet != null) {
            // Categories use the same newline format and rules as the intents above, in the set's
            // iteration order.
            StringBuilder categoryBuilder = new StringBuilder();
            for (String category : categorySet) {
                if (category != null) {
                    if (!category.contains("\n")) {
                        categoryBuilder.append(category).append("\n");
                    } else {
                        throw new RuntimeException();
                    }
                }
            }
            categoryString = categoryBuilder.toString();
        }
        entity.startIntent = intentString;
        entity.categories = categoryString;
        entity.shortLabel = info.getShortLabel();
        entity.longLabel = info.getLongLabel();
        // Without an icon, both the icon bytes and the icon color stay at their defaults.
        if (icon != null) {
            entity.icon = IconLoader.toPngBytes(icon);
            entity.iconColor = LauncherUtils.getIconColor(icon);
        }
        entity.timeStamp = info.getLastModified();
        entity.disabledMessage = info.getDisabledMessage();
        entity.user = user;
        return entity;
    }

    /**
     * Prefers the intent's explicit package and falls back to its component's package. Returns
     * null when neither is set or the intent itself is null.
     */
    private static String getTargetPackage(final Intent launchIntent) {
        if (launchIntent == null) {
            return null;
        }
        String packageName = launchIntent.getPackage();
        if (packageName == null) {
            packageName = launchIntent.getComponent() == null ? null : launchIntent.getComponent().getPackageName();
        }
        return packageName;
    }

    /**
     * Builds a ShortcutEntity from a legacy install-shortcut intent whose extras carry the target
     * intent, name and icon. Returns null when no target intent is present. defaultPackageName is
     * used only when the target intent names no package or component.
     */
    public static ShortcutEntity createShortcutItem(final Intent data, final AppComponents appComponents, int key,
                                                    final String defaultPackageName) {
        final long insertTime = System.currentTimeMillis();
        // get icon, title and intent from the received Intent
        final Intent.ShortcutIconResource iconResource =
                data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        if (intent == null) {
            return null;
        }
        // The flag is added before the intent is serialized below, so the stored URI carries it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        CharSequence label = LauncherUtils.resolveLabel(appComponents.context, intent, name);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // A bitmap in the extras wins, and the icon resource is consulted only when that bitmap is
        // absent. A package that can't be found is logged and leaves the icon null.
        if ((icon == null) && (iconResource != null)) {
            Resources resources = null;
            try {
                PackageManager packageManager = appComponents.context.getPackageManager();
                resources = packageManager.getResourcesForApplication(iconResource.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorReporter.logException(e);
            }
            if (resources != null) {
                final int id = resources.getIdentifier(iconResource.resourceName, null, null);
                // For a state list, the drawable for the current state is taken. Only a bitmap gives
                // the icon: a vector or shape, or a name that is not found (id 0), leaves it null.
                Drawable drawable = id == 0 ? null : resources.getDrawable(id, null);
                if (drawable instanceof StateListDrawable) {
                    drawable = drawable.getCurrent();
                }
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) drawable).getBitmap();
                }
            }
        }
        String targetPackage = getTargetPackage(intent);
        String packageName;
        if (targetPackage != null) {
            packageName = targetPackage;
        } else {
            packageName = defaultPackageName;
        }
        int iconColor = LauncherUtils.getIconColor(icon);
        ShortcutEntity entity = new ShortcutEntity();
        entity.id = key;
        entity.intentDescription = intent.toUri(0);
        // className holds the same intent URI string as intentDescription.
        entity.className = intent.toUri(0);
        entity.packageName = packageName;
        entity.label = label;
        // The sort key is derived from the resolved label.
        entity.correctedLabel = IconCache.toSortKey(label);
        if (icon != null) {
            entity.icon = IconLoader.toPngBytes(icon);
            entity.iconColorVibrant = iconColor;
        }
        entity.timeStamp = insertTime;
        return entity;
    }

    /**
     * Delegates with key 0.
     */
    public static ShortcutEntity createAppItem(AppComponents appComponents, AppEntry appEntry) {
        return createAppItemAt(appComponents, appEntry, 0);
    }

    /**
     * Returns null if the app's icon can't be loaded. Otherwise the icon is normalized before
     * encoding, and the entity is marked with type 3.
     */
    public static ShortcutEntity createAppItemAt(AppComponents appComponents, AppEntry appEntry, int key) {
        final long insertTime = System.currentTimeMillis();
        final Drawable iconDrawable = appEntry.loadIcon(appComponents);
        if (iconDrawable == null) {
            return null;
        }
        Bitmap bitmap = appComponents.iconLoader.renderNormalizedIcon(iconDrawable);
        int iconColor = LauncherUtils.getIconColor(bitmap);

        ComponentName componentName = appEntry.getComponent();
        ShortcutEntity shortcutEntity = new ShortcutEntity();
        shortcutEntity.id = key;
        shortcutEntity.packageName = componentName.getPackageName();
        shortcutEntity.className = componentName.getClassName();
        shortcutEntity.label = appEntry.loadLabel();

        shortcutEntity.icon = IconLoader.toPngBytes(bitmap);
        shortcutEntity.iconColorVibrant = iconColor;

        shortcutEntity.timeStamp = insertTime;
        shortcutEntity.type = 3;
        return shortcutEntity;
    }

    public static ShortcutEntity createWidgetPreviewItem(
            AppComponents appComponents,
            PackageManager packageManager,
            AppWidgetProviderInfo widget) {
        Context context = appComponents.context;
        Bitmap appWidgetPreview = null;
        try {
            // The preview image is preferred, and the provider icon is used only when the preview
            // gives no bitmap. Any exception while loading either one is logged and treated as no
            // bitmap.
            appWidgetPreview = IconLoader.toBitmap(widget.loadPreviewImage(context, 0));
            if (appWidgetPreview == null) {
                appWidgetPreview = IconLoader.toBitmap(widget.loadIcon(context, 0));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (appWidgetPreview == null) {
            ErrorReporter.logException(new RuntimeException("Widget bitmap is null"));
            return null;
        }
        int iconColor = LauncherUtils.getIconColor(appWidgetPreview);

        ShortcutEntity shortcutEntity = new ShortcutEntity();
        shortcutEntity.id = 0;
        shortcutEntity.height = HomeLayoutMetrics.computeWidgetHeightFromBitmap(appWidgetPreview,
                appComponents, widget);

        // A height of zero or less would give a scale of zero or less below, so the widget is
        // rejected with a logged error.
        if (shortcutEntity.height <= 0) {
            ErrorReporter.logException(new RuntimeException("widget height is 0"));
            return null;
        }

        float sizeRestriction = 1000 * 1000; //widgets larger than this are not allowed i.d. 1MB bitmaps
        // Size in bytes at four bytes per pixel. The square root turns the byte limit into a
        // per-side factor, because scaling both sides by s scales the bytes by s squared. Example:
        // an 800x600 preview is 1,920,000 bytes, so sqrt(1,000,000 / 1,920,000) is about 0.72.
        // With an entity height of 300, the height ratio 300/600 = 0.5 is smaller, so the preview
        // becomes 400x300.
        int length = appWidgetPreview.getWidth() * appWidgetPreview.getHeight() * 4;
        double scale = Math.min(Math.sqrt(sizeRestriction / length),
                (float) shortcutEntity.height / (float) appWidgetPreview.getHeight());
        // Only shrinks: a preview already within both limits keeps its size.
        if (scale < 1) {
            appWidgetPreview = Bitmap.createScaledBitmap(appWidgetPreview,
                    (int) Math.round(appWidgetPreview.getWidth() * scale),
                    (int) Math.round(appWidgetPreview.getHeight() * scale), true);
        }

        Bitmap newWidgetBitmap = null;
        try {
            // Any failure while creating the copy is logged and yields null.
            newWidgetBitmap = Bitmap.createBitmap(
                    appWidgetPreview.getWidth(),
                    appWidgetPreview.getHeight(),
                    appWidgetPreview.getConfig());
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (newWidgetBitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(newWidgetBitmap);
        // Filling with grey first gives transparent preview areas a solid background, because the
        // JPEG encoding below has no alpha channel.
        canvas.drawColor(ContextCompat.getColor(context, R.color.grey_100));
        canvas.drawBitmap(appWidgetPreview, 0, 0, null);

        ComponentName provider = widget.provider;
        shortcutEntity.packageName = provider.getPackageName();
        shortcutEntity.className = provider.getClassName();
        shortcutEntity.label = widget.loadLabel(packageManager);
        shortcutEntity.icon = IconLoader.toJpegBytes(newWidgetBitmap);
        shortcutEntity.iconColorVibrant = iconColor;
        shortcutEntity.timeStamp = System.currentTimeMillis();
        // Widget previews get type 2 and id 0.
        shortcutEntity.type = 2;
        return shortcutEntity;
    }
}
