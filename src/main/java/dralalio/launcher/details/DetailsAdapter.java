/*
 * Builds and drives the list of actions on an app's details screen. populate reads the session's
 * mode and anchor, and whether the app is in several feeds, to choose action items. Those items go
 * into a SortedList ordered by ItemComparator, so the order they are added in does not decide
 * their position. Each view holder registers its view's clicks through attachClick. handleClick
 * then runs the item's own onClick, logs the action, applies it to the feed registry, mode
 * controller or session, and in most cases closes the details. Item ids come from a counter that
 * is reset when each adapter is set up, and they serve as RecyclerView stable ids.
 */
package dralalio.launcher.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppInfoItem;
import androidx.core.content.ContextCompat;
import unnamed.FeedRegistry;
import unnamed.Tracer;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.BaseViewHolder> {

    /**
     * Source of item ids. It is static, so every adapter shares it, and each adapter's setup sets
     * it back to 0. Each create method takes the next value, so ids within one adapter are
     * distinct and can serve as getItemId's stable ids.
     */
    private static AtomicInteger idCounter;
    private Context context;
    private DetailsManager.DetailsSession session;
    private AppComponents core;
    private Comparator<Item> comparator = new ItemComparator();
    private SortedList<Item> items;
    /**
     * Items held back until expandList runs. The expand item is added to the list only when this
     * has entries.
     */
    private List<Item> extraItems = new ArrayList<>();
    /**
     * The expand row currently in the list, kept so expandList can remove it after adding the
     * extra items.
     */
    private Item expandItem;

    public DetailsAdapter(AppComponents core, DetailsManager.DetailsSession session, AppInfoItem appInfoItem) {
        super();
        // Stable ids let RecyclerView match holders to items across SortedList changes; getItemId
        // supplies each item's counter id.
        setHasStableIds(true);
        this.core = core;
        this.session = session;
        // Runs after core and session are assigned, since setup reads core.context and populate
        // reads the session.
        setup();
    }

    private void setup() {
        context = core.context;
        idCounter = new AtomicInteger(0);
        // Each SortedList change is forwarded to the matching RecyclerView notify call, so
        // inserts, removals and moves update only the rows involved.
        items = new SortedList<>(Item.class, new SortedList.Callback<Item>() {
            @Override
            public int compare(Item item, Item t1) {
                return comparator.compare(item, t1);
            }

            @Override
            public void onInserted(int position, int count) {
                DetailsAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                DetailsAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                DetailsAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                DetailsAdapter.this.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Item oldItem, Item newItem) {
                // Returning false makes SortedList treat a re-added item with a matching id as
                // changed, so it fires onChanged and the row is rebound.
                return false;
            }

            @Override
            public boolean areItemsTheSame(Item oldItem, Item newItem) {
                // Identity is the counter id, not the type, so two items of the same type with
                // different ids count as different rows.
                return oldItem.getId() == newItem.getId();
            }
        });

        populate(session.getRequest());
    }

    /**
     * Chooses which action items apply to info and adds them all in one addAll; the position in
     * the list comes from item type, not from the order below. Example: mode 0, anchor 11, an
     * enabled app not in the most-used blacklist, favorites or blacklist. Items 11, 12, 1, 5, 15
     * and music 10 are built, and the SortedList shows them as 1, 5, 10, 11, 12, 15.
     */
    public void populate(AppInfoItem info) {
        FeedRegistry feeds = core.feedRegistry;
        // Mode 0 is the only mode in which the anchor-based items 7 and 1 can be added.
        boolean standard = session.getMode() == 0;
        boolean showNscBar = session.getAnchor() == 8;
        boolean mostUsedBlacklisted = feeds.mostUsedBlacklistFeed.containsItem(info);
        boolean isFavorite = feeds.favorites.containsItem(info);
        boolean isHeadphonePlugged = feeds.headphonesFeed.containsItem(info);
        boolean inBlacklist = feeds.blacklistFeed.containsItem(info);
        info.getType();
        boolean enabled = info.isEnabled();

        List<Item> itemList = new ArrayList<>(8);
        // Modes 9 and 10 leave out the add-to-favorites action and the blacklist actions; all
        // other modes count as non-extras.
        final boolean extras = session.getMode() == 9
                || session.getMode() == 10;

        // Rename and edit-icon are added in every mode.
        addItem(itemList, 11);
        addItem(itemList, 12);
            if (standard) {
                int launcherAnchor = session.getAnchor();
                if (showNscBar) {
                    addItem(itemList, 7);
                }

                // Item 1 needs anchor 11 and an app not in the most-used blacklist, while item 2
                // below needs the app to be in it, so at most one of the two appears.
                if (launcherAnchor == 11 && !mostUsedBlacklisted) {
                    addItem(itemList, 1);
                }
            }

        if (mostUsedBlacklisted) {
            addItem(itemList, 2);
        }

        // Items 5 and 6 exclude each other through isFavorite; item 5 is also left out while the
        // app is in the blacklist.
        if (!isFavorite && !inBlacklist && !extras) {
            addItem(itemList, 5);
        }

        if (isFavorite) {
            addItem(itemList, 6);
        }

        // Outside the extras modes exactly one blacklist action is added: 13 to remove a
        // blacklisted app, otherwise 15 for an enabled app or 14 for a disabled one.
        if (!extras) {
            if (inBlacklist) {
                if (enabled) {
                    // The uninstall row is a non-clickable secondary text row of type 16, built
                    // outside createItem.
                    itemList.add(createUninstallItem());
                }
                addItem(itemList, 13);
            }
            else {
                if (enabled) {
                    addItem(itemList, 15);
                }
                else {
                    addItem(itemList, 14);
                }
            }
        }

        // Item 17 is added for any disabled app, in every mode.
        if (!enabled) {
            addItem(itemList, 17);
        }

        int oldCount = items.size();
        notifyItemRangeRemoved(0, oldCount);

        // Shown for every app, on while it is in the headphones feed, so it can be added there too.
        itemList.add(createMusicItem(isHeadphonePlugged));

        // The expand item goes in only when extra items are waiting. Its type 18 sorts it after
        // every other item built here.
        if (extraItems.size() > 0) {
            expandItem = createExpandItem();
            itemList.add(expandItem);
        }

        // addAll sorts the new items by ItemComparator and reports the inserts through the
        // callback, which notifies the adapter.
        items.addAll(itemList);
    }

    /**
     * Builds a default tile, view type 2, for an action type and takes the next counter id. The
     * type picks the header, an optional summary and the icon resources. An unknown type throws
     * SwitchCaseException, after the counter has already advanced.
     */
    public Item createItem(int itemId) {
        int id = idCounter.getAndIncrement();
        int headerRes = 0, summaryRes = 0, iconRes = 0;

        int viewType = 2;

        switch (itemId) {
            case 11:
                headerRes = R.string.app_options_rename;
                iconRes = R.drawable.ic_outline_edit_24px;
                break;

            case 12:
                headerRes = R.string.app_options_edit_icon;
                summaryRes = R.string.app_options_edit_icon_summary;
                iconRes = R.drawable.outline_image_24px;
                break;

            case 7:
                headerRes = R.string.move_favorites_toolbar;
                iconRes = R.drawable.ic_swap_vert_white_24dp;
                break;

            case 1:
                headerRes = R.string.app_options_suggestion_remove;
                summaryRes = R.string.app_options_suggestion_remove_summary;
                iconRes = R.drawable.ic_block_white_24dp;
                break;

            case 2:
                headerRes = R.string.app_options_suggestions_add;
                summaryRes = R.string.app_options_suggestions_add_summary;
                iconRes = R.drawable.ic_done_white_24dp;
                break;

            // Types 5 and 9 produce the same tile; only the type, and so the sort position and
            // click handling, differ.
            case 5:
            case 9:
                headerRes = R.string.app_options_favorite;
                iconRes = R.drawable.ic_star_border_black_24dp;
                break;

            case 6:
                headerRes = R.string.app_options_remove_from_favorites;
                iconRes = R.drawable.ic_clear_black_24dp;
                break;

            case 3:
                headerRes = R.string.app_options_default_clock;
                iconRes = R.drawable.ic_access_time_white_24dp;
                break;

            case 10:
                headerRes = R.string.app_options_music;
                iconRes = R.drawable.ic_music_note_white_24dp;
                break;


            // Type 15 gets the summary text and then takes type 14's header and icon, so the two
            // tiles differ only by that summary.
            case 15:
                summaryRes = R.string.uninstall_system_app_text;
                // Falls through
            case 14:
                headerRes = R.string.app_options_blacklist_add;
                iconRes = R.drawable.ic_outline_visibility_off_24px;
                break;

            case 13:
                headerRes = R.string.app_options_blacklist_remove;
                iconRes = R.drawable.outline_visibility_24px;
                break;

            case 17:
                headerRes = R.string.uninstall_drop_target_label;
                iconRes = R.drawable.ic_outline_delete_24px;
                break;

            default:
                throw new SwitchCaseException(itemId);
        }

        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        CharSequence header = context.getText(headerRes);
        // A zero summary resource means no summary; TileItem.bind then hides the summary view.
        CharSequence summary = summaryRes == 0 ? null : context.getText(summaryRes);

        return new TileItem(itemId, id, viewType, icon, header, summary);
    }

    /**
     * Adds the held-back items, which the SortedList places by type, then removes the expand row.
     * Both calls notify the adapter through the callback.
     */
    public void expandList() {
        Tracer.trace("expandList");
        items.addAll(extraItems);
        items.remove(expandItem);
    }

    /**
     * Builds the music switch row. View type 0 selects the switch layout and checked sets its
     * starting state. Its type 10 is the one handleClick uses to update the headphones feed.
     */
    public Item createMusicItem(boolean checked) {
        int id = idCounter.getAndIncrement();
        int viewType = 0;

        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_music_note_white_24dp);
        CharSequence header = context.getText(R.string.app_options_music);
        CharSequence summary = context.getText(R.string.app_options_music_summary);

        return new SwitchItem(10, id, viewType, icon, header, summary, checked);
    }

    private void addItem(List<Item> itemList, int id) {
        itemList.add(createItem(id));
    }

    /**
     * Uses the title-only TileItem constructor, which puts the text in the summary slot and
     * disables the item, so the row is shown but handleClick ignores it. View type 4 selects the
     * secondary tile layout.
     */
    private Item createUninstallItem() {
        int id = idCounter.getAndIncrement();
        return new TileItem(16, id, 4,
                core.context.getText(R.string.uninstall_system_app_text));
    }

    /**
     * Called from every BaseViewHolder constructor, so each row view sends its clicks to
     * handleClick along with its own holder.
     */
    private void attachClick(final BaseViewHolder holder, View view) {
        view.setOnClickListener(v -> handleClick(holder, v));
    }

    /**
     * Resolves the clicked row's item, lets the item react first, logs the action, then applies it
     * by type. Types 10, 11, 12 and 18 return early and keep the details open. Every other handled
     * type ends in dismiss(false), and an unknown type throws.
     */
    private void handleClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // -1 is RecyclerView's no-position value, returned when the holder is no longer tied to a
        // row in the adapter.
        if (position == -1) {
            return;
        }

        Item item = items.get(position);
        // Base items and the uninstall row are not clickable, so their clicks do nothing and are
        // not logged.
        if (!item.isClickable()) {
            return;
        }

        AppInfoItem request = session.getRequest();
        int itemId = item.getType();
        // Must run before the switch: for the music row it toggles the switch, and case 10 then
        // reads the new state.
        item.onClick(holder, view);
        core.analyticsLogger.logDetailAction(itemId);

        switch (itemId) {
            // These types only close the details.
            case 3:
            case 19:
                break;

            case 10: // Music
                // Read after the toggle in onClick, so a checked switch means the user just turned
                // it on, and the app is added to the headphones feed.
                if (((SwitchViewHolder)holder).switchView.isChecked()) {
                    core.feedRegistry.addToHeadphones(request);
                }
                else {
                    core.feedRegistry.removeFromHeadphones(request);
                }
                return;

            case 11: // Rename
                // Values 23 and 24 are published on the session's actionRequests for observers of that
                // LiveData. The details screen stays open.
                session.actionRequests.setIntValue(23);
                return;

            case 12: // Edit icon
                session.actionRequests.setIntValue(24);
                return;

            case 17: // Uninstall
                request.uninstall();
                break;

            // Type 2 is offered only while the app is in the most-used blacklist, so the action
            // removes it from there.
            case 2:
                core.feedRegistry.mostUsedBlacklistFeed.removeItem(request);
                break;

            case 14:
            case 15:
                core.feedRegistry.addToBlacklist(request);
                break;

            case 13:
                core.feedRegistry.removeFromBlacklist(request);
                break;

            case 1:
                core.feedRegistry.removeFromSuggestions(request);
                break;

            case 5:
                core.feedRegistry.addToFavorites(request);
                break;

            case 6:
                core.feedRegistry.favorites.removeItem(request);
                break;

            // Switches the launcher to mode 6 before the details close.
            case 7:
                core.modeController.setMode(6);
                break;

            // Expanding only changes this list and keeps the details open.
            case 18: // Expand
                expandList();
                return;

            default: throw new SwitchCaseException(item.getType());
        }

        // False is stored by DetailsManager as the session's dismissed flag.
        core.detailsManager.dismiss(false);
    }

    /**
     * Type 18 with view type 1, which selects the expand layout; ExpandItem is always clickable.
     */
    private Item createExpandItem() {
        int id = idCounter.getAndIncrement();
        int viewType = 1;
        return new ExpandItem(18, id, viewType);
    }

    /**
     * Maps each view type to a layout and holder class. An item's bind casts the holder, so a
     * TileItem needs view type 0, 2 or 4 and a SwitchItem needs 0. Each holder registers its click
     * listener in the BaseViewHolder constructor.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new SwitchViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_tile_switch, parent, false),
                        this,
                        core);
                break;
            case 1:
                holder = new BaseViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_expand, parent, false),
                        this,
                        core);
                break;

            case 2:
                holder = new TileViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_tile_default, parent, false),
                        this,
                        core);
                break;

            case 3:
                holder = new BaseViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_tile_divider, parent, false),
                        this,
                        core);
                break;

            case 4:
                holder = new TileViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_tile_secondary, parent, false),
                        this,
                        core);
                break;

            case 5:
                holder = new BaseViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_tile_title, parent, false),
                        this,
                        core);
                break;

            case 6:
                holder = new BaseViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.detail_tile_padding, parent, false),
                        this,
                        core);
                break;
            case 7:
                holder = new NscViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.detail_tile_nsc, parent, false), this, core);
                break;
            default:
                throw new SwitchCaseException(viewType);
        }

        return holder;
    }

    /**
     * The item stores itself in holder.item and fills the views, so a reused holder always
     * reflects the item now at that position.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        items.get(position).bind(holder);
    }

    /**
     * Stops any running animation so a recycled view starts out still when reused.
     */
    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * items is null until setup assigns it during construction.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The counter id assigned at creation; it stays fixed while the item is in the list.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Base row model. type sets the sort order and the click action, id is the stable id, and
     * viewType picks the holder. It is not clickable and its click does nothing, which fits rows
     * that only display.
     */
    public static class Item {
        protected final int type;
        protected final int id;
        protected final int viewType;
        /**
         * Secondary sort key for items of equal type; starts at 0.
         */
        protected int state = 0;

        public Item(int type, int id, int viewType) {
            this.type = type; // Item type specified in a case statement, also the sort key
            this.id = id; // Unique id, used as stable id
            this.viewType = viewType; // Used for view holder selection
        }

        /**
         * Records this item on the holder; subclasses call it first, then fill their own views.
         */
        public void bind(RecyclerView.ViewHolder holder) {
            ((BaseViewHolder)holder).item = this;
        }

        public int getId() {
            return id;
        }

        public int getViewType() {
            return viewType;
        }

        public int getType() {
            return type;
        }

        public int getState() {
            return state;
        }

        public void onClick(RecyclerView.ViewHolder holder, View view) {

        }

        public boolean isClickable() {
            return false;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by Item.bind to the item most recently bound to this holder.
         */
        public Item item;
        protected final AppComponents core;
        public BaseViewHolder(View itemView, DetailsAdapter adapter, AppComponents core) {
            super(itemView);
            this.core = core;
            adapter.attachClick(this, itemView);
        }
    }

    /**
     * Row with an icon, a title and an optional summary. It is clickable unless it was built with
     * the title-only constructor.
     */
    public static class TileItem extends Item {
        private final Drawable icon;
        private final CharSequence title;
        private final CharSequence summary;
        private boolean enabled = true;

        public TileItem(int itemId, int index, int viewType, Drawable icon, CharSequence title, CharSequence summary) {
            super(itemId, index, viewType);
            this.icon = icon;
            this.title = title;
            this.summary = summary;
        }

        public TileItem(int itemId, int index, int viewType, CharSequence title) {
            // The text passed as title is stored as the summary, with a null icon and title.
            this(itemId, index, viewType, null, null, title);
            enabled = false;
        }

        @Override
        public boolean isClickable() {
            return enabled;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            super.bind(holder);
            TileViewHolder tileViewHolder = (TileViewHolder)holder;
            TextView title = tileViewHolder.titleView;
            TextView summary = tileViewHolder.summaryView;
            ImageView icon = tileViewHolder.iconView;

            // An empty or null summary counts as none.
            boolean hasSummary = !TextUtils.isEmpty(this.summary);

            // Views are null-checked because findViewById returns null when a layout lacks that
            // id.
            if (icon != null) {
                icon.setImageDrawable(this.icon);
            }

            if (title != null) {
                title.setText(this.title);
            }

            if (summary != null) {
                // Visibility is set on every bind because holders are reused: a view that showed a
                // summary before must be hidden for an item without one.
                LauncherUtils.setVisible(summary, hasSummary);

                if (hasSummary) {
                    summary.setText(this.summary);
                }
            }

        }
    }

    /**
     * Looks up the icon, header and summary views once per holder; any of them is null if the
     * layout lacks it.
     */
    public static class TileViewHolder extends BaseViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView summaryView;

        public TileViewHolder(View itemView, DetailsAdapter adapter, AppComponents core) {
            super(itemView, adapter, core);

            iconView = itemView.findViewById(R.id.icon_image_view);
            titleView = itemView.findViewById(R.id.header_text_view);
            summaryView = itemView.findViewById(R.id.summary_text_view);
        }
    }

    /**
     * Adds the compound button to a tile holder; SwitchItem.bind and handleClick's music case both
     * cast to this type.
     */
    public static class SwitchViewHolder extends TileViewHolder {
        public CompoundButton switchView;

        public SwitchViewHolder(View itemView, DetailsAdapter adapter, AppComponents core) {
            super(itemView, adapter, core);

            switchView = itemView.findViewById(R.id.compoundButton);
        }
    }

    /**
     * Tile with a toggle, whose checked value is restored on each bind.
     */
    public static class SwitchItem extends TileItem {
        private boolean checked;

        public SwitchItem(int itemId, int index, int viewType, Drawable icon, CharSequence title, CharSequence summary, boolean checked) {
            super(itemId, index, viewType, icon, title, summary);
            this.checked = checked;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            super.bind(holder);

            SwitchViewHolder switchHolder = (SwitchViewHolder) holder;
            CompoundButton switchView = switchHolder.switchView;
            // Set after the tile fields so the switch shows the stored state, not the one left
            // over from a recycled row.
            switchView.setChecked(this.checked);
        }

        @Override
        public void onClick(RecyclerView.ViewHolder holder, View view) {
            super.onClick(holder, view);
            ((SwitchViewHolder)holder).switchView.toggle();
            // Kept with the item, so a later bind shows the state the user just chose.
            checked = ((SwitchViewHolder)holder).switchView.isChecked();
        }
    }

    /**
     * Holds only icon and header views and is not a TileViewHolder, so a TileItem bound to view
     * type 7 would fail its cast.
     */
    public static class NscViewHolder extends BaseViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public NscViewHolder(View itemView, DetailsAdapter adapter, AppComponents core) {
            super(itemView, adapter, core);
            iconView = itemView.findViewById(R.id.icon_image_view);
            titleView = itemView.findViewById(R.id.header_text_view);
        }
    }

    /**
     * Row with no content beyond the base bind. It is always clickable, so handleClick can reach
     * case 18.
     */
    public static class ExpandItem extends Item {
        public ExpandItem(int type, int id, int viewType) {
            super(type, id, viewType);
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    /**
     * Orders by type, then by state. Example: favorite (5) against music (10) gives 5 − 10 = −5,
     * so favorite comes first. The subtraction cannot overflow for the small type values used
     * here.
     */
    static class ItemComparator implements Comparator<Item> {
        @Override
        public int compare(Item item1, Item item2) {
            return compareItems(item1, item2);
        }

        public int compareItems(Item item1, Item item2) {
            int result = item1.getType() - item2.getType();
            if (result == 0) {
                result = item1.getState() - item2.getState();
            }

            return result;
        }
    }
}
