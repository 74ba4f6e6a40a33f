package com.zentenix.notchscreenview.inapppurchaselibrary.enums

/** Why a billing request failed. */
enum class ErrorType {
    CLIENT_DISCONNECTED,
    SUBSCRIPTION_NOT_AVAILABLE,
    BILLING_UNAVAILABLE,
    PURCHASE_FAILED
}
