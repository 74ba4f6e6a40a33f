package com.zentenix.notchscreenview.service.voIpUtils

import android.app.Notification
import android.app.Person
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Build
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentenix.notchscreenview.utils.LogUtils
import app.keywords.KeywordMatcher

object VoIPCallHelper {

    const val TAG: String = "VoIPCallHelper"

    /**
     * Matches on channel id, category or priority, with a missing channel id or category read as
     * empty so only the other checks can match.
     */
    fun isVoIPCall(notification: StatusBarNotification): Boolean {
        val notification = notification.notification
        return isVoipCallNotification(
            notification.channelId ?: "",
            notification.category ?: "",
            notification.priority
        )
    }

    // region Telegram
    fun telegramCallStatus(notification: StatusBarNotification): VoIPCallStatus {
        val notification: Notification = notification.notification
        val size = notification.actions?.size ?: 0
        val mActions: Array<Notification.Action>? = notification.actions
        // The size check guarantees actions is non-null, so the !! cannot throw; only the second
        // of two actions is inspected.
        if (size == 2 && KeywordMatcher.isAnswerLabel(mActions!![1].title.toString())
        ) return VoIPCallStatus.INCOMING
        if (size == 1 && (KeywordMatcher.isHangUpText(
                    notification.actions[0].title.toString()
                ) || KeywordMatcher.isRejectCall(
                    notification.actions[0].title.toString()
                ))
        ) return VoIPCallStatus.ONGOING
        // Any other action count, including none, gives UNKNOWN.
        return VoIPCallStatus.UNKNOWN
    }


    private fun isTelegramNotification(notification: StatusBarNotification): Boolean {
        return CallPackages.INSTANCE.telegramPkg().contains(notification.packageName)
    }

    fun isTelegramCall(notification: StatusBarNotification): Boolean {
        val notification = notification.notification
        return isVoipCallNotification(
            notification.channelId ?: "",
            notification.category ?: "",
            notification.priority
        )
    }

    fun isTelegramCallNotification(notification: StatusBarNotification): Boolean {
        return isTelegramNotification(notification) && isTelegramCall(
            notification
        )
    }


    /**
     * Extracts the user's icon from a calling notification and returns it as a Bitmap.
     *
     * @param context The Context used for resolving resources and system services.
     * @param sbn The StatusBarNotification from which to extract the icon.
     * @return A Bitmap representing the user's icon on success, or null if no icon is found
     *         or an error occurs.
     */
    fun extractUserIcon(
        context: Context,
        sbn: StatusBarNotification
    ): Bitmap? {

        // Without extras no source is tried, not even the app icon.
        val extras = sbn.notification.extras ?: return null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // An icon found here wins over every other source, and if it fails to load the method
            // returns null instead of trying the next one.
            extras.getParcelable<Person>("android.callPerson")?.icon?.let {
                return loadIconAsBitmap(context, it)
            }
        }

        // if we have the notification icon, return that
        sbn.notification.getLargeIcon()?.let { return loadIconAsBitmap(context, it) }

        // if largeIcon is null, we try to load whatever icon we can get, ideally the small
        // icon because when largeIcon is null, small icon will definitely be available

