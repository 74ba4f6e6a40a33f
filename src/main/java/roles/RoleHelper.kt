package roles

import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi

/** The call screening role the permission screen asks for (Android 10 and later). */
@RequiresApi(Build.VERSION_CODES.Q)
object RoleHelper {

    @JvmStatic
    fun createRequestRoleIntent(roleManager: RoleManager): Intent =
        roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)

    @JvmStatic
    fun isRoleAvailable(roleManager: RoleManager): Boolean =
        roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)

    @JvmStatic
    fun isRoleHeld(roleManager: RoleManager): Boolean =
        roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)

    @JvmStatic
    fun hasRole(roleManager: RoleManager): Boolean = isRoleHeld(roleManager)
}
