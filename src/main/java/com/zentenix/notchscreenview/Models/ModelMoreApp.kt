/*
 * One app listing; rating and installation are kept as strings, not numbers.
 */
package com.zentenix.notchscreenview.Models

data class ModelMoreApp(
    val appName: String,
    val packageName: String,
    val iconUrl: String,
    val playStoreUrl: String,
    val rating: String,
    val installation: String
)
