package app.screen

import android.content.Context
import app.notch.DimenUtils
import com.intuit.sdp.R as SdpR

object ScreenUtils {
    /**
     * Inset of a collapsing icon inside the small notch: the notch card padding (7sdp, scaled like
     * the other island dimensions). 0 without a context.
     */
    fun getNotchOffset(context: Context?): Int =
        DimenUtils.scaled(context?.resources?.getDimensionPixelSize(SdpR.dimen._7sdp) ?: 0)
}
