/*
 * Connects a browser screen to link sniffing. When the lifecycle owner is created, it binds views
 * and click listeners, subscribes to the shared EventBus for sniffer events on the main thread,
 * and sets up a subject that handles page HTML on the io scheduler. It also installs the WebView
 * and Chrome clients and a JavaScript callback. A click runs through onSnifferClick, then
 * startSniffer, then either the search-engine path that shows the sniffer fragment, or a (url,
 * html) push that dealBtSiteDoc turns into a SniffResult on the EventBus. Fragment work requested
 * while paused is parked in runnables that onResume posts. mPageState is shared across threads and
 * steers both startSniffer and onBackPressed.
 */
package com.welnolio.browser.browser

import android.content.Context
import android.os.Handler
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.common.lib.util.Utils
import com.quamevan.btso.R
import com.google.android.material.snackbar.Snackbar
import com.tencent.smtt.sdk.WebView
import com.welnolio.browser.base.BaseFragment
import com.welnolio.browser.sniffer.core.HtmlParser
import com.welnolio.browser.sniffer.core.ParserConfig
import com.welnolio.browser.link.util.UrlUtils
import com.welnolio.browser.sniffer.core.analytics.Analytics
import com.welnolio.browser.sniffer.core.baidu.BaiduUrlBuilder
import com.welnolio.browser.sniffer.core.duoji.DuojiUrlBuilder
import com.welnolio.browser.sniffer.core.sm.SmUrlBuilder
import com.welnolio.browser.sniffer.core.sogou.SogouUrlBuilder
import com.welnolio.browser.sniffer.model.SniffResult
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.sniffer.presenter.EventBus
import com.welnolio.browser.sniffer.presenter.LinkEvent
import com.welnolio.browser.sniffer.ui.SiteLinksFragment
import com.welnolio.browser.sniffer.ui.SnifferFragment
import com.welnolio.browser.util.AppLogger
import com.welnolio.browser.util.KeyboardUtils
import com.welnolio.browser.util.PermissionUtils

import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

import kotlin.Pair

import org.jsoup.Jsoup

/**
 * Lifecycle callbacks come from BrowserBasePresenter, so onCreate must run before any sniff call;
 * until then every view field is null and all the safe calls do nothing.
 */
class BrowserSnifferPresenter : BrowserBasePresenter() {

    /**
     * Codes in the 100s are the search-sniffing event states handled by dealBdSnifferEvent, 200
     * marks a page resolved by resolveBtUrl, and the 300s track a non-engine site through its
     * load. The ENGINE_SP_POS values are the engine spinner positions that buildUrl maps to URL
     * builders.
     */
    companion object {
        const val STATE_NONE = 0
        const val STATE_BD_SEARCH = 100
        const val STATE_BD_SEARCH_ING = 101
        const val STATE_BD_SEARCH_ERR = 102
        const val STATE_BD_SEARCH_PROGRESS = 103
        const val STATE_BD_SEARCH_DONE = 104
        const val STATE_BD_SEARCH_CLEAR = 105
        const val STATE_BD_CHANGE_ENGINE = 106
        const val STATE_BD_SEARCH_KEYWORD = 107
        const val STATE_SITE_STOP_AND_SNIFF = 108
        const val STATE_ENGINE_SEARCH_SET = 109
        const val STATE_BT_LINK = 200
        const val STATE_OTHER_SITE = 300
        const val STATE_OTHER_SITE_INIT = 301
        const val STATE_OTHER_SITE_STARTED = 302
        const val STATE_OTHER_SITE_FINISHED = 303
        const val STATE_OTHER_SITE_DONE = 304
        const val STATE_OTHER_SITE_ERR = 305

        const val ENGINE_SP_POS_SM = 0
        const val ENGINE_SP_POS_BAIDU = 1
        const val ENGINE_SP_POS_SOGOU = 2
        const val ENGINE_SP_POS_DUOJI = 3
    }

    /**
     * Carries (page URL, html) pairs. An empty html string asks dealBtSiteDoc to reuse cached
     * links or cached content for that URL instead of new markup.
     */
    internal val btSitePageSubject = PublishSubject.create<Pair<String, String>>()
    /**
     * Subscription to btSitePageSubject. It is disposed in onDestroy and, in some states, in
     * onBackPressed.
     */
    private var dp: Disposable? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * every posted runnable runs there.
     */
    private val handler = Handler()

