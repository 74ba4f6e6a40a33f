package weather

import adapter.CitySearchAdapter
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.CityLocation
import com.zentenix.notchscreenview.activity.WeatherActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import repository.GeoCodingRepository

/**
 * Search key of the weather screen's city search: looks the text up and lists the places found,
 * or shows the "no data" text when none (or the lookup failed). A blank field searches nothing.
 */
class SearchActionListener(
    private val noDataView: TextView?,
    private val results: RecyclerView?,
    private val searchField: EditText,
    private val activity: WeatherActivity,
    private val progressBar: ProgressBar?,
    private val repository: GeoCodingRepository,
    private val adapter: CitySearchAdapter
) : TextView.OnEditorActionListener {

    private var searchJob: Job? = null

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val isSearch = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
            (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (!isSearch) return false
        val query = searchField.text?.toString()?.trim().orEmpty()
        if (query.isEmpty()) return true
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(searchField.windowToken, 0)
        noDataView?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        searchJob?.cancel()
        searchJob = activity.lifecycleScope.launch {
            val places = try {
                repository.searchCity(query)
            } catch (_: Exception) {
                emptyList()
            }
            ensureActive()
            progressBar?.visibility = View.GONE
            val cities = places.map {
                CityLocation(it.address?.displayWorthyName?.takeIf { n -> n.isNotBlank() } ?: it.displayName, it.displayName, it.latitude, it.longitude, false)
            }
            adapter.submitList(cities)
            results?.visibility = if (cities.isEmpty()) View.GONE else View.VISIBLE
            noDataView?.visibility = if (cities.isEmpty()) View.VISIBLE else View.GONE
        }
        return true
    }
}
