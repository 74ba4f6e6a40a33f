/*
 * Drives the charging popup in the notch. runBatteryUpdate yields to any other visible small
 * layout, then reads its settings one by one off the main thread, and only if all of them allow it
 * does it pick the chosen battery animation and lay it out against the collapsed notch height.
 * updateBatteryLevel sizes the left fill and moves the right animation for a percent, then has
 * slideNotch place the progress row. Every view and flag is shared object state, and calls do
 * nothing while the needed views are still null.
 */
package app.notch

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.q1_2
import androidx.constraintlayout.widget.ConstraintLayout
import app.keywords.BatteryAnimations
import app.keywords.BatteryStateRunnable
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

object NotchBatteryController {

    /**
     * True while a charging animation counts as running. runBatteryUpdate will not restart it
     * unless forced, and waitForVisibility clears it.
     */
    var isAnimating: Boolean = false
    /**
     * With forceShow, this gates runBatteryUpdate: when both are false the popup path is skipped
     * and a visible popup is hidden.
     */
    var isShowing: Boolean = false
    var batteryLevel: Int = 0
    var progressLayout: LinearLayout? = null
    var containerLayout: ConstraintLayout? = null
    var leftAnimation: LottieAnimationView? = null
    var rightAnimation: LottieAnimationView? = null
    var rootLayout: RelativeLayout? = null
    var trailingView: View? = null
    var percentText: TextView? = null
    var labelText: TextView? = null
    var iconView: ImageView? = null
    /**
     * Only View.VISIBLE makes waitForVisibility hide the popup; the field starts as GONE.
     */
    var visibilityState: Int = View.GONE
    /**
     * While true, updateBatteryLevel changes nothing.
     */
    var isLocked: Boolean = false
    /**
     * Set by the first sliding animation in slideNotch and never cleared here, so later calls take
     * the static placement branch.
     */
    var hasSlid = false

    var slideAnimator: ValueAnimator? = null

    /** The charging popup is switched on (Live alerts, on by default). */
    private fun isBatteryOn(context: Context): Boolean =
        app.keywords.AppPrefs.getBoolean(context, "key_charging_connect_popup", true)

    /** The device is charging (or full). */
    private suspend fun getBatteryStateStats(context: Context): Boolean =
        ads.NotchSettingsLoader(14, context).load() as Boolean

    /** The charging animation is shown in the small notch. */
    private suspend fun getChargingAnimationState(context: Context): Boolean =
        ads.NotchSettingsLoader(17, context).load() as Boolean

    /** Index of the chosen charging animation. */
    private suspend fun getBatteryPercentage(context: Context): Int =
        ads.NotchSettingsLoader(15, context).load() as Int

    /**
     * A null context ends the call with nothing done; otherwise it runs a normal, unforced update.
     */
    suspend fun startBatteryUpdate(context: Context?) {
        runBatteryUpdate(context ?: return, forceShow = false)
    }

    suspend fun runBatteryUpdate(context: Context, forceShow: Boolean) {
        try {
            // Check if other layouts are visible
            if (MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE ||
                MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE ||
                MyAccesibilityService.relSmallAlarmLayout_visibility == View.VISIBLE ||
                MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE ||
                MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE ||
                MyAccesibilityService.relSmallTorchLayout_visibility == View.VISIBLE ||
                MyAccesibilityService.relSmallScreenRecordLayout_visibility == View.VISIBLE
            ) {
                // Any other visible small notch layout takes precedence, so the popup is hidden
                // through checkTorchHide and nothing else runs.
                NotchStateManager.checkTorchHide()
                return
            }

            // Each setting is read on the IO dispatcher, and the next one is read only if the
            // previous allowed it: popup enabled, then charging, then animation in the small
            // notch, then the animation index.
            val status = withContext(Dispatchers.IO) { isBatteryOn(context) }
            if (status && (isShowing || forceShow)) {
                val status2 = withContext(Dispatchers.IO) { getBatteryStateStats(context) }
                if (status2) {
                    val status3 = withContext(Dispatchers.IO) { getChargingAnimationState(context) }
                    if (status3) {
                        // If an animation is already running and this call is not forced,
                        // showWhenAllHidden is called instead of starting a second one.
                        if (isAnimating && !forceShow) {
                            NotchStateManager.showWhenAllHidden()
                            return
                        }
                        val status4 = withContext(Dispatchers.IO) { getBatteryPercentage(context) }
                        BatteryAnimations.selectedIndex = status4
                        BatteryAnimations.selectedModel = BatteryAnimations.animations[BatteryAnimations.selectedIndex]

                        val right = rightAnimation
                        val container = containerLayout
                        // A null collapsed notch view counts as height 0, which defers the layout
                        // below.
                        val currentNotchHeight = MyAccesibilityService.collapsed_iv?.height ?: 0
                        val model = BatteryAnimations.selectedModel
                        val showCallback = q1_2(c = context, b = 13)

                        if (right != null && container != null) {
                            val notchHeight = Ref.IntRef()
                            notchHeight.element = currentNotchHeight
                            // Height 0 means the notch has not been measured yet, so the work is
                            // posted to run after the container's layout pass, with the height
                            // held in a mutable IntRef.
                            if (currentNotchHeight == 0) {
                                container.post(BatteryStateRunnable(notchHeight, container, right, model, showCallback))
                            } else {
                                BatteryAnimations.applyAnimation(right, container, currentNotchHeight, model, showCallback)
                            }
                        }
                    }
                } else {
                    waitForVisibility()
                }
            } else {
                // The popup is disabled, or it is neither showing nor forced, so it is hidden if
                // it is visible.
                waitForVisibility()
            }
        } catch (_: Exception) {}
    }

