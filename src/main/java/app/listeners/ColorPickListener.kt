/*
 * Applies a color string chosen in a picker to an AnimatorActivity, with the listener's i choosing
 * the target: 0 sets the text color, and any other value sets the wave color. Each branch shows a
 * color layout, tints a preview and an icon, and stores the parsed int on the activity. It then
 * hides the selection mark inside every RelativeLayout child of a preset container and recolors
 * the views that use that color. Each view is null-checked on its own, so a missing view is
 * skipped and the rest still update.
 */
package app.listeners

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.activity.AnimatorActivity

/**
 * Each call parses the same string again at every use. Color.parseColor throws
 * IllegalArgumentException on text it cannot read, which stops the update after whatever steps
 * already ran.
 */
class ColorPickListener(val activity: AnimatorActivity, val i: Int) : Function1<String, Unit> {
    override fun invoke(color: String) {
        when (i) {
            0 -> {
                if (activity.colorLayout2 != null) {
                    activity.colorLayout2!!.visibility = View.VISIBLE
                }
                if (activity.colorPreview2 != null) {
                    activity.colorPreview2!!.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                }
                if (activity.textColorIcon != null) {
                    activity.textColorIcon!!.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                }
                activity.textColor = Color.parseColor(color)
                // Clear the selection mark on every preset color
                if (activity.textColorContainer != null) {
                    val childCount = activity.textColorContainer!!.childCount
                    // Inside this loop i is the child index and shadows the constructor's i.
                    // Children that are not RelativeLayout are left alone, and getChildAt(0)
                    // returns null on an empty one, which the ?. skips.
                    for (i in 0 until childCount) {
                        val childAt = activity.textColorContainer!!.getChildAt(i)
                        if (childAt is RelativeLayout) {
                            childAt.getChildAt(0)?.visibility = View.GONE
                        }
                    }
                }
                if (activity.dateText != null) {
                    activity.dateText!!.setTextColor(Color.parseColor(color))
                }
                if (activity.timeText != null) {
                    activity.timeText!!.setTextColor(Color.parseColor(color))
                }
            }
            else -> {
                if (activity.colorLayout != null) {
                    activity.colorLayout!!.visibility = View.VISIBLE
                }
                if (activity.colorPreview != null) {
                    activity.colorPreview!!.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                }
                if (activity.fillColorIcon != null) {
                    activity.fillColorIcon!!.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                }
                activity.waveColor = Color.parseColor(color)
                // Clear the selection mark on every preset color
                if (activity.fillColorContainer != null) {
                    val childCount2 = activity.fillColorContainer!!.childCount
                    for (i2 in 0 until childCount2) {
                        val childAt2 = activity.fillColorContainer!!.getChildAt(i2)
                        if (childAt2 is RelativeLayout) {
                            childAt2.getChildAt(0)?.visibility = View.GONE
                        }
                    }
                }
                // The wave views are static on AnimatorActivity, so they are reached without the
                // activity instance. waveView also gets a background from translucentColor of the
                // same parsed color, while fullWaveView gets only the wave color.
                if (AnimatorActivity.fullWaveView != null) {
                    AnimatorActivity.fullWaveView!!.setWaveColor(Color.parseColor(color))
                }
                if (AnimatorActivity.waveView != null) {
                    AnimatorActivity.waveView!!.setWaveColor(Color.parseColor(color))
                }
                if (AnimatorActivity.waveView != null) {
                    AnimatorActivity.waveView!!.setWaveBgColor(activity.translucentColor(Color.parseColor(color)))
                }
            }
        }
    }
}
