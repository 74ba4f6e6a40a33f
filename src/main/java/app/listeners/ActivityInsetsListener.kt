/*
 * Pads a view by its window insets, and also serves as an activity-result callback and an ad SDK
 * initialization listener, with kind choosing the inset behaviour. For every kind other than 13,
 * onApplyWindowInsets reads the insets for type mask 519, copies their four edges into the view's
 * padding, and hands the same insets back. Kind 13 defers entirely to
 * MainActivity.applyWindowInsets. Activity results go to MainActivity as a nullable Boolean, and
 * the initialization callback does nothing. No state is kept besides kind, so one instance can be
 * attached to several views.
 */
package app.listeners

import android.view.View
import com.zentenix.notchscreenview.activity.MainActivity
import com.yandex.mobile.ads.common.InitializationListener
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * kind is fixed at construction and is read only by onApplyWindowInsets. Values with no branch of
 * their own, such as 14 or 24, fall to else and get the same padding as the numbered kinds.
 */
class ActivityInsetsListener(val kind: Int) :
    OnApplyWindowInsetsListener, ActivityResultCallback<Any?>, InitializationListener {

    /**
     * Completion of SDK initialization triggers no work here.
     */
    override fun onInitializationCompleted() {}

    override fun onActivityResult(result: Any?) {
        // The cast succeeds for a Boolean or null and throws ClassCastException for any other
        // result type, so a launcher whose result is not a Boolean fails when its result is
        // delivered.
        MainActivity.onCreateFlag142(result as Boolean?)
    }

    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Each branch must yield a WindowInsetsCompat, which is what the listener returns to the
        // inset dispatch.
        return when (kind) {
            0 -> {
                // bars holds one pixel size per edge for the types in mask 519. If it reports top
                // 63 and bottom 126 with zero sides, the view ends up with padding (0, 63, 0,
                // 126).
                val bars = windowInsets.getInsets(519)
                // setPadding replaces all four existing paddings, so padding from the layout is
                // lost rather than added to. A later dispatch overwrites it again with the new
                // sizes.
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                // The insets are returned unchanged rather than consumed, so the dispatch gets
                // back the same values it passed in.
                windowInsets
            }
            1 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            2 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            3 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            4 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            5 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            6 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            7 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            8 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            9 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            10 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            11 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            12 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            13 -> {
                // This branch leaves both the padding and the returned insets to
                // MainActivity.applyWindowInsets.
                MainActivity.applyWindowInsets(view, windowInsets)
            }
            15 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            16 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            17 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            18 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            19 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            20 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            21 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            22 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            23 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            25 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            26 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            27 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            28 -> {
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
            else -> {
                // Any kind without its own branch ends here and behaves like kinds 0 to 12.
                val bars = windowInsets.getInsets(519)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                windowInsets
            }
        }
    }
}
