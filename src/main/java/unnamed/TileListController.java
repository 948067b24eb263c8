/*
 * Sets up and controls the RecyclerView that shows the mode controller's tiles. It connects the
 * adapter, the drag-and-drop touch helper, the item animator, the scrollbar controller and the
 * panel touch listener. The list switches between the home layout manager with the scrollbar
 * enabled and a width-based grid layout with the scrollbar disabled. The tile adapter's cached
 * holder can be handed to the touch helper to start a drag, and detachAdapter disconnects the
 * adapter and the touch helper.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.HomeScreenLayoutManager;
import dralalio.launcher.scrollbar.ScrollbarController;
import dralalio.launcher.scrollbar.ScrollbarHandle;
import dralalio.launcher.scrollbar.ScrollbarView;

import java.lang.ref.WeakReference;

public class TileListController implements AnimationController {
    private final AppComponents launcher;
    private final RecyclerView recyclerView;
    private final ItemAnimator itemAnimator;
    private final ScrollbarController scrollbar;
    private final ScrollbarView scrollbarView;
    private final ItemTouchHelper itemTouchHelper;

    @SuppressLint({"ClickableViewAccessibility"})
    public TileListController(AppComponents components, RecyclerView recyclerView, ScrollbarView scrollbarView, ScrollbarHandle handle) {
        this.launcher = components;
        this.recyclerView = recyclerView;
        this.scrollbarView = scrollbarView;
        TileAdapter adapter = components.modeController.getTileAdapter();
        this.itemAnimator = new ItemAnimator();
        handle.setScrollManager(components.scrollManager);
        // The scrollbar controller is given this instance, which it can use as the
        // AnimationController to switch item animations.
        this.scrollbar = new ScrollbarController(components, scrollbarView, handle, recyclerView, this);
        recyclerView.setAdapter(adapter);
        this.itemTouchHelper = new ItemTouchHelper(components.modeController.getTouchCallback());
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Both view types 0 and 16 can keep up to 40 recycled views, beyond RecyclerView's default
        // pool size.
        pool.setMaxRecycledViews(0, 40);
        pool.setMaxRecycledViews(16, 40);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnTouchListener(components.panelGestureListener);
        setAnimationsEnabled(true);
        scrollbarView.setScrollbar(this.scrollbar);
        // Ends in list mode, so the home layout manager, zero top padding and an enabled scrollbar
        // are set from the start.
        setGridMode(false);
    }

    @Override
    public void setAnimationsEnabled(boolean enabled) {
        // Turning animations off removes the animator from the view. The same ItemAnimator
        // instance is put back when they are turned on again.
        this.recyclerView.setItemAnimator(enabled ? this.itemAnimator : null);
    }

    public void endItemAnimations() {
        this.itemAnimator.endAnimations();
    }

    public void setGridMode(boolean gridMode) {
        if (gridMode) {
            // The column count is width divided by column width, truncated. For example, 1080 /
            // 300 gives 3. A view not yet laid out has width 0, which still gets one column.
            int columns = Math.max(1, (int) (recyclerView.getWidth() / launcher.context.getResources().getDimension(R.dimen.icon_pack_grid_column_width)));
            this.recyclerView.setLayoutManager(new GridLayoutManager(this.launcher.context, columns));
        } else {
            this.recyclerView.setLayoutManager(new HomeScreenLayoutManager(this.launcher));
        }
        // Grid mode adds top padding equal to the toolbar height plus the bottom padding. List
        // mode resets the top padding to 0.
        this.recyclerView.setPadding(0, gridMode ? this.launcher.layoutHelper.getToolbarHeight() + this.launcher.layoutHelper.getBottomPadding() : 0, 0, 0);
        this.scrollbarView.setEnabled(!gridMode);
    }

    public ScrollbarController getScrollbar() {
        return this.scrollbar;
    }

    /**
     * Starts a drag on the holder the adapter cached, then clears the reference, so the same
     * holder cannot start a second drag. Nothing happens if there is no reference or its holder
     * has been collected.
     */
    public void recycleCachedHolder() {
        WeakReference<TileAdapter.TileHolder> holderRef = this.launcher.modeController.getTileAdapter().getHolderRef();
        if ((holderRef != null) && (holderRef.get() != null)) {
            this.itemTouchHelper.startDrag(holderRef.get());
            holderRef.clear();
        }
    }

    /**
     * Detaching the touch helper as well as the adapter stops drag handling on this view.
     */
    public void detachAdapter() {
        this.recyclerView.setAdapter(null);
        this.itemTouchHelper.attachToRecyclerView(null);
    }
}
