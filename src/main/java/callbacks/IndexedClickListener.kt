package callbacks

import android.view.View
import com.zentenix.notchscreenview.weatherpkgs.dialog.SearchCityDialog

/** Closes the city search dialog (kind 5). */
class IndexedClickListener(private val dialog: SearchCityDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
