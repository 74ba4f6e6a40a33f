/*
 * Runs one of several small notch tasks chosen by an integer case. The task runs either directly
 * through dispatchSuspendLambda or as a suspend block through DispatchSuspendLambda, whose invoke
 * just forwards its stored case. The cases hide views, report Bluetooth state, fetch app or media
 * details, or initialise MobileAds. Results come back as Any?, and the cases that only have side
 * effects return Unit.
 */
package app.notch

import android.bluetooth.BluetoothAdapter
import android.view.View
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.yandex.mobile.ads.common.MobileAds
import app.listeners.ActivityInsetsListener

@Suppress("FunctionName")
internal suspend fun dispatchSuspendLambda(caseIndex: Int): Any? {
    return when (caseIndex) {
        0 -> {
            // A stored visibility of 0 equals View.VISIBLE, so the small music view is hidden and
            // NotchAnimator2 updated only when it was showing; the stored field is kept in step
            // with the view.
            if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0) {
                MyAccesibilityService.back3SmallRoundMusic?.visibility = View.GONE
                MyAccesibilityService.back3SmallRoundMusic_visibility = View.GONE
                NotchAnimator2.update(false)
            }
            Unit
        }
        1 -> {
            NotchViews.actionRow?.visibility = View.GONE
            Unit
        }
        // kind 2 called NotchController.loadState, a member no version here has; no caller starts kind 2: left out.
        2 -> Unit
        3 -> {
            try {
                // Yields a Boolean that is true only when a default adapter exists and is enabled;
                // any exception also gives false.
                val adapterObj = BluetoothAdapter.getDefaultAdapter()
                adapterObj != null && adapterObj.isEnabled
            } catch (e: Exception) {
                false
            }
        }
        4 -> MyAppIsland.instance?.getAppDetails()
        5 -> {
            NotchAnimator3.hideCollapsedGroup(true)
            NotchAnimator3.hideExpandedGroup(true)
            NotchController.setVisibleFlag(false)
            Unit
        }
        6 -> {
            try {
                // A failed cover lookup becomes null, as does a missing media manager, so callers
                // must handle null.
                MediaState.mediaManager?.getCoverImageFromUri()
            } catch (e: Exception) {
                null
            }
        }
        7 -> MediaState.mediaManager?.getMediaPkg()
        else -> {
            try {
                MobileAds.initialize(MyAppIsland.instance!!, ActivityInsetsListener(24))
            } catch (e: Exception) {
            }
        }
    }
}

/**
 * [dispatchSuspendLambda] as a coroutine block (withContext / launch), for case [caseIndex]. The
 * arity argument of the decompiled constructor is kept for its callers.
 */
internal class DispatchSuspendLambda(arity: Int, private val caseIndex: Int) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {

    /**
     * Accepts and discards a continuation so the class can be built with the coroutine-style
     * argument list; only caseIndex is kept.
     */
    constructor(arity: Int, completion: kotlin.coroutines.Continuation<*>?, caseIndex: Int) : this(arity, caseIndex)

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? = dispatchSuspendLambda(caseIndex)
}
