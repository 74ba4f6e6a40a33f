/*
 * Reports build version facts for compatibility checks. isAtLeastS trusts the API level from 31
 * up, and on API 30 it falls back to isCodenameAtLeast, which compares the preview codename of the
 * build. The extensionVersion field holds 0, and the init block's extension queries run once, when
 * the object is first used.
 */
package app.compat

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

/** Utility class for usage with compatibility-specific build version information  */
object BuildCompat {
    @JvmField
    val extensionVersion: Int = 0

    init {
        // SDK extension levels are queried here; the results are not stored
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(30)
        }
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(31)
        }
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(33)
        }
        if (sdkInt >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }

    /**
     * API 30 counts as S only on a preview build whose codename sorts at or after "S".
     */
    val isAtLeastS: Boolean
        /** @return `true` if the current version is S or newer.
         */
        get() {
            if (Build.VERSION.SDK_INT >= 31) {
                return true
            } else if (Build.VERSION.SDK_INT >= 30) {
                return isCodenameAtLeast("S")
            }
            return false
        }

    /**
     * Release builds return false. "BAKLAVA" maps to 0 and beats any unmapped name. When neither
     * name maps, the uppercased strings are compared by character: build "T" against "S" gives 1
     * >= 0, so true. When only the argument maps, the result is false.
     */
    fun isCodenameAtLeast(codename: String): Boolean {
        if (Build.VERSION.CODENAME == "REL") {
            return false
        }
        val rootLocale = Locale.ROOT
        val buildCodenameUpper = Build.VERSION.CODENAME.uppercase(rootLocale)
        val buildIntCodename =
            if (buildCodenameUpper == "BAKLAVA") 0 else null
        val argumentIntCodename =
            if (codename.uppercase(rootLocale) == "BAKLAVA") 0 else null
        if (buildIntCodename != null && argumentIntCodename != null) {
            return buildIntCodename >= argumentIntCodename
        } else if (buildIntCodename == null && argumentIntCodename == null) {
            return (buildCodenameUpper.compareTo(codename.uppercase(rootLocale))) >= 0
        }
        return buildIntCodename != null
    }
}
