/*
 * Shows a discounted lifetime-purchase offer, choosing one of two layouts and a 35 or 50 percent
 * discount from stored preferences and then starting the purchase of the matching lifetime
 * product. onCreate sets up the layout, system bars, animations and click handlers, fills prices
 * from the product cache, and then calls initBilling, whose listener saves freshly fetched
 * products to PurchaseRepository and refreshes the same price labels. A claim click passes
 * connectivity and premium checks and reaches startPurchase, which may first refresh products
 * behind a loading dialog before purchaseIfAvailable launches billing. Leaving goes through
 * handleBackPress, which shows an exit ad at most once and releases the billing client before
 * finishing.
 */
package com.zentenix.notchscreenview.discountscreens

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
import android.text.SpannableString
import android.text.Spanned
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
import billing.BillingClientWrapper
import billingevents.BillingListener
import billingtype.PurchaseErrorReason
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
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
import dialogs.InternetDialogHelper
import localization.LanguageResolver
import managers.ActionRunner
import managers.AdDisplayHelper
import managers.AdManager
import prefs.BorderAnimationPrefs
import premium.PremiumRouter
import purchases.PurchaseRepository
import config.AdConfig
import utils.GradientHelper
import config.ShareLinkHelper

class DiscountExcusiveDealActivity : BaseActivity() {

    /**
     * Set from the "confetti_show" extra; when true the confetti animation plays and hides itself
     * once it ends or is cancelled.
     */
    private var showConfetti = false
    /**
     * Set from the "from_premium_back" extra; when true, handleBackPress finishes at once and
     * skips the exit ad.
     */
    private var fromPremiumBack = false
    /**
     * Null until initBilling builds it. It is released in finishActivity and again in onDestroy,
     * and each release is wrapped in try.
     */
    private var billingManager: BillingClientWrapper? = null
    /**
     * Holds at most one tracked dialog, because showLoadingDialog dismisses the current one before
     * replacing it; the field is never cleared after dismissal.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Overwritten in onCreate from preferences. Labels, the gift animation and the product ID
     * treat 35 as 35 and any other value as 50, while the price-filling branches match only
     * exactly 35 or exactly 50.
     */
    var discountPercent: Int = 35
        private set
    /**
     * elapsedRealtime of the last purchase launch. Starting at 0 lets the first launch pass
     * whenever elapsedRealtime is at least 1500 ms.
     */
    private var lastClaimClickTime: Long = 0L
    /**
     * Makes handleBackPress try the exit ad only once; the next back press finishes directly.
     */
    private var exitPromptShown = false

    // UI elements
    val faqButtonText: TextView by lazy { findViewById(R.id.txtFAQButton) }
    val restoreButton: TextView by lazy { findViewById(R.id.restore3Btn) }
    val helpButton: TextView by lazy { findViewById(R.id.helpButton) }

