/*
 * Lists every app in the apps feed as an unchecked toggle under a header, building scroll index
 * sections along with the entries, and reloads on layout changes. Showing the screen moves the
 * collected apps into blacklistFeed and hands control to SortedScreen, whose own onShow switches
 * back here.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.SectionIndexBuilder;
import dralalio.launcher.util.HomeLayoutMetrics;

import java.util.List;

/**
 * Lists all apps with a section index.
 */
public class ListScreen extends ItemScreen implements ItemSelectionListener {

	public static final int SCREEN_TYPE = 10;

	public ListScreen(AppComponents launcher) {
		super(launcher, SCREEN_TYPE, new Integer[]{11, 9});

		launcher.layoutHelper.addListener(this, false);
	}

	@Override
	public void refreshItems() {
		reloadItems();
	}

	@Override
	public void loadItems() {
		List<ItemInfo> items = launcher.feedRegistry.apps.getItems();
		final SectionIndexBuilder sectionIndex = new SectionIndexBuilder(launcher, items.size());

		sectionIndex.addHsi(new HeaderItem(launcher, launcher.layoutHelper.getFavoritesTop()));
		for (ItemInfo item : items) {
			// Every toggle starts unchecked, whatever blacklistFeed already holds.
			sectionIndex.addHsi(new ToggleItemHsi(launcher, item, false));
		}

		entries = sectionIndex.getHsiList();
		this.indexSections = sectionIndex.getIndexSections();
	}

	/**
	 * The checked apps are hidden (feed 9) before it switches back to SortedScreen, the hidden
	 * apps list.
	 */
	@Override
	public void onShow() {
		super.onShow();
		// The blacklist update comes before switchMode, so blacklistFeed already holds the
		// collected apps when SortedScreen takes over.
		screenManager.onEnterMode();
		List<ItemInfo> preselected = screenManager.collectPinnedApps();
		launcher.feedRegistry.blacklistFeed.addItems(preselected);
		screenManager.switchMode(SortedScreen.SCREEN_TYPE);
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
		return 6;
	}

	protected int getFabState() {
		return 3;
	}
}
