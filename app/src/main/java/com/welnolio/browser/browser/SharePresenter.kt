/*
 * Wires the share button once the owner is created: the current page address is Base64-encoded
 * onto the app's share link and offered, with the page title, through the system share chooser.
 */
package com.welnolio.browser.browser

import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.quamevan.btso.R
import com.quamevan.player.common.StringEncodeFunction

/**
 * The share button: shares the page shown as the app's share link (share.php?url=<base64>),
 * which opens it in this browser again (HubWebActivity).
 */
class SharePresenter : BrowserBasePresenter() {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        findViewById<View>(owner, R.id.ib_share)?.setOnClickListener { v ->
            val url = browser?.url ?: return@setOnClickListener
            val link = SHARE_URL + StringEncodeFunction.String2Base64(url)
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, (browser?.title ?: "") + " " + link)
            v.context.startActivity(Intent.createChooser(send, v.context.getString(R.string.share_page)))
        }
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    companion object {
        const val SHARE_URL = "http://www.player.example/share.php?url="
    }
}
