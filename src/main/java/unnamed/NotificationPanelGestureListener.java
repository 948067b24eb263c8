/*
 * Watches touches on a view and expands or collapses the system notification shade when vertical
 * velocity passes configured thresholds. setup must run before touches arrive, since it loads the
 * thresholds and the context both panel calls use. Velocity tracking begins only when
 * startTracking reports an upward overscroll while a finger is down, and it ends with the gesture
 * on up or cancel. A touch is reported consumed once the shade was expanded during the gesture, or
 * whenever the listener is locked.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.lang.reflect.Method;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

//This class is supposed to listen on touch events and figure out when to open and close notifications panel

public class NotificationPanelGestureListener implements View.OnTouchListener
{
    private AppComponents launcher;
    private VelocityTracker velocityTracker = null;
    private boolean tracking;
    private boolean touching = false;
    private boolean consumed = false;
    private boolean locked = false;
    /**
     * Records whether this gesture has expanded the shade, so the next check looks for a collapse
     * instead.
     */
    private boolean panelOpen = false;
    private int openVelocity;
    private int closeVelocity;

    public void setup(AppComponents launcher) {
        this.launcher = launcher;
        openVelocity = launcher.context.getResources().getDimensionPixelSize(R.dimen.gesture_velocity_notification_open);
        // Negated so it compares directly with upward velocities, which are negative in screen
        // coordinates.
        closeVelocity = -launcher.context.getResources().getDimensionPixelSize(R.dimen.gesture_velocity_notification_close);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Tracking starts only during a touch and only once per gesture. overscroll is not used here.
     */
    public void startTracking(int overscroll, boolean upward) {
        if (upward && !tracking && touching) {
            // A fresh tracker per gesture; it is recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
            tracking = true;
        }
    }

    @SuppressLint({"PrivateApi", "WrongConstant"})
    private void expandPanel() {
        try {
            // The shade is reached by reflection on the "statusbar" service, and any failure is
            // only printed.
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusbarManager.getMethod("expandNotificationsPanel");
            Object service = launcher.context.getSystemService("statusbar");
            expand.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"PrivateApi", "WrongConstant"})
    public void collapsePanel() {
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = statusbarManager.getMethod("collapsePanels");
            Object service = launcher.context.getSystemService("statusbar");
            collapse.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerId = event.getPointerId(event.getActionIndex());
        // getAction rather than getActionMasked, so secondary-pointer actions match no case and
        // change no state.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // The first event of a gesture clears the consumed flag left by the previous one.
                if (!touching) {
                    consumed = false;
                    touching = true;
                }
                if (locked) {
                    // While locked, events are consumed and velocity is not tracked.
                    return true;
                }
                if (tracking) {

                    velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second, the unit compared against the
                    // thresholds.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vy = velocityTracker.getYVelocity(pointerId);

                    if (panelOpen) {
                        if (vy < closeVelocity) {
                            collapsePanel();
                            panelOpen = false;
                        }
                    } else {
                        // Example: if openVelocity were 1000, a downward move at 1500 px/s would
                        // expand the shade once and mark the gesture consumed.
                        if ( vy > openVelocity) {
                            panelOpen = true;
                            consumed = true;
                            expandPanel();
                        }
                    }
                }



                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (tracking) {
                    tracking = false;
                    velocityTracker.recycle();
                    // Resetting panelOpen makes the next gesture start by checking for an expand
                    // again.
                    panelOpen = false;
                }
                break;
        }

        return consumed || locked;
    }
}
