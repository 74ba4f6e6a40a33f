/*
 * Routes clicks from several unrelated views through one View.OnClickListener: each listener
 * instance carries three untyped arguments and a clickId, and onClick casts them to the types that
 * case expects before calling a top-level invoke overload. The overloads handle an inline
 * notification reply in two variants, a star-rating dialog, a Wi-Fi prompt and a weather-search
 * row selection. They read and write shared static state such as NotchViewHolder views,
 * NotchController.isKeyboardActive and RatingPrompt.lastPromptTime. A listener built with
 * arguments whose order or types don't match its clickId fails with a ClassCastException on the
 * first click.
 */
package app.notch

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.edit
import androidx.core.net.toUri
import app.keywords.RatingPrompt
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.willy.ratingbar.ScaleRatingBar
import location.GeoPoint
import adapters.WeatherSearchAdapter
import adapters.WeatherViewHolder
import kotlin.jvm.internal.Ref

class NotifClickListener(
    private val param0: Any,
    private val param1: Any,
    private val param2: Any,
    private val clickId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any clickId other than 0 to 5 falls through to the weather-row handler, so an unknown id
        // is treated as a weather selection.
        when (clickId) {
            // Kotlin picks among the same-named invoke functions at compile time from the cast
            // types. Here NotchTextHost selects the reply variant that reads the host's own edit
            // field.
            0 -> invoke(
                param0 as NotchTextHost,
                param1 as Notification.Action,
                param2 as NotificationData,
                v
            )

            // Casting param0 to Context selects the reply variant that reads
            // NotchViewHolder.replyEditText.
            1 -> invoke(
                param0 as Context,
                param1 as Notification.Action,
                param2 as NotificationData,
                v
            )

            2 -> invoke(param0 as ScaleRatingBar,
                param1 as Dialog,
                param2 as Activity, v)

            3 -> invoke(
                param0 as Activity,
                param1 as Ref.ObjectRef<*>,
                param2 as Ref.ObjectRef<*>,
                v
            )

            4 -> MainActivity.onPremiumClick(param0 as MainActivity, param1 as String, param2 as String, v)
            5 -> MainActivity.invoke(
                param0 as ScaleRatingBar, param1 as Context,param2 as MainActivity,v
            )
            else -> invoke(param0 as WeatherSearchAdapter, param1 as GeoPoint, param2 as WeatherViewHolder)
        }
    }
}

fun invoke(p00: Context, action: Notification.Action, p20: NotificationData, p1: View) {
            // The runnable is queued before the reply is attempted, so it runs 300 ms later
            // whether or not sending succeeds.
            Handler(Looper.getMainLooper()).postDelayed(SingleReplyRunnable(1), 300)
            MyAppIsland.logEvent(
                p00,
                "Notch",
                "ReplyButtonPressSingle"
            )
            val text = NotchViewHolder.replyEditText?.text?.toString() ?: "null"
            val input = text.trim()
            val clear = NotchViewHolder.clearLayout
            // The && chain short-circuits, so sendReply is only called with a non-null clear
            // layout and non-blank text. The reply is marked and cleared only when sendReply
            // returns true.
            if (clear != null && input.isNotEmpty() && NotificationReplyHelper.sendReply(action, input, clear)) {
                NotchFlags.markReplied(p20, p20.statusBarNotification)
                // The clear layout's own click handler is reused to reset the reply UI.
                clear.performClick()
            }
        // The keyboard is dismissed whenever trimmed text is non-empty, even if sending failed.
        // Any exception while hiding it is swallowed.
        if(input.isNotEmpty())
            try {
                NotchController.isKeyboardActive = false
                NotchViewHolder.replyEditText?.clearFocus()
                val manager = p00.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(
                    MyAccesibilityService.mFloatingBigView?.windowToken, 0
                )
            }catch (e: Exception){
            }
}




