package app.ui

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.zentenix.notchscreenview.R.drawable
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetShowListener(
    private val context: Context
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        // Any failure, including a dialog that is not a BottomSheetDialog, is swallowed and the
        // sheet keeps its defaults.
        try {
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)

            if (bottomSheet != null) {
                // Điều chỉnh chiều cao để mở rộng hơn
                val layoutParams = bottomSheet.layoutParams
                // Tăng chiều cao lên 95% màn hình
                layoutParams.height = (context.resources.displayMetrics.heightPixels * 0.95).toInt()
                // Reassigning the params applies the new height, e.g. a 2000 px screen gives 1900
                // px.
                bottomSheet.layoutParams = layoutParams

                bottomSheet.setBackgroundResource(drawable.weather_dialog_search_city_background)

                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
}
