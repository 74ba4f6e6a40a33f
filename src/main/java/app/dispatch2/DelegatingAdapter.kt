/*
 * Adapts one target object to many callback interfaces: each override casts target to the class
 * that callback needs and forwards its arguments to one call on it or on a helper. Where several
 * kinds of target share one interface method (invoke, apply, b, onSuccess), the type code fixed at
 * construction picks the branch. A given instance therefore serves one role, and most methods
 * meant for other roles fail at their cast. A target or argument of the wrong class throws
 * ClassCastException at the cast, before anything is forwarded. No state is kept beyond the two
 * constructor values.
 */
package app.dispatch2

import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.view.Display
import android.view.View

import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.AppUsesActivity
import com.zentenix.notchscreenview.app_uses_data.UsageDaily
import com.zentenix.notchscreenview.app_uses_data.UsageDailyTask
import com.zentenix.notchscreenview.app_uses_data.UsedTimeTask
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.internal.ProgramaticContextualTriggers
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule
import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule
import com.yandex.mobile.ads.impl.ad0
import com.yandex.mobile.ads.impl.ad2
import com.yandex.mobile.ads.impl.ai2
import com.yandex.mobile.ads.impl.bg0
import com.yandex.mobile.ads.impl.bm0
import com.yandex.mobile.ads.impl.bq0
import com.yandex.mobile.ads.impl.bs0
import com.yandex.mobile.ads.impl.c93
import com.yandex.mobile.ads.impl.dn0
import com.yandex.mobile.ads.impl.e03
import com.yandex.mobile.ads.impl.ei1
import com.yandex.mobile.ads.impl.er
import com.yandex.mobile.ads.impl.g82
import com.yandex.mobile.ads.impl.ha0
import com.yandex.mobile.ads.impl.hq
import com.yandex.mobile.ads.impl.i80
import com.yandex.mobile.ads.impl.id2
import com.yandex.mobile.ads.impl.ix
import com.yandex.mobile.ads.impl.j80
import com.yandex.mobile.ads.impl.jc3
import com.yandex.mobile.ads.impl.je1
import com.yandex.mobile.ads.impl.jm1
import com.yandex.mobile.ads.impl.kt1
import com.yandex.mobile.ads.impl.ni2
import com.yandex.mobile.ads.impl.oh2
import com.yandex.mobile.ads.impl.on0
import com.yandex.mobile.ads.impl.pi2
import com.yandex.mobile.ads.impl.q00
import com.yandex.mobile.ads.impl.qs
import com.yandex.mobile.ads.impl.qt0
import com.yandex.mobile.ads.impl.rg0
import com.yandex.mobile.ads.impl.rs
import com.yandex.mobile.ads.impl.ta3
import com.yandex.mobile.ads.impl.tv1
import com.yandex.mobile.ads.impl.vr0
import com.yandex.mobile.ads.impl.we1
import com.yandex.mobile.ads.impl.wh2
import com.yandex.mobile.ads.impl.xe1
import com.yandex.mobile.ads.impl.xj0
import com.yandex.mobile.ads.impl.y52
import com.yandex.mobile.ads.impl.y72
import com.yandex.mobile.ads.impl.y91
import com.yandex.mobile.ads.impl.ya3
import com.yandex.mobile.ads.impl.yy0
import com.yandex.mobile.ads.impl.zc2

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

import z2.n_2

/**
 * target is the receiver that the methods forward to, and type is the code the when blocks read.
 * Neither changes after construction, and any code not listed in a when falls to its else branch.
 */
