/*
 * Pairs an app's display name with its package name.
 */
package com.zentenix.notchscreenview.Models

data class AppItem(
    val appName: String,
    val packageName: String
)