    val pgInterpolator = DecelerateInterpolator()

    /**
     * Exposes ProgressBar.progress as an int Property, so animation APIs that accept a Property
     * can drive it. Reads return the bar's current progress.
     */
    private val VISUAL_PROGRESS = object : IntProperty<ProgressBar>("visual_progress") {
        override fun setIntValue(o: ProgressBar, value: Int) {
            o.progress = value
        }

        override fun get(o: ProgressBar): Int = o.progress
    }

    /**
     * Last search-sniff state recorded by dealBdSnifferEvent. clearSnifferState resets it to
     * STATE_NONE.
     */
    private var bdSnifferState = 0
    /**
     * EventBus subscription. setBdPageSniffer disposes it before replacing it, so at most one
     * subscription from here is live.
     */
    private var disposable: Disposable? = null
    /**
     * Pending off-thread URL build from startSnifferWith. It is disposed before each new build, so
     * a stale result never starts a sniff.
     */
    var urlBuilderDisposable: Disposable? = null
    /**
     * URL handed to the search-engine sniffer. It is nulled whenever sniffing is cancelled, closed
     * or cleared.
     */
    var sniffingUrl: String? = null
    private var snifferBtn: ImageButton? = null

    internal var progressBar: ProgressBar? = null
    /**
     * Cleared on each navigation that shouldOverrideUrlLoading lets through.
     */
    private var progressChangeFlag = false
    private var associationWrapper: ViewGroup? = null
    private var navBefore: ImageButton? = null
    private var navNext: ImageButton? = null

    private var tip: TextView? = null
    private var tipBg: View? = null
    private var autoCancelSnackBar: Snackbar? = null
    /**
     * Held weakly so the presenter does not keep a removed fragment alive. Callers re-show it only
     * when it is still added but hidden.
     */
    var weakFg: WeakReference<SnifferFragment>? = null
    /**
     * Replaced with a new instance on every showSiteFg call.
     */
    var linksFg: SiteLinksFragment? = null

    /**
     * Pending SnifferFgRunnable. It is kept only while paused and posted once by onResume.
     */
    private var btRunnable: Runnable? = null
    /**
     * Pending AddSiteLinksRunnable. It follows the same park-while-paused rule as btRunnable; a
     * newer request overwrites an older one.
     */
    private var bdRunnable: Runnable? = null
    /**
     * The one delayed site-fragment add that is still pending. showSiteFg removes it before
     * scheduling another.
     */
    private var showSiteFgRunnable: ShowSiteFgRunnable? = null

    /**
     * Last parse result as (page URL, links). dealBtSiteDoc reposts it without reparsing when the
     * same URL arrives with empty html.
     */
    private var btLinks: Pair<String, List<SnifferLink>>? = null
    /**
     * Title of the last parsed document. Every SniffResult posted from here carries it, including
     * the empty result posted on errors.
     */
    private var title: String? = null
    /**
     * Fallback (URL, html) pair. dealBtSiteDoc parses it when a request for the same URL comes
     * with empty html and no cached links.
     */
    internal var contentCache: Pair<String, String>? = null

    /**
     * True only between onResume and onPause. While false, fragment-showing runnables are stored
     * instead of posted.
     */
    private var isNotPause = false

    /**
     * Volatile so a state written on one thread is visible to reads on another. Values are the
     * companion STATE codes.
     */
    @Volatile
    internal var mPageState = 0

