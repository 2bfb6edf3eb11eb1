/*
 * Any failure, from a missing service to a refused read, yields an empty string, so callers need
 * no null or exception check.
 */
package com.welnolio.browser.util

import android.content.ClipboardManager
import android.content.Context
import com.quamevan.player.common.UtilBase

/**
 * Reads the system clipboard.
 */
object ClipboardHelper {
    /**
     * The text of the clipboard's first item, or "" when the clipboard is empty, holds no text,
     * or cannot be read.
     */
    fun text(): CharSequence {
        return try {
            // A null service passes this nullable cast, but a service of any other type throws and
            // ends in the catch.
            val cm = UtilBase.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = cm?.primaryClip
            if (clip == null || clip.itemCount == 0) ""
            else clip.getItemAt(0).coerceToText(UtilBase.getAppContext()) ?: ""
        } catch (e: Exception) {
            // Newer Android versions refuse the read while the app is not in focus.
            ""
        }
    }
}
