/*
 * Builds a fixed menu list of a header and five InfoItems, takes no feed updates, and uses toolbar
 * mode 0. The constructor is protected, so Screen.create is how it gets made.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.core.AppComponents;

public class MenuScreen extends Screen {

	public static final int SCREEN_TYPE = 13;

	/**
	 * The empty array keeps this screen out of feedRegistry, and the load callbacks are no-ops.
	 */
	protected MenuScreen(AppComponents launcher) {
		super(launcher, SCREEN_TYPE, new Integer[0]);
	}

	@Override
	public void onItemsAdded(List<ItemInfo> items) {
	}

	@Override
	public void onItemsRemoved(List<ItemInfo> items) {
	}

	@Override
	public void refreshItems() {
		// Each call builds a fresh list in the same order, so the entries never depend on feed
		// state.
		entries = new ArrayList<>();

		entries.add(new HeaderItem(launcher, launcher.layoutHelper.getFavoritesTop()));

		entries.add(new InfoItem(launcher, null, 1));
		entries.add(new InfoItem(launcher, null, 2));
		entries.add(new InfoItem(launcher, null, 3));
		entries.add(new InfoItem(launcher, null, 4));
		entries.add(new InfoItem(launcher, null, 7));
	}

	@Override
	protected int getToolbarMode() {
		return 0;
	}
}
