package dialogactions

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zentenix.notchscreenview.Models.CityLocation
import com.zentenix.notchscreenview.weatherpkgs.dialog.SearchCityDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import repository.CitySearchRepository

/**
 * Search key of the city field: looks the text up and shows the places found, or the "no data"
 * text when none (or the lookup failed). A blank field searches nothing.
 */
class SearchActionListener(
    private val dialog: SearchCityDialog,
    private val searchField: EditText,
    private val repository: CitySearchRepository
) : TextView.OnEditorActionListener {

    private var searchJob: Job? = null

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val isSearch = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
            (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (!isSearch) return false
        val query = searchField.text?.toString()?.trim().orEmpty()
        if (query.isEmpty()) return true
        (searchField.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(searchField.windowToken, 0)
        dialog.noDataView?.visibility = View.GONE
        dialog.progressBar?.visibility = View.VISIBLE
        searchJob?.cancel()
        searchJob = dialog.lifecycleScope.launch {
            val places = try {
                repository.searchCity(query)
            } catch (_: Exception) {
                emptyList()
            }
            ensureActive()
            dialog.progressBar?.visibility = View.GONE
            val cities = places.map {
                CityLocation(it.address?.displayWorthyName?.takeIf { n -> n.isNotBlank() } ?: it.displayName, it.displayName, it.latitude, it.longitude, false)
            }
            dialog.adapter?.submitList(cities)
            dialog.noDataView?.visibility = if (cities.isEmpty()) View.VISIBLE else View.GONE
        }
        return true
    }
}
