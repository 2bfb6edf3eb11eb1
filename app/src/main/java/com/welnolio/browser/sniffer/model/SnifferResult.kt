package com.welnolio.browser.sniffer.model

import com.welnolio.browser.link.model.SnifferLink

/**
 * One site found by a sniffing search: its page, title, icon and the links found on it.
 */
class SnifferResult(val url: String, var title: String? = null, var icon: String? = null,
                    var links: List<SnifferLink>? = null)
