package com.welnolio.browser.sniffer.ui

import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.sniffer.model.FooterState
import com.welnolio.browser.util.AppLogger

/*
 * SnifferListAdapter's change notifications, run on the thread that built the adapter after its
 * rows changed.
 */

/** A site row (and the footer, when it first appears) was inserted at range (first, count). */
class ResultAddedTask(private val adapter: SnifferListAdapter, private val range: Pair<Int, Int>) : Runnable {
    override fun run() {
        adapter.notifyItemRangeInserted(range.first, range.second)
    }
}

/** The rows of links were inserted at range (first, count). */
class LinksAddedTask(
    private val adapter: SnifferListAdapter,
    private val links: List<SnifferLink>,
    private val range: Pair<Int, Int>
) : Runnable {
    override fun run() {
        AppLogger.log("Links shown", links.size, "at", range.first)
        adapter.notifyItemRangeInserted(range.first, range.second)
    }
}

/** Sniffing is over: the footer row, the last one, says there is no more. */
class NoMoreTask(private val adapter: SnifferListAdapter) : Runnable {
    override fun run() {
        val last = adapter.itemCount - 1
        (adapter.get(last) as? FooterState)?.let {
            it.current = 1
            adapter.notifyItemChanged(last)
        }
    }
}
