/*
 * Tracks a single details session for an app and whether the details screen is showing. open
 * builds a DetailsSession and sends menu action 2 to the home controller. show then marks the
 * details visible, starts a shortcut query for the app and launches DetailsActivity. dismiss
 * records the result, hides the details and drops the session. The visible LiveData gates all
 * three: open and show do nothing while it is true, and dismiss does nothing while it is false.
 * setCore must be called before open or show, since both read core.
 */
package dralalio.launcher.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.IntLiveData;
import dralalio.launcher.util.LauncherUtils;

import java.lang.ref.WeakReference;

import unnamed.AppInfoItem;
import unnamed.ScreenItem;
import unnamed.ShortcutQueryTask;
import unnamed.TileAdapter;
import unnamed.TypedItem;

public class DetailsManager {
    private AppComponents core;
    private final MutableLiveData<Boolean> visible = new MutableLiveData<>();
    private DetailsSession session;

    public DetailsManager() {
        super();
        this.visible.setValue(false);
    }

    public void setCore(AppComponents core) {
        this.core = core;
    }

    public DetailsSession getSession() {
        return session;
    }

    public MutableLiveData<Boolean> getVisible() {
        return visible;
    }

    /**
     * Treats a null LiveData value as not visible.
     */
    public boolean isVisible() {
        return visible.getValue() != null && visible.getValue();
    }

    public void open(TileAdapter.TileHolder holder, ScreenItem item, AppInfoItem app) {
        // Opening while details are visible keeps the shown session and creates no new one, so a
        // later launch does nothing.
        if (isVisible()) {
            return;
        }

        session = new DetailsSession(core, holder, item, app);
        core.homeController.sendMenuAction(2);
    }

    public void show(final HomeActivity activity) {
        // Skipped while details are visible or before open has made a session, so each session
        // launches the activity at most once.
        if (!isVisible() && session != null) {
            visible.setValue(true);

            ShortcutQueryTask shortcutQueryTask = new ShortcutQueryTask();
            shortcutQueryTask.execute(new ShortcutQueryTask.QueryParams(core, session.getRequest()));
            core.scrollManager.onDetailsOpened();
            Intent intent = new Intent(activity, DetailsActivity.class);
            // getView clears the weak reference, so the source view is available only once. If the
            // view is gone, the activity starts without launch options or source bounds.
            View view = session.getView();
            Bundle bundle = null;

            if (view != null) {
                bundle = LauncherUtils.makeViewLaunchOptions(view);
                intent.setSourceBounds(LauncherUtils.getScreenBounds(view));

                activity.startActivity(intent, bundle);
            }
            else {
                activity.startActivity(intent);
            }

        }
    }

    public void dismiss(boolean result) {
        if (isVisible()) {
            if (session != null) {
                session.dismissed = result;
            }

            visible.setValue(false);
            session = null;
        }
    }

    /**
     * Captures what the details screen needs from the tapped tile: the app, the mode, the anchor,
     * the icon's center and the adapter built from them.
     */
    public static class DetailsSession {
        private int anchor = -1, mode;
        private int centerY;
        private boolean dismissed;
        /**
         * Weak, so the session does not keep the home tile view alive.
         */
        private WeakReference<View> viewRef;
        private AppInfoItem request;
        private DetailsAdapter adapter;
        public IntLiveData actionRequests = new IntLiveData();

        public DetailsSession(AppComponents core, TileAdapter.TileHolder holder, ScreenItem item, AppInfoItem app) {
            this.request = app;

            mode = core.modeController.getMode();

            if (mode == 0) {
                // Only mode 0 reads an anchor, and item must then be a TypedItem; other modes keep
                // −1.
                anchor = ((TypedItem) item).getSpan();
            }

            ImageView imageView = holder.iconImageView;
            viewRef = new WeakReference<>(holder.itemView);
            // Stays {0, 0} when there is no icon view, so centerY is then 0. Example: an icon at
            // screen y 400 with height 96 gives centerY 448; only the vertical center is kept.
            int[] tmp = new int[2];

            if (imageView != null) {
                imageView.getLocationOnScreen(tmp);
                tmp[0] += (int) (imageView.getWidth() / 2f);
                tmp[1] += (int) (imageView.getHeight() / 2f);
            }

            centerY = tmp[1];
            // Built last because the adapter's populate reads this session's request, mode and
            // anchor.
            adapter = new DetailsAdapter(core, this, app);
        }

        public View getView() {
            View view = viewRef.get();
            viewRef.clear();
            return view;
        }

        public boolean isDismissed() {
            return dismissed;
        }

        public DetailsAdapter getAdapter() {
            return adapter;
        }

        public AppInfoItem getRequest() {
            return request;
        }

        public int getCenterY() {
            return centerY;
        }

        public int getMode() {
            return mode;
        }

        public int getAnchor() {
            return anchor;
        }
    }
}
