/*
 * Receives picks from KeywordsAdapter rows; there sniff is true only for the row's sniff button.
 */
package com.welnolio.browser.browser.keyword

/**
 * A suggested keyword was picked: to search it, or ([sniff]) to search and sniff it.
 */
interface OnKeywordListener {
    fun onSelected(keyWord: String, sniff: Boolean)
}