    /**
     * Hides the popup through NotchStateManager.checkTorchHide and clears isAnimating, but only
     * when visibilityState is VISIBLE.
     */
    suspend fun waitForVisibility() {
        if (visibilityState == View.VISIBLE) {
            NotchStateManager.checkTorchHide()
            isAnimating = false
        }
    }

    /**
     * root is the full width and startLevel the left edge of the free space, so contentWidth is
     * the room left for the progress row plus the trailing view. Example: a row of 80 and a
     * trailing view of 20 give totalFill 100, and root 300 with startLevel 250 gives room 50, so
     * the row does not fit.
     */
    fun slideNotch(
        root: Float,
        startLevel: Float,
        running: Boolean
    ) {
        val marker = progressLayout ?: return
        val fillWidth = marker.width
        val markerWidth = trailingView?.width ?: return
        val totalFill = fillWidth + markerWidth
        val contentWidth = root - startLevel

        if (running && !hasSlid) {
            if (totalFill.toFloat() <= contentWidth) {
                return
            }
            hasSlid = true
            val targetTranslation = totalFill.toFloat()
            val endOffset = root - targetTranslation - markerWidth
            marker.translationX = 0f
            // With those numbers the row animates from 0 to 100 over 650 ms, and SlideEndAction
            // receives 100 and the end offset 300 - 100 - 20 = 180.
            marker.animate().translationX(targetTranslation).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(650).withEndAction(SlideEndAction(targetTranslation, endOffset)).start()
        } else {
            if (totalFill.toFloat() <= contentWidth) {
                marker.translationX = 0f
            } else {
                // With the same numbers, translationX becomes -(300 - 100 - 20) = -180.
                marker.translationX = -(root - totalFill.toFloat() - markerWidth)
            }
        }
    }

    /**
     * The defaults are read from the shared views and batteryLevel at call time. With a zero
     * width, both the fill and the translation come out as 0.
     */
    fun updateBatteryLevel(
        totalWidth: Float = rootLayout?.width?.toFloat() ?: 0f,
        level: Int = batteryLevel,
        forceAnimate: Boolean = false,
        notchHeight: Int = progressLayout?.height ?: 0
    ) {
        val root = rootLayout
        val right = rightAnimation
        val text = percentText

        if (root != null && right != null && text != null && !isLocked) {
            text.text = level.toString()
            // Example: level 40 on a root 300 wide gives a fill of 120 pixels.
            val newFillWidth = ((level / 100f) * totalWidth).toInt()
            val left = leftAnimation
            if (left != null) {
                left.layoutParams.width = newFillWidth
                left.requestLayout()
            }

            // offsetFactor is the right animation's width scaled from the notch height: dimension
            // 1.5 and height 40 give 60, so minStartX is 240.
            val offsetFactor = BatteryAnimations.selectedModel.dimension * notchHeight.toFloat()
            val minStartX = totalWidth - offsetFactor

            // Continuing the example, fill 120 gives translation 60. A fill below 60 keeps it at
            // 0, larger fills are capped at 240, and level 100 goes straight to 240.
            val translationX = if (newFillWidth.toFloat() < offsetFactor) 0f else {
                val candidate = newFillWidth.toFloat() - offsetFactor
                if (level != 100) {
                    if (candidate > minStartX) minStartX else candidate
                } else minStartX
            }

            right.setTranslationX(translationX)
            // running is false, so slideNotch only places the row and does not animate it.
            slideNotch(totalWidth, newFillWidth.toFloat(), false)

            if (forceAnimate) {
                // A new main-thread scope runs waitForVisibility, since this function cannot
                // suspend.
                CoroutineScope(Dispatchers.Main).launch { waitForVisibility() }
            }
        }
    }
}
