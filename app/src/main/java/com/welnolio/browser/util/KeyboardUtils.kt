/*
 * Asks the input method manager to close the keyboard of the view's window, and does nothing when
 * that service is unavailable.
 */
package com.welnolio.browser.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard.
 */
object KeyboardUtils {
    @JvmStatic
    fun hide(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
