package app.call.notification

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.keywords.KeywordMatcher
import app.keywords.PreferenceStore
import app.premium.ItemClickCallback
import com.zentenix.notchscreenview.callendservices.PhoneStateReceiver
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.service.voIpUtils.VoIPCallHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Follows the call notifications of the VoIP apps and of the phone's dialer: it reads each
 * notification's call state and starts the matching [NotchVoipStateJob] task. Each app keeps its
 * last state in its own field so a repeated notification is not shown twice: Facebook in
 * [nextCallStatus], Telegram in [previousCallStatus], WhatsApp in [initialCallStatus] (with the
 * caller in [lastText]) and Zalo in [recordedCallStatus].
 */
object CallNotificationMonitor {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var isMonitoring = false
    var currentCallStatus: VoIPCallStatusEnum? = null
    var nextCallStatus: VoIPCallStatusEnum? = null
    var previousCallStatus: VoIPCallStatusEnum? = null
    var initialCallStatus: VoIPCallStatusEnum? = null
    var recordedCallStatus: VoIPCallStatusEnum? = null
    var lastText: String? = null
    var startTime = 0L
    var callEndedTime = 0L

    /** The running poll of a call notification's timer, if any. */
    var monitorJob: Job? = null

    /**
     * WhatsApp's call states as HandleNotificationContinuation reads them from its call
     * notification: ringing, then running (a call that rang turns active when answered), and
     * ended from ItemClickCallback's removal branch.
     */
    private val whatsAppCallStates = object : CallNotifier {
        override fun onCallActive() = launchTask(10)
        override fun onCallEnded() = launchTask(if (initialCallStatus == VoIPCallStatusEnum.INCOMING) 8 else 11)
        override fun refresh() = launchTask(9)
    }

    /** Zalo / Facebook state writers (see ItemClickCallback's sync tasks), when registered. */
    var postedNotifier: ItemClickCallback? = null
    var incomingCallNotifier: ItemClickCallback? = null
    var chronometerNotifier: CallNotifier? = whatsAppCallStates
    var bigTextNotifier: CallNotifier? = null

    private var phoneReceiver: PhoneStateReceiver? = null

    /** VoIP calls are shown only while the call island is switched on and the overlay is up. */
    fun isCallOverlayActive(context: Context?): Boolean =
        PreferenceStore.isCallEnabled(context) && MyAccesibilityService.isServiceRunning()

