/*
 * A mutable pair of a package name and its expand flag.
 */
package com.zentenix.notchscreenview.Models

data class DisablePopupsExpandModelClass(var packageName: String, var isExpand: Boolean)
