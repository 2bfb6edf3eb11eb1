/*
 * Click and permission callbacks for a link row; each keeps the SnifferLinkHolder or link it acts
 * on and does its work only when called.
 */
package com.welnolio.browser.sniffer.listener

import android.view.View
import com.common.base.permission.PermissionHelper
import com.quamevan.player.common.ToastUtils
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.sniffer.model.SnifferLinkBinding
import com.welnolio.browser.sniffer.ui.SnifferLinkHolder
import com.welnolio.browser.util.copyString

/*
 * The link row's listeners (SnifferLinkHolder).
 */

/** The row's download button downloads its link. */
class DownloadClickListener(private val holder: SnifferLinkHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        // A row without a binding yet ignores the click.
        holder.linkBinding?.let { holder.download(it) }
    }
}

/** A tap on the row checks or unchecks it, where the list shows check boxes. */
class ItemClickListener(private val holder: SnifferLinkHolder, private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // With the check box hidden, a tap does nothing here.
        if (holder.dlCheckBtn.visibility == View.VISIBLE) {
            holder.dlCheckBtn.toggle()
        }
    }
}

/** Copies the link's url to the clipboard. */
class CopyClickListener(private val holder: SnifferLinkHolder, private val link: SnifferLink) : View.OnClickListener {
    override fun onClick(v: View) {
        // copyString's result picks the toast: the success text when it returns true, the failure
        // text otherwise.
        ToastUtils.show(if (holder.itemView.context.copyString(link.url)) "已复制到剪切板" else "复制失败")
    }
}

/** Storage granted: the link goes to the download manager and the row shows it started. */
class DownloadCallback(private val holder: SnifferLinkHolder, private val binding: SnifferLinkBinding) : PermissionHelper.Callback {
    override fun onResult(granted: Boolean) {
        // A refused permission leaves the row untouched and nothing is handed on.
        if (!granted) return
        BaseActivity.postSnifferLink(binding.link, holder.site)
        // Set after the hand-off; any non-zero dlState marks the row queued or downloading.
        binding.dlState.value = 1
    }
}
