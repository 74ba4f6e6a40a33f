/*
 * Shows location search results as rows with name, address, hemisphere-labelled coordinates and a
 * selected marker, backed by a ListAdapter that diffs GeoPoint lists. The list starts with the
 * view model's default location. Taps on a row go to NotifClickListener along with the item and
 * its holder.
 */
package adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.callhistory.CallDiffCallback
import app.keywords.PurchaseFilter
import com.zentenix.notchscreenview.databinding.WeatherSearchCityItemBinding
import location.GeoPoint
import app.notch.NotifClickListener
import weather.WeatherViewModel

class WeatherSearchAdapter(
    val showSelection: Boolean,
    val listener: PurchaseFilter

) : ListAdapter<GeoPoint, RecyclerView.ViewHolder>(
    diffCallback
) {
    /**
     * Starts at -1, which is not a valid row index.
     */
    var selectedPosition = -1

    init {
        // Submitting the default location at construction gives the list one row before any search
        // result arrives.
        submitList(listOf(WeatherViewModel.defaultLocation))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vHolder = holder as WeatherViewHolder
        val item = this.getItem(position)
        val adapter = vHolder.adapter

        val longitude = item.longitude
        val binding = vHolder.binding
        val displayName = binding.displayName
        val isSelected = binding.isSelected
        val latitude1 = item.latitude

        displayName.text = item.displayName
        val address = binding.address
        address.text = item.address
        // Signs become hemisphere letters: latitude -33.5 and longitude 151.2 give "33.5 S, 151.2
        // E".
        var iosLatLon = (if (latitude1 < 0.0) "${-latitude1} S" else "$latitude1 N") + ", "
        iosLatLon += (if (longitude < 0.0) "${-longitude} W" else "$longitude E")
        binding.coordinates.text = iosLatLon

        if (item.isSelected) {
            displayName.setTextColor(Color.parseColor("#3478F6"))
            isSelected.visibility = View.VISIBLE
        } else {
            displayName.setTextColor(Color.parseColor("#000000"))
            isSelected.visibility = View.GONE
        }

        binding.cityLocation.setOnClickListener(NotifClickListener(adapter, item, vHolder, 6)
        )
        val divider = binding.divider
        // Hides the divider under the last row only, comparing this holder's current adapter index
        // with the final index.
        divider.visibility = if (vHolder.bindingAdapterPosition == adapter.itemCount - 1) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = WeatherSearchCityItemBinding.inflate(layoutInflater, parent, false)
        return WeatherViewHolder(this, binding)
    }

    companion object {
        /**
         * Kept in the companion object, so one value is shared by all adapter instances.
         */
        var isLoading: Boolean = false
        private val diffCallback = CallDiffCallback<GeoPoint>(4)
    }
}
