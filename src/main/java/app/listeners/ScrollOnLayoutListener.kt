/*
 * Scrolls a horizontal text-colour strip to the selected entry once its layout is laid out and
 * visible. Action 0 targets the animator screen, and any other action targets the wave theme
 * screen. The listener removes itself on the first pass where the layout is visible, so the scroll
 * happens once. Passes where the layout or binding is null, or the layout is hidden, leave the
 * listener registered for the next layout pass.
 */
package app.listeners

import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.WaveThemeCreateActivity
import kotlin.jvm.internal.Ref

class ScrollOnLayoutListener(
    private val activity: AppCompatActivity,
    private val scrollRef: Ref.IntRef,
    private val stride: Int,
    private val action: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (action) {
            0 -> {
                val animatorActivity = activity as AnimatorActivity
                val layout = animatorActivity.textColorExpandedLayout
                if (layout != null && layout.visibility == View.VISIBLE) {
                    animatorActivity.textColorExpandedLayout
                        ?.viewTreeObserver
                        ?.removeOnGlobalLayoutListener(this)

                    // Each entry is treated as stride plus 26 pixels wide, so with index 3 and
                    // stride 100 the strip scrolls to 3 * 126 = 378.
                    val scrollX =
                        scrollRef.element * (stride + 26)

                    animatorActivity.textColorScroll?.scrollTo(scrollX, 0)
                }
            }

            else -> {
                val waveActivity = activity as WaveThemeCreateActivity
                val binding = waveActivity.binding
                if (binding != null) {
                    val layout = binding.textColorLayout as LinearLayout?
                    if (layout != null && layout.visibility == View.VISIBLE) {

                        (waveActivity.binding?.textColorLayout as LinearLayout?)
                            ?.viewTreeObserver
                            ?.removeOnGlobalLayoutListener(this)

                        // Uses the same offset rule as action 0, applied to the wave theme
                        // screen's scroll view.
                        val scrollX =
                            scrollRef.element * (stride + 26)

                        waveActivity.textColorScroll?.scrollTo(scrollX, 0)
                    }
                }
            }
        }
    }
}
