/*
 * Shows a media session as a tile with view type 6 and span 3: artwork, title, subtitle, a
 * play/pause icon, and three buttons wired to the session's transport controls. The constructor
 * reads the current metadata and playback state, then registers a controller callback. The
 * callback keeps those fields current and asks the home mode to lay out again, and release
 * unregisters it. Swipes, taps on the tile body and the extra state defer to the handler's media
 * notification when one exists.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.LauncherNotification;
import dralalio.launcher.util.LauncherUtils;

public final class MediaControlItem extends ScreenItem implements TypedItem {

    /**
     * Metadata changes always refresh the home layout; playback changes refresh it only when the
     * play flag actually flips.
     */
    private final android.media.session.MediaController.Callback callback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // A session may report no state, which leaves the play state as it was.
            if (state != null) {
                MediaControlItem.this.updatePlaybackState(state, true);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata data) {
            super.onMetadataChanged(data);
            MediaControlItem.this.updateMetadata(data);
            MediaControlItem.this.getViewModel().modeController.getHomeMode().refreshLayout();
        }
    };
    private final MediaController controller;
    private final MediaController.TransportControls transportControls;
    /**
     * Null when the metadata has no usable bitmap or fetching one ran out of memory;
     * bindViewHolder then hides the icon view.
     */
    private Drawable artwork;
    private CharSequence title;
    private CharSequence subtitle;
    /**
     * Boxed play flag, set to true before the first state is read, so a buffering or missing
     * initial state leaves it true.
     */
    private Boolean playing;
    /**
     * The play state that updateViews last drew; comparing against it keeps the icon animation
     * from restarting on every bind.
     */
    private boolean lastPlaying;

    public MediaControlItem(AppComponents appComponents, MediaController mediaController) {
        super(appComponents, 6);
        controller = mediaController;
        transportControls = mediaController.getTransportControls();
        updateMetadata(mediaController.getMetadata());
        PlaybackState playbackState = mediaController.getPlaybackState();
        playing = true;
        if (playbackState != null) {
            // Passes false so construction itself does not refresh the home layout.
            updatePlaybackState(playbackState, false);
        }
        mediaController.registerCallback(callback);
        LauncherNotification notification = appComponents.notificationHandler.getMediaNotification();
        if (notification != null) {
            onNotificationChanged(notification);
        }
    }

    @Override
    public int getExtraState() {
        LauncherNotification notification = getViewModel().notificationHandler.getMediaNotification();
        // Returns 3 only when a media notification exists and is clearable, and 0 otherwise.
        return notification != null && notification.isClearable() ? 3 : 0;
    }
    @Override
    public void onSwiped(int position, int direction) {
        // The media notification gets the swipe first; the base handling runs only when there is
        // none or it declines.
        LauncherNotification notification = getViewModel().notificationHandler.getMediaNotification();
        if (notification == null || !notification.cancel(false)) {
            super.onSwiped(position, direction);
        }
    }

    public void release() {
        // Without this call the controller keeps delivering callbacks into this item.
        controller.unregisterCallback(callback);
    }

    private void updateMetadata(MediaMetadata mediaMetadata) {
        // Null metadata clears all text and artwork, so the tile shows an empty title and hides
        // the other views.
        if (mediaMetadata == null) {
            artwork = null;
            title = null;
            subtitle = null;
            return;
        }
        Bitmap artBitmap;
        // Tries the display icon, then the art, then the album art. An OutOfMemoryError while
        // fetching leaves the tile without artwork instead of propagating.
        try {
            artBitmap = mediaMetadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);
            if (artBitmap == null) {
                artBitmap = mediaMetadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                if (artBitmap == null) {
                    artBitmap = mediaMetadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                }
            }
        } catch (OutOfMemoryError e) {
            artBitmap = null;
        }
        artwork = artBitmap == null ? null : new BitmapDrawable(getContext().getResources(), artBitmap);
        title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        }
        // The subtitle becomes the first non-empty value among display subtitle, artist, album
        // artist, album, author, writer and composer.
        subtitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE);
        if (!TextUtils.isEmpty(subtitle)) {
        } else {
            subtitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            if (!TextUtils.isEmpty(subtitle)) {
            } else {
                subtitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
                if (!TextUtils.isEmpty(subtitle)) {
                } else {
                    subtitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
                    if (!TextUtils.isEmpty(subtitle)) {
                    } else {
                        subtitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_AUTHOR);
                        if (!TextUtils.isEmpty(subtitle)) {
                        } else {
                            subtitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_WRITER);
                            if (!TextUtils.isEmpty(subtitle)) {
                            } else {
                                subtitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_COMPOSER);
                            }
                        }
                    }
                }
            }
        }
        // With no title, the subtitle moves up. Example: metadata with only an artist gives that
        // artist as the title and a null subtitle, so the content line is hidden.
        if (TextUtils.isEmpty(title)) {
            title = subtitle;
            subtitle = null;
        }
    }

    private void updatePlaying(boolean playing, boolean refresh) {
        // Null counts as a change. The layout refresh is requested only when the value changed and
        // refresh is true.
        if (this.playing == null || this.playing != playing) {
            this.playing = playing;
            if (refresh) {
                getViewModel().modeController.getHomeMode().refreshLayout();
            }
        }
    }

    private void updatePlaybackState(PlaybackState playbackState, boolean refresh) {
        int state = playbackState.getState();
        // Buffering keeps the previous play flag while media loads; every state other than playing
        // counts as not playing.
        if (state != PlaybackState.STATE_BUFFERING) {
            updatePlaying(state == PlaybackState.STATE_PLAYING, refresh);
        }
    }

    @Override
    public void bindViewHolder(TileAdapter.TileHolder tileHolder) {
        TileAdapter.MediaHolder holder = (TileAdapter.MediaHolder) tileHolder;
        // An empty subtitle or missing artwork hides its view, and the text or drawable is set
        // only when the view is shown.
        boolean showSubTitle = !TextUtils.isEmpty(subtitle);
        boolean showIcon = artwork != null;
        LauncherUtils.setVisible(holder.contentTextView, showSubTitle);
        LauncherUtils.setVisible(holder.iconImageView, showIcon);
        holder.headerTextView.setText(title);
        if (showSubTitle) {
            holder.contentTextView.setText(subtitle);
        }
        if (showIcon) {
            holder.iconImageView.setImageDrawable(artwork);
        }
        updateViews(holder);
    }

    public void updateViews(TileAdapter.MediaHolder mediaHolder) {
        ImageView imageView = mediaHolder.iconViews[1];
        // Acts only when the play state is known and either differs from what was last drawn or
        // the icon view is still empty. Example: going from playing to paused stops the play
        // animation if it is running, then sets and starts the pause animation.
        if (playing != null && (playing != lastPlaying || imageView.getDrawable() == null)) {
            AnimatedVectorDrawableCompat previousAnimation = playing != null && playing ? mediaHolder.pauseAnimation : mediaHolder.playAnimation;
            if (previousAnimation != null && previousAnimation.isRunning()) {
                previousAnimation.stop();
            }
            AnimatedVectorDrawableCompat nextAnimation = this.playing ? mediaHolder.playAnimation : mediaHolder.pauseAnimation;
            if (nextAnimation != null) {
                // With no drawable yet, the view gets the other animation without starting it, so
                // a first bind plays no transition.
                if (imageView.getDrawable() == null) {
                    imageView.setImageDrawable(previousAnimation);
                } else {
                    imageView.setImageDrawable(nextAnimation);
                    nextAnimation.start();
                }
            }
            // Recorded even when no animation is available, so the same state is not handled
            // again.
            lastPlaying = this.playing;
        }
    }

    public void onNotificationChanged(LauncherNotification launcherNotification) {

    }

    @Override
    public void onItemClick(TileAdapter.TileHolder tileHolder, View view) {
        switch (view.getId()) {
            case R.id.action1: {
                // In a right-to-left layout the outer buttons swap, so the first button skips
                // forward and the third skips back.
                if (LauncherUtils.isRtl) {
                    transportControls.skipToNext();
                    return;
                } else {
                    transportControls.skipToPrevious();
                    return;
                }
            }
            case R.id.action2: {
                // Null is treated as not playing, so the middle button sends play.
                if (playing != null && playing) {
                    transportControls.pause();
                    return;
                } else {
                    transportControls.play();
                    return;
                }
            }
            case R.id.action3: {
                if (LauncherUtils.isRtl) {
                    transportControls.skipToPrevious();
                    return;
                } else {
                    transportControls.skipToNext();
                    return;
                }
            }
            default: {
                LauncherNotification notification = getViewModel().notificationHandler.getMediaNotification();
                // Opening the notification takes priority. If there is no notification, or it does
                // not open, the session's app is launched at its main launcher activity.
                if (notification == null || !notification.open(view)) {
                    // NEW_TASK is needed when starting from a non-activity context, CLEAR_TASK
                    // resets the app's existing task, and TASK_ON_HOME returns to home when the
                    // user goes back.
                    Intent intent = new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(controller.getPackageName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // The source bounds and launch options come from the tapped view, so the
                    // launch can start from it.
                    intent.setSourceBounds(LauncherUtils.getScreenBounds(view));
                    try {
                        ContextCompat.startActivity(getContext(), intent, LauncherUtils.makeViewLaunchOptions(view));
                        return;
                    } catch (ActivityNotFoundException e) {
                        ErrorReporter.showActivityNotAvailable(getContext());
                        ErrorReporter.logException(e);
                        return;
                    }
                }
                return;
            }
        }
    }

    @Override
    public int getSpan() {
        return 3;
    }

    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public String toString() {
        return "MediaNotificationHSI";
    }
}
