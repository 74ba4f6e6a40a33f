package e2

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * Loads font resources for views that set their typeface in code. Loaded fonts are cached by
 * resource id; a font that cannot be loaded gives null (the view keeps its default typeface).
 */
object ResourceFontLoader {

    private val cache = HashMap<Int, Typeface>()

    @JvmStatic
    fun getFont(context: Context, fontRes: Int): Typeface? {
        cache[fontRes]?.let { return it }
        return try {
            ResourcesCompat.getFont(context, fontRes)?.also { cache[fontRes] = it }
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun loadFont(context: Context, fontRes: Int): Typeface? = getFont(context, fontRes)
}
