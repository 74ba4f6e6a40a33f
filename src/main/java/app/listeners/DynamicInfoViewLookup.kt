package app.listeners

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DynamicInfoActivity

/**
 * Lazy view source for DynamicInfoActivity: 0 pager, 1 back, 2 next, 3 skip, 4 title, 5 dots.
 */
class DynamicInfoViewLookup(private val activity: DynamicInfoActivity, private val index: Int) :
    () -> Any? {

    override fun invoke(): Any? {
        return when (index) {
            0 -> activity.findViewById<ViewPager2>(R.id.viewPager)
            1 -> activity.findViewById<LinearLayout>(R.id.linBack)
            2 -> activity.findViewById<LinearLayout>(R.id.linNext)
            3 -> activity.findViewById<TextView>(R.id.txtSkip)
            4 -> activity.findViewById<TextView>(R.id.txtTitle)
            else -> activity.findViewById<DotsIndicator>(R.id.dotsIndicator)
        }
    }
}
