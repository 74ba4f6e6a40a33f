package notch

import android.content.Context
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import app.notch.AnimationState
import app.notch.NotchLayoutHolder
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.airbnb.lottie.LottieAnimationView

/**
 * The island controller as the call, settings and ads code reach it: the big views they read and
 * the actions they start, kept in app.notch (NotchViews, NotchViewHolder, app.notch.NotchController).
 */
object NotchController {
    val bigLayoutOuter: RelativeLayout?
        get() = NotchViews.bigLayoutOuter
    val bigWeatherProgressBar: ProgressBar?
        get() = NotchViewHolder.bigWeatherProgressBar
    val mapMotionLayout: MotionLayout?
        get() = NotchViews.mapMotionLayout
    val motionContainer: MotionLayout?
        get() = NotchViews.motionContainer
    val destinationAnimation: LottieAnimationView?
        get() = NotchViews.destinationAnimation
    val destinationMapAnimation: LottieAnimationView?
        get() = NotchViews.destinationMapAnimation

    suspend fun handleNotificationClick(context: Context) = NotchViewHolder.handleNotificationClick(context)

    fun openAppOrStore(context: Context, packageName: String) = NotchViewHolder.openAppOrStore(context, packageName)

    suspend fun inflateMapLayout(context: Context) = NotchViews.inflateMapLayout(context)

    suspend fun refreshFloatingView(context: Context?) = app.notch.NotchController.refreshFloatingView(context)

    /** Waits until the island's views exist, then lays the floating views out again. */
    suspend fun waitForNotch(context: Context?) {
        NotchLayoutHolder.awaitLayout()
        AnimationState.refreshFloatingView(context)
    }

    /** Whether the island may show its layouts now: the service runs and the notch is enabled. */
    fun fetchNotchState(context: Context?): Boolean =
        app.notch.NotchController.isServiceEnabled(context) && app.notch.NotchState.canShowNotch(context)
}
