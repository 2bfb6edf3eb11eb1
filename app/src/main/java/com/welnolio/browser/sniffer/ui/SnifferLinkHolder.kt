/*
 * Binds one sniffed link into a list row and starts its download. update stores the
 * SnifferLinkBinding and its link, fills in the URL and a display name, picks a type icon through
 * getImageId, and attaches a new copy listener. The download button and row listeners are set once
 * in init and are given this holder. download opens the history, asks for permission, or posts the
 * link, depending on dlState and the lifecycle owner.
 */
package com.welnolio.browser.sniffer.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.common.base.permission.PermissionHelper
import com.welnolio.browser.link.util.UrlUtils
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.sniffer.listener.CopyClickListener
import com.welnolio.browser.sniffer.listener.DownloadCallback
import com.welnolio.browser.sniffer.listener.DownloadClickListener
import com.welnolio.browser.sniffer.listener.ItemClickListener
import com.welnolio.browser.util.AppLogger
import com.quamevan.btso.R
import com.quamevan.player.common.widget.IconFontTextView
import com.google.android.material.snackbar.Snackbar
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.act.DownloadHistoryActivity
import com.welnolio.browser.sniffer.model.SnifferLinkBinding
import com.welnolio.browser.view.rv.BaseHolder
import java.lang.ref.SoftReference
import kotlin.text.Regex

class SnifferLinkHolder(itemView: View) : BaseHolder(itemView) {
    val url: TextView
    val name: TextView
    val dlCheckBtn: CheckBox
    val dlBtn: ImageButton
    val tvDlSpeed: IconFontTextView
    val tvDlDone: IconFontTextView
    val img: ImageView
    val copy: TextView
    var snackbar: Snackbar? = null
    var linkBinding: SnifferLinkBinding? = null
    var link: SnifferLink? = null
    /**
     * Copied from the last bound item and passed along when download posts the link.
     */
    var site: String = ""

    init {
        url = itemView.findViewById(R.id.tv_url)
        name = itemView.findViewById(R.id.tv_name)
        dlCheckBtn = itemView.findViewById(R.id.cb_dl)
        dlBtn = itemView.findViewById(R.id.ib_dl)
        tvDlSpeed = itemView.findViewById(R.id.tv_dl_down)
        tvDlDone = itemView.findViewById(R.id.tv_dl_up)
        img = itemView.findViewById(R.id.iv_img)
        copy = itemView.findViewById(R.id.tv_dl_info_copy)
        dlBtn.setOnClickListener(DownloadClickListener(this))
        itemView.setOnClickListener(ItemClickListener(this, itemView))
    }

    fun download(binding: SnifferLinkBinding) {
        // Any state other than 0 means the link was already started, so the tap opens the download
        // history instead of starting it again.
        if (binding.dlState.value != 0) {
            itemView.context.startActivity(Intent(itemView.context, DownloadHistoryActivity::class.java))
            return
        }
        // The Activity and the fragment manager both come from the base holder's binding lifecycle
        // owner, which may be either an AppCompatActivity or a Fragment.
        val activity: Activity? = (this.binding?.lifecycleOwner as? Activity) ?: (this.binding?.lifecycleOwner as? Fragment)?.activity
        val fm = (this.binding?.lifecycleOwner as? AppCompatActivity)?.supportFragmentManager
                ?: (this.binding?.lifecycleOwner as? Fragment)?.fragmentManager
        // When both resolve, the work goes to DownloadCallback through the permission request and
        // this method returns here. The direct post below runs only when one of them is missing.
        if (activity != null && fm != null) {
            PermissionHelper.request(activity, SoftReference(fm), DownloadCallback(this, binding))
            return
        }
        AppLogger.log("Start dl:", binding.link.title, binding.link.url)
        BaseActivity.postSnifferLink(binding.link, site)
        // Setting the state to 1 sends the next tap into the history branch above.
        binding.dlState.value = 1
    }

    /**
     * The checks run top to bottom and the first match wins. For example, "magnet:?xt=..." gets
     * the magnet icon, and an ed2k link whose decoded target matches the media suffix pattern gets
     * the mp4 icon. Ftp sources and anything that matches nothing get the torrent icon.
     */
    private fun getImageId(source: String, withoutThunder: Boolean = false): Int {
        return when {
            Regex(".+${UrlUtils.getSuffixes()}").containsMatchIn(source) -> {
                R.mipmap.ic_dl_mp4
            }
            Regex(".+(.torrent)$").containsMatchIn(source) -> {
                R.mipmap.ic_dl_torrent
            }
            Regex("^(magnet:).+").containsMatchIn(source) -> {
                R.mipmap.ic_dl_magnet
            }
            Regex("^(ed2k://).+").containsMatchIn(source) -> {
                val url = UrlUtils.decodeEd2k(source)
                if (url == null) {
                    R.mipmap.ic_dl_magnet
                } else {
                    if (Regex(".+${UrlUtils.getSuffixes()}").containsMatchIn(url)) {
                        R.mipmap.ic_dl_mp4
                    } else {
                        R.mipmap.ic_dl_torrent
                    }
                }
            }
            Regex("^(thunder://).+").containsMatchIn(source) -> {
                when {
                    withoutThunder -> {
                        R.mipmap.ic_dl_magnet
                    }
                    else -> {
                        val url = UrlUtils.decodeThunder(source)
                        if (url == null) {
                            R.mipmap.ic_dl_magnet
                        } else {
                            // Recursing with withoutThunder set means a thunder link that decodes
                            // to another thunder link stops after one level and gets the magnet
                            // icon.
                            getImageId(url, true)
                        }
                    }
                }
            }
            Regex("^(ftp://).+").containsMatchIn(source) -> {
                R.mipmap.ic_dl_torrent
            }
            else -> {
                R.mipmap.ic_dl_torrent
            }
        }
    }

    private fun setImage(link: SnifferLink) {
        val linkUrl = link.url
        img.setImageResource(getImageId(linkUrl))
    }

    override fun update(data: Any?) {
        // Cleared first so a recycled row shows no stale text when the data is null or of another
        // type.
        url.text = ""
        name.text = ""
        data?.let {
            (it as? SnifferLinkBinding)?.let {
                val link = it.link
                this.linkBinding = it
                this.link = it.link
                url.text = it.link.url
                site = it.site
                val cleaned = UrlUtils.clean(link.url)
                // Fall back to the stored name unless it is the MG_DEFAULT placeholder
                val shownName = if (cleaned != null) {
                    // A non-null cleaned URL is written back into the link's title, so later reads
                    // of the model see it too.
                    link.title = cleaned
                    cleaned
                } else {
                    link.title.takeIf { current -> current != "MG_DEFAULT" }
                }
                name.text = shownName ?: ""
                setImage(link)
                binding?.setVariable(1, it)
                // Replaced on every bind so the copy action uses the current link and not one from
                // an earlier bind.
                copy.setOnClickListener(CopyClickListener(this, link))
            }
        }
    }
}
