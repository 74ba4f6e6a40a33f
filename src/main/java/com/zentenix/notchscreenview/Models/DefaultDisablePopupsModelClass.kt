/*
 * Holds a package name with lists of channel IDs, names and importance values; the lists stay
 * mutable.
 */
package com.zentenix.notchscreenview.Models

data class DefaultDisablePopupsModelClass(val packageName : String,   val channelsId: ArrayList<String>,
                                          val channelsName: ArrayList<String>,
                                          val importance: ArrayList<Int>
)
