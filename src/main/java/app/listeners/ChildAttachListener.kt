/*
 * Keeps BatteryNotchAdapter.visitedItems in step with the animation rows on screen. A row that
 * attaches to the window adds its animationType and starts playing, and a row that detaches
 * removes it and stops.
 */
package app.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapters.BatteryNotchAdapter
import adapters.BatteryNotchViewHolder
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity

class ChildAttachListener(val activity: SmallChargingNotchAnimActivity) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        try {
            // A holder of another type or a null animationList leaves the set and playback
            // untouched, and any exception is swallowed.
            val holder = activity.animationList?.getChildViewHolder(view) as? BatteryNotchViewHolder
            holder?.let {
                BatteryNotchAdapter.visitedItems.add(it.animationType)
                it.setPlaying(true)
            }
        } catch (e: Exception) {
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        try {
            val holder = activity.animationList?.getChildViewHolder(view) as? BatteryNotchViewHolder
            holder?.let {
                BatteryNotchAdapter.visitedItems.remove(it.animationType)
                it.setPlaying(false)
            }
        } catch (e: Exception) {
        }
    }
}
