package app.listeners

import android.view.View
import com.zentenix.notchscreenview.activity.MainActivity
import com.yandex.mobile.ads.common.InitializationListener
import g.a_2
import y2.u_2
import y2.z1

/**
 * One class serves several callback roles; kind only changes behaviour in the inset callback, and
 * only for kind 13.
 */
class ActivityInsetsListener(val kind: Int) :
    u_2, a_2, InitializationListener {

    /**
     * Initialization completion triggers nothing here.
     */
    override fun onInitializationCompleted() {}

    /**
     * result must be a Boolean or null; any other type throws ClassCastException here.
     */
    override fun a(result: Any?) {
        MainActivity.onCreateFlag142(result as Boolean?)
    }

    override fun g(
        view: View,
        windowInsets: z1
    ): z1 {
        // Every kind except 13 does the same thing, including 14, 24, negatives and values above
        // 28 through else: pad the view from the insets and return the same insets object, so
        // children still receive them.
        return when (kind) {
            0 -> {
                // setPadding replaces the view's padding on each dispatch rather than adding to
                // it, so repeated inset passes never accumulate.
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            1 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            2 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            3 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            4 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            5 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            6 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            7 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            8 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            9 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            10 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            11 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            12 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            13 -> {
                // Kind 13 alone delegates, and its return value is whatever applyWindowInsets
                // returns.
                MainActivity.applyWindowInsets(view, windowInsets)
            }
            15 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            16 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            17 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            18 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            19 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            20 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            21 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            22 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            23 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            25 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            26 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            27 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            28 -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
            else -> {
                val bars = windowInsets.a.f(519)
                view.setPadding(bars.a, bars.b, bars.c, bars.d)
                windowInsets
            }
        }
    }
}
