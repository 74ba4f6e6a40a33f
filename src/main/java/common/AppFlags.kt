package common

/** Set when the user is sent to the overlay permission settings from the theme screen. */
object AppFlags {
    @JvmStatic var openedOverlaySettings: Boolean = false
}
