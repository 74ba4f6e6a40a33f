/*
 * Shows a discounted lifetime-purchase offer screen. It renders the regular and discounted
 * lifetime prices, lets the user buy the discounted product or restore purchases, opens the FAQ,
 * help and privacy pages, and logs each tap to analytics. onCreate first fills the price labels
 * from whatever PurchaseRepository already holds. setupBilling then builds a BillingClientWrapper
 * whose listener saves fetched products into the same repository and redraws those labels. A claim
 * tap goes through launchPurchase, which fetches products behind a wait dialog if the discounted
 * product is missing, and then restorePurchase, which starts the billing purchase. Leaving goes
 * through handleBackPress, which requests at most one interstitial before closeActivity releases
 * the billing client.
 */
package com.zentenix.notchscreenview.discountscreens

import premium.PremiumRouter
import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import dialogs.InternetDialogHelper
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BaseActivity
import com.zentenix.notchscreenview.activity.HelpActivity
import com.zentenix.notchscreenview.activity.PremiumFAQActivity
import com.zentenix.notchscreenview.helpers.AnalyticsHelper
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.helpers.ConnectivityChecker
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.ProductInfo
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo
import billing.BillingClientWrapper
import errors.PurchaseErrorReason
import prefs.BorderAnimationPrefs
import listeners.BillingListener
import ads.ActionRunner
import ads.AdDisplayHelper
import ads.AdManager
import config.AdConfig
import utils.GradientHelper
import config.ShareLinkHelper
import localization.LanguageResolver
import repository.PurchaseRepository

/**
 * Nearly every callback and tap ends in updateClaimButtonText, so the claim label keeps following
 * the premium flags in BorderAnimationPrefs.
 */
class DiscountChristmasDealActivity : BaseActivity() {

    /**
     * Stays null until setupBilling runs near the end of onCreate, so every use goes through a
     * safe call. It is released in both onDestroy and closeActivity.
     */
    private var billingClient: BillingClientWrapper? = null
    /**
     * Only shown while launchPurchase waits for products. showWaitDialog dismisses any previous
     * instance first, so at most one dialog is referenced here.
     */
    private var waitDialog: Dialog? = null
    /**
     * When true, handleBackPress closes at once and no interstitial is requested.
     */
    private var fromPremiumBack = false
    /**
     * Set by the first back press. Any later back press, whether the ad is still pending or
     * already done, closes directly instead of requesting another ad.
     */
    private var adRequested = false
    /**
     * These lazy views resolve on first access, so they must not be touched before setContentView
     * runs in onCreate.
     */
    val claimNowText: TextView by lazy { findViewById(R.id.txtClaimNow) }
    val originalPriceText: TextView by lazy { findViewById(R.id.txtOriginalPrice) }
    val discountedPriceText: TextView by lazy { findViewById(R.id.txtDiscountedPrice) }
    /**
     * Copied from the "confetti_show" intent extra and read once in onCreate.
     */
    private var showConfetti: Boolean = false

    val confettiAnimation by lazy { findViewById<LottieAnimationView>(R.id.lottieConfetti) }

    val faqButton: TextView by lazy { findViewById(R.id.txtFAQButton) }
    val restoreButton: TextView by lazy { findViewById(R.id.restore3Btn) }
    val helpButton: TextView by lazy { findViewById(R.id.helpButton) }
    val closeButton: ImageView by lazy { findViewById(R.id.btn_close) }
    /**
     * Holds the elapsedRealtime value of the last accepted purchase start. restorePurchase uses it
     * to ignore taps less than 1500 ms apart. Starting at 0 lets the first tap through.
     */
    private var lastClickTime: Long = 0L
    val claimOfferButton: LinearLayout by lazy { findViewById(R.id.btnClaimOffer) }
    val waveView: View by lazy { findViewById(R.id.wave_christmas) }
    val giftImage by lazy { findViewById<ImageView>(R.id.img_gift) }





    val text50 by lazy { findViewById<TextView>(R.id.txt_50) }

    /**
     * Keeps its layout text unless AppConfig returns a non-zero offer end time.
     */
    val offerEndDateText by lazy { findViewById<TextView>(R.id.txtOfferEndDate) }


