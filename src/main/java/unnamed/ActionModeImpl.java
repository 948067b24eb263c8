/*
 * Backs a contextual action mode with an ActionBarContextView and a MenuBuilder. Title, subtitle
 * and custom view calls go straight to the context view, while menu events and lifecycle steps are
 * forwarded to the supplied callback. The menu reports item selections and mode changes back
 * through the MenuBuilder.Callback methods here, which call onItemSelected or re-run onPrepare.
 * finish() reaches onDestroy at most once per instance.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ActionModeImpl extends ActionModeHost implements MenuBuilder.Callback {
    /**
     * Set by the first finish() call, so later calls return before sending another accessibility
     * event or calling onDestroy again.
     */
    private boolean finished;
    private Context context;
    private ActionBarContextView contextView;
    private ActionModeHost.Callback callback;
    private MenuBuilder menu;
    /**
     * Held weakly, so getCustomView() returns null once the view has been collected, even if it
     * was never cleared; passing null to setCustomView drops the reference.
     */
    private WeakReference<View> customViewRef;
    private boolean titleOptional;


    public ActionModeImpl(Context context, ActionBarContextView contextView,
                          ActionModeHost.Callback callback, boolean isFloating) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // The menu is built on the context view's context, and every item added without its own
        // show-as-action setting gets the default value 1.
        this.menu = new MenuBuilder(contextView.getContext())
                .setDefaultShowAsAction(1);
        // Registering this object makes the menu call onMenuItemSelected and onMenuModeChange
        // below.
        menu.setCallback(this);
        this.titleOptional = isFloating;
    }

    @Override
    public void setTitle(final CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setSubtitle(final CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(final int resId) {
        // Resource ids are resolved against the constructor's context rather than the context
        // view's, and the text then takes the CharSequence path.
        setTitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(final int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        contextView.setTitleOptional(isActive);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(final View view) {
        contextView.setCustomView(view);
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void invalidate() {
        // The callback prepares the same menu object on every call, so it updates the existing
        // items in place.
        callback.onPrepare(this, menu);
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        // The event goes out from the context view before the callback's onDestroy runs.
        contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        callback.onDestroy(this);
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback.onItemSelected(this, item);
    }

    /**
     * A menu mode change re-runs the prepare callback through invalidate() before the context view
     * is updated.
     */
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        invalidate();
        contextView.showOverflowMenu();
    }

}
