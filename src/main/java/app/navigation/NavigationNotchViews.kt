package app.navigation

import android.widget.ImageView
import android.widget.TextView
import app.notch.NotchViews

/**
 * The views of the island's map navigation layout that navigation updates write to: the text
 * read from the navigation app and the icon of the next manoeuvre. Null until the map layout is
 * inflated.
 */
object NavigationNotchViews {
    val instructionText: TextView?
        get() = NotchViews.durationMin

    val directionIcon: ImageView?
        get() = NotchViews.directionImg
}
