package app.keywords

import com.zentenix.notchscreenview.R

/** The wave themes' backgrounds by theme type (1 to 3), as the theme screen applies them. */
object ThemeCatalog {

    /** The background drawable of a theme type; an unknown type gets the first theme's. */
    fun getBackgroundRes(themeType: Int): Int = when (themeType) {
        2 -> R.drawable.new_wal2
        3 -> R.drawable.new_wal3
        else -> R.drawable.new_wal1
    }
}
