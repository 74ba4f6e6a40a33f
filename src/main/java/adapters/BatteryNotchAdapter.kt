/*
 * Fills a RecyclerView with the battery-notch animation choices in BatteryAnimations.animations,
 * one BatteryNotchViewHolder row per entry. Each bind shows the shared batteryLevel twice: as
 * text, and as the horizontal offset of the character image. It also paints the plain or selected
 * background from the model's selected flag and stores the holder on the model as its update
 * target. Wiring the row's click is deferred: a post on the row starts a coroutine in the
 * activity's lifecycleScope.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.RenderMode
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity
import app.keywords.AnimationController
import app.keywords.BatteryAnimations
import androidx.lifecycle.lifecycleScope
import app.callhistory.WeatherUpdateCoroutine
import kotlinx.coroutines.launch

@Suppress("NAME_SHADOWING")
class BatteryNotchAdapter(
    val activity: SmallChargingNotchAnimActivity,
    modelSource: AnimationController,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val modelSource: AnimationController = modelSource
    /**
     * Scale used by BatteryNotchViewHolder.launchProgressUpdate as progress = maxProgress *
     * batteryLevel / 100, so the default of 100 shows the level unchanged.
     */
    var maxProgress: Int = 100
    var selectedPosition = BatteryNotchViewHolder.DEFAULT_POSITION

    companion object {
        /**
         * Battery percentage shared by all adapters and holders. Binds and launchProgressUpdate
         * read it, and it should stay in 0..100 for the image offset to stay inside the row.
         */
        @JvmField
        var batteryLevel = 0

        @JvmField
        val visitedItems = LinkedHashSet<Int>()

        @JvmField
        val itemCache = LinkedHashMap<Int, Any>()
    }

    override fun getItemCount(): Int {
        return BatteryAnimations.animations.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BatteryNotchViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.recycle_view_item_notch_battery_animation, parent, false)
        return BatteryNotchViewHolder(this, view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val holder = holder as BatteryNotchViewHolder
        // Every entry in the shared list must be a BatteryNotchModel or this cast throws.
        val animationModel = BatteryAnimations.animations[position] as BatteryNotchModel

        val rootLayout = holder.rootLayout

        holder.characterAnimation.setRenderMode(RenderMode.HARDWARE)
        holder.backgroundAnimation.setRenderMode(RenderMode.HARDWARE)
        holder.animationType = animationModel.number
        holder.amongUsImage.visibility = if (animationModel.number == 1) View.VISIBLE else View.GONE
        // Posted so the widths are read after the row is laid out, since a fresh view reports 0 at
        // bind time. Example: row 400 px, level 25, image 40 px gives 400 - 100 - 20 = 280. A
        // higher level moves the image further left, with its centre on that point.
        holder.amongUsImage.post {
            val maxWidth = rootLayout.width
            val translation = (maxWidth - (maxWidth * batteryLevel) / 100 - holder.amongUsImage.width / 2)
            holder.amongUsImage.translationX = translation.toFloat()
        }
        holder.batteryPercentage.text = batteryLevel.toString()
        holder.batteryPercentage2.text = batteryLevel.toString()

        if (animationModel.selected) {
            rootLayout.setBackgroundResource(R.drawable.battery_notch_animation_option_selected_background)
        } else {
            rootLayout.setBackgroundResource(R.drawable.battery_notch_animation_option_background)
        }
        // The row redraws its selection and battery level for its model (see BatteryNotchViewHolder).
        animationModel.update = holder
        val adapter = holder.adapter
        rootLayout.post {
            // Kind 4 gives the row its click: DispatchingClickListener 25 stores the model's number
            // and hands it to modelSource, which makes it the one selected row.
            activity.lifecycleScope.launch(block = WeatherUpdateCoroutine(holder, adapter, animationModel, 4))
        }
    }
}
