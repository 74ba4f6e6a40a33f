/*
 * Routes task and ad callbacks to SplashActivity. A cancelled or failed task calls
 * initializeServices, while a closed ad or a completion callback calls scheduleNavigation with
 * 150L.
 */
package app.listeners

import ads.AdCallback
import ads.AdCompletionCallback
import com.zentenix.notchscreenview.activity.SplashActivity
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener

class SplashCallbacks(
    val activity: SplashActivity, val mode: Int
) : OnCanceledListener, OnFailureListener,
    AdCallback,
    AdCompletionCallback {

    override fun onCanceled() {
        val pendingList = SplashActivity.pendingList
        activity.initializeServices()
    }

    override fun onFailure(e: Exception) {
        val pendingList = SplashActivity.pendingList
        activity.initializeServices()
    }

    override fun onAdClosed() {
        // Mode 3 and every other mode take the same path, so mode does not change what happens
        // here.
        when (mode) {
            3 -> {
                this.activity.scheduleNavigation(150L)
            }
            else -> this.activity.scheduleNavigation(150L)
        }
    }

    override fun onComplete() {
        this.activity.scheduleNavigation(150L)
    }
}
