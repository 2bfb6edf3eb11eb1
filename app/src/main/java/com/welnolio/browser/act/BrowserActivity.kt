/*
 * Hosts the browser screen: onCreate builds a list of presenters and binds them to the activity
 * lifecycle through one PresenterViewHolder over the browser container, then starts
 * ClipBoardService. The sniffer presenter is also kept in a field so it can see back presses
 * first. While the activity is started it is registered on the event bus, and download-task events
 * either post a follow-up 1044 event or parse a magnet link into a torrent file list dialog. A new
 * intent whose URL extra differs from the current search query asks the user through a dialog.
 */
package com.welnolio.browser.act

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import app.player.core.util.EventBusHelper
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.AppUtils
import com.quamevan.player.common.download.FileUtils
import com.quamevan.player.common.download.DownloadTaskEvent
import app.player.core.util.download.TorrentParser
import com.quamevan.player.common.NetUtil
import app.player.core.data.model.DownloadHistory
import com.welnolio.browser.base.PresenterViewHolder
import com.welnolio.browser.util.AppLogger
import com.welnolio.browser.widget.DialogHelper
import com.quamevan.btso.R
import com.umeng.socialize.UMShareAPI
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.billboard.BillboardPresenter
import com.welnolio.browser.browser.BrowserPresenter
import com.welnolio.browser.browser.BrowserSnifferPresenter
import com.welnolio.browser.browser.FavoritePresenter
import com.welnolio.browser.browser.KeywordsPresenter
import com.welnolio.browser.browser.SearchHistoryPresenter
import com.welnolio.browser.browser.SearchPresenter
import com.welnolio.browser.browser.SharePresenter
import com.welnolio.browser.download.TorrFileListDialog
import com.welnolio.browser.download.TorrFileListViewModel
import com.welnolio.browser.sniffer.ClipBoardService
import com.xunlei.downloadlib.parameter.TorrentInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BrowserActivity : BaseActivity() {

    private lateinit var viewHolder: PresenterViewHolder
    /**
     * Holds the same instance that is placed in the presenter list, so onBackPressed can call it
     * directly.
     */
    private lateinit var browserSnifferPresenter: BrowserSnifferPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_browser)
        AppLogger.logger.log("Begin showing browser ... ")
        browserSnifferPresenter = BrowserSnifferPresenter()

        val presenters = listOf(
                BrowserPresenter(),                                 //主页面
                browserSnifferPresenter,                            //嗅探 判断磁力
                BillboardPresenter.BillboardBuilder(this)
                        .setType(1)
                        .build(),                                   //排行
                SearchHistoryPresenter(),                           //查询历史
                SearchPresenter(),                                  //搜索
                KeywordsPresenter(),                                //热搜关键字
                SharePresenter(),                                   //分享
                FavoritePresenter()                                 //收藏
        )

        viewHolder = PresenterViewHolder(findViewById(R.id.browser_container))
        // Must run after setContentView so the container view found above exists; the single view
        // holder is handed to every presenter in the list.
        BasePresenter.bindPresenters(
                this.lifecycle,
                presenters,
                viewHolder)
        AppLogger.logger.log("Begin showing browser added presenters ")
        // Runs on every onCreate; calling startService on a running service delivers another start
        // command rather than creating a second instance.
        startService(Intent(this, ClipBoardService::class.java))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val appLinkUrl = intent?.getStringExtra("URL")
        // The safe-call chain yields null when the search view is absent, and null never equals a
        // non-null URL, so the dialog still opens.
        val tag = findViewById<SearchView>(R.id.search_view)?.query?.toString()
        // With query abc and URL extra xyz the dialog opens; when both are xyz, or the extra is
        // missing, the new intent is ignored.
        if (appLinkUrl != null && tag != appLinkUrl) {
            DialogHelper.show(this,
                    getString(R.string.whether_stop_to_search, appLinkUrl),
                    getString(R.string.warm_tip),
                    SearchStopListener(appLinkUrl, this))
        }
    }


    override fun onBackPressed() {
        // The sniffer presenter handles the back press when it returns true; otherwise the default
        // back handling runs, but only if the lifecycle has not reached DESTROYED.
        if (!browserSnifferPresenter.onBackPressed(this)) {
            if (lifecycle.currentState != Lifecycle.State.DESTROYED)
                super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        // Registering here and unregistering in onStop limits the @Subscribe handler below to the
        // time between onStart and onStop.
        EventBusHelper.register(this)
        super.onStart()
    }

    override fun onStop() {
        EventBusHelper.unregister(this)
        super.onStop()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result is forwarded to the share API so a share flow started from this
        // screen can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetTorrentFileListEvent(event: DownloadTaskEvent) {
        // Only message types 1409 and 1086 are handled; any other type is ignored.
        when (event.mMsgType) {
            1409 -> {
                val resultHistoryItem = EventBusHelper.parse(event.mMsgData, Long::class.java)
                // A 1044 event with null data is posted only when the network is available and the
                // storage state is 1; otherwise nothing happens.
                if (NetUtil.isNetworkAvailable(this) && FileUtils.getStorageState(AppUtils.getContext()) == 1) {
                    EventBusHelper.post(DownloadTaskEvent(1044, null))
                }
            }
            1086 -> {
                val resultHistoryItem = EventBusHelper.parse(event.mMsgData, DownloadHistory.DownloadItem::class.java)
                val torrentInfo = TorrentInfo()
                // The parser fills the new torrentInfo and returns a code; only 9000 leads to the
                // file list dialog, and any other code shows the parse-failed toast.
                val r = TorrentParser.parseTorrentInfo(this, resultHistoryItem.magnetUrl, torrentInfo)
                if (r == 9000) {
                    val fileListDlg = TorrFileListDialog()
                    val subFileInfo = torrentInfo.mSubFileInfo
                    // A torrent that parses but lists no sub files gets neither a dialog nor a
                    // toast.
                    if (subFileInfo.size == 0)
                        return

                    val fileItems = fileListDlg.coverData(torrentInfo)
                    val viewModel = TorrFileListViewModel(resultHistoryItem, resultHistoryItem.magnetUrl, fileItems)
                    fileListDlg.showDialog(1, supportFragmentManager, "", viewModel)

                } else {
                    ToastUtils.show(R.string.parse_torrent_failed)
                }
            }
        }
    }


}
