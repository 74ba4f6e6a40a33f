package permissions

import android.content.Context
import androidx.core.content.ContextCompat

object PermissionChecker {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        ContextCompat.checkSelfPermission(context, permission)
}
