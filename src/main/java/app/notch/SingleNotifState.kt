package app.notch

/** Set once the single-notification card has been collapsed back into the small notch. */
object SingleNotifState {
    @JvmField var isCollapsed: Boolean = false
}
