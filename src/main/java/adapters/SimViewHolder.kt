/*
 * Holds the name, icon and number views of one SIM row, looked up once at inflation so SimAdapter
 * can bind them directly.
 */
package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

class SimViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val simName: TextView = view.findViewById(R.id.sim_name)
    val simIcon: ImageView = view.findViewById(R.id.sim_icon)
    val simNumber: TextView = view.findViewById(R.id.sim_number)
}
