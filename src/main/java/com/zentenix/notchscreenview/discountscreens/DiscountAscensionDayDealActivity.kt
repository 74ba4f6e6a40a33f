/*
 * Runs a limited-time discount screen that shows the regular and the discounted lifetime price, a
 * countdown to the end of May 14, and a claim button that starts the purchase of
 * "lifetime_50_percent_premium". Prices are first taken from products cached in
 * PurchaseRepository, and the BillingListener set up in initBilling can replace them later; both
 * paths style the text through setPriceText. A claim tap checks connectivity and premium state,
 * loads products behind a wait dialog if the discount product is not cached, then launches the
 * purchase with a tap debounce, or opens the regular premium screen. A main-looper Handler runs
 * CountdownTicker, which posts itself again about once a second until the end time passes. Close,
 * restore and back presses all go through handleBackPress, which may show one interstitial before
 * billing is released and the screen closes.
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
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ads.ActionRunner
import ads.AdDisplayHelper
import ads.AdManager
import billing.BillingClientWrapper
import billingcallback.BillingListener
import billingresult.PurchaseErrorReason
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
import config.AdConfig
import config.ShareLinkHelper
import dialogs.InternetDialogHelper
import java.util.Calendar
import localization.LanguageResolver
import prefs.BorderAnimationPrefs
import premium.PremiumRouter
import repository.PurchaseRepository

class DiscountAscensionDayDealActivity : BaseActivity() {

    /**
     * startCountdown replaces uiHandler and tickRunnable together, CountdownTicker reads uiHandler
     * to schedule its next run, and onDestroy removes tickRunnable from it; removeCallbacks needs
     * the same Runnable instance that was posted.
     */
    private var uiHandler: Handler? = null
    private var tickRunnable: Runnable? = null

    /**
     * Set to true before the interstitial is requested, so only the first close or back press
     * tries to show an ad and later presses close the screen at once.
     */
    private var interstitialShown = false

    /**
     * elapsedRealtime of the last accepted purchase launch in startClaimFlow; it starts at 0, so
     * the first tap is measured against boot time.
     */
    private var lastClickTime: Long = 0

    /**
     * These lazy lookups resolve on first access, so nothing may read them before setContentView
     * has run in onCreate.
     */
    private val faqButton by lazy { findViewById<TextView>(R.id.txtFAQButton) }
    private val restore3Button by lazy { findViewById<TextView>(R.id.restore3Btn) }
    private val helpButton by lazy { findViewById<TextView>(R.id.helpButton) }
    private val originalPrice by lazy { findViewById<TextView>(R.id.txtOriginalPrice) }
    private val discountedPrice by lazy { findViewById<TextView>(R.id.txtDiscountedPrice) }
    private val waveView by lazy { findViewById<View>(R.id.wave_ascension) }
    private val closeButton by lazy { findViewById<ImageView>(R.id.btn_close) }
    private val claimNowText by lazy { findViewById<TextView>(R.id.txtClaimNow) }
    private val claimOfferButton by lazy { findViewById<LinearLayout>(R.id.btnClaimOffer) }
    /**
     * Declared with a nullable type, so every use goes through ?. and the confetti steps are
     * skipped if the view is absent.
     */
    private val confettiView by lazy { findViewById<LottieAnimationView?>(R.id.lottieConfetti) }
    private val hoursDigit1 by lazy { findViewById<TextView>(R.id.txtHoursCountdownDigit1) }
    private val hoursDigit2 by lazy { findViewById<TextView>(R.id.txtHoursCountdownDigit2) }
    private val minutesDigit1 by lazy { findViewById<TextView>(R.id.txtMinutesCountdownDigit1) }
    private val minutesDigit2 by lazy { findViewById<TextView>(R.id.txtMinutesCountdownDigit2) }
    private val secondsDigit1 by lazy { findViewById<TextView>(R.id.txtSecondsCountdownDigit1) }
    private val secondsDigit2 by lazy { findViewById<TextView>(R.id.txtSecondsCountdownDigit2) }
    /**
     * Both flags come from intent extras and stay false when the caller does not pass them.
     */
    private var showConfetti = false
    private var fromPremiumBack = false
    /**
     * Built in initBilling and released both in closeScreen and in onDestroy.
     */
    private var billingClient: BillingClientWrapper? = null
    /**
     * Only one wait dialog exists at a time, because showWaitDialog dismisses any earlier one
     * before it builds a new one.
     */
    private var waitDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_ascension_day)
        enableEdgeToEdge()
        try {
            // Any failure while installing the insets listener is swallowed, and the layout then
            // keeps its own padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { view, insets ->
                applyWindowInsets(view, insets)
                // The insets are returned unchanged, so child views still receive them after the
                // root view has taken its padding.
                insets
            }
        } catch (_: Exception) {
        }

        try {
            // API 30 and above use WindowInsetsController, and older releases use the system UI
            // visibility flags; both paths draw content behind the bars and ask for dark
            // status-bar icons.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.apply {
                    show(WindowInsets.Type.statusBars())
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                }
            } else {
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        )
            }
        } catch (_: Exception) {
        }

        // The offer-seen mark and the open record are written only on the first visit, and later
        // visits skip both calls.
        if (!BorderAnimationPrefs.isOfferSeen(this)) {
            BorderAnimationPrefs.markOfferSeen(this)
            BorderAnimationPrefs.recordOfferOpen(this)
        }

        // A caller passing confetti_show=true gets the one-time confetti, and
        // from_premium_back=true makes back and close skip the interstitial.
        showConfetti = intent.getBooleanExtra("confetti_show", false)
        fromPremiumBack = intent.getBooleanExtra("from_premium_back", false)
        AnalyticsHelper.logEvent(this,"offer_ascension_screen",params = mapOf("item_name" to "screen_opened"))
        if (showConfetti) {
            confettiView?.visibility = View.VISIBLE
            confettiView?.playAnimation()

            confettiView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // INVISIBLE hides the finished confetti but keeps its layout space, so the views
                // around it do not move.
                override fun onAnimationEnd(animation: Animator) {
                    confettiView?.visibility = View.INVISIBLE
                }
                override fun onAnimationCancel(animation: Animator) {
                    confettiView?.visibility = View.INVISIBLE
                }
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        findViewById<TextView>(R.id.ppText).setOnClickListener{onPrivacyPolicyClick(it)}
        faqButton.setOnClickListener{ onFaqClick(it) }
        restore3Button.setOnClickListener{ onRestore3Click(it) }
        helpButton.setOnClickListener{ onHelpClick(it) }
        ShareLinkHelper().attach(waveView)
        closeButton.setOnClickListener{ onCloseClick(it) }
        claimOfferButton.setOnClickListener{ onClaimOfferClick(it) }
        // Fills both prices from products cached by an earlier session, so they show before the
        // billing client reports anything; any exception here leaves the layout's default texts.
        try {
            if (PurchaseRepository.products().isNotEmpty()) {
                val products = PurchaseRepository.products()
                if (products.size >= 1) {
                    for (product in products) {
                        if (product.productId == "lifetime_premium") {
                            val price = product.price
                            if (price!=null && price.isNotEmpty()) {
                                originalPrice.text = price
                                // setPriceText sets the final text, using the smaller decimal
                                // style when the price contains a point.
                                setPriceText(originalPrice, price)
                            }
                        }else{
                            if(product.productId== "lifetime_50_percent_premium"){
                                val price = product.price
                                if (price!=null && price.isNotEmpty()) {
                                    discountedPrice.text = price
                                    setPriceText(discountedPrice, price)
                                }
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        // Billing is set up before the button text and countdown are first drawn, and its
        // callbacks update the button text again later.
        initBilling()
        updateClaimButtonText()
        startCountdown()
    }

    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Top padding is held at 0 so the screen draws under the status bar, while the other sides
        // take the system bar sizes; a 48 px navigation bar gives 48 px of bottom padding.
        view.setPadding(b.left, 0, b.right, b.bottom)
        return insets
    }
    private fun initBilling() {
        // The builder receives the license key and the three subscription IDs; the lifetime IDs
        // matched in this class are not part of that list.
        billingClient = BillingClientWrapper(this, null).withAppConfig(
            AppConfig.billingLicenseKey()).withSubscriptionIds(
            arrayListOf("weekly_premium", "monthly_premium","yearly_premium")).build()

        billingClient?.setListener(object : BillingListener {
            override fun onProductsLoaded(products: List<ProductInfo>) {
                // Each loaded product is stored in PurchaseRepository before its price is shown,
                // so startPurchaseFlow can find it later. The lifetime ID is compared ignoring
                // case, and the discount ID only by exact match.
                if (products.isNotEmpty()) {
                    for (product in products) {
                        PurchaseRepository.putProduct(product.productId,product)
                        try {

                            if (product.productId.equals("lifetime_premium", ignoreCase = true)) {
                                if (product.price != null && product.price!!.isNotEmpty()) {
                                    originalPrice.text = product.price
                                    setPriceText(originalPrice,product.price!!)
                                }
                            }else{
                                if(product.productId== "lifetime_50_percent_premium" ){
                                    if(product.price != null && product.price!!.isNotEmpty()) {
                                        discountedPrice.text = product.price
                                        setPriceText(discountedPrice,product.price!!)
                                    }
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
                // Runs even when the list is empty, so the button text always follows the latest
                // purchase flags.
                updateClaimButtonText()
            }

            override fun onPurchasesLoaded(purchases: List<PurchaseInfo>) {
                // The one-element array is a mutable holder that each loop pass overwrites with
                // the current purchase's ID.
                val productId = arrayOfNulls<String>(1)
                if (purchases.isNotEmpty()) {
                    for (purchase in purchases) {
                        productId[0] = purchase.productId
                        AnalyticsHelper.trackPurchase(productId[0],purchase.purchaseToken,this@DiscountAscensionDayDealActivity)
                        PurchaseRepository.handlePurchase(this@DiscountAscensionDayDealActivity, purchase)

                        // Only IDs in AppConfig.lifetimeProductIds() lead to the purchase log and
                        // AdDisplayHelper.applyPremiumState; runOnUiThread runs the block at once
                        // on the main thread and posts it from any other thread.
                        if (AppConfig.lifetimeProductIds().contains(productId[0])) {
                            runOnUiThread {
                                try {
                                    AnalyticsHelper.logPurchase(this@DiscountAscensionDayDealActivity, "OfferAscensionScreen", productId[0], AppConfig.productPrice(productId[0])
                                    )
                                } catch (_: Exception) {
                                }
                                AdDisplayHelper.applyPremiumState(this@DiscountAscensionDayDealActivity)
                            }
                        }
                    }
                }
                updateClaimButtonText()
            }

            override fun onPurchaseRestored(purchase: PurchaseInfo) {
                // Restored purchases go to handleRestoredPurchase with the flag true, and the
                // button text is refreshed afterwards.
                PurchaseRepository.handleRestoredPurchase(this@DiscountAscensionDayDealActivity, purchase, true)
                updateClaimButtonText()
            }

            override fun onBillingResponse(billingClient: BillingClientWrapper, response: BillingResponse) {
                PurchaseRepository.handleBillingResponse(this@DiscountAscensionDayDealActivity, response)
            }

            override fun onPurchaseFailed(errorReason: PurchaseErrorReason, skus: List<String>) {
                PurchaseRepository.handleFailedPurchase(this@DiscountAscensionDayDealActivity,skus)
                updateClaimButtonText()
            }
        })

        // restorePurchases runs right after startConnection without waiting for a callback, so it
        // sees only the products already cached at this moment.
        billingClient?.startConnection()
        restorePurchases()
    }

    private fun startPurchaseFlow() {
        // The cache is checked first so a cached discount product starts the purchase at once; in
        // every other case products are loaded behind the wait dialog.
        val premiumPlans = PurchaseRepository.products()
        if (premiumPlans != null && premiumPlans.isNotEmpty()) {
            var found = false
            for (plan in premiumPlans) {
                if (plan.productId == "lifetime_50_percent_premium") {
                    found = true
                    break
                }
            }
            if (found) {

                startClaimFlow()
            } else {
                showWaitDialog(this)

                // The load result and message are ignored, because startClaimFlow checks the cache
                // again and falls back to the premium screen if the product is still missing.
                PurchaseRepository.loadProducts(this, true) { backResult, message ->
                    dismissWaitDialog()
                    startClaimFlow()
                }
            }
        } else {

            showWaitDialog(this)

            PurchaseRepository.loadProducts(this, true) { backResult, message ->
                dismissWaitDialog()

                startClaimFlow()
            }
        }
    }

    private fun startClaimFlow() {
        val premiumPlans = PurchaseRepository.products()
        // The discount product must be cached here, since launchPurchase is given only its ID.
        if (premiumPlans != null && premiumPlans.isNotEmpty() &&
            premiumPlans.any { it.productId == "lifetime_50_percent_premium" }
        ) {
            // When isPurchased is already set, the method returns without launching anything or
            // opening another screen.
            if (!BorderAnimationPrefs.isPurchased(this)) {
                val currentTime = SystemClock.elapsedRealtime()
                // A 1500 ms debounce: a tap at 10,000 ms is accepted, a tap at 11,200 ms is
                // ignored because 1,200 < 1500, and a tap at 11,600 ms is accepted again.
                if (currentTime - lastClickTime >= 1500) {
                    lastClickTime = currentTime
                    if (billingClient != null) {
                        billingClient?.launchPurchase(this, "lifetime_50_percent_premium")
                    }
                }
            }
            return
        }
        // Reached only when the discount product is still absent after loading, so the user gets
        // the regular premium screen.
        PremiumRouter.openPremiumScreen(this, source = "PremiumScreen")
    }



    private fun showWaitDialog(activity: Activity) {
        dismissWaitDialog()
        waitDialog = Dialog(activity)
        waitDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        waitDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        waitDialog!!.setContentView(R.layout.dialog_please_wait)
        // The dialog cannot be cancelled, so it stays up until the products-load callback calls
        // dismissWaitDialog.
        waitDialog!!.setCancelable(false)
        val window = waitDialog!!.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val wlp = window?.attributes
        wlp?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Dims the screen behind the dialog to 82 percent while products load.
        window?.setDimAmount(0.82f)
        window?.attributes = wlp
        try {
            // Showing a dialog for a finishing activity is skipped, and any error from show() is
            // swallowed.
            if (!activity.isFinishing) waitDialog!!.show()
        } catch (ex: Exception) {
        }
    }

    private fun restorePurchases() {
        try {
            // For each cached product the client's purchaseFor result is handed to handlePurchase,
            // and any exception ends the loop silently.
            for (it in PurchaseRepository.products()) {
                val purchase = billingClient?.purchaseFor(it)
                PurchaseRepository.handlePurchase(this, purchase)
            }
        } catch (ex: Exception) { }
    }

    private fun dismissWaitDialog() {
        try {
            if (waitDialog != null && waitDialog!!.isShowing) {
                waitDialog!!.dismiss()
            }
        } catch (ex: Exception) {
        }
    }

    private fun onPrivacyPolicyClick(view: View) {
        AnalyticsHelper.logEvent(this,"offer_ascension_screen",params = mapOf("item_name" to "PrivacyPolicyButton"))
        try {
            val url = AppConfig.privacyPolicyUrl()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Chrome is tried first with an explicit package.
            intent.setPackage("com.android.chrome")
            try {
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {

                // When no activity can handle the Chrome intent, the package is cleared and the
                // URL goes to any app that can view it; an error thrown here reaches the outer
                // catch and shows the toast.
                intent.setPackage(null)
                startActivity(intent)
            } catch (ex: Exception) {
            }
        } catch (e: Exception) {
            Toast.makeText(this,  LanguageResolver.localizedString(this, R.string.unable_to_open),Toast.LENGTH_SHORT).show()
        }
    }

    private fun onFaqClick(view: View) {
        AnalyticsHelper.logEvent(this,"offer_ascension_screen",params = mapOf("item_name" to "FAQPress"))
        val intent = Intent(this, PremiumFAQActivity::class.java)
        startActivity(intent)
    }

    private fun onRestore3Click(view: View) {
        AnalyticsHelper.logEvent(this,"offer_ascension_screen",params = mapOf("item_name" to "Restore3"))
        // Restore only runs for users with neither flag set; anyone already premium gets the toast
        // and leaves through handleBackPress, which can still show the interstitial.
        if (!BorderAnimationPrefs.isPurchased(this) && !BorderAnimationPrefs.isSubscribed(this)) {
            if (ConnectivityChecker.isConnected(this)) {
                // ActionRunner is given onRestoreSuccess as its callback, which only refreshes the
                // button text.
                ActionRunner.run(this){
                    onRestoreSuccess()
                }
            } else {
                InternetDialogHelper.show(this)
            }
        } else {
            Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()

            handleBackPress()
        }
    }

    private fun onRestoreSuccess() {
        updateClaimButtonText()
    }
    private fun onHelpClick(view: View) {
        AnalyticsHelper.logEvent(this,"offer_ascension_screen",params = mapOf("item_name" to "HelpPress"))
        val intent = Intent(this, HelpActivity::class.java)
        startActivity(intent)
    }

    private fun onCloseClick(view: View) {
        AnalyticsHelper.logEvent(this,"offer_ascension_screen",params = mapOf("item_name" to "Close"))
        handleBackPress()
    }
    private fun onClaimOfferClick(view: View) {
        AnalyticsHelper.logEvent(this,"offer_ascension_screen",params = mapOf("item_name" to "ClaimOffer_50"))
        // Connectivity is checked before the premium flags, so an offline premium user sees the
        // internet dialog rather than the already-premium toast.
        if (!ConnectivityChecker.isConnected(this)) {
            InternetDialogHelper.show(this)
            return
        }
        if (BorderAnimationPrefs.isPurchased(this) || BorderAnimationPrefs.isSubscribed(this)) {
            Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()

            handleBackPress()
            return
        }
        startPurchaseFlow()

        // Runs right after the flow starts, before any purchase result arrives; the billing
        // callbacks refresh the text again once a result comes in.
        updateClaimButtonText()
    }

    // Shows the part of the price from the decimal point on in a smaller size
    private fun setPriceText(textView: TextView, price: String) {
        try {
            // For "$9.99" the point is at index 2, so ".99" is drawn at 60 percent size; a price
            // without a point, such as "9,99", is shown plain.
            val decimalIndex = price.indexOf('.')
            if (decimalIndex != -1) {
                val spannable = SpannableString(price)
                spannable.setSpan(
                    RelativeSizeSpan(0.6f),
                    decimalIndex,
                    price.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textView.setText(spannable, TextView.BufferType.SPANNABLE)
            } else {
                textView.text = price
            }
        } catch (ex: Exception) {
            textView.text = price
        }
    }

    private fun setCountdownDigits(value: Int, digit1: TextView, digit2: TextView) {
        // Pads to two characters, so 7 becomes "07" and each digit goes to its own view.
        // Values of 100 and more keep every leading digit in the first view.
        val twoDigitString = String.format("%02d", value)
        val newSecondDigit = twoDigitString.last()
        // Reached only for values of 100 or more, and that first view is set directly without the
        // flip animation.
        if (twoDigitString.length > 2) {
            digit1.text = twoDigitString.dropLast(1)
        } else {
            animateDigitChange(digit1, twoDigitString[0])
        }
        animateDigitChange(digit2, newSecondDigit)
    }

    private fun animateDigitChange(textView: TextView, newValue: Char) {
        // A digit that has not changed is left alone, so on most ticks only the seconds digits
        // animate.
        if (textView.text.toString() == newValue.toString()) return

        // The digit first slides up by its own height in 120 ms, and the listener then swaps the
        // text while the view is outside its bounds.
        val flipUp = ObjectAnimator.ofFloat(textView, "translationY", 0f, -textView.height.toFloat()).apply {
            duration = 120
            interpolator = AccelerateInterpolator()
        }

        flipUp.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // Jumping to +height puts the new digit below its slot, so the slide down to 0
                // looks like a flip; with a height of 0 both moves are empty and the change is
                // instant.
                textView.translationY = textView.height.toFloat()
                textView.text = newValue.toString()
                val flipDown = ObjectAnimator.ofFloat(
                    textView,
                    "translationY",
                    textView.height.toFloat(),
                    0f
                ).apply {
                    duration = 120
                    interpolator = DecelerateInterpolator()
                }
                flipDown.start()
            }
        })
        flipUp.start()
    }

    private fun startCountdown() {
        // When the countdown is disabled in AppConfig, no ticker runs and the digit views keep
        // their layout text.
        if (!AppConfig.isCountdownEnabled()) return
        val endTimeMillis = getSaleEndMillis()

        // Any ticker still pending on the previous handler is removed first, so calling this twice
        // does not leave two tickers running.
        uiHandler?.let { h -> tickRunnable?.let { r -> h.removeCallbacks(r) } }
        uiHandler = Handler(Looper.getMainLooper())

        val ticker = CountdownTicker(endTimeMillis, this)
        tickRunnable = ticker
        // post runs the first tick on the next main-loop pass rather than waiting a full second.
        uiHandler?.post(ticker)
    }

    /**
     * Each run recomputes the remaining time from the wall clock, writes hours, minutes and
     * seconds into the digit pairs, and posts itself again through the activity's uiHandler.
     */
    private class CountdownTicker(
        private val endMillis: Long,
        private val activity: DiscountAscensionDayDealActivity
    ) : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val remainingMs = endMillis - now
            // Once the end time has passed, all six digits show 0 and the ticker returns without
            // posting again, which ends the countdown.
            if (remainingMs <= 0L) {
                activity.setCountdownDigits(0, activity.hoursDigit1, activity.hoursDigit2)
                activity.setCountdownDigits(0, activity.minutesDigit1, activity.minutesDigit2)
                activity.setCountdownDigits(0, activity.secondsDigit1, activity.secondsDigit2)
                return
            }

            // 3,725,400 ms left gives 3725 s, so 1 hour, 125 s % 3600 / 60 = 2 minutes and 3725 %
            // 60 = 5 seconds.
            val totalSeconds = remainingMs / 1000
            val hours = (totalSeconds / 3600).toInt()
            val minutes = ((totalSeconds % 3600) / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()

            activity.setCountdownDigits(hours, activity.hoursDigit1, activity.hoursDigit2)
            activity.setCountdownDigits(minutes, activity.minutesDigit1, activity.minutesDigit2)
            activity.setCountdownDigits(seconds, activity.secondsDigit1, activity.secondsDigit2)

            // Schedule the next tick at the start of the next second
            activity.uiHandler?.postDelayed(this, 1000 - (android.os.SystemClock.elapsedRealtime() % 1000))
        }
    }

    private fun getSaleEndMillis(): Long {
        // Starts from the current date and time and keeps the current year, so after May 14 has
        // passed the result lies in the past and the ticker shows zeros.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MONTH, Calendar.MAY)
        calendar.set(Calendar.DAY_OF_MONTH, 14)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        // Setting milliseconds to 999 makes the end the last instant of May 14 in the default time
        // zone; at 23:59:58.500 the remaining 1499 ms still show one second.
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }

    private fun updateClaimButtonText() {
        val target = claimNowText
        // isPremium is true when neither the purchase flag nor the subscription flag is set, and
        // that case shows the claim_offer text.
        val isPremium =!BorderAnimationPrefs.isPurchased(this) && !BorderAnimationPrefs.isSubscribed(this)
        target.text = if (isPremium) {
            LanguageResolver.localizedString(this, R.string.claim_offer)
        } else {
            LanguageResolver.localizedString(this, R.string.already_activated)
        }
    }



    override fun handleBackPress() {
        // Screens opened with from_premium_back close at once and never show an interstitial.
        if (fromPremiumBack) {
            closeScreen()
            return
        }
        if (!interstitialShown) {
            interstitialShown = true
            // Closing happens only in onComplete, and the onLoadFailed callback here is empty.
            AdManager.showInterstitial(this, AdConfig.IAD, onLoadFailed = {},
                onComplete = {
                    closeScreen()
                }
            )
        } else {
            closeScreen()
        }
    }

    private fun closeScreen() {
        try {
            // Exceptions from release are swallowed so the screen still closes.
            billingClient?.release()

        } catch (ex: Exception) {
        }
        super.handleBackPress()
    }
    override fun onDestroy() {
        try {
            // The client may already have been released in closeScreen, so release can run a
            // second time here, and its exceptions are swallowed.
            billingClient?.release()

        } catch (ex: Exception) {
        }
        // Removing the pending tick stops CountdownTicker from writing to the views of a destroyed
        // activity.
        if (tickRunnable != null && uiHandler != null) {
            uiHandler?.removeCallbacks(tickRunnable!!)
        }
        dismissWaitDialog()
        // The field is cleared after dismissal so the destroyed activity's dialog is not reused.
        waitDialog = null
        super.onDestroy()
    }
}
