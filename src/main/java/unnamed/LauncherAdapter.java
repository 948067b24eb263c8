/*
 * RecyclerView adapter that keeps its tiles in a SortedList ordered by section, then position.
 * Callers supply primary items, while updateItems and loadPlaceholders fill the secondary list
 * with indexed items. rebuildItems merges both lists, substitutes an EmptyStateItem when both are
 * empty, and replaces the sorted list, whose callback turns the differences into insert, remove,
 * move and change notifications. Clicks, long clicks and swipes are resolved through the holder's
 * adapter position to the item, which handles them itself or through the long-press handler.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.LauncherNotification;
import dralalio.launcher.notification.NotificationCard;
import dralalio.launcher.util.AppItem;

public class LauncherAdapter extends RecyclerView.Adapter 
	implements TileStateListener, TileInteractionListener
{
	private final Comparator<ScreenItem> comparator = new ItemComparator();
	private final AppComponents launcher;
	private final Context context;
	private final SortedList<ScreenItem> sortedList;

	private ActionsPanel.Listener listener;

	// Primary items are set from outside; secondary items are built by this adapter
	private List<ScreenItem> primaryItems;
	private List<ScreenItem> secondaryItems;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((TileAdapter.TileHolder) holder, i);
    }

    public LauncherAdapter(AppComponents launcher, ActionsPanel.Listener listener)
	{
		this.launcher = launcher;
		this.listener = listener;
		this.context = launcher.context;
		this.primaryItems = new ArrayList<>();
		this.secondaryItems = new ArrayList<>();

		sortedList = new SortedList<>(ScreenItem.class, new SortedList.Callback<ScreenItem>()
		{
			@Override
			public int compare(ScreenItem a, ScreenItem b)
			{
				return comparator.compare(a, b);
			}

            @Override
            public boolean areItemsTheSame(ScreenItem oldItem, ScreenItem newItem)
			{
				// Identity comes from the item's own hasSameItemId; for IndexedItem that is object
				// identity, so freshly built IndexedItems never match the previous ones.
				return oldItem.hasSameItemId(newItem);
			}

            @Override
            public boolean areContentsTheSame(ScreenItem oldItem, ScreenItem newItem) {
                // For items judged the same, this decides whether an onChanged notification is
                // sent.
                return oldItem.hasSameFlags(newItem);
            }

            @Override
			public void onInserted(int position, int count)
			{
				// Forwards each SortedList change to the matching RecyclerView notification so
				// only affected rows are redrawn.
				LauncherAdapter.this.notifyItemRangeInserted(position, count);
			}

			@Override
			public void onRemoved(int position, int count)
			{
				LauncherAdapter.this.notifyItemRangeRemoved(position, count);
			}

			@Override
			public void onMoved(int fromPosition, int toPosition)
			{
				LauncherAdapter.this.notifyItemMoved(fromPosition, toPosition);
			}

			@Override
			public void onChanged(int position, int count)
			{
				LauncherAdapter.this.notifyItemRangeChanged(position, count);
			}
		});
	}

	private void rebuildItems() {
		List<ScreenItem> actualItems = new ArrayList<>(primaryItems.size() + secondaryItems.size());
		actualItems.addAll(primaryItems);
		actualItems.addAll(secondaryItems);
		// An empty merge yields a single EmptyStateItem, so the list is never empty after a
		// rebuild.
		if (actualItems.isEmpty()) {
			actualItems.add(new EmptyStateItem(launcher));
		}
		// replaceAll sorts the new items and reports only the differences through the callback
		// above.
		sortedList.replaceAll(actualItems);
	}

	public void loadPlaceholders(AppItem appItem) {
		// An app missing from the count map gets zero placeholders.
		Integer count = launcher.shortcutInitializer.getShortcutCounts().get(appItem);
		if (count == null) count = 0;
		// Only replaces secondaryItems; nothing is shown until a later rebuildItems call. Example:
		// a count of 3 produces IndexedItems at positions 0, 1 and 2 in section 2.
		secondaryItems = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
			secondaryItems.add(new IndexedItem(launcher, 9, new EmptyItemInfo(launcher), i));
        }
	}

	public void addNotification(LauncherNotification notification) {
		// Goes straight into the sorted list, outside primaryItems and secondaryItems, so it lasts
		// only until the next rebuildItems replaces the whole list.
		sortedList.addAll(new ScreenItem[]{new NotificationCard(launcher, notification, -1, true)});
	}

	public void updateItems(List<AppShortcutItem> shortcuts, List<ActionItem> actions) {

		secondaryItems = new ArrayList<>(shortcuts.size());

		if (!shortcuts.isEmpty() || !actions.isEmpty()) {
			// Indices follow the order of shortcuts, and the comparator keeps that order within
			// section 2.
			int index = 0;
            for(AppShortcutItem item : shortcuts) {
				secondaryItems.add(new IndexedItem(launcher, 9, item, index++));
			}
		}

		rebuildItems();
	}

	public boolean hasPrimaryItems() {
		return !primaryItems.isEmpty();
	}

	public void setPrimaryItems(List<ScreenItem> items) {
		// Keeps the caller's list itself rather than a copy, so later changes to it appear at the
		// next rebuild.
		this.primaryItems = items;
		rebuildItems();
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition)
	{
		return false;
	}

	@Override
	public int getItemViewType(int position)
	{
		return sortedList.get(position).getViewType();
	}

	public TileAdapter.TileHolder createHolder(ViewGroup parent, int viewType)
	{
		return TileAdapter.createTileHolder(launcher, this, parent, viewType);
	}

	public void bindHolder(TileAdapter.TileHolder holder, int position)
	{
		sortedList.get(position).updateItemView(holder);
	}

	public void release()
	{
	}

	@Override
	public int getItemCount()
	{
		return sortedList.size();
	}

	
	/* TILE CALLBACKS */

	@Override
	public void attachClickListener(TileAdapter.TileHolder holder, View view)
	{
		// The item is looked up when the click happens rather than captured now, because the
		// holder can be rebound to another position.
		view.setOnClickListener(v -> onItemClick(holder, v));	
	}

	@Override
	public void onSwipeFinished(TileAdapter.TileHolder holder) {

	}

	@Override
	public void onSwipeStarted(TileAdapter.TileHolder holder, boolean towardsStart) {
	    
	}

	@Override
	public void attachLongClickListener(TileAdapter.TileHolder holder, View view)
	{
		view.setOnLongClickListener(v -> onItemLongClick(holder, v));
	}

	@Override
	public void onTileSwiped(TileAdapter.TileHolder holder, int direction)
	{
		int adapterPosition = holder.getAdapterPosition();
		// -1 is RecyclerView's NO_POSITION, given while the holder has no valid adapter position.
		if (adapterPosition != -1)
		{
			ScreenItem screenItem = sortedList.get(adapterPosition);
			if (screenItem != null) {
				screenItem.onSwiped(adapterPosition, direction);
			}
		}
	}

	@Override
	public boolean canDropItem(ScreenItem item) {
	    return false;
    }

    @Override
	public ScreenItem getItemAt(RecyclerView.ViewHolder viewHolder)
	{
		int position = viewHolder.getAdapterPosition();
		// The bounds check guards against a position from before the list shrank.
		if (position != -1 && position < sortedList.size())
		{
			return sortedList.get(position);
		}
		return null;
	}

	@Override
	public void onSwipeCancelled(TileAdapter.TileHolder holder)
	{
	    
	}

	@Override
	public void onTileCleared(RecyclerView.ViewHolder holder)
	{

	}

	/* EVENT HANDLERS */

    private void onItemClick(TileAdapter.TileHolder holder, View view) {
        int adapterPosition = holder.getAdapterPosition();

        if (adapterPosition != -1) {
            ScreenItem screenItem = sortedList.get(adapterPosition);

            // The item decides what the click does; EmptyStateItem, for example, requests
            // notification permission.
            screenItem.onItemClick(holder, view);
        }
    }

    private boolean onItemLongClick(TileAdapter.TileHolder holder, View view) {
        int adapterPosition = holder.getAdapterPosition();

        if (adapterPosition != -1) {
            ScreenItem screenItem = sortedList.get(adapterPosition);

            if (screenItem != null) {
                return launcher.tileLongPressHandler.handleLongClick(holder, screenItem);
            }
        } else {
            // Without a position the long click is reported in a toast and is not consumed.
            Toast.makeText(launcher.context, "ERROR: VIEW_HOLDER_NO_POSITION", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    // Orders items by section, then by position within the section
    static class ItemComparator implements Comparator<ScreenItem> {
        @Override
		public int compare(ScreenItem itemA, ScreenItem itemB)
		{
			// These casts require every item in sortedList to implement SectionedItem.
			SectionedItem a = (SectionedItem) itemA;
			SectionedItem b = (SectionedItem) itemB;
			// Subtraction gives the sign; for example, EmptyStateItem (section 0) against
			// IndexedItem (section 2) gives -2, so the empty state sorts first.
			int result = a.getSection() - b.getSection();
			if (result == 0) {
				result = a.getPosition() - b.getPosition();
			}
			return result;
		}
	}
}