    override fun onCreate(savedInstanceState: Bundle?) {



        super.onCreate(savedInstanceState)
        // The layout must be inflated before any lazy view property below is first read.
        setContentView(R.layout.activity_discount_christmas_deal)

        enableEdgeToEdge()
        try {
            // Pads the root by the system bar insets so that content laid out edge to edge is not
            // drawn under the bars. Any exception, for example a missing R.id.main, is swallowed
            // and the screen simply stays unpadded.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
        } catch (e: Exception) {}



        try {
            // API 30 and later use WindowInsetsController, and older versions use the deprecated
            // visibility flags. Both paths lay the content out behind the bars and ask for dark
            // status-bar icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                val insetsController = window.insetsController
                insetsController?.show(WindowInsets.Type.statusBars())
                insetsController?.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                )
                insetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } catch (e: Exception) {}

        // Default border-animation settings are applied only on the first run. The done flag is
        // written before the defaults are applied.
        if (!BorderAnimationPrefs.isSetupDone(this)) {
            BorderAnimationPrefs.markSetupDone(this)
            BorderAnimationPrefs.applyDefaultSetup(this)
        }


        showConfetti = intent.getBooleanExtra("confetti_show", false)


        fromPremiumBack = intent.getBooleanExtra("from_premium_back", false)


        // Track screen open
        AnalyticsHelper.logEvent(this, "offer_christmas_screen",
            params = mapOf("item_name" to "screen_opened"))


