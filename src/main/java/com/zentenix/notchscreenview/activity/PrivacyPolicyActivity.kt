package com.zentenix.notchscreenview.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland

/**
 * Shows the privacy policy page (the remote app details' privacy url) inside the app; opened from
 * the premium screen.
 */
class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackPressed() }
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        val url = MyAppIsland.instance?.appDetails?.privacyUrl
        if (!url.isNullOrBlank()) {
            webView.loadUrl(url.trim())
        }
    }
}
