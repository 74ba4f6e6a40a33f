package app.notch

import android.content.Context
import android.content.res.Resources
import java.io.File
import kotlin.math.roundToInt

/**
 * Size helpers of the island. Every stored or resource size passes through the same large-display
 * scale as AppConstants.scale; the base metrics let a stored notch size follow a display change.
 */
object DimenUtils {

    class Settings {
        val flexibleEnabled: Boolean get() = AppConstants.layout.flexibleLayoutEnabled
    }

    @JvmField val settings = Settings()

    /** True while the overlay animation is running. */
    @JvmField var overlayActive = false

    val defaultNotchWidth: Int get() = AppConstants.defaultNotchWidth

    /** Metrics of the display the stored notch size was made for. */
    @JvmField var baseWidth: Int = AppConstants.defaultNotchWidth
    @JvmField var baseHeight: Int = 0
    @JvmField var baseX: Int = 0
    @JvmField var widthScale: Float = 1f
    @JvmField var heightScale: Float = 1f
    @JvmField var xScale: Float = 1f

    val displayInfo: DeviceConfig get() = AppConstants.deviceConfig

    /** Re-reads the base metrics from the current display. */
    fun refreshMetrics() {
        val dm = Resources.getSystem().displayMetrics
        val config = AppConstants.deviceConfig
        val width = if (config.width > 0) config.width else dm.widthPixels
        val height = if (config.height > 0) config.height else dm.heightPixels
        baseWidth = AppConstants.defaultNotchWidth
        baseHeight = statusBarHeight(null)
        baseX = width / 2
        widthScale = width.toFloat() / dm.widthPixels.coerceAtLeast(1)
        heightScale = height.toFloat() / dm.heightPixels.coerceAtLeast(1)
        xScale = widthScale
    }

    /**
     * Converts [value] made for the old metrics to the new ones: the part relative to the old base
     * is kept and multiplied by the change of the scale.
     */
    fun computeSize(
        value: Int,
        oldWidthScale: Float,
        oldBase: Number,
        oldScale: Float,
        newWidthScale: Float,
        newBase: Number,
        newScale: Float
    ): Int {
        val oldB = oldBase.toFloat()
        if (oldB <= 0f || oldScale == 0f) return value
        val ratio = value / oldB
        return (ratio * newBase.toFloat() * (newScale / oldScale)).roundToInt()
    }

    /** Keeps the x offset inside the display width. */
    fun computeX(x: Int, width: Int, oldBaseX: Int): Int {
        if (width <= 0) return x
        return x.coerceIn(-width / 2, width / 2)
    }

    private fun scale(size: Int): Int = AppConstants.scale(size)

    fun scaled(size: Int): Int = scale(size)
    fun scaleSize(size: Int): Int = scale(size)
    fun scaleDimen(size: Int): Int = scale(size)
    fun adjustSize(size: Int): Int = scale(size)
    fun convertPixelSize(size: Int): Int = scale(size)
    fun toDp(size: Int): Int = scale(size)

    fun isSmallScreen(): Boolean = AppConstants.isFoldableFolded()

    /**
     * Picks a dimension by screen: [smallRes] on a small (folded) screen, [largeRes] on a wide one,
     * [defaultRes] otherwise. smallSize / largeSize are the sdp sizes of those two choices.
     */
    fun pickDimen(context: Context, defaultRes: Int, smallRes: Int, largeRes: Int, smallSize: Int, largeSize: Int): Int =
        when {
            isSmallScreen() -> smallRes
            AppConstants.screenConfig.isWideScreen -> largeRes
            else -> defaultRes
        }

    fun statusBarHeight(context: Context?): Int {
        val res = context?.resources ?: Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Size of the app's cache folder in kilobytes. */
    fun cacheSize(context: Context?): Int {
        val dir = context?.cacheDir ?: return 0
        return (folderSize(dir) / 1024L).toInt()
    }

    private fun folderSize(file: File): Long {
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0L
    }
}
