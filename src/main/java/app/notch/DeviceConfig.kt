/*
 * Holds the display's size, rotation and fold state, keeping width and height in the rotation-0
 * frame so that turning the screen does not look like a size change. fromContext seeds or restores
 * the instance from AppConstants.getDeviceConfig() while its initialize flag is false.
 * updateFromWindow compares live metrics with the stored ones, and apply copies a reading in and
 * persists it through PreferenceStore.
 */
package app.notch

import android.content.Context
import android.view.WindowManager
import app.keywords.PreferenceStore

class DeviceConfig(
    var width: Int = 0,
    var height: Int = 0,
    var orientation: Int = 0,
    var foldStatus: Boolean = false,
    var foldable: Boolean = false
) {
    /**
     * Set to true by fromContext after the first seed or restore so later calls skip both; matches
     * ignores it, while equals and hashCode include it.
     */
    var initialize: Boolean = false

    fun isFoldableFolded(): Boolean {
        return foldStatus && foldable
    }

    /** The names the island code uses for the same large-display state. */
    val isWideScreen: Boolean get() = isFoldableFolded()
    fun isLargeDisplay(): Boolean = isFoldableFolded()
    fun isFolded(): Boolean = isFoldableFolded()

    /**
     * Returns true only when the live size and the fold state both differ from the stored ones; in
     * every case the raw metrics go to apply, which swaps them into the rotation-0 frame.
     */
    fun updateFromWindow(context: Context, window: WindowManager): Boolean {
        val rotation = window.defaultDisplay.rotation
        val widthPixels = context.resources.displayMetrics.widthPixels
        val heightPixels = context.resources.displayMetrics.heightPixels
        // For rotation 1 or 3 the live pixels are swapped before comparing, so a stored 1080x2400
        // and a landscape reading of 2400x1080 count as the same size.
        val sameSize = if (rotation != 0 && rotation != 2) width == heightPixels && height == widthPixels else width == widthPixels && height == heightPixels
        // Counts as changed only when both the size and the fold state differ
        val changed = !(sameSize || foldStatus == AppConstants.isFoldedSize(widthPixels, heightPixels))
        // Once foldable is true it stays true; otherwise it becomes true only on a detected
        // change.
        apply(DeviceConfig(widthPixels, heightPixels, rotation, AppConstants.isFoldedSize(widthPixels, heightPixels), if (foldable) true else changed), context)
        return changed
    }

    /**
     * Field-by-field check that apply uses to skip redundant writes; unlike equals, it ignores
     * initialize.
     */
    fun matches(config: DeviceConfig): Boolean {
        return this.width == config.width && this.height == config.height && this.foldStatus == config.foldStatus && this.orientation == config.orientation && this.foldable == config.foldable
    }

    /**
     * foldStatus is not saved; it is rebuilt from the stored size when the values are read back.
     */
    fun save(context: Context) {
        PreferenceStore.initPreferences(context)
        PreferenceStore.putInt(context, this.width, "ConfigurationWidth")
        PreferenceStore.putInt(context, this.height, "ConfigurationHeight")
        PreferenceStore.putBoolean(context, "ConfigurationFoldable", this.foldable)
        PreferenceStore.putInt(context, this.orientation, "ConfigurationOrientation")
    }

    /**
     * Expects width and height as measured in the reading's own rotation: for rotation 1 or 3 they
     * are swapped, so a 2400x1080 landscape reading is stored as 1080x2400. foldStatus is
     * recomputed from the stored size, not copied.
     */
    fun apply(config: DeviceConfig, context: Context) {
        if (matches(config)) return
        if (config.orientation == 0 || config.orientation == 2) {
            this.width = config.width
            this.height = config.height
            this.foldStatus = AppConstants.isFoldedSize(this.width, this.height)
            this.foldable = config.foldable
            this.orientation = config.orientation
        } else {
            this.width = config.height
            this.height = config.width
            this.foldStatus = AppConstants.isFoldedSize(this.width, this.height)
            this.foldable = config.foldable
            this.orientation = config.orientation
        }
        save(context)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceConfig) return false
        return width == other.width && height == other.height && foldStatus == other.foldStatus &&
            foldable == other.foldable && orientation == other.orientation && initialize == other.initialize
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = result * 31 + height.hashCode()
        result = result * 31 + foldStatus.hashCode()
        result = result * 31 + foldable.hashCode()
        result = result * 31 + orientation.hashCode()
        result = result * 31 + initialize.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceConfig(width=" + width + ", height=" + height + ", foldStatus=" + foldStatus +
            ", foldable=" + foldable + ", orientation=" + orientation + ", initialize=" + initialize + ')'
    }

    companion object {

        /**
         * Returns a new reading in the rotation-0 frame, not the shared instance. On the first
         * call it seeds the shared instance from that reading and sets the Configuration flag, or
         * restores the saved values if the flag was already stored.
         */
        fun fromContext(context: Context, isFoldableDevice: Boolean): DeviceConfig {
            val config = AppConstants.getDeviceConfig()
            val hasConfig = PreferenceStore.getBoolean(context, "Configuration", false)
            val windowManager = context.getSystemService("window") as WindowManager
            val rotation = windowManager.defaultDisplay.rotation
            val widthPixels = context.resources.displayMetrics.widthPixels
            val heightPixels = context.resources.displayMetrics.heightPixels
            // True for rotation 0 or 2, where the raw metrics are already in the rotation-0 frame;
            // for 1 or 3 they are swapped.
            val isRotated = rotation == 2 || rotation == 0
            val width = if (isRotated) widthPixels else heightPixels
            val height = if (isRotated) heightPixels else widthPixels
            val newConfig = DeviceConfig(width, height, rotation, AppConstants.isFoldedSize(widthPixels, heightPixels), isFoldableDevice)
            if (!config.initialize) {
                if (!hasConfig) {
                    config.width = newConfig.width
                    config.height = newConfig.height
                    config.foldStatus = newConfig.foldStatus
                    config.foldable = newConfig.foldable
                    config.orientation = newConfig.orientation
                    PreferenceStore.putBoolean(context, "Configuration", true)
                    config.save(context)
                } else {
                    config.width = PreferenceStore.getInt(context, config.width, "ConfigurationWidth")
                    config.height = PreferenceStore.getInt(context, config.height, "ConfigurationHeight")
                    config.foldStatus = AppConstants.isFoldedSize(config.width, config.height)
                    config.foldable = PreferenceStore.getBoolean(context, "ConfigurationFoldable", isFoldableDevice)
                    config.orientation = PreferenceStore.getInt(context, config.orientation, "ConfigurationOrientation")
                }
            }
            config.initialize = true
            return newConfig
        }
    }
}
