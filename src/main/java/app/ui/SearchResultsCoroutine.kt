/*
 * Runs a city search and reports its outcome to the UI. showLoadingThenSearch shows the progress
 * bar and moves to the IO dispatcher for the repository call. searchCities then switches back to
 * Main, because views may only be touched there, and hands the cities to AdViewOrLocationJob or
 * toasts the error. observeAnimatorScale is a separate helper that turns content-change signals
 * into animator scale values.
 */
package app.ui

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import ads.AdViewOrLocationJob
import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationResult
import kotlinx.coroutines.coroutineScope
import androidx.recyclerview.widget.RecyclerView
import adapters.WeatherSearchAdapter
import data.ChannelCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

suspend fun searchCities(
    repository: ChannelCallback,
    query: String,
    cityFetcher: WeatherSearchAdapter,
    hintView: TextView?,
    resultList: RecyclerView?,
    appContext: Context?,
    progressBar: ProgressBar?
) {
    val citiesResult = repository.findCities(query)

    // fold is inline, so its suspend lambdas can call withContext directly.
    citiesResult.fold(
        onSuccess = { cities ->
            withContext(Dispatchers.Main) {
                showSearchResults(
                    cities = cities,
                    cityFetcher = cityFetcher,
                    hintView = hintView,
                    resultList = resultList,
                    appContext = appContext,
                    progressBar = progressBar
                )
            }
        },
        onFailure = { error ->
            withContext(Dispatchers.Main) {
                showWeatherError(
                    appContext = appContext,
                    error = error,
                    progressBar = progressBar
                )
            }
        }
    )
}

/**
 * Found cities go into the search list (the same handling as the location-search job); without
 * the hint, list or context views there is nothing to show them in.
 */
suspend fun showSearchResults(
    cities: List<LocationResult>,
    cityFetcher: WeatherSearchAdapter,
    hintView: TextView?,
    resultList: RecyclerView?,
    appContext: Context?,
    progressBar: ProgressBar?
) {
    // Each "?: return" exits before the job is built when a needed view or the context is null.
    // The progress bar alone may stay null.
    val job = AdViewOrLocationJob(
        cities,
        cityFetcher,
        hintView ?: return,
        resultList ?: return,
        appContext ?: return,
        progressBar
    )
    // coroutineScope gives the job a child scope and suspends until the job and anything it
    // launches finish.
    coroutineScope { job(this) }
}

/** A failed search hides the progress bar and tells the user why. */
fun showWeatherError(appContext: Context?, error: Throwable, progressBar: ProgressBar?) {
    // The bar is hidden before the context check, so it clears even when no toast can be shown. A
    // Throwable with no message falls back to its toString.
    progressBar?.visibility = View.GONE
    appContext ?: return
    Toast.makeText(appContext, error.message ?: error.toString(), Toast.LENGTH_LONG).show()
}

suspend fun showLoadingThenSearch(
    repository: ChannelCallback,
    query: String,
    cityFetcher: WeatherSearchAdapter,
    hintView: TextView?,
    resultList: RecyclerView?,
    appContext: Context?,
    progressBar: ProgressBar?
) {
    // This runs on the caller's dispatcher, typically Main from lifecycleScope, before switching
    // to IO.
    progressBar?.visibility = View.VISIBLE
    withContext(Dispatchers.IO) {
        searchCities(
            repository = repository,
            query = query,
            cityFetcher = cityFetcher,
            hintView = hintView,
            resultList = resultList,
            appContext = appContext,
            progressBar = progressBar
        )
    }
}

/**
 * Registers the observer before the loop, so changes made while waiting are signalled. Each Unit
 * received from the channel re-reads ANIMATOR_DURATION_SCALE, with 1f when unset; a setting of 0.5
 * emits 0.5. The loop ends when the channel closes, and the finally block unregisters the observer
 * on normal exit, on error and on cancellation.
 */
suspend fun observeAnimatorScale(
    resolver: ContentResolver,
    uri: Uri,
    observer: ContentObserver,
    emitter: Channel<Unit>,
    context: Context,
    flow: FlowCollector<Float>
) {
    resolver.registerContentObserver(uri, false, observer)
    try {
        for (signal in emitter) {
            // The setting is read through context.contentResolver, not the resolver parameter used
            // for registration.
            val newScale = Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            )
            flow.emit(newScale)
        }
    } finally {
        resolver.unregisterContentObserver(observer)
    }
}
