package app.listeners

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.DisplayActivity
import kotlin.a_2
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import nd.n_2
import ed.c_2
import zd.x_2

/**
 * routingKey 0 to 8 picks the action; every other value behaves like key 9, which repeats key 0 by
 * calling M.
 */
class NotchBorderCoroutine(
    val activity: DisplayActivity, // Captured reference to Activity
    completion: c_2<Any?>,
    val routingKey: Int
) : SuspendLambda(2, completion), n_2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope: x_2 = p1 as x_2
        val completion = p2 as c_2<Any?>
        return when (routingKey) {
            // Every branch is identical: build a fresh instance with the same key and run it at
            // once with Unit.
            0 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            1 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            2 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            3 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            4 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            5 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            6 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            7 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            8 -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
            else -> (create(scope, completion) as NotchBorderCoroutine).invokeSuspend(Unit)
        }
    }

    override fun create(value: Any?, completion: c_2<*>): c_2<*> {
        return when (routingKey) {
            0 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 0)
            1 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 1)
            2 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 2)
            3 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 3)
            4 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 4)
            5 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 5)
            6 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 6)
            7 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 7)
            8 -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 8)
            else -> NotchBorderCoroutine(activity, completion as c_2<Any?>, 9)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val obj = CoroutineSingletons.COROUTINE_SUSPENDED
        val activityContext = activity.applicationContext
        val prefs = PreferenceStore.getPreferences()
        val target = activity

        when (routingKey) {
            0 -> {
                a_2.b(result)
                target.M()
            }
            1 -> {
                a_2.b(result)
                // Keys 1 and 2 set isNotchBorderEnabled, keys 5 and 6 set isBigNotchBorderEnabled;
                // these return Unit.
                PreferenceStore.putBoolean(activityContext, "isNotchBorderEnabled", true)
            }
            2 -> {
                a_2.b(result)
                PreferenceStore.putBoolean(activityContext, "isNotchBorderEnabled", false)
            }
            3 -> {
                a_2.b(result)
                // Keys 3, 4, 7 and 8 return the stored value: the default colour string when no
                // colour is saved, false when the flag is missing.
                return PreferenceStore.getString(target, "notchBorderColorKey", "#FFFF00FF")
            }
            4 -> {
                a_2.b(result)
                return PreferenceStore.getBoolean(activityContext, "isNotchBorderEnabled", false)
            }
            5 -> {
                a_2.b(result)
                PreferenceStore.putBoolean(activityContext, "isBigNotchBorderEnabled", true)
            }
            6 -> {
                a_2.b(result)
                PreferenceStore.putBoolean(activityContext, "isBigNotchBorderEnabled", false)
            }
            7 -> {
                a_2.b(result)
                return PreferenceStore.getString(target, "notchExpandedBorderColorKey", "#FFFF00FF")
            }
            8 -> {
                a_2.b(result)
                return PreferenceStore.getBoolean(activityContext, "isBigNotchBorderEnabled", false)
            }
            else -> {
                a_2.b(result)
                target.M()
            }
        }
        return Unit
    }
}
