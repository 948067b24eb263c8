/*
 * Builds the home grid from three item sources, with one entry per item plus a clock entry and an
 * optional media entry. While the screen is current, it sends insert, change, move and remove
 * notices to the tile adapter. The constructor only reads preferences, so initialize must run
 * before any refresh: it creates the sources, notificationHandler and screenRefresher that
 * refreshItems, replaceItems and notifyChanged use. Feed callbacks gather the affected items and
 * hand them to updateApp, which rebuilds each item's entry through the sources and places it by
 * binary search with ItemComparator.
 */
package unnamed;

import android.media.session.MediaController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ImportedDataHandler;
import dralalio.launcher.notification.LauncherNotification;
import dralalio.launcher.notification.NotificationHandler;
import dralalio.launcher.util.GoogleSearchLauncher;
import dralalio.launcher.util.HomeLayoutMetrics;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.ScreenRefresher;
import dralalio.launcher.util.UniqueList;

/**
 * Home screen that combines items from several sources with the clock and media controls.
 */
public class HomeScreen extends Screen implements ImportedDataHandler.Listener, ItemSelectionListener {

	static final int SCREEN_TYPE = 0;

	private NotificationHandler notificationHandler;

	private List<ItemSource> sources;
	public AppListSource leftSection;
	public AudioDeviceSource centerSection;
	public HighUsageSource rightSection;
	public ScreenRefresher screenRefresher;

	private final ScreenItem topPlaceholder;
	private final ScreenItem bottomPlaceholder;

	private ClockHsi clockItem;
	private MediaControlItem mediaItem;

	/**
	 * When true, every entry built by refreshItems or findItemEntry is dimmed.
	 * setHideDesktopLabels reloads it from preferences.
	 */
	private boolean hideLabels;
	private boolean pendingLayout = false;
	private boolean pendingRefresh = false;
	/**
	 * One instance serves findEntryIndex and the move logic in updateApp, so slot searches and
	 * move direction use the same order.
	 */
	private final ItemComparator itemComparator = new ItemComparator();

	private TileAdapter tileAdapter;

	private boolean googleButton;

	public HomeScreen(AppComponents launcher) {
		super(launcher, SCREEN_TYPE, new Integer[]{4, 6, 9, 1, 24});

		// currently unused
		topPlaceholder = new PlaceholderItem(launcher, 5, 131075L);
		bottomPlaceholder = new PlaceholderItem(launcher, 9, 131076L);

		googleButton = launcher.preferences.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false);

