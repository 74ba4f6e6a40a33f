package app.notch

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.LottieValueCallback

/**
 * Tints every layer of a music Lottie with the album colour. Index 0 is the small animation and
 * 1 the large one; both get the same tint.
 */
class MusicColorCallback(private val color: Int, private val index: Int) : LottieValueCallback<ColorFilter>() {
    override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>): ColorFilter =
        PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}
