/*
 * Cancels a pending image load by handing target to fe0.a when kind is 0, or to o50.a for any
 * other kind.
 */
package app.dispatch2

import com.yandex.div.core.images.LoadReference
import com.yandex.mobile.ads.impl.fe0
import com.yandex.mobile.ads.impl.nz0
import com.yandex.mobile.ads.impl.o50

import kotlin.jvm.internal.Ref.ObjectRef

class LoadCancelTask(val target: Any?, val kind: Int) : LoadReference {

    override fun cancel() {
        when (kind) {
            0 -> fe0.a(target as ObjectRef<*>)
            else -> o50.a(target as nz0)
        }
    }
}
