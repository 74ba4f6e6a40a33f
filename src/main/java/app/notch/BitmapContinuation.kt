@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.notch

import android.content.Context
import android.graphics.Bitmap
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BitmapContinuation(val owner: MediaState, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var state: MediaState? = null
    var enabled = false
    var savedContext: Context? = null
    var key: String? = null
    var name: String? = null
    var text: String? = null
    var count = 0
    var bitmap: Bitmap? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // These fields hold the media update's locals across suspension points. The sign bit marks this
        // call as a resume rather than a fresh start.
        label = label or Int.MIN_VALUE
        return suspend { MediaHolder.updateMedia() }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
