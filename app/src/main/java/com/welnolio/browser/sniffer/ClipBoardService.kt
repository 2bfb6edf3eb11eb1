/*
 * Listens for clipboard changes from creation to destruction and sends each one to the activity in
 * front, passing whether that is the download history screen.
 */
package com.welnolio.browser.sniffer

import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.act.DownloadHistoryActivity

/**
 * Watches the clipboard while the app runs: a download link copied while one of the app's screens
 * is in front is offered for download there, as BaseActivity.checkClipboard does on resume.
 */
class ClipBoardService : Service(), ClipboardManager.OnPrimaryClipChangedListener {
    private var clipboard: ClipboardManager? = null

    /**
     * Returning null means the service cannot be bound, only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.addPrimaryClipChangedListener(this)
    }

    override fun onDestroy() {
        // The listener is removed before the service goes, so the clipboard manager stops calling
        // it.
        clipboard?.removePrimaryClipChangedListener(this)
        super.onDestroy()
    }

    override fun onPrimaryClipChanged() {
        // With no activity in front the change is ignored.
        val activity = BaseActivity.frontActivity() ?: return
        BaseActivity.checkClipboard(activity, activity is DownloadHistoryActivity)
    }
}
