/*
 * Acts as the lifecycle-driven presenter for the home screen. In onCreate it wires click listeners
 * on the search box and the hidden update-progress icon, starts separate background threads for
 * the update check, download counts and default values, then initializes StatReporter with the app
 * channel. onPause and onResume toggle notPaused, and each resume posts a delayed task.
 * onAutoUpdateMessage maps numeric update event types to actions: showing the update dialog,
 * starting a download thread, installing the APK, showing toasts or a notification dialog, or
 * cancelling the manager.
 */
package com.welnolio.browser.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import com.quamevan.player.common.stat.report.StatReporter
import com.quamevan.player.common.dialog.DialogUtil
import com.quamevan.player.common.ResourceHelper
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.AppUtils
import com.lidroid.xutils.exception.HttpException
import com.quamevan.player.updateApk.AutoUpdateEvent
import com.quamevan.player.updateApk.AutoUpdateManager
import com.welnolio.browser.util.ApkInstaller

import com.quamevan.btso.R
import com.quamevan.player.common.widget.CustomDialogFragment
import com.quamevan.player.updateApk.AutoUpdateFragment
import com.quamevan.player.updateApk.UpdateInfo
import com.welnolio.browser.base.BasePresenter

import java.io.File
import java.lang.ref.SoftReference

class HomePresenter : BasePresenter() {

    /**
     * Created once per presenter and handed to the update-check thread started in onCreate.
     */
    val mAutoUpdateMgr = AutoUpdateManager()
    var isShowProgress = true
    /**
     * Starts true, is false only between onPause and the next onResume.
     */
    var notPaused: Boolean = true

    override fun onCreate(owner: LifecycleOwner) {
        // The view may be absent from the layout, so the listener is set only when it is found.
        val edit: View? = findViewById(owner, R.id.edit_search_soso)
        edit?.let {
            it.setOnClickListener(SearchClickListener(this, owner))
        }

        //自动更新
        autoUpdateRun(mAutoUpdateMgr)

        // The cast targets a nullable type, so a missing view yields null and no listener, while a
        // view of another type throws ClassCastException.
        val ivHiddenUpdateProgress = findViewById(owner, R.id.iv_hidden_update_progress) as ImageView?
        ivHiddenUpdateProgress?.let {
            it.setOnClickListener(ProgressClickListener(this, owner))
        }

        // These threads are started without waiting, so their work can finish in any order
        // relative to each other and to the StatReporter call below.
        initDownLoadCountAndLeftSpace()

        getAct(owner)?.let { initDefaultValue(it) }

        initSnifferConfiguration(owner)
    }

    /**
     * 自动更新
     */
    private fun autoUpdateRun(manager: AutoUpdateManager) {
        // No reference to the thread is kept, so it cannot be joined or interrupted; each call
        // starts another.
        val thread = Thread(AutoUpdateRunnable(manager))
        thread.start()
    }

    /**
     * 初始化默认值
     */
    private fun initDefaultValue(activity: Activity) {
        val t = Thread(DefaultValueTask(activity))
        t.start()
    }

    /**
     * 准备下载信息
     */
    private fun initDownLoadCountAndLeftSpace() {
        // The same shared runnable object runs on a fresh thread each time this is called.
        val t = Thread(DownloadCountTask.INSTANCE)
        t.start()
    }

    /**
     * 初始化嗅探配置信息
     */
    private fun initSnifferConfiguration(owner: LifecycleOwner) {
        // getAct may return null, and that value is passed to getChannel unchanged.
        val param = AppUtils.getChannel(getAct(owner))
        StatReporter.initialize("com.quamevan.btso", "android", "1.5.4.2", param)
    }

    override fun onPause(owner: LifecycleOwner) {
        notPaused = false
    }

