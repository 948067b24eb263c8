/*
 * Placeholder tile for an empty list whose text and click action depend on notification access.
 * bindViewHolder picks one of three messages from whether permission is granted and notifications
 * are enabled, and onItemClick takes the matching step: request permission, or enable
 * notifications and reload the cache.
 */
package unnamed;

import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.NotificationHandler;

public class EmptyStateItem extends ScreenItem implements SectionedItem {

    public EmptyStateItem(AppComponents launcher) {
        super(launcher, 20, 131074L);
    }

    @Override
    public int getSection() {
        // Section 0 sorts this tile ahead of the section 2 items in the adapter's comparator.
        return 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void onItemClick(TileAdapter.TileHolder holder, View view) {
        super.onItemClick(holder, view);
        NotificationHandler handler = getViewModel().notificationHandler;
        // Once permission is granted and notifications are already enabled, the click does nothing
        // beyond the base handling.
        if (handler.isPermissionGranted()) {
            if (!handler.areNotificationsEnabled()) {
                handler.setNotificationsEnabled(true);
                // The reload follows the setting change so the cached data is rebuilt under
                // notifications enabled.
                getViewModel().cacheManager.reload();
            }
        } else {
            handler.requestPermission();
        }
    }

    @Override
    public void bindViewHolder(TileAdapter.TileHolder holder) {
        int messageId;
        NotificationHandler handler = getViewModel().notificationHandler;
        if (handler.isPermissionGranted()) {
            if (handler.areNotificationsEnabled()) {
                messageId = R.string.actions_empty_state;
            } else {
                messageId = R.string.actions_empty_state_notifications_disabled;
            }
        } else {
            messageId = R.string.actions_empty_state_permission_denied;
        }

        holder.headerTextView.setText(messageId);
    }
}
