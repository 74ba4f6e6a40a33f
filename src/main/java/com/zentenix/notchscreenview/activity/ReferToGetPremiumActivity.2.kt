package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityReferToGetPremiumBinding
import eb.BorderAnimationPrefs
import localization.LanguageResolver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kq.ScrollState

class ReferToGetPremiumActivity : BaseActivity<ActivityReferToGetPremiumBinding>() {
    private var isSubmitting = false
    private var isCodeRefreshing = false

    private var currentReferralCode = ""

    override fun createBinding(layoutInflater: LayoutInflater) = ActivityReferToGetPremiumBinding.inflate(layoutInflater)

    override fun getStatusBarColorResourceId(): Int {
        return R.color.page_background
    }

    override fun getNavigationBarColorResourceId(): Int {
        return R.color.page_background
    }

    override fun handleLogicHere() {
        refreshReferralStatus()
    }

    suspend fun fetchReferralStatus() {
        isCodeRefreshing = true
        getAnalytics().fetchReferralStatus { status ->
            runOnUiThread {
                // Kept so submitReferralCode can refuse the user's own code.
                currentReferralCode = status.referralCode
                isCodeRefreshing = false
            }
        }
    }

    private fun refreshReferralStatus() {
        lifecycleScope.launch {
            // Skips a second fetch while one is pending; the callback clears the flag on the UI
            // thread.
            if (!isCodeRefreshing)
                fetchReferralStatus()
        }
    }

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
            // state.element drives the dialog: 0 submits the entered code, 2 resets the dialog to
            // its entry screen, and any other value (1 after a successful apply) opens
            // MainActivity.
            when (state.element) {
                0 -> {
                    // Only a 6-character code that differs from the user's own code is sent; every
                    // other path just clears isSubmitting.
                    if (enteredCode.length == 6 && enteredCode != currentReferralCode)
                        getAnalytics().applyReferralCode(enteredCode) { status: Char ->
                            onCodeEntered(state, imageView, titleView, subtitleView, negativeButton, positiveButton, hintView, codeInput, status)
                        }
                    else if (enteredCode == currentReferralCode)
                        withContext(Dispatchers.Main) {
                            // The entered code is the user's own referral code
                            isSubmitting = false
                        }
                    else withContext(Dispatchers.Main) { isSubmitting = false }
                }
                2 -> {
                    withContext(Dispatchers.Main) {
                        imageView.setImageResource(R.drawable.img_referral_apply_code)
                        // With no saved code, the invitation prompt shows the input and hides the
                        // hint; otherwise the hint is shown and the input hidden.
                        if (savedCode == null) {
                            titleView.text = LanguageResolver.getLocalizedString(applicationContext, R.string.accept_invitation)
                            subtitleView.text = LanguageResolver.getLocalizedString(applicationContext, R.string.accept_invitation_info)
                            positiveButton.text = LanguageResolver.getLocalizedString(applicationContext, R.string.accept_invite)
                            negativeButton.text = LanguageResolver.getLocalizedString(applicationContext, R.string.decline)
                            hintView.isVisible = false
                            codeInput.isVisible = true
                            codeInput.requestFocus()
                            // The 100 ms delay lets the keyboard request run after the input has
                            // been made visible and focused.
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
                        // Returning to 0 makes the next positive press submit a code again instead
                        // of resetting.
                        state.element = 0
                    }
                }
                else -> {
                    startActivity(Intent(this@ReferToGetPremiumActivity, MainActivity::class.java).apply {
                        // CLEAR_TASK with NEW_TASK leaves MainActivity as the only activity, so
                        // Back does not return here.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                    dialog.cancel()
                }
            }
        }
    }

    private fun onCodeEntered(state: Ref.IntRef, imageView: ImageView, titleView: TextView, subtitleView: TextView, negativeButton: TextView, positiveButton: TextView, hintView: TextView, codeInput: EditText, status: Char) {
        // 'I' only clears isSubmitting, 'O' means applied, and any other status is treated as
        // rejected.
        when (status) {
            'I' -> CoroutineScope(Dispatchers.Main).launch { isSubmitting = false }
            'O' -> {
                state.element = 1
                // The applied flag is persisted before the UI updates, so it stays set even if the
                // dialog is closed.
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

    private fun showCodeRejectedState(hintView: TextView, codeInput: EditText) {
        hintView.isVisible = false
        codeInput.isVisible = true
        isSubmitting = false
    }

    private fun showKeyboard(text: EditText) {
        val imm = getSystemService(ScrollState.decode(-5943929317768L)) as InputMethodManager
        // 1 is InputMethodManager.SHOW_IMPLICIT.
        imm.showSoftInput(text, 1)
    }
}
