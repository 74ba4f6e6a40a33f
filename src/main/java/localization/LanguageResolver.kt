package localization

import android.content.Context
import com.zentenix.notchscreenview.languageutils.MyUtils

/**
 * Strings in the language the user picked in the app (not necessarily the system one), with the
 * context's own string as fallback.
 */
object LanguageResolver {

    @JvmStatic
    fun getString(context: Context, resId: Int): String = MyUtils.getRealStringFromOtherLanguage(context, resId)

    @JvmStatic
    fun getLocalizedString(context: Context, resId: Int): String = getString(context, resId)

    @JvmStatic
    fun localizedString(context: Context, resId: Int): String = getString(context, resId)

    @JvmStatic
    fun getLanguageValue(context: Context, resId: Int): String = getString(context, resId)

    /** The string with one number (such as a time in ms) as its format argument. */
    @JvmStatic
    fun getFormattedString(context: Context, resId: Int, value: Long): String =
        MyUtils.getRealStringFromOtherLanguageWithDigit(context, resId, value)
}
