package app.notch

/**
 * Resets requested by ViewResetTask steps 16 to 18 (no island code posts those steps at the
 * moment): each call records that its reset is pending.
 */
object PendingResets {
    @JvmField var first = false
    @JvmField var second = false
    @JvmField var third = false

    fun resetFirst(pending: Boolean) { first = pending }
    fun resetSecond(pending: Boolean) { second = pending }
    fun resetThird(pending: Boolean) { third = pending }
}
