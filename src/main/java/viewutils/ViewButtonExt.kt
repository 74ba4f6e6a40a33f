package viewutils

import android.view.View
import utils.WindowUtils

/** Gives a button the shared press effect (shrinks while pressed). */
fun View.setupButton() = WindowUtils.applyPressEffect(this)
