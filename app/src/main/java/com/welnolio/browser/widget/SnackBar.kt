/*
 * Builds the bar through SnackbarUtil, then sets its duration, its action and the action view's id
 * before showing it.
 */
package com.welnolio.browser.widget

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import com.google.android.material.snackbar.Snackbar
import com.quamevan.player.common.SnackbarUtil

/**
 * A coloured snack bar (type as in SnackbarUtil: 1 info, 2 confirm, 3 warning, 4 alert) with one
 * action button; the button gets actionId so the screen can find it.
 */
class SnackBar {
    fun show(view: View, text: String, type: Int, @IdRes actionId: Int,
             callback: View.OnClickListener, actionText: String, durationMs: Int): Snackbar {
        val bar = SnackbarUtil.LongSnackBar(view, text, type)
        // Snackbar accepts a custom duration in milliseconds, replacing any length set earlier.
        bar.duration = durationMs
        bar.setAction(actionText, callback)
        // When no action view is found, its id stays unchanged.
        bar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.id = actionId
        bar.show()
        return bar
    }
}
