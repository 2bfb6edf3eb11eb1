/*
 * Holds a download item and its loading-file rows for a torrent loading list. cloneValue copies
 * another model in, and equality depends on the row contents alone.
 */
package com.welnolio.browser.download

import androidx.lifecycle.ViewModel
import app.player.core.data.model.DownloadHistory
import core.transfer.app.binding.LoadingFileItem
import java.util.Arrays

/**
 * The explicit equals, hashCode and toString below take the place of the data-class versions
 * generated from both properties.
 */
data class TorrFileLoadingListViewModel(var itemOriginal:DownloadHistory.DownloadItem?
                                        ,var listData:Array<LoadingFileItem>)
    : ViewModel(){
    constructor():this(null, arrayOf()){}

    fun cloneValue(model: TorrFileLoadingListViewModel?){
        itemOriginal = model?.itemOriginal
        listData = model?.listData ?: arrayOf()
    }

    /**
     * Two models with different itemOriginal but element-wise equal arrays are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != TorrFileLoadingListViewModel::class.java) return false
        other as TorrFileLoadingListViewModel
        if (!Arrays.equals(listData, other.listData)) return false
        return true
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(listData)
    }

    /**
     * Arrays.toString prints each element instead of the array's identity.
     */
    override fun toString(): String {
        return "TorrFileLoadingListViewModel(itemOriginal=$itemOriginal, listData=${Arrays.toString(listData)})"
    }
}
