package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * type picks the rule; any value outside 0 to 4 falls to the com.android.systemui battery-saver
 * rule.
 */
class NotificationMatcher(
    val first: String?,
    val second: String?,
    val third: String?,
    val type: Int
) : () -> Boolean {

    override fun invoke(): Boolean {
        when (this.type) {
            0 -> {
                val str = this.first
                var b = false
                // For com.google.android.gm, a null list counts as a match. Otherwise a
                // notification's text must equal second and its title third.
                if (wd.t.a0(str, "com.google.android.gm", false)) {
                    val latestNotificationList = MyAccesibilityService.latestNotificationList
                    if (latestNotificationList != null) {
                        for (notificationData in latestNotificationList) {
                            if (notificationData.text == this.second && notificationData.title == this.third) {
                                b = true
                                break
                            }
                        }
                    } else {
                        b = true
                    }
                }
                return b
            }
            // Types 1 and 2 also require second and third to be non-empty and equal.
            1 -> return first != null && wd.m_2.l0(first, "com.whatsapp", true) && !second.isNullOrEmpty() && !third.isNullOrEmpty() && second == third
            2 -> return first != null && wd.m_2.l0(first, "com.instagram.android", true) && !second.isNullOrEmpty() && !third.isNullOrEmpty() && second == third
            // Types 3 and 4 return false when second or third is null.
            3 -> return wd.m_2.l0(first, "Charging", true) && second != null && wd.m_2.l0(second, "%", false) && third != null && wd.m_2.l0(third, "android", false)
            4 -> return wd.m_2.l0(first, "Battery", true) && second != null && wd.m_2.l0(second, "%", false) && third != null && wd.m_2.l0(third, "android", false)
            else -> return first == "com.android.systemui" && wd.m_2.l0(second, "battery left", true) && third != null && wd.m_2.l0(third, "turn on", true) && wd.m_2.l0(third, "Battery Saver", true)
        }
    }
}
