package views

import android.view.View
import utils.WindowUtils

object ViewUtils {
    /** The shared press effect of buttons. */
    @JvmStatic
    fun applyTouchFeedback(view: View) = WindowUtils.applyPressEffect(view)
}
