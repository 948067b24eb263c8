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

/**
 * Shows the union of primary and secondary items in a SortedList ordered by ItemComparator. The
 * SortedList callbacks forward changes as adapter notifications.
 */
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

            // Items are judged the same by identity, and as unchanged by content. These checks let
            // the sorted list diff replacements.
            @Override
            public boolean a(ScreenItem oldItem, ScreenItem newItem)
			{
				return oldItem.isSameItem(newItem);
			}

            @Override
            public boolean b(ScreenItem item1, ScreenItem item2) {
                return item1.hasSameContents(item2);
            }

            @Override
			public void a(int position, int count)
			{
				LauncherAdapter.this.c(position, count);
			}

			@Override
			public void b(int position, int count)
			{
				LauncherAdapter.this.d(position, count);
			}

			@Override
			public void c(int fromPosition, int toPosition)
			{
				LauncherAdapter.this.b(fromPosition, toPosition);
			}

			@Override
			public void d(int fromPosition, int toPosition)
			{
				LauncherAdapter.this.a(fromPosition, toPosition);
			}
		});
	}

	private void rebuildItems() {
		List<ScreenItem> actualItems = new ArrayList<>(primaryItems.size() + secondaryItems.size());
		actualItems.addAll(primaryItems);
		actualItems.addAll(secondaryItems);
		// When both lists are empty, one EmptyStateItem fills the screen so the list is never
		// blank.
		if (actualItems.isEmpty()) {
			actualItems.add(new EmptyStateItem(launcher));
		}
		// The whole merged list replaces the sorted list's contents in one call.
		sortedList.b(actualItems);
	}

	/**
	 * Fills secondary items with one placeholder per expected count, using 0 when no count is
	 * known. It does not rebuild, so these show on the next rebuildItems.
	 */
	public void loadPlaceholders(AppItem appItem) {
		Integer count = (Integer) launcher.dataLoader.getItemCounts().get(appItem);
		if (count == null) count = 0;
		secondaryItems = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
			secondaryItems.add(new IndexedItem(launcher, 9, new ActionId(launcher), i));
        }
	}

	public void addNotification(LauncherNotification notification) {
		// Adds one card straight to the sorted list without touching primary or secondary items. A
		// later rebuild does not keep it.
		sortedList.a(new ScreenItem[]{new NotificationCard(launcher, notification, -1, true)});
	}

	public void updateItems(List<ShortcutItem2> shortcuts, List<ActionItem> actions) {

		// Only shortcuts become items. actions just decides, together with shortcuts, whether any
		// are added.
		secondaryItems = new ArrayList<>(shortcuts.size());

		if (!shortcuts.isEmpty() || !actions.isEmpty()) {
			int index = 0;
            for(ShortcutItem2 item : shortcuts) {
				// Indexes follow list order, so the placeholders and real shortcuts share
				// positions 0..n-1 within section 2.
				secondaryItems.add(new IndexedItem(launcher, 9, item, index++));
			}
		}

		rebuildItems();
	}

	public boolean hasPrimaryItems() {
		return !primaryItems.isEmpty();
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setPrimaryItems(List<ScreenItem> items) {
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
		return sortedList.a(position).getViewType();
	}

	public TileAdapter.TileHolder createHolder(ViewGroup parent, int viewType)
	{
		return TileAdapter.createTileHolder(launcher, this, parent, viewType);
	}

	public void bindHolder(TileAdapter.TileHolder holder, int position)
	{
		sortedList.a(position).updateItemView(holder);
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
	public void setupClickListener(TileAdapter.TileHolder holder, View view)
	{
		view.setOnClickListener(v -> onItemClick(holder, v));	
	}

	@Override
	public void onTileShown(TileAdapter.TileHolder holder) {

	}

	@Override
	public void onTileVisibilityChanged(TileAdapter.TileHolder holder, boolean isVisible) {
	    
	}

	@Override
	public void setupLongClickListener(TileAdapter.TileHolder holder, View view)
	{
		view.setOnLongClickListener(v -> onItemLongClick(holder, v));
	}

	@Override
	public void scrollTile(TileAdapter.TileHolder holder, int position)
	{
		// -1 means the holder has no adapter position, for example while it is being removed.
		int adapterPosition = holder.e();
		if (adapterPosition != -1)
		{
			ScreenItem screenItem = sortedList.a(adapterPosition);
			if (screenItem != null) {
				screenItem.scrollTo(adapterPosition, position);
			}
		}
	}

	@Override
	public boolean isItemSelected(ScreenItem item) {
	    return false;
    }

    @Override
	public ScreenItem getItemForHolder(RecyclerView.ViewHolder viewHolder)
	{
		int position = viewHolder.e();
		// A stale position may be past the end after an update, so it is bounds-checked.
		if (position != -1 && position < sortedList.size())
		{
			return sortedList.a(position);
		}
		return null;
	}

	@Override
	public void onTileHidden(TileAdapter.TileHolder holder)
	{
	    
	}

	@Override
	public void onTileRecycled(RecyclerView.ViewHolder holder)
	{

	}

	/* EVENT HANDLERS */

    private void onItemClick(TileAdapter.TileHolder holder, View view) {
        int adapterPosition = holder.e();

        if (adapterPosition != -1) {
            ScreenItem screenItem = sortedList.a(adapterPosition);

            screenItem.onItemClick(holder, view);
        }
    }

    private boolean onItemLongClick(TileAdapter.TileHolder holder, View view) {
        int adapterPosition = holder.e();

        if (adapterPosition != -1) {
            ScreenItem screenItem = sortedList.a(adapterPosition);

            if (screenItem != null) {
                return launcher.prefsHelper.handleLongClick(holder, screenItem);
            }
        } else {
            Toast.makeText(launcher.context, "ERROR: VIEW_HOLDER_NO_POSITION", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    // Orders items by section, then by position within the section
    static class ItemComparator implements Comparator<ScreenItem> {
        @Override
		public int compare(ScreenItem itemA, ScreenItem itemB)
		{
			SectionedItem a = (SectionedItem) itemA;
			SectionedItem b = (SectionedItem) itemB;
			int result = a.getSection() - b.getSection();
			if (result == 0) {
				result = a.getPosition() - b.getPosition();
			}
			return result;
		}
	}
}
