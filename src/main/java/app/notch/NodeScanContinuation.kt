/*
 * Resume point for AudioHolder.scanNodes. On resume it keeps the result, sets the top bit of
 * flags, and calls scanNodes again with two null arguments and itself, returning what scanNodes
 * returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.view.accessibility.AccessibilityNodeInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class NodeScanContinuation(private val scanner: AudioHolder, completion: Continuation<Any?>) : ContinuationImpl(completion) {
    var scannerRef: AudioHolder? = null
    var node: AccessibilityNodeInfo? = null
    var children: List<*>? = null
    var parentNode: AccessibilityNodeInfo? = null
    var index: Int = 0
    var count: Int = 0
    var result: Any? = null
    var flags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        flags = flags.or(Int.MIN_VALUE)
        return scanner.scanNodes(null, null, this)
    }
}