fun invoke(p0: NotchTextHost, p1: Notification.Action, p2: NotificationData, p4: View) {
    Handler(Looper.getMainLooper()).postDelayed(ReplyFocusRunnable(p0, 1), 300)
    MyAppIsland.logEvent(MyAccesibilityService.context,
        "Notch", "SendReplyButtonPress")
    val inputText = p0.edtNotifExpanded?.text?.toString() ?: "null"
    val finalText = inputText.trim()
    val layout = p0.clearLayout

    // Unlike the single-reply variant, a successful send also removes the notification and resets
    // NotchFlags.lastReplyTime to 0.
    if (layout != null && finalText.isNotEmpty() && NotificationReplyHelper.sendReply(p1, finalText, layout)) {
        NotchFlags.markReplied(p2, p2.statusBarNotification)
        p2.statusBarNotification?.let { NotchFlags.removeNotification(it) }
        NotchFlags.lastReplyTime= 0L
    }
    if(finalText.isNotEmpty())
    try {

        NotchController.isKeyboardActive = false
        p0.edtNotifExpanded?.clearFocus()
        val manager = MyAccesibilityService.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(
            MyAccesibilityService.mFloatingBigView?.windowToken, 0
        )
    }catch (e: Exception){

    }
}

fun invoke(
    ratingCutsom: ScaleRatingBar,
    btnLater: Dialog,
    context: Activity, p0: View) {
    try {
        // toInt truncates the rating, so 0.5 counts as 0 and 4.5 falls into the final else branch.
        if (ratingCutsom.rating.toInt() == 0) {
            // Debounces repeated taps on an unrated bar. For example, with a last prompt at 10,000
            // ms and a tap at 10,400 ms, the 400 ms gap is under 1000 and the tap is ignored.
            // elapsedRealtime is monotonic, so wall-clock changes don't affect this.
            if (SystemClock.elapsedRealtime() - RatingPrompt.lastPromptTime < 1000L) {
                return
            }
            RatingPrompt.lastPromptTime = SystemClock.elapsedRealtime()
            RatingPrompt.pulseRatingBar(ratingCutsom)

        } else if (ratingCutsom.rating.toInt() == 5) {

            // Only a full five-star rating opens the store page. The review is recorded as
            // complete before the dialog closes, so it is saved even if no market app exists.
            RatingPrompt.preferences?.edit { putBoolean("reviewIsComplete", true) }
             btnLater.dismiss()
            try {
                val appPackageName = context.packageName
                val viewIntent = Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=$appPackageName".toUri()
                )
                context.startActivity(viewIntent)
            } catch (exceptionActivityNotFoundException: ActivityNotFoundException) {
                // Both catch branches show the same toast, so any launch failure is reported
                // alike.
                Toast.makeText(
                    context,
                    MyUtils.getRealStringFromOtherLanguage(
                        context, R.string.unable_to_find_market_app
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            } catch (exception: Exception) {
                Toast.makeText(
                    context,
                    MyUtils.getRealStringFromOtherLanguage(
                        context, R.string.unable_to_find_market_app
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        else {
            RatingPrompt.preferences?.edit { putBoolean("reviewIsComplete", true) }

            btnLater.dismiss()
            val msg = MyUtils.getRealStringFromOtherLanguage(
                context, R.string.thanks_for_rating
            )
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    } catch (exception: Exception) {
        // Any exception from the rating handling still closes the dialog, so the user is never
        // left stuck in it.
        btnLater.dismiss()
    }
}

fun invoke(
    p0: Activity, wifiManager: Ref.ObjectRef<*>,
    disableWifiDialog: Ref.ObjectRef<*>,
    p1: View) {

            // The settings screen is opened first, then Wi-Fi is enabled and the dialog closed.
            // Both ObjectRef elements must already hold a WifiManager and a Dialog, or the casts
            // throw.
            p0.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            (wifiManager.element as WifiManager).isWifiEnabled= true
            (disableWifiDialog.element as Dialog).dismiss()
 }

private fun invoke(adapter: WeatherSearchAdapter, item: GeoPoint, holder: WeatherViewHolder) {
    // The clicked row's position is read up front, because it is used both to refresh that row and
    // to become the new selection.
    val bindingAdapterPosition = holder.bindingAdapterPosition
    WeatherSearchAdapter.isLoading = false
    val selectedPosition = adapter.selectedPosition
    // Deselect the previously selected item, if it is still in range
    if (selectedPosition > -1 && selectedPosition < adapter.itemCount) {
        // Example: with row 2 selected and row 5 tapped, row 2 is cleared and rebound, row 5 is
        // marked and rebound, and selectedPosition becomes 5.
        adapter.currentList[adapter.selectedPosition].isSelected = false
        adapter.notifyItemChanged(adapter.selectedPosition)
    }
    item.isSelected = true
    adapter.notifyItemChanged(bindingAdapterPosition)
    adapter.selectedPosition = bindingAdapterPosition
    // The listener receives the item only after the selection state and row refreshes are updated.
    adapter.listener(item)
}
