package viewsupport

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat

object ViewInsetsHelper {

    /** Lets the listener handle the window insets dispatched to the view. */
    @JvmStatic
    fun setOnApplyWindowInsetsListener(view: View?, listener: OnApplyWindowInsetsListener?) {
        if (view == null) return
        ViewCompat.setOnApplyWindowInsetsListener(view, listener)
    }
}
