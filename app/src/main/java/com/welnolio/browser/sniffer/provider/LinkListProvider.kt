/*
 * Holds the list rows behind a lock and reports each insertion as an adapter range; the footer is
 * never stored, only counted and returned at the end.
 */
package com.welnolio.browser.sniffer.provider

import com.welnolio.browser.sniffer.model.FooterState
import com.welnolio.browser.sniffer.model.SnifferLinkBinding
import com.welnolio.browser.sniffer.model.SnifferResultBinding

/**
 * The rows of a sniffer list: site rows (SnifferResultBinding) and link rows (SnifferLinkBinding)
 * in the order added, then, with hasFooter, one FooterState row once there is a row above it (an
 * empty list counts 0, so the panel can tell that nothing was found).
 */
class LinkListProvider(private val hasFooter: Boolean) {
    private val rows = mutableListOf<Any>()
    private val footer = FooterState()

    /** Returns the inserted range as (first position, count), the footer included when it appears. */
    fun addResult(binding: SnifferResultBinding): Pair<Int, Int>? = insert(listOf(binding))

    fun addLinks(bindings: List<SnifferLinkBinding>): Pair<Int, Int>? = insert(bindings)

    @Synchronized
    private fun insert(added: List<Any>): Pair<Int, Int>? {
        // An empty batch changes nothing and returns null, so no notification is due.
        if (added.isEmpty()) return null
        val before = count()
        val first = rows.size
        rows.addAll(added)
        // count() includes the footer, so with hasFooter adding 3 links to an empty list gives (0,
        // 4), then adding 2 gives (3, 2), since they go before the footer.
        return Pair(first, count() - before)
    }

    @Synchronized
    fun getItem(position: Int): Any? = when {
        position in rows.indices -> rows[position]
        hasFooter && position == rows.size && rows.isNotEmpty() -> footer
        else -> null
    }

    @Synchronized
    fun count(): Int = rows.size + if (hasFooter && rows.isNotEmpty()) 1 else 0

    /** The site and link rows, without the footer. */
    @Synchronized
    fun items(): List<Any> = rows.toList()
}
