/*
 * Implements every Animation.AnimationListener callback as a no-op, so subclasses override only
 * the ones they need.
 */
package dralalio.launcher.util

import android.view.animation.Animation

abstract class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
