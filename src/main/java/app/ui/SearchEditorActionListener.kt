/*
 * Handles the keyboard's search action. It hides the hint, reveals the result list, starts a city
 * search on the context's lifecycle scope, then clears focus and dismisses the keyboard. Only
 * IME_ACTION_SEARCH is consumed; every other action returns false so default handling continues.
 */
package app.ui

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import adapters.WeatherSearchAdapter
import data.ChannelCallback
import kotlinx.coroutines.launch

class SearchEditorActionListener(
    val hintView: TextView?,
    val resultList: RecyclerView?,
    val searchInput: EditText,
    val context: Context,
    val progressBar: ProgressBar?,
    val repository: ChannelCallback,
    val cityFetcher: WeatherSearchAdapter
) : TextView.OnEditorActionListener {

    override fun onEditorAction(
        textView: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // The visibility swap and keyboard dismissal run even for an empty query. In that case no
        // search starts, and the list shows whatever it held before.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hintView?.visibility = View.GONE
            resultList?.visibility = View.VISIBLE

            val query = searchInput.text.toString()
            if (query.isNotEmpty()) {
                // A context that is not a LifecycleOwner launches nothing and gives no feedback.
                // When it is one, the search is cancelled if the owner is destroyed.
                val lifecycleOwner = context as? LifecycleOwner
                lifecycleOwner?.lifecycleScope?.launch {
                    showLoadingThenSearch(
                        repository = repository,
                        query = query,
                        cityFetcher = cityFetcher,
                        hintView = hintView,
                        resultList = resultList,
                        appContext = context,
                        progressBar = progressBar
                    )
                }
            }

            // This runs right after launch returns, without waiting for results.
            textView.clearFocus()
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(textView.windowToken, 0)

            return true
        }
        return false
    }
}
