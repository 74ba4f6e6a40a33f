package gb

/** When the current phone call started ringing (wall-clock ms). */
object CallTimeStore {
    @JvmStatic
    var ringingTime: Long = 0L
        private set

    fun setRingingTime(time: Long) {
        ringingTime = time
    }
}
