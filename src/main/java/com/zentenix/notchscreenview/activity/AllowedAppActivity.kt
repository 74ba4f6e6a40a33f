/*
 * Shows a searchable one-column list of installed apps that are not already in
 * MyAccesibilityService.installedApps, with an ad block chosen at startup. onCreate styles the
 * window and wires the search box and the all-switch. It then reads app labels in an IO coroutine,
 * and back on the main thread it fills allApps and attaches the adapter. Every keystroke runs
 * filterApps, which builds a new list from allApps and swaps it into the adapter, so allApps stays
 * the unfiltered source. A search typed before loading finishes does nothing, because allApps is
 * still empty.
 */
package com.zentenix.notchscreenview.activity

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.media.session.f_2
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.zentenix.notchscreenview.Models.AppsModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ScreenDynamicAllowedAppsBinding
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import app.listeners.AppListAdapter

import ads.AdsHelper
import ads.NativeAdLoader

import callbacks.AppsListCallback


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import yandexads.YandexNativeAds

class AllowedAppActivity : AppCompatActivity(), AppsListCallback {

    private lateinit var binding: ScreenDynamicAllowedAppsBinding
    private var adapter: AppListAdapter? = null
    /**
     * Full unfiltered list, filled once after loading and never narrowed by searches, so clearing
     * the search box shows every loaded app again.
     */
    private var allApps = ArrayList<AppsModel>()
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScreenDynamicAllowedAppsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Window styling errors are swallowed so the screen still opens when a call fails.
        try {
            window.navigationBarColor = Color.BLACK
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.bg_backside)
        } catch (ignored: Exception) {
        }

        binding.backCall.setOnClickListener { onBackPressed() }
        try {
            MyAccesibilityService.setContext(applicationContext)
        } catch (_: Exception) {
        }
        MainActivity.rateresumechecker = true


        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No action needed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterApps(this@AllowedAppActivity,s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                // No action needed
            }
        })

        // The first branch whose test passes decides which ad loader fills which views. Any
        // exception thrown while choosing or loading leaves the screen without an ad.
        try {
            val adSetup = MyAppIsland.instance
            if (f_2.m(this)) {
                val frameLayout: RelativeLayout = findViewById(R.id.parentYandNative)
                val shimmerFrameLayout: FrameLayout = findViewById(R.id.frameYandNative)
                YandexNativeAds.show(this, shimmerFrameLayout, frameLayout)
            } else if (!TextUtils.isEmpty(f_2.y()) && f_2.y().contains("google")) {
                NativeAdLoader.show(this, findViewById<FrameLayout>(R.id.framSmall), findViewById<RelativeLayout>(R.id.rlBanner),1)
            } else if (!TextUtils.isEmpty(f_2.y()) && f_2.y().contains("fb")) {
                AdsHelper.getInstance().loadFacebookNativeBanner(this, findViewById<RelativeLayout>(R.id.relFasBanner), findViewById<FrameLayout>(R.id.framefbattach), findViewById<NativeAdLayout>(R.id.nativelayfbsLayout))
            } else {
                AdsHelper.loadBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.rlBanner),
                    findViewById<FrameLayout>(R.id.framSmall),
                    true
                )
            }


        } catch (_: Exception) {
        }
        lifecycleScope.launch {
            val loadedApps = withContext(Dispatchers.IO) {
                val list = ArrayList<AppsModel>()
                // Each package's label is loaded in the loop below, still inside the IO context,
                // so the main thread is not blocked.
                val installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

                for (apps in installedApps) {
                    val name = apps.loadLabel(packageManager).toString()
                    val items = AppsModel(apps.packageName, name, null)
                    // Packages already in the service's installedApps set are left out, so the
                    // list offers only the rest.
                    if (!MyAccesibilityService.installedApps.contains(apps.packageName)) {
                        list.add(items)
                    }
                }
                list
            }
            // The adapter's items start as this same list object. Later filterApps calls replace
            // the adapter's reference instead of editing allApps.
            this@AllowedAppActivity.allApps.addAll(loadedApps)
            // The list the search box filters, in the one-column grid declared below.
            adapter = AppListAdapter().apply { activity = this@AllowedAppActivity; this.items = allApps }
            binding.rvAppList.layoutManager = NpaGridLayoutManager(this@AllowedAppActivity, 1)
            binding.rvAppList.adapter = adapter
        }

        // Flips the switch's activated state and then rebinds every row. The state is kept only on
        // the view itself.
        binding.imgSwitchAll.setOnClickListener {
            binding.imgSwitchAll.isActivated = !binding.imgSwitchAll.isActivated
            try {
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            } catch (ignored: java.lang.Exception) {
            }
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0

        /**
         * Keeps apps whose appName contains the filter, ignoring case: "cam" keeps "Camera", and
         * an empty filter keeps every app. An app whose check throws is skipped.
         */
        fun filterApps(activity: AllowedAppActivity, filter: String) {
            if (activity.allApps.isNotEmpty()) {
                val filteredList = ArrayList<AppsModel>()
                for (app in activity.allApps) {
                    try {
                        if (app.appName.contains(filter, true)) {
                            filteredList.add(app)
                        }
                    } catch (e: Exception) {
                    }

                }
                // The no-results text is visible only when nothing matched, and hidden as soon as
                // any app matches again.
                if (filteredList.isEmpty()) {
                    activity.binding.txtNoFound.visibility = View.VISIBLE
                } else {
                    activity.binding.txtNoFound.visibility = View.GONE
                }

                activity.adapter?.items = filteredList
                activity.adapter?.notifyDataSetChanged()
            }
        }

        /**
         * Grid manager that onCreate builds with a span count of 1 for the app list.
         */
        class NpaGridLayoutManager : GridLayoutManager {
            constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
                context,
                attrs,
                defStyleAttr,
                defStyleRes
            )

            constructor(context: Context?, spanCount: Int) : super(context, spanCount)

            // Predictive animations are turned off for this grid
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
    }
}
