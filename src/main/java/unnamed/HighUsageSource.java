package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests often used apps not already in favorites or the excluded feed, as tiles of kind 11.
 */
public class HighUsageSource extends ItemSource {
    private List<ItemInfo> highUsage = new ArrayList<>();
    private Feed excludedApps;
    private int usageThreshold;

    public HighUsageSource(AppComponents launcher) {
        super(launcher);
        this.excludedApps = this.launcher.feedRegistry.mostUsedBlacklistFeed;
        // Threshold is 7% of the stored count; with no stored count it is 7% of Integer.MAX_VALUE,
        // about 150 million, which in practice disables the usage rank test.
        usageThreshold = (int) (0.07f * this.launcher.preferences.getInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", Integer.MAX_VALUE));
        reloadHighUsage();
    }

    public void onPositionChanged(int mode) {
        // Types 6 and 4 are where favorites change, so the ranking is rebuilt then.
        if (mode == 6 || mode == 4) {
            reloadHighUsage();
        }
    }

    private void reloadHighUsage() {
        highUsage.clear();
        highUsage.addAll(launcher.feedRegistry.mostUsedFeed.getItems());
        highUsage.removeAll(launcher.feedRegistry.favorites.getItems());
    }

    public void setUsageThreshold(int usageThreshold) {
        this.usageThreshold = (int) (0.07f * usageThreshold);
        // the raw count is stored, the constructor applies the 7% again
        launcher.preferences.edit().putInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", usageThreshold).apply();
    }

    @Override
    public ItemEntry createItem(ItemInfo item) {
        int usageIndex = highUsage.indexOf(item);
        boolean show = usageIndex >= 0 && !excludedApps.containsItem(item);
        // The first 8 minus favorites count ranked items always show; with 3 favorites that is
        // indexes 0 to 4. Later items show only when the usage rank exceeds the threshold.
        // With the limit on (Settings), only the first ones show.
        show = show && (usageIndex < Math.max(0, 8 - launcher.feedRegistry.favorites.getItems().size())
                || (!launcher.mostUsedAppsManager.isLimitMostUsedApps() && item instanceof AppInfoItem && ((AppInfoItem) item).getUsageRank() > usageThreshold));
        return show ? new ItemEntry(launcher, 0, 11, usageIndex, item) : null;
    }

    @Override
    public List<ItemInfo> getItems() {
        return highUsage;
    }

    @Override
    public void onItemsChanged(List<ItemInfo> items) {
        reloadHighUsage();
    }
}
