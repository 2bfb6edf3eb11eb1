/*
 * Holds its WebActivity and writes straight into its progressBar and tv_web_title fields as the
 * WebView reports progress and titles. Each callback then runs the base behaviour.
 */
package common.web.app.client;

import android.view.View;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.welnolio.browser.act.WebActivity;

/**
 * Shows the page's loading progress and title in WebActivity's bar.
 */
public class WebChromeClientImpl extends WebChromeClient {
    private final WebActivity activity;

    public WebChromeClientImpl(WebActivity activity) {
        this.activity = activity;
    }

    /** The progress bar shows while the page loads and hides once it reaches 100. */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Either view may be null in the activity, so both callbacks check before using it.
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(newProgress);
            // Example: a value of 40 keeps the bar visible at 40, and 100 hides it until a later
            // load reports less.
            activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    /** A blank title keeps the one shown. */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (activity.tv_web_title != null && title != null && !title.trim().isEmpty()) {
            activity.tv_web_title.setText(title);
        }
        super.onReceivedTitle(view, title);
    }
}
