package app.notch

/** Alarm, map and busy flags of the island shared by the service and the touch handlers. */
object IslandState {
    @JvmField var alarmLabel: String = ""
    @JvmField var isAlarmRinging = false
    @JvmField var isAlarmVisible = false
    @JvmField var isAnimating = false
    @JvmField var isBusy = false
    /** elapsedRealtime of the last maps navigation update. */
    @JvmField var lastMapsTime = 0L
}
