/*
 * Adapts an internal showcase loader to the core API, offering a suspending load and a
 * listener-based load. Both paths first convert the request and size with
 * CtvShowcaseTypesConverter. They then turn an internal ad into a core ad through
 * CoreInternalCtvShowcaseConverter.wrapAd, and an internal error into a core load error.
 * Listener-based loads are added to the internal loader's activeLoadings, which cancelLoading
 * walks to cancel each entry with CANCELLED.
 */
package com.yandex.ads.ctv.showcase

import android.annotation.SuppressLint
import android.content.Context

import com.yandex.ads.ctv.showcase.converter.CoreInternalCtvShowcaseConverter
import com.yandex.ads.ctv.showcase.converter.CtvShowcaseTypesConverter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import yads.AdRequestError
import yads.CtvShowcaseAd
import yads.CtvShowcaseAdLoadListener
import yads.LoadFailure
import yads.LoadSuccess
import yads.LoadingErrors
import yads.ShowcaseEnvironment
import yads.ShowcaseLoadRequest
import yads.ShowcaseLoader

class CoreCtvShowcaseAdLoader(context: Context) {

    private val internalLoader: ShowcaseLoader = ShowcaseLoader(context, ShowcaseEnvironment(context))

    private val converter = CoreInternalCtvShowcaseConverter()

    private val typesConverter = CtvShowcaseTypesConverter()

    fun cancelLoading() {
        // Iterates over a copy, so any change that cancel makes to activeLoadings does not disturb
        // the loop.
        for (loading in internalLoader.activeLoadings.toList()) {
            loading.cancel(LoadingErrors.CANCELLED)
        }
    }

    @SuppressLint("VisibleForTests")
    suspend fun loadAd(
        adRequest: CoreCtvShowcaseAdRequestData,
        adSize: CoreCtvShowcaseAdSize,
    ): CoreCtvShowcaseAdLoadResult {
        val internalRequest = typesConverter.toInternalRequest(adRequest)

        val internalSize = typesConverter.toInternalSize(adSize)

        // The internal loader is invoked on the main thread; Dispatchers.Main.immediate skips a
        // redispatch when the caller is already there.
        val result = withContext(Dispatchers.Main.immediate) {
            internalLoader(
                adRequest = internalRequest,
                adSize = internalSize,
            )
        }

        return when (result) {
            is LoadSuccess -> {
                // The cast expects a successful load to carry a CtvShowcaseAd; the failure branch
                // likewise expects an AdRequestError.
                val internalAd = result.value as CtvShowcaseAd

                val coreAd = converter.wrapAd(internalAd)

                CoreCtvShowcaseAdLoadResult.Success(coreAd)
            }
            is LoadFailure -> {
                val internalError = result.error as AdRequestError

                val coreError = typesConverter.toCoreLoadError(internalError)

                CoreCtvShowcaseAdLoadResult.Failure(coreError)
            }
        }
    }

    fun loadAd(
        adRequest: CoreCtvShowcaseAdRequestData,
        adSize: CoreCtvShowcaseAdSize,
        listener: CoreCtvShowcaseAdLoadListener,
    ) {
        val internalRequest = typesConverter.toInternalRequest(adRequest)

        val internalSize = typesConverter.toInternalSize(adSize)

        // Bridges internal callbacks to the caller's listener, converting the error or wrapping
        // the ad before passing it on.
        val internalListener = object : CtvShowcaseAdLoadListener {
            override fun onAdFailedToLoad(error: AdRequestError) {
                val coreError = typesConverter.toCoreLoadError(error)

                listener.onAdFailedToLoad(coreError)
            }

            override fun onAdLoaded(ad: CtvShowcaseAd) {
                val coreAd = converter.wrapAd(ad)

                listener.onAdLoaded(coreAd)
            }
        }

        ShowcaseLoadRequest::class

        val loading = ShowcaseLoadRequest(
            internalLoader.loadingContext,
            internalRequest,
            internalSize,
            internalLoader.loadingTracker,
        ).createLoading()
        // Tracked so that cancelLoading() can reach it.
        internalLoader.activeLoadings.add(loading)
        // The listener is attached before start(), so the loading has somewhere to report from the
        // moment it runs.
        loading.listenerHolder.listener = internalListener
        loading.start()
    }
}
