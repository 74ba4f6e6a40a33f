package autosize

import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Lets a TextView pick the largest of the given preset sizes that fits. */
object TextViewAutoSizer {

    @JvmStatic
    fun autoSize(textView: TextView, sizes: IntArray, unit: Int) {
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(textView, sizes, unit)
    }
}
