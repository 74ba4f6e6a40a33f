package app.notch

/**
 * Auto-hide state of the island. The timestamp is the elapsedRealtime of the last small-layout
 * change (kept in AnimationState.lastTimestamp; -1 or 0 means nothing pending) and lastEventTime
 * the wall-clock time of the last media event.
 */
object AutoHideState {

    var autoHideTimestamp: Long
        get() = AnimationState.lastTimestamp
        set(value) { AnimationState.lastTimestamp = value }

    var lastEventTime: Long
        get() = AnimationState.lastMediaTime
        set(value) { AnimationState.lastMediaTime = value }

    @JvmField var isShowing = false

    fun setShowing(value: Boolean) {
        isShowing = value
    }
}
