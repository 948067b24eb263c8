/*
 * Turns an ItemInfo into its screen entry by item type, and can optionally pass the result through
 * the notification handler's wrapper.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.SwitchCaseException;

public class ItemFactory {

    /**
     * When wrap is set, the entry returned by wrapItem replaces the plain one, so callers receive
     * exactly what the handler returns.
     */
    public static ItemEntry createWrappedItem(AppComponents appComponents, ItemInfo info, boolean wrap) {
        ItemEntry item = createItem(appComponents, info);
        if (wrap) {
            item = appComponents.notificationHandler.wrapItem(item);
        }
        return item;
    }

    public static ItemEntry createItem(AppComponents appComponents, ItemInfo info) {
        // Only item types 0 and 2 are handled. Type 2 must be an ActionItem, and its action, 0 or
        // 3, picks the entry class. Every other type or action throws SwitchCaseException.
        switch (info.getItemType()) {
            case 0: {
                return new ScrollSectionItemInfoHsi(appComponents, 0, info);
            }
            case 2: {
                int action = ((ActionItem) info).getAction();
                switch (action) {
                    case 0: {
                        return new ActionEntryItem(appComponents, info);
                    }
                    case 3: {
                        return new SecondaryActionEntryItem(appComponents, info);
                    }
                    default: {
                        throw new SwitchCaseException(info.getItemType());
                    }
                }
            }
            default: {
                throw new SwitchCaseException(info.getItemType());
            }
        }
    }

}
