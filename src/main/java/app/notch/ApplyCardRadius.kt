package app.notch

import android.content.Context
import app.keywords.AppPrefs
import com.intuit.sdp.R.dimen

/**
 * Rounds the big music island's album art card for the rotation setting: _50sdp (a disc) while
 * the art rotates, _13sdp otherwise, scaled like the other island sizes. The transition listener
 * gives the card the same radius when it collapses.
 */
fun applyCardRadius(context: Context?) {
    val card = NotchViews.leftBigIconCard ?: return
    val res = context?.resources ?: return
    val radius = if (AppPrefs.isRotationEnabled(context)) {
        DimenUtils.scaled(res.getDimensionPixelSize(dimen._50sdp))
    } else {
        DimenUtils.scaled(res.getDimensionPixelSize(dimen._13sdp))
    }
    card.radius = radius.toFloat()
}

/** [applyCardRadius] for this context (the music settings screen calls it after a rotation change). */
@JvmName("applyCardRadiusOf")
fun Context.applyCardRadius() = applyCardRadius(this)
