package colors

import androidx.core.graphics.ColorUtils

/** Color helpers. */
object ColorTools {

    /** [color] with its alpha replaced by [alpha] (0..255). */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)
}
