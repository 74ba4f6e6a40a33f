/*
 * Shows a 70% off offer for the lifetime premium product and runs the purchase flow behind it.
 * onCreate sets up the layout, system bars, click handlers and decorative gradients and
 * animations. It then fills both price labels from the product list cached in PurchaseRepository
 * and calls setupBilling, which builds the BillingClientWrapper, registers a listener and
 * connects. The listener caches products, updates prices and records purchases, and most of its
 * callbacks end with refreshClaimState, which sets the claim label from the premium flags in
 * BorderAnimationPrefs. Claiming goes through handleClaimOfferFlow and then launchPremiumScreen.
 * Leaving goes through handleBackPress, which may show one interstitial ad before releaseBilling.
 */
package com.zentenix.notchscreenview.discountscreens

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BaseActivity
import com.zentenix.notchscreenview.activity.HelpActivity
import com.zentenix.notchscreenview.activity.PremiumFAQActivity
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.helpers.AnalyticsHelper
import com.zentenix.notchscreenview.helpers.ConnectivityChecker
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.ProductInfo
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo
import billing.BillingClientWrapper
import ads.AdDisplayHelper
import ads.AdManager
import ads.ActionRunner
import config.AdConfig
import utils.GradientHelper
import config.ShareLinkHelper
import localization.LanguageResolver
import purchases.PurchaseRepository
import dialogs.InternetDialogHelper
import prefs.BorderAnimationPrefs
import billingmodels.PurchaseErrorReason
import billingcallbacks.BillingListener
import premium.PremiumRouter

class Discount70PercentDealActivity : BaseActivity() {

    /**
     * Each view is looked up by id on first access. All of them are first touched after
     * setContentView in onCreate; reading one before that would find no view and fail on the
     * non-null type.
     */
    val faqButton: TextView by lazy { findViewById(R.id.txtFAQButton) }
    val restoreButton: TextView by lazy { findViewById(R.id.restore3Btn) }
    val helpButton: TextView by lazy { findViewById(R.id.helpButton) }
    val originalPriceView: TextView by lazy { findViewById(R.id.txtOriginalPrice) }
    val discountedPriceView: TextView by lazy { findViewById(R.id.txtDiscountedPrice) }
    val exclusiveDealWave: View by lazy { findViewById(R.id.exclusive_deal_wave) }
    val closeButton: ImageView by lazy { findViewById(R.id.btn_close) }
    val claimNowText: TextView by lazy { findViewById(R.id.txtClaimNow) }
    val claimOfferLayout: LinearLayout by lazy { findViewById(R.id.btnClaimOffer) }
    /**
     * This is the only nullable view, so every confetti call uses a safe call and a missing view
     * just skips the animation.
     */
    val confettiView: LottieAnimationView? by lazy { findViewById(R.id.lottieConfetti) }
    val percentageDiscountView: TextView by lazy { findViewById(R.id.txt_percentage_discount2) }
    val specialTextView: TextView by lazy { findViewById(R.id.text_special) }

    /**
     * Assigned in setupBilling and null before that. Every use goes through a safe call, so calls
     * made earlier do nothing.
     */
    var billingManager: BillingClientWrapper? = null
    /**
     * Set to true the first time handleBackPress asks for an interstitial. Later back presses skip
     * the ad and go straight to releaseBilling.
     */
    var purchaseRequested: Boolean = false
    /**
     * Only one dialog is kept at a time; showWaitDialog dismisses the previous one before
     * replacing the reference.
     */
    var waitDialog: Dialog? = null
    /**
     * Holds the elapsedRealtime of the last purchase launch. At 0 the first launch passes the 1500
     * ms check unless the device booted less than 1.5 s earlier.
     */
    var lastClaimClickTime: Long = 0
    /**
     * Read from the "from_premium_back" extra. When true, handleBackPress skips the interstitial
     * entirely.
     */
    var fromPremiumBack: Boolean = false

    // When set by the caller, the confetti animation plays on entry.
    var confettiShow: Boolean = false

