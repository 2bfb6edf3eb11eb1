/*
 * Handles links posted for download, the toasts about them and the clipboard-link dialog. A posted
 * link first passes through DlLinkMapper, which tidies its url and title. DlLinkConsumer then
 * turns it into a download task, posts that on the default EventBus and queues a toast message
 * that DlToastHandler shows. DlErrorConsumer is the stream's error sink. The mapper and consumers
 * are stateless, so each exposes one shared INSTANCE. The two dialog listeners either post the
 * clipboard text as a link or only log.
 */
package com.welnolio.browser.act

import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.download.DownloadTaskBase
import com.quamevan.player.common.download.DownloadTaskEvent
import com.quamevan.player.common.download.TaskStatus
import com.welnolio.browser.link.model.DlLinkInfo
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

/*
 * The pieces of BaseActivity's companion: its download-link stream (mapper, consumer, error
 * consumer), the toast handler, and the listeners of the clipboard-link dialog.
 */

/**
 * Tidies a posted link on the poster's thread: trims the url and, when the title is blank, names
 * it after the url's last path segment (or the url itself).
 */
internal class DlLinkMapper : Function<DlLinkInfo, DlLinkInfo> {
    override fun apply(info: DlLinkInfo): DlLinkInfo {
        val url = info.url.trim()
        val title = info.title.ifBlank { Uri.parse(url).lastPathSegment?.ifBlank { null } ?: url }
        // Returns a new DlLinkInfo rather than changing the input; the site is passed through as
        // it was.
        return DlLinkInfo(info.site, title, url)
    }

    companion object {
        /**
         * JvmField exposes INSTANCE as a plain static field for Java callers. One instance serves
         * every subscription because the class keeps no state.
         */
        @JvmField
        val INSTANCE = DlLinkMapper()
    }
}

/**
 * On the main thread, hands the link to the app's download manager as a new download task (the
 * same event 1014 the film screens post) and says so in a toast. A failure is only logged, so
 * the stream keeps running for later links.
 */
internal class DlLinkConsumer : Consumer<DlLinkInfo> {
    override fun accept(info: DlLinkInfo) {
        try {
            val task = DownloadTaskBase()
            task.mDownloadUrl = info.url
            task.mInitUrl = info.url
            task.mName = info.title
            task.mSource = info.site
            // A fresh TaskStatus is needed before its field can be set on the next line.
            task.mStatus = TaskStatus()
            task.mStatus.mTaskStatus = 1
            task.mTaskMode = DownloadTaskBase.TASK_MODE_DOWNLOAD
            EventBus.getDefault().post(DownloadTaskEvent(1014, task))
            // The toast goes through the handler as a MSG_TOAST message whose obj is the title
            // followed by a fixed text, and DlToastHandler shows it.
            BaseActivity.getDlToastHandler()
                    .obtainMessage(DlToastHandler.MSG_TOAST, info.title + "已在后台开始下载！")
                    .sendToTarget()
        } catch (e: Exception) {
            LogUtil.e(e, "Failed to add download:", info.url)
        }
    }

    companion object {
        @JvmField
        val INSTANCE = DlLinkConsumer()
    }
}

/** Logs an error of the link stream (which ends the stream). */
internal class DlErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LogUtil.e(e)
    }

    companion object {
        @JvmField
        val INSTANCE = DlErrorConsumer()
    }
}

/** Shows the text of each MSG_TOAST message (its obj) as a toast. */
internal class DlToastHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Messages with any other what code, or with a null obj, are ignored.
        if (msg.what == MSG_TOAST && msg.obj != null) {
            ToastUtils.show(msg.obj.toString())
        }
    }

    companion object {
        const val MSG_TOAST = 1
    }
}

/**
 * OK on the clipboard-link dialog downloads the link and, unless the dialog is on the download
 * page already, opens the download page. Cancel does nothing.
 */
internal class DlConfirmListener(
        private val text: String,
        private val isDlPage: Boolean,
        private val activity: BaseActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Negative and neutral buttons leave at once, so Cancel posts nothing and opens nothing.
        if (which != DialogInterface.BUTTON_POSITIVE) return
        // The clipboard text is passed as the url only; site and title are passed as empty
        // strings.
        BaseActivity.postLink("", text, "")
        // No page is started from an activity that is already finishing.
        if (!isDlPage && !activity.isFinishing) {
            UtilBase.startActivity(activity, UtilBase.getDownloadHistoryActivityClass())
        }
    }
}

/** Logs that the clipboard-link dialog closed, either way. */
internal class DismissListener(
        private val isDlPage: Boolean,
        private val activity: BaseActivity
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Only logs; a dismissal posts nothing and changes nothing.
        LogUtil.d("Clipboard link dialog dismissed on", activity.javaClass.simpleName, "download page:", isDlPage)
    }
}
