/*
 * Loads launcher icons and turns them into bitmaps of uniform size. init reads the chosen size
 * index from preferences, converts it to pixels and derives a resource density from that size;
 * later resource loads use this density. loadIconBitmap picks a source drawable in this order: the
 * icon pack, then the app's round icon from its manifest, then the system icon. It may wrap that
 * drawable with IconComposer, normalises it onto a fixed-size square canvas, and badges it for
 * users other than the launcher's own. Static helpers convert between drawables, bitmaps and PNG
 * or JPEG byte arrays.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

public class IconLoader {

    private AppComponents launcher;
    private Context context;
    private int iconSize;
    private int density;
    private IconPackManager iconPackManager;
    private PackageManager packageManager;

    /**
     * The fields must be assigned in this order: getIconSizeType needs launcher and context, and
     * the density is chosen from the pixel size computed just before it.
     */
    public void init(AppComponents launcher) {
        this.launcher = launcher;
        this.context = launcher.context;
        this.iconSize = getIconSizePx(getIconSizeType());
        this.density = findNearestDensity(iconSize);
        this.iconPackManager = launcher.iconPackManager;
        this.packageManager = context.getPackageManager();
    }

    public void applyIconSize(View view) {
        setViewSize(view, iconSize);
    }

    public void applyReducedIconSize(View view) {
        // Shrinks the view to about 11/12 of the icon size; a 144 px icon gives 132 px after
        // truncation.
        int reducedSize = (int) (iconSize * 0.9167);
        setViewSize(view, reducedSize);
    }

    /**
     * The view must already have layout parameters. Width and height are both set to size, so the
     * view becomes square.
     */
    public void setViewSize(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = size;
        params.width = size;
        view.setLayoutParams(params);
    }

    public int getIconSizeType() {
        // Falls back to the resource default when the preference has never been stored.
        return launcher.preferences.getInt(
                "dralalio.launcher.key.ICON_SIZE_TYPE",
                context.getResources().getInteger(R.integer.default_icon_size_type)
        );
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public boolean isUseRoundIcons() {
        return launcher.preferences.getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false);
    }

    /**
     * Returns null when the application's resources cannot be found or the activity has no icon
     * resource id.
     */
    public Drawable loadActivityIcon(ActivityInfo activityInfo) {
        PackageManager pm = context.getPackageManager();
        Resources resources;
        try {
            resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException unused) {
            return null;
        }
        if (resources != null) {
            int iconId = activityInfo.getIconResource();
            if (iconId != 0) {
                return loadDrawableForDensity(resources, iconId);
            }
        }
        return null;
    }

    private Drawable loadDrawableForDensity(Resources resources, int iconResId) {
        try {
            return resources.getDrawableForDensity(iconResId, getDensity());
        } catch (Resources.NotFoundException e) {
            ErrorReporter.logException(e);
            return null;
        }
    }

    public int getDensity() {
        return density;
    }

    /**
     * Accepts size indices 0 to 5, each mapped to its own dimension resource. The result is in
     * pixels for the current display.
     */
    public int getIconSizePx(int sizeIdx) {
        int sizeId;
        switch (sizeIdx) {
            case 0:
                sizeId = R.dimen.app_icon_size_1;
                break;
            case 1:
                sizeId = R.dimen.app_icon_size_2;
                break;
            case 2:
                sizeId = R.dimen.app_icon_size_3;
                break;
            case 3:
                sizeId = R.dimen.app_icon_size_4;
                break;
            case 4:
                sizeId = R.dimen.app_icon_size_5;
                break;
            case 5:
                sizeId = R.dimen.app_icon_size_6;
                break;
            default:
                sizeId = -1;
        }

        return context.getResources().getDimensionPixelSize(sizeId);
    }

    /**
     * Uses the same 0 to 5 indices as getIconSizePx and returns the display label for each size.
     */
    public String getIconSizeName(int sizeIdx) {
        int sizeId;
        switch (sizeIdx) {
            case 0:
                sizeId = R.string.icon_size_type_smallest;
                break;
            case 1:
                sizeId = R.string.icon_size_type_smaller;
                break;
            case 2:
                sizeId = R.string.icon_size_type_small;
                break;
            case 3:
                sizeId = R.string.icon_size_type_medium;
                break;
            case 4:
                sizeId = R.string.icon_size_type_large;
                break;
            case 5:
                sizeId = R.string.icon_size_type_larger;
                break;
            default:
                sizeId = -1;
        }

        return context.getString(sizeId);
    }

    /**
     * Picks the smallest density whose 48 dp baseline icon is at least px pixels wide. The loop
     * walks down from 640 and every qualifying density overwrites result, so the last one kept is
     * the lowest. For px 96, the densities 640, 480 and 320 give 192, 144 and 96 px and qualify,
     * while 240 gives only 72, so the result is 320. If no density reaches px, as with px 200,
     * result stays 640.
     */
    public int findNearestDensity(int px) {
        final int[] densities = new int[] { 120, 160, 213, 240, 320, 480, 640 };
        final int baseDensity = 48;

        // define initial to the highest density
        int result = densities[densities.length - 1];
        for (int i = densities.length - 1; i >= 0; i--) {
            int value = densities[i];

            // calculate the size in pixels
            float size = value * baseDensity / 160f;

            if (size >= px) {
                result = value;
            }
        }

        return result;
    }

    /**
     * A non-null defaultIcon skips every lookup and is only normalised and badged. The composer is
     * applied only when an icon pack is set but has no icon for this component, and then only to
     * the fallback icon found afterwards.
     */
    public Bitmap loadIconBitmap(LauncherActivityInfo info, IconPack iconPack, IconComposer iconComposer, Drawable defaultIcon, boolean roundIcon) {
        ComponentName component = info.getComponentName();

        if (defaultIcon == null) {
            boolean useIconComposer = false;
            if (iconPack != null) {
                defaultIcon = iconPack.loadIcon(component);
                if (defaultIcon == null) {
                    useIconComposer = true;
                }
            }
            if (defaultIcon == null && roundIcon) {
                // Check for round icon
                defaultIcon = loadRoundIconFromManifest(component);
            }

            if (defaultIcon == null) {
                try {
                    // Uses the density held by launcher.iconLoader, not this instance's field, so
                    // the two can differ.
                    defaultIcon = info.getIcon(launcher.iconLoader.getDensity());
                } catch (Resources.NotFoundException e) {
                    ErrorReporter.logException(e);
                }
            }
            if (useIconComposer && defaultIcon != null && iconComposer != null) defaultIcon = iconComposer.compose(defaultIcon);

            // Returns null only when no source produced a drawable.
            if (defaultIcon == null) return null;
        }

        Bitmap normalizedIcon = renderNormalizedIcon(defaultIcon);
        return applyUserBadge(normalizedIcon, info.getUser());
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapIconDrawable, or a BitmapDrawable that
     * holds a bitmap. Anything else is drawn into a new ARGB bitmap at its intrinsic size.
     * Drawables without an intrinsic size, such as a ColorDrawable, get a 1×1 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapIconDrawable) {
            return ((BitmapIconDrawable) drawable).getBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b != null) {
                return b;
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap renderNormalizedIcon(Drawable icon) {
        // Every normalised icon has this fixed square size, which does not depend on the user's
        // size preference.
        int targetSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);

        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            // Gives a PaintDrawable the target size as its intrinsic size, so IconNormalizer
            // measures it at that size.
            painter.setIntrinsicWidth(targetSize);
            painter.setIntrinsicHeight(targetSize);
        } else if (icon instanceof BitmapDrawable) {
            // Ensure the bitmap has a density.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // A bitmap without a density would report its raw pixel size. Setting the display
            // density makes the drawable's intrinsic size follow the screen.
            if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            }
        }
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();

        final Bitmap bitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // Scale the icon proportionally to the icon dimensions
        final float scale = IconNormalizer.getInstance(targetSize).computeScale(icon);

        // Scaling about the centre keeps a shrunk icon centred; scale 0.9 on a 192 px canvas
        // leaves a 9.6 px margin on every side.
        canvas.scale(scale, scale, targetSize / 2, targetSize / 2);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);

        return bitmap;
    }

    public Bitmap applyUserBadge(Bitmap unbadgedBitmap, UserHandle user) {
        // Icons for the launcher's own user are returned without a badge.
        if (launcher.userRegistry.isMyUser(user)) {
            return unbadgedBitmap;
        }
        // SquareBitmapDrawable reports the bitmap's width as both of its intrinsic dimensions. If
        // no badged bitmap comes back, the unbadged one is kept.
        Bitmap badge = toBitmap(packageManager.getUserBadgedIcon(new SquareBitmapDrawable(unbadgedBitmap), user));
        return badge != null ? badge : unbadgedBitmap;
    }

    private Drawable loadRoundIconFromManifest(ComponentName componentName) {
        String roundIcon = null;
        Map<String, String> attrMap = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(componentName.getPackageName());
            parser = resources.getAssets().openXmlResourceParser("AndroidManifest.xml");
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlResourceParser.START_TAG) continue;
                String tag = parser.getName();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attrMap.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }

                if (attrMap.containsKey("icon")) {
                    if (tag.equals("application")) {
                        roundIcon = attrMap.get("roundIcon");
                    } else if (tag.equals("activity") || tag.equals("activity-alias")) {
                        if (attrMap.containsKey("name") && Objects.equals(attrMap.get("name"), componentName.getClassName())) {
                            roundIcon = attrMap.get("roundIcon");
                            break;
                        }
                    }
                }

                // Attributes are collected per start tag, so the map is emptied before the next
                // tag; attributes of every other tag are read and then discarded.
                attrMap.clear();
            }
            if (roundIcon != null) {
                int iconId = Integer.parseInt(roundIcon.substring(1));
                return resources.getDrawableForDensity(iconId, getDensity());
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | IOException | XmlPullParserException | NumberFormatException | IndexOutOfBoundsException ignored) {

        } finally {
            // The parser is closed on every path, including the early break and the swallowed
            // exceptions.
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        // Preallocates the raw ARGB size of 4 bytes per pixel; a 192×192 bitmap reserves 147,456
        // bytes.
        int estimatedSize = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(estimatedSize);

        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            ErrorReporter.logException("Could not write bitmap", e);
        }
        return null;
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        if (bitmap == null) return null;

        int estimatedSize = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(estimatedSize);

        try {
            // JPEG at quality 80 gives up some detail for size, and the format has no alpha
            // channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            ErrorReporter.logException("Could not write bitmap", e);
        }
        return null;
    }

    /**
     * Returns null for null input, for data that cannot be decoded, and for any decoder exception.
     */
    public static BitmapIconDrawable decodeBytes(byte[] bytes) {
        if (bytes == null) return null;
        Bitmap image;
        try {
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
        } catch (Exception ex) {
            return null;
        }
        return image != null ? new BitmapIconDrawable(image) : null;
    }

    /**
     * Presents a bitmap using its width as both intrinsic dimensions.
     */
    private static class SquareBitmapDrawable extends BitmapDrawable {
        public SquareBitmapDrawable(Bitmap bitmap) {
            super(null, bitmap);
        }

        @Override
        public int getIntrinsicHeight() {
            return getBitmap().getWidth();
        }

        @Override
        public int getIntrinsicWidth() {
            return getBitmap().getWidth();
        }
    }

    /**
     * One entry in the list of icon size choices; the default flag only changes its label.
     */
    public static class IconSizeOption {

        private int sizeType;
        private boolean isDefault;
        private final AppComponents launcher;

        public IconSizeOption(AppComponents launcher, int sizeType) {
            this.sizeType = sizeType;
            this.launcher = launcher;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IconSizeOption)) return false;
            IconSizeOption that = (IconSizeOption) o;
            return sizeType == that.sizeType;
        }

        @Override
        public String toString() {
            if (isDefault) {
                return launcher.context.getString(R.string.icon_size_type_default_string, launcher.iconLoader.getIconSizeName(sizeType));
            } else {
                return launcher.iconLoader.getIconSizeName(sizeType);
            }
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        public int getSizeType() {
            return sizeType;
        }
    }
}