		this.tileAdapter = screenManager.getTileAdapter();
		// With refresh false this only reads the preference, because entries is still the empty
		// list set by Screen.
		setHideDesktopLabels(false);
	}

	@Override
	protected Screen getDelegate() {
		// bind hands this to the scroll manager as its source, so the scrollbar follows the drawer
		// mode and not this screen.
		return launcher.modeController.getDrawerMode();
	}

	@Override
	public void onShow() {
		GoogleSearchLauncher.launchGoogleSearch(launcher.context);
	}

	@Override
	public boolean onBackPressed() {
		GoogleSearchLauncher.startTextAssist(launcher.context);
		return true;
	}

	@Override
	public void onHide() {
		GoogleSearchLauncher.startVoiceCommand(launcher.context);
	}

	@Override
	public void bind() {
		super.bind();
		launcher.scrollManager.applyVisibility(true);
		launcher.scrollManager.selectAllSections();
	}

	@Override
	public void unmarkDirty() {
		super.unmarkDirty();
		launcher.scrollManager.applyVisibility(false);
	}

	public void initialize() {
		screenRefresher = new ScreenRefresher(launcher, this);

		this.centerSection = new AudioDeviceSource(launcher);
		this.leftSection = new AppListSource(launcher);
		this.rightSection = new HighUsageSource(launcher);

		this.notificationHandler = launcher.notificationHandler;
		// The order left, center, right decides which source wins when more than one can build an
		// entry for the same item, both in refreshItems and in findItemEntry.
		this.sources = new ArrayList<>(3);
		sources.add(leftSection);
		sources.add(centerSection);
		sources.add(rightSection);

		launcher.layoutHelper.addListener(this, false);
		// refreshItems needs the sources and notificationHandler set above, and refreshLayout
		// needs screenRefresher.
		refreshItems();
		refreshLayout();
		centerSection.checkAudioDevices();

		launcher.importedData.addListener(this);
	}

	public void setGoogleButton(boolean googleButton) {
		this.googleButton = googleButton;
		launcher.preferences.edit().putBoolean("dralalio.launcher.key.GOOGLE_BUTTON", googleButton).apply();
		launcher.toolbarState.updateFab();
	}

	public void refreshMedia() {
		if (mediaItem != null) {
			int index = findEntryIndex(mediaItem, entries);
			if (index >= 0) {
				// Sends PAYLOAD_MEDIA with the change notice. Nothing is sent if the media entry
				// is not in entries.
				tileAdapter.notifyItemChanged(index, TileAdapter.PAYLOAD_MEDIA);
			}
		}
	}

	public void setMediaController(MediaController mediaController) {
		if (mediaItem != null) {
			// The previous item is released whether it is replaced by a new controller or removed.
			mediaItem.release();
		}

		if (mediaController != null) {
			mediaItem = new MediaControlItem(launcher, mediaController);
			// updateEntry finds the slot by span and group. The new item replaces whatever entry
			// compares equal to it, or is inserted if none does.
			updateEntry(mediaItem, true);
		} else if (mediaItem != null) {
			updateEntry(mediaItem, false);
			mediaItem = null;
		}
	}

	public void onNotification(LauncherNotification notification) {
		if (mediaItem != null) {
			mediaItem.onNotificationChanged(notification);
		}
	}

	@Override
	public void onItemSelected(HomeLayoutMetrics layout) {
		addClock();
	}

	/**
	 * Fill individual sections with items
	 */
	@Override
	public void refreshItems() {
		this.entries = new ArrayList<>();

		for (ItemSource section : sources) {
			// endIndex is taken before this section adds anything, so an item is skipped only if
			// an earlier section already produced it. Two equal items from the same section both
			// get entries. Example: if left and right both return item A, only the left entry is
			// kept.
			int endIndex = entries.size();

			for (ItemInfo item : section.getItems()) {
				int i = 0;
				while (i < endIndex) {
					ScreenItem hsi = entries.get(i);
					if ((hsi instanceof ItemEntry) && (((ItemEntry) hsi).getItemInfo().equals(item))) {
						break;
					}
					i++;
				}
				if (i == endIndex) {
					ItemEntry entry = section.createItem(item);
					if (entry != null) {
						// resolve may return a different ItemEntry, and that returned entry is the
						// one dimmed and stored.
						entry = this.notificationHandler.resolve(entry);
						if (hideLabels) {
							entry.setDimmed(true);
						}
						entries.add(entry);
					}
				}
			}
		}
		// The clock goes in through setEntry, which also triggers a screen refresh.
		addClock();
	}

	public void addClock() {
		ClockHsi clockItem = new ClockHsi(launcher, launcher.layoutHelper.getCustomTopPadding());
		setEntry(clockItem, true);
		this.clockItem = clockItem;
	}

	@Override
	public void onScreenShown() {
		if (screenManager.getCurrentMode().equals(this)) {
			refreshClock();
		}
	}

	/**
	 * notifyItemChanged(i) is the call used to reach the clock's position; if it is missing, the
	 * current list is logged.
	 */
	public void refreshClock() {
		// A linear equals search, unlike the binary search used elsewhere, so it does not depend
		// on entries being sorted.
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).equals(clockItem)) {
				screenManager.notifyItemChanged(i);
				return;
			}
		}

		ErrorReporter.logException(new RuntimeException("ClockHSI not found, hsiList: " + entries));
	}

	public void setEntry(ScreenItem item, boolean add) {
		updateEntry(item, add);
		notifyChanged();
	}

	private void updateEntry(ScreenItem newEntry, boolean add) {
		// ItemComparator casts to TypedItem, so anything else is rejected here with a
		// RuntimeException before the search.
		if (!(newEntry instanceof TypedItem)) {
			throw new RuntimeException();
		}

		final boolean current = isCurrent();
		// binarySearch returns a non-negative index when an entry has the same span and group.
		// Otherwise it returns a negative value, which encodeInsertionPoint turns into the index
		// used for insertion. As with any binary search, the result is only defined if entries is
		// sorted by ItemComparator.
		int index = findEntryIndex(newEntry, entries);

		// There are four cases. Add and not found inserts; add and found replaces; remove and
		// found deletes; remove and not found does nothing. Adapter notices go out only when
		// current.
		if (index < 0 && add) {
			int insertionPoint = LauncherUtils.encodeInsertionPoint(index);

			entries.add(insertionPoint, newEntry);
			if (current) {
				tileAdapter.notifyItemInserted(insertionPoint);
			}
		} else if (add) {
			entries.set(index, newEntry);
			if (current) {
				tileAdapter.notifyItemChanged(index);
			}
		} else if (index >= 0) {
			entries.remove(index);
			if (current) {
				tileAdapter.notifyItemRemoved(index);
			}
		}
	}

	public void replaceItems(List<ItemInfo> list) {
		updateItems(list);
		notifyChanged();
	}

	private void updateItems(List<ItemInfo> list) {
		for (ItemInfo item : list) {
			updateApp(item);
		}
	}

	/**
	 * Returns true when entries changed. The old entry is found by ItemInfo equality with a linear
	 * scan, and the new slot by binary search. The entry is then removed, inserted, replaced in
	 * place or moved.
	 */
	private boolean updateApp(ItemInfo item) {
		final boolean current = isCurrent();
		final ItemEntry newEntry = findItemEntry(item);
		ItemEntry oldEntry = null;
		int oldIndex = 0;

		final Iterator<ScreenItem> iterator = entries.iterator();
		while (iterator.hasNext()) {
			final ScreenItem screenItem = iterator.next();
			if (screenItem instanceof ItemEntry && ((ItemEntry) screenItem).getItemInfo().equals(item)) {
				oldEntry = (ItemEntry) screenItem;
				break;
			}
			// If nothing matches, oldIndex ends at entries.size() and oldEntry stays null.
			oldIndex++;
		}

		if (newEntry == null) {
			// entry has been removed
			if (oldEntry != null) {
				entries.remove(oldIndex);
				if (current) {
					tileAdapter.notifyItemRemoved(oldIndex);
				}
				return true;
			}

			return false;
		}

		// The search runs while the old entry is still in the list, so newIndex counts the old
		// slot.
		int newIndex = findEntryIndex(newEntry, entries);
		if (newIndex < 0) {
			newIndex = LauncherUtils.encodeInsertionPoint(newIndex);
		}

		if (oldEntry == null) {
			// new entry has been added
			entries.add(newIndex, newEntry);
			if (current) {
				tileAdapter.notifyItemInserted(newIndex);
			}
			return true;
		}

		if (oldIndex == newIndex) {
			// item changed, position remained
			entries.set(oldIndex, newEntry);
			if (current) {
				tileAdapter.notifyItemChanged(oldIndex);
			}
			return true;
		}

		// item has changed position
		int result = itemComparator.compareItems(oldEntry, newEntry);

		// Example: the old entry sits at 2 and the new slot is found at 5 with the old entry still
		// present. result < 0 means the old entry sorts before the new one, so once index 2 is
		// removed the target slot becomes 4.
		entries.remove(oldIndex);
		// if item moved down one index back, we have to compensate it by one
		if (result < 0) {
			newIndex--;
		}
		entries.add(newIndex, newEntry);

		if (current) {
			// One replaceItem(old, new) notice covers the move, in place of separate remove and
			// insert notices.
			screenManager.replaceItem(oldIndex, newIndex);
		}

		return true;
	}

	private int findEntryIndex(ScreenItem item, List<ScreenItem> list) {
		return Collections.binarySearch(list, item, itemComparator);
	}

	private void notifyChanged() {
		screenRefresher.refresh(4);
	}

	private ItemEntry findItemEntry(ItemInfo item) {
		for (ItemSource section : this.sources) {
			ItemEntry entry = section.createItem(item);
			if (entry != null) {
				entry = this.notificationHandler.resolve(entry);
				if (hideLabels) {
					entry.setDimmed(true);
				}
				return entry;
			}
		}
		return null;
	}

	public void setHideDesktopLabels(boolean refresh) {
		// With refresh true, every existing entry gets the new dimmed state, the clock and media
		// entries included. screenManager.clearItems is called only while current.
		this.hideLabels = launcher.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false);
		if (refresh) {
			for (ScreenItem entry : this.entries) {
				entry.setDimmed(hideLabels);
			}

			if (isCurrent()) {
				screenManager.clearItems();
			}
		}
	}

	public void refreshLayout() {
		screenRefresher.refresh();
	}

	@Override
	protected int getFabState() {
		return googleButton ? 6 : 1;
	}

	@Override
	protected int getToolbarMode() {
		return 0;
	}

	@Override
	public void onItemInserted(int sectionId, ItemInfo item) {
		// rightSection is told of the change before replaceItems, so it has been updated by the
		// time updateApp asks the sources for entries.
		this.rightSection.onPositionChanged(sectionId);
		UniqueList<ItemInfo> items = new UniqueList<>();
		items.addAll(launcher.feedRegistry.getFeedsByType()[sectionId].getItems());

		// For any sectionId other than 6, the favorites are added too, so their entries go through
		// updateApp as well.
		if (sectionId != 6) {
			items.addAll(launcher.feedRegistry.favorites.getItems());
		}
		replaceItems(items);
	}

	@Override
	public void onItemUpdated(int sectionId, ItemInfo item) {
		this.rightSection.onPositionChanged(sectionId);
		UniqueList<ItemInfo> items = new UniqueList<>();
		items.addAll(launcher.feedRegistry.getFeedsByType()[sectionId].getItems());
		// The updated item is added by itself, so it passes through updateApp even if the feed no
		// longer lists it.
		items.add(item);

		if (sectionId != 6) {
			items.addAll(launcher.feedRegistry.favorites.getItems());
		}
		replaceItems(items);
	}

	@Override
	public void onItemsReplaced(int sectionId, List<ItemInfo> removed, List<ItemInfo> newItems) {
		this.rightSection.onPositionChanged(sectionId);
		UniqueList<ItemInfo> items = new UniqueList<>(newItems.size());
		// Removed items go through updateApp too. Any item that no source can build an entry for
		// any more has its entry deleted.
		items.addAll(removed);
		items.addAll(newItems);

		if (sectionId != 6) {
			items.addAll(launcher.feedRegistry.favorites.getItems());
		}
		replaceItems(items);
	}

	@Override
	public void onItemsAdded(List<ItemInfo> items) {
		// Added items are not placed one by one. While current, the screen only calls
		// screenManager.clearItems.
		if (isCurrent()) {
			screenManager.clearItems();
		}
	}

	@Override
	public void onItemsRemoved(List<ItemInfo> items) {
		// The sources are updated before replaceItems, so findItemEntry asks sources that have
		// already seen the removal.
		for (ItemSource section : sources) {
			section.onItemsChanged(items);
		}

		UniqueList<ItemInfo> list = new UniqueList<>();
		list.addAll(items);
		list.addAll(launcher.feedRegistry.favorites.getItems());
		replaceItems(list);
	}

	/**
	 * Orders by span, then by group, using subtraction. Example: span 2 group 3 against span 2
	 * group 5 gives -2, so the first sorts earlier. Entries with equal span and group compare as
	 * equal, which is how binary search finds the entry to replace.
	 */
	static class ItemComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareItems((ScreenItem) o1, (ScreenItem) o2);
		}

		public int compareItems(ScreenItem left, ScreenItem right) {
			TypedItem a = (TypedItem) left;
			TypedItem b = (TypedItem) right;

			int result = a.getSpan() - b.getSpan();
			if (result == 0) {
				return a.getGroup() - b.getGroup();
			}

			return result;
		}
	}
}
