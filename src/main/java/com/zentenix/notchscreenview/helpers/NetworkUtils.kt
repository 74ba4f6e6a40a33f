package com.zentenix.notchscreenview.helpers

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = ConnectivityChecker.isConnected(context)

    /**
     * The user's country as an upper-case ISO code: the network's, else the SIM's, else the
     * locale's.
     */
    @JvmStatic
    fun getCountryCode(context: Context): String {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val network = tm?.networkCountryIso
            if (!network.isNullOrEmpty()) return network.uppercase(Locale.US)
            val sim = tm?.simCountryIso
            if (!sim.isNullOrEmpty()) return sim.uppercase(Locale.US)
        } catch (_: Exception) {
        }
        return Locale.getDefault().country.uppercase(Locale.US)
    }
}
