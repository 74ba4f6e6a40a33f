/*
 * Reads the display data of status bar notifications and decides whether a notification is an
 * incoming or ongoing call for specific messaging packages. isCallNotification checks three
 * signals in turn (category, extras type keys, action titles matched by KeywordMatcher), and the
 * per-app checks first filter by package name and then delegate to it. getNotificationIcon falls
 * through four icon sources and converts the first drawable it gets with drawableToBitmap.
 */
package app.call.notification

import android.app.Notification
import android.app.Person
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.service.notification.StatusBarNotification
import app.keywords.KeywordMatcher

object NotificationIconHelper {

    /**
     * Get app icon from package name
     */
    fun getAppIcon(context: Context, sbn: StatusBarNotification): Drawable? {
        try {
            val pm = context.packageManager
            val packageName = sbn.packageName

            val appInfo = pm.getApplicationInfo(packageName, 0)
            return pm.getApplicationIcon(appInfo)

        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }

    }

    /**
     * Title and text are swapped for all packages except Telegram. For a notification with the
     * caller in EXTRA_TITLE and a call label in EXTRA_TEXT, getTitle returns the label and getText
     * returns the caller. A missing value gives "" on this path but can give null on the Telegram
     * path.
     */
    fun getTitle(sbn: StatusBarNotification): String? {
        if (sbn.packageName == "org.telegram.messenger") {
            return sbn.notification.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        }
        return sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
    }

    /**
     * Mirror of getTitle: Telegram reads EXTRA_TEXT, defaulting to "", and every other package
     * reads EXTRA_TITLE, which can be null.
     */
    fun getText(sbn: StatusBarNotification): String? {
        if (sbn.packageName == "org.telegram.messenger") {
            return sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        }
        return sbn.notification.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    }





    /**
     * The checks run from the strongest signal to the weakest, and the first one that applies
     * decides the result.
     */
    fun isCallNotification(notification: Notification): Boolean {

        // 1️⃣ Category check
        if (notification.category == Notification.CATEGORY_CALL) {

            return true
        }

        // 2️⃣ Extras key check
        val extras = notification.extras
        // getString returns null for a missing key or a non-String value, and orEmpty turns that
        // into "" so the comparisons below can run.
        val type = extras.getString("EXTRA_KEY_TYPE").orEmpty()
        val subType = extras.getString("EXTRA_KEY_SUB_TYPE").orEmpty()

        if (type.equals("incall", ignoreCase = true) || subType.equals("incoming_call", ignoreCase = true) || subType.equals("in_call", ignoreCase = true)) {

            return true
        }

        // 3️⃣ Action title fallback check
        notification.actions?.let { actions ->
            val actionTitles = actions.mapNotNull { it.title?.toString()?.lowercase() }
            // Once any action has a title, the titles alone decide the result. When every title is
            // null the method falls through to false.
            if (actionTitles.isNotEmpty()) {
                val isCallAction = actionTitles.any {
                    KeywordMatcher.isAnswerLabel(it) || KeywordMatcher.isRejectCall(it)
                }
                if (isCallAction) {
                    return true
                } else {
                    return false
                }
            }
        }

        return false

    }


    fun isFacebookCall(statusBarNotification: StatusBarNotification): Boolean {
        if (statusBarNotification.packageName == "com.facebook.orca") {
            val notification = statusBarNotification.notification
            if (isCallNotification(notification)) {
                return true
            }
        }
        return false
    }


    /**
     * Covers both the consumer package and the w4b business package.
     */
    fun isWhatsAppCall(sbn: StatusBarNotification): Boolean {
        val packages = listOf(
            "com.whatsapp",
            "com.whatsapp.w4b"
        )

        if (sbn.packageName in packages) {
            val notification = sbn.notification
            if (isCallNotification(notification)) {
                return true
            }

        }
                return false

    }

    fun isZaloCall(sbn: StatusBarNotification): Boolean {
            if (sbn.packageName == "com.zing.zalo") {
                val notification = sbn.notification
                if (isCallNotification(notification)) {
                    return true
                }
            }
            return false
        }


    /**
     * Convert Drawable to Bitmap (safe)
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight

        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        val bitmap = Bitmap.createBitmap(
            if (width > 0) width else 1,
            if (height > 0) height else 1,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Sources are tried in this order: the call person's icon, the large icon, the small icon and
     * then the app icon. If loading the call person icon or the large icon throws, the method
     * returns null without trying the later sources. A failure while loading the small icon falls
     * through to the app icon.
     */
    fun getNotificationIcon(context: Context, sbn: StatusBarNotification): Bitmap? {
        val notification = sbn.notification
        val extras = notification.extras ?: return null

        // 1️⃣ Android 9+ → callPerson icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val callPerson = extras.getParcelable<Person>("android.callPerson")
            val icon = callPerson?.icon

            if (icon != null) {
                try {
                    val drawable = icon.loadDrawable(context)
                    return drawable?.let { drawableToBitmap(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }
        }

        // 2️⃣ largeIcon
        val largeIcon = sbn.notification.getLargeIcon()
        if (largeIcon != null) {
            try {
                val drawable = largeIcon.loadDrawable(context)
                return drawable?.let { drawableToBitmap(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }


        // 3️⃣ smallIcon (fallback)

        val smallIcon = sbn.notification.smallIcon
        if (smallIcon != null) {
            try {
                // Resources of the posting package are loaded so that smallIcon.resId resolves
                // against that package. A non-resource icon makes resId throw, and the catch then
                // falls through to the app icon.
                val resources = context.packageManager
                    .getResourcesForApplication(sbn.packageName)

                // Below Android 9 the drawable is null, so the app icon is tried next.
                val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    resources.getDrawable(smallIcon.resId, context.theme)
                } else {
                    null
                }

                if (drawable != null) return drawableToBitmap(drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // 4️⃣ App Icon (LAST fallback)

        try {
            // Last source, reached when no earlier icon produced a drawable.
            val pm = context.packageManager
            val packageName = sbn.packageName

            val appInfo = pm.getApplicationInfo(packageName, 0)
            val icon = pm.getApplicationIcon(appInfo)
            return drawableToBitmap(icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // absolutely no icon =(
        return null
    }





}
