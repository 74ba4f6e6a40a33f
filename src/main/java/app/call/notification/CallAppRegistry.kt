package app.call.notification

import app.notification.VoIPCallNotificationModel
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum

/** The call details gathered so far for each VoIP app. */
object CallAppRegistry {
    fun find(app: VoIPCallAppsEnum): VoIPCallNotificationModel = CallActionHelper.getCallInfo(app)
}
