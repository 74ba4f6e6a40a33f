/*
 * Maps internal binding results, click results, ad info and impression data to their core
 * counterparts, and wraps internal ads in a core wrapper. Size and impression conversions are
 * delegated to a CtvShowcaseTypesConverter, while binding errors and click failure reasons are
 * copied field by field here. wrapAd hands this instance to each wrapper, so the wrapper's later
 * conversions use the same converter.
 */
package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.banner.CoreCtvAdBindingFailure
import com.yandex.ads.ctv.banner.CoreCtvAdBindingResult
import com.yandex.ads.ctv.banner.CoreCtvAdClickFailureReason
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAd
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdInfo

import yads.BindingError
import yads.BindingFailure
import yads.BindingResult
import yads.BindingSuccess
import yads.ClickFailure
import yads.ClickFailureReason
import yads.ClickResult
import yads.ClickSuccess
import yads.CtvShowcaseAd
import yads.ImpressionData
import yads.ShowcaseAdInfo

/**
 * The types converter can be injected; by default a fresh one is created.
 */
internal class CoreInternalCtvShowcaseConverter(
    private val typesConverter: CtvShowcaseTypesConverter = CtvShowcaseTypesConverter(),
) {

    /**
     * Success maps to the shared Success object; a failure carries its errorId and message over
     * unchanged.
     */
    fun toCoreBindingResult(internalResult: BindingResult): CoreCtvAdBindingResult {
        return when (internalResult) {
            is BindingSuccess -> CoreCtvAdBindingResult.Success

            is BindingFailure -> {
                val internalFailure = internalResult.error
                val coreFailure = toCoreBindingFailure(internalFailure)
                CoreCtvAdBindingResult.Failure(coreFailure)
            }
        }
    }

    /**
     * Only the ad unit ID and the converted response size are carried into the core info.
     */
    fun toCoreAdInfo(internalData: ShowcaseAdInfo): CoreCtvShowcaseAdInfo {
        val responseAdSize = typesConverter.toCoreResponseAdSize(internalData.adSize)
        return CoreCtvShowcaseAdInfo(
            adUnitId = internalData.adUnitId,
            adSize = responseAdSize,
        )
    }

    /**
     * A click failure keeps its message and has its reason mapped one to one.
     */
    fun toCoreClickResult(internalResult: ClickResult): CoreCtvAdClickResult {
        return when (internalResult) {
            is ClickSuccess -> {
                CoreCtvAdClickResult.Success
            }

            is ClickFailure -> {
                CoreCtvAdClickResult.Failure(
                    reason = toCoreClickFailureReason(internalResult.reason),
                    message = internalResult.message
                )
            }
        }
    }

    fun toCoreImpressionData(internalData: ImpressionData): CoreCtvImpressionData {
        return typesConverter.toCoreImpressionData(internalData)
    }

    fun wrapAd(internalAd: CtvShowcaseAd): CoreCtvShowcaseAd {
        return CoreCtvShowcaseAdWrapper(
            internalAd = internalAd,
            converter = this,
        )
    }

    private fun toCoreBindingFailure(internalFailure: BindingError): CoreCtvAdBindingFailure {
        return CoreCtvAdBindingFailure(
            errorId = internalFailure.errorId,
            message = internalFailure.message,
        )
    }

    /**
     * Used as an expression, this when must cover every internal reason, so a new constant fails
     * compilation until it is mapped here.
     */
    private fun toCoreClickFailureReason(
        reason: ClickFailureReason,
    ): CoreCtvAdClickFailureReason = when (reason) {
        ClickFailureReason.CLICK_HANDLING_FAILED -> CoreCtvAdClickFailureReason.CLICK_HANDLING_FAILED
        ClickFailureReason.URL_OPEN_FAILED -> CoreCtvAdClickFailureReason.URL_OPEN_FAILED
        ClickFailureReason.DEEPLINK_OPEN_FAILED -> CoreCtvAdClickFailureReason.DEEPLINK_OPEN_FAILED
        ClickFailureReason.EMPTY_CLICK_URL -> CoreCtvAdClickFailureReason.EMPTY_CLICK_URL
        ClickFailureReason.NO_CLICK_HANDLER -> CoreCtvAdClickFailureReason.NO_CLICK_HANDLER
    }
}
