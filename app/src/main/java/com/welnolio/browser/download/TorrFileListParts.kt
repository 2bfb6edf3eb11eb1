/*
 * Keeps a torrent file picker's selection consistent: the adapter and SelectAllClickListener each
 * write a fresh set into the model's selItems and update selAll and the rows' isSelected together,
 * while the observers copy the model's labels and enabled state onto the dialog's views.
 * DownloadClickListener turns the final selection into sorted torrent file indexes, posts them on
 * the event bus and closes the dialog.
 */
package com.welnolio.browser.download

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.player.core.data.model.DownloadHistory
import app.player.core.util.EventBusHelper
import app.player.core.util.download.MessageEvent
import com.quamevan.btso.BR
import com.quamevan.btso.R
import com.quamevan.btso.databinding.ItemFileToDownloadBinding
import com.quamevan.player.common.ToastUtils
import com.xunlei.downloadlib.parameter.TorrentFileInfo

/*
 * The pieces TorrFileListDialog wires up: the file-selection list adapter, its click listeners and
 * the observers that keep the dialog's labels in step with TorrFileListViewModel.
 */

/** Bus code for "download these files of this torrent"; payload TorrentDownloadRequest. */
const val MSG_TORRENT_DOWNLOAD_SELECTED = 1088

/**
 * Payload of 1088: the task (the model's itemOriginal), the .torrent file it was parsed from, and
 * the torrent indexes (TorrentFileInfo.mFileIndex) of the files the user picked, ascending.
 */
class TorrentDownloadRequest(
    val item: DownloadHistory.DownloadItem?,
    val torrentPath: String,
    val fileIndexes: IntArray
)

/**
 * File-selection rows (item_file_to_download). Tapping a row toggles its file in the model's
 * selection; the model's select-all flag follows.
 */
class TorrFileListAdapter(private val model: TorrFileListViewModel) :
    RecyclerView.Adapter<ItemBindingViewHolder<ItemFileToDownloadBinding>>() {

    override fun getItemCount(): Int = model.listData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemBindingViewHolder<ItemFileToDownloadBinding> {
        val binding = DataBindingUtil.inflate<ItemFileToDownloadBinding>(
            LayoutInflater.from(parent.context), R.layout.item_file_to_download, parent, false
        )
        val holder = ItemBindingViewHolder(binding.root, binding)
        // The position is read at tap time, so the listener stays right after rows move; it is -1
        // while the row is being removed, which toggle rejects.
        binding.root.setOnClickListener { toggle(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: ItemBindingViewHolder<ItemFileToDownloadBinding>, position: Int) {
        val item = model.listData[position]
        holder.setData(item)
        // Selection is recomputed from the model on every bind, so a recycled row never keeps the
        // checked state of the file it showed before.
        item.isSelected.set(model.selItems.value?.contains(item.fileInfo) == true)
        holder.binding.setVariable(BR.itemData, item)
        holder.binding.executePendingBindings()
    }

    private fun toggle(position: Int) {
        if (position < 0 || position >= model.listData.size) return
        val item = model.listData[position]
        // A new set is built rather than editing the current one, so observers receive a different
        // object.
        val selected = LinkedHashSet(model.selItems.value ?: emptySet<TorrentFileInfo>())
        // remove returns true when the file was selected, so a selected file ends deselected and
        // an unselected one is added.
        val nowSelected = !selected.remove(item.fileInfo)
        if (nowSelected) selected.add(item.fileInfo)
        item.isSelected.set(nowSelected)
        model.selItems.value = selected
        // For example, with 3 files and 2 selected, tapping the third gives 3 of 3 and selAll
        // becomes true; an empty list never counts as all selected.
        model.selAll.value = model.listData.isNotEmpty() && selected.size == model.listData.size
    }
}

/** Selects every file, or clears the selection when all are already selected. */
class SelectAllClickListener(private val model: TorrFileListViewModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null flag counts as not all selected, so the first tap selects everything.
        val selectAll = model.selAll.value != true
        val selected = LinkedHashSet<TorrentFileInfo>()
        for (item in model.listData) {
            item.isSelected.set(selectAll)
            if (selectAll) selected.add(item.fileInfo)
        }
        model.selItems.value = selected
        model.selAll.value = selectAll
    }
}

/**
 * Posts the selected files for download (1088) and closes the dialog. Does nothing with nothing
 * selected (the button is disabled then anyway).
 */
class DownloadClickListener(
    private val dialog: TorrFileListDialog,
    private val model: TorrFileListViewModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selected = model.selItems.value
        if (selected.isNullOrEmpty()) return
        // Indexes go out ascending whatever the selection order, e.g. files with indexes 5, 2 and
        // 9 are sent as [2, 5, 9].
        val indexes = selected.map { it.mFileIndex }.sorted().toIntArray()
        EventBusHelper.post(
            MessageEvent(MSG_TORRENT_DOWNLOAD_SELECTED, TorrentDownloadRequest(model.itemOriginal, model.strLocalPath, indexes))
        )
        // The event is posted first, then the dialog closes; dismissAllowingStateLoss still closes
        // it if its state has already been saved.
        dialog.dismissAllowingStateLoss()
    }
}

/**
 * Play button of a downloading row: plays the row's file through the dialog when it is available
 * (being downloaded and playable), otherwise says it cannot be played yet.
 */
class LoadingPlayClickListener(
    private val dialog: TorrFileListDialog,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With any model other than TorrFileLoadingListViewModel the tap is ignored.
        val model = dialog.viewModel as? TorrFileLoadingListViewModel ?: return
        val position = holder.bindingAdapterPosition
        if (position < 0 || position >= model.listData.size) return
        val item = model.listData[position]
        // Here isSelected decides playability: true plays the file by its torrent index, anything
        // else, null included, shows the toast.
        if (item.isSelected.get() == true) {
            dialog.playItem(model.itemOriginal, item.fileInfo.mFileIndex)
        } else {
            ToastUtils.show(R.string.downloading_cannot_play)
        }
    }
}

/** Puts the select-all label (SelAllTitleMapper) on tv_selected_all. */
class SelectAllTitleObserver(private val dialog: TorrFileListDialog) : Observer<String> {
    override fun onChanged(t: String?) {
        // dialog.view is null before the view exists or after it is destroyed, and then the label
        // is not set.
        dialog.view?.findViewById<TextView>(R.id.tv_selected_all)?.text = t
    }
}

/** Puts the selection summary (SelTitleMapper) on the dialog title, tv_torrent_title. */
class SelectTitleObserver(private val dialog: TorrFileListDialog) : Observer<String> {
    override fun onChanged(t: String?) {
        dialog.view?.findViewById<TextView>(R.id.tv_torrent_title)?.text = t
    }
}

/** Enables bt_download only while something is selected (ClickableDownButtonMapper). */
class DownloadButtonObserver(private val dialog: TorrFileListDialog) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // A null value counts as false and disables the button.
        dialog.view?.findViewById<View>(R.id.bt_download)?.isEnabled = t == true
    }
}
