package com.welnolio.browser.link.model

/**
 * A download link found on a page (or pasted), with the title shown for it.
 */
data class SnifferLink(var title: String, val url: String)
