package dialogactions

import android.view.View
import com.zentenix.notchscreenview.weatherpkgs.dialog.SearchCityDialog

/**
 * Buttons of the city search dialog: 0 is the drag bar/back, 1 is done. The pick itself was
 * already handed on when the row was tapped, so both close the dialog.
 */
class DialogClickListener(private val dialog: SearchCityDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
