package dralalio.launcher.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.ErrorReporter;

/**
 * Reads the parts of a posted notification that LauncherNotification shows.
 */
public class NotificationUtils {

    /**
     * Categories of background work (playback, progress, system state...) rather than something
     * addressed to the user; LauncherNotification ranks them low.
     */
    public static final Set<String> messageCategories = new HashSet<>(Arrays.asList(
            Notification.CATEGORY_TRANSPORT,
            Notification.CATEGORY_SERVICE,
            Notification.CATEGORY_PROGRESS,
            Notification.CATEGORY_STATUS,
            Notification.CATEGORY_SYSTEM,
            Notification.CATEGORY_PROMO,
            Notification.CATEGORY_RECOMMENDATION
    ));

    /**
     * The templates whose text LauncherNotification.resolveText knows how to read.
     */
    public static final Set<String> standardTemplates = new HashSet<>(Arrays.asList(
            Notification.BigTextStyle.class.getName(),
            Notification.InboxStyle.class.getName(),
            Notification.BigPictureStyle.class.getName(),
            Notification.MessagingStyle.class.getName()
    ));

    /**
     * Tests the summary bit alone, so any other flags set on the notification don't change the
     * answer.
     */
    public static boolean isGroupSummary(Notification notification) {
        return (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }

    /**
     * Returns the notification's own array, not a copy; Android leaves it null when the app added
     * no actions, so callers must check.
     */
    public static Notification.Action[] getActions(StatusBarNotification sbn) {
        return sbn.getNotification().actions;
    }

    /**
     * The app's accent color, or fallback when the app set none.
     */
    public static int resolveIconColor(StatusBarNotification sbn, int fallback) {
        // COLOR_DEFAULT is 0, transparent black, so an app that sets exactly that colour also gets
        // the fallback.
        int color = sbn.getNotification().color;
        return color == Notification.COLOR_DEFAULT ? fallback : color;
    }

    /**
     * Loads the small or the large icon; the icon's resources belong to the posting app, which
     * Icon.loadDrawable resolves itself. Null when there is none or it can't be loaded.
     */
    public static Drawable loadIcon(StatusBarNotification sbn, Context context, boolean large) {
        Notification notification = sbn.getNotification();
        Icon icon = large ? notification.getLargeIcon() : notification.getSmallIcon();
        if (icon == null) {
            return null;
        }
        // A failed load is reported and treated like a missing icon, so one notification can't
        // break the rest of the list.
        try {
            return icon.loadDrawable(context);
        } catch (RuntimeException e) {
            ErrorReporter.logException(e);
            return null;
        }
    }

    /**
     * The picture of a BigPictureStyle notification, given as a Bitmap or, on newer systems, as an
     * Icon.
     */
    public static Drawable loadBigPicture(Context context, Bundle extras) {
        // The type is checked with instanceof, so an extra of another type is passed over rather
        // than cast.
        Parcelable picture = extras.getParcelable(Notification.EXTRA_PICTURE);
        if (picture instanceof Bitmap) {
            return new BitmapDrawable(context.getResources(), (Bitmap) picture);
        }
        // Read only when no Bitmap was found; a Bitmap under EXTRA_PICTURE always wins.
        Parcelable pictureIcon = extras.getParcelable("android.pictureIcon");
        if (pictureIcon instanceof Icon) {
            return ((Icon) pictureIcon).loadDrawable(context);
        }
        return null;
    }
}
