/*
 * Every variant builds an AlertDialog, shows it and returns it, so callers can dismiss it or add
 * listeners. Both buttons share one OnClickListener, which must check which to tell them apart;
 * closing with Back or an outside touch calls no button listener. Overloads without button texts
 * use the platform's OK and Cancel strings. The overload with texts forwards to showDialog with no
 * extra view.
 */
package com.welnolio.browser.widget

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Shows simple confirm dialogs.
 */
object DialogHelper {
    /**
     * Shows a dialog with [titleText], [content] and OK / Cancel buttons; [callback] gets the
     * button pressed (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). Returns the dialog
     * shown, so the caller can add listeners.
     */
    fun show(context: Context, content: CharSequence, titleText: CharSequence,
             callback: DialogInterface.OnClickListener): AlertDialog {
        // Cancelable stays at the builder's default, so Back and outside touches close this
        // dialog.
        return AlertDialog.Builder(context)
                .setTitle(titleText)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .show()
    }

    /**
     * The same dialog with its own button texts: [negText] on the negative and [posText] on the
     * positive button, both answered by [callback].
     */
    fun show(context: Context, content: CharSequence, titleText: CharSequence,
             callback: DialogInterface.OnClickListener, negText: CharSequence, posText: CharSequence): AlertDialog =
            showDialog(context, content, titleText, callback, negText, posText)

    /**
     * The same dialog with the layout [resId] as its content view below the message, closed by
     * Back or an outside touch only when [cancelable].
     */
    fun show(context: Context, content: CharSequence, titleText: CharSequence,
             callback: DialogInterface.OnClickListener, resId: Int, cancelable: Boolean): AlertDialog {
        // setView with a resource id inflates that layout in the dialog, and the caller reaches
        // its views through the returned dialog's findViewById; with cancelable false, only the
        // buttons close it.
        return AlertDialog.Builder(context)
                .setTitle(titleText)
                .setMessage(content)
                .setView(resId)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .show()
    }

    /**
     * Like [show] with button texts, and an optional view below the message (e.g. a "don't show
     * again" box).
     */
    fun showDialog(context: Context, content: CharSequence, titleText: CharSequence,
                   callback: DialogInterface.OnClickListener, negText: CharSequence,
                   posText: CharSequence, contentView: View? = null): AlertDialog {
        // A null contentView adds no custom view, and each button's label comes from its own text
        // argument instead of the system strings.
        return AlertDialog.Builder(context)
                .setTitle(titleText)
                .setMessage(content)
                .setView(contentView)
                .setPositiveButton(posText, callback)
                .setNegativeButton(negText, callback)
                .show()
    }

    /**
     * The dialog of [show], whose OK runs [onOk]; Cancel only closes it.
     */
    fun showDialog(context: Context, content: CharSequence, titleText: CharSequence, onOk: () -> Unit): AlertDialog =
            show(context, content, titleText, DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) onOk()
            })
}
