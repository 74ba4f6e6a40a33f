package adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView

/**
 * Row of the what's-new lists. The full-screen pager (WhatsNewAdapter) fills the title / button /
 * animation views; the home list (MultiTypeAdapter) fills the description / icon / screenshot views.
 */
class WhatsNewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    // Full-screen pager page
    lateinit var titleView: MyLanguageTextView
    lateinit var descriptionView: MyLanguageTextView
    lateinit var buttonText: MyLanguageTextView
    lateinit var buttonLayout: LinearLayout
    lateinit var lottieView: LottieAnimationView
    lateinit var imageView: ImageView
    lateinit var layOther1: View
    lateinit var layOther2: View

    // Home list row
    lateinit var descriptionText: MyLanguageTextView
    lateinit var iconImage: ImageView
    lateinit var screenImage: ImageView
    lateinit var screenLayout: LinearLayout
    lateinit var newTag: TextView
}
