/*
 * Handles one navigation notification for the floating notification service and copies its
 * contents into the notch views. A map-navigation preference read on Dispatchers.IO decides
 * whether anything happens. The map layout is inflated before any NotchViewHolder view is written,
 * and the shared location helper is started. The exit button, distance, duration and styled map
 * title are then filled from the first action and the notification extras. State lives outside the
 * method: static views in NotchViewHolder and MyAccesibilityService,
 * NotificationTextHelper.lastPackage and the one locationHelper field.
 */
package app.navigation

import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.View
import androidx.compose.runtime.q1_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.LocationHelper
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.callhistory.ClickHandler
import app.notch.AnimationState
import app.notch.NotchViewHolder
import app.notch.NotificationTextHelper
import app.notch.NotifTextStyler
import app.notch.coroutines2.NotchCoroutine
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NotificationProcessor {
    @JvmField
    var locationHelper: LocationHelper? = null

    suspend fun handleNotification(n: StatusBarNotification, ctx: FloatingNotifService) {
        // The navigation notch shows only with map navigation switched on.
        val showNotif = withContext(Dispatchers.IO) { AppPrefs.isMapNavigationEnabled(ctx) }
        // When the preference is off, the method returns before inflating the layout, starting
        // location updates or touching any view.
        if (!(showNotif as Boolean)) return

        NotchViewHolder.inflateMapLayout(ctx)
        // The island text color, which buildNotifText below parses for the title span.
        val title = withContext(Dispatchers.IO) { PreferenceStore.getString(ctx, "NotchTextColor", "#FFFFFF") } as String

        // 👇 inicializa LocationHelper solo cuando llega la primera notificación
        if (locationHelper == null) {
            locationHelper = LocationHelper(ctx)
        }
        // Runs on every notification, not only the first, and gets a callback built from the
        // current notification.
        locationHelper?.startLocationUpdates { q1_2(n, 9).invoke(it) }

        // A missing notification, a null actions array or an empty one all give null here, which
        // hides the exit view.
        val act = n.notification?.actions?.getOrNull(0)
        if (act?.title != null) {
            NotchViewHolder.exitDirection?.text = act.title
            NotchViewHolder.exitDirection?.visibility = View.VISIBLE
        } else {
            NotchViewHolder.exitDirection?.visibility = View.GONE
        }

        // The click listener is set even when the view is hidden.
        NotchViewHolder.exitDirection?.setOnClickListener(ClickHandler(n, 14))

        try {
            // Any exception here is dropped, so the rest of the notch still updates.
            NotchViewHolder.exitDirection?.setOnTouchListener(com.google.android.material.search.g_2(19))
        } catch (e: Exception) {}

        // An absent title becomes an empty string, and the views below read it back from
        // lastPackage.
        val t = n.notification.extras?.getCharSequence("android.title")?.toString() ?: ""
        NotificationTextHelper.lastPackage = t
            // Missing extras turn into the text "null" in these templates. Bundle.getString
            // returns null for a CharSequence that is not a String, so a spanned text with a title
            // can still reset the state.
            if (!t.equals("null", ignoreCase = true) &&
                !"${n.notification?.extras?.get("android.text")}".equals("null", ignoreCase = true) &&
                !"${n.notification?.extras?.get("android.subText")}".equals("null", ignoreCase = true)) {
                if ("${n.notification?.extras?.getString("android.text")}" == "null" &&
                    "${n.notification?.extras?.getString("android.title")}" == "null") {
                    AnimationState.resetState(ctx)
                }
            }

        // muestra el título solo si contiene algún dígito
            var txtMapTittle = MyAccesibilityService.txtMapTittle
            // For example, "250 m" is shown as it is, while "Head north" has no digit and shows
            // "0".
            if (NotificationTextHelper.lastPackage.any { it.isDigit() }) {
                txtMapTittle?.setText(NotificationTextHelper.lastPackage)
            } else {
                txtMapTittle?.setText("0")
            }
            // lastPackage is never null here, so an empty title or one whose text contains
            // "null" gets "0".
            if (NotificationTextHelper.lastPackage.isEmpty() || NotificationTextHelper.lastPackage.contains("null")) {
                NotchViewHolder.distanceKm?.setText("0")
            } else {
                NotchViewHolder.distanceKm?.setText(NotificationTextHelper.lastPackage)
            }

            // A missing subText is shown as empty text.
            NotchViewHolder.durationMin?.text = n.notification?.extras?.get("android.subText")?.toString() ?: ""

            // Read as a CharSequence so that any spans reach the styler.
            val info = n.notification?.extras?.getCharSequence("android.text")
        val mapTitleView = NotchViewHolder.mapTitle
            if (info != null && mapTitleView != null) {

                // A missing subText reaches the styler as the text "null".
                val touch = "${n.notification?.extras?.getCharSequence("android.subText")}"
                val built = NotifTextStyler.buildNotifText(ctx, info, touch, n, title)
                mapTitleView.setText(built)
            }

        // Only these two exact texts, ignoring case, get fixed icons; any other text goes to the
        // coroutine, whose failures are logged.
        if ("${n.notification?.extras?.get("android.text")}".equals("Slight left", ignoreCase = true)) {
            // Both image views get the same icon so they stay in step.
            MyAccesibilityService.imgDirection?.setImageResource(R.drawable.ic_keepleft)
            NotchViewHolder.directionImg?.setImageResource(R.drawable.ic_keepleft)
        } else if ("${n.notification?.extras?.get("android.text")}".equals("Slight right", ignoreCase = true)) {
            MyAccesibilityService.imgDirection?.setImageResource(R.drawable.ic_keepright)
            NotchViewHolder.directionImg?.setImageResource(R.drawable.ic_keepright)
        } else {
            try {
                // Any other text, including a missing one, is handed to the coroutine on
                // Dispatchers.IO.
                withContext(
                    Dispatchers.IO,
                    NotchCoroutine(n, null, 4) as suspend CoroutineScope.() -> Any?
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the caller's cancellation is not logged as a
                // failure.
                throw e
            } catch (e: Exception) {
                Log.w("NotificationProcessor", "Direction icon update failed", e)
            }
        }
    }

}
