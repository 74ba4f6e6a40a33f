/*
 * Paywall screen for weekly, monthly and yearly subscriptions and a lifetime product. In onCreate
 * it fills the plan prices from SplashActivity.productDetailsList and starts an auto-advancing
 * slider. It then builds a BillingHelper and copies any owned purchases into AppUtils storage.
 * Tapping a plan card writes the shared companion selectedPlan and calls updatePlanSelection,
 * which restyles the cards and then calls updatePlanBadges. The action button calls choosePlan,
 * which launches a purchase, opens the stop-premium dialog for an owned subscription, or reports
 * that no plans are available. Billing results come back through purchaseListener, which moves to
 * the UI thread, refreshes the selection and shows the success dialog.
 */
package com.zentenix.notchscreenview.activity

import adapters.PremiumSliderAdapter

import com.zentenix.notchscreenview.helpers.EventLogger

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toDrawable
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2

import billing.BillingHelper

import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import config.AppConfig

import io.supercharge.shimmerlayout.ShimmerLayout

import java.util.ArrayList
import java.util.Collections

import utils.AppUtils

/**
 * Paywall screen offering weekly, monthly and yearly subscriptions plus a one-time lifetime
 * product. Prices come from SplashActivity.productDetailsList, purchases go through BillingHelper, and
 * owned state is read back through AppUtils.
 */
class PremiumOldActivity : AppCompatActivity() {
    /** Tracks if intent had comesfrom_new=true, used by onBackPressed */
    var comesFromNew = false

    /**
     * Every view below is found lazily and the first result is cached, so none of them may be read
     * before setContentView runs in onCreate.
     */
    val weeklyLayout by lazy { findViewById<ConstraintLayout>(R.id.weeklyLayout) }
    val monthlyLayout by lazy { findViewById<ConstraintLayout>(R.id.monthlyLayout) }
    val yearlyLayout by lazy { findViewById<ConstraintLayout>(R.id.yearlyLayout) }
    val lifetimeLayout by lazy { findViewById<ConstraintLayout>(R.id.lifetimeLayout) }
    val pager by lazy { findViewById<ViewPager2>(R.id.viewPager) }
    val indicator by lazy { findViewById<DotsIndicator>(R.id.dotsIndicator) }
    /**
     * Uses the same id as monthlyLayout, so both properties name one view.
     */
    val monthlyCard by lazy { findViewById<ConstraintLayout>(R.id.monthlyLayout) }
    val lifetimeDescriptionText by lazy { findViewById<TextView>(R.id.txtLifeTimeDescription) }
    val weeklyPriceText by lazy { findViewById<TextView>(R.id.weeklyPriceText) }
    val monthlyPriceText by lazy { findViewById<TextView>(R.id.monthlyPriceText) }
    val yearlyPriceText by lazy { findViewById<TextView>(R.id.yearlyPriceText) }
    val originalPriceText by lazy { findViewById<TextView>(R.id.originalPriceText) }
    val saveBadgeText by lazy { findViewById<TextView>(R.id.saveBadgeText) }
    val yearlyPerMonthText by lazy { findViewById<TextView>(R.id.yearlyPerMonthText) }
    val actionButtonText by lazy { findViewById<TextView>(R.id.actionButtonText) }
    val weeklyActiveBadge by lazy { findViewById<TextView>(R.id.weeklyActiveBadge) }
    val monthlyActiveBadge by lazy { findViewById<TextView>(R.id.monthlyActiveBadge) }
    val yearlyActiveBadge by lazy { findViewById<TextView>(R.id.yearlyActiveBadge) }
    val trialText by lazy { findViewById<TextView>(R.id.trialText) }
    /**
     * Built near the end of onCreate; its billing client connection is ended in onDestroy.
     */
    var billingManager: BillingHelper? = null
    /**
     * The three dialog fields that the show methods assign each keep the last dialog built, so a
     * dialog that is still showing can be dismissed before a new one replaces it.
     */
    var successDialog: Dialog? = null
    var stopPremiumDialog: Dialog? = null
    var noPlansDialog: Dialog? = null
    var secondaryDialog: Dialog? = null
    var extraDialog: Dialog? = null

    // Restore handling
    var handler: Handler? = null
    /**
     * Holds the pending restore task so that scheduleRestore can remove it from handler before
     * posting a new one.
     */
    var restoreRunnable: Runnable? = null
    /**
     * Used as the delay before the slider's first automatic advance in onCreate.
     */
    val restoreDelayMs = 2000L

