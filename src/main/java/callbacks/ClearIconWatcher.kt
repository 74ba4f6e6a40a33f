package callbacks

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** Shows the clear icon while the search field holds text. */
class ClearIconWatcher(private val clearIcon: View, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        clearIcon.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
