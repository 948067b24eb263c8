/*
 * Reads drawables, and a category listing of them, from another installed package. The constructor
 * resolves that package's Resources once; if the lookup fails, it logs the error and leaves them
 * null, so callers of getResources must handle null. loadCategories parses the package's drawable
 * XML into an "All" group plus one group per category tag. Each resolved icon id is wrapped in a
 * ResourceEntry that refers back to this object. The resolve helpers turn literal, numeric or
 * type/name references into strings and ids.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class IconPackDrawables {

    private final String packageName;
    private final Context context;
    private final Resources resources;

    public IconPackDrawables(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;

        Resources res = null;
        try {
            res = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        resources = res;
    }

    public Resources getResources() {
        return resources;
    }

    public Drawable loadDrawable(int resId) {
        try {
            // Any decoding failure is logged and yields null.
            Bitmap source = BitmapFactory.decodeResource(getResources(), resId);
            return new BitmapIconDrawable(source);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            return null;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public List<IconInfo> loadCategories() {
        // When parsing succeeds, the "All" group is first and receives every resolved item. Items
        // listed before the first category tag belong to no other group.
        List<IconInfo> categories = new ArrayList<>();
        IconInfo allIcons = new IconInfo("All");
        categories.add(allIcons);
        try {
            Resources res = getResources();
            // A null parser ends the loop at once, so the result is just the empty All group.
            XmlPullParser parser = IconPackManager.openXmlResource(context, packageName, "drawable");
            IconInfo currentCategory = null;

            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if ("category".equals(parser.getName())) {
                    String title = parser.getAttributeValue(null, "title");
                    currentCategory = new IconInfo(resolveTitle(res, title));
                    categories.add(currentCategory);

                } else if ("item".equals(parser.getName())) {
                    String drawable = parser.getAttributeValue(null, "drawable");
                    int itemId = resolveDrawableId(res, drawable);

                    // Items whose reference resolves to id 0 are skipped.
                    if (itemId != 0) {
                        ResourceEntry item = new ResourceEntry(this, itemId);
                        allIcons.addItem(item);
                        if (currentCategory != null) {
                            currentCategory.addItem(item);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            // Any failure, including a malformed item, discards everything parsed so far, the All
            // group included.
            return Collections.emptyList();
        }
        return categories;
    }

    private String resolveTitle(Resources resources, String categoryTitle) {
        try {
            if (!categoryTitle.startsWith("@")) {
                return categoryTitle;
            }
            categoryTitle = categoryTitle.substring(1);
            try {
                int id = Integer.parseInt(categoryTitle);
                return resources.getString(id);
            } catch (NumberFormatException | Resources.NotFoundException e) {
                String[] parts = categoryTitle.split("/");
                if (parts.length < 2) {
                    // This jumps to the outer catch, so the stripped text is returned.
                    throw new IllegalStateException();
                }
                int titleId = resources.getIdentifier(parts[1], parts[0], packageName);
                return resources.getString(titleId);
            }
        } catch (Exception ignored) {
        }
        return categoryTitle;
    }

    private int resolveDrawableId(Resources resources, String drawable) {
        try {
            if (!drawable.startsWith("@")) {
                throw new IllegalStateException();
            }
            drawable = drawable.substring(1);
            try {
                return Integer.parseInt(drawable);
            } catch (NumberFormatException e) {
                String[] parts = drawable.split("/");
                if (parts.length < 2) {
                    throw new IllegalStateException();
                }
                return resources.getIdentifier(parts[1], parts[0], packageName);
            }
        } catch (IllegalStateException e) {
            // Assume the id is drawable name without path and type.
            return resources.getIdentifier(drawable, "drawable", packageName);
        }
    }

    /**
     * Looks the name up as a drawable of the package. Returns null when the resources are missing,
     * the name is unknown, or the bitmap cannot be decoded.
     */
    public Drawable loadDrawableByName(String resName) {
        try {
            Resources res = getResources();
            if (res != null) {
                int resId = res.getIdentifier(resName, "drawable", packageName);
                if (resId != 0) {
                    Bitmap source = BitmapFactory.decodeResource(res, resId);
                    if (source != null) {
                        return new BitmapIconDrawable(source);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        return null;
    }

}
