/*
 * Boolean predicate over three nullable strings, built once and then called with no arguments,
 * where type picks the rule. Type 0 checks the shared latest notification list. Types 1 and 2 need
 * a package substring plus equal, non-empty second and third values. Types 3 and 4 match charging
 * or battery texts, and any other type tests for a battery-saver prompt.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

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
                // Any first value other than this exact package yields false, while a null shared
                // list yields true.
                if (str.equals("com.google.android.gm", false)) {
                    val latestNotificationList = MyAccesibilityService.latestNotificationList
                    if (latestNotificationList != null) {
                        for (notificationData in latestNotificationList) {
                            // For example, second "Hi" and third "Ann" match only an entry with
                            // text "Hi" and title "Ann".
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
            1 -> return first != null && (first?.contains("com.whatsapp", true) == true) && !second.isNullOrEmpty() && !third.isNullOrEmpty() && second == third
            2 -> return first != null && (first?.contains("com.instagram.android", true) == true) && !second.isNullOrEmpty() && !third.isNullOrEmpty() && second == third
            // First matches case-insensitively, but "%" and "android" must appear in second and
            // third with exact case.
            3 -> return (first?.contains("Charging", true) == true) && second != null && (second?.contains("%", false) == true) && third != null && (third?.contains("android", false) == true)
            4 -> return (first?.contains("Battery", true) == true) && second != null && (second?.contains("%", false) == true) && third != null && (third?.contains("android", false) == true)
            else -> return first == "com.android.systemui" && (second?.contains("battery left", true) == true) && third != null && (third?.contains("turn on", true) == true) && (third?.contains("Battery Saver", true) == true)
        }
    }
}
