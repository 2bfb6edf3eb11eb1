/*
 * Hosts a web page inside a WebView, taking the page title and URL from the launching intent's
 * "title" and "url" extras. onCreate binds the views, wires the back and reload buttons, then
 * calls initWebView. initWebView either shows the no-network panel or configures the WebView,
 * installs new chrome and view clients and loads the URL. interceptor decides whether a URL is
 * downloaded, left to the WebView or opened by another app. onDestroy clears and destroys the
 * WebView.
 */
package com.welnolio.browser.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.base.util.UrlMatcher;
import common.lib.base.util.SnackbarUtils;
import common.web.app.client.WebViewClientImpl;
import common.web.app.client.WebChromeClientImpl;
import common.web.app.manager.WebViewConfigurer;

import com.quamevan.btso.R;
import com.quamevan.player.common.AppUtil;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ViewUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class WebActivity extends BaseActivity {

    @BindView(R.id.web_browser)
    public WebView webView;

    @BindView(R.id.rl_no_net_work)
    public RelativeLayout rl_no_net_work;

    @BindView(R.id.tv_web_title)
    public TextView tv_web_title;

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    @BindView(R.id.imgbt_back_web)
    public ImageButton imgbt_back_web;

    @BindView(R.id.imgbt_reload)
    public ImageButton imgbt_reload;

    public WebChromeClient webChromeClient;

    private void initWebView() {
        // With no network it returns before any client is installed, so on a first run
        // webChromeClient stays null; onDestroy checks for that.
        if (!NetUtil.Companion.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            rl_no_net_work.setVisibility(View.VISIBLE);
            tv_web_title.setText(TextUtil.getString(R.string.no_net_connected));
            return;
        } else {
            webView.setVisibility(View.VISIBLE);
            rl_no_net_work.setVisibility(View.GONE);
            // The caller's "title" replaces the no-network text until the page reports its own.
            tv_web_title.setText(getIntent().getStringExtra("title"));
        }
        // Settings and clients go on before the load, so the first page already gets them.
        WebViewConfigurer.INSTANCE.configure(webView);
        setWebChromeClient(webView);
        seWebViewClient(webView);
        String url = getIntent().getStringExtra("url");
        // With an empty url nothing loads, but the clients are already installed.
        if (!TextUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void setWebChromeClient(WebView webView) {
        webChromeClient = new WebChromeClientImpl(this);
        webView.setWebChromeClient(webChromeClient);
    }

    public boolean interceptor(String url, WebView view) {
        // A URL that UrlMatcher accepts is downloaded, not navigated to, and a notice names the
        // file by the last segment of the URL's path.
        if (UrlMatcher.INSTANCE.matches(url, "")) {
            new AppUtil().startDownload(this, url);
            List<String> params = Uri.parse(url).getPathSegments();
            if (params != null && params.size() > 0) {
                SnackbarUtils.show(webView, params.get(params.size() - 1) + "已在后台开始下载！", 1);
            }
            return true;
        }
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        try {
            // Only http and https URLs with a hit-test result return false and stay in the
            // WebView; every other URL goes to an external VIEW intent.
            if ((url.startsWith("http:") || url.startsWith("https:")) && hitTestResult != null) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // ignore failures to open the URL externally
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        ViewUtils.bindViews(this, this);
        imgbt_back_web.setOnClickListener(v -> {
            // Steps back through the WebView's history first, and closes the activity only when no
            // page is left.
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
        imgbt_reload.setOnClickListener(v -> {
            // Reload runs initWebView again, which reloads the intent's url rather than the
            // current page and installs new clients; with no network the tap does nothing.
            if (NetUtil.Companion.isNetworkAvailable(this)) {
                initWebView();
            }
        });
        initWebView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // destroy() runs last because the WebView can't be used after it, and
            // super.onDestroy() follows.
            webView.clearCache(true);
            if (webChromeClient != null) {
                webChromeClient.onCloseWindow(webView);
            }
            webView.clearFormData();
            webView.clearHistory();
            webView.destroy();
        }
        super.onDestroy();
    }


    public void seWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClientImpl(this));
    }
}
