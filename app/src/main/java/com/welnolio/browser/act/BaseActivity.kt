/*
 * Provides a base screen that records every live instance in a shared list and tracks which
 * instance is currently resumed. It also feeds download links through a single app-wide stream.
 * onCreate registers the instance, colours the status bar and calls PushAgent; onResume and
 * onPause set and clear the front reference, and onDestroy unregisters the instance. The companion
 * functions push DlLinkInfo items into a PublishSubject. Its buffered Flowable maps each item with
 * DlLinkMapper and hands it to DlLinkConsumer on the main thread. checkClipboard offers a dialog
 * once for each distinct copied download link.
 */
package com.welnolio.browser.act

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import com.quamevan.btso.R
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.utils.StatusBarUtils
import com.umeng.message.PushAgent
import com.welnolio.browser.link.model.DlLinkInfo
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.link.util.UrlUtils
import com.welnolio.browser.util.ClipboardHelper
import com.welnolio.browser.widget.DialogHelper

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference

@SuppressLint("Registered")
open class BaseActivity : com.quamevan.player.activity.BaseActivity() {
    /**
     * The same WeakReference object is added, removed and compared. WeakReference uses identity
     * equality, so a new reference would never match in remove or in the front check.
     */
    private val weakThis = WeakReference(this)

    // 通过反射重置 HwChangeButtonWindowCtrl 的 mInstanceMap
    private fun resolveHwBugs() {
        try {
            Class.forName("android.app.HwChangeButtonWindowCtrl")
                    .getDeclaredField("mInstanceMap").apply {
                        isAccessible = true
                        val mapOld = get(type.newInstance()) as HashMap<Any, Any>
                        val mapNew = type.newInstance() as HashMap<Any, Any>
                        for ((_, v) in mapOld) {
                            v.javaClass.getDeclaredField("mActivity")
                        }
                        set(mapOld, mapNew)
                    }
        } catch (e: Exception) {
        }
    }

    open fun initStatusBar() {
        try{
            val color = ContextCompat.getColor(this, R.color.colorPageBgPrimary)
            // The last log value is true only for opaque white. For example, color -1 becomes
            // 0xffffffff once masked to an unsigned 32-bit value.
            LogUtil.i("------------->initStatusBar:", color, (color.toLong() and 0xffffffffL) == 0xffffffffL)
            StatusBarUtils.setWindowStatusBarColor(this, color)
        }catch (e:Throwable){
            LogUtil.e(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resolveHwBugs()
        weakActs.add(weakThis)
        initStatusBar()
        PushAgent.getInstance(this).onAppStart()
    }

    val view: View?
        get() {
            val viewGroup = findViewById<ViewGroup>(android.R.id.content)
            // Returns the first child of the content frame, which is the layout set by
            // setContentView. It is null when nothing has been set.
            return viewGroup.getChildAt(0)
        }

    override fun onDestroy() {
        super.onDestroy()
        weakActs.remove(weakThis)
    }

    override fun onPause() {
        super.onPause()
        // The identity check means a screen clears front only while front still points to itself,
        // so a reference already set by another screen survives.
        if (front?.get() === this) front = null
    }

    override fun onResume() {
        super.onResume()
        front = weakThis
    }

    companion object {
        private val weakActs = mutableListOf<WeakReference<BaseActivity>>()
        /** The resumed screen, if one is. */
        private var front: WeakReference<BaseActivity>? = null
        private val dlEventHandler: PublishSubject<DlLinkInfo> = PublishSubject.create()
        private val dlToastHandler: Handler = DlToastHandler(Looper.getMainLooper())
        /**
         * Subscribed once, when the companion is first initialised. BUFFER keeps every pending
         * link queued rather than dropping any while the main thread is busy.
         */
        val dlEventDisposable: Disposable = dlEventHandler.toFlowable(BackpressureStrategy.BUFFER)
                    .map(DlLinkMapper.INSTANCE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DlLinkConsumer.INSTANCE, DlErrorConsumer.INSTANCE)

        fun checkClipboard(activity: BaseActivity, isDlPage: Boolean) {
            val text = ClipboardHelper.text().toString()
            // The "" default means that, on first use, any non-empty download link counts as new.
            val lastCbText = SharedPreferencesUtil.instance("CLIP_BOARD").getData(activity, "LAST", "") as String?
            if (text != lastCbText && UrlUtils.isDownloadLink(text)) {
                // The text is saved before the dialog is shown. Copying the same link again
                // therefore does not show a second dialog, even if the first one was dismissed.
                SharedPreferencesUtil.instance("CLIP_BOARD").saveData(activity, "LAST", text)
                DialogHelper
                        .show(activity,
                                activity.getString(R.string.found_dl_link, text),
                                activity.getString(R.string.dl_dialog_title),
                                DlConfirmListener(text, isDlPage, activity))
                        .setOnDismissListener(DismissListener(isDlPage, activity))
            }
        }

        fun frontActivity(): BaseActivity? = front?.get()

        fun getDlToastHandler(): Handler = dlToastHandler
        fun getDlEventHandler(): PublishSubject<DlLinkInfo> = dlEventHandler
        fun postSnifferLink(snifferLink: SnifferLink, site: String) {
            getDlEventHandler()
                    .onNext(DlLinkInfo(site, snifferLink.title, snifferLink.url))
        }

        fun postLink(title: String, url: String, site: String) {
            postSnifferLink(SnifferLink(title, url), site)
        }

        /**
         * Finishes every registered screen that has not been collected yet; cleared references are
         * skipped by the safe call.
         */
        fun finishAll() = weakActs.forEach { it.get()?.finish() }
    }
}
