/*
 * Applies a VoIP call status from an app to the audio owner shared in AudioManagerHolder and to
 * the notch call views. After binding the views, it either releases audio for the current owner
 * and stops, or takes over ownership. Every status except CALL_ENDED then goes through handleCall
 * and the matching incoming or ongoing handler.
 */
package app.notch

import android.content.Context
import android.os.SystemClock
import app.call.notification.CallActionHelper
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum

class VoipCallStateHandler(
    private val context: Context,
    private val clearOverride: Boolean,
    private val app: VoIPCallAppsEnum,
    private val status: VoIPCallStatusEnum
) {
    suspend fun run(){
        NotchViewHolder.bindOtherCallViews(context)
        NotchViewHolder.bindOngoingCallViews(context)

        // The ongoing flag is cleared even when the event comes from an app other than the current
        // owner.
        if (clearOverride) {
            NotificationTextHelper.isOngoing = false
        }
        // Same app as the current audio owner: release its audio and stop here
        if (clearOverride && AudioManagerHolder.currentApp == app) {
            AudioManagerHolder.releaseAudio()
            return
        }

        // Another app takes over: release the previous one and remember the new owner
        if (AudioManagerHolder.currentApp != app && status != VoIPCallStatusEnum.CALL_ENDED) {
            if (AudioManagerHolder.currentApp != null) {
                AudioManagerHolder.releaseAudio()
            }
            AudioManagerHolder.currentApp = app
            AudioManagerHolder.currentStatus = status
        }

        // The time is taken from the monotonic clock and recorded for every event that reaches
        // this point, including ended calls.
        NotchController.lastCallTime = SystemClock.elapsedRealtime()
        val callInfo = CallActionHelper.getCallInfo(app)
        if (status == VoIPCallStatusEnum.CALL_ENDED) {
            return
        }

        AudioManagerHolder.handleCall(context, callInfo, app)
        // Statuses other than the ones listed do nothing beyond handleCall.
        when (status) {
            VoIPCallStatusEnum.CALL_INITIATED -> {
                AudioManagerHolder.onIncoming(context, app)
            }
            VoIPCallStatusEnum.CALL_STARTED -> {
                AudioManagerHolder.onOngoing(context, app)
            }
            VoIPCallStatusEnum.CALL_ENDED -> {
                AudioManagerHolder.onEnded(context, app)
            }

            else -> {
            }
        }
    }
}
