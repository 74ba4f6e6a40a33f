/*
 * Banner dimensions reported in a response, either fixed or flexible.
 */
package com.yandex.ads.ctv.banner

class CoreCtvBannerResponseAdSize(
    val width: Int,
    val height: Int,
    val sizeType: SizeType,
) {
    enum class SizeType {
        FIXED,
        FLEXIBLE,
    }
}
