/*
 * Builds and refreshes AppEntity records for launcher activities. Each record gets a label, a sort
 * key, an icon encoded as PNG bytes, a category slot and a starting rank. The constructor reads
 * the icon pack, its composer and the round-icon setting once, captures a single loadTime, and
 * queries the package manager for every category, so one instance serves a whole batch of
 * createEntry calls and every entry it stamps shares the same time. Entity flag bits 0x20 and 0x40
 * mark a custom label and an icon built from a supplied drawable, and later reloads respect them.
 * The static toSortKey turns labels into uppercase Latin keys for sorting.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.HomeActivityHolder;
import dralalio.launcher.util.LauncherUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class IconCache {
    private final AppComponents launcher;
    private final PackageManager packageManager;
    /**
     * Entities whose lastUpdatedDate is at or after this value are re-stamped by markUpdated; the
     * default of -1 admits every non-negative date.
     */
    private final long cutoffTime;
    private CategoryIndex categoryIndex;
    private final boolean roundIcons;
    private final IconPack iconPack;
    private final IconComposer iconComposer;
    private final long loadTime;
    /**
     * Optional ordered list read by priorityOf; when it is null, no app gets a whitelist rank.
     */
    private List<AppItem> whitelist;

    public IconCache(AppComponents launcher, List<AppItem> whitelist) {
        this(launcher, -1, whitelist);
    }

    public IconCache(AppComponents launcher) {
        this(launcher, -1);
    }

    public IconCache(AppComponents launcher, long cutoffTime) {
        this(launcher, cutoffTime, null);
    }

    /**
     * Everything read here stays fixed for the life of the instance, so a later change of icon
     * pack or round-icon setting needs a new IconCache. Building the CategoryIndex runs 19 intent
     * queries and is the costly step.
     */
    public IconCache(AppComponents launcher, long cutoffTime, List<AppItem> whitelist) {

        this.launcher = launcher;
        this.cutoffTime = cutoffTime;
        this.whitelist = whitelist;

        packageManager = launcher.context.getPackageManager();
        categoryIndex = new CategoryIndex(launcher.context);
        roundIcons = launcher.iconLoader.isUseRoundIcons();
        iconPack = launcher.iconPackManager.getIconPack();
        iconComposer = iconPack != null ? iconPack.createComposer(launcher) : null;
        loadTime = System.currentTimeMillis();
    }

    /**
     * The entity is stamped only when ensureIcon succeeds, so a failed icon load leaves
     * lastUpdatedDate untouched.
     */
    public void refreshEntry(LauncherActivityInfo info, AppEntity entity) {
        if (ensureIcon(info, entity)) {
            markUpdated(entity);
        }
    }

    /**
     * Example: with cutoffTime -1, a date of 0 or more passes and becomes loadTime; with
     * cutoffTime 5000, a date of 4000 is left as it was.
     */
    private void markUpdated(AppEntity entity) {
        if (entity.lastUpdatedDate >= cutoffTime) {
            entity.lastUpdatedDate = loadTime;
        }
    }

    /**
     * Skipped while bit 0x20 is set, so a label stored through setCustomLabel survives reloads;
     * otherwise both the display label and its sort key come from the activity.
     */
    private void loadLabel(LauncherActivityInfo info, AppEntity entity) {
        if ((entity.flags & 0x20) == 0) {
            CharSequence label = info.getLabel();
            CharSequence normalized = toSortKey(label);
            entity.label = label;
            entity.normalizedLabel = normalized;
        }
    }

    /**
     * A null label clears 0x20 and falls back to the activity's label; any other value sets the
     * bit and stores the label with its sort key. Unlike reloadLabel, this does not re-stamp the
     * entity.
     */
    public void setCustomLabel(LauncherActivityInfo info, AppEntity entity, CharSequence label) {
        if (label == null) {
            entity.flags &= ~0x20;
            loadLabel(info, entity);
        } else {
            entity.flags |= 0x20;
            entity.label = label;
            entity.normalizedLabel = toSortKey(label);
        }
    }

    public void reloadLabel(LauncherActivityInfo info, AppEntity entity) {
        loadLabel(info, entity);
        markUpdated(entity);
    }

    /**
     * When bit 0x40 is set, true is returned without reloading, which keeps the icon built from a
     * supplied drawable. Otherwise the icon is reloaded with no drawable, which leaves 0x40
     * cleared.
     */
    public boolean ensureIcon(LauncherActivityInfo info, AppEntity entity) {
        boolean hasIcon = (entity.flags & 0x40) == 0;
        return !hasIcon || loadIconDrawable(info, entity, null);
    }

    /**
     * Bit 0x40 records whether the last load used a supplied drawable. entity.icon is replaced
     * only on success, so a failed load keeps any earlier bytes while the flag is still updated.
     */
    public boolean loadIconDrawable(LauncherActivityInfo info, AppEntity entity, Drawable prebufferedIcon) {
        if (prebufferedIcon == null) {
            entity.flags &= ~0x40;
        } else {
            entity.flags |= 0x40;
        }

        Bitmap icon = launcher.iconLoader.loadIconBitmap(info, iconPack, iconComposer, prebufferedIcon, roundIcons);
        if (icon != null) {
            entity.icon = IconLoader.toPngBytes(icon);
        }

        return icon != null;
    }

    /**
     * Returns null in three cases: the user has no serial number (logged as an error), the
     * component equals the activity held in HomeActivityHolder, or no icon can be loaded.
     * Otherwise the entry starts with both dates at loadTime, usageRank 0, the fixed store
     * category string and the package's version code.
     */
    public AppEntity createEntry(LauncherActivityInfo info, int id) {
        ApplicationInfo application = info.getApplicationInfo();
        ComponentName component = info.getComponentName();
        AppItem appItem = LauncherUtils.toLauncherItem(info);
        long serial = launcher.userRegistry.getSerialNumber(appItem.getUserHandle());

        boolean isSystem = isSystemApp(application);
        long installDate = info.getFirstInstallTime();
        if (serial == -1) {
            ErrorReporter.logException(new RuntimeException("user not serialized"));
            return null;
        }

        if (HomeActivityHolder.homeActivity.equals(component)) {
            return null;
        }

        AppEntity entry = new AppEntity();
        loadLabel(info, entry);

        // 8 is used for games (FLAG_IS_GAME); getCategoryComponents never returns anything for
        // 8. Other apps get a CategoryIndex slot, or -1 when no category matches.
        int appCategory = isGame(application) ?
                8 : categoryIndex.indexOf(component);

        // no icon
        if (!ensureIcon(info, entry)) {
            return null;
        }

        // Built from zero and assigned over entry.flags, so any bits set on the fresh entry
        // earlier in this method are replaced.
        int flags = 0;

        // system app
        if (isSystem) {
            flags |= 0x8;
        }

        if (isOnExternalStorage(application)) {
            flags |= 0x2;
        }

        entry.id = id;
        entry.packageName = component.getPackageName();
        entry.className = component.getClassName();
        entry.flags = flags;
        entry.lastUpdatedDate = entry.addedToDBDate = loadTime;
        entry.storeCategory = "NO_CONNECTION";
        entry.appType = appCategory;
        entry.installDate = installDate;
        // Yields -1 when the package cannot be found.
        entry.versionCode = getVersionCode(packageManager, component.getPackageName());
        entry.usageRank = 0;
        // rank starts at the priority from priorityOf, not at a real launch count.
        entry.rank = priorityOf(appItem, appCategory, isSystem, whitelist);
        entry.user = serial;


        return entry;
    }

    /**
     * Updated system apps count as system as well.
     */
    private static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    private static boolean isOnExternalStorage(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    private static boolean isGame(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
    }

    /**
     * Both a missing package and a null PackageInfo give -1.
     */
    public static int getVersionCode(PackageManager packageManager, String packageName) {
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        return info != null ? info.versionCode : -1;
    }

    /**
     * Parallel tables: transliterationChars[j] maps to transliterations[j], so both arrays must
     * keep the same order and length (60 entries each when enabled).
     */
    private static char[] transliterationChars;
    private static String[] transliterations;
    private static Pattern stripPattern;
    /**
     * Guards one-time setup. Whichever call comes first fixes the tables for the process, and
     * later calls with a different argument change nothing.
     */
    private static boolean initialized;

    /**
     * With false, both tables are empty and only whitespace is stripped, so every non-Latin
     * character is kept as it is.
     */
    public static void initTransliteration(boolean useRussianTransliteration) {
        if (!initialized) {
            initialized = true;
            transliterationChars = useRussianTransliteration ? new char[]{
                    'А', 'Б', 'В', 'Г', 'Д', 'Е', 'Ё', 'Ж', 'З', 'И', 'Й', 'К', 'Л', 'М',
                    'Н', 'О', 'П', 'Р', 'С', 'Т', 'У', 'Ф', 'Х', 'Ц', 'Ч', 'Ш', 'Щ', 'Ъ',
                    'Ы', 'Ь', 'Э', 'Ю', 'Я',
                    'Α', 'Β', 'Ψ', 'Δ', 'Ε', 'Φ', 'Γ', 'Η', 'Ι', 'Κ', 'Λ', 'Μ', 'Ν', 'Ο', 'Π', 'Χ', 'Ρ', 'Σ', 'Τ', 'Υ', 'Ω', 'Ξ', 'Θ', 'Ζ',
                    'Ł', 'Ｄ', 'ß',
            } : new char[0];
            transliterations = useRussianTransliteration ? new String[]{
                    "A", "B", "V", "G", "D", "E", "E", "ZH", "Z", "I", "I", "K", "L", "M",
                    "N", "O", "P", "R", "S", "T", "U", "F", "KH", "TS", "CH", "SH", "SHCH", "IE",
                    "Y", "#", "E", "IU", "IA",
                    "A", "B", "C", "D", "E", "F", "G", "H", "I", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "W", "X", "Y", "Z",
                    "L", "D", "SS",
            } : new String[0];
            // Inside the brackets the plus signs are literal, so the enabled pattern removes
            // combining marks, whitespace and '+' characters, one character at a time.
            stripPattern = Pattern.compile(useRussianTransliteration ? "[\\p{InCombiningDiacriticalMarks}+\\s+]" : "\\s+");
        }
    }

    /**
     * Always requests the transliterating tables, so once this has run, a later
     * initTransliteration(false) has no effect. Null, empty or fully stripped input gives "#".
     */
    public static CharSequence toSortKey(CharSequence label) {
        initTransliteration(true);
        if (TextUtils.isEmpty(label)) {
            return "#";
        }

        // Uppercasing and then applying NFD splits accented letters into a base letter plus
        // combining marks, which the pattern removes: "Éclair" becomes "ECLAIR".
        final String uLabel = stripPattern.matcher(Normalizer.normalize(label.toString().toUpperCase(), Normalizer.Form.NFD)).replaceAll("");
        if (TextUtils.isEmpty(uLabel)) {
            return "#";
        }

        StringBuilder sink = new StringBuilder(uLabel.length());
        char[] source = uLabel.toCharArray();

        // Latin capitals pass straight through; every other character is looked up by a linear
        // scan of the table.
        for (int i = 0; i < source.length; i++) {
            char c = source[i];
            if (c < 'A' || c > 'Z') {
                int offset = -1;

                for (int j = 0; j < transliterationChars.length; j++) {
                    if (transliterationChars[j] == c) {
                        offset = j;
                        break;
                    }
                }

                // Unmapped characters are kept. Only when the first character is unmapped is "#"
                // placed before it, so "2048" becomes "#2048" while "Go 2" becomes "GO2".
                if (offset == -1) {
                    if (i == 0) {
                        sink.append("#");
                    }

                    sink.append(c);
                } else {
                    // A mapped character may expand to several letters: "Щука" gives "SHCHUKA". A
                    // mapped first character gets no "#".
                    sink.append(transliterations[offset]);
                }
            } else {
                sink.append(c);
            }
        }

        if (TextUtils.isEmpty(sink)) {
            return "#";
        }

        return sink;
    }

    private static Intent categoryIntent(String category) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(category);
    }

    /**
     * Maps each category slot to the activities that answer one intent. Slot 8 and any value
     * outside 0 to 18 fall to the default and get an empty list. Query failures are not caught
     * here; CategoryIndex catches them per slot.
     */
    private static List<ComponentName> getCategoryComponents(Context context, int category) {
        PackageManager pm = context.getPackageManager();

        switch (category) {
            case 0:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_BROWSER));
            case 14:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_CONTACTS));
            case 5:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_EMAIL));
            case 3:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_MESSAGING));
            case 10:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_MUSIC));
            case 7:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_CALENDAR));
            case 12:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_MAPS));
            case 11:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_MARKET));
            case 1:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_GALLERY));
            case 13:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_APP_CALCULATOR));
            case 16:
                return queryComponents(pm, new Intent(Settings.ACTION_SETTINGS));
            case 15:
                return queryComponents(pm, new Intent("com.google.android.gms.actions.CREATE_NOTE"));
            case 4:
                return queryComponents(pm, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
            case 9:
                return queryComponents(pm, new Intent(Intent.ACTION_DIAL));
            case 18:
                // Slot 18 merges the results for every action listed in the icon_pack_launchers
                // array resource.
                String[] launchers = context.getResources().getStringArray(R.array.icon_pack_launchers);
                Intent[] intents = new Intent[launchers.length];
                for (int i = 0; i < launchers.length; i++) {
                    intents[i] = new Intent(launchers[i]);
                }
                return queryAllComponents(pm, intents);
            case 17:
                return queryComponents(pm, new Intent(Intent.ACTION_SET_WALLPAPER));
            case 2:
                return queryComponents(pm, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            case 6:
                return queryComponents(pm, categoryIntent(Intent.CATEGORY_HOME));
            default:
                return Collections.emptyList();
        }
    }

    /**
     * Returns only activities that match under MATCH_DEFAULT_ONLY. Null ResolveInfo entries are
     * skipped, and a null result becomes an empty list.
     */
    private static List<ComponentName> queryComponents(PackageManager pm, Intent intent) {
        final List<ResolveInfo> resolved = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved != null) {
            final List<ComponentName> results = new ArrayList<>(resolved.size());

            for (ResolveInfo info : resolved) {
                if (info != null) {
                    ActivityInfo activityInfo = info.activityInfo;
                    results.add(new ComponentName(activityInfo.packageName, activityInfo.name));
                }
            }

            return results;
        }

        return Collections.emptyList();
    }

    /**
     * Concatenates the results in intent order without removing duplicates, so an activity
     * answering two actions appears twice.
     */
    private static List<ComponentName> queryAllComponents(PackageManager pm, Intent[] intents) {
        List<ComponentName> results = new ArrayList<>();

        for (Intent intent : intents) {
            results.addAll(queryComponents(pm, intent));
        }

        return results;
    }

    /**
     * Whitelisted apps get their index + 3, which is above the highest other result of 2: the
     * third whitelist entry gets 5. Otherwise, a listed package or a common category gives 2, a
     * home-type category gives 0 even for a system app, and the remaining system apps get 1. Slot
     * 8 is in neither array and -1 skips the array checks, so both fall to the system check. The
     * whitelist lookup uses indexOf, so it depends on AppItem equality.
     */
    private static int priorityOf(AppItem appItem, int appType, boolean system, List<AppItem> whitelist) {
        if (whitelist != null) {
            int index = whitelist.indexOf(appItem);

            if (index >= 0) {
                return index + 3;
            }
        }

        boolean isCommon = false;
        boolean isCommonCategory = false;
        boolean isLauncher = false;

        // A listed package wins before the category is looked at.
        if (com.google.android.gms.common.util.ArrayUtils.contains(popularPackages, appItem.getPackageName())) {
            isCommon = true;
        } else if (appType != -1) {
            if (com.google.android.gms.common.util.ArrayUtils.contains(commonCategoryIds, appType)) {
                isCommonCategory = true;
            } else if (com.google.android.gms.common.util.ArrayUtils.contains(homeCategoryIds, appType)) {
                isLauncher = true;
            }
        }

        return
                // common has high priority
                isCommon ? 2 :
                        // launcher has low priority
                        isLauncher ? 0 :
                                // common categories have high priority too
                                isCommonCategory ? 2 :
                                        // system apps come next
                                        system ? 1 :
                                                0;
    }

    /**
     * Slots whose apps get priority 2 in priorityOf.
     */
    private static final Integer[] commonCategoryIds = new Integer[]{
            0,
            1,
            2,
            3,
            9,
            11,
            14,
            16,
    };

    /**
     * Slots whose apps get priority 0 in priorityOf, regardless of the system flag.
     */
    private static final Integer[] homeCategoryIds = new Integer[]{
            6,
            17,
            18,
    };

    /**
     * Matched by exact package name in priorityOf; a match gives priority 2 whatever the category.
     */
    private static final String[] popularPackages = new String[]{
            "com.google.android.apps.photos",
            "com.google.android.apps.maps",
            "com.google.android.gm",
            "com.google.android.deskclock",
            "com.whatsapp",
            "com.facebook.orca",
            "com.google.android.youtube",
            "com.spotify.music",
            "com.instagram.android",
            "com.snapchat.android",
            "com.viber.voip",
            "com.twitter.android",
            "com.google.android.music",
            "com.google.android.calendar",
            "com.netflix.mediaclient",
            "bbc.iplayer.android"
    };


    /**
     * Holds one component list per slot from 0 to 18, in slot order, built once at construction.
     */
    public static class CategoryIndex {
        private final List<List<ComponentName>> categories = new ArrayList<>(19);

        public CategoryIndex(Context context) {
            for (int i = 0; i < 19; i++) {
                // A failing query yields an empty slot instead of stopping the loop, so list
                // positions stay aligned with slot numbers.
                try {
                    categories.add(getCategoryComponents(context, i));
                } catch (Exception e) {
                    categories.add(Collections.<ComponentName>emptyList());
                }
            }
        }

        /**
         * Returns the lowest slot whose list contains the component, so an activity answering both
         * the dial action (9) and the contacts category (14) gets 9; returns -1 when nothing
         * matches. Each call scans up to 19 lists.
         */
        public int indexOf(ComponentName component) {
            int category = 0;
            for (List<ComponentName> components : categories) {
                if (components.contains(component)) {
                    return category;
                }
                category++;
            }
            return -1;
        }

    }

}