    override fun onResume(owner: LifecycleOwner) {
        notPaused = true
        getBaseAct(owner)?.let {
            // Handler() binds to the calling thread's looper, and the posted task is not removed
            // in onPause, so it runs 500 ms later either way.
            Handler().postDelayed(ResumeTask(it), 500)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * Each call starts a new download thread, so two such events start two downloads.
     */
    fun AutoUpdateDownload(manager: AutoUpdateManager) {
        val dl_updater = Thread(AutoUpdateDownloadTask(manager))
        dl_updater.start()
    }

    /**
     * 处理自动更新消息
     */
    internal fun onAutoUpdateMessage(activity: Activity, context: Context, fragmentManager: FragmentManager, manager: AutoUpdateManager, event: AutoUpdateEvent) {
        // The type of event.data depends on the event type: UpdateInfo for 1807, an APK file
        // path String for 1810 and an HttpException for 1816. The other handled types ignore data,
        // and unhandled types do nothing.
        val cid = event.type
        when (cid) {
            1807 -> showUpdateDialog(event.data as UpdateInfo, manager, fragmentManager)
            1808 -> AutoUpdateDownload(manager)
            1810 -> {
                // This cast sits outside the try, so data that is not a String throws out of this
                // method; an empty path skips installing.
                val apkName = event.data as String
                if (apkName.isNotEmpty()) {
                    try {
                        val file = File(apkName)
                        // From Android O an app needs the user's permission to install packages
                        // from unknown sources.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val canInstall = context.packageManager.canRequestPackageInstalls()
                            if(canInstall){
                                ApkInstaller.install(context, file)
                            } else {
                                // 请求安装权限
                                val intent= Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                                intent.putExtra("INSTALL_APK_PATH", apkName);
                                // Starting an activity from a Context that may not be an Activity
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                // Install is called right after the settings screen is launched,
                                // not after the user returns from it.
                                ApkInstaller.install(context, file)
                            }
                        } else {
                            ApkInstaller.install(context, file)
                        }
                    } catch (e: Exception) {
                        // Any exception from building the file, starting the activity or
                        // installing is printed and swallowed.
                        e.printStackTrace()
                    }
                }
            }
            // The toast appears only when AppUtils.shouldShowUpdateTips() returns true.
            1812 -> if (AppUtils.shouldShowUpdateTips()) {
                ToastUtils.show("已经是最新版本.")
            }
            1814 -> if (AppUtils.shouldShowUpdateTips()) {
                ToastUtils.show("升级文件解析失败.")
            }
            1413 -> {
                val dialog = CustomDialogFragment()
                dialog.setContent(ResourceHelper.getString(R.string.notification_open_tips))
                dialog.setConfirmText(ResourceHelper.getString(R.string.notification_open))
                dialog.setConfirmBtColor(ContextCompat.getColor(context, R.color.color_statusbar))
                dialog.setCancelText(ResourceHelper.getString(R.string.cancel))
                dialog.showCheckBox(true, ResourceHelper.getString(R.string.notification_check_never))
                dialog.setOnCheckBtnClickListener(DialogCheckListener.INSTANCE)
                dialog.setIgnoreBtnOnBtnClickListener(IgnoreClickListener(dialog))
                dialog.setConfirmBtnOnBtnClickListener(ConfirmClickListener(dialog))

                // The fragment manager is passed inside a SoftReference along with this tag.
                DialogUtil.showDialog(SoftReference(fragmentManager), "app_downloa_cancel_by_backpress", dialog)
            }
            // the apk download failed (its dialog is gone by then)
            1816 -> ToastUtils.show(String.format(ResourceHelper.getString(R.string.downloadapp_downloadfailed),
                (event.data as? HttpException)?.let { it.message + "(" + it.exceptionCode + ")" } ?: ""))
            // For an HttpException with message "timeout" and code 504 the argument is
            // "timeout(504)"; any other data gives an empty string.
            1818 -> ToastUtils.show(R.string.download_expire)
            1817 -> manager.cancel()
        }
    }

    internal fun showUpdateDialog(updateInfo: UpdateInfo,
                                  manager: AutoUpdateManager, fragmentManager: FragmentManager) {
        // Any code other than 200 shows nothing.
        if (updateInfo.code == 200) {
            manager.setUpdateInfo(updateInfo)
            val updateFragment = AutoUpdateFragment()
            val args = Bundle()
            // Bundle arguments stay with the fragment if Android recreates it.
            args.putString("tips", updateInfo.tips)
            args.putString("version", updateInfo.version)
            args.putBoolean("force", updateInfo.force)
            updateFragment.arguments = args
            DialogUtil.showDialog(SoftReference(fragmentManager), "update", updateFragment)
        }
    }

}
