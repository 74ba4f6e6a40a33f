package app.premium

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.os.Bundle
import android.service.notification.StatusBarNotification
import app.dispatch2.Disposable
import app.emoji.DataFetcher
import app.mainthread.IoDispatcher
import app.notch.coroutines2.CoroutineLauncher
import app.call.notification.CallNotificationMonitor
import app.call.notification.NotchVoipStateJob
import app.call.notification.NotificationHandlerCoroutine
import app.tls.CommonUtils
import app.keywords.AppPrefs
import app.keywords.PremiumManager
import app.keywords.PurchaseFilter
import app.billing.Purchase
import app.billing.ProductDetailItem
import app.billing.BillingConnector
import app.billing.PurchaseListener
import config.AdConfig
import app.ads.AdConfigHolder
import app.premium.ModelLoader
import app.premium.ModelRegistry
import app.ads.ResourceModelLoader
import app.ads.ListUtils
import app.graph.CallActivityGraph
import app.graph.ServiceFactory
import app.graph.ServiceModule
import app.graph.binding.BindingFactory
import app.graph.binding.TimeSource
import app.graph.client.ClientFactory
import app.graph.client.ClientHelper
import app.graph.context.ContextFactory
import app.graph.context.ContextHolder
import app.graph.provider.Provider
import app.graph.store.StoreFactory
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ErrorType
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ProductType
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class ItemClickCallback : ClickActionListener, AppListAdapter, DataFetcher,
    PurchaseListener {
    @JvmField
    val type:Int
    @JvmField
    var context:Context? = null

    constructor() {
        this.type = 5
    }

    constructor(context: Context, type:Int) {
        this.context = context
        this.type = type
    }

    constructor(context: Context) {
        this.context = context.applicationContext
        this.type = 9
    }

    override fun getDataClass(): Class<*> {
        return when(type){
            0->{
                AssetFileDescriptor::class.java
            }
            else->{
                InputStream::class.java
            }
        }
    }



    override fun initialize(callback: CommonUtils) {
        val threadFactory = Disposable("EmojiCompatInitializer",1)

        val threadPool = ThreadPoolExecutor(
            0,
            1,
            15L,
            TimeUnit.SECONDS,
            LinkedBlockingDeque<Runnable>(),
            threadFactory
        )
        threadPool.allowCoreThreadTimeOut(true)
        threadPool.execute(com.google.firebase.crashlytics.internal.common.g_2(
            this,
            callback,
            threadPool,
            19
        )
        )
    }

    override fun buildLoader(registry: ModelRegistry): ModelLoader<*, *> {
        return when (type) {
            0 -> {
                ResourceModelLoader(context, this)
            }
            1 -> {
                ResourceModelLoader(context, this)
            }
            2 -> {
                ResourceModelLoader(
                    context,
                    registry.build(
                        Int::class.javaObjectType,
                        InputStream::class.java
                    )
                )
            }
            else -> {
                AdConfigHolder(context, 2)
            }
        }

    }

    override fun storeProductDetails(productDetails: List<ProductDetailItem>) {
        try {
            val currentId = Ref.ObjectRef<String?>()
            if (productDetails.isNotEmpty()) {
                for (next in productDetails) {
                    currentId.element = next.productId
                    try {
                        ListUtils.removeIf(
                            SplashActivity.productDetailsList, PurchaseFilter(currentId, 0))
                    } catch (ignored: Exception) {
                    }
                    try {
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
                    SplashActivity.productDetailsList.add(next)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    @Throws(IOException::class)
    override fun close2(o: Any?) {
        when(type){
            1->{
                (o as InputStream).close()
            }
            2->{
                (o as InputStream).close()
            }
            0->{
                (o as AssetFileDescriptor).close()
            }
            else->{
                (o as InputStream).close()
            }
        }

    }

    override fun onPurchaseAcknowledged(purchase: Purchase) {}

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

    override fun handlePurchasesNew(
        productType: ProductType,
        purchases: ArrayList<Purchase>
    ) {
        if (purchases.isNotEmpty()) {
            val context = context
            for (purchase in purchases) {
                try {
                    val purchaseToken = purchase.purchaseToken!!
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

                try {
                    ListUtils.removeIf(
                        PremiumManager.pendingPurchases,
                        com.google.firebase.sessions.c_2(
                            15
                        )
                    )
                } catch (ignored: Exception) {
                }
                val sku = purchase.productId
                val purchaseTime = purchase.purchaseTime
                if (sku != null) {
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
                PremiumManager.pendingPurchases.add(purchase)
            }
        }
    }

    override fun handleExistingPurchases(purchases: ArrayList<Purchase>) {
        val context = context
        if (purchases.isNotEmpty()) {
            for (purchase in purchases) {
                try {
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

                val sku = purchase.productId
                val purchaseTime = purchase.purchaseTime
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


    override fun openRawResource(id:Int, theme: Resources.Theme?, resources: Resources): Any {
        return when(type){
            1->{resources.openRawResource(id)}
            0->{resources.openRawResourceFd(id)}
            else->{
                resources.openRawResource(id)
            }
        }
    }

    fun buildDependencies(): CallActivityGraph {
        val c2 = context
            ?: throw IllegalStateException(
                Context::class.java.canonicalName + " must be set"
            )

        return CallActivityGraph().apply {
            val module = Provider.of(ServiceModule.INSTANCE)
            moduleProvider = module

            val holder = ContextHolder(c2, 1)
            contextHolder = holder

            val contexts = Provider.of(
                ContextFactory(holder,
                    ContextHolder(holder, 0), 0)
            )
            contextProvider = contexts

            val factory = StoreFactory(holder, 1)
            storeFactory = factory

            val store = Provider.of(
                StoreFactory(holder, 0)
            )
            storeProvider = store

            val shared = Provider.of(
                ContextFactory(
                    factory, store, 1
                )
            )
            sharedProvider = shared

            val service = ServiceFactory(holder, shared, TimeSource(), 1)

            serviceProvider = Provider.of(
                ServiceFactory(
                    BindingFactory(
                        module, contexts,
                        service,
                        shared, shared),
                    ClientFactory(holder, contexts, shared, service, module, shared, shared),
                    ClientHelper(module, shared, service, shared),
                    0
                )
            )
        }
    }

    override fun onBillingError(billingConnector:BillingConnector, result: BillingResponse) {
        val error: ErrorType? = result.errorType
        if (error != null && error === ErrorType.SUBSCRIPTION_NOT_AVAILABLE) {
            try {
                FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)
            } catch (ignored: Exception) {
            }
        }
    }
    suspend fun syncAccount() {
        when(type){

            6->{
                CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 0))
            }else->{
        CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 12))
            }
        }

    }
    suspend fun syncSettings() {
        when(type){

            6->{
                CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 1))
            }else->{
        CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 13))
            }
        }

    }
    suspend fun syncHistory() {
        when(type){

            6->{
                CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 2))
            }else->{
        CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 14))
            }
        }

    }
    suspend fun syncSubscription() {
        when(type){

            6->{
                CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 3))
            }else->{
        CoroutineLauncher.launch(IoDispatcher.INSTANCE, NotchVoipStateJob(context, null, 15))
            }
        }

    }
    suspend fun onNotificationPosted(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {
        if (enabled) {
            CoroutineLauncher.launch(
                IoDispatcher.INSTANCE,
                NotificationHandlerCoroutine(notification, context, null, 1
                )
            )
        }

        if (!enabled && notification != null) {
            CallNotificationMonitor.postedNotifier?.syncSettings()
        }
    }

    suspend fun onNotificationRemoved(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {


        if (enabled) {
            CoroutineLauncher.launch(
                IoDispatcher.INSTANCE,
                NotificationHandlerCoroutine(context, notification, null, 2
                )
            )
        }


        if( !enabled) {

            CallNotificationMonitor.chronometerNotifier?.refresh()
        }
    }

    suspend fun onChatNotification(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {


        if (enabled) {
            CoroutineLauncher.launch(
                IoDispatcher.INSTANCE,
                NotificationHandlerCoroutine(notification, context, null, 3
                )
            )
        }


        val channelId = notification?.notification?.channelId

        if (!enabled && "individual_chat_defaults_1" != channelId && notification != null ) {
            CallNotificationMonitor.bigTextNotifier?.refresh()
        }
    }

    suspend fun onNotificationSuspended(
        notification: StatusBarNotification?,
        enabled: Boolean
    ) {


        if (enabled) {
            CoroutineLauncher.launch(
                IoDispatcher.INSTANCE,
                NotificationHandlerCoroutine(context, notification, null, 4
                )
            )
        }
        if (!enabled && notification != null) {
            CallNotificationMonitor.incomingCallNotifier?.syncSettings()
        }
    }
}
