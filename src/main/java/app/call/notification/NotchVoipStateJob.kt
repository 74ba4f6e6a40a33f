/*
 * Turns an integer task id into one notch action and runs it as a suspend block on a coroutine
 * scope. Ids 0–15 turn VoIP call notification events into VoipCallRepository.updateCallStatus
 * calls, and most of them first check a per-app status field in CallNotificationMonitor so a
 * repeated event with the same state makes only one update. Ids 16 and 21 read the newest call
 * record from the DAO and pass it to a block run on the main thread. Ids 17–20 drive notch views,
 * and any other id loads weather coordinates. All state is kept in shared singletons
 * (CallNotificationMonitor, VoipCallRepository, NotchController), so a handler's result depends on
 * what earlier runs left there.
 */
package app.call.notification

import com.zentenix.notchscreenview.helpers.AnalyticsHelper
import android.content.Context
import android.text.TextUtils
import app.callhistory.MultiCaseSuspendLambda
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum
import com.google.android.gms.location.LocationServices
import kotlin.jvm.internal.Ref.DoubleRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.DisablePopupsLoadCoroutine
import notch.AutoSlideHelper
import app.notch.BannerController
import app.notch.BorderUpdateLambda
import app.notch.DispatchSuspendLambda
import app.notch.MediaHolder
import app.notch.NotchAnimator
import notch.NotchController
import app.notch.SettingsLoader
import app.notch.ViewVisibility
import notch.VoipCallRepository
import notch.VoipOverlayController
import app.notch.WeatherFetchTask
import app.keywords.AppPrefs

/**
 * Implements suspend (CoroutineScope) -> Unit, so an instance can be handed straight to launch or
 * withContext as the block to run.
 */
