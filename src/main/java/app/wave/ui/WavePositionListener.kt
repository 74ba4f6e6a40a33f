package app.wave.ui

import android.animation.ValueAnimator
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity
import kotlin.jvm.internal.Ref

/**
 * Drives the wave's x-position from an animator and triggers the follow-up animations once near
 * the end. The flag is a shared Ref, so every listener holding it fires at most once in total.
 */
class WavePositionListener(
    private val activity: ShowWaveThemeActivity,
    private val startValue: Float,
    private val endValue: Float,
    private val finished: Ref.BooleanRef,
    private val resumeCode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val position: Float = animation.getAnimatedValue() as Float

        activity.waveView?.setWaveXAxisPositionMultiplier(position)
        activity.currentPosition = position

        // progress is the distance from startValue as a percent of the span, with 0 at startValue
        // and 100 at endValue. For example, start 1.0, end 0.0 and position 0.99 give 1.
        var progress: Float
        if (startValue == endValue) {
            // Equal bounds count as complete, so the follow-up fires on the first frame.
            progress = 100f
        } else if (startValue > endValue) {
            progress = ((startValue - position) / (startValue - endValue)) * 100
        } else {
            progress = ((position - startValue) / (endValue - startValue)) * 100
        }

        // Once 98% complete, run the follow-up animations a single time
        if (progress >= 98f && !finished.element) {
            finished.element = true
            activity.updateShimmerHeight(resumeCode)
            activity.startAlphaAnimation()
        }
    }
}
