/*
 * Holds the suspended state of AnimationState.animate so that the call can be resumed. The fields
 * keep the locals across a suspension, and invokeSuspend stores the incoming result, marks label
 * and calls animate again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.widget.RelativeLayout
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LayoutAnimContinuation(
	val owner: AnimationState,
	completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
	var host: AnimationState? = null
	var tag: String? = null
	var stepA: Int = 0
	var stepB: Int = 0
	var stepC: Int = 0
	var layout: RelativeLayout? = null
	var isAnimating: Boolean = false
	var isVisible: Boolean = false
	var isHidden: Boolean = false
	var xPos: Int = 0
	var yPos: Int = 0
	var zPos: Int = 0
	var savedSecond: Any? = null
	var savedFirst: Any? = null
	var savedFourth: Any? = null
	var savedFifth: Any? = null
	var savedSixth: Any? = null
	var savedThird: Any? = null
	var result: Any? = null
	var label: Int = 0
	
	public override fun invokeSuspend(result: Result<Any?>): Any? {
		this@LayoutAnimContinuation.result = result.value
		// The sign bit tells the owner that it is being resumed.
		label = label or Int.MIN_VALUE
		// Only this continuation carries state back into animate; the other arguments are
		// placeholders.
		return owner.animate( null, false, null, this)
	}
}
