/*
 * Drives three lists with one adapter, chosen by mode, which each constructor fixes: 0 for
 * languages, 1 for fonts, 2 for what's-new cards. data, selection and extra are untyped and mean
 * different things per mode. getItemCount, onCreateViewHolder and onBindViewHolder each branch on
 * mode and cast these fields back. selection is compared with each row's language code or font
 * path to style the chosen row. Row clicks go to ItemClickListener or AdConfigHolder, together
 * with this adapter and the position.
 */
package adapters

import android.content.Context
import android.graphics.Typeface
import android.os.UserManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenview.activity.LanguageActivity
import com.zentenix.notchscreenview.activity.WhatsUseActivity
import com.google.android.material.card.MaterialCardView
import ia.ActivityBinding
import handlers.ItemClickListener
import views.ViewFinder
import app.listeners.ActivityCallbacks
import java.io.Serializable

class MultiTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0, 1 or anything else (treated as the what's-new list); it decides the holder type and how
     * data, selection and extra are cast.
     */
    val mode: Int
    lateinit var activity: AppCompatActivity
    /**
     * The language list, an array of font asset paths, or an array of screenshot drawable ids,
     * depending on mode.
     */
    var data: Any? = null
    /**
     * The chosen language code or font path; in the what's-new mode, an array of description
     * string ids parallel to data.
     */
    var selection: Serializable? = null
    /**
     * The language screen's ActivityCallbacks; in the what's-new mode, an array of icon drawable
     * ids parallel to data.
     */
    var extra: Any? = null

    // What's-new list
    constructor() {
        // Leaves activity, data, selection and extra unset. The caller must assign activity and
        // the three parallel arrays before the list is shown, or the lateinit access and the casts
        // below fail.
        this.mode = 2
    }

    // Font list
    constructor(activity: AppCompatActivity, data: Array<String>) {
        this.mode = 1
        this.activity = activity
        this.data = data

        // Initialize SharedPreferences
        val pref =
            if ((activity.getSystemService(Context.USER_SERVICE) as UserManager?)
                    ?.isUserUnlocked == true) {
                activity.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
            } else {
                // Credential-protected storage can't be read before the first unlock after boot,
                // so the same preferences file is opened from device-protected storage instead.
                activity.createDeviceProtectedStorageContext()
                    ?.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
            }
        pref?.edit()
        // Falls back to font/font_1.ttf when the key is absent or null, or when no preferences
        // could be opened. The result becomes selection, so the matching row is outlined.
        val font = if (pref != null) {
            pref.getString("ntFont", "font/font_1.ttf") ?: "font/font_1.ttf"
        } else {
            "font/font_1.ttf"
        }
        selection = font
    }

    // Language list
    constructor(
        activity: LanguageActivity,
        data: ArrayList<LanguageModel>,
        listener: ActivityCallbacks,
        selection: String,
    ) {
        this.mode = 0
        this.activity = activity
        this.data = ArrayList<Any>()
        this.data = data
        this.extra = listener
        this.selection = selection
    }

    /**
     * The what's-new mode counts rows from data alone, so selection and extra need at least as
     * many entries.
     */
    override fun getItemCount(): Int {
        return when (mode) {
            0 -> (data as ArrayList<*>).size
            1 -> (data as Array<String>).size
            else -> (data as Array<Int>).size
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, i: Int) {
        when (mode) {
            0 -> {
                val vh = vh as CallHistoryEntry
                val activity = activity as LanguageActivity
                val binding = vh.currentImage
                val bannerVh = binding
                val nativeVh = vh.bottomView
                val allVh = vh.nameText

                @Suppress("UNCHECKED_CAST")
                val data = data as ArrayList<LanguageModel>
                allVh.text = data[i].languageName
                vh.flagImage.setImageResource(data[i].flagResId)

                // The chosen language gets the clicked drawable and black text. Every other row is
                // set back to the plain drawable and light text, because a recycled row may still
                // show the chosen look.
                if (data[i].languageCode == (selection as String?)) {
                    bannerVh.setImageResource(R.drawable.click_item)
                    allVh.setTextColor(activity.resources.getColor(R.color.black))
                } else {
                    bannerVh.setImageResource(R.drawable.non_click_item)
                    allVh.setTextColor(activity.resources.getColor(R.color.text_lite))
                }
                try {
                    // The bottom view is hidden on the last row only.
                    if (i == data.size - 1) {
                        nativeVh.visibility = View.GONE
                    } else {
                        nativeVh.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    nativeVh.visibility = View.VISIBLE
                }

                vh.itemView.setOnClickListener(ItemClickListener(this, i, 4))
            }

            1 -> {
                val vh = vh as FontViewHolder
                val context: Context = activity
                vh.setIsRecyclable(true)
                val binding = vh.binding
                val statusVh = binding.textView as TextView
                // Each row previews its own font by loading the asset path in data into a new
                // Typeface on every bind.
                statusVh.setTypeface(
                    Typeface.createFromAsset(
                        vh.adapter.activity.assets,
                        (vh.adapter.data as Array<String>)[i] // Explicit cast to Array<String>
                    )
                )
                val typeVh = binding.textView as TextView
                typeVh.setOnClickListener(AdConfigHolder(vh.adapter, i, 0))
                val bannerVh = binding.cardView as MaterialCardView
                bannerVh.setOnClickListener(AdConfigHolder(vh.adapter, i, 1))

                // The selected font gets blue text and a 2 px blue outline. Other rows are reset
                // to black text with no outline, so a recycled row loses an earlier highlight.
                if (selection as String? == (data as Array<String>)[i]) {
                    typeVh.setTextColor(context.getColor(R.color.blue))
                    bannerVh.strokeColor = context.getColor(R.color.blue)
                    bannerVh.strokeWidth = 2
                } else {
                    typeVh.setTextColor(context.getColor(R.color.black))
                    bannerVh.strokeWidth = 0
                }
            }

            else -> {
                val vh = vh as WhatsNewViewHolder
                val bannerVh = vh.newTag
                vh.descriptionText.setResId((selection as Array<Int>)[i])
                vh.iconImage.setImageResource((extra as Array<Int>)[i])
                vh.screenImage.setImageResource((data as Array<Int>)[i])
                // Positions 0, 1 and 2 show the new tag; later rows hide it.
                if (i <= 2) {
                    bannerVh.visibility = View.VISIBLE
                } else {
                    bannerVh.visibility = View.GONE
                }

                vh.screenLayout.setOnClickListener(ItemClickListener(this, i, 6))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                val inflate = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_language, parent, false
                )
                // Child views are looked up once at creation so binds don't search the view tree
                // again.
                CallHistoryEntry(inflate).apply {
                    currentImage = inflate.findViewById(R.id.imgCurrent)
                    flagImage = inflate.findViewById(R.id.imglan)
                    nameText = inflate.findViewById(R.id.txtNameLan)
                    bottomView = inflate.findViewById(R.id.viewBottom)
                }
            }

            1 -> {
                val inflate = LayoutInflater.from(activity).inflate(
                    R.layout.font_item_layout, parent, false
                )
                val id = R.id.cvItem
                // A missing card or text view stops creation with a NullPointerException naming
                // the resource. The outer throw reports cvItem, because the inner id is in scope
                // only inside its block.
                val cvItem = ViewFinder.findChildViewById(id, inflate) as MaterialCardView?
                if (cvItem != null) {
                    val id = R.id.tvText
                    val tvText = ViewFinder.findChildViewById(id, inflate) as TextView?
                    if (tvText != null) FontViewHolder(
                        this,
                        ActivityBinding(
                            inflate as ConstraintLayout, cvItem,
                            tvText, 5,
                        ),
                    ) else throw NullPointerException(
                        "Missing required view with ID: ${
                            inflate.getResources()
                                .getResourceName(id)
                        }",
                    )
                } else throw NullPointerException(
                    "Missing required view with ID: ${
                        inflate.getResources()
                            .getResourceName(id)
                    }",
                )
            }

            else -> {
                // The what's-new rows inflate in the host screen (WhatsUseActivity or ExploreNewActivity).
                val inflate =
                    LayoutInflater.from(activity)
                        .inflate(R.layout.item_whats_new_home, parent, false)
                WhatsNewViewHolder(inflate).apply {
                    descriptionText = inflate.findViewById(R.id.txtDes)
                    iconImage = inflate.findViewById(R.id.img_icone)
                    screenImage = inflate.findViewById(R.id.img_screen)
                    screenLayout = inflate.findViewById(R.id.layoutWhatScreen)
                    newTag = inflate.findViewById(R.id.txtNewTag)
                }
            }
        }
    }
}
