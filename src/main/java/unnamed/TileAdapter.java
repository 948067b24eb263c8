/*
 * Feeds a RecyclerView of launcher tiles from a list of ScreenItem objects, choosing a layout and
 * a holder class for each numeric view type. Each item supplies its own id and view type and draws
 * itself into a holder. Binding, clicks, long presses and swipes all resolve the holder's current
 * adapter position to an item and hand the event to it. A new list replaces the old one with a
 * bulk insert when the adapter is empty, or otherwise with a DiffUtil pass keyed on item ids and
 * flags. Drag, drop and favorite saving go to the mode controller, and long presses go to the
 * long-press handler; both are reached through the AppComponents given to attach, which must run
 * before holders are created or tiles are touched.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.NotificationItem;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the adapter and as its own TileInteractionListener, so every holder it creates
 * wires its click and long-click views back to this instance.
 */
public class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileHolder> implements TileStateListener, Serializable, TileInteractionListener {

    // Payloads that bindTile recognises
    public static final Integer PAYLOAD_CHECKED = 1;
    /**
     * 1 << 1 is 2, so the three payload values 1, 2 and 3 stay distinct; bindTile compares with
     * equals, so a payload must be a boxed Integer of one of these values to be recognised.
     */
    public static final Integer PAYLOAD_MEDIA = 1 << 1;
    public static final Integer PAYLOAD_NOTIFICATION = 3;

    /**
     * Starts as an immutable empty list; a list passed in later is kept by reference, not copied,
     * so later changes the caller makes to it reach the adapter without any notify call.
     */
    private List<ScreenItem> items = Collections.emptyList();

    private AppComponents core;
    private TileLongPressHandler longPressHandler;

    /**
     * Set on ACTION_DOWN on a draggable tile's drag handle and read through getHolderRef; null
     * until the first such touch, and weak so a holder the RecyclerView has dropped is not kept
     * alive by it.
     */
    private WeakReference<TileHolder> touchedHolder;

    public TileAdapter() {
        super();
        // Stable ids let RecyclerView match holders to items across data changes, so each
        // ScreenItem's getItemId must be unique within the list.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public List<ScreenItem> getItems() {
        return items;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The mode controller decides the reorder, and its boolean result goes back to the caller
        // unchanged.
        return core.modeController.moveItem(fromPosition, toPosition);
    }

    @Override
    public boolean canDropItem(ScreenItem item) {
        return core.modeController.canDropItem(item);
    }

    @Override
    public void onTileCleared(RecyclerView.ViewHolder viewHolder) {
        // Saves favorites every time a tile is cleared, whichever holder it was.
        core.modeController.saveFavorites();
    }

