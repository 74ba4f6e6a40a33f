package app.notch

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R

/** Tints the send button of a pager page's reply box: dimmed while the box is empty. */
class HolderTextWatcher(private val holder: NotchTextHost) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val button = holder.clearLayout ?: return
        if (s.isNullOrBlank()) {
            button.setColorFilter(ContextCompat.getColor(button.context, R.color.text_lite))
        } else {
            button.clearColorFilter()
        }
    }
}
