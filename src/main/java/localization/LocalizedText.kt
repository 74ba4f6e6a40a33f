package localization

import android.content.Context

/**
 * Score texts that are either plain text or a string resource id written as digits; an id is
 * replaced by its text in the app's language.
 */
object LocalizedText {

    @JvmStatic
    fun resolveText(text: String?, context: Context): String {
        if (text == null) return ""
        val resId = text.toIntOrNull() ?: return text
        return try {
            LanguageResolver.getString(context, resId)
        } catch (_: Exception) {
            text
        }
    }

    @JvmStatic
    fun resolveLabel(text: String?, context: Context): String = resolveText(text, context)
}
