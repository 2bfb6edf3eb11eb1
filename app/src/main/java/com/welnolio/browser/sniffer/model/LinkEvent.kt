package com.welnolio.browser.sniffer.model

import com.welnolio.browser.link.model.SnifferLink

/**
 * What a sniffer panel shows, told to LinkDlInfoProvider.events. Type 0: shown. A site row carries
 * its page (link) and title; a site's links carry the site (dest) and the links.
 */
class LinkEvent(
    val type: Int,
    val link: String? = null,
    val dest: String? = null,
    val title: String? = null,
    val links: List<SnifferLink>? = null
)
