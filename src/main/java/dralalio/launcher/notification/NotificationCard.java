/*
 * Wraps one LauncherNotification as a screen item in section 1, binds it into an expanded
 * notification tile, and routes clicks and swipes to it. Binding resolves the entry's content and
 * icons up front. The identity checks compare the wrapped entries, so a rebuilt card for the same
 * notification counts as the same item.
 */
package dralalio.launcher.notification;

import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import java.util.Objects;

import unnamed.NotificationSource;
import unnamed.ScreenItem;
import unnamed.Scroller;
import unnamed.SectionedItem;
import unnamed.TileAdapter;

public class NotificationCard extends ScreenItem implements SectionedItem, NotificationSource {
    private boolean interactive;
    protected LauncherNotification entry;
    private final int position;


    /**
     * The value 5 is passed to the ScreenItem constructor; the position given is returned by
     * getPosition().
     */
    public NotificationCard(AppComponents launcher, LauncherNotification entry, int position, boolean interactive) {
        super(launcher, 5);
        this.position = position;
        this.interactive = interactive;
        bindEntry(entry);
    }


    /**
     * Can be called again to swap in a new entry. The extra state is 3 for a clearable entry and 0
     * otherwise.
     */
    public void bindEntry(LauncherNotification entry) {
        this.entry = entry;
        entry.resolveContent();
        entry.resolveIcons();
        if (entry.clearable) {
            setExtraState(3);
        } else {
            setExtraState(0);
        }
    }


    @Override
    protected void bindViewHolder(TileAdapter.TileHolder gridHolder) {
        // The holder must be an ExpandedNotificationHolder, and the flag passed is the inverse of
        // interactive.
        entry.bind((TileAdapter.ExpandedNotificationHolder) gridHolder, !interactive);
    }



    @Override
    public void onItemClick(TileAdapter.TileHolder gridHolder, View view) {
        // Clicks are acted on only when interactive is false.
        if (interactive) {
            return;
        }

        switch (view.getId()) {
            // The three action views map to action indices 0, 1 and 2.
            case R.id.action_1_text:
                entry.performAction(0, null, view);
                break;
            case R.id.action_2_text:
                entry.performAction(1, null, view);
                break;
            case R.id.action_3_text:
                entry.performAction(2, null, view);
                break;
            default: {
                // When opening succeeds and the scroller has a target, this card is selected on
                // the target's page.
                if (entry.open(view)) {
                    final Scroller.Target target = getViewModel().scroller.getTarget();
                    if (target != null) {
                        getViewModel().scroller.select(target.page, this);
                    }
                }
            }
        }
    }


    @Override
    public void onSwiped(int indicatorOffsetPx, int scrollStateX) {
        // Scrolls by the given offset only if the entry was cancelled.
        if (entry.cancel(false)) {
            getViewModel().scroller.scrollBy(indicatorOffsetPx);
        }
    }


    @Override
    public LauncherNotification getNotification() {
        return entry;
    }


    @Override
    public int hashCode() {
        // The hash depends on the entry alone.
        return Objects.hash(entry);
    }


    @Override
    public boolean hasSameItemId(ScreenItem newItem) {
        if (this == newItem) {
            return true;
        }

        if (!(newItem instanceof NotificationCard)) {
            return false;
        }

        NotificationCard card = (NotificationCard) newItem;

        // Same instance first; any other card is matched by its entry's isSameAs.
        return entry.isSameAs(card.entry);
    }


    @Override
    public boolean hasSameFlags(ScreenItem newItem) {
        // Expects a NotificationCard; any other ScreenItem fails the cast with a
        // ClassCastException.
        NotificationCard card = (NotificationCard) newItem;

        return entry.isSameNotificationAs(card.entry);
    }


    @Override
    public int getPosition() {
        return position;
    }


    @Override
    public int getSection() {
        return 1;
    }
}
