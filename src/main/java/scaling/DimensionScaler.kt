package scaling

import android.content.res.Resources

/**
 * Scales a size for the unfolded (wide) screen of a foldable: by the smallest screen width over
 * 360 dp, at least 1 (phones keep the size) and at most 1.8.
 */
object DimensionScaler {

    @JvmStatic
    fun scale(sizePx: Float): Float {
        val widthDp = try {
            Resources.getSystem().configuration.smallestScreenWidthDp
        } catch (_: Exception) {
            360
        }
        val factor = (widthDp / 360f).coerceIn(1f, 1.8f)
        return sizePx * factor
    }
}
