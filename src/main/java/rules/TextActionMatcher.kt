package rules

import android.app.Notification
import app.keywords.KeywordMatcher

/** Skip rules over a notification's text and its actions. */
class TextActionMatcher(
    private val text: String?,
    private val actions: Array<Notification.Action>?,
    private val kind: Int
) : () -> Boolean {

    override fun invoke(): Boolean = when (kind) {
        // No text and nothing to press.
        0 -> text.isNullOrBlank() && actions.isNullOrEmpty()
        // A service telling it runs, with only a stop button to offer.
        else -> text?.contains("running", ignoreCase = true) == true &&
            actions?.any { KeywordMatcher.isDismissAction(it.title) } == true
    }
}
