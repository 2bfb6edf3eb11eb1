/*
 * Returns false without touching the clipboard when the text is empty or the service is not a
 * ClipboardManager; otherwise it replaces the clip with plain text.
 */
package com.welnolio.browser.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts the text on the system clipboard; false when it is empty or there is no clipboard.
 */
fun Context.copyString(text: String): Boolean {
    if (text.isEmpty()) return false
    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
    cm.setPrimaryClip(ClipData.newPlainText("text", text))
    return true
}
