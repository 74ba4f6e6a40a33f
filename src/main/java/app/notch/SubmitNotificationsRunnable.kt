package app.notch

import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Hands a copy of the service's notification list to the pager adapter and, once the list is
 * committed, shows page [page] of the pager.
 */
class SubmitNotificationsRunnable(
    private val list: List<NotificationData>,
    private val page: Int
) : Runnable {
    override fun run() {
        val adapter = MyAccesibilityService.notifPagerAdapter ?: return
        adapter.submitList(list) {
            NotchViews.notifPager?.setCurrentItem(page, false)
        }
    }
}
