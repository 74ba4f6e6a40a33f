package app.notch

import android.graphics.Bitmap
import collections.KeyedMap
import imaging.PaletteBuilder
import swatches.ColorSwatch
import swatches.SwatchTarget

// Kind 0 shows the bitmap on the contact icons; any other kind picks a swatch color from it
class BitmapApplier(val bitmap: Bitmap?, val kind: Int) {
    /**
     * Kind 0 returns whatever the second setImageBitmap call returns. Other kinds return null for
     * a null bitmap, else a color.
     */
    fun execute(): Any? {
        return when (kind) {
            0 -> {
                NotchViewHolder.imgContactIcon?.setImageBitmap(bitmap)
                NotchViewHolder.imgCallContactDialogIcon?.setImageBitmap(bitmap)
            }
            else -> bitmap?.let { bmp ->
                val palette = PaletteBuilder(bmp).generate().swatches as KeyedMap<*, *>
                val target = SwatchTarget.MAIN
                // The color also falls back when the palette has no MAIN swatch.
                var color = (palette.get(target) as ColorSwatch?)?.rgb ?: -16777216
                if (color == -16777216) {
                    color = (palette.get(target) as ColorSwatch?)?.rgb ?: -1
                }
                color
            }
        }
    }
}
