package prefs

import android.content.Context
import app.keywords.AppPrefs

/** Whether ads are off for the user: read from the stored purchase state. */
object AdPrefs {
    fun isAdFree(context: Context?): Boolean = AppPrefs.isAdFree(context)
}
