/*
 * Small helpers through which BrowserSnifferPresenter works: click listeners, browser clients,
 * stream consumers and runnables posted to the main thread. Page-load callbacks set the
 * presenter's refresh button, progress bar, navigation state and page state. When a page of
 * another site finishes, its HTML travels from the page's script, through SnifferJsCallback and
 * BrowserRefCallback, into the presenter's contentCache and btSitePageSubject. BtSitePageConsumer
 * takes those pages on to dealBtSiteDoc. Most helpers hold a SoftReference or WeakReference to the
 * owner, browser or fragment, and the runnables read it again when they run.
 */
package com.welnolio.browser.browser

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import androidx.lifecycle.LifecycleOwner
import com.common.lib.util.Utils
import com.quamevan.btso.R
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.link.util.UrlUtils
import com.welnolio.browser.sniffer.core.sogou.SogouUrlBuilder
import com.welnolio.browser.sniffer.presenter.LinkEvent
import com.welnolio.browser.sniffer.ui.SnifferFragment
import com.welnolio.browser.util.AppLogger
import io.reactivex.functions.Consumer
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

/*
 * The helpers of BrowserSnifferPresenter: its click listeners, the browser's clients and the
 * page-HTML callback, the bus and page consumers, and the runnables it posts.
 */

/** The sniffer button and tip: sniff the page shown (or the typed query). */
class SnifferClickListener(private val p: BrowserSnifferPresenter, private val owner: LifecycleOwner) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The sniff always starts; the site panel is added only for a page of another site.
        p.onSnifferClick(owner)
        // a page of a site (not a results page) shows its links in the site panel
        if (UrlUtils.isOtherSite(p.browser?.url)) {
            p.dealBtSiteEvent(SoftReference(owner))
        }
    }
}

/** Reloads the page, or stops it while it is loading (tag 1). */
class RefreshClickListener(private val p: BrowserSnifferPresenter) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The tag is 1 while a page loads, set in onPageStarted and cleared in onPageFinished. The
        // icon changes with it, showing stop during a load and reload otherwise.
        if (p.refreshBtn?.tag == 1) {
            p.browser?.stopLoading()
            p.refreshBtn?.tag = 0
            p.refreshBtn?.setImageResource(R.drawable.ic_reload)
        } else {
            p.browser?.reload()
        }
    }
}

/** The sniff states told on the sniffer EventBus. */
class BdSnifferConsumer(private val p: BrowserSnifferPresenter,
                        private val owner: SoftReference<LifecycleOwner>) : Consumer<LinkEvent> {
    override fun accept(event: LinkEvent) {
        // The owner is passed on as a SoftReference, so this consumer does not keep it strongly
        // reachable.
        p.dealBdSnifferEvent(event, owner)
    }
}

/**
 * The browser's page client: the presenter decides about each address; a finished page of a
 * site is asked for its HTML (sniffer_callback), which the sniffer parses.
 */
class SnifferWebViewClient(private val p: BrowserSnifferPresenter) : WebViewClient() {
    /**
     * The presenter's answer is returned as is; true means the browser view does not load the url
     * itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            p.shouldOverrideUrlLoading(view, url)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Only pages of another site change mPageState; other pages keep the state they had.
        if (UrlUtils.isOtherSite(url)) {
            p.mPageState = BrowserSnifferPresenter.STATE_OTHER_SITE_STARTED
        }
        p.refreshBtn?.tag = 1
        // Marks the load for RefreshClickListener, so the next tap stops the page instead of
        // reloading it.
        p.refreshBtn?.setImageResource(R.drawable.ic_browser_stop)
        p.updateNavBtnState(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        p.refreshBtn?.tag = 0
        p.refreshBtn?.setImageResource(R.drawable.ic_reload)
        // Network images are allowed again once the page has finished loading.
        view?.settings?.setBlockNetworkImage(false)
        p.updateNavBtnState(url)
        if (UrlUtils.isOtherSite(url)) {
            p.mPageState = BrowserSnifferPresenter.STATE_OTHER_SITE_FINISHED
            // The page's whole outerHTML goes to the object named sniffer_callback; the script's
            // return value is not used, so the result callback is null.
            view?.evaluateJavascript("window.sniffer_callback.onHtml(document.documentElement.outerHTML)", null)
        }
    }
}

/** The page load progress on the progress bar, hidden when done. */
class SnifferChromeClient(private val p: BrowserSnifferPresenter) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        p.progressBar?.progress = newProgress
        // INVISIBLE rather than GONE keeps the bar's space in the layout. Progress 100 hides it,
        // and anything lower shows it.
        p.progressBar?.visibility = if (newProgress >= 100) View.INVISIBLE else View.VISIBLE
    }
}

/** Parses a queued page (address, HTML) for its links. */
class BtSitePageConsumer(private val p: BrowserSnifferPresenter) : Consumer<Pair<String, String>> {
    override fun accept(pair: Pair<String, String>) {
        p.dealBtSiteDoc(pair)
    }
}

/**
 * Logs errors of the page-parsing stream.
 */
object BtSitePageErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.e(t)
    }
}

/**
 * The page's JavaScript hands its HTML here (on a browser thread); [callback] takes it on the main
 * thread. [site] names the page when the browser has no address.
 */
