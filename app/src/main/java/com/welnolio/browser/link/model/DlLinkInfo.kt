package com.welnolio.browser.link.model

/**
 * A link to download: the site it was found on (may be empty), its title and its url.
 */
data class DlLinkInfo(val site: String, val title: String, val url: String)
