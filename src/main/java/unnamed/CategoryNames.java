/*
 * Maps the launcher's current mode, and in mode 0 the item shown, to a fixed category string. In
 * mode 0 an InfoItem gives a tutorial name, a TypedItem is sorted by its span value, and any other
 * item falls to home_misc. Modes 1, 2 and 5 each map to one name, and every other mode gives
 * unknown.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

public class CategoryNames {
    public static String getCategoryName(AppComponents launcher, ScreenItem item) {
        switch (launcher.modeController.getMode()) {
            case 0:
                if ((item instanceof InfoItem))
                    return "home_tutorial";
                if ((item instanceof TypedItem))
                    switch (((TypedItem) item).getSpan()) {
                        default:
                            return "home_misc";
                        case 1:
                            return "home_clock";
                        case 2:
                            return "home_calendar";
                        case 3:
                        case 4:
                            return "home_media";
                        case 6:
                        case 10:
                            return "home_warning";
                        case 8:
                            return "home_favorite";
                        case 11:
                            return "home_prediction";
                    }
                return "home_misc";
            case 1:
                return "all";
            case 2:
                return "blacklist";
            case 5:
                return "search";
        }
        return "unknown";
    }
}