    val lifetimeActiveBadge by lazy { findViewById<TextView>(R.id.lifetimeActiveBadge) }
    val lifetimeIcon by lazy { findViewById<View>(R.id.lifetimeIcon) }
    val restoreText by lazy { findViewById<TextView>(R.id.restoreText) }
    val shimmerView by lazy { findViewById<ShimmerLayout>(R.id.shimmer_view) }

    companion object {
        /**
         * Shared by every instance through the companion. It holds one of weekly, monthly, yearly
         * or lifetime. choosePlan treats any other value as yearly. onCreate resets it, and
         * updatePlanBadges forces it to lifetime when lifetime is owned.
         */
        var selectedPlan: String = "yearly"
        /**
         * Keeps its initial text until onCreate works out a value from real prices; the stored
         * text always ends with a percent sign.
         */
        var savingsPercent: String = "75%"

        /**
         * Shows [dialogView], hides [loadingView] and posts the restore result
         * five seconds later, replacing any pending one.
         */
        @JvmStatic
        fun scheduleRestore(
            activity: PremiumOldActivity,
            dialogView: LinearLayout?,
            loadingView: LinearLayout?,
            source: Activity?,
            lottieView: LottieAnimationView?
        ) {
            // Reset count when scheduling new restore request
            activity.restoreCount = 0
            // Passing null views, as the restore button does, leaves only the final
            // updatePlanSelection call with any effect.
            dialogView?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE
            // Removing the earlier task means repeated taps within the delay produce one result,
            // timed from the last tap.
            activity.restoreRunnable?.let { runnable ->
                activity.handler?.removeCallbacks(runnable)
            }
            // Created once on the main looper and reused, so the runnable always runs on the UI
            // thread.
            if (activity.handler == null) {
                activity.handler = Handler(Looper.getMainLooper())
            }
            AppConfig.logEvent(activity.applicationContext, "PremiumRestore")
            val runnable = Runnable {
                // Skips all view work when the source screen is missing or already closing.
                if (source == null || source.isFinishing) return@Runnable
                dialogView?.visibility = View.GONE
                loadingView?.visibility = View.VISIBLE
                lottieView?.playAnimation()
                // Re-reads the owned state from AppUtils, so the cards and badges show whatever
                // purchases have been stored by then.
                activity.updatePlanSelection()
            }
            activity.restoreRunnable = runnable
            activity.handler?.postDelayed(runnable, 5000L)
            activity.restoreCount++
        }
    }

    // Helper function to calculate savings percentage
    fun calculateSavingsPercent(monthlyPrice: String?, yearlyPrice: String?): String {
        // Keeps only digits and dots from each price and compares the yearly price with twelve
        // monthly payments. For example, 99.00 and 599.00 give 1188, then (1188 - 599) / 1188 *
        // 100 = 49.58, truncated to 49. The result has no percent sign and is negative when yearly
        // costs more than twelve months.
        if (!monthlyPrice.isNullOrBlank() && !yearlyPrice.isNullOrBlank()) {
            val monthlyPriceValue = monthlyPrice.replace("[^0-9.]".toRegex(), "").toDoubleOrNull()
            val yearlyPriceValue = yearlyPrice.replace("[^0-9.]".toRegex(), "").toDoubleOrNull()
            if (monthlyPriceValue != null && yearlyPriceValue != null && monthlyPriceValue > 0 && yearlyPriceValue > 0) {
                val yearlyAtMonthlyPrice = monthlyPriceValue * 12
                val savingsPercent = ((yearlyAtMonthlyPrice - yearlyPriceValue) / yearlyAtMonthlyPrice * 100).toInt()
                return savingsPercent.toString()
            }
        }
        return "70" // Default fallback
    }

    fun formatYearlyPrice(monthlyPrice: String): String {
        val monthlyPriceValue = monthlyPrice.replace("[^0-9.]".toRegex(), "").toDouble()
        val yearlyPrice = monthlyPriceValue * 12
        val currencySymbol = monthlyPrice.replace("[0-9.,]".toRegex(), "").trim()
        return "$currencySymbol${String.format("%.2f", yearlyPrice)}"
    }

    fun formatMonthlyPrice(yearlyPrice: String): String {
        // Divides by twelve and rounds to two places with String.format in the default locale. For
        // example, $59.99 gives 4.999, which returns $5.00.
        val yearlyPriceValue = yearlyPrice.replace("[^0-9.]".toRegex(), "").toDouble()
        val monthlyPrice = yearlyPriceValue / 12
        val currencySymbol = yearlyPrice.replace("[0-9.,]".toRegex(), "").trim()
        return "$currencySymbol${String.format("%.2f", monthlyPrice)}"
    }

