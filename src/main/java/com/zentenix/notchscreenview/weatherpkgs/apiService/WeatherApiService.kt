package com.zentenix.notchscreenview.weatherpkgs.apiService

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Forecast endpoint: current conditions, the next hours and the day's sunrise/sunset for one
 * coordinate. Field lists name the values wanted in each section.
 */
interface WeatherApiService {
    @GET("v1/forecast")
    suspend fun getWeather(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("hourly") hourly: String,
        @Query("current") current: String,
        @Query("daily") daily: String,
        @Query("timezone") timezone: String,
        @Query("forecast_hours") forecastHours: Int
    ): WeatherData
}
