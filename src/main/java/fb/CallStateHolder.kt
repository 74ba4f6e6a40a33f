package fb

import aaaaaaaaaaaaaaaaa.CallStateTimer
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.zentenix.notchscreenview.callendservices.PhoneStateReceiver
import app.keywords.AppPrefs
import app.notch.AudioManagerHolder
import app.notch.ContactLookup
import app.notch.saveCallCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenview.service.CallEndSummaryScreen
import com.zentenix.notchscreenview.service.FloatingCallScreeningService
import com.zentenix.notchscreenview.service.voIpUtils.VoIPCallStatus

/**
 * The phone call state machine PhoneStateReceiver drives: CALL_ENDED -> INCOMING on ringing,
 * INCOMING -> ACTIVE (answered) or -> ONGOING (outgoing) on off-hook, and back to CALL_ENDED on
 * idle.
 */
object CallStateHolder {
    private var state: VoIPCallStatus? = null

    fun currentState(): VoIPCallStatus =
        state ?: CallStateStore.savedState() ?: VoIPCallStatus.CALL_ENDED

    fun updateState(newState: VoIPCallStatus) {
        state = newState
        CallStateStore.save(newState)
    }

    /** A call rings: the caller's number (known from call screening) is kept for the island. */
    fun onIncoming(context: Context) {
        AudioManagerHolder.callNumber = FloatingCallScreeningService.schemeSpecificPart.ifEmpty { null }
        AudioManagerHolder.callType = "Incoming"
    }

    /** The call was answered or dialled; a dialled call is kept under its own number. */
    fun onOffHook(context: Context) {
        if (currentState() == VoIPCallStatus.ONGOING) {
            AudioManagerHolder.callType = "Outgoing"
            AudioManagerHolder.callNumber = FloatingCallScreeningService.schemeSpecificPart.ifEmpty { null }
        }
        AudioManagerHolder.callStartTime = android.os.SystemClock.elapsedRealtime()
    }

    /**
     * The call is over: the call end screen opens when the user keeps it switched on, with the
     * caller and the time since the call started. The number is then forgotten, so the next call
     * is not taken for this caller.
     */
    fun onCallEnded(context: Context) {
        val number = AudioManagerHolder.callNumber
        AudioManagerHolder.callNumber = null
        FloatingCallScreeningService.schemeSpecificPart = ""
        val duration = CallStateTimer.elapsedSeconds()
        val startedAt = CallStateTimer.startedAt
        // A call that only rang, never answered, is a missed call.
        val type = if (PhoneStateReceiver.lastState == TelephonyManager.EXTRA_STATE_RINGING) "Missed Call" else AudioManagerHolder.callType
        val time = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date())
        CallStateTimer.reset()
        AudioManagerHolder.releaseAudio()
        val showSummary = AppPrefs.SHOWENDCALLLAYOUT(context)
        CoroutineScope(Dispatchers.IO).launch {
            val name = ContactLookup.displayName(context, number).orEmpty().ifEmpty { "Unknown" }
            // a call that rang or went off-hook is kept in the call history
            if (startedAt != 0L) {
                saveCallCoroutine(number, name, type, time, String.format(java.util.Locale.US, "%02d:%02d", duration / 60, duration % 60))
            }
            // an idle state with no call before it opens no summary either
            if (!showSummary || startedAt == 0L) return@launch
            // The summary screen gets the contact's name, or "Unknown", which it offers to add.
            withContext(Dispatchers.Main) {
                try {
                    val intent = CallEndSummaryScreen.newIntent(context, name, number, duration)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
    }
}
