/*
 * Runnable that copies the container's current height into the shared IntRef and then applies the
 * battery animation with that height. If it runs before the container is laid out, view.height is
 * 0, and that 0 is what reaches applyAnimation.
 */
package app.keywords

import android.view.View
import androidx.compose.runtime.q1_2
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import kotlin.jvm.internal.Ref

class BatteryStateRunnable(
    val heightRef: Ref.IntRef,
    view: ConstraintLayout,
    val animationView: LottieAnimationView,
    val model: BatteryNotchModel,
    val state: q1_2,
) : Runnable {
    val view: View = view

    override fun run() {
        heightRef.element = view.height
        BatteryAnimations.applyAnimation(animationView, view, heightRef.element, model, state)
    }
}
