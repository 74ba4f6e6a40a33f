package app.notch

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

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
                val palette = Palette.from(bmp).generate()
                val target = Target.VIBRANT
                // The color also falls back when the palette has no MAIN swatch.
                var color = palette.getSwatchForTarget(target)?.rgb ?: -16777216
                if (color == -16777216) {
                    color = palette.getSwatchForTarget(target)?.rgb ?: -1
                }
                color
            }
        }
    }
}
