package notch

/** State of the outgoing-call timer: starting, and running until the call ends. */
object OutgoingCallState {
    @JvmField var isStarting = false
    @JvmField var isRunning = false
}
