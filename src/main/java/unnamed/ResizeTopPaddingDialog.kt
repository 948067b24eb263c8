/*
 * Overlay dialog that lets the user drag a thumb vertically to set the home screen's custom top
 * padding. The thumb's centre y, in pixels, is the padding value. Creation attaches the view and
 * waits for the first layout to place the thumb and play the show animations. Each release clamps
 * the centre, applies it and refreshes the home layout. An undo button appears whenever the
 * applied value differs from the baseline. Dismissal saves the padding, unregisters from the
 * metrics and removes the view once the hide animations end.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.AnimationInterpolators
import dralalio.launcher.util.HomeLayoutMetrics

class ResizeTopPaddingDialog constructor(launcher: AppComponents, homeActivity: HomeActivity, dialogModel: LauncherDialogModel) : LauncherDialog(launcher, homeActivity, dialogModel), ViewTreeObserver.OnGlobalLayoutListener, ItemSelectionListener {
    /**
     * Remembers the shown state so animateUndoButton ignores requests that change nothing.
     */
    private var undoShown = false

    private val layoutMetrics = launcher.layoutHelper

    private val rootView = homeActivity.layoutInflater.inflate(R.layout.dialog_resize_top_padding, homeActivity.rootView, false)!!

    private val thumbView = rootView.findViewById<View>(R.id.resize_thumb)!!
    private val lineView = rootView.findViewById<View>(R.id.line)!!
    private val moveButton = rootView.findViewById<View>(R.id.move_button)!!
    /**
     * Gap between the finger's raw y and the thumb's top at touch down, so the thumb does not jump
     * under the finger.
     */
    private var dragOffset = 0F
    private var dragY = 0F
    private val undoTouchTarget = rootView.findViewById<View>(R.id.undo_button_touch_target)!!
    private val undoButton = rootView.findViewById<View>(R.id.undo_button)!!

    /**
     * Custom padding at open; compared with the baseline to decide whether undo shows right away.
     */
    private var maxPadding = layoutMetrics.customTopPadding
    /**
     * Baseline that undo restores and against which every applied value is compared.
     */
    private var currentPadding = layoutMetrics.favoritesTopPadding

    init {
        launcher.homeController.sendMenuAction(6)
        layoutMetrics.addListener(this, false)
        homeActivity.rootView.addView(rootView)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // A backdrop touch that no child consumes dismisses the dialog.
        rootView.setOnTouchListener { _, _ -> dismiss() ; true }
        undoTouchTarget.setOnClickListener {
            // Undo acts only when the thumb's centre is away from the baseline. Applying the
            // baseline also hides the undo button.
            if ((thumbView.y + (thumbView.height / 2F)).toInt() != currentPadding) {
                moveThumb(currentPadding)
                applyPadding(currentPadding)
            }
        }

        thumbView.setOnTouchListener { _, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffset = e.rawY - thumbView.y
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Example: thumb y 90 and height 40 give centre 110. If the clamp returns 100,
                    // the thumb animates to centre 100 and 100 is applied.
                    val y = (thumbView.y + (thumbView.height / 2F)).toInt()
                    val clampedY = layoutMetrics.clampCustomTopPadding(y)
                    if (y != clampedY) moveThumb(clampedY)
                    applyPadding(clampedY)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    dragY = e.rawY - dragOffset
                    // Only the top is kept at zero or above while dragging; any other limit comes
                    // from the clamp on release.
                    thumbView.y = if (dragY > 0) dragY else 0F
                    true
                }
                else -> false
            }
        }
    }

    override fun onRefresh() = Unit

    override fun onDismiss() {
        layoutMetrics.removeListener(this)
        layoutMetrics.saveFavoritesTopPadding()
        // These start together, except the move button, which waits 140 ms. Its end removes the
        // view, by which time the 200 ms line and 100 ms undo animations are done.
        lineView.animate().scaleX(0F).setDuration(200L).setInterpolator(AnimationInterpolators.hideInterpolator())
        animateUndoButton(false)?.setDuration(100L)
        moveButton.animate().setStartDelay(140L).scaleX(0F).scaleY(0F).setDuration(100L).setInterpolator(AnimationInterpolators.hideInterpolator()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                homeActivity().rootView.removeView(rootView)
            }
        })
    }

    private fun animateUndoButton(shown: Boolean) : ViewPropertyAnimator? {
        // Returns null when nothing changes, so callers use ?. to configure only a real
        // transition.
        if (undoShown == shown) return null
        undoShown = shown
        val interpolator = if (shown) AnimationInterpolators.showInterpolator() else AnimationInterpolators.hideInterpolator()
        val f = if (shown) 1F else 0F
        undoTouchTarget.visibility = if (shown) View.VISIBLE else View.GONE
        // Hiding shrinks the button to zero while turning it a full turn backwards.
        return undoButton.animate().scaleX(f).scaleY(f).rotation(if (shown) 0F else -360F).setInterpolator(interpolator).setDuration(200L)
    }

    private fun applyPadding(padding: Int) {
        // Undo is shown exactly when the new value differs from the baseline.
        animateUndoButton(padding != currentPadding)
        layoutMetrics.setCustomTopPadding(padding)
        viewModel().modeController.getHomeMode().refreshLayout()
    }

    private fun moveThumb(position: Int) {
        // Converts a centre position into the top y that the view animates to.
        thumbView.animate().y(position - (thumbView.height / 2F)).setDuration(200L).setInterpolator(AnimationInterpolators.moveInterpolator())
    }

    /**
     * Both values are read from the metrics passed in.
     */
    override fun onItemSelected(metrics: HomeLayoutMetrics) {
        // Resyncs the baseline from the new metrics. If the thumb sits elsewhere, it snaps the
        // thumb to the baseline and applies that padding.
        this.maxPadding = metrics.customTopPadding
        currentPadding = metrics.favoritesTopPadding
        viewModel().homeController.sendMenuAction(6)
        animateUndoButton(maxPadding != currentPadding)

        val y = (thumbView.y + (thumbView.height / 2F)).toInt()
        if (y != currentPadding) {
            moveThumb(currentPadding)
            applyPadding(currentPadding)
        }
    }

    override fun onGlobalLayout() {
        // Runs once: the listener is removed so later layouts do not reset the thumb. Placement
        // waits for layout because it needs the thumb's measured height.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        thumbView.y = layoutMetrics.customTopPadding - (thumbView.height / 2F)
        moveButton.animate().scaleX(1F).scaleY(1F).setDuration(200L).setInterpolator(AnimationInterpolators.showInterpolator())
        lineView.pivotX = lineView.x + (2F * lineView.width / 3)
        lineView.animate().scaleX(1F).setDuration(400L).setInterpolator(AnimationInterpolators.showInterpolator())
        // Delayed 100 ms so it follows the move button and line appearing.
        animateUndoButton(maxPadding != currentPadding)?.startDelay = 100L
    }
}
