package freeaccess

import android.content.Context
import config.AdConfig

/** Records that the one free live-score access was used up. */
object FreeAccessTracker {

    @JvmStatic
    fun onFreeAccessUsed(context: Context?) {
        AdConfig.logEvent(context, "LiveScore", "FreeAccessUsed")
    }
}
