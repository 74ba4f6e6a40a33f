/*
 * Runs a discount-offer screen that sells the product "lifetime_50_percent_premium" and shows it
 * beside "lifetime_premium" as the reference price. onCreate wires each button to an analytics
 * event plus an action, fills prices from PurchaseRepository's cache, then starts billing and the
 * countdown. Billing callbacks keep that cache, the price labels and the claim button text
 * current. A claim tap goes through startPurchaseFlow, which fetches products behind a wait dialog
 * if needed, and then purchaseFiftyPercentOffer. Leaving runs through handleBackPress, which may
 * show one interstitial before dismissAndExit releases billing. A main-looper ticker flips six
 * digit views once a second until a fixed target moment.
 */
package com.zentenix.notchscreenview.discountscreens

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import android.view.animation.AccelerateInterpolator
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
import com.zentenix.notchscreenview.helpers.AnalyticsHelper
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.helpers.ConnectivityChecker
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.ProductInfo
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo
import billing.BillingClientWrapper
import listeners.BillingListener
import ads.ActionRunner
import ads.AdDisplayHelper
import ads.AdManager
import config.AdConfig
import config.ShareLinkHelper
import localization.LanguageResolver
import repository.PurchaseRepository
import dialogs.InternetDialogHelper
import billingmodels.PurchaseErrorReason
import prefs.BorderAnimationPrefs
import premium.PremiumRouter
import java.util.Calendar

class DiscountEidAlFitrDealActivity : BaseActivity(){


    /**
     * Main-thread handler and the ticker it reposts; both are kept so a restart or onDestroy can
     * remove pending ticks.
     */
    private var countdownHandler: Handler? = null
    private var countdownRunnable: Runnable? = null
        /**
         * Set on the first back or close, so the interstitial is offered at most once per instance
         * of this screen.
         */
        private var adShown = false
        private var billingClient: BillingClientWrapper? = null
        /**
         * Read from the launching intent; when true, leaving skips the interstitial.
         */
        private var fromPremiumBack: Boolean = false

