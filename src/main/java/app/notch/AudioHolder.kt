package app.notch

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Audio and call state of the island's call and panel controls. The audio manager, the speaker
 * state and the call start time are the ones AudioManagerHolder keeps.
 */
object AudioHolder {
    var audioManager: AudioManager?
        get() = AudioManagerHolder.audioManager
        set(value) { AudioManagerHolder.audioManager = value }
    var isSpeakerOn: Boolean
        get() = AudioManagerHolder.isSpeakerOn
        set(value) { AudioManagerHolder.isSpeakerOn = value }
    var callStartTime: Long
        get() = AudioManagerHolder.callStartTime
        set(value) { AudioManagerHolder.callStartTime = value }

    /** Package of the app whose call the island shows; its icon stands in for the contact photo. */
    @JvmField var packageName: String? = null
    /** Set once the user answered the ringing call from the island. */
    @JvmField var callReceived = false
    /** True while a call answered from the island is going on. */
    @JvmField var callActive = false
    @JvmField var handler: Handler? = null
    /** Periodic refresh of the ringer icon, posted on [handler]. */
    @JvmField var refreshRunnable: Runnable? = null

    /** Answers (true) or ends (false) the ringing call from the island's call buttons. */
    fun setCallState(context: Context, answer: Boolean) {
        callActive = answer
        CoroutineScope(Dispatchers.Main).launch { AnswerCallJob(context, answer) }
    }
}
