/*
 * Holds the scrollbar's shared state: the index sections published through LiveData, a visibility
 * flag, the section icons and an item queued to be scrolled to. init must run before anything
 * else, because it resolves the mode controller, tile adapter, icons and the two labelled sections
 * that the other methods use. setSource picks the screen whose entries and index sections drive
 * selection, and it must be called before notifySection or selectItem. selectItem switches
 * selection mode on and off, and when selection ends it flags entries around the chosen section.
 * An item queued by setPendingItem is applied when a controller attaches or relayoutList runs: the
 * mode switches first, then the list scrolls to the item.
 */
package dralalio.launcher.scrollbar;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import androidx.core.content.ContextCompat;
import unnamed.ItemInfo;
import unnamed.ModeController;
import unnamed.Screen;
import unnamed.ScreenItem;
import unnamed.TileAdapter;
import unnamed.WallpaperColorScheme;

public class ScrollManager {
    /**
     * Item queued for scrolling, with the mode to switch to first; -1 means no mode switch is
     * needed.
     */
    private ItemInfo pendingItem = null;
    private int pendingPosition = -1;

    /**
     * Sections to further divide the list to ease navigation.
     */
    public final MutableLiveData<List<SectionIndexBuilder.IndexSection>> sectionItems = new MutableLiveData<>();
    /**
     * Cached in init; applyPendingItem looks up the queued item's position in it.
     */
    private TileAdapter tileAdapter;

    public final MutableLiveData<Boolean> visibilityLiveData = new MutableLiveData<>();
    /**
     * Read from preferences in init (default false) and combined with the home check in
     * applyVisibility.
     */
    private boolean hideInHome;

    /**
     * True from selectItem(true) until selectItem(false) or onDetailsOpened.
     */
    private boolean selecting;
    /**
     * Reset to null when selectItem ends a selection.
     */
    private Section pendingSection;
    public Section settingsSection;
    public Section suggestionsSection;

    /**
     * borderIcon and settingsIcon go through LauncherUtils.mutateDrawable and are the two that
     * setThemeColor tints; shadowIcon is used as loaded.
     */
    private Drawable borderIcon;
    private Drawable shadowIcon;
    private Drawable settingsIcon;

    private ModeController modeController;
    /**
     * Null until attach runs; relayoutList returns false while it is null.
     */
    private ScrollbarController attachedController;
    private AppComponents launcher;

    public void init(AppComponents launcher) {
        modeController = launcher.modeController;
        tileAdapter = modeController.getTileAdapter();
        this.launcher = launcher;

        shadowIcon = ContextCompat.getDrawable(launcher.context, R.drawable.ic_star_shadow_24dp);
        borderIcon = ContextCompat.getDrawable(launcher.context, R.drawable.ic_star_border_black_24dp);
        settingsIcon = ContextCompat.getDrawable(launcher.context, R.drawable.ic_outline_settings_24px);

        // A missing drawable stops init with a RuntimeException, so later draws never get a null
        // icon.
        if (shadowIcon == null || borderIcon == null || settingsIcon == null) {
            throw new RuntimeException();
        }

        borderIcon = LauncherUtils.mutateDrawable(borderIcon);
        settingsIcon = LauncherUtils.mutateDrawable(settingsIcon);

        sectionComparator = new SectionComparator();

        hideInHome = launcher.preferences.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false);

