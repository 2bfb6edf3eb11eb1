/*
 * Drives the browser page through BrowserBasePresenter's shared browser and searchView. onCreate
 * wires the back and forward buttons and the search box's focus handling. It then loads the
 * intent's "URL" extra, or falls back to word recommendations. Events from other presenters arrive
 * at onEvent: type 0 fills and submits the search box, type 1 forwards the keyword to the sniffer.
 * The resume, pause and destroy hooks do nothing here.
 */
package com.welnolio.browser.browser

import android.widget.ImageButton
import androidx.lifecycle.LifecycleOwner
import com.quamevan.btso.R
import com.welnolio.browser.base.PresenterEvent
import com.welnolio.browser.sniffer.presenter.EventBus

/**
 * The browser page itself: the first load (the "URL" extra, else the word recommendations), the
 * back/forward buttons, the suggestions shown while the search box has focus, and the keywords
 * picked there (event 0: search it, 1: search and sniff it).
 */
class BrowserPresenter : BrowserBasePresenter() {
    private var navBefore: ImageButton? = null
    private var navNext: ImageButton? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        navBefore = findViewById(owner, R.id.ib_nav_before)
        navNext = findViewById(owner, R.id.ib_nav_next)
        // Each step is guarded by canGoBack or canGoForward, so a tap at either end of the history
        // does nothing.
        navBefore?.setOnClickListener { if (browser?.canGoBack() == true) browser?.goBack() }
        navNext?.setOnClickListener { if (browser?.canGoForward() == true) browser?.goForward() }
        // Only gaining focus acts; losing it leaves the suggestions as they are.
        searchView?.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showKeyWord()
                showWordRec()
            }
        }
        val url = getAct(owner)?.intent?.getStringExtra("URL")
        // A missing or blank extra shows the recommendations instead of loading a page.
        if (url.isNullOrBlank()) {
            showWordRec()
        } else {
            // The url is shown without being submitted (false), then loaded directly, so no search
            // runs for it.
            searchView?.setQuery(url, false)
            loadUrl(url)
        }
    }

    override fun onEvent(presenterEvent: PresenterEvent) {
        // An event without data is ignored, whatever its type.
        val keyword = presenterEvent.data?.toString() ?: return
        when (presenterEvent.type) {
            // true submits the query, so the search box's own submit handling runs the search.
            0 -> searchView?.setQuery(keyword, true)
            // This EventBus is the sniffer's own bus, not greenrobot's. Event types other than 0
            // and 1 are dropped.
            1 -> EventBus.instance.notifyListeners(BrowserSnifferPresenter.STATE_BD_SEARCH_KEYWORD, keyword)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
