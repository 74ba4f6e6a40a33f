/*
 * Feeds a what's-new pager. Each position binds a title and description from resource-id arrays,
 * then shows either a fixed full-size image loaded with Glide or a Lottie animation, plus an
 * optional try-it button. The button's WhatsNewClickListener receives a code chosen per position,
 * which mostly differs from the position itself. The lateinit arrays and activity must be set
 * before the adapter is attached, because getItemCount reads titleResIds and inflation uses
 * activity.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.ShowImageWhatsUseActivity

class WhatsNewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var titleResIds: Array<Int>
    lateinit var descriptionResIds: Array<Int>
    /**
     * Read only at positions without a fixed drawable, yet indexed by position, so it must be as
     * long as titleResIds.
     */
    lateinit var animationResIds: Array<Int>
    lateinit var activity: ShowImageWhatsUseActivity

    override fun getItemCount(): Int {
        return titleResIds.size
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as WhatsNewViewHolder
        val lottieView = viewHolder.lottieView
        val imageView = viewHolder.imageView
        val tryButtonText = viewHolder.buttonText
        val tryButtonLayout = viewHolder.buttonLayout
        viewHolder.titleView.setResId(this.titleResIds[position])
        viewHolder.descriptionView.setResId(this.descriptionResIds[position])

        // Positions 1, 3 to 9, 11 and 12 map to a static drawable; every other position, such as
        // 0, 2 or 10, falls through to null and uses the animation.
        val drawableResId = when (position) {
            1 -> R.drawable.img_what_full_smallcharging
            3 -> R.drawable.img_what_full_textcustomize
            4 -> R.drawable.img_what_full_screenrecord
            5 -> R.drawable.img_what_full_flash
            6 -> R.drawable.img_what_full_chargingscreen
            7 -> R.drawable.img_what_full_alarmtimer
            8 -> R.drawable.img_what_full_silentring
            9 -> R.drawable.img_what_full_bluetooth_notch
            11 -> R.drawable.img_what_full_autocolor
            12 -> R.drawable.img_what_full_2_notch
            else -> null // Other positions use Lottie
        }

        // Both views get an explicit visibility in each branch because a recycled holder keeps the
        // previous page's state, such as an image row reused at an animation position.
        if (drawableResId != null) {
            imageView.visibility = View.VISIBLE
            // Glide is bound to the application context, so the load is not tied to the activity's
            // lifecycle.
            com.bumptech.glide.Glide.with(activity.applicationContext)
                .load(drawableResId)
                .into(imageView)
            lottieView.visibility = View.GONE
        } else {
            imageView.visibility = View.GONE
            lottieView.visibility = View.VISIBLE
            lottieView.setAnimation(this.animationResIds[position])
        }

        viewHolder.layOther1.visibility = View.VISIBLE
        viewHolder.layOther2.visibility = View.VISIBLE

        // Fourteen positions show the button and four (2, 4, 12 and 15) hide it. Codes: position 0
        // passes 0, positions 1, 3, 5, 6 and 7 pass 9 to 13, and positions 8 to 11, 13, 14, 16 and
        // 17 pass 1 to 8 in order. Example: position 8 shows the silent-ring image and passes code
        // 1.
        when (position) {
            0 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                // Each visible branch sets the text and listener again, replacing whatever a
                // recycled holder carried.
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 0))
            }

            1 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 9))
            }

            // Only visibility is set for hidden buttons, since a GONE layout receives no taps.
            2 -> {
                tryButtonLayout.visibility = View.GONE
            }

            3 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 10))
            }

            4 -> {
                tryButtonLayout.visibility = View.GONE
            }

            5 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 11))
            }

            6 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 12))
            }

            7 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 13))
            }

            8 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 1))
            }

            9 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 2))
            }

            10 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 3))
            }

            11 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 4))
            }

            12 -> {
                tryButtonLayout.visibility = View.GONE
            }

            13 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 5))
            }

            14 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 6))
            }

            15 -> {
                tryButtonLayout.visibility = View.GONE
            }

            16 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 7))
            }

            17 -> {
                tryButtonLayout.visibility = View.VISIBLE
                tryButtonText.setResId(R.string.try_it_now)
                tryButtonLayout.setOnClickListener(WhatsNewClickListener(this, 8))
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with the activity as context and not attached to the parent, which RecyclerView
        // attaches itself.
        val viewHolder = LayoutInflater.from(this.activity).inflate(R.layout.item_whatnew, parent, false) as View
        // The holder's eight view fields are filled here after construction, and onBindViewHolder
        // depends on all of them being set.
        val whatsNewViewHolder = WhatsNewViewHolder(viewHolder)
        whatsNewViewHolder.titleView = viewHolder.findViewById(R.id.txt_Heading)
        whatsNewViewHolder.descriptionView = viewHolder.findViewById(R.id.txtDes)
        whatsNewViewHolder.buttonText = viewHolder.findViewById(R.id.txtBtn)
        whatsNewViewHolder.buttonLayout = viewHolder.findViewById(R.id.btnLayout)
        whatsNewViewHolder.lottieView = viewHolder.findViewById(R.id.lottieImg)
        whatsNewViewHolder.imageView = viewHolder.findViewById(R.id.onlyImg)
        whatsNewViewHolder.layOther1 = viewHolder.findViewById(R.id.layOther1)
        whatsNewViewHolder.layOther2 = viewHolder.findViewById(R.id.layOther2)
        return whatsNewViewHolder
    }
}
