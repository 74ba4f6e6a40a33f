package hb

/** Scales sizes up for an unfolded (large) display, by the same 1.45 used for large notches. */
object DimensionScaler {
    const val UNFOLDED_SCALE = 1.45f

    fun scale(value: Float): Float = value * UNFOLDED_SCALE
}
