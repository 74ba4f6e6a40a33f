/*
 * Copies loaded app lists into the disable-popups screen, or starts a location request, with the
 * work picked by mode. Modes 0 and 1 cast the context to DisablePopupsActivity and replace its
 * appData lists with p0, p1 and p2, and mode 1 also rebuilds the expand states. Any other mode
 * passes p0 and two double holders to LocationHelper2 with a TorchSpeedCallback. Every cast
 * assumes the caller passed the types that mode expects, and a mismatch throws ClassCastException.
 */
package app.listeners

import android.content.Context
import app.notch.TorchSpeedCallback
import com.zentenix.notchscreenview.Models.DisablePopupsExpandModelClass
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.google.android.gms.location.FusedLocationProviderClient
import kotlin.jvm.internal.Ref
import weather.ui.LocationHelper2
import java.io.Serializable

class DisablePopupsLoadCoroutine(private val mode: Int, private val context: Context, private val p0: Any?, private val p1: Serializable?, private val p2: Serializable?) {
    fun invokeSuspend(): Any? {
        when (mode) {
            0 -> {
                val hostObj = context as DisablePopupsActivity
                val vVar = hostObj.appData
                vVar.clear()
                hostObj.appList.clear()
                // Mode 0 reads package names from p0 for both appList and appData.packages, so the
                // two lists end up equal. Names come from p1 and icons from p2, while mode 1 takes
                // names from p0, icons from p1 and packages from p2.
                hostObj.appList.addAll(p0 as ArrayList<String>)
                vVar.names.addAll(p1 as ArrayList<String>)
                vVar.icons.addAll(p2 as ArrayList<android.graphics.drawable.Drawable>)
                // Returns the Boolean from addAll, which is true when p0 was non-empty, whereas
                // the other modes return Unit.
                return vVar.packages.addAll(p0 as ArrayList<String>)
            }

            1 -> {
                val hostObj = context as DisablePopupsActivity
                hostObj.appData.names.clear()
                hostObj.appData.icons.clear()
                hostObj.appData.packages.clear()
                hostObj.appData.names.addAll(p0 as ArrayList<String>)
                hostObj.appData.icons.addAll(p1 as ArrayList<android.graphics.drawable.Drawable>)
                hostObj.appData.packages.addAll(p2 as ArrayList<String>)
                hostObj.appData.expandStates.clear()
                // Adds one expand state per package in package order, so index i of expandStates
                // belongs to the row at index i.
                hostObj.appData.packages.forEachIndexed { index, pkg ->
                    try {
                        val isExpanded = index == 0 // First item expanded
                        hostObj.appData.expandStates.add(DisablePopupsExpandModelClass(pkg, isExpanded))
                    } catch (ignored: Exception) {
                    }
                }
                return Unit
            }

            else -> {
                LocationHelper2.requestLocation(
                    context,
                    p0 as FusedLocationProviderClient,
                    TorchSpeedCallback(p1 as Ref.DoubleRef, p2 as Ref.DoubleRef, context)
                )
                return Unit
            }
        }
    }
}
