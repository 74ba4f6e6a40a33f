package checks

import android.content.Context

/**
 * Skip rules over one text and a second value: kind 5 (title, context) is a notification titled
 * with this app's own name; kind 6 (package, sub text) is a download's progress line.
 */
class StringContextCheck(
    private val kind: Int,
    private val text: String?,
    private val other: Any?
) : () -> Boolean {

    override fun invoke(): Boolean = when (kind) {
        5 -> {
            val context = other as Context?
            val ownName = context?.applicationInfo?.loadLabel(context.packageManager)?.toString()
            !text.isNullOrEmpty() && text == ownName
        }
        else -> {
            val subText = other as String?
            text?.contains("download", ignoreCase = true) == true && subText?.contains("%") == true
        }
    }
}
