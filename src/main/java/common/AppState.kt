package common

/** Set when the user is sent to the system settings from the notch, so the return can be noticed. */
object AppState {
    @JvmStatic var openedSettings: Boolean = false
}
