/*
 * Guides the user through exempting this app from vendor battery optimization and auto-start
 * limits, and shapes the screen according to Build.MANUFACTURER. onCreate inflates the layout,
 * then sets per-brand screenshots, highlighted settings-path texts and click handlers. For Oppo,
 * Vivo and any other brand it hides the battery and auto-kill cards and shows a single generic
 * card instead. Each click handler builds an explicit intent for a vendor settings activity inside
 * try/catch, and falls back to the power usage screen, this app's details page or the main
 * Settings screen. Two boolean flags track which collapsible step groups are open, and the Vivo
 * and Oppo dialogs lead on to further settings screens.
 */
package com.zentenix.notchscreenview.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import intents.IntentUtils
import localization.LanguageResolver
import java.util.Locale

/**
 * Back handling comes from BaseActivity's handleBackPress, which the back button calls.
 */
class NotchAutoKillActivity : BaseActivity() {

    /**
     * Every view is looked up lazily on first access, so none may be touched before setContentView
     * in onCreate has run.
     */
    private val backButton by lazy { findViewById<LinearLayout>(R.id.backButton) }
    private val appearanceSwitch by lazy { findViewById<ImageView>(R.id.notchAppearanceSwitch) }
    private val killSwitch by lazy { findViewById<ImageView>(R.id.notchKillSwitch) }
    private val stepOneLayout by lazy { findViewById<MyLanguageTextView>(R.id.viewStep1) }
    private val stepTwoLayout by lazy { findViewById<MyLanguageTextView>(R.id.viewStep2) }
    /**
     * Path texts get bold coloured segments from buildHighlightedText; the full texts use black
     * and the preview texts use the default blue.
     */
    private val batteryPathText by lazy { findViewById<TextView>(R.id.batteryPath) }
    private val batteryPathPreviewText by lazy { findViewById<TextView>(R.id.batteryPathPreview) }
    private val autoStartPathText by lazy { findViewById<TextView>(R.id.autoStartPath) }
    private val autoStartPathPreviewText by lazy { findViewById<TextView>(R.id.autoStartPathPreview) }

    private val appearanceScreenShot by lazy { findViewById<ImageView>(R.id.imgAppearanceScreenShot) }
    private val autoStartScreenShot by lazy { findViewById<ImageView>(R.id.imgAutoStartScreenShot) }
    private val batteryDone by lazy { findViewById<MyLanguageTextView>(R.id.batteryDone) }
    private val autoStartDone by lazy { findViewById<MyLanguageTextView>(R.id.autoStartDone) }
    private val otherDoneText by lazy { findViewById<TextView>(R.id.otherDone) }
    private val otherOptimization by lazy { findViewById<CardView>(R.id.otherOptimization) }
    private val batteryOptimization by lazy { findViewById<CardView>(R.id.batteryOptimization) }
    private val autoKillOptimization by lazy { findViewById<CardView>(R.id.autoKillOptimization) }

