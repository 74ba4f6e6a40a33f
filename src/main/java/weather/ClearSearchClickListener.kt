package weather

import adapter.CitySearchAdapter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Clear icon of the weather screen's city search: empties the field and the result list. */
class ClearSearchClickListener(
    private val searchField: EditText,
    private val adapter: CitySearchAdapter,
    private val results: RecyclerView?,
    private val noDataView: TextView?,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        searchField.setText("")
        adapter.submitList(emptyList())
        noDataView?.visibility = View.GONE
        results?.visibility = View.VISIBLE
    }
}
