/*
 * Manages the selected icon pack. The choice is kept in preferences as a package and a label, the
 * parsed pack is loaded lazily from the pack's appfilter XML and cached until the selection
 * changes, and a category list is cached only for the selected package. pickIconPack and show list
 * the available packs, clear a stored selection that is no longer listed and open the matching
 * dialog. clearIconOverride and setIconOverride hand a single item to AddItemTask or to an
 * IconPackMode.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Xml;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.settings.SettingsScreen;
import dralalio.launcher.util.SettingsDialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackManager {

    private final AppComponents launcher;
    private Context context;

    /**
     * loaded is false until getIconPack runs and is reset by setIconPack, so the next getIconPack
     * call reparses the pack.
     */
    private boolean loaded;
    private IconPack iconPack;

    /**
     * Last list built by loadIconPacks; null until the first load.
     */
    private List<LauncherInfo> availablePacks;

    /**
     * Categories of the selected pack, or null after a selection change or clearCachedCategories.
     */
    private List<IconInfo> cachedCategories;

    public IconPackManager(AppComponents launcher) {
        this.launcher = launcher;
        context = launcher.context;
    }

    public List<IconInfo> getIconCategories(IconPackDrawables iconPack) {
        // Objects.equals also matches when both packages are null; a request for any other pack
        // returns null.
        if (Objects.equals(getIconPackPackage(), iconPack.getPackageName())) {
            return cachedCategories;
        }

        return null;
    }

    public void putIconCategories(IconPackDrawables iconPack, List<IconInfo> categories) {
        // Categories for a pack that is not selected are dropped, so the cache never holds another
        // pack's list.
        if (Objects.equals(getIconPackPackage(), iconPack.getPackageName())) {
            cachedCategories = categories;
        }
    }

    public void clearCachedCategories() {
        cachedCategories = null;
    }

    public String getIconPackPackage() {
        return launcher.preferences.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null);
    }

    /**
     * Either argument may be null, as in the removal and stale-selection paths, which store nulls
     * to clear the selection.
     */
    public void setIconPack(String packageName, String label) {
        loaded = false;

        launcher.preferences.edit()
                .putString("dralalio.launcher.key.ICON_PACK_PACKAGE", packageName)
                .putString("dralalio.launcher.key.ICON_PACK_LABEL", label)
                .apply();

        clearCachedCategories();
    }

    public String getIconPackLabel() {
        String label = launcher.preferences.getString("dralalio.launcher.key.ICON_PACK_LABEL", null);
        if (label == null) {
            // Without a stored label, the localized "none" string is shown.
            label = context.getString(R.string.icon_pack_none);
        }
        return label;
    }

    public IconPack getIconPack() {
        if (!loaded) {
            // loaded is set before loading, so a failed load is not retried: iconPack stays null
            // until setIconPack clears the flag.
            loaded = true;

            String packageName = getIconPackPackage();

            if (packageName != null) {
                try {
                    iconPack = loadIconPack(context, packageName);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    iconPack = null;
                }
            } else {
                iconPack = null;
            }
        }

        return iconPack;
    }

    /**
     * Compares against the already loaded iconPack field, not the preference, so nothing happens
     * if getIconPack has not loaded a pack. When a removed item belongs to the pack's package, the
     * selection is cleared and ItemUpdateTask starts with 2, once per matching item.
     */
    public void onItemsRemoved(List<ItemInfo> items) {
        if (iconPack != null) {
            for (ItemInfo item : items) {
                if (Objects.equals(item.getBadgeTarget().getPackageName(), iconPack.getPackageName())) {
                    setIconPack(null, null);
                    ItemUpdateTask.start(launcher, 2);
                }
            }
        }
    }

    public void pickIconPack(Activity activity, SettingsScreen settingsScreen) {
        // A separate manager is created and told to reload, so the list reflects the packs
        // currently resolvable.
        IconPackManager iconPackManager = new IconPackManager(launcher);
        List<LauncherInfo> packs = iconPackManager.loadIconPacks(true);

        String packageName = getIconPackPackage();
        if (packageName != null) {
            boolean found = false;

            for (LauncherInfo packInfo : packs) {
                if (Objects.equals(packInfo.getPackageName(), packageName)) {
                    found = true;
                    break;
                }
            }

            // A stored package absent from the fresh list is cleared from preferences, the
            // settings screen is refreshed and ItemUpdateTask starts with 2.
            if (!found) {
                ErrorReporter.logException(new RuntimeException("Selected icon pack not found!"));

                setIconPack(null, null);
                settingsScreen.updateIconPack();

                ItemUpdateTask.start(launcher, 2);
            }
        }

        // An empty list shows the "no icon pack" dialog; otherwise the picker gets the list and
        // the stored package.
        if (packs.size() == 0) {
            SettingsDialogs.showNoIconPackDialog(launcher, activity);
        } else {
            SettingsDialogs.showIconPackDialog(launcher, settingsScreen, activity, packs, packageName);
        }
    }

    /**
     * Same stale-selection check as pickIconPack, but opens the per-app icon chooser for a single
     * item and has no settings screen to refresh.
     */
    public void show(Activity activity, AppInfoItem item) {
        IconPackManager iconPackManager = new IconPackManager(launcher);
        List<LauncherInfo> packs = iconPackManager.loadIconPacks(true);

        String packageName = getIconPackPackage();
        if (packageName != null) {
            boolean found = false;

            for (LauncherInfo packInfo : packs) {
                if (Objects.equals(packInfo.getPackageName(), packageName)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                ErrorReporter.logException(new RuntimeException("Selected icon pack not found!"));

                setIconPack(null, null);
                ItemUpdateTask.start(launcher, 2);
            }
        }

        if (packs.size() == 0) {
            SettingsDialogs.showNoIconPackDialog(launcher, activity);
        } else {
            SettingsDialogs.showAppIconDialog(launcher, activity, packs, packageName, item);
        }
    }

    /**
     * force ignores the cached list and queries again. Each action string in
     * R.array.icon_pack_launchers is resolved to activities, and every resolving package with a
     * non-empty application label becomes an entry; packages whose info cannot be read are logged
     * and skipped.
     */
    private List<LauncherInfo> loadIconPacks(boolean force) {
        if (availablePacks == null || force) {
            availablePacks = new ArrayList<>();

            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = new ArrayList<>();

            for (String intentAction : context.getResources().getStringArray(R.array.icon_pack_launchers)) {
                Intent intent = new Intent(intentAction);
                resolveInfos.addAll(packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA));
            }

            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    CharSequence label = packageManager.getApplicationLabel(appInfo);
                    if (!TextUtils.isEmpty(label)) {
                        availablePacks.add(new LauncherInfo(packageName, label.toString()));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    ErrorReporter.logException(e);
                }
            }
        }

        // Sorting runs on every call, including when the cached list is returned, and sorts that
        // list in place.
        Collections.sort(availablePacks, (a,b) -> compareByLabel(a,b));

        return availablePacks;
    }

    /**
     * Uses String.compareTo, which is case-sensitive and orders by UTF-16 code unit: "Zeta" (Z is
     * 90) sorts before "alpha" (a is 97).
     */
    private static int compareByLabel(LauncherInfo a, LauncherInfo b) {
        return a.getLabel().compareTo(b.getLabel());
    }

    /**
     * Walks every start tag of the pack's appfilter resource once. item tags with both component
     * and drawable attributes fill the component-to-drawable map, iconback, iconupon and iconmask
     * take an image name from getImageAttribute, and scale sets the factor, which defaults to 1.0.
     * Known tags that carry nothing used here are ignored, and unknown tags are logged.
     */
    private static IconPack loadIconPack(Context context, String iconPackPackage) throws IOException, XmlPullParserException {
        // Load appfilter.xml from icon pack package
        XmlPullParser appFilterXml = openXmlResource(context, iconPackPackage, "appfilter");

        Map<String, String> iconPackResources = new ArrayMap<>();
        String iconBackCandidate = null;
        String iconUponCandidate = null;
        String iconMaskCandidate = null;
        float scaleFactorCandidate = 1.0f;

        // If the resource cannot be opened, the loop is skipped and the pack is built with an
        // empty map and no mask images.
        while (appFilterXml != null) {

            // Errors from next() are outside the per-tag try, so they propagate to the caller,
            // where getIconPack logs them and leaves no pack.
            int event = appFilterXml.next();

            if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (event != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = appFilterXml.getName();

            try {
                switch (name) {
                    case "item": {
                        String componentStr = appFilterXml.getAttributeValue(null, "component");
                        String drawableName = appFilterXml.getAttributeValue(null, "drawable");
                        if (drawableName != null && componentStr != null) {
                            // A repeated component keeps the last drawable listed, since put
                            // overwrites.
                            iconPackResources.put(componentStr, drawableName);
                        }
                        break;
                    }

                    case "iconback":
                        iconBackCandidate = getImageAttribute(appFilterXml);
                        break;

                    case "iconupon":
                        iconUponCandidate = getImageAttribute(appFilterXml);
                        break;

                    case "iconmask":
                        iconMaskCandidate = getImageAttribute(appFilterXml);
                        break;

                    case "scale":
                        String factorStr = appFilterXml.getAttributeValue(null, "factor");
                        // A missing factor makes parseFloat throw; the catch below logs it and the
                        // previous factor stays.
                        scaleFactorCandidate = Float.parseFloat(factorStr);
                        break;

                    case "icon-pack":
                    case "resources":
                    case "iconbelow":
                    case "Image":
                    case "version":
                    case "category":
                    case "itemfolx":
                    case "folder":
                    case "DockMenuAppIcon":
                    case "itema":
                    case "tem":
                    case "Item":
                    case "string-array":
                    case "iconxfer":
                    case "iconshadow":
                    case "iconsettings":
                    case "dynamic-clock":
                    case "config":
                    case "AppIcon":
                    case "calendar":
                    case "appfilter":
                    case "exec":
                        break;

                    default:
                        String message = "Default attribute for icon pack " + iconPackPackage + ": " + name;
                        ErrorReporter.logException(new RuntimeException(message));
                        break;
                }

            } catch (Exception e) {
                // Log and continue reading others
                ErrorReporter.logException(e);
            }
        }

        return new IconPack(context, iconPackPackage, iconPackResources, iconBackCandidate,
                iconUponCandidate, iconMaskCandidate, scaleFactorCandidate);
    }

    /**
     * Returns the first present attribute in the order img, img0, img1, img2, img3, or null if
     * none is set.
     */
    private static String getImageAttribute(XmlPullParser appFilterXml) {
        String result = appFilterXml.getAttributeValue(null, "img");
        if (result == null) {
            result = appFilterXml.getAttributeValue(null, "img0");
        }
        if (result == null) {
            result = appFilterXml.getAttributeValue(null, "img1");
        }
        if (result == null) {
            result = appFilterXml.getAttributeValue(null, "img2");
        }
        if (result == null) {
            result = appFilterXml.getAttributeValue(null, "img3");
        }
        return result;
    }

    public static XmlPullParser openXmlResource(Context context, String iconPackPackage, String name) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Resources res = packageManager.getResourcesForApplication(iconPackPackage);

            // getIdentifier returns 0 when the package has no xml resource of that name; the file
            // is then read from the pack's assets as name.xml in UTF-8.
            int resId = res.getIdentifier(name, "xml", iconPackPackage);

            XmlPullParser xpp;
            if(resId != 0) {
                xpp = packageManager.getXml(iconPackPackage, resId, null);
            } else {
                xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(res.getAssets().open(name + ".xml"), Xml.Encoding.UTF_8.toString());
            }

            return xpp;

        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            ErrorReporter.logException(e);
        }

        // Any lookup or parser setup failure is logged and yields null, which loadIconPack treats
        // as an empty file.
        return null;
    }

    public void clearIconOverride(AppInfoItem item) {
        // Runs AddItemTask with a null icon for this item, reloading its stored record in the
        // background.
        new AddItemTask().execute(new AddItemTask.AddItemParams[]{new AddItemTask.AddItemParams(launcher, item, null)});
    }

    public void setIconOverride(AppInfoItem item, IconPackDrawables iconPack) {
        // Switches the launcher into an IconPackMode for this item and pack.
        launcher.modeController.setMode(new IconPackMode(launcher, iconPack, item), true);
    }
}
