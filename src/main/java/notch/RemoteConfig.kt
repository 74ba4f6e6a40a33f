package notch

/**
 * Debug switch of the notification press flow: while it is nonzero, a pressed notification is
 * dismissed but the notch is not cleared afterwards. Nothing in the app sets it, so it stays 0.
 */
object RemoteConfig {
    @JvmField var DEBUG: Int = 0
}
