package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zentenix.notchscreenview.fragments.PremiumPagerview1
import com.zentenix.notchscreenview.fragments.PremiumPagerview2
import com.zentenix.notchscreenview.fragments.PremiumPagerview3
import com.zentenix.notchscreenview.fragments.PremiumPagerview4

/** The four feature slides of the premium screen's auto-sliding pager. */
class PremiumSliderAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> PremiumPagerview1()
        1 -> PremiumPagerview2()
        2 -> PremiumPagerview3()
        else -> PremiumPagerview4()
    }
}
