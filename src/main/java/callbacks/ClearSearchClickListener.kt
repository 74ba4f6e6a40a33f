package callbacks

import android.view.View
import android.widget.EditText
import com.zentenix.notchscreenview.weatherpkgs.dialog.SearchCityDialog

/** Clear icon of the city search (kind 24): empties the field and the result list. */
class ClearSearchClickListener(
    private val kind: Int,
    private val searchField: EditText,
    private val dialog: SearchCityDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        searchField.setText("")
        dialog.adapter?.submitList(emptyList())
        dialog.noDataView?.visibility = View.GONE
        dialog.progressBar?.visibility = View.GONE
    }
}
