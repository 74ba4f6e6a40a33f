package com.zentenix.notchscreenview.inapppurchaselibrary.enums

/** Whether the store supports a billing feature on this device. */
enum class SupportState {
    SUPPORTED,
    NOT_SUPPORTED,
    DISCONNECTED
}
