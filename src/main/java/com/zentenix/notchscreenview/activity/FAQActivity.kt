/*
 * Shows an FAQ screen where tapping any of ten headers slides its answer open or shut and turns
 * that header's arrow. onCreate inflates the layout, looks up each required child by ID and stops
 * with an exception if one is missing. It then packs the views into `binding`, sets the content
 * view, styles the system bars and pads the root for the system-bar insets. It also logs a
 * screen-open event, picks one of four ad loaders from `AdConfig`, and attaches a click listener
 * to each FAQ row. Every row listener calls `toggleFaq`, which chooses between `collapse` and
 * `expand` from the answer view's current visibility.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import app.lanrano.WaveThemeBinding
import bindingutils.ViewBindingUtils
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import config.AdConfig
import strings.StringUtils
import viewutils.setupButton
import yandex.YandexAdLoader

open class FAQActivity : AppCompatActivity() {
    /**
     * Stays null until onCreate builds it. The click listeners read it through `?.` only when they
     * fire, so they see the finished binding.
     */
    var binding: WaveThemeBinding? = null

    /**
     * Animates the view's height from its current measured height down to 0 over 300 ms. It hides
     * the view only once the animation has finished.
     */
    fun collapse(view: View) {
        try {
            val startHeight = view.measuredHeight
            val endHeight = 0
            ValueAnimator.ofInt(startHeight, endHeight).apply {
                duration = 300
                addUpdateListener { animator ->
                    val value = animator.animatedValue as Int
                    // Writing the height into the layout params and asking for layout on every
                    // frame is what makes the parent reflow as the view shrinks.
                    view.layoutParams.height = value
                    view.requestLayout()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}
                    // The view is set to GONE only at the end. Until then it stays VISIBLE, so
                    // `toggleFaq` still treats it as open while it shrinks.
                    override fun onAnimationEnd(animator: Animator) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
                start()
            }
        } catch (e: Exception) {
            // If the animator cannot be set up, the view is hidden at once so the collapse still
            // takes effect.
            view.visibility = View.GONE
        }

    }

    /**
     * Measures the view's full height at the parent's width, then grows the view from 0 to that
     * height over 300 ms. The height remains at that fixed pixel value after the animation.
     */
    fun expand(view: View) {
        try {
            val parent = view.parent as View
            // The width is fixed to the parent's width and the height is unconstrained, so wrapped
            // text reports its full height. For example, a parent 1080 px wide with text wrapping
            // to three lines of 60 px gives finalHeight 180.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            val initialHeight = 0
            val finalHeight = view.measuredHeight

            // The height is zeroed before the view becomes visible, so it never appears at full
            // size for a frame before growing.
            view.layoutParams.height = initialHeight
            view.visibility = View.VISIBLE

            ValueAnimator.ofInt(initialHeight, finalHeight).apply {
                duration = 300
                addUpdateListener { animator ->
                    val animatedValue = animator.animatedValue as Int
                    view.layoutParams.height = animatedValue
                    view.requestLayout()
                }
                start()
            }
        } catch (e: Exception) {
            // This path also runs if the parent is not a View, in which case the cast above
            // throws. The answer then simply appears with no animation.
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Routes a row tap to `collapse` or `expand` and keeps the arrow in step: 180° when open and
     * 0° when closed. A null container does nothing.
     */
    fun toggleFaq(
        container: MyLanguageTextView?,
        arrow: ImageView?,
    ) {
        if (container != null) {
            // Any visibility other than VISIBLE, whether GONE or INVISIBLE, counts as closed and
            // leads to expand.
            if (container.visibility == View.VISIBLE) {
                collapse(container)
                arrow?.animate()?.rotation(0f)?.setDuration(200)?.start()
            } else {
                expand(container)
                arrow?.animate()?.rotation(180f)?.setDuration(200)?.start()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated with no parent, so the inflated view is used as the content view
        // below rather than being attached here.
        val linearLayout = layoutInflater.inflate(R.layout.activity_faqactivity, null, false)

        // Throws when a required view is missing from the inflated layout
        fun <T : View> requireChild(id: Int): T {
            // The cast to T is unchecked, so a view of the wrong type fails with
            // ClassCastException at the typed assignment in the caller, not inside this function.
            @Suppress("UNCHECKED_CAST")
            return ViewBindingUtils.findChildViewById(id, linearLayout) as T?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + linearLayout.resources.getResourceName(id)
                )
        }

        // Each lookup below throws if its ID is missing, which aborts onCreate before any content
        // is set.
        val backButton: LinearLayout = requireChild(R.id.backButton)
        val faqdes1: MyLanguageTextView = requireChild(R.id.faqdes1)
        val faqdes10: MyLanguageTextView = requireChild(R.id.faqdes10)
        val faqdes2: MyLanguageTextView = requireChild(R.id.faqdes2)
        val faqdes3: MyLanguageTextView = requireChild(R.id.faqdes3)
        val faqdes4: MyLanguageTextView = requireChild(R.id.faqdes4)
        val faqdes5: MyLanguageTextView = requireChild(R.id.faqdes5)
        val faqdes6: MyLanguageTextView = requireChild(R.id.faqdes6)
        val faqdes7: MyLanguageTextView = requireChild(R.id.faqdes7)
        val faqdes8: MyLanguageTextView = requireChild(R.id.faqdes8)
        val faqdes9: MyLanguageTextView = requireChild(R.id.faqdes9)
        val faqlayout1: RelativeLayout = requireChild(R.id.faqlayout1)
        val faqlayout10: RelativeLayout = requireChild(R.id.faqlayout10)
        val faqlayout2: RelativeLayout = requireChild(R.id.faqlayout2)
        val faqlayout3: RelativeLayout = requireChild(R.id.faqlayout3)
        val faqlayout4: RelativeLayout = requireChild(R.id.faqlayout4)
        val faqlayout5: RelativeLayout = requireChild(R.id.faqlayout5)
        val faqlayout6: RelativeLayout = requireChild(R.id.faqlayout6)
        val faqlayout7: RelativeLayout = requireChild(R.id.faqlayout7)
        val faqlayout8: RelativeLayout = requireChild(R.id.faqlayout8)
        val faqlayout9: RelativeLayout = requireChild(R.id.faqlayout9)
        // The header views are only checked for presence and their results are discarded, but a
        // missing header still aborts onCreate.
        requireChild<MyLanguageTextView>(R.id.header1)
        requireChild<MyLanguageTextView>(R.id.header10)
        requireChild<MyLanguageTextView>(R.id.header2)
        requireChild<MyLanguageTextView>(R.id.header3)
        requireChild<MyLanguageTextView>(R.id.header4)
        requireChild<MyLanguageTextView>(R.id.header5)
        requireChild<MyLanguageTextView>(R.id.header6)
        requireChild<MyLanguageTextView>(R.id.header7)
        requireChild<MyLanguageTextView>(R.id.header8)
        requireChild<MyLanguageTextView>(R.id.header9)
        val imgFaq1: ImageView = requireChild(R.id.img_faq1)
        val imgFaq10: ImageView = requireChild(R.id.img_faq10)
        val imgFaq2: ImageView = requireChild(R.id.img_faq2)
        val imgFaq3: ImageView = requireChild(R.id.img_faq3)
        val imgFaq4: ImageView = requireChild(R.id.img_faq4)
        val imgFaq5: ImageView = requireChild(R.id.img_faq5)
        val imgFaq6: ImageView = requireChild(R.id.img_faq6)
        val imgFaq7: ImageView = requireChild(R.id.img_faq7)
        val imgFaq8: ImageView = requireChild(R.id.img_faq8)
        val imgFaq9: ImageView = requireChild(R.id.img_faq9)

        // The layout's root must be a LinearLayout, or this cast throws.
        val rootView: LinearLayout = linearLayout as LinearLayout

        binding = WaveThemeBinding(
            rootView, backButton, faqdes1, faqdes10, faqdes2, faqdes3, faqdes4, faqdes5, faqdes6, faqdes7, faqdes8,
            faqdes9, faqlayout1, faqlayout10, faqlayout2, faqlayout3, faqlayout4, faqlayout5, faqlayout6, faqlayout7,
            faqlayout8, faqlayout9, imgFaq1, imgFaq10, imgFaq2, imgFaq3, imgFaq4, imgFaq5, imgFaq6, imgFaq7, imgFaq8,
            imgFaq9
        )

        // The content must be set first, because the `findViewById` calls below for the insets
        // target and the ad containers search this view tree.
        setContentView(rootView)
        // Edge-to-edge lets the content draw behind the system bars, which is why the insets
        // listener below adds padding.
        enableEdgeToEdge()
        try {
            window?.let { w ->
                try {
                    // API 30 and up uses the insets controller. Older versions OR the deprecated
                    // light-bar flags into the existing decor flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The value and the mask are the same, so both light-appearance bits are
                        // switched on and no other appearance bits change.
                        w.insetsController?.let { controller ->
                            controller.setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            )
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        val flags = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                        // This adds to the existing decor view flags rather than replacing them.
                        w.decorView.systemUiVisibility = w.decorView.systemUiVisibility or flags
                    }
                } catch (e: WindowManager.BadTokenException) {
                    // Ignored
                } catch (e: NullPointerException) {
                    // Ignored
                }
            }
        } catch (e: Exception) {
        }
        // Pads the root by the system-bar insets so content clears the bars. The insets are
        // returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        AdConfig.logEvent(
            this@FAQActivity,
            "FAQScreen",
            "Opened",
        )

        // Back goes through the dispatcher, so any registered back callbacks run before the
        // activity finishes.
        binding?.backButton?.setOnClickListener(View.OnClickListener {
            onBackPressedDispatcher.onBackPressed()
        })
        binding?.backButton?.setupButton()
        // Each row toggles its own answer text and arrow, with the same index on all three:
        // faqlayoutN, faqdesN and imgFaqN.
        binding?.faqlayout1?.setOnClickListener(View.OnClickListener {
            toggleFaq(binding?.faqdes1, binding?.imgFaq1)
        })

        // The checks run in order, and the first match decides the loader. The Yandex flag comes
        // first, then a network string containing "google", then one containing "fb", and
        // otherwise the banner loader.
        try {
            if (AdConfig.isYandexEnabled(this)) {
                YandexAdLoader.loadNative(
                    this@FAQActivity,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative),
                    false,
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils.contains(
                    AdConfig.getAdNetwork(),
                    "google", false
                )
            ) {
                AdLoaderHelper.loadGoogleNative(
                    this,
                    findViewById(R.id.framSmall),
                    findViewById(R.id.rlBanner),
                    1,
                    false
                )
            } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && StringUtils.contains(
                    AdConfig.getAdNetwork(),
                    "fb", false
                )
            ) {
                NativeAdLoader2.loadFacebookNative(
                    this@FAQActivity,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout),
                    null,
                    null
                )
            } else {
                // This also covers an empty or null network string, because both string checks
                // above require a non-empty value.
                NativeAdLoader2.loadBanner(
                    this@FAQActivity,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall),
                    1
                )
            }
        } catch (e: Exception) {
        }

        // These listeners come after the ad block, and they are still attached when an ad loader
        // throws, because that try swallows the exception.
        binding?.faqlayout2?.setOnClickListener {
            toggleFaq(binding?.faqdes2, binding?.imgFaq2)
        }

        binding?.faqlayout3?.setOnClickListener {
            toggleFaq(binding?.faqdes3, binding?.imgFaq3)
        }

        binding?.faqlayout4?.setOnClickListener {
            toggleFaq(binding?.faqdes4, binding?.imgFaq4)
        }

        binding?.faqlayout5?.setOnClickListener {
            toggleFaq(binding?.faqdes5, binding?.imgFaq5)
        }

        binding?.faqlayout6?.setOnClickListener {
            toggleFaq(binding?.faqdes6, binding?.imgFaq6)
        }

        binding?.faqlayout7?.setOnClickListener {
            toggleFaq(binding?.faqdes7, binding?.imgFaq7)
        }

        binding?.faqlayout8?.setOnClickListener {
            toggleFaq(binding?.faqdes8, binding?.imgFaq8)
        }

        binding?.faqlayout9?.setOnClickListener {
            toggleFaq(binding?.faqdes9, binding?.imgFaq9)
        }

        binding?.faqlayout10?.setOnClickListener {
            toggleFaq(binding?.faqdes10, binding?.imgFaq10)
        }

    }

}
