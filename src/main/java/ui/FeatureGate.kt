package ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.zentenix.notchscreenview.R

/**
 * Asks before a live-score screen resets its league settings: the reset dialog of the score
 * screens; action runs only when the user taps reset.
 */
object FeatureGate {

    fun requireAccess(activity: Activity, action: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.live_socre_reset_data_dialog)
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.attributes = window?.attributes?.apply { gravity = Gravity.CENTER }
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        dialog.findViewById<View?>(R.id.cancelBtn)?.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View?>(R.id.resetBtn)?.setOnClickListener {
            dialog.dismiss()
            action()
        }
        dialog.show()
    }
}
