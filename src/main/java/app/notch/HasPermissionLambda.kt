/*
 * Returns AppPrefs.isRotationEnabled for MyAccesibilityService.context, as a coroutine body with
 * no suspension point. invoke creates a fresh instance and runs it at once, so the Boolean is
 * returned directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import app.keywords.AppPrefs

internal class HasPermissionLambda(
	arity: Int,
	completion: Continuation<Any?>?
) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
     override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
		HasPermissionLambda(2, completion as Continuation<Any?>) as Continuation<Unit>
	
    override fun invoke(p1: Any?, p2: Any?): Any? =
		(create(p1 as CoroutineScope?, p2 as Continuation<*>) as HasPermissionLambda).invokeSuspend(Result.success(Unit))
	
    public override fun invokeSuspend(result: Result<Any?>): Any? {
		result.getOrThrow()
		// The context may be null here; it is passed through unchanged.
		val z: Boolean = AppPrefs.isRotationEnabled(MyAccesibilityService.context)
		return z
	}
}
