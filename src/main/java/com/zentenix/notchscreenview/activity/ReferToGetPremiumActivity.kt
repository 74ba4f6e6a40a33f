/*
 * Shows the user's own referral code and invite count, and drives a staged dialog for entering a
 * friend's code. On start it asks ReferralServer for the status. The callback moves to the UI
 * thread, stores the code, fills the code and link views and shows the count. isCodeRefreshing
 * keeps fetches from overlapping. submitReferralCode and onCodeEntered share a Ref.IntRef stage: 0
 * submits, the server's status char moves it to 1 or 2, 2 resets the dialog to input, and any
 * other value restarts MainActivity.
 */
package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.databinding.ActivityReferToGetPremiumBinding
import codec.StringDecoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import localization.LanguageResolver
import prefs.BorderAnimationPrefs
import referral.ReferralServer

class ReferToGetPremiumActivity : BaseActivity() {
    /**
     * Busy flag for code submission, cleared on the main thread by the result paths of
     * submitReferralCode, onCodeEntered and the dialog state helpers.
     */
    private var isSubmitting = false
    /**
     * Set when a status fetch starts and cleared only inside its callback, so
     * refreshReferralStatus ignores taps while a request is outstanding.
     */
    private var isCodeRefreshing = false

    private var currentReferralCode = ""
    private var referralCount = 0
    private var isRewardClaimed = false
    private var isPremiumUser = false
    /**
     * Counts failed code-load results in onReferralCodeResult; the retry button appears when it
     * reaches exactly 3.
     */
    var retryCount = 0

