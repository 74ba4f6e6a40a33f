package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import prefs.BorderAnimationPrefs
import localization.LanguageResolver
import kotlin.jvm.internal.Ref
import decoder.ScrollState

class ReferToGetPremiumActivity {
    private fun showReferralInfo() {
        scroller.visibility = View.GONE
        scroller.alpha = 1.0f
        txtReferralCode.text = referralCode
        referralLink.text = linkFormatter(true)
    }

    private fun hideProgress() {
        scroller.visibility = View.GONE
        scroller.alpha = 1.0f
    }

    private suspend fun updateViews() {
        fetchReferralStatus()
    }

    private fun updateCounterVisibility() {
        refreshTheCount.visibility = if (isRewardClaimed) View.GONE else View.VISIBLE
    }

    private fun enableControls() {
        setLoadFailed(true)
    }

    private fun refreshControls() {
        setLoadFailed(true)
    }

    private fun pageSelected(newCount: Int) {
        // The first step is marked done only when the previous count was zero.
        if (referralCount == 0) {
            stepView.done(true)
        }
        // Mark every step between the previous count and the new one as reached
        if ((newCount - referralCount) > 1) {
            // Step index for count k is k-1, so the stepper goes from the old count to the new
            // one: old 2, new 5 marks steps 2, 3 and 4.
            for (i in referralCount..(newCount - 1)) {
                stepView.go(i, true)
            }
        } else {
            // With a single new referral, only the step for the new count is marked: count 3 marks
            // step 2.
            stepView.go((newCount - 1), true)
        }
        // The count is stored only after stepping, because the loop bounds above read the old
        // referralCount.
        setReferralCount(newCount)
        refreshTheCount.visibility = if (isRewardClaimed) View.GONE else View.VISIBLE
        personCount.text = "$referralCount${ScrollState.decode(-2065573849480L)}"
        val (plansText, plansCount) = BorderAnimationPrefs.getActivePlans(this)
        textLimitedActivePlans.text = plansText
        // The premium layout is hidden when there are no active plans.
        layoutIfActivePremium.visibility = if (plansCount.toInt() == 0) View.GONE else View.VISIBLE
        setLoadFailed(true)
    }

    private fun onReferralCodeResult(
        dialog: Dialog,
        ctx: ReferToGetPremiumActivity,
        retryButton: MyLanguageTextView,
        awaitingDialog: Ref.BooleanRef,
        it: Boolean
    ) {
        if (it) {
            dialog.dismiss()
        } else {
            ctx.retryCount += 1
            // The equality check fires only on the third failure; later failures leave the button
            // as it is.
            if (ctx.retryCount == 3) {
                retryButton.visibility = View.VISIBLE
            }
        }
        // The flag is cleared on both success and failure, so another attempt can start.
        awaitingDialog.element = false
    }

    private suspend fun awaitDialog(
        dialog: Dialog,
        retryButton: MyLanguageTextView,
        awaitingDialog: Ref.BooleanRef
    ) {
        loadReferralCode {
            // `this` is passed as ctx, so retries are counted on this activity.
            onReferralCodeResult(dialog, this, retryButton, awaitingDialog, it)
        }
    }

    private fun resetBusyState() {
        setSubmitting(false)
    }

    private fun showCodeAppliedState(
        imageView: ImageView,
        txtTitle: TextView,
        txtDescription: TextView,
        txtResult: TextView,
        txtResultSmall: TextView,
        txtResultLink: TextView,
        etCode: EditText
    ) {
        imageView.setImageResource(R.drawable.img_referral_code_applied)
        txtTitle.text = LanguageResolver.getString(applicationContext, R.string.code_applied)
        txtDescription.text = LanguageResolver.getString(applicationContext, R.string.code_applied_info)
        txtResult.visibility = View.GONE
        txtResultSmall.text = LanguageResolver.getString(applicationContext, R.string.continue_to_app)
        txtResultLink.visibility = View.GONE
        etCode.visibility = View.GONE
        setSubmitting(false)
        // The in-memory flag and the stored preference are both set, so premium is kept after the
        // screen closes.
        setPremiumUser(true)
        BorderAnimationPrefs.setReferralPremium(applicationContext, true)
        updateReferralText()
    }

    private fun showCodeNotAppliedState(
        imageView: ImageView,
        txtTitle: TextView,
        txtDescription: TextView,
        txtResult: TextView,
        txtResultLink: TextView,
        etCode: EditText,
        btnApply: TextView
    ) {
        imageView.setImageResource(R.drawable.img_referral_code_not_applied)
        txtTitle.text = LanguageResolver.getString(applicationContext, R.string.code_not_applied)
        txtDescription.text = LanguageResolver.getString(applicationContext, R.string.code_not_applied_info)
        txtResult.text = LanguageResolver.getString(applicationContext, R.string.cancel)
        txtResultLink.text = LanguageResolver.getString(applicationContext, R.string.try_again_underline)
        etCode.visibility = View.GONE
        btnApply.visibility = View.GONE
        setSubmitting(false)
    }

    private fun showErrorToast() {
        Toast.makeText(
            this,
            ScrollState.decode(-4127158151560L), Toast.LENGTH_LONG
        ).show()
        setSubmitting(false)
    }
}