        // The listener hides the view on both end and cancel, so a finished or interrupted
        // confetti overlay does not stay over the screen.
        if (showConfetti && confettiAnimation != null) {
            confettiAnimation?.visibility = View.VISIBLE
            confettiAnimation?.playAnimation()


            confettiAnimation?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    confettiAnimation?.visibility = View.INVISIBLE
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {
                    confettiAnimation?.visibility = View.INVISIBLE
                }
            })
        }

        findViewById<TextView>(R.id.ppText).setOnClickListener {

            // Track
            AnalyticsHelper.logEvent(this, "offer_christmas_screen",
                params = mapOf("item_name" to "PrivacyPolicyButton"))
            // Chrome is tried first. If it is not installed, the package is cleared so any browser
            // can take the URL. If that fallback also finds no activity, the exception escapes the
            // catch clause into the outer catch and the toast is shown. Other launch errors are
            // dropped silently.
            try {
                val ppUrl = AppConfig.getPrivacyPolicyUrl()
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(ppUrl))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setPackage("com.android.chrome")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    intent.setPackage(null)
                    startActivity(intent)
                } catch (e: Exception) {

                }
            } catch (e: Exception) {


                Toast.makeText(
                    this,
                    LanguageResolver.getString(
                        this,
                        R.string.unable_to_open
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        faqButton.setOnClickListener {
            // Track
            AnalyticsHelper.logEvent(this, "offer_christmas_screen",
                params = mapOf("item_name" to "FAQPress"))
            val intent = Intent(this, PremiumFAQActivity::class.java)
            startActivity(intent)
        }


        restoreButton.setOnClickListener {
            // Track
            AnalyticsHelper.logEvent(this, "offer_christmas_screen",
                params = mapOf("item_name" to "Restore3"))
            // A premium user gets a toast and leaves through handleBackPress, which may still show
            // the interstitial. Otherwise a restore needs connectivity, and its callback refreshes
            // the claim label.
            if (BorderAnimationPrefs.isPremiumUser(this) || BorderAnimationPrefs.hasPremiumAccess(this)) {
                Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
                handleBackPress()
                return@setOnClickListener
            }

            if (ConnectivityChecker.isConnected(this)) {
                ActionRunner.restorePurchases(this) {
                    updateClaimButtonText()
                }
            } else {


                InternetDialogHelper.showNoInternetDialog(this)
            }
        }

        helpButton.setOnClickListener {
            // Track
            AnalyticsHelper.logEvent(this, "offer_christmas_screen",
                params = mapOf("item_name" to "HelpPress"))
            val intent = Intent(this, HelpActivity::class.java)
            startActivity(intent)
        }



        GradientHelper.applyGradient(text50, "#DB4651", "#FF616C")
        ShareLinkHelper().start(waveView)

        // The close button takes the same exit path as the system back action, so it shares the
        // one-interstitial rule.
        closeButton?.setOnClickListener {
            // Track
            AnalyticsHelper.logEvent(this, "offer_christmas_screen",
                params = mapOf("item_name" to "Close"))

            handleBackPress()
        }


        // Claim Offer button - Start purchase
        claimOfferButton.setOnClickListener {
            // Track
            AnalyticsHelper.logEvent(this, "offer_christmas_screen",
                params = mapOf("item_name" to "ClaimOffer_50"))

            // Connectivity is checked before the premium check, so a premium user who is offline
            // sees the no-internet dialog rather than the toast.
            if (!ConnectivityChecker.isConnected(this)) {
                InternetDialogHelper.showNoInternetDialog(this)
                return@setOnClickListener
            }

            // Check if user is already premium (after internet check)
            if (BorderAnimationPrefs.isPremiumUser(this) ||
                BorderAnimationPrefs.hasPremiumAccess(this)
            ) {
                Toast.makeText(
                    this,
                    "You are already premium user.",
                    Toast.LENGTH_SHORT
                ).show()
                handleBackPress()
                return@setOnClickListener
            }

            // Start purchase flow for the discounted product
            launchPurchase()
            // This runs right after launchPurchase returns, often before any purchase finishes.
            // The billing listener refreshes the label again once results arrive.
            updateClaimButtonText()
        }

        // Load bounce animation for gift image
        val bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.jump_animation)
        giftImage?.startAnimation(bounceAnimation)

        // Preload prices from repository before billing initialization
        try {
            // Fills the prices from products cached earlier, before billing connects.
            // "lifetime_premium" feeds the original price and "lifetime_50_percent_premium" feeds
            // the discounted one. A missing product or an empty price leaves the layout text
            // unchanged.
            val products = PurchaseRepository.getProducts()

            if (products.isNotEmpty() && products.size >= 1) {
                products.forEach { productInfo ->
                    if (productInfo.productId == "lifetime_premium") {
                        val originalPrice = productInfo.price

                        if (!originalPrice.isNullOrEmpty() && originalPrice.isNotEmpty()) {
                            originalPriceText.text = originalPrice
                            // applyPriceStyle sets the text again, this time as a span, replacing
                            // the plain text set on the line above.
                            applyPriceStyle(originalPriceText, originalPrice)
                        }
                    } else if (productInfo.productId == "lifetime_50_percent_premium") {
                        val discountedPrice = productInfo.price

                        if (!discountedPrice.isNullOrEmpty() && discountedPrice.isNotEmpty()) {
                            discountedPriceText.text = discountedPrice
                            applyPriceStyle(discountedPriceText, discountedPrice)
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        // Initialize billing and prices
        setupBilling()

        // Refresh the claim button text
        updateClaimButtonText()
        // A value of 0 is treated as "no end time", and then the label keeps its layout text.
        val offerEndMillis = AppConfig.getOfferEndTime()

        if (offerEndMillis != 0L) {
            offerEndDateText?.text =
                LanguageResolver.getFormattedString(this, R.string.offer_ends_on_december, offerEndMillis)
        }





    }


    /**
     * The list passed to the wrapper holds only the weekly, monthly and yearly IDs. The listener
     * below still matches the two lifetime IDs in whatever onProductsFetched delivers.
     */
    private fun setupBilling() {
        val productIds = arrayListOf("weekly_premium", "monthly_premium", "yearly_premium")



        val signingKey = AppConfig.getLicenseKey()
        billingClient = BillingClientWrapper(this, null)
            .setLicenseKey(signingKey)
            .setSubscriptionIds(productIds)
            .build()

        // Every callback except onBillingResponse finishes by refreshing the claim label.
        billingClient?.setBillingListener(object : BillingListener {
            override fun onProductsFetched(productInfoList: List<ProductInfo>) {
                if (productInfoList.isNotEmpty()) {
                    productInfoList.forEach { productInfo ->
                        val skuNow = productInfo.productId

                        // Each product is saved before the UI update, so later launchPurchase and
                        // restorePurchase calls find the discounted product in the repository even
                        // if drawing its price fails.
                        PurchaseRepository.saveProduct(skuNow, productInfo)

                        try {
                            // "lifetime_premium" matches in any letter case, while the discounted
                            // ID has to match exactly.
                            if (skuNow.equals("lifetime_premium", ignoreCase = true)) {
                                val priceFormatted = productInfo.price
                                if (!priceFormatted.isNullOrEmpty()) {
                                    originalPriceText.text = priceFormatted
                                    applyPriceStyle(
                                        originalPriceText,
                                        priceFormatted
                                    )
                                }
                            } else if (productInfo.productId == "lifetime_50_percent_premium") {
                                val priceFormattedDiscounted = productInfo.price
                                if (!priceFormattedDiscounted.isNullOrEmpty()) {
                                    discountedPriceText.text = priceFormattedDiscounted
                                    applyPriceStyle(discountedPriceText, priceFormattedDiscounted)
                                }
                            }
                        } catch (e: Exception) {}
                    }
                }


                updateClaimButtonText()

            }

            override fun onPurchaseRestored(purchaseInfo: PurchaseInfo) {
                PurchaseRepository.handlePurchase(this@DiscountChristmasDealActivity, purchaseInfo, true)
                updateClaimButtonText()
            }

            override fun onBillingError(errorReason: PurchaseErrorReason, myProducts: List<ProductInfo>) {
                PurchaseRepository.handleBillingError(
                    this@DiscountChristmasDealActivity,
                    myProducts
                )

                updateClaimButtonText()
            }

            // Each purchase is logged and stored. Purchases whose ID is in AppConfig's offer list
            // also log an offer purchase and trigger AdDisplayHelper.handlePurchaseSuccess on the
            // main thread. Inside the loop, activatedProductId always equals the current
            // purchase's ID.
            override fun onPurchasesUpdated(purchaseInfoList: List<PurchaseInfo>) {


                if (purchaseInfoList.isNotEmpty()) {
                    var activatedProductId = ""
                    purchaseInfoList.forEach { purchaseInfo ->
                        activatedProductId = purchaseInfo.productId
                        AnalyticsHelper.logPurchase(
                            purchaseInfo.productId,
                            purchaseInfo.purchaseToken,
                            this@DiscountChristmasDealActivity
                        )
                        PurchaseRepository.updatePurchase(
                            this@DiscountChristmasDealActivity,
                            purchaseInfo
                        )


                        if (AppConfig.getOfferProductIds().contains(
                                activatedProductId
                            )
                        ) {
                            runOnUiThread {
                                try {
                                    // A failure while logging is swallowed, so
                                    // handlePurchaseSuccess still runs.
                                    AnalyticsHelper.logOfferPurchase(this@DiscountChristmasDealActivity,
                                        "OfferChristmasScreen", activatedProductId,
                                        AppConfig.getProductValue(activatedProductId)
                                    )
                                } catch (e: Exception) { }

                                AdDisplayHelper.handlePurchaseSuccess(this@DiscountChristmasDealActivity)
                            }
                        }
                    }


                }
                updateClaimButtonText()
            }

            override fun onBillingResponse(billingClientState: BillingClientWrapper, billingResponseInfo: BillingResponse) {
                PurchaseRepository.handleBillingResponse(this@DiscountChristmasDealActivity, billingResponseInfo)
            }
        })

        // syncPurchases runs right after startConnection, using only products already in the
        // repository. If the repository is empty, it does nothing.
        billingClient?.startConnection()
        syncPurchases()
    }


    /**
     * For each cached product, asks the client for that product's purchase info and hands the
     * result to updatePurchase. When billingClient is null, that result is null.
     */
    private fun syncPurchases() {
        try {
            PurchaseRepository.getProducts()
                .forEach { product ->
                    val purchaseInfo =
                        billingClient?.getPurchaseInfo(product)
                    PurchaseRepository.updatePurchase(this, purchaseInfo)
                }
        } catch (e: Exception) {}
    }

    /**
     * closeActivity may already have released the client, so release can be called twice. Every
     * call is wrapped so that a failure does not block super.onDestroy.
     */
    override fun onDestroy() {
        try {
            if (billingClient != null)
                billingClient?.release()
        } catch (e: Exception) {}
        super.onDestroy()
    }

    /**
     * Example: the first back press sets adRequested and calls showInterstitial, whose onComplete
     * closes the screen. A second press before that closes immediately. When the screen was opened
     * with from_premium_back, no ad is requested at all.
     */
    override fun handleBackPress() {
        if (fromPremiumBack) {
            closeActivity()
            return
        }
        if (adRequested) {
            closeActivity()
            return
        }
        adRequested = true
        AdManager.showInterstitial(
            activity = this,
            adUnitId = AdConfig.getInterstitialAdId(),
            onLoadFailed = { /* no-op */ },
            onComplete = { closeActivity() }
        )
    }

    /**
     * Releases billing before handing off to BaseActivity's back handling, which does the actual
     * exit.
     */
    private fun closeActivity() {
        try {
            if (billingClient != null)
                billingClient?.release()
        } catch (e: Exception) {
        }
        super.handleBackPress()
    }

    /**
     * Example: if the cache lacks "lifetime_50_percent_premium", a blocking wait dialog is shown
     * and products are fetched. Otherwise the purchase starts at once.
     */
    private fun launchPurchase() {

        val products = PurchaseRepository.getProducts()

        val hasTarget = products.any { it.productId == "lifetime_50_percent_premium" }
        if (products.isNotEmpty() && hasTarget) {
            restorePurchase()
        } else {

            showWaitDialog(this)
            // Both callback arguments are ignored. restorePurchase re-reads the repository, so if
            // the fetch still lacks the discounted product, the user is sent to the general
            // premium screen.
            PurchaseRepository.fetchProducts(this, true) { _, _ ->
                dismissWaitDialog()
                restorePurchase()
            }
        }
    }

    /**
     * Despite its name, this starts the purchase of the discounted product when it is cached. It
     * checks only isPremiumUser, so a premium user's tap returns without any feedback.
     */
    private fun restorePurchase() {

        val products = PurchaseRepository.getProducts()

        if (products.isNotEmpty() && products.size >= 1) {
            val discountedProduct = products.find { it.productId == "lifetime_50_percent_premium" }
            if (discountedProduct != null) {
                if (!BorderAnimationPrefs.isPremiumUser(this)) {
                    // Ignore repeated taps within 1.5 seconds
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return
                    } else {
                        lastClickTime = SystemClock.elapsedRealtime()
                    }

                    billingClient?.purchase(
                        this,
                        "lifetime_50_percent_premium"
                    )
                }
            } else {


                // The discounted product is missing, so the flow falls back to the general premium
                // screen.
                PremiumRouter.openPremiumScreen(this, source = "PremiumScreen")
            }
        } else {


            PremiumRouter.openPremiumScreen(this, source = "PremiumScreen")
        }
    }

    /**
     * Either premium flag switches the label to "already activated". Otherwise it shows the claim
     * text.
     */
    fun updateClaimButtonText() {
        if (BorderAnimationPrefs.isPremiumUser(this) || BorderAnimationPrefs.hasPremiumAccess(this)) {
            claimNowText.text = LanguageResolver.getString(this, R.string.already_activated)
        } else {
            claimNowText.text = LanguageResolver.getString(this, R.string.claim_offer)
        }
    }

    private fun showWaitDialog(activity: Activity) {
        dismissWaitDialog()
        waitDialog = Dialog(activity)
        waitDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        waitDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        waitDialog?.setContentView(R.layout.dialog_please_wait)
        // The dialog cannot be cancelled, so it stays up until the fetchProducts callback
        // dismisses it.
        waitDialog?.setCancelable(false)
        val window = waitDialog?.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        waitDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Everything behind the dialog is dimmed to 82 percent.
        window?.setDimAmount(0.82f)
        window?.attributes = params
        try {
            // Showing a dialog on a finishing activity can throw, so showing is skipped in that
            // case and any remaining exception is swallowed.
            if (!activity.isFinishing) {
                waitDialog?.show()
            }
        } catch (e: Exception) { }
    }

    private fun dismissWaitDialog() {
        try {
            if (waitDialog != null && waitDialog?.isShowing == true) {
                waitDialog?.dismiss()
            }
        } catch (e: Exception) { }
    }

    /**
     * Shrinks everything from the first '.' to the end of the string to 60 percent size. Example:
     * "$4.99" has dotIndex 2, so ".99" is drawn smaller. "4,99 €" has no dot and stays plain.
     * "1.299,00" shrinks ".299,00".
     */
    fun applyPriceStyle(tv: TextView, fullPrice: String) {
        try {
            val dotIndex = fullPrice.indexOf('.')
            if (dotIndex == -1) {
                tv.text = fullPrice
                return
            }


            val ss = SpannableString(fullPrice)

            ss.setSpan(
                RelativeSizeSpan(0.6f), // 60% size
                dotIndex,
                fullPrice.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tv.setText(ss, TextView.BufferType.SPANNABLE)

        } catch (e: Exception) {
            tv.text = fullPrice
        }
    }

}
