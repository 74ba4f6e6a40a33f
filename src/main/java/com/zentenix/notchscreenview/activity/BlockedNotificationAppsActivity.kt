/*
 * Lists apps for notification blocking, with search, a block-all switch, a manual-add button and
 * one ad slot. onCreate finds nine required views and copies them into a NotchViewHolder, then
 * styles the system bars, wires the listeners and launches a NotchCoroutine in lifecycleScope.
 * filterApps and hideEmptyState implement NotificationsResultHandler. filterApps rebuilds the
 * adapter's list from appList whenever the search text changes and shows layoutAddManually when
 * nothing matches. No line in this class fills appList or assigns adapter, so filtering does
 * nothing until appList holds entries and only redraws rows once adapter is set.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import android.content.Context
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.InsetsHandler
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import com.google.android.material.internal.l_2
import app.notch.coroutines2.NotchCoroutine
import edgetoedge.EdgeToEdgeHelper
import handlers.NotificationsResultHandler
import holders.NotchViewHolder
import insets.InsetsHelper
import kotlinx.coroutines.launch
import androidx.core.widget.doAfterTextChanged
import listeners.CallHistoryHost
import strings.StringUtils
import strings.StringUtils2
import utils.WindowUtils
import views.ViewFinder
import yandex.YandexAdLoader

class BlockedNotificationAppsActivity : AppCompatActivity(), NotificationsResultHandler {
    /**
     * Full, unfiltered source for filterApps; every item must be an AppsDataModel or the cast
     * there fails.
     */
    var appList: MutableList<Any?>? =
        mutableListOf<Any?>()
    /**
     * Filled with all nine views only when every lookup succeeds; members are cast back to their
     * concrete view types where they are used.
     */
    var binding: NotchViewHolder? = null
    /**
     * Receives each filtered list through its l field in filterApps; while it is null, filtering
     * only toggles the empty-state view.
     */
    var adapter: l_2? = null
    var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_blocked_notification_apps, null, false)
        // viewId is reassigned before each lookup, so when a check fails it still names that view
        // for the exception below; a missing etSearch ends the chain with viewId = R.id.etSearch.
        var viewId = R.id.backButton
        val backButton = ViewFinder.findChildViewById(viewId, view) as LinearLayout?
        if (backButton != null) {
            viewId = R.id.btnAddManual
            val btnAddManual = ViewFinder.findChildViewById(viewId, view) as Button?
            if (btnAddManual != null) {
                viewId = R.id.etSearch
                val etSearch = ViewFinder.findChildViewById(viewId, view) as EditText?
                if (etSearch != null) {
                    viewId = R.id.imgSwitchAll
                    val imgSwitchAll = ViewFinder.findChildViewById(viewId, view) as ImageView?
                    if (imgSwitchAll != null) {
                        viewId = R.id.layoutAddManually
                        val layoutAddManually = ViewFinder.findChildViewById(viewId, view) as LinearLayout?
                        if (layoutAddManually != null) {
                            viewId = R.id.loadingLayout
                            val loadingLayout = ViewFinder.findChildViewById(viewId, view) as LinearLayout?
                            if (loadingLayout != null) {
                                // The root must be a RelativeLayout, and this cast runs before the
                                // remaining lookups, so a different root type throws
                                // ClassCastException even when every view exists.
                                val root = view as RelativeLayout
                                viewId = R.id.rlBlockAll
                                val rlBlockAll = ViewFinder.findChildViewById(viewId, view) as RelativeLayout?
                                if (rlBlockAll != null) {
                                    viewId = R.id.rvAppList
                                    val rvAppList = ViewFinder.findChildViewById(viewId, view) as RecyclerView?
                                    if (rvAppList != null) {
                                        viewId = R.id.txtAppName
                                        val txtAppName =
                                            ViewFinder.findChildViewById(viewId, view) as MyLanguageTextView?
                                        if (txtAppName != null) {
                                            // The holder becomes binding only after all nine
                                            // fields are set, so binding is never partly filled.
                                            val holder = NotchViewHolder()
                                            holder.backButton = backButton
                                            holder.btnAddManual = btnAddManual
                                            holder.etSearch = etSearch
                                            holder.imgSwitchAll = imgSwitchAll
                                            holder.layoutAddManually = layoutAddManually
                                            holder.loadingLayout = loadingLayout
                                            holder.rlBlockAll = rlBlockAll
                                            holder.rvAppList = rvAppList
                                            holder.txtAppName = txtAppName
                                            binding = holder
                                            // setContentView must come before the window styling
                                            // and the findViewById calls below, which search the
                                            // attached hierarchy.
                                            setContentView(root)
                                            EdgeToEdgeHelper.enable(this)

                                            // Failures while styling the bars are swallowed at two
                                            // levels, so setup continues with the default bar
                                            // appearance.
                                            try {
                                                val activityWindow = getWindow()
                                                if (activityWindow != null) {
                                                    try {
                                                        if (Build.VERSION.SDK_INT >= 30) {
                                                            val insetsController =
                                                                activityWindow.getInsetsController()
                                                            if (insetsController != null) {
                                                                // The same flags serve as value and mask, so both
                                                                // light bits are set and the other appearance bits
                                                                // are kept.
                                                                insetsController.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                                                            }
                                                        } else {
                                                            // Light status bar and light navigation bar icons
                                                            activityWindow.getDecorView()
                                                                .setSystemUiVisibility(8208)
                                                        }
                                                    } catch (ignored: WindowManager.BadTokenException) {
                                                    } catch (ignored: NullPointerException) {
                                                    }
                                                }
                                            } catch (ignored: Exception) {
                                            }

                                            // Applied to the view with id main. The
                                            // CallHistoryHost listeners below take 0 for back, 1
                                            // for the switch-all icon and 2 for the manual-add
                                            // button.
                                            InsetsHelper.setInsetsListener(
                                                findViewById<View>(R.id.main),
                                                InsetsHandler(29)
                                            )

                                            (binding?.backButton as LinearLayout?)
                                                ?.setOnClickListener(CallHistoryHost(this, 0))

                                            (binding?.backButton as LinearLayout?)?.let {
                                                WindowUtils.setupBackButton(
                                                    it
                                                )
                                            }

                                            try {
                                                // Hands the application context, not the activity,
                                                // to the service's static setter; any exception is
                                                // ignored and the screen still opens.
                                                MyAccesibilityService.setContext(getApplicationContext())
                                            } catch (e: Exception) {
                                            }

                                            MainActivity.rateresumechecker = true

                                            (binding?.etSearch as EditText?)?.setHint(
                                                MyUtils.getRealStringFromOtherLanguage(this, R.string.search_app)
                                            )

                                            (binding?.etSearch as EditText?)?.doAfterTextChanged {
                                                // Runs after every edit with the whole current text,
                                                // so each keystroke filters the full appList again
                                                // rather than the previous result.
                                                filterApps(it.toString())
                                            }

                                            try {
                                                val myAppIsland = MyAppIsland.instance
                                                // Ads are checked in order: Yandex native first when
                                                // enabled. Otherwise "google" gives a banner in
                                                // framSmall/rlBanner, "fb" gives a Facebook native
                                                // ad in the relFasBanner views, and anything else,
                                                // including an empty string, gives the native
                                                // banner. Matching goes through
                                                // StringUtils2.equalsText with false as the third
                                                // argument, and any loader exception is swallowed.
                                                if (AdConfig.isYandexEnabled((this))) {
                                                    YandexAdLoader.showNativeAd(
                                                        this,
                                                        findViewById<RelativeLayout>(R.id.parentYandNative),
                                                        findViewById<FrameLayout>(R.id.frameYandNative),
                                                        false
                                                    )
                                                } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork())) {
                                                    if (StringUtils2.equalsText(
                                                            AdConfig.getAdNetwork(),
                                                            "google",
                                                            false
                                                        )
                                                    ) {
                                                        AdLoaderHelper.showBannerAd(
                                                            this,
                                                            findViewById<FrameLayout>(R.id.framSmall),
                                                            findViewById<RelativeLayout>(R.id.rlBanner),
                                                            1,
                                                            false
                                                        )
                                                    } else if (StringUtils2.equalsText(
                                                            AdConfig.getAdNetwork(),
                                                            "fb",
                                                            false
                                                        )
                                                    ) {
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
                                            } catch (_: Exception) {
                                            }

                                            // The block is bound to lifecycleScope, so it is
                                            // cancelled when the activity is destroyed.
                                            lifecycleScope.launch(
                                                block = NotchCoroutine(this, null, 11) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit
                                            )

                                            (binding?.imgSwitchAll as ImageView?)
                                                ?.setOnClickListener(CallHistoryHost(this, 1))

                                            (binding?.btnAddManual as Button?)
                                                ?.setOnClickListener(CallHistoryHost(this, 2))
                                            // Normal exit; falling past this point means some
                                            // lookup failed.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failed viewId into its full package-qualified resource name
        // for the message.
        val resourceName = view.getResources().getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun hideEmptyState() {
        // Called after a non-empty filter result and open to other NotificationsResultHandler
        // callers; a null binding does nothing and exceptions are ignored.
        try {
            if (binding != null) {
                if (binding?.layoutAddManually != null) {
                    (binding?.layoutAddManually as LinearLayout?)?.setVisibility(View.GONE)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun filterApps(query: String) {
        // A null or empty appList returns at once, leaving the adapter's list and the empty-state
        // view as they were.
        if (appList != null && appList!!.isNotEmpty()) {
            val filteredList: ArrayList<Any?> = ArrayList()
            try {
                // Walks appList in order, so matches keep their original order.
                for (item in appList!!) {
                    // This cast sits outside the inner try: a non-model item throws to the outer
                    // catch and ends the pass with no adapter update, while a failure inside
                    // containsText only skips that item.
                    val model = item as AppsDataModel
                    try {
                        // Compares model.appName with the query; with three apps and a query that
                        // matches one name, filteredList ends up holding that single model.
                        if (StringUtils.containsText(
                                model.appName,
                                query.toString(),
                                true
                            )
                        ) {
                            filteredList.add(model)
                        }
                    } catch (ignored: Exception) {
                    }
                }

                // No match makes layoutAddManually visible; any match hides it again through
                // hideEmptyState.
                if (filteredList.isEmpty()) {
                    try {
                        if (binding != null) {
                            (binding!!.layoutAddManually as LinearLayout).setVisibility(View.VISIBLE)
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    hideEmptyState()
                }

                adapter?.let {
                    // The filtered list replaces the adapter's l field and notifyDataSetChanged
                    // redraws every row; appList itself is never changed, so a later, wider query
                    // can bring entries back.
                    it.l = filteredList
                    it.notifyDataSetChanged()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    companion object {
        /**
         * A GridLayoutManager subclass that passes its two constructors straight to the
         * superclass.
         */
        class NpaGridLayoutManager : GridLayoutManager {
            constructor(context: Context?, set: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
                context,
                set,
                defStyleAttr,
                defStyleRes
            )

            constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
                super(context, spanCount, orientation, reverseLayout)

            /**
             * Returning false makes RecyclerView skip predictive item animations and their
             * pre-layout pass, so item changes are laid out in a single pass.
             */
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
    }
}