class SnifferJsCallback(private val p: BrowserSnifferPresenter, private val browser: SoftReference<WebView?>,
                        private val callback: BrowserRefCallback, private val site: String) {
    @JavascriptInterface
    fun onHtml(html: String?) {
        // A null or empty HTML string is dropped before anything is posted.
        if (html.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post {
            // The address is read when the post runs. If the browser has been collected or has no
            // url, site names the page instead.
            callback.onHtml(browser.get()?.url ?: site, html)
        }
    }
}

/** Keeps the HTML of the page shown and queues it to be parsed. */
class BrowserRefCallback(private val p: BrowserSnifferPresenter, private val browser: SoftReference<WebView?>) {
    fun onHtml(url: String, html: String) {
        // HTML for an empty address, or arriving after the browser was collected, is ignored.
        if (url.isEmpty() || browser.get() == null) return
        p.contentCache = Pair(url, html)
        // The cache is set before the page is queued, so contentCache already holds the page when
        // it is parsed.
        p.btSitePageSubject.onNext(Pair(url, html))
    }
}

/**
 * The query tip of a sniff: "go on" (or no tip shown) sniffs the query as typed, "use the
 * recommended words" shows them to pick one.
 */
class QueryTipCallback(private val q: String, private val p: BrowserSnifferPresenter,
                       private val owner: LifecycleOwner) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only the positive button shows the recommended words; any other button, or no tip at
        // all, sniffs q as typed.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            p.showRecKeywords(q)
        } else {
            p.startSnifferWith(owner, q)
        }
    }
}

/** Shows that the search sniff runs, unless the sniffer panel has told so already. */
class SnifferStartedRunnable(private val p: BrowserSnifferPresenter) : Runnable {
    override fun run() {
        // Nothing is shown once sniffingUrl is null, for example when the sniff was cleared before
        // this post ran.
        if (p.sniffingUrl != null) {
            p.startSnifferAni(false)
            p.showTip(Utils.getApp().getString(R.string.sniffing), true)
        }
    }
}

/** The Sogou results page of a query (built off the main thread). */
class UrlBuildSource(private val p: BrowserSnifferPresenter, private val q: String) : Callable<String> {
    /**
     * Builds the results page of q with SogouUrlBuilder's default config.
     */
    override fun call(): String = SogouUrlBuilder.build(q, SogouUrlBuilder.defaultConfig())
}

/**
 * Starts the sniff on the results page built by UrlBuildSource.
 */
class UrlBuiltConsumer(private val p: BrowserSnifferPresenter, private val owner: LifecycleOwner) : Consumer<String> {
    override fun accept(url: String) {
        p.startSniffer(owner, url)
    }
}

/**
 * Logs a failure to build the results page; no sniff is started then.
 */
object UrlBuildErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.e(t)
    }
}

/** Opens the site panel of the page shown. */
class AddSiteLinksRunnable(private val p: BrowserSnifferPresenter,
                           private val owner: SoftReference<LifecycleOwner>) : Runnable {
    override fun run() {
        // Nothing opens when the owner has been collected or no activity is found for it.
        p.getAct(owner.get())?.let { p.showSiteFg(it.supportFragmentManager) }
    }
}

/** Closes the sniffer panel, unless the browser has moved to another page than [urlOfPage]. */
class CloseSnifferFgRunnable(private val p: BrowserSnifferPresenter, private val context: Context?,
                             private val urlOfPage: String?, private val browser: WebView) : Runnable {
    override fun run() {
        // A null urlOfPage always closes the panel. With urlOfPage A and the browser now showing
        // B, the panel stays open.
        if (urlOfPage == null || urlOfPage == browser.url) {
            p.cancelTask(context)
        }
    }
}

/** The page shown has links: the tip says how many; a tap on it opens the site panel. */
class SiteLinksFoundRunnable(private val p: BrowserSnifferPresenter,
                             private val pageLinks: Pair<String, List<SnifferLink>>) : Runnable {
    override fun run() {
        // A result for a page the browser has left is dropped without changing the state or the
        // tip.
        if (pageLinks.first != p.browser?.url) return
        p.mPageState = BrowserSnifferPresenter.STATE_OTHER_SITE_DONE
        // The tip's number is the size of the page's link list; for example, 3 links fill the
        // string with 3.
        p.showTip(Utils.getApp().getString(R.string.site_links_found, pageLinks.second.size), true)
    }
}

/** A BT link opened in the page: it goes to the downloads. */
class BtLinkRunnable(private val browser: WeakReference<WebView>, private val url: String) : Runnable {
    override fun run() {
        // The title is empty. The site is the page's address, or empty if the browser has been
        // collected.
        BaseActivity.postLink("", url, browser.get()?.url ?: "")
    }
}

/** A jump page carrying a BT link (page, link): the link goes to the downloads. */
class BtUrlRunnable(private val browser: WeakReference<WebView>, private val pair: Pair<String, String>) : Runnable {
    override fun run() {
        // Falls back to the jump page's own address when the browser is gone.
        BaseActivity.postLink("", pair.second, browser.get()?.url ?: pair.first)
    }
}

/** Shows the sniffer panel crawling the results page [url]. */
class SnifferFgRunnable(private val p: BrowserSnifferPresenter, private val owner: SoftReference<LifecycleOwner>,
                        private val url: String) : Runnable {
    override fun run() {
        val act = p.getAct(owner.get()) ?: return
        val fragment = SnifferFragment.newInstance(url)
        // The fragment is placed in fl_site_container and added to the back stack, so Back removes
        // it.
        fragment.addWithBackStack(act.supportFragmentManager, R.id.fl_site_container)
        // A weak reference lets the presenter reach the panel later without keeping it alive.
        p.weakFg = WeakReference(fragment)
    }
}
