/*
 * Lists every app from the apps feed between a header entry and two ShortcutItems, with one scroll
 * section set by hand, and lets the toolbar be switched on or off. The toolbarEnabled flag, read
 * from preferences, drives both getToolbarMode and getFabState. Showing the screen or pressing
 * back switches to mode 5, which Screen.create builds as FavoritesMode. Layout changes put a new
 * header at index 0.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.scrollbar.SectionIndexBuilder;
import dralalio.launcher.util.HomeLayoutMetrics;

/**
 * Screen with all apps and an optional toolbar.
 */
public class ToolbarScreen extends ItemScreen implements ItemSelectionListener {

	public static final int SCREEN_TYPE = 1;

	/**
	 * Field initializers run after the super constructor, so launcher is already set here. The
	 * header starts with a top of 0 until onItemSelected replaces it.
	 */
	private ScreenItem toolbarEntry = new HeaderItem(launcher, 0);
	private boolean toolbarEnabled;

	public ToolbarScreen(AppComponents launcher) {
		super(launcher, SCREEN_TYPE, new Integer[]{11});
		// A mutable list replaces the empty list set by Screen.
		this.entries = new ArrayList<>();

		launcher.layoutHelper.addListener(this, false);
		// The toolbar mode and FAB state come from this flag, so toggleToolbar must persist and then
		// push both values again.
		toolbarEnabled = launcher.preferences.getBoolean("key_toolbar", false);
	}

	public void toggleToolbar() {
		toolbarEnabled = !toolbarEnabled;
		launcher.preferences.edit().putBoolean("key_toolbar", toolbarEnabled).apply();
		launcher.toolbarState.setMode(getToolbarMode());
		launcher.toolbarState.setFabState(getFabState());
	}

	@Override
	public void bind() {
		super.bind();
	}

	@Override
	public void refreshItems() {
		// Calls loadItems directly, where the other item screens call reloadItems.
		loadItems();
	}

	@Override
	public void loadItems() {
		List<ItemInfo> items = launcher.feedRegistry.apps.getItems();
		final SectionIndexBuilder sectionIndex = new SectionIndexBuilder(launcher, items.size());

		// Sections are set by hand here, and indexSections uses getSections rather than
		// getIndexSections as the other screens do.
		sectionIndex.addSection(new ScrollManager.Section(2));
		sectionIndex.addHsi(toolbarEntry);
		for (ItemInfo item : items) {
			sectionIndex.addHsi(ItemFactory.createWrappedItem(launcher, item, true));
		}

		sectionIndex.addHsi(new ShortcutItem(launcher, 1));
		sectionIndex.addHsi(new ShortcutItem(launcher, 2));

		entries = sectionIndex.getHsiList();
		indexSections = sectionIndex.getSections();
	}

	protected int getToolbarMode() {
		return toolbarEnabled ? 1 : 0;
	}

	protected int getFabState() {
		return toolbarEnabled ? 1 : 5;
	}

	@Override
	public void onShow() {
		super.onShow();

		launcher.modeController.switchMode(5);
	}

	public boolean onBackPressed() {
		launcher.modeController.switchMode(5);
		return true;
	}

	@Override
	public void onItemSelected(HomeLayoutMetrics layout) {
		toolbarEntry = new HeaderItem(launcher, layout.getFavoritesTop());

		// Before the first load, entries is empty. Only toolbarEntry is updated then, and
		// loadItems picks it up later.
		if (!entries.isEmpty()) {
			entries.set(0, toolbarEntry);
			if (screenManager.isCurrentMode(this)) {
				screenManager.notifyItemChanged(0);
			}
		}
	}

	@Override
	public boolean isPinned() {
		// Returns true here, where the base Screen returns false.
		return true;
	}
}
