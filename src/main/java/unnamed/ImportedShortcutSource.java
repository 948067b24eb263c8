/*
 * Collects launcher shortcuts declared in the "android.app.shortcuts" XML meta-data of activities,
 * either for every activity that answers the launcher intent or for one given activity. Each
 * activity's ActivityInfo is fetched with its meta-data, then parseShortcuts walks the XML with a
 * pull parser. It builds one XmlShortcutInfo per shortcut tag through createShortcutInfo and
 * attaches the intents and categories read from its child tags when the closing tag arrives. A
 * single result list is threaded through every call and created only when the first shortcut is
 * closed, so callers turn a null result into an empty list.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;

public class ImportedShortcutSource {

    /**
     * Retrieve manifest shortcuts in all launcher activities.
     *
     * @param appComponents components providing the context
     * @return list, never null
     */
    public static List<ShortcutInfoCompat> loadImported(AppComponents appComponents) {
        // The list stays null until parseShortcuts closes a shortcut, and the same reference is
        // handed to each activity in turn, so a second launcher activity of one package cannot add
        // an id the first one already added.
        List<ShortcutInfoCompat> list = null;

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Asks the package manager for every activity that handles ACTION_MAIN with
        // CATEGORY_LAUNCHER, the entry points apps show in a launcher.
        List<ResolveInfo> applist = appComponents.context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // With no launcher activities there is nothing to read, so the immutable empty list is
        // returned at once.
        if ((applist == null) || (applist.size() == 0)) {
            return Collections.emptyList();
        }

        for (ResolveInfo ri : applist) {
            ComponentName component = new ComponentName(
                    ri.activityInfo.packageName, ri.activityInfo.name);

            // Reassigning is needed because the first activity with a closed shortcut replaces
            // null with a new list; when the call fails it hands back the list it received.
            list = loadActivityShortcuts(appComponents, component, list);
        }

        return list == null ? Collections.<ShortcutInfoCompat>emptyList() : list;
    }

    /**
     * Retrieve manifest shortcuts in a single activity.
     *
     * @param appComponents components providing the context
     * @param activity  the activity whose shortcuts are read
     * @return list, never null
     */
    public static List<ShortcutInfoCompat> getImportedShortcuts(AppComponents appComponents, ComponentName activity) {
        // Passing null starts a fresh list, so the duplicate check only sees shortcuts of this one
        // activity.
        List<ShortcutInfoCompat> list = loadActivityShortcuts(appComponents, activity, null);
        return list == null ? Collections.<ShortcutInfoCompat>emptyList() : list;
    }

    /**
     * GET_META_DATA is needed for loadXmlMetaData to find the shortcuts resource. Any exception,
     * such as an unknown component or a Resources.NotFoundException from a label id the app does
     * not define, is logged and ends this activity's parsing; the list reference passed in is then
     * returned, keeping entries already added to it.
     */
    private static List<ShortcutInfoCompat> loadActivityShortcuts(
            AppComponents appComponents, ComponentName activity, List<ShortcutInfoCompat> list) {
        try {
            list = parseShortcuts(appComponents, appComponents.context
                    .getPackageManager().getActivityInfo(activity,
                            PackageManager.GET_META_DATA
                    ), list);
        } catch (RuntimeException e) {
            Tracer.logException(e);
        } catch (IOException | XmlPullParserException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static List<ShortcutInfoCompat> parseShortcuts(
            AppComponents appComponents, ActivityInfo activityInfo, List<ShortcutInfoCompat> list)
            throws IOException, XmlPullParserException {
        final String packageName = activityInfo.packageName;
        final Context userContext = appComponents.context;
        // Rebuilt from the ActivityInfo, this name appears in log messages, is stored as each
        // shortcut's activity and is part of its default id.
        final ComponentName activity = new ComponentName(
                activityInfo.packageName, activityInfo.name);
        XmlResourceParser metaData;
        try {
            // loadXmlMetaData gives null when the activity has no such meta-data entry; any
            // exception here ends parsing for this activity with the list unchanged.
            metaData = activityInfo.loadXmlMetaData(
                    userContext.getPackageManager(), "android.app.shortcuts");
        } catch (Exception e) {
            Tracer.warn("Couldn't create package context for user ");
            return list;
        }
        // The try-with-resources block closes the parser on every exit, including the early return
        // on null and the break after five shortcuts.
        try (XmlResourceParser parser = metaData) {
            if (parser == null) {
                return list;
            }

            final AttributeSet attrs = Xml.asAttributeSet(parser);
            // intents gathers the intent tags of the shortcut currently open and is cleared
            // whenever that shortcut is finished or dropped; categoriesToAppend likewise gathers
            // its category names.
            List<Intent> intents = new ArrayList<>();
            ShortcutInfoBase shortcut = null;
            Set<String> categoriesToAppend = null;

            // i counts shortcuts accepted for this activity; it is the next shortcut's rank and
            // enforces the limit of five.
            int i = 0;
            int type;
            // Tags are told apart by name and depth: the root "shortcuts" at depth 1, "shortcut"
            // at depth 2 and its children at depth 3.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                    (type != XmlPullParser.END_TAG || parser.getDepth() > 0)) {
                final int depth = parser.getDepth();
                final String tag = parser.getName();

                // A shortcut's closing tag is where it is completed: intents are checked and
                // attached, categories set, the exported rule applied and the shortcut added.
                if (type == XmlPullParser.END_TAG
                        && depth == 2
                        && "shortcut".equals(tag)) {
                    // shortcut is null here when creation failed, its id was a duplicate, or one
                    // of its intent tags lacked an action.
                    if (shortcut != null) {
                        // hasIntent is always true for XmlShortcutInfo, the only type
                        // createShortcutInfo builds.
                        if (shortcut.hasIntent()) {
                            // Verify that it has an intent set.
                            if (intents.size() == 0) {
                                Tracer.warn("Shortcut " + shortcut.getId()
                                        + " has no intent. Skipping it.");
                                shortcut = null;
                                continue;
                            }
                        } else {
                            // a shortcut without intents of its own gets a plain VIEW intent
                            intents.clear();
                            intents.add(new Intent(Intent.ACTION_VIEW));
                        }

                        // Checked only after a shortcut's intents pass, and the break ends parsing
                        // of the whole file. Example: with five accepted, i is 5, so the sixth
                        // valid closing tag stops the loop and the five stay in list.
                        if (i >= 5) {
                            Tracer.warn("More than 5 shortcuts found for "
                                    + activity + ". Skipping the rest.");
                            break;
                        }
                        // Only the first intent gets these flags, so launching the shortcut clears
                        // any existing task of the target and places the new one above the home
                        // screen.
                        intents.get(0).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_TASK_ON_HOME);

                        try {
                            // toArray copies the references into a new array, so clearing intents
                            // afterwards leaves the stored array intact.
                            shortcut.setIntents(intents.toArray(
                                    new Intent[intents.size()]));
                        } catch (RuntimeException e) {
                            Tracer.warn("Shortcut's extras contain un-persistable values. "
                                    + "Skipping it.");
                            intents.clear();
                            shortcut = null;
                            continue;
                        }
                        intents.clear();

                        // Resetting keeps this shortcut's category names from reaching the next
                        // one.
                        if (categoriesToAppend != null) {
                            shortcut.setCategories(categoriesToAppend);
                            categoriesToAppend = null;
                        }

                        // The list is created before the exported check, so an activity whose only
                        // shortcut is rejected still yields an empty, non-null list.
                        if (list == null)
                            list = new ArrayList<>();

                        /*
                         * exported check
                         */
                        boolean allowed;
                        try {
                            // An intent without a component is allowed; one naming a component is
                            // allowed only if that activity is exported, even inside the same
                            // package. Lookup failures, such as an uninstalled target, count as
                            // not allowed.
                            if (shortcut.getIntents().length > 0) {
                                boolean intentSelf = shortcut.getIntents()[0].getComponent() == null;

                                if (intentSelf) {
                                    allowed = true;
                                } else {
                                    ActivityInfo parentActivity = userContext.getPackageManager()
                                            .getActivityInfo(
                                                    shortcut.getIntents()[0].getComponent(), 0);

                                    // allow to point external activity if exported=true
                                    allowed = parentActivity != null
                                            && (parentActivity.exported);
                                }
                            } else
                                allowed = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            allowed = false;
                        }

                        if (allowed) {
                            list.add(shortcut);
                            shortcut = null;
                            // i rises only for accepted shortcuts, so rejected ones neither use up
                            // a rank nor count towards the limit.
                            i++;
                        } else {
                            shortcut = null;
                            continue;
                        }
                    } else {
                        // Reached when the shortcut was dropped while its tags were read; its
                        // closing tag then adds nothing.
                        Tracer.warn("Shortcut was invalid.");
                    }
                    continue;
                }

                if (type == XmlPullParser.START_TAG) {
                    if (depth == 1
                            && "shortcuts".equals(tag)) {
                        continue; // root
                    }
                    if (depth == 2
                            && "shortcut".equals(tag)) {
                        // Note title (and icon) can be resources, so application resources have to be
                        // read.
                        ShortcutInfoBase previous = shortcut;
                        // i is passed as rank, so the rank and default id equal the number of
                        // shortcuts accepted so far.
                        shortcut = createShortcutInfo(appComponents, attrs, packageName, activity, i, parser);
                        // A null result means the app's resources could not be loaded.
                        if (shortcut != null) {
                            /*
                             * duplicate check
                             */
                            boolean existingId = false;
                            // Scanned from the end; a match needs both id and package to agree,
                            // which also catches shortcuts of earlier activities of the same
                            // package when loadImported shares the list.
                            if (list != null)
                                for (int j = list.size() - 1; j >= 0; j--) {
                                    if (shortcut.getId().equals(list.get(j).getId()) &&
                                            shortcut.getPackageName().equals(list.get(j).getPackageName())) {
                                        existingId = true;
                                        break;
                                    }
                                }

                            if (!existingId) {
                                categoriesToAppend = null;
                                continue;
                            }
                            Tracer.warn("Duplicate shortcut ID detected. Skipping it. ID: %s",
                                    shortcut.getId());
                        }
                        // an unusable shortcut tag leaves the current shortcut as it was
                        shortcut = previous;
                        continue;
                    }
                    if (depth == 3
                            && "intent".equals(tag)) {
                        if (shortcut != null && shortcut.hasIntent()) {
                            // parseIntent resolves references with the context's own resources,
                            // not with the app Resources that createShortcutInfo loads.
                            Intent intent = Intent.parseIntent(userContext.getResources(), parser, attrs);

                            // A missing action drops the whole shortcut, not just this intent, so
                            // its closing tag later logs it as invalid.
                            if (TextUtils.isEmpty(intent.getAction())) {
                                Tracer.warn("Shortcut intent action must be provided. activity=%s",
                                        activity);
                                intents.clear();
                                shortcut = null;
                                continue;
                            }
                            intents.add(intent);
                        } else {
                            // Intent tags seen while no shortcut is open, such as after one was
                            // dropped, are ignored.
                            Tracer.warn("Ignoring excessive intent tag.");
                        }
                        continue;
                    }
                    if (depth == 3
                            && "categories".equals(tag)) {
                        // Names are collected only while the shortcut has no categories; for
                        // XmlShortcutInfo that holds until its closing tag calls setCategories.
                        if (shortcut != null && shortcut.getCategories() == null) {
                            String name = readNameAttribute(attrs);
                            if (!TextUtils.isEmpty(name)) {
                                if (categoriesToAppend == null) {
                                    categoriesToAppend = new HashSet<>();
                                }
                                categoriesToAppend.add(name);
                            } else {
                                Tracer.warn("Empty category found. activity=%s", activity);
                            }
                        }
                        continue;
                    }
                    // Unknown tags are logged but do not stop parsing, and end tags other than a
                    // shortcut's pass through without any action.
                    Tracer.error("Invalid tag '%s' found at depth %d", tag, depth);
                }
            }
        }
        return list;
    }

    /**
     * Matches by local name only, so a "name" attribute in any namespace qualifies; the first
     * non-empty value wins and "" means none was found.
     */
    private static String readNameAttribute(AttributeSet attrs) {
        int count = attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("name")) {
                String value = attrs.getAttributeValue(i);
                if (value != null) {
                    if (!TextUtils.isEmpty(value)) {
                        return value;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Read a label attribute, which can contain a string resource ID
     */
    private static CharSequence readLabelAttribute(Resources resources,
                                                   AttributeSet attrs, int index, String attrResName) {
        // The attribute's resource id is returned when it is a reference, otherwise the default 0,
        // which leads to null.
        int resId = attrs.getAttributeResourceValue(index, 0);
        // getString throws Resources.NotFoundException for an id the app lacks; it is not caught
        // until loadActivityShortcuts, which ends that activity's parsing.
        if (resId != 0) {
            // For -1 the raw value is reread by attribute name from the android namespace rather
            // than by index.
            if (resId == -1) {
                // Application defined label is a string
                return attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res/android", attrResName);
            } else {
                // Resource ID
                return resources.getString(resId);
            }
        }
        return null;
    }

    /**
     * Reads the attributes of the shortcut tag the parser is on; returns null only when the
     * package's resources cannot be loaded.
     */
    private static ShortcutInfoBase createShortcutInfo(AppComponents appComponents,
                                                       AttributeSet attrs, String packageName, ComponentName activity,
                                                       int rank, XmlResourceParser parser) {
        Resources appRes;
        try {
            // Note if 'packageName' is not installed, it'll throw.
            appRes = appComponents.context.createPackageContext(
                    packageName, Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appRes = null;
        }

        if (appRes == null) {
            Tracer.warn("mResources == null");
            return null;
        }

        String id = null;
        CharSequence labelShort = null;
        CharSequence labelLong = null;
        CharSequence disabledMessage = null;
        boolean enabled = true;

        Drawable icon = null;
        // Any failure leaves icon null: a missing android:icon gives id 0, a non-reference value
        // gives -1, an unparsable id throws NumberFormatException, and getDrawable rejects the
        // invalid ids.
        try {
            icon = appRes.getDrawable(readResourceIdAttribute(parser, "icon"));
        } catch (Exception e) {
            // the icon is optional
        }

        int count = attrs.getAttributeCount();
        String name;
        // Attributes are matched by local name; unknown ones are ignored and a repeated name keeps
        // its last value.
        for (int i = 0; i < count; i++) {
            name = attrs.getAttributeName(i);
            switch (name) {
                case "shortcutId":
                    id = attrs.getAttributeValue(i);
                    break;
                case "enabled":
                    enabled = attrs.getAttributeBooleanValue(i, true);
                    break;
                case "shortcutShortLabel":
                    labelShort = readLabelAttribute(appRes, attrs, i, "shortcutShortLabel");
                    break;
                case "shortcutLongLabel":
                    labelLong = readLabelAttribute(appRes, attrs, i, "shortcutLongLabel");
                    break;
                case "shortcutDisabledMessage":
                    disabledMessage = readLabelAttribute(appRes, attrs, i, "shortcutDisabledMessage");
                    break;
            }
        }
        // The default id is built from the component and rank, so it is stable across reloads. For
        // example, rank = 2 gives "ComponentInfo{com.example/com.example.Main}_shortcut2".
        if (id == null) {
            id = activity.toString() + "_shortcut" + rank;
        }
        // The fixed label is used only when both labels are missing; a long label alone leaves the
        // short one null.
        if (labelShort == null && labelLong == null) {
            labelShort = "Shortcut";
        }

        // begin constructing shortcut info
        ShortcutInfoBase info = new XmlShortcutInfo(packageName,
                id, labelShort, labelLong, activity, appComponents.userRegistry.getMySerialNumber(),
                disabledMessage, icon, rank, enabled);

        return info;
    }

    /**
     * Read a resource ID attribute in a namespace android.
     */
    private static int readResourceIdAttribute(XmlPullParser parser, String attrName) {
        // In compiled XML a reference reads as "@" followed by its decimal id, so "@123" yields
        // 123; no attribute yields 0 and a literal value yields -1.
        String value = readAndroidAttribute(parser, attrName);
        if (value == null) {
            return 0;
        }
        if (!value.startsWith("@")) {
            return -1;
        }
        return Integer.parseInt(value.substring(1));
    }

    /**
     * Read an attribute in the android namespace.
     */
    private static String readAndroidAttribute(XmlPullParser parser, String attrName) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName);
    }
}
