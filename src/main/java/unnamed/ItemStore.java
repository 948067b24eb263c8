/*
 * Keeps the loaded app items in an array indexed by entity id, alongside a list of widget items,
 * and resolves stored composite keys into those items. load fills the array from the app table
 * first, then uses it to give each persistent feed its stored items, and finally sets the apps
 * feed from the sorted blacklist feed items. Later updates grow the array as needed, and removals
 * only clear slots, so null entries are expected. The methods that collect items skip them.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.CompositeKey;
import dralalio.launcher.util.SwitchCaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemStore {
    private AppInfoItem[] items;
    private List<AppShortcutItem> widgets = new ArrayList<>();

    public void load(final AppComponents appComponents) {
        DataBaseHolder db = appComponents.database;
        AppEntityDao appInfoDAO = db.getAppInfoDAO();
        int maxId = appInfoDAO.getMaxId();
        // The array has one slot per possible id, up to the highest stored one.
        items = new AppInfoItem[maxId+1];
        AppEntity[] appEntities = appInfoDAO.getAll();
        for (AppEntity entity : appEntities) {
            AppInfoItem appInfoItem = new AppInfoItem(appComponents, entity);
            items[entity.id] = appInfoItem;
        }
        // Runs after the array is filled, because key kind 0 resolves through getItem. The order
        // of the returned keys is kept, and keys that resolve to null are dropped.
        for (Feed feed : appComponents.feedRegistry.getFeedsByType()) {
            if (feed != null && feed.isPersistent()) {
                final int feedType = feed.getFeedType();
                CompositeKey[] keys = db.getFeedDAO().getRows(feedType);
                List<ItemInfo> result = new ArrayList<>(keys.length);
                for (CompositeKey key : keys) {
                    ItemInfo item = convertEntity(key);
                    if (item != null) {
                        result.add(item);
                    }
                }
                feed.setLoadedItems(result);
            }
        }
        appComponents.feedRegistry.apps
                .setItems(SortTask.sortItems(appComponents, appComponents.feedRegistry.blacklistFeed.getItems()));
    }

    public AppInfoItem getItem(int key) {
        // Ids past the array's end return null; cleared slots also return null.
        if (key >= items.length) {
            return null;
        }
        return items[key];
    }

    public AppShortcutItem findWidget(int widgetId) {
        for (AppShortcutItem widget : widgets) {
            if (widget.getData().first == widgetId) {
                return widget;
            }
        }
        return null;
    }

    public AppInfoItem[] getItems() {
        return items;
    }

    /**
     * Stores each item in the slot for its id, growing the array first when the largest id does
     * not fit; an empty list changes nothing. Example: with length 5 and incoming ids 3 and 7, the
     * array is copied to length 8 with null new slots, slot 7 is filled and slot 3 replaced. For
     * duplicate ids the later entry wins.
     */
    public void updateItems(List<AppInfoItem> appInfoItems) {
        int maxId = -1;
        for (AppInfoItem entry : appInfoItems) {
            if (entry.getData().first > maxId) {
                maxId = entry.getData().first;
            }
        }
        if (maxId == -1) {
            return;
        }
        if (maxId >= items.length) {
            items = Arrays.copyOf(items, maxId+1);
        }
        for (AppInfoItem entry : appInfoItems) {
            items[entry.getData().first] = entry;
        }
    }

    public void removeItems(List<AppEntity> appEntities) {
        for (AppEntity entity : appEntities) {
            // Ids beyond the array are ignored. The array is never shrunk; slots are only cleared.
            if (entity.id >= items.length) {
                continue;
            }
            items[entity.id] = null;
        }
    }

    public void removeItem(int id) {
        if (id >= items.length) {
            return;
        }
        items[id] = null;
    }

    public ItemInfo convertEntity(CompositeKey key) {

        // Kind 0 maps to an app item and kind 5 to a widget with that id. Kinds 1, 2 and 3 yield
        // null, which callers drop, and any other kind throws SwitchCaseException.
        switch (key.second) {
            case 0:
                return getItem(key.first);
            case 1:
            case 3:
                return null;
            case 2:
                return null;
            case 5:
                return findWidget(key.first);
        }
        throw new SwitchCaseException(key.second);
    }

    public List<ItemInfo> convertEntities(List<CompositeKey> keys) {
        List<ItemInfo> result = new ArrayList<>(keys.size());
        for (CompositeKey key : keys) {
            ItemInfo item = convertEntity(key);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public void deleteEntities(List<CompositeKey> keys) {
        for (CompositeKey key : keys) {
            deleteEntity(key);
        }
    }

    public void deleteEntity(CompositeKey key) {
        // Only kind 0 has local state to clear here; other kinds are ignored.
        if (key.second == 0) {
            removeItem(key.first);
        }
    }

    public List<AppInfoItem> getAllItems() {
        List<AppInfoItem> result = new ArrayList<>();
        for (AppInfoItem item : items) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

}
