/*
 * Answers whether silent notifications are enabled by reading "key_silent_notification" from the
 * "time_pref_key" preferences, with false as the default. The work runs inside invokeSuspend with
 * no suspension point. It is reached through invoke, which creates a new instance through create
 * and feeds it a Unit result. The preferences handle is opened once and stored in
 * PopupSettingsStore.prefs, the same cache the other preference-reading lambdas use.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import app.keywords.PopupSettingsStore

internal class SilentNotificationLambda(
    arity: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SilentNotificationLambda(2, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope?, p2 as Continuation<*>) as SilentNotificationLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        val context: Context? = MyAccesibilityService.context
        var b = false
        if (context != null) {
            try {
                if (PopupSettingsStore.prefs == null) {
                    // Whether the user is unlocked decides which storage backs the cached
                    // preferences; without a UserManager, the device-protected context is used.
                    val systemService = context.getSystemService("user") as UserManager?
                    // Before the user unlocks the device only device-protected storage is readable.
                    val sharedPreferences: SharedPreferences? =
                        if (systemService != null && systemService.isUserUnlocked) {
                            context.getSharedPreferences("time_pref_key", 0)
                        } else {
                            val protectedContext: Context? = context.createDeviceProtectedStorageContext()
                            protectedContext?.getSharedPreferences("time_pref_key", 0)
                        }
                    PopupSettingsStore.prefs = sharedPreferences
                }
            } catch (e: Exception) {
            }
        }
        // A swallowed exception or a cache that is still empty leaves the returned value at false.
        try {
            val prefs: SharedPreferences? = PopupSettingsStore.prefs
            if (prefs != null) {
                b = prefs.getBoolean("key_silent_notification", false)
            }
        } catch (e: Exception) {
        }
        return b
    }
}
