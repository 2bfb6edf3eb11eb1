/*
 * Holds the state behind a torrent file picker: the original download item, a local path, the file
 * rows, and LiveData for the selected TorrentFileInfo set and a select-all flag. The init block
 * derives three more LiveData streams (selection title, select-all title, download button
 * clickability) by mapping selItems and selAll. Changes to the selection flow through those two
 * holders, and observers of the derived streams get the mapped values. cloneValue copies another
 * model's state into this one while keeping the same LiveData holders, so existing observers stay
 * attached.
 */
package com.welnolio.browser.download

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.player.core.data.model.DownloadHistory
import com.browser.torrent.ui.ClickableDownButtonMapper
import core.transfer.app.binding.DownloadFileItem
import com.browser.torrent.ui.SelAllTitleMapper
import com.browser.torrent.ui.SelTitleMapper
import com.xunlei.downloadlib.parameter.TorrentFileInfo
import java.util.Arrays
import java.util.LinkedHashSet

/**
 * The primary constructor takes the caller's LiveData holders as given. Only init touches them,
 * posting false to selAll, so selItems has no value until someone posts one.
 */
class TorrFileListViewModel(var itemOriginal:DownloadHistory.DownloadItem?
                                ,var strLocalPath:String
                                ,var listData:Array<DownloadFileItem>
                                ,var selItems:MutableLiveData<MutableSet<TorrentFileInfo>> = MutableLiveData()
                                ,var selAll:MutableLiveData<Boolean> = MutableLiveData())
    : ViewModel(){
        var selTitle:LiveData<String>? = null
        var selAllTitle:LiveData<String>? = null
        var clickableDownBt:LiveData<Boolean>? = null
    /**
     * This body runs after init. It queues an empty LinkedHashSet, which keeps the order in which
     * files get selected, and posts false to selAll a second time.
     */
    constructor(itemOriginal:DownloadHistory.DownloadItem?
                ,strLocalPath:String
                ,listData:Array<DownloadFileItem>)
    : this(itemOriginal,strLocalPath,listData,MutableLiveData(),MutableLiveData()){
        selItems.postValue(LinkedHashSet())
        selAll.postValue(false)
    }
    constructor():this(null,"", arrayOf()){}

    /**
     * A null model posts null to both holders and resets the fields to null, "" and an empty
     * array.
     */
    fun cloneValue(model: TorrFileListViewModel?){
        itemOriginal = model?.itemOriginal
        strLocalPath = model?.strLocalPath ?:""
        listData = model?.listData ?: arrayOf()
        selItems.postValue(model?.selItems?.value)
        selAll.postValue(model?.selAll?.value)
    }

    /**
     * listData is compared element by element. The LiveData holders are compared as objects, not
     * by the values they hold. itemOriginal and clickableDownBt are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != TorrFileListViewModel::class.java) return false
        other as TorrFileListViewModel
        if (strLocalPath != other.strLocalPath) return false
        if (!Arrays.equals(listData, other.listData)) return false
        if(selItems != other.selItems) return false
        if(selAll != other.selAll) return false
        if(selTitle != other.selTitle) return false
        if(selAllTitle != other.selAllTitle) return false
        return true
    }

    /**
     * Uses the same fields as equals. A null title contributes 0.
     */
    override fun hashCode(): Int {
        var result = strLocalPath.hashCode()
        result = 31 * result + Arrays.hashCode(listData)
        result = 31 * result + selItems.hashCode()
        result = 31 * result + selAll.hashCode()
        result = 31 * result + (selTitle?.hashCode() ?: 0)
        result = 31 * result + (selAllTitle?.hashCode() ?: 0)
        return result
    }

    /**
     * Runs inside the primary constructor, so every constructor gets the mappings. postValue
     * delivers on the main thread later, so selAll.value is still unset right after construction.
     */
    init {
        selAll.postValue(false)
        selTitle = Transformations.map(selItems,SelTitleMapper())
        selAllTitle = Transformations.map(selAll,SelAllTitleMapper())
        clickableDownBt = Transformations.map(selItems,ClickableDownButtonMapper())
    }
}
