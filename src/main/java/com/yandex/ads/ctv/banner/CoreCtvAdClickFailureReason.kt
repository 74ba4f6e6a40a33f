/*
 * Categories describing why handling a click on a CTV ad failed.
 */
package com.yandex.ads.ctv.banner

enum class CoreCtvAdClickFailureReason {
    CLICK_HANDLING_FAILED,
    URL_OPEN_FAILED,
    DEEPLINK_OPEN_FAILED,
    EMPTY_CLICK_URL,
    NO_CLICK_HANDLER,
}
