/*
 * Lets an internal banner ad be used as a CTV banner ad by binding it into a container's view
 * group through the registry in the ad's environment. bind moves the ad's registration to the new
 * group before binding and rolls it back on failure, while results, info and listener calls pass
 * through the shared converter.
 */
package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvAdBindingResult
import com.yandex.ads.ctv.banner.CoreCtvBannerAd
import com.yandex.ads.ctv.banner.CoreCtvBannerAdContainer
import com.yandex.ads.ctv.banner.CoreCtvBannerAdEventListener
import com.yandex.ads.ctv.banner.CoreCtvBannerAdInfo
import yads.BindingFailure
import yads.BindingSuccess
import yads.InternalAd
import yads.InternalBannerAd
import yads.ViewHelper

/**
 * Internal banner ad is bound to CTV banner container through its environment
 */
internal class CoreCtvBannerAdWrapper(
    private val internalAd: InternalAd,
    internal val converter: CoreInternalCtvConverter,
) : CoreCtvBannerAd {

    @Suppress("ReturnCount")
    override fun bind(container: CoreCtvBannerAdContainer): CoreCtvAdBindingResult {
        // The as cast throws ClassCastException when the wrapped ad is not an InternalBannerAd,
        // and getAdInfo and setAdEventListener cast the same way.
        val internalAd = internalAd as InternalBannerAd

        val viewGroup = container.viewGroup
        val registry = internalAd.environment.registry

        // Unbind other ad if any
        registry.getAd(viewGroup)?.let {
            // When the same ad is bound to its own container again this step is skipped, so only a
            // different ad is unbound and unregistered.
            if (it != internalAd) {
                it.unbind()
                it.environment.registry.unregisterAd(it)
            }
        }

        // Unregister this ad from its previous container, if any
        registry.unregisterAd(internalAd)

        // Register the ad for new container
        registry.registerAd(viewGroup, internalAd)
        // Runs after the new registration and before the group is cleared and bind is called, so
        // the ad starts unbound from any earlier view.
        internalAd.unbind()

        // Clean up the container itself, as we'll add view to it
        viewGroup.removeAllViews()

        val bindingResult = internalAd.bind(viewGroup)
        val result = when (val r = bindingResult.result) {
            is BindingSuccess -> {
                internalAd.view = bindingResult.param
                BindingSuccess
            }

            is BindingFailure -> {
                // On failure the registration, the returned view's binding and the group's
                // children are all undone, leaving the container empty with no ad registered for
                // it.
                registry.unregisterAd(internalAd)
                ViewHelper.unbind(bindingResult.param)
                viewGroup.removeAllViews()
                bindingResult.result
            }
        }

        return converter.toCoreBindingResult(result)
    }

    override fun getAdInfo(): CoreCtvBannerAdInfo {
        return converter.toCoreAdInfo((internalAd as InternalBannerAd).info)
    }

    override fun setAdEventListener(listener: CoreCtvBannerAdEventListener?) {
        (internalAd as InternalBannerAd).listener = listener?.let {
            // A null listener sets the internal listener to null; otherwise the wrapper gets both
            // the listener and this ad.
            CoreCtvBannerAdEventListenerWrapper(listener, this)
        }
    }
}