        val faqButton: TextView by lazy { findViewById(R.id.txtFAQButton) }
        val restore3Button: TextView by lazy { findViewById(R.id.restore3Btn) }
        val helpButton: TextView by lazy { findViewById(R.id.helpButton) }
        val originalPrice: TextView by lazy { findViewById(R.id.txtOriginalPrice) }
        val discountedPrice: TextView by lazy { findViewById(R.id.txtDiscountedPrice) }
        val waveView: View by lazy { findViewById(R.id.wave_eid_al_fitr) }
        val closeButton: ImageView by lazy { findViewById(R.id.btn_close) }
        val claimNowText: TextView by lazy { findViewById(R.id.txtClaimNow) }
        val claimOfferButton: LinearLayout by lazy { findViewById(R.id.btnClaimOffer) }
        /**
         * Nullable, so the confetti step is skipped when the layout has no such view.
         */
        val confettiView: LottieAnimationView? by lazy { findViewById(R.id.lottieConfetti) }
    private var showConfetti: Boolean = false
    /**
     * elapsedRealtime of the last purchase launch, used to throttle taps; 0 lets the first tap
     * through.
     */
    private var lastPurchaseAttempt = 0L
    /**
     * Held so a second wait dialog never stacks on the first and the fetch callback can dismiss
     * it.
     */
    private var pleaseWaitDialog: Dialog? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_discount_eid_al_fitr_deal)
            enableEdgeToEdge()

            try {
                val main = findViewById<View>(R.id.main)
                ViewCompat.setOnApplyWindowInsetsListener(main) { v, windowInsets ->
                    val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                    // The top inset is zeroed, so content draws under the status bar while the
                    // side and bottom bars still pad the root view.
                    v.setPadding(bars.left, 0, bars.right, bars.bottom)
                    windowInsets
                }
            } catch (_: Exception) {
            }

            try {
                // API 30+ uses the insets controller; older releases use the legacy visibility
                // flags. Both ask for dark status bar icons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false)
                    val controller = window.insetsController
                    controller?.show(WindowInsets.Type.statusBars())
                    controller?.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    )
                    controller?.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                } else {
                    window.decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                }
            } catch (_: Exception) {
            }

            // The offer start is stored only the first time, so reopening the screen does not
            // reset it.
            if (!BorderAnimationPrefs.isOfferInitialized(this)) {
                BorderAnimationPrefs.initOffer(this)
                BorderAnimationPrefs.saveOfferStart(this)
            }

            showConfetti = intent.getBooleanExtra("confetti_show", false)
            fromPremiumBack = intent.getBooleanExtra("from_premium_back", false)

        AnalyticsHelper.logEvent(
            this,
            "offer_EidAlFit_screen",
            params = mapOf(
                "item_name" to "screen_opened"
            )
        )

        // The confetti plays once and is hidden again whether it ends or is cancelled.
        if (showConfetti) {
            val cv = confettiView
            if (cv != null) {
                cv.visibility = View.VISIBLE
                cv.playAnimation()
                cv.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        cv.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        cv.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
        }

        findViewById<TextView>(R.id.ppText).setOnClickListener {
            AnalyticsHelper.logEvent(
                this,
                "offer_EidAlFit_screen",
                params = mapOf(
                    "item_name" to "PrivacyPolicyButton"
                )
            )
            // If parsing or building the URL throws, a toast is shown; failures from startActivity
            // itself are swallowed.
            try {
                val policyUrl = AppConfig.privacyPolicyUrl()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // A fixed browser package is tried first; on ActivityNotFoundException the
                    // package is cleared and any handler for the URL is used.
                    setPackage("com.android.chrome")
                }
                try {
                    startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    intent.setPackage(null)
                    startActivity(intent)
                } catch (_: Exception) {
                }
            } catch (_: Exception) {
                Toast.makeText(this, LanguageResolver.getString(this, R.string.unable_to_open), Toast.LENGTH_SHORT)
                    .show()
            }
            }

            faqButton.setOnClickListener {
            AnalyticsHelper.logEvent(
                this,
                "offer_EidAlFit_screen",
                params = mapOf(
                    "item_name" to "FAQPress"
                )
            )
            startActivity(Intent(this, PremiumFAQActivity::class.java))
            }

            restore3Button.setOnClickListener {
            AnalyticsHelper.logEvent(
                this,
                "offer_EidAlFit_screen",
                params = mapOf(
                    "item_name" to "Restore3"
                )
            )
            // An already premium or subscribed user is told so and leaves through the normal back
            // path rather than restoring.
            if (BorderAnimationPrefs.isPremium(this) || BorderAnimationPrefs.isSubscribed(this)) {
                Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
                handleBackPress()
                return@setOnClickListener
            }
            // Restoring needs the network; the button text refresh runs in the restore callback.
            if (ConnectivityChecker.isConnected(this)) {
                ActionRunner.restorePurchases(this) {
                    updateClaimButtonText()
                }
            } else {
                InternetDialogHelper.show(this)
            }
            }

            helpButton.setOnClickListener {
            AnalyticsHelper.logEvent(
                this,
                "offer_EidAlFit_screen",
                params = mapOf(
                    "item_name" to "HelpPress"
                )
            )
                startActivity(Intent(this, HelpActivity::class.java))
            }

            ShareLinkHelper().attach(waveView)

            closeButton.setOnClickListener {
                AnalyticsHelper.logEvent(
                this,
                "offer_EidAlFit_screen",
                params = mapOf(
                    "item_name" to "Close"
                )
            )
                handleBackPress()
            }

            // The connectivity check comes before the premium check, so an offline premium user
            // sees the internet dialog first.
            claimOfferButton.setOnClickListener {
            AnalyticsHelper.logEvent(
                this,
                "offer_EidAlFit_screen",
                params = mapOf(
                    "item_name" to "ClaimOffer_50"
                )
            )
            if (!ConnectivityChecker.isConnected(this)) {
                InternetDialogHelper.show(this)
                return@setOnClickListener
            }
            if (BorderAnimationPrefs.isPremium(this) || BorderAnimationPrefs.isSubscribed(this)) {
                Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
                handleBackPress()
                return@setOnClickListener
            }
            // The text refresh here runs right away, before any purchase result; billing callbacks
            // refresh it again later.
            startPurchaseFlow()
                updateClaimButtonText()
            }

            // Cached prices fill the labels at once; onProductsLoaded overwrites them when billing
            // returns fresh data.
            try {
                val products = PurchaseRepository.getProducts()
                if (products.isNotEmpty() && products.size >= 1) {
                    products.forEach { pi ->
                        if (pi.productId == "lifetime_premium") {
                            val price = pi.price
                            if (price != null && price.isNotEmpty()) {
                                originalPrice.text = price
                                // Reformats the label so the part from the first dot onward is
                                // shrunk.
                                setPriceText(originalPrice, price)
                            }
                        } else if (pi.productId == "lifetime_50_percent_premium") {
                            val price = pi.price
                            if (price != null && price.isNotEmpty()) {
                                discountedPrice.text = price
                                setPriceText(discountedPrice, price)
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            }

            // Order matters: billing connects first, then the button text reflects stored premium
            // state, then the countdown starts.
            setupBilling()
            updateClaimButtonText()
            startCountdown()
        }

        /**
         * Builds the billing wrapper with three subscription ids, registers callbacks that write
         * through to PurchaseRepository and the UI, connects, then syncs purchases for the
         * products already cached.
         */
        private fun setupBilling() {
            val subscriptionIds = arrayListOf<String>().apply {
                add("weekly_premium")
                add("monthly_premium")
                add("yearly_premium")
            }

            billingClient = BillingClientWrapper(
                this,
                null
            ).setLicenseKey(AppConfig.licenseKey())
                .setSubscriptionIds(productIds = subscriptionIds)
                .build()

            billingClient?.setListener(object : BillingListener {
                override fun onProductsLoaded(products: List<ProductInfo>) {
                    if (products.isNotEmpty()) {
                        products.forEach { pi ->
                            val pid = pi.productId
                            PurchaseRepository.addProduct(pid, pi)

                            try {
                                // The full price id is matched ignoring case, while the discounted
                                // id must match exactly.
                                if (pid.equals("lifetime_premium", ignoreCase = true)) {
                                    val price = pi.price
                                    if (price != null && price.isNotEmpty()) {
                                        originalPrice.text = price
                                        setPriceText(originalPrice, price)
                                    }
                                } else if (pi.productId == "lifetime_50_percent_premium") {
                                    val price = pi.price
                                    if (price != null && price.isNotEmpty()) {
                                        discountedPrice.text = price
                                        setPriceText(discountedPrice, price)
                                    }
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                    // Runs even for an empty list, so the button text tracks stored state after
                    // every load.
                    updateClaimButtonText()
                }

                override fun onPurchaseAcknowledged(purchaseInfo: PurchaseInfo) {
                    PurchaseRepository.savePurchase(this@DiscountEidAlFitrDealActivity, purchaseInfo, true)
                    updateClaimButtonText()
                }

                override fun onPurchaseFailed(
                    errorType: PurchaseErrorReason,
                    responses: List<BillingResponse>
                ) {
                    // Error handling is left to PurchaseRepository; this screen only refreshes its
                    // button.
                    PurchaseRepository.handlePurchaseErrors(this@DiscountEidAlFitrDealActivity, responses)
                    updateClaimButtonText()
                }


                // Each purchase is logged and written to the repository; only ids in
                // AppConfig.premiumProductIds() trigger the source log and the success handling on
                // the UI thread.
                override fun onPurchasesUpdated(purchases: List<PurchaseInfo>) {
                    lateinit var purchasedId: String
                    if (purchases.isNotEmpty()) {
                        purchases.forEach { p ->
                            purchasedId = p.productId
                            AnalyticsHelper.logPurchase(purchasedId, p.purchaseToken, this@DiscountEidAlFitrDealActivity)
                            PurchaseRepository.updatePurchase(this@DiscountEidAlFitrDealActivity, p)
                            if (AppConfig.premiumProductIds().contains(purchasedId)) {
                                // A failure in the source logging is swallowed so
                                // handlePurchaseSuccess still runs.
                                runOnUiThread {
                                    try {
                                        AnalyticsHelper.logPurchaseSource(
                                            this@DiscountEidAlFitrDealActivity,
                                            "OfferEidAlFitrScreen",
                                            purchasedId,
                                            AppConfig.productValue(purchasedId)
                                        )
                                    } catch (_: Exception) {
                                    }
                                    AdDisplayHelper.handlePurchaseSuccess(
                                        this@DiscountEidAlFitrDealActivity
                                    )
                                }
                            }
                        }
                    }
                    updateClaimButtonText()
                }



                override fun onBillingResponse(billingClient: BillingClientWrapper, item: BillingResponse) {
                    PurchaseRepository.handleBillingResponse(this@DiscountEidAlFitrDealActivity, item)
                }
            })

            billingClient?.connect()
            // Runs right after connect() returns, using whatever products the repository already
            // holds; the findPurchase result, possibly null, goes straight to updatePurchase.
            syncPurchases()
        }

        /**
         * With the discounted product cached, the purchase launches at once. Otherwise a wait
         * dialog covers a product fetch and the purchase is retried in its callback.
         */
        private fun startPurchaseFlow() {
            val products = PurchaseRepository.getProducts()
            if (products.isNotEmpty() && products.size >= 1) {
                val fiftyInfo = products.firstOrNull { it.productId == "lifetime_50_percent_premium" }
                if (fiftyInfo != null) {
                    purchaseFiftyPercentOffer()
                    return
                }
            }
            showPleaseWaitDialog(this)
            // The callback ignores both result values; purchaseFiftyPercentOffer checks the cache
            // again itself.
            PurchaseRepository.fetchProducts(this, true) { _, _ ->
                dismissPleaseWaitDialog()
                purchaseFiftyPercentOffer()
            }
        }

        /**
         * Opens the general premium screen when the product list is empty or lacks the discounted
         * id. Otherwise it launches the purchase unless the user is premium or the last launch was
         * under 1500 ms ago.
         */
        private fun purchaseFiftyPercentOffer() {
            val products = PurchaseRepository.getProducts()
            if (products.isEmpty() || products.size < 1) {
                PremiumRouter.openPremiumScreen(
                    this,
                    source = "PremiumScreen"
                )
                return
            }
            val fiftyInfo = products.firstOrNull { pi ->
                pi.productId == "lifetime_50_percent_premium"
            }
            if (fiftyInfo == null) {
                PremiumRouter.openPremiumScreen(
                    this,
                    source = "PremiumScreen"
                )
                return
            }
            // Ignore repeated taps within 1.5 seconds
            if (!BorderAnimationPrefs.isPremium(this) && SystemClock.elapsedRealtime() - lastPurchaseAttempt >= 1500L) {
                // Example: a launch at 10,000 ms blocks a tap at 11,000 (gap 1000) but allows one
                // at 11,600 (gap 1600).
                lastPurchaseAttempt = SystemClock.elapsedRealtime()
                billingClient?.launchPurchase(this, "lifetime_50_percent_premium")
            }
        }

        private fun showPleaseWaitDialog(activity: Activity) {
            // Clears any earlier dialog so only one is ever held in pleaseWaitDialog.
            dismissPleaseWaitDialog()
            val dialog = Dialog(activity)
            pleaseWaitDialog = dialog
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Android requires window features to be requested before content is set, so this call
            // must precede setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_please_wait)
            // Not cancelable: only dismissPleaseWaitDialog, called from the fetch callback, closes
            // it.
            dialog.setCancelable(false)
            val window = dialog.window
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = window?.attributes
            lp?.gravity = Gravity.CENTER
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Dims the screen behind the dialog to 82 percent.
            window?.setDimAmount(0.82f)
            window?.attributes = lp
            try {
                // Showing a dialog for a finishing activity can throw, so it is skipped then and
                // any exception is swallowed.
                if (!activity.isFinishing) {
                    dialog.show()
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Safe to call with no dialog or an already hidden one; the reference is kept, not
         * cleared.
         */
        private fun dismissPleaseWaitDialog() {
            try {
                pleaseWaitDialog?.let {
                    if (it.isShowing) it.dismiss()
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Pairs each cached product with the wrapper's matching purchase and hands it to the
         * repository; any exception stops the loop silently.
         */
        private fun syncPurchases() {
            try {
                PurchaseRepository.getProducts().forEach { product ->
                    val purchase = billingClient?.findPurchase(product)
                    PurchaseRepository.updatePurchase(this@DiscountEidAlFitrDealActivity, purchase)
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Public and called after every billing event so the label follows stored premium or
         * subscription state.
         */
        fun updateClaimButtonText() {
            claimNowText.text =
                if (BorderAnimationPrefs.isPremium(this) || BorderAnimationPrefs.isSubscribed(this)) LanguageResolver.getString(this, R.string.already_activated) else LanguageResolver.getString(this, R.string.claim_offer)
        }

        /**
         * Releases billing and then calls the base class back handling directly, which bypasses
         * this class's override and its ad logic.
         */
        private fun dismissAndExit() {
            try {
                billingClient?.release()
            } catch (_: Exception) {
            }
            super.handleBackPress()
        }

        /**
         * The first leave shows an interstitial and exits through the second callback passed to
         * showInterstitial. Later leaves, or any leave when opened with from_premium_back, exit at
         * once.
         */
        override fun handleBackPress() {
            if (fromPremiumBack) {
                dismissAndExit()
            } else if (!adShown) {
                adShown = true
                AdManager.showInterstitial(
                    this,
                    AdConfig.interstitialAdId(),
                    { },
                    { dismissAndExit() }
                )
            } else {
                dismissAndExit()
            }
        }


        /**
         * Also removes the pending tick so the main-looper runnable does not outlive the activity.
         */
        override fun onDestroy() {
            try {
                billingClient?.release()
            } catch (_: Exception) {
            }
            countdownRunnable?.let { countdownHandler?.removeCallbacks(it) }
            super.onDestroy()
        }
    val hoursDigit1: TextView by lazy { findViewById(R.id.txtHoursCountdownDigit1) }
    val hoursDigit2: TextView by lazy { findViewById(R.id.txtHoursCountdownDigit2) }
    val minutesDigit1: TextView by lazy { findViewById(R.id.txtMinutesCountdownDigit1) }
    val minutesDigit2: TextView by lazy { findViewById(R.id.txtMinutesCountdownDigit2) }
    val secondsDigit1: TextView by lazy { findViewById(R.id.txtSecondsCountdownDigit1) }
    val secondsDigit2: TextView by lazy { findViewById(R.id.txtSecondsCountdownDigit2) }


    /**
     * Shrinks everything from the first dot to 60 percent size. Example: "4.99" puts the span over
     * ".99" (index 1 to 4). A price without a dot, such as "4,99", is shown plain, and any span
     * error falls back to plain text.
     */
    fun setPriceText(textView: TextView, price: String) {
        try {
            val separatorIndex = price.indexOf('.')
            if (separatorIndex == -1) {
                textView.text = price
                return
            }
            val spannable = SpannableString(price).apply {
                setSpan(
                    RelativeSizeSpan(0.6f),
                    separatorIndex,
                    price.length,// here u can dynamically modify decimal values size
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            textView.setText(spannable, TextView.BufferType.SPANNABLE)
        } catch (_: Exception) {
            textView.text = price
        }
    }

    /**
     * Unchanged digits are skipped. A changed digit slides up by its own height over 120 ms with
     * acceleration, then DigitFlipListener swaps the text and slides it back up from below, about
     * 240 ms in all within each 1 s tick.
     */
    private fun animateDigit(textView: TextView, newValue: Char) {
        if (textView.text.toString() == newValue.toString()) return
        // Before layout the height is 0, so the slides have no distance but the text still changes
        // when the first animator ends.
        val animator = ObjectAnimator.ofFloat(textView, "translationY", 0f, -textView.height.toFloat())
        animator.duration = 120L
        animator.interpolator = AccelerateInterpolator()
        animator.addListener(DigitFlipListener(textView, newValue))
        animator.start()
    }

    private fun updateDigits(value: Int, digit1: TextView, digit2: TextView) {
        // Zero-pads to two characters, so 7 becomes "07" and each view gets one digit.
        val digits = String.format("%02d", value)
        animateDigit(digit1, digits[0])
        animateDigit(digit2, digits[1])
    }

    /**
     * Restarts the one-second ticker on the main looper, showing hours, minutes and seconds left
     * until countdownTargetMillis(); it does nothing when AppConfig disables the countdown.
     */
    fun startCountdown() {
        if (!AppConfig.isCountdownEnabled()) return
        val targetTime = countdownTargetMillis()
        // Removes any earlier ticker so repeated calls never leave two loops running.
        countdownRunnable?.let { countdownHandler?.removeCallbacks(it); }
        countdownHandler = Handler(Looper.getMainLooper())
        val ticker = object : Runnable {
            override fun run() {
                val remaining = targetTime - System.currentTimeMillis()
                // Past the target, all digits go to 00 and the ticker is not reposted, so ticking
                // stops.
                if (remaining <= 0L) {
                    updateDigits(0, hoursDigit1, hoursDigit2)
                    updateDigits(0, minutesDigit1, minutesDigit2)
                    updateDigits(0, secondsDigit1, secondsDigit2)
                    return
                }
                // Example: 3,723,500 ms left gives 3723 s, so hours 1, minutes (3723/60=62)%60=2,
                // seconds 3, shown as 01:02:03. Hours wrap modulo 24, so 25 hours left shows as
                // 01.
                val totalSeconds = remaining / 1000L
                updateDigits(((totalSeconds / 3600L) % 24L).toInt(), hoursDigit1, hoursDigit2)
                updateDigits(((totalSeconds / 60L) % 60L).toInt(), minutesDigit1, minutesDigit2)
                updateDigits((totalSeconds % 60L).toInt(), secondsDigit1, secondsDigit2)
                countdownHandler?.postDelayed(this, 1000L)
            }
        }
        countdownRunnable = ticker
        // The first tick is posted at once so the digits fill without waiting a second.
        countdownHandler?.post(ticker)
    }

    /**
     * Builds a fixed calendar moment in the device's default time zone, so the countdown end
     * varies with the zone.
     */
    fun countdownTargetMillis(): Long {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, 2026)
        cal.set(Calendar.MONTH, Calendar.MARCH)
        cal.set(Calendar.DAY_OF_MONTH, 21)
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        // Milliseconds are set too; otherwise they would keep the current time's value.
        cal.set(Calendar.MILLISECOND, 999)
        return cal.timeInMillis
    }

}
