package app.lanrano

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R

/** View binding of layout activity_quick_settings.xml, as generated would be. */
class QuickSettingsBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val appShortcut: LinearLayout,
    @JvmField val backButton: LinearLayout,
    @JvmField val countApp: TextView,
    @JvmField val firstRow: LinearLayout,
    @JvmField val secondRow: LinearLayout,
    @JvmField val thirdRow: LinearLayout,
    @JvmField val fourthRow: LinearLayout,
    @JvmField val fifthRow: LinearLayout,
    @JvmField val imgSwitchQuick: ImageView,
    @JvmField val imgSwitchLockScreenQuick: ImageView,
    @JvmField val firstTitle: TextView,
    @JvmField val secondTitle: TextView,
    @JvmField val thirdTitle: TextView,
    @JvmField val fourthTitle: TextView,
    @JvmField val fifthTitle: TextView
) {

    fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): QuickSettingsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): QuickSettingsBinding {
            val root = inflater.inflate(R.layout.activity_quick_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): QuickSettingsBinding {
            var id = 0
            try {
                id = R.id.appShortcut
                val appShortcut = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.backButton
                val backButton = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.countApp
                val countApp = rootView.findViewById<TextView>(id)!!
                id = R.id.firstRow
                val firstRow = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.secondRow
                val secondRow = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.thirdRow
                val thirdRow = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.fourthRow
                val fourthRow = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.fifthRow
                val fifthRow = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.imgSwitchQuick
                val imgSwitchQuick = rootView.findViewById<ImageView>(id)!!
                id = R.id.imgSwitchLockScreenQuick
                val imgSwitchLockScreenQuick = rootView.findViewById<ImageView>(id)!!
                id = R.id.firstTitle
                val firstTitle = rootView.findViewById<TextView>(id)!!
                id = R.id.secondTitle
                val secondTitle = rootView.findViewById<TextView>(id)!!
                id = R.id.thirdTitle
                val thirdTitle = rootView.findViewById<TextView>(id)!!
                id = R.id.fourthTitle
                val fourthTitle = rootView.findViewById<TextView>(id)!!
                id = R.id.fifthTitle
                val fifthTitle = rootView.findViewById<TextView>(id)!!
                return QuickSettingsBinding(rootView as LinearLayout, appShortcut, backButton, countApp, firstRow, secondRow, thirdRow, fourthRow, fifthRow, imgSwitchQuick, imgSwitchLockScreenQuick, firstTitle, secondTitle, thirdTitle, fourthTitle, fifthTitle)
            } catch (e: NullPointerException) {
                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            }
        }
    }
}
