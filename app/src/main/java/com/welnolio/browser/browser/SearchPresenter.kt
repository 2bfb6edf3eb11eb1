/*
 * Turns what is submitted in the search box into a page load: a download link is posted, a web
 * address or one found inside the text is loaded, and other text goes to the search engine chosen
 * in the spinner. A load can be followed by an automatic sniff, run 300 ms later by clicking the
 * sniffer button and closing the keyword panel. The query listener reaches the presenter only
 * through a SoftReference and is attached half a second after onCreate.
 */
package com.welnolio.browser.browser

import android.content.DialogInterface
import android.os.Handler
import android.widget.ImageButton
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LifecycleOwner
import com.welnolio.browser.base.PresenterEvent
import com.welnolio.browser.link.util.UrlUtils
import com.welnolio.browser.sniffer.core.baidu.BaiduUrlBuilder
import com.welnolio.browser.sniffer.core.analytics.Analytics
import com.welnolio.browser.sniffer.core.duoji.DuojiUrlBuilder
import com.welnolio.browser.sniffer.core.sm.SmUrlBuilder
import com.welnolio.browser.util.KeyboardUtils
import com.quamevan.btso.R
import java.lang.ref.SoftReference
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SearchPresenter: BrowserBasePresenter() {
    /**
     * Made on the thread that builds the presenter, so work posted here runs back on that thread.
     */
    private val handler = Handler()
    private var autoSniff = true
    private var snifferBtn: ImageButton? = null
    /**
     * One core thread with an unbounded queue, so Sogou queries are built one at a time, in
     * submission order.
     */
    private val sogouExecutor = ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS,
            LinkedBlockingDeque<Runnable>())

    private var mQuery: String? = null
    private var lastKeyword: String? = null

    /**
     * 装载链接，需要时延迟嗅探
     * @param url 要加载的链接
     * @param forceSniff 强制嗅探
     */
    fun queryLoad(url: String, forceSniff: Boolean = false) {
        // Read before loadUrl, since the new load could fill in the address; auto-sniff applies
        // only to a load into an empty browser.
        val blankWeb = browser?.url == null
        browser?.stopLoading()
        loadUrl(url)

        // For example, forceSniff false, no page shown, audited and autoSniff true gives a sniff;
        // with a page already shown there is none.
        if (forceSniff || (blankWeb && audited() && this.autoSniff)) {
            Handler().postDelayed({
                mHome()
                reSniffer()
                hideSearchBar()
            }, 300)
        }
    }

    private fun querySogou(query: String, forceSniff: Boolean = false) {
        sogouExecutor.execute {
            val url = "https://m.sogou.com/web/searchList.jsp?keyword=" + URLEncoder.encode(query, "UTF-8")
            handler.post {
                queryLoad(url, forceSniff)
            }
        }
    }

    private fun queryWithEngineImpl(query: String, forceSniff: Boolean = false) {
        // Positions 0 to 3 map to the engines below; a missing spinner or any other position loads
        // nothing.
        when(engineSpinner?.selectedItemPosition) {
            0 -> queryLoad(SmUrlBuilder.build(query), forceSniff)
            1 -> queryLoad(BaiduUrlBuilder.build(query), forceSniff)
            2 -> querySogou(query, forceSniff)
            3 -> queryLoad(DuojiUrlBuilder.build(query), forceSniff)
        }
    }

    fun isDoingInput(): Boolean {
        return searchView?.hasFocus() == true
    }

    class SearchTextListener(val presenter: SoftReference<SearchPresenter>)
        : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String?): Boolean {
            // Returning false leaves SearchView's own handling in place.
            val tmp = presenter.get() ?: return false

            // Only typing while the box has focus is sent to the keywords presenter, as event 0
            // with the text, or an empty string for null.
            if (tmp.isDoingInput()) {
                presenter.get()?.bus(KeywordsPresenter::class.java.simpleName)
                        ?.onNext(PresenterEvent(0, newText ?: ""))
            }
            return false
        }

        override fun onQueryTextSubmit(query: String?): Boolean {
            // An empty submit returns false and is left to SearchView.
            if (query.isNullOrEmpty()) return false
            doSearch(query.toString())
            presenter.get()?.reportSearch(query)
            return true
        }

        /**
         * 处理各种类型的搜索框输入：url、页面，关键词
         */
        private fun doSearch(keyword: String) {
            presenter.get()?.mQuery = keyword
            // The download check comes first, so text that is both a download link and a web URL
            // is posted, not loaded; the web branch loads the untrimmed keyword.
            when {
                UrlUtils.isDownloadLink(keyword.trim()) -> {
                    presenter.get()?.postLink("", keyword, "")
                    presenter.get()?.hideKeyWord()
                }
                UrlUtils.isWebUrl(keyword.trim()) -> {
                    presenter.get()?.queryLoad(keyword, false)
                    presenter.get()?.hideKeyWord()
                }
                else -> {
                    // Text with an address among other words loads that address without forced
                    // sniffing; with none found, the trimmed text goes to the engine.
                    val href = UrlUtils.findUrl(keyword.trim())
                    href?.let {
                        presenter.get()?.hideKeyWord()
                        presenter.get()?.queryLoad(it)
                        presenter.get()?.hideKeyWord()
                    } ?: queryWithSelectedEngine(keyword.trim())
                }
            }

            // The keyboard is hidden whichever branch ran.
            presenter.get()?.searchView?.let { KeyboardUtils.hide(it) }
        }

        private fun queryWithSelectedEngine(query: String) {
            // History is saved whether the query runs now or waits for the dialog; a query run
            // from the tip ("go on without", or no tip shown) always forces sniffing, while "use
            // the recommended words" shows the suggestions for it instead.
            if (!Analytics.canQueryDirectly(query)) {
                val searchBar = presenter.get()?.searchView ?: return
                val context = searchBar.context ?: return
                // Only the positive button shows recommended words; any other button runs the
                // query with sniffing forced.
                presenter.get()?.showQueryTipDialog(context, DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        presenter.get()?.showRecKeywords(query)
                    } else {
                        presenter.get()?.queryWithEngineImpl(query, true)
                        presenter.get()?.hideKeyWord()
                    }
                })
            } else {
                presenter.get()?.queryWithEngineImpl(query, false)
                presenter.get()?.hideKeyWord()
            }
            presenter.get()?.saveSearchHis(query)
        }
    }

    /** Back to the page: the word recommendations (billboard, history) go. */
    private fun mHome() {
        hideWordRec()
    }

    /** Sniffs the page just loaded, as the sniffer button does. */
    private fun reSniffer() {
        snifferBtn?.performClick()
    }

    private fun hideSearchBar() {
        hideKeyWord()
    }

    /** Starts listening to the search box. */
    private fun observe(owner: LifecycleOwner) {
        // Once the presenter is collected, the listener's calls do nothing.
        searchView?.setOnQueryTextListener(SearchTextListener(SoftReference(this)))
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        snifferBtn = findViewById(owner, R.id.btn_sniffer)

        val act = getAct(owner)
        // If the intent lacks the extra, autoSniff becomes false; it is true only when there is no
        // activity or intent.
        autoSniff = act?.intent?.getBooleanExtra("AUTO_SNIFF", false) ?: true
        // Until this runs, submits in the box reach no listener from this presenter.
        Handler().postDelayed({
            observe(owner)
        }, 500)
        searchInputCancelBtn?.setOnClickListener {
            hideKeyWord()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
