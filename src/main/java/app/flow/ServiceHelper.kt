package app.flow

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Reads the island service's state through its companion object.
 */
object ServiceHelper {

    /** The context the service (or an activity before it) stored. */
    fun readState(service: MyAccesibilityService.Companion): Context? = service.context

    fun isServiceEnabled(service: MyAccesibilityService.Companion): Boolean = service.isServiceRunning()

    fun getServiceStatus(service: MyAccesibilityService.Companion): Any? = service.isServiceRunning()

    /** Asks the system to bind the notification listener again. */
    fun startNotifService(service: MyAccesibilityService.Companion): Boolean =
        NotifServiceStarter.startNotifService(service)

    fun resolve(service: MyAccesibilityService.Companion): Any? = service.context

    /**
     * Whether the island service is switched on in the system accessibility settings. False while
     * no context is stored.
     */
    fun isAccessibilityEnabled(service: MyAccesibilityService.Companion): Boolean {
        val context = service.context ?: return false
        val expected = ComponentName(context, MyAccesibilityService::class.java)
        val enabled = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        val splitter = TextUtils.SimpleStringSplitter(':')
        splitter.setString(enabled)
        while (splitter.hasNext()) {
            if (ComponentName.unflattenFromString(splitter.next()) == expected) return true
        }
        return false
    }

    fun status(service: MyAccesibilityService.Companion): Boolean = service.isServiceRunning()

    fun fetchFromService(service: MyAccesibilityService.Companion): Any? = service.context

    /** The running service instance, or null while the system has not bound it. */
    fun checkBinding(service: MyAccesibilityService.Companion): MyAccesibilityService? = service.instance

    /** Puts two key/value pairs into map: firstKey to first, secondKey to second. */
    @JvmStatic
    fun putPair(first: Int, map: HashMap<Any?, Any?>, firstKey: String, second: Int, secondKey: String) {
        map[firstKey] = first
        map[secondKey] = second
    }
}
