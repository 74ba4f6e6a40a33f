/*
 * Serves the splash screen both as a window-insets listener and as an ad completion callback.
 */
package app.listeners

import android.view.View
import com.zentenix.notchscreenview.activity.SplashActivity
import ads.AdCompletionCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class SplashInsetsListener(val mode : Int) : OnApplyWindowInsetsListener,AdCompletionCallback {
    override fun onApplyWindowInsets(v: View, stub: WindowInsetsCompat): WindowInsetsCompat {
        // Copies the insets for type mask 519 into the view's padding, then returns them
        // unconsumed so child views still receive them.
        val insets = stub.getInsets(519)
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        return stub
    }

    override fun onComplete() {
        // Both branches schedule navigation after 250 ms. With no live SplashActivity instance
        // nothing happens, and exceptions are ignored.
        when (mode)
        {
            3 ->
            {
                try {
                    SplashActivity.instance?.scheduleNavigation(250L)
                } catch (_: Exception) {
                    // ignore
                }

            }

            else ->
            {
                try {
                    SplashActivity.instance?.scheduleNavigation(250L)
                } catch (_: Exception) {
                    // ignore
                }
            }
        }
    }
}
