package app.lanrano

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.zentenix.notchscreenview.R

/** View binding of layout activity_text_settings.xml, as generated would be. */
class TextSettingsBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val btnResetSetting: TextView,
    @JvmField val containerLayout: LinearLayout,
    @JvmField val notifChangeTextcolor: LinearLayout,
    @JvmField val scrollFontView: HorizontalScrollView,
    @JvmField val settinfImgBlockNotif: ImageView,
    @JvmField val settingBtnClose: ImageView,
    @JvmField val settingBtnarrow: ImageView,
    @JvmField val settingDots: ImageView,
    @JvmField val settingImgFrontColor: ImageView,
    @JvmField val settingSeekbtntext: SeekBar,
    @JvmField val settingSeeksubtext: SeekBar,
    @JvmField val settingSeektitle: SeekBar,
    @JvmField val settingTitleNotif: TextView,
    @JvmField val settingTxtActionButton1: TextView,
    @JvmField val settingTxtActionButton2: TextView,
    @JvmField val settingTxtActionButton3: TextView,
    @JvmField val settingTxtAppNameNotif: TextView,
    @JvmField val settingTxtClearAll: TextView,
    @JvmField val settingTxtDotNotifTop: TextView,
    @JvmField val settingTxtNotif: TextView,
    @JvmField val settingTxtTimeNotifArrived: TextView
) {

    val root: LinearLayout
        get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TextSettingsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TextSettingsBinding {
            val root = inflater.inflate(R.layout.activity_text_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): TextSettingsBinding {
            var id = 0
            try {
                id = R.id.btnResetSetting
                val btnResetSetting = rootView.findViewById<TextView>(id)!!
                id = R.id.containerLayout
                val containerLayout = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.notifChangeTextcolor
                val notifChangeTextcolor = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.scrollFontView
                val scrollFontView = rootView.findViewById<HorizontalScrollView>(id)!!
                id = R.id.settinf_img_block_notif
                val settinfImgBlockNotif = rootView.findViewById<ImageView>(id)!!
                id = R.id.setting_btn_close
                val settingBtnClose = rootView.findViewById<ImageView>(id)!!
                id = R.id.setting_btnarrow
                val settingBtnarrow = rootView.findViewById<ImageView>(id)!!
                id = R.id.setting_dots
                val settingDots = rootView.findViewById<ImageView>(id)!!
                id = R.id.setting_img_front_color
                val settingImgFrontColor = rootView.findViewById<ImageView>(id)!!
                id = R.id.setting_seekbtntext
                val settingSeekbtntext = rootView.findViewById<SeekBar>(id)!!
                id = R.id.setting_seeksubtext
                val settingSeeksubtext = rootView.findViewById<SeekBar>(id)!!
                id = R.id.setting_seektitle
                val settingSeektitle = rootView.findViewById<SeekBar>(id)!!
                id = R.id.setting_title_notif
                val settingTitleNotif = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_action_button1
                val settingTxtActionButton1 = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_action_button2
                val settingTxtActionButton2 = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_action_button3
                val settingTxtActionButton3 = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_app_name_notif
                val settingTxtAppNameNotif = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_clear_all
                val settingTxtClearAll = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_dot_notif_top
                val settingTxtDotNotifTop = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_notif
                val settingTxtNotif = rootView.findViewById<TextView>(id)!!
                id = R.id.setting_txt_time_notif_arrived
                val settingTxtTimeNotifArrived = rootView.findViewById<TextView>(id)!!
                return TextSettingsBinding(rootView as LinearLayout, btnResetSetting, containerLayout, notifChangeTextcolor, scrollFontView, settinfImgBlockNotif, settingBtnClose, settingBtnarrow, settingDots, settingImgFrontColor, settingSeekbtntext, settingSeeksubtext, settingSeektitle, settingTitleNotif, settingTxtActionButton1, settingTxtActionButton2, settingTxtActionButton3, settingTxtAppNameNotif, settingTxtClearAll, settingTxtDotNotifTop, settingTxtNotif, settingTxtTimeNotifArrived)
            } catch (e: NullPointerException) {
                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            }
        }
    }
}
