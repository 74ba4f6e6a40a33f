package com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums

/** State of a VoIP call as read from the calling app's notification. */
enum class VoIPCallStatusEnum {
    UNKNOWN,
    INCOMING,
    CALL_INITIATED,
    CALL_STARTED,
    ONGOING,
    ACTIVE,
    CALL_ENDED
}
