/*
 * Requested banner dimensions, with either a fixed or a flexible sizing mode.
 */
package com.yandex.ads.ctv.banner

class CoreCtvBannerAdSize(
    val width: Int,
    val height: Int,
    val sizeType: SizeType,
) {
    enum class SizeType {
        FIXED,
        FLEXIBLE,
    }
}
