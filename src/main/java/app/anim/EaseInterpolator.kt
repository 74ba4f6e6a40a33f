package app.anim

import android.view.animation.Interpolator

/**
 * Interpolator of the island fades. Kind 1 eases out (quadratic: fast start, soft stop, as the
 * ringer fade in NotchStatusLambda); any other kind is linear.
 */
class EaseInterpolator(private val kind: Int) : Interpolator {
    override fun getInterpolation(input: Float): Float =
        if (kind == 1) 1f - (1f - input) * (1f - input) else input
}

/** The name TransitionListener uses for the same fade interpolator. */
typealias ModeInterpolator = EaseInterpolator