    private lateinit var binding: ActivityReferToGetPremiumBinding

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before handleLogicHere, which attaches a listener to
        // binding.refreshTheCount.
        binding = createBinding(layoutInflater)
        setContentView(binding.root)
        handleLogicHere()
    }

    fun createBinding(layoutInflater: LayoutInflater) = ActivityReferToGetPremiumBinding.inflate(layoutInflater)

    fun getStatusBarColorResourceId(): Int {
        return R.color.page_background
    }

    fun getNavigationBarColorResourceId(): Int {
        return R.color.page_background
    }

    /** The referral server's client (stubs/referral: a local replacement). */
    fun getAnalytics() = ReferralServer(this)

    /**
     * The button and the first load both go through refreshReferralStatus, so both respect the
     * in-flight guard.
     */
    fun handleLogicHere() {
        binding.refreshTheCount.setOnClickListener { refreshReferralStatus() }
        refreshReferralStatus()
    }

    /**
     * Marks the fetch as running before the request; the callback work is posted with
     * runOnUiThread because it writes views.
     */
    suspend fun fetchReferralStatus() {
        isCodeRefreshing = true
        getAnalytics().fetchReferralStatus { status ->
            runOnUiThread {
                // The code is stored before showReferralInfo, which reads currentReferralCode into
                // the views.
                currentReferralCode = status.referralCode
                // Clearing the flag here lets the next refresh tap start a new fetch.
                isCodeRefreshing = false
                showReferralInfo()
                // The count's suffix is a hidden string (see pageSelected): the count shows as its number.
                binding.personCount.text = status.referralCount.toString()
            }
        }
    }

    private fun refreshReferralStatus() {
        // lifecycleScope runs on the main dispatcher, so the flag is read on the same thread that
        // clears it in the callback.
        lifecycleScope.launch {
            if (!isCodeRefreshing)
                fetchReferralStatus()
        }
    }

    /**
     * Handles one positive-button press according to state.element. The stage is shared with
     * onCodeEntered, which the server callback runs and which sets it.
     */
    fun submitReferralCode(
        state: Ref.IntRef,
        enteredCode: String,
        dialog: Dialog,
        imageView: ImageView,
        titleView: TextView,
        subtitleView: TextView,
        negativeButton: TextView,
        positiveButton: TextView,
        hintView: TextView,
        codeInput: EditText,
        savedCode: String?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            when (state.element) {
                0 -> {
                    // Only a 6-character code that differs from the user's own reaches the server.
                    // For example, "AB12CD" against own "XY34ZW" is sent, while "AB12C" (5
                    // characters) just clears the busy flag. An empty entry matches
                    // currentReferralCode before the first fetch has filled it.
                    if (enteredCode.length == 6 && enteredCode != currentReferralCode)
                        getAnalytics().applyReferralCode(enteredCode) { status: Char ->
                            onCodeEntered(state, imageView, titleView, subtitleView, negativeButton, positiveButton, hintView, codeInput, status)
                        }
                    else if (enteredCode == currentReferralCode)
                        // Entering one's own code shows nothing and only clears the busy flag.
                        withContext(Dispatchers.Main) {
                            // The entered code is the user's own referral code
                            isSubmitting = false
                        }
                    else withContext(Dispatchers.Main) { isSubmitting = false }
                }
                // After a rejection, the dialog is rebuilt for another try on the main thread. A
                // null savedCode gives the invitation wording with a focused input. Otherwise the
                // hint shows and the input is hidden.
                2 -> {
                    withContext(Dispatchers.Main) {
                        imageView.setImageResource(R.drawable.img_referral_apply_code)
                        if (savedCode == null) {
                            titleView.text = LanguageResolver.getLocalizedString(applicationContext, R.string.accept_invitation)
                            subtitleView.text = LanguageResolver.getLocalizedString(applicationContext, R.string.accept_invitation_info)
                            positiveButton.text = LanguageResolver.getLocalizedString(applicationContext, R.string.accept_invite)
                            negativeButton.text = LanguageResolver.getLocalizedString(applicationContext, R.string.decline)
                            hintView.isVisible = false
                            codeInput.isVisible = true
                            codeInput.requestFocus()
                            // The keyboard request is posted 100 ms later, after requestFocus has
                            // taken effect on the input.
                            codeInput.postDelayed({ showKeyboard(codeInput) }, 100L)
                        } else {
                            hintView.isVisible = true
                            codeInput.isVisible = false
                            titleView.text = LanguageResolver.getLocalizedString(applicationContext, R.string.have_a_referral_code)
                            subtitleView.text = LanguageResolver.getLocalizedString(applicationContext, R.string.enter_your_friend)
                            positiveButton.text = LanguageResolver.getLocalizedString(applicationContext, R.string.apply_code)
                            negativeButton.text = LanguageResolver.getLocalizedString(applicationContext, R.string.skip_for_now)
                        }
                        isSubmitting = false
                        // Going back to stage 0 makes the next press submit again.
                        state.element = 0
                    }
                }
                else -> {
                    // Any stage other than 0 or 2 ends here, which is 1 after a successful apply.
                    // The task is cleared so MainActivity becomes the only screen, and then the
                    // dialog is cancelled.
                    startActivity(Intent(this@ReferToGetPremiumActivity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                    dialog.cancel()
                }
            }
        }
    }

    /**
     * 'I' only clears the busy flag and leaves the stage at 0. 'O' sets stage 1 and saves the
     * applied flag in prefs. Any other char sets stage 2. The stage is written before the UI
     * update is launched.
     */
    private fun onCodeEntered(state: Ref.IntRef, imageView: ImageView, titleView: TextView, subtitleView: TextView, negativeButton: TextView, positiveButton: TextView, hintView: TextView, codeInput: EditText, status: Char) {
        when (status) {
            'I' -> CoroutineScope(Dispatchers.Main).launch { isSubmitting = false }
            'O' -> {
                state.element = 1
                BorderAnimationPrefs.instance.setReferralCodeApplied(applicationContext, true)
                CoroutineScope(Dispatchers.Main).launch { showCodeAppliedState(hintView, codeInput) }
            }
            else -> {
                state.element = 2
                CoroutineScope(Dispatchers.Main).launch { showCodeRejectedState(hintView, codeInput) }
            }
        }
    }

    private fun showCodeAppliedState(hintView: TextView, codeInput: EditText) {
        hintView.isVisible = false
        codeInput.isVisible = false
        isSubmitting = false
    }

    /**
     * A rejection keeps the input visible so the user can edit the code.
     */
    private fun showCodeRejectedState(hintView: TextView, codeInput: EditText) {
        hintView.isVisible = false
        codeInput.isVisible = true
        isSubmitting = false
    }

    private fun showKeyboard(text: EditText) {
        // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
        val imm = getSystemService(StringDecoder.decode(-5943929317768L)) as InputMethodManager
        imm.showSoftInput(text, 1)
    }

    private fun showReferralInfo() {
        // Hides the scroller and restores its alpha to 1, the same steps as hideProgress, before
        // writing the code.
        binding.scroller.visibility = View.GONE
        binding.scroller.alpha = 1.0f
        binding.txtReferralCode.text = currentReferralCode
        // No link service here: the link line shows the code itself.
        binding.referralLink.text = currentReferralCode
    }

    /**
     * enableControls and refreshControls both just call this.
     */
    private fun hideProgress() {
        binding.scroller.visibility = View.GONE
        binding.scroller.alpha = 1.0f
    }

    private suspend fun updateViews() {
        fetchReferralStatus()
    }

    private fun updateCounterVisibility() {
        binding.refreshTheCount.visibility = if (isRewardClaimed) View.GONE else View.VISIBLE
    }

    private fun enableControls() {
        hideProgress()
    }

    private fun refreshControls() {
        hideProgress()
    }

    /**
     * Advances stepView from the stored count to newCount. From 0 to 3, done(true) runs and then
     * go(0), go(1) and go(2). From 2 to 3 only go(2) runs. With an unchanged count of 3, go(2) is
     * repeated.
     */
    private fun pageSelected(newCount: Int) {
        if (referralCount == 0) {
            binding.stepView.done(true)
        }
        // Mark every step between the previous count and the new one as reached
        if ((newCount - referralCount) > 1) {
            for (i in referralCount..(newCount - 1)) {
                binding.stepView.go(i, true)
            }
        } else {
            binding.stepView.go((newCount - 1), true)
        }
        referralCount = newCount
        binding.refreshTheCount.visibility = if (isRewardClaimed) View.GONE else View.VISIBLE
        // The count gets a fixed suffix from StringDecoder.
        binding.personCount.text = "$referralCount${StringDecoder.decode(-2065573849480L)}"
        // getActivePlans returns display text and a count. A count of 0 hides the active-premium
        // section.
        val (plansText, plansCount) = BorderAnimationPrefs.getActivePlans(this)
        binding.textLimitedActivePlans.text = plansText
        binding.layoutIfActivePremium.visibility = if (plansCount.toInt() == 0) View.GONE else View.VISIBLE
        hideProgress()
    }

    /**
     * Success dismisses the dialog. Each failure raises ctx.retryCount, and the retry button is
     * shown when it hits 3 and stays shown after that. Either way, awaitingDialog is cleared to
     * end the wait.
     */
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
            if (ctx.retryCount == 3) {
                retryButton.visibility = View.VISIBLE
            }
        }
        awaitingDialog.element = false
    }

    private suspend fun awaitDialog(
        dialog: Dialog,
        retryButton: MyLanguageTextView,
        awaitingDialog: Ref.BooleanRef
    ) {
        // The first commit's loadReferralCode (of its base activity) is not in it: the code load
        // fails. `this` is passed as ctx, so retries are counted on this activity.
        onReferralCodeResult(dialog, this, retryButton, awaitingDialog, false)
    }

    private fun resetBusyState() {
        isSubmitting = false
    }

    /**
     * Fills the dialog with the success wording and hides the result, link and input views. It
     * marks premium both in isPremiumUser and in BorderAnimationPrefs, then refreshes the code
     * views.
     */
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
        isSubmitting = false
        isPremiumUser = true
        BorderAnimationPrefs.setReferralPremium(applicationContext, true)
        showReferralInfo()
    }

    /**
     * Shows the cancel and try-again labels, and hides both the input and the apply button until
     * the next attempt.
     */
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
        isSubmitting = false
    }

    /**
     * Shows a fixed message from StringDecoder as a long toast and clears the busy flag.
     */
    private fun showErrorToast() {
        Toast.makeText(
            this,
            StringDecoder.decode(-4127158151560L), Toast.LENGTH_LONG
        ).show()
        isSubmitting = false
    }
}
