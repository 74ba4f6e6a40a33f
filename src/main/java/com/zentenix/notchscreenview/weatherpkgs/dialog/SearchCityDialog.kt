/*
 * Shows a city search as a bottom sheet that opens fully expanded. onCreateDialog adds the window
 * animation, onCreateView inflates the layout, and onViewCreated finds the views, attaches a
 * CityAdapter and hands the search field, clear icon and buttons to listener objects. onStart runs
 * after the view exists, then resizes and expands the sheet. The listeners receive this fragment,
 * whose public nullable view fields stay null until onViewCreated.
 */
package com.zentenix.notchscreenview.weatherpkgs.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.ClearIconWatcher
import callbacks.CitySelectListener
import callbacks.CitySelectedCallback
import callbacks.ClearSearchClickListener
import callbacks.IndexedClickListener
import adapters.CityAdapter
import com.zentenix.notchscreenview.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import repository.CitySearchRepository
import dialogactions.DialogClickListener
import dialogactions.SearchActionListener
import apiclient.GeoCodingApiHolder

class SearchCityDialog(val cityListener: CitySelectListener) : BottomSheetDialogFragment() {

    var adapter: CityAdapter? = null
    var citySearchHelper: CitySearchRepository? = null
    var noDataView : TextView? =null
    var progressBar : ProgressBar? = null
    var locationList: RecyclerView? = null

    /**
     * This listener is built when the fragment is constructed, so it exists before any view does.
     */
    val dismissListener = IndexedClickListener(this,5)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return com.google.android.material.bottomsheet.BottomSheetDialog(requireContext(), theme).apply {
            window?.attributes?.windowAnimations = R.style.BottomSheetDialogAnimation
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.weather_dialog_select_city, container, false)
    }

    override fun onStart() {
        super.onStart()
        // When no dialog exists, let skips the block and the sheet is left unchanged.
        dialog?.let { dialog ->
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
            // Sets the sheet to 95% of the display height, truncated by toInt: a 2340 px display
            // gives 2223 px.
            layoutParams.height = (resources.displayMetrics.heightPixels * 0.95).toInt()
            // Assigning the params back makes the view lay out again with the new height.
            bottomSheet.layoutParams = layoutParams
            bottomSheet.setBackgroundResource(R.drawable.weather_dialog_search_city_background)
            BottomSheetBehavior.from(bottomSheet).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                // With the collapsed state skipped, a downward drag hides the sheet instead of
                // stopping at a peek height.
                skipCollapsed = true
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noDataView = view.findViewById(R.id.noDataFound)
        progressBar = view.findViewById(R.id.progressBar)
        locationList = view.findViewById(R.id.searchLocations)
        val dragBar = view.findViewById<LinearLayout>(R.id.backButton)
        val done = view.findViewById<TextView>(R.id.done)
        val adapterListener = CitySelectedCallback(this,10)
        dragBar.setOnClickListener(DialogClickListener(this,0))
        done.setOnClickListener(DialogClickListener(this,1))
        // Initialize adapter immediately
        adapter = CityAdapter(adapterListener)
        // The adapter is attached before any search runs, so results that arrive later have a list
        // to fill.
        locationList?.adapter = adapter

        val searchEditText = view.findViewById<EditText>(R.id.searchLocation)
        val clearIcon = view.findViewById<ImageView>(R.id.clearer)
        // A new repository is built on the shared geocoding service each time the view is created,
        // and only the search action listener receives it.
        val repository = CitySearchRepository(GeoCodingApiHolder.geoCodingApiService)
        clearIcon.setOnClickListener(ClearSearchClickListener(24,searchEditText,this))
        searchEditText.addTextChangedListener(ClearIconWatcher(clearIcon,6))
        // Editor actions from the keyboard go to SearchActionListener, along with the field and
        // the repository.
        searchEditText.setOnEditorActionListener(SearchActionListener(this,searchEditText,repository))

    }

}