    /**
     * These lazy lookups run on first access, so they resolve against whichever layout onCreate
     * has set and must not be touched before setContentView.
     */
    val originalPriceText: TextView by lazy { findViewById(R.id.txtOriginalPrice) }
    val discountedPriceText: TextView by lazy { findViewById(R.id.txtDiscountedPrice) }
    val waveView: View by lazy { findViewById(R.id.exclusive_deal_wave) }
    val closeButton: ImageView by lazy { findViewById(R.id.btn_close) }
    val claimNowText: TextView by lazy { findViewById(R.id.txtClaimNow) }
    val claimOfferButton: LinearLayout by lazy { findViewById(R.id.btnClaimOffer) }
    /**
     * Declared nullable and used only through ?., so the confetti steps in onCreate do nothing if
     * the chosen layout lacks lottieConfetti.
     */
    val confettiAnimation: LottieAnimationView? by lazy { findViewById(R.id.lottieConfetti) }
    val specialText: TextView by lazy { findViewById(R.id.text_special) }
    val percentageText: TextView by lazy { findViewById(R.id.txt_percentage_discount2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A variant key of 1 selects layout 1, and any other value (for example 0 or 2) selects
        // layout 2. The same key later decides which gift views are set up.
        val variantKey = BorderAnimationPrefs.getOfferLayoutVariant(this)
        val layoutId = when (variantKey) {
            1 -> R.layout.activity_discount_excusive_deal1
            else -> R.layout.activity_discount_excusive_deal2
        }
        setContentView(layoutId)
        enableEdgeToEdge()
        try {
            // After edge-to-edge, content would be drawn under the system bars, so the root view
            // is padded by their insets. Any failure here, such as a missing R.id.main, is
            // swallowed.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                insets
            }
        } catch (_: Exception) {
        }

        try {
            // On API 30 and later the insets controller keeps the status bar visible and asks for
            // the light-status-bar appearance, which gives dark icons. Older versions get the same
            // layout and light-bar effect through the deprecated visibility flags.
            if (Build.VERSION.SDK_INT >= 30) {
                window.setDecorFitsSystemWindows(false)
                val controller = window.insetsController
                controller?.show(WindowInsets.Type.statusBars())
                controller?.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
                controller?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } catch (_: Exception) {
        }

        showConfetti = intent.getBooleanExtra("confetti_show", false)
        fromPremiumBack = intent.getBooleanExtra("from_premium_back", false)
        discountPercent = BorderAnimationPrefs.getOfferDiscountPercent(this)

        // The item name encodes the variant and discount; for example, variant 1 at 50 percent
        // logs "screen_opened_1_Per_50".
        AnalyticsHelper.logEvent(
            this, "offer_Exclusive_screen",
            params = mapOf("item_name" to "screen_opened_${variantKey}_Per_${discountPercent}")
        )

        // The listener hides the confetti on either end or cancel, so it is left invisible once
        // the animation stops.
        if (showConfetti) {
            confettiAnimation?.visibility = View.VISIBLE
            confettiAnimation?.resumeAnimation()
            confettiAnimation?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) { confettiAnimation?.visibility = View.INVISIBLE }
                override fun onAnimationCancel(animation: Animator) { confettiAnimation?.visibility = View.INVISIBLE }
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        findViewById<TextView>(R.id.ppText).setOnClickListener { v -> onPrivacyClick(v) }
        faqButtonText.setOnClickListener { v -> onFaqClick(v) }
        restoreButton.setOnClickListener { v -> onRestoreClick(v) }
        helpButton.setOnClickListener { v -> onHelpClick(v) }

        GradientHelper.applyGradient(specialText, "#7A0099", "#007099")
        // Any stored value other than 35 is labelled "50%", matching the product choice in
        // startPurchase.
        percentageText.text = if (discountPercent == 35) "35%" else "50%"

        // Layout 1 builds the gift from a gradient percentage text and looping view animations.
        // Layout 2 instead plays a Lottie gift that matches the discount and repeats forever.
        if (variantKey == 1) {
            val txtPerc = findViewById<TextView>(R.id.txt_percentage_discount)
            val txtOff = findViewById<TextView>(R.id.txt_off)
            val giftImage = findViewById<ImageView>(R.id.image_gift)
            val giftShadow = findViewById<ImageView>(R.id.giftShadow)

            txtPerc.text = if (discountPercent == 35) "35%" else "50%"
            GradientHelper.applyGradient(txtOff, "#7A0099", "#007099")
            GradientHelper.applyGradient(txtPerc, "#7A0099", "#007099")

            giftImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.jump_animation))
            giftShadow.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shadow_scale))
        } else {
            val giftLottie = findViewById<LottieAnimationView>(R.id.gift_open_lottie)
            giftLottie.setAnimation(
                if (discountPercent == 35) R.raw.gift_open_35_percent else R.raw.gift_open_50_percent
            )
            giftLottie.setRepeatCount(LottieDrawable.INFINITE)
            giftLottie.playAnimation()
        }

        ShareLinkHelper().attach(waveView)

        closeButton.setOnClickListener { v -> onCloseClick(v) }
        claimOfferButton.setOnClickListener { v -> onClaimClick(v) }

        // show defaults from cached prices (if available)
        try {
            // Uses cached products so prices appear before billing answers. lifetime_premium fills
            // the original price, and only the offer ID matching discountPercent fills the
            // discounted price. setPriceText then replaces the plain text with the spanned form.
            // An exception leaves whatever the layout shows.
            val prices = PurchaseRepository.getProducts()
            if (prices.isNotEmpty() && prices.size >= 1) {
                for (price in prices) {
                    val id = price.getProductId()
                    if (id == "lifetime_premium") {
                        val t = price.getPrice()
                        if (!t.isNullOrEmpty()) {
                            originalPriceText.setText(t)
                            setPriceText(originalPriceText, t)
                        }
                    } else if (discountPercent == 35 && id == "lifetime_35_percent_premium") {
                        val t = price.getPrice()
                        if (!t.isNullOrEmpty()) {
                            discountedPriceText.setText(t)
                            setPriceText(discountedPriceText, t)
                        }
                    } else if (discountPercent == 50 && id == "lifetime_50_percent_premium") {
                        val t = price.getPrice()
                        if (!t.isNullOrEmpty()) {
                            discountedPriceText.setText(t)
                            setPriceText(discountedPriceText, t)
                        }
                    }
                }
            }
        } catch (_: Exception) {}

        // initBilling comes before updateClaimButtonText, and its callbacks refresh the label
        // again as purchase state changes.
        initBilling()
        updateClaimButtonText()
    }

    /**
     * Registers weekly, monthly and yearly subscriptions plus the in-app IDs from AppConfig. It
     * sets the listener before connect so that no callback is missed. syncPurchases runs right
     * after connect is called and works from the repository's cache, not from a finished
     * connection.
     */
    private fun initBilling() {
        val ids = ArrayList<String>()
        ids.add("weekly_premium")
        ids.add("monthly_premium")
        ids.add("yearly_premium")

        billingManager = BillingClientWrapper(this, null)
            .setInAppIds(AppConfig.inAppProductIds())
            .setSubscriptionIds(ids)
            .build()

        billingManager?.setListener(object : BillingListener {
            // Each fetched product is saved to PurchaseRepository first, which is what lets
            // startPurchase later find the offer ID in the cache. Here lifetime_premium is matched
            // ignoring case, while onCreate requires an exact match. A failure while updating one
            // label is caught per product, so the loop continues.
            override fun onProductsFetched(details: List<ProductInfo>) {
                if (details.isNotEmpty()) {
                    for (info in details) {
                        val id = info.getProductId()
                        PurchaseRepository.saveProduct(id, info)

                        try {
                            if (id.equals("lifetime_premium", ignoreCase = true)) {
                                val t = info.getPrice()
                                if (!t.isNullOrEmpty()) {
                                    originalPriceText.setText(t)
                                    setPriceText(originalPriceText, t)
                                }
                            } else if (discountPercent == 35 && id == "lifetime_35_percent_premium") {
                                val t = info.getPrice()
                                if (!t.isNullOrEmpty()) {
                                    discountedPriceText.setText(t)
                                    setPriceText(discountedPriceText, t)
                                }
                            } else if (discountPercent == 50 && id == "lifetime_50_percent_premium") {
                                val t = info.getPrice()
                                if (!t.isNullOrEmpty()) {
                                    discountedPriceText.setText(t)
                                    setPriceText(discountedPriceText, t)
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
                updateClaimButtonText()
            }

            // The repository records the acknowledgement, and the label is refreshed in case
            // premium state changed.
            override fun onPurchaseAcknowledged(purchase: PurchaseInfo) {
                PurchaseRepository.acknowledgePurchase(this@DiscountExcusiveDealActivity, purchase, true)
                updateClaimButtonText()
            }

            // Owned purchases are handed to the repository to restore, whatever the reason value
            // is.
            override fun onPurchasedProductsFetched(reason: PurchaseErrorReason, purchases: List<PurchaseInfo>) {
                PurchaseRepository.restoreOwnedPurchases(this@DiscountExcusiveDealActivity, purchases)
                updateClaimButtonText()
            }

            // Every purchase is tracked and handled. Only IDs in AppConfig.trackedProductIds also
            // log a purchase event with the configured price and notify AdDisplayHelper, on the UI
            // thread. sku ends holding the last purchase's ID.
            override fun onProductsPurchased(purchases: List<PurchaseInfo>) {
                var sku = ""
                for (p in purchases) {
                    sku = p.getProductId()
                    AnalyticsHelper.trackPurchase(sku, p.getPurchaseToken(), this@DiscountExcusiveDealActivity)
                    PurchaseRepository.handlePurchase(this@DiscountExcusiveDealActivity, p)
                    if (AppConfig.trackedProductIds().contains(sku)) {
                        runOnUiThread {
                            try {
                                AnalyticsHelper.logPurchase(this@DiscountExcusiveDealActivity, "OfferExclusiveScreen", sku, AppConfig.productPrice(sku))
                            } catch (_: Exception) {}
                            AdDisplayHelper.onPurchaseCompleted(this@DiscountExcusiveDealActivity)
                        }
                    }
                }
                updateClaimButtonText()
            }

            // Billing errors are delegated entirely to PurchaseRepository; this screen's state is
            // not changed.
            override fun onBillingError(client: BillingClientWrapper, response: BillingResponse) {
                PurchaseRepository.handleBillingError(this@DiscountExcusiveDealActivity, response)
            }
        })

        billingManager?.connect()
        syncPurchases()
    }

    /**
     * For each cached product it asks the billing client for purchase info and passes it to
     * handlePurchase. When billingManager is null, null is passed for each product. An empty cache
     * does nothing.
     */
    private fun syncPurchases() {
        try {
            val prices = PurchaseRepository.getProducts()
            for (price in prices) {
                val p = billingManager?.getPurchaseInfo(price)
                PurchaseRepository.handlePurchase(this, p)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The order matters: analytics, then connectivity, then the premium or lifetime check, which
     * shows a toast and leaves through handleBackPress, and only then the purchase flow.
     */
    fun onClaimClick(v: View) {
        AnalyticsHelper.logEvent(this, "offer_Exclusive_screen", params = mapOf("item_name" to "ClaimOffer_$discountPercent"))
        if (!ConnectivityChecker.isConnected(this)) {
            InternetDialogHelper.showNoInternetDialog(this)
            return
        }
        if (BorderAnimationPrefs.isPremiumUser(this) || BorderAnimationPrefs.isLifetimeUser(this)) {
            Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
            handleBackPress()
            return
        }
        startPurchase()
        updateClaimButtonText()
    }

    /**
     * There are three paths: an empty cache refreshes behind the loader and retries through
     * onPurchaseResult, a cache missing the offer ID takes the path described below, and a cache
     * holding it goes straight to purchaseIfAvailable.
     */
    private fun startPurchase() {
        val productId = if (discountPercent == 35) "lifetime_35_percent_premium" else "lifetime_50_percent_premium"

        // if product not available in cache, refresh products behind a loader first
        val prices = PurchaseRepository.getProducts()
        if (prices.isEmpty()) {
            showLoadingDialog(this@DiscountExcusiveDealActivity)
            PurchaseRepository.fetchProducts(this@DiscountExcusiveDealActivity, true) { valid, msg ->
                onPurchaseResult(valid, msg)
            }
            return
        }

        var available = false
        for (price in prices) {
            if (price.getProductId() == productId) {
                available = true
                break
            }
        }

        // The cache has products but not this offer's ID, so it is refreshed and the purchase is
        // retried through onPremiumVerified. Both callbacks ignore verified and the product list.
        if (!available) {
            showLoadingDialog(this@DiscountExcusiveDealActivity)
            PurchaseRepository.fetchProducts(this@DiscountExcusiveDealActivity, true) { valid, msg ->
                onPremiumVerified(valid, msg)
            }
            return
        }

        purchaseIfAvailable()
    }

    /**
     * Re-reads the cache because it may run after a refresh. If the offer ID is still absent, or
     * the cache is empty, the user is sent to the general premium screen instead. Only
     * isPremiumUser is checked here, since onClaimClick has already turned away lifetime users.
     */
    private fun purchaseIfAvailable() {
        val productId = if (discountPercent == 35) "lifetime_35_percent_premium" else "lifetime_50_percent_premium"
        val prices = PurchaseRepository.getProducts()
        if (prices.isNotEmpty()) {
            var found = false
            for (price in prices) {
                if (price.getProductId() == productId) {
                    found = true
                    break
                }
            }
            if (found) {
                // start the purchase only for non-premium users, at most once every 1.5 s
                if (!BorderAnimationPrefs.isPremiumUser(this)) {
                    val now = SystemClock.elapsedRealtime()
                    // Throttle example: a launch at 10,000 ms blocks a click at 11,200 ms (gap
                    // 1,200), but one at 11,600 ms (gap 1,600) launches and becomes the new
                    // reference.
                    if (now - lastClaimClickTime >= 1500L) {
                        lastClaimClickTime = now
                        billingManager?.purchase(this, productId)
                    }
                }
            } else {
                PremiumRouter.openPremiumScreen(this, source = "PremiumScreen")
            }
        } else {
            PremiumRouter.openPremiumScreen(this, source = "PremiumScreen")
        }
    }

    /**
     * Runs as the fetchProducts callback. The non-cancelable loader must be dismissed here, or it
     * would stay up, before the single retry.
     */
    private fun onPremiumVerified(verified: Boolean, products: List<ProductInfo>) {
        dismissLoadingDialog()
        purchaseIfAvailable()
    }

    /**
     * Same steps as onPremiumVerified, reached from the empty-cache path.
     */
    private fun onPurchaseResult(verified: Boolean, products: List<ProductInfo>) {
        dismissLoadingDialog()
        purchaseIfAvailable()
    }


    fun onFaqClick(v: View) {
        AnalyticsHelper.logEvent(this, "offer_Exclusive_screen", params = mapOf("item_name" to "FAQPress"))
        startActivity(Intent(this, PremiumFAQActivity::class.java))
    }

    /**
     * Unlike onClaimClick, the premium check comes before the connectivity check, so premium users
     * leave even when offline. A finished restore refreshes the claim label.
     */
    fun onRestoreClick(v: View) {
        AnalyticsHelper.logEvent(this, "offer_Exclusive_screen", params = mapOf("item_name" to "Restore3"))
        if (BorderAnimationPrefs.isPremiumUser(this) || BorderAnimationPrefs.isLifetimeUser(this)) {
            Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
            handleBackPress()
            return
        }
        if (!ConnectivityChecker.isConnected(this)) {
            InternetDialogHelper.showNoInternetDialog(this)
            return
        }
        ActionRunner.restorePurchases(this) { refreshClaimState() }
    }

    fun onHelpClick(v: View) {
        AnalyticsHelper.logEvent(this, "offer_Exclusive_screen", params = mapOf("item_name" to "HelpPress"))
        startActivity(Intent(this, HelpActivity::class.java))
    }

    fun onCloseClick(v: View) {
        AnalyticsHelper.logEvent(this, "offer_Exclusive_screen", params = mapOf("item_name" to "Close"))
        handleBackPress()
    }

    /**
     * Chrome is tried first. If it is missing, the package is cleared and any browser may handle
     * the URL. If that fallback also throws, the exception escapes its catch block and reaches the
     * outer catch, which shows the toast; other errors from the first launch are swallowed without
     * a message.
     */
    fun onPrivacyClick(v: View) {
        AnalyticsHelper.logEvent(this, "offer_Exclusive_screen", params = mapOf("item_name" to "PrivacyPolicyButton"))
        try {
            val url = AppConfig.privacyPolicyUrl()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage("com.android.chrome")
            try {
                startActivity(intent)
                return
            } catch (_: ActivityNotFoundException) {
                intent.setPackage(null)
                startActivity(intent)
            } catch (_: Exception) {
            }
        } catch (_: Exception) {
            Toast.makeText(this, LanguageResolver.getLocalizedString(this, R.string.unable_to_open), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The claim text shows only while the user is neither premium nor lifetime; otherwise the
     * already-activated text is shown.
     */
    fun updateClaimButtonText() {
        if (!BorderAnimationPrefs.isPremiumUser(this) && !BorderAnimationPrefs.isLifetimeUser(this)) claimNowText.setText(LanguageResolver.getLocalizedString(this, R.string.claim_offer))
        else claimNowText.setText(LanguageResolver.getLocalizedString(this, R.string.already_activated))
    }

    /**
     * Shrinks everything from the first dot to the end to 60 percent. For example, "$4.99" has a
     * dot at index 2, so ".99" (indices 2 to 5) is shrunk. A price such as "4,99 €" has no dot and
     * is set unchanged.
     */
    fun setPriceText(target: TextView, rawPrice: String) {
        try {
            val dotIndex = rawPrice.indexOf('.')
            if (dotIndex == -1) {
                target.setText(rawPrice)
                return
            }
            val span = SpannableString(rawPrice)
            span.setSpan(RelativeSizeSpan(0.6f), dotIndex, rawPrice.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            target.setText(span, TextView.BufferType.SPANNABLE)
        } catch (_: Exception) {
            target.setText(rawPrice)
        }
    }

    /**
     * A premium-back entry finishes immediately. Otherwise the first press shows the exit ad and
     * finishes from its completion callback, and any later press finishes directly.
     */
    override fun handleBackPress() {
        if (fromPremiumBack) {
            finishActivity()
            return
        }
        if (!exitPromptShown) {
            exitPromptShown = true
            AdManager.showAd(this, AdConfig.exitAdUnit(), this::unitResult) { finishCallback() }
        } else {
            finishActivity()
        }
    }

    private fun unitResult() { }

    private fun finishCallback() { finishActivity() }

    /**
     * The billing client is released before the base back handling finishes the screen; onDestroy
     * releases it again, and both calls are guarded.
     */
    private fun finishActivity() {
        try { billingManager?.release() } catch (_: Exception) {}
        super.handleBackPress()
    }

    override fun onDestroy() {
        try { billingManager?.release() } catch (_: Exception) {}
        super.onDestroy()
    }

    private fun refreshClaimState() {
        // Called after restore flow completes; update local UI state
        updateClaimButtonText()
    }

    /**
     * Any previous dialog is dismissed first so that only one loader is tracked. The dialog is not
     * cancelable, so only a fetch callback removes it. requestWindowFeature is called before
     * setContentView, as Dialog requires. The window is full width, centered and dimmed to 0.82.
     * show is skipped while the activity is finishing.
     */
    private fun showLoadingDialog(activity: Activity) {
        dismissLoadingDialog()
        loadingDialog = Dialog(activity).also { dialog ->
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_please_wait)
            dialog.setCancelable(false)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val win = dialog.window
            val params = win?.attributes
            params?.gravity = Gravity.CENTER
            win?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            win?.setDimAmount(0.82f)
            if (win != null && params != null) win.attributes = params
        }
        try {
            if (!activity.isFinishing) loadingDialog!!.show()
        } catch (_: Exception) {}
    }

    /**
     * Dismisses only a showing dialog and swallows errors, such as those from a window that is
     * already gone.
     */
    private fun dismissLoadingDialog() {
        try {
            loadingDialog?.let {
                if (it.isShowing) it.dismiss()
            }
        } catch (_: Exception) {}
    }
}
