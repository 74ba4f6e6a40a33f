package ia

import android.content.Context
import aaaaaaaaaaaaaaaaa.CallStateTimer
import app.dispatch2.DispatchRunnable
import app.keywords.PreferenceStore
import app.notch.AudioManagerHolder
import app.notch.ContactLookup
import app.notch.NotchAnimator
import app.notch.NotchViews
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.service.voIpUtils.VoIPCallStatus
import fb.CallStateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Shows the phone call on the island for the current call state: the call panel, expanded, while
 * it rings, the small call with its counting duration while it is answered or dialled. An ended
 * call stops and clears the duration (PhoneStateReceiver.handleIdle has hidden the panel). Nothing shows
 * while the island service is down or the call island is switched off.
 */
object CallViewUpdater {
    /**
     * Writes the running call's duration (the time CallStateTimer counts since it went off-hook)
     * each second through DispatchRunnable task 23, until the call ends.
     */
    private var durationJob: Job? = null

    private var updateJob: Job? = null

    fun update(context: Context) {
        val state = CallStateHolder.currentState()
        if (state == VoIPCallStatus.CALL_ENDED) {
            stopDuration()
            return
        }
        if (!MyAccesibilityService.isServiceRunning() || MyAccesibilityService.mFloatingBigView == null) return
        if (!PreferenceStore.isCallEnabled(context)) return
        updateJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // The call panel is added to the island, with the caller's contact name, or the
                // number when no contact has it.
                NotchViews.bindCallViews(context)
                val number = AudioManagerHolder.callNumber
                val name = withContext(Dispatchers.IO) { ContactLookup.displayName(context, number) }
                NotchViews.callContactName?.text = name.orEmpty().ifEmpty { number.orEmpty() }
                when (state) {
                    VoIPCallStatus.INCOMING -> {
                        NotchAnimator.showRelSmallTelyCall()
                        NotchAnimator.showTelyCallExpanded()
                    }
                    VoIPCallStatus.ACTIVE, VoIPCallStatus.ONGOING -> {
                        NotchAnimator.showRelSmallTelyCall()
                        countDuration()
                    }
                    else -> {}
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Stops the duration and clears it, so the next call does not show the ended call's. */
    fun stopDuration() {
        updateJob?.cancel()
        durationJob?.cancel()
        DispatchRunnable("", 23).run()
    }

    /** Counts [elapsedSeconds] (the phone call's CallStateTimer, or a VoIP call's own start) each second. */
    fun countDuration(elapsedSeconds: () -> Long = CallStateTimer::elapsedSeconds) {
        durationJob?.cancel()
        durationJob = CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                // the same text as the first commit's EndCallLevel6 loop (tasks/CallEntryItem.kt)
                val c = elapsedSeconds()
                val time = if (c >= 3600) String.format(Locale.US, " %02d:%02d:%02d", c / 3600, c % 3600 / 60, c % 60)
                else String.format(Locale.US, " %02d:%02d", c % 3600 / 60, c % 60)
                DispatchRunnable(time, 23).run()
                delay(1000L)
            }
        }
    }
}
