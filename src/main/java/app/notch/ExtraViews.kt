package app.notch

import android.view.View

/** Visibility of the extra (secondary) big layout of the island. */
object ExtraViews {
    @JvmField var layoutVisibility = View.GONE
}
