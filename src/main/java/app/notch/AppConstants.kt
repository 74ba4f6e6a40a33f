package app.notch

import android.content.Context
import android.content.res.Resources
import android.view.WindowManager
import app.keywords.PreferenceStore
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Screen-wide constants and the shared DeviceConfig of the island: default notch size, the seek
 * bar range of the size setting and the scale applied on large (unfolded) displays.
 */
object AppConstants {

    /** The shared device config; DeviceConfig.fromContext fills it once per process. */
    @JvmField val deviceConfig = DeviceConfig()

    val screenConfig: DeviceConfig get() = deviceConfig
    val displayProfile: DeviceConfig get() = deviceConfig

    /** Layout options of the island; mode 0 and 2 are the medium and large notch styles. */
    class LayoutSettings {
        @JvmField var mode = 1
        @JvmField var flexibleLayoutEnabled = true
    }

    @JvmField val layout = LayoutSettings()
    val config: LayoutSettings get() = layout

    /** Whether the touch view above the island is shown with it. */
    @JvmField var touchEnabled = true

    /** Range of the notch size seek bar, in pixels of the island's thickness ("notchHeight"). */
    const val minProgress = 80
    const val maxProgress = 300

    /** Default notch width: 30% of the shorter screen side. */
    val defaultNotchWidth: Int
        get() {
            val dm = Resources.getSystem().displayMetrics
            return (min(dm.widthPixels, dm.heightPixels) * 0.3f).roundToInt()
        }

    @JvmField val DEFAULT_NOTCH_WIDTH: Int = defaultNotchWidth

    @JvmStatic
    fun getDeviceConfig(): DeviceConfig = deviceConfig

    /** A nearly square screen (ratio under 1.5) is an unfolded foldable or a tablet. */
    @JvmStatic
    fun isFoldedSize(width: Int, height: Int): Boolean {
        if (width <= 0 || height <= 0) return false
        return max(width, height).toFloat() / min(width, height).toFloat() < 1.5f
    }

    @JvmStatic
    fun isFoldableFolded(): Boolean = deviceConfig.isFoldableFolded()

    /** Updates the shared config from the window; true when the screen changed. */
    @JvmStatic
    fun updateFromWindow(context: Context, windowManager: WindowManager): Boolean =
        deviceConfig.updateFromWindow(context, windowManager)

    private val scaleFactor: Float get() = if (isFoldableFolded()) 0.65f else 1.0f

    /** Sizes on a large display shrink to 65%. */
    @JvmStatic
    fun scale(size: Int): Int = (size * scaleFactor).roundToInt()

    /** Heights of expanded layouts, scaled like every other size. */
    @JvmStatic
    fun adjustHeight(height: Int): Int = scale(height)

    /** Thickness of the collapsed island image: the size the Display screen's size bar stores, as [getNotchHeight]. */
    @JvmStatic
    fun dimenFromContext(context: Context?): Int = getNotchHeight(context)

    /** Stored notch height, the status bar height when none is stored. */
    @JvmStatic
    fun getNotchHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val statusBar = if (id > 0) res.getDimensionPixelSize(id) else 0
        return PreferenceStore.getInt(context, statusBar, "notchHeight")
    }
}
