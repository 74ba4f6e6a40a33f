package adapters

import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.databinding.WeatherSearchCityItemBinding

/** City row of the weather search list; keeps its adapter for the row click. */
class WeatherViewHolder(val adapter: WeatherSearchAdapter, val binding: WeatherSearchCityItemBinding) :
    RecyclerView.ViewHolder(binding.root)
