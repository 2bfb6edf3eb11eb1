/*
 * Passes every URL the page navigates to, together with the WebView, to WebActivity.interceptor.
 */
package common.web.app.client;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welnolio.browser.act.WebActivity;

/**
 * Lets WebActivity decide about every link the page opens: downloads, other apps' schemes, or
 * loading it in place.
 */
public class WebViewClientImpl extends WebViewClient {
    private final WebActivity activity;

    public WebViewClientImpl(WebActivity activity) {
        this.activity = activity;
    }

    /** True when the activity handled url itself, so the WebView does not load it. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself; only the String form of this
        // callback is overridden.
        return activity.interceptor(url, view);
    }
}
