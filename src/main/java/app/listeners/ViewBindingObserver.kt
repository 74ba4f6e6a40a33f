package app.listeners

import android.view.View
import app.lanrano.WeatherBinding

/**
 * Weather screen observers bound to the view binding. 0: loading state (small Lottie background
 * flag) shows or hides the small background animation. 1: small-notch appearance; value 1 shows the
 * small Lottie background, any other value the plain one.
 */
class ViewBindingObserver(private val binding: WeatherBinding, private val kind: Int) :
    (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        try {
            when (kind) {
                0 -> {
                    val show = p1 as Boolean? ?: false
                    binding.backgroundLottieSmall.visibility = if (show) View.VISIBLE else View.GONE
                }
                else -> {
                    val appearance = p1 as Int? ?: 1
                    binding.backgroundLottieSmall.visibility =
                        if (appearance == 1) View.VISIBLE else View.GONE
                    binding.backgroundLottie.visibility =
                        if (appearance == 1) View.GONE else View.VISIBLE
                }
            }
        } catch (_: Exception) {
        }
    }
}
