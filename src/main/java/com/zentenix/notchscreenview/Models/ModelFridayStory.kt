/*
 * Story entry: two title/subtitle pairs, text, two image Ints, a Long duration.
 */
package com.zentenix.notchscreenview.Models

data class ModelFridayStory(
    val title: String,
    val subtitle: String,
    val text1: String,
    val title2: String,
    val subtitle2: String,
    val img: Int,
    val img2: Int,
    val durationMs: Long
)
