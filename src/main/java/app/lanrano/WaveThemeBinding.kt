package app.lanrano

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView

/**
 * View binding of layout activity_faqactivity.xml (the FAQ screen), as generated would be. Items
 * are numbered in the generated order: 1, 10, 2…9. FAQActivity looks the views up itself.
 */
class WaveThemeBinding(
    private val rootView: LinearLayout,
    @JvmField val backButton: LinearLayout,
    @JvmField val faqdes1: MyLanguageTextView,
    @JvmField val faqdes10: MyLanguageTextView,
    @JvmField val faqdes2: MyLanguageTextView,
    @JvmField val faqdes3: MyLanguageTextView,
    @JvmField val faqdes4: MyLanguageTextView,
    @JvmField val faqdes5: MyLanguageTextView,
    @JvmField val faqdes6: MyLanguageTextView,
    @JvmField val faqdes7: MyLanguageTextView,
    @JvmField val faqdes8: MyLanguageTextView,
    @JvmField val faqdes9: MyLanguageTextView,
    @JvmField val faqlayout1: RelativeLayout,
    @JvmField val faqlayout10: RelativeLayout,
    @JvmField val faqlayout2: RelativeLayout,
    @JvmField val faqlayout3: RelativeLayout,
    @JvmField val faqlayout4: RelativeLayout,
    @JvmField val faqlayout5: RelativeLayout,
    @JvmField val faqlayout6: RelativeLayout,
    @JvmField val faqlayout7: RelativeLayout,
    @JvmField val faqlayout8: RelativeLayout,
    @JvmField val faqlayout9: RelativeLayout,
    @JvmField val imgFaq1: ImageView,
    @JvmField val imgFaq10: ImageView,
    @JvmField val imgFaq2: ImageView,
    @JvmField val imgFaq3: ImageView,
    @JvmField val imgFaq4: ImageView,
    @JvmField val imgFaq5: ImageView,
    @JvmField val imgFaq6: ImageView,
    @JvmField val imgFaq7: ImageView,
    @JvmField val imgFaq8: ImageView,
    @JvmField val imgFaq9: ImageView
) {

    fun getRoot(): LinearLayout = rootView
}
