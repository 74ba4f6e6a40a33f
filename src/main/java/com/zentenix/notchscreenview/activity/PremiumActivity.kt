package com.zentenix.notchscreenview.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.keywords.AppPrefs
import app.listeners.PremiumClickListener
import app.listeners.PurchaseSuccessRunnable
import billing.BillingHelper
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import config.AdConfig
import kotlin.jvm.internal.Ref
import utils.AppUtils

/**
 * Premium screen: the weekly, monthly, yearly and lifetime plans with the prices the store
 * reports, continue (buys the selected plan), restore and close, the lifetime offer, review, FAQ,
 * help, privacy policy and contribute. Owned plans open the manage-subscription dialog instead of
 * a second purchase, whether or not the store lists their details.
 */
class PremiumActivity : AppCompatActivity() {

    /** Opened from the first-run flow (comesfrom_new): closing goes on to the main screen. */
    var comesFromNew = false

    var billingManager: BillingHelper? = null
    var stopPremiumDialog: Dialog? = null
    var restoreDialog: Dialog? = null
    /** The restore popup while it is open (closed by PremiumClickListener's default action). */
    var pendingDialog: Dialog? = null
    private var successDialog: Dialog? = null
    private var noPlansDialog: Dialog? = null
    private var lastClickTime = 0L

    /** Feature slides (PagerAutoScroller): the pager it advances every 4 s unless paused. */
    var slidePager: androidx.viewpager2.widget.ViewPager2? = null
    var isSlideScrollPaused = false

    /** Review pager (UserMomentRotator mode 0): advanced to startPosition every 2 s unless prefetched. */
    var reviewPager: androidx.viewpager2.widget.ViewPager2? = null
    var startPosition = 0
    var prefetched = false

    /** User moments (UserMomentRotator / UserSlotAnimationListener): the four user slots. */
    val userLayoutIds = intArrayOf(R.id.rel_user1, R.id.rel_user2, R.id.rel_user3, R.id.rel_user4)
    /** Drawables of the user moments on screen, so none is shown twice. */
    val momentImageIds = ArrayList<Int>()
    var userNameOne: TextView? = null
    var userNameTwo: TextView? = null
    var userNameThree: TextView? = null
    var userNameFour: TextView? = null
    var userCountryOne: TextView? = null
    var userCountryTwo: TextView? = null
    var userCountryThree: TextView? = null
    var userCountryFour: TextView? = null
    /** A swap fades out and back in, each half taking half of this. */
    val animationDurationMs = 800
    /** Pause between two user-moment swaps. */
    val reviewScrollDelayMs = 3000

    /** The image of a user slot: its first child (the second is the name label). */
    fun getUserImageForLayout(layout: android.widget.RelativeLayout): ImageView? =
        layout.getChildAt(0) as? ImageView

    /** Records [imageRes] as the slot's shown image: its tag, and in momentImageIds in place of the old one. */
    fun setUserImageIdForLayout(layout: android.widget.RelativeLayout, imageRes: Int) {
        val image = getUserImageForLayout(layout) ?: return
        (image.tag as? Int)?.let { momentImageIds.remove(it) }
        image.tag = imageRes
        momentImageIds.add(imageRes)
    }

