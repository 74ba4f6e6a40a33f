package app.notch

import android.content.Context
import androidx.viewpager2.widget.ViewPager2

/**
 * Page callback of the big notification pager: the dots indicator follows the pager as it
 * scrolls, since the indicator is not attached to the pager itself.
 */
class NotifPageChangeCallback(private val context: Context) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        NotchViews.dotsIndicator?.onPageScrolled(position, positionOffset)
    }
}
