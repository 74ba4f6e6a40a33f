package app.notch

/** When the small music icons last copied the big cover's rotation (elapsedRealtime). */
object MusicRotationState {
    @JvmField var elapsedTime: Long = 0L
}
