/*
 * Reapplies the notification pager adapter's style settings when an adapter exists, then returns
 * Unit.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

class PagerRefreshLambda {
    suspend operator fun invoke(): Any? {
        MyAccesibilityService.notifPagerAdapter?.applyStyleSettings()
        return Unit
    }
}
