package com.zentenix.notchscreenview.languageutils

/**
 * The language-aware text view lives in customthemeviews; code that imports it from languageutils
 * gets the same class (layouts name the customthemeviews one).
 */
typealias MyLanguageTextView = com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
