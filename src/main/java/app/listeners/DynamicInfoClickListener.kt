package app.listeners

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DynamicInfoActivity

/**
 * Clicks of the how-to-use screen: 0 back one page, 1 skip to the next screen, 2 next page (or the
 * next screen after the last page).
 */
class DynamicInfoClickListener(private val activity: DynamicInfoActivity, private val index: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (index) {
            0 -> DynamicInfoActivity.goBack(activity)
            1 -> activity.routeToNextScreen(true)
            else -> {
                val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
                val count = pager?.adapter?.itemCount ?: 0
                val current = pager?.currentItem ?: 0
                if (pager != null && current < count - 1) {
                    pager.currentItem = current + 1
                } else {
                    activity.routeToNextScreen(true)
                }
            }
        }
    }
}
