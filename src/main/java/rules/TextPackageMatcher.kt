package rules

/**
 * Skip rules over a package name and two texts. The argument order differs by kind:
 * 0 (package, text, title), 1 and 2 (package, app name, title), 3 and 4 (title, text, package),
 * 5 (package, title, text).
 */
class TextPackageMatcher(
    private val first: String?,
    private val second: String?,
    private val third: String?,
    private val kind: Int
) : () -> Boolean {

    override fun invoke(): Boolean = when (kind) {
        // Nothing to show: neither a title nor a text.
        0 -> second.isNullOrBlank() && third.isNullOrBlank()
        // The system's notice about this app itself ("<app> is displaying over other apps").
        1 -> first == "android" && !second.isNullOrEmpty() && third?.contains(second, ignoreCase = true) == true
        // System UI's notice about this app itself ("<app> is running").
        2 -> first == "com.android.systemui" && !second.isNullOrEmpty() && third?.contains(second, ignoreCase = true) == true
        // The system's USB state notices.
        3 -> third == "android" && first?.contains("USB", ignoreCase = true) == true
        // System UI notices that only point to their settings.
        4 -> third == "com.android.systemui" && second?.contains("Tap for more options", ignoreCase = true) == true
        // Play Store progress about updating apps.
        else -> first == "com.android.vending" &&
            (second?.contains("updat", ignoreCase = true) == true || third?.contains("updat", ignoreCase = true) == true)
    }
}
