/*
 * Reconciles the music round notch and the notification round notch, and returns whether one is
 * left at visibility 0. It first makes sure PopupSettingsStore.permissionPrefs is resolved, then
 * reads the multiple notch flag; with that flag off, both rounds are hidden and false is returned.
 * Otherwise the branch depends on whether all five small layouts are hidden, on the flag passed
 * in, and on a call notification with music enabled. The chosen branch either writes the music
 * stream volume through NotchStateManager or hides the music round and updates NotchController;
 * view changes run on the Main dispatcher.
 */
package app.notch

import android.content.Context
import android.media.AudioManager
import android.os.UserManager
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The flag acts differently in the two main branches: with every small layout hidden it must be
 * false for the call path, otherwise true alone is enough to show the volume.
 */
suspend fun notchVisibilityCoroutine2(isMusic2Close1coroutine: Boolean): Boolean {
    try {
        MyAccesibilityService.context?.let { ctx ->
            try {
                // Resolved once and cached in the shared store; later calls, and the repeat of
                // this block further down, skip the lookup while it is non-null.
                if (PopupSettingsStore.permissionPrefs == null) {
                    val userManager = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
                    val resolvedPrefs = when {
                        // Before the first unlock, credential-protected storage is unavailable, so
                        // the prefs come from the device-protected storage context; a null user
                        // manager takes that path too.
                        userManager?.isUserUnlocked == true ->
                            ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)

                        else ->
                            ctx.createDeviceProtectedStorageContext()
                                ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                    PopupSettingsStore.permissionPrefs = resolvedPrefs
                }
            } catch (_: Exception) { }
        }
        // If the prefs could not be resolved or the read throws, multiple notches count as
        // allowed.
        val isMultiNotchAllowed: Boolean = try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_multiple_notch", true) ?: true
        } catch (_: Exception) {
            true
        }

        // With a single notch allowed, any round notch at visibility 0 is hidden and the caller
        // gets false without further checks.
        if (!isMultiNotchAllowed) {
            if (MyAccesibilityService.back2SmallRoundNotif_visibility == 0) {
                withContext(Dispatchers.Main) { NotchStateManager.hideBack2SmallRoundNotif() }
            }
            if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0) {
                withContext(Dispatchers.Main) { NotchStateManager.hideBack3SmallRoundMusic() }
            }
            return false
        }

        // True only when none of the five small layouts has visibility 0; a single one at 0 sends
        // control to the else branch at the bottom.
        val allSmallLayoutsHidden = MyAccesibilityService.reSmallMapLayout_visibility != 0 &&
                MyAccesibilityService.relSmallStopWatchLayout_visibility != 0 &&
                MyAccesibilityService.relSmallScreenRecordLayout_visibility != 0 &&
                MyAccesibilityService.relSmallTimerLayout_visibility != 0 &&
                MyAccesibilityService.relSmallTorchLayout_visibility != 0
        if (allSmallLayoutsHidden) {
            // The flag must be false here, and a call notification needs a non-null key and the
            // isMusicEnabled preference, which defaults to true.
            val isMusicCall = !isMusic2Close1coroutine &&
                    NotificationTextHelper.key != null &&
                    NotificationTextHelper.isCallNotification &&
                    PreferenceStore.getBoolean(
                        MyAccesibilityService.context,
                        "isMusicEnabled",
                        true
                    )
            if (isMusicCall) {
                // Read on the IO dispatcher; with volume adjust off, the music round is hidden and
                // the notch updated with true, then control falls through to the final return.
                val isCallScreenEnabled = withContext(Dispatchers.IO) { !AppPrefs.isVolumeAdjustEnabled(MyAccesibilityService.context) }
                if (isCallScreenEnabled) {
                    if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0) {
                        withContext(Dispatchers.Main) { NotchStateManager.hideBack3SmallRoundMusic() }
                    }
                    NotchController.updateNotch(true)
                } else {
                    val latestNotificationList: Collection<NotificationData>? =
                        MyAccesibilityService.latestNotificationList
                    var showVolume = true
                    // Example: an empty list with idle music on, always off and the notch active
                    // gives showVolume = false || !true = false, so the music round is hidden
                    // below.
                    if (latestNotificationList == null || latestNotificationList.isEmpty()) {
                        showVolume = false
                        if (AppPrefs.isIdleMusicEnabled(MyAccesibilityService.context)) {
                            val isIdleMusicAlways = AppPrefs.isIdleMusicAlwaysEnabled(MyAccesibilityService.context)
                            val isNotchActive = NotchController.isNotchActive(MyAccesibilityService.context)
                            showVolume = isIdleMusicAlways || !isNotchActive
                        }
                    }
                    if (showVolume) {
                        // Volume text is written only while the music round notch is hidden and
                        // the screen is on.
                        if (MyAccesibilityService.back3SmallRoundMusic_visibility != 0 &&
                            NotchController.isDisplayReady(MyAccesibilityService.context)
                        ) {
                            // The audio manager is looked up once and kept in AudioManagerHolder;
                            // if it stays null the volume reads as 0.
                            if (AudioManagerHolder.audioManager == null) {
                                AudioManagerHolder.audioManager =
                                    MyAccesibilityService.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                            }
                            val currentVolume =
                                AudioManagerHolder.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                            MyAccesibilityService.context?.let { ctx ->
                                try {
                                    // Same lazy resolution as at the top, for the case where the
                                    // first attempt left permissionPrefs null.
                                    if (PopupSettingsStore.permissionPrefs == null) {
                                        val userManager = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
                                        val resolvedPrefs = when {
                                            userManager?.isUserUnlocked == true ->
                                                ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)

                                            else ->
                                                ctx.createDeviceProtectedStorageContext()
                                                    ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                                        }
                                        PopupSettingsStore.permissionPrefs = resolvedPrefs
                                    }
                                } catch (_: Exception) { }
                            }
                            // Defaults to false when the prefs are missing or the read throws, so
                            // the volume is then written regardless of hideTimestamp.
                            val isAutoHideAtUnused: Boolean = try {
                                PopupSettingsStore.permissionPrefs?.getBoolean("key_auto_hide_at_unused", false) ?: false
                            } catch (_: Exception) {
                                false
                            }
                            // With auto hide on, the volume is only shown once a hide time is set
                            if (!isAutoHideAtUnused || NotchController.hideTimestamp != -1L) {
                                withContext(Dispatchers.Main) { NotchStateManager.checkMusicPlayback(currentVolume) }
                            }
                        }
                        // The notification round is hidden whenever it is at visibility 0, whether
                        // or not the volume was written.
                        if (MyAccesibilityService.back2SmallRoundNotif_visibility == 0) {
                            withContext(Dispatchers.Main) { NotchStateManager.hideBack2SmallRoundNotif() }
                        }
                        // Returns here, bypassing the final return, so the result reflects only
                        // the music round: true when its visibility is 0.
                        return MyAccesibilityService.back3SmallRoundMusic_visibility == 0
                    } else {
                        if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0) {
                            withContext(Dispatchers.Main) { NotchStateManager.hideBack3SmallRoundMusic() }
                        }
                        // No volume to show, so the notch controller is updated with false and the
                        // function goes on to the final return.
                        NotchController.updateNotch(false)
                    }
                }
            } else {
                if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0) {
                    withContext(Dispatchers.Main) { NotchStateManager.hideBack3SmallRoundMusic() }
                }
                NotchController.updateNotch(false)
            }
        } else {
            // Here the flag alone is enough; otherwise the same call notification test applies,
            // but without the volume adjust, notification list or auto hide checks.
            val showVolume = isMusic2Close1coroutine || (
                    NotificationTextHelper.key != null &&
                            NotificationTextHelper.isCallNotification &&
                            PreferenceStore.getBoolean(
                                MyAccesibilityService.context,
                                "isMusicEnabled",
                                true
                            ))
            if (showVolume) {
                // Unlike the path above, no auto hide setting is consulted before writing the
                // volume.
                if (MyAccesibilityService.back3SmallRoundMusic_visibility != 0 &&
                    NotchController.isDisplayReady(MyAccesibilityService.context)
                ) {
                    if (AudioManagerHolder.audioManager == null) {
                        AudioManagerHolder.audioManager =
                            MyAccesibilityService.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    }
                    val currentVolume =
                        AudioManagerHolder.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                    withContext(Dispatchers.Main) { NotchStateManager.checkMusicPlayback(currentVolume) }
                }
                if (MyAccesibilityService.back2SmallRoundNotif_visibility == 0) {
                    withContext(Dispatchers.Main) { NotchStateManager.hideBack2SmallRoundNotif() }
                }
                return MyAccesibilityService.back3SmallRoundMusic_visibility == 0
            } else {
                if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0) {
                    withContext(Dispatchers.Main) { NotchStateManager.hideBack3SmallRoundMusic() }
                }
                NotchController.updateNotch(false)
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled caller stops here, instead of reaching the final
        // return as other errors do.
        throw e
    } catch (_: Exception) { }
    // Other exceptions above are swallowed, so any failure also ends here, returning true if either
    // round notch has visibility 0.
    return MyAccesibilityService.back3SmallRoundMusic_visibility == 0 ||
            MyAccesibilityService.back2SmallRoundNotif_visibility == 0
}
