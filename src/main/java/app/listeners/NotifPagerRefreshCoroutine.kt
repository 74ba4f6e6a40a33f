/*
 * Asks the notification pager adapter to scroll after layout, only while the service runs and its
 * big floating view exists; any exception is swallowed.
 */
package app.listeners

import com.zentenix.notchscreenview.service.MyAccesibilityService

suspend fun refreshNotifPager()
{
    try {
        if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingBigView!=null) {
            MyAccesibilityService.notifPagerAdapter?.scrollPagerAfterLayout()
        }
    } catch (_: Exception) {
    }
}