    /**
     * setContentView must come first because every lazy view property depends on it. The price
     * labels are filled from the cache before setupBilling, so cached prices show without waiting
     * for a fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_70_percent)

        // Edge-to-edge
        enableEdgeToEdge()
        try {
            // Pads the root view by the system bar insets so content stays clear of the bars after
            // enableEdgeToEdge. Any exception is swallowed, so a failure only loses the padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
        } catch (_: Exception) {
        }

        try {
            // On API 30 and above the insets controller keeps the status bar shown with light-bar
            // appearance (dark icons). Older versions use deprecated flags for the same light
            // status bar with layout behind the bars. Any failure leaves the default window
            // styling.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                val insetsController = window.insetsController
                insetsController?.show(android.view.WindowInsets.Type.statusBars())
                insetsController?.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
                insetsController?.setSystemBarsAppearance(
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                @Suppress("DEPRECATION")
                val flags = (
                    android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )
                window.decorView.systemUiVisibility = flags
            }
        } catch (_: Exception) {
        }

        // Read extras
        confettiShow = intent.getBooleanExtra("confetti_show", false)
        fromPremiumBack = intent.getBooleanExtra("from_premium_back", false)

        // Every click handler below logs under this same event name and tells actions apart only
        // by item_name.
        AnalyticsHelper.logEvent(this, "offer_70per_screen", params = mutableMapOf("item_name" to "screen_opened_70"))

        // The listener hides the view again when the animation ends or is cancelled, so the
        // confetti does not stay on screen afterwards.
        if (confettiShow) {
            confettiView?.visibility = View.VISIBLE
            confettiView?.playAnimation()
            confettiView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    confettiView?.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    confettiView?.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        // Privacy Policy
        findViewById<TextView>(R.id.ppText).setOnClickListener {
            AnalyticsHelper.logEvent(this, "offer_70per_screen", params = mutableMapOf("item_name" to "PrivacyPolicyButton"))
            // Chrome is tried first. ActivityNotFoundException clears the package and retries with
            // any app that handles the URL. If that retry also throws, the exception escapes the
            // inner try and reaches the outer catch, which shows the toast. Other errors from the
            // first attempt are swallowed with no message.
            try {
                val url = AppConfig.getPrivacyPolicyUrl()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // try Chrome first, fallback if not installed
                intent.setPackage("com.android.chrome")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    intent.setPackage(null)
                    startActivity(intent)
                } catch (inner: Exception) {
                }
            } catch (e: Exception) {
                Toast.makeText(this, LanguageResolver.getString(this, R.string.unable_to_open), Toast.LENGTH_SHORT).show()
            }
        }

        // faqButton click — startActivity PremiumFAQActivity, analytic FAQPress
        faqButton.setOnClickListener {
            AnalyticsHelper.logEvent(this, "offer_70per_screen", params = mutableMapOf("item_name" to "FAQPress"))
            val intent = Intent(this, PremiumFAQActivity::class.java)
            startActivity(intent)
        }

        // restoreButton click
        restoreButton.setOnClickListener {
            AnalyticsHelper.logEvent(this, "offer_70per_screen", params = mutableMapOf("item_name" to "Restore3"))
            // Unlike the claim button, the premium check runs before the connectivity check here,
            // so an offline premium user still gets the toast and leaves.
            if (BorderAnimationPrefs.isPremium(this) || BorderAnimationPrefs.isSubscribed(this)) {
                Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
                handleBackPress()
                return@setOnClickListener
            }
            if (!ConnectivityChecker.isConnected(this)) {
                InternetDialogHelper.showNoInternetDialog(this)
                return@setOnClickListener
            }
            // The restore action itself only refreshes the claim label. Restored purchases arrive
            // through onPurchasedProductsFetched in the billing listener.
            ActionRunner.execute(this) {
                refreshClaimState()
            }
        }

        // helpButton click — startActivity HelpActivity, analytic HelpPress
        helpButton.setOnClickListener {
            AnalyticsHelper.logEvent(this, "offer_70per_screen", params = mutableMapOf("item_name" to "HelpPress"))
            val intent = Intent(this, HelpActivity::class.java)
            startActivity(intent)
        }

        run {
            val gradientHelper = GradientHelper
            // Both gradient calls use the same two fixed colors. The "70%" text is set in code in
            // two separate views.
            gradientHelper.applyGradient(specialTextView, "#7A0099", "#007099")
            percentageDiscountView.text = "70%"
        }

        run {
            val gradientHelper = GradientHelper
            val percentText = findViewById<View>(R.id.txt_percentage_discount) as TextView
            val offText = findViewById<View>(R.id.txt_off) as TextView
            val giftImage = findViewById<View>(R.id.image_gift) as ImageView
            val giftShadow = findViewById<View>(R.id.giftShadow) as ImageView
            percentText.text = "70%"
            gradientHelper.applyGradient(offText, "#7A0099", "#007099")
            gradientHelper.applyGradient(percentText, "#7A0099", "#007099")
            // The gift and its shadow start looping layout animations that run alongside each
            // other.
            giftImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.jump_animation))
            giftShadow.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shadow_scale))
        }

        ShareLinkHelper().attach(exclusiveDealWave)

        // Close follows the same path as a system back press, including the one-time interstitial.
        closeButton?.setOnClickListener {
            AnalyticsHelper.logEvent(this, "offer_70per_screen", params = mutableMapOf("item_name" to "Close"))
            handleBackPress()
        }

        // The label refresh runs right after handleClaimOfferFlow returns, before any product load
        // it started has finished. The load callback does not refresh the label itself.
        claimOfferLayout.setOnClickListener {
            AnalyticsHelper.logEvent(this, "offer_70per_screen", params = mutableMapOf("item_name" to "ClaimOffer_70"))
            if (!ConnectivityChecker.isConnected(this)) {
                InternetDialogHelper.showNoInternetDialog(this)
                return@setOnClickListener
            }
            if (BorderAnimationPrefs.isPremium(this) || BorderAnimationPrefs.isSubscribed(this)) {
                Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
                handleBackPress()
                return@setOnClickListener
            }
            handleClaimOfferFlow()
            refreshClaimState()
        }

        // Show cached prices for the regular and the discounted lifetime product.
        try {
            // Fills the labels from whatever is already cached. An empty list or missing prices
            // leave the layout's own text. Each match sets plain text and then replaces it with
            // setPriceText's spanned version. The "lifetime_premium" match is exact here but
            // ignores case in onProductsFetched.
            val repository = PurchaseRepository
            if (repository.getProducts().isNotEmpty()) {
                if (repository.getProducts().size >= 1) {
                    for (info in repository.getProducts()) {
                        if (info.productId == "lifetime_premium") {
                            val price = info.price
                            if (price != null && price.isNotEmpty()) {
                                originalPriceView.text = price
                                setPriceText(originalPriceView, price)
                            }
                        } else if (info.productId == "lifetime_70_percent_premium") {
                            val discountPrice = info.price
                            if (discountPrice != null && discountPrice.isNotEmpty()) {
                                discountedPriceView.text = discountPrice
                                setPriceText(discountedPriceView, discountPrice)
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }

        // billingManager init
        setupBilling()

        // Sets the label from the stored flags at once, without waiting for billing callbacks.
        refreshClaimState()

    }

    /**
     * Release is attempted again even if releaseBilling already ran on back; any exception is
     * ignored.
     */
    override fun onDestroy() {
        try {
            billingManager?.release()
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Three outcomes: from the premium screen, release at once; on the first back, show an
     * interstitial and release in its second callback; on any later back, release at once.
     */
    override fun handleBackPress() {
        if (fromPremiumBack) {
            releaseBilling()
            return
        }

        if (!purchaseRequested) {
            purchaseRequested = true
            // The first callback is empty; only the second one calls releaseBilling and so
            // continues the back navigation.
            AdManager.showInterstitial(this, AdConfig.getBackAdId(), {
            }, {
                releaseBilling()
            })
        } else {
            releaseBilling()
        }
    }

    /**
     * Only sets the claim label, so it can be called repeatedly from any callback. Either flag,
     * premium or subscribed, counts as already activated.
     */
    fun refreshClaimState() {
        val hasPremium = BorderAnimationPrefs.isPremium(this) || BorderAnimationPrefs.isSubscribed(this)
        if (hasPremium) {
            claimNowText.text = LanguageResolver.getString(this, R.string.already_activated)
        } else {
            claimNowText.text = LanguageResolver.getString(this, R.string.claim_offer)
        }
    }

    private fun setupBilling() {
        // The subscription ids are fixed here, while the in-app ids come from AppConfig.
        val products = mutableListOf(
            "weekly_premium",
            "monthly_premium",
            "yearly_premium"
        )

        billingManager = BillingClientWrapper(this, null)
            .setInAppProductIds(AppConfig.getInAppProductIds())
            .setSubscriptionIds(products)
            .build()

        billingManager?.setBillingListener(object : BillingListener {
            override fun onBillingError(success: BillingClientWrapper, response: BillingResponse) {
                // This is the one callback that does not call refreshClaimState.
                PurchaseRepository.handleBillingError(this@Discount70PercentDealActivity, response)
            }

            // Every fetched product is cached before its price is checked, so later reads of
            // PurchaseRepository.getProducts, such as in launchPremiumScreen, can find it. A
            // failure while setting one price is swallowed and the loop moves on to the next
            // product.
            override fun onProductsFetched(productDetails: List<ProductInfo>) {
                if (productDetails.isNotEmpty()) {
                    for (info in productDetails) {
                        PurchaseRepository.cacheProduct(info.productId, info)
                        try {
                            if (info.productId.equals("lifetime_premium", ignoreCase = true)) {
                                val price = info.price
                                if (price != null && price.isNotEmpty()) {
                                    originalPriceView.text = price
                                    setPriceText(originalPriceView, price)
                                }
                            } else if (info.productId == "lifetime_70_percent_premium") {
                                val discountPrice = info.price
                                if (discountPrice != null && discountPrice.isNotEmpty()) {
                                    discountedPriceView.text = discountPrice
                                    setPriceText(discountedPriceView, discountPrice)
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
                refreshClaimState()
            }

            // Each purchase is tracked and saved. Only products listed in
            // AppConfig.getPurchaseProductIds get the price log and
            // AdDisplayHelper.onPurchaseCompleted, which run on the UI thread.
            override fun onProductsPurchased(purchases: List<PurchaseInfo>) {
                var productId: String
                if (purchases.isNotEmpty()) {
                    for (info in purchases) {
                        productId = info.productId
                        val orderId = info.orderId
                        AnalyticsHelper.trackPurchase(productId, orderId, this@Discount70PercentDealActivity)
                        PurchaseRepository.savePurchase(this@Discount70PercentDealActivity, info)
                        if (AppConfig.getPurchaseProductIds().contains(productId)) {
                            val activity = this@Discount70PercentDealActivity

                            activity.runOnUiThread {
                                try {
                                    AnalyticsHelper.logPurchase(activity, "OfferExclusiveScreen", productId, AppConfig.getProductPrice(productId))
                                } catch (_: Exception) {
                                }
                                AdDisplayHelper.onPurchaseCompleted(activity)
                            }
                        }
                    }
                }
                refreshClaimState()
            }

            override fun onPurchasedProductsFetched(errorType: PurchaseErrorReason, errors: List<PurchaseInfo>) {
                // The list of restored purchases is handed to the repository unchanged, and the
                // claim label is then refreshed.
                PurchaseRepository.handleRestoredPurchases(this@Discount70PercentDealActivity, errors)
                refreshClaimState()
            }

            override fun onPurchaseAcknowledged(purchase: PurchaseInfo) {
                // The acknowledged purchase is passed with handleRestoreSuccess set to true.
                PurchaseRepository.handleAcknowledgedPurchase(this@Discount70PercentDealActivity, purchase, handleRestoreSuccess = true)
                refreshClaimState()
            }
        })

        // syncPurchases runs right after connect is called, without waiting for any listener
        // callback.
        billingManager?.connect()
        syncPurchases()
    }

    /**
     * For each cached product, asks the wrapper for its purchase and saves the result, which is
     * null when billingManager is null. Any exception stops the loop silently.
     */
    private fun syncPurchases() {
        try {
            for (info in PurchaseRepository.getProducts()) {
                val response = billingManager?.getPurchase(info)
                PurchaseRepository.savePurchase(this, response)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * If the discounted product is already cached, it goes straight to launchPremiumScreen.
     * Otherwise, with an empty list or one without that product, it shows the wait dialog and
     * calls loadProducts with true. When the load calls back, it dismisses the dialog and calls
     * launchPremiumScreen, whatever the callback's two arguments are.
     */
    fun handleClaimOfferFlow() {
        val repository = PurchaseRepository
        val history = repository.getProducts()

        if (!history.isNullOrEmpty()) {
            for (purchase in history) {
                if (purchase.productId == "lifetime_70_percent_premium") {
                    launchPremiumScreen()
                    return
                }
            }
            showWaitDialog(this)
            PurchaseRepository.loadProducts(this, true) { _, _ ->
                dismissWaitDialog()
                launchPremiumScreen()
            }
        } else {
            showWaitDialog(this)
            repository.loadProducts(this, true) { _, _ ->
                dismissWaitDialog()
                launchPremiumScreen()
            }
        }
    }

    /**
     * Three cases. The discounted product is cached and the user is not premium: start its
     * purchase, debounced. It is cached and isPremium is true: do nothing. It is not cached, for
     * example after a failed load: open the general premium screen. Only isPremium is checked
     * here, not isSubscribed.
     */
    fun launchPremiumScreen() {
        val history = PurchaseRepository.getProducts()
        if (!history.isNullOrEmpty()) {
            for (purchase in history) {
                if (purchase.productId == "lifetime_70_percent_premium") {
                    if (!BorderAnimationPrefs.isPremium(this)) {
                        // Ignore repeated purchase launches within 1.5 seconds.
                        val now = SystemClock.elapsedRealtime()
                        // For example, a launch at 10000 ms followed by another at 11200 ms gives
                        // 1200 < 1500, so the second is ignored. A launch at 11600 ms gives 1600
                        // and goes through.
                        if (now - lastClaimClickTime < 1500) {
                            return
                        }
                        lastClaimClickTime = SystemClock.elapsedRealtime()
                        billingManager?.purchase(this, "lifetime_70_percent_premium")
                    }
                    return
                }
            }
            PremiumRouter.openPremiumScreen(this, source = "PremiumScreen")
        } else {
            PremiumRouter.openPremiumScreen(this, source = "PremiumScreen")
        }
    }

    /**
     * Builds a non-cancelable, full-width, centered dialog with a transparent background and a
     * 0.82 dim behind it. It is shown only while the activity is not finishing, and errors from
     * show are swallowed.
     */
    private fun showWaitDialog(activity: Activity) {
        dismissWaitDialog()
        waitDialog = Dialog(activity).apply {
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_please_wait)
            setCancelable(false)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            val params = window?.attributes
            params?.gravity = Gravity.CENTER
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setDimAmount(0.82f)
            window?.attributes = params
        }

        if (!activity.isFinishing) {
            try {
                waitDialog?.show()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Dismisses only a showing dialog. The reference is kept, and the next showWaitDialog replaces
     * it.
     */
    private fun dismissWaitDialog() {
        if (waitDialog != null && waitDialog!!.isShowing) {
            try {
                waitDialog?.dismiss()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Releases the billing wrapper before handing off to BaseActivity's back handling. Every exit
     * path in handleBackPress ends here.
     */
    fun releaseBilling() {
        try {
            billingManager?.release()
        } catch (_: Exception) {
        }
        super.handleBackPress()
    }

    /**
     * Example: "4.99" has its dot at index 1, so the span covers ".99" (indices 1 to 4) at 60%
     * size. A price without a dot, such as "4,99", is set unchanged, and any exception falls back
     * to the plain string.
     */
    fun setPriceText(target: TextView, fullPrice: String) {
        try {
            // Shrink the decimal part of the price, starting at the dot.
            val startIndex = fullPrice.indexOf('.')
            if (startIndex == -1) {
                target.text = fullPrice
                return
            }

            val spannable = SpannableString(fullPrice)
            spannable.setSpan(
                RelativeSizeSpan(0.6f),
                startIndex,
                fullPrice.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            target.setText(spannable, TextView.BufferType.SPANNABLE)
        } catch (_: Exception) {
            target.text = fullPrice
        }
    }
}
