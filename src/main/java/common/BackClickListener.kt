package common

import android.view.View

/**
 * Back buttons of sheets opened from the click dispatcher. Kind 5 closes the city search sheet
 * of the weather screen.
 */
class BackClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            5 -> try {
                com.bumptech.glide.d_2.a_3?.dismiss()
            } catch (_: Exception) {
            }
        }
    }
}
