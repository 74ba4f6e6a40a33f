/*
 * Stateless delegate whose integer code selects among fixed behaviours: fresh empty collections,
 * window-inset padding, a pair of inverse piecewise power curves, a constant color filter and a
 * few forwards. Nothing is stored but the code, and each call computes its result from its
 * arguments and that code alone. Codes not named in a when take its else branch.
 */
package app.dispatch2

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View

import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.AppUsesActivity
import com.zentenix.notchscreenview.activity.BatteryInfoActivity
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity
import com.zentenix.notchscreenview.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule
import com.google.gson.internal.LinkedTreeMap
import com.yandex.mobile.ads.impl.bm0
import com.yandex.mobile.ads.impl.dq
import com.yandex.mobile.ads.impl.eq
import com.yandex.mobile.ads.impl.wl0
import com.yandex.mobile.ads.impl.xx0
import com.yandex.mobile.ads.impl.yo1
import com.yandex.mobile.ads.impl.yv
import com.yandex.mobile.ads.impl.zx0

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

import kotlin.math.absoluteValue
import kotlin.math.pow

/**
 * type is read by b, the five-int a, g and c; getValue branches on it but returns the same filter
 * either way, and the other methods ignore it.
 */
class MixedDelegate(@JvmField val type: Int) :
    bm0, xx0, dq, b8.d_2, s5.d_2, y2.u_2, OnFailureListener, ra.l_2, u.b_2, v0.i,
    n9.o_2 {

    override fun a(): Array<wl0> = yo1.a()

    /**
     * Returns a new, empty, mutable container: 10 LinkedHashMap, 11 TreeMap, 12 ConcurrentHashMap,
     * 13 ConcurrentSkipListMap, 14 ArrayList, 15 LinkedHashSet, 16 TreeSet, 17 ArrayDeque, and
     * LinkedTreeMap for anything else. The sorted ones use natural ordering, so their elements
     * must be Comparable. ConcurrentHashMap, ConcurrentSkipListMap and ArrayDeque reject null
     * entries.
     */
    override fun b() =
        when (type) {
            14 -> ArrayList<Any>()
            13 -> ConcurrentSkipListMap<Any, Any>()
            16 -> TreeSet<Any>()
            12 -> ConcurrentHashMap<Any, Any>()
            15 -> LinkedHashSet<Any>()
            17 -> ArrayDeque<Any>()
            11 -> TreeMap<Any, Any>()
            10 -> LinkedHashMap<Any, Any>()
            else -> LinkedTreeMap<Any, Any>()
        }

    override fun fromBundle(bundle: Bundle): eq = yv.a(bundle)

    /**
     * Code 1 forwards to yo1.a and any other code to zx0.b, with the five ints in the same order.
     */
    override fun a(first: Int, second: Int, third: Int, fourth: Int, fifth: Int): Boolean {
        return when (type) {
            1 -> yo1.a(first, second, third, fourth, fifth)
            else -> zx0.b(first, second, third, fourth, fifth)
        }
    }

    /**
     * An n9.a_2 is replaced by a new n9.c_2 built from its a value; any other corner size is
     * returned as the same object.
     */
    override fun a(cornerSize: n9.d_2): n9.d_2 {
        val i = MaskableFrameLayout.g
        return when (cornerSize) {
            is n9.a_2 -> n9.c_2(cornerSize.a)
            else -> cornerSize
        }
    }

    /**
     * Every branch does the same work. It reads one set of insets from windowInsets with the value
     * 519, copies their four sides into the view's padding (replacing any padding set before) and
     * returns windowInsets as received. The branches differ only in which activity member they
     * read first.
     */
    override fun g(view: View, windowInsets: y2.z1): y2.z1 {
        return when (type) {
            25 -> {
                val animatorActivity = AnimatorActivity.instance
                var insets = windowInsets.a.f(519)
                view.setPadding(insets.a, insets.b, insets.c, insets.d)
                return windowInsets
            }
            28 -> {
                val batteryInfoActivity = BatteryInfoActivity.NONE
                val insets = windowInsets.a.f(519)
                view.setPadding(insets.a, insets.b, insets.c, insets.d)
                return windowInsets
            }

            27 -> {
                val appUsesActivity = AppUsesActivity.NONE
                var insets = windowInsets.a.f(519)
                view.setPadding(insets.a, insets.b, insets.c, insets.d)
                return windowInsets
            }


            8 -> {
                val activity = ShowWaveThemeActivity.instance
                var insets = windowInsets.a.f(519)
                view.setPadding(insets.a, insets.b, insets.c, insets.d)
                return windowInsets
            }

            26 -> {
                val appShortcutActivity = AppShortcutActivity.DEFAULT_MODE
                var insets = windowInsets.a.f(519)
                view.setPadding(insets.a, insets.b, insets.c, insets.d)
                return windowInsets
            }

            7 -> {
                val showCustomAnimActivity = ShowCustomAnimActivity.instance
                var insets = windowInsets.a.f(519)
                view.setPadding(insets.a, insets.b, insets.c, insets.d)
                return windowInsets
            }


            else -> {
                val blockedNotificationAppsActivity = BlockedNotificationAppsActivity.NONE
                var insets = windowInsets.a.f(519)
                view.setPadding(insets.a, insets.b, insets.c, insets.d)
                return windowInsets
            }
        }
    }

    /**
     * Code 22 sends magnitudes from 0.04045 up to (0.9478672985781991·e + 0.05213270142180095)^2.4
     * and scales smaller ones by 0.07739938080495357; code 21 is its inverse. For example, 0.5
     * under 22 gives about 0.2140, and 0.2140 under 21 gives back about 0.5000. Both work on the
     * absolute value and copy the sign back, so -0.5 under 22 gives about -0.2140. Other codes
     * return d unchanged.
     */
    override fun c(d: Double): Double {
        when (type) {
            21 -> {
                var e = d.absoluteValue
                val divisor: Double
                // This threshold equals 0.04045 × 0.07739938080495357, where code 22's linear part
                // ends, so the two curves switch branch at matching values.
                if (e >= 0.0031308049535603718) {
                    e = e.pow(0.4166666666666667) - 0.05213270142180095
                    divisor = 0.9478672985781991
                } else {
                    // Dividing by this constant undoes code 22's small-value scaling; for d =
                    // 0.001 the result is about 0.01292.
                    divisor = 0.07739938080495357
                }
                return Math.copySign(e / divisor, d)
            }

            22 -> {
                val e = d.absoluteValue
                return Math.copySign(
                    if (e >= 0.04045) (0.9478672985781991 * e + 0.05213270142180095).pow(2.4)
                    else e * 0.07739938080495357,
                    d
                )
            }
        }
        return d
    }

    /**
     * Builds a new filter on each call, tinting with one fixed color in SRC_ATOP mode, which keeps
     * the alpha of what is drawn. Code 5 and every other code produce the same filter.
     */
    override fun getValue(): PorterDuffColorFilter {
        return when (type) {
            5 -> PorterDuffColorFilter(Color.parseColor("#37C058"), PorterDuff.Mode.SRC_ATOP)
            else -> PorterDuffColorFilter(Color.parseColor("#37C058"), PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun apply(obj: Any): Any {
        // obj must be a ByteArray; anything else throws ClassCastException before
        // TransportClientModule.b runs.
        return TransportClientModule.b(obj as ByteArray)
    }

    override fun onFailure(exception: Exception) {
        // Failures are ignored
    }
}