    /**
     * These three texts are made visible only in the Oppo, Vivo and default branches of onCreate,
     * one per branch.
     */
    private val allDeviceText by lazy { findViewById<TextView>(R.id.txt_allDevice) }
    private val oppoDeviceText by lazy { findViewById<TextView>(R.id.txt_oppoDevice) }
    private val vivoDeviceText by lazy { findViewById<TextView>(R.id.txt_vivoDevice) }
    /**
     * Open state of the two collapsible groups: the step one group starts open and the step two
     * group starts closed; each toggle reads its flag before flipping it.
     */
    private var autoStartExpanded = true
    private var batteryExpanded = false
    private var appearanceSwitchVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            enableEdgeToEdge()
            setContentView(R.layout.activity_notch_auto_kill)
            // Edge-to-edge drawing lets content sit under the status and navigation bars, so the
            // root is padded by their insets; returning the insets unchanged lets child views
            // still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
        } catch (e: Exception) {

        }

        backButton.setOnClickListener { onBackButtonClick(it) }

        // The auto-start path highlights its last two segments, in default blue for the preview
        // and in black for the full text.
        autoStartPathPreviewText.setText(
            buildHighlightedText(
                R.string.auto_start_path,
                2
            )
        )
        autoStartPathText.setText(
            buildHighlightedText(
                R.string.auto_start_path,
                2,
                Color.BLACK
            )
        )

        try {
            // Lowercasing with Locale.ROOT keeps locale rules from changing the letters; the
            // equals checks also ignore case, so the capitalised "Infinix" literal still matches.
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
            when {
                // On Tecno the battery step opens the power usage summary and the auto-start step
                // opens the phone master auto-start screen.
                manufacturer.equals("tecno", ignoreCase = true) -> {
                    appearanceScreenShot.setImageResource(R.drawable.ic_img_tecno_dialogue)
                    batteryPathText.setText(
                        buildHighlightedText(
                            R.string.battery_optimization_path_techno,
                            1,
                            Color.BLACK
                        )
                    )
                    batteryPathPreviewText.setText(
                        buildHighlightedText(
                            R.string.battery_optimization_path_techno,
                            1
                        )
                    )
                    otherOptimization.visibility = View.GONE
                    batteryDone.setOnClickListener { openPowerUsageSettings(it) }
                    autoStartDone.setOnClickListener { onTranssionAutoStartClick(it) }
                }

                // The Infinix branch sets only the full battery path and leaves the preview text
                // as inflated; its battery step opens the Transsion battery lab screen.
                manufacturer.equals("Infinix", ignoreCase = true) -> {
                    otherOptimization.visibility = View.GONE
                    appearanceScreenShot.setImageResource(R.drawable.ic_img_infinix_dialogue)
                    batteryPathText.setText(
                        buildHighlightedText(
                            R.string.battery_optimization_path_infinex,
                            1,
                            Color.BLACK
                        )
                    )
                    batteryDone.setOnClickListener { openTranssionBatterySaver(it) }
                    autoStartDone.setOnClickListener { launchTranssionAutoStart(it) }
                }

                manufacturer.equals("xiaomi", ignoreCase = true) -> {
                    // If the MIUI power center activity cannot be found, the screenshot switches
                    // to the Infinix dialogue image; otherwise the layout's own image stays.
                    try {
                        if (!isMiuiPowerCenterInstalled(this)) appearanceScreenShot.setImageResource(
                            R.drawable.ic_img_infinix_dialogue
                        )
                    } catch (_: Exception) {
                    }
                    otherOptimization.visibility = View.GONE
                    // Xiaomi uses two different path strings, one for the full text and one for
                    // the preview, each with only its last segment highlighted.
                    batteryPathText.setText(
                        buildHighlightedText(
                            R.string.battery_optimization_path_xiomi1,
                            1,
                            Color.BLACK
                        )
                    )
                    batteryPathPreviewText.setText(
                        buildHighlightedText(
                            R.string.battery_optimization_path_xiomi2,
                            1
                        )
                    )
                    batteryDone.setOnClickListener { openMiuiPowerCenter(it) }
                    autoStartDone.setOnClickListener { openMiuiPermissionEditor(it) }
                }

                // Oppo, Vivo and the default branch hide the battery and auto-kill cards and leave
                // only the other-optimization card, whose done text leads to
                // openManufacturerAutoStart.
                manufacturer.equals("oppo", ignoreCase = true) -> {

                    oppoDeviceText.visibility = View.VISIBLE
                    otherOptimization.visibility = View.VISIBLE
                    batteryOptimization.visibility = View.GONE
                    autoKillOptimization.visibility = View.GONE

                    oppoDeviceText.text = buildHighlightedText(
                        R.string.battery_optimization_path_oppo, 2
                    )

                }

                // Unlike the Oppo and default branches, no highlighted text is assigned to the
                // Vivo text here.
                manufacturer.equals("vivo", ignoreCase = true) -> {

                    vivoDeviceText.visibility = View.VISIBLE
                    otherOptimization.visibility = View.VISIBLE
                    batteryOptimization.visibility = View.GONE
                    autoKillOptimization.visibility = View.GONE

                }

                else -> {
                    allDeviceText.visibility = View.VISIBLE
                    otherOptimization.visibility = View.VISIBLE
                    batteryOptimization.visibility = View.GONE
                    autoKillOptimization.visibility = View.GONE
                    allDeviceText.text = buildHighlightedText(
                        R.string.auto_start_path,
                        2
                    )
                }
            }
        } catch (e: Exception) {
            // A failure in the brand-specific setup is only logged; the switch and done listeners
            // below are still attached.
            e.printStackTrace()
        }
        appearanceSwitch.visibility = if (appearanceSwitchVisible) View.VISIBLE else View.GONE

        // The appearance switch folds the step one group and the kill switch folds the step two
        // group.
        appearanceSwitch.setOnClickListener { toggleAutoStartSection(it) }
        killSwitch.setOnClickListener { toggleBatterySection(it) }
        otherDoneText.setOnClickListener { onOtherDoneClick(it) }
    }

    /**
     * Loads a localized path string and styles its last place segments. Each segment is trimmed
     * and found with indexOf, so the first place that text occurs is styled. Example: "Settings >
     * Apps > Autostart" splits into three parts, and with place 2 it styles "Autostart" and then
     * "Apps". A string with neither separator splits into one part and comes back with no styling.
     */
    fun buildHighlightedText(
        path: Int, place: Int = 1,
        color: Int = Color.parseColor("#3478F6")
    ): SpannableString {
        val text = LanguageResolver.getLocalizedString(this, path)
        val spannable = SpannableString(text)

        // The string is a path split by '>' (or '<'); the last [place] segments are highlighted
        val raw = if (text.contains(">")) {
            text.split(">")
        } else {
            text.split("<")
        }
        // Needing at least three parts means a string with zero or one separator is returned with
        // no spans.
        if (raw.size > 2) {
            // Walks back from the last segment, one segment for each i from 0 to place - 1.
            for (i in 0..place - 1) {
                val word = raw[raw.size - 1 - i].trim().toString()
                val start = text.indexOf(word)
                val end = start + word.length

                // Both spans cover the same range with exclusive flags, so text inserted at either
                // edge would not take on the style.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return spannable
    }

    /**
     * While the group is open, a tap hides its step header, battery path, screenshot and done
     * button and shows the down arrow; while it is closed, a tap shows them again with the up
     * arrow.
     */
    private fun toggleAutoStartSection(view: View) {
        appearanceSwitch.setImageResource(if (autoStartExpanded) R.drawable.ic_vector_down else R.drawable.ic_vector_up)
        if (autoStartExpanded) {
            stepOneLayout.visibility = View.GONE
            batteryPathText.visibility = View.GONE
            appearanceScreenShot.visibility = View.GONE
            batteryDone.visibility = View.GONE
        } else {
            stepOneLayout.visibility = View.VISIBLE
            batteryPathText.visibility = View.VISIBLE
            appearanceScreenShot.visibility = View.VISIBLE
            batteryDone.visibility = View.VISIBLE
        }
        autoStartExpanded = !autoStartExpanded
    }

    /**
     * Same pattern for the step two group, but it starts closed, so the first tap shows the
     * auto-start path, screenshot and done button.
     */
    private fun toggleBatterySection(view: View) {
        killSwitch.setImageResource(if (batteryExpanded) R.drawable.ic_vector_down else R.drawable.ic_vector_up)
        if (batteryExpanded) {
            stepTwoLayout.visibility = View.GONE
            autoStartPathText.visibility = View.GONE
            autoStartScreenShot.visibility = View.GONE
            autoStartDone.visibility = View.GONE
        } else {
            stepTwoLayout.visibility = View.VISIBLE
            autoStartPathText.visibility = View.VISIBLE
            autoStartScreenShot.visibility = View.VISIBLE
            autoStartDone.visibility = View.VISIBLE
        }
        batteryExpanded = !batteryExpanded
    }

    /**
     * Opens the stock Settings power usage summary by explicit class name; if that start throws,
     * for example when the activity does not exist, the general Settings screen opens instead.
     */
    fun openPowerUsageSettings(view: View) {
        try {
            Intent().apply {
                setClassName(
                    "com.android.settings",
                    "com.android.settings.Settings\$PowerUsageSummaryActivity"
                )
            }.also {
                startActivity(it)
            }
        } catch (e: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Opens the Transsion phone master auto-start screen; a false result or an exception both send
     * the user to this app's details page with a toast.
     */
    fun onTranssionAutoStartClick(view: View) {
        // Reuses this activity's own intent with the auto-start component set
        val opened = try {
            intent.setComponent(
                ComponentName(
                    "com.transsion.phonemaster",
                    "com.cyin.himgr.autostart.AutoStartActivity"
                )
            ).let { IntentUtils.tryStartActivity(this, it) }
        } catch (e: Exception) {
            false
        }

        if (!opened) openAppDetailsWithToast()
    }

    fun onBackButtonClick(view: View) {
        handleBackPress()
    }

    /**
     * Opens the Transsion battery lab power-save screen; if it fails, the error is ignored and
     * nothing else opens.
     */
    fun openTranssionBatterySaver(view: View) {
        try {
            Intent().apply {
                setClassName(
                    "com.transsion.batterylab",
                    "com.android.settings.batterysave.BatteryLab\$TranOtherPowerSaveSettingsActivity"
                )
            }.also {
                startActivity(it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Same flow as onTranssionAutoStartClick, wired here to the Infinix auto-start done button.
     */
    fun launchTranssionAutoStart(view: View) {
        // Reuses this activity's own intent with the auto-start component set
        val opened = try {
            intent.setComponent(
                ComponentName(
                    "com.transsion.phonemaster",
                    "com.cyin.himgr.autostart.AutoStartActivity"
                )
            ).let { IntentUtils.tryStartActivity(this, it) }
        } catch (e: Exception) {
            false
        }

        if (!opened) openAppDetailsWithToast()
    }

    /**
     * Tries three screens in order: the iQOO power saving manager, then the stock power usage
     * summary, then general Settings. Every intent carries FLAG_ACTIVITY_NEW_TASK, and only the
     * last start has no try/catch around it.
     */
    fun openIqooPowerSaving() {
        try {
            Intent().apply {
                component = ComponentName(
                    "com.iqoo.powersaving",
                    "com.iqoo.powersaving.PowerSavingManagerActivity"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                startActivity(it)
            }
        } catch (e1: Exception) {
            try {
                Intent().apply {
                    setClassName(
                        "com.android.settings",
                        "com.android.settings.Settings\$PowerUsageSummaryActivity"
                    )
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.also {
                    startActivity(it)
                }
            } catch (e2: Exception) {
                Intent(Settings.ACTION_SETTINGS).also {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                }
            }
        }
    }

    /**
     * First tries the MIUI permission editor for this package and ignores the result, then always
     * tries the MIUI auto-start manager too. Only if that second start fails does it fall back to
     * the app details page, so two screens can open one after the other.
     */
    fun openMiuiPermissionEditor(view: View) {
        try {
            Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
                )
                // The editor receives this app's package name so that it shows this app's
                // permissions.
                putExtra("extra_pkgname", packageName)
            }.also {
                IntentUtils.tryStartActivity(this, it)
            }
        } catch (_: Exception) {
        }

        val opened = try {
            Intent().apply {
                component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            }.let { IntentUtils.tryStartActivity(this, it) }

        } catch (e: Exception) {
            false
        }

        if (!opened) openAppDetailsWithToast()
    }

    /**
     * Looks up the power center activity with flags 0. A NameNotFoundException means the activity
     * is absent and gives false, while any other exception is treated as present and gives true.
     */
    fun isMiuiPowerCenterInstalled(context: Context): Boolean {
        return try {
            val component = ComponentName(
                "com.miui.securitycenter",
                "com.miui.powercenter.PowerMainActivity"
            )
            context.packageManager.getActivityInfo(component, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (_: Exception) {
            true
        }
    }

    /**
     * Opens the MIUI power center, then falls back to the stock power usage summary and then to
     * general Settings; the fallbacks add FLAG_ACTIVITY_NEW_TASK but the first attempt does not.
     */
    fun openMiuiPowerCenter(view: View) {
        try {
            Intent().apply {
                component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.powercenter.PowerMainActivity"
                )
            }.also {
                startActivity(it)
            }
        } catch (e: Exception) {
            try {
                Intent().apply {
                    component = ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings\$PowerUsageSummaryActivity"
                    )
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.also {
                    startActivity(it)
                }
            } catch (e2: Exception) {
                Intent(Settings.ACTION_SETTINGS).also {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                }
            }
        }
    }

    fun onOtherDoneClick(view: View) {
        openManufacturerAutoStart()
    }

    /**
     * Vivo and Oppo are matched by exact name and get an explanatory dialog; LeTV, Honor and
     * Huawei are matched by substring and try their own auto-start managers.
     */
    private fun openManufacturerAutoStart() {
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)

        // Manufacturers not matched here are sent to this app's details page.
        when {
            manufacturer.equals("vivo", ignoreCase = true) -> showVivoBackgroundBatteryDialog()
            manufacturer.equals("oppo", ignoreCase = true) -> showOppoBatteryDialog()
            manufacturer.contains("letv") -> {
                val opened = try {
                    Intent().setComponent(
                        ComponentName(
                            "com.letv.android.letvsafe",
                            "com.letv.android.letvsafe.AutobootManageActivity"
                        )
                    ).let { IntentUtils.tryStartActivity(this, it) }
                } catch (e: Exception) {
                    false
                }

                // This fallback repeats openAppDetailsWithToast inline: the details page, then a
                // toast, and general Settings if the details start throws.
                if (!opened) {
                    try {
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.parse("package:$packageName")
                        }.also {
                            startActivity(it)
                        }
                        Toast.makeText(
                            this,
                            "Please enable auto-start & set battery as don't optimize manually",
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }

            // Either brand name sends the user to the Huawei system manager startup list.
            manufacturer.contains("honor") || manufacturer.contains("huawei") -> {
                val opened = try {
                    Intent().setComponent(
                        ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                        )
                    ).let { IntentUtils.tryStartActivity(this, it) }
                } catch (e: Exception) {
                    false
                }

                if (!opened) {
                    try {
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.parse("package:$packageName")
                        }.also {
                            startActivity(it)
                        }
                        Toast.makeText(
                            this,
                            "Please enable auto-start & set battery as don't optimize manually",
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }

            else -> openAppDetailsWithToast()
        }
    }

    /**
     * Quit only dismisses this dialog, while retry dismisses it and runs openIqooPowerSaving; if
     * inflation or a view lookup fails, no dialog is shown and nothing is reported.
     */
    private fun showVivoBackgroundBatteryDialog() {
        try {
            // Inflated with no parent because the AlertDialog places the view itself.
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.dialog_background_battery_usage, null)
            val alertDialog = AlertDialog.Builder(this).setView(dialogView).setCancelable(true).create()
            // The transparent window background means only the inflated layout's own background is
            // visible, not the default dialog frame.
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialogView.findViewById<TextView>(R.id.btnClickQuit)
                .setOnClickListener { onVivoDialogQuit(alertDialog, it) }
            dialogView.findViewById<TextView>(R.id.btnClickRetry).setOnClickListener {
                dismissAndOpenIqooPowerSaving(
                    alertDialog,
                    it
                )
            }

            alertDialog.show()
        } catch (_: Exception) {
        }
    }

    fun onVivoDialogQuit(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    fun dismissAndOpenIqooPowerSaving(dialog: AlertDialog, view: View) {
        dialog.dismiss()
        openIqooPowerSaving()
    }

    /**
     * Same dialog pattern for Oppo with a different layout; retry leads to this app's details page
     * through openAppDetailsWithFlag.
     */
    private fun showOppoBatteryDialog() {
        try {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_openbatteryuse, null)
            val alertDialog = AlertDialog.Builder(this).setView(dialogView).setCancelable(true).create()
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialogView.findViewById<TextView>(R.id.btnClickQuit)
                .setOnClickListener { onOppoDialogQuit(alertDialog, it) }
            dialogView.findViewById<TextView>(R.id.btnClickRetry)
                .setOnClickListener { dismissAndOpenAppDetails(alertDialog, it) }

            alertDialog.show()
        } catch (_: Exception) {
        }
    }

    fun onOppoDialogQuit(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    fun dismissAndOpenAppDetails(dialog: AlertDialog, view: View) {
        dialog.dismiss()
        openAppDetailsWithFlag()
    }

    /**
     * Opens this app's details page as a new task, with general Settings as a fallback that has no
     * try/catch; unlike openAppDetailsWithToast it shows no toast.
     */
    private fun openAppDetailsWithFlag() {
        try {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:$packageName")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                startActivity(it)
            }
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Common fallback for the auto-start handlers. The package: URI picks this app's entry, and
     * the toast appears only after the start returns without throwing; on failure general Settings
     * opens with no toast.
     */
    fun openAppDetailsWithToast() {
        try {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:$packageName")
            }.also {
                startActivity(it)
            }
            Toast.makeText(
                this,
                "Please enable auto-start & set battery as don't optimize manually",
                Toast.LENGTH_LONG
            ).show()
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
