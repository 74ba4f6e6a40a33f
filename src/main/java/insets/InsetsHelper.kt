package insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat

object InsetsHelper {
    /** Lets the listener pad the view for the system bars whenever insets are dispatched. */
    @JvmStatic
    fun setInsetsListener(view: View?, listener: OnApplyWindowInsetsListener?) {
        if (view == null) return
        ViewCompat.setOnApplyWindowInsetsListener(view, listener)
    }
}
