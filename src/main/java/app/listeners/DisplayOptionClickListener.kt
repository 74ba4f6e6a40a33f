/*
 * Handles taps on the display screen's four controls, chosen by the action value given at
 * construction. Action 0 moves the notch position one seek bar step up and any other unlisted
 * value moves it one step down, while 1 and 2 pick a notch style. Each branch reads the stored
 * "y_coordinate" and converts it to seek bar progress with the activity's toProgress. It then
 * updates the seek bar and dims the step buttons at the ends of the range before calling
 * applyNotchPosition. The shared coordinateRef carries the current style's default coordinate, 15
 * or -8, from the style branches to later step taps.
 */
package app.listeners

import config.AdConfig
import android.view.View
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * coordinateRef is shared with whoever builds the listener, so a style tap's new default is seen
 * by later step taps that share the same Ref.
 */
class DisplayOptionClickListener(
    private val activity: DisplayActivity,
    private val coordinateRef: Ref.IntRef,
    private val action: Int
) : View.OnClickListener {
    /**
     * Each tap logs an event first. The branch bodies then run on the calling thread, except the
     * floating view work, which is launched as a coroutine.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                AdConfig.logEvent(activity, "DisplayScreen", "Vertical_Right")
                try {
                    val ctx = activity.applicationContext
                    val maxPercent = activity.maxValue
                    // coordinateRef.element goes in alongside the key, matching the current
                    // style's default coordinate.
                    val storedValue = PreferenceStore.getInt(ctx, coordinateRef.element, "y_coordinate")
                    val maxVal = maxPercent.toInt()
                    // The stored coordinate is turned into progress and one step is added. For
                    // example, with maxProgress 100 and a current progress of 100, this gives 101,
                    // which the next line clamps back to 100.
                    val newPercentage = activity.toProgress(
                        storedValue,
                        maxVal,
                        activity.offsetValue.toInt(),
                        true
                    ) + 1
                    val adjusted = if (newPercentage > activity.maxProgress) activity.maxProgress else newPercentage
                    activity.binding?.seekBar?.progress = adjusted
                    // The new coordinate is written back only while the accessibility service runs
                    // and its floating view exists. Otherwise only the seek bar moves and the
                    // stored value stays unchanged.
                    val accService = MyAccesibilityService.isServiceRunning()
                    val floatView = MyAccesibilityService.mFloatingSmallView
                    if (accService && floatView != null) {
                        // toCoordinate is called with the same max, offset and flag as toProgress,
                        // so progress maps back onto the coordinate scale.
                        val storedCoord = activity.toCoordinate(
                            adjusted,
                            maxVal,
                            activity.offsetValue.toInt(),
                            true
                        )
                        PreferenceStore.putInt(activity.applicationContext, storedCoord, "y_coordinate")
                    }
                    // applyNotchPosition runs after the optional write, so it can pick up the
                    // coordinate just stored.
                    activity.applyNotchPosition()
                    // The increase button is dimmed to half alpha once the top is reached. Any
                    // exception in this branch skips the remaining steps with no feedback.
                    activity.increaseButton().setAlpha(if (adjusted >= activity.maxProgress) 0.5f else 1.0f)
                } catch (e: Exception) {
                }
            }
            1 -> {
                AdConfig.logEvent(activity, "DisplayScreen", "Notch_Style1")
                // Style 1's default coordinate becomes the shared value used by later step taps.
                coordinateRef.element = 15
                PreferenceStore.putInt(activity.applicationContext, 1, "keyNotchStyle")
                activity.notchStyle1Tick().setImageResource(R.drawable.tick_blue)
                activity.notchStyle2Tick().setImageResource(R.drawable.untick_blue)
                // If the stored coordinate still equals style 2's default of -8, the check below
                // overwrites it with 15. Any position the user set differently is kept.
                val storedValue = PreferenceStore.getInt(activity.applicationContext, coordinateRef.element, "y_coordinate")
                val newCoord = 15
                // Replace the other style's default position with this style's default
                if (storedValue == -8) {
                    PreferenceStore.putInt(activity.applicationContext, newCoord, "y_coordinate")
                }
                // Progress is recomputed from the stored value, which may have just been
                // rewritten.
                val finalPercentage = activity.toProgress(
                    PreferenceStore.getInt(activity.applicationContext, newCoord, "y_coordinate"),
                    activity.maxValue.toInt(),
                    activity.offsetValue.toInt(),
                    true
                )
                activity.binding?.seekBar?.progress = finalPercentage
                // A progress of 0 or less dims the decrease button, and reaching maxProgress dims
                // the increase button.
                if (finalPercentage <= 0) {
                    activity.decreaseButton().setAlpha(0.5f)
                } else {
                    activity.decreaseButton().setAlpha(1.0f)
                }
                activity.increaseButton().setAlpha(if (finalPercentage >= activity.maxProgress) 0.5f else 1.0f)
                try {
                    // Dispatchers.Main dispatches the block, so showFloatingView runs after this
                    // click handler returns and after applyNotchPosition below. The try only
                    // covers starting the coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        showFloatingView(activity)
                    }
                } catch (ex: Exception) {
                }
                activity.applyNotchPosition()
            }
            2 -> {
                AdConfig.logEvent(activity, "DisplayScreen", "Notch_Style2")
                // This branch mirrors style 1 with the two defaults swapped: 15 is replaced by -8.
                // It calls restoreFloatingView instead of showFloatingView.
                coordinateRef.element = -8
                PreferenceStore.putInt(activity.applicationContext, 2, "keyNotchStyle")
                activity.notchStyle1Tick().setImageResource(R.drawable.untick_blue)
                activity.notchStyle2Tick().setImageResource(R.drawable.tick_blue)
                val storedValue = PreferenceStore.getInt(activity.applicationContext, coordinateRef.element, "y_coordinate")
                val newCoord = -8
                // Replace the other style's default position with this style's default
                if (storedValue == 15) {
                    PreferenceStore.putInt(activity.applicationContext, newCoord, "y_coordinate")
                }
                val finalPercentage = activity.toProgress(
                    PreferenceStore.getInt(activity.applicationContext, newCoord, "y_coordinate"),
                    activity.maxValue.toInt(),
                    activity.offsetValue.toInt(),
                    true
                )
                activity.binding?.seekBar?.progress = finalPercentage
                if (finalPercentage <= 0) {
                    activity.decreaseButton().setAlpha(0.5f)
                } else {
                    activity.decreaseButton().setAlpha(1.0f)
                }
                activity.increaseButton().setAlpha(if (finalPercentage >= activity.maxProgress) 0.5f else 1.0f)
                try {
                    CoroutineScope(Dispatchers.Main).launch {
                        restoreFloatingView(activity)
                    }
                } catch (ex: Exception) {
                }
                activity.applyNotchPosition()
            }
            else -> {
                // This is the step-down counterpart of action 0. One is subtracted from progress,
                // and values below 0 are clamped to 0, so a progress of 0 stays 0.
                AdConfig.logEvent(activity, "DisplayScreen", "Vertical_Left")
                try {
                    val ctx = activity.applicationContext
                    val maxPercent = activity.maxValue
                    val storedValue = PreferenceStore.getInt(ctx, coordinateRef.element, "y_coordinate")
                    val maxVal = maxPercent.toInt()
                    val newPercentage = activity.toProgress(
                        storedValue,
                        maxVal,
                        activity.offsetValue.toInt(),
                        true
                    ) - 1
                    val adjusted = if (newPercentage < 0) 0 else newPercentage
                    activity.binding?.seekBar?.progress = adjusted
                    val accService = MyAccesibilityService.isServiceRunning()
                    val floatView = MyAccesibilityService.mFloatingSmallView
                    if (accService && floatView != null) {
                        val storedCoord = activity.toCoordinate(
                            adjusted,
                            maxVal,
                            activity.offsetValue.toInt(),
                            true
                        )
                        PreferenceStore.putInt(activity.applicationContext, storedCoord, "y_coordinate")
                    }
                    activity.applyNotchPosition()
                    // Only the decrease button's alpha is updated here. The increase button keeps
                    // whatever alpha it had.
                    activity.decreaseButton().setAlpha(if (adjusted <= 0) 0.5f else 1.0f)
                } catch (e: Exception) {
                }
            }
        }
    }
}
