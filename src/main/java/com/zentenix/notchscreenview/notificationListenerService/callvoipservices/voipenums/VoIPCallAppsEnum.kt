package com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums

/** Messaging apps whose voice and video calls the island shows. */
enum class VoIPCallAppsEnum {
    WHATSAPP,
    FACEBOOK,
    TELEGRAM,
    ZALO
}
