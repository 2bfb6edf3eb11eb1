package com.welnolio.browser.sniffer.model

import com.welnolio.browser.link.model.SnifferLink

/**
 * The links found on one sniffed page ([site]), with the page title; [state] 0 is a finished
 * sniff.
 */
class SniffResult(val site: String, val state: Int, val title: String?, val links: List<SnifferLink>)
