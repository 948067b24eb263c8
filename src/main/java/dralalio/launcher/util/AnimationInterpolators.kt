package dralalio.launcher.util

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import kotlin.coroutines.CoroutineContext

/**
 * The easing curves shared by the launcher's animations. Interpolators keep no state, so one
 * instance of each serves every animation.
 */
object AnimationInterpolators {
    /** Toolbar sliding into view: starts at full speed and settles. */
    val enterInterpolator: Interpolator = LinearOutSlowInInterpolator()

    /** Toolbar sliding away: speeds up until it leaves. */
    val exitInterpolator: Interpolator = FastOutLinearInInterpolator()

    /** First-start panels sliding in, decelerating to rest. */
    val slideInInterpolator: Interpolator = DecelerateInterpolator(2f)

    /** First-start panels sliding out, accelerating away; also eases the setup progress. */
    val slideOutInterpolator: Interpolator = AccelerateInterpolator(2f)

    /**
     * One instance each, built once; the functions below hand out the same object on every call.
     */
    private val show: Interpolator = OvershootInterpolator()
    private val hide: Interpolator = FastOutLinearInInterpolator()
    /**
     * Eases both ends, so a move starts from rest and comes to rest.
     */
    private val move: Interpolator = FastOutSlowInInterpolator()

    /** Views scaling into sight overshoot a little, then settle at full size. */
    fun showInterpolator(): Interpolator = show

    /**
     * Views leaving sight speed up until gone: the toolbar exit's curve, but its own instance.
     */
    fun hideInterpolator(): Interpolator = hide

    /** A view moving between two resting places. */
    fun moveInterpolator(): Interpolator = move

    /** Where loads behind an animated view run. */
    fun backgroundContext(): CoroutineContext = AppDispatchers.background()
}
