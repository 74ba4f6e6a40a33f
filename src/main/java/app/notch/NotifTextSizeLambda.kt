package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

/** A pixel size in sp for the current display (rounded); unchanged without a context. */
private fun Int.pxToSp(): Int {
    val density = MyAccesibilityService.context?.resources?.displayMetrics?.scaledDensity ?: return this
    return if (density > 0f) (this / density).roundToInt() else this
}

/** Returns user-configured notification text size in sp. */
val notifTextSizeLambda: suspend CoroutineScope.() -> Int = {
       PreferenceStore.getInt(MyAccesibilityService.context,
           MyAccesibilityService.context?.resources?.getDimensionPixelSize(R.dimen._10ssp) ?: 0, "key_notif_text_size").pxToSp()
    }