    /**
     * Views are looked up before listeners are attached, and the refresh button starts disabled.
     * updateNavBtnState enables it once a navigation reports a non-empty URL.
     */
    override fun onCreate(@NonNull owner: LifecycleOwner) {
        super.onCreate(owner)
        // init views
        snifferBtn = findViewById(owner, R.id.btn_sniffer)
        associationWrapper = findViewById(owner, R.id.cl_associations_wrapper)
        progressBar = findViewById(owner, R.id.pb_browser)
        navBefore = findViewById(owner, R.id.ib_nav_before)
        navNext = findViewById(owner, R.id.ib_nav_next)
        refreshBtn = findViewById(owner, R.id.ib_refresh)
        tip = findViewById(owner, R.id.tv_sniffer_state_tip)
        tipBg = findViewById(owner, R.id.tv_sniffer_state_tip_bg)
        // click handler
        val taskHandler = SnifferClickListener(this, owner)
        tipBg?.setOnClickListener(taskHandler)
        tip?.setOnClickListener(taskHandler)
        snifferBtn?.setOnClickListener(taskHandler)
        // init sniffer service
        refreshBtn?.isEnabled = false
        refreshBtn?.setOnClickListener(RefreshClickListener(this))
        setBdPageSniffer(owner)
        setHtmlLoader()
        setBtSiteHtmlSniffer()
        setBrowserClient()
        startSnifferAni(true)
    }

    /**
     * The owner is held through a SoftReference, so the subscription does not strongly pin it.
     * Disposing first prevents two consumers from handling each event. The class simple name is
     * passed as the subscription key, and events are delivered on the main thread.
     */
    private fun setBdPageSniffer(owner: LifecycleOwner) {
        val ref = SoftReference(owner)
        disposable?.dispose()
        disposable =
                EventBus.instance.subscribe(BdSnifferConsumer(this, ref), BrowserSnifferPresenter::class.java.simpleName, AndroidSchedulers.mainThread())
    }

    private fun setBrowserClient() {
        browser?.setWebViewClient(SnifferWebViewClient(this))
        setChromeClient()
    }

    private fun setChromeClient() {
        browser?.setWebChromeClient(SnifferChromeClient(this))
    }

    /**
     * Pairs are handled on the io scheduler. LATEST backpressure keeps only the newest pending
     * pair while the consumer is busy, so rapid pushes for several pages parse just the last one.
     */
    private fun setBtSiteHtmlSniffer() {
        dp = btSitePageSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(Schedulers.io())
                .subscribe(BtSitePageConsumer(this), BtSitePageErrorConsumer)
    }

    /**
     * Maps the spinner position to a builder. A missing spinner becomes -1, and any unmapped
     * position falls back to Baidu. For example, position 2 uses Sogou with its default config,
     * while position 7 or no spinner uses Baidu.
     */
    fun buildUrl(query: String): String {
        return engineSpinner.let { spinner ->
            when (spinner?.selectedItemPosition ?: -1) {
                ENGINE_SP_POS_SM -> SmUrlBuilder.build(query)
                ENGINE_SP_POS_BAIDU -> BaiduUrlBuilder.build(query)
                ENGINE_SP_POS_SOGOU -> SogouUrlBuilder.build(query, SogouUrlBuilder.defaultConfig())
                ENGINE_SP_POS_DUOJI -> DuojiUrlBuilder.build(query)
                else -> BaiduUrlBuilder.build(query)
            }
        } ?: BaiduUrlBuilder.build(query)
    }

    /**
     * Synchronized so concurrent callers cannot interleave the cancel-and-replace steps. A pending
     * add is removed, any added fragment is closed, and a fresh fragment is added 500 ms later
     * through the handler.
     */
    @Synchronized
    fun showSiteFg(fm: FragmentManager) {
        showSiteFgRunnable?.let { handler.removeCallbacks(it) }
        if (linksFg != null && linksFg!!.isAdded) {
            linksFg?.closeAndPop()
        }
        linksFg = SiteLinksFragment()
        showSiteFgRunnable = ShowSiteFgRunnable(fm, linksFg!!)
        showSiteFgRunnable?.let { handler.postDelayed(it, 500) }
    }

    /**
     * Registers the callback under the JavaScript name sniffer_callback, so scripts in loaded
     * pages can call into it. The browser is passed softly referenced.
     */
    private fun setHtmlLoader() {
        val wrBrowser = SoftReference(browser)
        browser?.addJavascriptInterface(
                SnifferJsCallback(
                        this,
                        wrBrowser,
                        BrowserRefCallback(this, wrBrowser), ""
                ), "sniffer_callback"
        )
    }

