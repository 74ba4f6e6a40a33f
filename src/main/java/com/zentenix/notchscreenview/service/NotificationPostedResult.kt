/*
 * Builds an updated notification list when a notification is posted, with a flag for missed-call
 * or muted states. The invoke method cancels alert-window notifications first. It then drops the
 * post if it repeats the newest stored entry or, for two listed messaging packages, a group
 * message key already recorded in NotificationTextHelper.ignoredWords. Otherwise it resolves the
 * icon, app name and images, formats the post time, and inserts a NotificationData at the front of
 * a copy of the shared list unless an identical entry exists. Callers get that copy plus a
 * Boolean, or null when nothing was added.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.UserManager
import android.service.notification.StatusBarNotification
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.languageutils.MyUtils
import app.keywords.PopupSettingsStore
import app.notch.NotificationTextHelper
import app.call.notification.NotificationIconHelper.drawableToBitmap
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Holds one posted notification's already extracted fields. The text, title, appName and coverImg
 * values arrive as Ref holders, so the caller can see the app name resolved inside invoke.
 */
internal class NotificationPostedResult(
    private val sbnnotif: Notification?,
    private val service: FloatingNotifService,
    private val sbn: StatusBarNotification,
    private val extras: Bundle?,
    private val text: Ref.ObjectRef<String>,
    private val title: Ref.ObjectRef<String>,
    private val pkgname: String,
    private val appName: Ref.ObjectRef<String>,
    private val whenTime: Long,
    private val coverImg: Ref.ObjectRef<Bitmap?>,
    private val largeIconBitmapWhsap: Bitmap?,
    private val time: Long,
    private val category: String?,
    private val action: Array<Notification.Action?>?,
    private val titleChar: CharSequence?,
    private val textChar: CharSequence?,
    private val isCallPkg: Boolean,
) {

    /**
     * Returns null in two cases: when the post counts as a repeat, or when an entry with the same
     * title, text, package and formatted time is already stored. Otherwise it returns the new
     * list, with the newest entry first, paired with the flag.
     */
    suspend operator fun invoke(scope: CoroutineScope): Pair<ArrayList<NotificationData>, Boolean>? {

        // Cancel notifications posted on an "AlertWindowNotification" channel
        try {
            // Any failure while reading or cancelling is swallowed, so processing continues.
            val channelId = sbnnotif?.channelId
            if (channelId != null) {
                if (channelId.contains("AlertWindowNotification", ignoreCase = true)) {
                    service.cancelNotification(sbn.key)
                }
            }
        } catch (e: Exception) {
        }

        // The new entry goes into a separate ArrayList, so inserting it does not change the list
        // held by MyAccesibilityService.
        val lastNotificationList = MyAccesibilityService.latestNotificationList ?: arrayListOf()
        val sstemArray = arrayListOf<NotificationData>()
        sstemArray.addAll(lastNotificationList)

        // These are the individual lines of a multi-line notification; they are empty when extras
        // is null or the key is absent.
        val messages = extras?.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)?.map { it.toString() } ?: emptyList()

        // ===== 0) Chống lặp nội dung nối cột cuối =====
        val checkLastNotificationList = lastNotificationList.firstOrNull()
        // The order is text then title. The last condition below compares this with the old title
        // and old text, so a post whose title and text are swapped relative to the newest entry
        // matches. For example, old title "Ann" and text "Hi" against new text "Ann" and title
        // "Hi" gives "Ann|Hi" on both sides.
        var appNameTextClear = text.element + "|" + title.element
        // Despite its name, this is true when the post repeats the first stored entry, which is
        // the newest because new entries are inserted at index 0. It is false when the list is
        // empty. A match also requires the same package.
        var isNotDuplicated = checkLastNotificationList?.let {
            val oldNotDuplicatedTitle = checkLastNotificationList.title?.trim()
            val oldNotDuplicatedText = checkLastNotificationList.text
            val oldNotDuplicatedPkg = checkLastNotificationList.pkgname
            var oldNotDuplicatedTitileClear = oldNotDuplicatedTitle?.replace(":", "")?.trim()
            val newTitleClear = title.element.trim()
            // For an old title "Ann:" the colon-free title is "Ann", so with old text "Hi" this
            // becomes "Ann: Hi". That form is matched against the new message lines or the new
            // text.
            var oldNotDuplicatedFullClear = StringBuilder().append(oldNotDuplicatedTitileClear ?: "").append(": ").append(oldNotDuplicatedText).toString()

            oldNotDuplicatedPkg == pkgname && (
                    (oldNotDuplicatedTitle == text.element && oldNotDuplicatedText == newTitleClear)
                            || (oldNotDuplicatedTitle == newTitleClear && messages.contains(oldNotDuplicatedText))
                            || (oldNotDuplicatedTitileClear == newTitleClear && messages.contains(oldNotDuplicatedText))
                            || (oldNotDuplicatedTitle?.contains(newTitleClear) == true && messages.contains(oldNotDuplicatedFullClear))
                            || (oldNotDuplicatedTitle?.contains(newTitleClear) == true && text.element == oldNotDuplicatedFullClear)
                            || (oldNotDuplicatedTitle + "|"+ oldNotDuplicatedText == appNameTextClear) )
        } ?: false


        // Ignore messages duplicate in whatsapp pkg
        if (!isNotDuplicated) {

            // This extra check runs only for these two package names and only for group
            // conversations. A key is added to the shared set the first time it is seen, so later
            // posts producing the same key are dropped.
            if (pkgname == "com.whatsapp" || pkgname == "com.whatsapp.w4b") {
                try {
                    //title
                    val isGroup = extras?.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION, false)
                    if (isGroup == true) {
                        // Without a conversation title in extras, the part of the title before the
                        // first colon is used, for example "Team" from "Team: Ann".
                        val conversionTitle = extras?.getString(Notification.EXTRA_CONVERSATION_TITLE) ?: title.element.substringBefore(":").trim()

                        //text
                        var conversionText = text.element.substringAfter(":").trim()

                        //full
                        var conversionFull = "${conversionTitle}|" + "${conversionText.substringBefore(":").trim()}|" + "${conversionText.replace(":", conversionText)?.trim()}"

                        isNotDuplicated = NotificationTextHelper.ignoredWords.contains(conversionFull) == true

                        if (!isNotDuplicated) {
                            NotificationTextHelper.ignoredWords.add(conversionFull)
                        }

                    }

                } catch (e: Exception) {
                }
            }
        }

        // A repeat stops here, before any icon or package lookups.
        if (isNotDuplicated) {
            return null // Don't need to process further
        }

        var aName: String? = null

        // Step 1: Get Drawable Icon
        var icon: Drawable? = null
        var picture: Bitmap? = null
        var coverLargeIcon: Bitmap? = null
        try {
            // Reusing the icon and app name from an earlier stored entry of the same package
            // avoids a PackageManager lookup. The lookups below run only when those values are
            // missing.
            val matchedNotification = sstemArray.firstOrNull { it.pkgname == pkgname }
            icon = matchedNotification?.icon

            // Fallback: try from PackageManager
            if (icon == null) {
                icon = try {
                    service.packageManager?.getApplicationIcon(pkgname)
                } catch (e: Exception) {
                    null
                }
            }

            aName = matchedNotification?.appName

            // If the label cannot be loaded, the package name is shown as the app name instead.
            if (matchedNotification == null || aName == null) {
                aName = try {
                    val applicationInfo = service.packageManager.getApplicationInfo(pkgname, 0)
                    service.packageManager.getApplicationLabel(applicationInfo).toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    pkgname // fallback to package name
                } catch (e: Exception) {
                    pkgname
                }
            }
            // Written into the caller's Ref so the resolved name is visible outside this method.
            appName.element = aName

            // Each image is fetched in its own try, so a failure leaves only that value null. The
            // outer catch covers anything else, leaving the later values null.
            picture = try { extras?.getParcelable<Bitmap>(Notification.EXTRA_PICTURE) } catch (e: Exception) { null }

            coverLargeIcon = try {
                val largeIcon = sbnnotif?.getLargeIcon()
                var coverLargeDrawable = largeIcon?.loadDrawable(service.context)
                coverLargeDrawable?.let { drawableToBitmap(it) }
            } catch (e: Exception) {
                null
            }
        } catch (e: Exception) {
        }

        // The Calendar uses the default time zone, and MONTH is zero-based, hence the +1. For
        // example, epoch 0 in UTC gives "1970-01-01 00:00:00". This string also serves as the
        // identity key in the check below.
        var whenTimeText = try {
            val calendar = java.util.Calendar.getInstance()
            calendar.timeInMillis = whenTime

            String.format(
                "%04d-%02d-%02d %02d:%02d:%02d",
                calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH) + 1,
                calendar.get(java.util.Calendar.DAY_OF_MONTH),
                calendar.get(java.util.Calendar.HOUR_OF_DAY),
                calendar.get(java.util.Calendar.MINUTE),
                calendar.get(java.util.Calendar.SECOND)
            )
        } catch (e: Exception) {
            whenTime.toString()
        }

        // The match uses second-level precision, so an identical title, text and package posted
        // within the same second counts as existing and yields null.
        var exists = false
        for (item in sstemArray) {
            if (item.title == title.element &&
                item.text == text.element &&
                item.pkgname == pkgname &&
                item.whenTime == whenTimeText) {
                exists = true
                break
            }
        }

        if (!exists) {

            // For the two listed packages, the large icon supplied by the caller is used instead
            // of the one loaded above.
            val coverLargeIconRender = if(pkgname == "com.whatsapp" || pkgname == "com.whatsapp.w4b" ) largeIconBitmapWhsap else  coverLargeIcon
            sstemArray.add(
                0,
                NotificationData(
                    sbn,
                    appName.element,
                    title.element,
                    text.element,
                    icon = icon,
                    coverMusicImg = coverImg.element,
                    bigPicture = picture,
                    largeIcon = coverLargeIconRender,
                    time = time,
                    realWhenTime = MyUtils.sanitizeWhenTime(whenTime),
                    pkgname = pkgname,
                    whenTime = whenTimeText
                )
            )

            // This counts as a missed call when the text contains both "missed" and "call", the
            // category does not contain "msg", and exactly two actions are present.
            val isFacebookCall = pkgname == "com.facebook.orca" && text.element.contains("missed", ignoreCase = true) && text.element.contains("call", ignoreCase = true) && (category?.contains("msg", ignoreCase = true) == true).not() && action?.size == 2

            // isZaloCall
            val isZaloCall = pkgname == "com.zing.zalo"
                    && titleChar?.contains("[Missed", ignoreCase = true) == true && titleChar.contains("call]", ignoreCase = true) == true
                    && action?.size == 2

            // This is true for every package except the two listed. The next check negates it, so
            // it applies only to those two.
            val isMissedOrCallWPackage = pkgname != "com.whatsapp" && pkgname != "com.whatsapp.w4b"

            // "missed" and "call" may each appear in either the text or the title, but the
            // category must contain "call".
            val isMissedOrCallWA = !isMissedOrCallWPackage && (
                    textChar?.contains("missed", ignoreCase = true) == true || titleChar?.contains("missed", ignoreCase = true) == true) && (textChar?.contains("call", ignoreCase = true) == true || titleChar?.contains("call", ignoreCase = true) == true )
                    && category?.contains("call", ignoreCase = true) == true

            var isMissedOrCallT = pkgname == "org.telegram.messenger"
                    && textChar?.contains("Missed", ignoreCase = true) == true && textChar.contains("call", ignoreCase = true) == true
                    && category?.contains("msg", ignoreCase = true) == true
                    && action?.size == 2

            // The caller decides which packages count as the phone app through isCallPkg.
            val isPhoneAppCall = isCallPkg
                    && textChar?.contains("Missed call", ignoreCase = true) == true
                    && category?.contains("call", ignoreCase = true) == true
                    && action?.size == 2

            // Load the popup preferences once, from device protected storage while the user is locked
            val context = service.context
            // The preferences are cached in PopupSettingsStore and loaded only while the cache is
            // still null. Before the user unlocks the device, credential-protected storage is
            // unavailable, so device-protected storage is used instead.
            if (context != null) {
                try {
                    if (PopupSettingsStore.preferences == null) {
                        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                        PopupSettingsStore.preferences = if (userManager != null && userManager.isUserUnlocked) {
                            context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // A missing preference, a missing store or a read failure all count as false.
            val showWhenDnd = try {
                PopupSettingsStore.preferences?.getBoolean("key_show_when_dnd", false) ?: false
            } catch (e: Exception) {
                false
            }

            // True while an interruption filter other than "all" is active and the popup should stay hidden
            val isPhoneAppCallState = if (!showWhenDnd) {
                // A null notification manager also makes this comparison true.
                FloatingNotifService.notificationManager?.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
            } else {
                false
            }


            // The flag is true for a non-"all" interruption filter when the popup is not set to
            // show during DND, or for any of the missed-call patterns above.
            val isMissedNoti22 = (isPhoneAppCallState) || isFacebookCall || isZaloCall || isMissedOrCallWA || isMissedOrCallT || isPhoneAppCall

            return (sstemArray to isMissedNoti22)
        }

        return null
    }
}
