/*
 * Builds the favorites list shown by this screen as a header followed by one entry per favorite
 * item, and rebuilds it whenever layout metrics change. Two entries can trade places. The
 * constructor registers the screen as a layout listener and unregister removes it, so these two
 * calls must stay paired.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.HomeLayoutMetrics;

/**
 * Shows the recent apps; items can be swapped.
 */
public class AppsScreen extends ItemScreen implements ItemSelectionListener {

	public static final int SCREEN_TYPE = 6;

	public AppsScreen(AppComponents launcher) {
		super(launcher, SCREEN_TYPE, new Integer[]{4});

		launcher.layoutHelper.addListener(this, false);
	}

	@Override
	public void refreshItems() {
		reloadItems();
	}

	@Override
	public void loadItems() {
		List<ItemInfo> items = this.launcher.feedRegistry.favorites.getItems();
		this.entries = new ArrayList<>(items.size());
		this.entries.add(new HeaderItem(this.launcher, this.launcher.layoutHelper.getFavoritesTop()));

		for (ItemInfo item : items) {
			this.entries.add(new DefaultItemInfoHsi(this.launcher, item));
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		launcher.modeController.switchMode(HomeScreen.SCREEN_TYPE);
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

	/**
	 * Both indexes count the header at position 0. An index outside entries makes Collections.swap
	 * throw IndexOutOfBoundsException before screenManager is told. Always returns true.
	 */
	public boolean swapItems(int left, int right) {
		Collections.swap(entries, left, right);
		screenManager.insertItem(left, right);
		return true;
	}

	protected int getToolbarMode() {
		return 4;
	}

	protected int getFabState() {
		return 2;
	}
}
