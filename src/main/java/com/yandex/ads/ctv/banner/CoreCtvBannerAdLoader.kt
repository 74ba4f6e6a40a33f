/*
 * Loads CTV banner ads by converting the core request and size into internal types, delegating to
 * an InternalAdLoader and converting the result back. There are two entry points: a suspend loadAd
 * that returns a result value, and a callback loadAd that forwards to a
 * CoreCtvBannerAdLoadListener. Loaded ads go through converter.wrapAd, and errors go through
 * typesConverter.toCoreLoadError. cancelLoading works directly on the internal loader's pending
 * continuations and load requests, then empties both.
 */
package com.yandex.ads.ctv.banner

import android.content.Context

import com.yandex.ads.ctv.banner.converter.CoreInternalCtvConverter
import com.yandex.ads.ctv.banner.converter.CtvBannerTypesConverter

import yads.InternalAd
import yads.InternalAdLoadListener
import yads.InternalAdLoader
import yads.InternalLoadError
import yads.InternalLoadFailure
import yads.InternalLoadSuccess
import yads.InternalLoaderDependencies

class CoreCtvBannerAdLoader(
    context: Context,
) {
    private val internalLoader = InternalAdLoader(context, InternalLoaderDependencies(context))
    private val converter = CoreInternalCtvConverter()
    private val typesConverter = CtvBannerTypesConverter()

    fun cancelLoading() {
        // Iterates over a copy so the collection can be cleared afterward, and cancels only the
        // continuations that are still active.
        for (continuation in internalLoader.continuations.toList()) {
            if (continuation.isActive) {
                continuation.cancel()
            }
        }
        internalLoader.continuations.clear()
        for (request in internalLoader.loadRequests.toList()) {
            request.cancel()
        }
        internalLoader.loadRequests.clear()
    }

    suspend fun loadAd(
        adRequest: CoreCtvBannerAdRequestData,
        adSize: CoreCtvBannerAdSize,
    ): CoreCtvBannerAdLoadResult {
        // Each internal result type maps to the matching core result variant.
        return when (
            val result = internalLoader.loadAd(
                adRequest = typesConverter.toInternalRequest(adRequest),
                adSize = typesConverter.toInternalSize(adSize),
            )
        ) {
            is InternalLoadSuccess -> CoreCtvBannerAdLoadResult.Success(
                value = converter.wrapAd(result.value)
            )
            is InternalLoadFailure -> CoreCtvBannerAdLoadResult.Failure(
                error = typesConverter.toCoreLoadError(result.error)
            )
        }
    }

    fun loadAd(
        adRequest: CoreCtvBannerAdRequestData,
        adSize: CoreCtvBannerAdSize,
        listener: CoreCtvBannerAdLoadListener,
    ) {
        internalLoader.loadAd(
            adRequest = typesConverter.toInternalRequest(adRequest),
            adSize = typesConverter.toInternalSize(adSize),
            listener = object : InternalAdLoadListener {
                // Adapts internal callbacks to the caller's listener, converting the ad or the
                // error on the way.
                override fun onAdLoaded(ad: InternalAd) {
                    listener.onAdLoaded(converter.wrapAd(ad))
                }

                override fun onAdFailedToLoad(error: InternalLoadError) {
                    listener.onAdFailedToLoad(typesConverter.toCoreLoadError(error))
                }
            }
        )
    }
}
