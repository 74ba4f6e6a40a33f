/*
 * Handles taps on the notch's quick-settings tiles, billing callbacks and notification and sync
 * hand-offs, with some behaviour picked by an integer `type` that the constructor fixes. A tile
 * tap switches the setting directly where the platform and granted permissions allow it, and
 * otherwise opens a settings screen. Billing callbacks cache product details and free-trial days,
 * store plan entitlements and purchase times in AppPrefs, and log one Firebase analytics event per
 * purchase token. The sync and notification methods only launch jobs on Dispatchers.IO through
 * CoroutineLauncher, passing a numeric kind to NotchVoipStateJob or NotificationHandlerCoroutine.
 * `context` must be set before the sync methods run, because they read it with `!!`.
 */
package app.premium

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.service.notification.StatusBarNotification
import app.notch.AnimationState
import app.notch.AutoRotateToggle
import app.notch.DndToggleCommand
import app.notch.coroutines2.CoroutineLauncher
import app.call.notification.CallNotificationMonitor
import app.call.notification.NotchVoipStateJob
import app.call.notification.NotificationHandlerCoroutine
import app.keywords.AppPrefs
import app.keywords.PremiumManager
import app.keywords.PurchaseFilter
import app.billing.Purchase
import app.billing.ProductDetailItem
import app.billing.BillingConnector
import app.billing.PurchaseListener
import config.AdConfig
import app.ads.ListUtils
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ErrorType
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ProductType
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref

// Kinds 0-2 (Glide raw-resource model loader / data fetcher), the EmojiCompat initializer and the
// Dagger-style graph builder were library internals no app code starts; left out (rules3).
class ItemClickCallback : PurchaseListener {
    /**
     * Fixed at construction: 5 from the no-argument constructor, 9 from the single-context one, or
     * the caller's value. Only the sync methods read it, and there 6 selects a different set of
     * job kinds.
     */
    @JvmField
    val type:Int
    /**
     * Mutable and nullable. The no-argument constructor leaves it null, so onQuickSettingClick
     * returns at once and the sync methods fail at `context!!` until a context is assigned.
     */
    @JvmField
    var context:Context? = null

    /**
     * Leaves `context` null, so this instance can serve billing callbacks, which pass `context` on
     * as it is.
     */
    constructor() {
        this.type = 5
    }

    constructor(context: Context, type:Int) {
        this.context = context
        this.type = type
    }

    /**
     * Keeps the application context instead of the one passed in, so the callback does not hold a
     * shorter-lived context, and marks itself as type 9.
     */
    constructor(context: Context) {
        this.context = context.applicationContext
        this.type = 9
    }

