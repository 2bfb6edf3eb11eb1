/*
 * Per-row holder of a site result and the live figures its title row shows; FavoriteClickListener
 * and FavoriteTask pass it back to the holder.
 */
package com.welnolio.browser.sniffer.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * One site title row of item_sniffer_site_title: the result and its download figures.
 */
class SnifferResultBinding : ViewModel() {
    /**
     * Must be assigned before it is read.
     */
    lateinit var ret: SnifferResult
    // Finished downloads of the site's links
    val up = MutableLiveData<Int>()
    // Download speed of the site's links in bytes per second
    val speed = MutableLiveData<Long>()
    // Favourite button text
    val favorite = MutableLiveData<String>()
}
