/*
 * Feeds a how-to-use pager. Each position binds a title, description, Lottie animation and
 * background image from four parallel resource-id arrays, and rows are inflated with the
 * DynamicInfoActivity set on the adapter.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DynamicInfoActivity

class HowToUseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every lateinit field must be assigned before the adapter is attached, because getItemCount
     * reads titleResIds and inflation uses activity; each array needs at least as many entries as
     * titleResIds.
     */
    lateinit var titleResIds: Array<Int>
    lateinit var descriptionResIds: Array<Int>
    lateinit var animationResIds: Array<Int>
    lateinit var imageResIds: Array<Int>
    lateinit var activity: DynamicInfoActivity


    override fun getItemCount(): Int {
        return titleResIds.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HowToUseViewHolder
        viewHolder.titleView.setResId(titleResIds[position])
        viewHolder.descriptionView.setResId(descriptionResIds[position])
        val lottieView = viewHolder.lottieView
        lottieView.setAnimation(animationResIds[position])
        viewHolder.imageView.setImageResource(imageResIds[position])
        val loadListener = AnimationLoadListener(viewHolder, 1)
        // Clearing old listeners first stops a recycled holder from piling up one listener per
        // bind, all of which would fire on the next load.
        lottieView.removeAllLottieOnCompositionLoadedListener()
        // runs at once if the composition is already loaded, and is kept for later loads
        lottieView.addLottieOnCompositionLoadedListener(loadListener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflatedView = LayoutInflater.from(this.activity)
            .inflate(R.layout.howtousexml, parent, false)
        val holder = HowToUseViewHolder(inflatedView)
        holder.titleView = inflatedView.findViewById(R.id.txtheading)
        holder.descriptionView = inflatedView.findViewById(R.id.txtdiscription)
        holder.lottieView = inflatedView.findViewById(R.id.lottieHtuPager)
        holder.imageView = inflatedView.findViewById(R.id.imgBackHTU)
        return holder
    }
}
