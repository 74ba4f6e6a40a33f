package listeners

import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.HelpActivity

/**
 * Lazy view source of the help screen: 0 back button, 1 auto-deactivate card, 2 purchase help
 * card, 3 write-review text, 4 activation code text, 5 copy-code text, 6 copy-code button.
 */
class DataStoreLoader(private val activity: HelpActivity, private val index: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (index) {
            0 -> activity.findViewById<LinearLayout>(R.id.backButton)
            1 -> activity.findViewById<ConstraintLayout>(R.id.cardAutoDeactivate)
            2 -> activity.findViewById<ConstraintLayout>(R.id.cardPurchaseHelp)
            3 -> activity.findViewById<TextView>(R.id.txtWriteReview)
            4 -> activity.findViewById<TextView>(R.id.txtActivationCode)
            5 -> activity.findViewById<TextView>(R.id.txtCopyCode)
            else -> activity.findViewById<LinearLayout>(R.id.layoutCopyCode)
        }
    }
}
