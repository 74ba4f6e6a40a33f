/*
 * Copies a RoundRect's bounds and four corner radii into a RoundRectPathAndroid, then appends a
 * rounded rectangle to its Android Path. The destination must be a RoundRectPathAndroid, or the
 * cast throws. Its RectF and radii array are created on first use and overwritten on later calls,
 * so one destination can be refilled without new allocations.
 */
package app.graphics

import android.graphics.Path
import android.graphics.RectF
import androidx.compose.ui.graphics.Path as ComposePath
import geometry.CornerRadius
import geometry.RoundRect

interface RoundRectPaths {
    companion object {
        @JvmStatic
        fun addRoundRectPath(destination: RoundRectPaths, roundRect: RoundRect) {
            val target = destination as RoundRectPathAndroid
            val bottomLeftCornerRadius = roundRect.bottomLeftRadius
            val bottomRightCornerRadius = roundRect.bottomRightRadius
            val topRightCornerRadius = roundRect.topRightRadius
            val topLeftCornerRadius = roundRect.topLeftRadius
            // A fresh destination gets a new RectF, and a reused one has its existing RectF reset
            // to the new bounds.
            if (target.rect == null) {
                target.rect = RectF(roundRect.left, roundRect.top, roundRect.right, roundRect.bottom)
            } else {
                target.rect!!.set(roundRect.left, roundRect.top, roundRect.right, roundRect.bottom)
            }
            if (target.radii == null) {
                target.radii = FloatArray(8)
            }
            // Android expects eight values as x,y pairs in the order top-left, top-right,
            // bottom-right, bottom-left. A top-left radius of (4, 6) fills slots 0 and 1 with 4
            // and 6.
            target.radii!![0] = CornerRadius.x(topLeftCornerRadius)
            target.radii!![1] = CornerRadius.y(topLeftCornerRadius)
            target.radii!![2] = CornerRadius.x(topRightCornerRadius)
            target.radii!![3] = CornerRadius.y(topRightCornerRadius)
            target.radii!![4] = CornerRadius.x(bottomRightCornerRadius)
            target.radii!![5] = CornerRadius.y(bottomRightCornerRadius)
            target.radii!![6] = CornerRadius.x(bottomLeftCornerRadius)
            target.radii!![7] = CornerRadius.y(bottomLeftCornerRadius)
            // The subject is a constant, so the CCW branch is the one taken.
            val direction = when (ComposePath.Direction.CounterClockwise) {
                ComposePath.Direction.CounterClockwise -> Path.Direction.CCW
                ComposePath.Direction.Clockwise -> Path.Direction.CW
            }
            // addRoundRect adds a contour without clearing the path, so repeated calls on one
            // destination stack shapes.
            target.path.addRoundRect(target.rect!!, target.radii!!, direction)
        }
    }
}
