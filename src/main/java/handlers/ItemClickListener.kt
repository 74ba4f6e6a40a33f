package handlers

import adapters.MultiTypeAdapter
import android.content.Intent
import android.view.View
import app.keywords.PreferenceStore
import app.listeners.AppListAdapter
import com.zentenix.notchscreenview.Models.AppsModel
import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenview.activity.ShowImageWhatsUseActivity

/**
 * Row click of the list adapters, chosen by mode:
 * 3 (AppListAdapter) flips the row app's "hidenotch_<package>" flag and redraws the row;
 * 4 (MultiTypeAdapter, languages) makes the row's language the selection and hands its code to the
 *   adapter's callback;
 * 6 (MultiTypeAdapter, what's new) opens the full-screen image at the row's index.
 */
class ItemClickListener(
    private val adapter: Any,
    private val position: Int,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            3 -> {
                val listAdapter = adapter as AppListAdapter
                val context = listAdapter.activity?.applicationContext ?: return
                val pkg = (listAdapter.items?.get(position) as AppsModel?)?.packageName ?: ""
                val key = "hidenotch_$pkg"
                PreferenceStore.putBoolean(context, key, !PreferenceStore.getBoolean(context, key, false))
                listAdapter.notifyItemChanged(position)
            }
            4 -> {
                val typeAdapter = adapter as MultiTypeAdapter
                @Suppress("UNCHECKED_CAST")
                val code = (typeAdapter.data as ArrayList<LanguageModel>)[position].languageCode
                typeAdapter.selection = code
                typeAdapter.notifyDataSetChanged()
                @Suppress("UNCHECKED_CAST")
                (typeAdapter.extra as? (Any?) -> Unit)?.invoke(code)
            }
            else -> {
                val typeAdapter = adapter as MultiTypeAdapter
                val activity = typeAdapter.activity
                activity.startActivity(
                    Intent(activity, ShowImageWhatsUseActivity::class.java).putExtra("index", position)
                )
            }
        }
    }
}
