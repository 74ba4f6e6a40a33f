package app.notch

import android.content.Context
import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** The small left icon shown beside the collapsed notch (notification or music icon). */
object SmallIconLayout {

    /** VISIBLE when either left icon card of the small notch is showing. */
    val visibility: Int
        get() = if (MyAccesibilityService.cardLeftSmallIconParentNotif?.isShown == true
            || MyAccesibilityService.cardLeftSmallIconParentMusic?.isShown == true
        ) View.VISIBLE else View.GONE

    /** Sizes the left icon cards to the collapsed notch size again after a layout change. */
    fun refresh(context: Context) {
        val size = AppConstants.dimenFromContext(context)
        for (card in listOf(MyAccesibilityService.cardLeftSmallIconParentNotif, MyAccesibilityService.cardLeftSmallIconParentMusic)) {
            val params = card?.layoutParams ?: continue
            params.width = size
            params.height = size
            card.layoutParams = params
        }
    }
}