    override fun onBackPressed() {
        // When the screen was opened with the comesfrom_new extra, MainActivity is started before
        // the normal back handling finishes this screen.
        if (comesFromNew) {
            startActivity(Intent(this@PremiumOldActivity, MainActivity::class.java))
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_premium_old)
        // With edge-to-edge drawing the root view gets the system bar sizes as top and bottom
        // margins. The insets are returned unconsumed so that children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            mlp.topMargin = systemBars.top
            mlp.bottomMargin = systemBars.bottom
            v.layoutParams = mlp
            insets
        }

        // Determine if activity opened from Premium New list
        comesFromNew = intent.getBooleanExtra("comesfrom_new", false)

        // The companion value outlives earlier instances, so each new screen starts on yearly.
        selectedPlan = "yearly"
        EventLogger.logEvent(this, "PremiumScreen", "PremiumScreenShow")

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            finish()
        }
        AppUtils.setupScreen(this)

        actionButtonText.setOnClickListener {
            choosePlan()
        }
        // Paints the first state before any click listener can run, so the yearly card starts
        // highlighted.
        updatePlanSelection()
        weeklyLayout.setOnClickListener {
            selectedPlan = "weekly"
            updatePlanSelection()
        }
        monthlyLayout.setOnClickListener {
            selectedPlan = "monthly"
            updatePlanSelection()
        }
        yearlyLayout.setOnClickListener {
            selectedPlan = "yearly"
            updatePlanSelection()
        }
        lifetimeLayout.setOnClickListener {
            selectedPlan = "lifetime"
            updatePlanSelection()
        }

        // Any failure while setting up the slider is ignored, leaving a slider without automatic
        // paging or dots while the rest of the screen still loads.
        try {
            pager.adapter = PremiumSliderAdapter(this)
            val autoSlideHandler = Handler(Looper.getMainLooper())
            // Moves one page forward and wraps to the start. With 5 items, page 4 goes to (4 + 1)
            // % 5 = 0. It is posted once here; each page selection or return to idle posts it
            // again, which keeps the loop going.
            val autoSlideRunnable = Runnable {
                if (isFinishing || isDestroyed) return@Runnable
                val itemCount = pager.adapter?.itemCount ?: 0
                if (itemCount > 0) {
                    pager.setCurrentItem((pager.currentItem + 1) % itemCount, true)
                }
            }
            autoSlideHandler.postDelayed(autoSlideRunnable, restoreDelayMs)

            pager.setPageTransformer { view, _ ->
                view.setPadding(0, 0, 0, 0)
            }
            // The callback keeps its own last offset, so the scroll direction is judged by whether
            // the offset falls or rises between calls.
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                var previousPositionOffset: Float = 0f
                var isScrollingBack: Boolean = false
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Determine scroll direction
                    if (positionOffset < previousPositionOffset) {
                        isScrollingBack = true
                    } else if (positionOffset > previousPositionOffset) {
                        isScrollingBack = false
                    }
                    previousPositionOffset = positionOffset

                    // Duplicate slide logic
                    if (pager.currentItem == 0) {
                        if (positionOffset <= 0f && !isScrollingBack) {
                            pager.setCurrentItem(2, true)
                        }
                    } else if (pager.currentItem == (pager.adapter?.itemCount ?: 0) - 2) {
                        if (positionOffset >= 1f && isScrollingBack) {
                            pager.setCurrentItem(1, true)
                        }
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Every selection, whether a swipe or an automatic one, restarts the 2 second
                    // wait, so the next automatic advance follows the most recent page change.
                    autoSlideHandler.removeCallbacks(autoSlideRunnable)
                    autoSlideHandler.postDelayed(autoSlideRunnable, 2000L)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Automatic paging stops while the user drags and is posted again once the
                    // pager settles to idle.
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        autoSlideHandler.removeCallbacks(autoSlideRunnable)
                    } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        autoSlideHandler.removeCallbacks(autoSlideRunnable)
                        autoSlideHandler.postDelayed(autoSlideRunnable, 2000L)
                    }
                }
            })
            indicator.setViewPager2(pager)
        } catch (_: Exception) {
        }
        findViewById<TextView>(R.id.ppText).setOnClickListener {
            EventLogger.logEvent(this, "PremiumScreen", "PP_clicked")
            startActivity(Intent(this@PremiumOldActivity, PrivacyPolicyActivity::class.java))
        }


        // A fixed struck-through price that stays only if no monthly price is read below, where it
        // is replaced by twelve times the monthly price.
        originalPriceText.apply {
            try {
                val text = "₹580.00"
                val spannable = SpannableString(text)
                spannable.setSpan(
                    StrikethroughSpan(),
                    0,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setText(spannable)
            } catch (_: Exception) {
            }
        }

        // For each subscription the price shown comes from the first pricing phase of the first
        // offer. If that text is empty or reads Free, as a zero-price trial phase does, the second
        // offer is used instead. Each product has its own try block, so a missing offer or phase
        // skips only that product. An empty list changes nothing, and savingsPercent keeps its
        // previous value.
        try {
            val availablePlans = SplashActivity.productDetailsList
            if (!availablePlans.isEmpty() && availablePlans.size >= 1) {
                var monthlyPrice: String? = null
                var yearlyPrice: String? = null

                for (plan in availablePlans) {
                    val sku = plan.productId
                    val offerDetailsList = plan.subscriptionOfferDetails

                    if (sku == "weekly_premium") {
                        // Get original price (first phase)
                        try {
                            // get(0) throws when there are no offers or phases, and the enclosing
                            // catch absorbs it.
                            val originalPriceText =
                                Collections.unmodifiableList(offerDetailsList)
                                    .get(0).pricingPhases
                                    .get(0).formattedPrice
                            if (originalPriceText != null && originalPriceText.isNotEmpty() && !originalPriceText.equals(
                                    "Free", ignoreCase = true
                                )
                            ) {
                                weeklyPriceText.text = originalPriceText
                            } else {
                                val discountedText =
                                    Collections.unmodifiableList(offerDetailsList)
                                        .get(1).pricingPhases
                                        .get(0).formattedPrice
                                if (discountedText != null && discountedText.isNotEmpty()) {
                                    weeklyPriceText.text = discountedText
                                }
                            }
                        } catch (_: Exception) {
                        }
                    } else if (sku == "monthly_premium") {
                        try {
                            // Assigned before the Free check and kept outside the loop for the
                            // savings calculation. If the fallback offer is missing, Free stays
                            // stored here, and calculateSavingsPercent then returns its fallback.
                            monthlyPrice =
                                Collections.unmodifiableList(offerDetailsList)
                                    .get(0).pricingPhases
                                    .get(0).formattedPrice
                            val originalPrice = monthlyPrice
                            if (originalPrice != null && originalPrice.length != 0 && !originalPrice.equals(
                                    "Free",
                                    ignoreCase = true
                                )
                            ) {
                                monthlyPriceText.text = originalPrice

                                // Set yearly original price (with strikethrough) as monthly * 12
                                val yearlyOriginalPrice = formatYearlyPrice(originalPrice)
                                val spannableString = SpannableString(yearlyOriginalPrice)
                                spannableString.setSpan(
                                    StrikethroughSpan(),
                                    0,
                                    spannableString.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                originalPriceText.text = spannableString
                            } else {
                                monthlyPrice =
                                    Collections.unmodifiableList(offerDetailsList)
                                        .get(1).pricingPhases
                                        .get(0).formattedPrice
                                val discountedText = monthlyPrice
                                if (discountedText != null && discountedText.length != 0) {
                                    monthlyPriceText.text = discountedText
                                    val yearlyOriginalPrice = formatYearlyPrice(discountedText)
                                    val spannableString = SpannableString(yearlyOriginalPrice)
                                    spannableString.setSpan(
                                        StrikethroughSpan(),
                                        0,
                                        spannableString.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    originalPriceText.text = spannableString
                                }
                            }
                        } catch (_: Exception) {
                        }
                    } else if (sku == "yearly_premium") {
                        try {
                            yearlyPrice =
                                Collections.unmodifiableList(offerDetailsList)
                                    .get(0).pricingPhases
                                    .get(0).formattedPrice
                            val originalPrice = yearlyPrice
                            if (originalPrice != null && originalPrice.length != 0 && !originalPrice.equals(
                                    "Free",
                                    ignoreCase = true
                                )
                            ) {
                                yearlyPriceText.text = originalPrice
                                // Shows the yearly price spread over twelve months as a per-month
                                // figure.
                                yearlyPerMonthText.text =
                                    "${formatMonthlyPrice(originalPrice)}/month"
                            } else {
                                yearlyPrice =
                                    Collections.unmodifiableList(offerDetailsList)
                                        .get(1).pricingPhases
                                        .get(0).formattedPrice
                                val discountedText = yearlyPrice
                                if (discountedText != null && discountedText.length != 0) {
                                    this.yearlyPriceText.text = discountedText
                                    yearlyPerMonthText.text =
                                        "${formatMonthlyPrice(discountedText)}/month"
                                }
                            }
                        } catch (_: Exception) {
                        }
                    } else if (sku == "lifetime_premium") {
                        // The lifetime product is read only for its description; its price is not
                        // set here.
                        val description = plan.description
                        if (!description.isNullOrEmpty()) {
                            lifetimeDescriptionText.text = description
                        }
                    }
                }

                // Worked out after the loop because the monthly and yearly products can appear in
                // either order. The badge puts the number between the localized save and annually
                // strings.
                val savingsPercent = calculateSavingsPercent(monthlyPrice, yearlyPrice)
                saveBadgeText.text =
                    "${MyUtils.getRealStringFromOtherLanguage(this, R.string.save)} $savingsPercent% ${
                        MyUtils.getRealStringFromOtherLanguage(
                            this,
                            R.string.annually
                        )
                    }!"

                // Stored with a percent sign in the companion so that it outlives this screen.
                PremiumOldActivity.savingsPercent = "$savingsPercent%"

            }
        } catch (_: Exception) {
        }

        // Returning false leaves the touch unhandled, so the click listener below still fires.
        restoreText.setOnTouchListener { _, _ -> false }
        restoreText.setOnClickListener {
            // Passes this activity as the source and no views, so only the delayed
            // updatePlanSelection takes effect.
            scheduleRestore(this, null, null, this, null)
        }

        // Billing helper for the lifetime product and the three subscriptions
        val targetSkus = ArrayList<String>()
        // The lifetime id is queried as an in-app product and the other three as subscriptions.
        // These ids must match the productId strings checked in the price loop and in choosePlan.
        targetSkus.add("lifetime_premium")
        val subscriptionSkus = ArrayList<String>()
        subscriptionSkus.add("weekly_premium")
        subscriptionSkus.add("monthly_premium")
        subscriptionSkus.add("yearly_premium")

        val billingBuilder = BillingHelper(this)
        billingBuilder.inAppProductIds = targetSkus
        billingBuilder.subscriptionProductIds = subscriptionSkus
        billingBuilder.enableInAppQuery = true
        billingBuilder.enableSubscriptionQuery = true
        billingManager = billingBuilder.build()
        // The callback may arrive off the main thread, so view work is moved with runOnUiThread.
        // The reason code is passed on, and a value of 2 makes showSuccessDialog show the restore
        // text.
        billingManager?.purchaseListener = { productId: String, reason: Int ->
            runOnUiThread {
                updatePlanSelection()
                showSuccessDialog(productId, reason)
            }
        }

        // Store the owned plans locally unless lifetime is already active
        try {
            // When lifetime is already stored nothing more is copied. Otherwise each listed
            // product that billingManager has a purchase for is stored with an expiry that
            // AppUtils works out from the purchase time.
            if (AppUtils.isLifetimePurchased(this)) {
                return
            }
            for (plan in SplashActivity.productDetailsList) {
                // Products with no purchase or no id are skipped with continue.
                val purchase = billingManager?.getPurchase(plan.productId) ?: continue
                val planId = plan.productId ?: continue
                val purchaseTime = purchase.purchaseTime
                when (planId) {
                    "weekly_premium" -> try {
                        AppUtils.setWeeklySubscription(
                            this,
                            AppUtils.weeklyExpiry(purchaseTime),
                            purchaseTime
                        )
                    } catch (_: Exception) {
                    }
                    "monthly_premium" -> try {
                        AppUtils.setMonthlySubscription(
                            this,
                            AppUtils.monthlyExpiry(purchaseTime),
                            purchaseTime
                        )
                    } catch (_: Exception) {
                    }
                    "yearly_premium" -> try {
                        AppUtils.setYearlySubscription(
                            this,
                            AppUtils.yearlyExpiry(purchaseTime),
                            purchaseTime
                        )
                    } catch (_: Exception) {
                    }
                    "lifetime_premium" -> AppUtils.setLifetimePurchased(this)
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Ends the billing client connection when the screen is destroyed; any failure is
            // ignored.
            billingManager?.billingClient?.endConnection()
        } catch (_: Exception) {
        }
    }

    override fun onResume() {
        // Refreshes the badges after returning to this screen, for example from the subscription
        // page that the stop dialog opens.
        super.onResume()
        // Update badges when returning to activity
        updatePlanBadges()
    }

    /**
     * When showDialog is false, every case that would open a dialog returns without any message.
     * Owned weekly, monthly or yearly plans open the stop-premium dialog instead of a purchase,
     * while an owned lifetime plan just returns. Launches are limited by lastClickTime: a tap at
     * elapsed 10000 ms launches, a tap at 11000 ms is ignored because the gap is 1000, and a tap
     * at 11600 ms launches.
     */
    fun choosePlan(showDialog: Boolean = true) {
        val availablePlans = SplashActivity.productDetailsList
        // A null or empty product list means no product can be matched, so no purchase is
        // attempted.
        if (availablePlans == null || availablePlans.isEmpty() || availablePlans.size < 1) {
            if (showDialog) showNoPlansDialog()
            else return
            return
        }
        when (selectedPlan) {
            "weekly" -> {
                if (availablePlans.any { it.productId == "weekly_premium" }) {
                    if (AppUtils.isWeeklySubscribed(this)) {
                        if (showDialog)
                            showStopPremiumDialog("weekly_premium")
                        else return
                        return
                    }
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    billingManager?.launchPurchase(this, "weekly_premium")
                } else {
                    if (showDialog) showNoPlansDialog()
                    else return
                }
            }

            "lifetime" -> {
                if (availablePlans.any { it.productId == "lifetime_premium" }) {
                    if (AppUtils.isLifetimePurchased(
                            this
                        ) || SystemClock.elapsedRealtime() - lastClickTime < 1500
                    ) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    billingManager?.launchPurchase(this, "lifetime_premium")
                } else {
                    if (showDialog) showNoPlansDialog()
                    else return
                }
            }

            "monthly" -> {
                if (availablePlans.any { it.productId == "monthly_premium" }) {
                    if (AppUtils.isMonthlySubscribed(this)) {
                        if (showDialog)
                            showStopPremiumDialog("monthly_premium")
                        else return
                        return
                    }
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    billingManager?.launchPurchase(this, "monthly_premium")
                } else {
                    if (showDialog) showNoPlansDialog()
                    else return
                }
            }

            else -> { // Default: yearly
                if (availablePlans.any { it.productId == "yearly_premium" }) {
                    if (AppUtils.isYearlySubscribed(this)) {
                        if (showDialog)
                            showStopPremiumDialog("yearly_premium")
                        else return
                        return
                    }
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    billingManager?.launchPurchase(this, "yearly_premium")
                } else {
                    if (showDialog) showNoPlansDialog()
                    else return
                }
            }
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last launched purchase. It is shared by all plans, so
     * switching plans does not reset the 1500 ms gap.
     */
    var lastClickTime = 0L

    fun showNoPlansDialog() {
        try {
            // Closes a dialog that is still showing before its field is replaced, so two copies
            // never show at once.
            if (noPlansDialog != null && noPlansDialog?.isShowing == true) {
                noPlansDialog?.dismiss()
            }
        } catch (_: Exception) {
        }

        noPlansDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_no_plans_found)
            setCancelable(true)

            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The transparent window background lets the layout's own shape show, and the
                // window behind is dimmed to 0.82.
                setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

                val params = attributes
                params.gravity = android.view.Gravity.CENTER
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.82f)
                attributes = params
            }

            findViewById<ImageView>(R.id.dismissNoPlanPopup)?.setOnClickListener {
                dismiss()
            }
            val appName = getString(R.string.app_name)
            // Builds a mailto intent with an encoded subject and body and also puts them in
            // extras. If anything in that path throws, a second intent with only the bare address
            // is started.
            findViewById<TextView>(R.id.btnDialogContactUs)?.setOnClickListener {
                try {
                    val email = "support@mail.example"
                    val subject = "Support Request - $appName"
                    val body = "I need help with..."

                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data =
                            "mailto:$email?subject=${Uri.encode(subject)}&body=${Uri.encode(body)}".toUri()
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                        putExtra(Intent.EXTRA_SUBJECT, subject)
                        putExtra(Intent.EXTRA_TEXT, body)
                    }
                    dismiss()
                    startActivity(emailIntent)
                } catch (e: Exception) {
                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = "mailto:support@mail.example".toUri()
                    }
                    dismiss()
                    startActivity(emailIntent)
                }
            }
        }

        try {
            // show is skipped while the activity is finishing and any exception is ignored,
            // because a dialog cannot be attached to a window that is going away.
            if (!isFinishing) {
                noPlansDialog?.show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Only the three subscription ids open anything. The positive button opens the Google Play
     * subscription page for that product and this package, and targets the Play Store app package.
     * If that app is missing, the failure is ignored and the dialog still closes.
     */
    fun showStopPremiumDialog(plan: String) {
        try {
            if (stopPremiumDialog != null && stopPremiumDialog?.isShowing == true) {
                stopPremiumDialog?.dismiss()
            }
        } catch (_: Exception) {
        }

        stopPremiumDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_stop_premium)
            setCancelable(true)

            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

                val params = attributes
                params.gravity = android.view.Gravity.CENTER
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.82f)
                attributes = params
            }

            val cancelButton: TextView? = findViewById(R.id.btnDialogCancel)
            val positiveButton: TextView? = findViewById(R.id.btnDialogPositive)
            val imgCloseDialog: ImageView? = findViewById(R.id.imgCloseDialog)

            imgCloseDialog?.setOnClickListener {
                dismiss()
            }

            cancelButton?.setOnClickListener {
                dismiss()
            }

            positiveButton?.setOnClickListener {

                try {
                    if (plan == "weekly_premium" || plan == "monthly_premium" || plan == "yearly_premium") {
                        // Open the Play Store subscription management page for this plan
                        val deepLink =
                            ("https://play.google.com/store/account/subscriptions?sku=${plan}&package=${packageName}").toUri()

                        val intent =
                            Intent(Intent.ACTION_VIEW, deepLink).apply {
                                `package` = "com.android.vending"
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }

                        startActivity(intent)
                    }
                } catch (_: Exception) {
                }

                dismiss()
            }
        }

        try {
            if (!isFinishing) {
                stopPremiumDialog?.show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Cannot be cancelled, so only its button closes it. activatedReason 2 shows the restore
     * message and any other value shows the purchase message.
     */
    fun showSuccessDialog(plan: String, activatedReason: Int) {
        try {
            if (successDialog != null && successDialog?.isShowing == true) {
                successDialog?.dismiss()
            }
        } catch (_: Exception) {
        }

        successDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_premium_activated)
            setCancelable(false)

            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

                val params = attributes
                params.gravity = android.view.Gravity.CENTER
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.82f)
                attributes = params
            }

            val lottieConfetti = findViewById<LottieAnimationView?>(R.id.lottieConfetti)
            val txtSuccess = findViewById<MyLanguageTextView?>(R.id.txtSuccess)

            if (activatedReason == 2) { // if due to restore
                txtSuccess?.setResId(R.string.restore_successful)
            } else {
                txtSuccess?.setResId(R.string.purchase_successful)
            }

            lottieConfetti?.visibility = View.VISIBLE
            lottieConfetti?.playAnimation()
            // Once the composition has loaded, the animation is paused and held on frame 315
            // instead of playing on.
            lottieConfetti?.addLottieOnCompositionLoadedListener { _ ->
                lottieConfetti?.pauseAnimation()
                lottieConfetti?.frame = 315
            }
            val positiveButton = findViewById<TextView?>(R.id.btnDialogPositive)
            positiveButton?.setOnClickListener {
                dismiss()
            }
        }

        try {
            if (!isFinishing) {
                successDialog?.show()
            }
        } catch (_: Exception) {
        }
    }

    var restoreCount = 0

    /**
     * Every card is first reset to the unselected background and then the selected one is
     * highlighted. An unknown selectedPlan leaves all cards unselected and the button text
     * unchanged. The method always ends by calling updatePlanBadges, which can override the
     * selection when lifetime is owned.
     */
    fun updatePlanSelection() {
        val layouts =
            listOf(
                weeklyLayout,
                monthlyLayout,
                yearlyLayout,
                lifetimeLayout
            )

        for (layout in layouts) {
            layout.setBackgroundResource(R.drawable.bg_ready_no_premium_unselect)
        }

        when (selectedPlan) {
            "weekly" -> {
                weeklyLayout.setBackgroundResource(R.drawable.bg_ready_no_premium_select)
                if (AppUtils.isWeeklySubscribed(
                        this
                    )
                ) {
                    actionButtonText.text =
                        MyUtils.getRealStringFromOtherLanguage(this, R.string.unsubscribe_now)
                } else {
                    // The label depends on the configured trial days: 0 asks to buy, 1 uses the
                    // singular trial string, and any other value, such as 3, uses the plural
                    // string with that number.
                    if (AppConfig.weeklyTrialDays == 0L) {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguage(this, R.string.get_premium_now)
                    } else if (AppConfig.weeklyTrialDays == 1L) {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguageWithDigit(
                                this,
                                R.string.start_day_trial,
                                AppConfig.weeklyTrialDays
                            )
                    } else {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguageWithDigit(
                                this,
                                R.string.start_days_trial,
                                AppConfig.weeklyTrialDays
                            )
                    }
                }
                trialText.visibility = View.VISIBLE
            }

            "yearly" -> {
                yearlyLayout.setBackgroundResource(R.drawable.bg_ready_no_premium_select)
                if (AppUtils.isYearlySubscribed(
                        this
                    )
                ) {
                    actionButtonText.text =
                        MyUtils.getRealStringFromOtherLanguage(this, R.string.unsubscribe_now)
                } else {
                    if (AppConfig.yearlyTrialDays == 0L) {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguage(this, R.string.get_premium_now)
                    } else if (AppConfig.yearlyTrialDays == 1L) {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguageWithDigit(
                                this,
                                R.string.start_day_trial,
                                AppConfig.yearlyTrialDays
                            )
                    } else {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguageWithDigit(
                                this,
                                R.string.start_days_trial,
                                AppConfig.yearlyTrialDays
                            )
                    }
                }
                trialText.visibility = View.VISIBLE
            }

            "lifetime" -> {
                lifetimeLayout.setBackgroundResource(R.drawable.bg_ready_no_premium_select)
                if (AppUtils.isLifetimePurchased(
                        this
                    )
                ) {
                    actionButtonText.text =
                        MyUtils.getRealStringFromOtherLanguage(this, R.string.already_activated)
                } else {
                    actionButtonText.text =
                        MyUtils.getRealStringFromOtherLanguage(this, R.string.get_premium_now)
                }
                // INVISIBLE keeps the trial text's space in the layout, so the button does not
                // move when switching to lifetime.
                trialText.visibility = View.INVISIBLE
            }

            "monthly" -> {
                monthlyLayout.setBackgroundResource(R.drawable.bg_ready_no_premium_select)
                if (AppUtils.isMonthlySubscribed(
                        this
                    )
                ) {
                    actionButtonText.text =
                        MyUtils.getRealStringFromOtherLanguage(this, R.string.unsubscribe_now)
                } else {
                    if (AppConfig.monthlyTrialDays == 0L) {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguage(this, R.string.get_premium_now)
                    } else if (AppConfig.monthlyTrialDays == 1L) {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguageWithDigit(
                                this,
                                R.string.start_day_trial,
                                AppConfig.monthlyTrialDays
                            )
                    } else {
                        actionButtonText.text =
                            MyUtils.getRealStringFromOtherLanguageWithDigit(
                                this,
                                R.string.start_days_trial,
                                AppConfig.monthlyTrialDays
                            )
                    }
                }
                trialText.visibility = View.VISIBLE
            }
        }

        // Stop the shimmer once premium is active, run it otherwise
        val isPremiumUser =
            AppUtils.isPremiumUser(
                this
            )
        // The shimmer effect runs only for users AppUtils does not report as premium.
        if (isPremiumUser) {
            shimmerView.stopShimmerAnimation()
        } else {
            shimmerView.startShimmerAnimation()
        }

        updatePlanBadges()
    }

    /**
     * Each badge is visible only when AppUtils reports that plan as owned. The two blocks have
     * separate try blocks, so a failure in the first still lets the lifetime and restore handling
     * run.
     */
    fun updatePlanBadges() {
        try {
            val hasWeeklyPurchase =
                AppUtils.isWeeklySubscribed(
                    this
                )
            val hasMonthlyPurchase =
                AppUtils.isMonthlySubscribed(
                    this
                )
            val hasYearlyPurchase =
                AppUtils.isYearlySubscribed(
                    this
                )
            val hasLifetimePurchase =
                AppUtils.isLifetimePurchased(
                    this
                )

            weeklyActiveBadge.visibility =
                if (hasWeeklyPurchase) View.VISIBLE else View.GONE
            monthlyActiveBadge.visibility =
                if (hasMonthlyPurchase) View.VISIBLE else View.GONE
            yearlyActiveBadge.visibility =
                if (hasYearlyPurchase) View.VISIBLE else View.GONE
            lifetimeActiveBadge.visibility =
                if (hasLifetimePurchase) View.VISIBLE else View.GONE
        } catch (_: Exception) {
        }

        // Lifetime owners only see the lifetime plan
        try {
            // Lifetime owners see only the lifetime card. The weekly and monthly cards become
            // invisible but keep their space, while the yearly card is removed from the layout.
            // selectedPlan is also forced to lifetime.
            if (AppUtils.isLifetimePurchased(this)) {
                weeklyLayout?.visibility = View.INVISIBLE
                monthlyLayout?.visibility = View.INVISIBLE
                yearlyLayout?.visibility = View.GONE
                lifetimeLayout?.visibility = View.VISIBLE
                lifetimeIcon?.visibility = View.VISIBLE
                selectedPlan = "lifetime"
                lifetimeLayout?.setBackgroundResource(R.drawable.bg_ready_no_premium_unselect)
                if (AppUtils.isLifetimePurchased(this)) {
                    actionButtonText.text =
                        MyUtils.getRealStringFromOtherLanguage(this, R.string.already_activated)
                } else {
                    actionButtonText.text =
                        MyUtils.getRealStringFromOtherLanguage(this, R.string.get_premium_now)
                }
                trialText.visibility = View.INVISIBLE
            }

            if (AppUtils.isPremiumUser(this)) {
                // This class never shows the restore button again once it is hidden here.
                restoreText.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }
}
