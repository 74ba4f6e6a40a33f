/*
 * Lists the device's SIM subscriptions, one row per SubscriptionInfo. Each row shows the display
 * name, the number when one is known, and a slot icon, and a tap hands that SubscriptionInfo to
 * listener.
 */
package adapters

import android.app.Activity
import android.telephony.SubscriptionInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

class SimAdapter(
    activity: AppCompatActivity,
    val sims: List<SubscriptionInfo>,
    val listener: (SubscriptionInfo) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val activity: Activity

    init {
        this.activity = activity
    }

    override fun getItemCount(): Int = sims.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sim, parent, false)
        return SimViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SimViewHolder
        val simIcon = holder.simIcon
        val simNumber = holder.simNumber
        val sim = sims[position]
        holder.simName.text = sim.displayName.toString()

        val number = sim.number
        // The number view is hidden when the number is null or blank and shown otherwise; both
        // branches set visibility because recycled rows may carry the other state.
        if (number != null && !number.isBlank()) {
            simNumber.visibility = View.VISIBLE
            simNumber.text = number
        } else {
            simNumber.visibility = View.GONE
        }
        // Only the first two positions set an icon: sim_1 for 0 and sim_2 for 1.
        when (position) {
            0 -> simIcon.setImageResource(R.drawable.sim_1)
            1 -> simIcon.setImageResource(R.drawable.sim_2)
        }
        // The listener gets the SubscriptionInfo of this row.
        holder.itemView.setOnClickListener {
            listener.invoke(sim)
        }
    }
}
