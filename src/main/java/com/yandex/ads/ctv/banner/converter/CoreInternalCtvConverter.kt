/*
 * Translates internal SDK results and ad data into the CTV core types returned to callers, and
 * wraps internal ads as CTV banner ads. Binding and click results map success to a singleton and
 * failure to a carrier of the error's code, description or mapped reason. Ad info and impression
 * data defer to the injected types converter. wrapAd hands each wrapper this same instance, which
 * the wrapper then uses for all of its conversions.
 */
package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvAdBindingFailure
import com.yandex.ads.ctv.banner.CoreCtvAdBindingResult
import com.yandex.ads.ctv.banner.CoreCtvAdClickFailureReason
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvBannerAd
import com.yandex.ads.ctv.banner.CoreCtvBannerAdInfo
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import yads.BindingError
import yads.BindingFailure
import yads.BindingResult
import yads.BindingSuccess
import yads.ClickFailure
import yads.ClickFailureType
import yads.ClickResult
import yads.ClickSuccess
import yads.InternalAd
import yads.InternalAdInfo
import yads.InternalImpressionData

@Suppress(
    "CyclomaticComplexMethod",
    "ReturnCount"
)
/**
 * Defaults to a fresh CtvBannerTypesConverter, which in turn defaults its own theme factory.
 */
class CoreInternalCtvConverter(
    private val typesConverter: CtvBannerTypesConverter = CtvBannerTypesConverter()
) {

    private fun toCoreBindingFailure(error: BindingError): CoreCtvAdBindingFailure {
        return CoreCtvAdBindingFailure(
            code = error.code,
            description = error.description
        )
    }

    /**
     * The when has no else branch, so adding a ClickFailureType value stops compilation until it
     * is mapped here. Each value maps to the core reason of the same name.
     */
    private fun toCoreClickFailureReason(reason: ClickFailureType): CoreCtvAdClickFailureReason {
        return when (reason) {
            ClickFailureType.CLICK_HANDLING_FAILED -> CoreCtvAdClickFailureReason.CLICK_HANDLING_FAILED
            ClickFailureType.URL_OPEN_FAILED -> CoreCtvAdClickFailureReason.URL_OPEN_FAILED
            ClickFailureType.DEEPLINK_OPEN_FAILED -> CoreCtvAdClickFailureReason.DEEPLINK_OPEN_FAILED
            ClickFailureType.EMPTY_CLICK_URL -> CoreCtvAdClickFailureReason.EMPTY_CLICK_URL
            ClickFailureType.NO_CLICK_HANDLER -> CoreCtvAdClickFailureReason.NO_CLICK_HANDLER
        }
    }

    fun toCoreAdInfo(info: InternalAdInfo): CoreCtvBannerAdInfo {
        return CoreCtvBannerAdInfo(
            id = info.id,
            responseAdSize = typesConverter.toCoreResponseAdSize(info.responseAdSize)
        )
    }

    fun toCoreBindingResult(result: BindingResult): CoreCtvAdBindingResult {
        return when (result) {
            is BindingSuccess -> CoreCtvAdBindingResult.Success
            is BindingFailure -> CoreCtvAdBindingResult.Failure(
                toCoreBindingFailure(result.error)
            )
        }
    }

    /**
     * For example, a ClickFailure with reason URL_OPEN_FAILED becomes Failure(reason =
     * URL_OPEN_FAILED, message = its description).
     */
    fun toCoreClickResult(result: ClickResult): CoreCtvAdClickResult {
        return when (result) {
            is ClickSuccess -> CoreCtvAdClickResult.Success
            is ClickFailure -> CoreCtvAdClickResult.Failure(
                reason = toCoreClickFailureReason(result.reason),
                message = result.description
            )
        }
    }

    fun toCoreImpressionData(impressionData: InternalImpressionData?): CoreCtvImpressionData? {
        return typesConverter.toCoreImpressionData(impressionData)
    }

    /**
     * Each call builds a new wrapper, so wrapping one internal ad twice gives two distinct
     * CoreCtvBannerAd objects that share it.
     */
    fun wrapAd(internalAd: InternalAd): CoreCtvBannerAd = CoreCtvBannerAdWrapper(internalAd, this)
}
