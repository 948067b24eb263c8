package unnamed;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

/**
 * The panel a swipe on an app tile opens at its icon: the app's notification cards and its
 * shortcuts, listed by a LauncherAdapter in a window over the home list.
 */
public final class ActionsPanel {

    private final LauncherAdapter adapter;
    private final PopupWindow window;

    public ActionsPanel(AppComponents launcher, Listener listener, View anchor) {
        adapter = new LauncherAdapter(launcher, listener);
        // A dark card whatever the page theme, so that its light text reads over the home list.
        ContextThemeWrapper context = new ContextThemeWrapper(anchor.getContext(), R.style.Theme_Launcher_Dark_LightText);
        // Inflated without a parent, so the root's layout_ attributes are dropped and the window's
        // sizes below apply instead.
        RecyclerView list = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.actions_panel, null);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Not focusable: Back and a tap beside it reach the home screen, which closes it through
        // CacheManager.closePopup.
        window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The constructor shows the panel at once, below the anchor; there is no separate show
        // step.
        window.showAsDropDown(anchor);
    }

    public LauncherAdapter getAdapter() {
        return adapter;
    }

    /**
     * Nothing shows the window again after this, so each opening builds a new panel.
     */
    public void dismiss() {
        window.dismiss();
        adapter.release();
    }

    /**
     * Whoever shows the panel; LauncherAdapter keeps it for the panel's lifetime. No callback is
     * called on it yet.
     */
    public interface Listener {
    }
}
