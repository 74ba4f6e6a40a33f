package com.bumptech.glide

import android.content.Context
import android.os.Handler
import android.view.View
import java.io.Reader

/**
 * The app's helper kept under this name: the pending call-info runnable with its handler, the
 * duration text format, reading a text stream, and the show / hide animations the floating smart
 * view uses for its layouts.
 */
object c_2 {
    /** Main-thread handler the pending runnable [b] is posted on. */
    @JvmField
    var a: Handler? = null

    /** The runnable last posted on [a], removed before a newer one is posted. */
    @JvmField
    var b: Runnable? = null

    /**
     * Formats a duration in milliseconds for the timers and the music progress: "m:ss", or
     * "h:mm:ss" from one hour on. Null or negative values read as 0.
     */
    @JvmStatic
    fun n(millis: Long?): String {
        val totalSeconds = ((millis ?: 0L).coerceAtLeast(0L)) / 1000L
        val hours = totalSeconds / 3600L
        val minutes = totalSeconds % 3600L / 60L
        val seconds = totalSeconds % 60L
        return if (hours > 0L) {
            String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(java.util.Locale.US, "%d:%02d", minutes, seconds)
        }
    }

    @JvmStatic
    fun n(millis: Int): String = n(millis.toLong())

    /** True while the device has a connected network, checked before opening a web link. */
    @JvmStatic
    fun K(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
            ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** Reads the rest of [reader] as text. */
    @JvmStatic
    fun S(reader: Reader): String = reader.readText()

    /** Shows [view], fading and scaling it in. */
    @JvmStatic
    fun w(context: Context?, view: View?) {
        view ?: return
        view.animate().cancel()
        view.alpha = 0f
        view.scaleX = 0.8f
        view.scaleY = 0.8f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300L).start()
    }

    /** Hides [view], fading and scaling it out before it is set GONE. */
    @JvmStatic
    fun x(context: Context?, view: View?) {
        view ?: return
        view.animate().cancel()
        view.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(300L)
            .withEndAction { view.visibility = View.GONE }
            .start()
    }
}
