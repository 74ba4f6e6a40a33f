package app.notch

/**
 * Time stamps and flags of the flash (torch) island: when the flash status was last handled
 * (System.currentTimeMillis, for the 1000 ms debounce), when the flash layout was last clicked,
 * and the torch state last set from the quick toggle.
 */
object FlashTimestampStore {
    @JvmField var lastTimestamp = 0L
    @JvmField var lastFlashClickTime = 0L
    /** Whether the island was visible when the flash status was last handled. */
    @JvmField var wasVisible = false
    /** Torch state last set from the island's quick toggle. */
    @JvmField var flashValue = false

    /** Stamps the current time as the last handled flash status. */
    fun record(visible: Boolean) {
        lastTimestamp = System.currentTimeMillis()
        wasVisible = visible
    }

    fun setFlashValue(value: Boolean) {
        flashValue = value
    }
}