        sbn.notification.smallIcon?.let {
            val smallIconResId: Int
            // Before P the small icon is skipped and the app icon is tried. Any exception here
            // makes the block evaluate to null and falls through to the app icon.
            try {
                val res = context.getPackageManager()
                    .getResourcesForApplication(sbn.getPackageName())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    smallIconResId = it.resId
                    return toBitmap(res.getDrawable(smallIconResId, context.getTheme()))
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // finally, try to load app icon
        try {
            // Last resort: the launcher icon; an unknown package gives null.
            return toBitmap(
                context.getPackageManager()
                    .getApplicationIcon(
                        context.getPackageManager().getApplicationInfo(
                            sbn.getPackageName(), 0
                        )
                    )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap unscaled, ignoring the requested size.
     */
    private fun toBitmap(
        drawable: Drawable,
        widthPixels: Int = drawable.intrinsicWidth,
        heightPixels: Int = drawable.intrinsicHeight
    ): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        } else {
            val mutableBitmap =
                Bitmap.createBitmap(
                    if (widthPixels > 0) widthPixels else 1,
                    if (heightPixels > 0) heightPixels else 1,
                    Bitmap.Config.ARGB_8888
                )
            val canvas =
                Canvas(mutableBitmap)
            // Without bounds the drawable has an empty area and draws nothing.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return mutableBitmap
        }
    }

    private fun loadIconAsBitmap(context: Context, icon: Icon): Bitmap? {
        try {
            // A drawable that cannot be loaded, or an exception while loading, gives null.
            return icon.loadDrawable(context)
                ?.let { toBitmap(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    // Recursively collects the non-empty text of every TextView in the view tree
    private fun findAllTexts(view: View, list: MutableList<String>) {
        // Depth-first in child order; TextViews with empty text are skipped.
        if (view is TextView && !TextUtils.isEmpty(view.text)) {
            list.add(view.text.toString())
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findAllTexts(view.getChildAt(i), list)
            }
        }
    }

    /**
     * Return the name of the application that posted the given notification, or its package
     * name if the application can't be found.
     */
    private fun getAppName(notification: StatusBarNotification, context: Context): String {
        try {
            val packageManager = context.packageManager
            val appInfo =
                packageManager.getApplicationInfo(notification.packageName, 0)
            return packageManager.getApplicationLabel(appInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return notification.packageName
        }
    }

    fun getText(notification: StatusBarNotification): String {
        // Read as CharSequence so styled text is kept; a missing extra gives an empty string.
        val text: CharSequence? = notification.notification.extras.getCharSequence(Notification.EXTRA_TEXT)
        return text?.toString() ?: ""
    }
    
    // Common VoIP call detection method
    private fun isVoipCallNotification(pkg: String, category: String, priority: Int): Boolean {
        // A call channel is enough, and a call category counts at PRIORITY_HIGH or above; a high
        // priority alone, as a chat message's, does not. Example: channel id "incoming_calls"
        // matches on its own.
        return pkg.contains("call", ignoreCase = true)
                || category == Notification.CATEGORY_CALL
                && priority >= Notification.PRIORITY_HIGH
    }

    fun isNotMissedCall(notification: StatusBarNotification): Boolean {
        val notification1 = notification.notification
        val extras = notification1.extras
        // Fields are lowercased so keyword matching ignores case; a missing field reads as empty
        // and never matches.
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()?.lowercase() ?: ""
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()?.lowercase() ?: ""
        val ticker: String = notification1.tickerText?.toString()?.lowercase() ?: ""

        // Each entry contains "missed", so that word anywhere in title, text or ticker is enough
        // to return false.
        val missedKeywords = listOf(
            "missed",
            "missed call",
            "missed audio call",
            "missed video call",
        )

        return missedKeywords.none { keyword ->
            title.contains(keyword) || text.contains(keyword) || ticker.contains(keyword)
        }
    }

    private fun isWhatsAppPackages(notification: StatusBarNotification): Boolean {
        return CallPackages.INSTANCE.whatsAppPkg().contains(notification.packageName)
    }

    fun getAppIcon(notification: StatusBarNotification, context: Context): Drawable? {
        return try {
            val packageManager = context.packageManager
            val appInfo = packageManager.getApplicationInfo(notification.packageName, 0)
            packageManager.getApplicationIcon(appInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(TAG, "Icon not found for package: ${notification.packageName}")
            null
        }
    }
    
    fun isCallNotification(notification: Notification): Boolean {
        // Check if notification category is CALL
        if (notification.category == Notification.CATEGORY_CALL) return true

        // Check if extras contain VoIP-specific keys (e.g., WhatsApp)
        val extras = notification.extras
        // A missing key reads as empty, which none of the checks below match.
        val type = extras.getString("EXTRA_KEY_TYPE") ?: ""
        val subType = extras.getString("EXTRA_KEY_SUB_TYPE") ?: ""
        if (type.contains("incall", ignoreCase = true)) return true
        if (subType.contains("incoming_call", ignoreCase = true)) return true
        if (subType.contains("in_call", ignoreCase = true)) return true

        // Check notification title or text for "call"
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        // "call" alone already covers the other patterns, so a title such as "Missed call" returns
        // true here.
        val patterns = listOf("call", "incoming voice call", "calling")
        if (patterns.any { title.contains(it, ignoreCase = true) || text.contains(it, ignoreCase = true) }) return true

        // Check notification actions for "Answer" or "Decline"
        notification.actions?.let { actions ->
            val actionTitles = actions.mapNotNull { it.title?.toString()?.lowercase() }
            // Titles are lowercased and null titles dropped, so "Answer" and "DECLINE" both match.
            if (actionTitles.any { it.contains("answer") || it.contains("decline") }) return true
        }

        return false
    }
    
    // Messenger call detection
    fun isMessengerCall(notification: StatusBarNotification): Boolean {
        val notification = notification.notification
        return isVoipCallNotification(
            notification.channelId ?: "",
            notification.category ?: "",
            notification.priority
        )
    }

    // Incoming when there are exactly two actions and the second one looks like an incoming-call action
    fun isMessengerIncomingStatus(sbn: StatusBarNotification): Boolean {
        // A null actions array compares unequal to 2, so a notification without actions returns
        // false.
        if (sbn.notification.actions?.size != 2 || sbn.notification.category != Notification.CATEGORY_CALL) return false
        return KeywordMatcher.isAnswerLabel((sbn.notification?.actions?.get(1)?.title ?: "").toString())
    }
    
    fun isMessengerNotification(notification: StatusBarNotification): Boolean {
        // Only this exact package name counts.
        return notification.packageName == "com.facebook.orca"
    }

    fun isWhatsAppCallNotification(notification: StatusBarNotification): Boolean {
        if(!isWhatsAppPackages(notification)) return false
        if(!isCallNotification(notification.notification)) return false
        return true
    }

    fun isZaloCallNotification(notification: StatusBarNotification): Boolean{
        if(notification.packageName != "com.zing.zalo") return false
        if(!isCallNotification(notification.notification)) return false
        return true
    }

    fun determineZaloCallState(sbn: StatusBarNotification): VoIPCallStatus {
        // With no actions but a custom content view, the type and sub-type extras decide the
        // state; otherwise the text route below is used.
        if(sbn.notification.actions == null && (sbn.notification.contentView != null || sbn.notification.bigContentView != null)){
            return determineZaloCallStateFromNotification(sbn.notification)
        }

        try {
            val extras = sbn.notification.extras

            val textContent = extras.getString(Notification.EXTRA_TEXT)
            val subTypeContent = extras.getString("EXTRA_KEY_SUB_TYPE")
            // Active once the chronometer is running
            val isChronometerRunning = extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER, false)

            return when {
                // Checked in order; the last two differ only in whether the chronometer is shown,
                // and "Calling..." must match exactly, case included.
                KeywordMatcher.isCallFrom(textContent) && subTypeContent == "incoming_call" -> VoIPCallStatus.INCOMING
                textContent == "Calling..." && subTypeContent == "in_call" && !isChronometerRunning -> VoIPCallStatus.ONGOING
                textContent == "Calling..." && subTypeContent == "in_call" && isChronometerRunning -> VoIPCallStatus.ACTIVE
                else -> VoIPCallStatus.UNKNOWN
            }
        } catch ( e: Exception) {
            Log.e("CallState", "Error determining call state: ${e.message}")
            return VoIPCallStatus.UNKNOWN
        }
    }

    fun determineZaloCallStateFromNotification(notification: Notification): VoIPCallStatus {
        val extras = notification.extras
        val type = extras.getString("EXTRA_KEY_TYPE") ?: ""
        val subType = extras.getString("EXTRA_KEY_SUB_TYPE") ?: ""
        return when {
            // Exact, case-sensitive comparisons, unlike the contains checks in isCallNotification.
            subType == "incoming_call" && type == "incall" -> VoIPCallStatus.INCOMING
            subType == "in_call" && type == "incall" -> VoIPCallStatus.ONGOING
            else -> VoIPCallStatus.UNKNOWN
        }
    }

    fun extractCallerName(notification: StatusBarNotification): String? {
        val notification = notification.notification
        val extras = notification.extras

        // Get various text fields that might contain the caller name
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        val ticker: String = notification.tickerText?.toString() ?: ""

        try {
            // Look for common patterns in call notifications
            // Pattern: "Incoming call from [name]"
            if (title.contains("incoming call from", ignoreCase = true)) {
                return title.substring(title.indexOf("incoming call from", ignoreCase = true) + "incoming call from".length).trim()
            }

            if (text.contains("incoming call from", ignoreCase = true)) {
                return text.substring(text.indexOf("incoming call from", ignoreCase = true) + "incoming call from".length).trim()
            }

            if (ticker.contains("incoming call from", ignoreCase = true)) {
                return ticker.substring(ticker.indexOf("incoming call from", ignoreCase = true) + "incoming call from".length).trim()
            }

            // Look for pattern with just the name: "[name] is calling"
            if (title.contains("is calling", ignoreCase = true)) {
                return title.substring(0, title.indexOf("is calling", ignoreCase = true)).trim()
            }

            if (text.contains("is calling", ignoreCase = true)) {
                return text.substring(0, text.indexOf("is calling", ignoreCase = true)).trim()
            }

            if (ticker.contains("is calling", ignoreCase = true)) {
                return ticker.substring(0, ticker.indexOf("is calling", ignoreCase = true)).trim()
            }

            // If the title has some text but isn't just "call" related, it may be the name
            if (title.isNotEmpty() && !title.contains("call", ignoreCase = true)) {
                return title.trim()
            }

            if (text.isNotEmpty() && !text.contains("call", ignoreCase = true)) {
                return text.trim()
            }

            // Null when no field yields a name.
            return null
        } catch (e: Exception) {
            LogUtils.e("VoIPCallHelper", "Error extracting caller name: ${e.message}")
            return null
        }
    }

    // endregion
}
