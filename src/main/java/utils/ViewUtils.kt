package utils

import android.view.View

object ViewUtils {
    /** Gives a clickable layout the shared press effect. */
    @JvmStatic
    fun setup(view: View) = WindowUtils.applyPressEffect(view)
}

object ThemeApplier {
    /** Gives a back button the shared press effect. */
    @JvmStatic
    fun applyTheme(view: View) = WindowUtils.applyPressEffect(view)
}
