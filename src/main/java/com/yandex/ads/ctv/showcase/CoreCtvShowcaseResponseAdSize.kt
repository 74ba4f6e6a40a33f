package com.yandex.ads.ctv.showcase

/**
 * The representation of the widget size.
 * @constructor
 *
 * @param width The width of the ad.
 *
 * @param height The height of the ad.
 *
 * @param sizeType Received size type (fixed or flexible).
 */
class CoreCtvShowcaseResponseAdSize(
    val width: Int,
    val height: Int,
    val sizeType: SizeType,
) {
    /**
     * Size kind reported back in the ad info, built by toCoreResponseAdSize.
     */
    enum class SizeType {
        FIXED, FLEXIBLE
    }
}
