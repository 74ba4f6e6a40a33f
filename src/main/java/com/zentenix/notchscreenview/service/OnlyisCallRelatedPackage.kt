/*
 * Reports whether a package belongs to a call app, either by containing any callPackageKeywords
 * entry or by exactly matching an extraCallPackages entry, both ignoring case; a null or empty
 * extra list gives false.
 */
package com.zentenix.notchscreenview.service

import calls.CallRelatedPackages

suspend fun FloatingNotifService.onlyisCallRelatedPackage(pkgname: String): Boolean {
    return CallRelatedPackages.callPackageKeywords.any { keyword ->
        pkgname.contains(keyword, ignoreCase = true)
    } || run {
        val extraPackages = CallRelatedPackages.extraCallPackages

        if (extraPackages != null) {
            if (extraPackages.isEmpty()) return false
            extraPackages.any { extra ->
                extra.equals(pkgname, ignoreCase = true)
            }
        } else false
    }
}
