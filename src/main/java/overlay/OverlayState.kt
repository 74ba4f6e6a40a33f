package overlay

/** Process-wide record that the draw-over-apps permission was asked for (not that it was granted). */
object OverlayState {
    @JvmStatic
    var hasOverlayRequested: Boolean = false
}
