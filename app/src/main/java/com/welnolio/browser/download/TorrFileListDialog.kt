/*
 * Shows a torrent's files in a dialog in one of two modes picked by contentType: a selection list
 * with download and select-all controls, or a list of downloading files with per-file progress.
 * showDialog sets contentType and a source model. onCreateView then picks the layout from
 * contentType. onViewCreated creates a fragment-scoped view model of the matching class, copies
 * the source model into it through cloneValue, and wires the matching list. The coverData
 * overloads build list items from torrent file info, updatePro pushes sub-task status into the
 * downloading items, and playItem posts a play request on the event bus.
 */
package com.welnolio.browser.download

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamevan.btso.R
import com.quamevan.btso.databinding.LoadingFileBinding
import app.player.core.data.model.DownloadHistory
import app.player.core.util.EventBusHelper
import app.player.core.util.download.MessageEvent
import com.quamevan.btso.BR
import com.quamevan.player.base.FileTypeFilter
import com.quamevan.player.base.PlayItemInfo
import com.quamevan.player.common.StringUtils
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.download.FileTypeUtils
import com.quamevan.player.common.download.TorrentSubTaskStatus
import com.quamevan.player.common.widget.BaseDialogFragment
import core.transfer.app.binding.DownloadFileItem
import core.transfer.app.binding.LoadingFileItem
import com.welnolio.browser.view.rv.XItemDecoration
import com.xunlei.downloadlib.parameter.TorrentFileInfo
import com.xunlei.downloadlib.parameter.TorrentInfo

class TorrFileListDialog : BaseDialogFragment() {
    /**
     * Assigned in onViewCreated as TorrFileListViewModel or TorrFileLoadingListViewModel. Because
     * it is lateinit, updatePro with contentType 2 throws UninitializedPropertyAccessException if
     * it runs before onViewCreated.
     */
    lateinit var viewModel: ViewModel
    /**
     * 2 selects the downloading layout and model. Every other value, including the default -1,
     * selects file selection. Only showDialog sets it, and it is a plain field, so a fragment
     * rebuilt by the system starts again at -1.
     */
    private var contentType = -1

    /**
     * Model passed to showDialog. It is read only in onViewCreated, as the source for cloneValue,
     * and stays null unless showDialog ran.
     */
    private var cacheModel: ViewModel? = null

    /**
     * These getters call findViewById through requireView on every read, so they throw
     * IllegalStateException when the fragment has no view.
     */
    private val rcy_file: RecyclerView get() = requireView().findViewById(R.id.rcy_file)
    private val rcy_loading_file: RecyclerView get() = requireView().findViewById(R.id.rcy_loading_file)
    private val bt_download: View get() = requireView().findViewById(R.id.bt_download)
    private val tv_selected_all: View get() = requireView().findViewById(R.id.tv_selected_all)

    private fun initLoadingView() {
    }


    private fun initFileList(model: TorrFileListViewModel) {
        // The adapter takes the whole model, so rows and the selection state come from the same
        // instance that initToLoadView wires to the buttons.
        val adapter = TorrFileListAdapter(model)
        rcy_file.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rcy_file.adapter = adapter
    }

