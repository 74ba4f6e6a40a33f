package com.zentenix.notchscreenview.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.keywords.PopupSettingsStore
import app.listeners.DisablePopupsAdapter
import app.listeners.DisablePopupsLoadCoroutine
import app.listeners.NotifSettingClickListener
import app.notch.NotificationChannelHelper
import com.zentenix.notchscreenview.Models.DisablePopupsAppDataModelClass
import com.zentenix.notchscreenview.Models.DisablePopupsExpandModelClass
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityDisablePopupsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import observers.NotifPermissionObserver
import java.io.File

/**
 * "Hide system notification popups" screen: lists the launchable apps, each with a popup switch
 * and its notification channels. The settings can be reloaded from
 * Downloads/dynamic_island/notif_setting_dynamic_island.json; the "Allow" button asks for
 * notification access and a companion device association.
 */
class DisablePopupsActivity : BaseActivity() {

    var binding: ActivityDisablePopupsBinding? = null

    /** Loaded apps: parallel lists of names, icons, packages and expand states. */
    val appData = DisablePopupsAppDataModelClass(
        mutableListOf<String>(), mutableListOf<Drawable>(), mutableListOf<String>(),
        mutableListOf<DisablePopupsExpandModelClass>()
    )
    val appList: MutableList<String> = mutableListOf()
    var adapter: DisablePopupsAdapter? = null
    var adsLoaded = false

    // Companion-device flow of the "Allow" button.
    val handler = Handler(Looper.getMainLooper())
    var settingsObserver: NotifPermissionObserver? = null
    var dismissHandler: Handler? = null
    var dismissRunnable: Runnable? = null
    val delayMillis: Long = 1500L
    var awaitingPermissionResult = false
    var userCancelled = false
    val settingsRequestCode = 1112
    private var progressDialog: Dialog? = null

    /** Picker of the folder holding the settings file (API 30+). */
    val permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val tree = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && tree != null) {
                try {
                    contentResolver.takePersistableUriPermission(
                        tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    PopupSettingsStore.initDefaultPopupsPrefs(this)
                    PopupSettingsStore.defaultPopupsPrefs?.edit()?.putString("path", tree.toString())?.apply()
                } catch (_: Exception) {
                }
                // Loads the file the same way a later click would.
                findViewById<View>(R.id.btnReset)?.performClick()
            }
        }

    /** Fallback when no folder picker exists: pick the settings file itself. */
    private val fileLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                try {
                    contentResolver.openInputStream(uri)?.use {
                        PopupSettingsStore.importDefaultPopups(this, it.bufferedReader().readText())
                    }
                } catch (_: Exception) {
                    Toast.makeText(this, "Could not import the settings file", Toast.LENGTH_SHORT).show()
                }
                startLoading()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        val b = ActivityDisablePopupsBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)
        b.recycler.layoutManager = LinearLayoutManager(this)
        b.backButton.setOnClickListener(NotifSettingClickListener(this, 0))
        b.btnReset.setOnClickListener(NotifSettingClickListener(this, 1))
        b.imgSearchClear.setOnClickListener(NotifSettingClickListener(this, 2))
        b.btnAllow.setOnClickListener(NotifSettingClickListener(this, 3))
        b.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filter(s?.toString()?.trim() ?: "")
            }
        })
        startLoading()
    }

    override fun onResume() {
        super.onResume()
        binding?.layoutAllow?.visibility =
            if (com.bumptech.glide.d_2.C(this)) View.GONE else View.VISIBLE
    }

    fun hasStoragePermission(): Boolean =
        Build.VERSION.SDK_INT > 29 || ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

    /** Imports Downloads/dynamic_island/notif_setting_dynamic_island.json when it is readable. */
    fun loadSettingsFile() {
        try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File(dir, "dynamic_island/notif_setting_dynamic_island.json")
            if (file.exists()) {
                PopupSettingsStore.importDefaultPopups(this, file.readText())
            }
        } catch (_: Exception) {
        }
    }

    fun openFileManager() {
        try {
            fileLauncher.launch("application/json")
        } catch (_: Exception) {
        }
    }

    /** Shows the loading state and (re)loads the app list. */
    fun startLoading() {
        binding?.shimmerList?.visibility = View.VISIBLE
        binding?.btnReset?.isActivated = false
        lifecycleScope.launch { loadAppList() }
    }

    /** Loads the launchable apps with their channel settings, then shows them. */
    suspend fun loadAppList() {
        val names = ArrayList<String>()
        val icons = ArrayList<Drawable>()
        val packages = ArrayList<String>()
        withContext(Dispatchers.IO) {
            val pm = packageManager
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val apps = pm.queryIntentActivities(intent, 0)
                .distinctBy { it.activityInfo.packageName }
                .filter { it.activityInfo.packageName != packageName }
                .sortedBy { it.loadLabel(pm).toString().lowercase() }
            for (info in apps) {
                names.add(info.loadLabel(pm).toString())
                icons.add(info.loadIcon(pm))
                packages.add(info.activityInfo.packageName)
            }
            try {
                NotificationChannelHelper.initChannelSettings(this@DisablePopupsActivity, packages)
            } catch (_: Exception) {
            }
        }
        appList.clear()
        appList.addAll(packages)
        DisablePopupsLoadCoroutine(1, this, names, icons, packages).invokeSuspend()
        showList(appData.names, appData.icons, appData.packages, appData.expandStates)
        binding?.shimmerList?.visibility = View.GONE
        binding?.btnReset?.isActivated = true
    }

    private fun showList(
        names: List<String>, icons: List<Drawable>, packages: List<String>,
        expandStates: List<DisablePopupsExpandModelClass>
    ) {
        val b = binding ?: return
        adapter = DisablePopupsAdapter(this, this, names, icons, packages, expandStates)
        b.recycler.adapter = adapter
        b.emptyText.visibility = if (packages.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun filter(query: String) {
        if (query.isEmpty()) {
            showList(appData.names, appData.icons, appData.packages, appData.expandStates)
            return
        }
        val idx = appData.names.indices.filter { appData.names[it].contains(query, true) }
        showList(
            idx.map { appData.names[it] }, idx.map { appData.icons[it] },
            idx.map { appData.packages[it] }, idx.map { appData.expandStates[it] }
        )
    }

    /** Whether this app already holds a companion device association. */
    fun hasDeviceAssociation(): Boolean = try {
        val dm = getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
        dm.associations.isNotEmpty()
    } catch (_: Exception) {
        false
    }

    fun showProgressDialog(activity: Activity) {
        dismissDialog()
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(1)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_please_wait)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        progressDialog = dialog
        dialog.show()
    }

    fun dismissDialog() {
        try {
            progressDialog?.dismiss()
        } catch (_: Exception) {
        }
        progressDialog = null
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == settingsRequestCode) {
            userCancelled = resultCode != Activity.RESULT_OK
            awaitingPermissionResult = false
            dismissDialog()
        }
    }

    override fun onDestroy() {
        settingsObserver?.let {
            try {
                contentResolver.unregisterContentObserver(it)
            } catch (_: Exception) {
            }
        }
        dismissRunnable?.let { dismissHandler?.removeCallbacks(it) }
        dismissDialog()
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        var instance: DisablePopupsActivity? = null

        /** Storage permissions needed to read/write the settings file (up to API 29). */
        val permissions: Array<String>? =
            if (Build.VERSION.SDK_INT <= 29) arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) else null
    }
}
