/*
 * Shows the hidden apps from blacklistFeed, sorted by SortedItemList.comparator, under a header
 * with scroll index sections, and reloads on layout changes. Its onShow switches to ListScreen,
 * and ListScreen's onShow hides the collected apps and switches back here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.SectionIndexBuilder;
import dralalio.launcher.util.HomeLayoutMetrics;

/**
 * Shows the hidden apps in sorted order.
 */
public class SortedScreen extends ItemScreen implements ItemSelectionListener {

	public static final int SCREEN_TYPE = 2;

	public SortedScreen(AppComponents launcher) {
		super(launcher, SCREEN_TYPE, new Integer[]{11, 9});

		launcher.layoutHelper.addListener(this, false);
	}

	@Override
	public void refreshItems() {
		reloadItems();
	}

	@Override
	public void loadItems() {
		// The hidden apps (feed 9, which this screen listens to); each is cast to AppInfoItem.
		List<ItemInfo> items = this.launcher.feedRegistry.blacklistFeed.getItems();

		// Any item in the feed that is not an AppInfoItem makes the cast throw ClassCastException
		// and stops the load.
		List<AppInfoItem> sortedList = new ArrayList<>(items.size());
		for (ItemInfo item : items) {
			sortedList.add((AppInfoItem) item);
		}
		// Only the app entries are sorted. The header is added separately below.
		Collections.sort(sortedList, SortedItemList.comparator);

		final SectionIndexBuilder sectionIndex = new SectionIndexBuilder(this.launcher, items.size());

		// The header goes in before the sorted items, so it stays first whatever the sort order.
		sectionIndex.addHsi(new HeaderItem(this.launcher, this.launcher.layoutHelper.getFavoritesTop()));

		for (ItemInfo item : sortedList) {
			sectionIndex.addHsi(ItemFactory.createItem(this.launcher, item));
		}

		entries = sectionIndex.getHsiList();
		this.indexSections = sectionIndex.getIndexSections();
	}

	@Override
	public void onShow() {
		super.onShow();
		screenManager.switchMode(ListScreen.SCREEN_TYPE);
	}

	@Override
	public void onItemSelected(HomeLayoutMetrics layout) {
		reloadItems();
	}

	@Override
	public void unregister() {
		super.unregister();
		launcher.layoutHelper.removeListener(this);
	}

	protected int getToolbarMode() {
		return 3;
	}

	protected int getFabState() {
		return 4;
	}
}