    /**
     * isAct true plays the initial animation with the interpolator defined in the resource. False
     * plays the working animation with a linear interpolator for constant speed. onCreate uses
     * true; the STATE_BD_SEARCH_ING event uses false.
     */
    internal fun startSnifferAni(isAct: Boolean) {
        val sniffingAnimation = AnimationUtils.loadAnimation(
                snifferBtn?.context,
                if (isAct) R.anim.sniffer_btn_act_init else R.anim.sniffer_btn_act_working
        )
        if (!isAct) {
            sniffingAnimation.interpolator = LinearInterpolator()
        }
        snifferBtn?.animation = sniffingAnimation
        snifferBtn?.startAnimation(sniffingAnimation)
    }

    /**
     * Sniffing the current page wins unless isRefresh is true or null; in those cases the browser
     * URL is skipped and the query path is used. A hidden but added sniffer fragment is just shown
     * again rather than restarted. If neither a page URL nor a non-blank query produces a result,
     * a "please input query" message is shown.
     */
    internal fun onSnifferClick(
            owner: LifecycleOwner,
            isRefresh: Boolean? = false
    ) {
        if (owner.lifecycle.currentState === Lifecycle.State.DESTROYED) return
        searchView?.let { KeyboardUtils.hide(it) }
        // the current page is sniffed first, otherwise the typed query is used
        val handled = browser?.let { if (isRefresh == false) it else null }
                ?.url?.let { pUrl ->
                    val fragment = weakFg?.get()
                    if (fragment != null && fragment.isHidden && fragment.isAdded) {
                        fragment.activity?.supportFragmentManager?.beginTransaction()?.show(fragment)?.commit()
                    } else {
                        startSniffer(owner, pUrl)
                        // Unit makes this branch non-null, so the elvis fallback to the typed
                        // query is not taken once a sniff has started.
                        Unit
                    }
                }
                ?: searchView?.query?.takeIf { q -> !q.isBlank() }
                        ?.let {
                            val q = it.toString()
                            // Text that Analytics does not treat as a search URL first goes
                            // through a confirmation dialog. Its callback carries the query and
                            // owner for a later start.
                            if (!Analytics.isSearchUrl(q)) {
                                // Without a context the dialog cannot be shown, so the whole click
                                // is abandoned without the empty-input message.
                                val context = searchView?.context ?: return
                                showQueryTipDialog(context, QueryTipCallback(q, this, owner))
                            } else {
                                startSnifferWith(owner, q)
                            }
                            // Returning Unit marks the query as handled even when only the dialog
                            // was shown.
                            Unit
                        }
        if (handled == null) {
            PermissionUtils.showMessage(getAct(owner)!!, Utils.getApp().getString(R.string.please_input_query))
        }
    }

    fun setQuery(keyWord: String, submit: Boolean) {
        searchView?.setQuery(keyWord, submit)
    }

    /**
     * Back and forward buttons follow the WebView history each time. The refresh button is only
     * ever enabled here, never disabled.
     */
    fun updateNavBtnState(url: String?) {
        navBefore?.isEnabled = browser?.canGoBack() ?: false
        navNext?.isEnabled = browser?.canGoForward() ?: false
        if (!url.isNullOrEmpty()) {
            refreshBtn?.isEnabled = true
        }
    }

    /**
     * With setVisible false only the text changes, so progress updates do not reveal a tip that
     * hideTip or clearSnifferState hid.
     */
    fun showTip(tipTxt: String, setVisible: Boolean = false) {
        if (setVisible) {
            tipBg?.visibility = View.VISIBLE
            tip?.visibility = View.VISIBLE
        }
        tip?.text = tipTxt
    }

    fun hideTip() {
        tipBg?.visibility = View.INVISIBLE
        tip?.visibility = View.INVISIBLE
    }

