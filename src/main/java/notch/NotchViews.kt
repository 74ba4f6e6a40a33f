/*
 * Builds and tracks the large alarm, Bluetooth and charging notch cards inside
 * MyAccesibilityService's big container, keeping their child views in shared singleton fields.
 * Each show function follows the same path: return early if its card is still attached, inflate
 * the card with a themed context through addViewInOrder, look up the card's views in containerBig,
 * register the root in NotchController.notchMap and pass it to NotchController.showNotch, then
 * attach listeners. The lookups only work after inflation, and the fields keep their old
 * references after a card is detached until the next show call overwrites them.
 */
package notch

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.motion.widget.MotionLayout
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.android.material.search.g_2
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import de.hdodenhof.circleimageview.CircleImageView

object NotchViews {
    /**
     * These view references are shared by every caller of this object. The show functions below
     * fill them from containerBig lookups, and they stay null until then, or whenever containerBig
     * or the id lookup yields nothing.
     */
    var bluetoothNameText: MyLanguageTextView? = null
    var chargingText: TextView? = null
    var statusText: TextView? = null
    var bluetoothBatteryText: MyLanguageTextView? = null
    var chargingPercentageText: TextView? = null
    var bluetoothBatteryProgress: CircularProgressBar? = null
    var chargingProgressBar: RoundCornerProgressBar? = null
    var bluetoothImage: ImageView? = null
    var chargingBatteryView: View? = null
    var alarmLayout: RelativeLayout? = null
    var chargingExtraView: View? = null
    var alarmMotionLayout: MotionLayout? = null
    var alarmNotchBackground: RelativeLayout? = null
    var alarmVisibleLayout: RelativeLayout? = null
    var alarmTitleText: TextView? = null
    var alarmTimeText: TextView? = null
    var alarmAmPmText: TextView? = null
    var alarmLaterButton: ImageView? = null
    var alarmDismissButton: ImageView? = null
    var alarmExtraView: View? = null
    var titleText: TextView? = null
    var iconPrimary: ImageView? = null
    var iconSecondary: ImageView? = null
    var iconView: ImageView? = null
    var batteryIcon: ImageView? = null
    var linearContainer: LinearLayout? = null
    var motionContainer: MotionLayout? = null
    var rootLayout: RelativeLayout? = null
    var overlayLayout: RelativeLayout? = null
    var avatarImage: CircleImageView? = null
    var bluetoothLayout: RelativeLayout? = null
    var chargingLayout: RelativeLayout? = null
    var bluetoothMotionLayout: MotionLayout? = null
    var chargingMotionLayout: MotionLayout? = null
    var bluetoothNotchBackground: RelativeLayout? = null
    var chargingNotchBackground: RelativeLayout? = null
    var arrowIcon: ImageView? = null
    var bluetoothVisibleLayout: RelativeLayout? = null
    var chargingVisibleLayout: RelativeLayout? = null
    /**
     * Keys and values are untyped. LinkedHashMap iterates its entries in the order they were first
     * inserted.
     */
    val layoutMap: LinkedHashMap<Any?, Any?> = LinkedHashMap()
    var visibleCount = 0
    var alarmCardVisibility = 0
    /**
     * The early return needs both conditions: a stored alarmLayout and a layoutAlarm view still
     * present in containerBig. If either is missing, the card is inflated again and every alarm
     * field is replaced.
     */
    suspend fun showAlarmNotch(context: Context) {
        // Nothing to do while the alarm notch is still attached to the big container
        if (alarmLayout != null && MyAccesibilityService.Companion.containerBig?.findViewById<View?>(R.id.layoutAlarm) != null) {
            return
        }
        val contextThemeWrapper: ContextThemeWrapper = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        // The lookups that follow search the whole containerBig, so they must come after this
        // inflation. If containerBig is null, each lookup returns null and alarmLayout stays null,
        // so the next call retries from scratch.
        addViewInOrder(R.layout.layout_notch_big_alarm, contextThemeWrapper)
        alarmLayout = MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.layoutAlarm)
        alarmMotionLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<MotionLayout?>(R.id.alarmMotionLayout)
        alarmNotchBackground =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.bgAlarmNotch)
        alarmVisibleLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.visibleAlarmLayout)
        alarmTitleText =
            MyAccesibilityService.Companion.containerBig?.findViewById<TextView?>(R.id.alarm_title)
        alarmTimeText = MyAccesibilityService.Companion.containerBig?.findViewById<TextView?>(R.id.time_text)
        alarmAmPmText = MyAccesibilityService.Companion.containerBig?.findViewById<TextView?>(R.id.am_pm_text)
        alarmLaterButton =
            MyAccesibilityService.Companion.containerBig?.findViewById<ImageView?>(R.id.btn_later_alarm)
        alarmDismissButton =
            MyAccesibilityService.Companion.containerBig?.findViewById<ImageView?>(R.id.btn_dismiss_alarm)
        alarmExtraView =
            MyAccesibilityService.Companion.containerBig?.findViewById<View?>(R.id.viewalarmExtra)
        // This registers the alarm root before showNotch receives the same view. The key can be
        // null if the lookup failed, and the value is always null here.
        NotchController.notchMap.put(alarmLayout, null)
        // Scrolling marquee for long alarm titles
        if (alarmTitleText != null) {
            // A marquee only scrolls while the TextView is selected and single-line. A repeat
            // limit of -1 keeps it scrolling indefinitely rather than stopping after a fixed
            // count.
            alarmTitleText!!.setSelected(true)
            (alarmTitleText as TextView).setEllipsize(TextUtils.TruncateAt.MARQUEE)
            (alarmTitleText as TextView).setMarqueeRepeatLimit(-1)
            (alarmTitleText as TextView).setSingleLine(true)
        }
        // The themed wrapper is passed here, not the raw context, so anything showNotch builds
        // from it resolves Theme_ZenteNix attributes.
        NotchController.showNotch(contextThemeWrapper, false, alarmLayout)
        // Listeners are attached only after the card has been handed to showNotch. A safe call
        // skips any view the lookup did not find.
        alarmExtraView?.setOnTouchListener(g_2(16))
        // Dismiss, later and the notch background each get their own ViewClickListener. These
        // listeners are built with the caller's context rather than the themed wrapper and differ
        // only in their integer argument.
        alarmDismissButton?.setOnClickListener(
            ViewClickListener(
                context,
                18
            )
        )
        alarmLaterButton?.setOnClickListener(
            ViewClickListener(
                context,
                19
            )
        )
        alarmNotchBackground?.setOnClickListener(
            ViewClickListener(
                context,
                20
            )
        )
    }

    suspend fun showBluetoothNotch(context: Context) {
        // Nothing to do while the bluetooth notch is still attached to the big container
        if (bluetoothLayout != null && MyAccesibilityService.Companion.containerBig?.findViewById<View?>(R.id.layoutBluetooth) != null) {
            return
        }
        val contextThemeWrapper: ContextThemeWrapper = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        // Inflated with the Theme_ZenteNix wrapper, so theme attributes in the layout resolve
        // against that style. The lookups below depend on this view being in containerBig.
        addViewInOrder(R.layout.layout_notch_big_bluetooth, contextThemeWrapper)
        // The lookups below assume only one copy of layout_notch_big_bluetooth in containerBig,
        // because findViewById returns the first matching id it reaches.
        bluetoothLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.layoutBluetooth)
        bluetoothMotionLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<MotionLayout?>(R.id.bluetoothMotionLayout)
        bluetoothNotchBackground =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.bgBluetoothNotch)
        bluetoothVisibleLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.visibleBluetoothLayout)
        bluetoothNameText =
            MyAccesibilityService.Companion.containerBig?.findViewById<MyLanguageTextView?>(R.id.txtBluetoothname)
        bluetoothBatteryText =
            MyAccesibilityService.Companion.containerBig?.findViewById<MyLanguageTextView?>(R.id.txtBluetoothbettary)
        bluetoothBatteryProgress =
            MyAccesibilityService.Companion.containerBig?.findViewById<CircularProgressBar?>(R.id.bigbettaryProgessbar)
        bluetoothImage =
            MyAccesibilityService.Companion.containerBig?.findViewById<ImageView?>(R.id.bigImgBluetooth)
        // Bluetooth follows the same registration order as the alarm card: notchMap first, then
        // showNotch.
        NotchController.notchMap.put(bluetoothLayout, null)
        NotchController.showNotch(contextThemeWrapper, false, bluetoothLayout)
        // Only the background gets a click handler here, and it uses ClickActionListener instead
        // of the ViewClickListener used by the alarm card.
        bluetoothNotchBackground?.setOnClickListener(
            ClickActionListener(
                context,
                24
            )
        )
    }

    suspend fun showChargingNotch(context: Context) {
        // Nothing to do while the charging notch is still attached to the big container
        if (chargingLayout != null && MyAccesibilityService.Companion.containerBig?.findViewById<View?>(R.id.layoutCharging) != null) {
            return
        }
        val contextThemeWrapper: ContextThemeWrapper = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        // This inflates the charging card before its lookups, just as the other two show functions
        // do. A null containerBig leaves chargingLayout null, so the guard above lets the next
        // call try again.
        addViewInOrder(R.layout.layout_notch_big_charging, contextThemeWrapper)
        chargingLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.layoutCharging)
        chargingMotionLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<MotionLayout?>(R.id.chargingMotionLayout)
        chargingNotchBackground =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.bgChargingNotch)
        chargingVisibleLayout =
            MyAccesibilityService.Companion.containerBig?.findViewById<RelativeLayout?>(R.id.visibleChargingLayout)
        chargingText = MyAccesibilityService.Companion.containerBig?.findViewById<TextView?>(R.id.txtCharging)
        chargingPercentageText =
            MyAccesibilityService.Companion.containerBig?.findViewById<TextView?>(R.id.txtChargingPercentage)
        // The progress bar and battery view are only stored here. Nothing in this function sets
        // their values, so the card shows whatever its layout defines until other code updates
        // these fields.
        chargingProgressBar =
            MyAccesibilityService.Companion.containerBig?.findViewById<RoundCornerProgressBar?>(R.id.batterProgrssBar)
        chargingBatteryView = MyAccesibilityService.Companion.containerBig?.findViewById<View?>(R.id.viewBattery)
        chargingExtraView =
            MyAccesibilityService.Companion.containerBig?.findViewById<View?>(R.id.viewChargingExtra)
        // The charging root is registered in notchMap, and may be a null key if the lookup failed,
        // before being shown.
        NotchController.notchMap.put(chargingLayout, null)
        NotchController.showNotch(contextThemeWrapper, false, chargingLayout)
        // The charging card gets a single touch listener on its extra view and no click listeners,
        // unlike the alarm and Bluetooth cards.
        chargingExtraView?.setOnTouchListener(g_2(7))
    }

}
