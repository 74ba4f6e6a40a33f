package adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView

/** Page of the how-to-use pager: title, description, animation and background image. */
class HowToUseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var titleView: MyLanguageTextView
    lateinit var descriptionView: MyLanguageTextView
    lateinit var lottieView: LottieAnimationView
    lateinit var imageView: ImageView
}
