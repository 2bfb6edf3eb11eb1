/*
 * A shared AtomicBoolean links the two share classes: ShareHolder sets it and records the time
 * when a share finishes, and ShareListener reads it after opening the share panel to decide
 * whether to hide the row's badge.
 */
package com.welnolio.browser.mine

import android.view.View
import com.quamevan.player.common.PermissionHelper
import com.quamevan.player.common.contactus.ContactusGroupUtil
import com.quamevan.player.common.contactus.contactlist
import com.quamevan.player.common.widget.ripple.CustomSharedBt
import com.quamevan.player.utils.ShareUtil
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.util.QqGroupJumper
import java.util.concurrent.atomic.AtomicBoolean

/*
 * The mine menu's share and contact rows.
 */

/** Result of sharing the app: a share done sets shared and hides the share badge for 7 days. */
class ShareHolder(private val shared: AtomicBoolean) : UMShareListener {
    override fun onStart(platform: SHARE_MEDIA?) {}

    override fun onResult(platform: SHARE_MEDIA?) {
        // Only a finished share counts; start, error and cancel change nothing.
        shared.set(true)
        ShareUtil.saveTime(System.currentTimeMillis())
    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {}

    override fun onCancel(platform: SHARE_MEDIA?) {}
}

/** Once storage may be written: opens the share panel for the app; a done share takes the badge off the row. */
class ShareListener(private val holder: ShareHolder,
                    private val shared: AtomicBoolean,
                    private val presenter: MinePresenter,
                    private val view: View) : PermissionHelper.PermissionListener {
    override fun onGranted() {
        // When creLifecycleOwner yields no owner, or the owner no activity, nothing opens.
        val act = presenter.getAct(presenter.creLifecycleOwner.get()) ?: return
        ShareUtil.shareApp(act, act, holder)
        // A view other than CustomSharedBt has no badge and is left alone.
        if (shared.get()) {
            (view as? CustomSharedBt)?.setBadgerVisibility(false)
        }
    }
}

/** The contact list, once fetched: joins its first group. */
class ContactUsListCallback(private val activity: BaseActivity?) : ContactusGroupUtil.Callback {
    override fun onFetched(list: contactlist?) {
        // A null or empty list, or a first entry without a code, does nothing; later groups are
        // never tried.
        list?.firstOrNull()?.mStartup_code?.also { code -> QqGroupJumper.joinGroup(activity, code) }
    }
}
