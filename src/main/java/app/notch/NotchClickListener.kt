/*
 * Handles taps on the notch overlay: each listener is bound to one action code when it is built,
 * and onClick branches on that code in a single when. Most branches log an analytics event through
 * AdConfig, then update shared singleton state (NotchController, NotchViewHolder, MediaState and
 * similar holders) and queue UI work as coroutines on the main dispatcher or jobs on IO.
 * Coroutines on Dispatchers.Main are dispatched rather than run inline, so they run after onClick
 * returns. By then, state written later in the same branch is already set. Any action value
 * outside the companion's codes falls to the else branch. Exceptions in the call, music and
 * Bluetooth branches are caught and dropped, so a failure ends that branch without any sign.
 */
package app.notch

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.telecom.TelecomManager
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import config.AdConfig
import app.call.notification.CallActionHelper
import app.call.notification.NotchVoipStateJob
import app.keywords.AppPrefs
import app.notch.HideBackMusicTask
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BaseActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The action is fixed for the listener's life and should be one of the companion's constants. The
 * context parameter is used for logging, starting activities and jobs, while the call branches and
 * the feature-highlight flag use MyAccesibilityService.context instead.
 */
class NotchClickListener(val context: Context, val action:Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(action) {
            // Stamps the click time. Then, only if the answer-calls permission is granted, it
            // brings up the in-call screen with the dialpad shown and opens the content of the
            // stored call notification.
            CallLayoutPressWave -> {
                NotchController.lastClickTime = SystemClock.elapsedRealtime()
                AdConfig.logEvent(MyAccesibilityService.context, "Notch", "CallLayoutPressWave")
                try {
                    // When the service context is null, the safe call yields null and the cast to
                    // TelecomManager throws; the empty catch swallows it, so the tap does nothing.
                    val telecomManager = MyAccesibilityService.context?.getSystemService(
                        Context.TELECOM_SERVICE) as TelecomManager
                    val serviceContext = MyAccesibilityService.context
                    if (serviceContext != null && ContextCompat.checkSelfPermission(serviceContext, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                        telecomManager.showInCallScreen(true)
                        val callData = CallActionHelper.defaultCallInfo.sbn
                        CallActionHelper.openNotificationContent(context,  callData)
                    }
                } catch (e: Exception) {
                }
            }
            // Runs exactly the same steps as the wave branch above, with its own event name.
            CallLayoutPressEnd -> {
                NotchController.lastClickTime = SystemClock.elapsedRealtime()
                AdConfig.logEvent(MyAccesibilityService.context, "Notch", "CallLayoutPressEnd")
                try {
                    val telecomManager = MyAccesibilityService.context?.getSystemService(
                        Context.TELECOM_SERVICE) as TelecomManager
                    val serviceContext = MyAccesibilityService.context
                    if (serviceContext != null && ContextCompat.checkSelfPermission(serviceContext, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                        telecomManager.showInCallScreen(true)
                        val callData = CallActionHelper.defaultCallInfo.sbn
                        CallActionHelper.openNotificationContent(context, callData)
                    }
                } catch (e: Exception) {
                }
            }

            CloseWeather -> {
                AdConfig.logEvent(context, "Notch", "CloseWeather")
                // 0 is View.VISIBLE, so the group is hidden only while it is showing; a tap while
                // it is already hidden does nothing.
                if (NotchViewHolder.bigWeatherVisibility == 0) {
                    CoroutineScope(Dispatchers.Main).launch { ViewVisibility.hideBigWeatherGroup() }
                }
            }

            ManualRefreshOfWeather -> {
                AdConfig.logEvent(context, "Notch", "ManualRefreshOfWeather")
                // The job runs on IO, but the refresh time below is stamped at once, before the
                // job has finished.
                CoroutineScope(Dispatchers.IO).launch(
                    block = NotchVoipStateJob(context, null, 22)
                )
                NotchLayoutHolder.lastWeatherRefreshTime = SystemClock.elapsedRealtime()
            }

            WeatherRefreshAfterError -> {
                AdConfig.logEvent(context, "Notch", "WeatherRefreshAfterError")
                CoroutineScope(Dispatchers.Main).launch(
                    block = NotchVoipStateJob(context, null, 19)
                )
            }

            FlashBesideClick -> {
                // The flash click time is always stamped with wall-clock time, while the gap test
                // uses elapsedRealtime. Example: with the last animation at 10,000 ms, a tap at
                // 11,000 (gap 1000) shows nothing, and a tap at 11,300 (gap 1300) shows the flash
                // layout.
                FlashTimestampStore.lastFlashClickTime = System.currentTimeMillis()
                if (SystemClock.elapsedRealtime() - NotchAnimator2.lastAnimationTime >= 1200) {
                    AdConfig.logEvent(context, "Notch", "FlashBesideClick")
                    CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showFlashLayout() }
                }
            }

            FeatureHLClick_Common -> {
                AdConfig.logEvent(context, "Notch", "FeatureHLClick_Common")
                d_2.O(context)
                // The flag is stored under FeatureHighlightManager.currentFeature only when the highlight was
                // visible. The two steps after this block always run.
                if (NotchViewHolder.featureHighlightVisibility == 0) {
                    AppPrefs.setBoolean(MyAccesibilityService.context, FeatureHighlightManager.currentFeature, true)
                    CoroutineScope(Dispatchers.Main).launch { FeatureHighlightJob().invoke() }
                }
                // Runs on every tap, as does the posted BatteryRedirect, which the main looper
                // runs 500 ms later.
                BaseActivity.lastRemoteCallTime = 0
                Handler(Looper.getMainLooper()).postDelayed(BatteryRedirect(context, 5), 500)
            }

            CloseMapNavigationPopup -> {
                // Navigation is marked inactive before the find-direction layout is queued, so
                // that coroutine already sees it as false.
                NotchController.navigationActive = false
                AdConfig.logEvent(context, "Notch", "CloseMapNavigationPopup")
                d_2.O(context)
                CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showFindDirectionLayout() }
            }

            DoneDestinationPopup -> {
                AdConfig.logEvent(context, "Notch", "DoneDestinationPopup")
                d_2.O(context)
                CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showFindDirectionLayout() }
                // Both flags are written before either queued coroutine runs, since each launch
                // waits its turn on the main looper. The find-direction layout is queued before
                // the map layout.
                NotchController.destinationPopupShown = false
                NotchController.navigationActive = true
                NotchController.setExpanded(false)
                CoroutineScope(Dispatchers.Main).launch { NotchStateManager.showMapLayout() }
            }

            StartRecord -> {
                AdConfig.logEvent(context, "NotchScreenRecord", "Press")

                CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showScreenRecordingEnd() }
                // Runs synchronously, so it executes before the screen-recording layout coroutine
                // queued just above.
                NotchViewHolder.handleScreenRecord("View")
            }

            StopRecord -> {
                AdConfig.logEvent(context, "NotchScreenRecord", "Stop")
                d_2.O(context)
                // Queues the same end layout as StartRecord but makes no handleScreenRecord call.
                CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showScreenRecordingEnd() }
            }

            CustomizeButton -> {
                AdConfig.logEvent(context, "Notch", "WelcomeCustomizeButton")
                d_2.O(context)
                // The welcome group is animated out only while it is visible (0); the redirect at
                // the end of this branch runs either way.
                if (NotchViewHolder.welcomeVisibility == 0) {
                    NotchLayoutAnimator.lastWelcomeClickTime = SystemClock.elapsedRealtime()
                    // Snaps the motion layout to its end state if it is elsewhere, so the
                    // animation below always starts from the same state.
                    if (NotchViewHolder.welcomeMotionLayout != null && NotchViewHolder.welcomeMotionLayout?.currentState != R.id.end) {
                        NotchViewHolder.welcomeMotionLayout?.jumpToState(R.id.end)
                    }
                    // 8 is View.GONE. It is recorded before the animation, so a repeated tap skips
                    // this block.
                    NotchViewHolder.welcomeVisibility = 8
                    MotionAnimHelper.animate(
                        NotchViewHolder.welcomeMotionLayout ,
                        NotchViewHolder.welcomeContent ,
                        NotchViewHolder.welcomeRoot ,
                        false ,
                        MotionAnimEnum.COMPLETED ,
                        null
                    )
                }
                // Posted with no delay, so it runs on the main looper after this handler returns.
                Handler(Looper.getMainLooper()).post(BatteryRedirect(context, 7))
            }

            CloseWelcomeNotification -> {
                AdConfig.logEvent(context, "Notch", "CloseWelcomeNotification")
                d_2.O(context)
                NotchController.setExpanded(false)
                CoroutineScope(Dispatchers.Main).launch { NotificationCleanupTask.closeWelcome() }
            }

            TimerBigResetButton -> {
                AdConfig.logEvent(context, "Notch", "TimerBigResetButton")
                d_2.O(context)
                CoroutineScope(Dispatchers.Main).launch { NotificationCleanupTask.resetTimer() }
            }

            CloseFeatureHL -> {
                AdConfig.logEvent(context, "Notch", "FeatureHL_Close")
                d_2.O(context)
                // Same guarded step as FeatureHLClick_Common, without the lastRemoteCallTime reset
                // and the delayed redirect.
                if (NotchViewHolder.featureHighlightVisibility == 0) {
                    AppPrefs.setBoolean(MyAccesibilityService.context, FeatureHighlightManager.currentFeature, true)
                    CoroutineScope(Dispatchers.Main).launch { FeatureHighlightJob().invoke() }
                }
            }

            BigTimerPress -> {
                AdConfig.logEvent(context, "Notch", "TimerBigPress")
                NotchController.setExpanded(false)
                CoroutineScope(Dispatchers.Main).launch { NotificationCleanupTask.refreshTimerView() }
            }

            BigTimerAddButton -> {
                AdConfig.logEvent(context, "Notch", "TimerBigAddButton")
                d_2.O(context)
                NotchViewHolder.sendTimerAction("Add")
            }

            BigTimerPauseButton -> {
                AdConfig.logEvent(context, "Notch", "TimerBigPauseButton")
                d_2.O(context)
                NotchViewHolder.sendTimerAction("Pause")
                // Swaps pause for resume at once. The resume branch below sends its action but
                // does not swap the buttons back.
                NotchViewHolder.timerPauseButton?.visibility = View.GONE
                NotchViewHolder.timerResumeButton?.visibility = View.VISIBLE
            }

            BigTimerResumeButton -> {
                AdConfig.logEvent(context, "Notch", "TimerBigResumeButton")
                d_2.O(context)
                NotchViewHolder.sendTimerAction("Resume")
            }

            MusicBigHideButton -> {
                AdConfig.logEvent(context, "Notch", "MusicBig_hideButton")
                NotchController.onMusicControl(context)
                NotchController.setExpanded(false)
                // The wave is made transparent only when the music view is minimized; otherwise
                // its alpha is left alone before the hide layout is queued.
                if (NotchController.isMusicMinimized) {
                    NotchViewHolder.musicWaveAnimation?.alpha = 0.0f
                }
                CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showMusicLayout("Hide") }
            }

            MusicPlay -> {
                NotchController.onMusicControl(context)
                NotchController.lastPlayPauseTime = System.currentTimeMillis()
                try {
                    val mediaManager = MediaState.mediaManager

                    if (mediaManager != null) {

                        // The branch follows whether the system reports music playing. A null
                        // audioManager counts as not playing, and a null mediaManager goes
                        // straight to the play path below.
                        val isMusicCurrentlyActive = mediaManager.audioManager?.isMusicActive ?: false
                        if (isMusicCurrentlyActive) {
                            // Fade the button out, then swap in the play icon
                            val playPauseButton = NotchViewHolder.playPauseButton
                            val imgPlayMusic = R.drawable.img_play_music
                            if (playPauseButton != null) {
                                // The fade lasts 100 ms. ViewEndAction, given the button and the
                                // drawable id, runs when the fade ends.
                                playPauseButton.animate().alpha(0.0f).setDuration(100)
                                    .withEndAction(ViewEndAction(playPauseButton, imgPlayMusic, 5)).start()
                            }

                            AdConfig.logEvent(context, "Notch", "Music_Pause")
                            MediaState.mediaManager?.pause()
                            // The pause path sends pause, shows the idle state, marks the animator
                            // paused, queues HideBackMusicTask and stops the wave at progress 0 if
                            // it is running.
                            NotchAnimator2.showIdleState(false)

                            NotchAnimator2.setPaused(true)
                            CoroutineScope(Dispatchers.Main).launch { HideBackMusicTask()() }

                            if (MediaState.isWaveAnimating) {
                                NotchViewHolder.musicWaveAnimation?.setProgress(0.0f)
                                NotchViewHolder.musicWaveAnimation?.pauseAnimation()
                                MediaState.isWaveAnimating = false
                            }
                            // Returning here keeps the play steps below from running after a
                            // pause.
                            return
                        }
                    }


                    val playPauseButton = NotchViewHolder.playPauseButton
                    val imgPauseMusic = R.drawable.img_pause_music
                    if (playPauseButton != null) {
                        playPauseButton.animate().alpha(0.0f).setDuration(100)
                            .withEndAction(ViewEndAction(playPauseButton, imgPauseMusic, 5)).start()
                    }

                    AdConfig.logEvent(context, "Notch", "Music_Play")
                    MediaState.mediaManager?.play()

                    // The AudioManager is fetched once and kept in AudioManagerHolder. If the cast
                    // fails it stays null, and a null volume counts as inactive.
                    AudioManagerHolder.audioManager = AudioManagerHolder.audioManager ?: (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
                    val mainVolume = AudioManagerHolder.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // Example: with music volume 0, isVolumeActive is false, so the else branch
                    // shows the idle state and stops the wave even though play() was sent.
                    val isVolumeActive = mainVolume != null && mainVolume > 0

                    if (isVolumeActive) {
                        // With volume up, a preference chooses between the wave and idle states.
                        // The wave animation itself is started below either way.
                        if (AppPrefs.isPlayAnimationEnabled(context)) {
                            NotchAnimator2.showWaveState(false)
                        } else {
                            NotchAnimator2.showIdleState(false)
                        }
                        if (!MediaState.isWaveAnimating) {
                            // post delays the start until the view's queue runs, and the flag is
                            // checked again inside because another tap may have started the wave
                            // meanwhile. The wave always restarts at progress 0. If the view is
                            // null, nothing is posted and the flag stays false.
                            NotchViewHolder.musicWaveAnimation?.post {
                                var loadState = 0f
                                if (!MediaState.isWaveAnimating) {
                                    NotchViewHolder.musicWaveAnimation?.progress = loadState
                                    NotchViewHolder.musicWaveAnimation?.resumeAnimation()
                                    MediaState.isWaveAnimating = true
                                }
                            }
                        }
                    } else {
                        NotchAnimator2.showIdleState(false)
                        if (MediaState.isWaveAnimating) {
                            NotchViewHolder.musicWaveAnimation?.setProgress(0.0f)
                            NotchViewHolder.musicWaveAnimation?.pauseAnimation()
                            MediaState.isWaveAnimating = false
                        }
                    }
                } catch (e: Exception) {
                }

            }

            MusicNext -> {
                NotchController.onMusicControl(context)
                AdConfig.logEvent(context, "Notch", "Music_Next")
                try {
                    val mediaManager = MediaState.mediaManager
                    // The title is saved before skipping, so lastTitle holds the track that was
                    // playing. A media refresh follows on IO, and the wave is stopped and reset to
                    // 0.
                    MediaState.lastTitle = mediaManager?.title
                    mediaManager?.next()

                    CoroutineScope(Dispatchers.IO).launch { MediaHolder.updateMedia() }

                    if (MediaState.isWaveAnimating) {
                        NotchViewHolder.musicWaveAnimation?.setProgress(0.0f)
                        NotchViewHolder.musicWaveAnimation?.pauseAnimation()
                        MediaState.isWaveAnimating = false
                    }
                } catch (e: Exception) {

                }
            }
            MusicPrev -> {
                NotchController.onMusicControl(context)
                AdConfig.logEvent(context, "Notch", "Music_Previous")
                try {
                    val mediaManager = MediaState.mediaManager
                    // Same steps as MusicNext, but no media refresh is launched.
                    MediaState.lastTitle = mediaManager?.title
                    mediaManager?.prev()
                    if (MediaState.isWaveAnimating) {
                        NotchViewHolder.musicWaveAnimation?.setProgress(0.0f)
                        NotchViewHolder.musicWaveAnimation?.pauseAnimation()
                        MediaState.isWaveAnimating = false
                    }
                } catch (e: Exception) {

                }
            }
            MusicDuration -> {
                AdConfig.logEvent(context, "Notch", "Music_Duration")
                NotchController.onMusicControl(context)
                NotchController.setExpanded(false)
                try {
                    // Toggles between the full length and the remaining time
                    if (MediaState.showRemaining) {
                        MediaState.showRemaining = false
                        NotchViewHolder.durationText?.text = c_2.n(MediaState.mediaManager?.progressFull)
                    } else {
                        MediaState.showRemaining = true
                        // Each part defaults to 0 when the manager or its value is null. Example:
                        // full 240000 and position 90000 give 150000, which is passed to c_2.n and
                        // shown with a leading minus sign.
                        val remainingTime = (MediaState.mediaManager?.progressFull ?: 0L) - (MediaState.mediaManager?.currentPosition
                            ?: 0L)
                        NotchViewHolder.durationText?.text = "-" + c_2.n(remainingTime)
                    }
                } catch (e: Exception) {

                }
            }
            BluetoothConnectPress -> {
                AdConfig.logEvent(context, "NotchBluetooth", "Press")
                try {
                    // The Bluetooth group is hidden before the settings screen is opened. A
                    // failure to start the activity is caught, so the group stays hidden.
                    NotchAnimator3.hideBluetoothGroup()
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // NEW_TASK is required because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {

                }
            }
            BluetoothEmptyPress -> {
                // Unlike the other branches, this one logs no event.
                CoroutineScope(Dispatchers.Main).launch(
                    block = NotchVoipStateJob(context, null, 18)
                )
            }
            MusicRedirectAfterExitCheck -> {
                NotchController.onMusicControl(context)
                // The music app is opened only when a package name is known. The log and the
                // delayed redirect run either way.
                if (!TextUtils.isEmpty(MediaState.musicPackage)) {
                    NotchViewHolder.openMusicApp(context, MediaState.musicPackage.orEmpty())
                }
                AdConfig.logEvent(context, "Notch", "RedirectToMusicApp")
                Handler(Looper.getMainLooper()).postDelayed(BatteryRedirect(context, 6), 500)
            }
            CloseExpiryNotification -> {
                AdConfig.logEvent(context, "Notch", "CloseExpiryNotification")
                d_2.O(context)
                NotchController.setExpanded(false)
                CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showExpiryLayout() }
            }
            LockedFeaturesClick -> {
                // Runs the unlock button's own click handling first, if that view exists, then
                // logs and calls showUnlockFeatures(false).
                NotchViewHolder.unlockFeaturesButton?.performClick()
                AdConfig.logEvent(context, "Notch", "UnlockFeaturesButtonPress")
                NotchController
                    .showUnlockFeatures(false)
            }
            else -> {
                // Reached by any action value not listed above, such as -1 or 29.
                AdConfig.logEvent(context, "Notch_quick", "CallHistory")
                CoroutineScope(Dispatchers.IO).launch(
                    block = NotchVoipStateJob(context, null, 16)
                )
            }
        }
    }

    /**
     * Codes passed as action. They run from 0 to 28 with no gaps, and each has its own branch in
     * onClick.
     */
    companion object {
        const val CallLayoutPressWave = 0
        const val CallLayoutPressEnd = 1
        const val CloseWeather = 2
        const val ManualRefreshOfWeather = 3
        const val WeatherRefreshAfterError = 4
        const val FlashBesideClick = 5
        const val FeatureHLClick_Common = 6
        const val CloseMapNavigationPopup = 7
        const val DoneDestinationPopup = 8
        const val StartRecord = 9
        const val StopRecord = 10
        const val CustomizeButton = 11
        const val CloseWelcomeNotification = 12
        const val TimerBigResetButton = 13
        const val CloseFeatureHL = 14
        const val BigTimerPress = 15
        const val BigTimerAddButton = 16
        const val BigTimerPauseButton = 17
        const val BigTimerResumeButton = 18
        const val MusicBigHideButton = 19
        const val MusicPlay = 20
        const val MusicNext = 21
        const val MusicPrev = 22
        const val MusicDuration = 23
        const val BluetoothConnectPress = 24
        const val BluetoothEmptyPress = 25
        const val MusicRedirectAfterExitCheck = 26
        const val CloseExpiryNotification = 27
        const val LockedFeaturesClick = 28
    }

}
