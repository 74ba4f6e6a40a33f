/*
 * Runs one UI step as a suspend function object: either loading and attaching a banner ad, or
 * showing location search results. Each constructor stores its arguments in the generic fields
 * source, payload and the views. invoke casts them back to the types that mode's constructor took,
 * so a mode and its fields always match.
 */
package ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationResult
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.CoroutineScope
import location.GeoPoint
import weather.WeatherViewModel
import adapters.WeatherSearchAdapter

// Mode 0 loads a banner ad, mode 1 shows the results of a location search.
class AdViewOrLocationJob : suspend (CoroutineScope) -> Unit {


    val mode: Int
    val context: Context
    /**
     * Holds the banner AdView in mode 0 and the results list in mode 1; payload pairs with it as
     * the AdRequest or the adapter.
     */
    val source: Any
    val payload: Any
    /**
     * Holds the banner FrameLayout or the search hint text. container holds the root
     * RelativeLayout or the results RecyclerView, and secondaryView holds the banner progress
     * layout or the optional progress bar.
     */
    val primaryView: View
    val container: ViewGroup
    val secondaryView: View?



    constructor(bannerAd : AdView, adRequest: AdRequest, bannerLayout: FrameLayout,rootLayout: RelativeLayout,  progressBannerAd: LinearLayout,
                        context: Context) {
        this.mode = 0
        this.context = context
        this.source = bannerAd
        this.payload = adRequest
        this.primaryView = bannerLayout
        this.container = rootLayout
        this.secondaryView = progressBannerAd
    }
    constructor(
        results: List<LocationResult>, adapter: WeatherSearchAdapter,
        tvSearchNewPlacesHint: TextView, rvtSearchResults: RecyclerView,
        context: Context, progressBar: ProgressBar?)
    {
        this.mode = 1
        this.context=context
        this.source = results
        this.payload = adapter
        this.primaryView = tvSearchNewPlacesHint
        this.container = rvtSearchResults
        this.secondaryView = progressBar
    }


    override suspend fun invoke(scope: CoroutineScope) {
when(mode){
    0->{
        // The request is sent before the listener is set and before the view is added to the
        // banner layout. BannerAdListener receives all three layouts and the context.
        val bannerAd = source as AdView
        bannerAd.loadAd(
            payload as AdRequest)
        bannerAd.setAdListener(
            BannerAdListener(
                bannerAd,
                container as RelativeLayout,
                primaryView as FrameLayout,
                secondaryView as LinearLayout,
                context
            )
        )
        (primaryView as FrameLayout).addView(bannerAd)
    }
    else->{
        val adapter = payload as WeatherSearchAdapter
        @Suppress("UNCHECKED_CAST")
        val results = source as List<LocationResult>
        // Both branches end by hiding the progress bar, if one was given.
        if (results.isNotEmpty()) {
            // Each result becomes an unselected GeoPoint; a missing address gives an empty first
            // field.
            val geoResults = results.map { result ->
                GeoPoint(
                    result.address?.displayWorthyName ?: "",
                    result.displayName,
                    result.latitude,
                    result.longitude,
                    false
                )
            }
            // Set on the adapter class before the new list is submitted.
            WeatherSearchAdapter.isLoading = true
            var hasSelectedCurrent = false
            // Entries whose coordinates exactly equal WeatherViewModel.defaultLocation are rebuilt
            // with the selected flag true, unless the adapter's showSelection is set. Every match
            // is flagged, but only the first sets selectedPosition: matches at 2 and 5 give
            // selectedPosition 2.
            val finalList = geoResults.mapIndexed { idx, geoPoint ->
                if (geoPoint.latitude == WeatherViewModel.defaultLocation.latitude &&
                    geoPoint.longitude == WeatherViewModel.defaultLocation.longitude &&
                    !adapter.showSelection
                ) {
                    // Only the first matching entry becomes the selected position
                    if (!hasSelectedCurrent) {
                        adapter.selectedPosition = idx
                        hasSelectedCurrent = true
                    }
                    GeoPoint(
                        geoPoint.displayName,
                        geoPoint.address,
                        geoPoint.latitude,
                        geoPoint.longitude,
                        true
                    )
                } else {
                    geoPoint
                }
            }
            adapter.submitList(finalList)
            (primaryView as TextView).visibility = View.GONE
            (container as RecyclerView).visibility = View.VISIBLE
        } else {
            // With no results, the list is cleared, the hint replaces the list and a long toast is
            // shown.
            adapter.submitList(emptyList<GeoPoint>())
            (primaryView as TextView).visibility = View.VISIBLE
            (container as RecyclerView).visibility = View.GONE
            Toast.makeText(context, "Not Found Anything", Toast.LENGTH_LONG).show()
        }
        (secondaryView as ProgressBar?)?.visibility = View.GONE
    }
}
    }
}
