package billing

import android.content.Context
import app.billing.PurchaseListener

/** The connection to Play Billing and the listener told about its events. */
class BillingConnector(val context: Context) {
    var listener: PurchaseListener? = null
}
