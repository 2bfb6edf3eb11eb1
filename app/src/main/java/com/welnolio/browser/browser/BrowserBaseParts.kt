/*
 * Small callbacks of BrowserBasePresenter. One task saves a query into the search history
 * database. A mapper and a consumer trim searched words and report the non-empty ones as
 * "search_keyword" statistics events. A dialog listener turns the query tip off when its box is
 * checked, then hands the click on. A click listener folds the keyword suggestions away.
 */
package com.welnolio.browser.browser

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import com.altevia.player.db.search.DBSearchManager
import com.common.lib.util.Utils
import com.quamevan.player.common.SharedPreferencesUtil
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/*
 * The helpers of BrowserBasePresenter: the search-history save, the searched-words report, the
 * query tip's buttons and the collapse button.
 */

/** Saves a searched query into the search history (off the main thread). */
class SaveHistoryTask(private val query: String) : Runnable {
    override fun run() {
        // The query is trimmed before saving, and the write runs on whichever thread runs this
        // task.
        DBSearchManager.updateSearchHistory(Utils.getApp(), query.trim())
    }
}

/** The reported word: the query as typed, trimmed. */
class SearchQueryMapper : Function<String, String> {
    /**
     * "  movie  " becomes "movie"; a query of only spaces becomes "", which SearchResultConsumer
     * then skips.
     */
    override fun apply(keyword: String): String = keyword.trim()
}

/** Reports a searched word to the statistics. */
class SearchResultConsumer : Consumer<String> {
    override fun accept(word: String) {
        // Empty words are never reported.
        if (word.isNotEmpty()) {
            MobclickAgent.onEvent(Utils.getApp(), "search_keyword", word)
        }
    }
}

/**
 * The query tip's buttons: a checked "don't show again" box turns the tip off (QUERY/QUERY_TIP),
 * then the click goes on to [listener].
 */
class QueryTipClickListener(private val box: CheckBox, private val context: Context,
                            private val listener: DialogInterface.OnClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (box.isChecked) {
            // The flag is saved before the click is passed on. An unchecked box leaves any stored
            // value as it is.
            SharedPreferencesUtil.instance("QUERY").saveData(context, "QUERY_TIP", false)
        }
        // Every button reaches the wrapped listener with its own which, whether or not the box was
        // checked.
        listener.onClick(dialog, which)
    }
}

/** Folds the keyword suggestions away. */
class CollapseClickListener(private val presenter: BrowserBasePresenter) : View.OnClickListener {
    override fun onClick(v: View?) {
        presenter.hideKeyWord()
    }
}
