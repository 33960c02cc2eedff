package com.dravilin.app

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class MapPickerWebViewClient : WebViewClient() {
    /**
     * Returning true cancels every URL load the page starts, including link clicks.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return true // Block navigation away from the map page
    }
}
