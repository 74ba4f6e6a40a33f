package app.notch

/**
 * Whether the collapsed notch may be shown, and the small bits of notch state the controller and
 * the click handlers share.
 */
object NotchState {
    /** Cleared by hideNotch; while false the collapsed notch stays hidden. */
    @JvmField var notchEnabled = true
    /** elapsedRealtime when the notch size animation started; -1 when none is running. */
    @JvmField var animationStartTime = -1L
    /** elapsedRealtime of the last handled click, for the 600 ms double-click guard. */
    @JvmField var lastClickTime = 0L
    @JvmField var currentItem: Any? = null

    /** True while the lock screen shows, when the hide-in-lock-screen setting applies. */
    val lockScreenEnabled: Boolean
        get() = AnimationState.isLockScreenShowing

    fun setNotchEnabled(enabled: Boolean) { notchEnabled = enabled }

    fun canShowNotch(context: android.content.Context?): Boolean = context != null && notchEnabled

    /** Re-reads the lock state after the layout changed. */
    fun syncState() = AnimationState.refreshState()
}
