package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.CityLocation
import com.zentenix.notchscreenview.R

/**
 * Search results of the city dialog: name and address of each place, a tick on the selected one.
 * Tapping a row marks it as the only selected place and hands it to [listener].
 */
open class CityAdapter(private val listener: (CityLocation) -> Unit) :
    ListAdapter<CityLocation, CityAdapter.CityHolder>(DIFF) {

    class CityHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txtCityName)
        val address: TextView = view.findViewById(R.id.txtCityAddress)
        val tick: ImageView = view.findViewById(R.id.imgCitySelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder =
        CityHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_city, parent, false))

    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        val city = getItem(position)
        holder.name.text = city.location
        holder.address.text = city.address
        holder.tick.visibility = if (city.isSelected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            for (i in 0 until itemCount) {
                val item = getItem(i)
                if (item.isSelected != (i == holder.bindingAdapterPosition)) {
                    item.isSelected = i == holder.bindingAdapterPosition
                    notifyItemChanged(i)
                }
            }
            listener(city)
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CityLocation>() {
            override fun areItemsTheSame(oldItem: CityLocation, newItem: CityLocation) =
                oldItem.latitude == newItem.latitude && oldItem.longitude == newItem.longitude

            override fun areContentsTheSame(oldItem: CityLocation, newItem: CityLocation) = oldItem == newItem
        }
    }
}
