package com.zentenix.notchscreenview.Models

/** One entry of the language list: display name, locale code and flag drawable. */
data class LanguageModel(
    val languageName: String,
    val languageCode: String,
    val flagResId: Int,
)
