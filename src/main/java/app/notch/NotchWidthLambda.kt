/*
 * Reads the stored notch width in a coroutine body that does not suspend. invoke makes a fresh
 * instance through create and runs invokeSuspend immediately.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import app.keywords.PreferenceStore

internal class NotchWidthLambda(
    arity: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        NotchWidthLambda(2, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope?, p2 as Continuation<*>) as NotchWidthLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        // Passes the service context, DimenUtils.defaultNotchWidth and the key "notchWidth" to
        // PreferenceStore.getInt. The Int it returns is boxed as the coroutine result.
        val i: Int = PreferenceStore.getInt(MyAccesibilityService.context, DimenUtils.defaultNotchWidth, "notchWidth")
        return i
    }
}
