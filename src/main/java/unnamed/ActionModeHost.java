/*
 * Abstract host for an action mode: subclasses supply the menu, menu inflater, title, subtitle and
 * custom view, plus invalidate and finish, while the base class only stores an arbitrary tag and
 * an active flag. The nested Callback receives create, prepare, item-selected and destroy events,
 * and each event gets the host passed in.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionModeHost {

    private Object tag;
    private boolean active;

    public void setTag(Object obj) {
        this.tag = obj;
    }

    public Object getTag() {
        return tag;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public abstract MenuInflater getMenuInflater();

    public abstract void setTitle(int resId);

    public abstract void setCustomView(View view);

    public abstract void setTitle(CharSequence charSequence);

    public abstract Menu getMenu();

    public abstract void setSubtitle(int resId);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void invalidate();

    public abstract void finish();

    public abstract CharSequence getTitle();

    public abstract CharSequence getSubtitle();

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isTitleOptional() {
        return false;
    }

    public abstract View getCustomView();

    /**
     * Create and prepare also receive the host's menu; the boolean results of create, prepare and
     * item selection are left for the caller to act on.
     */
    public interface Callback {

        void onDestroy(ActionModeHost actionModeHost);

        boolean onCreate(ActionModeHost actionModeHost, Menu menu);

        boolean onItemSelected(ActionModeHost actionModeHost, MenuItem menuItem);

        boolean onPrepare(ActionModeHost actionModeHost, Menu menu);
    }
}
