/*
 * Holds the island's background steps, where invoke maps a kind number to one step and only kinds
 * 7, 8 and 9 are wired, each pausing for a fixed time. The other functions read and write shared
 * state in the audio, media, notch-view and accessibility-service holders. Visibility changes are
 * copied into stored fields, and later checks read those fields rather than the views.
 */
package ads

import config.AdConfig
import android.view.Choreographer
import android.view.View
import app.call.notification.CallNotificationMonitor
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.notch.AudioManagerHolder
import app.notch.MediaHolder
import app.notch.NotchVisibility
import app.notch.NotchViewHolder
import kotlinx.coroutines.CoroutineScope

/**
 * The island's small background steps as one coroutine block: [kind] picks the step, numbered
 * from 1 in the order the steps are declared below. The outgoing-call timer runs 7, 8 and 9 (the
 * short, medium and long pauses) on the IO dispatcher. [arity] and [completion] are the decompiled
 * lambda's arity and continuation and are not used.
 */
class IslandCoroutine(
    @Suppress("UNUSED_PARAMETER") arity: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Any? {

    /**
     * Any other kind does nothing and returns Unit, so kind 1, for example, falls to else.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        7 -> pauseShort()
        8 -> pauseMedium()
        9 -> pauseLong()
        else -> Unit
    }
}

private suspend fun syncHelper() {
    // The decompiled body called CoroutineHelper.sync(), a member no class here has; no kind the
    // app starts reaches this step.
}

private suspend fun checkpoint() {
}

private suspend fun choreographer(): Choreographer = Choreographer.getInstance()

private suspend fun startCallMonitoring() {
    // The isMonitoring flag means a second call while monitoring changes nothing. The flag is set
    // before routing is reset and any earlier monitor job is cancelled.
    if (!CallNotificationMonitor.isMonitoring) {
        CallNotificationMonitor.isMonitoring = true
        CallNotificationMonitor.currentCallStatus = VoIPCallStatusEnum.ACTIVE
        AudioManagerHolder.resetRouting()
        CallNotificationMonitor.monitorJob?.cancel()
    }
}

private suspend fun isSpeakerOn(): Boolean =
    AudioManagerHolder.audioManager?.isSpeakerphoneOn?.not()?.not() ?: false

private suspend fun updateSpeakerState() {
    // Caches the speakerphone state in the holder, storing false if there is no audio manager.
    AudioManagerHolder.isSpeakerOn = AudioManagerHolder.audioManager?.isSpeakerphoneOn ?: false
}

private suspend fun pauseShort() {
    // Thread.sleep blocks the calling thread for 300 ms rather than suspending the coroutine.
    Thread.sleep(300)
}

private suspend fun pauseMedium() {
    Thread.sleep(500)
}

private suspend fun pauseLong() {
    Thread.sleep(800)
}

/**
 * Yields null if there is no media manager or if reading the cover image throws.
 */
private suspend fun loadCoverArt(): Any? = try {
    MediaHolder.mediaManager?.getCoverImageFromUri()
} catch (e: Exception) {
    null
}

private suspend fun isMusicPlaying(): Boolean = try {
    MediaHolder.mediaManager?.audioManager?.isMusicActive ?: false
} catch (e: Exception) {
    false
}

private suspend fun postBigMusicAnimation() =
    NotchViewHolder.bigMusicAnimation?.post(com.google.firebase.crashlytics.internal.concurrency.c_2(17))

private suspend fun hideNotchVisibility() {
    NotchVisibility.setVisible(false)
}

private suspend fun hideContainerLinear() {
    NotchViewHolder.containerLinear?.visibility = View.GONE
    // lastState mirrors the container's visibility so other code can read it without the view.
    NotchViewHolder.lastState = View.GONE
}

private suspend fun pinNotchVisibility() {
    NotchVisibility.setPinned(false)
}

private suspend fun showContainerLinear() {
    NotchViewHolder.containerLinear?.visibility = View.VISIBLE
    NotchViewHolder.lastState = View.VISIBLE
}

private suspend fun isCallOverlayShown(): Boolean {
    val context = MyAccesibilityService.context
    // True only if ads can be served, meaning the network is up or the pool holds ads, ads are
    // enabled, and the user has not removed ads, is not premium or extended, and is not ad-free.
    // Offline with an empty pool gives false.
    return (PopupSettingsStore.isNetworkConnected(context) || !GlobalSnapshot.adPool.isEmpty()) &&
           AdConfig.isAdsEnabled(false) &&
           !AppPrefs.hasRemovedAds(context) &&
           !AppPrefs.isPremiumOrExtended(context) &&
           !AdConfig.isAdFree(context)
}

private suspend fun hideBack2SmallRoundNotif() {
    // Reads the stored field rather than the view, so the field must match the view for this step
    // to act.
    if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE) {
        MyAccesibilityService.back2SmallRoundNotif?.visibility = View.GONE
        MyAccesibilityService.back2SmallRoundNotif_visibility = View.GONE
    }
}

private suspend fun hideBack3SmallRoundMusic() {
    if (MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
        MyAccesibilityService.back3SmallRoundMusic?.visibility = View.GONE
        MyAccesibilityService.back3SmallRoundMusic_visibility = View.GONE
        // Unpins the notch only when the music bubble was actually hidden.
        NotchVisibility.setPinned(false)
    }
}