    private val planRows by lazy {
        mapOf(
            "weekly" to findViewById<View>(R.id.premiumPlanWeekly),
            "monthly" to findViewById<View>(R.id.premiumPlanMonthly),
            "yearly" to findViewById<View>(R.id.premiumPlanYearly),
            "lifetime" to findViewById<View>(R.id.premiumPlanLifetime)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        try {
            enableEdgeToEdge()
        } catch (ignored: Throwable) {
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }
        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (ignored: Exception) {
        }
        comesFromNew = intent?.getBooleanExtra("comesfrom_new", false) ?: false
        AdConfig.logPremiumTier(this, "PremiumScreen", "Show")

        findViewById<View>(R.id.premiumClose).setOnClickListener(PremiumClickListener(this, 0))
        findViewById<View>(R.id.premiumContinue).setOnClickListener(PremiumClickListener(this, 1))
        findViewById<View>(R.id.premiumPlanWeekly).setOnClickListener(PremiumClickListener(this, 2))
        findViewById<View>(R.id.premiumPlanMonthly).setOnClickListener(PremiumClickListener(this, 3))
        findViewById<View>(R.id.premiumPlanYearly).setOnClickListener(PremiumClickListener(this, 4))
        findViewById<View>(R.id.premiumPlanLifetime).setOnClickListener(PremiumClickListener(this, 5))
        findViewById<View>(R.id.premiumRestore).setOnClickListener(PremiumClickListener(this, 11))
        findViewById<View>(R.id.premiumLifetimeSaver).setOnClickListener(PremiumClickListener(this, 6))
        findViewById<View>(R.id.premiumWriteReview).setOnClickListener(PremiumClickListener(this, 7))
        findViewById<View>(R.id.txtFAQButton).setOnClickListener(PremiumClickListener(this, 8))
        findViewById<View>(R.id.helpButton).setOnClickListener(PremiumClickListener(this, 9))
        findViewById<View>(R.id.ppText).setOnClickListener(PremiumClickListener(this, 10))
        findViewById<View>(R.id.restore2Btn).setOnClickListener(PremiumClickListener(this, 12))
        findViewById<View>(R.id.restore3Btn).setOnClickListener(PremiumClickListener(this, 13))
        findViewById<View>(R.id.premiumContribute).setOnClickListener(PremiumClickListener(this, 14))

        billingManager = BillingHelper(this).apply {
            subscriptionIds = listOf(WEEKLY_ID, MONTHLY_ID, YEARLY_ID)
            inAppIds = listOf(LIFETIME_ID)
            purchaseListener = { productId, _ -> runOnUiThread { onPurchased(productId) } }
        }.build()
        updateSelectedPlanUi()
        // The store answers asynchronously; prices are shown once the product details are in.
        Handler(Looper.getMainLooper()).postDelayed({ if (!isFinishing) updateSelectedPlanUi() }, 1500L)
    }

    override fun onResume() {
        super.onResume()
        updateSelectedPlanUi()
    }

    override fun onDestroy() {
        try {
            stopPremiumDialog?.dismiss()
            restoreDialog?.dismiss()
            successDialog?.dismiss()
            noPlansDialog?.dismiss()
        } catch (ignored: Exception) {
        }
        try {
            billingManager?.billingClient?.endConnection()
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        PremiumClickListener(this, 0).onClick(null)
    }

    /** Marks the selected plan and fills in each plan's price from the store. */
    fun updateSelectedPlanUi() {
        for ((plan, row) in planRows) {
            row?.isSelected = plan == selectedPlan
            row?.alpha = if (plan == selectedPlan) 1f else 0.6f
        }
        setPrice(R.id.premiumPriceWeekly, WEEKLY_ID, AppUtils.isWeeklySubscribed(this))
        setPrice(R.id.premiumPriceMonthly, MONTHLY_ID, AppUtils.isMonthlySubscribed(this))
        setPrice(R.id.premiumPriceYearly, YEARLY_ID, AppUtils.isYearlySubscribed(this))
        setPrice(R.id.premiumPriceLifetime, LIFETIME_ID, AppUtils.isLifetimePurchased(this))
    }

    private fun setPrice(viewId: Int, productId: String, owned: Boolean) {
        val view = findViewById<TextView>(viewId) ?: return
        val details = billingManager?.findProduct(productId)
        val price = details?.formattedPrice
            ?: details?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.lastOrNull()?.formattedPrice
        view.text = when {
            owned -> getString(R.string.premium_plan_active)
            price != null -> price
            else -> getString(R.string.premium_price_unavailable)
        }
    }

    /** Buys the selected plan; with [showDialog] false a missing or owned plan is skipped silently. */
    fun choosePlan(showDialog: Boolean) {
        val productId = when (selectedPlan) {
            "weekly" -> WEEKLY_ID
            "monthly" -> MONTHLY_ID
            "lifetime" -> LIFETIME_ID
            else -> YEARLY_ID
        }
        val owned = when (productId) {
            WEEKLY_ID -> AppUtils.isWeeklySubscribed(this)
            MONTHLY_ID -> AppUtils.isMonthlySubscribed(this)
            YEARLY_ID -> AppUtils.isYearlySubscribed(this)
            else -> AppUtils.isLifetimePurchased(this)
        }
        if (owned) {
            if (showDialog && productId != LIFETIME_ID) showStopPremiumDialog(productId)
            return
        }
        if (billingManager?.findProduct(productId) == null) {
            if (showDialog) showNoPlansDialog()
            return
        }
        // Taps within 1.5 s of the last launch are ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return
        lastClickTime = SystemClock.elapsedRealtime()
        billingManager?.launchPurchase(this, productId)
    }

    private fun onPurchased(productId: String) {
        updateSelectedPlanUi()
        val ref = Ref.ObjectRef<String>()
        ref.element = "PremiumScreen"
        val mode = when (productId) {
            LIFETIME_ID -> 0
            WEEKLY_ID -> 1
            MONTHLY_ID -> 2
            else -> 3
        }
        PurchaseSuccessRunnable(ref, this, mode).run()
    }

    private fun prepareDialog(layout: Int, cancelable: Boolean): Dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        setCancelable(cancelable)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            params.gravity = Gravity.CENTER
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.82f)
            attributes = params
        }
    }

    private fun showNoPlansDialog() {
        try {
            noPlansDialog?.dismiss()
            val dialog = prepareDialog(R.layout.dialog_no_plans_found, true)
            noPlansDialog = dialog
            dialog.findViewById<View>(R.id.imgCloseDialog)?.setOnClickListener { dialog.dismiss() }
            dialog.findViewById<View>(R.id.dismissNoPlanPopup)?.setOnClickListener { dialog.dismiss() }
            dialog.findViewById<View>(R.id.btnDialogRetry)?.setOnClickListener {
                dialog.dismiss()
                choosePlan(false)
            }
            // The same support mail as PremiumOldActivity's no-plans dialog.
            dialog.findViewById<View>(R.id.btnDialogContactUs)?.setOnClickListener {
                dialog.dismiss()
                val email = "support@mail.example"
                val subject = "Support Request - ${getString(R.string.app_name)}"
                val body = "I need help with..."
                try {
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email?subject=${Uri.encode(subject)}&body=${Uri.encode(body)}"))
                        .putExtra(Intent.EXTRA_EMAIL, arrayOf(email)).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body))
                } catch (ignored: Exception) {
                }
            }
            if (!isFinishing) dialog.show()
        } catch (ignored: Exception) {
        }
    }

    /** An owned subscription: offers the store's manage-subscription page. */
    private fun showStopPremiumDialog(productId: String) {
        try {
            stopPremiumDialog?.dismiss()
            val dialog = prepareDialog(R.layout.dialog_stop_premium, true)
            stopPremiumDialog = dialog
            dialog.findViewById<View>(R.id.imgCloseDialog)?.setOnClickListener(PremiumClickListener(this, 15))
            dialog.findViewById<View>(R.id.btnDialogCancel)?.setOnClickListener(PremiumClickListener(this, 16))
            dialog.findViewById<View>(R.id.btnDialogPositive)?.setOnClickListener {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=$productId&package=$packageName")
                        ).apply {
                            `package` = "com.android.vending"
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    )
                } catch (ignored: Exception) {
                }
                dialog.dismiss()
            }
            if (!isFinishing) dialog.show()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Premium is active: [plan] names the product (null after a restore), [reason] 1 a purchase,
     * 2 a restore. The button closes this screen (to the main screen in the first-run flow).
     */
    fun showSuccessDialog(plan: String?, reason: Int) {
        try {
            successDialog?.dismiss()
            val dialog = prepareDialog(R.layout.dialog_premium_activated, false)
            successDialog = dialog
            AdConfig.logPremiumTier(this, "PremiumScreen", "SuccessDialog_${plan ?: "restore"}_$reason")
            dialog.findViewById<View>(R.id.btnDialogPositive)?.setOnClickListener {
                dialog.dismiss()
                PremiumClickListener(this, 17).onClick(it)
            }
            if (!isFinishing) dialog.show()
        } catch (ignored: Exception) {
        }
    }

    /** Opens the restore popup on [activity] and looks for owned purchases. */
    fun showRestoreDialogHint(activity: Activity) {
        try {
            restoreDialog?.takeIf { it.isShowing }?.dismiss()
        } catch (ignored: Exception) {
        }
        try {
            val dialog = prepareDialog(R.layout.dialog_restoring_purchase, false)
            restoreDialog = dialog
            pendingDialog = dialog
            val finding = dialog.findViewById<LinearLayout>(R.id.layoutPopFinding)
            val failed = dialog.findViewById<LinearLayout>(R.id.layoutPopFailed)
            val lottie = dialog.findViewById<LottieAnimationView>(R.id.lottieCantFind)
            dialog.findViewById<ImageView>(R.id.imgCloseDialog)?.setOnClickListener(PremiumClickListener(this, 18))
            dialog.findViewById<TextView>(R.id.btnPopTryAgain)?.setOnClickListener {
                restorePurchases(this, finding, failed, activity, lottie)
            }
            restorePurchases(this, finding, failed, activity, lottie)
            if (!activity.isFinishing) dialog.show()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        const val WEEKLY_ID = "weekly_premium"
        const val MONTHLY_ID = "monthly_premium"
        const val YEARLY_ID = "yearly_premium"
        const val LIFETIME_ID = "lifetime_premium"

        /** weekly, monthly, yearly or lifetime. */
        @JvmField
        var selectedPlan: String = "yearly"

        /** 1: lifetime offer, 2: continue (buy the selected plan), 3: a plan row was chosen. */
        @JvmStatic
        fun onPlanClicked(activity: PremiumActivity, mode: Int) {
            when (mode) {
                1 -> {
                    selectedPlan = "lifetime"
                    activity.updateSelectedPlanUi()
                    activity.choosePlan(true)
                }
                2 -> activity.choosePlan(true)
                else -> activity.choosePlan(false)
            }
        }

        /**
         * Asks the store again for owned purchases (the billing helper records them on connect);
         * a restored premium shows the success dialog, otherwise the failed state.
         */
        @JvmStatic
        fun restorePurchases(
            activity: PremiumActivity,
            finding: LinearLayout?,
            failed: LinearLayout?,
            host: Activity,
            lottie: LottieAnimationView?
        ) {
            finding?.visibility = View.VISIBLE
            failed?.visibility = View.GONE
            val helper = BillingHelper(activity).apply {
                subscriptionIds = listOf(WEEKLY_ID, MONTHLY_ID, YEARLY_ID)
                inAppIds = listOf(LIFETIME_ID)
            }.build()
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    helper.billingClient?.endConnection()
                } catch (ignored: Exception) {
                }
                if (host.isFinishing) return@postDelayed
                if (AppPrefs.isPremium(activity)) {
                    activity.restoreDialog?.dismiss()
                    activity.updateSelectedPlanUi()
                    activity.showSuccessDialog(null, 2)
                } else {
                    finding?.visibility = View.GONE
                    failed?.visibility = View.VISIBLE
                    lottie?.playAnimation()
                }
            }, 2500L)
        }
    }
}
