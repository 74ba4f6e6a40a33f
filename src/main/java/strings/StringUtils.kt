package strings

/** Null-tolerant text tests; a null text never matches. */
object StringUtils {

    @JvmStatic
    fun contains(text: String?, part: String, ignoreCase: Boolean): Boolean =
        text != null && text.contains(part, ignoreCase)

    @JvmStatic
    fun containsText(text: String?, part: String, ignoreCase: Boolean): Boolean = contains(text, part, ignoreCase)

    /** The part after the last '.', or the default when there is none. */
    @JvmStatic
    fun extension(fileName: String, default: String): String = fileName.substringAfterLast('.', default)
}

object StringUtils2 {

    @JvmStatic
    fun contains(text: String?, part: String, ignoreCase: Boolean): Boolean =
        text != null && text.contains(part, ignoreCase)

    @JvmStatic
    fun matches(text: String?, other: String, ignoreCase: Boolean): Boolean = text.equals(other, ignoreCase)

    @JvmStatic
    fun equalsText(text: String?, other: String, ignoreCase: Boolean): Boolean = text.equals(other, ignoreCase)

    @JvmStatic
    fun startsWith(text: String?, prefix: String, ignoreCase: Boolean): Boolean =
        text != null && text.startsWith(prefix, ignoreCase)
}
