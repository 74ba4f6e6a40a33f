package com.zentenix.notchscreenview.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.listeners.CallActivityClickListener
import app.listeners.CallScreenClickListener
import app.listeners.PermissionResultCallback
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref

/**
 * Call settings screen: the call island switch (needs the phone and contacts permissions and the
 * accessibility service), the ongoing-call layout and end-call screen switches, and whether the
 * small ongoing-call notch shows the cut-call button.
 */
class CallActivity : BaseActivity() {

    lateinit var disableImageView: ImageView
    lateinit var enableImageView: ImageView
    private lateinit var callSwitch: ImageView
    private lateinit var cutCallOnTick: ImageView
    private lateinit var cutCallOffTick: ImageView

    /** Polls (BigNativeAdLoadCallback) while the user is in the accessibility settings. */
    var accessibilityHandler: Handler? = null
    var xiaomiDelayedTask: Runnable? = null
    val delayMillis: Long = 1000L

    val mainPreferences: SharedPreferences?
        get() = getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)

    private val contactsLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        PermissionResultCallback(this, 0).onResult(it)
    }

    private val phoneLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        PermissionResultCallback(this, 1).onResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        callSwitch = findViewById(R.id.imgSwitchCall)
        disableImageView = findViewById(R.id.imgSwitchOngoing)
        enableImageView = findViewById(R.id.imgSwitchEndCall)
        cutCallOnTick = findViewById(R.id.imgCutCallOn)
        cutCallOffTick = findViewById(R.id.imgCutCallOff)

        findViewById<ImageView>(R.id.backButton).setOnClickListener(CallScreenClickListener(this, 3))
        findViewById<ImageView>(R.id.iconPremium).setOnClickListener(CallScreenClickListener(this, 4))
        callSwitch.setOnClickListener(CallScreenClickListener(this, 2))
        disableImageView.setOnClickListener(CallScreenClickListener(this, 0))
        enableImageView.setOnClickListener(CallScreenClickListener(this, 1))
        findViewById<LinearLayout>(R.id.layoutCutCallOn).setOnClickListener(CallScreenClickListener(this, 5))
        findViewById<LinearLayout>(R.id.layoutCutCallOff).setOnClickListener(CallScreenClickListener(this, 6))

        disableImageView.setImageResource(
            if (AppPrefs.SHOWONGOINGLAYOUT(this)) R.drawable.switch_on_new else R.drawable.switch_off_new
        )
        enableImageView.setImageResource(if (AppPrefs.SHOWENDCALLLAYOUT(this)) R.drawable.on else R.drawable.off)
        updateCutCallOptions()
    }

    override fun onResume() {
        super.onResume()
        updateCallSwitch()
    }

    private fun updateCallSwitch() {
        callSwitch.setImageResource(if (PreferenceStore.isCallEnabled(this)) R.drawable.on else R.drawable.off)
    }

    /** Shows which cut-call option of the small ongoing-call notch is chosen. */
    fun updateCutCallOptions() {
        val show = AppPrefs.getBoolean(this, "key_show_cutcall_small_ongoing", true)
        cutCallOnTick.setImageResource(if (show) R.drawable.tick_blue else R.drawable.untick_blue)
        cutCallOffTick.setImageResource(if (show) R.drawable.untick_blue else R.drawable.tick_blue)
    }

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    fun isAnswerPhoneCallGranted(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || granted(Manifest.permission.ANSWER_PHONE_CALLS)

    /**
     * Turns the call island off, or on once every requirement is met. A missing permission is
     * requested (its result callback calls this again) and a stopped accessibility service is
     * asked for; returns whether the switch changed.
     */
    fun toggleCallIsland(): Boolean {
        if (PreferenceStore.isCallEnabled(this)) {
            PreferenceStore.setCallEnabled(this, false)
            updateCallSwitch()
            return true
        }
        if (!granted(Manifest.permission.READ_PHONE_STATE) || !granted(Manifest.permission.CALL_PHONE) ||
            !isAnswerPhoneCallGranted()
        ) {
            val perms = mutableListOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) perms.add(Manifest.permission.ANSWER_PHONE_CALLS)
            phoneLauncher.launch(perms.toTypedArray())
            return false
        }
        if (!granted(Manifest.permission.READ_CONTACTS)) {
            contactsLauncher.launch(Manifest.permission.READ_CONTACTS)
            return false
        }
        if (!MyAccesibilityService.isServiceRunning()) {
            showAccessibilityDialog()
            return false
        }
        PreferenceStore.setCallEnabled(this, true)
        updateCallSwitch()
        return true
    }

    /** Permissions were denied for good: offers the app details settings. */
    fun showPermissionDialog() {
        val dialogRef = Ref.ObjectRef<Dialog?>()
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.call_permission_denied)
            .setPositiveButton(R.string.go_to_settings, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialogRef.element = dialog
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(CallActivityClickListener(this, dialogRef))
        }
        dialog.show()
    }

    private fun showAccessibilityDialog() {
        val dialogRef = Ref.ObjectRef<Dialog?>()
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.call_accessibility_needed)
            .setPositiveButton(R.string.allow, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialogRef.element = dialog
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(CallActivityClickListener(dialogRef, this))
        }
        dialog.show()
    }

    override fun onDestroy() {
        xiaomiDelayedTask?.let { accessibilityHandler?.removeCallbacks(it) }
        super.onDestroy()
    }

    companion object {
        /** Read (unused) by the permission callbacks. */
        const val initialCounter: Int = 0
    }
}
