@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds autoHideNotch state. On resume the method gets null and must read savedInt and result from
 * here.
 */
class ProcessContinuation(
	val owner: NotchAnimator2,
	impl: ContinuationImpl?
) : ContinuationImpl(impl) {
	var savedInt: Int = 0
	var result: Any? = null
	var label: Int = 0
	
	public override fun invokeSuspend(result: Result<Any?>): Any? {
		this@ProcessContinuation.result = result.value
		// The sign bit tells the owner that it is being resumed.
		label = label or Int.MIN_VALUE
		return owner.autoHideNotch( null, this)
	}
}
