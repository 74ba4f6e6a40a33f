package notch

/** The call notification the island currently shows, cleared when that notification goes away. */
object CallNotificationState {
    @JvmField var key: String? = null
    @JvmField var isCallNotification: Boolean = false
}