    private fun initLoadingList(loadingModel: TorrFileLoadingListViewModel) {
        // The item count is read live from listData. updatePro changes only observable fields
        // inside items, so bound rows refresh through data binding, not through adapter
        // notifications.
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return loadingModel.listData.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
                // onCreateViewHolder always returns an ItemBindingViewHolder, so this check passes
                // for every row. The unchecked cast relies on every row being inflated from
                // item_file_loading.
                if (holder is ItemBindingViewHolder<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val newHolder = holder as ItemBindingViewHolder<LoadingFileBinding>
                    newHolder.setData(loadingModel.listData[i])
                    // The item goes both into the holder and into the layout's item variable.
                    // executePendingBindings below applies it at once, so a recycled row does not
                    // briefly show its previous item.
                    newHolder.binding.setVariable(BR.item, loadingModel.listData[i])
                    val itemView = newHolder.binding as? LoadingFileBinding
                    itemView.let {
                        // The listener keeps the holder rather than the position i, so it can read
                        // the row's current position when clicked.
                        it?.tvDowningPlay?.setOnClickListener(
                            LoadingPlayClickListener(
                            this@TorrFileListDialog, holder)
                    )
                    }

                    newHolder.binding.executePendingBindings()

                }
            }

            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
                val binding = DataBindingUtil.inflate<LoadingFileBinding>(
                    LayoutInflater.from(viewGroup.context),
                    R.layout.item_file_loading,
                    viewGroup,
                    false
                )
                return ItemBindingViewHolder(binding.getRoot(), binding)
            }
        }
        // The decoration is added to the RecyclerView from the current view, so a recreated view
        // gets exactly one decoration.
        rcy_loading_file.addItemDecoration(
            XItemDecoration(
                rcy_loading_file.context,
                RecyclerView.VERTICAL,
                1,
                5,
                0,
                -3355444,
                0,
                0,
                0,
                0
            )
        )
        rcy_loading_file.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rcy_loading_file.adapter = adapter
    }

    private fun initToLoadView(model: TorrFileListViewModel) {
        // The download button and the select-all text act on the model. The three LiveData
        // observers take the fragment as lifecycle owner and push title and enabled-state changes
        // back into the dialog. Null LiveData fields are simply not observed.
        bt_download.setOnClickListener(DownloadClickListener(this@TorrFileListDialog, model))
        tv_selected_all.setOnClickListener(SelectAllClickListener(model))
        model.selAllTitle?.observe(this@TorrFileListDialog, SelectAllTitleObserver(this@TorrFileListDialog))
        model.selTitle?.observe(this@TorrFileListDialog, SelectTitleObserver(this@TorrFileListDialog))
        model.clickableDownBt?.observe(this@TorrFileListDialog, DownloadButtonObserver(this@TorrFileListDialog))
    }


    /**
     * 通过事件总线发送播放该任务中指定文件的请求。
     * @param item the task (the model's itemOriginal)
     * @param fileIndex the file's index in the torrent
     */
    fun playItem(item: DownloadHistory.DownloadItem?, fileIndex: Int) {
        // The item and file index travel together as a PlayItemInfo inside a MessageEvent with
        // code 1090. Whoever subscribes on the event bus handles playback.
        val info =
            PlayItemInfo(item, fileIndex)
        EventBusHelper.post(MessageEvent(1090, info))
    }

    /**
     * 将种子中的全部子文件转换为列表项。
     * @param torrentInfo
     */
    fun coverData(torrentInfo: TorrentInfo): Array<DownloadFileItem> {
        val totalList = mutableListOf<DownloadFileItem>()
        // A null sub-file array is treated as empty and yields an empty result. Item order follows
        // the torrent's sub-file order.
        for (torrentFileInfo in torrentInfo.mSubFileInfo ?: arrayOf()) {
            val title = torrentFileInfo.mFileName
            val icon = FileTypeUtils.getFileType(torrentFileInfo.mFileName)
            // The size is preformatted as display text. The raw TorrentFileInfo is kept in the
            // item for later index lookups.
            val size = TextUtil.formatSize(torrentFileInfo.mFileSize)

            totalList.add(
                DownloadFileItem(
                    title,
                    icon,
                    size,
                    torrentFileInfo
                )
            )
        }
        return totalList.toTypedArray()
    }

    /**
     * 将种子中的全部文件转换为下载列表项；
     * 在下载列表中且格式受支持的文件标记为可用。
     * @param loadingFileList files found in the task's folder (TorrentParser.listFiles); they are
     * matched to the torrent's files by name, since disk files carry no torrent index
     * @param allFileArr
     * @return
     */
    fun coverData(loadingFileList: List<TorrentFileInfo>, allFileArr: Array<TorrentFileInfo>): Array<LoadingFileItem> {
        val totalList = mutableListOf<LoadingFileItem>()
        // The names are held in a set for constant-time lookup. Matching is by name only, so two
        // torrent files with the same name are both treated as present if either one is on disk.
        val loadingNames = loadingFileList.mapTo(HashSet()) { it.mFileName }
        for (torrentFileInfo in allFileArr) {
            // A null name never counts as present. For example, with "a.mp4" on disk and a torrent
            // listing "a.mp4" and "b.srt", only the first is present, and it becomes available
            // only if FileTypeFilter accepts its extension.
            val isCacheSucc = torrentFileInfo.mFileName != null && loadingNames.contains(torrentFileInfo.mFileName)
            val isSupport = isCacheSucc && FileTypeFilter.isSupported(StringUtils.getExtension(torrentFileInfo.mFileName))
            // The two branches build identical items except for isAvail. Progress and downloaded
            // always start at zero and are filled in later by updatePro.
            val loadingFile = if (isCacheSucc && isSupport) {
                val title = torrentFileInfo.mFileName
                val icon = FileTypeUtils.getFileType(torrentFileInfo.mFileName)
                val progress = ObservableField(0)
                val downloaded = ObservableField(0L)
                val total = torrentFileInfo.mFileSize
                val isAvail = ObservableField(true)
                val isPlaying = ObservableField(false)
                LoadingFileItem(
                    title,
                    icon,
                    progress,
                    downloaded,
                    total,
                    isAvail,
                    isPlaying,
                    torrentFileInfo
                )
            } else {
                val title = torrentFileInfo.mFileName
                val icon = FileTypeUtils.getFileType(torrentFileInfo.mFileName)
                val progress = ObservableField(0)
                val downloaded = ObservableField(0L)
                val total = torrentFileInfo.mFileSize
                val isAvail = ObservableField(false)
                val isPlaying = ObservableField(false)
                LoadingFileItem(
                    title,
                    icon,
                    progress,
                    downloaded,
                    total,
                    isAvail,
                    isPlaying,
                    torrentFileInfo
                )
            }
            totalList.add(
                loadingFile
            )
        }
        return totalList.toTypedArray()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val context = context
        (context ?: throw NullPointerException())
        val dialog = Dialog(context, R.style.DF_NO_PADDING_TRANSPARENT)
        // Back presses and touches outside the dialog both dismiss it.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        return dialog

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every value other than 2 inflates the same selection layout as 1.
        return when (contentType) {
            1 -> inflater.inflate(R.layout.dialog_torrent_file_list, container, false)
            2 -> inflater.inflate(R.layout.dialog_torrent_file_loading_list, container, false)
            else -> inflater.inflate(R.layout.dialog_torrent_file_list, container, false)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume and resizes the window to 95 percent of the screen width. For
        // example, a 1080-pixel-wide display gives 1026. Height wraps content. With no window,
        // onResume returns early.
        dialog?.let {
            val window =
                it.window ?: return

            val params = window.attributes

            params.gravity = Gravity.CENTER
            val dm = DisplayMetrics()
            window.windowManager
                .defaultDisplay.getMetrics(dm)

            params.width = (dm.widthPixels * 0.95).toInt()
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT

            window.attributes = params

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The model class follows contentType: 2 gets the downloading model, and anything else
        // gets the file-selection model. The model is scoped to this fragment.
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            if (contentType != 2) {
                TorrFileListViewModel::class.java
            } else {
                TorrFileLoadingListViewModel::class.java
            }
        )
        // 从 showDialog 传入的模型复制数据
        (viewModel as? TorrFileListViewModel)?.run {
            val preM =(cacheModel as? TorrFileListViewModel)
            this@run.cloneValue(preM)
        }
        // This branch is reached only when the selection-model copy did not apply, so exactly one
        // cloneValue call runs.
        if (viewModel !is TorrFileListViewModel) {
            (viewModel as? TorrFileLoadingListViewModel)?.run {
                val preM =(cacheModel as? TorrFileLoadingListViewModel)
                this@run.cloneValue(preM)
            }
        }

        when {
            (contentType == 2) -> {
                // If the model does not match the layout, setup returns without wiring any list.
                val loadingModel = viewModel as? TorrFileLoadingListViewModel ?: return

                initLoadingView()
                initLoadingList(loadingModel)
            }
            else -> {
                val model = viewModel as? TorrFileListViewModel ?: return
                initToLoadView(model)
                initFileList(model)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showDialog(contentType: Int, fragmentManager: FragmentManager, tag: String, model: ViewModel) {
        this.contentType = contentType
        this.cacheModel = model
        // Commits even after state is saved, so the dialog can appear while the host is stopping.
        // contentType and cacheModel must be set before this call, because the view is built from
        // them.
        showAllowingStateLoss(fragmentManager, tag)
    }

    fun updatePro(listStates: ArrayList<TorrentSubTaskStatus>) {
        // Only the downloading mode has items to update. In selection mode this does nothing.
        if (contentType == 2) {
            (viewModel as? TorrFileLoadingListViewModel)?.apply {
                for (taskStaus in listStates) {
                    // Each status finds the first item whose torrent file index matches. Statuses
                    // with no matching item are ignored.
                    val fileItem = listData.find {
                        (it.fileInfo.mFileIndex == taskStaus.fileIndex)
                    }
                    if (fileItem != null) {
                        // The downloaded byte count is always stored. Progress changes only when
                        // both the total size and the downloaded size are nonzero, which avoids
                        // dividing by zero.
                        fileItem.loadSize.set(taskStaus.downloadedSize)
                        if (taskStaus.totalSize != 0L) {
                            if (taskStaus.downloadedSize!=0L)
                            {
                                // For example, 250 downloaded bytes out of 1000 gives 1.0 * 250 /
                                // 1000 * 100 = 25. The fraction is truncated by toInt, so 999 out
                                // of 1000 shows 99.
                                fileItem.process.set(((1.0 * taskStaus.downloadedSize / taskStaus.totalSize) * 100).toInt())
                            }
                        }
                    }
                }
            }
        }
    }
}
