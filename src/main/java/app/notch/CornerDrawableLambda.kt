/*
 * Builds a recolored drawable with rounded corners, taking the radius from a per-resource
 * dimension table.
 */
package app.notch

import android.graphics.Color
import com.intuit.sdp.R

private class CornerDrawableLambda(
    private val context: android.content.Context,
    private val resId: Int,
    private val cornerNumber: Int,
    private val color: Int,
    private val applyStroke: Boolean,
    private val strokeColorStr: String
) {
    operator fun invoke(): android.graphics.drawable.Drawable? {
        val res = context.resources
        // A resource with no cornerDimens entry falls back to _26sdp for cornerNumber 1 and _15sdp
        // for 2.
        val dimenIds = NotchController.cornerDimens[resId]
            ?: listOf(R.dimen._26sdp, R.dimen._15sdp)
        // cornerNumber is 1-based and must index into the list, so with the fallback only 1 and 2
        // work.
        val dimenId = dimenIds[cornerNumber - 1]
        // On small screens the radius drops to 65%, so 40 px becomes 26.0.
        val radius = res.getDimensionPixelSize(dimenId).toFloat() *
                (if (DimenUtils.isSmallScreen()) 0.65f else 1f)

        // mutate gives this drawable its own state, so the new color does not change other
        // drawables loaded from the same resource.
        val drawable = androidx.core.content.ContextCompat.getDrawable(context, resId)?.mutate()
        // Radius pairs run top-left, top-right, bottom-right, bottom-left. Any value other than 1
        // rounds only the two bottom corners.
        val radii = if (cornerNumber == 1)
            floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        else
            floatArrayOf(
                0f, 0f, 0f, 0f,
                radius, radius, radius, radius
            )

        when (drawable) {
            is android.graphics.drawable.GradientDrawable -> {
                drawable.setColor(color)
                drawable.cornerRadii = radii
                if (applyStroke) {
                    // The stroke is one dp, truncated to whole pixels: a density of 2.75 gives a 2
                    // px stroke.
                    val sw = (1 * context.resources.displayMetrics.density).toInt()
                    drawable.setStroke(sw, Color.parseColor(strokeColorStr))
                }
            }
            is android.graphics.drawable.LayerDrawable -> {
                // Layers receive only the radii. Their fill color and stroke stay as defined.
                for (i in 0 until drawable.numberOfLayers) {
                    (drawable.getDrawable(i)
                            as? android.graphics.drawable.GradientDrawable)?.cornerRadii = radii
                }
            }
        }
        return drawable
    }
}
