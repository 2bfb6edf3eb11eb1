/*
 * Per-row holder of a link and the download figures shown for it; DownloadCallback reads link and
 * writes dlState.
 */
package com.welnolio.browser.sniffer.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welnolio.browser.link.model.SnifferLink

/**
 * One sniffed link row: the link, its site, and the download figures item_sniffer_link shows.
 */
class SnifferLinkBinding : ViewModel() {
    /**
     * Must be assigned before any read, else Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var link: SnifferLink
    var site: String = ""
    // Times the link was downloaded
    val count = MutableLiveData<Long>()
    // Finished downloads of this link
    val up = MutableLiveData<Int>()
    // Download speed in bytes per second
    val speed = MutableLiveData<Double>()
    // 0 not started, otherwise queued or downloading
    val dlState = MutableLiveData<Int>()
}
