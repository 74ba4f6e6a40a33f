package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Delayed hide steps of the island, posted on a main-thread handler:
 * 1 hides the Bluetooth notch, 3 collapses the call layout a while after a call was answered,
 * 7 hands the updated notification list to the pager once a burst of removals has settled.
 */
class HideRunnable(private val mode: Int) : Runnable {
    override fun run() {
        try {
            when (mode) {
                1 -> NotchAnimator3.hideBluetoothGroup()
                3 -> {
                    AudioManagerHolder.callAccepted = false
                    NotchLayoutAnimator.collapseSecondaryLayout()
                }
                7 -> {
                    val list = MyAccesibilityService.latestNotificationList ?: return
                    MyAccesibilityService.notifPagerAdapter?.submitList(ArrayList(list))
                }
            }
        } catch (e: Exception) {
        }
    }
}
