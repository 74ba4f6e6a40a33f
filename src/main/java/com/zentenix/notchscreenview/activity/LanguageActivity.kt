/*
 * Shows a language picker. onCreate styles the system bars, reads the saved language code from
 * SharedPrefer, builds a fixed list of LanguageModel entries and passes it with that code to a
 * MultiTypeAdapter on a RecyclerView. Depending on the configured ad provider it shows a Yandex,
 * Google, Facebook or default ad, and any failure there is swallowed so the picker still loads.
 * The wantNext intent extra decides whether the back button is visible. launchWithExtras packs
 * typed extras into an Intent and hands it to ConfigCallback along with an ad config request,
 * instead of starting the activity itself.
 */
package com.zentenix.notchscreenview.activity

import adapters.MultiTypeAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import config.AdConfig
import edgetoedge.EdgeToEdgeHelper
import utils.WindowUtils
import android.view.WindowInsetsController
import androidx.core.view.ViewCompat
import app.keywords.ConfigCallback
import app.keywords.PremiumManager
import app.listeners.ActivityCallbacks
import app.listeners.ActivityInsetsListener
import listeners.FeatureHighlightJob
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.zentenix.notchscreenview.utils.SharedPrefer
import strings.StringUtils2
import yandex.YandexAdLoader

class LanguageActivity : BaseActivity() {
    private val languageList : ArrayList<LanguageModel> = ArrayList()
    /**
     * Starts as en and is replaced in onCreate by the stored my_languageCode before the adapter
     * receives it.
     */
    var languageCode = "en"
    /**
     * Taken from the wantNext intent extra, defaulting to false; when true, the back button is
     * hidden.
     */
    private var wantNext = false
    private var languageRecycler: RecyclerView? = null
    private var applyButton: MyLanguageTextView? = null
    private var backButton: LinearLayout? = null
    private var prefs: SharedPrefer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        EdgeToEdgeHelper.enableEdgeToEdge(this)
        // System bar appearance; failures here are ignored
        try {
            window?.let { w ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        w.insetsController?.let { controller ->
                            controller.setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            )
                        }
                    } else {
                        w.decorView.systemUiVisibility = w.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main), ActivityInsetsListener(10))

        languageRecycler = findViewById(R.id.recyclerLanguage)
        applyButton = findViewById(R.id.btn_apply)
        backButton = findViewById(R.id.backButton)
        val txtLanguage = findViewById<MyLanguageTextView>(R.id.txtLanguage)

        prefs = SharedPrefer(this)
        wantNext = intent.getBooleanExtra("wantNext", false)
        // If getStringValue returns null, the elvis falls back to en; prefs was assigned on the
        // line above, so the safe call guards only against a null return.
        languageCode = prefs?.getStringValue("my_languageCode") ?: "en"

        if (wantNext) {
            backButton?.visibility = View.GONE
        } else {
            backButton?.visibility = View.VISIBLE
        }
        // FeatureHighlightJob takes this activity and a selector: 0 for the back button and 1 for
        // the apply button.
        backButton?.setOnClickListener(FeatureHighlightJob(this, 0))
        backButton?.let { WindowUtils.prepare(it) }
        applyButton?.setOnClickListener(FeatureHighlightJob(this, 1))

        // Ad placement depends on the configured ad provider
        try {
            val islandApp = MyAppIsland.instance
            // Yandex is checked first; otherwise the provider string is matched by prefix, so a
            // provider such as googleAdmob takes the Google banner branch, fbNative the Facebook
            // branch, and an empty or unmatched value the default ad.
            if (AdConfig.isYandex(this)) {
                YandexAdLoader.showBanner(this, findViewById(R.id.parentYandNative), findViewById(R.id.frameYandNative), false)
            } else if (!TextUtils.isEmpty(AdConfig.provider()) && StringUtils2.startsWith(AdConfig.provider(), "google", false)) {
                AdLoaderHelper.showBannerAd(this, findViewById(R.id.framSmall), findViewById(R.id.rlBanner), 1, false)
            } else if (!TextUtils.isEmpty(AdConfig.provider()) && StringUtils2.startsWith(AdConfig.provider(), "fb", false)) {
                NativeAdLoader2.showFacebookAd(this, findViewById(R.id.relFasBanner), findViewById(R.id.framefbattach), findViewById(R.id.nativelayfbsLayout), null, null)
            } else {
                NativeAdLoader2.showDefaultAd(this, findViewById(R.id.rlBanner), findViewById(R.id.framSmall), 1)
            }
        } catch (ignored: Exception) {
        }


        // The list shows entries in this order, 21 in all; the second field is a language code
        // such as fil or zh, and the adapter receives these codes together with languageCode.
        languageList.add(LanguageModel("English(English)", "en", R.drawable.english))
        languageList.add(LanguageModel("Hindi(हिंदी)", "hi", R.drawable.hindi))
        languageList.add(LanguageModel("Spanish (Español)", "es", R.drawable.f_spanish))
        languageList.add(LanguageModel("Russian(Русский)", "ru", R.drawable.russia))
        languageList.add(LanguageModel("French(Français)", "fr", R.drawable.french))
        languageList.add(LanguageModel("German(Deutsch)", "de", R.drawable.german))
        languageList.add(LanguageModel("Turkish(Türkçe)", "tr", R.drawable.turkish))
        languageList.add(LanguageModel("Philippines(Filipino)", "fil", R.drawable.philippines))
        languageList.add(LanguageModel("Portuguese (Português)", "pt", R.drawable.flag_portuguese))
        languageList.add(LanguageModel("Vietnamese (Tiếng Việt)", "vi", R.drawable.f_vietnamese))
        languageList.add(LanguageModel("Italian(Italiano)", "it", R.drawable.flag_italian))
        languageList.add(LanguageModel("Arabic(العربية)", "ar", R.drawable.arabic))
        languageList.add(LanguageModel("Korean (한국어)", "ko", R.drawable.f_korean))
        languageList.add(LanguageModel("Uzbek(Ўзбек)", "uz", R.drawable.uzbekistan))
        languageList.add(LanguageModel("Indonesian (Bahasa Indonesia)", "id", R.drawable.flag_indonsian))
        languageList.add(LanguageModel("Bengali(বাংলা)", "bn", R.drawable.bengali))
        languageList.add(LanguageModel("Urdu(اردو)", "ur", R.drawable.hindi))
        languageList.add(LanguageModel("Chinese(中国人)", "zh", R.drawable.flag_china))
        languageList.add(LanguageModel("Japanese(日本語)", "ja", R.drawable.flag_japanese))
        languageList.add(LanguageModel("Farsi(فارسی)", "fa", R.drawable.flag_farsi_iran))
        languageList.add(LanguageModel("Polish(Polski)", "pl", R.drawable.flag_polish_poland))

        // The layout manager is set before the adapter, and LinearLayoutManager defaults to a
        // vertical list; both steps are skipped if recyclerLanguage is not in the layout.
        if (languageRecycler != null) {
            languageRecycler?.layoutManager = LinearLayoutManager(applicationContext)
        }
        if (languageRecycler != null) {
            languageRecycler?.adapter = MultiTypeAdapter(this, languageList, ActivityCallbacks(this), languageCode)
        }
        // The Lang argument is passed as a tag identifying this screen to the premium sync.
        PremiumManager.syncPremiumIfOnline(applicationContext,"Lang")
        RemoteUtils.preloadRemoteConfig(this)

    }

    /**
     * Builds an Intent for activityClass but does not start it here; the intent goes to
     * ConfigCallback once the ad config request is made.
     */
    fun launchWithExtras(activityClass: Class<*>, vararg extras: Pair<String, Any?>) {
        val intent = Intent(this, activityClass)
        try {
            // Only Boolean, Int and String values are copied; any other type or null is skipped
            // silently, so calling with "wantNext" to true and "count" to 3L adds wantNext but
            // drops count.
            for ((key, value) in extras) {
                when (value) {
                    is Boolean -> {
                        intent.putExtra(key, value)
                    }
                    is Int -> {
                        intent.putExtra(key, value)
                    }
                    is String -> {
                        intent.putExtra(key, value)
                    }
                }
            }
        } catch (e: Exception) {
        }
        // The shared AdConfig instance is created on first use, so request always runs with an
        // instance present.
        if (AdConfig.instance == null) {
            AdConfig.instance = AdConfig(18)
        }
        // ConfigCallback receives the selector 3, this activity and the prepared intent, so what
        // happens with the intent is decided by that callback.
        AdConfig.request(this, ConfigCallback(3, this, intent))
    }
    /**
     * A compile-time constant of 0 on the companion object, readable without an instance of this
     * activity.
     */
    companion object {
        const val defaultValue = 0
    }
}
