package com.welnolio.browser.sniffer.presenter

/**
 * A sniff state change for BrowserSnifferPresenter: [state] is one of its STATE_ codes, [data]
 * its value (a count, a query, a url) or null.
 */
class LinkEvent(val state: Int, val data: Any? = null)
