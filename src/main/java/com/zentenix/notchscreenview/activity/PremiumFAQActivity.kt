package com.zentenix.notchscreenview.activity

/**
 * FAQ opened from the premium deal screens ("FAQ" button): the same question rows as the FAQ
 * screen.
 */
class PremiumFAQActivity : FAQActivity()