    /**
     * Listens to phone state changes while the app runs (once per process), when the phone state
     * permission is granted.
     */
    fun registerPhoneListener(context: Context?) {
        val appContext = context?.applicationContext ?: return
        if (phoneReceiver != null) return
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) return
        try {
            val receiver = PhoneStateReceiver()
            ContextCompat.registerReceiver(
                appContext,
                receiver,
                IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
                ContextCompat.RECEIVER_EXPORTED
            )
            phoneReceiver = receiver
        } catch (e: Exception) {
        }
    }

    /**
     * Call state shown by a call notification: two actions with an answer label ring, one hang-up
     * or reject action is a running call, anything else is unknown.
     */
    private fun resolveStatus(sbn: StatusBarNotification): VoIPCallStatusEnum {
        val actions = sbn.notification?.actions ?: return VoIPCallStatusEnum.UNKNOWN
        val labels = actions.map { it.title.toString().lowercase() }
        return when {
            actions.size == 2 && labels.any { KeywordMatcher.isAnswerLabel(it) } -> VoIPCallStatusEnum.INCOMING
            actions.size == 1 && (KeywordMatcher.isHangUpText(labels[0]) || KeywordMatcher.isRejectCall(labels[0])) ->
                VoIPCallStatusEnum.ONGOING
            else -> VoIPCallStatusEnum.UNKNOWN
        }
    }

    private suspend fun runTask(context: Context?, task: Int) {
        val ctx = context ?: MyAccesibilityService.context ?: return
        NotchVoipStateJob(ctx, task).run()
    }

    private fun launchTask(task: Int) {
        scope.launch { runTask(null, task) }
    }

    /**
     * A posted notification: a VoIP app's call notification goes to that app's handler in
     * [ItemClickCallback] (Zalo, WhatsApp, Telegram, Messenger), which reads its caller and
     * actions and sets the island's call state. False for any other notification.
     */
    suspend fun onCallNotificationPosted(context: Context, sbn: StatusBarNotification): Boolean {
        val handler = ItemClickCallback(context)
        when {
            NotificationIconHelper.isZaloCall(sbn) -> handler.onNotificationPosted(sbn, true)
            NotificationIconHelper.isWhatsAppCall(sbn) -> handler.onNotificationRemoved(sbn, true)
            VoIPCallHelper.isTelegramCallNotification(sbn) -> handler.onChatNotification(sbn, true)
            NotificationIconHelper.isFacebookCall(sbn) -> handler.onNotificationSuspended(sbn, true)
            else -> return false
        }
        return true
    }

    /**
     * A Zalo call notification: ringing or running. A running call's timer is polled so the island
     * turns active when it starts counting.
     */
    suspend fun processCallNotification(context: Context?, sbn: StatusBarNotification): Unit {
        if (!NotificationIconHelper.isZaloCall(sbn)) return
        when (resolveStatus(sbn)) {
            VoIPCallStatusEnum.INCOMING -> runTask(context, 14)
            VoIPCallStatusEnum.ONGOING -> {
                runTask(context, 15)
                monitorJob?.cancel()
                monitorJob = scope.launch {
                    HandleNotificationContinuation(0, context, sbn).invoke()
                    if (recordedCallStatus != VoIPCallStatusEnum.ACTIVE) runTask(context, 12)
                }
            }
            else -> {}
        }
    }

    /** A Telegram call notification: ringing or running. */
    suspend fun updateVoipStatus(sbn: StatusBarNotification): Unit {
        if (sbn.packageName != "org.telegram.messenger") return
        when (resolveStatus(sbn)) {
            VoIPCallStatusEnum.INCOMING -> runTask(null, 6)
            VoIPCallStatusEnum.ONGOING -> runTask(null, 7)
            else -> {}
        }
    }

    /** A Messenger (Facebook) call notification: ringing or running. */
    suspend fun triggerCallAction(context: Context?, sbn: StatusBarNotification): Unit {
        if (!NotificationIconHelper.isFacebookCall(sbn)) return
        when (resolveStatus(sbn)) {
            VoIPCallStatusEnum.INCOMING -> runTask(context, 2)
            VoIPCallStatusEnum.ONGOING -> runTask(context, 3)
            else -> {}
        }
    }

    /**
     * A removed notification: when it was a VoIP app's call, that call has ended. Telegram's end is
     * only written while a Telegram call is known, for that call's own notification.
     */
    suspend fun processMessengerNotification(context: Context, sbn: StatusBarNotification) {
        when {
            NotificationIconHelper.isWhatsAppCall(sbn) -> runTask(context, 9)
            NotificationIconHelper.isFacebookCall(sbn) -> runTask(context, 1)
            NotificationIconHelper.isZaloCall(sbn) -> {
                monitorJob?.cancel()
                runTask(context, 13)
            }
            sbn.key == CallActionHelper.thirdCallInfo.sbn?.key && previousCallStatus != null -> {
                previousCallStatus = null
                runTask(context, 4)
            }
        }
    }

    /**
     * A running call in the phone's dialer: unless monitoring already runs, its notification timer
     * is polled until it starts counting.
     */
    suspend fun handleNdialOngoing(context: Context?, sbn: StatusBarNotification?) {
        if (sbn == null || isMonitoring) return
        monitorJob?.cancel()
        monitorJob = scope.launch {
            HandleNotificationContinuation(-1, context, sbn).invoke()
        }
    }
}
