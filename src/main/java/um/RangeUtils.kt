package um

/** Range helpers of the custom views. */
object RangeUtils {

    @JvmStatic
    fun atLeast(value: Int, minimum: Int): Int = value.coerceAtLeast(minimum)

    @JvmStatic
    fun clamp(value: Float, minimum: Float, maximum: Float): Float = value.coerceIn(minimum, maximum)

    @JvmStatic
    fun clampInt(value: Int, minimum: Int, maximum: Int): Int = value.coerceIn(minimum, maximum)
}
