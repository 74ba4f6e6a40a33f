package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

/**
 * Loads the stored vertical notch offset ("y_coordinate") into the shared offset ref, the
 * default (15 dp, -8 for cutout shape 2) staying when nothing is stored.
 */
class DpOffsetApplier(
    private val dpOffset: Ref.IntRef,
    private val completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = MyAccesibilityService.context ?: return
        dpOffset.element = PreferenceStore.getInt(context, dpOffset.element, "y_coordinate")
    }
}
