/*
 * Chooses text and icon colours for a background. Luma 0.299R+0.587G+0.114B above 180 picks
 * translucent black, otherwise translucent white. Yellow gives about 226, so it gets dark text.
 */
package app.notch

import android.graphics.Color
import app.util.BitMath

object ContrastColorPairComputer {
    fun compute(color: Int, alpha: Int): Pair<Int, Int> {
        val luma =
            Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 180
        val textColor = if (luma) BitMath.withAlpha(-16777216, 190) else BitMath.withAlpha(-1, 160)
        val iconColor =
            if (luma) BitMath.withAlpha(-16777216, 70) else BitMath.withAlpha(-1, 110)
        return Pair(textColor, iconColor)
    }
}