class NotchVoipStateJob(
    private val context: Context,
    private val taskId: Int,
) : suspend (CoroutineScope) -> Unit {

    /** Launch form (context, completion, taskId); the completion is not used. */
    constructor(context: Context, @Suppress("UNUSED_PARAMETER") completion: Any?, taskId: Int) : this(context, taskId)

    /**
     * The scope argument is ignored, so launching the job and calling run() directly do the same
     * work.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    /**
     * Public so other code can run a task inline, as onIncomingLaunch does with id 5.
     */
    suspend fun run() {
        // Any id outside 0–21, negative ones included, falls through to weather loading; for
        // example, taskId 22 or -1 runs loadWeatherLocation.
        when (taskId) {
            0 -> onFacebookActive()
            1 -> onFacebookEnded()
            2 -> onFacebookIncoming()
            3 -> onFacebookOngoing()
            4 -> onTelegramEnded()
            5 -> onTelegramIncoming()
            6 -> onIncomingLaunch()
            7 -> onTelegramOngoing()
            8 -> onWhatsappActive()
            9 -> onWhatsappEnded()
            10 -> onWhatsappIncoming()
            11 -> onWhatsappOngoing()
            12 -> onZaloActive()
            13 -> onZaloEnded()
            14 -> onZaloIncoming()
            15 -> onZaloOngoing()
            16 -> loadLatestCallAndLaunch()
            17 -> onNotificationClick()
            18 -> redirectToMusicApp()
            19 -> showBannerVisible()
            20 -> resetLayoutsAndShowLottie()
            21 -> loadCallAndLaunch()
            else -> loadWeatherLocation()
        }
    }

    private suspend fun onFacebookActive() {
        // Returns before touching nextCallStatus, so an event that arrives while the overlay is
        // inactive leaves the stored state as it was.
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.ACTIVE
        // Suppresses duplicates: two ACTIVE events in a row give one update, and the second
        // returns here.
        if (CallNotificationMonitor.nextCallStatus == targetState) return
        CallNotificationMonitor.nextCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.FACEBOOK, targetState)
    }

    private suspend fun onFacebookEnded() {
        // Ended handlers never check the overlay, so a call end is still recorded after the
        // overlay has closed.
        val targetState = VoIPCallStatusEnum.CALL_ENDED
        if (CallNotificationMonitor.nextCallStatus == targetState) return
        CallNotificationMonitor.nextCallStatus = targetState
        // startTime is stamped only when the state actually changes to CALL_ENDED, not on repeated
        // end events.
        CallNotificationMonitor.startTime = System.currentTimeMillis()
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.FACEBOOK, targetState)
    }

    private suspend fun onFacebookIncoming() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.INCOMING
        if (CallNotificationMonitor.nextCallStatus == targetState) return
        CallNotificationMonitor.nextCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.FACEBOOK, targetState)
    }

    private suspend fun onFacebookOngoing() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.ONGOING
        val current = CallNotificationMonitor.nextCallStatus
        // ONGOING cannot replace INCOMING or ACTIVE. For example, INCOMING then ONGOING leaves
        // INCOMING stored with no update, while CALL_ENDED then ONGOING writes ONGOING.
        if (current == targetState || current == VoIPCallStatusEnum.INCOMING || current == VoIPCallStatusEnum.ACTIVE) return
        CallNotificationMonitor.nextCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.FACEBOOK, targetState)
    }

    private suspend fun onTelegramEnded() {
        // No guard and no stored state here: every ended or incoming event for this app writes an
        // update.
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.TELEGRAM, VoIPCallStatusEnum.CALL_ENDED)
    }

    private suspend fun onTelegramIncoming() {
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.TELEGRAM, VoIPCallStatusEnum.INCOMING)
    }

    private suspend fun onIncomingLaunch() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.INCOMING
        // Deduplicates on previousCallStatus, the same field that onTelegramOngoing uses.
        if (CallNotificationMonitor.previousCallStatus == targetState) return
        CallNotificationMonitor.previousCallStatus = targetState
        // The new scope's job is not a child of the caller, so this returns at once and cancelling
        // the caller does not cancel the update that id 5 performs.
        CoroutineScope(Dispatchers.IO).launch {
            NotchVoipStateJob(context, 5).run()
        }
    }

    private suspend fun onTelegramOngoing() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.ONGOING
        if (CallNotificationMonitor.previousCallStatus == targetState) return
        CallNotificationMonitor.previousCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.TELEGRAM, targetState)
    }

    private suspend fun onWhatsappActive() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.ACTIVE
        if (CallNotificationMonitor.initialCallStatus == targetState) return
        // A stored name that differs from the registry's current name counts as a different call.
        // For example, lastText "A" and registry "B" give CALL_ENDED with lastText cleared, and
        // the next ACTIVE event then stores "B" and sends ACTIVE.
        val callerName = CallAppRegistry.find(VoIPCallAppsEnum.WHATSAPP).name
        if (callerName != CallNotificationMonitor.lastText && CallNotificationMonitor.lastText != null) {
            CallNotificationMonitor.initialCallStatus = VoIPCallStatusEnum.CALL_ENDED
            CallNotificationMonitor.lastText = null
            VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.WHATSAPP, VoIPCallStatusEnum.CALL_ENDED)
        } else {
            CallNotificationMonitor.initialCallStatus = targetState
            // Stores the caller name so later events can detect a change of caller.
            CallNotificationMonitor.lastText = CallAppRegistry.find(VoIPCallAppsEnum.WHATSAPP).name
            VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.WHATSAPP, targetState)
        }
    }

    private suspend fun onWhatsappEnded() {
        // Resets both fields with no duplicate check, so every end event writes an update and the
        // next incoming event is never suppressed.
        CallNotificationMonitor.initialCallStatus = VoIPCallStatusEnum.CALL_ENDED
        CallNotificationMonitor.lastText = null
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.WHATSAPP, VoIPCallStatusEnum.CALL_ENDED)
    }

    private suspend fun onWhatsappIncoming() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val callerName = CallAppRegistry.find(VoIPCallAppsEnum.WHATSAPP).name
        val targetState = VoIPCallStatusEnum.INCOMING
        // Skips only when both state and name match, so a second caller arriving while INCOMING is
        // stored still triggers an update.
        if (CallNotificationMonitor.initialCallStatus == targetState && CallNotificationMonitor.lastText == callerName) return
        CallNotificationMonitor.lastText = callerName
        CallNotificationMonitor.initialCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.WHATSAPP, targetState)
    }

    private suspend fun onWhatsappOngoing() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.ONGOING
        val current = CallNotificationMonitor.initialCallStatus
        if (current == targetState || current == VoIPCallStatusEnum.INCOMING || current == VoIPCallStatusEnum.ACTIVE) return
        // Records the caller name as well, so a later ACTIVE event can compare against it.
        CallNotificationMonitor.lastText = CallAppRegistry.find(VoIPCallAppsEnum.WHATSAPP).name
        CallNotificationMonitor.initialCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.WHATSAPP, targetState)
    }

    private suspend fun onZaloActive() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.ACTIVE
        // This app's state is kept in recordedCallStatus, separate from the other apps' fields.
        if (CallNotificationMonitor.recordedCallStatus == targetState) return
        CallNotificationMonitor.recordedCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.ZALO, targetState)
    }

    private suspend fun onZaloEnded() {
        // Checked before the overlay would matter, so a repeated end keeps the first
        // callEndedTime.
        if (CallNotificationMonitor.recordedCallStatus == VoIPCallStatusEnum.CALL_ENDED) return
        CallNotificationMonitor.callEndedTime = System.currentTimeMillis()
        CallNotificationMonitor.recordedCallStatus = VoIPCallStatusEnum.CALL_ENDED
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.ZALO, VoIPCallStatusEnum.CALL_ENDED)
    }

    private suspend fun onZaloIncoming() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.INCOMING
        if (CallNotificationMonitor.recordedCallStatus == targetState) return
        CallNotificationMonitor.recordedCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.ZALO, targetState)
    }

    private suspend fun onZaloOngoing() {
        if (!CallNotificationMonitor.isCallOverlayActive(context)) return
        val targetState = VoIPCallStatusEnum.ONGOING
        val current = CallNotificationMonitor.recordedCallStatus
        if (current == targetState || current == VoIPCallStatusEnum.INCOMING || current == VoIPCallStatusEnum.ACTIVE) return
        CallNotificationMonitor.recordedCallStatus = targetState
        VoipCallRepository.updateCallStatus(context, VoIPCallAppsEnum.ZALO, targetState)
    }

    private suspend fun loadLatestCallAndLaunch() {
        try {
            // Newest row of call_history, if the DAO is ready
            val callDao = VoipCallRepository.callDao
            // first() suspends until the flow emits. If the DAO is null, firstRecord is null and
            // is still passed on.
            val firstRecord = callDao?.getLastCall()?.first()
            // The block runs on the main thread with the record, the context and the case number
            // 9.
            withContext(Dispatchers.Main, MultiCaseSuspendLambda(firstRecord, context, null, 9))
        } catch (ex: Exception) {
            // Any failure, including first() on a flow that completes empty, ends silently without
            // running the main-thread block.
            return
        }
    }

    private suspend fun onNotificationClick() {
        NotchController.handleNotificationClick(context)
    }

    private suspend fun redirectToMusicApp() {
        // 0 is View.VISIBLE, and a null layout compares as not equal to it, so nothing happens
        // unless the big layout is shown.
        if (NotchController.bigLayoutOuter?.visibility != 0) return
        AutoSlideHelper.resetAutoSlide(context)
        // TextUtils.isEmpty is true for both null and "", so with no stored package the open step
        // is skipped while the rest still runs.
        if (!TextUtils.isEmpty(MediaHolder.musicAppPackage)) {
            NotchController.openAppOrStore(context, MediaHolder.musicAppPackage!!)
        }
        com.bumptech.glide.d_2.O(context)
        AutoSlideHelper.stopAutohide(false)
        AnalyticsHelper.logEvent(context, "Notch", "RedirectToMusicApp")
        VoipOverlayController.updateVoIPOverlays(null)
    }

    private suspend fun showBannerVisible() {
        BannerController.makeBannerViewVisible(context)
        // Sets the progress bar to VISIBLE after the banner is shown; a null bar is skipped.
        NotchController.bigWeatherProgressBar?.visibility = 0
    }

    private suspend fun resetLayoutsAndShowLottie() {
        NotchController.inflateMapLayout(context)
        ViewVisibility.hideCGroup()
        ViewVisibility.hideV1Group()
        ViewVisibility.hideE2Group()
        ViewVisibility.hideV3Group()
        ViewVisibility.hideKAnimation()
        ViewVisibility.hideF4Group()
        ViewVisibility.hideR4Group()
        AutoSlideHelper.stopAutohide(false)
        // Setting 9 is read off the main thread, and its result must be a Boolean or the cast
        // throws.
        val shouldShowLottie = withContext(Dispatchers.IO) {
            SettingsLoader(9, context).run() as Boolean
        }
        if (!shouldShowLottie) return
        // Reached only when the setting is true; the map layout is set VISIBLE before the
        // direction animation starts.
        NotchController.mapMotionLayout?.visibility = 0
        NotchAnimator.showMapDirection()
        if (NotchController.motionContainer?.visibility == 0) {
            // 8 is View.GONE; a visible motion container is hidden and both its animations are
            // cancelled.
            NotchController.motionContainer?.visibility = 8
            NotchController.destinationAnimation?.cancelAnimation()
            NotchController.destinationMapAnimation?.cancelAnimation()
        }
    }

    private suspend fun loadCallAndLaunch() {
        // Creates the database and DAO on first use and stores them in the repository; id 16 skips
        // this step and, with a null DAO, passes a null record.
        if (VoipCallRepository.callDatabase == null) {
            VoipCallRepository.callDatabase =
                CallDatabase.getInstance(context)
        }
        if (VoipCallRepository.callDao == null) {
            VoipCallRepository.callDao = VoipCallRepository.callDatabase?.callDao()
        }
        try {
            val callDao = VoipCallRepository.callDao
            val firstRecord = callDao?.getLastCall()?.first()
            // Success and failure each run a different block on the main thread, so the caller's
            // UI is updated either way.
            withContext(Dispatchers.Main, androidx.room.f_2(firstRecord, null, 7))
        } catch (ex: Exception) {
            withContext(Dispatchers.Main, DispatchSuspendLambda(2, null, 1))
        }
    }

    private suspend fun loadWeatherLocation() {
        try {
            val currentLat =
                AppPrefs.getCurrentWeatherLatitude(context)?.toDoubleOrNull() ?: 0.0
            val currentLon =
                AppPrefs.getCurrentWeatherLongitude(context, "0.0")?.toDoubleOrNull() ?: 0.0
            val manualLat =
                AppPrefs.getWeatherManualLatitude(context, "51.4893335")?.toDoubleOrNull()
                    ?: 0.0
            val manualLon =
                AppPrefs.getWeatherManualLongitude(context, "-0.1440551")?.toDoubleOrNull()
                    ?: 0.0
            // Mutable holders seeded with the current coordinates and shared with the objects
            // called below, which can read or replace them.
            val latRef = DoubleRef().apply { element = currentLat }
            val lonRef = DoubleRef().apply { element = currentLon }
            // Three paths: auto-detect with permission uses the location client; auto-detect
            // without permission uses the stored coordinates; otherwise only the manual
            // coordinates are fetched.
            if (AppPrefs.isWeatherAutoDetect(context)) {
                val hasPermission = try {
                    // checkSelfPermission returns 0 for PERMISSION_GRANTED, and any exception
                    // counts as not granted.
                    androidx.core.content.ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.ACCESS_FINE_LOCATION"
                    ) == 0
                } catch (ex: Exception) {
                    false
                }
                if (hasPermission) {
                    val locationClient = LocationServices.getFusedLocationProviderClient(context)
                    withContext(Dispatchers.Main) {
                        DisablePopupsLoadCoroutine(2, context, locationClient, latRef, lonRef).invokeSuspend()
                    }
                    // Returning keeps the stored-coordinate block below from also running once the
                    // location client path has run.
                    return
                }
                // Without location permission the stored coordinates are used
                withContext(Dispatchers.Main) {
                    BorderUpdateLambda(latRef, lonRef, context, manualLat, manualLon).invoke()
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Manual mode passes only manualLat and manualLon; the current coordinates
                    // read above are unused here.
                    WeatherFetchTask().fetchForContext(context, manualLat, manualLon)
                }
            }
        } catch (ex: Exception) {
            // Weather location errors are ignored
        }
    }
}
