/*
 * Exposes an internal showcase ad through the core ad interface and binds it into full-size and
 * preview containers. Both bind methods follow the same order. They read any ad already registered
 * for the container under ShowcaseBindingRegistry.LOCK and unbind that other ad. They then empty
 * every container this ad was registered for, plus the target, register the new binding and
 * render. On failure they undo the registration and empty the containers again. Results, ad info
 * and event callbacks pass through the shared CoreInternalCtvShowcaseConverter, so callers only
 * see core types.
 */
package com.yandex.ads.ctv.showcase.converter

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.MainThread

import com.yandex.ads.ctv.banner.CoreCtvAdBindingResult
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAd
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdContainer
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdEventListener
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdInfo
import com.yandex.ads.ctv.showcase.CoreCtvShowcasePreviewAdContainer

import yads.BindingErrorType
import yads.BindingFailure
import yads.BindingSuccess
import yads.CtvShowcaseAd
import yads.CtvShowcaseAdImpl
import yads.DesignContent
import yads.DesignType
import yads.PreviewRenderResult
import yads.ShowcaseAdView
import yads.ShowcaseBindingRegistry
import yads.ShowcasePreviewView

private class CoreCtvShowcaseAdWrapper(
    private val internalAd: CtvShowcaseAd,
    private val converter: CoreInternalCtvShowcaseConverter,
) : CoreCtvShowcaseAd {

    /**
     * Assumes the wrapped ad is a CtvShowcaseAdImpl. Example: an ad shown in containers X and Y
     * and now bound to Z leaves X, Y and Z emptied, with the ad registered for Z before rendering.
     */
    @MainThread
    @SuppressLint("VisibleForTests")
    override fun bindAd(container: CoreCtvShowcaseAdContainer): CoreCtvAdBindingResult {
        val internalAd = this.internalAd as CtvShowcaseAdImpl
        val viewGroup = container.viewGroup
        val bindingController = internalAd.bindingController
        val registry = bindingController.registry

        val previousAd = synchronized(ShowcaseBindingRegistry.LOCK) {
            registry.adContainers[viewGroup] as CtvShowcaseAdImpl?
        }
        // Only a different ad is unbound here; rebinding the same ad is handled by the loop below,
        // whose toSet keeps the target from being cleared twice.
        if (previousAd != null && previousAd !== internalAd) {
            bindingController.registry.unbindAd(previousAd)
        }

        // Clears every container the ad was bound to, together with the target one.
        for (view in (bindingController.registry.unbindAd(internalAd) + viewGroup).toSet()) {
            // Entries that are not ViewGroups are skipped; an ad view at index 0 is destroyed
            // before the children are removed.
            val group = view as? ViewGroup ?: continue
            (group.getChildAt(0) as? ShowcaseAdView)?.destroy()
            group.removeAllViews()
        }
        bindingController.registry.bindAd(viewGroup, internalAd)

        val renderResult = internalAd.renderer.renderAd(viewGroup, internalAd.adData)
        val internalResult = when (renderResult.bindingResult) {
            is BindingSuccess -> BindingSuccess

            is BindingFailure -> {
                // On a failed render the binding just made is undone, and the partly built ad view
                // is destroyed before the container is emptied.
                for (view in internalAd.bindingController.registry.unbindAd(internalAd)) {
                    val group = view as? ViewGroup ?: continue
                    (group.getChildAt(0) as? ShowcaseAdView)?.destroy()
                    group.removeAllViews()
                }
                renderResult.adView?.destroy()
                viewGroup.removeAllViews()
                renderResult.bindingResult
            }
        }

        return converter.toCoreBindingResult(internalResult)
    }

    /**
     * Mirrors bindAd for previews, using the registry's preview map and ShowcasePreviewView
     * children, which are emptied rather than destroyed.
     */
    @MainThread
    @SuppressLint("VisibleForTests")
    override fun bindPreview(container: CoreCtvShowcasePreviewAdContainer): CoreCtvAdBindingResult {
        val internalAd = this.internalAd as CtvShowcaseAdImpl
        val viewGroup = container.viewGroup
        val bindingController = internalAd.bindingController
        val registry = bindingController.registry

        val previousAd = synchronized(ShowcaseBindingRegistry.LOCK) {
            registry.previewContainers[viewGroup] as CtvShowcaseAdImpl?
        }
        if (previousAd != null && previousAd !== internalAd) {
            bindingController.registry.unbindPreview(previousAd)
        }

        // Clears every container the preview was bound to, together with the target one.
        for (view in (bindingController.registry.unbindPreview(internalAd) + viewGroup).toSet()) {
            val group = view as? ViewGroup ?: continue
            (group.getChildAt(0) as? ShowcasePreviewView)?.removeAllViews()
            group.removeAllViews()
        }
        bindingController.registry.bindPreview(viewGroup, internalAd)

        val renderer = internalAd.renderer
        val adData = internalAd.adData
        // Picks the PREVIEW design from the response; without one the bind fails with a
        // DIVKIT_RENDER_FAILED error and no view is added.
        val design = adData.designResolver.findDesign(adData.adResponse.designs(), DesignType.PREVIEW)
        val renderResult = if (design == null) {
            PreviewRenderResult(
                BindingFailure(BindingErrorType.DIVKIT_RENDER_FAILED.toError("Preview design not found")),
                null,
            )
        } else {
            // The preview view fills the container and receives the render of the preview design.
            val previewView = ShowcasePreviewView(viewGroup.context)
            viewGroup.addView(
                previewView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
            val designContent = DesignContent(design.content)
            val bindingResult = renderer.divRenderer.render(
                previewView,
                adData.content,
                adData.config,
                design,
                adData.adResponse,
                designContent,
                renderer.renderContext,
            )
            PreviewRenderResult(bindingResult, previewView)
        }

        val internalResult = when (renderResult.bindingResult) {
            is BindingSuccess -> BindingSuccess

            is BindingFailure -> {
                // Undoes the preview registration and empties every affected container, including
                // the new preview view, before returning the failure.
                for (view in internalAd.bindingController.registry.unbindPreview(internalAd)) {
                    val group = view as? ViewGroup ?: continue
                    (group.getChildAt(0) as? ShowcasePreviewView)?.removeAllViews()
                    group.removeAllViews()
                }
                renderResult.previewView?.removeAllViews()
                viewGroup.removeAllViews()
                renderResult.bindingResult
            }
        }

        return converter.toCoreBindingResult(internalResult)
    }

    override fun getAdInfo(): CoreCtvShowcaseAdInfo {
        val internalData = (this.internalAd as CtvShowcaseAdImpl).adInfo

        return converter.toCoreAdInfo(internalData)
    }

    /**
     * Each call replaces the dispatcher's listener; null clears it, and any other listener is
     * wrapped so that events report this wrapper as the ad.
     */
    override fun setAdEventListener(listener: CoreCtvShowcaseAdEventListener?) {
        val internalAd = this.internalAd
        if (listener == null) {
            (internalAd as CtvShowcaseAdImpl).renderer.eventDispatcher.listener = null
            return
        }

        val internalEventListener = AdEventListenerAdapter(
            externalListener = listener,
            ctvAd = this,
        )

        (internalAd as CtvShowcaseAdImpl).renderer.eventDispatcher.listener = internalEventListener
    }
}
