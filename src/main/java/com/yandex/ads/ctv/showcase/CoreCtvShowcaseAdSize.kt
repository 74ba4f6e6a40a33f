package com.yandex.ads.ctv.showcase

/**
 * The representation of the widget size.
 * @constructor
 *
 * @param width The width of the ad.
 *
 * @param height The height of the ad.
 *
 * @param sizeType Desired size type (fixed or flexible).
 */
class CoreCtvShowcaseAdSize(
    val width: Int,
    val height: Int,
    val sizeType: SizeType,
) {
    /**
     * Requested size kind, mapped to the internal size by
     * CtvShowcaseTypesConverter.toInternalSize.
     */
    enum class SizeType {
        FIXED, FLEXIBLE
    }
}