class DelegatingAdapter(@JvmField val target: Any, @JvmField val type: Int) :
    ni2, yy0, qt0, y52, ix, ad2, dn0, i80, ei1, ai2, we1, y91, ta3, er, bc.f_2,
    ProgramaticContextualTriggers.Listener, MetricsLoggerClient.EngagementMetricsLoggerInterface,
    FunctionWithThrowable<Any?, Any?>, OnSuccessListener<Any?>, ra.l_2, n_2, adapters.OnFontSelectedListener,
    UsageDailyTask.OnLoadUsageDaily {

    /**
     * Types 11, 12 and 14 pass target and key to a static xj0.a overload chosen by the cast, type
     * 13 calls a on target itself, and any other code treats target as jc3; key is always cast to
     * y72.
     */
    override fun invoke(key: Any?) =
        when (type) {
            12 -> xj0.a(target as ad0, key as y72)
            11 -> xj0.a(target as q00, key as y72)
            14 -> xj0.a(target as jm1, key as y72)
            13 -> (target as xj0).a(key as y72)
            else -> xj0.a(target as jc3, key as y72)
        }

    /**
     * Forwards the bytes unchanged; target must be an e8.s_2.
     */
    override fun logEvent(bytes: ByteArray) =
        TransportClientModule.a(target as e8.s_2, bytes)

    /**
     * Type 2 forwards to bs0.a. Every other code expects a u_2 target and a LocationManager
     * argument, so a value of any other class throws ClassCastException.
     */
    override fun apply(obj: Any?): Any? =
        when (type) {
            2 -> (target as bs0).a(obj as e03)
            else -> io.appmetrica.analytics.location.impl.u_2.a(
                target as io.appmetrica.analytics.location.impl.u_2,
                obj as LocationManager
            )
        }

    /**
     * Here target is an Exception, passed together with the value to ha0.a.
     */
    override fun accept(value: Any?) {
        ha0.a(target as Exception, value as rg0)
    }

    override fun a(g: g82): hq = id2.a(target as bm0, g)

    /**
     * Creates an object on demand: type 23 calls a Constructor with no arguments, and any other
     * code asks ra.q_2.a.a to instantiate a Class. Both paths turn every failure they catch into
     * an unchecked RuntimeException, so callers deal with one exception type.
     */
    override fun b(): Any? =
        when (type) {
            23 -> {
                val constructor = target as Constructor<*>
                try {
                    // Calls the constructor with an empty argument list, so target must be a
                    // constructor that takes no parameters.
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    // Wraps the InstantiationException itself. The next catch passes e.cause
                    // instead, so the trace starts at the exception the constructor body threw
                    // rather than at the reflection wrapper.
                    throw RuntimeException("Failed to invoke constructor '${ua.c_2.b(constructor)}' " + "with no args", e)
                } catch (e: InvocationTargetException) {
                    // The constructor threw an exception
                    throw RuntimeException("Failed to invoke constructor '${ua.c_2.b(constructor)}' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    ua.c_2.a
                    // Access failures get their own message and keep the original exception as the
                    // cause.
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val clazz = target as Class<*>
                try {
                    // Any Exception from instantiation, checked or not, is wrapped with advice on
                    // registering a creator or adding a no-args constructor.
                    ra.q_2.a.a(clazz)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of $clazz. Registering an InstanceCreator" + " or a TypeAdapter for this type, or adding a no-args constructor may" + " fix this problem.", e)
                }
            }
        }

    override fun a() = c93.a(target as c93)

    override fun a(value: oh2): Boolean = wh2.a(target, value)

    override fun onEventTrigger(eventName: String) =
        ProgrammaticContextualTriggerFlowableModule.a(target as bc.e_2, eventName)

    override fun a(i: Int) {
        on0.b(target as on0, i)
    }

    override fun a(value: kt1) = tv1.a(target as tv1, value)

    override fun a(value: pi2, i: Int) {
        (target as bg0).a(value, i)
    }

    /**
     * value must be a je1 and target a vr0; the Int that xe1.a computes is returned as is.
     */
    override fun a(value: Any?): Int = xe1.a(target as vr0, value as je1)

    override fun a(value: j80) {
        (target as rs).a(value as qs)
    }

    override fun a(drawable: Drawable) {
        bq0.a(target as bq0, drawable)
    }

    override fun a(first: Long, second: Long, third: Long) {
        (target as zc2).a(first, second, third)
    }

    override fun a(display: Display) {
        (target as ya3).a(display)
    }

    /**
     * Logs the choice under WaveAnimationScreen before applying it; the event name embeds the
     * position, so position 3 logs Font_pos_3.
     */
    override fun onFontSelected(position: Int, fontName: String) {
        val animatorActivity = target as AnimatorActivity
        val activity = AnimatorActivity.instance
        val appIsland = MyAppIsland.instance
        ac.AnalyticsHelper.logEvent(animatorActivity, "WaveAnimationScreen", "Font_pos_$position")
        // Order is store, apply, refresh, so both later calls run after fontStyle already holds
        // fontName.
        animatorActivity.fontStyle = fontName
        animatorActivity.applyFontStyle()
        animatorActivity.refreshPreview()
    }

    override fun f(view: View?): Boolean {
        BottomSheetDragHandleView.k
        // Returns the drag handle's c() result as this listener's Boolean answer; the view
        // argument is not used.
        return (target as BottomSheetDragHandleView).c()
    }

    /**
     * Each load starts a new UsedTimeTask right away. The activity is passed to it both directly
     * and wrapped in a UsedTimeCallback.
     */
    override fun onLoadUsageDaily(daily: UsageDaily) {
        val appUsesActivity = target as AppUsesActivity
        AppUsesActivity.NONE
        UsedTimeTask(daily, appUsesActivity, app.listeners.UsedTimeCallback(appUsesActivity)).execute()
    }

    /**
     * Type 22 goes to a Compose q1_2 target, while 26 and every other code go to an ae.d_2 target
     * with the same call.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            22 -> (target as androidx.compose.runtime.q1_2).invoke(result)
            26 -> (target as ae.d_2).invoke(result)
            else -> (target as ae.d_2).invoke(result)
        }
    }

    /**
     * The emitter is declared as bc.e_2 but cast to mc.i before forwarding, so only emitters that
     * are also mc.i are accepted.
     */
    override fun subscribe(emitter: bc.e_2) = ProgrammaticContextualTriggerFlowableModule.b(target as ProgrammaticContextualTriggerFlowableModule, emitter as mc.i)
}
