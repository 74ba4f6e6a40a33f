package app.notch

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.SystemClock
import app.notification.VoIPCallNotificationModel
import app.callhistory.CallDao
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum
import com.zentenix.notchscreenview.service.MediaManager
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Shared audio and call state of the island: the cached AudioManager, the call owner of the VoIP
 * island, the call database handles and the flags the call layouts read.
 */
object AudioManagerHolder {

    @JvmField var audioManager: AudioManager? = null
    var mediaManager: MediaManager?
        get() = MediaHolder.mediaManager
        set(value) { MediaHolder.mediaManager = value }

    @JvmField var database: CallDatabase? = null
    @JvmField var callDao: CallDao? = null

    @JvmField var currentApp: VoIPCallAppsEnum? = null
    @JvmField var currentStatus: VoIPCallStatusEnum? = null
    @JvmField var callInfo: VoIPCallNotificationModel? = null

    @JvmField var callEnabled = false
    @JvmField var skipCollapseCheck = false
    @JvmField var pendingCallAction = false
    @JvmField var callAccepted = false
    @JvmField var userHidden = false
    @JvmField var callWaveEnabled = false
    @JvmField var isPaused = false
    @JvmField var isReady = true
    @JvmField var isLocked = false
    @JvmField var isActive = false
    @JvmField var isSpeakerOn = false

    @JvmField var hideHandler: Handler? = null
    @JvmField var hideRunnable: Runnable? = null

    /** Number and type of the call the island shows, and the elapsedRealtime it started at. */
    @JvmField var callNumber: String? = null
    @JvmField var callType: String? = null
    @JvmField var callStartTime = 0L
    @JvmField var savedValue = 0L

    private var player: MediaPlayer? = null

    private fun audio(context: Context?): AudioManager? {
        if (audioManager == null) {
            audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }
        return audioManager
    }

    /** Plays the recorded call voice stored at [path]; a previous playback is stopped first. */
    fun playAudio(context: Context, path: String, number: String?, duration: String?) {
        release()
        callNumber = number
        val mp = MediaPlayer()
        try {
            mp.setDataSource(path)
            mp.setOnCompletionListener { release() }
            mp.prepare()
            mp.start()
            player = mp
        } catch (e: Exception) {
            mp.release()
        }
    }

    /** Stops and frees the voice player. */
    fun release() {
        try {
            player?.stop()
        } catch (e: Exception) {
        }
        player?.release()
        player = null
    }

    /** Records the call and shows the big call layout for it. */
    suspend fun showCallInfo(context: Context?, number: String?, type: String?) {
        callNumber = number
        callType = type
        audio(context)
        NotchLayoutAnimator.showCallLayout()
    }

    /** Marks the start of an answered call and shows it on the island. */
    suspend fun startCall(context: Context?, number: String?, type: String?) {
        callStartTime = SystemClock.elapsedRealtime()
        showCallInfo(context, number, type)
    }

    /** Re-reads the speaker state after the call layout changed. */
    fun refresh() {
        isSpeakerOn = audioManager?.isSpeakerphoneOn ?: false
        isReady = true
    }

    /** Puts the audio back to normal routing after a call; [reset] also turns the speaker off. */
    fun routeAudio(context: Context?, reset: Boolean) {
        val am = audio(context) ?: return
        try {
            am.mode = AudioManager.MODE_NORMAL
            if (reset) {
                am.isSpeakerphoneOn = false
                isSpeakerOn = false
            }
        } catch (e: Exception) {
        }
    }

    /** Speaker routing is cleared when a new call is monitored. */
    fun resetRouting() {
        routeAudio(MyAccesibilityService.context, true)
    }

    fun saveLong(value: Long) {
        savedValue = value
    }

    /** Starts the call timer as if the call had begun [diffInSeconds] ago. */
    fun startCountdown(diffInSeconds: Long) {
        callStartTime = SystemClock.elapsedRealtime() - diffInSeconds * 1000L
        isLocked = true
    }

    /** Forgets the VoIP app that owned the call island. */
    fun releaseAudio() {
        currentApp = null
        currentStatus = null
        callInfo = null
        isLocked = false
        callStartTime = 0L
        ia.CallViewUpdater.stopDuration()
    }

    fun handleCall(context: Context?, info: VoIPCallNotificationModel?, app: VoIPCallAppsEnum) {
        callInfo = info
        currentApp = app
        callNumber = info?.name
        callType = info?.callType
        audio(context)
    }

    suspend fun onIncoming(context: Context?, app: VoIPCallAppsEnum) {
        currentStatus = VoIPCallStatusEnum.CALL_INITIATED
        // the ringing view shows the caller's name and the call notification's text
        NotchViews.otherCallTitleText?.text = callInfo?.name.orEmpty()
        NotchViews.otherCallText?.text = callInfo?.callType.orEmpty()
        NotchAnimator.showOtherCall()
    }

    suspend fun onOngoing(context: Context?, app: VoIPCallAppsEnum) {
        currentStatus = VoIPCallStatusEnum.CALL_STARTED
        if (callStartTime == 0L) callStartTime = SystemClock.elapsedRealtime()
        NotchViews.otherCallNameText?.text = callInfo?.name.orEmpty()
        NotchAnimator.showOtherCallOngoing()
        // the ongoing view's duration counts from the call's start, as a phone call's does
        val startedAt = callStartTime
        ia.CallViewUpdater.countDuration { (SystemClock.elapsedRealtime() - startedAt) / 1000L }
    }

    suspend fun onEnded(context: Context?, app: VoIPCallAppsEnum) {
        currentStatus = VoIPCallStatusEnum.CALL_ENDED
        NotchAnimator.showCutCall()
        releaseAudio()
    }
}
