package utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

object GradientHelper {

    /**
     * Paints the text with a left-to-right gradient between two colours ("#RRGGBB"), across the
     * width of its text.
     */
    @JvmStatic
    fun applyGradient(textView: TextView?, startColor: String, endColor: String) {
        if (textView == null) return
        try {
            val width = textView.paint.measureText(textView.text.toString())
            textView.paint.shader = LinearGradient(
                0f, 0f, width, textView.textSize,
                intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor)), null, Shader.TileMode.CLAMP
            )
            textView.invalidate()
        } catch (_: Exception) {
        }
    }
}
