package ads

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout

/** Google native banner, frame first. */
object NativeAdLoader {
    @JvmStatic
    fun show(activity: Activity, frame: FrameLayout?, container: RelativeLayout?, reloadCount: Int) {
        NativeAdLoader2.showNativeBanner(activity, container, frame, reloadCount)
    }
}
