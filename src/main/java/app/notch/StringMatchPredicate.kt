/*
 * Tests a string against one of six checks chosen by kind, as a no-argument Boolean function.
 */
package app.notch

class StringMatchPredicate(private val text: String?, private val kind: Int) : Function0<Boolean> {
    override fun invoke(): Boolean = when (kind) {
        // Kinds 0 to 2 return false for a null text, and every substring test ignores case.
        0 -> text?.contains("CallStyle", ignoreCase = true) == true
        1 -> text?.let {
            it.contains("alarm", ignoreCase = true) || it.contains("timer", ignoreCase = true) ||
                it.contains("stopwatch", ignoreCase = true) || it.contains("clock", ignoreCase = true) ||
                it.contains("watch", ignoreCase = true)
        } == true
        2 -> text?.let {
            it.contains("com.sofaking.moonworshipper", ignoreCase = true) ||
                it.contains("com.nhstudio.alarmioss", ignoreCase = true) ||
                it.contains("com.urbandroid.sleep", ignoreCase = true) ||
                it.contains("com.macropinch.axe", ignoreCase = true) ||
                it.contains("com.babydola.launcherios", ignoreCase = true)
        } == true
        // Kind 3 is an exact, case-sensitive comparison. Kind 4 and any other kind throw
        // NullPointerException when text is null.
        3 -> text == "Choose input method"
        // Both substrings must appear: "Speed: 5 Mbps Signal 3" matches, but "Speed: 5" alone does
        // not.
        4 -> text!!.contains("Speed: ", ignoreCase = true) &&
            text.contains("Signal ", ignoreCase = true)
        else -> text!!.contains("over other apps", ignoreCase = true)
    }
}
