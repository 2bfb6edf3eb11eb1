/*
 * Builds an intent whose data is a mqqopensdkapi link carrying the group key, starts it, and falls
 * back to a toast.
 */
package com.welnolio.browser.util

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.quamevan.btso.R
import com.welnolio.browser.act.BaseActivity

/**
 * Opens QQ on a group's join page.
 */
object QqGroupJumper {
    /** As the about page's group row: QQ's open-sdk link with the group key; a toast when no QQ takes it. */
    @JvmStatic
    fun joinGroup(activity: BaseActivity?, key: String) {
        // A null activity makes the call do nothing.
        val act = activity ?: return
        val intent = Intent()
        // The key is placed as given after the last encoded parameter.
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$key")
        // Any exception, not only a missing handler, ends in the toast.
        try {
            act.startActivity(intent)
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(act, R.string.no_install_qq, Toast.LENGTH_SHORT).show()
        }
    }
}
