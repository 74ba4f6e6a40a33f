package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Whether the small round notification view of the island is on screen. */
object NotchNotif {
    val isShowing: Boolean
        get() = MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE
}
