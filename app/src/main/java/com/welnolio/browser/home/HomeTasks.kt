/*
 * Small listeners and runnables for the home screen and its dialogs: each does one step and hands
 * the rest on, to an activity, the update manager, the cache settings or the event bus, whose
 * replies arrive elsewhere as events.
 */
package com.welnolio.browser.home

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.quamevan.btso.R
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.download.CacheSettingUtil
import com.quamevan.player.common.download.DownloadTaskEvent
import com.quamevan.player.common.widget.CustomDialogFragment
import com.quamevan.player.updateApk.AutoUpdateManager
import com.quamevan.player.updateApk.UpdateInfo
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.act.BrowserActivity
import org.greenrobot.eventbus.EventBus

/** Search box of the home: opens the browser screen on its search page. */
class SearchClickListener(private val presenter: HomePresenter, private val owner: LifecycleOwner) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without an activity for the owner the tap does nothing.
        val act = presenter.getAct(owner) ?: return
        act.startActivity(Intent(act, BrowserActivity::class.java))
    }
}

/** Hides the update banner; the download goes on, its progress is no longer shown. */
class ProgressClickListener(private val presenter: HomePresenter, private val owner: LifecycleOwner) : View.OnClickListener {
    override fun onClick(v: View) {
        // The flag is cleared before the banner is hidden; hiding only changes visibility and does
        // not touch the download.
        presenter.isShowProgress = false
        presenter.findViewById<View>(owner, R.id.rl_update_version)?.visibility = View.GONE
    }
}

/** Asks the update server once; the answer comes back as AutoUpdateEvent 1807/1812/1814. */
class AutoUpdateRunnable(private val manager: AutoUpdateManager) : Runnable {
    override fun run() {
        // Each run passes a new UpdateInfo.
        manager.checkUpdate(UpdateInfo())
    }
}

/** Downloads the offered apk; progress and result come back as AutoUpdateEvent 1809/1810/1816. */
class AutoUpdateDownloadTask(private val manager: AutoUpdateManager) : Runnable {
    override fun run() {
        manager.download()
    }
}

/** On first run, or when the saved download folder is no longer usable, picks the default one. */
class DefaultValueTask(private val activity: Activity) : Runnable {
    override fun run() {
        // Runs on first run, or whenever the saved folder fails isValidDefaultPath, so a path that
        // stops being valid is replaced on a later run as well.
        if (CacheSettingUtil.isFirstRun(activity) || !CacheSettingUtil.isValidDefaultPath(activity)) {
            CacheSettingUtil(activity).setDefaultPathForCache(activity)
            // The first-run flag is cleared only after a default path has been set.
            CacheSettingUtil.setFirstRun(activity, false)
        }
    }
}

/** Asks the download manager for the unfinished task count (1408); it answers with 1409. */
class DownloadCountTask : Runnable {
    override fun run() {
        // The request carries null as its payload.
        EventBus.getDefault().post(DownloadTaskEvent(1408, null))
    }

    companion object {
        @JvmField
        val INSTANCE = DownloadCountTask()
    }
}

/** After a resume, offers to download a link left on the clipboard. */
class ResumeTask(private val activity: BaseActivity) : Runnable {
    override fun run() {
        // A finishing activity is skipped, so nothing is offered on a screen that is closing.
        if (!activity.isFinishing) {
            BaseActivity.checkClipboard(activity, false)
        }
    }
}

/** "Don't ask again" box of the notification dialog. */
class DialogCheckListener : CustomDialogFragment.OnCheckBtnClickListener {
    override fun onClick(view: View, isChecked: Boolean) {
        // Each change of the box overwrites the single NEVER_ASK value, so the last state wins.
        SharedPreferencesUtil.instance("NOTIFICATION").saveData(view.context, "NEVER_ASK", isChecked)
    }

    companion object {
        @JvmField
        val INSTANCE = DialogCheckListener()
    }
}

/**
 * Ignore button: closes the dialog and changes no setting.
 */
class IgnoreClickListener(private val dialog: CustomDialogFragment) : CustomDialogFragment.OnBtnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

/** Opens the system page where the app's notifications are turned on. */
class ConfirmClickListener(private val dialog: CustomDialogFragment) : CustomDialogFragment.OnBtnClickListener {
    override fun onClick(view: View) {
        val ctx = view.context
        // FLAG_ACTIVITY_NEW_TASK lets the settings page start from whatever context the view
        // holds, not only an activity.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
        dialog.dismiss()
    }
}
