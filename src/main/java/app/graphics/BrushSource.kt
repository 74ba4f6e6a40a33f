/*
 * A PaintSource whose equals and hashCode depend only on the wrapped FloatRect, so sources with
 * equal rects are interchangeable as map keys.
 */
package app.graphics

import geometry.FloatRect

class BrushSource(val brush: FloatRect) : PaintSource() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrushSource) return false
        return if (brush != other.brush) {
            false
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        return brush.hashCode()
    }
}