    /**
     * An empty current list skips the diff, so going from 0 to 5 items just announces an insert of
     * positions 0 to 4.
     */
    private void setItemsDiffed(List<ScreenItem> newItems) {
        if (items.isEmpty()) {
            items = newItems;
            notifyAllInserted();
        } else {
            // calculateDiff runs synchronously on the calling thread and must compare against the
            // old list, so it comes before the field is replaced.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(items, newItems));
            items = newItems;
            // Dispatch must follow the swap, because the notifications make RecyclerView read the
            // count and bind from the new list.
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public void notifyAllInserted() {
        notifyItemRangeInserted(0, items.size());
    }

    public void notifyAllRemoved() {
        // Notifies a change across every current position, 0 to size minus one, so all visible
        // tiles are rebound in place.
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * Same path as refreshItems: both go through setItemsDiffed.
     */
    public void replaceItems(final List<ScreenItem> list) {
        setItemsDiffed(list);
    }

    public void refreshItems(List<ScreenItem> list) {
        setItemsDiffed(list);
    }

    /**
     * Only takes effect on an empty adapter; on a non-empty one the new list is dropped and the
     * problem is logged, leaving the current items and views untouched.
     */
    public void fillEmptyList(List<ScreenItem> list) {
        if (items.isEmpty()) {
            items = list;
            notifyAllInserted();
        } else {
            ErrorReporter.logException(new RuntimeException("fillEmptyList: list wasn't empty."));
        }
    }

    /**
     * Must run before the RecyclerView creates holders or sees any drag, long press or swipe,
     * since createHolder and the delegating callbacks read core and longPressHandler, both null
     * until here.
     */
    public void attach(AppComponents components) {
        core = components;
        longPressHandler = components.tileLongPressHandler;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onSwipeStarted(TileHolder holder, boolean towardsStart) {
        // getItemAt returns null for a holder without a valid position, which lands in the logging
        // branch below.
        ScreenItem item = getItemAt(holder);

        // Bit 4 of the item's extra state gates the icon attach, and the item is then cast to
        // ItemInfoProvider, so any item with that bit set must implement it; an item with an icon
        // view but without the bit does nothing.
        if (item != null && holder.iconImageView != null && (item.getExtraState() & 4) != 0) {
            boolean success = core.cacheManager.attachIcon(((ItemInfoProvider) item).getItemInfo(), holder.iconImageView);

            if (success) {
                // The short vibration happens only when the cache manager reports that it attached
                // the icon.
                LauncherUtils.vibrateShort(core.context);
            }
        } else if (item == null || holder.iconImageView == null) {
            ErrorReporter.logException(new RuntimeException("hsi == null || viewHolder.iconImageView == null"));
        }
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        bindTile(holder, position);
    }

    public void bindTile(TileHolder holder, int position) {
        // Full bind: the item draws all of its own state into the holder.
        final ScreenItem item = items.get(position);
        item.updateItemView(holder);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position, List<Object> payloads) {
        bindTile(holder, position, payloads);
    }

    public void bindTile(TileHolder holder, int position, List<Object> payloads) {

        // An empty payload list means a full rebind; otherwise each payload updates only the part
        // it names, and a payload whose item is not of the matching type is ignored.
        if (payloads.isEmpty()) {
            items.get(position).updateItemView(holder);
        } else {
            ScreenItem item = items.get(position);
            for (Object payload :
                    payloads) {

                // Null entries are skipped rather than compared.
                if (payload == null) {
                    continue;
                }

                // Payload 1 rebinds only the check state, and only for Checkable items.
                if (payload.equals(TileAdapter.PAYLOAD_CHECKED)) {
                    if (item instanceof Checkable) {
                        ((Checkable) item).bindCheckState(holder);
                    }
                } else if (payload.equals(TileAdapter.PAYLOAD_NOTIFICATION)) {
                    // Payload 3 calls NotificationItem.detachViewHolder for this holder instead of
                    // rebinding it.
                    if (item instanceof NotificationItem) {
                        ((NotificationItem) item).detachViewHolder(holder);
                    }
                } else if (payload.equals(TileAdapter.PAYLOAD_MEDIA)) {
                    // Payload 2 does a full updateItemView, but only for a MediaControlItem; any
                    // other item ignores it.
                    if (item instanceof MediaControlItem) {
                        item.updateItemView(holder);
                    }
                }
            }
        }
    }

    @Override
    public void onViewRecycled(TileHolder holder) {
        recycleTile(holder);
    }

    public void recycleTile(TileHolder holder) {
        // Runs the base recycle first, then stops any view animation on itemView so it does not
        // carry over into the holder's next binding.
        super.onViewRecycled(holder);
        holder.clearAnimations();
    }

    @Override
    public void onSwipeFinished(TileHolder viewHolder) {
        // Every finished swipe resets the cache manager's state.
        core.cacheManager.reset();
    }

    @Override
    public void onSwipeCancelled(TileHolder vh) {
        // A holder whose swipe was cancelled is marked changed if it has a valid position, so its
        // tile is fully rebound the next time it is shown.
        int position = vh.getAdapterPosition();

        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    /**
     * Scans in list order and returns the first item whose ItemInfo equals the target; items that
     * are not ItemInfoProvider are counted but never match. With the target at the third item the
     * result is 2; with no match or an empty list it is NO_POSITION.
     */
    public int findPositionOf(ItemInfo target) {
        int position = 0;

        for (ScreenItem item :
                items) {
            if (item instanceof ItemInfoProvider && ((ItemInfoProvider) item).getItemInfo().equals(target)) {
                return position;
            }

            position++;
        }

        return RecyclerView.NO_POSITION;
    }

    public WeakReference<TileHolder> getHolderRef() {
        return touchedHolder;
    }

    /**
     * Uses this adapter's core, so attach must have run first.
     */
    public TileHolder createHolder(ViewGroup parent, int viewType) {
        return createTileHolder(core, this, parent, viewType);
    }

    /**
     * Static, so a holder can be built without a TileAdapter, and the given listener receives the
     * click and long-click wiring. Each view type number selects one layout and one holder class,
     * and some types also size the icon through the icon loader; an unlisted number throws
     * SwitchCaseException.
     */
    public static TileHolder createTileHolder(final AppComponents components, TileInteractionListener clickListener, ViewGroup parent, int viewType) {
        View v;
        TileHolder holder;

        switch (viewType) {
            case 22: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_custom_icon, parent, false);
                holder = new AsyncImageViewHolder(components, v, clickListener);
                break;
            }
            case 20: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.action_tile_empty_state, parent, false);
                holder = new TileHolder(v, clickListener, components);
                break;
            }
            case 21: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_add_to_favtorites_tip, parent, false);
                holder = new TileHolder(v, clickListener, components);
                break;
            }
            case 0: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_default, parent, false);
                holder = new TileHolder(v, clickListener, components);
                // Icon sizing needs iconImageView, which TileHolder looks up by id only when
                // shouldInflateIcon is true.
                components.iconLoader.applyIconSize(holder.iconImageView);
                break;
            }
            case 9: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.actions_tile_default, parent, false);
                holder = new TileHolder(v, clickListener, components);
                break;
            }
            case 5: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.actions_tile_notification, parent, false);
                holder = new ExpandedNotificationHolder(v, clickListener, components);
                break;
            }
            case 17: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_draggable, parent, false);
                holder = new MovableHolder(v, clickListener, components);
                components.iconLoader.applyIconSize(holder.iconImageView);
                final TileHolder movableHolder = holder;
                // The lambda captures the components and this particular holder, so onTileTouch
                // can record which holder's handle was pressed.
                View.OnTouchListener listener = (__, motionEvent) -> {
                    return onTileTouch(components, movableHolder, __, motionEvent);
                };
                ((MovableHolder) holder).dragHandle.setOnTouchListener(listener);
                break;
            }
            case 8: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_section_letter, parent, false);
                // Passing false skips the whole-row click and long-click listeners; types 1 and 7
                // do the same.
                holder = new TileHolder(v, clickListener, components, false);
                break;
            }
            case 16: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_checkable, parent, false);
                holder = new CheckableHolder(v, clickListener, components);
                components.iconLoader.applyIconSize(holder.iconImageView);
                break;
            }
            case 6: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_media_notification, parent, false);
                holder = new MediaHolder(v, clickListener, components);
                break;
            }
            case 4: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_preview_notification, parent, false);
                holder = new PreviewNotificationHolder(v, clickListener, components);
                components.iconLoader.applyIconSize(holder.iconImageView);
                break;
            }
            case 3: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_info, parent, false);
                holder = new InfoHolder(v, clickListener, components);

                // InfoHolder sizes its background view with the reduced size and its icon frame
                // with the full size, in place of iconImageView.
                components.iconLoader.applyReducedIconSize((((InfoHolder) holder).backgroundView));
                components.iconLoader.applyIconSize((((InfoHolder) holder).previewImageView));

                break;
            }
            case 2: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_clock, parent, false);
                holder = new ClockHolder(v, clickListener, components);
                break;
            }
            case 19: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_divider_search_blacklist, parent, false);
                holder = new TileHolder(v, clickListener, components);
                break;
            }
            case 1: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_padding, parent, false);
                holder = new TileHolder(v, clickListener, components, false);
                break;
            }
            case 7: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_divider, parent, false);
                holder = new TileHolder(v, clickListener, components, false);
                break;
            }
            default:
                throw new SwitchCaseException(viewType);
        }
        return holder;
    }

    /**
     * Only ACTION_DOWN does anything: it stores the holder in the adapter reached through the mode
     * controller and sends menu action 0 to the home controller. Returning false leaves the event
     * unconsumed. Any exception is logged and shown to the user as an unknown error instead of
     * escaping the touch dispatch.
     */
    private static boolean onTileTouch(AppComponents components, TileHolder holder, View __, MotionEvent motionEvent) {
        try {
            int action = motionEvent.getActionMasked();

            if (action == MotionEvent.ACTION_DOWN) {
                // The method is static, so the adapter is reached through the mode controller
                // rather than through this.
                components.modeController.getTileAdapter().touchedHolder = new WeakReference<>(holder);

                components.homeController.sendMenuAction(0);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
            ErrorReporter.showUnknownError(components.context);
        }

        return false;
    }

    @Override
    public void attachClickListener(TileHolder holder, View view) {
        // The lambda captures the holder rather than a position, so the item is looked up when the
        // click happens.
        view.setOnClickListener((onClickedView) -> onTileClicked(holder, onClickedView));
    }

    private void onTileClicked(TileHolder holder, View clickedView) {
        // NO_POSITION, for instance while the item is being removed, makes the click do nothing.
        int adapterPos = holder.getAdapterPosition();
        if (adapterPos != RecyclerView.NO_POSITION) {
            items.get(adapterPos).onItemClick(holder, clickedView);
        }
    }

    @Override
    public void attachLongClickListener(TileHolder holder, View view) {
        view.setOnLongClickListener((onLongClickedView) -> onTileLongClicked(holder, onLongClickedView));
    }

    /**
     * Returns the handler's answer as the long-click result, and false when the holder has no
     * position or the item is null, so the event is then not consumed.
     */
    private boolean onTileLongClicked(TileHolder holder, View longClickedView) {
        int adapterPos = holder.getAdapterPosition();
        if (adapterPos != RecyclerView.NO_POSITION) {
            ScreenItem item = items.get(adapterPos);

            if (item != null) {
                return longPressHandler.onLongPress(holder, item);
            }
        }
        return false;
    }

    @Override
    public void onTileSwiped(TileHolder vh, int direction) {
        // The item receives its adapter position and the swipe direction; an unpositioned holder
        // is ignored.
        int adapterPosition = vh.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) {
            ScreenItem item = items.get(adapterPosition);

            if (item != null) {
                item.onSwiped(adapterPosition, direction);
            }
        }
    }

    @Override
    public ScreenItem getItemAt(RecyclerView.ViewHolder vh) {
        int adapterPosition = vh.getAdapterPosition();

        if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < items.size()) {
            return items.get(adapterPosition);
        }
        return null;
    }

    /**
     * Compares the old and new lists for setItemsDiffed: identity by item id, content by flags. No
     * change payload is supplied, so a changed item arrives at bindTile with an empty payload list
     * and is fully rebound.
     */
    private static class ItemDiffCallback extends DiffUtil.Callback {
        private final List<ScreenItem> oldItems;
        private final List<ScreenItem> newItems;

        public ItemDiffCallback(List<ScreenItem> oldItems, List<ScreenItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity test: decides whether an item was kept or moved, rather than removed and
            // inserted.
            return oldItems.get(oldItemPosition).hasSameItemId(newItems.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Only called for pairs that passed the identity test; equal flags mean the item is
            // treated as unchanged and is not rebound, even if other fields differ.
            return oldItems.get(oldItemPosition).hasSameFlags(newItems.get(newItemPosition));
        }
    }

    /**
     * Base holder, used directly by plain layouts and extended by the specialised ones; it keeps
     * the components for subclasses.
     */
    public static class TileHolder extends RecyclerView.ViewHolder {

        protected final AppComponents core;
        public TextView headerTextView;
        public ImageView iconImageView;

        public TileHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            this(view, clickListener, components, true);
        }

        /**
         * With attachListeners true, click and long-click on the whole itemView go back to the
         * listener; with false the row gets neither.
         */
        public TileHolder(View itemView, TileInteractionListener clickListener, AppComponents components, boolean attachListeners) {
            super(itemView);
            this.core = components;

            // shouldInflateIcon is called from this constructor before any subclass fields are
            // assigned, so an override must not depend on them; ids missing from the layout leave
            // these fields null.
            if (shouldInflateIcon()) {
                iconImageView = itemView.findViewById(R.id.icon_image_view);
                headerTextView = itemView.findViewById(R.id.header_text_view);
            }

            if (attachListeners) {
                clickListener.attachClickListener(this, itemView);
                clickListener.attachLongClickListener(this, itemView);
            }
        }

        protected boolean shouldInflateIcon() {
            return true;
        }

        /**
         * Called from {@link RecyclerView.Adapter#onViewRecycled(RecyclerView.ViewHolder)}.
         */
        public void clearAnimations() {
            itemView.clearAnimation();
        }

        @Override
        public String toString() {
            // Shows the header text, or a marker when the header view is absent, so holders can be
            // told apart in logs.
            return "ViewHolder{" +
                    "headerTextView=" + (headerTextView == null ? "view is null" : headerTextView.getText()) +
                    ", iconImageView=" + iconImageView +
                    '}';
        }
    }

    public static class InfoHolder extends TileHolder {
        public final View backgroundView;
        public final View previewImageView;

        public final TextView action1Text;

        public InfoHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            super(view, clickListener, components);

            backgroundView = view.findViewById(R.id.background_view);
            previewImageView = view.findViewById(R.id.icon_frame);
            action1Text = view.findViewById(R.id.action_1_text);
            // ORs the underline flag into the existing paint flags so any flags already set on the
            // text stay on.
            action1Text.setPaintFlags(action1Text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        @Override
        public String toString() {
            return "InfoViewHolder{" +
                    super.toString() +
                    "}";
        }
    }

    public static class ClockHolder extends TileHolder {
        public TextView clockView;
        public TextView weatherTempView;
        public ImageView weatherIcon;
        public View weatherButton;

        public TextView dateView;

        public WeatherProvider.WeatherData weatherData;

        public ClockHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            super(view, clickListener, components);
            final SharedPreferences prefs = components.preferences;
            // Clock and date visibility are read from preferences at construction, and both are
            // shown when the key is absent.
            final boolean showClock = prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true);

            clockView = view.findViewById(R.id.clock);
            dateView = view.findViewById(R.id.date);
            weatherIcon = view.findViewById(R.id.weather_icon);
            weatherTempView = view.findViewById(R.id.weather_temperature);
            weatherButton = view.findViewById(R.id.weather_button);

            // Clock, date and weather button each get their own click and long-click wiring on top
            // of the whole-row listeners from the superclass, so the item receives the specific
            // view that was tapped.
            clickListener.attachClickListener(this, clockView);
            clickListener.attachClickListener(this, dateView);
            clickListener.attachClickListener(this, weatherButton);

            clickListener.attachLongClickListener(this, clockView);
            clickListener.attachLongClickListener(this, dateView);
            clickListener.attachLongClickListener(this, weatherButton);

            LauncherUtils.setVisible(clockView, showClock);

            final boolean showCalendar = prefs.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true);
            LauncherUtils.setVisible(dateView, showCalendar);

            // Starts with the weather views hidden until data is bound.
            bindWeather(null);
        }

        /**
         * Null data clears the text and icon and hides the button, temperature and icon. Data with
         * a null icon still shows the button and temperature but hides the icon view.
         */
        public void bindWeather(WeatherProvider.WeatherData weatherData) {
            boolean hasData = weatherData != null;

            this.weatherData = weatherData;

            weatherTempView.setText(hasData ? weatherData.temperature : "");
            weatherIcon.setImageDrawable(hasData ? weatherData.icon : null);

            LauncherUtils.setVisible(weatherIcon, hasData && weatherData.icon != null);
            LauncherUtils.setVisible(weatherButton, hasData);
            LauncherUtils.setVisible(weatherTempView, hasData);
        }

        @Override
        public String toString() {
            return "ClockViewHolder{" +
                    super.toString() +
                    "}";
        }
    }

    public static class MediaHolder extends SwipeDismissHolder {

        public final AnimatedVectorDrawableCompat playAnimation;
        public final AnimatedVectorDrawableCompat pauseAnimation;
        public TextView contentTextView;
        public View[] actionViews;
        public ImageView[] iconViews;

        public MediaHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            // Passes true, so the whole row still gets click and long-click listeners.
            super(view, clickListener, components, true);

            contentTextView = view.findViewById(R.id.content_text_view);

            // Three fixed slots: index i pairs action view i+1 with icon view i+1, and only the
            // action views get click listeners.
            actionViews = new View[3];
            iconViews = new ImageView[3];

            actionViews[0] = view.findViewById(R.id.action1);
            actionViews[1] = view.findViewById(R.id.action2);
            actionViews[2] = view.findViewById(R.id.action3);

            iconViews[0] = view.findViewById(R.id.icon_image_view1);
            iconViews[1] = view.findViewById(R.id.icon_image_view2);
            iconViews[2] = view.findViewById(R.id.icon_image_view3);

            for (int i = 0; i < 3; i++) {
                clickListener.attachClickListener(this, actionViews[i]);
            }

            // Each holder creates its own play-to-pause and pause-to-play drawables from the
            // components' context.
            playAnimation = AnimatedVectorDrawableCompat.create(components.context, R.drawable.ic_play_to_pause_animated);
            pauseAnimation = AnimatedVectorDrawableCompat.create(components.context, R.drawable.ic_pause_to_play_animated);
        }

        @Override
        public String toString() {
            return "MediaNotificationViewHolder{" +
                    super.toString() +
                    "}";
        }
    }

    @SuppressWarnings("unused")
    public static class SwipeDismissHolder extends TileHolder {
        public final View container;
        public final View swipeContainer;
        public final ImageView swipeImageStart;
        public final TextView swipeTextStart;

        public SwipeDismissHolder(View view, TileInteractionListener clickListener, AppComponents components, boolean attachListeners) {
            super(view, clickListener, components, attachListeners);

            container = view.findViewById(R.id.container);

            swipeContainer = view.findViewById(R.id.swipe_container);
            // Layouts without a swipe container leave both swipe child views null, so they must be
            // checked before use.
            if (swipeContainer != null) {
                swipeImageStart = swipeContainer.findViewById(R.id.swipe_image_start);
                swipeTextStart = swipeContainer.findViewById(R.id.swipe_text_start);
            } else {
                swipeImageStart = null;
                swipeTextStart = null;
            }
        }

        @Override
        public String toString() {
            return "SwipeDismissViewHolder{" +
                    super.toString() +
                    "}";
        }

        public boolean canSwipeStart() {
            return true;
        }

        public boolean canSwipeEnd() {
            return true;
        }
    }

    public static class MovableHolder extends TileHolder {
        public View dragHandle;

        public MovableHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            super(view, clickListener, components);
            // The touch listener on this handle is set by createTileHolder for view type 17, not
            // here.
            dragHandle = view.findViewById(R.id.drag_handle);
        }

        @Override
        public String toString() {
            return "MovableViewHolder{" +
                    super.toString() +
                    "}";
        }
    }

    public static class CheckableHolder extends TileHolder {
        public CompoundButton compoundButton;

        public CheckableHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            super(view, clickListener, components);
            // Found by id only; the check state is bound through the items, including the
            // payload-1 path for Checkable items.
            compoundButton = view.findViewById(R.id.compoundButton);
        }

        @Override
        public String toString() {
            return "CheckableViewHolder{" +
                    super.toString() +
                    "}";
        }
    }

    public static class PreviewNotificationHolder extends SwipeDismissHolder {
        public final View headerView;
        public final TextView appNameText;
        public final TextView timeText;
        public final TextView timeDividerText;
        public final TextView counterText;
        public final TextView counterDividerText;
        public final TextView contentText;
        public final View expandButton;
        public final AppCompatImageView expandArrow;

        public PreviewNotificationHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            super(view, clickListener, components, true);

            headerView = view.findViewById(R.id.header_view);
            // The header children are looked up inside headerView, so the layout must contain
            // header_view for construction to succeed.
            appNameText = headerView.findViewById(R.id.app_name_text);
            timeText = headerView.findViewById(R.id.time);
            timeDividerText = headerView.findViewById(R.id.time_divider);
            counterText = headerView.findViewById(R.id.counter);
            counterDividerText = headerView.findViewById(R.id.counter_divider);
            contentText = view.findViewById(R.id.content_text_view);

            // hasExpandButton is a virtual call made during construction; the subclass override
            // returns a constant, so it gives the right answer before the subclass fields exist.
            final boolean hasExpandButton = hasExpandButton();

            expandButton = hasExpandButton ? view.findViewById(R.id.expand_button) : null;
            expandArrow = hasExpandButton ? view.findViewById(R.id.expand_arrow) : null;
            if (hasExpandButton) {
                clickListener.attachClickListener(this, expandButton);
            }
        }

        @Override
        public String toString() {
            return "PreviewNotificationViewHolder{" +
                    super.toString() +
                    "}";
        }

        protected boolean hasExpandButton() {
            return true;
        }

        /**
         * Previews allow only swipes toward the end; the expanded subclass turns the start
         * direction back on.
         */
        @Override
        public boolean canSwipeStart() {
            return false;
        }

        @Override
        public boolean canSwipeEnd() {
            return true;
        }
    }

    public static class ExpandedNotificationHolder extends PreviewNotificationHolder {
        public final ImageView smallImage;
        public final TextView headerText;
        public final TextView dividerText;
        public final TextView action1Text;
        public final TextView action2Text;
        public final TextView action3Text;
        public final ImageView bigPicture;

        public ExpandedNotificationHolder(View view, TileInteractionListener clickListener, AppComponents components) {
            super(view, clickListener, components);

            smallImage = view.findViewById(R.id.small_image_view);
            dividerText = view.findViewById(R.id.header_text_divider);
            headerText = view.findViewById(R.id.header_text);
            action1Text = view.findViewById(R.id.action_1_text);
            action2Text = view.findViewById(R.id.action_2_text);
            action3Text = view.findViewById(R.id.action_3_text);
            bigPicture = view.findViewById(R.id.big_picture);

            // Each of the three action texts gets a click listener, and the item receives which of
            // them was clicked.
            clickListener.attachClickListener(this, action1Text);
            clickListener.attachClickListener(this, action2Text);
            clickListener.attachClickListener(this, action3Text);
        }

        @Override
        public String toString() {
            return "ExpandedNotificationViewHolder{" +
                    super.toString() +
                    "}";
        }

        /**
         * This layout has no expand button, so the inherited expandButton and expandArrow stay
         * null and get no listener.
         */
        @Override
        protected boolean hasExpandButton() {
            return false;
        }

        /**
         * Together with the inherited canSwipeEnd, expanded notifications allow both swipe
         * directions.
         */
        @Override
        public boolean canSwipeStart() {
            return true;
        }
    }
}
