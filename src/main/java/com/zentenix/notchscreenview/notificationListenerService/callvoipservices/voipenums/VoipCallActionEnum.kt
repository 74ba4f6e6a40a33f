package com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums

/** What the island's call buttons ask the calling app to do. */
enum class VoipCallActionEnum {
    Answer,
    EndCall
}
