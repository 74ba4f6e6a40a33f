package weather.ui

import com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService
import config.WeatherConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import server.LocalApiServer
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services of the weather and place lookups. All of them use
 * WeatherConfig.apiBaseUrl; the client hands requests for the local stand-in host to
 * LocalApiServer.
 */
object ApiClient {

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(LocalApiServer)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    fun retrofit(baseUrl: String = WeatherConfig.apiBaseUrl): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /** Place search by name (and the reverse lookup) used by the city search screens. */
    val geoCodingService: LocationApiService by lazy {
        retrofit().create(LocationApiService::class.java)
    }
}
