package app.notch

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.LinearInterpolator
import app.keywords.BatteryAnimations
import com.airbnb.lottie.LottieAnimationView

/**
 * Fill animation of the charging island, posted by UiTaskRunner kind 4: the fill (left Lottie)
 * grows from 0 to batteryLevel percent of the root width while the right Lottie follows its edge,
 * the same placement updateBatteryLevel uses (which skips while isLocked is set). The percent text
 * counts up, and slideNotch slides the percent marker once the fill reaches it. At the end
 * BatteryAnimatorListener unlocks the views and settles the level.
 */
class ChargingAnimationStep(
    private val rightView: LottieAnimationView,
    private val notchHeight: Int,
    private val context: Context?,
    private val batteryLevel: Int
) : Runnable {

    override fun run() {
        val root = NotchBatteryController.rootLayout ?: return
        val totalWidth = root.width.toFloat()
        val offsetFactor = BatteryAnimations.selectedModel.dimension * notchHeight.toFloat()
        val minStartX = totalWidth - offsetFactor

        val animator = ValueAnimator.ofInt(0, batteryLevel)
        animator.duration = 2000L
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { anim ->
            val level = anim.animatedValue as Int
            NotchBatteryController.percentText?.text = level.toString()
            val fillWidth = ((level / 100f) * totalWidth).toInt()
            NotchBatteryController.leftAnimation?.let { left ->
                left.layoutParams.width = fillWidth
                left.requestLayout()
            }
            val translationX = if (fillWidth.toFloat() < offsetFactor) 0f else {
                val candidate = fillWidth.toFloat() - offsetFactor
                if (level != 100) minOf(candidate, minStartX) else minStartX
            }
            rightView.translationX = translationX
            NotchBatteryController.slideNotch(totalWidth, fillWidth.toFloat(), true)
        }
        animator.addListener(BatteryAnimatorListener(batteryLevel, context))
        NotchBatteryController.slideAnimator = animator
        animator.start()
    }
}
