/*
 * Resizes the floating notch while the size seek bar is dragged and saves the final size when the
 * drag ends. onProgressChanged scales the progress, resizes views held statically by
 * MyAccesibilityService, stores a derived padding and refreshes the layout, but does not persist
 * the progress. onStopTrackingTouch saves it under notchHeight and refreshes the notch. Neither
 * touches the notch unless the service is running and its floating view exists.
 */
package app.listeners

import android.view.ViewGroup
import android.widget.SeekBar
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.AnimationState
import app.notch.AppConstants
import app.notch.NotchBatteryController
import app.notch.refreshLayout
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * layoutParamsRef is a shared holder. Each progress change overwrites its element with the notch's
 * layout params, so the creator of the ref sees the latest object.
 */
class NotchSizeSeekBarListener(
    val activity: DisplayActivity,
    val layoutParamsRef: Ref.ObjectRef<ViewGroup.LayoutParams?>
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val layoutParams = layoutParamsRef
        try {
            if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
                // On a large display the size is 1.45 times the progress: progress 40 gives
                // newValue 58, while a normal display keeps 40.
                val multiplier = if (AppConstants.displayProfile.isLargeDisplay()) {
                    1.45f
                } else {
                    1.0f
                }

                val newValue = (progress * multiplier).toInt()
                // dimenRatio is 0 at minProgress and 1 at maxProgress, so the padding shrinks from
                // _5sdp toward _3sdp as the bar moves right. The clamp keeps large-display scaling
                // inside that range.
                val dimenRatio = (progress.toFloat() - AppConstants.minProgress) / (AppConstants.maxProgress - AppConstants.minProgress).toFloat()

                val horizontalPadding = activity.resources.getDimensionPixelSize(R.dimen._5sdp) - (dimenRatio * activity.resources.getDimensionPixelSize(R.dimen._2sdp)).roundToInt()
                val scaledPadding = (horizontalPadding * multiplier).roundToInt()
                val clampedPadding = scaledPadding.coerceIn(
                    activity.resources.getDimensionPixelSize(R.dimen._3sdp),
                    activity.resources.getDimensionPixelSize(R.dimen._5sdp)
                )
                AppPrefs.setNotifImgHeight(clampedPadding, activity)

                MyAccesibilityService.collapsed_iv?.let { image ->
                    val isPortrait = AnimationState.isPortrait(image.context)
                    // This local shadows the outer holder. Portrait changes only the image height,
                    // and landscape only its width.
                    val layoutParams = image.layoutParams

                    layoutParams?.apply {
                        if (isPortrait) {
                            height = newValue
                        } else {
                            width = newValue
                        }
                        image.layoutParams = this
                    }

                    image.requestLayout()
                }

                val parentLayoutParams = MyAccesibilityService.back2SmallRoundNotif?.layoutParams
                // One LayoutParams object is given to both back2SmallRoundNotif and
                // back3SmallRoundMusic, so both become a newValue square and share later edits.
                layoutParams.element = parentLayoutParams

                layoutParams.element?.width = newValue
                layoutParams.element?.height = newValue

                MyAccesibilityService.back2SmallRoundNotif?.layoutParams = layoutParams.element
                MyAccesibilityService.back3SmallRoundMusic?.layoutParams = layoutParams.element

                refreshLayout(newValue, applicationContext = activity.applicationContext)

                if (NotchBatteryController.isAnimating) {
                    NotchBatteryController.updateBatteryLevel(activity.binding?.seekBar?.progress?.toFloat() ?: 0.0f, notchHeight = progress)
                }
            }
        } catch (ex: Exception) {
        }

        try {
            // This has its own try, so the end icons dim at the limits even when the service is
            // not running.
            activity.minIcon().alpha = if (progress <= AppConstants.minProgress) 0.5f else 1.0f
            activity.maxIcon().alpha = if (progress >= AppConstants.maxProgress) 0.5f else 1.0f
        } catch (ex: Exception) {
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        try {
            if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
                // A null seekBar returns from the whole method, skipping the save and refresh.
                val seekBarProgress = seekBar?.progress ?: return

                PreferenceStore.saveInt(activity.applicationContext, seekBarProgress, "notchHeight")

                if (MyAccesibilityService.backParentSmall != null) {
                    // The radius is saved only while backParentSmall exists; 100f covers it
                    // turning null between the check and the read.
                    PreferenceStore.saveNotchRadius(activity.applicationContext, MyAccesibilityService.backParentSmall?.radius ?: 100f)
                }

                activity.refreshNotch()

                NotchBatteryController.updateBatteryLevel(activity.binding?.seekBar?.progress?.toFloat() ?: 0.0f, notchHeight = seekBarProgress)
            }
        } catch (ex: Exception) {
        }
    }
}