        // Types 8 and 1 match the cases getSectionIcon can resolve, so both labelled sections have
        // icons.
        settingsSection = new Section(8, launcher.context.getString(R.string.app_list_section_settings));
        suggestionsSection = new Section(1, launcher.context.getString(R.string.add_favorites_suggestions_title));
    }

    /**
     * Types 1 and 2 give the border icon when flagged and the shadow icon otherwise, and type 8
     * gives the settings icon; every other type, including 0, 4, 5 and 7, throws
     * SwitchCaseException.
     */
    public Drawable getSectionIcon(int type, boolean flagged) {
        switch (type) {
            case 1: case 2:
                return flagged ? borderIcon : shadowIcon;
            case 8:
                return settingsIcon;
            default:
                throw new SwitchCaseException(type);
        }
    }

    /**
     * Screen type of the source last set by setSource; -1 before any source is set.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setHideInHome(boolean b) {
        hideInHome = b;
        updateVisibility();
    }

    public void updateVisibility() {
        // Mode id 0 counts as home.
        applyVisibility(launcher.modeController.getCurrentModeId() == 0);
    }

    public void applyVisibility(boolean isHome) {
        // Hidden only when hiding in home is on and home is showing; e.g. hideInHome true and
        // isHome false gives visible true.
        boolean visible = !hideInHome || !isHome;
        // Sets the value only on the first call or on a change, so observers are not notified
        // again with the same value.
        if (visibilityLiveData.getValue() == null || visibilityLiveData.getValue() != visible) {
            visibilityLiveData.setValue(visible);
        }
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void setThemeColor(WallpaperColorScheme colors) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(borderIcon, colors.getBodyTextColor());
        androidx.core.graphics.drawable.DrawableCompat.setTint(settingsIcon, colors.getBodyTextColor());
    }

    public Section getPendingSection() {
        return pendingSection;
    }

    private Screen sectionSource;

    public void setSource(Screen screen, boolean force) {
        // With force true this republishes only when screen is already the source; with force
        // false it switches only to a different screen. postValue delivers the sections to
        // observers later, on the main thread.
        if ((sectionSource == screen) == force) {
            sectionSource = screen;
            selectedIndex = screen.getScreenType();
            sectionItems.postValue(screen.getIndexSections());
        }
    }

    public void notifySection(Section section) {
        for (ScreenItem item : sectionSource.getEntries()) {
            item.updateSectionFlag(section);
        }
    }

    /**
     * Precondition: setSource has run and position is a valid index into the published sections.
     */
    public void selectItem(ScrollbarController controller, boolean selecting, int position) {
        this.selecting = selecting;
        if (selecting) {
            controller.refreshList();
        } else {
            // A queued item is offered again before flagging, which may scroll the attached list.
            reapplyPendingItem();

            List<ScreenItem> items = sectionSource.getEntries();
            SectionIndexBuilder.IndexSection section = sectionItems.getValue().get(position);
            int size = items.size();

            // Every entry is flagged once a non-header section is handled. E.g. size 10, index 3,
            // entries 3–4 already flagged and 5 not: entries 0–2 are flagged and range (0,3) is
            // notified, then i stops at 5, and entries 5–9 are flagged with range (5,5) notified.
            if (!section.isHeader()) {
                int index = section.getIndex();
                // Index 0 skips the empty range, so no notification is sent for it.
                if (index > 0) {
                    for (int i = 0; i < index; i++) {
                        items.get(i).setFlagged(true);
                    }
                    modeController.notifyRangeChanged(0, index);
                }
                int i = index;
                while (i < size && items.get(i).isFlagged()) {
                    i++;
                }
                // When every entry from index onward is already flagged, no range is notified.
                if (i != size) {
                    for (int j = i; j < size; j++) {
                        items.get(j).setFlagged(true);
                    }
                    modeController.notifyRangeChanged(i, size - i);
                }
            }
            pendingSection = null;
        }
        // The toolbar mirrors the new mode in both branches.
        launcher.toolbarState.setSelecting(selecting);
    }

    public void selectAllSections() {
        launcher.homeController.sendMenuAction(-1);
    }

    public void selectSettings() {
        launcher.homeController.sendMenuAction(8);
    }

    public void selectSuggestions() {
        launcher.homeController.sendMenuAction(7);
    }

    /**
     * Tries to apply the item at once through launcher.scrollManager; with no controller attached
     * it sends menu action 16 instead, and the item stays queued until attach.
     */
    public void setPendingItem(ItemInfo app, int applyPosition) {
        pendingItem = app;
        pendingPosition = applyPosition;

        if (!launcher.scrollManager.relayoutList()) {
            launcher.homeController.sendMenuAction(16);
        }
    }

    public void applyPendingItem(ScrollbarController controller) {
        if (pendingItem != null) {
            // The mode switch runs before the position lookup, and pendingPosition is reset so the
            // switch happens only once.
            if (pendingPosition != -1) {
                launcher.modeController.switchMode(pendingPosition);
                pendingPosition = -1;
            }

            int position = tileAdapter.findPositionOf(pendingItem);
            // A negative position skips scrolling, but the item is dropped either way.
            if (position >= 0) {
                controller.scrollToPosition(position);
            }
            pendingItem = null;
        }
    }

    /**
     * The home activity's scrollbar; an item queued before it existed is shown at once.
     */
    public void attach(ScrollbarController controller) {
        attachedController = controller;
        applyPendingItem(controller);
    }

    /**
     * Scrolls the attached scrollbar's list to the pending item; false while none is attached.
     */
    public boolean relayoutList() {
        if (attachedController == null) {
            return false;
        }
        applyPendingItem(attachedController);
        return true;
    }

    /**
     * The options popup covers the list, so a section selection in progress ends.
     */
    public void onDetailsOpened() {
        // Unlike selectItem(false), this neither flags entries nor clears pendingSection.
        if (selecting) {
            selecting = false;
            launcher.toolbarState.setSelecting(false);
        }
    }

    /**
     * Called when a selection ends, so an item queued during selection gets another chance to
     * scroll into view.
     */
    public void reapplyPendingItem() {
        if (pendingItem != null) {
            setPendingItem(pendingItem, pendingPosition);
        }
    }

    /**
     * A section is identified by type and letter only. Letter sections have type 5 and use the
     * letter as their label.
     */
    public static class Section implements Comparable {
        /**
         * Shared, non-final instances for the unlabelled types 0, 4 and 7.
         */
        public static Section DEFAULT_SECTION = new Section(0);
        public static Section TYPE4_SECTION = new Section(4);
        public static Section TYPE7_SECTION = new Section(7);

        public final int type;
        public final char letter;
        public final String label;

        public Section(int type) {
            this.type = type;
            label = null;
            letter = 0;
        }

        public Section(char letter) {
            this.type = 5;
            this.letter = letter;
            label = String.valueOf(letter);
        }

        public Section(int type, String label) {
            this.type = type;
            this.label = label;
            letter = 0;
        }

        public Drawable getIcon(ScrollManager manager, boolean flagged) {
            return manager.getSectionIcon(type, flagged);
        }

        @Override
        public String toString() {
            if (type == 5) {
                return label;
            } else {
                return "type: " + type;
            }
        }

        /**
         * The label is ignored, so settingsSection equals new Section(8).
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Section)) return false;
            Section section = (Section) o;
            return letter == section.letter &&
                    type == section.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, letter);
        }

        @Override
        public int compareTo(Object o) {
            return compareWith((Section) o);
        }

        /**
         * Orders by type, then by letter; e.g. type 1 comes before any type-5 letter, and 'A' (65)
         * minus 'B' (66) gives -1.
         */
        public int compareWith(Section another) {
            int res = this.type - another.type;
            if (res == 0) {
                res = this.letter - another.letter;
            }
            return res;
        }
    }

    /**
     * Applies the same order as compareWith; casting means an argument that is not a Section
     * throws ClassCastException.
     */
    public class SectionComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareSections((Section) obj1, (Section) obj2);
        }

        public int compareSections(Section section1, Section section2) {
            int res = section1.type - section2.type;
            if (res == 0) {
                res = section1.letter - section2.letter;
            }
            return res;
        }
    }

    /**
     * Null until init creates it.
     */
    public ScrollManager.SectionComparator sectionComparator;
}
