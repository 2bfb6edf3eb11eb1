/*
 * Turns a link's url query parameter into a browser launch: the value must look like standard
 * Base64, is decoded as UTF-8, and is accepted only with an http or https scheme or with no scheme
 * at all. Without the parameter it opens HomeActivity instead, and when this activity is the task
 * root, HomeActivity is placed beneath BrowserActivity in one startActivities call.
 */
package com.welnolio.browser.act

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import com.quamevan.btso.R
import com.common.lib.util.Utils
import com.welnolio.browser.util.AppLogger
import com.welnolio.browser.util.PermissionUtils

class HubWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        if(intent == null){
            return
        }
        val data = intent.data?.getQueryParameters("url")?.firstOrNull()
        if (data == null) {
            startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        try {
            // The pattern admits only the standard Base64 alphabet with up to two '=' pads, so
            // URL-safe values using '-' or '_' take the else branch and are not decoded.
            if (data.matches("[a-zA-Z0-9/+]*={0,2}".toRegex())) {
                val url = String(Base64.decode(data,Base64.DEFAULT), Charsets.UTF_8)
                if (!isWebUrl(url)) {
                    AppLogger.warn("Unsupported url scheme.")
                    finish()
                    return
                }
                if (isTaskRoot) {
                    startActivities(arrayOf(Intent(this@HubWebActivity,HomeActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK),Intent(this,
                            BrowserActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("URL",url)))
                } else {
                    startActivity(Intent(this,
                            BrowserActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("URL",url))
                }
                finish()
            }else {
                AppLogger.warn("Not base64 words.")
            }
        }catch (e:Exception){
            // Base64.decode throws IllegalArgumentException on malformed input such as bad
            // padding, which lands here.
            finish()
            PermissionUtils.showMessage(this, Utils.getApp().getString(R.string.failed_to_get_url))
        }

    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url.trim()).scheme ?: return true
        return scheme.equals("http", true) || scheme.equals("https", true)
    }
}
