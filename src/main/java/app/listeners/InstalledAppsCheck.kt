/*
 * Decides whether any custom app color is stored and records the answer in the shared
 * DisplayActivity.W flag, then hands off to NotchBorderCoroutine on the main dispatcher. It checks
 * the activity's own package name with AppPrefs.getCustomAppColor first, then each package in
 * MainActivity.listTotalApps in order, and stops at the first hit.
 */
package app.listeners

import app.keywords.AppPrefs
import com.zentenix.notchscreenview.Models.AppsModel
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sets DisplayActivity.W when a custom color is stored for this app or for any app in the
 * installed list, then continues on the main thread.
 */
suspend fun installedAppsCheck(displayActivity: DisplayActivity, i: Int) {
    try {
        // The flag is reset first, so a null list, no match or a thrown error all leave it false.
        DisplayActivity.W = false
        val listTotalApps = MainActivity.listTotalApps
        if (listTotalApps != null) {
            val packageName = displayActivity.packageName
            // Both branches run the same checks; i only decides the code passed to
            // NotchBorderCoroutine at the end.
            if (i == 0) {
                if (AppPrefs.getCustomAppColor(displayActivity, packageName) != null) {
                    DisplayActivity.W = true
                } else if (!listTotalApps.isEmpty()) {
                    val size = listTotalApps.size
                    var i2 = 0
                    while (true) {
                        if (i2 >= size) {
                            break
                        }
                        // Each element is cast to AppsModel; an element of another type throws,
                        // and the catch below absorbs it with the flag still false.
                        if (AppPrefs.getCustomAppColor(displayActivity, (listTotalApps[i2] as AppsModel).packageName) != null) {
                            DisplayActivity.W = true
                            break
                        }
                        i2++
                    }
                }
            } else if (AppPrefs.getCustomAppColor(displayActivity, packageName) != null) {
                DisplayActivity.W = true
            } else if (!listTotalApps.isEmpty()) {
                val size = listTotalApps.size
                var i2 = 0
                while (true) {
                    if (i2 >= size) {
                        break
                    }

                    val element = listTotalApps[i2]
                    i2++
                    if (AppPrefs.getCustomAppColor(displayActivity, (element as AppsModel).packageName) != null) {
                        DisplayActivity.W = true
                        break
                    }
                }
            }
        }
    } catch (_: Exception) {
    }
    // An i of 0 passes 0 and any other value passes 9, e.g. i = 3 gives 9; this step runs even
    // when the checks above threw.
    withContext(Dispatchers.Main, NotchBorderCoroutine(displayActivity, if (i == 0) 0 else 9))
}
