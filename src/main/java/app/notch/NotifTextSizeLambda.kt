package app.notch

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R
import kotlinx.coroutines.CoroutineScope

/** Returns user-configured notification text size in sp. */
val notifTextSizeLambda: suspend CoroutineScope.() -> Int = {
       PreferenceStore.getInt(MyAccesibilityService.context,
           MyAccesibilityService.context?.resources?.getDimensionPixelSize(R.dimen._10ssp) ?: 0, "key_notif_text_size").pxToSp()
    }
