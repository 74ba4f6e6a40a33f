package app.call.notification

/**
 * A listener the call monitor tells about call notification changes it does not handle itself:
 * a resolved ringing / running state, or a refresh when a notification kind is switched off.
 */
interface CallNotifier {
    fun onCallActive()
    fun onCallEnded()
    fun refresh()
}
