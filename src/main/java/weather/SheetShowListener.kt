package weather

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zentenix.notchscreenview.activity.WeatherActivity

/**
 * City search sheet of the weather screen: once shown it opens fully (95% of the screen height)
 * and skips the half-open state.
 */
class SheetShowListener(private val activity: WeatherActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        val sheet = (dialog as? BottomSheetDialog)
            ?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val params = sheet.layoutParams ?: return
        params.height = (activity.resources.displayMetrics.heightPixels * 0.95).toInt()
        sheet.layoutParams = params
        BottomSheetBehavior.from(sheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
    }
}
