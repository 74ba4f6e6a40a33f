package com.zentenix.notchscreenview.inapppurchaselibrary.enums

/** One-time (in-app) product or subscription. */
enum class ProductType {
    INAPP,
    SUBS
}