    /**
     * Calls for a destroyed owner are ignored. URLs from which UrlUtils extracts a query go to the
     * search-engine sniffer, or re-show a hidden fragment. Any other URL stops EventBus sniffing
     * and clears the target. It then pushes (url, "") into btSitePageSubject only when the page
     * has reached STATE_OTHER_SITE_FINISHED.
     */
    fun startSniffer(
            owner: LifecycleOwner,
            url: String
    ) {
        if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            if (UrlUtils.extractQuery(url) != null) {
                val fragment = weakFg?.get()
                if (fragment != null && fragment.isHidden && fragment.isAdded) {
                    fragment.activity?.supportFragmentManager
                            ?.beginTransaction()
                            ?.show(fragment)
                            ?.commit()
                } else {
                    startSearchEngineSniffer(owner, url)
                }
            } else {
                sniffingUrl = null
                EventBus.instance.stopSniffing()
                EventBus.instance.setSniffingTarget(null)
                if (mPageState == STATE_OTHER_SITE_FINISHED) {
                    // The empty html tells dealBtSiteDoc to use cached links or cached content for
                    // this URL.
                    btSitePageSubject.onNext(Pair(url, ""))
                }
            }
        }
    }

    /**
     * Stores the URL as sniffingUrl and reloads only when it differs from the page already shown.
     * It then pauses WebView timers, hides the keyboard and suggestions, and moves focus to the
     * refresh button. Finally it shows the sniffer fragment and posts SnifferStartedRunnable 500
     * ms later.
     */
    private fun startSearchEngineSniffer(
            owner: LifecycleOwner,
            query: String
    ) {
        sniffingUrl = query
        if (query != browser?.url) {
            queryLoad(query)
        }
        // WebView.pauseTimers pauses JavaScript timers for all WebViews in the process, not just
        // this one.
        browser?.pauseTimers()
        searchView?.let { KeyboardUtils.hide(it) }
        associationWrapper?.visibility = View.INVISIBLE
        searchView?.clearFocus()
        refreshBtn?.requestFocus()
        showSnifferFg(query, owner)
        showOnceSnackTip(
                owner, Utils.getApp().getString(R.string.what_is_sniffer), "what_is_sniffer"
        )
        handler.postDelayed(SnifferStartedRunnable(this), 500)
    }

    /**
     * Position 2 (ENGINE_SP_POS_SOGOU) builds its URL through UrlBuildSource on the io scheduler
     * and continues on the main thread. Every other position builds synchronously with buildUrl
     * and sniffs at once.
     */
    fun startSnifferWith(owner: LifecycleOwner, url: String) {
        urlBuilderDisposable?.dispose()
        if (engineSpinner?.selectedItemPosition == 2) {
            urlBuilderDisposable = Single.fromCallable(UrlBuildSource(this, url))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            UrlBuiltConsumer(this, owner),
                            UrlBuildErrorConsumer
                    )
            return
        }
        startSniffer(owner, buildUrl(url))
    }

    /**
     * While paused, the runnable waits in bdRunnable for the next onResume. Only the latest
     * request survives, because each call overwrites it.
     */
    fun dealBtSiteEvent(weakOwner: SoftReference<LifecycleOwner>) {
        AppLogger.log("Add SiteLinksFragment")
        bdRunnable = AddSiteLinksRunnable(this, weakOwner)
        if (isNotPause) {
            bdRunnable?.let { handler.post(it) }
            bdRunnable = null
        }
    }

    /**
     * Applies one EventBus sniffer event to the tip, the sniffer button and bdSnifferState.
     * Progress, done and engine-change events act only when their data is an Int. Search-set and
     * keyword events act only when their data is a String.
     */
    fun dealBdSnifferEvent(
            event: LinkEvent,
            weakOwner: SoftReference<LifecycleOwner>
    ) {
        when (event.state) {
            STATE_BD_SEARCH_ING -> {
                if (weakOwner.get() != null) {
                    startSnifferAni(false)
                }
                showTip(Utils.getApp().getString(R.string.sniffing), true)
                bdSnifferState = STATE_BD_SEARCH_ING
            }
            STATE_BD_SEARCH_PROGRESS -> {
                (event.data as? Int)?.let { progress ->
                    showTip(
                            Utils.getApp().getString(
                                    R.string.sniffer_in_pg,
                                    progress
                            )
                    )
                }
                // Progress keeps the state at STATE_BD_SEARCH_ING, so a progress event arriving
                // first still counts as searching.
                bdSnifferState = STATE_BD_SEARCH_ING
            }
            STATE_BD_SEARCH_ERR -> {
                showTip(Utils.getApp().getString(R.string.sniffing_end))
                snifferBtn?.clearAnimation()
                bdSnifferState = STATE_BD_SEARCH_ERR
            }
            STATE_BD_SEARCH_DONE -> {
                (event.data as? Int)?.let { size ->
                    showTip(
                            Utils.getApp().getString(
                                    R.string.sniffing_end,
                                    size
                            )
                    )
                }
                snifferBtn?.clearAnimation()
                bdSnifferState = STATE_BD_SEARCH_DONE
            }
            STATE_BD_CHANGE_ENGINE -> {
                (event.data as? Int)?.let { position ->
                    engineSpinner?.setSelection(
                            position
                    )
                }
            }
            // Stopping the load frees the page. No sniff is started by this event.
            STATE_SITE_STOP_AND_SNIFF -> browser?.stopLoading()
            // Closes the sniffer fragment immediately, then restarts sniffing with the event's
            // query through startSnifferWith.
            STATE_ENGINE_SEARCH_SET -> {
                event.data?.let {
                    closeSnifferFg(
                            getAct(weakOwner.get()),
                            true
                    )
                    (event.data as? String)?.let { q ->
                        weakOwner.get()?.let { owner ->
                            startSnifferWith(owner, q)
                        }
                    }
                }
            }
            // Null data always clears. String data clears only when it equals the current browser
            // URL. Non-String data compares as null, so it clears only when the browser has no
            // URL.
            STATE_BD_SEARCH_CLEAR -> {
                var clear = true
                if (event.data != null) {
                    clear = (event.data as? String) == browser?.url
                }
                if (clear) {
                    sniffingUrl = null
                    clearSnifferState()
                }
            }
            // Closes the fragment, places the keyword without submitting, and saves it to history.
            // onSnifferClick with isRefresh true then sniffs that keyword instead of the current
            // page.
            STATE_BD_SEARCH_KEYWORD -> {
                event.data?.let {
                    (event.data as? String)?.let { keyword ->
                        weakOwner.get()?.let { owner ->
                            closeSnifferFg(
                                    getAct(owner),
                                    true
                            )
                            setQuery(keyword, false)
                            saveSearchHis(keyword)
                            onSnifferClick(owner, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks in order: cached links for the same URL on empty html are reposted without parsing;
     * cached content for the same URL on empty html is parsed; non-empty html is parsed. Empty
     * html with no matching cache posts nothing. Any exception, including a failed page fetch,
     * posts an empty result carrying the last title.
     */
    fun dealBtSiteDoc(pair: Pair<String, String>) {
        try {
            when {
                pair.second.isEmpty() && btLinks != null && btLinks?.second?.isNotEmpty() == true && btLinks?.first == pair.first -> {
                    EventBus.instance.post(
                            SniffResult(
                                    pair.first,
                                    0,
                                    title,
                                    btLinks?.second ?: emptyList()
                            )
                    )
                }
                pair.second.isEmpty() && contentCache != null && contentCache?.second?.isNotEmpty() == true && contentCache?.first == pair.first -> parseContent(
                        pair.first,
                        contentCache?.second!!
                )
                pair.second.isNotEmpty() -> parseContent(
                        pair.first,
                        pair.second
                )
            }
        } catch (e: Exception) {
            EventBus.instance.post(SniffResult(pair.first, 0, title, emptyList()))
        }
    }

    /**
     * Nothing happens without a browser. Immediate mode cancels synchronously. Otherwise the close
     * runs later on the handler with the page URL and browser.
     */
    private fun closeSnifferFg(
            act: Context?,
            immediate: Boolean = false,
            urlOfPage: String? = null
    ) {
        browser?.let {
            if (immediate) {
                sniffingUrl = null
                cancelTask(act)
            } else {
                handler.post(CloseSnifferFgRunnable(this, act, urlOfPage, it))
            }
        }
    }

    /**
     * Parses the markup and records its title. If the document has no links, it fetches each page
     * URL that Analytics.pageUrls returns for the document with a blocking Jsoup request and
     * collects their links. For example, two fetched pages yielding 3 and 0 links store 3 links in
     * btLinks. The result is always posted. Site-link UI is posted only when links exist and
     * audited() holds.
     */
    private fun parseContent(
            pageUrl: String,
            html: String
    ) {
        val doc = HtmlParser().parse(html)
        AppLogger.log("parsed bt site", doc.title())
        this.title = doc.title()
        val docLinks = Analytics.extractLinks(doc)
        btLinks = if (docLinks.isEmpty()) {
            val pageLinks = mutableListOf<SnifferLink>()
            Analytics.pageUrls(pageUrl, doc, 1)
                    .forEach { p ->
                        pageLinks += Jsoup.connect(p)
                                .headers(mapOf(ParserConfig.requestPair()))
                                .get()
                                .let { Analytics.extractLinks(it) }.takeIf { l -> l.isNotEmpty() }
                                ?: emptyList()
                    }
            // docLinks must be a mutable list for this append.
            docLinks += pageLinks
            Pair(pageUrl, pageLinks)
        } else {
            Pair(pageUrl, docLinks)
        }
        btLinks!!.let { pairPageLinks ->
            EventBus.instance.post(
                    SniffResult(
                            pageUrl,
                            0,
                            title,
                            pairPageLinks.second
                    )
            )
            if (pairPageLinks.second.size > 0 && audited()) {
                handler.post(SiteLinksFoundRunnable(this, pairPageLinks))
            }
        }
    }

    /**
     * True means the URL was handed to a runnable on the handler, so shouldOverrideUrlLoading
     * cancels the WebView load. Only a direct bt link changes mPageState, to STATE_BT_LINK. False
     * means neither UrlUtils check matched.
     */
    private fun resolveBtUrl(wrBrowser: WeakReference<WebView>, url: String): Boolean {
        when {
            UrlUtils.isBtLink(url) -> {
                mPageState = STATE_BT_LINK
                handler.post(BtLinkRunnable(wrBrowser, url))
                return true
            }
            else -> UrlUtils.extractBtUrl(url)?.let { pair ->
                handler.post(BtUrlRunnable(wrBrowser, pair))
                return true
            }
        }
        return false
    }

    /**
     * Stops any current load before starting the new one. Network images are blocked for the new
     * page. UrlUtils.isOtherSite URLs enter STATE_OTHER_SITE_INIT. Refresh tag 1 with the stop
     * icon marks the button as stopping a load.
     */
    internal fun queryLoad(pUrl: String) {
        // cancel loading current
        browser?.stopLoading()

        loadUrl(pUrl)
        browser?.settings?.setBlockNetworkImage(true)
        if (UrlUtils.isOtherSite(pUrl)) {
            mPageState = STATE_OTHER_SITE_INIT
        }
        refreshBtn?.tag = 1
        refreshBtn?.setImageResource(R.drawable.ic_browser_stop)
    }

    /**
     * Clears the tip, animation and state, then closes the sniffer fragment immediately if it is
     * still referenced.
     */
    fun cancelTask(context: Context?) {
        sniffingUrl = null
        clearSnifferState()
        weakFg?.get()?.let { fg ->
            fg.closeAndPopImmediate()
        }
    }

    /**
     * The owner is soft-referenced inside the runnable. While paused, the runnable is kept for
     * onResume instead of posted.
     */
    internal fun showSnifferFg(
            bundleStr: String,
            owner: LifecycleOwner
    ) {
        val ref = SoftReference(owner)
        btRunnable = SnifferFgRunnable(this, ref, bundleStr)
        if (isNotPause) {
            btRunnable?.let { handler.post(it) }
            btRunnable = null
        }
    }

    /**
     * Resets only the visible sniff state and bdSnifferState. Subscriptions and sniffingUrl are
     * left as they are.
     */
    internal fun clearSnifferState() {
        tipBg?.visibility = View.INVISIBLE
        tip?.visibility = View.INVISIBLE
        bdSnifferState = STATE_NONE
        snifferBtn?.clearAnimation()
    }

    /**
     * Returning true cancels the WebView navigation; false lets it load. Checks run in order:
     * intent URLs are cancelled. Query URLs load and set STATE_BD_SEARCH with the query shown
     * unsubmitted. URLs resolved by resolveBtUrl and blocked URLs are cancelled. Anything else
     * loads.
     */
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        AppLogger.log(
                ">>> browser visible:",
                "shouldOverrideUrlLoading",
                url
        )
        return when {
            UrlUtils.isIntentUrl(url) -> true
            // updateNavBtnState returns Unit, so the let result is non-null exactly when a query
            // was extracted.
            UrlUtils.extractQuery(url)?.let { q ->
                progressChangeFlag = false
                mPageState = STATE_BD_SEARCH
                setQuery(q, false)
                updateNavBtnState(url)
            } != null -> false
            resolveBtUrl(
                    WeakReference(view),
                    url
            ) -> true
            UrlUtils.isBlocked(url) -> true
            else -> {
                // Navigation to the URL already shown marks the page as STATE_OTHER_SITE.
                if (url == browser?.url) {
                    progressChangeFlag = false
                    mPageState = STATE_OTHER_SITE
                }
                progressChangeFlag = false
                updateNavBtnState(url)
                false
            }
        }
    }

    /**
     * Runnables parked while paused are posted once and then dropped, so each runs at most one
     * time.
     */
    override fun onResume(@NonNull owner: LifecycleOwner) {
        browser?.onResume()
        browser?.resumeTimers()

        isNotPause = true
        bdRunnable?.let { handler.post(it) }
        bdRunnable = null
        btRunnable?.let { handler.post(it) }
        btRunnable = null
    }

    /**
     * Clearing isNotPause first makes fragment requests arriving from now on wait for onResume.
     */
    override fun onPause(@NonNull owner: LifecycleOwner) {
        isNotPause = false
        browser?.onPause()
        browser?.pauseTimers()
    }

    /**
     * Disposes the EventBus and subject subscriptions; after this no sniff events or page pairs
     * are handled.
     */
    override fun onDestroy(@NonNull owner: LifecycleOwner) {
        disposable?.dispose()
        dp?.dispose()
    }

    /**
     * Returns true when back was consumed. With browser history, a visible top back-stack fragment
     * swallows back: it is forwarded only to a SnifferFragment or SiteLinksFragment, but true is
     * returned either way. Otherwise the browser goes back. Without history, a sniffer or site
     * fragment decides. With an empty back stack, subscriptions are disposed unless the state is
     * STATE_NONE or STATE_OTHER_SITE_DONE, and false lets the activity handle back.
     */
    fun onBackPressed(act: AppCompatActivity): Boolean {
        when {
            browser?.canGoBack() == true -> {
                when {
                    act.supportFragmentManager.backStackEntryCount > 0 -> {
                        act.let {
                            when {
                                getStackTopFragment(it)?.isHidden == false -> {
                                    (getStackTopFragment(act) as? BaseFragment)?.let { f ->
                                        if (!(f is SnifferFragment || f is SiteLinksFragment)) null else f
                                    }?.onBackPressed(act)
                                    return true
                                }
                            }
                        }
                    }
                }
                browser?.goBack()
                return true
            }
            else -> if (act.supportFragmentManager.backStackEntryCount > 0) {
                return (getStackTopFragment(act) as? BaseFragment)?.let { f ->
                    if (f is SnifferFragment || f is SiteLinksFragment) f else null
                }?.onBackPressed(act) == true
            } else {
                if (!listOf(
                                STATE_NONE,
                                STATE_OTHER_SITE_DONE
                        ).contains(mPageState)
                ) {
                    disposable?.dispose()
                    dp?.dispose()
                }
            }
        }
        return false
    }

    /**
     * The isAdded check stops a fragment from being added twice if it was attached before the
     * delay ran out.
     */
    class ShowSiteFgRunnable(val fm: FragmentManager, val fg: SiteLinksFragment) : Runnable {
        override fun run() {
            if (!fg.isAdded) fg.addWithBackStack(fm, R.id.fl_site_container)
        }
    }

    /**
     * Adapts Property's boxed Int setter to a primitive setIntValue. The value is unwrapped with
     * !!, so it must be non-null.
     */
    abstract class IntProperty<T>(name: String) : Property<T, Int>(
            Int::class.java,
            name
    ) {

        override fun set(o: T, value: Int?) {
            setIntValue(
                    o, value!!
            )
        }

        abstract fun setIntValue(o: T, value: Int)
    }
}
