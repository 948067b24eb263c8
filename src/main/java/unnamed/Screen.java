package unnamed;

import android.annotation.SuppressLint;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.SectionIndexBuilder.IndexSection;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Base class for screens that fill the launcher with items.
 * Instances are created by {@link #create(AppComponents, int)}, one for each screen type.
 */
public abstract class Screen extends FilteredItemListener {

	/**
	 * Compared by equals and hashCode, so two instances of the same screen type count as equal
	 * whatever their state.
	 */
	private final int screenType;
	/**
	 * Index sections of the shown items.
	 *
	 * @see IndexSection
	 */
	protected List<IndexSection> indexSections;


	protected final ModeController screenManager;
	protected boolean dirty;
	protected final AppComponents launcher;
	protected List<ScreenItem> entries;

	/**
	 * A null feedTypes or a non-empty one registers the screen with feedRegistry; only an empty
	 * array, as MenuScreen passes, skips it.
	 */
	protected Screen(AppComponents launcher, int screenType, Integer[] feedTypes) {
		super(feedTypes);
		this.dirty = false;
		this.indexSections = Collections.emptyList();
		this.launcher = launcher;
		this.screenType = screenType;
		this.screenManager = launcher.modeController;
		this.entries = Collections.emptyList();

		// unregister always calls removeScreen, even for a screen that was never added here.
		if (feedTypes == null || feedTypes.length != 0) {
			launcher.feedRegistry.addScreen(this);
		}
	}

	public final List<IndexSection> getIndexSections() {
		return indexSections;
	}

	public final int getScreenType() {
		return screenType;
	}

	public final List<ScreenItem> getEntries() {
		return entries;
	}

	/**
	 * Type -1 and type 5 are matched by literal values; any other unlisted type throws
	 * SwitchCaseException.
	 */
	@SuppressLint("SwitchIntDef")
	public static Screen create(AppComponents launcher, int type) {
		switch (type) {
			case -1:
				return new DefaultScreen(launcher);

			case HomeScreen.SCREEN_TYPE:
				return new HomeScreen(launcher);

			case ToolbarScreen.SCREEN_TYPE:
				return new ToolbarScreen(launcher);

			case SortedScreen.SCREEN_TYPE:
				return new SortedScreen(launcher);

			case 5:
				return new FavoritesMode(launcher);

			case AppsScreen.SCREEN_TYPE:
				return new AppsScreen(launcher);

			case RecentAppsScreen.SCREEN_TYPE:
				return new RecentAppsScreen(launcher);

			case ListScreen.SCREEN_TYPE:
				return new ListScreen(launcher);

			case MenuScreen.SCREEN_TYPE:
				return new MenuScreen(launcher);

			default:
				throw new SwitchCaseException(type);
		}
	}

	/**
	 * @return whether this is the home screen or the toolbar screen
	 */
	public boolean isMainScreen() {
		return screenType == HomeScreen.SCREEN_TYPE || screenType == ToolbarScreen.SCREEN_TYPE;
	}

	public boolean isCurrent() {
		return screenManager.isCurrentMode(this);
	}

	protected Screen getDelegate() {
		return this;
	}

	/**
	 * The toolbar mode and FAB state go to toolbarState before the entries are appended, and the
	 * scrollbar source is getDelegate(), which subclasses may point at another screen.
	 */
	public void bind() {
		launcher.scrollManager.setSource(getDelegate(), false);

		ToolbarState toolbar = launcher.toolbarState;
		toolbar.setMode(getToolbarMode());
		toolbar.setFabState(getFabState());
		screenManager.appendItems(getEntries());
	}

	public void markDirty() {
		dirty = true;
	}

	public void unmarkDirty() {
		dirty = false;
	}

	protected abstract int getToolbarMode();

	protected int getFabState() {
		return 1;
	}

	public void unregister() {
		launcher.feedRegistry.removeScreen(this);
	}

	public void onShow() {
	}

	public boolean isPinned() {
		return false;
	}

	public void onHide() {
	}

	public abstract void refreshItems();


	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Any Screen subclass with the same screenType is equal, so getCurrentMode().equals(this)
	 * tests the type, not the instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Screen)) return false;
		Screen other = (Screen) o;
		return screenType == other.screenType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(screenType);
	}

	@Override
	public String toString() {
		return "ScreenType: " + screenType;
	}
}
