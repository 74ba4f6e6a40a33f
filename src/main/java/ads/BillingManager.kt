package ads

import android.app.Application

/** The application's billing state holder. */
class BillingManager : AdState() {
    companion object {
        @JvmField
        var app: Application? = null
        /** Set right after a purchase went through, until the next launch. */
        @JvmField
        var isPremiumJustNowPurchased = false
    }
}
