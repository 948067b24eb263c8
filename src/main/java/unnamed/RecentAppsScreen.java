package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.scrollbar.SectionIndexBuilder;
import dralalio.launcher.util.HomeLayoutMetrics;
import dralalio.launcher.util.IdGenerator;

/**
 * Suggested apps followed by all apps, each of which can be pinned.
 */
public class RecentAppsScreen extends ItemScreen implements ItemSelectionListener {

	public static final int SCREEN_TYPE = 9;

	private List<Long> suggestionIds;

	public RecentAppsScreen(AppComponents launcher) {
		super(launcher, SCREEN_TYPE, new Integer[]{4, 11});

		launcher.layoutHelper.addListener(this, false);
		// Eight ids are reserved once, one for each possible suggestion slot; getTopItems never
		// returns more than eight.
		this.suggestionIds = IdGenerator.INSTANCE.nextIds(8);
	}

	private List<ItemInfo> getTopItems() {
		List<ItemInfo> prioritized = new ArrayList<>(launcher.feedRegistry.apps.getItems());
		Collections.sort(prioritized, (a, b) -> compareItems(a, b));

		if (prioritized.size() <= 8) {
			return prioritized;
		} else {
			// subList is a view over the sorted copy; it is only read while loading.
			return prioritized.subList(0, 8);
		}
	}

	/**
	 * Items that are not AppInfoItem sort first. The order is higher usage rank, then higher rank, then
	 * title ascending, then higher order.
	 */
	private static int compareItems(ItemInfo left, ItemInfo right) {
		if (!(left instanceof AppInfoItem)) {
			return right instanceof AppInfoItem ? -1 : 0;
		}
		if (!(right instanceof AppInfoItem)) {
			return 1;
		}
		AppInfoItem a = (AppInfoItem) left;
		AppInfoItem b = (AppInfoItem) right;

		// Subtraction works as the comparison only while the usage rank, rank and order values stay far
		// from the int limits.
		int result = b.getUsageRank() - a.getUsageRank();
		if (result != 0) {
			return result;
		}
		result = b.getRank() - a.getRank();
		if (result != 0) {
			return result;
		}
		result = a.label.compareTo(b.label);
		if (result != 0) {
			return result;
		}
		return b.getData().id - a.getData().id;
	}

	@Override
	public void refreshItems() {
		reloadItems();
	}

	@Override
	public void loadItems() {

		List<ItemInfo> pinned;

		// While this screen is current the pinned state is read live from modeController; otherwise the
		// stored recent list is used.
		if (screenManager.getCurrentMode().equals(this)) {
			pinned = this.launcher.modeController.collectPinnedApps();
		} else {
			pinned = this.launcher.feedRegistry.favorites.getItems();
		}
		List<ItemInfo> items = this.launcher.feedRegistry.apps.getItems();
		List<ItemInfo> top = getTopItems();

		// The size hint adds 2 for the header and the add-favorites header, for example 30 apps
		// and 8 top items give 40.
		final SectionIndexBuilder sectionIndex = new SectionIndexBuilder(this.launcher, items.size() + top.size() + 2);

		sectionIndex.addHsi(new HeaderItem(this.launcher, this.launcher.layoutHelper.getToolbarHeight()));
		sectionIndex.addHsi(new AddFavoritesHeaderHsi(this.launcher));

		final ScrollManager.Section suggestionsSection = this.launcher.scrollManager.suggestionsSection;

		for (int i = 0; i < top.size(); i++) {
			ItemInfo item = top.get(i);
			// Suggestions reuse the reserved id at their position and join the suggestions
			// section, so a suggested app also shows again in the full list below.
			sectionIndex.addHsi(new ToggleItemHsi(this.launcher, item, pinned.contains(item), suggestionIds.get(i), suggestionsSection));
		}

		for (ItemInfo item : items) {
			sectionIndex.addHsi(new ToggleItemHsi(this.launcher, item, pinned.contains(item)));
		}

		entries = sectionIndex.getHsiList();
		this.indexSections = sectionIndex.getIndexSections();
	}

	@Override
	public void onShow() {
		super.onShow();

		int size = screenManager.countPinned();

		// Exactly 1 to 8 pinned apps finish the boot; zero or more than eight ask first, through
		// HomeActivity's menu actions 9 and 10 (the no favorites and too many favorites dialogs).
		if (size == 0) {
			// nothing pinned
			launcher.homeController.sendMenuAction(9);

		} else if (size > 8) {
			// too many pinned
			launcher.homeController.sendMenuAction(10);

		} else {
			BootController bootController = launcher.systemState.getBootController();
			if (bootController != null) {
				bootController.finishBoot();
			} else {
				ErrorReporter.logException(new RuntimeException("firstStartManager == null"));
			}
		}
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
		return 5;
	}

	protected int getFabState() {
		return 2;
	}
}
