package ads

import android.app.Activity

/**
 * What the application knows about the screen in front and the app-open ad. The application
 * keeps an instance (its billing state holder) beside these shared values.
 */
open class AdState {
    companion object {
        /** The latest created, started or resumed activity; cleared on pause. */
        @JvmField
        var activity: Activity? = null
        /** Set for screens on which the start dialog must not appear; used once. */
        @JvmField
        var skipFlag = false
        @JvmField
        var isAdClicked = false

        /** The cached app-open ad, if any. */
        val adLoaded: Any?
            get() = AdFlags.appOpenAd

        /** When the cached app-open ad was loaded. */
        val lastShownTime: Long
            get() = AdFlags.appOpenLoadTime
    }
}
