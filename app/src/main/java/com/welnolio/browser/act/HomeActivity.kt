/*
 * Hosts the home screen: onCreate binds a HomePresenter and a HomeMenuPresenter to the lifecycle,
 * wires the my button, starts ClipBoardService, requests runtime permissions and tracks an
 * analytics event. The HomePresenter field is shared with the update handling, which reads its
 * auto-update manager and progress flag in onActivityResult and onAutoUpdateEvent. While started,
 * the activity receives event bus messages for torrent file lists and auto-update progress. Denied
 * permissions lead to a dialog that offers closing the app or retrying, and that a tap outside
 * cannot dismiss.
 */
package com.welnolio.browser.act

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.quamevan.player.common.AppUtils
import app.player.core.util.EventBusHelper
import com.quamevan.player.common.PermissionRequester
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.download.FileUtils
import com.quamevan.player.common.download.DownloadTaskEvent
import app.player.core.util.download.TorrentParser
import com.quamevan.player.common.NetUtil
import app.player.core.data.model.DownloadHistory
import com.quamevan.player.updateApk.AutoUpdateEvent
import com.quamevan.player.updateApk.AutoUpdateManager
import com.welnolio.browser.base.PresenterViewHolder
import com.welnolio.browser.stats.report.event.Analytics
import com.welnolio.browser.util.ApkInstaller
import com.welnolio.browser.widget.DialogHelper
import com.quamevan.btso.R
import com.quamevan.player.updateApk.UpdateInfo
import com.umeng.socialize.UMShareAPI
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.download.TorrFileListDialog
import com.welnolio.browser.download.TorrFileListViewModel
import com.welnolio.browser.home.HomeMenuPresenter
import com.welnolio.browser.home.HomePresenter
import com.welnolio.browser.sniffer.ClipBoardService
import com.xunlei.downloadlib.parameter.TorrentInfo
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {

    /**
     * Created with the activity; onActivityResult and onAutoUpdateEvent use its mAutoUpdateMgr and
     * isShowProgress.
     */
    val presenter: HomePresenter = HomePresenter()
    val menuPresenter: HomeMenuPresenter = HomeMenuPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_home)

        val intent = intent
        // An intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes the activity and returns before
        // any presenter binding, service start or permission request.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }

        avoidLauncherAgain()

        val presenters = listOf(
                presenter,
                menuPresenter
        )
        BasePresenter.bindPresenters(
                lifecycle,
                presenters,
                PresenterViewHolder(view!!))
        findViewById<ImageButton>(R.id.img_bt_my).setOnClickListener(MyClickListener(this))
        startService(Intent(this, ClipBoardService::class.java))

        requestPermissions()

        Analytics.instance.track()
    }

    private fun avoidLauncherAgain() {
        // Finishes only when this activity is not its task's root and the intent is a launcher
        // MAIN intent; a task root or any other intent keeps it open.
        if (!isTaskRoot && intent != null) {
            val intent = intent
            val intentAction = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intentAction) {
                finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 被拒绝的权限数量
        val refusePermissions = ArrayList<Int>()
        // grantResults holds one entry per requested permission, and each PERMISSION_DENIED entry
        // adds one to the refused count.
        for (permission in grantResults) {
            if (permission == PackageManager.PERMISSION_DENIED) {
                refusePermissions.add(permission)
            }
        }

        val size = refusePermissions.size
        // 请求被拒绝的权限数量大于0
        if (size > 0 && requestCode != 300) {
            DialogHelper
                    .show(
                            this,
                            TextUtil.getString(R.string.permission_not_granted_alert, size),
                            TextUtil.getString(R.string.permission_alert),
                            PermissionRetryListener(this),
                            TextUtil.getString(R.string.close_app),
                            TextUtil.getString(R.string.retry_request_permission)
                    )
                    .setCanceledOnTouchOutside(false)
        }
    }

    override fun onStart() {
        // Paired with the unregister in onStop, so the subscriber methods below get events only
        // between onStart and onStop.
        EventBusHelper.register(this)
        super.onStart()
    }

    override fun onStop() {
        EventBusHelper.unregister(this)
        super.onStop()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 100 with RESULT_OK passes the update_apk_info parcelable to the presenter's update
        // dialog, 10001 installs the APK at INSTALL_APK_PATH whatever the resultCode, and every
        // other code goes to the share API.
        when (requestCode) {
            100 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A null data intent skips the update dialog without any message.
                    data?.let {
                        val updateInfo = it.getParcelableExtra<UpdateInfo>("update_apk_info")
                        presenter.showUpdateDialog(updateInfo, presenter.mAutoUpdateMgr, supportFragmentManager)
                    }
                }
            }
            10001 -> {
                data?.let {
                    val apkPath = it.getStringExtra("INSTALL_APK_PATH")
                    ApkInstaller.install(this, File(apkPath))
                }
            }
            else -> {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetTorrentFileListEvent(event: DownloadTaskEvent) {
        // Only message types 1409 and 1086 are handled; others are ignored.
        when (event.mMsgType) {
            1409 -> {
                val itemId = EventBusHelper.parse(event.mMsgData, Long::class.java)
                // Posts a 1044 event with null data only when the network is available and the
                // storage state is 1.
                if (NetUtil.isNetworkAvailable(this) && FileUtils.getStorageState(AppUtils.getContext()) == 1) {
                    EventBusHelper.post(DownloadTaskEvent(1044, null))
                }
            }
            1086 -> {
                val downloadItem = EventBusHelper.parse(event.mMsgData, DownloadHistory.DownloadItem::class.java)
                val torrentInfo = TorrentInfo()
                val r = TorrentParser.parseTorrentInfo(this, downloadItem.magnetUrl, torrentInfo)
                // parseTorrentInfo fills torrentInfo and returns a code; 9000 leads to the file
                // list dialog, and any other code shows the parse-failed toast.
                if (r == 9000) {
                    val fileListDlg = TorrFileListDialog()
                    val subFileInfo = torrentInfo.mSubFileInfo
                    // A parsed torrent with no sub files ends here with neither a dialog nor a
                    // toast.
                    if (subFileInfo.size == 0)
                        return

                    val fileItems = fileListDlg.coverData(torrentInfo)
                    val viewModel = TorrFileListViewModel(downloadItem, downloadItem.magnetUrl, fileItems)
                    // The view model carries the download item, its magnet URL and the converted
                    // file items into the dialog shown on the support fragment manager.
                    fileListDlg.showDialog(1, supportFragmentManager, "", viewModel)
                } else {
                    ToastUtils.show(R.string.parse_torrent_failed)
                }
            }
        }
    }

    fun requestPermissions() {
        // Asks for phone state, coarse location and external storage write in one call through the
        // shared PermissionRequester instance.
        PermissionRequester.instance.request(this, arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoUpdateEvent(event: AutoUpdateEvent) {
        // Each update event goes to the presenter first, then to updateProgress with the update
        // banner and progress text views; the as? casts pass null when a view is missing or of
        // another type.
        presenter.onAutoUpdateMessage(this, this, supportFragmentManager, presenter.mAutoUpdateMgr, event)
        AutoUpdateManager.updateProgress(null,
                findViewById<View>(R.id.rl_update_version) as? RelativeLayout,
                findViewById<View>(R.id.tv_update_version_progress) as? TextView,
                event, presenter.isShowProgress)
    }

}
