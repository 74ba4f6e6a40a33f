/*
 * Predicate on a notification, chosen by kind. Kind 0 tests for a screen or audio recorder. Any
 * other value tests for a call-category notification from a package containing com.facebook.orca.
 */
package app.notch

import android.service.notification.StatusBarNotification

class RecorderOrCallFilter(private val packageName: String?, private val notification: StatusBarNotification?, private val kind: Int) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return when (kind) {
            // Substring tests ignore case, so a package such as x.y.SoundRecorder matches. A null
            // package can still match through the screen_record channel id.
            0 -> (packageName != null && packageName.contains("screenrecorder", true)) || (packageName != null && packageName.contains("com.rsupport.mvagent", true)) || (packageName != null && packageName.contains("com.splendapps.voicerec", true)) || (packageName != null && packageName.contains("audiorecorder", true)) || (packageName != null && packageName.contains("soundrecorder", true)) || (packageName != null && packageName.contains("com.vivo.smartshot", true)) || (packageName != null && packageName.contains("glip.gg", true)) || (packageName != null && packageName.contains("voicerecorderai", true)) || (packageName != null && packageName.contains("com.screencam.recorder", true)) || notification?.notification?.channelId?.equals("screen_record", true) == true || (packageName != null && packageName.equals("com.rec.screen", true))
            else -> packageName != null && packageName.contains("com.facebook.orca", true) && notification?.notification?.category == "call"
        }
    }
}
