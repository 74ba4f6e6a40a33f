package ia

import android.content.Context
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the phone call on the island for the current call state: the expanded call while it
 * rings, the small call while it is answered or dialled, and the cut call once it ends. Nothing
 * shows while the island service is down or the call island is switched off.
 */
object CallViewUpdater {
    fun update(context: Context) {
        if (!MyAccesibilityService.isServiceRunning() || MyAccesibilityService.mFloatingBigView == null) return
        if (!PreferenceStore.isCallEnabled(context)) return
        val state = CallStateHolder.currentState()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The call panel is added to the island, with the caller's contact name, or the
                // number when no contact has it.
                NotchViews.bindCallViews(context)
                val number = AudioManagerHolder.callNumber
                val name = withContext(Dispatchers.IO) { ContactLookup.displayName(context, number) }
                NotchViews.callContactName?.text = name.orEmpty().ifEmpty { number.orEmpty() }
                when (state) {
                    VoIPCallStatus.INCOMING -> NotchAnimator.showTelyCallExpanded()
                    VoIPCallStatus.ACTIVE, VoIPCallStatus.ONGOING -> NotchAnimator.showRelSmallTelyCall()
                    VoIPCallStatus.CALL_ENDED -> NotchAnimator.showTelyCutCall()
                    else -> {}
                }
            } catch (e: Exception) {
            }
        }
    }
}
