/*
 * Maps values between the CTV core API types and the internal SDK types in both directions.
 * Impression data, load errors and response sizes go to core types, while request data and
 * requested sizes go to internal types. Each method copies fields one to one. The only
 * translations are the size-type enums and the optional preferred theme, which the injected theme
 * factory builds.
 */
package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvAdLoadError
import com.yandex.ads.ctv.banner.CoreCtvBannerAdRequestData
import com.yandex.ads.ctv.banner.CoreCtvBannerAdSize
import com.yandex.ads.ctv.banner.CoreCtvBannerResponseAdSize
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import yads.AdThemeFactory
import yads.InternalAdRequest
import yads.InternalAdSize
import yads.InternalImpressionData
import yads.InternalLoadError
import yads.InternalSizeType
import yads.ResponseAdSize
import yads.ResponseSizeType

/**
 * Conversion between internal SDK CTV types and CTV Core wrapper types
 */
@Suppress(
    "CyclomaticComplexMethod",
    "ReturnCount"
)
class CtvBannerTypesConverter(
    private val requestedAdThemeFactory: AdThemeFactory = AdThemeFactory()
) {

    /**
     * A null input gives null; otherwise only the data field is carried over, as rawData.
     */
    fun toCoreImpressionData(impressionData: InternalImpressionData?): CoreCtvImpressionData? {
        return impressionData?.let {
            CoreCtvImpressionData(
                rawData = impressionData.data
            )
        }
    }

    fun toCoreLoadError(error: InternalLoadError): CoreCtvAdLoadError {
        return CoreCtvAdLoadError(
            code = error.code,
            description = error.description,
            adUnitId = error.adUnitId,
            details = error.details
        )
    }

    /**
     * Width and height are copied unchanged, with no unit conversion. Only the size type is
     * translated, FIXED to FIXED and FLEXIBLE to FLEXIBLE.
     */
    fun toCoreResponseAdSize(responseAdSize: ResponseAdSize): CoreCtvBannerResponseAdSize {
        val widthInPixels = responseAdSize.width
        val heightInPixels = responseAdSize.height
        val sizeType = when (responseAdSize.sizeType) {
            ResponseSizeType.FIXED -> CoreCtvBannerResponseAdSize.SizeType.FIXED
            ResponseSizeType.FLEXIBLE -> CoreCtvBannerResponseAdSize.SizeType.FLEXIBLE
        }

        return CoreCtvBannerResponseAdSize(
            width = widthInPixels,
            height = heightInPixels,
            sizeType = sizeType
        )
    }

    /**
     * Every field is copied as it is except preferredTheme. A null theme stays null, and any other
     * theme is passed to the factory to build the internal theme object.
     */
    fun toInternalRequest(request: CoreCtvBannerAdRequestData): InternalAdRequest {
        return InternalAdRequest(
            adUnitId = request.adUnitId,
            contextQuery = request.contextQuery,
            contextTags = request.contextTags,
            age = request.age,
            gender = request.gender,
            location = request.location,
            parameters = request.parameters,
            biddingData = request.biddingData,
            preferredTheme = request.preferredTheme?.let { theme ->
                requestedAdThemeFactory.create(theme)
            },
        )
    }

    /**
     * Mirrors the response-size mapping in the request direction. For example, a 1280 by 720 FIXED
     * core size becomes InternalAdSize(width = 1280, height = 720, sizeType = FIXED).
     */
    fun toInternalSize(size: CoreCtvBannerAdSize): InternalAdSize {
        val sizeType = when (size.sizeType) {
            CoreCtvBannerAdSize.SizeType.FIXED -> InternalSizeType.FIXED
            CoreCtvBannerAdSize.SizeType.FLEXIBLE -> InternalSizeType.FLEXIBLE
        }
        return InternalAdSize(
            width = size.width,
            height = size.height,
            sizeType = sizeType
        )
    }
}
