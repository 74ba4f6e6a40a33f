/*
 * Shows a list of per-app usage entries with one ad slot. onCreate inflates the layout and checks
 * that the back button, premium icon and list exist, then builds WhatsUseBinding from them. It
 * also styles the system bars, wires the click listeners, picks an ad loader, sorts usageList with
 * TimeUsedAU.totalTimeComparator and hands it to an AppListAdapter. onResume runs after onCreate
 * and on every return to the screen: it hides the list, empties usageList, starts a UsageDailyTask
 * with a UsageCallback bound to this activity, and shows or hides the premium icon by the stored
 * premium state.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.lanrano.WhatsUseBinding
import callbacks.InsetsHandler
import callbacks.UsageCallback
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.app_uses_data.TimeUsedAU
import com.zentenix.notchscreenview.app_uses_data.UsageDailyTask
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.facebook.ads.NativeAdLayout
import edgetoedge.EdgeToEdgeHelper
import insets.InsetsHelper
import listeners.AppListAdapter
import app.listeners.AppUsesClickListener
import listeners.NpaLinearLayoutManager
import app.keywords.AppPrefs
import utils.WindowUtils
import views.ViewFinder
import yandex.YandexAdLoader
import java.util.Collections

class AppUsesActivity : AppCompatActivity() {

    /**
     * Holds the root, back button and RecyclerView; it is set only once all three are found in
     * onCreate, so it stays null if onCreate throws.
     */
    var binding: WhatsUseBinding? = null

    var adapter: AppListAdapter? = null

    /**
     * Looked up with findViewById after the content view is set; onResume reads it to toggle
     * visibility.
     */
    var premiumIcon: LottieAnimationView? = null

    /**
     * Shared by onCreate, which sorts it and passes it to the adapter, and onResume, which clears
     * it before each new usage task; no line in this class adds to it.
     */
    val usageList: MutableList<Any?> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_app_uses, null, false)
        // viewId always holds the ID looked up last, so the exception after the nested checks
        // names the first missing view, e.g. R.id.rvAuUses when only the list is absent.
        var viewId = R.id.backButton
        val backButton = ViewFinder.findChildViewById(viewId, view) as LinearLayout?
        if (backButton != null) {
            viewId = R.id.iconPremium
            if ((ViewFinder.findChildViewById(viewId, view) as LottieAnimationView?) != null) {
                // The root must be a ConstraintLayout; any other root type fails this cast with
                // ClassCastException rather than the missing-view error.
                val root = view as ConstraintLayout
                viewId = R.id.rvAuUses
                val recyclerView = ViewFinder.findChildViewById(viewId, view) as RecyclerView?
                if (recyclerView != null) {
                    binding = WhatsUseBinding(root, backButton, recyclerView)
                    setContentView(root)
                    EdgeToEdgeHelper.enable(this)

                    // The inner and outer catch blocks both swallow failures, so a window that
                    // cannot be styled keeps its default bar appearance and setup continues.
                    try {
                        val activityWindow = getWindow()
                        if (activityWindow != null) {
                            try {
                                if (Build.VERSION.SDK_INT >= 30) {
                                    val insetsController = activityWindow.getInsetsController()
                                    if (insetsController != null) {
                                        // Passing the same flags as value and mask sets both
                                        // light-appearance bits and leaves the other appearance
                                        // bits untouched.
                                        insetsController.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                                    }
                                } else {
                                    // Light status bar and light navigation bar icons
                                    activityWindow.getDecorView().setSystemUiVisibility(8208)
                                }
                            } catch (ignored: WindowManager.BadTokenException) {
                            } catch (ignored: NullPointerException) {
                            }
                        }
                    } catch (ignored: Exception) {
                    }

                    InsetsHelper.setInsetsListener(findViewById<View>(R.id.main), InsetsHandler(27))

                    binding?.rvAuUses?.setLayoutManager(NpaLinearLayoutManager(1, 1, 1))

                    // The integer selects which handler AppUsesClickListener runs: 0 for the back
                    // button here, 1 for the premium icon below.
                    binding?.backButton?.setOnClickListener(AppUsesClickListener(this, 0))

                    binding?.backButton?.let { WindowUtils.setupBackButton(it) }
                    premiumIcon = findViewById<LottieAnimationView?>(R.id.iconPremium)
                    premiumIcon?.setOnClickListener(AppUsesClickListener(this, 1))

                    try {
                        val myAppIsland = MyAppIsland.instance
                        // Ads are checked in order: Yandex native when AdConfig enables it;
                        // otherwise "google" gives a banner, "fb" gives a Facebook native ad, and
                        // any other value, empty or not, falls back to the native banner in
                        // rlBanner/framSmall. The == comparison is exact, so "Google" takes the
                        // fallback, and any loader exception is swallowed.
                        if (AdConfig.isYandexEnabled((this))) {
                            YandexAdLoader.showNativeAd(
                                this,
                                findViewById<RelativeLayout>(R.id.parentYandNative),
                                findViewById<FrameLayout>(R.id.frameYandNative),
                                false
                            )
                        } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork())) {
                            if (AdConfig.getAdNetwork() == "google") {
                                AdLoaderHelper.showBannerAd(
                                    this,
                                    findViewById<FrameLayout>(R.id.framSmall),
                                    findViewById<RelativeLayout>(R.id.rlBanner),
                                    1,
                                    false
                                )
                            } else if (AdConfig.getAdNetwork() == "fb") {
                                NativeAdLoader2.showFacebookNative(
                                    this,
                                    findViewById<RelativeLayout>(R.id.relFasBanner),
                                    findViewById<FrameLayout>(R.id.framefbattach),
                                    findViewById<NativeAdLayout>(R.id.nativelayfbsLayout),
                                    null,
                                    null
                                )
                            } else {
                                NativeAdLoader2.showNativeBanner(
                                    this,
                                    findViewById<RelativeLayout>(R.id.rlBanner),
                                    findViewById<FrameLayout>(R.id.framSmall),
                                    1
                                )
                            }
                        } else {
                            NativeAdLoader2.showNativeBanner(
                                this,
                                findViewById<RelativeLayout>(R.id.rlBanner),
                                findViewById<FrameLayout>(R.id.framSmall),
                                1
                            )
                        }
                    } catch (unused: Exception) {
                    }

                    MainActivity.rateresumechecker = true

                    // Sorts in place before the adapter is built, and the adapter receives this
                    // same list object; onResume, which follows onCreate, then clears it.
                    Collections.sort(
                        usageList, TimeUsedAU.totalTimeComparator
                    )

                    adapter = AppListAdapter(this, usageList)

                    binding?.rvAuUses?.setAdapter(adapter)
                    return
                }
            }
        }
        // Reached only when a required view is missing; getResourceName turns viewId into its full
        // resource name for the message.
        val resourceName = view.getResources().getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()
        // Every resume hides the list and empties the data before a fresh UsageDailyTask starts,
        // so entries from an earlier visit are not kept alongside new ones.
        binding?.rvAuUses?.setVisibility(View.GONE)
        usageList.clear()

        val task: UsageDailyTask? = UsageDailyTask(this, UsageCallback(this, 29))
        // Started with an empty Void vararg; its results go to the UsageCallback, which holds this
        // activity.
        task?.execute(*arrayOfNulls<Void>(0))

        try {
            // Rechecked on every resume so the icon follows the current AppPrefs.isPremium value;
            // any exception leaves the icon as it was.
            if (AppPrefs.isPremium(this)) {
                if (premiumIcon != null) {
                    premiumIcon?.setVisibility(View.GONE)
                }
            } else {
                if (premiumIcon != null) {
                    premiumIcon?.setVisibility(View.VISIBLE)
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
