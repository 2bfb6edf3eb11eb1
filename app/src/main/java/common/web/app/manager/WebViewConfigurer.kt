/*
 * Turns on JavaScript, DOM storage and pinch zoom in the WebView's own settings, which apply to
 * the loads that follow.
 */
package common.web.app.manager

import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

/**
 * Gives an in-app web page the settings ordinary mobile sites need.
 */
object WebViewConfigurer {
    fun configure(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Lays the page out at its own viewport width, zoomed to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            // Hides the on-screen zoom buttons while pinch zoom stays on.
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }
}
