/*
 * Shows recent searches as a row of tappable words in ll_search_his. At creation up to 10 saved
 * queries are loaded off the main thread into history, then drawn. Each later event 0 moves its
 * query to the front. A tapped word is sent to BrowserPresenter as event 0, so it is searched
 * again. history is the single list the drawing reads from, and it is changed only on the main
 * thread.
 */
package com.welnolio.browser.browser

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.altevia.player.db.search.DBSearchManager
import com.common.lib.util.Utils
import com.quamevan.btso.R
import com.welnolio.browser.base.PresenterEvent
import java.util.concurrent.Callable

/**
 * The search history under the search box (the newest first); a tapped word is searched again.
 * Event 0 carries a query just searched.
 */
class SearchHistoryPresenter : BrowserBasePresenter() {
    private var words: LinearLayout? = null
    private val history = mutableListOf<String>()

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        words = findViewById(owner, R.id.ll_search_his)
        // The database query asks for at most 10 entries and runs off the main thread.
        singleRun(Callable { DBSearchManager.queryAllSearchHistory(Utils.getApp(), 10) },
                SingleDone { t ->
                    history.clear()
                    history.addAll(t)
                    showHistory()
                })
    }

    override fun onEvent(presenterEvent: PresenterEvent) {
        if (presenterEvent.type != 0) return
        // Null data, or data that is blank after trimming, changes nothing.
        val query = presenterEvent.data?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: return
        history.remove(query)
        // With history [b, a], the query "a" gives [a, b], so a word is never listed twice.
        history.add(0, query)
        showHistory()
    }

    private fun showHistory() {
        val list = words ?: return
        list.removeAllViews()
        // Only the first 10 words are drawn, even though history itself keeps growing with each
        // new query.
        for (word in history.take(10)) {
            val item = View.inflate(list.context, R.layout.item_search_word, null) as TextView
            item.text = word
            item.setOnClickListener {
                // The word goes to BrowserPresenter as event 0, which puts it in the search box
                // and submits it.
                bus(BrowserPresenter::class.java.simpleName)?.onNext(PresenterEvent(0, word))
            }
            list.addView(item)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
