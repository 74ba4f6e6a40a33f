/*
 * Asks MyAccesibilityService.notifPagerAdapter to apply its style settings, as a coroutine with
 * two states. On the first run, at label 0, it sets label to 1 and starts applyStyleSettings with
 * itself as the continuation. It returns COROUTINE_SUSPENDED if that call suspends, and the resume
 * then lands in the label 1 branch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class NotifPagerRefreshLambda2(
	arity: Int,
	completion: Continuation<Any?>?
) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
	var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
		NotifPagerRefreshLambda2(2, completion as Continuation<Any?>) as Continuation<Unit>
	
    override fun invoke(p1: Any?, p2: Any?): Any? =
		(create(p1 as CoroutineScope?, p2 as Continuation<*>) as NotifPagerRefreshLambda2).invokeSuspend(Result.success(Unit))
	
    public override fun invokeSuspend(result: Result<Any?>): Any? {
		val singletons = COROUTINE_SUSPENDED
		val state = this.label
		if (state != 0) {
			if (state != 1) {
				throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
			}
			// Rethrows a failure from applyStyleSettings; on success control falls through to
			// Unit.
			result.getOrThrow()
		} else {
			result.getOrThrow()
			val notifPagerAdapter: Worker2? = MyAccesibilityService.notifPagerAdapter
			// With no adapter there is nothing to refresh, and the lambda finishes at once with
			// Unit.
			if (notifPagerAdapter != null) {
				this.label = 1
				if ((notifPagerAdapter::applyStyleSettings).startCoroutineUninterceptedOrReturn(this) === singletons) {
					return singletons
				}
			}
		}
		return Unit
	}
}
