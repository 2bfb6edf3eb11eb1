/*
 * Opens the system installer on an apk file with an ACTION_VIEW intent.
 */
package com.welnolio.browser.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Hands a downloaded apk to the system installer.
 */
object ApkInstaller {
    @JvmStatic
    fun install(context: Context, apk: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
        // Required when context is not an Activity, since the activity then starts outside any
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
