/*
 * Keeps one shared Canvas and unwraps a DrawTarget, which must be a CanvasWrapper or the cast
 * throws.
 */
package app.graphics

import android.graphics.Canvas

object AndroidCanvases {
    @JvmField
    val sharedCanvas: Canvas = Canvas()

    @JvmStatic
    fun toAndroidCanvas(target: DrawTarget): Canvas {
        return (target as CanvasWrapper).canvas
    }
}
