/*
 * Collects deferred item updates and applies them later in insertion order. AddItemTask fills a
 * batch on a background thread and calls runAll on the UI thread, where each UpdateItemAction
 * reloads its AppInfoItem from a stored AppEntity.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ActionBatch {

    private List<ItemAction> actions;

    public ActionBatch(int capacity) {
        actions = new ArrayList<>(capacity);
    }

    public void add(ItemAction action) {
        actions.add(action);
    }

    public void runAll() {
        for (ItemAction action : actions) {
            action.run();
        }
    }


    abstract static class ItemAction {

        protected ItemInfo item;

        public ItemAction(ItemInfo item) {
            this.item = item;
        }

        protected abstract void run();
    }

    public static class UpdateItemAction extends ItemAction {

        AppEntity record;

        public UpdateItemAction(AppInfoItem item, AppEntity record) {
            super(item);
            this.record = record;
        }

        @Override
        protected void run() {
            // The constructor only accepts an AppInfoItem, so this cast holds for every instance.
            AppInfoItem appInfoItem = (AppInfoItem) item;
            appInfoItem.loadFromRecord(record);
        }
    }
}
