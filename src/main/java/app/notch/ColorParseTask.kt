/*
 * Turns the custom color string stored under colorKey into a color int. A null key, no stored
 * string or a string parseColor rejects gives null.
 */
package app.notch

import android.graphics.Color
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService

class ColorParseTask(private val colorKey: String?) {
    fun parse(): Int? {
        return try {
            val s = if (colorKey != null) AppPrefs.getCustomAppColor(MyAccesibilityService.context, colorKey) else null
            if (s != null) Color.parseColor(s) else null
        } catch (e: Exception) { null }
    }
}
