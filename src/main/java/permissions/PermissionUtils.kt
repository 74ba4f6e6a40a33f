package permissions

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat

object PermissionUtils {

    /** The live score features need the accessibility service that draws the notch. */
    @JvmStatic
    fun hasRequiredPermissions(context: Context): Boolean = AccessibilityChecker.isGranted(context)

    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}