    /**
     * Kind 10: a tap on a quick-settings tile of the expanded notch runs that tile's action. Where
     * the platform lets an app switch the setting it is switched here; otherwise the matching
     * settings panel or screen is opened. The tile's click listener then shows the settings' states
     * (ClickActionListener).
     */
    fun onQuickSettingClick(setting: QuickSetting, position: Int) {
        // With no context there is nothing to start or query, so the tap is dropped and nothing
        // happens.
        val context = context ?: return
        // Any exception from a direct toggle or from starting a screen falls through to the catch
        // below, which opens a broader settings screen instead.
        try {
            when (setting.type) {
                QuickSettingType.WIFI -> {
                    // From Android 10 (Q) apps can no longer switch Wi-Fi themselves, so the
                    // system Wi-Fi panel is shown. Older releases flip the current state in place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        openSettings(context, Settings.Panel.ACTION_WIFI)
                    } else {
                        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        @Suppress("DEPRECATION")
                        wifi.isWifiEnabled = !wifi.isWifiEnabled
                    }
                }
                // Bluetooth is never switched here; its settings screen is always opened.
                QuickSettingType.BLUETOOTH -> openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS)
                // The same version split as Wi-Fi: the internet-connectivity panel on Q and later,
                // the wireless settings screen before that.
                QuickSettingType.MOBILE_DATA -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        openSettings(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                    } else {
                        openSettings(context, Settings.ACTION_WIRELESS_SETTINGS)
                    }
                }
                QuickSettingType.MUTE -> {
                    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The ringer goes from silent back to normal, and any other mode goes to
                    // silent. For example, vibrate becomes silent, not normal. If the system
                    // refuses the change, the catch opens the notification-policy access screen.
                    audio.ringerMode = if (audio.ringerMode == AudioManager.RINGER_MODE_SILENT)
                        AudioManager.RINGER_MODE_NORMAL else AudioManager.RINGER_MODE_SILENT
                }
                QuickSettingType.VIBRATE -> {
                    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // Mirrors MUTE with vibrate: vibrate goes to normal, and normal or silent goes
                    // to vibrate.
                    audio.ringerMode = if (audio.ringerMode == AudioManager.RINGER_MODE_VIBRATE)
                        AudioManager.RINGER_MODE_NORMAL else AudioManager.RINGER_MODE_VIBRATE
                }
                QuickSettingType.TORCH -> {
                    val camera = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    // Uses the first camera whose characteristics report an available flash. A
                    // device with no such camera leaves the torch untouched and raises no error.
                    val cameraId = camera.cameraIdList.firstOrNull {
                        camera.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                    }
                    // The new state is the opposite of AnimationState.torchOn, so that shared flag
                    // has to match the real torch state, or a tap sets the torch to the state it
                    // already has.
                    if (cameraId != null) camera.setTorchMode(cameraId, !AnimationState.torchOn)
                }
                QuickSettingType.AIRPLANE_MODE -> openSettings(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS)
                QuickSettingType.DND -> {
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Do Not Disturb can only be changed with notification-policy access. Without
                    // it, the access screen opens so the user can grant it, and the next tap
                    // works.
                    if (nm.isNotificationPolicyAccessGranted) {
                        // The toggle runs on the main dispatcher through CoroutineLauncher, so
                        // this method returns before the change is applied.
                        CoroutineLauncher.launch(Dispatchers.Main) { DndToggleCommand(context).run() }
                    } else {
                        openSettings(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    }
                }
                QuickSettingType.ORIENTATION -> {
                    // Auto-rotate is a system setting that needs write-settings permission.
                    // Without it, the manage-write-settings screen opens instead.
                    if (Settings.System.canWrite(context)) {
                        CoroutineLauncher.launch(Dispatchers.Main) { AutoRotateToggle()() }
                    } else {
                        openSettings(context, Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    }
                }
                // The hotspot has no direct switch here and shares the wireless settings screen
                // with pre-Q mobile data.
                QuickSettingType.HOTSPOT -> openSettings(context, Settings.ACTION_WIRELESS_SETTINGS)
                QuickSettingType.LOCATION -> openSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // Dark mode and reading mode both open the display settings, because neither is
                // switched directly.
                QuickSettingType.DARK_MODE, QuickSettingType.READINGMODE ->
                    openSettings(context, Settings.ACTION_DISPLAY_SETTINGS)
                QuickSettingType.BATTERYSAVER -> openSettings(context, Settings.ACTION_BATTERY_SAVER_SETTINGS)
                QuickSettingType.SCREENSHARE -> openSettings(context, Settings.ACTION_CAST_SETTINGS)
                // The remaining tiles have no dedicated screen in this mapping, so they open the
                // top-level Settings app.
                QuickSettingType.NEARBY, QuickSettingType.FOCUSMODE -> openSettings(context, Settings.ACTION_SETTINGS)
            }
        } catch (ignored: Exception) {
            // This is the fallback when the first attempt threw. Ringer tiles go to
            // notification-policy access, where the missing permission is granted, and every other
            // tile goes to top-level Settings. A second failure is swallowed, so a tap never
            // crashes the caller.
            try {
                openSettings(context, when (setting.type) {
                    QuickSettingType.MUTE, QuickSettingType.VIBRATE ->
                        Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                    else -> Settings.ACTION_SETTINGS
                })
            } catch (alsoIgnored: Exception) {
            }
        }
    }

    /**
     * Every tile action above goes through this helper. startActivity throws if no activity
     * handles the action, and the try blocks in onQuickSettingClick catch that.
     */
    private fun openSettings(context: Context, action: String) {
        val intent = Intent(action)
        // Started from the service's context, so it needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Refreshes SplashActivity.productDetailsList from a billing query. For each item, a removal
     * pass runs, then its free-trial days are stored by plan, and then the item is appended. An
     * empty list leaves everything unchanged.
     */
    override fun storeProductDetails(productDetails: List<ProductDetailItem>) {
        try {
            // A single ref is updated in place on each pass, so the PurchaseFilter built with it
            // sees the id of the item being processed at that moment.
            val currentId = Ref.ObjectRef<String?>()
            if (productDetails.isNotEmpty()) {
                for (next in productDetails) {
                    currentId.element = next.productId
                    try {
                        // Runs a PurchaseFilter that holds the current-id ref and the mode 0 over
                        // the cached list. A failure here is swallowed, and the item is still
                        // added below.
                        ListUtils.removeIf(
                            SplashActivity.productDetailsList, PurchaseFilter(@Suppress("UNCHECKED_CAST") (currentId as Ref.ObjectRef<Any?>), 0))
                    } catch (ignored: Exception) {
                    }
                    try {
                        // The ids are compared ignoring case. Weekly trial days go into
                        // PremiumManager.lastCheckTime, monthly into lastSyncTime and yearly into
                        // lastPurchaseTime. Any other id, such as lifetime_premium, stores no
                        // trial value but is still cached.
                        if ("weekly_premium".equals(currentId.element, ignoreCase = true)) {
                            PremiumManager.lastCheckTime = PremiumManager.getFreeTrialDays(next)
                        } else {
                            if ("monthly_premium".equals(currentId.element, ignoreCase = true)) {
                                PremiumManager.lastSyncTime = PremiumManager.getFreeTrialDays(next)
                            } else if ("yearly_premium".equals(currentId.element, ignoreCase = true)) {
                                PremiumManager.lastPurchaseTime = PremiumManager.getFreeTrialDays(next)
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                    // Appended even if the removal or the trial lookup threw, because both of
                    // those sit in their own try blocks.
                    SplashActivity.productDetailsList.add(next)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Acknowledgement needs no extra local state here.
     */
    override fun onPurchaseAcknowledged(purchase: Purchase) {}

    /**
     * Records the entitlement of a restored purchase. The exact, case-sensitive product id picks
     * the plan: lifetime sets a flag and its purchase time, and each subscription stores an end
     * date and its purchase time. A null or unknown id records nothing.
     */
    override fun restorePurchase(purchase: Purchase) {
        val context = context
        val purchaseTime = purchase.purchaseTime
        val sku: String? = purchase.productId
        if (sku != null) {
            when (sku) {
                "lifetime_premium" -> {
                    AppPrefs.setLifetimePremium(context)
                    AppPrefs.setPurchaseTime(context, "lifetime_premium", purchaseTime)
                }
                "yearly_premium" -> {
                    try {
                        // AppPrefs gets the yearsSince value for the purchase time along with the
                        // time itself. The weekly and monthly branches pass weeksSince and
                        // monthsSince in the same way, and a failure in any of them is swallowed.
                        AppPrefs.setYearlyPlanEndDate(context,
                            AppPrefs.yearsSince(purchaseTime),purchaseTime)
                        AppPrefs.setPurchaseTime(context,
                            "yearly_premium",purchaseTime)
                    } catch (ignored: Exception) {
                    }
                }
                "weekly_premium" -> {
                    try {
                        AppPrefs.setWeeklyPlanEndDate(context,
                            AppPrefs.weeksSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context,
                            "weekly_premium", purchaseTime)
                    } catch (ignored: Exception) {
                    }
                }
                "monthly_premium" -> {
                    try {
                        AppPrefs.setMonthlyPlanEndDate(context,
                            AppPrefs.monthsSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context,
                            "monthly_premium", purchaseTime)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    /**
     * For each newly delivered purchase, in this order: log a one-time analytics event, drop any
     * older pending record of the same product, record the entitlement, and append the purchase to
     * PremiumManager.pendingPurchases. An empty list does nothing.
     */
    override fun handlePurchasesNew(
        productType: ProductType,
        purchases: ArrayList<Purchase>
    ) {
        if (purchases.isNotEmpty()) {
            val context = context
            for (purchase in purchases) {
                try {
                    // A null token throws inside this try, which skips only the analytics step.
                    // The entitlement and pending-list steps below still run.
                    val purchaseToken = purchase.purchaseToken!!
                    // The event is logged only when AppPrefs.isLoggedIn reports false for this
                    // token, and setLoggedIn is called for it first. A later delivery of the same
                    // token therefore logs nothing.
                    if (!AppPrefs.isLoggedIn(
                            context,
                            purchaseToken
                        )
                    ) {
                        val sku: String? =purchase.productId
                         AppPrefs.setLoggedIn(
                            context,
                            purchaseToken
                        )
                        // This is a case-insensitive substring match in the order monthly, yearly,
                        // weekly, lifetime. For example, "monthly_premium" gives
                        // ("SuccessNew_Monthly", AdConfig.monthlyPrice()). A null id throws here,
                        // after setLoggedIn has already run, so that token never gets an event.
                        val event: Pair<String?, Double?> = when {
                            sku!!.contains("monthly", true) -> {
                                Pair(
                                    "SuccessNew_Monthly",
                                    AdConfig.monthlyPrice()
                                )

                            }
                            sku.contains("yearly", true) -> {
                                Pair(
                                    "SuccessNew_Yearly",
                                    AdConfig.yearlyPrice()
                                )
                            }
                            sku.contains("weekly", true) -> {
                                Pair(
                                    "SuccessNew_Weekly",
                                    AdConfig.weeklyPrice()
                                )
                            }
                            sku.contains("lifetime", true) -> {
                                Pair(
                                    "SuccessNew_Lifetime",
                                    AdConfig.lifetimePrice()
                                )
                            }
                            else -> Pair(null, null)
                        }
                        val eventName = event.first
                        val value = event.second

                        // An unmatched id, or a null price from AdConfig, logs nothing. The logged
                        // value is the configured price with the currency fixed as "INR", not an
                        // amount read from the purchase.
                        if (eventName != null && value != null) {
                            val bundle = Bundle().apply {
                                putString(
                                    "currency",
                                    "INR"
                                )
                                putDouble(
                                    "value",
                                    value
                                )
                            }
                            Firebase.analytics.logEvent(
                                eventName,
                                bundle
                            )
                        }
                    }
                } catch (ignored: Exception) {
                }

                // A failure in the removal is swallowed, so the purchase is still appended at the
                // end of the loop.
                try {
                    ListUtils.removeIf(
                        PremiumManager.pendingPurchases,
                        // Drops the earlier record of the same product before the purchase is added below.
                        { it?.productId == purchase.productId }
                    )
                } catch (ignored: Exception) {
                }
                val sku = purchase.productId
                val purchaseTime = purchase.purchaseTime
                if (sku != null) {
                    // Here the ids must match exactly, case included, whereas
                    // handleExistingPurchases ignores case.
                    when (sku) {
                        "lifetime_premium" -> {
                            AppPrefs.setLifetimePremium(context)
                            AppPrefs.setPurchaseTime(
                                context,"lifetime_premium",
                                purchaseTime
                            )
                        }
                        "yearly_premium" -> {
                            try {
                                AppPrefs.setYearlyPlanEndDate(context,
                                    AppPrefs.yearsSince(purchaseTime),
                                    purchaseTime)
                                AppPrefs.setPurchaseTime(
                                    context,
                                    "yearly_premium",
                                    purchaseTime
                                )

                            } catch (ignored: Exception) {
                            }
                        }
                        "weekly_premium" -> {
                            try {
                                AppPrefs.setWeeklyPlanEndDate(context, AppPrefs.weeksSince(
                                    purchaseTime), purchaseTime)
                                AppPrefs.setPurchaseTime(
                                    context,
                                    "weekly_premium",
                                    purchaseTime
                                )
                            } catch (ignored: Exception) {
                            }
                        }
                        "monthly_premium" -> {
                            try {
                                AppPrefs.setMonthlyPlanEndDate(context,
                                    AppPrefs.monthsSince(purchaseTime), purchaseTime)
                                AppPrefs.setPurchaseTime(
                                    context,
                                    "monthly_premium",
                                    purchaseTime
                                )
                            } catch (ignored: Exception) {
                            }
                        }
                        }
                }
                // Added even when the product id is null or unknown, so the pending list keeps
                // every delivered purchase.
                PremiumManager.pendingPurchases.add(purchase)
            }
        }
    }

    /**
     * Does the same analytics and entitlement work as handlePurchasesNew but never touches
     * pendingPurchases. Keywords are checked in the order lifetime, weekly, monthly, yearly, and
     * plan ids are compared ignoring case.
     */
    override fun handleExistingPurchases(purchases: ArrayList<Purchase>) {
        val context = context
        if (purchases.isNotEmpty()) {
            for (purchase in purchases) {
                try {
                    // As in handlePurchasesNew, a null token or id aborts only the analytics step
                    // for this purchase.
                    val purchaseToken = purchase.purchaseToken!!
                    if (!AppPrefs.isLoggedIn(
                            context,
                            purchaseToken
                        )
                    ) {
                        val sku: String? = purchase.productId
                        AppPrefs.setLoggedIn(
                            context,
                            purchaseToken
                        )
                        val event: Pair<String?, Double?> = when {
                            sku!!.contains("lifetime", true) -> {
                                Pair(
                                    "SuccessNew_Lifetime",
                                    AdConfig.lifetimePrice()
                                )
                            }
                            sku.contains("weekly", true) -> {
                                Pair(
                                    "SuccessNew_Weekly",
                                    AdConfig.weeklyPrice()
                                )
                            }
                            sku.contains("monthly", true) -> {
                                Pair(
                                    "SuccessNew_Monthly",
                                    AdConfig.monthlyPrice()
                                )
                            }
                            sku.contains("yearly", true) -> {
                                Pair(
                                    "SuccessNew_Yearly",
                                    AdConfig.yearlyPrice()
                                )
                            }
                            else -> Pair(null, null)
                        }
                        val eventName = event.first
                        val value = event.second

                        if (eventName != null && value != null) {
                            val bundle = Bundle().apply {
                                putString(
                                    "currency",
                                    "INR"
                                )
                                putDouble(
                                    "value",
                                    value
                                )
                            }
                            Firebase.analytics.logEvent(
                                eventName,
                                bundle
                            )
                        }
                    }
                } catch (ignored: Exception) {
                }

                // `equals` on a nullable String returns false for null, so a purchase without a
                // product id falls through every branch and records nothing.
                val sku = purchase.productId
                val purchaseTime = purchase.purchaseTime
                // Lifetime needs no end date, so its flag and time are stored and the loop moves
                // straight on to the next purchase.
                if (sku.equals("lifetime_premium", ignoreCase = true)) {
                    AppPrefs.setLifetimePremium(context)
                    AppPrefs.setPurchaseTime(context, "lifetime_premium", purchaseTime)
                    continue
                }
                if (sku.equals("weekly_premium", ignoreCase = true)) {
                    try {
                        AppPrefs.setWeeklyPlanEndDate(context,
                            AppPrefs.weeksSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context, "weekly_premium", purchaseTime)
                    } catch (ignored: Exception) {
                    }
                } else if (sku.equals("monthly_premium", ignoreCase = true)) {
                    try {
                        AppPrefs.setMonthlyPlanEndDate(context,
                            AppPrefs.monthsSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context, "monthly_premium", purchaseTime)
                    } catch (ignored: Exception) {
                    }
                } else if (sku.equals("yearly_premium", ignoreCase = true)) {
                    try {
                        AppPrefs.setYearlyPlanEndDate(context,
                            AppPrefs.yearsSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context, "yearly_premium", purchaseTime)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }


    /**
     * Only SUBSCRIPTION_NOT_AVAILABLE has an effect: it suppresses Firebase In-App Messaging.
     * Every other billing error is ignored here.
     */
    override fun onBillingError(billingConnector:BillingConnector, result: BillingResponse) {
        val error: ErrorType? = result.errorType
        if (error != null && error === ErrorType.SUBSCRIPTION_NOT_AVAILABLE) {
            try {
                FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)
            } catch (ignored: Exception) {
            }
        }
    }
    /**
     * Type 6 launches job kind 0, and any other type launches kind 12. syncSettings, syncHistory
     * and syncSubscription follow the same pattern with kinds 1/13, 2/14 and 3/15. For example,
     * syncSettings on a type 9 instance launches kind 13.
     */
    suspend fun syncAccount() {
        when(type){

            6->{
                CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 0))
            }else->{
        CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 12))
            }
        }

    }
    suspend fun syncSettings() {
        when(type){

            6->{
                CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 1))
            }else->{
        CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 13))
            }
        }

    }
    suspend fun syncHistory() {
        when(type){

            6->{
                CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 2))
            }else->{
        CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 14))
            }
        }

    }
    suspend fun syncSubscription() {
        when(type){

            6->{
                CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 3))
            }else->{
        CoroutineLauncher.launch(Dispatchers.IO, NotchVoipStateJob(context!!, null, 15))
            }
        }

    }
    /**
     * When enabled, kind 1 is launched with the notification first and the context second. When
     * disabled, postedNotifier is synced, and only for a non-null notification.
     */
    suspend fun onNotificationPosted(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {
        if (enabled) {
            CoroutineLauncher.launch(
                Dispatchers.IO,
                NotificationHandlerCoroutine(notification, context, null, 1
                )
            )
        }

        if (!enabled && notification != null) {
            CallNotificationMonitor.postedNotifier?.syncSettings()
        }
    }

    /**
     * When enabled, kind 2 is launched, with the context passed before the notification. When
     * disabled, chronometerNotifier is refreshed even if the notification is null.
     */
    suspend fun onNotificationRemoved(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {


        if (enabled) {
            CoroutineLauncher.launch(
                Dispatchers.IO,
                NotificationHandlerCoroutine(context, notification, null, 2
                )
            )
        }


        if( !enabled) {

            CallNotificationMonitor.chronometerNotifier?.refresh()
        }
    }

    /**
     * When enabled, kind 3 is launched with the notification first.
     */
    suspend fun onChatNotification(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {


        if (enabled) {
            CoroutineLauncher.launch(
                Dispatchers.IO,
                NotificationHandlerCoroutine(notification, context, null, 3
                )
            )
        }


        // A safe-call chain, so a null notification or a null channel id gives null here rather
        // than throwing.
        val channelId = notification?.notification?.channelId

        // The big-text refresh is skipped for that one channel id and for a null notification. A
        // null channel id still passes this check.
        if (!enabled && "individual_chat_defaults_1" != channelId && notification != null ) {
            CallNotificationMonitor.bigTextNotifier?.refresh()
        }
    }

    /**
     * When enabled, kind 4 is launched with the context first. When disabled, incomingCallNotifier
     * is synced, and only for a non-null notification.
     */
    suspend fun onNotificationSuspended(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {


        if (enabled) {
            CoroutineLauncher.launch(
                Dispatchers.IO,
                NotificationHandlerCoroutine(context, notification, null, 4
                )
            )
        }
        if (!enabled && notification != null) {
            CallNotificationMonitor.incomingCallNotifier?.syncSettings()
        }
    }
}
