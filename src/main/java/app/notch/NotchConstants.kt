package app.notch

/**
 * Island sizes read through the shared large-display scale (see AppConstants.scale).
 */
object NotchConstants {

    val deviceConfig: DeviceConfig get() = AppConstants.deviceConfig

    fun scale(size: Int): Int = AppConstants.scale(size)
    fun scaled(size: Int): Int = AppConstants.scale(size)

    /** A stored text size in pixels, scaled like the layout it sits in. */
    fun resolveTextSize(size: Int): Int = AppConstants.scale(size)
}
